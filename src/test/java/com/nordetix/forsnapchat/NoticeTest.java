/*
 * Opens NoticeActivity over seeded likes and matches and drives its ZrcListView. The tests read
 * rows and their text, tap rows, use the overflow filter popup, pull down to refresh and scroll to
 * the end to load more. List positions are offset by header views, and row(i) also subtracts the
 * first visible position because getChildAt counts only laid-out children. Proof that no request
 * was sent comes from the task count of HttpManage.THREAD_POOL_CACHE staying the same. The paging
 * test seeds 45 likers, which gives pages of 20, 20 and 5, then an empty page.
 */
package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordetix.forsnapchat.activitys.LikeActivity;
import com.nordetix.forsnapchat.activitys.MatchActivty;
import com.nordetix.forsnapchat.activitys.NoticeActivity;
import com.nordetix.forsnapchat.bean.response.UserInfo;
import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.zview.zrclistview.ZrcListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;

import backend.BackendServer;

/** Job 14: the notice list (rows, filter popup, pull to refresh, load more, row taps) and issue 8's paging. */
public class NoticeTest extends AppTest {
	private NoticeActivity activity;
	private ZrcListView list;
	private BackendServer.User me;
	private BackendServer.User anna;
	private BackendServer.User bea;

	/** Anna likes me; Bea and I like each other (the newer notice). */
	private void likeAndMatch() {
		me = user("me@mail.example", "me1", 30, 0);
		anna = user("anna@mail.example", "anna1", 25, 1);
		bea = user("bea@mail.example", "bea1", 27, 1);
		like(anna, me);
		like(bea, me);
		like(me, bea);
		signIn(me);
		// open() waits for the first list request, so rows are loaded when a test reads them.
		open();
	}

	private void open() {
		activity = start(NoticeActivity.class, new Intent(app, NoticeActivity.class));
		awaitRequests(1);
		list = (ZrcListView) activity.findViewById(R.id.zlv_notice_listview);
	}

	private int rows() {
		// Rows are the adapter count minus header and footer views, e.g. 22 items with one header
		// and one footer give 20.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private View row(int i) {
		// getChildAt counts from the first visible child, so a row scrolled off screen gives null.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	private String info(int i) {
		return ((TextView) row(i).findViewById(R.id.iv_notice_info)).getText().toString();
	}

	private boolean matchMark(int i) {
		return row(i).findViewById(R.id.iv_notice_item_match).getVisibility() == View.VISIBLE;
	}

	/** Taps row i and returns the screen it opened. */
	private Intent tap(int i) {
		// The tap is made by position, including the header offset, and returns the intent for the
		// screen the row opened.
		list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
		return nextStarted();
	}

	private String tappedUserid(int i) {
		return ((UserInfo) tap(i).getSerializableExtra("userInfo")).getUserid();
	}

	private void pullDown() {
		long t = SystemClock.uptimeMillis();
		// A 300-pixel drag from y 10 to y 310, ending with ACTION_UP, is what the list takes as a
		// pull to refresh. idle() then lets the refresh start.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 310, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 310, 0));
		idle();
	}

	private void scrollToEnd() {
		// Selecting the last row reaches the end of the list, which triggers loading more.
		list.setSelection(list.getHeaderViewsCount() + rows() - 1);
		idle();
	}

	private PopupWindow filter(int item) {
		idle();
		shadowOf(activity).clickMenuItem(R.id.notice_overflow);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
		// Choosing a filter clears the rows before its request is answered, so 0 is checked before
		// the request is awaited.
		assertEquals(0, rows());
		awaitRequests(1);
		return popup;
	}

	private static boolean checked(PopupWindow popup, int check) {
		// A checked filter is shown by its check icon being visible.
		return popup.getContentView().findViewById(check).getVisibility() == View.VISIBLE;
	}


	@Test
	public void noticesListLikesAndMatchesAndOpenTheirScreens() {
		likeAndMatch();

		assertEquals(2, rows());
		// The "#" in each notice text is replaced with the date. The newer notice, the match with
		// bea, comes first and carries the match mark.
		assertEquals(text(R.string.notice_match_you).replace("#", today()), info(0));
		assertTrue(matchMark(0));
		assertEquals(text(R.string.notice_like_you).replace("#", today()), info(1));
		assertFalse(matchMark(1));

		Intent match = tap(0);
		assertEquals(MatchActivty.class.getName(), match.getComponent().getClassName());
		assertEquals(bea.userid, ((UserInfo) match.getSerializableExtra("userInfo")).getUserid());
		Intent likeYou = tap(1);
		assertEquals(LikeActivity.class.getName(), likeYou.getComponent().getClassName());
		assertEquals(anna.userid, ((UserInfo) likeYou.getSerializableExtra("userInfo")).getUserid());
	}

	@Test
	public void filterPopupShowsOneKindAndMovesTheCheckMark() {
		likeAndMatch();

		PopupWindow popup = filter(R.id.rl_pup_match);
		assertEquals(1, rows());
		assertEquals(bea.userid, tappedUserid(0));
		assertTrue(checked(popup, R.id.iv_match_check));
		assertFalse(checked(popup, R.id.iv_all_check));
		// The popup closes after a delay, so 200 ms are idled before it is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(popup.isShowing());

		popup = filter(R.id.rl_pup_like);
		assertEquals(1, rows());
		assertEquals(anna.userid, tappedUserid(0));
		assertTrue(checked(popup, R.id.iv_like_check));
		assertFalse(checked(popup, R.id.iv_match_check));

		filter(R.id.rl_pup_all);
		assertEquals(2, rows());
	}

	@Test
	public void pullingDownAtTheTopReloadsTheList() {
		me = user("me@mail.example", "me1", 30, 0);
		like(user("anna@mail.example", "anna1", 25, 1), me);
		signIn(me);
		open();
		assertEquals(1, rows());

		bea = user("bea@mail.example", "bea1", 27, 1);
		like(bea, me);
		pullDown();
		awaitRequests(1);
		assertEquals(2, rows());
		assertEquals(bea.userid, tappedUserid(0));
	}

	@Test
	public void aRefreshThatFailsEndsSoTheNextPullReloads() {
		me = user("me@mail.example", "me1", 30, 0);
		like(user("anna@mail.example", "anna1", 25, 1), me);
		signIn(me);
		open();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Without a network the refresh fails. The network is restored afterwards, and the second
		// pull must still send a request, which proves the failed refresh ended.
		shadowOf(cm).setActiveNetworkInfo(null);
		pullDown();
		awaitRequests(1);
		shadowOf(cm).setActiveNetworkInfo(network);

		like(user("bea@mail.example", "bea1", 27, 1), me);
		pullDown();
		awaitRequests(1);
		assertEquals(2, rows());
	}

	@Test
	public void withoutTokenTheScreenClosesUnasked() {
		// The task count is taken before the start, so an equal count afterwards means the screen
		// submitted no request.
		long asked = ((ThreadPoolExecutor) HttpManage.THREAD_POOL_CACHE).getTaskCount();
		NoticeActivity screen = start(NoticeActivity.class, new Intent(app, NoticeActivity.class));
		assertTrue(screen.isFinishing());
		assertEquals(asked, ((ThreadPoolExecutor) HttpManage.THREAD_POOL_CACHE).getTaskCount());
	}

	/** Issue 8: load-more asks the next page each time, stops on an empty page; refresh asks page 1. */
	@Test
	public void loadMorePagesThroughAllNoticesOnceAndRefreshStartsOver() {
		me = user("me@mail.example", "me1", 30, 0);
		List<String> likers = new ArrayList<String>();
		for (int i = 0; i < 45; i++) {
			// Ages run from 20 to 49 through i % 30, genders alternate with i % 2, and each new
			// user likes me in turn.
			BackendServer.User other = user("u" + i + "@mail.example", "u" + i, 20 + i % 30, i % 2);
			like(other, me);
			likers.add(other.userid);
		}
		signIn(me);
		open();
		// Pages hold 20 notices: 20 after opening, 40 and 45 after two loads.
		assertEquals(20, rows());

		scrollToEnd();
		awaitRequests(1);
		assertEquals(40, rows());
		scrollToEnd();
		awaitRequests(1);
		assertEquals(45, rows());

		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < 45; i++) {
			shown.add(tappedUserid(i));
		}
		assertEquals(new HashSet<String>(likers), shown);

		// The footer keeps a height while more may follow. After the empty fourth page it
		// collapses to 0, and a further scroll submits no task.
		View footer = list.getFootable();
		assertTrue(footer.getHeight() > 0);
		scrollToEnd();
		awaitRequests(1);
		assertEquals(45, rows());
		assertEquals(0, footer.getHeight());
		long asked = ((ThreadPoolExecutor) HttpManage.THREAD_POOL_CACHE).getTaskCount();
		scrollToEnd();
		assertEquals(asked, ((ThreadPoolExecutor) HttpManage.THREAD_POOL_CACHE).getTaskCount());

		list.setSelection(0);
		idle();
		pullDown();
		awaitRequests(1);
		// Refresh asks for page 1 again, newest first: the rows run from likers.get(44) down to
		// likers.get(25), since 44 - 19 = 25.
		assertEquals(20, rows());
		assertEquals(likers.get(44), tappedUserid(0));
		assertEquals(likers.get(25), tappedUserid(19));
	}
}
