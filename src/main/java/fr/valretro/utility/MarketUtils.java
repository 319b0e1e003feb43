/*
 * Opens the app's store listing, first through the market: scheme and, when no app handles that,
 * through the web page.
 */
package fr.valretro.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's store page.
 */
public class MarketUtils {

    public static void openMarket(Activity activity) {
        // Read at run time, so each build variant opens its own listing.
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
