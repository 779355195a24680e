/*
 * Tests the drawer of the main card screen and the share button on the top card. Each test
 * registers users, opens OperateActivity for one of them through operate(), and opens the drawer.
 * It then drives a drawer entry and checks the result in the activity's views, in the app's
 * preferences, in the intents it starts or in BackendServer. Views that fill in after network or
 * image work are polled with waitFor or awaitRequests rather than checked once.
 */
package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ImageView;

import com.nordetix.forsnapchat.activitys.MainActivity;
import com.nordetix.forsnapchat.activitys.ModifyProActivity;
import com.nordetix.forsnapchat.activitys.OperateActivity;
import com.nordetix.forsnapchat.activitys.PrivacyActivity;
import com.nordetix.forsnapchat.bean.response.UserInfo;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Job 13: the main screen's drawer and the top card's share button. */
public class DrawerTest extends OperateScreen {

	/**
	 * BLUE is the colour user() uploads as every user's first photo, while RED is uploaded by
	 * individual tests to tell a changed or different photo apart from it.
	 */
	private static final int RED = 0xffcc3333;
	private static final int BLUE = 0xff3366cc;

	/**
	 * Opens the drawer without animation, so after one idle its contents are laid out and
	 * clickable.
	 */
	private static OperateActivity openDrawer(OperateActivity operate) {
		((DrawerLayout) operate.findViewById(R.id.dl_drawerlayout)).openDrawer(GravityCompat.START, false);
		idle();
		return operate;
	}

	/**
	 * The chooser may only be started after later main-looper work or a pool thread's answer, so
	 * this polls until an intent appears. The one-element array lets the lambda hand the intent
	 * back.
	 */
	private Intent waitForStarted() {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	/** The image a share chooser hands on: a JPEG file. */
	private static Bitmap sharedImage(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String path = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding fills options.outMimeType from the file header, which proves the shared file is
		// a JPEG regardless of its name.
		Bitmap image = BitmapFactory.decodeFile(path, options);
		assertEquals("image/jpeg", options.outMimeType);
		return image;
	}

	@Test
	public void profileResultReloadsUserInfoAndAvatar() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		OperateActivity operate = openDrawer(operate(me));
		ImageView avatar = (ImageView) operate.findViewById(R.id.iv_drawer_userpic);
		// The avatar loads asynchronously, so the test waits until it shows the blue registration
		// photo before changing anything.
		waitFor(() -> near(BLUE, middle(avatar)));

		operate.findViewById(R.id.rl_drawer_profile).performClick();
		ShadowActivity.IntentForResult modify = shadowOf(operate).getNextStartedActivityForResult();
		assertEquals(ModifyProActivity.class.getName(), modify.intent.getComponent().getClassName());
		assertEquals(me.userid, ((UserInfo) modify.intent.getSerializableExtra("userInfo")).getUserid());
		// The new red photo is uploaded before the profile screen's OK result arrives, so the
		// reload that result triggers fetches the red one. The avatar may still take longer than
		// the info request, hence the second waitFor.
		backend.upload(me.usertoken, 1, jpeg(RED));
		shadowOf(operate).receiveResult(modify.intent, Activity.RESULT_OK, null);
		awaitRequests(1);
		waitFor(() -> near(RED, middle(avatar)));
	}

	@Test
	public void snapchatIdDialogChecksAndStoresTheNewId() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		OperateActivity operate = openDrawer(operate(me));
		assertEquals("ID: me1", shown(operate.getWindow().getDecorView(), R.id.tv_drawer_snapchatid));

		operate.findViewById(R.id.ll_drawer_snapchatid_root).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText input = (EditText) dialog.findViewById(R.id.et_change_snapchatid);
		assertEquals("me1", input.getText().toString());
		// An empty id gives the input_snapchatid toast. "me 1!" contains a space and punctuation
		// and gives the reg2_snapchatid_scope toast. The dialog stays open after both rejections.
		input.setText("");
		dialog.findViewById(R.id.tv_change_sure).performClick();
		assertEquals(text(R.string.input_snapchatid), toast());
		input.setText("me 1!");
		dialog.findViewById(R.id.tv_change_sure).performClick();
		assertEquals(text(R.string.reg2_snapchatid_scope), toast());
		assertTrue(dialog.isShowing());

		input.setText("newid7");
		// A valid id sends one request; afterwards both the backend record and the drawer's "ID: "
		// label carry the new id.
		dialog.findViewById(R.id.tv_change_sure).performClick();
		awaitRequests(1);
		assertEquals("newid7", backend.user(me.userid).snapchatid);
		assertEquals("ID: newid7", shown(operate.getWindow().getDecorView(), R.id.tv_drawer_snapchatid));
	}

	@Test
	public void genderFilterLoadsAndKeepsThatGender() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		user("bo@mail.example", "bo1", 30, 0);
		user("cleo@mail.example", "cleo1", 22, 1);
		OperateActivity operate = openDrawer(operate(me));
		assertEquals(text(R.string.chioce_show_all), shown(operate.getWindow().getDecorView(), R.id.iv_chioce_show_gender));
		// With the filter showing all, bo (30) is the top card before cleo (22), both being other
		// users.
		assertEquals("30", shown(top(operate), R.id.tv_operate_age));

		operate.findViewById(R.id.drawer_chioce_gender).performClick();
		// Item 2 of the gender dialog selects the option labelled chioce_show_gril. After the
		// reload the top card is cleo, and the choice is stored as dialog_current_gender 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		awaitRequests(1);
		assertEquals("22", shown(top(operate), R.id.tv_operate_age));
		assertEquals(text(R.string.chioce_show_gril), shown(operate.getWindow().getDecorView(), R.id.iv_chioce_show_gender));
		assertEquals(2, sp.getInt("dialog_current_gender", 0));

		// A fresh OperateActivity reads the stored choice back, so the label and the filtered top
		// card survive a restart of the screen.
		OperateActivity again = operate(me);
		assertEquals(text(R.string.chioce_show_gril), shown(again.getWindow().getDecorView(), R.id.iv_chioce_show_gender));
		assertEquals("22", shown(top(again), R.id.tv_operate_age));
	}

	@Test
	public void feedbackRateAndPrivacyOpenTheirIntents() {
		OperateActivity operate = openDrawer(operate(user("me@mail.example", "me1", 27, 0)));

		operate.findViewById(R.id.drawer_feedback).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());

		// The rate entry opens the store page for the app's own package id as a market: URI.
		operate.findViewById(R.id.drawer_score).performClick();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.nordetix.forsnapchat", store.getDataString());

		operate.findViewById(R.id.drawer_privacy).performClick();
		assertEquals(PrivacyActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void shareComposesTheOwnOrTheTopUsersPhoto() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		backend.upload(anna.usertoken, 1, jpeg(RED));
		OperateActivity operate = openDrawer(operate(me));
		// Deletes anything already cached under Constant.TEMP_PATH, so the shared files checked
		// below are ones written during this test.
		File[] cached = new File(Constant.TEMP_PATH).listFiles();
		for (int i = 0; cached != null && i < cached.length; i++) {
			cached[i].delete();
		}

		operate.findViewById(R.id.drawer_share).performClick();
		// The drawer's share uses the user's own blue photo and composes it into a 640x640 image;
		// its centre pixel (320, 320) is checked within JPEG error.
		Bitmap own = sharedImage(waitForStarted());
		assertEquals(640, own.getWidth());
		assertEquals(640, own.getHeight());
		assertTrue(near(BLUE, own.getPixel(320, 320)));

		// The card's share button uses the top card's photo instead; anna is the only other user,
		// and her red upload replaced her first photo.
		operate.findViewById(R.id.iv_operate_share).performClick();
		Bitmap other = sharedImage(waitForStarted());
		assertEquals(640, other.getWidth());
		assertTrue(near(RED, other.getPixel(320, 320)));
	}

	@Test
	public void logoutClearsTheSessionAndOpensMain() {
		OperateActivity operate = openDrawer(operate(user("me@mail.example", "me1", 27, 0)));
		// step is set and self_profiel is confirmed present first, so their absence after logout
		// shows that logout removed them.
		sp.edit().putInt("step", 0).commit();
		assertTrue(sp.contains("self_profiel"));

		operate.findViewById(R.id.drawer_logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(sp.contains("usertoken"));
		assertFalse(sp.contains("self_profiel"));
		assertFalse(sp.contains("step"));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(operate.isFinishing());
	}
}
