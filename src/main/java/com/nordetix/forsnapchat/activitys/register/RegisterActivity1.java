/*
 * Collects an email and password as the first registration step, checks them locally, and posts
 * them as JSON to a registration endpoint along with location and push data. On startup, init
 * fills the email from the device's first com.google account and starts a background lookup that
 * sets latitude, longitude, countryId and cityName. A Next click validates the input, shows a
 * waiting dialog and calls sendPost. The HTTP callback action parses the reply and posts a message
 * to mHandler, which on success saves the token and step and opens RegisterActivity2 with the
 * location bundle.
 */
package com.nordetix.forsnapchat.activitys.register;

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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.activitys.BaseActivity;
import com.nordetix.forsnapchat.activitys.MainActivity;
import com.nordetix.forsnapchat.bean.request.Register1Param;
import com.nordetix.forsnapchat.bean.response.Register1Back;
import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.net.HttpRequestListener;
import com.nordetix.forsnapchat.utils.GsonUtil;
import com.nordetix.forsnapchat.utils.HttpTools;
import com.nordetix.forsnapchat.utils.LocationUtil;
import com.nordetix.forsnapchat.utils.LogUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity1 extends BaseActivity implements View.OnClickListener,HttpRequestListener
{
	private Context mContext=this;
	private EditText et_email,et_password;
	private Button bt_next;
	private Toolbar toolbar;
	
	/**
	 * Tags the registration request so that action can pick out its reply by httpFlag.
	 */
	private int REGISTER1_REQUEST=1;
	 
	private String facebook_pushid;
	// 100000.0 marks an unknown location
	private Double latitude=100000.0;
	private Double longitude=100000.0;
	private SharedPreferences sp;
	/**
	 * Starts as the default locale's country code and is replaced by the location lookup only when
	 * both coordinates are found.
	 */
	private String countryId=Locale.getDefault().getCountry();
	/**
	 * Stays empty unless the location lookup succeeds, and is sent as the city id.
	 */
	private String cityName="";
	
	/**
	 * Message codes for mHandler: START_TREG2 carries the parsed Register1Back in msg.obj, and
	 * EMAIL_EXIST carries nothing.
	 */
	private final int START_TREG2=10;
	private final int EMAIL_EXIST=20;
	
	/**
	 * EVENT_FAIL expects a String in msg.obj and shows it as a toast only when it is non-empty.
	 */
	private final int EVENT_FAIL=400;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Resizes the window when the keyboard opens, so the layout shrinks instead of being
		// covered.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setParentContentView(R.layout.activity_register1);
		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.reg1_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		// The toolbar's up arrow starts MainActivity and finishes this screen, the same as
		// onBackPressed.
		case android.R.id.home:
			Intent intent = new Intent(mContext, MainActivity.class);
			startActivity(intent);
			finish();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	private void initActionBar()
	{
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.reg1_title_name));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void findAllView()
	{
		toolbar = (Toolbar) findViewById(R.id.tb_toolbar);

		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_next = (Button) findViewById(R.id.bt_next);
	}

	@Override
	protected void init()
	{
		initActionBar();
		// Reads the push id saved under facebook_pushid; when none was saved, an empty string is
		// sent.
		sp = getSharedPreferences("ForSnapchat", MODE_PRIVATE);
		facebook_pushid = sp.getString("facebook_pushid", "");
		
		// A non-empty account name fills in the email field; otherwise the field is left as the
		// layout defines it.
		String email=getEmail(this);
		if(!TextUtils.isEmpty(email)){
			et_email.setText(email);
		}
		
		getLocation();
		// Moves the cursor to the end of any filled-in email so typing continues after it.
		CharSequence sequenceText = et_email.getText();
		if (sequenceText != null && sequenceText instanceof Spannable)
		{
			Spannable spanText = (Spannable) sequenceText;
			Selection.setSelection(spanText, sequenceText.length());
		}
	}

	@Override
	protected void setListener()
	{
		bt_next.setOnClickListener(this);
		et_email.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				// The send action on the email field moves focus to the password field; returning
				// false lets the default handling of the action still run.
				if(actionId == EditorInfo.IME_ACTION_SEND) {
					et_password.requestFocus();
				}
				return false;
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		// Back does not return to an earlier screen on the stack; it starts MainActivity and
		// finishes this one.
		Intent intent = new Intent(mContext, MainActivity.class);
		startActivity(intent);
		finish();
	}
	private void getLocation(){
		// Runs the location lookup off the main thread; the fields change only when it finishes,
		// so a request sent before then carries the default values.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, Double> locationMap=LocationUtil.getLocationMap(mContext);
				if (locationMap!=null) {
					latitude=locationMap.get("latitude");
					longitude=locationMap.get("longitude");
					
					LogUtil.e("===========", String.valueOf(latitude));
					LogUtil.e("===========", String.valueOf(longitude));
					// When either coordinate is missing, both are reset to the unknown marker so
					// the pair stays consistent; when the whole map is null, the fields keep their
					// previous values.
					if(latitude!=null&&longitude!=null){
						countryId=LocationUtil.getCountryId(mContext, latitude, longitude);
						cityName=LocationUtil.getCityName(mContext, latitude, longitude);
						LogUtil.e("+++++++++++++", countryId+"--"+cityName);
					}else{
						latitude=100000.0;
						longitude=100000.0;
						
					}
				}
			}
		}).start();
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs on the main looper and may show
	 * toasts and start activities.
	 */
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case START_TREG2:
				Register1Back register1Back=( Register1Back)msg.obj;
				if(register1Back!=null){
					Intent intent=new Intent(mContext, RegisterActivity2.class);
					Bundle bundle=getBundle();
					String usertoken = register1Back.getUsertoken();
					// An empty token is only logged and the user stays on this screen; otherwise
					// the token and step are committed synchronously to preferences before
					// RegisterActivity2 starts with the location bundle.
					if(!TextUtils.isEmpty(usertoken)){
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("usertoken", usertoken);
						int step = register1Back.getStep();
						edit.putInt("step", step);
						edit.commit();
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						LogUtil.e("reg1 fail");
					}
				}
				break;
			case EMAIL_EXIST:
				Toast.makeText(mContext, 
						getString(R.string.reg1_email_exist), Toast.LENGTH_SHORT).show();
				break;
			case EVENT_FAIL:
				String event_message = (String)msg.obj;
				if(!TextUtils.isEmpty(event_message))
					Toast.makeText(mContext, event_message, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};
	
	private void sendPost(String email,String password){
		Register1Param request1param = new Register1Param();
		request1param.setPlat(2);
		request1param.setUserid(email);
		request1param.setPassword(password);
		// Location fields fall back to the locale country, an empty city and the unknown marker
		// when the lookup has not filled them.
		request1param.setCountryid(countryId);
		request1param.setCityid(cityName);
		request1param.setPushtoken(facebook_pushid);
		request1param.setLon(longitude);
		request1param.setLat(latitude);
		String json = GsonUtil.objectToJson(request1param);
		String reg1_url="https://register.example/ExcavateSnapchatWeb/userinfo/Regi1.do";
		// No request is made when serialization gives an empty string; the reply arrives through
		// action, tagged with REGISTER1_REQUEST.
		if (!TextUtils.isEmpty(json)) {
			HttpManage httpManage=new HttpManage(this, reg1_url, json, REGISTER1_REQUEST);
			httpManage.start();
		}
	}
	private Bundle getBundle(){
		Bundle bundle=new Bundle();
		// Passes the current location values to RegisterActivity2.
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		bundle.putString("countryId", countryId);
		bundle.putString("cityName", cityName);
		return bundle;
	}

	/**
	 * Returns the name of the first account of type com.google, or an empty string when there is
	 * none or the lookup throws.
	 */
	private String getEmail(Context context) {
		String value="";
		AccountManager accountManager;
		Account account;
		try {
			accountManager = AccountManager.get(context);
			Account[] accounts = accountManager
					.getAccountsByType("com.google");
			if(accounts!=null&&accounts.length>0){
				account=accounts[0];
				if(account!=null) {
					value=account.name;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public  boolean isEmail(String strEmail) {
	    String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\" +
	    		".[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))" +
	    		"([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
	    Pattern p = Pattern.compile(strPattern);
	    Matcher m = p.matcher(strEmail);
	    return m.matches();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.bt_next:
			Editable email_editable = et_email.getText();
			Editable password_editable = et_password.getText();
			// Each failed check shows its toast and breaks out of the switch, so no request is
			// sent.
			if(email_editable!=null&&!TextUtils.isEmpty(email_editable.toString())){
				boolean email_ret = isEmail(email_editable.toString());
				if(!email_ret){
					Toast.makeText(this, 
							getString(R.string.reg1_email_error),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}else{
				Toast.makeText(this, 
						getString(R.string.input_email),
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(password_editable!=null&&!TextUtils.isEmpty(password_editable.toString())){
				// Passwords must be 6 to 10 characters long: abcde (5) and any 11-character value
				// are rejected, while abcdef (6) passes.
				if(password_editable.toString().length()<6
						||password_editable.toString().length()>10){
					Toast.makeText(this, 
							getString(R.string.reg1_password_error), 
							Toast.LENGTH_SHORT).show();
					break;
				}
			}else{
				Toast.makeText(this, 
						getString(R.string.input_password),
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			// The dialog stays up until action closes it when the request's reply arrives.
			showWaitingDialog();
			sendPost(email_editable.toString(),password_editable.toString());
			break;
		}
		
	}
	@Override
	public void action(int actionCode, String resultStr, int httpFlag)
	{
		// The network warning is shown regardless of the result handling below; runOnUiThread
		// keeps the toasts on the main thread whichever thread calls action.
		if(!HttpTools.hasNetWork(mContext)){
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext, getString(R.string.network_info), Toast.LENGTH_SHORT).show();
				}
			});
		}
		if(actionCode==EVENT_GET_DATA_FAIL){
			if(!TextUtils.isEmpty(resultStr)){
				
				// A failure result of exactly 105 shows the server error toast; other failure
				// strings show nothing here.
				if("105".equals(resultStr)){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
		LogUtil.e("action-------------");
		if(httpFlag==REGISTER1_REQUEST){
			// Any reply to the registration request closes the waiting dialog, whatever its action
			// code.
			dismissWaitingDialog();
			switch (actionCode)
			{
			
			case EVENT_GET_DATA_SUCCESS:

				if(!TextUtils.isEmpty(resultStr)){
					Register1Back register1Back=
							GsonUtil.jsonToBean(resultStr, Register1Back.class);
					// State 10000 forwards the parsed reply to mHandler to continue registration,
					// and 10003 shows the email-exists toast. Any other state, or a body that does
					// not parse, only closes the dialog.
					if(register1Back!=null&&register1Back.getState()==10000){
						Message message=Message.obtain();
						message.what=START_TREG2;
						message.obj=register1Back;
						mHandler.sendMessage(message);
					}else if(register1Back!=null&&register1Back.getState()==10003){
						mHandler.sendEmptyMessage(EMAIL_EXIST);
					}
				}
				break;
			default:
				break;
			}
		}
	}
}
