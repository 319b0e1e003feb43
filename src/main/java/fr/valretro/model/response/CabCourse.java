/*
 * Describes one course: city, state, direction, distance, amount, duration, carrier and address
 * details, plus inherited errors and warnings; only some fields have getters.
 */
package fr.valretro.model.response;

public class CabCourse extends CabBaseReponse {
    private String nomVille;
    private String etat;
    private String accompagnement;
    private String direction;
    /**
     * Numeric fields default to zero when never set, so a zero distance, amount or id cannot be
     * told apart from an absent one.
     */
    private int distance;
    private long idCourse;
    private int montant;
    private int duree;
    private boolean carAvailable;
    private CabTransporteur transporteur;
    private CabAddress infosAdresse;

    public String getDirection() {
        return direction;
    }

    public int getDistance() {
        return distance;
    }

    public long getIdCourse() {
        return idCourse;
    }

    public int getMontant() {
        return montant;
    }

    public CabTransporteur getTransporteur() {
        return transporteur;
    }

    public String getNomVille() {
        return nomVille;
    }
}
