/*
 * Runs the launch screen: it reads the saved user token and first-login flag, starts a background
 * location lookup, and, if a token exists, posts an auto-login request 200 ms later. A message to
 * mHandler fires 2 s after init, and turnto_flag decides where it goes. The HTTP reply arrives in
 * action(), which posts START_OPERATE or TOKEN_ERROR to mHandler to change turnto_flag before that
 * timer fires. The location fields are written by the lookup thread and read by autoLoginPost and
 * getBundle, so those two send whatever values the lookup had stored by then.
 */
package com.nordetix.forsnapchat.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.nordetix.forsnapchat.MyApplication;
import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.activitys.register.RegisterActivity2;
import com.nordetix.forsnapchat.activitys.register.RegisterUploadActivity;
import com.nordetix.forsnapchat.bean.request.AutoLoginParam;
import com.nordetix.forsnapchat.bean.response.LoginBack;
import com.nordetix.forsnapchat.bean.response.UserInfo;
import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.net.HttpRequestListener;
import com.nordetix.forsnapchat.utils.GsonUtil;
import com.nordetix.forsnapchat.utils.HttpTools;
import com.nordetix.forsnapchat.utils.LocationUtil;
import com.nordetix.forsnapchat.utils.LogUtil;

import java.util.HashMap;
import java.util.Locale;

/**
 * App的启动页：有usertoken时自动登陆，2秒后根据结果跳转
 */
public class SplashActivity extends BaseActivity implements HttpRequestListener {
	private Context mContext = this;
	private SharedPreferences sp;
	/**
	 * Latitude and longitude start at 100000.0 and are set back to it when the lookup returns a
	 * map without both coordinates, so requests and bundles always carry a non-null number.
	 */
	private Double latitude = 100000.0d;
	private Double longitude = 100000.0d;
	/**
	 * Starts as the device locale's country and is replaced only when the location lookup gets
	 * both coordinates.
	 */
	private String countryId = Locale.getDefault().getCountry();
	private String cityName = "";
	private String usertoken;
	private int AUTOLOGIN_REQUEST = 1;
	
	private String facebook_pushid ;
	
	private UserInfo user_info ;
	private final int START_OPERATE = 10 ;//自动登陆成功的消息
	private final int TOKEN_ERROR =20 ;

	private final int TURNTO_MIAN=50 ;
	private final int TURNTO_OPERATE=51 ;//操作
	private final int TURNTO_REG2=52 ; //注册2
	private final int TURNTO_REG3=53 ;//注册3
	private final int TURNTO_FIRSTLOGIN=54 ; 

	/**
	 * Written by init and by the START_OPERATE and TOKEN_ERROR handler cases, and read only when
	 * message 0 fires; its value at that moment picks the next screen.
	 */
	private int turnto_flag =TURNTO_MIAN ; //默认进入首页  得看情况
	
	private final int NO_NETWORK=100 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setParentContentView(R.layout.activity_splash);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findAllView() {
	}

	@Override
	protected void init() {
		// 判断有没有usertoken
		sp = getSharedPreferences("ForSnapchat", Context.MODE_PRIVATE);
		usertoken = sp.getString("usertoken", "");
		facebook_pushid = sp.getString("facebook_pushid", "");
		boolean isFirstLogin = sp.getBoolean("isFirstLogin", true);
		getLocation();
		if (TextUtils.isEmpty(usertoken)) {
			if(isFirstLogin){ //首次登陆
				turnto_flag=TURNTO_FIRSTLOGIN ;
			}else{
				turnto_flag=TURNTO_MIAN ;
			}
		} else { //token存在，标记为非首次登陆，然后自动登陆
			// The first-login flag is cleared whenever a token exists, so a token later removed on
			// TOKEN_ERROR leads to MainActivity rather than FirstLoginActivity.
			if(isFirstLogin){
				SharedPreferences.Editor edit=sp.edit();
				edit.putBoolean("isFirstLogin", false);
				edit.commit();
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					autoLoginPost();
				}
			}, 200);
		}
		// Navigation fires after 2 s whether or not the login reply has come back; a reply that
		// arrives later changes turnto_flag too late to matter.
		mHandler.sendEmptyMessageDelayed(0, 2000);//开启定时
		
		boolean hasNetwork = HttpTools.hasNetWork(MyApplication.getInstance());
		// A missing network only shows a toast; the 2 s timer still navigates with the current
		// flag.
		if(!hasNetwork){
			mHandler.sendEmptyMessage(NO_NETWORK) ;
		}
	}

	@Override
	protected void setListener() {
	}

	/**
	 * 自动登陆的请求
	 */
	private void autoLoginPost() {
		AutoLoginParam param = new AutoLoginParam();
		param.setPlat(2);
		param.setCountryid(countryId);
		param.setCityid(cityName);
		param.setPushtoken(facebook_pushid);
		param.setLat(latitude);
		param.setLon(longitude);
		param.setUsertoken(usertoken);

		String jsonParam = GsonUtil.objectToJson(param);
		String url = "https://api.example/ExcavateSnapchatWeb/userinfo/AutoLogin.do";
		if (!TextUtils.isEmpty(jsonParam)) {
			HttpManage m = new HttpManage(this, url, jsonParam, AUTOLOGIN_REQUEST);
			m.start();
		}
	}

	/**注册页面需要的数据包*/
	private Bundle getBundle() {
		Bundle bundle = new Bundle();
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		bundle.putString("countryId", countryId);
		bundle.putString("cityName", cityName);
		bundle.putString("pushtoken", facebook_pushid);
		return bundle;
	}

	/**定位*/
	private void getLocation() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Runs off the main thread, so autoLoginPost, 200 ms later, may still send the
				// initial coordinates and locale country.
				HashMap<String, Double> map = LocationUtil.getLocationMap(mContext);
				if (map != null) {
					latitude = map.get("latitude");
					longitude = map.get("longitude");
					LogUtil.e("===========", "" + latitude);
					LogUtil.e("===========", "" + longitude);
					if (latitude != null && longitude != null) {
						countryId = LocationUtil.getCountryId(mContext, latitude, longitude);
						cityName = LocationUtil.getCityName(mContext, latitude, longitude);
						LogUtil.e("+++++++++++++", countryId);
					} else {
						latitude = 100000.0d;
						longitude = 100000.0d;
					}
				}
			}
		}).start();
	}
	/**
	 * handler
	 */
	Handler					mHandler	= new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case START_OPERATE : //自动登陆之后的发送
						LoginBack lbk=(LoginBack) msg.obj ;
						if(lbk!=null){
							user_info=lbk.getUser_info() ;
							int step=lbk.getStep() ;
							// Step 0 with a user object goes to OperateActivity and step 0 without
							// one goes to MainActivity. Step 1 goes to RegisterActivity2 and step
							// 2 to RegisterUploadActivity; any other step goes to MainActivity.
							if(user_info!=null&&step==0){
								turnto_flag=TURNTO_OPERATE ;
							}else if (step==0) {
								turnto_flag=TURNTO_MIAN ;
							}else if (step==1) {
								turnto_flag=TURNTO_REG2 ;
							}else if (step==2) {
								turnto_flag=TURNTO_REG3 ;
							}else {
								turnto_flag=TURNTO_MIAN ;
							}
						}
						break;
					case TOKEN_ERROR:
						turnto_flag =TURNTO_MIAN ;
						//删除SP中的usertoken
						SharedPreferences.Editor edit=sp.edit();
						edit.remove("usertoken");
						edit.remove("step");
						edit.commit();
						Toast.makeText(mContext, getString(R.string.expiration_info), Toast.LENGTH_SHORT).show();
						break;
						
					case NO_NETWORK:
						Toast.makeText(mContext, getString(R.string.network_info), Toast.LENGTH_SHORT).show();
						break ;
						
					case 0:
						if(turnto_flag==TURNTO_FIRSTLOGIN){
							Intent intent = new Intent(mContext, FirstLoginActivity.class);
							startActivity(intent);
						}else if(turnto_flag==TURNTO_OPERATE&&user_info!=null){ //跳转 operation
							Intent intent = new Intent(mContext, OperateActivity.class);
							Bundle bun = new Bundle() ;
							bun.putSerializable("userInfo", user_info);
							intent.putExtras(bun);
							startActivity(intent);
						}else if(turnto_flag==TURNTO_MIAN||turnto_flag==TURNTO_OPERATE){
							Intent intent = new Intent(mContext, MainActivity.class);
							startActivity(intent);
						}else if(turnto_flag==TURNTO_REG2){
							Intent intent = new Intent(mContext, RegisterActivity2.class);
							Bundle bundle = getBundle();
							intent.putExtras(bundle);
							startActivity(intent);
						}else if(turnto_flag==TURNTO_REG3){
							Intent intent = new Intent(mContext, RegisterUploadActivity.class);
							Bundle bundle = getBundle();
							intent.putExtras(bundle);
							startActivity(intent);
						}
						
						SplashActivity.this.finish() ;
						SplashActivity.this.overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out) ;
						break;
				}
			};
		};

	@Override
	public void action(int actionCode, String resultStr, int httpFlag) {
		dismissWaitingDialog() ;
		LogUtil.e("action-------------");
		if (!TextUtils.isEmpty(resultStr)) {
			LogUtil.e("action", resultStr);
		}

		if (httpFlag == AUTOLOGIN_REQUEST) { //自动登陆请获取响应
			// Only EVENT_GET_DATA_SUCCESS with state 10000 or 10004 posts a message. Every other reply is
			// ignored, so the 2 s timer navigates with the flag it already has.
			if (actionCode == EVENT_GET_DATA_SUCCESS) {
				if (!TextUtils.isEmpty(resultStr)) {
					LoginBack lbk = GsonUtil.jsonToBean(resultStr, LoginBack.class);
					if (lbk != null && lbk.getState() == 10000) {
						Message msg =Message.obtain() ;
						msg.what=START_OPERATE ;
						msg.obj=lbk ;
						mHandler.sendMessage(msg) ;
						
					} else if (lbk != null && lbk.getState() == 10004) {
						mHandler.sendEmptyMessage(TOKEN_ERROR) ;
					}
				}
			}
		}

	}

}
