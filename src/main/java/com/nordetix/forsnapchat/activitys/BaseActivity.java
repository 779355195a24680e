/*
 * Gives the app's screens a shared base. A subclass passes its layout id through
 * setParentContentView before calling super.onCreate, which then sets that layout and runs
 * findAllView, init and setListener in that order. A static list collects a chosen set of screens
 * so that ExitSystem can finish them together, and onDestroy takes each one out again. The
 * lifecycle callbacks start and stop two analytics sessions. It also offers a reusable waiting
 * dialog that the user cannot cancel, a single alert dialog whose buttons call overridable hooks,
 * and tablet-only orientation handling that reports changes through portrait and landscape hooks.
 */
package com.nordetix.forsnapchat.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.activitys.register.RegisterActivity1;
import com.nordetix.forsnapchat.activitys.register.RegisterActivity2;
import com.nordetix.forsnapchat.activitys.register.RegisterUploadActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends ActionBarActivity {
	protected AlertDialog mAlertDialog;

	/**
	 * Static, so every screen shares one list. onCreate adds only the listed subclasses, and
	 * onDestroy removes each one.
	 */
	public static List<Activity> ACTIVITIES = new ArrayList<Activity>();

	private Dialog mWaitingDialog;
	/**
	 * Only startScreenChangeSupport sets this. While it is true, onConfigurationChanged forwards
	 * tablet orientation changes to the hooks.
	 */
	private boolean supportScreenChange = false;//默认停用横竖屏自适应

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// baseLayoutId must already be set at this point, so subclasses call setParentContentView
		// before super.onCreate, as DetailActivity does.
		setContentView(baseLayoutId);
		// The views are looked up before init uses them, and listeners are attached only after
		// init has prepared its data.
		findAllView();
		init();

		setListener();
		//部分activity入栈
		if (ACTIVITIES != null && (this instanceof RegisterActivity1 || this instanceof RegisterActivity2
				|| this instanceof MainActivity || this instanceof RegisterUploadActivity || this instanceof FirstLoginActivity)) {
			ACTIVITIES.add(this);
		}
	}

	/**
	 * 清空栈中的全部Activity
	 */
	protected void ExitSystem() {
		if (ACTIVITIES != null && ACTIVITIES.size() > 0) {
			// finish() does not remove an entry from the list here (that happens later in
			// onDestroy), so the indices stay stable during the loop. An exception from one screen
			// does not stop the rest from finishing.
			for (int i = 0; i < ACTIVITIES.size(); i++) {
				try {
					if (!ACTIVITIES.get(i).isFinishing()) {
						ACTIVITIES.get(i).finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 广告条view的设置入口，默认不做处理
	 *
	 * @param admobLayout
	 */
	public void setAdmobLayout(View admobLayout) {
	}

	/**
	 * 打开手机，平板活动屏幕自适应
	 */
	protected void startScreenChangeSupport() {
		supportScreenChange = true;

		// start with current screen, don't wait for configChanged
		if (!isTablet()) {
			// phone, portrait
			onScreenChangePortrait();
		} else {
			// tablet
			if (isScreenLandscape()) {
				// tablet landscape
				onScreenChangeLandscape();
			} else {
				// tablet portrait
				onScreenChangePortrait();
			}
		}
	}

	/**
	 * 锁定竖屏
	 */
	private void setScreenPortrait() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 子类设置的布局id
	 */
	private int baseLayoutId;

	protected void setParentContentView(int layoutId) {
		baseLayoutId = layoutId;
	}

	protected abstract void findAllView();
	protected abstract void init();
	protected abstract void setListener();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession( this, "YOUR_FLURRY_API_KEY" );
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession( this );
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ACTIVITIES.remove(this);
		dismissWaitingDialog();
		// Clearing the reference makes a later showWaitingDialog call build a new dialog.
		mWaitingDialog = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The back() hook runs first, and the call still falls through to super.
				back();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void back() {
	}

	/**
	 * 是否平板
	 */
	protected boolean isTablet() {
		// This masks the screen-size bits, so both the large and xlarge size classes count as a
		// tablet.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Phones ignore configuration changes. An orientation that is neither portrait nor
		// landscape calls neither hook.
		if (supportScreenChange && isTablet()) {
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				// portrait
				onScreenChangePortrait();
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// landscape
				onScreenChangeLandscape();
			}
		}
	}

	protected void onScreenChangePortrait() {
	}

	protected void onScreenChangeLandscape() {
	}

	/**
	 * 显示等待框
	 */
	public void showWaitingDialog() {
		if (mWaitingDialog == null) {
			// The dialog is built lazily, once. Its custom layout is set right after the first
			// show, replacing the dialog's default content.
			ProgressDialog dialog = new ProgressDialog(this, R.style.Theme_Dialog_Transparent);
			// The Back key cannot close it; only dismissWaitingDialog can.
			dialog.setCancelable(false);
			mWaitingDialog = dialog;

			mWaitingDialog.show();
			mWaitingDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_waiting, null));
		}
		mWaitingDialog.show();
	}

	/**
	 * 隐藏等待框
	 */
	public void dismissWaitingDialog() {
		if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
			mWaitingDialog.dismiss();
		}
	}

	/**
	 * 获取当前的横竖屏
	 */
	public int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * 检测是否横屏模式
	 *
	 * @return true is landscape
	 */
	public boolean isScreenLandscape() {
		// Always false on a phone, even when the phone is held in landscape.
		return isTablet() && getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE;
	}

	protected void showAlertDialog(String message, String pos, String neg) {
		// Only one alert exists at a time, so any earlier alert is dismissed and replaced.
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}

		initAlertDialog(message, pos, neg);
		mAlertDialog.show();
	}

	private void initAlertDialog(String message, String pos, String neg) {
		mAlertDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(pos, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each button calls posClick or negClick. Those do nothing unless a
						// subclass overrides them.
						posClick();
					}

				}).setNegativeButton(neg, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						negClick();
					}
				}).create();
	}

	protected void posClick() {

	}

	protected void negClick() {

	}

	public void lockScreenOrientation() {
		// Phones are left alone. A tablet in landscape is pinned to landscape, and any other
		// orientation is pinned to portrait.
		if (isTablet()) {
			int currentOrientation = getResources().getConfiguration().orientation;
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	public void unLockScreenOrientation() {
		if (isTablet()) {
			// Hands the orientation choice back to the system, undoing lockScreenOrientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
}
