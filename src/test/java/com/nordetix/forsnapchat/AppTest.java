package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.nordetix.forsnapchat.bean.response.LoginBack;
import com.nordetix.forsnapchat.bean.response.UserInfo;
import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.utils.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Base of the job tests: a fresh backend stand-in, the app's preferences, and waits for answers. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected BackendServer backend;
	protected Application app;
	protected SharedPreferences sp;
	private long requestsDone;
	private static boolean decoded;

	@Before
	public void startBackend() throws IOException {
		backend = BackendServer.start();
		backend.reset();
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("ForSnapchat", Context.MODE_PRIVATE);
		requestsDone = pool().getCompletedTaskCount();
		if (!decoded) {
			// The first bitmap decode of the JVM on two threads at once aborts Robolectric's native runtime.
			File photo = File.createTempFile("photo", ".jpg");
			Files.write(photo.toPath(), jpeg(0));
			BitmapFactory.decodeFile(photo.getPath());
			decoded = true;
		}
	}

	/** Lets requests the test didn't wait for end before the next test counts its own; none went in clear. */
	@After
	public void settleRequests() {
		waitFor(() -> pool().getCompletedTaskCount() == pool().getTaskCount());
		assertEquals(Collections.emptyList(), backend.cleartextCalls());
	}

	private static ThreadPoolExecutor pool() {
		return (ThreadPoolExecutor) HttpManage.THREAD_POOL_CACHE;
	}

	/** Runs the main looper until the condition holds (answers come from other threads). */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Waits until the app's next n HttpManage requests have been answered, then runs their messages. */
	protected void awaitRequests(int n) {
		final long target = requestsDone + n;
		waitFor(() -> pool().getCompletedTaskCount() >= target);
		requestsDone = target;
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String text(int id) {
		return app.getString(id);
	}

	/** A real JPEG of one colour. */
	protected static byte[] jpeg(int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** A real JPEG file of the given size and colour. */
	protected static void writeJpeg(File file, int width, int height, int color) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The bitmap an ImageView shows, null when it shows none. */
	protected static Bitmap shown(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	/** The colour at the middle of an ImageView's bitmap, 0 when it shows none. */
	protected static int middle(ImageView view) {
		Bitmap bitmap = shown(view);
		return bitmap == null ? 0 : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	/** Same colour within JPEG error. */
	protected static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) < 12
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
	}

	/** Today as the app's notices show it. */
	protected static String today() {
		return new SimpleDateFormat("MM/dd").format(new Date());
	}

	/** Chooses item 0 (camera) or 1 (gallery) of the photo source dialog opened by the view. */
	protected static IntentForResult chooseSource(Activity page, int viewId, int item) {
		page.findViewById(viewId).performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
		shadowOf(page).getNextStartedActivity();
		return shadowOf(page).getNextStartedActivityForResult();
	}

	/** Registers a complete user (pages 1-3) at the backend stand-in, near Berlin. */
	protected BackendServer.User user(String email, String snapchatid, int age, int gender) {
		String reply = backend.call("userinfo/Regi1.do", "{\"userid\":\"" + email + "\",\"password\":\"secret1\",\"lat\":52.52,\"lon\":13.40}");
		String token = JsonParser.parseString(reply).getAsJsonObject().get("usertoken").getAsString();
		backend.call("userinfo/Regi2.do", "{\"usertoken\":\"" + token + "\",\"snapchatid\":\"" + snapchatid + "\",\"age\":" + age + ",\"gender\":" + gender + "}");
		backend.upload(token, 1, jpeg(0xff3366cc));
		return backend.userByEmail(email);
	}

	/** Stores the user's session as login does, and returns the user's info as the app gets it. */
	protected UserInfo signIn(BackendServer.User user) {
		sp.edit().putString("usertoken", user.usertoken).commit();
		return info(user);
	}

	protected UserInfo info(BackendServer.User user) {
		return GsonUtil.jsonToBean(backend.call("userinfo/AutoLogin.do", "{\"usertoken\":\"" + user.usertoken + "\",\"lat\":100000,\"lon\":100000}"), LoginBack.class).getUser_info();
	}

	protected void like(BackendServer.User from, BackendServer.User to) {
		backend.call("message/LikeUser.do", "{\"usertoken\":\"" + from.usertoken + "\",\"userid2\":\"" + to.userid + "\",\"flag\":1}");
	}
}
