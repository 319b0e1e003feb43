package com.belvelia.thirdparties.wingitlib.exception;

/**
 * The library has NOT the authorization on this resource
 * 
 */
public class WGErrorCodeNotAuthorized extends WGException {

	/**
	 * Fixed text replaces Exception's message; every instance reports the same thing.
	 */
	public String getMessage() {
		return "You are told that you are not authorized to access this resource";
	}

}
