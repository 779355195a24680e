/*
 * Shows the profile photo of a user who liked the signed-in user and sends a like or unlike back
 * to the server. The user and an isPush flag come from the intent, and without a stored usertoken
 * or a user the screen closes at once. When opened from a push, it fetches that user's full
 * profile for the photo and runs an auto-login to obtain self_info, which back and up navigation
 * then pass to OperateActivity. HttpManage replies reach action, which parses them and posts
 * successful ones to mHandler, where the views and self_info are updated.
 */
package com.nordetix.forsnapchat.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.bean.request.AutoLoginParam;
import com.nordetix.forsnapchat.bean.request.ToLikeParam;
import com.nordetix.forsnapchat.bean.request.UserInfoParam;
import com.nordetix.forsnapchat.bean.response.LoginBack;
import com.nordetix.forsnapchat.bean.response.ResponseBase;
import com.nordetix.forsnapchat.bean.response.UserInfo;
import com.nordetix.forsnapchat.bean.response.UserInfoBack;
import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.net.HttpRequestListener;
import com.nordetix.forsnapchat.utils.GsonUtil;
import com.nordetix.forsnapchat.utils.LogUtil;

/**
 * 当有人like自己时
 */
public class LikeActivity extends BaseActivity implements View.OnClickListener, HttpRequestListener {

	private Context mContext = this;
	private Button unlike;
	private Button like;
	private ImageView profile;
	private Toolbar toolbar;
	private UserInfo userinfo;
	private boolean isPush;
	private String usertoken;
	private SharedPreferences sp;

	/**
	 * Request codes are given to HttpManage and come back as reqCode in action; the RESPONSE codes
	 * are used only as Handler message types.
	 */
	private final int SENDLIKE_REQUEST = 1;
	private final int AUTOLOGIN_REQUEST = 4;
	private final int GETPUSHUSERINFO_REQUEST = 5;
	
	private final int SENDLIKE_RESPONSE = 10;
	private final int AUTOLOGIN_RESPONSE = 14;
	private final int GETPUSHUSERINFO_RESPONSE = 15;
	
	/**
	 * Flag values sent to the server by toLikePost: 0 for unlike, 1 for like.
	 */
	private final int UNLIKEFLAG = 0;
	private final int LIKEFLAG = 1;
	private int currentFlag = UNLIKEFLAG;
	
	/**
	 * Passed to DetailActivity as startFrom.
	 */
	private final int FROMLIKE = 1;
	
	/**
	 * Filled only by a successful auto-login reply. It stays null when the screen is not opened
	 * from a push or when the login fails.
	 */
	private UserInfo self_info;

	/**
	 * Created on the main thread as a field initializer, so handleMessage runs there and can touch
	 * views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SENDLIKE_RESPONSE:
			
				break;
			case AUTOLOGIN_RESPONSE:

				LoginBack loginBack = (LoginBack) msg.obj;
				// Keeps the previous value when the reply carries no user info.
				if ((loginBack != null)&&(loginBack.getUser_info() != null)) {
					self_info = loginBack.getUser_info();
				}
				break;
			case GETPUSHUSERINFO_RESPONSE:

				UserInfoBack pushinfoback = (UserInfoBack) msg.obj;
				if ((pushinfoback != null)&&(pushinfoback.getUserinfo() != null)) {
					// In the push case the photo comes from the fetched profile rather than from
					// the intent's user.
					loadImage(pushinfoback.getUserinfo().getUrl1(), profile);
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setParentContentView(R.layout.activity_like);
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
            	// Same routing as onBackPressed: from a push, go on to OperateActivity with
            	// self_info once auto-login has succeeded, otherwise just close.
            	if (isPush) {
            		if (self_info == null) {
            			finish();
            			return super.onOptionsItemSelected(item);
            		}
            		Intent intent = new Intent(mContext,OperateActivity.class);
    				Bundle bundle = new Bundle();
    				bundle.putSerializable("userInfo", self_info);
    				intent.putExtras(bundle);
    				startActivity(intent);
    				finish();
				}else {
					finish();
				}
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isPush) {
            if (self_info == null) {
            	finish();
                return;
            }
            Intent intent = new Intent(mContext,OperateActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("userInfo", self_info);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
		}else {
			finish();
		}
    }
	
	/**
	 * 初始化ActionBar
	 */
	private void initActionBar(){
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.likeyou_title_name));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void findAllView() {
		toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		profile = (ImageView) findViewById(R.id.iv_like_profile);
		unlike = (Button) findViewById(R.id.bt_likeyou_unlike);
		like = (Button) findViewById(R.id.bt_likeyou_like);
	}

	@Override
	protected void init() {
		initActionBar();
		Intent intent = getIntent();
		if (intent != null) {
			// getSerializableExtra returns null when the extra is missing, and the check below
			// then finishes the screen.
			userinfo = (UserInfo) intent.getSerializableExtra("userInfo");
			isPush = intent.getBooleanExtra("isPush", false);
		}
		sp = getSharedPreferences("ForSnapchat", MODE_PRIVATE);
		usertoken = sp.getString("usertoken", "");

		// Every request below needs both the token and the user, so the screen closes instead of
		// running without them; return stops the rest of init.
		if (TextUtils.isEmpty(usertoken) || (userinfo == null)) {
			finish();
			return;
		}
		if (isPush == false) {
			loadImage(userinfo.getUrl1(), profile);
		}else {
			
			// The profile fetch and the auto-login go out together. The waiting dialog is closed
			// only when the auto-login reply arrives, whether it succeeded or not.
			getPushUserInfoPost(userinfo.getUserid());
			showWaitingDialog();
			autoLoginPost();
			SharedPreferences.Editor edit = sp.edit();
			// Records in the shared preferences that a notice was opened; commit writes it
			// synchronously.
			edit.putBoolean("hasNotice", true);
			edit.commit();
		}
	}

	@Override
	protected void setListener() {
		unlike.setOnClickListener(this);
		like.setOnClickListener(this);
		profile.setOnClickListener(this);
	}
	
	/**
	 * 自动登陆请求
	 */
	private void autoLoginPost(){
	
		// Only the stored usertoken carries data. Country, city and push token are empty, and both
		// coordinates use the same 100000.0 value that FirstLoginActivity uses as its default.
		AutoLoginParam mAutoLoginParam = new AutoLoginParam();
		mAutoLoginParam.setPlat(2);
		mAutoLoginParam.setCountryid("");
		mAutoLoginParam.setCityid("");
		mAutoLoginParam.setPushtoken("");
		mAutoLoginParam.setLat(100000.0);
		mAutoLoginParam.setLon(100000.0);
		mAutoLoginParam.setUsertoken(usertoken);
		String dataString = GsonUtil.objectToJson(mAutoLoginParam);
		String url = "https://service.example/ExcavateSnapchatWeb/userinfo/AutoLogin.do";
		if (!TextUtils.isEmpty(dataString)) {
			HttpManage httpManage = new HttpManage(this, url, dataString, AUTOLOGIN_REQUEST);
			httpManage.start();
		}
	}
	
	/**
	 * 获取推送消息个人信息请求
	 */
	private void getPushUserInfoPost(String userid){

		UserInfoParam userInfoParam = new UserInfoParam();
		userInfoParam.setPlat(2);
		userInfoParam.setUserid(userid);
		userInfoParam.setUsertoken(usertoken);
		String dataString = GsonUtil.objectToJson(userInfoParam);
		String url = "https://service.example/ExcavateSnapchatWeb/userinfo/getUserinfo.do";
		if (!TextUtils.isEmpty(dataString)) {
			HttpManage httpManage = new HttpManage(this, url, dataString, GETPUSHUSERINFO_REQUEST);
			httpManage.start();
		}
	}
	
	
	/**
	 * like用户请求
	 */
	private void toLikePost(int flag){
		if (userinfo != null) {
			
			ToLikeParam toLikeParam = new ToLikeParam();
			toLikeParam.setPlat(2);
			toLikeParam.setUsertoken(usertoken);
			// userid2 is the other user's id, and the token identifies the sender.
			toLikeParam.setUserid2(userinfo.getUserid());
			toLikeParam.setFlag(flag);
			
			String dataString = GsonUtil.objectToJson(toLikeParam);
			String url = "https://service.example/ExcavateSnapchatWeb/message/LikeUser.do";
			if (!TextUtils.isEmpty(dataString)) {
				// The reply comes back to action under SENDLIKE_REQUEST.
				HttpManage httpManage = new HttpManage(this, url, dataString, SENDLIKE_REQUEST);
				httpManage.start();
			}
		}

	}
	/**
	 * 展示照片
	 */
	private void loadImage(String url,ImageView imageview){
		// Universal Image Loader fetches url asynchronously into imageview; the listener's
		// callbacks take no further action on any outcome.
		ImageLoader.getInstance().displayImage(url, imageview, new ImageLoadingListener() { 
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				  switch (failReason.getType()) {
	                    case IO_ERROR:
	                        break;
	                    case NETWORK_DENIED:
	                        break;
	                    case DECODING_ERROR:
	                        break;
	                    case OUT_OF_MEMORY:
	                        break;
	                    case UNKNOWN:
	                        break;
	                }
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {}
		});
	}
	

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_like_profile:
			if (userinfo != null) {
				// Opens the full profile of the same user, with FROMLIKE as startFrom.
				Intent intent = new Intent(mContext,DetailActivity.class);
				intent.putExtra("userInfo", userinfo);
				intent.putExtra("startFrom", FROMLIKE);
				startActivity(intent);
			}
			break;
		case R.id.bt_likeyou_unlike:
			currentFlag = UNLIKEFLAG;
			// The request starts before finish, so it is sent even though the screen closes right
			// away.
			toLikePost(currentFlag);
			finish();
			break;
		case R.id.bt_likeyou_like:
			currentFlag = LIKEFLAG;
			toLikePost(currentFlag);
			// Passes the same user and the isPush flag on to MatchActivty, then closes this
			// screen.
			if (userinfo != null) {
				Intent intent = new Intent(mContext,MatchActivty.class);
				intent.putExtra("userInfo", userinfo);
				intent.putExtra("isPush", isPush);
				startActivity(intent);
				finish();
			}
			break;
		}
	}
	
	@Override
	public void action(int retCode, String retInfo, int reqCode) {
		
		// Every non-empty reply is logged before it is matched to a request.
		if (!TextUtils.isEmpty(retInfo)) {
			LogUtil.e("action", retInfo);
		}
		
		// Each block checks both reqCode and retCode; replies with other codes or failed requests
		// fall through.
		if ((reqCode == SENDLIKE_REQUEST) && (retCode == EVENT_GET_DATA_SUCCESS)) {
		
			if (!TextUtils.isEmpty(retInfo)) {
				ResponseBase response = GsonUtil.jsonToBean(retInfo, ResponseBase.class);
				if (response != null) {
					if (response.getState() == 10000) {
						
					}else {
					}
				}
			}
		}
		
		if ((reqCode == GETPUSHUSERINFO_REQUEST) && (retCode == EVENT_GET_DATA_SUCCESS)) {
			
			if (!TextUtils.isEmpty(retInfo)) {
				UserInfoBack userinfoback = GsonUtil.jsonToBean(retInfo, UserInfoBack.class);
				// Only a parsed reply with state 10000 is posted; anything else leaves the photo
				// unloaded.
				if ((userinfoback != null) && (userinfoback.getState() == 10000)) {
					Message msg = Message.obtain();
					msg.what = GETPUSHUSERINFO_RESPONSE;
					msg.obj = userinfoback;
					mHandler.sendMessage(msg);
				}
			}
		}
		
		if (reqCode == AUTOLOGIN_REQUEST) {
			// Closed before the result is checked, so a failed auto-login still removes the dialog
			// shown in init.
			dismissWaitingDialog();
			if ((retCode == EVENT_GET_DATA_SUCCESS) && (!TextUtils.isEmpty(retInfo))) {
				
				LoginBack loginBack = GsonUtil.jsonToBean(retInfo, LoginBack.class);
				// As with the profile fetch, only state 10000 is forwarded. Otherwise self_info
				// stays null, and back navigation only finishes the screen.
				if ((loginBack != null) && (loginBack.getState() == 10000)) {
					Message msg = Message.obtain();
					msg.what = AUTOLOGIN_RESPONSE;
					msg.obj = loginBack;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
}
