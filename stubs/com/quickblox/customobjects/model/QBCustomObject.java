// Stand-in for the QuickBlox chat SDK (not served): a custom object record (class name, owner, fields).
package com.quickblox.customobjects.model;

import java.util.HashMap;

public class QBCustomObject {
    private String className;
    private String customObjectId;
    private Integer userId;
    private final HashMap<String, Object> fields = new HashMap<>();

    public QBCustomObject() {
    }

    public QBCustomObject(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public String getCustomObjectId() {
        return customObjectId;
    }

    public void setCustomObjectId(String customObjectId) {
        this.customObjectId = customObjectId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public HashMap<String, Object> getFields() {
        return fields;
    }

    @Override
    public String toString() {
        return "QBCustomObject{" + className + " " + customObjectId + " user=" + userId + " " + fields + "}";
    }
}
