/*
 * Holds one traveller's rank, civility code, first name, last name and date of birth, set through
 * a single all-argument constructor and exposed through plain getters and setters.
 */
package fr.valretro.model.entity;

public class VoyageurInfos {
    private int rang;
    /**
     * Stored as an int code; no mapping to a title is done here.
     */
    private int civilite;
    private String prenom;
    private String nom;
    /**
     * Birth date kept as a raw long, with no conversion in this class.
     */
    private long dob;

    public VoyageurInfos(int rang, int civilite, String prenom, String nom, long dob) {
        this.rang = rang;
        this.civilite = civilite;
        this.prenom = prenom;
        this.nom = nom;
        this.dob = dob;
    }

    public int getRang() {
        return rang;
    }

    public void setRang(int rang) {
        this.rang = rang;
    }

    public int getCivilite() {
        return civilite;
    }

    public void setCivilite(int civilite) {
        this.civilite = civilite;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public long getDob() {
        return dob;
    }

    public void setDob(long dob) {
        this.dob = dob;
    }
}
