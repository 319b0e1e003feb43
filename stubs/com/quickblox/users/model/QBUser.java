// Stand-in for the QuickBlox chat SDK (not served): a user account.
package com.quickblox.users.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A plain user bean; tags start as an empty list, and setTags copies its argument, so later
 * changes to the caller's collection do not reach the user.
 */
public class QBUser {
    private Integer id;
    private String login;
    private String password;
    private String fullName;
    private List<String> tags = new ArrayList<>();
    private Integer fileId;

    public QBUser() {
    }

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(Collection<String> tags) {
        this.tags = new ArrayList<>(tags);
    }

    public Integer getFileId() {
        return fileId;
    }

    public void setFileId(Integer fileId) {
        this.fileId = fileId;
    }

    @Override
    public String toString() {
        return "QBUser{id=" + id + ", login=" + login + ", fullName=" + fullName + "}";
    }
}
