package com.belvelia.thirdparties.wingitlib.exception;

/**
 * Common root of exception. All exception extend this class.
 * 
 */
public abstract class WGException extends Exception {

}
