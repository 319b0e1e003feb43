package com.belvelia.thirdparties.wingitlib.exception;

/**
 * The country is not known
 * 
 */
public class WGErrorCodeUnknowCountry extends WGException {

	/**
	 * Fixed text; the unmatched country name is not included.
	 */
	public String getMessage() {
		return "You are told that the specified country is unknown";
	}

}
