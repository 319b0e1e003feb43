/*
 * Describes one SSR entry: codes, label, texts, icon and image URLs, unit prices on and off board,
 * totals and a per-passenger maximum. The fields are public and also have accessors, so a direct
 * write and a setter change the same storage. After the no-argument constructor, Strings are null
 * and numbers 0.
 */
package fr.valretro.model.dto;

public class SSRActifDTO {

    public String Code;
    public String CodeNest;
    public String Libelle;
    public String Information;
    public String Description;
    public String IconUrl;
    public String ImageUrl;
    /**
     * UnitPrice, UnitPriceOnBord, Price and PriceOnBoard are set independently, and nothing here
     * computes a Price from a UnitPrice and a quantity, so code that changes one must update the
     * others itself.
     */
    public double UnitPrice;
    public double UnitPriceOnBord;
    /**
     * A primitive int, so an unset maximum reads 0 and cannot be told apart from an explicit zero
     * limit.
     */
    public int NbMaxPerPax;
    public double Price;
    public double PriceOnBoard;

    public SSRActifDTO() {
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getCodeNest() {
        return CodeNest;
    }

    public void setCodeNest(String codeNest) {
        CodeNest = codeNest;
    }

    public String getLibelle() {
        return Libelle;
    }

    public void setLibelle(String libelle) {
        Libelle = libelle;
    }

    public String getInformation() {
        return Information;
    }

    public void setInformation(String information) {
        Information = information;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public void setIconUrl(String iconUrl) {
        IconUrl = iconUrl;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public double getUnitPrice() {
        return UnitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        UnitPrice = unitPrice;
    }

    public double getUnitPriceOnBord() {
        return UnitPriceOnBord;
    }

    public void setUnitPriceOnBord(double unitPriceOnBord) {
        UnitPriceOnBord = unitPriceOnBord;
    }

    public int getNbMaxPerPax() {
        return NbMaxPerPax;
    }

    public void setNbMaxPerPax(int nbMaxPerPax) {
        NbMaxPerPax = nbMaxPerPax;
    }

    public double getPrice() {
        return Price;
    }

    public void setPrice(double price) {
        Price = price;
    }

    public double getPriceOnBoard() {
        return PriceOnBoard;
    }

    public void setPriceOnBoard(double priceOnBoard) {
        PriceOnBoard = priceOnBoard;
    }
}
