/*
 * Lets a user ask for a password-reset email. The button reads the typed address and sends it as
 * the user id through HttpManage, and action interprets the server's state code. Since the only UI
 * reaction is a toast, action posts message codes to mHandler, which shows a success, reset-error
 * or send-failure message.
 */
package com.nordetix.forsnapchat.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.bean.request.ResetPasswordParam;
import com.nordetix.forsnapchat.bean.response.ResponseBase;
import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.net.HttpRequestListener;
import com.nordetix.forsnapchat.utils.GsonUtil;
import com.nordetix.forsnapchat.utils.LogUtil;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener,HttpRequestListener {
	private Context mContext = ResetPasswordActivity.this;
	private Toolbar toolbar;
	private EditText reset_email;
	private Button reset_start;
	/**
	 * RESETPASSWORD_REQUEST tags the HTTP call and is checked against httpFlag; the other three
	 * are Message.what codes for mHandler.
	 */
	private final int RESETPASSWORD_REQUEST = 1;
	private final int RESETPASSWORD_RESPONSE = 10;
	private final int RESETERROR = 20;
	private final int SENDFAIL = 21;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window resizes when the soft keyboard opens instead of being panned.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setParentContentView(R.layout.activity_resetpassword);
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
		// The up arrow enabled in initActionBar closes the screen.
		case android.R.id.home:
			this.finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initActionBar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void findAllView() {
		toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		reset_email = (EditText) findViewById(R.id.et_reset_email);
		reset_start = (Button) findViewById(R.id.bt_reset_start);
	}

	@Override
	protected void init() {
		initActionBar();
	}

	@Override
	protected void setListener() {
		reset_start.setOnClickListener(this);
	}

	/**
	 * 忘记密码获取信息
	 */
	private void sendResetPost(String email) {
		ResetPasswordParam param = new ResetPasswordParam();
		// The address goes in the userid field, with plat 2.
		param.setPlat(2);
		param.setUserid(email);
		String json = GsonUtil.objectToJson(param);
		String url = "https://api.service.example/ExcavateSnapchatWeb/userinfo/SendEmail.do";
		if (!TextUtils.isEmpty(json)) {
			HttpManage httpManage = new HttpManage(this, url, json,
					RESETPASSWORD_REQUEST);
			httpManage.start();
		}

	}

	/**
	 * Each case only shows a toast, and the toast is shown on the handler's thread rather than in
	 * the HTTP callback.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESETPASSWORD_RESPONSE:
				Toast.makeText(mContext, getString(R.string.resetpromp_success),
						Toast.LENGTH_SHORT).show();
				break;
			case RESETERROR:
				Toast.makeText(mContext,
						getString(R.string.resetpassword_fail),
						Toast.LENGTH_SHORT).show();
				break;
			case SENDFAIL:
				Toast.makeText(mContext,
						getString(R.string.send_email_fail),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_reset_start:
			Editable editable = reset_email.getText();
			// Only an empty field is rejected; the text is sent exactly as typed, with no trimming
			// or format check, so a string of spaces is still sent.
			if (editable != null && !TextUtils.isEmpty(editable.toString())) {
				sendResetPost(editable.toString());
			} else {
				Toast.makeText(mContext,
						getString(R.string.resetpromp_input_email),
						Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void action(int actionCode, String resultStr, int httpFlag) {
		// Dismisses the dialog on every callback, whatever the flag or outcome.
		dismissWaitingDialog();
		if (!TextUtils.isEmpty(resultStr)) {
			LogUtil.e("action", resultStr);
		}
		if (httpFlag == RESETPASSWORD_REQUEST) {
			if (actionCode == EVENT_GET_DATA_SUCCESS) {
				if (!TextUtils.isEmpty(resultStr)) {
					ResponseBase resetBack = GsonUtil.jsonToBean(
							resultStr, ResponseBase.class);
					if (resetBack != null) {
						// State 10000 means success, 10005 a reset error, and 10008 or 10009 a
						// failed send; any other state, a failed request or an unparsable body
						// shows nothing.
						if (resetBack.getState() == 10000) {
							mHandler.sendEmptyMessage(RESETPASSWORD_RESPONSE);
						} else {
							if (resetBack.getState() == 10005) {
								mHandler.sendEmptyMessage(RESETERROR);
							}
							if (resetBack.getState() == 10008 || resetBack.getState() == 10009) {
								mHandler.sendEmptyMessage(SENDFAIL);
							}
						}
					}
				}
			}
		}
	}
}
