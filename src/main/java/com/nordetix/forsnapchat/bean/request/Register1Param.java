package com.nordetix.forsnapchat.bean.request;

/**
 * Request body for the first registration step: user id, password, platform code, country and city
 * ids, push token and coordinates. The fields match GeneralLoginParam one for one, but the two
 * types are separate.
 */
public class Register1Param {

	private int plat;

	private String userid;

	private String password;

	private String countryid;

	private String cityid;

	private String pushtoken;

	/**
	 * Defaults to 0.0 when never set, like the other primitive coordinates.
	 */
	private double lat;

	private double lon;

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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

}
