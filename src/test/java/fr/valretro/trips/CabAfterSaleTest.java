/*
 * Checks the cabs offered on the after-sale options screen. The first test orders a cab on a
 * one-passenger booking. It sees the cab held as provisional in the search passed to payment, then
 * confirmed once paid. An exchange of the outward train then cancels it, with its price taken off
 * the exchange fees. The second test checks that a pet held on the outward leg disables that leg's
 * cab buttons, while the return keeps them. Both set the inherited dv and email fields before
 * opening the trip, so the shared helpers fetch that booking.
 */
package fr.valretro.trips;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.activity.BookingSummaryActivity;
import fr.valretro.activity.ChangeOptionsActivity;
import fr.valretro.activity.ChangeReservationActivity;
import fr.valretro.activity.ChangeResultSearchActivity;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.activity.PaymentAfterSellActivity;
import fr.valretro.activity.ValidationChangementReservationActivity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.sale.CabTest;
import fr.valretro.search.Steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** After sale, a cab ordered in an options change is confirmed once the change is paid, and its price is set on the booking;
 *  a change of train then cancels it. */
@RunWith(RobolectricTestRunner.class)
public class CabAfterSaleTest extends TripsBase {

    @Test
    public void aCabOrderedAfterSaleIsConfirmedWithTheChangeThenCancelledByAChangeOfTrain() throws Exception {
        dv = "LGM5BS"; // one passenger, no option held (the default booking's bag keeps its outward cabs out)
        email = "camille.leroy@example.fr";
        MyReservationActivity detail = fromMyTrips(R.id.buttonBookingDetails, MyReservationActivity.class);
        detail.findViewById(R.id.buttonBlockMyTravelOptions).performClick();
        ChangeOptionsActivity options = next(detail, ChangeOptionsActivity.class);
        // The cab block shows on this booking's options screen.
        assertEquals(View.VISIBLE, options.findViewById(R.id.layoutCab).getVisibility());
        // The price of the ordered cab becomes the amount the payment page must ask.
        double price = CabTest.ordered(options, "bastille").getPrice();
        options.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        PaymentAfterSellActivity pay = next(next(options, ValidationChangementReservationActivity.class), PaymentAfterSellActivity.class);
        // The cab orders travel inside the search passed as an extra; CabTest.orders reads their
        // state from it, provisional before payment and confirmed after.
        ReservationSearch s = (ReservationSearch) pay.getIntent().getSerializableExtra("extra_reservation_search");
        assertTrue(CabTest.orders(s).contains("\"etat\":\"PROVISOIRE\""));
        backend.gateway = (dv, email, amount, n) -> true;
        // Locale.US keeps a decimal point in the formatted amount; for example, a price of 12.5
        // gives "Montant : 12.50 €".
        assertTrue(payInWebView(pay).contains(String.format(java.util.Locale.US, "Montant : %.2f €", price)));
        BookingSummaryActivity summary = next(pay, BookingSummaryActivity.class);
        // Once the cab is confirmed, the summary shows no warning.
        assertEquals(View.GONE, summary.findViewById(R.id.textviewWarning).getVisibility());
        assertTrue(CabTest.orders(s).contains("\"etat\":\"CONFIRMEE\""));

        // a change of train warns of the booked cab, refunds it from the fees due and cancels it
        summary.findViewById(R.id.buttonComponentBackHome).performClick();
        ChangeReservationActivity form = changeForm(fromList(R.id.buttonBookingDetails, MyReservationActivity.class), R.id.buttonBlockModalChangeAller);
        form.findViewById(R.id.buttonReservationSearch).performClick();
        ChangeResultSearchActivity results = next(form, ChangeResultSearchActivity.class);
        Steps.firstTrain(results);
        ChangeOptionsActivity exchange = next(results, ChangeOptionsActivity.class);
        // The warning appears asynchronously, so the test waits for it before reading its text.
        waitFor("the booked cab's warning", () -> exchange.findViewById(R.id.textViewHeaderWarning).isShown());
        assertEquals("Attention : vérifiez les horaires de votre taxi.", ((TextView) exchange.findViewById(R.id.textViewHeaderWarning)).getText().toString());
        // The announced amount is the 15 of fees minus the cab's price; for example, a 12.5 cab
        // leaves 2.5 to pay.
        assertEquals(15 - price, announced(exchange), 0.001);
        exchange.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        pay = next(next(exchange, ValidationChangementReservationActivity.class), PaymentAfterSellActivity.class);
        assertTrue(payInWebView(pay).contains(String.format(java.util.Locale.US, "Montant : %.2f €", 15 - price)));
        next(pay, BookingSummaryActivity.class);
        // After the exchange is paid, the order's list of rides is empty, so the cab is cancelled.
        assertTrue(CabTest.orders(s).contains("\"courses\":[]"));
    }

    /** The seeded Montpellier booking holds a pet on its outward leg, which the cabs exclude: no cab there, the return keeps them. */
    @Test
    public void aHeldPetLeavesNoCabOnItsLeg() {
        dv = "RXH2AN";
        email = "helene.roux@example.fr";
        MyReservationActivity detail = fromMyTrips(R.id.buttonBookingDetails, MyReservationActivity.class);
        detail.findViewById(R.id.buttonBlockMyTravelOptions).performClick();
        ChangeOptionsActivity options = next(detail, ChangeOptionsActivity.class);
        // Waits for the cab block to show before reading its buttons, since it appears
        // asynchronously.
        waitFor("the cabs", () -> options.findViewById(R.id.layoutCab).getVisibility() == View.VISIBLE);
        // Both outward buttons, to the station and to home, are disabled because of the pet, while
        // the return-to-station button stays enabled.
        assertFalse(options.findViewById(R.id.layoutAllerToGare).findViewById(R.id.buttonOrderCab).isEnabled());
        assertFalse(options.findViewById(R.id.layoutAllerToHome).findViewById(R.id.buttonOrderCab).isEnabled());
        assertTrue(options.findViewById(R.id.layoutRetourToGare).findViewById(R.id.buttonOrderCab).isEnabled());
    }
}
