/*
 * Thin wrappers that send named analytics events through the Umeng agent, keeping the event name
 * strings in one place.
 */
package com.nordetix.forsnapchat.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class EventUtil {

	/** 统计事件 */
	public static class Snaper {

		/** 重新上传第 index 张照片 */
		public static void re_upload_photo(Context context, int index) {
			// The photo index is sent as the event's string label; for example, index 2 becomes
			// "2".
			MobclickAgent.onEvent(context, "re_upload_photo", String.valueOf(index));
		}

		public static void choose_like(Context context) {
			MobclickAgent.onEvent(context, "choose_like");
		}

		public static void choose_skip(Context context) {
			MobclickAgent.onEvent(context, "choose_skip");
		}

		public static void view_all(Context context) {
			MobclickAgent.onEvent(context, "view_all");
		}

		public static void view_boys(Context context) {
			MobclickAgent.onEvent(context, "view_boys");
		}

		public static void view_girls(Context context) {
			MobclickAgent.onEvent(context, "view_girls");
		}

		public static void match_success(Context context) {
			MobclickAgent.onEvent(context, "match_success");
		}

		public static void profile_upload(Context context) {
			MobclickAgent.onEvent(context, "profile_upload");
		}

	}

}
