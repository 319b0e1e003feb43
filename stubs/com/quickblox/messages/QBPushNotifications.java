// Stand-in for the QuickBlox chat SDK (not served): push subscriptions kept by the in-process server (one per device and channel).
package com.quickblox.messages;

import android.os.Bundle;
import android.text.TextUtils;

import com.quickblox.core.LocalServer;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.messages.model.QBSubscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class QBPushNotifications {
    /**
     * Unlike the QuickBlox SDK, the subscription is only stored in process memory and is not
     * registered with QuickBlox servers.
     */
    public static void createSubscription(QBSubscription subscription, QBEntityCallback<ArrayList<QBSubscription>> callback) {
        LocalServer server = LocalServer.get();
        synchronized (server) {
            if (server.sessionToken == null || TextUtils.isEmpty(subscription.getRegistrationID())) {
                LocalServer.error(callback, server.sessionToken == null ? "Token is required" : "registration id is required");
                return;
            }
            for (Iterator<QBSubscription> it = server.subscriptions.iterator(); it.hasNext(); ) {
                QBSubscription old = it.next();
                if (old.getNotificationChannel() == subscription.getNotificationChannel() && TextUtils.equals(old.getDeviceUdid(), subscription.getDeviceUdid())) {
                    it.remove();
                }
            }
            subscription.setUserId(server.sessionUserId);
            server.subscriptions.add(subscription);
        }
        LocalServer.success(callback, new ArrayList<>(Collections.singletonList(subscription)), new Bundle());
    }
}
