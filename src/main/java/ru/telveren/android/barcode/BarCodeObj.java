/*
 * Holds five text fields of a product looked up by barcode; the constructor sets them and the
 * getters only read them.
 */
package ru.telveren.android.barcode;

/**
 * A product found by its barcode.
 */
public class BarCodeObj {

	private String name;
	private String description;
	private String country;
	private String composition;
	private String url_site;

	/**
	 * Arguments are stored as given, nulls included, and urlSite lands in url_site.
	 */
	public BarCodeObj(String name, String description, String country, String composition, String urlSite) {
		this.name = name;
		this.description = description;
		this.country = country;
		this.composition = composition;
		this.url_site = urlSite;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getCountry() {
		return country;
	}

	public String getComposition() {
		return composition;
	}

	public String getUrl_site() {
		return url_site;
	}
}
