// Stand-in for the QuickBlox chat SDK (not served): a chat or system message; its id is set at construction and defines equality.
package com.quickblox.chat.model;

import com.quickblox.core.LocalServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class QBChatMessage {
    private final String id;
    private String body;
    private String dialogId;
    private Integer senderId;
    private Integer recipientId;
    private long dateSent;
    private boolean markable;
    private final Map<String, String> properties = new HashMap<>();
    private Collection<Integer> readIds;
    private Collection<Integer> deliveredIds;

    public QBChatMessage() {
        id = LocalServer.newId();
    }

    public QBChatMessage(QBChatMessage other) {
        id = other.id;
        body = other.body;
        dialogId = other.dialogId;
        senderId = other.senderId;
        recipientId = other.recipientId;
        dateSent = other.dateSent;
        markable = other.markable;
        properties.putAll(other.properties);
        readIds = other.readIds == null ? null : new ArrayList<>(other.readIds);
        deliveredIds = other.deliveredIds == null ? null : new ArrayList<>(other.deliveredIds);
    }

    public String getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public Integer getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Integer recipientId) {
        this.recipientId = recipientId;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public boolean isMarkable() {
        return markable;
    }

    public void setMarkable(boolean markable) {
        this.markable = markable;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public Collection<Integer> getReadIds() {
        return readIds;
    }

    public void setReadIds(Collection<Integer> readIds) {
        this.readIds = readIds;
    }

    public Collection<Integer> getDeliveredIds() {
        return deliveredIds;
    }

    public void setDeliveredIds(Collection<Integer> deliveredIds) {
        this.deliveredIds = deliveredIds;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QBChatMessage && id.equals(((QBChatMessage) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "QBChatMessage{id=" + id + ", dialogId=" + dialogId + ", senderId=" + senderId + ", body=" + body
                + ", properties=" + properties + ", deliveredIds=" + deliveredIds + ", readIds=" + readIds + "}";
    }
}
