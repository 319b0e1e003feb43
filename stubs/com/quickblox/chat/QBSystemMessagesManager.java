// Stand-in for the QuickBlox chat SDK (not served): system messages between connected users (sent to the recipient's connections).
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBSystemMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.LocalServer;

import org.jivesoftware.smack.SmackException;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class QBSystemMessagesManager {
    private final QBChatService service;
    private final Set<QBSystemMessageListener> listeners = new CopyOnWriteArraySet<>();

    QBSystemMessagesManager(QBChatService service) {
        this.service = service;
    }

    public void addSystemMessageListener(QBSystemMessageListener listener) {
        listeners.add(listener);
    }

    public void sendSystemMessage(QBChatMessage message) throws SmackException.NotConnectedException {
        if (!service.isLoggedIn()) {
            throw new SmackException.NotConnectedException("not logged in");
        }
        message.setSenderId(service.user.getId());
        message.setDateSent(System.currentTimeMillis() / 1000);
        List<QBSystemMessagesManager> recipients = new ArrayList<>();
        LocalServer server = LocalServer.get();
        synchronized (server) {
            for (QBChatService connection : server.connected) {
                if (connection.user.getId().equals(message.getRecipientId())) {
                    recipients.add(connection.getSystemMessagesManager());
                }
            }
        }
        QBChatService.debug("system message " + message);
        for (QBSystemMessagesManager recipient : recipients) {
            for (final QBSystemMessageListener listener : recipient.listeners) {
                final QBChatMessage copy = new QBChatMessage(message);
                LocalServer.post(() -> listener.processMessage(copy));
            }
        }
    }

    void clear() {
        listeners.clear();
    }
}
