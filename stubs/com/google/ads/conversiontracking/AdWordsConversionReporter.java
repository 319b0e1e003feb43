// Stand-in for the Google AdWords conversion tracking SDK (not served): no network, never throws.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
    }
}
