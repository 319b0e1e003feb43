// Stand-in for the QuickBlox chat SDK (not served): an occupant's presence in a room.
package com.quickblox.chat.model;

public class QBPresence {
    public enum Type { online, offline }

    private final Integer userId;
    private final Type type;

    public QBPresence(Integer userId, Type type) {
        this.userId = userId;
        this.type = type;
    }

    public Integer getUserId() {
        return userId;
    }

    public Type getType() {
        return type;
    }
}
