// Stand-in for RCAppUtils of the maker's own unpublished utility library (not served by any registry):
// a small working replacement of the two members the app calls.
package com.nordetix.moreapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class RCAppUtils {

	/** A plain AlertDialog.Builder for the activity. */
	public static AlertDialog.Builder getAlertDialogBuilder(Activity activity) {
		return new AlertDialog.Builder(activity);
	}

	/** Opens the store page of the package; the web page when no store app handles it. */
	public static void searchAppInGooglePlay(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
