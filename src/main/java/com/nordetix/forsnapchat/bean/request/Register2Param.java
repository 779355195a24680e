package com.nordetix.forsnapchat.bean.request;

/**
 * Request body for the second registration step. It is keyed by a user token instead of an id and
 * password, and adds age, gender and snapchat id to the location and push fields.
 */
public class Register2Param {

	private int plat;

	private String usertoken;

	private String countryid;

	private String cityid;

	private String pushtoken;

	private double lat;

	private double lon;

	/**
	 * Age and gender are primitive ints, so an unset value is sent as 0.
	 */
	private int age;

	private int gender;

	private String snapchatid;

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

	public String getCountryid() {
		return countryid;
	}

	public void setCountryid(String countryid) {
		this.countryid = countryid;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getPushtoken() {
		return pushtoken;
	}

	public void setPushtoken(String pushtoken) {
		this.pushtoken = pushtoken;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getSnapchatid() {
		return snapchatid;
	}

	public void setSnapchatid(String snapchatid) {
		this.snapchatid = snapchatid;
	}

}
