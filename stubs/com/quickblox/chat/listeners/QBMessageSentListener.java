// Stand-in for the QuickBlox chat SDK (not served): sent message listener of a chat.
package com.quickblox.chat.listeners;

import com.quickblox.chat.model.QBChatMessage;

public interface QBMessageSentListener<T> {
    void processMessageSent(T chat, QBChatMessage message);

    void processMessageFailed(T chat, QBChatMessage message);
}
