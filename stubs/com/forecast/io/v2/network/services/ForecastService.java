// Stand-in for the forecast.io Android client (not served): GET <base><key>/<lat>,<lng>,<time>, base from system property "forecast.io.url".
package com.forecast.io.v2.network.services;

import com.forecast.io.network.responses.NetworkResponse;
import com.forecast.io.utilities.IOUtils;
import com.forecast.io.v2.transfer.Forecast;
import com.forecast.io.v2.transfer.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

public class ForecastService {
    public static final String BASE_URL_PROPERTY = "forecast.io.url";
    public static final String DEFAULT_BASE_URL = "http://localhost:8089/forecast/";

    public static class Builder {
        private final String apiKey;
        private LatLng latLng;

        public Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }
    }

    public static class Request {
        private final String apiKey;
        private final LatLng latLng;

        public Request(Builder builder) {
            apiKey = builder.apiKey;
            latLng = builder.latLng;
        }

        private String getUrl() {
            // The base address comes from a system property in this stub, unlike the forecast.io
            // client, which calls the forecast.io API itself.
            String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
            return (base.endsWith("/") ? base : base + "/") + apiKey + "/"
                    + BigDecimal.valueOf(latLng.getLatitude()).toPlainString() + ","
                    + BigDecimal.valueOf(latLng.getLongitude()).toPlainString() + "," + latLng.getTime();
        }

        /** Blocking GET; a FAIL response on any I/O, HTTP or parse error. */
        public NetworkResponse execute() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(getUrl()).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return new NetworkResponse(NetworkResponse.Status.FAIL);
                JSONObject json = new JSONObject(IOUtils.toString(connection.getInputStream()));
                if (json.has("error"))
                    return new NetworkResponse(NetworkResponse.Status.FAIL);
                // Only the currently block's temperature and icon are read in this stub, though a
                // forecast.io reply also has hourly and daily blocks.
                JSONObject currently = json.getJSONObject("currently");
                return new Response(new Forecast(new Forecast.DataPoint(
                        currently.getDouble("temperature"), currently.getString("icon"))));
            } catch (IOException | JSONException | RuntimeException e) {
                return new NetworkResponse(NetworkResponse.Status.FAIL);
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }
    }

    public static class Response extends NetworkResponse {
        private final Forecast forecast;

        public Response(Forecast forecast) {
            super(Status.OK);
            this.forecast = forecast;
        }

        public Forecast getForecast() {
            return forecast;
        }
    }
}
