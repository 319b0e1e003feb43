// Stand-in for the forecast.io Android client (not served): runs a forecast request off the main thread.
package com.forecast.io.toolbox;

import android.os.AsyncTask;

import com.forecast.io.network.responses.INetworkResponse;
import com.forecast.io.v2.network.services.ForecastService;

public class NetworkServiceTask extends AsyncTask<ForecastService.Request, Void, INetworkResponse> {

    @Override
    protected INetworkResponse doInBackground(ForecastService.Request... requests) {
        return requests.length == 0 || requests[0] == null ? null : requests[0].execute();
    }
}
