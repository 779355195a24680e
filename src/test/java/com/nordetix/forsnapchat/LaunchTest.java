/*
 * Drives SplashActivity under Robolectric with different stored preferences and backend accounts,
 * and checks which screen it starts next. Each test first prepares `sp` and the backend, then
 * calls launch(). launch() advances the main looper past start-up, waits for the auto-login
 * request only when a token is stored, then runs past the timer and returns the next started
 * intent. The assertions check the routing, the UserInfo extra handed on, preference keys kept or
 * removed, and the toast shown.
 */
package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.nordetix.forsnapchat.activitys.FirstLoginActivity;
import com.nordetix.forsnapchat.activitys.MainActivity;
import com.nordetix.forsnapchat.activitys.OperateActivity;
import com.nordetix.forsnapchat.activitys.SplashActivity;
import com.nordetix.forsnapchat.activitys.register.RegisterActivity2;
import com.nordetix.forsnapchat.activitys.register.RegisterUploadActivity;
import com.nordetix.forsnapchat.bean.response.UserInfo;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.BackendServer;

/** Job 1: the splash screen routes by first start, stored token and the auto-login answer. */
public class LaunchTest extends AppTest {

	/** Launches the splash, lets auto-login answer when a token is stored, runs the 2 s timer. */
	private Intent launch() {
		// setup() takes the activity through create, start and resume, so its start-up code has
		// run before the looper is advanced.
		Robolectric.buildActivity(SplashActivity.class).setup();
		// This short idle lets start-up work posted to the main looper run before any request is
		// awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Only a stored token leads to the auto-login request, so tests without one wait for no
		// request.
		if (sp.contains("usertoken")) {
			awaitRequests(1);
		}
		// The routing decision is read only after the timer has fired, which is why nextStarted()
		// comes last.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return nextStarted();
	}

	@Test
	public void firstStartOpensTheGuide() {
		assertEquals(FirstLoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void laterStartWithoutTokenOpensMain() {
		// With the first-start flag cleared, routing moves from the guide, the default shown by
		// the first test, to MainActivity.
		sp.edit().putBoolean("isFirstLogin", false).commit();
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void storedTokenOfACompleteUserOpensOperate() {
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		signIn(anna);
		Intent next = launch();
		assertEquals(OperateActivity.class.getName(), next.getComponent().getClassName());
		// A successful auto-login passes the fetched UserInfo on and clears the first-start flag.
		assertEquals(anna.userid, ((UserInfo) next.getSerializableExtra("userInfo")).getUserid());
		assertFalse(sp.getBoolean("isFirstLogin", true));
	}

	@Test
	public void stepRoutesToTheUnfinishedRegisterPage() {
		// Regi1.do creates an account that is only partly registered. The regex keeps the
		// usertoken value from the JSON reply, e.g. {"code":0,"usertoken":"abc"} gives abc.
		String reply = backend.call("userinfo/Regi1.do", "{\"userid\":\"bo@mail.example\",\"password\":\"secret1\"}");
		String token = reply.replaceAll(".*\"usertoken\":\"([^\"]+)\".*", "$1");
		sp.edit().putString("usertoken", token).commit();
		assertEquals(RegisterActivity2.class.getName(), launch().getComponent().getClassName());

		// Finishing Regi2.do moves the same account one step on, so the same token now routes to
		// the upload page.
		backend.call("userinfo/Regi2.do", "{\"usertoken\":\"" + token + "\",\"snapchatid\":\"bo1\",\"age\":30,\"gender\":0}");
		assertEquals(RegisterUploadActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void unknownTokenIsDroppedAndMainOpens() {
		// The backend never issued "gone", so the splash must drop both the token and step keys
		// and show the expiry toast.
		sp.edit().putString("usertoken", "gone").putInt("step", 0).commit();
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertFalse(sp.contains("usertoken"));
		assertFalse(sp.contains("step"));
		assertEquals(text(R.string.expiration_info), toast());
	}

	@Test
	public void noNetworkShowsAToast() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network the splash still routes by the first-start flag (the guide) and
		// shows the network toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(FirstLoginActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(text(R.string.network_info), toast());
	}
}
