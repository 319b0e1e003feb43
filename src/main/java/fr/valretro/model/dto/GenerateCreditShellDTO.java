/*
 * Holds a record locator, a payment-committed flag and a BookingSumDTO. With no constructor, the
 * fields start as null or false until they are set.
 */
package fr.valretro.model.dto;

public class GenerateCreditShellDTO {
    private String RecordLocator;
    /**
     * A primitive boolean, so a value that was never set reads as false, not null.
     */
    private boolean PaymentCommitted;
    private BookingSumDTO BookingSum;

    public String getRecordLocator() {
        return RecordLocator;
    }

    public void setRecordLocator(String recordLocator) {
        RecordLocator = recordLocator;
    }

    public boolean isPaymentCommitted() {
        return PaymentCommitted;
    }

    public void setPaymentCommitted(boolean paymentCommitted) {
        PaymentCommitted = paymentCommitted;
    }

    public BookingSumDTO getBookingSum() {
        return BookingSum;
    }

    public void setBookingSum(BookingSumDTO bookingSum) {
        BookingSum = bookingSum;
    }
}
