// Stand-in for the forecast.io Android client (not served): base reply carrying OK or FAIL.
package com.forecast.io.network.responses;

public class NetworkResponse implements INetworkResponse {
    public enum Status { OK, FAIL }

    private final Status status;

    public NetworkResponse(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
