// Stand-in for the QuickBlox chat SDK (not served): dialog types.
package com.quickblox.chat.model;

public enum QBDialogType {
    PUBLIC_GROUP, GROUP, PRIVATE
}
