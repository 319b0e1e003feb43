// Stand-in for the QuickBlox chat SDK (not served): incoming message listener of a chat.
package com.quickblox.chat.listeners;

import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.model.QBChatMessage;

public interface QBMessageListener<T> {
    void processMessage(T chat, QBChatMessage message);

    void processError(T chat, QBChatException error, QBChatMessage originMessage);
}
