/*
 * Mutable holder of a whole booking: the DV number and email, several long dates, client info, a
 * list of TrajetDTO entries, a BookingSumDTO, flags, messages to display and an exchange fee. No
 * constructor is declared, so fields start at Java defaults, and most are filled through setters;
 * lists and nested objects are stored and returned by reference.
 */
package fr.valretro.model.dto;

import fr.valretro.model.entity.MessageToDisplay;

import java.util.List;

public class BookingDTO {

    private String NumeroDV;

    private String EmailAssocie;

    /**
     * The dates are primitive longs, so an unset date reads as 0 rather than null.
     */
    private long DateCreated;

    private long DateModification;

    private long DateObselete;

    private ClientInfoDTO ClientInfo;

    private List<TrajetDTO> Trajets;

    private boolean HasNegativeBalance;

    private BookingSumDTO BookingSum;

    private boolean ExternalPaymentAuthorized;

    private long DateFinPeriodeGrace;

    /**
     * A boxed Boolean, unlike the primitive flags above, so it can be null when unset. Unboxing
     * the getter's result into a primitive boolean throws NullPointerException on null.
     */
    private Boolean Personalisable;

    /**
     * Also a boxed Boolean that may be null; check it before using it in a condition.
     */
    private Boolean DossierConfirme;


    /**
     * Holds entity objects rather than DTOs, kept by reference, and may be null.
     */
    private List<MessageToDisplay> MessageToDisplays;

    /**
     * A boxed Integer, so an absent fee is null rather than 0. Arithmetic on getExchangeFee()
     * unboxes it and throws NullPointerException on null.
     */
    private Integer ExchangeFee;

    public String getNumeroDV() {
        return NumeroDV;
    }

    public void setNumeroDV(String numeroDV) {
        NumeroDV = numeroDV;
    }

    public String getEmailAssocie() {
        return EmailAssocie;
    }

    public void setEmailAssocie(String emailAssocie) {
        EmailAssocie = emailAssocie;
    }

    public long getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(long dateCreated) {
        DateCreated = dateCreated;
    }

    public long getDateModification() {
        return DateModification;
    }

    public void setDateModification(long dateModification) {
        DateModification = dateModification;
    }

    public long getDateObselete() {
        return DateObselete;
    }

    public void setDateObselete(long dateObselete) {
        DateObselete = dateObselete;
    }

    public boolean getHasNegativeBalance() {
        return HasNegativeBalance;
    }

    public BookingSumDTO getBookingSum() {
        return BookingSum;
    }

    public void setBookingSum(BookingSumDTO bookingSum) {
        BookingSum = bookingSum;
    }

    public ClientInfoDTO getClientInfo() {
        return ClientInfo;
    }

    public void setClientInfo(ClientInfoDTO clientInfo) {
        ClientInfo = clientInfo;
    }

    public List<TrajetDTO> getTrajets() {
        return Trajets;
    }

    public void setTrajets(List<TrajetDTO> trajets) {
        Trajets = trajets;
    }

    public boolean isExternalPaymentAuthorized() {
        return ExternalPaymentAuthorized;
    }

    public void setExternalPaymentAuthorized(boolean externalPaymentAuthorized) {
        ExternalPaymentAuthorized = externalPaymentAuthorized;
    }

    public long getDateFinPeriodeGrace() {
        return DateFinPeriodeGrace;
    }

    public void setDateFinPeriodeGrace(long dateFinPeriodeGrace) {
        DateFinPeriodeGrace = dateFinPeriodeGrace;
    }

    public Boolean getDossierConfirme() {
        return DossierConfirme;
    }

    public void setDossierConfirme(Boolean dossierConfirme) {
        DossierConfirme = dossierConfirme;
    }

    public Boolean getPersonalisable() {
        return Personalisable;
    }

    public void setPersonalisable(Boolean personalisable) {
        Personalisable = personalisable;
    }

    public List<MessageToDisplay> getMessageToDisplays() {
        return MessageToDisplays;
    }

    public void setMessageToDisplays(List<MessageToDisplay> messageToDisplays) {
        MessageToDisplays = messageToDisplays;
    }

    public Integer getExchangeFee() {
        return ExchangeFee;
    }

    public void setExchangeFee(Integer exchangeFee) {
        ExchangeFee = exchangeFee;
    }
}
