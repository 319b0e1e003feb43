package com.belvelia.thirdparties.wingitlib;

import java.util.ArrayList;
import java.util.List;

public class WINGiTTrackers {

    /**
     * Kept until cleared, in insertion order, with no duplicates.
     */
    private static List<String> mDisplayTrackers = new ArrayList<String>();

    /**
     * Set display tracker. A tracker is stored only once; an empty or
     * already set tracker is ignored.
     * 
     * @param screenName
     *            Tracker
     */
    public static void addDisplayTracker(String screenName) {
        if (screenName != null && !screenName.isEmpty() && !mDisplayTrackers.contains(screenName)) {
            mDisplayTrackers.add(screenName);
        }
    }

    /**
     * Is tracker already set ?
     * 
     * @param screenName
     * @return
     */
    public static boolean isDisplayTrackerShown(String screenName) {
        // Null or empty names are never stored, so asking for one returns false.
        return mDisplayTrackers.contains(screenName);
    }

    /**
     * Clear all display tracker
     */
    public static void clearAllDisplayTrackers() {
        mDisplayTrackers.clear();
    }
}
