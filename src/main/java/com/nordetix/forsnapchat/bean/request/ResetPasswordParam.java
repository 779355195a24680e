/*
 * Request bean holding an integer plat and a userid string, each with a plain getter and setter.
 * plat defaults to 0 and userid to null.
 */
package com.nordetix.forsnapchat.bean.request;

public class ResetPasswordParam {
	private int plat;
	
	private String userid;
	
	public int getPlat() {
		return plat;
	}
	public void setPlat(int plat) {
		this.plat = plat;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	
}
