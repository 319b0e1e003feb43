/*
 * Mutable holder of a booking's money figures: balance due, total cost, credit shell amount,
 * payments by card, credit shell, voucher and others, and refunds by card, credit shell, others
 * and voucher, plus charge and payment lists. One constructor sets only the balance. The other
 * sets every amount and the charge list but not PaymentList, which only its setter assigns.
 */
package fr.valretro.model.dto;

import java.util.List;

public class BookingSumDTO {

	private double BalanceDue;

	private double TotalCost;

	private double CreditShellAmount;

	private double PaymentByCard;

	private double PaymentByCreditShell;

	private double PaymentByVoucher;

	private double PaymentByOthers;

	private double RefundByCard;

	private double RefundByCreditShell;

	/**
	 * RefundByOthers and RefundByVoucher are boxed Double, unlike the other amounts, so they can
	 * be null. The full constructor autoboxes its primitive arguments, so after it they are never
	 * null; the one-argument constructor leaves them null.
	 */
	private Double RefundByOthers;

	private Double RefundByVoucher;
	
	private List<PaymentGenerateCreditShellDTO> PaymentList;

    private List<ChargeDTO> Charges;

	/**
	 * Sets BalanceDue only. The other primitive amounts read 0.0, and the Double refunds,
	 * PaymentList and Charges read null. Example: new BookingSumDTO(12.5) gives getBalanceDue
	 * 12.5, getTotalCost 0.0 and getRefundByOthers null.
	 */
	public BookingSumDTO(final double balanceDue)  {
		BalanceDue = balanceDue;
	}

    /**
     * All amounts are doubles, so argument order is unchecked. Payments list voucher before
     * others, but refunds list others before voucher, so swapping any two arguments still compiles
     * and quietly stores wrong values.
     */
    public BookingSumDTO(
			double balanceDue, double totalCost, double creditShellAmount,
			double paymentByCard, double paymentByCreditShell, double paymentByVoucher, double paymentByOthers,
			double refundByCard, double refundByCreditShell, double refundByOthers, double refundByVoucher,
            List<ChargeDTO> charges){
		BalanceDue = balanceDue;
		TotalCost = totalCost;
		CreditShellAmount = creditShellAmount;
		PaymentByCard = paymentByCard;
		PaymentByCreditShell = paymentByCreditShell;
		PaymentByVoucher = paymentByVoucher;
		PaymentByOthers = paymentByOthers;
		RefundByCard = refundByCard;
		RefundByCreditShell = refundByCreditShell;
		RefundByOthers = refundByOthers;
		RefundByVoucher = refundByVoucher;
        // The charge list is stored by reference, not copied, and may be null.
        Charges = charges;
	}

	public double getBalanceDue() {
		return BalanceDue;
	}

	public void setBalanceDue(double balanceDue) {
		BalanceDue = balanceDue;
	}

	public double getTotalCost() {
		return TotalCost;
	}

	public void setTotalCost(double totalCost) {
		TotalCost = totalCost;
	}

	public double getCreditShellAmount() {
		return CreditShellAmount;
	}

	public void setCreditShellAmount(double creditShellAmount) {
		CreditShellAmount = creditShellAmount;
	}

	public double getPaymentByCard() {
		return PaymentByCard;
	}

	public void setPaymentByCard(double paymentByCard) {
		PaymentByCard = paymentByCard;
	}

	public double getPaymentByCreditShell() {
		return PaymentByCreditShell;
	}

	public void setPaymentByCreditShell(double paymentByCreditShell) {
		PaymentByCreditShell = paymentByCreditShell;
	}

	public double getPaymentByVoucher() {
		return PaymentByVoucher;
	}

	public void setPaymentByVoucher(double paymentByVoucher) {
		PaymentByVoucher = paymentByVoucher;
	}

	public double getPaymentByOthers() {
		return PaymentByOthers;
	}

	public void setPaymentByOthers(double paymentByOthers) {
		PaymentByOthers = paymentByOthers;
	}

	public double getRefundByCard() {
		return RefundByCard;
	}

	public void setRefundByCard(double refundByCard) {
		RefundByCard = refundByCard;
	}

	public double getRefundByCreditShell() {
		return RefundByCreditShell;
	}

	public void setRefundByCreditShell(double refundByCreditShell) {
		RefundByCreditShell = refundByCreditShell;
	}

	public Double getRefundByOthers() {
		return RefundByOthers;
	}

	public void setRefundByOthers(Double refundByOthers) {
		RefundByOthers = refundByOthers;
	}

	public Double getRefundByVoucher() {
		return RefundByVoucher;
	}

	public void setRefundByVoucher(Double refundByVoucher) {
		RefundByVoucher = refundByVoucher;
	}

	public List<PaymentGenerateCreditShellDTO> getPaymentList() {
		return PaymentList;
	}

	public void setPaymentList(List<PaymentGenerateCreditShellDTO> paymentList) {
		PaymentList = paymentList;
	}

    public List<ChargeDTO> getCharges() { return Charges; }

    public void setCharges(List<ChargeDTO> Charges) { this.Charges = Charges; }
}
