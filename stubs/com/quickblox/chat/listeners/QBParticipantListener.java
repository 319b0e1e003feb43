// Stand-in for the QuickBlox chat SDK (not served): room presence listener.
package com.quickblox.chat.listeners;

import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.model.QBPresence;

public interface QBParticipantListener {
    void processPresence(QBGroupChat groupChat, QBPresence presence);
}
