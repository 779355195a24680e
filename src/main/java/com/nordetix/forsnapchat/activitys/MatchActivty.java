/*
 * Shows a match screen that pairs the signed-in user's photo with the matched user's photo and id,
 * and lets that id be copied to the clipboard. init reads the matched user and a push flag from
 * the intent, and the token and cached own-profile URL from shared preferences. It then fills the
 * views directly or starts auto-login and user-info requests. Replies come back through action,
 * which parses the JSON and passes accepted results as messages to mHandler; mHandler loads the
 * images and replaces self_info and userinfo. When the screen was opened from a push, leaving it
 * opens OperateActivity with the user's own profile, once that profile has loaded.
 */
package com.nordetix.forsnapchat.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.bean.request.AutoLoginParam;
import com.nordetix.forsnapchat.bean.request.UserInfoParam;
import com.nordetix.forsnapchat.bean.response.LoginBack;
import com.nordetix.forsnapchat.bean.response.UserInfo;
import com.nordetix.forsnapchat.bean.response.UserInfoBack;
import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.net.HttpRequestListener;
import com.nordetix.forsnapchat.utils.EventUtil;
import com.nordetix.forsnapchat.utils.GsonUtil;
import com.nordetix.forsnapchat.utils.LogUtil;

public class MatchActivty extends BaseActivity implements OnClickListener,HttpRequestListener{
	private Context mContext = MatchActivty.this;
	private Toolbar toolbar;
	private ImageView match_user1;
	private ImageView match_user2;
	private TextView match_scapchatid;
	private TextView match_copy;
	private SharedPreferences sp;
	/**
	 * The signed-in user's own profile. Only the auto-login reply in mHandler sets it, so it stays
	 * null until that request succeeds.
	 */
	private UserInfo self_info;
	private String usertoken;
	/**
	 * The matched user. It starts as the intent extra and is replaced by the fuller record from a
	 * successful user-info reply.
	 */
	private UserInfo userinfo;
	private ImageView match_success_icon;
	
	private boolean isPush = false;
	
	/**
	 * The two request flags are passed to HttpManage, and action tells the replies apart by
	 * comparing httpFlag with them. The two response codes are only used as Message.what values
	 * for mHandler.
	 */
	private final int AUTOLOGIN_REQUEST = 0x004;
	private final int GETPUSHUSERINFO_REQUEST = 0x005;
	private final int AUTOLOGIN_RESPONSE = 0x00e;
	private final int GETPUSHUSERINFO_RESPONSE = 0x00f;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setParentContentView(R.layout.activity_match);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.public_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// From a push with the own profile loaded, up navigation opens OperateActivity with
			// that profile before finishing. In every other case the screen just closes. The case
			// then falls through to the superclass result.
			if (isPush && self_info!=null) {
				Intent intent =  new Intent(mContext,OperateActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("userInfo", self_info);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// Same rule as up navigation. Without a loaded self_info, a push-opened screen simply
		// finishes.
		if (isPush && self_info!=null) {
			Intent intent =  new Intent(mContext,OperateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("userInfo", self_info);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}else{
			finish();
		}
	}

	private void initActionBar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.match_title_name));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	};

	@Override
	protected void findAllView() {
		toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		match_user1 = (ImageView) findViewById(R.id.iv_match_user1);
		match_user2 = (ImageView) findViewById(R.id.iv_match_user2);
		match_scapchatid = (TextView) findViewById(R.id.tv_match_scapchatid);
		match_copy = (TextView) findViewById(R.id.tv_match_copy);
		match_success_icon = (ImageView) findViewById(R.id.iv_match_success_icon);
	}

	@Override
	protected void init() {
		initActionBar();
		Intent intent = getIntent();
		// Both extras are optional here. A missing userInfo leaves userinfo null, which the check
		// below treats as fatal.
		if (intent != null) {
			userinfo = (UserInfo) intent.getSerializableExtra("userInfo");
			isPush = intent.getBooleanExtra("isPush", false);
		}
		sp = getSharedPreferences("ForSnapchat", Context.MODE_PRIVATE);
		String self_profiel = sp.getString("self_profiel", "");
		usertoken = sp.getString("usertoken", "");
		// Without a token or a matched user there is nothing to request or show. The return is
		// needed because the steps below dereference userinfo.
		if (TextUtils.isEmpty(usertoken)||userinfo==null) {
			finish();
			return;
		}
		Editor editor = sp.edit();
		// Records that a match screen has been shown, before the two modes split, so both modes
		// set it.
		editor.putBoolean("hasmatch", true);
		editor.commit();
		if (!isPush) {
			// Normal mode uses the cached own-profile URL when there is one. Only when it is empty
			// is auto-login run, to get the photo from its reply.
			if (!TextUtils.isEmpty(self_profiel)) {
				loadImage(self_profiel, match_user1);
			}else{
				autoLoginPost();
			}
			// The matched user's photo loads straight from the extra when it carries url1.
			// Otherwise the full record is fetched, and its reply fills the photo and the id.
			if(TextUtils.isEmpty(userinfo.getUrl1())) {
				getPushUserInfoPost(userinfo.getUserid());
			}else{
				loadImage(userinfo.getUrl1(), match_user2);
			}
			String snapchatid = userinfo.getSnapchatid();
			if(!TextUtils.isEmpty(snapchatid))match_scapchatid.setText(snapchatid);
		}else{
			// Push mode trusts only the user id from the extra and fetches both records. The
			// waiting dialog is dismissed when the auto-login reply arrives in action, whatever
			// its outcome.
			getPushUserInfoPost(userinfo.getUserid());
			showWaitingDialog();
			autoLoginPost();
			Editor editor2 = sp.edit();
			editor2.putBoolean("hasNotice", true);
			editor2.commit();
		}
		// The success icon appears and animates 500 ms after init, through the same handler that
		// receives the network results.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				match_success_icon.setVisibility(View.VISIBLE);
				startAnim(match_success_icon,null);
			}
		}, 500);
		EventUtil.Snaper.match_success(mContext);
	}

	@Override
	protected void setListener() {
		match_copy.setOnClickListener(this);
	}
	
	private void startAnim(View view,AnimationListener animationListener) {
		if (view != null) {
			// The true argument makes the three loaded animations share one interpolator.
			// clearAnimation first drops any animation still running on the view, so a repeat call
			// restarts instead of stacking.
			AnimationSet mAnimationSet = new AnimationSet(true);
			Animation first = AnimationUtils.loadAnimation(this, R.anim.likeicon_scale_first);
			Animation second = AnimationUtils.loadAnimation(this, R.anim.likeicon_scale_second);
			Animation cushion = AnimationUtils.loadAnimation(this, R.anim.likeicon_scale_second_cushion);
			mAnimationSet.addAnimation(first);
			mAnimationSet.addAnimation(second);
			mAnimationSet.addAnimation(cushion);
			if (animationListener!=null) {
				mAnimationSet.setAnimationListener(animationListener);
			}
			view.clearAnimation();
			view.setAnimation(mAnimationSet);
			mAnimationSet.startNow();
		}
	}
	
	private void autoLoginPost(){
		AutoLoginParam autoLoginParam = new AutoLoginParam();
		// Fixed values for platform, location and empty ids and push token. Only the stored
		// usertoken identifies the user. The request is skipped if serialization gives an empty
		// string.
		autoLoginParam.setPlat(2);
		autoLoginParam.setCountryid("");
		autoLoginParam.setCityid("");
		autoLoginParam.setPushtoken("");
		autoLoginParam.setLat(100000);
		autoLoginParam.setLon(100000);
		autoLoginParam.setUsertoken(usertoken);
		String jsonString = GsonUtil.objectToJson(autoLoginParam);
		String url = "https://service.example/ExcavateSnapchatWeb/userinfo/AutoLogin.do";
		if (!TextUtils.isEmpty(jsonString)) {
			HttpManage httpManage = new HttpManage(this, url, jsonString, AUTOLOGIN_REQUEST);
			httpManage.start();
		}
	}
	
	private void getPushUserInfoPost(String uid){
		UserInfoParam userInfoParam = new UserInfoParam();
		// Asks for one user's record by id, authenticated with the stored token. Like auto-login,
		// it is sent only if the JSON is non-empty.
		userInfoParam.setPlat(2);
		userInfoParam.setUserid(uid);
		userInfoParam.setUsertoken(usertoken);
		String jsonString = GsonUtil.objectToJson(userInfoParam);
		String url = "https://service.example/ExcavateSnapchatWeb/userinfo/getUserinfo.do";
		if (!TextUtils.isEmpty(jsonString)) {
			HttpManage httpManage = new HttpManage(this, url, jsonString, GETPUSHUSERINFO_REQUEST);
			httpManage.start();
		}
	}
	
	private void loadImage(String url, ImageView imageview){
		// Every listener callback is empty, including the failure switch, so a failed load leaves
		// the ImageView as it was.
		ImageLoader.getInstance().displayImage(url, imageview, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				switch (failReason.getType()) {

				default:
					break;
				}
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}
	
	// 初始化handler
	Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AUTOLOGIN_RESPONSE:// 自动登录成功后返回的消息
				LoginBack loginBack = (LoginBack)msg.obj;
				// A reply without user_info is ignored, so self_info stays null and the up and
				// back buttons just finish.
				if (loginBack!=null&&loginBack.getUser_info()!=null) {
					self_info = loginBack.getUser_info();
					loadImage(self_info.getUrl1(), match_user1);
				}
				break;
			case GETPUSHUSERINFO_RESPONSE:
				UserInfoBack userInfoBack = (UserInfoBack)msg.obj;
				if (userInfoBack!=null&&userInfoBack.getUserinfo()!=null) {
					// Replaces userinfo entirely. The id text is changed only when the new id is
					// non-empty, so an earlier id from the extra survives an empty one.
					userinfo = userInfoBack.getUserinfo();
					loadImage(userinfo.getUrl1(), match_user2);
					String snapchatid = userinfo.getSnapchatid();
					if(!TextUtils.isEmpty(snapchatid))match_scapchatid.setText(snapchatid);
					LogUtil.e("userinfo.getUrl1()=="+userinfo.getUrl1()+"snapchatid=="+snapchatid);
				}
				break;
			default:
				break;
			}
		};
	};
	

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_match_copy:
			// Copies whatever match_scapchatid shows at that moment. The button then turns gray
			// and stops taking clicks, so the copy runs once per screen.
			CharSequence text = match_scapchatid.getText();
			if(text!=null){
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(text.toString());
				Toast.makeText(mContext, getString(R.string.match_copy_success), Toast.LENGTH_SHORT).show();
				match_copy.setBackgroundColor(0xff8d8d8d);
				match_copy.setClickable(false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void action(int actionCode, String resultStr, int httpFlag) {
		LogUtil.e("action-------------");
		if(!TextUtils.isEmpty(resultStr))LogUtil.e("action", resultStr);
		// A user-info reply is forwarded only on success, with non-empty JSON that parses and has
		// state 10000. Anything else is dropped silently.
		if (httpFlag==GETPUSHUSERINFO_REQUEST&&actionCode==EVENT_GET_DATA_SUCCESS) {
			if (!TextUtils.isEmpty(resultStr)) {
				UserInfoBack bean = GsonUtil.jsonToBean(resultStr, UserInfoBack.class);
				if (bean!=null&&bean.getState()==10000) {
					final Message message = Message.obtain();
					message.what = GETPUSHUSERINFO_RESPONSE;
					message.obj = bean;
					mHandler.sendMessage(message);
				}
			}
		}
		// The dialog is dismissed for any auto-login outcome, before the success checks, so a
		// failed login does not leave it on screen. The parse and state rules match the user-info
		// branch.
		if (httpFlag==AUTOLOGIN_REQUEST) {
			dismissWaitingDialog();
			if (actionCode==EVENT_GET_DATA_SUCCESS) {
				if (!TextUtils.isEmpty(resultStr)) {
					LoginBack bean = GsonUtil.jsonToBean(resultStr, LoginBack.class);
					if (bean!=null&&bean.getState()==10000) {
						final Message message = Message.obtain();
						message.what = AUTOLOGIN_RESPONSE;
						message.obj = bean;
						mHandler.sendMessage(message);
					}
				}
			}
		}
	}

}
