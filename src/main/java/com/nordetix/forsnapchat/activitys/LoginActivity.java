/*
 * A login screen. It fills the username from the first Google account, looks up the device
 * location on a background thread, and sends a JSON login request through HttpManage when the
 * login button is clicked. The response comes back through action(), which dismisses the waiting
 * dialog, parses a LoginBack and turns its state code into a message for mHandler. mHandler then
 * saves the user token and opens OperateActivity, or shows an error toast. The location fields are
 * written by the lookup thread and read by sendPost, so a login sent before the lookup finishes
 * uses the defaults.
 */
package com.nordetix.forsnapchat.activitys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.bean.request.GeneralLoginParam;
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
 * 登录
 */
public class LoginActivity extends BaseActivity implements
		android.view.View.OnClickListener,HttpRequestListener {
	private Toolbar toolbar; // 标题栏控件
	private EditText  et_username,et_password; // 用户名和密码控件
	private Button bt_login; // 登录按钮控件
	private TextView forget_password;  //忘记密码
	
	private Context mContext = this;
	private SharedPreferences sp;
	private String facebook_pushid;
	
	/**
	 * 100000 is outside the range of any real latitude or longitude, and it is what gets sent when
	 * no location was found.
	 */
	private Double latitude = 100000d; // 纬度
	private Double longitude = 100000d;// 经度
	/**
	 * Starts as the device locale's country and is replaced only when the location lookup
	 * succeeds.
	 */
	private String countryId = Locale.getDefault().getCountry();   //国家
	private String cityName = "";	//城市

	/**
	 * Passed to HttpManage as the request flag; action() checks it to recognise the login
	 * response.
	 */
	private int GENERALLOGIN_REQUEST = 1;// 登录请求

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Lets the keyboard resize the layout instead of covering the input fields and the button.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setParentContentView(R.layout.activity_login);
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
		// The up arrow enabled in initActionBar simply closes this screen.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Needs toolbar to be already assigned by findAllView.
	 */
	private void initActionBar() {
		setSupportActionBar(toolbar); 
		getSupportActionBar().setTitle(getString(R.string.login_title_name));
		getSupportActionBar().setDisplayShowTitleEnabled(true);  
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);  
	}

	/**
	 * 实例化视图对象
	 */
	@Override
	protected void findAllView() {
		toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		forget_password = (TextView) findViewById(R.id.tv_forget_password);
	}

	/**
	 * 实例化变量和初始化数据
	 */
	@Override
	protected void init() {
		initActionBar();
		
		// The same preferences file supplies facebook_pushid here and stores usertoken after a
		// successful login.
		sp = getSharedPreferences("ForSnapchat", Context.MODE_PRIVATE);
		// Defaults to an empty string when no push id is stored, and that empty value is still
		// sent as the push token.
		facebook_pushid = sp.getString("facebook_pushid", "");
		
		// getEmail returns an empty string when there is no account or the lookup throws, so the
		// field is then left blank.
		String email = getEmail(this);
		if (!TextUtils.isEmpty(email)) {
			et_username.setText(email);
		}
		getLocation();
		
		// Puts the cursor after any prefilled email so the user can keep typing at the end.
		Editable etext = et_username.getText();
        if(etext!=null && etext instanceof Spannable)
        {
            Selection.setSelection((Spannable)etext, etext.length());
        }
	}
	
	/**
	 * 获取经纬度
	 */
	private void getLocation() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Double> locationMap = LocationUtil
						.getLocationMap(mContext);
				if (locationMap != null) {
					// Either key may be missing, which gives null; the check below handles that,
					// and a null map leaves the defaults untouched.
					latitude = locationMap.get("latitude");
					longitude = locationMap.get("longitude");
					LogUtil.e("===========", latitude+"");
					LogUtil.e("===========", longitude+"");
					if (latitude != null && longitude != null) {
						countryId = LocationUtil.getCountryId(mContext, latitude, longitude);
						cityName = LocationUtil.getCityName(mContext, latitude, longitude);
						LogUtil.e("+++++++++++++", countryId+"--"+cityName);
					} else {
						// Restores the out-of-range default so that sendPost never sends a null
						// coordinate.
						latitude = 100000d;
						longitude = 100000d;
					}
				}
			}
		}).start();
	}

	/**
	 * 发送登录请求
	 * 
	 * @param username
	 * @param password
	 */
	private void sendPost(String username, String password) {
		GeneralLoginParam generalLoginParam = new GeneralLoginParam();
		generalLoginParam.setPlat(2);
		generalLoginParam.setUserid(username);
		generalLoginParam.setPassword(password);
		generalLoginParam.setCountryid(countryId);
		// The city name, not an id, goes into the cityid field.
		generalLoginParam.setCityid(cityName);
		generalLoginParam.setPushtoken(facebook_pushid);
		generalLoginParam.setLat(latitude);
		generalLoginParam.setLon(longitude);
		
		String json = GsonUtil.objectToJson(generalLoginParam);
		String url = "https://api.login.example/ExcavateSnapchatWeb/userinfo/Login.do";
		
		// The request is only started when serialization produced non-empty JSON.
		if (!TextUtils.isEmpty(json)) {
			HttpManage httpManage = new HttpManage(this, url,
					json, GENERALLOGIN_REQUEST);
			httpManage.start();
		}
	}

	/**
	 * 设置监听事件
	 */
	@Override
	protected void setListener() {
		bt_login.setOnClickListener(this);
		forget_password.setOnClickListener(this);
	}

	/**
	 * 获取邮箱
	 * 
	 * @param context
	 * @return
	 */
	private String getEmail(Context context)
	{
		String possibleEmail = "";
		try {
			AccountManager accountManager = AccountManager.get(context);
			Account account = null; 
			// Only the first account of type com.google is used; any exception is caught and the
			// empty default is returned.
			Account[] accounts = accountManager.getAccountsByType("com.google");
			if (null != accounts && accounts.length > 0) 
				account = accounts[0];

			if (account != null)
				possibleEmail = account.name;
			}catch (Exception e) {
				e.printStackTrace();
			}
		return possibleEmail;
	}

	/**
	 * 接收handler
	 */
	private final int START_OPERATE = 10; // 选择操作类型界面
	private final int LOGINERROR = 20; // 账号或密码错误
	private final int LOGINBLOCKED = 30; // 该账号被屏蔽

	/**
	 * A Handler built without a Looper binds to the creating thread's looper, which is the main
	 * thread here, so the UI work below runs on that thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_OPERATE: // 选择操作类型界面
				LoginBack loginBack = (LoginBack) msg.obj;
				if (loginBack != null) {
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("usertoken", loginBack.getUsertoken());
					// commit() writes the token synchronously before the next screen is started.
					ed.commit();
					
					UserInfo userInfo = loginBack.getUser_info();
					// If user_info is null, the token is still saved but the screen stays open and
					// no message is shown.
					if(userInfo != null){
						Intent intent = new Intent(mContext,OperateActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("userInfo", userInfo);
						intent.putExtras(bundle);
						startActivity(intent);
						ExitSystem();
						finish();
					}
				}
				break;
			case LOGINERROR: // 账号或密码错误
	        	Toast.makeText(mContext, getString(R.string.login_error), Toast.LENGTH_SHORT).show();
	        	break;
			case LOGINBLOCKED: // 该账号被屏蔽
				Toast.makeText(mContext, getString(R.string.login_blocked), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			Editable username_editable = et_username.getText();
			Editable password_editable = et_password.getText();
			// Both fields must be non-empty. The username is checked first, so when both are empty
			// only the username prompt appears.
			if(username_editable != null && !TextUtils.isEmpty(username_editable.toString())){
				if(password_editable != null && !TextUtils.isEmpty(password_editable.toString())){
					// The dialog shown here is dismissed in action() when the login response
					// arrives.
					showWaitingDialog();
					sendPost(username_editable.toString(), password_editable.toString());
				}
				else{
					Toast.makeText(this, getString(R.string.input_password), Toast.LENGTH_SHORT).show();
				}
			}
			else{
				Toast.makeText(this, getString(R.string.input_username), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_forget_password: // 忘记密码
			Intent intent = new Intent(mContext,ResetPasswordActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void action(int actionCode, String resultStr, int httpFlag) {
		// The no-network toast does not stop processing; the checks below still run.
		if(!HttpTools.hasNetWork(mContext)){
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, getString(R.string.network_info), Toast.LENGTH_SHORT).show();
				}
			});
		}
		// A failed request whose result text is exactly "105" is reported as a server error.
		if (actionCode == EVENT_GET_DATA_FAIL
				&& !TextUtils.isEmpty(resultStr)
				&& "105".equals(resultStr)) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
				}
			});
		}

		if (!TextUtils.isEmpty(resultStr)) {
			LogUtil.e("action",resultStr);
		}

		// The waiting dialog is dismissed for a failed login response as well as a successful one.
		if (httpFlag == GENERALLOGIN_REQUEST) { 
			dismissWaitingDialog(); //取消加载对话框
			if (actionCode == EVENT_GET_DATA_SUCCESS
					&& !TextUtils.isEmpty(resultStr)) {
				LoginBack loginBack = GsonUtil.jsonToBean(
						resultStr, LoginBack.class);
				// State 10000 means success. For example, state 10005 sends LOGINERROR and shows
				// login_error, and 10009 shows login_blocked. Any other state, or a body that does
				// not parse, closes the dialog without any message.
				if (loginBack != null && loginBack.getState() == 10000) {
					Message msg = Message.obtain();
					msg.what = START_OPERATE ;
					msg.obj = loginBack;
					mHandler.sendMessage(msg);
				} else { 
					if(loginBack != null && loginBack.getState() == 10005){//账号或密码错误
						mHandler.sendEmptyMessage(LOGINERROR);
					}
					if(loginBack != null && loginBack.getState() == 10009){//该账号被屏蔽
						mHandler.sendEmptyMessage(LOGINBLOCKED);
					}
				}
			}
		}
	}
}
