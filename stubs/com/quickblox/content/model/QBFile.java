// Stand-in for the QuickBlox chat SDK (not served): a stored file record.
package com.quickblox.content.model;

public class QBFile {
    private final Integer id;

    public QBFile(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

}
