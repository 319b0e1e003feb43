// Stand-in for the QuickBlox chat SDK (not served): push channels.
package com.quickblox.messages.model;

public enum QBNotificationChannel {
    GCM, APNS
}
