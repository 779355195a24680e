/*
 * Reply that wraps a single UserInfo together with the base state.
 */
package com.nordetix.forsnapchat.bean.response;

public class UserInfoBack extends ResponseBase {

	private UserInfo userinfo;

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

}
