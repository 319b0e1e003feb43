package fr.valretro.model.entity;

/**
 * Model BookingTrajet - Permet de définir un trajet (aller / retour) d'une réservation.
 *
 */
@SuppressWarnings("unused")
public class BookingTrajet {

    // Attributes

    /**
     * The Numero dv.
     */
    private String numeroDV;
    /**
     * The Is return.
     */
    private boolean isReturn;
    /**
     * The Ambiance.
     */
    private String ambiance;
    /**
     * The Classe.
     */
    private int classe;
    /**
     * The Nb adultes.
     */
    private int nbAdultes;
    /**
     * The Nb enfants.
     */
    private int nbEnfants;

    /**
     * Instantiates a new Booking trajet.
     *
     * @param numeroDV  the numero dv
     * @param isReturn  the is return
     * @param ambiance  the ambiance
     * @param classe    the classe
     * @param nbAdultes the nb adultes
     * @param nbEnfants the nb enfants
     */
    public BookingTrajet(String numeroDV, boolean isReturn, String ambiance, int classe, int nbAdultes, int nbEnfants) {
        // The counts and class are stored without validation, so zero or negative values are
        // accepted as given.
        this.numeroDV = numeroDV;
        this.isReturn = isReturn;
        this.ambiance = ambiance;
        this.classe = classe;
        this.nbAdultes = nbAdultes;
        this.nbEnfants = nbEnfants;
    }

    // Getters & Setters

    /**
     * Gets numero dv.
     *
     * @return the numero dv
     */
    public String getNumeroDV() {
        return numeroDV;
    }

    /**
     * Sets numero dv.
     *
     * @param numeroDV the numero dv
     */
    public void setNumeroDV(String numeroDV) {
        this.numeroDV = numeroDV;
    }

    /**
     * Is return boolean.
     *
     * @return the boolean
     */
    public boolean isReturn() {
        // The getter is isReturn() and the setter is setReturn(), so bean-style tools see a
        // boolean property named "return".
        return isReturn;
    }

    /**
     * Sets return.
     *
     * @param retour the retour
     */
    public void setReturn(boolean retour) {
        // The parameter name differs from the field, so the assignment needs no this. prefix.
        isReturn = retour;
    }

    /**
     * Gets ambiance.
     *
     * @return the ambiance
     */
    public String getAmbiance() {
        return ambiance;
    }

    /**
     * Sets ambiance.
     *
     * @param ambiance the ambiance
     */
    public void setAmbiance(String ambiance) {
        this.ambiance = ambiance;
    }

    /**
     * Gets classe.
     *
     * @return the classe
     */
    public int getClasse() {
        return classe;
    }

    /**
     * Sets classe.
     *
     * @param classe the classe
     */
    public void setClasse(int classe) {
        this.classe = classe;
    }

    /**
     * Gets nb adultes.
     *
     * @return the nb adultes
     */
    public int getNbAdultes() {
        return nbAdultes;
    }

    /**
     * Sets nb adultes.
     *
     * @param nbAdultes the nb adultes
     */
    public void setNbAdultes(int nbAdultes) {
        this.nbAdultes = nbAdultes;
    }

    /**
     * Gets nb enfants.
     *
     * @return the nb enfants
     */
    public int getNbEnfants() {
        return nbEnfants;
    }

    /**
     * Sets nb enfants.
     *
     * @param nbEnfants the nb enfants
     */
    public void setNbEnfants(int nbEnfants) {
        this.nbEnfants = nbEnfants;
    }
}
