/*
 * Holds a payment entry: a NumeroDV string, an Ind integer, an amount, a type, a code, a date and
 * a label, all boxed so each can be null. The constructor sets all seven, and the setters replace
 * them without checks.
 */
package fr.valretro.model.entity;

public class BookingPayment {
    /**
     * Fields have package-private access, so other classes in fr.valretro.model.entity can read
     * and write them directly, bypassing the getters and setters.
     */
    String NumeroDV;
    Integer Ind;
    /**
     * Unboxing a null Amount into a double throws NullPointerException.
     */
    Double Amount;
    Integer Type;
    String Code;
    Long Date;
    String Libelle;

    public BookingPayment(String numeroDV, Integer ind, Double amount, Integer type, String code,
                          Long date, String libelle) {
        NumeroDV = numeroDV;
        Ind = ind;
        Amount = amount;
        Type = type;
        Code = code;
        Date = date;
        Libelle = libelle;
    }

    public String getNumeroDV() {
        return NumeroDV;
    }

    public void setNumeroDV(String numeroDV) {
        NumeroDV = numeroDV;
    }

    public Integer getInd() {
        return Ind;
    }

    public void setInd(Integer ind) {
        Ind = ind;
    }

    public Double getAmount() {
        return Amount;
    }

    public void setAmount(Double amount) {
        Amount = amount;
    }

    public Integer getType() {
        return Type;
    }

    public void setType(Integer type) {
        Type = type;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public Long getDate() {
        return Date;
    }

    public void setDate(Long date) {
        Date = date;
    }

    public String getLibelle() {
        return Libelle;
    }

    public void setLibelle(String libelle) {
        Libelle = libelle;
    }
}
