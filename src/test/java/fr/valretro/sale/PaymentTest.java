/*
 * Tests the payment step, where the contact screen's buyer form leads to a WebView loading the
 * backend's payment page. The test pays through payInWebView against a gateway rule set per test.
 * A payment accepted opens the booking summary and imports the booking; a refusal sends the app
 * home with a session error and leaves nothing booked. A refusal in three instalments returns to
 * the contact screen with that offer withdrawn. The helpers payment, url and booking are shared
 * with the other sale tests.
 */
package fr.valretro.sale;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.BookingSummaryActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.MyContactInformationActivity;
import fr.valretro.activity.PaymentActivity;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.ReservationSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment of a new booking in the payment WebView, then its import. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends AppTest {
    /**
     * Buyer e-mail typed by payment and used by booking and the seat map test to look the booking
     * up on the backend.
     */
    static final String EMAIL = "jean.martin@example.fr";

    /** The payment screen as the contact screen opens it, for a buyer living in Marseille (address asked for 3x only). */
    static PaymentActivity payment(MyContactInformationActivity c) {
        Sale.buyer(c, "Jean", "Martin", "12/05/1980", "0612345678", EMAIL);
        // The address block is shown only when three instalments are offered; the postal code then
        // starts a city lookup that must finish before paying.
        if (c.findViewById(R.id.editTextMyContactInformationAddress).isShown()) {
            ContactTest.type(c, R.id.editTextMyContactInformationAddress, "3 rue de la Paix");
            ContactTest.type(c, R.id.editTextMyContactInformationPostalCode, "13001");
            waitFor("the city", () -> ((TextView) c.findViewById(R.id.textViewMyContactInformationCity)).getText().length() > 0);
        }
        c.findViewById(R.id.buttonMyContactInformationPaiement).performClick();
        return Sale.await(c, PaymentActivity.class);
    }

    static String url(Activity p) {
        // Reads the URL the WebView was last asked to load, from its shadow.
        return shadowOf((WebView) p.findViewById(R.id.webViewPayment)).getLastLoadedUrl();
    }

    static String booking(ReservationSearch s) {
        // No signature token: the lookup goes by record locator and buyer e-mail only.
        return post("Booking/GetBooking", "{\"RecordLocator\":\"" + s.getRecordLocator() + "\",\"Email\":\"" + EMAIL + "\"}", null);
    }

    @Test
    public void aPaidBookingIsConfirmedAndImported() {
        startApp();
        PaymentActivity p = payment(ContactTest.contact(3, 1));
        ReservationSearch s = Sale.search(p.getIntent());
        // The page is addressed by record locator and URL-encoded e-mail, and this booking gets no
        // three-instalment offer.
        assertTrue(url(p).endsWith("Payment/Retrieve?canal=0000000021&dv=" + s.getRecordLocator() + "&email=" + Uri.encode(EMAIL) + "&pay3x=false"));
        // Accepts only a single payment of 79.90.
        backend.gateway = (dv, email, amount, n) -> amount == 79.9 && n == 1;
        assertTrue(payInWebView(p).contains("Montant : 79.90 €"));
        BookingSummaryActivity summary = Sale.await(p, BookingSummaryActivity.class);
        // The summary receives the record locator as its booking id.
        assertEquals(s.getRecordLocator(), summary.getIntent().getStringExtra("extra_id_booking"));
        assertTrue(booking(s).contains("\"DossierConfirme\":true"));
        assertTrue(backend.outbox.contains("mail to " + EMAIL + ": booking " + s.getRecordLocator() + " confirmed, 79.9 EUR"));
        // The booking was stored locally with the paid total.
        assertEquals(79.9, BookingProcessor.get(p, s.getRecordLocator()).getBookingSum().getTotalCost(), 0.001);
    }

    @Test
    public void aRefusedPaymentIsShownAndTheBookingStaysUnpaid() {
        startApp();
        PaymentActivity p = payment(ContactTest.contact(3, 1));
        ReservationSearch s = Sale.search(p.getIntent());
        payInWebView(p); // the gateway refuses by default
        // The app sends the user home flagged with a session error and closes the payment screen.
        Intent main = shadowOf(p).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("extra_is_session_error", false));
        assertTrue(p.isFinishing());
        // The backend has no booking for this locator and e-mail, and none is stored locally.
        assertTrue(booking(s).contains("Aucun dossier ne correspond"));
        assertNull(BookingProcessor.get(p, s.getRecordLocator()));
        ParameterProcessor.delete(p, ParameterProcessor.get(p, "success_payment")); // as if the version check had not sent it
        // Without that parameter, a freshly built payment screen also falls back to the session
        // error.
        PaymentActivity noParameter = Robolectric.buildActivity(PaymentActivity.class, p.getIntent()).setup().get();
        assertTrue(shadowOf(noParameter).getNextStartedActivity().getBooleanExtra("extra_is_session_error", false));
        Sale.offline();
        // Offline, merely building the screen shows the no-connection dialog.
        Robolectric.buildActivity(PaymentActivity.class, p.getIntent()).setup();
        assertTrue(Sale.dialog().contains("pas connecté à Internet"));
    }

    @Test
    public void aRefusalInThreeInstalmentsWithdrawsTheOfferAndAPaymentInThreeAddsItsFee() {
        startApp();
        MyContactInformationActivity c = ContactTest.contact(12, 2);
        PaymentActivity p = payment(c);
        ReservationSearch s = Sale.search(p.getIntent());
        // This booking is offered three instalments, so payment also filled in the address block.
        assertTrue(url(p).endsWith("&pay3x=true"));
        // 159.80 of tickets with a 2.40 fee for paying in three.
        assertTrue(payInWebView(p).contains("Montant : 159.80 € en 3 fois (frais 2.40 €)")); // refused by the gateway
        // After a refused three-instalment payment the screen stays put, unlike the single refusal
        // that went home.
        assertNull(shadowOf(p).getNextStartedActivity());
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Delivers the payment screen's result to the contact screen by hand, since Robolectric
        // does not pass results between separately built activities.
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertEquals(View.GONE, c.findViewById(R.id.editTextMyContactInformationAddress).getVisibility()); // 3x withdrawn
        assertFalse(booking(s).contains("\"DossierConfirme\":true"));

        backend.gateway = (dv, email, amount, n) -> n == 3;
        // With three instalments withdrawn, payment skips the address block this time.
        PaymentActivity again = payment(c);
        payInWebView(again);
        Sale.await(again, BookingSummaryActivity.class);
        assertTrue(booking(s).contains("\"FeeCode\":\"3XCB\""));
        // 159.80 + 2.40 fee = 162.20 imported locally.
        assertEquals(162.2, BookingProcessor.get(p, s.getRecordLocator()).getBookingSum().getTotalCost(), 0.001);
    }
}
