/*
 * Covers register pages 1 and 2: the input checks that stop a request with a toast, the requests
 * sent to the test backend and what they leave in shared preferences, and the page each opens
 * next. next fills page 1 and clicks its button; ok fills page 2, may click a gender button, and
 * taps the confirm menu item. page2 registers a user through the backend first and stores its
 * token with step 1, so page 2 starts with a known session.
 */
package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordetix.forsnapchat.activitys.BaseActivity;
import com.nordetix.forsnapchat.activitys.MainActivity;
import com.nordetix.forsnapchat.activitys.register.RegisterActivity1;
import com.nordetix.forsnapchat.activitys.register.RegisterActivity2;
import com.nordetix.forsnapchat.activitys.register.RegisterUploadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Jobs 7-8: register pages 1 (email, password) and 2 (snapchat id, age, gender). */
public class RegisterTest extends AppTest {

	private RegisterActivity1 page1() {
		return start(RegisterActivity1.class, new Intent(app, RegisterActivity1.class));
	}

	private static void next(RegisterActivity1 page, String email, String password) {
		((EditText) page.findViewById(R.id.et_email)).setText(email);
		((EditText) page.findViewById(R.id.et_password)).setText(password);
		page.findViewById(R.id.bt_next).performClick();
		idle();
	}

	/** Page 2 as page 1 opens it, for a user just past Regi1. */
	private RegisterActivity2 page2() {
		String reply = backend.call("userinfo/Regi1.do", "{\"userid\":\"bo@mail.example\",\"password\":\"secret1\"}");
		String token = JsonParser.parseString(reply).getAsJsonObject().get("usertoken").getAsString();
		sp.edit().putString("usertoken", token).putInt("step", 1).commit();
		Intent intent = new Intent(app, RegisterActivity2.class)
				.putExtra("latitude", 100000.0)
				.putExtra("longitude", 100000.0)
				.putExtra("countryId", "US")
				.putExtra("cityName", "");
		RegisterActivity2 page = start(RegisterActivity2.class, intent);
		idle();
		return page;
	}

	private static void ok(RegisterActivity2 page, String snapchatid, String age, int genderButton) {
		((EditText) page.findViewById(R.id.et_snapchatid)).setText(snapchatid);
		((EditText) page.findViewById(R.id.et_reg2_age)).setText(age);
		// A genderButton of 0 leaves gender unpicked, which is used to reach the input_gender
		// check.
		if (genderButton != 0) {
			page.findViewById(genderButton).performClick();
		}
		// Toasts are reset before each try so the check that follows sees only the toast from this
		// attempt.
		ShadowToast.reset();
		shadowOf(page).clickMenuItem(R.id.reg2_ok);
		idle();
	}

	@Test
	public void page1RegistersAndOpensPage2() {
		next(page1(), "anna@mail.test", "secret1234");
		awaitRequests(1);
		BackendServer.User anna = backend.userByEmail("anna@mail.test");
		assertEquals("secret1234", anna.password);
		assertEquals(anna.usertoken, sp.getString("usertoken", null));
		assertEquals(1, sp.getInt("step", -1));
		assertEquals(RegisterActivity2.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void closedPageIsNotKeptForExit() {
		ActivityController<RegisterActivity1> page = Robolectric.buildActivity(RegisterActivity1.class, new Intent(app, RegisterActivity1.class)).setup();
		// BaseActivity.ACTIVITIES holds the page once it is set up; after back and destroy it must
		// be gone, so no closed page is kept for the exit.
		assertTrue(BaseActivity.ACTIVITIES.contains(page.get()));
		page.get().onBackPressed();
		page.pause().stop().destroy();
		assertFalse(BaseActivity.ACTIVITIES.contains(page.get()));
	}

	@Test
	public void page1ChecksEmailAndPasswordBeforeSending() {
		RegisterActivity1 page = page1();
		// Empty email gives input_email, anna@mail gives reg1_email_error, five or eleven
		// characters give reg1_password_error and an empty password gives input_password; none of
		// them opens a page.
		next(page, "", "secret1");
		assertEquals(text(R.string.input_email), toast());
		next(page, "anna@mail", "secret1");
		assertEquals(text(R.string.reg1_email_error), toast());
		next(page, "anna@mail.test", "12345");
		assertEquals(text(R.string.reg1_password_error), toast());
		next(page, "anna@mail.test", "");
		assertEquals(text(R.string.input_password), toast());
		next(page, "anna@mail.test", "12345678901");
		assertEquals(text(R.string.reg1_password_error), toast());
		assertNull(nextStarted());

		// A six-character password is accepted and stored as typed.
		next(page, "anna@mail.test", "123456");
		awaitRequests(1);
		assertEquals("123456", backend.userByEmail("anna@mail.test").password);
	}

	@Test
	public void page1TellsWhenTheEmailIsTaken() {
		// The email is registered on the backend first, so page 1 must show reg1_email_exist, open
		// nothing and store no token.
		backend.call("userinfo/Regi1.do", "{\"userid\":\"anna@mail.test\",\"password\":\"secret1\"}");
		next(page1(), "anna@mail.test", "secret2");
		awaitRequests(1);
		assertEquals(text(R.string.reg1_email_exist), toast());
		assertNull(nextStarted());
		assertFalse(sp.contains("usertoken"));
	}

	@Test
	public void page1BackOpensMain() {
		RegisterActivity1 page = page1();
		page.onBackPressed();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void page2StoresTheProfileAndOpensTheUploadPage() {
		// rb_reg2_woman stores gender 1, and the stored step moves to 2.
		ok(page2(), "bo1", "30", R.id.rb_reg2_woman);
		awaitRequests(1);
		BackendServer.User bo = backend.userByEmail("bo@mail.example");
		assertEquals("bo1", bo.snapchatid);
		assertEquals(30, bo.age);
		assertEquals(1, bo.gender);
		assertEquals(2, sp.getInt("step", -1));
		assertEquals(RegisterUploadActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void page2ChecksIdAgeAndGenderBeforeSending() {
		RegisterActivity2 page = page2();
		ok(page, "", "30", 0);
		assertEquals(text(R.string.input_snapchatid), toast());
		// An id with a space and an exclamation mark gets reg2_snapchatid_scope and is also sent
		// as an error report whose desc holds the rejected id.
		ok(page, "bad id!", "30", 0);
		assertEquals(text(R.string.reg2_snapchatid_scope), toast());
		waitFor(() -> !backend.errorReports().isEmpty());
		JsonObject report = JsonParser.parseString(backend.errorReports().get(0)).getAsJsonObject();
		assertEquals("bad id!", report.get("desc").getAsString());
		ok(page, "bo1", "", 0);
		assertEquals(text(R.string.input_age), toast());
		// Ages 12 and 101 and the word thirty all get reg2_age_scope; 13 passes the age check and
		// stops at input_gender.
		ok(page, "bo1", "12", 0);
		assertEquals(text(R.string.reg2_age_scope), toast());
		ok(page, "bo1", "101", 0);
		assertEquals(text(R.string.reg2_age_scope), toast());
		ok(page, "bo1", "thirty", 0);
		assertEquals(text(R.string.reg2_age_scope), toast());
		ok(page, "bo1", "13", 0);
		assertEquals(text(R.string.input_gender), toast());
		assertNull(nextStarted());

		// Age 100 is accepted and rb_reg2_man stores gender 0; only the report from the bad id was
		// sent.
		ok(page, "bo1", "100", R.id.rb_reg2_man);
		awaitRequests(1);
		BackendServer.User bo = backend.userByEmail("bo@mail.example");
		assertEquals(100, bo.age);
		assertEquals(0, bo.gender);
		assertEquals(1, backend.errorReports().size());
	}
}
