/*
 * Response bean extending ResponseBase that carries a list of UserInfo objects in user_info, with
 * a plain getter and setter.
 */
package com.nordetix.forsnapchat.bean.response;

import java.util.ArrayList;

public class MatchBack extends ResponseBase{

	private ArrayList<UserInfo> user_info;

	public ArrayList<UserInfo> getUser_info() {
		return user_info;
	}

	public void setUser_info(ArrayList<UserInfo> user_info) {
		this.user_info = user_info;
	}

}
