/*
 * Reply to a like: the base state, an integer type, and the user info returned with it.
 */
package com.nordetix.forsnapchat.bean.response;

public class SendLikeBack extends ResponseBase {

	private int type;

	private UserInfo userinfo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

}
