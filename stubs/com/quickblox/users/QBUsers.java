// Stand-in for the QuickBlox chat SDK (not served): user accounts on the in-process server.
package com.quickblox.users;

import android.os.Bundle;

import com.quickblox.core.LocalServer;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Serves user lookup, sign-up, sign-in and tag search from the shared LocalServer, guarding its
 * user map with the server's lock and answering through the callback with LocalServer.publicCopy
 * results. Sign-in needs an existing session token and a matching password, then records the
 * signed-in user; tag search counts pages from one and clamps the returned slice to the matches.
 */
public class QBUsers {
    public static void getUserByLogin(String login, QBEntityCallback<QBUser> callback) {
        QBUser user = LocalServer.get().findUser(null, login);
        if (user == null) {
            LocalServer.error(callback, "Entity you are looking for was not found.");
        } else {
            LocalServer.success(callback, LocalServer.publicCopy(user), new Bundle());
        }
    }

    public static void signUp(QBUser user, QBEntityCallback<QBUser> callback) {
        LocalServer server = LocalServer.get();
        QBUser stored;
        synchronized (server) {
            if (user.getLogin() == null || user.getPassword() == null) {
                LocalServer.error(callback, "login and password are required");
                return;
            }
            if (server.findUser(null, user.getLogin()) != null) {
                LocalServer.error(callback, "login has already been taken");
                return;
            }
            stored = LocalServer.publicCopy(user);
            stored.setId(server.nextNumber());
            stored.setPassword(user.getPassword());
            server.users.put(stored.getId(), stored);
        }
        LocalServer.success(callback, LocalServer.publicCopy(stored), new Bundle());
    }

    public static void signIn(QBUser user, QBEntityCallback<QBUser> callback) {
        LocalServer server = LocalServer.get();
        QBUser stored;
        synchronized (server) {
            stored = server.findUser(user.getId(), user.getLogin());
            if (stored == null || server.sessionToken == null || !stored.getPassword().equals(user.getPassword())) {
                LocalServer.error(callback, "Unauthorized");
                return;
            }
            server.sessionUserId = stored.getId();
        }
        LocalServer.success(callback, LocalServer.publicCopy(stored), new Bundle());
    }

    public static void getUsersByTags(Collection<String> tags, QBPagedRequestBuilder paging, QBEntityCallback<ArrayList<QBUser>> callback) {
        LocalServer server = LocalServer.get();
        ArrayList<QBUser> found = new ArrayList<>();
        synchronized (server) {
            for (QBUser user : server.users.values()) {
                if (!Collections.disjoint(user.getTags(), tags)) {
                    found.add(LocalServer.publicCopy(user));
                }
            }
        }
        int from = Math.min(found.size(), (paging.getPage() - 1) * paging.getPerPage());
        Bundle params = new Bundle();
        params.putInt("current_page", paging.getPage());
        params.putInt("per_page", paging.getPerPage());
        params.putInt("total_entries", found.size());
        LocalServer.success(callback, new ArrayList<>(found.subList(from, Math.min(found.size(), from + paging.getPerPage()))), params);
    }
}
