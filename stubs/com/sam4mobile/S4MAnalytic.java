// Stand-in for the Sam4Mobile analytics SDK (not served): keeps its settings and purchases in memory, no network.
package com.sam4mobile;

import android.content.Context;

import com.sam4mobile.model.S4MPurchaseDataObject;
import com.sam4mobile.services.S4MAnalyticConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one instance per application context, replacing it when a different context arrives;
 * initWithTrackId stores only the track id and environment, ignoring both flags and the listener,
 * and trackPurchase only adds purchases to an in-memory list.
 */
public class S4MAnalytic {
    private static S4MAnalytic instance;

    private final Context context;
    private String trackId;
    private S4MAnalyticConstants.LocalEnv env;
    private final List<S4MPurchaseDataObject> purchases = new ArrayList<>();

    private S4MAnalytic(Context context) {
        this.context = context;
    }

    public static synchronized S4MAnalytic getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app)
            instance = new S4MAnalytic(app);
        return instance;
    }

    public synchronized void initWithTrackId(String trackId, S4MAnalyticConstants.LocalEnv env, boolean first, boolean second, Object listener) {
        this.trackId = trackId;
        this.env = env;
    }

    public synchronized void trackPurchase(S4MPurchaseDataObject purchase) {
        purchases.add(purchase);
    }
}
