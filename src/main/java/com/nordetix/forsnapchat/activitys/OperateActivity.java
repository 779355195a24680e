/*
 * Shows candidate users on a stack of two cards, lets the user like or skip the top card, and
 * hosts a drawer with profile, id, gender filter, feedback, share, rating, privacy and logout
 * entries. init reads the passed UserInfo and the stored token, starts a background location
 * lookup and sends the first match request. Each HttpManage reports to action(), which parses the
 * JSON and forwards results as Messages to mHandler, where the list and views are updated.
 * userList, currentNum and currentPage are the shared state: currentNum indexes the top card, and
 * the two cards are bound from the positions counting from it. A receiver registered between
 * onStart and onStop turns push broadcasts into a user-info request and a banner that slides in
 * and hides after six seconds.
 */
package com.nordetix.forsnapchat.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nordetix.forsnapchat.Constant;
import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.bean.PushBack;
import com.nordetix.forsnapchat.bean.request.ChangeIdParam;
import com.nordetix.forsnapchat.bean.request.MatchParam;
import com.nordetix.forsnapchat.bean.request.ToLikeParam;
import com.nordetix.forsnapchat.bean.request.UserInfoParam;
import com.nordetix.forsnapchat.bean.response.MatchBack;
import com.nordetix.forsnapchat.bean.response.ResponseBase;
import com.nordetix.forsnapchat.bean.response.SendLikeBack;
import com.nordetix.forsnapchat.bean.response.UserInfo;
import com.nordetix.forsnapchat.bean.response.UserInfoBack;
import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.net.HttpRequestListener;
import com.nordetix.forsnapchat.utils.DensityUtil;
import com.nordetix.forsnapchat.utils.EventUtil;
import com.nordetix.forsnapchat.utils.GsonUtil;
import com.nordetix.forsnapchat.utils.HttpTools;
import com.nordetix.forsnapchat.utils.LocationUtil;
import com.nordetix.forsnapchat.utils.LogUtil;
import com.nordetix.forsnapchat.utils.ScaleBitmap;
import com.nordetix.forsnapchat.utils.Utils;
import com.nordetix.moreapp.util.RCAppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * Implements HttpRequestListener so each HttpManage built here calls back into action with the
 * request code given to its constructor.
 */
public class OperateActivity extends BaseActivity implements View.OnClickListener, HttpRequestListener {

	private Context mContext = this;

	/**
	 * 100000.0 marks an unknown position. getLocation tests against 100000 and setCardInfo against
	 * 99999.0 to tell real coordinates from this marker.
	 */
	private Double latitude = 100000.0;
	private Double longitude = 100000.0;

	/**
	 * Starts as the device locale's country code and is replaced by getLocation when a fix
	 * resolves to a country.
	 */
	private String countryId = Locale.getDefault().getCountry();
	private String cityName = "";

	/**
	 * Request codes handed to HttpManage and compared in action. They must stay distinct from each
	 * other, or two requests would share one response branch.
	 */
	private final int GETMATCH_REQUEST = 1;
	private final int SENDLIKE_REQUEST = 2;
	private final int GETUSERINFO_REQUEST = 3;
	private final int CHANGEID_REQUEST = 4;
	private final int GETPUSHUSERINFO_REQUEST = 5;
	private final int GETCHOOSEMATCH_REQUEST = 6;
	private final int GETMATCH_MORE_REQUEST = 7;

	/**
	 * Index in userList of the user on the top card. operateLike and operateUnlike advance it,
	 * capped at userList.size(), and clearList resets it to 0.
	 */
	private int currentNum = 0;

	/**
	 * Message.what values for mHandler. They share one switch with TOKEN_ERROR, SERVER_ERROR and
	 * DISMISS_PUSH, so every value must differ from the others.
	 */
	private final int GETMATCH_RESPONSE = 10;
	private final int GETUSERINFO_RESPONSE = 11;
	private final int CHANGEID_RESPONSE = 12;
	private final int GETPUSHUSERINFO_RESPONSE = 13;
	private final int SENDLIKE_RESPONSE = 14;
	private final int GETCHOOSEMATCH_RESPONSE = 15;
	private final int GETMATCH_MORE_RESPONSE = 16;
	
	private final int TOKEN_ERROR = 50;
	private final int SERVER_ERROR = 51;

	private final int DISMISS_PUSH = 20;

	/**
	 * Sent as the ToLikeParam flag, and compared with the "currentFlag" extra that DetailActivity
	 * returns.
	 */
	private final int UNLIKEFLAG = 0;
	private final int LIKEFLAG = 1;
	private int currentFlag = UNLIKEFLAG;

	private Toolbar toolbar;
	private ActionBarDrawerToggle mDrawerToggle;

	private Button operate_unlike;
	private Button operate_like;

	private RelativeLayout imageshow_root;
	private ImageView userpic;
	private RelativeLayout drawer_profile;
	private LinearLayout drawer_snapchatid_root;
	private TextView snapchatid;

	private ImageView operate_share;

	private RelativeLayout drawer_chioce_gender;
	private LinearLayout drawer_feedback;
	private LinearLayout drawer_share;
	private LinearLayout drawer_logout;
	private LinearLayout drawer_score;
	private LinearLayout drawer_privacy;
	private TextView show_gender;

	private LinearLayout receive_root;
	private ImageView receive_matchicon;
	private ImageView receive_profile;
	private TextView receive_des;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. They are a separate
	 * space from the handler codes, so CHANGEID_RESPONSE sharing the value 12 does not clash.
	 */
	private final int START_MODIFYPRO = 12;
	private final int START_DETAIL = 13;

	private UserInfo user_info;
	private String usertoken;
	private SharedPreferences sp;
	/**
	 * Candidates in server order. Follow-up batches are appended, and a gender change replaces the
	 * list.
	 */
	private ArrayList<UserInfo> userList;

	/**
	 * Distance in pixels that a card travels sideways in the like and skip animations.
	 */
	private int windowWidth;

	private boolean isGlobalLayout = false;

	private final int CHANGE_ALL = 0;
	private final int CHANGE_PROFILE = 1;
	private final int CHANGE_SNAPCHATID = 2;
	/**
	 * Read by the GETUSERINFO_RESPONSE branch. Only CHANGE_PROFILE, set when ModifyProActivity
	 * returns OK, makes it reload the drawer picture.
	 */
	private int change_which = CHANGE_ALL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setParentContentView(R.layout.activity_operate);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.operate_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The notice icon carries a red point while hasNotice is true. The invalidateOptionsMenu
		// calls elsewhere make this method run again after the flag changes.
		MenuItem item = menu.findItem(R.id.operate_to_notice);
		if (hasNotice) {
			item.setIcon(R.drawable.opeac_message_icon_redpoint);
		} else {
			item.setIcon(R.drawable.opeac_message_icon);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.operate_to_notice:
			// The persisted flag and the field are cleared together, so the red point also stays
			// off after a restart. The menu is rebuilt before NoticeActivity opens.
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean("hasNotice", false);
			edit.commit();
			hasNotice = false;
			invalidateOptionsMenu();
			Intent intent = new Intent(mContext, NoticeActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * init the titlebar
	 */
	private void initActionBar() {
		// toolbar is assigned in findAllView, so this must run after it. Showing the home-as-up
		// button gives the drawer toggle its place on the toolbar.
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.operate_title_name));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void findAllView() {
		toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		operate_unlike = (Button) findViewById(R.id.bt_operate_unlike);
		operate_like = (Button) findViewById(R.id.bt_operate_like);
		imageshow_root = (RelativeLayout) findViewById(R.id.rl_imageshow_root);

		drawer_profile = (RelativeLayout) findViewById(R.id.rl_drawer_profile);
		userpic = (ImageView) findViewById(R.id.iv_drawer_userpic);
		drawer_snapchatid_root = (LinearLayout) findViewById(R.id.ll_drawer_snapchatid_root);
		snapchatid = (TextView) findViewById(R.id.tv_drawer_snapchatid);

		operate_share = (ImageView) findViewById(R.id.iv_operate_share);

		drawer_chioce_gender = (RelativeLayout) findViewById(R.id.drawer_chioce_gender);
		drawer_feedback = (LinearLayout) findViewById(R.id.drawer_feedback);
		drawer_share = (LinearLayout) findViewById(R.id.drawer_share);
		drawer_logout = (LinearLayout) findViewById(R.id.drawer_logout);
		drawer_score = (LinearLayout) findViewById(R.id.drawer_score);
		drawer_privacy = (LinearLayout) findViewById(R.id.drawer_privacy);
		show_gender = (TextView) findViewById(R.id.iv_chioce_show_gender);

		receive_root = (LinearLayout) findViewById(R.id.ll_receive_root);

		receive_profile = (ImageView) findViewById(R.id.iv_receive_profile);
		receive_des = (TextView) findViewById(R.id.tv_receive_des);
		receive_matchicon = (ImageView) findViewById(R.id.iv_receive_matchicon);
	}

	@Override
	protected void init() {
		initActionBar();
		initDrawerLayout();
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra leaves user_info null, which closes the activity below.
			user_info = (UserInfo) intent.getSerializableExtra("userInfo");
		}
		// sp is assigned before the early exit, so later lifecycle callbacks still find it set.
		// The stored filter index is mapped to current_gender here, so the first match request
		// already uses the chosen filter.
		sp = getSharedPreferences("ForSnapchat", Context.MODE_PRIVATE);
		usertoken = sp.getString("usertoken", "");
		dialog_current_gender = sp.getInt("dialog_current_gender", DIALOG_GENDER_ALL);
		setGenderDialogShow();
		// Without a token or the passed profile the activity closes at once and nothing else is
		// set up; userList then stays null.
		if (TextUtils.isEmpty(usertoken) || user_info == null) {
			finish();
			return;
		} else {
			SharedPreferences.Editor editor = sp.edit();
			// The own picture URL is stored under "self_profiel", the key as it is spelled here;
			// logout removes it again.
			editor.putString("self_profiel", user_info.getUrl1());
			editor.commit();

			// getLocation works on a separate thread, and sendMatchPost reads latitude and
			// longitude right afterwards. The first request therefore carries whatever values the
			// fields hold at that moment.
			getLocation();

			initCardView();
			userList = new ArrayList<UserInfo>();
			// A new empty list starts at index 0. The waiting dialog is dismissed by action when
			// the GETMATCH_REQUEST response arrives.
			currentNum = 0;
			showWaitingDialog();
			sendMatchPost();
			loadImage(user_info.getUrl1(), userpic);
			if (!TextUtils.isEmpty(user_info.getSnapchatid())) {
				snapchatid.setText(ID_START + user_info.getSnapchatid());
			}

			setGender();
			isNeedShowScore();

			windowWidth = DensityUtil.getWindowWidth(mContext);
		}
	}

	/**
	 * The rating prompt appears only when "hasmatch" is set and "isnotify" is not. The rate and
	 * no-prompt buttons set "isnotify"; the remind button leaves it, so the prompt comes back on
	 * the next init.
	 */
	private void isNeedShowScore() {
		boolean isnotify = sp.getBoolean("isnotify", false);
		if (!isnotify) {
			boolean hasmatch = sp.getBoolean("hasmatch", false);
			if (hasmatch) {
				showScoreDialog();
			}
		}

	}

	private void showScoreDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.logout_dialog);
		builder.setTitle("");
		builder.setMessage(getString(R.string.dialog_score_title));
		builder.setPositiveButton(mContext.getString(R.string.dialog_score_rate), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("isnotify", true);
				edit.commit();
				RCAppUtils.searchAppInGooglePlay(OperateActivity.this, getPackageName());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.dialog_score_Remind), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setNeutralButton(mContext.getString(R.string.dialog_score_noprompt), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putBoolean("isnotify", true);
				edit.commit();
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Compared with UserInfo.getGender in setCardInfo.
	 */
	private final int MAN_FLAG = 0;
	private final int WOMAN_FLAG = 1;

	/**
	 * Indexes of the three items in the gender dialog; they are also the value persisted as
	 * "dialog_current_gender".
	 */
	private final int DIALOG_GENDER_ALL = 0;
	private final int DIALOG_GENDER_BOYS = 1;
	private final int DIALOG_GENDER_GIRLS = 2;
	private int dialog_current_gender = DIALOG_GENDER_ALL;

	/**
	 * Gender codes sent to the server as gender2. They are numbered differently from the dialog
	 * indexes, so every translation goes through setGenderDialogShow or the dialog's switch.
	 */
	private final int GENDER_ALL = 2;
	private final int GENDER_BOYS = 0;
	private final int GENDER_GIRLS = 1;
	private int current_gender = GENDER_ALL;

	/**
	 * Maps the dialog index to the server code: all 0 to 2, boys 1 to 0, girls 2 to 1. For
	 * example, a stored 1 becomes current_gender 0. An unknown stored value leaves current_gender
	 * at GENDER_ALL and leaves the label unchanged.
	 */
	private void setGenderDialogShow() {
		switch (dialog_current_gender) {
		case DIALOG_GENDER_ALL:
			current_gender = GENDER_ALL;
			setGender();
			break;

		case DIALOG_GENDER_BOYS:
			current_gender = GENDER_BOYS;
			setGender();
			break;

		case DIALOG_GENDER_GIRLS:
			current_gender = GENDER_GIRLS;
			setGender();
			break;

		default:
			break;
		}
	}

	/**
	 * Writes the drawer label for current_gender. init reaches it twice, through
	 * setGenderDialogShow and directly; both calls give the same text.
	 */
	private void setGender() {
		switch (current_gender) {
		case GENDER_ALL:
			show_gender.setText(getString(R.string.chioce_show_all));
			break;

		case GENDER_BOYS:
			show_gender.setText(getString(R.string.chioce_show_boy));
			break;

		case GENDER_GIRLS:
			show_gender.setText(getString(R.string.chioce_show_gril));
			break;

		default:
			break;
		}
	}

	/**
	 * layout card view
	 */
	private void initCardView() {
		// Adds two identical cards, each centred horizontally. The child added last is drawn on
		// top and is the one the like and skip animations move. showUserImage binds child i to
		// userList[currentNum + childCount - i - 1], so the top card shows currentNum and the
		// bottom card shows currentNum + 1.
		View card1 = View.inflate(mContext, R.layout.card_view, null);
		View card2 = View.inflate(mContext, R.layout.card_view, null);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		card1.setLayoutParams(params1);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		card2.setLayoutParams(params2);
		imageshow_root.addView(card1);
		imageshow_root.addView(card2);
	}

	@Override
	protected void setListener() {
		operate_unlike.setOnClickListener(this);
		operate_like.setOnClickListener(this);

		drawer_profile.setOnClickListener(this);
		drawer_snapchatid_root.setOnClickListener(this);

		operate_share.setOnClickListener(this);

		drawer_chioce_gender.setOnClickListener(this);
		drawer_feedback.setOnClickListener(this);
		drawer_share.setOnClickListener(this);
		drawer_logout.setOnClickListener(this);
		drawer_score.setOnClickListener(this);
		drawer_privacy.setOnClickListener(this);

	}

	/**
	 * when chioce gender clear repeat data
	 */
	private void clearList() {
		// Resets both indexes with the list, so getLastPageId starts again from the first entry.
		// Nothing changes when the list is null.
		if (userList != null) {
			userList.clear();
			currentNum = 0;
			currentPage = 0;
		}
	}

	/**
	 * when receive push. translate the view
	 * 
	 * @param view
	 */
	private void startPushAnim(View view) {
		// Slides the view down from one banner height above its place to its resting place over
		// one second.
		TranslateAnimation animation = new TranslateAnimation(0, 0,
				-getResources()
						.getDimensionPixelSize(R.dimen.operate_push_viewheight),
				0);
		animation.setDuration(1000);
		view.startAnimation(animation);
	}

	/**
	 * Produces month and day as two digits each, joined by a slash. The fixed locale keeps the
	 * pattern's output independent of the device locale.
	 */
	private String getTime(long date_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.SIMPLIFIED_CHINESE);
		String time = sdf.format(new Date(date_time));
		if (!TextUtils.isEmpty(time)) {
			time = time.replace("-", "/");
		}
		return time;
	}

	/**
	 * hasNotice mirrors the persisted "hasNotice" flag. pushType holds the type of the latest push
	 * and is read when that push's user info arrives. FROMOPERATE is passed to DetailActivity as
	 * "startFrom".
	 */
	private boolean hasNotice = false;
	private String pushType = "1";
	private final int FROMOPERATE = 0;

	/**
	 * get the push user info
	 * 
	 * @param uid
	 */
	private void getPushUserInfoPost(String uid) {
		// Needs the own profile and a token. uid is the pushed user's id, and the response goes
		// through the GETPUSHUSERINFO_REQUEST branch of action. A JSON result that is empty sends
		// nothing.
		if (user_info != null && !TextUtils.isEmpty(usertoken)) {
			UserInfoParam userInfoParam = new UserInfoParam();
			userInfoParam.setPlat(2);
			userInfoParam.setUserid(uid);
			userInfoParam.setUsertoken(usertoken);
			String json = GsonUtil.objectToJson(userInfoParam);
			String url = "https://server.example/ExcavateSnapchatWeb/userinfo/getUserinfo.do";
			if (TextUtils.isEmpty(json)) {
				return;
			} else {
				HttpManage httpManage = new HttpManage(this, url, json,
						GETPUSHUSERINFO_REQUEST);
				httpManage.start();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-read each time the activity becomes visible, so a notice stored while it was stopped
		// still lights the icon.
		hasNotice = sp.getBoolean("hasNotice", false);
		if (hasNotice) {
			invalidateOptionsMenu();
		}
		if (pushReceiver != null) {
			IntentFilter push_filter = new IntentFilter();
			push_filter.addAction("com.nordetix.forsnapchat.operate");
			// Registered only while the activity is visible; onStop removes the receiver again. Only
			// senders holding the app's signature permission reach it.
			registerReceiver(pushReceiver, push_filter, "com.nordetix.forsnapchat.permission.PUSH", null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (pushReceiver != null) {
			try {
				// unregisterReceiver throws IllegalArgumentException for a receiver that is not
				// registered; the catch keeps that from ending onStop.
				unregisterReceiver(pushReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * A push that has a user id starts a request for that user, records its type and sets the
	 * persisted notice flag. Pushes without an id are ignored. pushType is a single field, so the
	 * banner text follows the type of the latest push at the moment the response is handled.
	 */
	BroadcastReceiver pushReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.e("operatepushReceiver");
			if (intent != null) {
				PushBack pushBack = (PushBack) intent.getSerializableExtra("pushBack");
				if (pushBack != null && !TextUtils.isEmpty(pushBack.getUserid())) {
					getPushUserInfoPost(pushBack.getUserid());
					pushType = pushBack.getType();
					LogUtil.e(pushBack.getUserid() + "--type==" + pushType);
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("hasNotice", true);
					edit.commit();
					hasNotice = true;
					invalidateOptionsMenu();
				}

			}
		}
	};

	/**
	 * get user location
	 */
	private void getLocation() {
		// The worker thread writes latitude, longitude, countryId and cityName. These are read on
		// the main thread by later match requests and by setCardInfo.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Double> locationMap = LocationUtil
						.getLocationMap(mContext);
				// When the map is null the fields keep their earlier values. When the map exists
				// but either entry is null, both coordinates go back to the marker, so a half
				// position is never kept.
				if (locationMap != null) {
					latitude = locationMap.get("latitude");
					longitude = locationMap.get("longitude");
					LogUtil.e("===========", String.valueOf(latitude));
					LogUtil.e("===========", String.valueOf(longitude));
					if (latitude != null && longitude != null) {
						countryId = LocationUtil.getCountryId(mContext,
								latitude, longitude);
						cityName = LocationUtil.getCityName(mContext, latitude,
								longitude);
						LogUtil.e("+++++++++++++", countryId + "--" + cityName);
					} else {
						latitude = 100000.0;
						longitude = 100000.0;
					}
				}
				if (user_info != null && user_info.getLat() != null && user_info.getLon() != null) {
					// If the device gives no usable fix, the position stored on the user's own
					// profile is used instead, when it has one.
					if (latitude >= 100000 || longitude >= 100000) {
						latitude = user_info.getLat();
						longitude = user_info.getLon();
					}
				}
				LogUtil.e("latitude==" + String.valueOf(latitude) + "--"
						+ "longitude==" + String.valueOf(longitude));

			}
		}).start();
	}

	/**
	 * start animation when user like
	 */
	private void startRightAnim() {
		// The top card shows its like overlay, rotates 45 degrees about its bottom-right corner
		// and moves right by the window width, both over 500 ms. The card is not removed here;
		// resetCard does that.
		if (imageshow_root != null && imageshow_root.getChildCount() > 0) {
			View view = imageshow_root.getChildAt(imageshow_root
					.getChildCount() - 1);
			ImageView iv_operate_likeanim = (ImageView) view
					.findViewById(R.id.iv_operate_likeanim);
			iv_operate_likeanim.setVisibility(View.VISIBLE);
			AnimationSet animationSet = new AnimationSet(true);
			RotateAnimation animation1 = new RotateAnimation(0, 45,
					view.getWidth(), view.getHeight());
			animation1.setDuration(500);
			TranslateAnimation animation2 = new TranslateAnimation(0,
					windowWidth, 0, 0);
			animation2.setDuration(500);
			animationSet.addAnimation(animation1);
			animationSet.addAnimation(animation2);
			// Clearing first drops any animation still attached from an earlier swipe before the
			// new set is attached and started.
			view.clearAnimation();
			view.setAnimation(animationSet);
			animationSet.startNow();
		}
	}

	/**
	 * start animation when user unlike
	 */
	private void startLeftAnim() {
		// Mirrors startRightAnim: the top card shows its skip overlay, rotates -45 degrees about
		// its bottom-left corner and moves left by the window width.
		if (imageshow_root != null && imageshow_root.getChildCount() > 0) {
			View view = imageshow_root.getChildAt(imageshow_root
					.getChildCount() - 1);
			ImageView iv_operate_unlikeanim = (ImageView) view
					.findViewById(R.id.iv_operate_unlikeanim);
			iv_operate_unlikeanim.setVisibility(View.VISIBLE);
			AnimationSet animationSet = new AnimationSet(true);
			RotateAnimation animation1 = new RotateAnimation(0, -45, 0,
					view.getHeight());
			animation1.setDuration(500);
			TranslateAnimation animation2 = new TranslateAnimation(0,
					-windowWidth, 0, 0);
			animation2.setDuration(500);
			animationSet.addAnimation(animation1);
			animationSet.addAnimation(animation2);
			view.clearAnimation();
			view.setAnimation(animationSet);
			animationSet.startNow();
		}
	}

	/**
	 * when user like or unlike reset card
	 */
	private void resetCard() {
		// Removes the top card and inserts a fresh card at index 0, the bottom. Two cards always
		// remain, and the former bottom card becomes the top one. showUserImage must run
		// afterwards to bind both cards again.
		if (imageshow_root != null && imageshow_root.getChildCount() > 0) {
			View view = imageshow_root.getChildAt(imageshow_root
					.getChildCount() - 1);
			imageshow_root.removeView(view);
			View card1 = View.inflate(mContext, R.layout.card_view, null);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			card1.setLayoutParams(params1);
			imageshow_root.addView(card1, 0);
		}
	}

	/**
	 * init the DrawerLayout
	 */
	private void initDrawerLayout() {
		// The listener forwards slide, open and close events to the toggle so the toolbar icon
		// follows the drawer. syncState sets the icon to match the drawer's current state.
		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_drawerlayout);
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				toolbar,
				R.string.drawer_open, R.string.drawer_close);
		mDrawerToggle.syncState();
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View view, float slideOffset) {
				mDrawerToggle.onDrawerSlide(view, slideOffset);

			}

			@Override
			public void onDrawerOpened(View view) {
				mDrawerToggle.onDrawerOpened(view);

			}

			@Override
			public void onDrawerClosed(View view) {
				mDrawerToggle.onDrawerClosed(view);
			}
		});

	}

	/**
	 * 
	 * @param snapchatid
	 * @return true if snapchatid is OK
	 */
	private boolean checkSnapchatid(String snapchatid) {
		// Accepts only ASCII letters and digits, up to 15 of them. For example, "abc_1" fails on
		// the underscore. The pattern also matches an empty string, which the caller rejects
		// before calling this.
		String rex = "^[A-Za-z0-9]{0,15}$";
		Pattern p = Pattern.compile(rex);
		Matcher m = p.matcher(snapchatid);
		return m.matches();
	}

	/**
	 * Holds the id typed in the dialog from confirm until the response. changeIdPost sends it, and
	 * the success branch in action copies it into user_info.
	 */
	private String snapchatid_temp = "";

	private void showChangeIdDialog() {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		View dialog_view = View.inflate(mContext, R.layout.change_snapchatid_view, null);
		final EditText change_snapchatid = (EditText) dialog_view.findViewById(R.id.et_change_snapchatid);
		View change_sure = dialog_view.findViewById(R.id.tv_change_sure);
		View change_cancle = dialog_view.findViewById(R.id.tv_change_cancle);
		// The 15-character filter matches the pattern's upper bound, so longer input cannot be
		// typed. A prefilled id gets the cursor placed at its end.
		change_snapchatid.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
		if (user_info != null && !TextUtils.isEmpty(user_info.getSnapchatid())) {
			change_snapchatid.setText(user_info.getSnapchatid());
			CharSequence sequenceText = change_snapchatid.getText();
			if (sequenceText != null && sequenceText instanceof Spannable) {
				Spannable spanText = (Spannable) sequenceText;
				Selection.setSelection(spanText, sequenceText.length());
			}
		}

		change_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field shows the input toast. Characters outside the pattern show the
				// scope toast and keep the dialog open. A valid id shows the waiting dialog, sends
				// the request and closes the dialog.
				CharSequence sequenceText = change_snapchatid.getText();
				if (sequenceText != null) {
					snapchatid_temp = sequenceText.toString();
				}
				if (!TextUtils.isEmpty(snapchatid_temp)) {
					if (checkSnapchatid(snapchatid_temp)) {
						showWaitingDialog();
						changeIdPost();
						dialog.dismiss();
					} else {
						Toast.makeText(mContext, getString(R.string.reg2_snapchatid_scope), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(mContext, getString(R.string.input_snapchatid), Toast.LENGTH_SHORT).show();
				}
			}
		});

		change_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialog_view);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 
	 * @param context
	 * @param imageUri
	 *            the path for image
	 * @param packageName
	 * @param msgId
	 */
	public void shareImage(Context context, Uri imageUri,
			String packageName, int msgId) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	/**
	 * Writes the bitmap as JPEG to the given path.
	 * 
	 * @return the file uri, or null if the bitmap is null or writing failed
	 */
	private Uri saveImage(Bitmap bitmap, String savePath_share) {
		// Quality 80 of 100. uri is set only after compress returns, so an exception from opening
		// or writing the file leaves the result null. The finally block closes the stream on every
		// path.
		Uri uri = null;
		if (bitmap != null) {
			BufferedOutputStream bos = null;
			File saveFile = new File(savePath_share);
			try {
				bos = new BufferedOutputStream(new FileOutputStream(saveFile));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				uri = Uri.fromFile(saveFile);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return uri;
	}

	/**
	 * The share file is named after the last segment of the picture URL; for example, a URL ending
	 * in "/abc.jpg" gives TEMP_PATH/abc.jpg. When that file already exists it is shared at once.
	 * Otherwise the raw picture is downloaded to a separate timestamped path and scaled on a
	 * worker thread. It is then drawn into the share layout on the UI thread, saved under the
	 * share name and shared. A later share of the same picture reuses that saved file.
	 */
	private void shareSelf() {
		if (user_info != null) {
			final UserInfo userInfo = user_info;
			File file = new File(Constant.TEMP_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			String[] split = userInfo.getUrl1().split("/");
			String fileName = System.currentTimeMillis() + ".jpg";
			// String.split never returns null. The timestamp name is kept only when the URL yields
			// no segments at all, for example a URL made only of slashes.
			if (split != null && split.length > 0) {
				fileName = split[split.length - 1];
			}
			String savePath = Constant.TEMP_PATH + "/" + System.currentTimeMillis() + "_profile.jpg";
			final String savePath_share = Constant.TEMP_PATH + "/" + fileName;
			File saveFile_share = new File(savePath_share);
			if (saveFile_share.exists()) {
				Uri uri = Uri.fromFile(saveFile_share);
				shareImage(mContext, uri, "", 0);
			} else {
				FinalHttp finalHttp = new FinalHttp();
				finalHttp.download(userInfo.getUrl1(), savePath, new AjaxCallBack<File>() {

					@Override
					public void onStart() {
						super.onStart();
						// The waiting dialog shown here is dismissed on every ending: download
						// failure, a null scaled bitmap, and after saving whether the URI came
						// back or not.
						showWaitingDialog();
					}

					@Override
					public void onLoading(long count, long current) {
						super.onLoading(count, current);
					}

					@Override
					public void onSuccess(final File t) {
						super.onSuccess(t);
						new Thread(new Runnable() {

							@Override
							public void run() {
								final Bitmap scaleBitmap = ScaleBitmap.getScaleBitmap(savePath);
								if (scaleBitmap != null) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											RelativeLayout view = (RelativeLayout) findViewById(R.id.share_view_root);
											view.setBackgroundResource(R.drawable.share_self_bg);
											ImageView profile = (ImageView) findViewById(R.id.share_view_profile);
											profile.setImageBitmap(scaleBitmap);
											// The bitmap is 640 by 640 pixels whatever size the
											// view has. draw paints the view at its current layout
											// size from the top-left corner.
											Bitmap savedBitmap = Bitmap.createBitmap(640, 640,
													Bitmap.Config.ARGB_8888);
											Canvas canvas = new Canvas(
													savedBitmap);
											view.draw(canvas);
											Uri uri = saveImage(
													savedBitmap,
													savePath_share);
											if (uri != null) {
												shareImage(
														mContext,
														uri,
														"",
														0);
												dismissWaitingDialog();
											} else {
												dismissWaitingDialog();
											}

										}
									});
								} else {
									dismissWaitingDialog();
								}

							}
						}).start();

					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						dismissWaitingDialog();
					}

				});
			}
		}
	}

	/**
	 * Same flow as shareSelf, but for the user on the top card and with a different background.
	 * The bounds check means nothing happens once currentNum has reached the end of the list.
	 */
	private void shareCurrentUser() {
		if (userList != null && userList.size() > 0) {
			if (currentNum < userList.size()) {
				final UserInfo userInfo = userList.get(currentNum);
				File file = new File(Constant.TEMP_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				String[] split = userInfo.getUrl1().split("/");
				String fileName = System.currentTimeMillis() + ".jpg";
				if (split != null && split.length > 0) {
					fileName = split[split.length - 1];
				}
				String savePath = Constant.TEMP_PATH + "/" + System.currentTimeMillis() + "_profile.jpg";
				final String savePath_share = Constant.TEMP_PATH + "/" + fileName;
				File saveFile_share = new File(savePath_share);
				if (saveFile_share.exists()) {
					Uri uri = Uri.fromFile(saveFile_share);
					shareImage(mContext, uri, "", 0);
				} else {
					FinalHttp finalHttp = new FinalHttp();
					finalHttp.download(userInfo.getUrl1(), savePath, new AjaxCallBack<File>() {

						@Override
						public void onStart() {
							super.onStart();
							showWaitingDialog();
						}

						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
						}

						@Override
						public void onSuccess(final File t) {
							super.onSuccess(t);
							new Thread(new Runnable() {

								@Override
								public void run() {
									final Bitmap scaleBitmap = ScaleBitmap.getScaleBitmap(savePath);
									if (scaleBitmap != null) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												RelativeLayout view = (RelativeLayout) findViewById(R.id.share_view_root);
												view.setBackgroundResource(R.drawable.share_someone_bg);
												ImageView profile = (ImageView) findViewById(R.id.share_view_profile);
												profile.setImageBitmap(scaleBitmap);
												Bitmap savedBitmap = Bitmap.createBitmap(640, 640,
														Bitmap.Config.ARGB_8888);
												Canvas canvas = new Canvas(
														savedBitmap);
												view.draw(canvas);
												Uri uri = saveImage(
														savedBitmap,
														savePath_share);
												if (uri != null) {
													shareImage(
															mContext,
															uri,
															"",
															0);
													dismissWaitingDialog();
												} else {
													dismissWaitingDialog();
												}

											}
										});
									} else {
										dismissWaitingDialog();
									}

								}
							}).start();

						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							dismissWaitingDialog();
						}

					});
				}
			}
		}
	}

	/**
	 * Needs both a non-empty id and a token. The response is handled in the CHANGEID_REQUEST
	 * branch of action, which dismisses the waiting dialog shown by the confirm button.
	 */
	private void changeIdPost() {
		if (!TextUtils.isEmpty(snapchatid_temp) && !TextUtils.isEmpty(usertoken)) {
			ChangeIdParam changeIdParam = new ChangeIdParam();
			changeIdParam.setPlat(2);
			changeIdParam.setSnapchatid(snapchatid_temp);
			changeIdParam.setUsertoken(usertoken);
			String json = GsonUtil.objectToJson(changeIdParam);
			String url = "https://server.example/ExcavateSnapchatWeb/userinfo/ChangeSnapchat.do";
			if (TextUtils.isEmpty(json)) {

			} else {
				HttpManage httpManage = new HttpManage(this, url, json,
						CHANGEID_REQUEST);
				httpManage.start();
			}
		}

	}

	/**
	 * Fetches the own profile again by user_info's id after ModifyProActivity returns OK. The
	 * response replaces user_info in the GETUSERINFO_RESPONSE branch.
	 */
	private void getUserInfoPost() {
		if (user_info != null && !TextUtils.isEmpty(usertoken)) {
			UserInfoParam userInfoParam = new UserInfoParam();
			userInfoParam.setPlat(2);
			userInfoParam.setUserid(user_info.getUserid());
			userInfoParam.setUsertoken(usertoken);
			String json = GsonUtil.objectToJson(userInfoParam);
			String url = "https://server.example/ExcavateSnapchatWeb/userinfo/getUserinfo.do";
			if (TextUtils.isEmpty(json)) {
				return;
			} else {
				HttpManage httpManage = new HttpManage(this, url, json,
						GETUSERINFO_REQUEST);
				httpManage.start();
			}
		}
	}

	/**
	 * Page number is always 1 and no ids are sent. The response is appended to userList in the
	 * GETMATCH_RESPONSE branch.
	 */
	private void sendMatchPost() {
		MatchParam matchParam = new MatchParam();
		matchParam.setPlat(2);
		matchParam.setAge(user_info.getAge());
		matchParam.setGender(user_info.getGender());
		matchParam.setGender2(current_gender);
		matchParam.setLat(latitude);
		matchParam.setLon(longitude);
		matchParam.setPageno(1);
		matchParam.setUsertoken(usertoken);
		matchParam.setCountryid(countryId);
		LogUtil.e("=========" + countryId);
		String json = GsonUtil.objectToJson(matchParam);
		String url = "https://server.example/ExcavateSnapchatWeb/excavate/ExcavateUser.do";
		if (TextUtils.isEmpty(json)) {
			return;
		} else {
			HttpManage httpManage = new HttpManage(this, url, json,
					GETMATCH_REQUEST);
			httpManage.start();
		}

	}

	/**
	 * Same body as sendMatchPost plus the ids from getLastPageId as userids. Its request code
	 * makes the handler append the batch and advance currentPage. getLastPageId is evaluated twice
	 * here, for the parameter and for the log, and gives the same string both times.
	 */
	private void sendMatchMorePost() {
		MatchParam matchParam = new MatchParam();
		matchParam.setPlat(2);
		matchParam.setAge(user_info.getAge());
		matchParam.setGender(user_info.getGender());
		matchParam.setGender2(current_gender);
		matchParam.setLat(latitude);
		matchParam.setLon(longitude);
		matchParam.setPageno(1);
		matchParam.setUsertoken(usertoken);
		matchParam.setUserids(getLastPageId());
		matchParam.setCountryid(countryId);
		LogUtil.e("getLastPageId()---" + getLastPageId());
		String json = GsonUtil.objectToJson(matchParam);
		String url = "https://server.example/ExcavateSnapchatWeb/excavate/ExcavateUser.do";
		if (TextUtils.isEmpty(json)) {
			return;
		} else {
			HttpManage httpManage = new HttpManage(this, url, json, GETMATCH_MORE_REQUEST);
			httpManage.start();
		}

	}

	/**
	 * A follow-up request starts when fewer than startLoadNum unseen users remain. currentPage
	 * counts follow-up batches received, and picCount_onePage is the fixed stride getLastPageId
	 * uses to find where the latest batch begins.
	 */
	private final int startLoadNum = 8;
	private int currentPage = 0;
	private final int picCount_onePage = 20;

	/**
	 * 
	 * @return get the last page userIds
	 */
	private String getLastPageId() {
		// Joins the ids from index currentPage*20 to the end, then cuts the trailing comma. For
		// example, with currentPage 1 and 35 users it returns the ids at indexes 20 to 34. With 12
		// users and currentPage 0 it returns all 12. When the start index is not below the list
		// size the result is "". The stride is fixed, so a batch shorter or longer than 20 shifts
		// the window.
		String allId = "";
		String substring = "";
		if (userList != null && currentPage*picCount_onePage < userList.size()) {
			for (int i = currentPage*picCount_onePage; i < userList.size(); i++) {
				UserInfo userInfo = userList.get(i);
				allId+=userInfo.getUserid()+",";
			}
			if (!TextUtils.isEmpty(allId) && allId.length() > 0) {
				substring = allId.substring(0, allId.length() - 1);
			}
		}
		return substring;
	}

	/**
	 * Identical body to sendMatchPost. Only the request code differs, and it makes the handler
	 * replace the list instead of appending to it.
	 */
	private void sendChooseMatchPost() {
		MatchParam matchParam = new MatchParam();
		matchParam.setPlat(2);
		matchParam.setAge(user_info.getAge());
		matchParam.setGender(user_info.getGender());
		matchParam.setGender2(current_gender);
		matchParam.setLat(latitude);
		matchParam.setLon(longitude);
		matchParam.setPageno(1);
		matchParam.setUsertoken(usertoken);
		matchParam.setCountryid(countryId);
		String json = GsonUtil.objectToJson(matchParam);
		String url = "https://server.example/ExcavateSnapchatWeb/excavate/ExcavateUser.do";
		if (TextUtils.isEmpty(json)) {
			return;
		} else {
			HttpManage httpManage = new HttpManage(this, url, json,
					GETCHOOSEMATCH_REQUEST);
			httpManage.start();
		}
	}

	/**
	 * Shows the picture at url in the given view; the listener reacts to no event.
	 */
	private void loadImage(String url, ImageView imageview) {
		ImageLoader.getInstance().displayImage(url, imageview,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {

					}

				});
	}

	/**
	 * Asks ImageLoader to load the first picture of every list entry, so cards can show them
	 * sooner. Each call walks the whole list again, including users already passed.
	 */
	private void loadImage() {
		if (userList != null && userList.size() > 0) {
			for (int i = 0; i < userList.size(); i++) {
				UserInfo userInfo = userList.get(i);
				ImageLoader.getInstance().loadImage(userInfo.getUrl1(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
		}

	}

	/**
	 * show image from HttpRequest result data
	 */
	private void showUserImage() {
		// Example: with currentNum 3 and two cards, child 0 (bottom) gets position 4 and child 1
		// (top) gets position 3. A position at or past the list end is skipped by the bounds
		// checks in the three helpers, so that card keeps its earlier content and listener.
		if (imageshow_root != null && imageshow_root.getChildCount() > 0) {
			for (int i = 0; i < imageshow_root.getChildCount(); i++) {
				int childCount = imageshow_root.getChildCount();
				View childView = imageshow_root.getChildAt(i);
				ImageView userpic_show = (ImageView) childView
						.findViewById(R.id.iv_userpic_show);
				ProgressBar progressbar = (ProgressBar) childView
						.findViewById(R.id.pb_card_progressbar);
				setImageListener(currentNum + childCount - i -1, userpic_show);
				displayImage(currentNum + childCount - i -1, userpic_show, progressbar);
				setCardInfo(currentNum + childCount - i -1, childView);
			}
		}
	}

	/**
	 * The distance row shows only when the card user and the own position both have real
	 * coordinates below 99999.0 and the distance is at most 1000. The own position is also copied
	 * into Constant.lat and Constant.lon here. The picture count counts non-empty URLs; for
	 * example, url1 and url3 set gives "1/2".
	 */
	private void setCardInfo(int position, View childView) {
		ImageView operate_gender = (ImageView) childView
				.findViewById(R.id.iv_operate_gender);
		TextView operate_age = (TextView) childView
				.findViewById(R.id.tv_operate_age);
		TextView operate_location = (TextView) childView
				.findViewById(R.id.tv_operate_location);
		LinearLayout operate_location_root = (LinearLayout) childView
				.findViewById(R.id.ll_operate_location_root);
		TextView userpic_nums = (TextView) childView.findViewById(R.id.tv_userpic_nums);
		if (userList != null && userList.size() > 0) {
			if (position < userList.size()) {
				UserInfo userInfo = userList.get(position);
				int gender = userInfo.getGender();
				int age = userInfo.getAge();
				Double lat = userInfo.getLat();
				Double lon = userInfo.getLon();
				// Every gender other than MAN_FLAG shows the woman icon.
				if (gender == MAN_FLAG) {
					operate_gender.setImageResource(R.drawable.opeac_man_icon);
				} else {
					operate_gender
							.setImageResource(R.drawable.opeac_woman_icon);
				}
				operate_age.setText(age + "");

				if (lat != null && lon != null
						&& lat < 99999.0 && lon < 99999.0) {
					if (user_info != null && latitude < 99999.0 && longitude < 99999.0) {
						Constant.lat = latitude;
						Constant.lon = longitude;
						operate_location_root.setVisibility(View.VISIBLE);
						// The distance is measured from the device's live position, as on the
						// detail screen.
						double distance = Utils.getDistatce(latitude,
								lat, longitude, lon);
						if (distance > 1000) {
							operate_location_root.setVisibility(View.INVISIBLE);
						} else {
							operate_location.setText(getUintDistance(distance));
						}
					} else {
						operate_location_root.setVisibility(View.INVISIBLE);
					}
				} else {
					operate_location_root.setVisibility(View.INVISIBLE);
				}
				
				int picNum = 0;
				if (!TextUtils.isEmpty(userInfo.getUrl1())) {
					picNum++;
				}
				if (!TextUtils.isEmpty(userInfo.getUrl2())) {
					picNum++;
				}
				if (!TextUtils.isEmpty(userInfo.getUrl3())) {
					picNum++;
				}
				userpic_nums.setText("1/"+picNum+"");
			}
		}

	}

	/**
	 * Math.round rounds half up, so 12.5 gives "13km" and 0.4 gives "0km". A null distance gives
	 * "0km".
	 */
	private String getUintDistance(Double distance) {
		String uintDistance = "0km";
		if (distance != null) {
			int tempDistance = (int) Math.round(distance);
			uintDistance = tempDistance + "km";
		}
		return uintDistance;

	}

	private Double getDistance(Double lat, Double lon) {
		return Math.sqrt((lon - 10.9085) * Math.PI * 12656
				* Math.cos(((lat + 5.9078) / 2) * Math.PI / 180) / 180
				* (lon - 10.9085)
				* Math.PI
				* 12656
				* Math.cos(((lat + 5.9078) / 2) * Math.PI / 180) / 180
				+ (lat - 5.9078) * Math.PI * 12656 / 180 * ((lat - 5.9078)
				* Math.PI * 12656 / 180));
	}

	/**
	 * set click listener
	 * 
	 * @param position
	 * @param imageView
	 */
	private void setImageListener(int position, ImageView imageView) {
		// The click opens DetailActivity for the user bound at this moment. Because showUserImage
		// rebinds both cards after each swipe, the listener always matches the card's current
		// position.
		if (userList != null && userList.size() > 0) {
			if (position < userList.size()) {
				final UserInfo userInfo = userList.get(position);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								DetailActivity.class);
						intent.putExtra("userInfo", userInfo);
						intent.putExtra("startFrom",
								FROMOPERATE);
						startActivityForResult(intent, START_DETAIL);
					}
				});
			}
		}
	}

	/**
	 * load the imageview load error, ImageLoader will show defaul pic.
	 * 
	 * @param position
	 * @param imageView
	 * @param progressbar
	 */
	private void displayImage(int position, final ImageView imageView,
			final ProgressBar progressbar) {
		// Loading clears the old picture and shows the spinner. Failure swaps in the default
		// picture, and every ending hides the spinner.
		if (userList != null && userList.size() > 0) {
			if (position < userList.size()) {
				UserInfo userInfo = userList.get(position);
				ImageLoader.getInstance().displayImage(userInfo.getUrl1(),
						imageView, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								imageView.setImageBitmap(null);
								progressbar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								progressbar.setVisibility(View.GONE);
								imageView.setImageResource(R.drawable.defaul_show_pic);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								progressbar.setVisibility(View.GONE);

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								progressbar.setVisibility(View.GONE);
							}
						});
			}
		}

	}

	/**
	 * Sends the flag for userList[currentNum]. Nothing is sent once currentNum has reached the
	 * list end, for example a second press after the list ran out. The response goes through the
	 * SENDLIKE_REQUEST branch of action.
	 */
	private void toLikePost(int flag) {
		if (userList != null && userList.size() > 0) {
			if (currentNum < userList.size()) {
				ToLikeParam toLikeParam = new ToLikeParam();
				toLikeParam.setPlat(2);
				toLikeParam.setUsertoken(usertoken);
				toLikeParam.setUserid2(userList.get(currentNum).getUserid());
				toLikeParam.setFlag(flag);
				String json = GsonUtil.objectToJson(toLikeParam);
				String url = "https://server.example/ExcavateSnapchatWeb/message/LikeUser.do";
				if (TextUtils.isEmpty(json)) {
					return;
				} else {
					HttpManage httpManage = new HttpManage(this, url, json,
							SENDLIKE_REQUEST);
					httpManage.start();
				}
			}
		}
	}

	private void operateLike() {
		currentFlag = LIKEFLAG;
		EventUtil.Snaper.choose_like(mContext);
		toLikePost(currentFlag);
		// The like is posted before the index moves on, so it goes to the user on the top card.
		// Past the last card the index waits there for the next batch.
		currentNum = Math.min(currentNum + 1, userList.size());
		// startMatchMorePost blocks a second follow-up request until action clears it on that
		// request's response. For example, with 20 users and currentNum now 13, seven remain,
		// which is fewer than eight, so a request starts.
		if (!startMatchMorePost && userList != null) {
			if (userList.size() - currentNum < startLoadNum) {
				startMatchMorePost = true;
				sendMatchMorePost();
			}
		}
		
		// The index can reach the end of the list. Then only the toast shows and the cards keep
		// their last content until the next batch arrives.
		if (currentNum >= userList.size()) {
			Toast.makeText(mContext, getString(R.string.no_users),
					Toast.LENGTH_SHORT).show();
		} else {
			startRightAnim();
			// A delay of 0 runs the card swap on a later pass of the message loop, after the
			// animation has been started.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					resetCard();
					showUserImage();
				}
			}, 0);
		}
	}

	/**
	 * Mirrors operateLike with the skip event, flag 0 and the left animation.
	 */
	private void operateUnlike() {
		currentFlag = UNLIKEFLAG;
		EventUtil.Snaper.choose_skip(mContext);
		toLikePost(currentFlag);
		currentNum = Math.min(currentNum + 1, userList.size());
		if (!startMatchMorePost && userList != null) {
			if (userList.size() - currentNum < startLoadNum) {
				startMatchMorePost = true;
				sendMatchMorePost();
			}
		}
		if (currentNum >= userList.size()) {
			Toast.makeText(mContext, getString(R.string.no_users),
					Toast.LENGTH_SHORT).show();
		} else {
			startLeftAnim();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					resetCard();
					showUserImage();
				}
			}, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// START_MODIFYPRO refreshes the own profile. START_DETAIL replays the choice made on the
		// detail screen against the top card after 200 ms; a missing "currentFlag" extra defaults
		// to 0 and counts as a skip.
		if (requestCode == START_MODIFYPRO && resultCode == RESULT_OK) {
			change_which = CHANGE_PROFILE;
			getUserInfoPost();
		}
		if (requestCode == START_DETAIL && resultCode == RESULT_OK && data != null) {
			int flag = data.getIntExtra("currentFlag", 0);
			if (flag == LIKEFLAG) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						operateLike();
					}
				}, 200);
			} else {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						operateUnlike();
					}
				}, 200);
			}
		}

	}

	/**
	 * The body joins version name, model, SDK level, screen size and language. Model and SDK level
	 * have no separator, so a model "X" on level 23 appears as "X23".
	 */
	private void feedback() {
		Uri uri = Uri.parse("mailto:" + "support@support.example");
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		String title = getString(R.string.feedback_name);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		Display defaultDisplay = getWindowManager().getDefaultDisplay();
		Point outSize = new Point();
		defaultDisplay.getSize(outSize);
		int width = outSize.x;
		int height = outSize.y;
		String message = getVersionName() + ":" + Build.MODEL
				+ Build.VERSION.SDK_INT + ":" + width + "*" + height
				+ ":language:" + getLocaleLanguage();
		intent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(Intent.createChooser(intent,
				getString(R.string.app_name)));
	}

	private void shareApp() {
		final String sMsg = getString(R.string.hp_share_text);
		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, sMsg);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getTitle()));
	}

	/**
	 * Get current version name
	 */
	private String getVersionName() {
		PackageManager pm = getPackageManager();
		String s = "";
		try {
			PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
			s = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return s;
	}
	
	private String getLocaleLanguage() {
		Locale locale = getResources().getConfiguration().locale;
		return locale.getLanguage();
	}
	
	/**
	 * The checked item is dialog_current_gender, and the item order matches the DIALOG_ constants.
	 * A new request goes out only when the server code actually changes. The index is persisted on
	 * every pick.
	 */
	private void showChooseGenderDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.choose_show_dialog);
		final String[] sex = { getString(R.string.chioce_show_all), getString(R.string.chioce_show_boy),
				getString(R.string.chioce_show_gril) };

		builder.setSingleChoiceItems(sex, dialog_current_gender,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DIALOG_GENDER_ALL:
							EventUtil.Snaper.view_all(mContext);
							dialog_current_gender = DIALOG_GENDER_ALL;
							if (current_gender != GENDER_ALL) {
								current_gender = GENDER_ALL;
								sendChooseMatchPost();
								setGender();
							}
							break;
							
						case DIALOG_GENDER_BOYS:
							EventUtil.Snaper.view_boys(mContext);
							dialog_current_gender = DIALOG_GENDER_BOYS;
							if (current_gender != GENDER_BOYS) {
								current_gender = GENDER_BOYS;
								sendChooseMatchPost();
								setGender();
							} 
							break;
							
						case DIALOG_GENDER_GIRLS:
							EventUtil.Snaper.view_girls(mContext);
							dialog_current_gender = DIALOG_GENDER_GIRLS;
							if (current_gender != GENDER_GIRLS) {
								current_gender = GENDER_GIRLS;
								sendChooseMatchPost();
								setGender();
							}
							break;

						default:
							break;
						}
						SharedPreferences.Editor edit = sp.edit();
						edit.putInt("dialog_current_gender", dialog_current_gender);
						edit.commit();
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * logout
	 */
	private void logout() {
		try {
			SharedPreferences.Editor edit = sp.edit();
			edit.remove("usertoken");
			edit.remove("self_profiel");
			edit.remove("step");
			edit.commit();
			ExitSystem();
			finish();
			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showLogoutDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.logout_dialog);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(getString(R.string.logout_dialog_message));
		builder.setPositiveButton(getString(R.string.logout_dialog_sure), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				logout();
			}
		});
		builder.setNegativeButton(getString(R.string.logout_dialog_cancle), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	@Override
	public void onClick(View v) {
		// Like and skip are ignored while Utils.isFastDoubleClick reports a rapid repeat, so one
		// tap advances only one card.
		switch (v.getId()) {
		case R.id.rl_drawer_profile:
			if (user_info != null) {
				Intent intent = new Intent(mContext, ModifyProActivity.class);
				intent.putExtra("userInfo",
						user_info);
				startActivityForResult(intent, START_MODIFYPRO);
			}
			break;

		case R.id.ll_drawer_snapchatid_root:
			showChangeIdDialog();
			break;

		case R.id.drawer_chioce_gender:
			showChooseGenderDialog();
			break;

		case R.id.drawer_feedback:
			feedback();
			break;

		case R.id.drawer_share:
			shareSelf();
			break;

		case R.id.drawer_score:
			RCAppUtils.searchAppInGooglePlay(this, getPackageName());
			break;

		case R.id.drawer_privacy:
			Intent privacyIntent = new Intent(mContext, PrivacyActivity.class);
			startActivity(privacyIntent);
			break;
			
		case R.id.drawer_logout:
			showLogoutDialog();
			break;

		case R.id.bt_operate_unlike:
			if (!Utils.isFastDoubleClick()) {
				operateUnlike();
			}
			break;

		case R.id.bt_operate_like:
			if (!Utils.isFastDoubleClick()) {
				operateLike();
			}
			break;

		case R.id.iv_operate_share:
			shareCurrentUser();
			break;

		default:
			break;
		}
	}

	/**
	 * Armed by the first back press and cleared by a Timer 2000 ms later. A second press while it
	 * is set closes the activity.
	 */
	private boolean isExit = false;

	@Override
	public void onBackPressed() {
		exitBy2Click();
	}

	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, getString(R.string.exit_edit),
					Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			ExitSystem();
		}
	}

	/**
	 * Handles HTTP results; httpFlag identifies the request, EVENT_GET_DATA_SUCCESS marks a
	 * successful call.
	 */
	@Override
	public void action(int actionCode, final String resultStr, int httpFlag) {
		if (!HttpTools.hasNetWork(mContext)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mContext, getString(R.string.network_info),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
		LogUtil.e("action-------------");
		if (!TextUtils.isEmpty(resultStr)) {
			LogUtil.e("action", resultStr);
		}
		// A state of 10000 forwards the result to the handler. For this first request only, 10004
		// leads to TOKEN_ERROR and 10001 or 20000 to SERVER_ERROR; any other state is dropped
		// after the waiting dialog closes.
		if (httpFlag == GETMATCH_REQUEST) {
			dismissWaitingDialog();
			if (actionCode == EVENT_GET_DATA_SUCCESS
					&& !TextUtils.isEmpty(resultStr)) {
				MatchBack matchBack = GsonUtil.jsonToBean(
						resultStr, MatchBack.class);
				if (matchBack != null && matchBack.getState() == 10000) {
					Message message = Message.obtain();
					message.what = GETMATCH_RESPONSE;
					message.obj = matchBack;
					mHandler.sendMessage(message);
				}else if (matchBack != null) {
					if (matchBack.getState() == 10004) {
						mHandler.sendEmptyMessage(TOKEN_ERROR);
					}else if (matchBack.getState() == 10001 || matchBack.getState() == 20000) {
						mHandler.sendEmptyMessage(SERVER_ERROR);  //service error
					}
				}
			}
		}
		if (httpFlag == GETMATCH_MORE_REQUEST) {
			// Cleared on every outcome, so a failed follow-up request lets the next like or skip
			// start another one.
			startMatchMorePost  = false;
			if (actionCode == EVENT_GET_DATA_SUCCESS	&& !TextUtils.isEmpty(resultStr)) {
				MatchBack matchBack = GsonUtil.jsonToBean(resultStr, MatchBack.class);
				if (matchBack != null && matchBack.getState() == 10000) {
					Message message = Message.obtain();
					message.what = GETMATCH_MORE_RESPONSE;
					message.obj = matchBack;
					mHandler.sendMessage(message);
				}
			}
		}
		if (httpFlag == GETCHOOSEMATCH_REQUEST) {
			dismissWaitingDialog();
			if (actionCode == EVENT_GET_DATA_SUCCESS
					&& !TextUtils.isEmpty(resultStr)) {
				MatchBack matchBack = GsonUtil.jsonToBean(
						resultStr, MatchBack.class);
				if (matchBack != null && matchBack.getState() == 10000) {
					Message message = Message.obtain();
					message.what = GETCHOOSEMATCH_RESPONSE;
					message.obj = matchBack;
					mHandler.sendMessage(message);
				}
			}
		}
		if (httpFlag == SENDLIKE_REQUEST) {
			if (actionCode == EVENT_GET_DATA_SUCCESS
					&& !TextUtils.isEmpty(resultStr)) {
				SendLikeBack sendLikeBack = GsonUtil.jsonToBean(
						resultStr, SendLikeBack.class);
				if (sendLikeBack != null
						&& sendLikeBack.getState() == 10000) {
					// Only a state of 10000 with type 2 reaches the handler, which then opens
					// MatchActivty.
					if (sendLikeBack.getType() == 2) {
						Message message = Message.obtain();
						message.what = SENDLIKE_RESPONSE;
						message.obj = sendLikeBack;
						mHandler.sendMessage(message);
					}

				}
			}
		}

		if (httpFlag == GETUSERINFO_REQUEST) {
			if (actionCode == EVENT_GET_DATA_SUCCESS
					&& !TextUtils.isEmpty(resultStr)) {
				UserInfoBack userInfoBack = GsonUtil.jsonToBean(
						resultStr, UserInfoBack.class);
				if (userInfoBack != null
						&& userInfoBack.getState() == 10000) {
					Message message = Message.obtain();
					message.what = GETUSERINFO_RESPONSE;
					message.obj = userInfoBack;
					mHandler.sendMessage(message);
				}
			}
		}

		if (httpFlag == GETPUSHUSERINFO_REQUEST) {
			if (actionCode == EVENT_GET_DATA_SUCCESS
					&& !TextUtils.isEmpty(resultStr)) {
				UserInfoBack userInfoBack = GsonUtil.jsonToBean(
						resultStr, UserInfoBack.class);
				if (userInfoBack != null
						&& userInfoBack.getState() == 10000) {
					Message message = Message.obtain();
					message.what = GETPUSHUSERINFO_RESPONSE;
					message.obj = userInfoBack;
					mHandler.sendMessage(message);
				}
			}
		}

		if (httpFlag == CHANGEID_REQUEST) {
			dismissWaitingDialog();
			if (actionCode == EVENT_GET_DATA_SUCCESS
					&& !TextUtils.isEmpty(resultStr)) {
				ResponseBase changeidBase = GsonUtil.jsonToBean(
						resultStr, ResponseBase.class);
				if (changeidBase != null
						&& changeidBase.getState() == 10000) {
					// user_info is updated on the thread that called action, and the label is
					// updated later on the handler.
					if (user_info != null && !TextUtils.isEmpty(snapchatid_temp)) {
						user_info.setSnapchatid(snapchatid_temp);
						mHandler.sendEmptyMessage(CHANGEID_RESPONSE);
					}
					

				}
			}
		}
	}

	/**
	 * Created by the field initializer while the activity is built, so handleMessage runs on that
	 * thread's looper, the main thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETMATCH_RESPONSE: {
				MatchBack matchBack = (MatchBack) msg.obj;
				if (matchBack != null) {
					ArrayList<UserInfo> list = matchBack.getUser_info();
					if (list != null && userList != null) {
						// Appends at the end and then rebinds the cards from currentNum.
						userList.addAll(userList.size(), list);
						loadImage();
						showUserImage();
					}
				}
				break;
			}
				
			case GETMATCH_MORE_RESPONSE: {
				MatchBack matchBack_more = (MatchBack) msg.obj;
				if (matchBack_more != null) {
					ArrayList<UserInfo> list = matchBack_more.getUser_info();
					if (list != null && userList != null) {
						// getLastPageId's window now starts 20 entries further on.
						currentPage++;
						boolean ranOut = currentNum >= userList.size();
						userList.addAll(userList.size(), list);
						loadImage();
						// Cards that ran out show the new batch before it can be chosen.
						if (ranOut) {
							showUserImage();
						}
					}
				}
				break;
			}

			case GETCHOOSEMATCH_RESPONSE: {
				MatchBack chooseMatchBack = (MatchBack) msg.obj;
				if (chooseMatchBack != null) {
					ArrayList<UserInfo> list = chooseMatchBack.getUser_info();
					if (list != null && userList != null) {
						// clearList empties the old list and resets both indexes. The server's
						// list then takes its place, so the cards are bound from its first entry.
						clearList();
						userList = list;
						loadImage();
						showUserImage();
					}
				}
				break;
			}

			case GETUSERINFO_RESPONSE: {
				UserInfoBack userInfoBack = (UserInfoBack) msg.obj;
				if (userInfoBack != null) {
					UserInfo userinfo = userInfoBack.getUserinfo();
					if (userinfo != null) {
						user_info = userinfo;
						if (change_which == CHANGE_PROFILE) {
							loadImage(user_info.getUrl1(), userpic);
						}
					}
				}
				break;
			}

			case CHANGEID_RESPONSE:
				if (user_info != null
						&& !TextUtils.isEmpty(user_info.getSnapchatid())) {
					snapchatid.setText(ID_START + user_info.getSnapchatid());
				}
				break;

			case GETPUSHUSERINFO_RESPONSE: {
				UserInfoBack pushInfoBack = (UserInfoBack) msg.obj;
				if (pushInfoBack != null && pushInfoBack.getUserinfo() != null) {
					final UserInfo userinfo = pushInfoBack.getUserinfo();
					loadImage(userinfo.getUrl1(), receive_profile);
					// A pushType of "2" takes the match branch; "1", the initial value, takes the
					// like branch.
					if ("2".endsWith(pushType)) {
						String notice_match_you = getString(R.string.notice_match_you);
						// The "#" in the string resource is replaced with the current month and
						// day from getTime.
						notice_match_you = notice_match_you.replace("#", getTime(System.currentTimeMillis()));
						receive_des.setText(notice_match_you);
						receive_root.setVisibility(View.VISIBLE);
						receive_matchicon.setVisibility(View.VISIBLE);
						receive_root.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, 
										MatchActivty.class);
								intent.putExtra("userInfo", userinfo);
								startActivity(intent);
							}
						});
					} else {
						String notice_like_you = getString(R.string.notice_like_you);
						notice_like_you = notice_like_you.replace("#", getTime(System.currentTimeMillis()));
						receive_des.setText(notice_like_you);
						receive_root.setVisibility(View.VISIBLE);
						receive_matchicon.setVisibility(View.GONE);
						receive_root.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext, 
										LikeActivity.class);
								intent.putExtra("userInfo", userinfo);
								startActivity(intent);
							}
						});
					}
					startPushAnim(receive_root);
					// The banner hides 6000 ms later. A second push within that time shows it
					// again, but the first timer still hides it when it fires.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mHandler.sendEmptyMessage(DISMISS_PUSH);
						}
					}, 6000);
				}
				break;
			}
			case SENDLIKE_RESPONSE: {
				SendLikeBack sendLikeBack = (SendLikeBack) msg.obj;
				if (sendLikeBack != null) {
					UserInfo userinfo = sendLikeBack.getUserinfo();
					if (userinfo != null) {
						Intent intent = new Intent(mContext,
								MatchActivty.class);
						intent.putExtra("userInfo",
								userinfo);
						startActivity(intent);
					}
				}
				break;
			}
				
			case DISMISS_PUSH:
				receive_root.setVisibility(View.GONE);

				break;
				
			// Drops the token and "step" but keeps "self_profiel", then returns to MainActivity.
			case TOKEN_ERROR: {
				SharedPreferences.Editor edit = sp.edit();
				edit.remove("usertoken");
				edit.remove("step");
				edit.commit();
				Toast.makeText(mContext, getString(R.string.expiration_info), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			}
				
			case SERVER_ERROR:
				Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};

	/**
	 * Prefix of the id label in the drawer.
	 */
	private final String ID_START = "ID: ";
	/**
	 * True while a follow-up match request is in flight.
	 */
	private boolean startMatchMorePost = false;
}
