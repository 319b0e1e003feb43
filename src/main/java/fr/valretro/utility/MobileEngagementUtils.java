/*
 * Wraps the Azure Mobile Engagement agent. init configures it from string resources, and
 * sendCapptainId reports a device identifier as app info. getDeviceId blocks until the agent's
 * asynchronous callback fills a shared static field or a retry limit is hit. The cached id, the
 * callback and the attempt counter are static, so every caller shares them.
 */
package fr.valretro.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.microsoft.azure.engagement.EngagementAgent;
import com.microsoft.azure.engagement.EngagementConfiguration;

import fr.valretro.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MobileEngagementUtils {

	private static final String DEFAULT_DEVICE_ID = "___";
	private static final int NB_MAX_TEST_GET_DEVICE_ID = 10; // nb than onResult(String) is not called
	private static volatile String capptainDeviceId = null;
	private static EngagementAgent.Callback<String> capptainCallBack = null;

	private static int nbTestGetDeviceId = 0;

	public static void init(Context context) {
		EngagementConfiguration config = new EngagementConfiguration();
		config.setConnectionString("Endpoint=" + context.getResources().getString(R.string.MOBILE_ENGAGEMENT_ENDPOINT) +
				";AppId=" + context.getResources().getString(R.string.MOBILE_ENGAGEMENT_APP_ID) +
				";SdkKey=" + context.getResources().getString(R.string.MOBILE_ENGAGEMENT_SDK_KEY));
		config.setLazyAreaLocationReport(true);
		config.setRealtimeLocationReport(true);

		EngagementAgent.getInstance(context).init(config);
	}

	public static void sendCapptainId(Context context){
		// A stored id, when present, is sent as is. Otherwise one is derived below and is not
		// written back, so it is derived again on each call.
		SharedPreferences prefs = context.getSharedPreferences("capptain.deviceid", Context.MODE_PRIVATE);
		String capptainId = prefs.getString("deviceID", null);

		if(capptainId == null) {
			String androidID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			if(androidID != null){
				try {
					final MessageDigest digest = MessageDigest.getInstance("MD5");
					digest.update((Build.BRAND + Build.MODEL + androidID).getBytes());
					final byte[] data = digest.digest();
					final StringBuilder builder = new StringBuilder(data.length * 2);
					for (int i = 0; i < data.length; i++)
					{
						// Pads each byte to two lowercase hex digits, so 0x0A gives 0a and -1
						// (0xFF) gives ff. The 16-byte MD5 digest therefore always yields 32
						// characters.
						if ((data[i] & 0xFF) < 0x10)
							builder.append("0");
						builder.append(Integer.toString(data[i] & 0xFF, 0x10));
					}
					capptainId = builder.toString();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
			}
		}
		// Stays null if ANDROID_ID is null or MD5 is unavailable, and then nothing is sent.
		if(capptainId != null) {
			Bundle bundle = new Bundle();
			bundle.putString("uid_capp", capptainId);
			EngagementAgent.getInstance(context).sendAppInfo(bundle);
		}
	}

	public static synchronized String getDeviceId(Context context){
		if(capptainDeviceId == null){
			// The counter only grows. After 11 sleeps of 100 ms (about 1.1 s, counted across all
			// calls), every later call returns the default at once unless the callback has since
			// delivered an id.
			if(nbTestGetDeviceId > NB_MAX_TEST_GET_DEVICE_ID) {
				return DEFAULT_DEVICE_ID;
			}else {
				nbTestGetDeviceId ++;
				// The request is issued only once, because getCapptainCallBack stores the
				// callback. Later attempts only wait for onResult to set the volatile field.
				if(capptainCallBack == null) {
					EngagementAgent.getInstance(context).getDeviceId(getCapptainCallBack());
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return getDeviceId(context);
			}
		}
		return capptainDeviceId;
	}

	private static EngagementAgent.Callback<String> getCapptainCallBack(){
		if(capptainCallBack == null) {
			capptainCallBack = new EngagementAgent.Callback<String>() {
				@Override
				public void onResult(String s) {
					capptainDeviceId = s;
				}
			};
		}
		return capptainCallBack;
	}
}
