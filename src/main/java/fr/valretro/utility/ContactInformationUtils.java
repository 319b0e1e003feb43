/*
 * Accepts only 10-character strings starting with 06 or 07; null input throws.
 */
package fr.valretro.utility;

public class ContactInformationUtils {

    public static final boolean isPhoneValid(String mobile) {
        return !mobile.isEmpty()
                && (mobile.length() == 10 && (mobile.substring(0, 2).equals("06") || mobile.substring(0, 2).equals("07")));
    }
}
