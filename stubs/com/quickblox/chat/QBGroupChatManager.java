// Stand-in for the QuickBlox chat SDK (not served): creates dialogs and the room handles of one chat connection.
package com.quickblox.chat;

import android.os.Bundle;

import com.quickblox.chat.listeners.QBGroupChatManagerListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.LocalServer;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.QBSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class QBGroupChatManager {
    private final QBChatService service;
    private final Map<String, QBGroupChat> chats = new HashMap<>();
    private final Set<QBGroupChatManagerListener> listeners = new CopyOnWriteArraySet<>();

    QBGroupChatManager(QBChatService service) {
        this.service = service;
    }

    public void addGroupChatManagerListener(QBGroupChatManagerListener listener) {
        listeners.add(listener);
    }

    public void createDialog(QBDialog dialog, QBEntityCallback<QBDialog> callback) {
        if (!service.isLoggedIn()) {
            LocalServer.error(callback, "You are not logged in chat");
            return;
        }
        QBDialog stored = new QBDialog();
        stored.setDialogId(LocalServer.newId());
        stored.setName(dialog.getName());
        stored.setType(dialog.getType());
        stored.setUserId(service.user.getId());
        String domain = QBSettings.getInstance().getChatServerDomain();
        // The room JID has the QuickBlox form of application id, underscore, dialog id, then
        // "@muc." and the chat domain; with no chat domain set, this stub falls back to localhost,
        // where QuickBlox would use its own chat domain.
        stored.setRoomJid(QBSettings.getInstance().getApplicationId() + "_" + stored.getDialogId() + "@muc." + (domain == null ? "localhost" : domain));
        LocalServer server = LocalServer.get();
        synchronized (server) {
            server.dialogs.add(stored);
            server.messages.put(stored.getDialogId(), new ArrayList<QBChatMessage>());
        }
        LocalServer.success(callback, stored, new Bundle());
    }

    public synchronized QBGroupChat createGroupChat(String roomJid) {
        QBGroupChat chat = chats.get(roomJid);
        if (chat == null) {
            chat = new QBGroupChat(service, Objects.requireNonNull(roomJid, "roomJid"));
            chats.put(roomJid, chat);
            for (final QBGroupChatManagerListener listener : listeners) {
                final QBGroupChat created = chat;
                LocalServer.post(() -> listener.chatCreated(created));
            }
        }
        return chat;
    }

    synchronized void leaveAll() {
        for (QBGroupChat chat : chats.values()) {
            chat.leave();
        }
    }

    synchronized void clear() {
        chats.clear();
        listeners.clear();
    }
}
