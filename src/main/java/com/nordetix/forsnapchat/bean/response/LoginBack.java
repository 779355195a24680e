/*
 * Response bean that adds a user token, an integer step and one UserInfo to the fields of
 * ResponseBase, and is Serializable.
 */
package com.nordetix.forsnapchat.bean.response;

import java.io.Serializable;

public class LoginBack extends ResponseBase implements Serializable{

	/**
	 * A fixed serialVersionUID keeps Java-serialized instances readable across builds as long as
	 * the class layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String usertoken;
	
	/**
	 * If setStep is never called, getStep returns -1 rather than the int default of 0.
	 */
	private int step = -1;
	
	private UserInfo user_info;

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public String getUsertoken() {
		return usertoken;
	}

	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}

	public UserInfo getUser_info() {
		return user_info;
	}

	public void setUser_info(UserInfo user_info) {
		this.user_info = user_info;
	}

	
}
