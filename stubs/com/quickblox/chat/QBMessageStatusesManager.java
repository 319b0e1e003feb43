// Stand-in for the QuickBlox chat SDK (not served): delivered/read notifications of one chat connection.
package com.quickblox.chat;

import com.quickblox.chat.listeners.QBMessageStatusListener;
import com.quickblox.core.LocalServer;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class QBMessageStatusesManager {
    private final Set<QBMessageStatusListener> listeners = new CopyOnWriteArraySet<>();

    QBMessageStatusesManager() {
    }

    public void addMessageStatusListener(QBMessageStatusListener listener) {
        listeners.add(listener);
    }

    void notify(final String messageId, final String dialogId, final Integer userId, final boolean read) {
        for (final QBMessageStatusListener listener : listeners) {
            LocalServer.post(() -> {
                if (read) {
                    listener.processMessageRead(messageId, dialogId, userId);
                } else {
                    listener.processMessageDelivered(messageId, dialogId, userId);
                }
            });
        }
    }

    void clear() {
        listeners.clear();
    }
}
