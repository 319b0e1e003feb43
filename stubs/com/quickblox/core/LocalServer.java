// Stand-in for the QuickBlox chat SDK (not served): the in-process server that every participant of the process shares.
package com.quickblox.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.customobjects.model.QBCustomObject;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class LocalServer {
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static LocalServer current = new LocalServer();

    public final Map<Integer, QBUser> users = new LinkedHashMap<>();
    public final List<QBDialog> dialogs = new ArrayList<>();
    public final Map<String, List<QBChatMessage>> messages = new HashMap<>();
    public final Map<String, Set<QBGroupChat>> occupants = new HashMap<>();
    public final Map<String, Set<Integer>> members = new HashMap<>();
    public final Set<QBChatService> connected = new LinkedHashSet<>();
    public final List<QBCustomObject> customObjects = new ArrayList<>();
    public final Map<Integer, byte[]> files = new HashMap<>();
    public final List<QBSubscription> subscriptions = new ArrayList<>();
    public String sessionToken;
    public Integer sessionUserId;
    public QBChatService defaultChatService;
    private int lastNumber;

    public static synchronized LocalServer get() {
        return current;
    }

    /** Forgets every user, dialog, message, object, file and connection of the process. */
    public static synchronized void reset() {
        current = new LocalServer();
    }

    public synchronized int nextNumber() {
        return ++lastNumber;
    }

    public static String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, SEQUENCE.incrementAndGet());
    }

    public synchronized QBUser findUser(Integer id, String login) {
        for (QBUser user : users.values()) {
            if (id != null ? id.equals(user.getId()) : user.getLogin().equals(login)) {
                return user;
            }
        }
        return null;
    }

    public static QBUser publicCopy(QBUser user) {
        QBUser copy = new QBUser(user.getLogin(), null);
        copy.setId(user.getId());
        copy.setFullName(user.getFullName());
        copy.setTags(user.getTags());
        copy.setFileId(user.getFileId());
        return copy;
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static <T> void success(final QBEntityCallback<T> callback, final T result, final Bundle params) {
        if (callback != null) {
            post(() -> callback.onSuccess(result, params));
        }
    }

    public static void error(final QBEntityCallback<?> callback, final String message) {
        if (callback != null) {
            post(() -> callback.onError(new QBResponseException(message)));
        }
    }
}
