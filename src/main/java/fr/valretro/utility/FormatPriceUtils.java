package fr.valretro.utility;

/**
 * Format price
 */
public class FormatPriceUtils {

    /**
     * Format double amount to euro format
     * @param amount
     * @return
     */
    public static String formatDouble(double amount) {
        float smallestValue = 0.004f;
        if (Math.abs(Math.round(amount) - amount) < smallestValue) {
            return String.format("%.0f", amount);
        } else {
            return String.format("%.2f", amount);
        }
    }

    /**
     * rounds a value
     * @param value
     * @param places number of decimal places
     * @return rounded value
     */
    public static float round(double value, int places) {
        double scale = Math.pow(10, places);
        return Double.valueOf((Math.round(value * scale)) / scale).floatValue();
    }

    public static String priceEuro(double amount) {
        return String.valueOf(formatDouble(amount)).concat("€");
    }

    public static String getPrice(String price) {
        if (price.contains("€")) {
             return price.replace("€", "").trim();
        }
        return price;
    }

}
