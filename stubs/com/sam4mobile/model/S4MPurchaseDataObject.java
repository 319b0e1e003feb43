// Stand-in for the Sam4Mobile analytics SDK (not served): a purchase bean.
package com.sam4mobile.model;

/**
 * A purchase bean whose setters only store their values; each nested enum has a single constant.
 */
public class S4MPurchaseDataObject {
    public enum PurchaseType { basket }

    public enum PaymentType { none }

    private PurchaseType purchaseType;
    private String purchaseCurrency;
    private String purchaseDescription;
    private float purchasePrice;
    private PaymentType paymentType;

    public void setPurchaseType(PurchaseType purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setPurchaseCurrency(String purchaseCurrency) {
        this.purchaseCurrency = purchaseCurrency;
    }

    public void setPurchaseDescription(String purchaseDescription) {
        this.purchaseDescription = purchaseDescription;
    }

    public void setPurchasePrice(float purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }
}
