/*
 * A checked library exception whose fixed message says the network is unavailable.
 */
package com.belvelia.thirdparties.wingitlib.exception;

/**
 * The user is offline
 * 
 */
public class WGErrorTimeout extends WGException {

    public String getMessage() {
        return "Your network is unavailable";
    }

}
