// Stand-in for the QuickBlox chat SDK (not served): error handed to QBEntityCallback.onError.
package com.quickblox.core.exception;

public class QBResponseException extends Exception {
    public QBResponseException(String message) {
        super(message);
    }
}
