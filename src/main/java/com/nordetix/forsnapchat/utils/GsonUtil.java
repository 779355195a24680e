package com.nordetix.forsnapchat.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtil {

	private static final Gson gson = new Gson();

	public static String objectToJson(Object object) {
		return gson.toJson(object);
	}

	/**
	 * @return the bean, or null when the json can't be read
	 */
	public static <T> T jsonToBean(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

}
