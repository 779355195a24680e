package com.nordetix.forsnapchat.bean.request;

/**
 * Request body for a paged preview query with no user token: platform code, country, gender,
 * coordinates, page number and page size.
 */
public class PreviewParam {

	private int plat;

	private String countryid;

	private int gender;

	private double lat;

	private double lon;

	private int pageno;

	/**
	 * Both page fields are primitive ints, so leaving them unset sends 0.
	 */
	private int pagesize;

	public int getPlat() {
		return plat;
	}

	public void setPlat(int plat) {
		this.plat = plat;
	}

	public String getCountryid() {
		return countryid;
	}

	public void setCountryid(String countryid) {
		this.countryid = countryid;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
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

	public int getPagesize() {
		return pagesize;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

}
