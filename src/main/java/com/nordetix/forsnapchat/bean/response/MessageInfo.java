/*
 * Serializable bean pairing two user ids with an integer flag, a nullable Long date_time and an
 * embedded UserInfo, each reachable through a getter and setter.
 */
package com.nordetix.forsnapchat.bean.response;

import java.io.Serializable;

public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;


	private String userid1;
	
	private String userid2;

	/**
	 * flag is read and written only through getType and setType, so code or mappings that address
	 * the property by the name type reach this field.
	 */
	private int flag;
	
	/**
	 * date_time is a boxed Long, so getDate_time can return null, and unboxing it to a long
	 * without a check throws NullPointerException.
	 */
	private Long date_time;
	
	private UserInfo userinfo;

	
	public Long getDate_time() {
		return date_time;
	}

	public void setDate_time(Long date_time) {
		this.date_time = date_time;
	}

	public UserInfo getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}

	public String getUserid1() {
		return userid1;
	}

	public void setUserid1(String userid1) {
		this.userid1 = userid1;
	}

	public String getUserid2() {
		return userid2;
	}

	public void setUserid2(String userid2) {
		this.userid2 = userid2;
	}

	public int getType() {
		return flag;
	}

	public void setType(int type) {
		this.flag = type;
	}

}
