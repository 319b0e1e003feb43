/*
 * Holds one booking record: a client, a NumeroDV string, several nullable timestamps and flags, a
 * booking sum, a list of BookingTrajet entries, a list of messages and an exchange fee. Apart from
 * plain accessors, getMessageToDisplays combines the booking's own messages of one type with those
 * of the Trajet objects that TrajetProcessor loads for the same NumeroDV. It goes down as many
 * levels as its level argument allows.
 */
package fr.valretro.model.entity;

import android.content.Context;

import fr.valretro.enumeration.EnumMessageToDisplayType;
import fr.valretro.model.dao.TrajetProcessor;

import java.util.List;

public class Booking {

    private BookingSum BookingSum;
    private Long DateCreated;
    private Long DateFinPeriodeGrace;
    private Long DateModification;
    private Long DateObselete;
    private Boolean DossierConfirme;
    private Boolean ExternalPaymentAuthorized;
    private Boolean HasNegativeBalance;
    private String NumeroDV;
    private Boolean Personalisable;
    private String clientPrenom;
    private List<BookingTrajet> listBookingTrajet;
    private ClientInfo ClientInfo;
    private List<MessageToDisplay> listMessageToDisplays;

    /**
     * Backs getBookingSum, setBookingSum and the constructor's bookingSum argument.
     */
    private BookingSum bookingSum;
    /**
     * Primitive int, unlike the boxed fields above, so it can never be null and defaults to 0.
     */
    private int exchangeFee;

    /**
     * Parameters come in a different order from the field declarations, starting with clientInfo
     * and numeroDV. Many neighbours share Long or Boolean types, so swapped arguments compile
     * without warning. Both lists are stored as passed, not copied.
     */
    public Booking(ClientInfo clientInfo, String numeroDV, Boolean dossierConfirme, Long dateCreated,
                   Long dateModification, Long dateObselete, Long dateFinPeriodeGrace,
                   Boolean externalPaymentAuthorized, Boolean hasNegativeBalance,
                   Boolean personalisable, BookingSum bookingSum, String clientPrenom,
                   List<BookingTrajet> bookingTrajet, List<MessageToDisplay> listMessageToDisplays,
                   int exchangeFee) {
        this.ClientInfo = clientInfo;
        this.NumeroDV = numeroDV;
        this.DossierConfirme = dossierConfirme;
        this.DateCreated = dateCreated;
        this.DateModification = dateModification;
        this.DateObselete = dateObselete;
        this.DateFinPeriodeGrace = dateFinPeriodeGrace;
        this.ExternalPaymentAuthorized = externalPaymentAuthorized;
        this.HasNegativeBalance = hasNegativeBalance;
        this.Personalisable = personalisable;
        this.bookingSum = bookingSum;
        this.clientPrenom = clientPrenom;
        this.listBookingTrajet = bookingTrajet;
        this.listMessageToDisplays = listMessageToDisplays;
        this.exchangeFee = exchangeFee;
    }

    public BookingSum getBookingSum() {
        return bookingSum;
    }

    public void setBookingSum(BookingSum bookingSum) {
        this.bookingSum = bookingSum;
    }

    public Long getDateCreated() {
        return DateCreated;
    }

    public void setDateCreated(Long dateCreated) {
        DateCreated = dateCreated;
    }

    public Long getDateFinPeriodeGrace() {
        return DateFinPeriodeGrace;
    }

    public void setDateFinPeriodeGrace(Long dateFinPeriodeGrace) {
        DateFinPeriodeGrace = dateFinPeriodeGrace;
    }

    public Long getDateModification() {
        return DateModification;
    }

    public void setDateModification(Long dateModification) {
        DateModification = dateModification;
    }

    public Long getDateObselete() {
        return DateObselete;
    }

    public void setDateObselete(Long dateObselete) {
        DateObselete = dateObselete;
    }

    public Boolean getDossierConfirme() {
        return DossierConfirme;
    }

    public void setDossierConfirme(Boolean dossierConfirme) {
        DossierConfirme = dossierConfirme;
    }

    public Boolean getExternalPaymentAuthorized() {
        return ExternalPaymentAuthorized;
    }

    public void setExternalPaymentAuthorized(Boolean externalPaymentAuthorized) {
        ExternalPaymentAuthorized = externalPaymentAuthorized;
    }

    public Boolean getHasNegativeBalance() {
        return HasNegativeBalance;
    }

    public void setHasNegativeBalance(Boolean hasNegativeBalance) {
        HasNegativeBalance = hasNegativeBalance;
    }

    public String getNumeroDV() {
        return NumeroDV;
    }

    public void setNumeroDV(String numeroDV) {
        NumeroDV = numeroDV;
    }

    public Boolean getPersonalisable() {
        return Personalisable;
    }

    public void setPersonalisable(Boolean personalisable) {
        Personalisable = personalisable;
    }

    public String getClientPrenom() {
        return clientPrenom;
    }

    public void setClientPrenom(String clientPrenom) {
        this.clientPrenom = clientPrenom;
    }

    public List<BookingTrajet> getListBookingTrajet() {
        return listBookingTrajet;
    }

    public void setListBookingTrajet(List<BookingTrajet> listBookingTrajet) {
        this.listBookingTrajet = listBookingTrajet;
    }

    public ClientInfo getClientInfo() {
        return ClientInfo;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        ClientInfo = clientInfo;
    }

    public List<MessageToDisplay> getListMessageToDisplays() {
        return listMessageToDisplays;
    }

    public void setListMessageToDisplays(List<MessageToDisplay> listMessageToDisplays) {
        this.listMessageToDisplays = listMessageToDisplays;
    }

    /**
     * Starts like TrajetDTO.getMessageToDisplay: it scans listMessageToDisplays in order, takes
     * the first entry of the requested type and merges each later match into it. When level is
     * above 0, it then adds the result from each of this booking's trajets, queried with level
     * minus 1. Level 0 returns only the booking's own messages, while level 1 also folds in what
     * each trajet returns at level 0. Returns null when nothing matched anywhere.
     */
    public MessageToDisplay getMessageToDisplays(Context context, EnumMessageToDisplayType type, int level) {
        MessageToDisplay message = null;
        if (listMessageToDisplays != null) {
            for(MessageToDisplay messageTmp : listMessageToDisplays) {
                if(messageTmp.getType() == type) {
                    if(message == null) {
                        message = messageTmp;
                    } else {
                        message = message.merge(messageTmp);
                    }
                }
            }
        }
        if (level > 0) {
            // The context is used only in this step and passed down. Trajets are fetched by this
            // booking's NumeroDV, and a null list skips the loop.
            List<Trajet> trajets = TrajetProcessor.getListByBooking(context, NumeroDV);
            if(trajets != null) {
                for(Trajet trajet : trajets) {
                    MessageToDisplay messageTmp = trajet.getMessageToDisplay(context, type, level - 1);
                    // While message is still null, each trajet's result simply replaces it. Once
                    // it is non-null, later results are merged into it, so the booking's own
                    // messages, when present, come first in the merge order.
                    if (message == null) {
                        message = messageTmp;
                    } else {
                        message = message.merge(messageTmp);
                    }
                }
            }
        }
        return message;
    }

    public int getExchangeFee() {
        return exchangeFee;
    }

    public void setExchangeFee(int exchangeFee) {
        this.exchangeFee = exchangeFee;
    }
}
