// Stand-in for the QuickBlox chat SDK (not served): a chat error.
package com.quickblox.chat.exception;

public class QBChatException extends Exception {
    public QBChatException(String message) {
        super(message);
    }
}
