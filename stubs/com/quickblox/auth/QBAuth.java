// Stand-in for the QuickBlox chat SDK (not served): opens a REST session on the in-process server.
package com.quickblox.auth;

import android.os.Bundle;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.LocalServer;
import com.quickblox.core.QBEntityCallback;

public class QBAuth {
    public static void createSession(QBEntityCallback<QBSession> callback) {
        LocalServer server = LocalServer.get();
        QBSession session = new QBSession(LocalServer.newId());
        synchronized (server) {
            server.sessionToken = session.getToken();
            server.sessionUserId = null;
        }
        LocalServer.success(callback, session, new Bundle());
    }
}
