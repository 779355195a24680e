package com.nordetix.forsnapchat.bean.request;

/**
 * Request body for a match query, paged by pageno and filtered by country, age and two gender
 * values, with the caller's token and coordinates.
 */
public class MatchParam {

	private int plat;

	private String usertoken;

	private String countryid;

	private int age;

	private int gender;

	private int gender2;

	private double lat;

	private double lon;

	/**
	 * A primitive int, so an unset page number is 0.
	 */
	private int pageno;

	/**
	 * A single string rather than a list; the caller decides how several ids are joined into it.
	 */
	private String userids;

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

	public int getGender2() {
		return gender2;
	}

	public void setGender2(int gender2) {
		this.gender2 = gender2;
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

	public int getPageno() {
		return pageno;
	}

	public void setPageno(int pageno) {
		this.pageno = pageno;
	}

	public String getUserids() {
		return userids;
	}

	public void setUserids(String userids) {
		this.userids = userids;
	}

}
