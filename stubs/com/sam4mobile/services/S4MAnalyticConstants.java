// Stand-in for the Sam4Mobile analytics SDK (not served): its constants.
package com.sam4mobile.services;

public class S4MAnalyticConstants {
    public enum LocalEnv { DEV, EU }
}
