// Stand-in for the QuickBlox chat SDK (not served): application settings kept in memory, with the app (context) the SDK runs in.
package com.quickblox.core;

import android.content.Context;

public class QBSettings {
    private static final QBSettings INSTANCE = new QBSettings();
    private Context context;
    private String applicationId;
    private String authKey;
    private String authSecret;
    private String accountKey;
    private String serverApiDomain;
    private String chatServerDomain;

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    /**
     * The QuickBlox SDK authenticates its server requests with these credentials, while this stub
     * only keeps them in memory.
     */
    public QBSettings init(Context context, String applicationId, String authKey, String authSecret) {
        this.context = context.getApplicationContext();
        this.applicationId = applicationId;
        this.authKey = authKey;
        this.authSecret = authSecret;
        return this;
    }

    public QBSettings setAccountKey(String accountKey) {
        this.accountKey = accountKey;
        return this;
    }

    public QBSettings setServerApiDomain(String serverApiDomain) {
        this.serverApiDomain = serverApiDomain;
        return this;
    }

    public QBSettings setChatServerDomain(String chatServerDomain) {
        this.chatServerDomain = chatServerDomain;
        return this;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getChatServerDomain() {
        return chatServerDomain;
    }

    public Context getContext() {
        return context;
    }
}
