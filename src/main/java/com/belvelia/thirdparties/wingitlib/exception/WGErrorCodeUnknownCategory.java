package com.belvelia.thirdparties.wingitlib.exception;

/**
 * The category for the specified category id is not known
 * 
 */
public class WGErrorCodeUnknownCategory extends WGException {

	/**
	 * Fixed text; the category id looked up is not included.
	 */
	public String getMessage() {
		return "You are told that the specified category is unknown";
	}

}
