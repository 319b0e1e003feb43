/*
 * Serializable value object for one purchased service: code, label, total, quantity, owning
 * booking id, direction flag, per-passenger breakdown and SSR flag, plus order and course
 * identifiers. The constructors fill progressively more fields, and the richest one delegates to
 * the eight-argument one before adding idCommande and idCourse. equals and hashCode cover the same
 * eight fields and leave out idCommande and idCourse. Two services that differ only in those
 * identifiers are therefore equal and hash alike. Because the compared fields have setters,
 * changing one after the object is put in a hash-based collection changes its hash.
 */
package fr.valretro.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Service is anything bought during a reservation (supplement, seat reservation,...)
 */
public class Service implements Serializable{

    /**
     * Service code
     */
    private String code;

    /**
     * Label of service or supplement
     */
    private String libelle;

    /**
     * Total amount
     */
    private Double totalAmount;

    /**
     * Number of services purchased
     */
    private Integer quantity;

    /**
     * Flag that the service concerns the inbound if true
     */
    private boolean isRetourParent;

    /**
     * Identifier of the reservation which service/supplement belongs
     */
    private String idBookingParent;

    /**
     * List of passengers
     */
    private List<PassengerServiceBreakUp> listPassengers;

    /**
     * Flag that the service is SSR if true
     */
    private boolean isSSR;

    /**
     * Set only through the ten-argument constructor; there is no setter. It takes no part in
     * equals or hashCode, and neither does idCourse.
     */
    private String idCommande;

    private String idCourse;

    /**
     * The short constructors leave every other reference field null and both booleans false; this
     * one also leaves totalAmount null.
     */
    public Service(String code, Integer quantity) {
        this.code = code;
        this.quantity = quantity;
    }

    public Service(String code, Double totalAmount, Integer quantity) {
        this.code = code;
        this.totalAmount = totalAmount;
        this.quantity = quantity;
    }

    public Service(String code, String libelle, Double totalAmount, Integer quantity, String idBookingParent, boolean isRetourParent, List<PassengerServiceBreakUp> listPassengers, boolean isSSR) {
        this.code = code;
        this.libelle = libelle;
        this.totalAmount = totalAmount;
        this.quantity = quantity;
        this.isRetourParent = isRetourParent;
        this.idBookingParent = idBookingParent;
        this.listPassengers = listPassengers;
        this.isSSR = isSSR;
    }

    public Service(String code, String libelle, Double totalAmount, Integer quantity, String idBookingParent, boolean isRetourParent, List<PassengerServiceBreakUp> listPassengers, boolean isSSR, String idCommande, String idCourse) {
        // Delegating keeps the eight shared fields assigned exactly as the eight-argument
        // constructor does, so the two cannot drift apart.
        this(code, libelle, totalAmount, quantity, idBookingParent, isRetourParent, listPassengers, isSSR);
        this.idCommande = idCommande;
        this.idCourse = idCourse;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public boolean isRetourParent() {
        return isRetourParent;
    }

    public void setRetourParent(boolean retourParent) {
        isRetourParent = retourParent;
    }

    public String getIdBookingParent() {
        return idBookingParent;
    }

    public void setIdBookingParent(String idBookingParent) {
        this.idBookingParent = idBookingParent;
    }

    public List<PassengerServiceBreakUp> getListPassengers() {
        return listPassengers;
    }

    public void setListPassengers(List<PassengerServiceBreakUp> listPassengers) {
        this.listPassengers = listPassengers;
    }

    public String getIdCommande() {
        return idCommande;
    }

    public String getIdCourse() {
        return idCourse;
    }

    public boolean isSSR() {
        return isSSR;
    }

    public void setSSR(boolean SSR) {
        isSSR = SSR;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Service service = (Service) o;

        if (isRetourParent != service.isRetourParent) return false;
        if (isSSR != service.isSSR) return false;
        // Each of these null-safe comparisons treats two nulls as equal and a null against a
        // non-null as unequal.
        if (code != null ? !code.equals(service.code) : service.code != null) return false;
        if (libelle != null ? !libelle.equals(service.libelle) : service.libelle != null) return false;
        // Double.equals compares bit patterns, so 0.0 and -0.0 are unequal here while NaN equals
        // NaN, unlike the == operator.
        if (totalAmount != null ? !totalAmount.equals(service.totalAmount) : service.totalAmount != null)
            return false;
        if (quantity != null ? !quantity.equals(service.quantity) : service.quantity != null) return false;
        if (idBookingParent != null ? !idBookingParent.equals(service.idBookingParent) : service.idBookingParent != null)
            return false;
        // List.equals compares elements pairwise in order, so the same passengers in a different
        // order make two services unequal.
        return listPassengers != null ? listPassengers.equals(service.listPassengers) : service.listPassengers == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the usual multiply-by-31 scheme, so equal
        // services always get equal hashes. Booleans contribute 1 or 0, and nulls contribute 0.
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (libelle != null ? libelle.hashCode() : 0);
        result = 31 * result + (totalAmount != null ? totalAmount.hashCode() : 0);
        result = 31 * result + (quantity != null ? quantity.hashCode() : 0);
        result = 31 * result + (isRetourParent ? 1 : 0);
        result = 31 * result + (idBookingParent != null ? idBookingParent.hashCode() : 0);
        result = 31 * result + (isSSR ? 1 : 0);
        result = 31 * result + (listPassengers != null ? listPassengers.hashCode() : 0);
        return result;
    }
}
