/*
 * Request body asking for one user's info by user id, sent with the caller's platform code and
 * user token.
 */
package com.nordetix.forsnapchat.bean.request;

public class UserInfoParam {

	private int plat;

	private String usertoken;

	private String userid;

	public int getPlat() {
		return plat;
	}

	public void setPlat(int plat) {
		this.plat = plat;
	}

	public String getUsertoken() {
		return usertoken;
	}

	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

}
