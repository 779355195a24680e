/*
 * A serializable holder of a user id and a type, both plain strings that are not checked.
 */
package com.nordetix.forsnapchat.bean;

import java.io.Serializable;

public class PushBack implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userid;

	private String type;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
