/*
 * Tests the detail screen of another user, opened with a UserInfo fetched from BackendServer and a
 * "startFrom" extra. Each test registers users, stores the viewer's session with signIn, sets the
 * viewer's position through the static Constant.lat and Constant.lon, then checks the photo pager,
 * its dots, the age, gender icon and distance. The like, skip and report actions are checked
 * twice: by the result or next screen the activity hands back, and, after awaitRequests, by what
 * BackendServer recorded. The static position is reset after each test.
 */
package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nordetix.forsnapchat.activitys.DetailActivity;
import com.nordetix.forsnapchat.activitys.MatchActivty;
import com.nordetix.forsnapchat.bean.response.UserInfo;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

import backend.BackendServer;

/** Job 16: the detail screen of a person (photos, facts, like / skip, report). */
public class DetailTest extends AppTest {
	private DetailActivity activity;

	/**
	 * Constant.lat and Constant.lon are static, so they outlive the test in the same JVM; without
	 * this reset a later test would open screens with this test's position.
	 */
	@After
	public void forgetPlace() {
		Constant.lat = 0;
		Constant.lon = 0;
	}

	/**
	 * Builds the intent the way callers of the screen do. startFrom 0 returns a like or skip
	 * result to the caller, while startFrom 1 together with an existing like from the other user
	 * leads to the match screen instead.
	 */
	private void open(UserInfo user, int startFrom) {
		Intent intent = new Intent(app, DetailActivity.class);
		intent.putExtra("userInfo", user);
		intent.putExtra("startFrom", startFrom);
		activity = start(DetailActivity.class, intent);
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String shownText(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the pager adapter's pages, which is one per photo the user has, not the number of
	 * child views created so far.
	 */
	private int photoCount() {
		return ((ViewPager) activity.findViewById(R.id.vp_detail_viewpager)).getAdapter().getCount();
	}

	/**
	 * Reads the drawable resource id through Robolectric's shadow, so the test can compare it
	 * against R.drawable values instead of comparing bitmaps.
	 */
	private int genderIcon() {
		return shadowOf(((ImageView) activity.findViewById(R.id.iv_detail_gender)).getDrawable()).getCreatedFromResId();
	}

	/** The users of who's notice list (flag 2 all, 1 matches). */
	private Set<String> noticesOf(BackendServer.User who, int flag) {
		// Queries the backend directly and collects the userid1 field of each entry, i.e. the
		// users who appear in who's notice list.
		String reply = backend.call("message/getLikeUser.do", "{\"usertoken\":\"" + who.usertoken + "\",\"flag\":" + flag + ",\"pageno\":1}");
		Set<String> ids = new HashSet<String>();
		for (JsonElement n : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("user_info")) {
			ids.add(n.getAsJsonObject().get("userid1").getAsString());
		}
		return ids;
	}

	/** The users the match list still offers to who. */
	private Set<String> offeredTo(BackendServer.User who) {
		// Asks for who's match list with gender2 2 and collects each offered userid, so a skipped
		// user can be shown to be gone from it.
		String reply = backend.call("excavate/ExcavateUser.do", "{\"usertoken\":\"" + who.usertoken + "\",\"gender2\":2}");
		Set<String> ids = new HashSet<String>();
		for (JsonElement u : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("user_info")) {
			ids.add(u.getAsJsonObject().get("userid").getAsString());
		}
		return ids;
	}

	@Test
	public void showsThePersonAndReturnsARecordedLike() {
		BackendServer.User me = user("me@mail.example", "me1", 30, 0);
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		// user() already uploaded photo slot 1, so slots 2 and 3 bring anna to three photos and
		// all three dots become visible.
		backend.upload(anna.usertoken, 2, jpeg(0xffcc0000));
		backend.upload(anna.usertoken, 3, jpeg(0xff00cc00));
		signIn(me);
		// The viewer is placed at 53.55/9.99 while anna registered at 52.52/13.40, and the screen
		// is expected to show that distance as "255km".
		Constant.lat = 53.55;
		Constant.lon = 9.99;
		open(info(anna), 0);

		assertEquals(3, photoCount());
		assertEquals(View.VISIBLE, visibility(R.id.iv_detail_point1));
		assertEquals(View.VISIBLE, visibility(R.id.iv_detail_point2));
		assertEquals(View.VISIBLE, visibility(R.id.iv_detail_point3));
		assertEquals("25", shownText(R.id.tv_detail_age));
		assertEquals(R.drawable.opeac_woman_icon, genderIcon());
		assertEquals(View.VISIBLE, visibility(R.id.tv_detail_location_root));
		assertEquals("255km", shownText(R.id.tv_detail_location));

		// The like finishes the activity at once with currentFlag 1, but the like request itself
		// runs on the HTTP pool, so the backend is only checked after awaitRequests(1).
		activity.findViewById(R.id.bt_detail_like).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("currentFlag", -1));
		awaitRequests(1);
		assertTrue(noticesOf(anna, 2).contains(me.userid));
	}

	@Test
	public void skipIsRecordedAndReturnedAsZero() {
		BackendServer.User me = user("me@mail.example", "me1", 30, 0);
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		backend.upload(anna.usertoken, 2, jpeg(0xffcc0000));
		signIn(me);
		open(info(anna), 0);
		// Two photos (registration plus slot 2) show the second dot and hide the third.
		assertEquals(2, photoCount());
		assertEquals(View.VISIBLE, visibility(R.id.iv_detail_point2));
		assertEquals(View.GONE, visibility(R.id.iv_detail_point3));

		// A skip returns currentFlag 0, drops anna from the viewer's match list and leaves no
		// notice in anna's list.
		activity.findViewById(R.id.bt_detail_unlike).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("currentFlag", -1));
		awaitRequests(1);
		assertFalse(offeredTo(me).contains(anna.userid));
		assertFalse(noticesOf(anna, 2).contains(me.userid));
	}

	@Test
	public void oneDotlessPhotoAndNoDistanceWhenFarOrUnknown() {
		BackendServer.User me = user("me@mail.example", "me1", 30, 1);
		BackendServer.User bo = user("bo@mail.example", "bo1", 33, 0);
		signIn(me);
		Constant.lat = 40.42;
		Constant.lon = -3.70;
		// bo has only the registration photo, so the single page shows no dots at all. At
		// 40.42/-3.70 the viewer is expected to see no distance, with the location row INVISIBLE
		// rather than GONE.
		open(info(bo), 0);
		assertEquals(1, photoCount());
		assertEquals(View.GONE, visibility(R.id.iv_detail_point1));
		assertEquals(View.GONE, visibility(R.id.iv_detail_point2));
		assertEquals(R.drawable.opeac_man_icon, genderIcon());
		assertEquals(View.INVISIBLE, visibility(R.id.tv_detail_location_root));

		Constant.lat = 52.52;
		Constant.lon = 13.40;
		UserInfo unplaced = info(bo);
		// A user coordinate of 100000 is out of any valid range, and with it the screen is
		// expected to hide the distance even though the viewer is back at the registration spot.
		unplaced.setLat(100000.0);
		unplaced.setLon(100000.0);
		open(unplaced, 0);
		assertEquals(View.INVISIBLE, visibility(R.id.tv_detail_location_root));
	}

	@Test
	public void likeFromTheLikeScreenOpensTheMatch() {
		BackendServer.User me = user("me@mail.example", "me1", 30, 0);
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		// anna already liked me, so my like from this screen completes a match. The screen then
		// starts the match activity with anna's UserInfo, and afterwards the match appears in my
		// flag-1 notice list.
		like(anna, me);
		signIn(me);
		open(info(anna), 1);

		activity.findViewById(R.id.bt_detail_like).performClick();
		Intent next = nextStarted();
		assertEquals(MatchActivty.class.getName(), next.getComponent().getClassName());
		assertEquals(anna.userid, ((UserInfo) next.getSerializableExtra("userInfo")).getUserid());
		assertTrue(activity.isFinishing());
		awaitRequests(1);
		assertTrue(noticesOf(me, 1).contains(anna.userid));
	}

	@Test
	public void reportFromTheOverflowIsRecorded() {
		BackendServer.User me = user("me@mail.example", "me1", 30, 0);
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		signIn(me);
		open(info(anna), 0);
		// Runs pending main-looper work before clicking the overflow item, so the screen has
		// finished setting up when the menu is used.
		idle();
		shadowOf(activity).clickMenuItem(R.id.detail_overflow);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.detail_pup_inform).performClick();
		assertFalse(popup.isShowing());
		awaitRequests(1);
		// Each report is recorded by the backend as a pair: index 0 is the reporting user, index 1
		// the reported one.
		assertEquals(1, backend.reports().size());
		assertEquals(me.userid, backend.reports().get(0)[0]);
		assertEquals(anna.userid, backend.reports().get(0)[1]);
		assertEquals(text(R.string.detail_report_success), toast());
	}
}
