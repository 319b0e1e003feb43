/*
 * Plain holder for the booking-level values of a leg: the same seven fields that Trajet stores,
 * plus three travel-class codes kept as strings. It has only getters, setters and one all-argument
 * constructor, with no derived logic, equality or serialization.
 */
package fr.valretro.model.entity;

/**
 * Defines no equals or hashCode, so two instances holding identical values are still distinct
 * under equality.
 */
public class TrajetsBooking {
    /**
     * Every field is a boxed or reference type, so any value may be null to mean it was not
     * supplied.
     */
    private Long DateBAA;
    private Boolean IsOptionChangeAllowed;
    private Boolean IsTicketExchangeAllowed;
    private String OptionChangeErrorMessage;
    private Integer Satisfaction;
    private String TicketExchangeErrorMessage;
    private Integer TrajetDirection;
    /**
     * The three class codes are kept as separate strings, unlike Trajet, which derives an int
     * class from its first ticket.
     */
    private String TravelClassCode;
    private String TravelClassCodeNavitaire;
    private String TravelClassCodeTrans;

    /**
     * The only constructor requires all ten values in this fixed order; adjacent parameters of the
     * same type, such as the two Booleans or the three class codes, are not checked and can be
     * swapped silently.
     */
    public TrajetsBooking(Long dateBAA, Boolean isOptionChangeAllowed, Boolean isTicketExchangeAllowed, String optionChangeErrorMessage, Integer satisfaction, String ticketExchangeErrorMessage, Integer trajetDirection, String travelClassCode, String travelClassCodeNavitaire, String travelClassCodeTrans) {
        // Fields are assigned without "this." because their capitalised names differ in case from
        // the parameters.
        DateBAA = dateBAA;
        IsOptionChangeAllowed = isOptionChangeAllowed;
        IsTicketExchangeAllowed = isTicketExchangeAllowed;
        OptionChangeErrorMessage = optionChangeErrorMessage;
        Satisfaction = satisfaction;
        TicketExchangeErrorMessage = ticketExchangeErrorMessage;
        TrajetDirection = trajetDirection;
        TravelClassCode = travelClassCode;
        TravelClassCodeNavitaire = travelClassCodeNavitaire;
        TravelClassCodeTrans = travelClassCodeTrans;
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

    public String getTravelClassCode() {
        return TravelClassCode;
    }

    public void setTravelClassCode(String travelClassCode) {
        TravelClassCode = travelClassCode;
    }

    public String getTravelClassCodeNavitaire() {
        return TravelClassCodeNavitaire;
    }

    public void setTravelClassCodeNavitaire(String travelClassCodeNavitaire) {
        TravelClassCodeNavitaire = travelClassCodeNavitaire;
    }

    public String getTravelClassCodeTrans() {
        return TravelClassCodeTrans;
    }

    public void setTravelClassCodeTrans(String travelClassCodeTrans) {
        TravelClassCodeTrans = travelClassCodeTrans;
    }
}
