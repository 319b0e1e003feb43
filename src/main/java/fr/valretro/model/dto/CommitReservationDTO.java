/*
 * Carries a record locator string and a BookingSumDTO, built empty and filled through setters; the
 * BookingSumDTO is stored and returned by reference, not copied.
 */
package fr.valretro.model.dto;

public class CommitReservationDTO {

    private String RecordLocator;
    private BookingSumDTO BookingSum;

    public CommitReservationDTO() {
    }

    public String getRecordLocator() {
        return RecordLocator;
    }

    public void setRecordLocator(String recordLocator) {
        RecordLocator = recordLocator;
    }

    public BookingSumDTO getBookingSum() {
        return BookingSum;
    }

    public void setBookingSum(BookingSumDTO bookingSum) {
        BookingSum = bookingSum;
    }
}
