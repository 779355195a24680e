/*
 * Request body carrying a platform code, a user token and a snapchat id, as plain fields with
 * accessors.
 */
package com.nordetix.forsnapchat.bean.request;

public class ChangeIdParam {

	private int plat;

	private String usertoken;

	private String snapchatid;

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

	public String getSnapchatid() {
		return snapchatid;
	}

	public void setSnapchatid(String snapchatid) {
		this.snapchatid = snapchatid;
	}

}
