// Stand-in for the QuickBlox chat SDK (not served): a push subscription of a device.
package com.quickblox.messages.model;

/**
 * Holds a device's push subscription details (channel, device id, registration id, environment,
 * user) as plain properties set one by one.
 */
public class QBSubscription {
    private QBNotificationChannel notificationChannel;
    private String deviceUdid;
    private String registrationID;
    private QBEnvironment environment;
    private Integer userId;

    public QBNotificationChannel getNotificationChannel() {
        return notificationChannel;
    }

    public void setNotificationChannel(QBNotificationChannel notificationChannel) {
        this.notificationChannel = notificationChannel;
    }

    public String getDeviceUdid() {
        return deviceUdid;
    }

    public void setDeviceUdid(String deviceUdid) {
        this.deviceUdid = deviceUdid;
    }

    public String getRegistrationID() {
        return registrationID;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }

    public void setEnvironment(QBEnvironment environment) {
        this.environment = environment;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
}
