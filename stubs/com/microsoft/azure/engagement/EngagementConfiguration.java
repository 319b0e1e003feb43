// Stand-in for the Azure Mobile Engagement SDK (not served): agent configuration holder.
package com.microsoft.azure.engagement;

public class EngagementConfiguration {
    private String connectionString;
    private boolean lazyAreaLocationReport;
    private boolean realtimeLocationReport;

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public void setLazyAreaLocationReport(boolean enabled) {
        lazyAreaLocationReport = enabled;
    }

    public void setRealtimeLocationReport(boolean enabled) {
        realtimeLocationReport = enabled;
    }
}
