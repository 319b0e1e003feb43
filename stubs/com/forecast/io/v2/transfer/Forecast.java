// Stand-in for the forecast.io Android client (not served): the parsed forecast ("currently" data point).
package com.forecast.io.v2.transfer;

public class Forecast {
    private final DataPoint currently;

    public Forecast(DataPoint currently) {
        this.currently = currently;
    }

    public DataPoint getCurrently() {
        return currently;
    }

    public static class DataPoint {
        private final double temperature;
        private final String icon;

        public DataPoint(double temperature, String icon) {
            this.temperature = temperature;
            this.icon = icon;
        }

        public double getTemperature() {
            return temperature;
        }

        public String getIcon() {
            return icon;
        }
    }
}
