package com.nordetix.forsnapchat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.nordetix.forsnapchat.activitys.OperateActivity;
import com.nordetix.forsnapchat.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import backend.BackendServer;

/** Shared setup of the main screen's tests: the screen as login opens it, its cards, and backend views. */
public abstract class OperateScreen extends AppTest {

	/** Signs the user in and opens the main screen as login does, with the first match list loaded. */
	protected OperateActivity operate(BackendServer.User me) {
		Intent intent = new Intent(app, OperateActivity.class).putExtra("userInfo", signIn(me));
		OperateActivity operate = start(OperateActivity.class, intent);
		awaitRequests(1);
		Utils.isFastDoubleClick();
		return operate;
	}

	/** Clicks after a second, past the double-click guard. */
	protected static void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		idle();
	}

	protected static View top(OperateActivity operate) {
		ViewGroup root = (ViewGroup) operate.findViewById(R.id.rl_imageshow_root);
		return root.getChildAt(root.getChildCount() - 1);
	}

	protected static String shown(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static int resourceOf(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}



	/** Ids of the users the backend would still show to the user. */
	protected List<String> unchosen(BackendServer.User me) {
		return ids(backend.call("excavate/ExcavateUser.do", "{\"usertoken\":\"" + me.usertoken + "\",\"gender2\":2}"), "userid");
	}

	/** Ids of the users who liked the user, as the backend keeps them. */
	protected List<String> likers(BackendServer.User user) {
		return ids(backend.call("message/getLikeUser.do", "{\"usertoken\":\"" + user.usertoken + "\",\"flag\":2,\"pageno\":1}"), "userid1");
	}

	private static List<String> ids(String reply, String field) {
		List<String> ids = new ArrayList<String>();
		for (JsonElement e : JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("user_info")) {
			ids.add(e.getAsJsonObject().get(field).getAsString());
		}
		return ids;
	}
}
