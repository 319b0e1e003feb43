// Stand-in for the QuickBlox chat SDK (not served): paging of user queries.
package com.quickblox.core.request;

public class QBPagedRequestBuilder {
    private int page = 1;
    private int perPage = 10;

    public QBPagedRequestBuilder setPage(int page) {
        this.page = page;
        return this;
    }

    public QBPagedRequestBuilder setPerPage(int perPage) {
        this.perPage = perPage;
        return this;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }
}
