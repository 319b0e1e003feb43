// Stand-in for the QuickBlox chat SDK (not served): one chat connection of a user to the in-process server; getInstance() is the app's, new QBChatService() another participant's.
package com.quickblox.chat;

import android.os.Bundle;
import android.util.Log;

import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.LocalServer;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.ConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class QBChatService {
    private static boolean debugEnabled;
    private static ConfigurationBuilder configurationBuilder;
    private final Set<ConnectionListener> connectionListeners = new CopyOnWriteArraySet<>();
    private final QBGroupChatManager groupChatManager = new QBGroupChatManager(this);
    private final QBMessageStatusesManager messageStatusesManager = new QBMessageStatusesManager();
    private final QBSystemMessagesManager systemMessagesManager = new QBSystemMessagesManager(this);
    private boolean reconnectionAllowed = true;
    volatile QBUser user;

    public static QBChatService getInstance() {
        LocalServer server = LocalServer.get();
        synchronized (server) {
            if (server.defaultChatService == null) {
                server.defaultChatService = new QBChatService();
            }
            return server.defaultChatService;
        }
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    static void debug(String text) {
        if (debugEnabled) {
            Log.d("QBChatService", text);
        }
    }

    /**
     * The flag is stored but nothing reads it in this stub, unlike the QuickBlox SDK, where it
     * turns automatic reconnection on or off.
     */
    public void setReconnectionAllowed(boolean allowed) {
        reconnectionAllowed = allowed;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public void login(QBUser loginUser, QBEntityCallback<Void> callback) {
        LocalServer server = LocalServer.get();
        synchronized (server) {
            QBUser stored = server.findUser(loginUser.getId(), loginUser.getLogin());
            if (isLoggedIn()) {
                LocalServer.error(callback, "You have already logged in chat");
                return;
            }
            if (stored == null || !stored.getPassword().equals(loginUser.getPassword())) {
                LocalServer.error(callback, "Not authorized");
                return;
            }
            user = LocalServer.publicCopy(stored);
            server.connected.add(this);
        }
        debug("login " + user);
        for (final ConnectionListener listener : connectionListeners) {
            LocalServer.post(() -> {
                // This stub passes null where Smack's ConnectionListener receives the
                // XMPPConnection, and the resumed flag is always false.
                listener.connected(null);
                listener.authenticated(null, false);
            });
        }
        LocalServer.success(callback, null, new Bundle());
    }

    public void logout(QBEntityCallback<Void> callback) {
        if (!isLoggedIn()) {
            LocalServer.error(callback, "You are not logged in chat");
            return;
        }
        disconnect();
        LocalServer.success(callback, null, new Bundle());
    }

    public void destroy() {
        if (isLoggedIn()) {
            disconnect();
        }
        groupChatManager.clear();
        messageStatusesManager.clear();
        systemMessagesManager.clear();
    }

    private void disconnect() {
        groupChatManager.leaveAll();
        LocalServer server = LocalServer.get();
        synchronized (server) {
            server.connected.remove(this);
            user = null;
        }
        for (final ConnectionListener listener : connectionListeners) {
            LocalServer.post(listener::connectionClosed);
        }
    }

    public QBGroupChatManager getGroupChatManager() {
        return groupChatManager;
    }

    public QBMessageStatusesManager getMessageStatusesManager() {
        return messageStatusesManager;
    }

    public QBSystemMessagesManager getSystemMessagesManager() {
        return systemMessagesManager;
    }

    public void getChatDialogs(QBDialogType type, QBRequestGetBuilder request, QBEntityCallback<ArrayList<QBDialog>> callback) {
        LocalServer server = LocalServer.get();
        ArrayList<QBDialog> found = new ArrayList<>();
        synchronized (server) {
            for (QBDialog dialog : server.dialogs) {
                Map<String, Object> fields = new HashMap<>();
                fields.put("_id", dialog.getDialogId());
                fields.put("name", dialog.getName());
                fields.put("user_id", dialog.getUserId());
                if ((type == null || type == dialog.getType()) && request.matches(fields)) {
                    found.add(dialog);
                }
            }
        }
        Bundle params = new Bundle();
        params.putInt("total_entries", found.size());
        LocalServer.success(callback, new ArrayList<>(found.subList(0, Math.min(found.size(), request.getLimit()))), params);
    }

    public void getDialogMessages(QBDialog dialog, QBRequestGetBuilder request, QBEntityCallback<ArrayList<QBChatMessage>> callback) {
        LocalServer server = LocalServer.get();
        ArrayList<QBChatMessage> found = new ArrayList<>();
        int total = 0;
        synchronized (server) {
            List<QBChatMessage> history = server.messages.get(dialog.getDialogId());
            if (history == null) {
                LocalServer.error(callback, "Dialog not found");
                return;
            }
            for (QBChatMessage message : history) {
                Map<String, Object> fields = new HashMap<>(message.getProperties());
                fields.put("_id", message.getId());
                fields.put("sender_id", message.getSenderId());
                if (request.matches(fields) && ++total <= request.getLimit()) {
                    found.add(new QBChatMessage(message));
                }
            }
        }
        Bundle params = new Bundle();
        params.putInt("total_entries", total);
        LocalServer.success(callback, found, params);
    }

    public static void setConfigurationBuilder(ConfigurationBuilder builder) {
        configurationBuilder = builder;
    }

    public static class ConfigurationBuilder {
        private int socketTimeout;

        /**
         * The timeout is stored but never applied in this stub, whereas the QuickBlox SDK sets it
         * on the chat socket.
         */
        public ConfigurationBuilder setSocketTimeout(int seconds) {
            socketTimeout = seconds;
            return this;
        }
    }
}
