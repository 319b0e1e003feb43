/*
 * Serializable holder for the values a shopping cart summary displays: route, passengers, dates,
 * per-direction prices, supplements, services, fees, total and section visibility. It does no
 * computation; every field is written and read through plain accessors. The values therefore keep
 * whatever formatting the caller gave them, and nothing keeps a total consistent with its parts.
 * Every String starts null, every flag false and every count 0, until a setter changes it.
 */
package fr.valretro.model.entity;

import java.io.Serializable;

public class ShoppingCartSaver implements Serializable {
    /**
     * Public String constant used as a lookup key for this object. The same value must be used
     * wherever an instance is stored under it and read back.
     */
    public static final String EXTRA_SHOPPING_CART_SAVER = "extra_shopping_cart_saver";
    /**
     * Prices and dates are kept as Strings, so they are stored already formatted. Nothing here
     * parses or adds them, and priceTotal is never derived from the other price fields.
     */
    private String departure;
    private String arrival;
    private String passagers;
    private String dateAller;
    private String dateRetour;
    private String priceOptions;
    private String priceAller;
    private String priceRetour;
    private String priceSupplementAller;
    private String priceSupplementRetour;
    private String priceServiceAller;
    private String priceServiceRetour;
    /**
     * Per-direction fee amounts. They are separate from priceFee, priceFeeName and
     * priceFeePayment, which are single values not split by direction.
     */
    private String priceFeeAller;
    private String priceFeeRetour;
    private String priceFee;
    private String priceFeeName;
    private String priceFeePayment;
    private String priceTotal;

    // Booleans to know if the parts are shown or hidden
    private boolean feeAllerVisibility = false;
    /**
     * All five flags start false, so every optional part of the summary counts as hidden until its
     * setter turns it on.
     */
    private boolean feeRetourVisibility = false;
    private boolean  billetRetourVisibility = false;
    private boolean  optionsVisibility = false;
    private boolean  feesVisibility = false;

    // Services, supplements and fees
    private int supplementAllerCount = 0;
    /**
     * Counts default to 0 and are independent of the matching strings; nothing keeps
     * serviceAllerCount in step with serviceAller, for instance.
     */
    private int supplementRetourCount = 0;
    private int serviceAllerCount = 0;
    private int serviceRetourCount= 0;
    private String supplementAller;
    private String supplementRetour;
    /**
     * The Acc strings sit alongside supplementAller, supplementRetour, serviceAller and
     * serviceRetour as separate values, each with its own getter and setter.
     */
    private String supplementAllerAcc;
    private String supplementRetourAcc;
    private String serviceAller;
    private String serviceRetour;
    private String serviceAllerAcc;
    private String serviceRetourAcc;
    private String feeAller;
    private String feeRetour;

    /**
     * No-argument constructor: every String field stays null, so readers must handle null for any
     * value the caller never set.
     */
    public ShoppingCartSaver() {

    }

    public String getDeparture() {
        return departure;
    }

    public void setDeparture(String departure) {
        this.departure = departure;
    }

    public String getArrival() {
        return arrival;
    }

    public void setArrival(String arrival) {
        this.arrival = arrival;
    }

    public String getPassagers() {
        return passagers;
    }

    public void setPassagers(String passagers) {
        this.passagers = passagers;
    }

    public String getDateAller() {
        return dateAller;
    }

    public void setDateAller(String dateAller) {
        this.dateAller = dateAller;
    }

    public String getDateRetour() {
        return dateRetour;
    }

    public void setDateRetour(String dateRetour) {
        this.dateRetour = dateRetour;
    }

    public String getPriceOptions() {
        return priceOptions;
    }

    public void setPriceOptions(String priceOptions) {
        this.priceOptions = priceOptions;
    }

    public String getPriceAller() {
        return priceAller;
    }

    public void setPriceAller(String priceAller) {
        this.priceAller = priceAller;
    }

    public String getPriceRetour() {
        return priceRetour;
    }

    public void setPriceRetour(String priceRetour) {
        this.priceRetour = priceRetour;
    }

    public String getSupplementAller() {
        return supplementAller;
    }

    public void setSupplementAller(String supplementAller) {
        this.supplementAller = supplementAller;
    }

    public String getSupplementRetour() {
        return supplementRetour;
    }

    public void setSupplementRetour(String supplementRetour) {
        this.supplementRetour = supplementRetour;
    }

    public String getServiceAller() {
        return serviceAller;
    }

    public void setServiceAller(String serviceAller) {
        this.serviceAller = serviceAller;
    }

    public String getServiceRetour() {
        return serviceRetour;
    }

    public void setServiceRetour(String serviceRetour) {
        this.serviceRetour = serviceRetour;
    }

    public String getFeeAller() {
        return feeAller;
    }

    public void setFeeAller(String feeAller) {
        this.feeAller = feeAller;
    }

    public String getFeeRetour() {
        return feeRetour;
    }

    public void setFeeRetour(String feeRetour) {
        this.feeRetour = feeRetour;
    }

    public String getPriceSupplementAller() {
        return priceSupplementAller;
    }

    public void setPriceSupplementAller(String priceSupplementAller) {
        this.priceSupplementAller = priceSupplementAller;
    }

    public String getPriceSupplementRetour() {
        return priceSupplementRetour;
    }

    public void setPriceSupplementRetour(String priceSupplementRetour) {
        this.priceSupplementRetour = priceSupplementRetour;
    }

    public String getPriceServiceAller() {
        return priceServiceAller;
    }

    public void setPriceServiceAller(String priceServiceAller) {
        this.priceServiceAller = priceServiceAller;
    }

    public String getPriceServiceRetour() {
        return priceServiceRetour;
    }

    public void setPriceServiceRetour(String priceServiceRetour) {
        this.priceServiceRetour = priceServiceRetour;
    }

    public String getPriceFeeAller() {
        return priceFeeAller;
    }

    public void setPriceFeeAller(String priceFeeAller) {
        this.priceFeeAller = priceFeeAller;
    }

    public String getPriceFeeRetour() {
        return priceFeeRetour;
    }

    public void setPriceFeeRetour(String priceFeeRetour) {
        this.priceFeeRetour = priceFeeRetour;
    }

    public String getPriceTotal() {
        return priceTotal;
    }

    /**
     * Stores the given text as is; it is not checked against priceAller, priceRetour or the fee
     * and option prices.
     */
    public void setPriceTotal(String priceTotal) {
        this.priceTotal = priceTotal;
    }

    public int getSupplementAllerCount() {
        return supplementAllerCount;
    }

    /**
     * Any int is accepted, including negatives; no range check is applied to this or the other
     * three counts.
     */
    public void setSupplementAllerCount(int supplementAllerCount) {
        this.supplementAllerCount = supplementAllerCount;
    }

    public int getSupplementRetourCount() {
        return supplementRetourCount;
    }

    public void setSupplementRetourCount(int supplementRetourCount) {
        this.supplementRetourCount = supplementRetourCount;
    }

    public int getServiceAllerCount() {
        return serviceAllerCount;
    }

    public void setServiceAllerCount(int serviceAllerCount) {
        this.serviceAllerCount = serviceAllerCount;
    }

    public int getServiceRetourCount() {
        return serviceRetourCount;
    }

    public void setServiceRetourCount(int serviceRetourCount) {
        this.serviceRetourCount = serviceRetourCount;
    }

    public String getPriceFeeName() {
        return priceFeeName;
    }

    public void setPriceFeeName(String priceFeeName) {
        this.priceFeeName = priceFeeName;
    }

    public String getPriceFee() {
        return priceFee;
    }

    public void setPriceFee(String priceFee) {
        this.priceFee = priceFee;
    }

    public String getPriceFeePayment() {
        return priceFeePayment;
    }

    public void setPriceFeePayment(String priceFeePayment) {
        this.priceFeePayment = priceFeePayment;
    }

    /**
     * The getter is named isFeeAllerVisible while the setter is setFeeAllerVisibility. Tools that
     * pair accessors by JavaBeans naming therefore see two different properties, and the other
     * four flags follow the same pattern.
     */
    public boolean isFeeAllerVisible() {
        return feeAllerVisibility;
    }

    public void setFeeAllerVisibility(boolean feeAllerVisibility) {
        this.feeAllerVisibility = feeAllerVisibility;
    }

    public boolean isFeeRetourVisible() {
        return feeRetourVisibility;
    }

    public void setFeeRetourVisibility(boolean feeRetourVisibility) {
        this.feeRetourVisibility = feeRetourVisibility;
    }

    public boolean isBilletRetourVisible() {
        return billetRetourVisibility;
    }

    public void setBilletRetourVisibility(boolean billetRetourVisibility) {
        this.billetRetourVisibility = billetRetourVisibility;
    }

    public boolean isOptionsVisible() {
        return optionsVisibility;
    }

    public void setOptionsVisibility(boolean optionsVisibility) {
        this.optionsVisibility = optionsVisibility;
    }

    public boolean isFeesVisible() {
        return feesVisibility;
    }

    public void setFeesVisibility(boolean feesVisibility) {
        this.feesVisibility = feesVisibility;
    }

    /**
     * The four Acc getters return null until their setters, which follow below, have been called.
     */
    public String getSupplementAllerAcc() {
        return supplementAllerAcc;
    }

    public String getSupplementRetourAcc() {
        return supplementRetourAcc;
    }

    public String getServiceAllerAcc() {
        return serviceAllerAcc;
    }

    public String getServiceRetourAcc() {
        return serviceRetourAcc;
    }
    
    public void setSupplementAllerAcc(String supplementAllerAcc) {
        this.supplementAllerAcc = supplementAllerAcc;
    }

    public void setSupplementRetourAcc(String supplementRetourAcc) {
        this.supplementRetourAcc = supplementRetourAcc;
    }

    public void setServiceAllerAcc(String serviceAllerAcc) {
        this.serviceAllerAcc = serviceAllerAcc;
    }

    public void setServiceRetourAcc(String serviceRetourAcc) {
        this.serviceRetourAcc = serviceRetourAcc;
    }

}
