/*
 * Holds one travel leg of a booking as a serializable data object: stations and their codes,
 * departure and arrival times, an optional connection, tickets, services, charges and display
 * messages, plus the booking-level fields that also appear in TrajetsBooking. Besides plain
 * getters and setters, a few read-only methods derive values from the lists: the class and price
 * of the first ticket, the summed ticket and service totals, and one merged message per message
 * type. equals and hashCode are built over the same fields, so instances can be used as keys in
 * hash-based collections as long as those fields do not change while stored.
 */
package fr.valretro.model.entity;

import android.content.Context;

import fr.valretro.enumeration.EnumMessageToDisplayType;

import java.io.Serializable;
import java.util.List;

/**
 * Implementing Serializable means every object reachable from the fields, including the list
 * elements, must also be serializable for a Trajet to be written. With no explicit
 * serialVersionUID, Java derives one from the class structure, so adding or removing fields makes
 * earlier serialized forms unreadable.
 */
public class Trajet implements Serializable{
    private String idBooking;
    private String email;
    private int numeroTrain;
    private String gareDepart;
    private String gareArrivee;
    /**
     * Stored as a raw long and compared exactly in equals; no conversion or time zone handling
     * happens in this class.
     */
    private long dateDepart;
    private long dateArrivee;
    /**
     * Kept as text, so two legs of the same length but different formatting compare unequal.
     */
    private String duree;
    private boolean isRetour;
    /**
     * When false, the connection fields below are still stored and still take part in equals and
     * hashCode with whatever values they hold, such as 0 for the two connection times after the
     * no-arg constructor.
     */
    private boolean withCorrespondance;
    private String gareCorrespondance;
    private boolean fromParis;
    private long dateDepartCorrespondance;
    private long dateArriveeCorrespondance;
    /**
     * The first element alone drives getTravelClass and getPriceBillet, while getTotalPriceBillet
     * sums every element, so the order of this list matters.
     */
    private List<Billet> listBillet;
    /**
     * Summed through getTotalAmount in getTotalPriceSSR.
     */
    private List<Service> listServices;
    // TrajetsBooking
    private Long DateBAA;
    private Boolean IsOptionChangeAllowed;
    private Boolean IsTicketExchangeAllowed;
    private String OptionChangeErrorMessage;
    private Integer Satisfaction;
    private String TicketExchangeErrorMessage;
    private Integer TrajetDirection;
    // fin trajetsbooking
    private long retard;
    private String rails;
    private boolean fullyPersonalised;
    private String codeGareDepart;
    private String codeGareArrivee;
    private List<Charge> listCharges;
    /**
     * Searched by type in getMessageToDisplay, where all entries of one type are folded into a
     * single message.
     */
    private List<MessageToDisplay> listMessageToDisplays;
    private String codeMacGareDepart;
    private String codeMacGareArrivee;
    /**
     * The only field left out of both equals and hashCode, so two legs that differ only in this
     * list compare equal and hash alike.
     */
    private List<ServicePdt> listServicePdt;

    /**
     * Leaves every reference field null and every primitive at 0 or false; the derived price and
     * message methods accept a null list.
     */
    public Trajet() { }

    /**
     * Stores the given list references directly, so later changes the caller makes to those lists
     * are seen by this Trajet, and also shift its hashCode.
     */
    public Trajet(String idBooking, String email, int numeroTrain, String gareDepart, String gareArrivee,
                  long dateDepart, long dateArrivee, String duree, boolean isRetour, boolean withCorrespondance,
                  String gareCorrespondance, boolean fromParis, long dateDepartCorrespondance, long dateArriveeCorrespondance,
                  List<Billet> listBillet, List<Service> listServices, Long dateBAA, Boolean isOptionChangeAllowed,
                  Boolean isTicketExchangeAllowed, String optionChangeErrorMessage, Integer satisfaction,
                  String ticketExchangeErrorMessage, Integer trajetDirection, long retard, String rails, boolean fullyPersonalised,
                  String codeGareDepart, String codeGareArrivee, List<Charge> listCharges,
                  List<MessageToDisplay> listMessageToDisplays, String codeMacGareDepart, String codeMacGareArrivee, List<ServicePdt> listServicePdt) {
        this.idBooking = idBooking;
        this.email = email;
        this.numeroTrain = numeroTrain;
        this.gareDepart = gareDepart;
        this.gareArrivee = gareArrivee;
        this.dateDepart = dateDepart;
        this.dateArrivee = dateArrivee;
        this.duree = duree;
        this.isRetour = isRetour;
        this.withCorrespondance = withCorrespondance;
        this.gareCorrespondance = gareCorrespondance;
        this.fromParis = fromParis;
        this.dateDepartCorrespondance = dateDepartCorrespondance;
        this.dateArriveeCorrespondance = dateArriveeCorrespondance;
        this.listBillet = listBillet;
        this.listServices = listServices;
        // Assigned without "this." because the capitalised field names differ in case from the
        // lower-case parameters, so there is no shadowing.
        DateBAA = dateBAA;
        IsOptionChangeAllowed = isOptionChangeAllowed;
        IsTicketExchangeAllowed = isTicketExchangeAllowed;
        OptionChangeErrorMessage = optionChangeErrorMessage;
        Satisfaction = satisfaction;
        TicketExchangeErrorMessage = ticketExchangeErrorMessage;
        TrajetDirection = trajetDirection;
        this.retard = retard;
        this.rails = rails;
        this.fullyPersonalised = fullyPersonalised;
        this.codeGareDepart = codeGareDepart;
        this.codeGareArrivee = codeGareArrivee;
        this.listCharges = listCharges;
        this.listMessageToDisplays = listMessageToDisplays;
        this.codeMacGareDepart = codeMacGareDepart;
        this.codeMacGareArrivee = codeMacGareArrivee;
        this.listServicePdt = listServicePdt;
    }

    public String getIdBooking() {
        return idBooking;
    }

    public void setIdBooking(String idBooking) {
        this.idBooking = idBooking;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getNumeroTrain() {
        return numeroTrain;
    }

    public void setNumeroTrain(int numeroTrain) {
        this.numeroTrain = numeroTrain;
    }

    public String getGareDepart() {
        return gareDepart;
    }

    public void setGareDepart(String gareDepart) {
        this.gareDepart = gareDepart;
    }

    public String getGareArrivee() {
        return gareArrivee;
    }

    public void setGareArrivee(String gareArrivee) {
        this.gareArrivee = gareArrivee;
    }

    public long getDateDepart() {
        return dateDepart;
    }

    public void setDateDepart(long dateDepart) {
        this.dateDepart = dateDepart;
    }

    public long getDateArrivee() {
        return dateArrivee;
    }

    public void setDateArrivee(long dateArrivee) {
        this.dateArrivee = dateArrivee;
    }

    public String getDuree() {
        return duree;
    }

    public void setDuree(String duree) {
        this.duree = duree;
    }

    public boolean isRetour() {
        return isRetour;
    }

    public void setRetour(boolean isRetour) {
        this.isRetour = isRetour;
    }

    public boolean isWithCorrespondance() {
        return withCorrespondance;
    }

    public void setWithCorrespondance(boolean withCorrespondance) {
        this.withCorrespondance = withCorrespondance;
    }

    public String getGareCorrespondance() {
        return gareCorrespondance;
    }

    public void setGareCorrespondance(String gareCorrespondance) {
        this.gareCorrespondance = gareCorrespondance;
    }

    public boolean isFromParis() {
        return fromParis;
    }

    public void setFromParis(boolean fromParis) {
        this.fromParis = fromParis;
    }

    public long getDateDepartCorrespondance() {
        return dateDepartCorrespondance;
    }

    public void setDateDepartCorrespondance(long dateDepartCorrespondance) {
        this.dateDepartCorrespondance = dateDepartCorrespondance;
    }

    public long getDateArriveeCorrespondance() {
        return dateArriveeCorrespondance;
    }

    public void setDateArriveeCorrespondance(long dateArriveeCorrespondance) {
        this.dateArriveeCorrespondance = dateArriveeCorrespondance;
    }

    public List<Billet> getListBillet() {
        return listBillet;
    }

    public void setListBillet(List<Billet> listBillet) {
        this.listBillet = listBillet;
    }

    public List<Service> getListServices() {
        return listServices;
    }

    public void setListServices(List<Service> listServices) {
        this.listServices = listServices;
    }

    public Long getDateBAA() {
        return DateBAA;
    }

    public void setDateBAA(Long dateBAA) {
        DateBAA = dateBAA;
    }

    public Boolean getIsOptionChangeAllowed() {
        return IsOptionChangeAllowed;
    }

    public void setIsOptionChangeAllowed(Boolean isOptionChangeAllowed) {
        IsOptionChangeAllowed = isOptionChangeAllowed;
    }

    public Boolean getIsTicketExchangeAllowed() {
        return IsTicketExchangeAllowed;
    }

    public void setIsTicketExchangeAllowed(Boolean isTicketExchangeAllowed) {
        IsTicketExchangeAllowed = isTicketExchangeAllowed;
    }

    public String getOptionChangeErrorMessage() {
        return OptionChangeErrorMessage;
    }

    public void setOptionChangeErrorMessage(String optionChangeErrorMessage) {
        OptionChangeErrorMessage = optionChangeErrorMessage;
    }

    public Integer getSatisfaction() {
        return Satisfaction;
    }

    public void setSatisfaction(Integer satisfaction) {
        Satisfaction = satisfaction;
    }

    public String getTicketExchangeErrorMessage() {
        return TicketExchangeErrorMessage;
    }

    public void setTicketExchangeErrorMessage(String ticketExchangeErrorMessage) {
        TicketExchangeErrorMessage = ticketExchangeErrorMessage;
    }

    public Integer getTrajetDirection() {
        return TrajetDirection;
    }

    public void setTrajetDirection(Integer trajetDirection) {
        TrajetDirection = trajetDirection;
    }

    public long getRetard() {
        return retard;
    }

    public void setRetard(long retard) {
        this.retard = retard;
    }

    public String getRails() {
        return rails;
    }

    public void setRails(String rails) {
        this.rails = rails;
    }

    public boolean isFullyPersonalised() {
        return fullyPersonalised;
    }

    public void setFullyPersonalised(boolean fullyPersonalised) {
        this.fullyPersonalised = fullyPersonalised;
    }

    public String getCodeGareDepart() {
        return codeGareDepart;
    }

    public void setCodeGareDepart(String codeGareDepart) {
        this.codeGareDepart = codeGareDepart;
    }

    public String getCodeGareArrivee() {
        return codeGareArrivee;
    }

    public void setCodeGareArrivee(String codeGareArrivee) {
        this.codeGareArrivee = codeGareArrivee;
    }

    public List<Charge> getListCharges() {
        return listCharges;
    }

    public void setListCharges(List<Charge> listCharges) {
        this.listCharges = listCharges;
    }

    public List<MessageToDisplay> getListMessageToDisplays() {
        return listMessageToDisplays;
    }

    public void setListMessageToDisplays(List<MessageToDisplay> listMessageToDisplays) {
        this.listMessageToDisplays = listMessageToDisplays;
    }

    public String getCodeMacGareDepart() {
        return codeMacGareDepart;
    }

    public void setCodeMacGareDepart(String codeMacGareDepart) {
        this.codeMacGareDepart = codeMacGareDepart;
    }

    public String getCodeMacGareArrivee() {
        return codeMacGareArrivee;
    }

    public void setCodeMacGareArrivee(String codeMacGareArrivee) {
        this.codeMacGareArrivee = codeMacGareArrivee;
    }

    /**
     * Returns the class of the first ticket, or -1 when the list is null or empty. For example,
     * tickets with classes 2 then 1 give 2.
     */
    public int getTravelClass() {
        return null != this.listBillet && 0 != this.listBillet.size() ? listBillet.get(0).getClasse() : -1;
    }

    /**
     * Price of the first ticket only, or 0 when there is none. The literal 0 is widened to 0.0
     * because the other branch is a double.
     */
    public double getPriceBillet() {
        return null != this.listBillet && 0 != this.listBillet.size() ? listBillet.get(0).getPrice() : 0;
    }

    /**
     * Adds the price of every ticket, giving 0.0 for a null or empty list. For example, prices
     * 25.5 and 30.0 give 55.5. A null element in the list would throw NullPointerException on
     * getPrice.
     */
    public double getTotalPriceBillet() {
        double totalPrice = 0.0d;
        if(null != this.listBillet) {
            for (Billet billet : this.listBillet) {
                totalPrice += billet.getPrice();
            }
        }
        return totalPrice;
    }

    /**
     * Same summing pattern as getTotalPriceBillet, but over each service's getTotalAmount. A null
     * list gives 0.0.
     */
    public double getTotalPriceSSR() {
        double totalPrice = 0.0d;
        if(null != this.listServices) {
            for (Service service : this.listServices) {
                totalPrice += service.getTotalAmount();
            }
        }
        return totalPrice;
    }

    /**
     * Returns null when the list is null or holds no message of the requested type. Otherwise it
     * returns the first matching message, folded left to right with merge into each later match.
     * For example, messages of types A1, B, A2 with type A requested give A1.merge(A2).
     */
    public MessageToDisplay getMessageToDisplay(Context context, EnumMessageToDisplayType enumMessageToDisplayType, int numService){
        MessageToDisplay messageToDisplay = null;
        if(null != this.listMessageToDisplays){
            for (MessageToDisplay messageTmp : this.listMessageToDisplays) {
                // Reference comparison is enough here because each enum constant exists as a
                // single instance.
                if(messageTmp.getType() == enumMessageToDisplayType){
                    if(null == messageToDisplay){
                        messageToDisplay = messageTmp;
                    }else{
                        // The accumulator is replaced by whatever merge returns, so each later
                        // match is merged into the running result rather than into the original
                        // first message.
                        messageToDisplay = messageToDisplay.merge(messageTmp);
                    }
                }
            }
        }
        return messageToDisplay;
    }

    public List<ServicePdt> getListServicePdt() {
        return listServicePdt;
    }

    public void setListServicePdt(List<ServicePdt> listServicePdt) {
        this.listServicePdt = listServicePdt;
    }

    @Override
    public boolean equals(Object o) {
        // Same instance short-circuits before any field is read.
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Trajet.
        if (o == null || getClass() != o.getClass()) return false;

        Trajet trajet = (Trajet) o;

        // Primitive fields are checked first, since they are cheap and fail fast before any String
        // or list comparison.
        if (numeroTrain != trajet.numeroTrain) return false;
        if (dateDepart != trajet.dateDepart) return false;
        if (dateArrivee != trajet.dateArrivee) return false;
        if (isRetour != trajet.isRetour) return false;
        if (withCorrespondance != trajet.withCorrespondance) return false;
        if (fromParis != trajet.fromParis) return false;
        if (dateDepartCorrespondance != trajet.dateDepartCorrespondance) return false;
        if (dateArriveeCorrespondance != trajet.dateArriveeCorrespondance) return false;
        if (retard != trajet.retard) return false;
        if (fullyPersonalised != trajet.fullyPersonalised) return false;
        // Null-safe pattern used for each object field: a non-null field delegates to equals, and
        // a null field matches only a null field on the other side.
        if (idBooking != null ? !idBooking.equals(trajet.idBooking) : trajet.idBooking != null)
            return false;
        if (email != null ? !email.equals(trajet.email) : trajet.email != null) return false;
        if (gareDepart != null ? !gareDepart.equals(trajet.gareDepart) : trajet.gareDepart != null)
            return false;
        if (gareArrivee != null ? !gareArrivee.equals(trajet.gareArrivee) : trajet.gareArrivee != null)
            return false;
        if (duree != null ? !duree.equals(trajet.duree) : trajet.duree != null) return false;
        if (gareCorrespondance != null ? !gareCorrespondance.equals(trajet.gareCorrespondance) : trajet.gareCorrespondance != null)
            return false;
        if (DateBAA != null ? !DateBAA.equals(trajet.DateBAA) : trajet.DateBAA != null)
            return false;
        if (IsOptionChangeAllowed != null ? !IsOptionChangeAllowed.equals(trajet.IsOptionChangeAllowed) : trajet.IsOptionChangeAllowed != null)
            return false;
        if (IsTicketExchangeAllowed != null ? !IsTicketExchangeAllowed.equals(trajet.IsTicketExchangeAllowed) : trajet.IsTicketExchangeAllowed != null)
            return false;
        if (OptionChangeErrorMessage != null ? !OptionChangeErrorMessage.equals(trajet.OptionChangeErrorMessage) : trajet.OptionChangeErrorMessage != null)
            return false;
        if (Satisfaction != null ? !Satisfaction.equals(trajet.Satisfaction) : trajet.Satisfaction != null)
            return false;
        if (TicketExchangeErrorMessage != null ? !TicketExchangeErrorMessage.equals(trajet.TicketExchangeErrorMessage) : trajet.TicketExchangeErrorMessage != null)
            return false;
        if (TrajetDirection != null ? !TrajetDirection.equals(trajet.TrajetDirection) : trajet.TrajetDirection != null)
            return false;
        if (rails != null ? !rails.equals(trajet.rails) : trajet.rails != null) return false;
        if (codeGareDepart != null ? !codeGareDepart.equals(trajet.codeGareDepart) : trajet.codeGareDepart != null)
            return false;
        if (codeGareArrivee != null ? !codeGareArrivee.equals(trajet.codeGareArrivee) : trajet.codeGareArrivee != null)
            return false;
        if (codeMacGareDepart != null ? !codeMacGareDepart.equals(trajet.codeMacGareDepart) : trajet.codeMacGareDepart != null)
            return false;
        if (codeMacGareArrivee != null ? !codeMacGareArrivee.equals(trajet.codeMacGareArrivee) : trajet.codeMacGareArrivee != null)
            return false;
        // List.equals compares size and then elements pairwise in order, relying on the element
        // classes' own equals, so the same tickets in a different order compare unequal.
        if (listBillet != null ? !listBillet.equals(trajet.listBillet) : trajet.listBillet != null)
            return false;
        if (listServices != null ? !listServices.equals(trajet.listServices) : trajet.listServices != null)
            return false;
        if (listCharges != null ? !listCharges.equals(trajet.listCharges) : trajet.listCharges != null)
            return false;
        // Last comparison returns its result directly instead of following the return-false
        // pattern.
        return listMessageToDisplays != null ? listMessageToDisplays.equals(trajet.listMessageToDisplays) : trajet.listMessageToDisplays == null;

    }

    /**
     * Folds the same fields compared in equals, with the same exclusion of listServicePdt, using
     * the multiply-by-31-and-add scheme. This keeps equal objects on equal hashes. For example,
     * null idBooking and email with numeroTrain 7 give 0, then 0, then 7 after the first three
     * steps. Overflow simply wraps in int arithmetic.
     */
    @Override
    public int hashCode() {
        int result = idBooking != null ? idBooking.hashCode() : 0;
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + numeroTrain;
        result = 31 * result + (gareDepart != null ? gareDepart.hashCode() : 0);
        result = 31 * result + (gareArrivee != null ? gareArrivee.hashCode() : 0);
        // A long is reduced to an int by XOR-ing its high 32 bits onto its low 32 bits, which is
        // the same value Long.hashCode yields.
        result = 31 * result + (int) (dateDepart ^ (dateDepart >>> 32));
        result = 31 * result + (int) (dateArrivee ^ (dateArrivee >>> 32));
        result = 31 * result + (duree != null ? duree.hashCode() : 0);
        // Each boolean contributes 1 or 0.
        result = 31 * result + (isRetour ? 1 : 0);
        result = 31 * result + (withCorrespondance ? 1 : 0);
        result = 31 * result + (gareCorrespondance != null ? gareCorrespondance.hashCode() : 0);
        result = 31 * result + (fromParis ? 1 : 0);
        result = 31 * result + (int) (dateDepartCorrespondance ^ (dateDepartCorrespondance >>> 32));
        result = 31 * result + (int) (dateArriveeCorrespondance ^ (dateArriveeCorrespondance >>> 32));
        result = 31 * result + (DateBAA != null ? DateBAA.hashCode() : 0);
        result = 31 * result + (IsOptionChangeAllowed != null ? IsOptionChangeAllowed.hashCode() : 0);
        result = 31 * result + (IsTicketExchangeAllowed != null ? IsTicketExchangeAllowed.hashCode() : 0);
        result = 31 * result + (OptionChangeErrorMessage != null ? OptionChangeErrorMessage.hashCode() : 0);
        result = 31 * result + (Satisfaction != null ? Satisfaction.hashCode() : 0);
        result = 31 * result + (TicketExchangeErrorMessage != null ? TicketExchangeErrorMessage.hashCode() : 0);
        result = 31 * result + (TrajetDirection != null ? TrajetDirection.hashCode() : 0);
        result = 31 * result + (int) (retard ^ (retard >>> 32));
        result = 31 * result + (rails != null ? rails.hashCode() : 0);
        result = 31 * result + (fullyPersonalised ? 1 : 0);
        result = 31 * result + (codeGareDepart != null ? codeGareDepart.hashCode() : 0);
        result = 31 * result + (codeGareArrivee != null ? codeGareArrivee.hashCode() : 0);
        result = 31 * result + (codeMacGareDepart != null ? codeMacGareDepart.hashCode() : 0);
        result = 31 * result + (codeMacGareArrivee != null ? codeMacGareArrivee.hashCode() : 0);
        // List hash codes depend on the elements, so changing a ticket or the list after storing
        // this Trajet in a hash-based set or map makes it unreachable by lookup.
        result = 31 * result + (listBillet != null ? listBillet.hashCode() : 0);
        result = 31 * result + (listServices != null ? listServices.hashCode() : 0);
        result = 31 * result + (listCharges != null ? listCharges.hashCode() : 0);
        result = 31 * result + (listMessageToDisplays != null ? listMessageToDisplays.hashCode() : 0);
        return result;
    }
}
