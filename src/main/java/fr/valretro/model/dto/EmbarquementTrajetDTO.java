/*
 * Describes one trajet: train number, departure and arrival station codes and labels, trajet and
 * arrival dates as longs, a travel class code, a list of ServiceDTO, a direction string and a list
 * of InfoBilletDTO. It has only a no-argument constructor, so each field is filled through its
 * setter.
 */
package fr.valretro.model.dto;

import java.util.List;

public class EmbarquementTrajetDTO {

    private int NumeroTrain;
    private String CodeGareDepart;
    private String LibelleGareDepart;
    private String CodeGareArrivee;
    private String LibelleGareArrivee;
    /**
     * DateTrajet and DateArrivee are both long, and nothing here checks that the arrival value is
     * not earlier than the trajet value.
     */
    private long DateTrajet;
    private long DateArrivee;
    private String TravelClassCodeTrans;
    private List<ServiceDTO> Services;
    private String TrajetDirection;
    private List<InfoBilletDTO> InfosBillet;

    /**
     * After this constructor every reference field is null, and NumeroTrain, DateTrajet and
     * DateArrivee are 0 until their setters run.
     */
    public EmbarquementTrajetDTO() {
    }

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
        CodeGareDepart = codeGareDepart;
    }

    public String getLibelleGareDepart() {
        return LibelleGareDepart;
    }

    public void setLibelleGareDepart(String libelleGareDepart) {
        LibelleGareDepart = libelleGareDepart;
    }

    public String getCodeGareArrivee() {
        return CodeGareArrivee;
    }

    public void setCodeGareArrivee(String codeGareArrivee) {
        CodeGareArrivee = codeGareArrivee;
    }

    public String getLibelleGareArrivee() {
        return LibelleGareArrivee;
    }

    public void setLibelleGareArrivee(String libelleGareArrivee) {
        LibelleGareArrivee = libelleGareArrivee;
    }

    public long getDateTrajet() {
        return DateTrajet;
    }

    public void setDateTrajet(long dateTrajet) {
        DateTrajet = dateTrajet;
    }

    public long getDateArrivee() {
        return DateArrivee;
    }

    public void setDateArrivee(long dateArrivee) {
        DateArrivee = dateArrivee;
    }

    public String getTravelClassCodeTrans() {
        return TravelClassCodeTrans;
    }

    public void setTravelClassCodeTrans(String travelClassCodeTrans) {
        TravelClassCodeTrans = travelClassCodeTrans;
    }

    public List<ServiceDTO> getServices() {
        return Services;
    }

    /**
     * Services and InfosBillet are stored by reference, so changes to the caller's list are
     * visible through the getters.
     */
    public void setServices(List<ServiceDTO> services) {
        Services = services;
    }

    public String getTrajetDirection() {
        return TrajetDirection;
    }

    public void setTrajetDirection(String trajetDirection) {
        TrajetDirection = trajetDirection;
    }

    public List<InfoBilletDTO> getInfosBillet() {
        return InfosBillet;
    }

    public void setInfosBillet(List<InfoBilletDTO> infosBillet) {
        InfosBillet = infosBillet;
    }
}
