/*
 * Integer state shared by the reply types that extend this class.
 */
package com.nordetix.forsnapchat.bean.response;

public class ResponseBase {

	private int state;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

}
