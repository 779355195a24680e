/*
 * Sends the main screen's push broadcast and checks the banner and the notice menu icon. push
 * wraps the sender's id and a type in a PushBack, broadcasts it, lets the main looper run and
 * waits for one request; type 2 is checked as a match and type 1 as a like. The notice icon's
 * resource shows whether the red point is on, and the hasNotice preference is checked for the same
 * state.
 */
package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.nordetix.forsnapchat.activitys.LikeActivity;
import com.nordetix.forsnapchat.activitys.MatchActivty;
import com.nordetix.forsnapchat.activitys.NoticeActivity;
import com.nordetix.forsnapchat.activitys.OperateActivity;
import com.nordetix.forsnapchat.bean.PushBack;
import com.nordetix.forsnapchat.bean.response.UserInfo;

import java.time.Duration;

import org.junit.Test;

import backend.BackendServer;

/** Job 15: a push broadcast while the main screen shows brings a banner and marks the notice icon. */
public class PushTest extends OperateScreen {

	private void push(BackendServer.User from, String type) {
		PushBack pushBack = new PushBack();
		pushBack.setUserid(from.userid);
		pushBack.setType(type);
		// The PushBack travels in the pushBack extra of a broadcast with this action, the one the
		// screen's receiver must match.
		app.sendBroadcast(new Intent("com.nordetix.forsnapchat.operate").putExtra("pushBack", pushBack));
		idle();
		awaitRequests(1);
	}


	private static int noticeIcon(OperateActivity operate) {
		// Idling first lets menu updates posted by the screen take effect before the icon's source
		// resource is read.
		idle();
		return resourceOf(((Toolbar) operate.findViewById(R.id.tb_toolbar)).getMenu().findItem(R.id.operate_to_notice).getIcon());
	}

	@Test
	public void matchPushShowsABannerToMatchAndMarksNoticesUntilOpened() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		OperateActivity operate = operate(me);
		assertEquals(R.drawable.opeac_message_icon, noticeIcon(operate));

		push(anna, "2");
		View banner = operate.findViewById(R.id.ll_receive_root);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The expected text is the notice string with # replaced by today's date as today formats
		// it.
		assertEquals(text(R.string.notice_match_you).replace("#", today()), shown(banner, R.id.tv_receive_des));
		assertEquals(View.VISIBLE, banner.findViewById(R.id.iv_receive_matchicon).getVisibility());
		assertTrue(sp.getBoolean("hasNotice", false));
		assertEquals(R.drawable.opeac_message_icon_redpoint, noticeIcon(operate));

		// Tapping a match banner opens the match screen with the sender's profile.
		banner.performClick();
		Intent match = nextStarted();
		assertEquals(MatchActivty.class.getName(), match.getComponent().getClassName());
		assertEquals(anna.userid, ((UserInfo) match.getSerializableExtra("userInfo")).getUserid());

		// Opening notices clears hasNotice and brings back the plain icon.
		shadowOf(operate).clickMenuItem(R.id.operate_to_notice);
		assertEquals(NoticeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertFalse(sp.getBoolean("hasNotice", true));
		assertEquals(R.drawable.opeac_message_icon, noticeIcon(operate));
	}

	@Test
	public void likePushShowsABannerToLikeThatHidesAfterSixSeconds() {
		BackendServer.User me = user("me@mail.example", "me1", 27, 0);
		BackendServer.User anna = user("anna@mail.example", "anna1", 25, 1);
		OperateActivity operate = operate(me);

		push(anna, "1");
		View banner = operate.findViewById(R.id.ll_receive_root);
		assertEquals(text(R.string.notice_like_you).replace("#", today()), shown(banner, R.id.tv_receive_des));
		// A like banner hides the match icon as GONE.
		assertEquals(View.GONE, banner.findViewById(R.id.iv_receive_matchicon).getVisibility());
		banner.performClick();
		Intent like = nextStarted();
		assertEquals(LikeActivity.class.getName(), like.getComponent().getClassName());
		assertEquals(anna.userid, ((UserInfo) like.getSerializableExtra("userInfo")).getUserid());

		// After six seconds of looper time the banner itself is GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(View.GONE, banner.getVisibility());
	}
}
