package com.belvelia.thirdparties.wingitlib.exception;

/**
 * Indicates that the library is not initialized
 * 
 */
public class WGErrorCodeNotInitialized extends WGException {

    /**
     * Fixed text; the cause of a failed initialization is not carried.
     */
    public String getMessage() {
        return "You have tried to use the WINGiT manager without initializing it [or the initialization has failed]";
    }
}
