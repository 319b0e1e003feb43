package fr.valretro.utility;

import android.text.TextUtils;

import java.text.Normalizer;
import java.util.Set;

/**
 * String checks and formats.
 */
public class FormatStringUtils {

    /**
     * True when the whole value matches the regex.
     */
    public static boolean checkRegex(String value, String regex) {
        return value.matches(regex);
    }

    public static String join(Set<String> values, String separator) {
        return TextUtils.join(separator, values);
    }

    /**
     * Removes accents, e.g. "Gare de Lyon-Saint-Exupéry" gives "Gare de Lyon-Saint-Exupery".
     */
    public static String removeSpecialChar(String value) {
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
