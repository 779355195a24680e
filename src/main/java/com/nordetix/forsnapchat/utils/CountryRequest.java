/*
 * Plain holder of country, description and model strings with getters and setters; nothing here
 * fills or checks them.
 */
package com.nordetix.forsnapchat.utils;

public class CountryRequest {

	private String country;

	private String desc;

	private String model;

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

}
