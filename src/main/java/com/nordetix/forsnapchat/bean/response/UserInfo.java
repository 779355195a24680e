/*
 * Serializable profile of one user: user id, snapchat id, three photo URLs, gender, age and
 * coordinates.
 */
package com.nordetix.forsnapchat.bean.response;

import java.io.Serializable;

public class UserInfo implements Serializable {

	/**
	 * Fixed version, so serialized copies stay readable only while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String userid;

	private String snapchatid;

	private String url1;

	private String url2;

	private String url3;

	private int gender;

	private int age;

	/**
	 * A boxed Double, unlike in the request beans, so a missing coordinate stays null; unboxing it
	 * without a check throws NullPointerException.
	 */
	private Double lat;

	private Double lon;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSnapchatid() {
		return snapchatid;
	}

	public void setSnapchatid(String snapchatid) {
		this.snapchatid = snapchatid;
	}

	public String getUrl1() {
		return url1;
	}

	public void setUrl1(String url1) {
		this.url1 = url1;
	}

	public String getUrl2() {
		return url2;
	}

	public void setUrl2(String url2) {
		this.url2 = url2;
	}

	public String getUrl3() {
		return url3;
	}

	public void setUrl3(String url3) {
		this.url3 = url3;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLon() {
		return lon;
	}

	public void setLon(Double lon) {
		this.lon = lon;
	}

}
