/*
 * Stores one connection leg tied to a booking: the ten values of ServicePdtDTO plus idBooking and
 * isRetour, all fixed by the constructor and read back through getters only.
 */
package fr.valretro.model.entity;

import java.io.Serializable;

/**
 * Connection leg (bus) of a journey, stored by ServicePdtDAO. sta and std are in seconds.
 */
public class ServicePdt implements Serializable {

    /**
     * The booking this leg belongs to; several legs can share one idBooking, and isRetour tells
     * them apart when they belong to different directions.
     */
    private String idBooking;
    private boolean isRetour;
    private String code;
    private boolean departParis;
    private String departureName;
    private String destinationName;
    private String serviceDuration;
    /**
     * sta and std are seconds: DateUtils.longToDate multiplies by 1000, so a value of 3600 becomes
     * a Date one hour past the epoch.
     */
    private long sta;
    private long std;
    private String vehicleCode;
    private String vehicleName;
    private String vehicleType;

    /**
     * Takes twelve values in field order. Runs of Strings and the adjacent sta and std longs are
     * positional, so swapping sta and std compiles and inverts arrival and departure.
     */
    public ServicePdt(String idBooking, boolean isRetour, String code, boolean departParis,
            String departureName, String destinationName, String serviceDuration, long sta,
            long std, String vehicleCode, String vehicleName, String vehicleType) {
        this.idBooking = idBooking;
        this.isRetour = isRetour;
        this.code = code;
        this.departParis = departParis;
        this.departureName = departureName;
        this.destinationName = destinationName;
        this.serviceDuration = serviceDuration;
        this.sta = sta;
        this.std = std;
        this.vehicleCode = vehicleCode;
        this.vehicleName = vehicleName;
        this.vehicleType = vehicleType;
    }

    public String getIdBooking() {
        return idBooking;
    }

    /**
     * The getter keeps the field's full name isRetour; bean-style tools would see a property
     * called retour.
     */
    public boolean isRetour() {
        return isRetour;
    }

    public String getCode() {
        return code;
    }

    public boolean isDepartParis() {
        return departParis;
    }

    public String getDepartureName() {
        return departureName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getServiceDuration() {
        return serviceDuration;
    }

    public long getSta() {
        return sta;
    }

    public long getStd() {
        return std;
    }

    public String getVehicleCode() {
        return vehicleCode;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getVehicleType() {
        return vehicleType;
    }
}
