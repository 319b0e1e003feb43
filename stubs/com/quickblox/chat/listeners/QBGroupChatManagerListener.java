// Stand-in for the QuickBlox chat SDK (not served): group chat creation listener.
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBGroupChat;

public interface QBGroupChatManagerListener {
    void chatCreated(QBGroupChat groupChat);
}
