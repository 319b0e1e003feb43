/*
 * Static helpers over Android's connectivity, Wi-Fi and power services. The system managers and
 * the Wi-Fi and wake locks are created on first use from whichever context is passed, then cached
 * in static fields and shared by every later call. The connection checks read the active
 * NetworkInfo, and the lock helpers acquire or release only when the held state needs to change,
 * then return whether the lock is held.
 */
package fr.valretro.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

public class ConnectionUtils {

    private static final String TAG = "ConnectionUtils";

    /**
     * Action codes for wifiLock; the wake codes below reuse the same values 1 and 2.
     */
    public static final int WIFI_ACQUIRE = 1;
    public static final int WIFI_RELEASE = 2;

    private static final String WIFI_LOCK_TAG = "WifiLock";
    private static WifiManager.WifiLock mWifiLock;

    public static final int WAKE_ACQUIRE = 1;
    public static final int WAKE_RELEASE = 2;

    private static final String WAKE_LOCK_TAG = "WakeLock";
    private static PowerManager.WakeLock mWakeLock;

    private static ConnectivityManager mConnectivityManager;
    private static WifiManager mWifiManager;

    /**
     * The first caller's context is used for the lookup; contexts passed later are ignored once
     * the manager is cached.
     */
    private static ConnectivityManager get_connectivityManager(Context context) {
        if (mConnectivityManager == null)
            mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return mConnectivityManager;
    }

    private static WifiManager get_wifiManager(Context context) {
        if (mWifiManager == null)
            mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        return mWifiManager;
    }

    private static WifiManager.WifiLock get_wifiLock(Context context) {
        if (mWifiLock == null)
            mWifiLock = get_wifiManager(context).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, WIFI_LOCK_TAG);

        return mWifiLock;
    }

    private static PowerManager.WakeLock get_wakeLock(Context context) {
        if (mWakeLock == null)
            mWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    WAKE_LOCK_TAG);

        return mWakeLock;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo ni = get_connectivityManager(context).getActiveNetworkInfo();

        // All three conditions are required; a null NetworkInfo means there is no active network.
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            return true;
        } else
            return false;
    }

    /**
     * "WIFI" and "MOBILE" are the type names NetworkInfo reports. Wi-Fi also requires the radio to
     * be enabled.
     */
    public static boolean isConnectedInWifiOr3G(Context context) {
        NetworkInfo ni = get_connectivityManager(context).getActiveNetworkInfo();

        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            // Wi-Fi counts only with the radio enabled and the exact type name "WIFI", while
            // mobile is matched ignoring case; any other type, such as ETHERNET, returns false.
            if ((isWifiEnabled(context) && ConnectionUtils.getTypeConnectivite(context).equals("WIFI")) || ConnectionUtils.getTypeConnectivite(context).equalsIgnoreCase("mobile")) {
                return true;
            } else {
                return false;
            }
        } else
            return false;
    }

    public static String getTypeConnectivite(Context context) {
        // Stays empty when not connected, so callers can call equals on the result without a null
        // check.
        String typeName = "";

        if (isConnected(context)) {
            NetworkInfo ni = get_connectivityManager(context).getActiveNetworkInfo();
            typeName = ni.getTypeName();

        }

        return typeName;
    }

    @SuppressWarnings("deprecation")
    public static void enableWifi(Context context, Boolean isEnable) {
        get_wifiManager(context).setWifiEnabled(isEnable);
    }

    public static boolean isWifiEnabled(Context context) {
        return get_wifiManager(context).isWifiEnabled();
    }

    /**
     * Acquire and release are guarded by isHeld, so repeated acquires do not stack references and
     * unknown action codes change nothing. Exceptions are logged and swallowed, and the returned
     * value is the held state after the action.
     */
    public static boolean wifiLock(Context context, int lockAction) {

        try {
            switch (lockAction) {

                case WIFI_ACQUIRE:
                    if (!isWifiLocked(context)) {
                        get_wifiLock(context).acquire();
                    }

                    break;

                case WIFI_RELEASE:
                    if (isWifiLocked(context)) {
                        get_wifiLock(context).release();
                    }

                    break;

                default:
                    break;
            }

        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }

        return isWifiLocked(context);
    }

    public static boolean isWifiLocked(Context context) {
        return get_wifiLock(context).isHeld();
    }

    /**
     * Same pattern as wifiLock for the partial wake lock; it is acquired without a timeout, so it
     * stays held until a WAKE_RELEASE call.
     */
    public static boolean wakeLock(Context context, int lockAction) {

        try {
            switch (lockAction) {

                case WAKE_ACQUIRE:
                    if (!isWakeLocked(context)) {
                        get_wakeLock(context).acquire();
                    }

                    break;

                case WAKE_RELEASE:
                    if (isWakeLocked(context)) {
                        get_wakeLock(context).release();
                    }

                    break;

                default:
                    break;
            }

        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }

        return isWakeLocked(context);
    }

    public static boolean isWakeLocked(Context context) {
        return get_wakeLock(context).isHeld();
    }

}
