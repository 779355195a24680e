// Stand-in for RCImageUtils of the maker's own unpublished utility library (not served by any registry):
// a small working replacement of the one member the app calls.
package com.nordetix.moreapp.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class RCImageUtils {

	/** File path of a gallery content:// Uri (MediaStore DATA column) or a file:// Uri; null otherwise. */
	public static String getRealPath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0 && cursor.moveToFirst()) {
						return cursor.getString(index);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return null;
	}
}
