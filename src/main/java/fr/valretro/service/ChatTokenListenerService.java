/*
 * When the instance ID token is refreshed, re-registers for GCM through QuickBloxUtils, but only
 * if Google Play services is available.
 */
package fr.valretro.service;

import com.google.android.gms.iid.InstanceIDListenerService;

import fr.valretro.utility.QuickBloxUtils;

public class ChatTokenListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        if (QuickBloxUtils.isGooglePlayServiceAvailable(this))
            QuickBloxUtils.registerForGcm(getApplicationContext());
    }
}
