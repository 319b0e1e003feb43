/*
 * Holds the library's shared settings as public static fields that are not final, so any caller
 * can reassign them at runtime.
 */
package com.belvelia.thirdparties.wingitlib;

/**
 * Constants
 * 
 */
public class WINGiTConstant {

	public static String WINGiT_API_URL = "https://thirdparties.belvelia.com/";
	public static String WINGiT_APP_ID = "";
	public static String WINGiT_APP_SECRET = "rHRjKacwQk/wALrpAammU/mwSCHQZUMTeWGkFTRMKnocwvjx716KZ+qUvsg0cGOl09RjhGdvAyvXqdPGbYvdjc==";
	public static String WINGiT_USER_ID = "";

}
