/*
 * Request bean with plat, usertoken, userid2 and flag fields, each exposed through a plain getter
 * and setter, with no checks on the values.
 */
package com.nordetix.forsnapchat.bean.request;

public class ToLikeParam {
	
	private int plat;
	
	private String usertoken;
	
	/**
	 * Stored exactly as given. Nothing here compares it with the user behind usertoken.
	 */
	private String userid2 ;
	
	/**
	 * Stays 0 until setFlag is called. No range is enforced.
	 */
	private int flag;
	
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

	public String getUserid2() {
		return userid2;
	}

	public void setUserid2(String userid2) {
		this.userid2 = userid2;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	
}
