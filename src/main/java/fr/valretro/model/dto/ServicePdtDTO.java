/*
 * Describes one connection leg as received: ten private fields with getters only, filled by
 * deserialization. ServicePdt keeps the same ten values plus a booking id and a return flag for
 * storage.
 */
package fr.valretro.model.dto;

/**
 * Connection leg of a service. STA and STD are in seconds.
 */
public class ServicePdtDTO {

    private String Code;
    private boolean DepartParis;
    /**
     * STA and STD are primitives, so a reply missing either yields 0, which reads as the epoch
     * rather than as no value.
     */
    private long STA;
    private long STD;
    private String ServiceDuration;
    private String DepartureName;
    private String DestinationName;
    private String VehicleCode;
    private String VehicleName;
    private String VehicleType;

    public String getCode() {
        return Code;
    }

    public boolean isDepartParis() {
        return DepartParis;
    }

    public long getSTA() {
        return STA;
    }

    public long getSTD() {
        return STD;
    }

    public String getServiceDuration() {
        return ServiceDuration;
    }

    public String getDepartureName() {
        return DepartureName;
    }

    public String getDestinationName() {
        return DestinationName;
    }

    public String getVehicleCode() {
        return VehicleCode;
    }

    public String getVehicleName() {
        return VehicleName;
    }

    public String getVehicleType() {
        return VehicleType;
    }
}
