/*
 * Records, for one SSR code, how many units are selected on the go and return legs, along with a
 * label, a unit price and a sellLimitByPax value for each leg.
 */
package fr.valretro.model.entity;

public class SsrSelect {

    /**
     * The constructor and setters store counts and limits as given; nothing here ties nbSelectGo
     * to sellLimitByPaxGo or nbSelectReturn to sellLimitByPaxReturn, and negative values are
     * accepted.
     */
    private int nbSelectGo, nbSelectReturn;
    private String libelle;
    /**
     * A single unitPrice covers both legs, unlike SsrOptionService, which holds separate go and
     * return soldable data.
     */
    private double unitPrice;
    private String code;
    private int sellLimitByPaxGo, sellLimitByPaxReturn;

    /**
     * The two counts come first and the two limits last, with code between the price and the
     * limits; swapping two of these int arguments still compiles.
     */
    public SsrSelect(int nbSelectGo, int nbSelectReturn, String libelle, double unitPrice, String code, int sellLimitByPaxGo, int sellLimitByPaxReturn) {
        this.nbSelectGo = nbSelectGo;
        this.nbSelectReturn = nbSelectReturn;
        this.libelle = libelle;
        this.unitPrice = unitPrice;
        this.code = code;
        this.sellLimitByPaxGo = sellLimitByPaxGo;
        this.sellLimitByPaxReturn = sellLimitByPaxReturn;
    }

    public int getNbSelectGo() {
        return nbSelectGo;
    }

    public void setNbSelectGo(int nbSelectGo) {
        this.nbSelectGo = nbSelectGo;
    }

    public int getNbSelectReturn() {
        return nbSelectReturn;
    }

    public void setNbSelectReturn(int nbSelectReturn) {
        this.nbSelectReturn = nbSelectReturn;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSellLimitByPaxGo() {
        return sellLimitByPaxGo;
    }

    public void setSellLimitByPaxGo(int sellLimitByPaxGo) {
        this.sellLimitByPaxGo = sellLimitByPaxGo;
    }

    public int getSellLimitByPaxReturn() {
        return sellLimitByPaxReturn;
    }

    public void setSellLimitByPaxReturn(int sellLimitByPaxReturn) {
        this.sellLimitByPaxReturn = sellLimitByPaxReturn;
    }
}
