/*
 * Drives the main screen's card stack against the test backend. Each test creates users, opens the
 * screen through operate, then acts through the like and skip buttons, the detail screen's result,
 * a push of the back button or the stored session, and checks both the top card's text and the
 * backend's own view through unchosen and likers. The visible card is read through top, which
 * takes the last child of the card root. Button presses mostly go through click, which first
 * advances the main looper by a second so the double-click guard lets them pass; a bare
 * performClick straight after one is expected to be dropped.
 */
package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.nordetix.forsnapchat.activitys.DetailActivity;
import com.nordetix.forsnapchat.activitys.MainActivity;
import com.nordetix.forsnapchat.activitys.MatchActivty;
import com.nordetix.forsnapchat.activitys.OperateActivity;
import com.nordetix.forsnapchat.bean.response.UserInfo;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.BackendServer;

/** Job 12: the main screen's card stack, like / skip, prefetch, detail results and its exits. */
public class OperateTest extends OperateScreen {

	/**
	 * Compares by the resource the gender icon's drawable was created from, so tests can check
	 * opeac_woman_icon or opeac_man_icon without comparing bitmaps.
	 */
	private static int genderIcon(View card) {
		return resourceOf(((ImageView) card.findViewById(R.id.iv_operate_gender)).getDrawable());
	}

	/** Taps the top card's photo and returns the detail screen it asks for. */
	private static ShadowActivity.IntentForResult openTopCard(OperateActivity operate) {
		// The photo is clicked directly, not through click, so no looper time passes; the request
		// comes off the shadow's queue of activities started for result, and tests later hand it
		// back with receiveResult.
		top(operate).findViewById(R.id.iv_userpic_show).performClick();
		return shadowOf(operate).getNextStartedActivityForResult();
	}

	@Test
	public void likeAndSkipReachTheBackendAndBringTheNextUser() {
		// The third argument is the age shown on the card and the fourth picks the gender icon:
		// anna with 1 shows the woman icon, bo with 0 the man icon.
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		BackendServer.User bo = user("bo@mail.example", "bo1", 30, 0);
		// Only bo gets an extra upload, which is why his card counts 1/2 while anna's, with one
		// photo, counts 1/1.
		backend.upload(bo.usertoken, 2, jpeg(0xff33cc66));
		OperateActivity operate = operate(me);

		View top = top(operate);
		assertEquals("25", shown(top, R.id.tv_operate_age));
		assertEquals(R.drawable.opeac_woman_icon, genderIcon(top));
		assertEquals("0km", shown(top, R.id.tv_operate_location));
		assertEquals("1/1", shown(top, R.id.tv_userpic_nums));

		// Liking anna must leave me's id as her only liker on the backend and bring bo's card to
		// the top.
		click(operate.findViewById(R.id.bt_operate_like));
		awaitRequests(2);
		assertEquals(Arrays.asList(me.userid), likers(anna));
		top = top(operate);
		assertEquals("30", shown(top, R.id.tv_operate_age));
		assertEquals(R.drawable.opeac_man_icon, genderIcon(top));
		assertEquals("1/2", shown(top, R.id.tv_userpic_nums));

		// Skipping bo, the last card, shows the no_users toast before the requests are awaited;
		// afterwards the backend neither offers bo again nor records a like from me to him.
		click(operate.findViewById(R.id.bt_operate_unlike));
		assertEquals(text(R.string.no_users), toast());
		awaitRequests(2);
		assertEquals(Collections.emptyList(), unchosen(me));
		assertEquals(Collections.emptyList(), likers(bo));
	}

	@Test
	public void secondClickWithinHalfASecondIsIgnored() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		user("anna@mail.example", "anna1", 25, 1);
		BackendServer.User bo = user("bo@mail.example", "bo1", 30, 0);
		OperateActivity operate = operate(me);

		click(operate.findViewById(R.id.bt_operate_like));
		// A bare performClick with no looper time after the previous click falls inside the guard
		// window and must do nothing; had it counted, bo would be liked too and unchosen(me) would
		// be empty.
		operate.findViewById(R.id.bt_operate_like).performClick();
		idle();
		awaitRequests(2);
		assertEquals("30", shown(top(operate), R.id.tv_operate_age));
		assertEquals(Arrays.asList(bo.userid), unchosen(me));
	}

	@Test
	public void fewerThanEightLeftFetchesUsersNotYetInTheList() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		// Nine candidates u0 to u8, ages 20 to 28, all exist before the screen opens, so the first
		// fetch can list them all.
		for (int i = 0; i < 9; i++) {
			user("u" + i + "@mail.example", "u" + i, 20 + i, 1);
		}
		OperateActivity operate = operate(me);
		// late is created only after the first list was fetched, so only a later fetch can bring
		// him; his age of 40 marks his card.
		user("late@mail.example", "late1", 40, 0);

		// Two likes take the stack from nine cards to seven, below eight, which should trigger a
		// fetch for users not yet in the list.
		click(operate.findViewById(R.id.bt_operate_like));
		awaitRequests(1);
		click(operate.findViewById(R.id.bt_operate_like));
		awaitRequests(2);
		// Skipping the seven cards u2 to u8 empties the original list, so the card now on top must
		// come from the later fetch; age 40 shows it is late and not a repeat of a listed user.
		for (int i = 2; i < 9; i++) {
			click(operate.findViewById(R.id.bt_operate_unlike));
		}
		assertEquals("40", shown(top(operate), R.id.tv_operate_age));
	}

	@Test
	public void usersFetchedAfterTheLastCardAreShownBeforeTheyAreChosen() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		user("anna@mail.example", "anna1", 25, 1);
		OperateActivity operate = operate(me);

		// Liking anna, the only candidate, empties the stack; the second like finds no card and
		// shows no_users, and one request still follows.
		click(operate.findViewById(R.id.bt_operate_like));
		awaitRequests(2);
		click(operate.findViewById(R.id.bt_operate_like));
		assertEquals(text(R.string.no_users), toast());
		awaitRequests(1);
		// bo is created after the stack ran out; the next like click brings his card to the top
		// after one request, before anyone has chosen him.
		BackendServer.User bo = user("bo@mail.example", "bo1", 30, 0);
		click(operate.findViewById(R.id.bt_operate_like));
		awaitRequests(1);
		assertEquals("30", shown(top(operate), R.id.tv_operate_age));

		// Liking the card fetched this way must reach the backend as a like from me to bo.
		click(operate.findViewById(R.id.bt_operate_like));
		awaitRequests(2);
		assertEquals(Arrays.asList(me.userid), likers(bo));
	}

	@Test
	public void ownProfileWithoutPositionShowsCardsWithoutDistance() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		user("anna@mail.example", "anna1", 25, 1);
		user("bo@mail.example", "bo1", 30, 0);
		// The intent is built by hand instead of through operate so the signed-in profile's
		// latitude and longitude can be nulled first.
		UserInfo info = signIn(me);
		info.setLat(null);
		info.setLon(null);
		OperateActivity operate = start(OperateActivity.class, new Intent(app, OperateActivity.class).putExtra("userInfo", info));
		awaitRequests(1);

		click(operate.findViewById(R.id.bt_operate_like));
		awaitRequests(2);
		assertEquals("30", shown(top(operate), R.id.tv_operate_age));
		// Without an own position the location row is INVISIBLE rather than GONE, so it still
		// takes its space in the card layout.
		assertEquals(View.INVISIBLE, top(operate).findViewById(R.id.ll_operate_location_root).getVisibility());
	}

	@Test
	public void mutualLikeOpensMatch() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		// anna has already liked me before the screen opens, so my like completes a mutual like.
		like(anna, me);
		OperateActivity operate = operate(me);

		click(operate.findViewById(R.id.bt_operate_like));
		awaitRequests(2);
		// The match screen gets anna's profile in its userInfo extra.
		Intent match = nextStarted();
		assertEquals(MatchActivty.class.getName(), match.getComponent().getClassName());
		assertEquals(anna.userid, ((UserInfo) match.getSerializableExtra("userInfo")).getUserid());
	}

	@Test
	public void detailResultIsAppliedAsLikeOrSkip() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		BackendServer.User bo = user("bo@mail.example", "bo1", 30, 0);
		OperateActivity operate = operate(me);

		// Tapping the top card's photo asks for DetailActivity for a result, carrying anna's
		// profile.
		ShadowActivity.IntentForResult detail = openTopCard(operate);
		assertEquals(DetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(anna.userid, ((UserInfo) detail.intent.getSerializableExtra("userInfo")).getUserid());
		// A currentFlag of 1 in the result acts as a like and 0 as a skip; the looper is advanced
		// a second, as click does, before the two requests are awaited.
		shadowOf(operate).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("currentFlag", 1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitRequests(2);
		assertEquals(Arrays.asList(me.userid), likers(anna));
		assertEquals("30", shown(top(operate), R.id.tv_operate_age));

		detail = openTopCard(operate);
		assertEquals(bo.userid, ((UserInfo) detail.intent.getSerializableExtra("userInfo")).getUserid());
		shadowOf(operate).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().putExtra("currentFlag", 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitRequests(2);
		assertEquals(Collections.emptyList(), unchosen(me));
		assertEquals(Collections.emptyList(), likers(bo));
	}

	@Test
	public void cardDistanceIsFromTheDeviceAsOnTheDetailScreen() {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A GPS fix at 48.85, 2.35 is set as the last known location with the provider enabled, so
		// the screens have a device position to measure from.
		Location paris = new Location(LocationManager.GPS_PROVIDER);
		paris.setLatitude(48.85);
		paris.setLongitude(2.35);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, paris);
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		user("anna@mail.example", "anna1", 25, 1);
		OperateActivity operate = operate(me);

		// Both the card and the detail screen must show 878km for anna, so both must measure from
		// the same device position.
		assertEquals("878km", shown(top(operate), R.id.tv_operate_location));
		DetailActivity detail = start(DetailActivity.class, openTopCard(operate).intent);
		assertEquals("878km", shown(detail.getWindow().getDecorView(), R.id.tv_detail_location));
	}

	@Test
	public void unknownTokenDropsTheSessionAndOpensMain() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		Intent intent = new Intent(app, OperateActivity.class).putExtra("userInfo", signIn(me));
		// The stored token is swapped, after signIn, for one the backend does not know, and step
		// is set so the test can see it cleared as well.
		sp.edit().putString("usertoken", "gone").putInt("step", 0).commit();
		OperateActivity operate = start(OperateActivity.class, intent);
		awaitRequests(1);

		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(text(R.string.expiration_info), toast());
		// Both session keys are removed, and the screen finishes after opening MainActivity with
		// the expiration_info toast.
		assertFalse(sp.contains("usertoken"));
		assertFalse(sp.contains("step"));
		assertTrue(operate.isFinishing());
	}

	@Test
	public void ratingDialogAfterAMatchUntilDeclined() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		// hasmatch set before the screen opens makes it show the rating dialog titled
		// dialog_score_title.
		sp.edit().putBoolean("hasmatch", true).commit();
		operate(me);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(text(R.string.dialog_score_title), shadowOf(dialog).getMessage().toString());

		// The neutral button declines the rating: it stores isnotify as true, and the next opening
		// of the screen must not show the rating message again.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(sp.getBoolean("isnotify", false));
		operate(me);
		// String.valueOf turns a null message into the text null, so the check does not throw when
		// the latest dialog has no message.
		assertNotEquals(text(R.string.dialog_score_title), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void backTwiceExits() {
		OperateActivity operate = operate(user("me@mail.example", "me1", 27, 0));
		// The first back press only shows exit_edit and keeps the screen; the second, with no
		// looper time in between, finishes it.
		operate.onBackPressed();
		assertEquals(text(R.string.exit_edit), toast());
		assertFalse(operate.isFinishing());
		operate.onBackPressed();
		assertTrue(operate.isFinishing());
	}
}
