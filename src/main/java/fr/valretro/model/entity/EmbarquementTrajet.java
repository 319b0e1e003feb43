/*
 * Carries the details of one train journey for boarding: the train number, the departure and
 * arrival stations, the departure date and time, an optional connection leg, a flag for departures
 * from Paris, and the list of tickets. Everything is kept as plain fields set by the constructor
 * and exposed through getters and setters, with no validation and no derived values.
 */
package fr.valretro.model.entity;

import java.util.List;

public class EmbarquementTrajet {
    /**
     * Dates and times are held as raw strings, so no format is checked or parsed here; the three
     * connection fields are stored whatever the value of withCorrespondance.
     */
    private String
            idEmbarquementTrajet,
            gareDepart, gareArrivee, dateDepart, heureDepart,
            gareDepartCorrespondance, gareArriveeCorrespondance, heureDepartCorrespondance;
    private boolean withCorrespondance, fromParis;
    private int numeroTrain;
    private List<Billet> listBillet;

    /**
     * Assigns every argument straight to its field; the ticket list is kept by reference, so later
     * changes made through the caller's list show up here.
     */
    public EmbarquementTrajet(int numeroTrain, String gareDepart, String gareArrivee, String dateDepart, String heureDepart, boolean withCorrespondance, String gareDepartCorrespondance, String gareArriveeCorrespondance, String heureDepartCorrespondance, boolean fromParis, List<Billet> listBillet) {
        this.numeroTrain = numeroTrain;
        this.gareDepart = gareDepart;
        this.gareArrivee = gareArrivee;
        this.dateDepart = dateDepart;
        this.heureDepart = heureDepart;
        this.withCorrespondance = withCorrespondance;
        this.gareDepartCorrespondance = gareDepartCorrespondance;
        this.gareArriveeCorrespondance = gareArriveeCorrespondance;
        this.heureDepartCorrespondance = heureDepartCorrespondance;
        this.fromParis = fromParis;
        this.listBillet = listBillet;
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

    public String getDateDepart() {
        return dateDepart;
    }

    public void setDateDepart(String dateDepart) {
        this.dateDepart = dateDepart;
    }

    public String getHeureDepart() {
        return heureDepart;
    }

    public void setHeureDepart(String heureDepart) {
        this.heureDepart = heureDepart;
    }

    /**
     * Only reports the flag given to the constructor or setter; it is not worked out from whether
     * the connection fields are set.
     */
    public boolean isWithCorrespondance() {
        return withCorrespondance;
    }

    public void setWithCorrespondance(boolean withCorrespondance) {
        this.withCorrespondance = withCorrespondance;
    }

    public String getGareDepartCorrespondance() {
        return gareDepartCorrespondance;
    }

    public void setGareDepartCorrespondance(String gareDepartCorrespondance) {
        this.gareDepartCorrespondance = gareDepartCorrespondance;
    }

    public String getGareArriveeCorrespondance() {
        return gareArriveeCorrespondance;
    }

    public void setGareArriveeCorrespondance(String gareArriveeCorrespondance) {
        this.gareArriveeCorrespondance = gareArriveeCorrespondance;
    }

    public String getHeureDepartCorrespondance() {
        return heureDepartCorrespondance;
    }

    public void setHeureDepartCorrespondance(String heureDepartCorrespondance) {
        this.heureDepartCorrespondance = heureDepartCorrespondance;
    }

    public boolean isFromParis() {
        return fromParis;
    }

    public void setFromParis(boolean fromParis) {
        this.fromParis = fromParis;
    }

    /**
     * Returns the held list itself, not a copy, so adding or removing tickets through it changes
     * this journey; it is null if null was passed in.
     */
    public List<Billet> getListBillet() {
        return listBillet;
    }

    public void setListBillet(List<Billet> listBillet) {
        this.listBillet = listBillet;
    }
}
