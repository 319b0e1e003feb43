// Stand-in for the QuickBlox chat SDK (not served): custom object tables on the in-process server; objects belong to the signed-in user.
package com.quickblox.customobjects;

import android.os.Bundle;

import com.quickblox.core.LocalServer;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.customobjects.model.QBCustomObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QBCustomObjects {
    /**
     * Unlike the QuickBlox SDK, no request reaches QuickBlox servers. Matching runs over this
     * process's LocalServer list, and the callback is still posted to run later on the main
     * thread.
     */
    public static void getObjects(String className, QBRequestGetBuilder request, QBEntityCallback<ArrayList<QBCustomObject>> callback) {
        ArrayList<QBCustomObject> found = new ArrayList<>();
        LocalServer server = LocalServer.get();
        synchronized (server) {
            for (QBCustomObject object : server.customObjects) {
                Map<String, Object> fields = new HashMap<>(object.getFields());
                fields.put("_id", object.getCustomObjectId());
                fields.put("user_id", object.getUserId());
                if (object.getClassName().equals(className) && request.matches(fields) && found.size() < request.getLimit()) {
                    found.add(copy(object));
                }
            }
        }
        LocalServer.success(callback, found, new Bundle());
    }

    public static void createObject(QBCustomObject object, QBEntityCallback<QBCustomObject> callback) {
        QBCustomObject stored = copy(object);
        LocalServer server = LocalServer.get();
        synchronized (server) {
            if (server.sessionUserId == null) {
                LocalServer.error(callback, "A signed-in user is required");
                return;
            }
            stored.setCustomObjectId(LocalServer.newId());
            stored.setUserId(server.sessionUserId);
            server.customObjects.add(stored);
        }
        LocalServer.success(callback, copy(stored), new Bundle());
    }

    public static void updateObject(QBCustomObject object, QBEntityCallback<QBCustomObject> callback) {
        LocalServer server = LocalServer.get();
        synchronized (server) {
            for (QBCustomObject stored : server.customObjects) {
                if (stored.getCustomObjectId().equals(object.getCustomObjectId())) {
                    if (!stored.getUserId().equals(server.sessionUserId)) {
                        break;
                    }
                    stored.getFields().putAll(object.getFields());
                    LocalServer.success(callback, copy(stored), new Bundle());
                    return;
                }
            }
        }
        LocalServer.error(callback, "No object " + object.getCustomObjectId() + " of the signed-in user");
    }

    private static QBCustomObject copy(QBCustomObject object) {
        QBCustomObject copy = new QBCustomObject(object.getClassName());
        copy.setCustomObjectId(object.getCustomObjectId());
        copy.setUserId(object.getUserId());
        copy.getFields().putAll(object.getFields());
        return copy;
    }
}
