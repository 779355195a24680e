/*
 * Mutable request bean holding a user token, a page number and two integer fields, plat and flag.
 * Each field has a plain getter and setter, and stays null or 0 until it is set.
 */
package com.nordetix.forsnapchat.bean.request;

public class NoticeParam {
	private String usertoken;
	private int pageno;
	private int plat;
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
	public int getFlag() {
		return flag;
	}
	public void setFlag(int flag) {
		this.flag = flag;
	}
	public int getPageno() {
		return pageno;
	}
	public void setPageno(int pageno) {
		this.pageno = pageno;
	}
	
}
