/*
 * Initialises the Facebook SDK with the given context, then, with that same context, activates app
 * event logging and starts an asynchronous request for deferred app link data.
 */
package fr.valretro.utility;

import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;

public class FacebookUtils {

    /**
     * Initialisation for facebook
     */
    public static void init(Context context) {
        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(context);
        AppLinkData.fetchDeferredAppLinkData(context, new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

            }
        });
    }

}
