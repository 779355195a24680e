// Stand-in for com.flurry.android.FlurryAgent (Flurry analytics SDK), which no registry serves with
// these signatures. It only logs the session start and end; nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession " + context.getClass().getName() + " key=" + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession " + context.getClass().getName());
	}
}
