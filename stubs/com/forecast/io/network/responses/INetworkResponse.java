// Stand-in for the forecast.io Android client (not served): a network reply with a status.
package com.forecast.io.network.responses;

public interface INetworkResponse {
    NetworkResponse.Status getStatus();
}
