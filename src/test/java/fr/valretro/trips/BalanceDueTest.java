/*
 * Imports a booking flagged as having a negative balance, then pays that balance from the trips
 * list before its tickets can be reached. The default gateway refuses the first payment attempt,
 * and back then closes the screen. The second attempt, with an accepting gateway, reaches the
 * summary and clears the flag on the backend.
 */
package fr.valretro.trips;

import android.app.Activity;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fr.valretro.R;
import fr.valretro.activity.BookingSummaryActivity;
import fr.valretro.activity.ImportBookingActivityAbstract;
import fr.valretro.activity.PaymentAfterSellBalanceDueActivity;
import fr.valretro.model.dao.BookingProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BalanceDueTest extends TripsBase {

    @Test
    public void aBalanceDueIsPaidBeforeTheTickets() throws Exception {
        ImportBookingActivityAbstract imp = openImport(openMyTrips());
        importByMail(imp, "SLD4UE", "paul.martin@example.fr");
        waitFor("the import", imp::isFinishing);
        // Hands the import's result back to main as if the screen it started had returned, so the
        // list refreshes with the imported booking.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(imp).getResultIntent());
        assertTrue(BookingProcessor.get(main, "SLD4UE").getHasNegativeBalance());

        // Tapping the tickets button of a booking with a balance due opens the balance payment
        // screen instead of the tickets.
        PaymentAfterSellBalanceDueActivity pay = fromList(R.id.buttonComponentMyTravelsMBillets, PaymentAfterSellBalanceDueActivity.class);
        // The first back press only shows the loading toast and keeps the screen open; after the
        // refused payment, a second back closes it.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Chargement en cours...", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // The payment page is loaded with an amount of 20.0, the balance due.
        assertTrue(shadowOf((WebView) pay.findViewById(R.id.webViewPayment)).getLastLoadedUrl().contains("&amount=20.0&"));
        assertTrue(payInWebView(pay).contains("Montant : 20.00 €"));
        assertFalse("refused: no summary", started(pay, BookingSummaryActivity.class));
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(pay.isFinishing());

        backend.gateway = (dv, email, amount, n) -> true;
        pay = fromList(R.id.buttonComponentMyTravelsMBillets, PaymentAfterSellBalanceDueActivity.class);
        payInWebView(pay);
        BookingSummaryActivity summary = next(pay, BookingSummaryActivity.class);
        assertTrue(texts(summary.getWindow().getDecorView()).contains("Le règlement de votre solde a été pris en compte."));
        // Asks the backend directly and expects the booking to no longer carry a negative balance.
        assertTrue(http("http://localhost:8089/Booking/GetBookingByDv/SLD4UE?emailAssocie=paul.martin@example.fr", null).contains("\"HasNegativeBalance\":false"));
    }
}
