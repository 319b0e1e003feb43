// Stands in for the billing service behind the payment pages: the default refuses; only test code may install one that pays.
package backend;

public interface PaymentGateway {

    /** Decides a card payment of {@code amount} euros for a booking, in {@code instalments} (1 or 3). */
    boolean authorize(String recordLocator, String email, double amount, int instalments);

    PaymentGateway REFUSE = (recordLocator, email, amount, instalments) -> false;
}
