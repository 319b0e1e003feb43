// Stand-in for the QuickBlox chat SDK (not served): a REST session.
package com.quickblox.auth.model;

public class QBSession {
    private final String token;

    public QBSession(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

}
