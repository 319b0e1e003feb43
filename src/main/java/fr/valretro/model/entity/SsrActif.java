/*
 * Holds one SSR offer as plain mutable data: codes, display texts, icon and image data as strings,
 * two unit prices and nbMaxPerPax. Every constructor argument is stored unchanged, and each setter
 * overwrites a single field without validation. SsrByCategory converts lists of these objects to
 * JSON and back with Gson, which maps fields by their Java names. SsrOptionService overwrites
 * unitPrice with the amount from a soldable leg.
 */
package fr.valretro.model.entity;

public class SsrActif {

    /**
     * Gson reads and writes these field names as JSON keys, so renaming one makes JSON stored
     * under the old name load that field as null.
     */
    private String code, codeNest, libelle, information, description, iconData, imageData;
    /**
     * unitPrice may be replaced after construction, since SsrOptionService sets it from the go or
     * return leg amount; unitPriceOnBord keeps the value given here.
     */
    private double unitPrice, unitPriceOnBord;
    private int nbMaxPerPax;

    public SsrActif(String code, String codeNest, String libelle, String information, String description, String iconData, String imageData, double unitPrice, double unitPriceOnBord, int nbMaxPerPax) {
        this.code = code;
        this.codeNest = codeNest;
        this.libelle = libelle;
        this.information = information;
        this.description = description;
        this.iconData = iconData;
        this.imageData = imageData;
        this.unitPrice = unitPrice;
        this.unitPriceOnBord = unitPriceOnBord;
        this.nbMaxPerPax = nbMaxPerPax;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeNest() {
        return codeNest;
    }

    public void setCodeNest(String codeNest) {
        this.codeNest = codeNest;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconData() {
        return iconData;
    }

    public void setIconData(String iconData) {
        this.iconData = iconData;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public double getUnitPriceOnBord() {
        return unitPriceOnBord;
    }

    public void setUnitPriceOnBord(double unitPriceOnBord) {
        this.unitPriceOnBord = unitPriceOnBord;
    }

    public int getNbMaxPerPax() {
        return nbMaxPerPax;
    }

    public void setNbMaxPerPax(int nbMaxPerPax) {
        this.nbMaxPerPax = nbMaxPerPax;
    }
}
