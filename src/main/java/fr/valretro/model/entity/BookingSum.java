package fr.valretro.model.entity;

import java.util.List;

/**
 * Model BookingSum - Permet de définir les sommes d'une réservation.
 *
 */
@SuppressWarnings("unused")
public class BookingSum {

    /**
     * The Numerodv.
     */
    private String NumeroDV;
    /**
     * The Balance due.
     */
    private Double BalanceDue;
    /**
     * The Credit shell amount.
     */
    private Double CreditShellAmount;
    /**
     * The Payment by card.
     */
    private Double PaymentByCard;
    /**
     * The Payment by credit shell.
     */
    private Double PaymentByCreditShell;
    /**
     * The Payment by others.
     */
    private Double PaymentByOthers;
    /**
     * The Payment by voucher.
     */
    private Double PaymentByVoucher;
    /**
     * The Refund by card.
     */
    private Double RefundByCard;
    /**
     * The Refund by credit shell.
     */
    private Double RefundByCreditShell;
    /**
     * The Refund by others.
     */
    private Double RefundByOthers;
    /**
     * The Refund by voucher.
     */
    private Double RefundByVoucher;
    /**
     * The Total cost.
     */
    private Double TotalCost;
    /**
     * The Payment list.
     */
    private List<BookingPayment> PaymentList;
    /**
     * The List charges.
     */
    private List<Charge> ListCharges;

    /**
     * Instantiates a new Booking sum.
     *
     * @param numeroDV             the numero dv
     * @param balanceDue           the balance due
     * @param creditShellAmount    the credit shell amount
     * @param paymentByCard        the payment by card
     * @param paymentByCreditShell the payment by credit shell
     * @param paymentByOthers      the payment by others
     * @param paymentByVoucher     the payment by voucher
     * @param refundByCard         the refund by card
     * @param refundByCreditShell  the refund by credit shell
     * @param refundByOthers       the refund by others
     * @param refundByVoucher      the refund by voucher
     * @param totalCost            the total cost
     * @param paymentList          the payment list
     * @param listCharges          the list charges
     */
    public BookingSum(String numeroDV, Double balanceDue, Double creditShellAmount, Double paymentByCard, Double paymentByCreditShell, Double paymentByOthers, Double paymentByVoucher, Double refundByCard, Double refundByCreditShell, Double refundByOthers, Double refundByVoucher, Double totalCost, List<BookingPayment> paymentList, List<Charge> listCharges) {
        // Every argument is stored as given, with no null or range check. The Double amounts may
        // hold null, so unboxing any of them in arithmetic needs a null check first.
        NumeroDV = numeroDV;
        BalanceDue = balanceDue;
        CreditShellAmount = creditShellAmount;
        PaymentByCard = paymentByCard;
        PaymentByCreditShell = paymentByCreditShell;
        PaymentByOthers = paymentByOthers;
        PaymentByVoucher = paymentByVoucher;
        RefundByCard = refundByCard;
        RefundByCreditShell = refundByCreditShell;
        RefundByOthers = refundByOthers;
        RefundByVoucher = refundByVoucher;
        TotalCost = totalCost;
        // The two lists are kept by reference, not copied. Later changes made through the caller's
        // list also show through this object, and the reverse.
        PaymentList = paymentList;
        ListCharges = listCharges;
    }

    // Getters & Setters

    /**
     * Gets numero dv.
     *
     * @return the numero dv
     */
    public String getNumeroDV() {
        return NumeroDV;
    }

    /**
     * Sets numero dv.
     *
     * @param numeroDV the numero dv
     */
    public void setNumeroDV(String numeroDV) {
        NumeroDV = numeroDV;
    }

    /**
     * Gets balance due.
     *
     * @return the balance due
     */
    public Double getBalanceDue() {
        // May return null because the field is a boxed Double. Assigning it to a primitive double
        // throws NullPointerException in that case.
        return BalanceDue;
    }

    /**
     * Sets balance due.
     *
     * @param balanceDue the balance due
     */
    public void setBalanceDue(Double balanceDue) {
        BalanceDue = balanceDue;
    }

    /**
     * Gets credit shell amount.
     *
     * @return the credit shell amount
     */
    public Double getCreditShellAmount() {
        return CreditShellAmount;
    }

    /**
     * Sets credit shell amount.
     *
     * @param creditShellAmount the credit shell amount
     */
    public void setCreditShellAmount(Double creditShellAmount) {
        CreditShellAmount = creditShellAmount;
    }

    /**
     * Gets payment by card.
     *
     * @return the payment by card
     */
    public Double getPaymentByCard() {
        return PaymentByCard;
    }

    /**
     * Sets payment by card.
     *
     * @param paymentByCard the payment by card
     */
    public void setPaymentByCard(Double paymentByCard) {
        PaymentByCard = paymentByCard;
    }

    /**
     * Gets payment by credit shell.
     *
     * @return the payment by credit shell
     */
    public Double getPaymentByCreditShell() {
        return PaymentByCreditShell;
    }

    /**
     * Sets payment by credit shell.
     *
     * @param paymentByCreditShell the payment by credit shell
     */
    public void setPaymentByCreditShell(Double paymentByCreditShell) {
        PaymentByCreditShell = paymentByCreditShell;
    }

    /**
     * Gets payment by others.
     *
     * @return the payment by others
     */
    public Double getPaymentByOthers() {
        return PaymentByOthers;
    }

    /**
     * Sets payment by others.
     *
     * @param paymentByOthers the payment by others
     */
    public void setPaymentByOthers(Double paymentByOthers) {
        PaymentByOthers = paymentByOthers;
    }

    /**
     * Gets payment by voucher.
     *
     * @return the payment by voucher
     */
    public Double getPaymentByVoucher() {
        return PaymentByVoucher;
    }

    /**
     * Sets payment by voucher.
     *
     * @param paymentByVoucher the payment by voucher
     */
    public void setPaymentByVoucher(Double paymentByVoucher) {
        PaymentByVoucher = paymentByVoucher;
    }

    /**
     * Gets refund by card.
     *
     * @return the refund by card
     */
    public Double getRefundByCard() {
        return RefundByCard;
    }

    /**
     * Sets refund by card.
     *
     * @param refundByCard the refund by card
     */
    public void setRefundByCard(Double refundByCard) {
        RefundByCard = refundByCard;
    }

    /**
     * Gets refund by credit shell.
     *
     * @return the refund by credit shell
     */
    public Double getRefundByCreditShell() {
        return RefundByCreditShell;
    }

    /**
     * Sets refund by credit shell.
     *
     * @param refundByCreditShell the refund by credit shell
     */
    public void setRefundByCreditShell(Double refundByCreditShell) {
        RefundByCreditShell = refundByCreditShell;
    }

    /**
     * Gets refund by others.
     *
     * @return the refund by others
     */
    public Double getRefundByOthers() {
        return RefundByOthers;
    }

    /**
     * Sets refund by others.
     *
     * @param refundByOthers the refund by others
     */
    public void setRefundByOthers(Double refundByOthers) {
        RefundByOthers = refundByOthers;
    }

    /**
     * Gets refund by voucher.
     *
     * @return the refund by voucher
     */
    public Double getRefundByVoucher() {
        return RefundByVoucher;
    }

    /**
     * Sets refund by voucher.
     *
     * @param refundByVoucher the refund by voucher
     */
    public void setRefundByVoucher(Double refundByVoucher) {
        RefundByVoucher = refundByVoucher;
    }

    /**
     * Gets total cost.
     *
     * @return the total cost
     */
    public Double getTotalCost() {
        // Nothing here keeps this total in step with the payment, refund or charge amounts. Each
        // field is set on its own.
        return TotalCost;
    }

    /**
     * Sets total cost.
     *
     * @param totalCost the total cost
     */
    public void setTotalCost(Double totalCost) {
        TotalCost = totalCost;
    }

    /**
     * Gets payment list.
     *
     * @return the payment list
     */
    public List<BookingPayment> getPaymentList() {
        // Returns the stored list itself, so callers that modify it change this booking sum.
        return PaymentList;
    }

    /**
     * Sets payment list.
     *
     * @param paymentList the payment list
     */
    public void setPaymentList(List<BookingPayment> paymentList) {
        PaymentList = paymentList;
    }

    /**
     * Gets list charges.
     *
     * @return the list charges
     */
    public List<Charge> getListCharges() {
        // Returns the stored list itself, which may be null if null was passed in.
        return ListCharges;
    }

    /**
     * Sets list charges.
     *
     * @param listCharges the list charges
     */
    public void setListCharges(List<Charge> listCharges) {
        ListCharges = listCharges;
    }
}
