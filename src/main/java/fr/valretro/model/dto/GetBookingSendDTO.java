/*
 * Carries the lookup keys for a booking request. Three constructors cover three ways of naming a
 * booking: email plus record locator; passenger first and last name plus record locator; or email
 * plus arrival station, departure date and departure station. Each constructor sets only its own
 * fields and leaves the rest null, so the non-null fields show which form was used. A boolean
 * flag, set only through its setter, can go along with any of the forms.
 */
package fr.valretro.model.dto;

public class GetBookingSendDTO {
    private String Email;
    private String RecordLocator;
    private String ArrivalstationCode;
    private Long DepartureDate;
    private String DepartureStationCode;
    private String PaxFirstName;
    private String PaxLastName;
    /**
     * A primitive boolean, so it is false after every constructor until setForceQrCodeRetrieve is
     * called.
     */
    private boolean forceQrCodeRetrieve;

    public GetBookingSendDTO(String email, String recordLocator) {
        Email = email;
        RecordLocator = recordLocator;
    }

    public GetBookingSendDTO(String paxFirstName, String paxLastName, String recordLocator) {
        PaxFirstName = paxFirstName;
        PaxLastName = paxLastName;
        RecordLocator = recordLocator;
    }

    /**
     * Sets no record locator; this form names the booking by email and journey details instead.
     */
    public GetBookingSendDTO(String email, String arrivalstationCode, Long departureDate, String departureStationCode) {
        Email = email;
        ArrivalstationCode = arrivalstationCode;
        DepartureDate = departureDate;
        DepartureStationCode = departureStationCode;
    }

    public String getArrivalstationCode() {
        return ArrivalstationCode;
    }

    public void setArrivalstationCode(String arrivalstationCode) {
        ArrivalstationCode = arrivalstationCode;
    }

    public Long getDepartureDate() {
        return DepartureDate;
    }

    public void setDepartureDate(Long departureDate) {
        DepartureDate = departureDate;
    }

    public String getDepartureStationCode() {
        return DepartureStationCode;
    }

    public void setDepartureStationCode(String departureStationCode) {
        DepartureStationCode = departureStationCode;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getPaxFirstName() {
        return PaxFirstName;
    }

    public void setPaxFirstName(String paxFirstName) {
        PaxFirstName = paxFirstName;
    }

    public String getPaxLastName() {
        return PaxLastName;
    }

    public void setPaxLastName(String paxLastName) {
        PaxLastName = paxLastName;
    }

    public String getRecordLocator() {
        return RecordLocator;
    }

    public void setRecordLocator(String recordLocator) {
        RecordLocator = recordLocator;
    }

    /**
     * Uses the get prefix rather than is; bean-style tools accept either prefix for a boolean
     * property.
     */
    public boolean getForceQrCodeRetrieve() {
        return forceQrCodeRetrieve;
    }

    public void setForceQrCodeRetrieve(boolean forceQrCodeRetrieve) {
        this.forceQrCodeRetrieve = forceQrCodeRetrieve;
    }
}
