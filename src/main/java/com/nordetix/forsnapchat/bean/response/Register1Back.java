/*
 * Reply to the first registration step: the base state plus a user token and a step number.
 */
package com.nordetix.forsnapchat.bean.response;

public class Register1Back extends ResponseBase {

	private String usertoken;

	private int step;

	public String getUsertoken() {
		return usertoken;
	}

	public void setUsertoken(String usertoken) {
		this.usertoken = usertoken;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

}
