// Stand-in for the Azure Mobile Engagement SDK (not served): local agent, no network; device id kept in SharedPreferences.
package com.microsoft.azure.engagement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class EngagementAgent {

    public interface Callback<T> {
        void onResult(T result);
    }

    private static EngagementAgent instance;

    private final Context context;
    private EngagementConfiguration configuration;
    private String currentActivity;
    private final Set<String> jobs = new HashSet<>();
    private final Bundle appInfo = new Bundle();

    private EngagementAgent(Context context) {
        this.context = context;
    }

    public static synchronized EngagementAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app)
            instance = new EngagementAgent(app);
        return instance;
    }

    public synchronized void init(EngagementConfiguration configuration) {
        this.configuration = configuration;
    }

    public synchronized void startActivity(Activity activity, String name, Bundle extras) {
        currentActivity = name;
    }

    public synchronized void endActivity() {
        currentActivity = null;
    }

    /**
     * Drops the event in this stub, unlike the Azure Mobile Engagement SDK, which reports it to
     * its backend.
     */
    public void sendEvent(String name, Bundle extras) {
    }

    /**
     * Jobs, activities and app info are only held in memory here and never reported, as the SDK
     * would report them.
     */
    public synchronized void startJob(String name, Bundle extras) {
        jobs.add(name);
    }

    public synchronized void endJob(String name) {
        jobs.remove(name);
    }

    public synchronized void sendAppInfo(Bundle info) {
        appInfo.putAll(info);
    }

    /** Delivers the id synchronously on the calling thread: MD5 of brand + model + ANDROID_ID, else a kept random id. */
    public void getDeviceId(Callback<String> callback) {
        String id;
        synchronized (this) {
            SharedPreferences prefs = context.getSharedPreferences("engagement.agent", Context.MODE_PRIVATE);
            id = prefs.getString("deviceId", null);
            if (id == null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                try {
                    if (androidId != null)
                        id = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                                .digest((Build.BRAND + Build.MODEL + androidId).getBytes())));
                } catch (NoSuchAlgorithmException ignored) {
                }
                if (id == null)
                    id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("deviceId", id).apply();
            }
        }
        callback.onResult(id);
    }
}
