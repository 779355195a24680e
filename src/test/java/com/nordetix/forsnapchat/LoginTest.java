/*
 * Drives LoginActivity and ResetPasswordActivity by typing into their EditText fields and clicking
 * their buttons. It then checks the stored token, the next intent, the toast and the reset mails
 * the backend recorded. logIn and sendReset wait for the one request each click sends. Clicks on
 * an empty form are not awaited, because the form checks stop before any request. block() makes
 * the backend refuse a user by having three new accounts report it.
 */
package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.nordetix.forsnapchat.activitys.LoginActivity;
import com.nordetix.forsnapchat.activitys.OperateActivity;
import com.nordetix.forsnapchat.activitys.ResetPasswordActivity;
import com.nordetix.forsnapchat.bean.response.UserInfo;

import java.util.List;

import org.junit.Test;

import backend.BackendServer;

/** Jobs 5-6: login with its answers, and the reset-password mail. */
public class LoginTest extends AppTest {

	private LoginActivity login() {
		return start(LoginActivity.class, new Intent(app, LoginActivity.class));
	}

	private ResetPasswordActivity reset() {
		return start(ResetPasswordActivity.class, new Intent(app, ResetPasswordActivity.class));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private void logIn(LoginActivity login, String email, String password) {
		type(login, R.id.et_username, email);
		type(login, R.id.et_password, password);
		login.findViewById(R.id.bt_login).performClick();
		// The request is awaited so callers can read the toast, `sp` and nextStarted() right
		// after.
		awaitRequests(1);
	}

	private void sendReset(ResetPasswordActivity reset, String email) {
		type(reset, R.id.et_reset_email, email);
		reset.findViewById(R.id.bt_reset_start).performClick();
		awaitRequests(1);
	}

	/** Three other users report the user: the backend blocks it. */
	private void block(BackendServer.User user) {
		// Each reporter is a new account with its own token. The count of three is what the
		// backend needs before it blocks the user.
		for (String name : new String[] { "r1", "r2", "r3" }) {
			BackendServer.User reporter = user(name + "@mail.example", name, 30, 0);
			backend.call("userinfo/ReportUsers.do", "{\"usertoken\":\"" + reporter.usertoken + "\",\"userid\":\"" + user.userid + "\"}");
		}
	}

	@Test
	public void loginStoresTheTokenAndOpensOperate() {
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		LoginActivity login = login();
		logIn(login, "anna@mail.example", "secret1");
		// Login stores the token the backend issued when user(...) created anna.
		assertEquals(anna.usertoken, sp.getString("usertoken", null));
		Intent next = nextStarted();
		assertEquals(OperateActivity.class.getName(), next.getComponent().getClassName());
		UserInfo info = (UserInfo) next.getSerializableExtra("userInfo");
		assertEquals(anna.userid, info.getUserid());
		assertEquals("anna1", info.getSnapchatid());
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginFormChecksAndForgotPasswordLink() {
		LoginActivity login = login();
		// The username is checked first: with both fields empty only the username toast shows, and
		// no request or screen follows.
		login.findViewById(R.id.bt_login).performClick();
		assertEquals(text(R.string.input_username), toast());
		type(login, R.id.et_username, "anna@mail.example");
		login.findViewById(R.id.bt_login).performClick();
		assertEquals(text(R.string.input_password), toast());
		assertNull(nextStarted());

		login.findViewById(R.id.tv_forget_password).performClick();
		assertEquals(ResetPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordAndBlockedUserAreRefused() {
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		LoginActivity login = login();
		// A wrong password gives the generic login error, while the seeded password "secret1" is
		// refused only after block().
		logIn(login, "anna@mail.example", "wrong1");
		assertEquals(text(R.string.login_error), toast());

		block(anna);
		logIn(login, "anna@mail.example", "secret1");
		assertEquals(text(R.string.login_blocked), toast());
		// A refused login keeps no token and starts no screen.
		assertFalse(sp.contains("usertoken"));
		assertNull(nextStarted());
	}

	@Test
	public void resetSendsTheMail() {
		user("anna@mail.example", "anna1", 25, 1);
		sendReset(reset(), "anna@mail.example");
		assertEquals(text(R.string.resetpromp_success), toast());
		// resetMails() lists each address a reset mail went to, here exactly one.
		assertEquals(List.of("anna@mail.example"), backend.resetMails());
	}

	@Test
	public void resetRefusesEmptyUnknownAndBlocked() {
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		ResetPasswordActivity reset = reset();
		// Each failure has its own toast: an empty field is caught on the screen, while the
		// unknown and the blocked address come back from the backend and send no mail.
		reset.findViewById(R.id.bt_reset_start).performClick();
		assertEquals(text(R.string.resetpromp_input_email), toast());

		sendReset(reset, "nobody@mail.example");
		assertEquals(text(R.string.resetpassword_fail), toast());

		block(anna);
		sendReset(reset, "anna@mail.example");
		assertEquals(text(R.string.send_email_fail), toast());
		assertTrue(backend.resetMails().isEmpty());
	}
}
