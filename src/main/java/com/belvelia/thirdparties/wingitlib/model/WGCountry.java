/*
 * The fixed set of supported countries, each pairing a numeric value with a display name.
 * WINGiTDataHolder.getCountry matches names case-insensitively against getName.
 */
package com.belvelia.thirdparties.wingitlib.model;

/**
 * Available country for WINGiTManager
 * 
 */
public enum WGCountry {
	FRANCE(1, "France"), 
	UK(2, "United Kingdom"), 
	ISRAEL(3, "Israel"), 
	US(4, "United States"), 
	SWITZERLAND(5, "Switzerland"), 
	BELGIUM(6, "Belgium"), 
	AUSTRALIA(7, "Australia"), 
	CANADA(8, "Canada"), 
	/**
	 * The values skip 9 and 11, so getValue() does not follow ordinal().
	 */
	IRELAND(10, "Ireland"), 
	SPAIN(12, "Spain");

	private final int value;
	private final String name;

	private WGCountry(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}
}
