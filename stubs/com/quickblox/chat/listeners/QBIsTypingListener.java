// Stand-in for the QuickBlox chat SDK (not served): typing notification listener of a chat.
package com.quickblox.chat.listeners;

public interface QBIsTypingListener<T> {
    void processUserIsTyping(T chat, Integer userId);

    void processUserStopTyping(T chat, Integer userId);
}
