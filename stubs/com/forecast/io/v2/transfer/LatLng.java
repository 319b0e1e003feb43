// Stand-in for the forecast.io Android client (not served): a point plus a time (epoch seconds).
package com.forecast.io.v2.transfer;

public class LatLng {
    private final double latitude;
    private final double longitude;
    private final long time;

    public LatLng(Builder builder) {
        latitude = builder.latitude;
        longitude = builder.longitude;
        time = builder.time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    public static class Builder {
        private double latitude;
        private double longitude;
        private long time;

        public Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setTime(long time) {
            this.time = time;
            return this;
        }
    }
}
