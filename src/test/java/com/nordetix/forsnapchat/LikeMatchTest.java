/*
 * Opens LikeActivity and MatchActivty with a UserInfo extra and an isPush flag, and checks what
 * they show, what they send to the backend and where they go next. seed() creates me and anna,
 * gives anna a RED photo, records her like of me and signs me in, so every test starts from one
 * pending like. Photos are checked by sampling the centre pixel once the image has loaded. Backend
 * state is read back directly through message/getLikeUser.do and excavate/ExcavateUser.do. Tests
 * that pass only an id wait for two requests, because the screen must fetch both profiles.
 */
package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nordetix.forsnapchat.activitys.DetailActivity;
import com.nordetix.forsnapchat.activitys.LikeActivity;
import com.nordetix.forsnapchat.activitys.MatchActivty;
import com.nordetix.forsnapchat.activitys.OperateActivity;
import com.nordetix.forsnapchat.bean.response.UserInfo;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import backend.BackendServer;

/** Jobs 17 and 18: the like-you screen and the match screen, opened from a notice or a push. */
public class LikeMatchTest extends AppTest {
	/**
	 * RED is the photo uploaded for anna. BLUE is what the screens are expected to show as my own
	 * photo, and no step in this class sets it.
	 */
	private static final int RED = 0xffcc0000;
	private static final int BLUE = 0xff3366cc;
	private BackendServer.User me;
	private BackendServer.User anna;

	@Before
	public void seed() {
		me = user("me@mail.example", "me1", 30, 0);
		anna = user("anna@mail.example", "anna1", 25, 1);
		// The upload goes to slot 1, the photo LikeActivity shows and MatchActivty shows as
		// iv_match_user2.
		backend.upload(anna.usertoken, 1, jpeg(RED));
		like(anna, me);
		signIn(me);
	}

	/**
	 * Both screens read these two extras. push=true is the path on which back goes to
	 * OperateActivity instead of just closing.
	 */
	private <T extends Activity> T open(Class<T> screen, UserInfo user, boolean push) {
		Intent intent = new Intent(app, screen);
		intent.putExtra("userInfo", user);
		intent.putExtra("isPush", push);
		return start(screen, intent);
	}

	/**
	 * Only the userid is set, so the screen has to fetch the rest of anna's profile before it can
	 * show her.
	 */
	private UserInfo annaById() {
		UserInfo pushed = new UserInfo();
		pushed.setUserid(anna.userid);
		return pushed;
	}

	/** The centre colour of the photo the view shows, once it has loaded. */
	private static int shownColor(Activity screen, int id) {
		final ImageView view = (ImageView) screen.findViewById(id);
		// A zero centre value counts as not yet drawn, so waitFor polls until the asynchronous
		// image load has put a picture in the view.
		waitFor(() -> middle(view) != 0);
		return middle(view);
	}

	private static void assertColor(int expected, int actual) {
		assertTrue(near(expected, actual));
	}

	private Set<String> matchesOf(BackendServer.User who) {
		// Collects userid1 from each entry of the reply's user_info array, page 1 only.
		String reply = backend.call("message/getLikeUser.do", "{\"usertoken\":\"" + who.usertoken + "\",\"flag\":1,\"pageno\":1}");
		Set<String> ids = new HashSet<String>();
		for (JsonElement n : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("user_info")) {
			ids.add(n.getAsJsonObject().get("userid1").getAsString());
		}
		return ids;
	}

	private String shownText(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void likingBackOpensTheMatch() {
		LikeActivity screen = open(LikeActivity.class, info(anna), false);
		assertColor(RED, shownColor(screen, R.id.iv_like_profile));

		// Liking back starts MatchActivty, finishes the like screen and sends a request. The
		// request is awaited before the backend is asked for matches.
		screen.findViewById(R.id.bt_likeyou_like).performClick();
		Intent next = nextStarted();
		assertEquals(MatchActivty.class.getName(), next.getComponent().getClassName());
		assertEquals(anna.userid, ((UserInfo) next.getSerializableExtra("userInfo")).getUserid());
		assertTrue(screen.isFinishing());
		awaitRequests(1);
		assertTrue(matchesOf(me).contains(anna.userid));
	}

	@Test
	public void photoOpensDetailAndSkipCloses() {
		LikeActivity screen = open(LikeActivity.class, info(anna), false);
		screen.findViewById(R.id.iv_like_profile).performClick();
		Intent detail = nextStarted();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets startFrom 1 from this screen; -1 is only the default used if the
		// extra is missing.
		assertEquals(1, detail.getIntExtra("startFrom", -1));
		assertEquals(anna.userid, ((UserInfo) detail.getSerializableExtra("userInfo")).getUserid());

		// Skipping finishes the screen without starting another. After its request there is no
		// match, and anna is no longer offered to me by ExcavateUser.do.
		screen.findViewById(R.id.bt_likeyou_unlike).performClick();
		assertTrue(screen.isFinishing());
		assertNull(nextStarted());
		awaitRequests(1);
		assertTrue(matchesOf(me).isEmpty());
		String offered = backend.call("excavate/ExcavateUser.do", "{\"usertoken\":\"" + me.usertoken + "\",\"gender2\":2}");
		assertFalse(offered.contains("\"" + anna.userid + "\""));
	}

	@Test
	public void pushedLikeFetchesBothAndBackGoesToOperate() {
		LikeActivity screen = open(LikeActivity.class, annaById(), true);
		awaitRequests(2);
		assertColor(RED, shownColor(screen, R.id.iv_like_profile));
		// On the push path the screen sets hasNotice in the preferences.
		assertTrue(sp.getBoolean("hasNotice", false));

		screen.onBackPressed();
		Intent next = nextStarted();
		assertEquals(OperateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(me.userid, ((UserInfo) next.getSerializableExtra("userInfo")).getUserid());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void matchShowsBothPhotosAndCopiesTheIdOnce() {
		// self_profiel holds my first photo URL. With it stored, the match screen shows me without
		// fetching my profile.
		sp.edit().putString("self_profiel", info(me).getUrl1()).commit();
		MatchActivty screen = open(MatchActivty.class, info(anna), false);
		assertTrue(sp.getBoolean("hasmatch", false));
		assertEquals("anna1", shownText(screen, R.id.tv_match_scapchatid));
		assertColor(BLUE, shownColor(screen, R.id.iv_match_user1));
		assertColor(RED, shownColor(screen, R.id.iv_match_user2));

		screen.findViewById(R.id.tv_match_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("anna1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(text(R.string.match_copy_success), toast());
		// After one copy the copy view is no longer clickable, so the id is copied only once.
		assertFalse(screen.findViewById(R.id.tv_match_copy).isClickable());
	}

	@Test
	public void matchWithoutStoredPhotosFetchesThemAndBackJustCloses() {
		// With no stored URL and push false, the screen fetches both profiles, and back only
		// finishes it.
		MatchActivty screen = open(MatchActivty.class, annaById(), false);
		awaitRequests(2);
		assertEquals("anna1", shownText(screen, R.id.tv_match_scapchatid));
		assertColor(BLUE, shownColor(screen, R.id.iv_match_user1));
		assertColor(RED, shownColor(screen, R.id.iv_match_user2));

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void pushedMatchFetchesBothAndBackGoesToOperate() {
		MatchActivty screen = open(MatchActivty.class, annaById(), true);
		awaitRequests(2);
		assertEquals("anna1", shownText(screen, R.id.tv_match_scapchatid));
		assertColor(BLUE, shownColor(screen, R.id.iv_match_user1));
		assertColor(RED, shownColor(screen, R.id.iv_match_user2));
		assertTrue(sp.getBoolean("hasNotice", false));
		assertTrue(sp.getBoolean("hasmatch", false));

		screen.onBackPressed();
		Intent next = nextStarted();
		assertEquals(OperateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(me.userid, ((UserInfo) next.getSerializableExtra("userInfo")).getUserid());
	}
}
