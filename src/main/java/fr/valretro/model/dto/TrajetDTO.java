/*
 * Carries one journey's data: train number, departure and arrival station codes and labels, two
 * long timestamps, passenger ticket info, services, charges, and flags and messages about option
 * change and ticket exchange. Every field is set through a plain setter and read back unchanged,
 * with no validation. The one method with logic, getMessageToDisplay, scans the attached
 * MessageToDisplay list and folds every entry of the requested type into a single message through
 * MessageToDisplay.merge.
 */
package fr.valretro.model.dto;

import android.content.Context;

import fr.valretro.enumeration.EnumMessageToDisplayType;
import fr.valretro.model.entity.MessageToDisplay;

import java.util.List;

public class TrajetDTO {

    /**
     * Fields keep capitalized names. In setters whose parameter differs only in case, the plain
     * assignment still targets the field because Java names are case-sensitive.
     */
    private int NumeroTrain;
    private String CodeGareDepart;
    private String LibelleGareDepart;
    private String CodeGareArrivee;
    private String LibelleGareArrivee;
    private long DateDepart;
    private long DateArrivee;
    private String TravelClassCodeTrans;
    private List<InfoBilletDTO> InfoPassagers;
    private List<ServiceDTO> Services;
    /**
     * Unlike DateDepart and DateArrivee, this timestamp is a boxed Long, so it is null until set,
     * and unboxing it into a long throws NullPointerException in that case.
     */
    private Long DateBAA;
    /**
     * Boxed Boolean, null until set. Using the getter's result directly in an if condition unboxes
     * it and throws NullPointerException when null, so test for null or compare with Boolean.TRUE.
     */
    private Boolean IsOptionChangeAllowed;
    private Boolean IsTicketExchangeAllowed;
    private String OptionChangeErrorMessage;
    private Integer Satisfaction;
    private String TicketExchangeErrorMessage;
    private Integer TrajetDirection;
    private List<ChargeDTO> Charges;
    private String CodeMacGareDepart;
    private String CodeMacGareArrivee;

    /**
     * Source list for getMessageToDisplay. It stays null until setMessageToDisplays is called, and
     * getMessageToDisplay then treats it as holding no messages.
     */
    private List<MessageToDisplay> MessageToDisplays;

    public int getNumeroTrain() {
        return NumeroTrain;
    }

    public void setNumeroTrain(int numeroTrain) {
        NumeroTrain = numeroTrain;
    }

    public String getCodeGareDepart() {
        return CodeGareDepart;
    }

    public void setCodeGareDepart(String codeGareDepart) {
        this.CodeGareDepart = codeGareDepart;
    }

    public String getLibelleGareDepart() {
        return LibelleGareDepart;
    }

    public void setLibelleGareDepart(String libelleGareDepart) {
        this.LibelleGareDepart = libelleGareDepart;
    }


    public String getCodeGareArrivee() {
        return CodeGareArrivee;
    }

    public void setCodeGareArrivee(String codeGareArrivee) {
        this.CodeGareArrivee = codeGareArrivee;
    }

    public String getLibelleGareArrivee() {
        return LibelleGareArrivee;
    }

    public void setLibelleGareArrivee(String libelleGareArrivee) {
        this.LibelleGareArrivee = libelleGareArrivee;
    }

    public long getDateDepart() {
        return DateDepart;
    }

    public void setDateDepart(long dateDepart) {
        this.DateDepart = dateDepart;
    }

    public long getDateArrivee() {
        return DateArrivee;
    }

    public void setDateArrivee(long dateArrivee) {
        this.DateArrivee = dateArrivee;
    }

    public String getTravelClassCodeTrans() {
        return TravelClassCodeTrans;
    }

    public void setTravelClassCodeTrans(String travelClassCodeTrans) {
        this.TravelClassCodeTrans = travelClassCodeTrans;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned list are
     * seen by this object.
     */
    public List<InfoBilletDTO> getInfoPassagers() {
        return InfoPassagers;
    }

    public void setInfoPassagers(List<InfoBilletDTO> infoPassagers) {
        this.InfoPassagers = infoPassagers;
    }

    public List<ServiceDTO> getServices() {
        return Services;
    }

    public void setServices(List<ServiceDTO> services) {
        Services = services;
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

    public List<ChargeDTO> getCharges() {
        return Charges;
    }

    public void setCharges(List<ChargeDTO> charges) {
        Charges = charges;
    }

    public List<MessageToDisplay> getMessageToDisplays() {
        return MessageToDisplays;
    }

    public void setMessageToDisplays(List<MessageToDisplay> messageToDisplays) {
        MessageToDisplays = messageToDisplays;
    }

    public String getCodeMacGareDepart() {
        return CodeMacGareDepart;
    }

    public void setCodeMacGareDepart(String codeMacGareDepart) {
        CodeMacGareDepart = codeMacGareDepart;
    }

    public String getCodeMacGareArrivee() {
        return CodeMacGareArrivee;
    }

    public void setCodeMacGareArrivee(String codeMacGareArrivee) {
        CodeMacGareArrivee = codeMacGareArrivee;
    }

    /**
     * Walks MessageToDisplays in list order and keeps entries whose getType() is the requested
     * type, compared by reference. The first match becomes the result, and each later match is
     * merged into it, with the merge's return value replacing the result. For entries of types A,
     * B, A, the result is the first A merged with the second A, and B is skipped. Returns null
     * when the list is null, empty or has no entry of that type.
     */
    public MessageToDisplay getMessageToDisplay(Context context, EnumMessageToDisplayType type, int level) {
        MessageToDisplay message = null;
        if (MessageToDisplays != null) {
            for(MessageToDisplay messageTmp : MessageToDisplays) {
                if(messageTmp.getType() == type) {
                    if(message == null) {
                        message = messageTmp;
                    } else {
                        message = message.merge(messageTmp);
                    }
                }
            }
        }
        return message;
    }
}
