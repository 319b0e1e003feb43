/*
 * Tests the booking summary built from the Intent the payment screen sends, first its content and
 * the closing of its session, and going home on back. It also tests a balance left after a change,
 * which sends to the booking detail, and a booking the app never stored. paid runs a whole one-way
 * sale against a gateway that accepts everything, and the seat map test reuses it.
 */
package fr.valretro.sale;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.BookingSummaryActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.activity.PaymentActivity;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.model.dao.TrajetProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The booking summary after a payment. */
@RunWith(RobolectricTestRunner.class)
public class SummaryTest extends AppTest {

    /** Pays a one-way booking for one adult: returns the Intent the payment screen sends to the summary. */
    static Intent paid(backend.Backend backend) {
        startApp();
        PaymentActivity p = PaymentTest.payment(ContactTest.contact(3, 1));
        // Accepts any amount and any number of instalments.
        backend.gateway = (dv, email, amount, n) -> true;
        payInWebView(p);
        Intent[] i = new Intent[1];
        // Consumes the started Intent, so getNextStartedActivity on p no longer returns it.
        waitFor("the summary", () -> (i[0] = shadowOf(p).getNextStartedActivity()) != null);
        return i[0];
    }

    static String shown(BookingSummaryActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void theSummaryShowsThePaidBooking() {
        Intent intent = paid(backend);
        // The signature token is kept to check later that the session was closed.
        String dv = intent.getStringExtra("extra_id_booking"), token = intent.getStringExtra("EXTRA_TOKEN");
        BookingSummaryActivity s = Robolectric.buildActivity(BookingSummaryActivity.class, intent).setup().get();
        // The main block shows only once the summary's content has loaded.
        waitFor("the summary's content", () -> s.findViewById(R.id.linearLayoutMain).isShown());
        assertEquals(dv, shown(s, R.id.textViewSummaryBookingBlockNumDV));
        assertEquals(PaymentTest.EMAIL, shown(s, R.id.textViewSummaryBookingBlockEmail));
        String page = texts(s.findViewById(R.id.linearLayoutMain));
        assertTrue(page, page.contains("ALLER SIMPLE") && page.contains("PARIS GARE DE LYON >") && page.contains("Carte bancaire") && page.contains("Total TTC\n79.90€"));
        assertFalse(s.findViewById(R.id.linearLayoutComponentMyTravelersRetour).isShown()); // no return row on a one-way trip
        // The one-way booking was imported as a single journey.
        assertEquals(1, TrajetProcessor.getListByBooking(s, dv).size());
        // the booking's session was closed (Api logOut)
        waitFor("the log out", () -> post("Seat/GetSeatAvailability", "{\"ResourceLocator\":\"" + dv + "\"}", token).contains("session inconnue"));

        // Back goes home with the show-main flag rather than returning to payment.
        s.onBackPressed();
        Intent home = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("extra_show_main", false));
    }

    @Test
    public void aBalanceLeftAfterAChangeBlocksTheSummaryAndAnUnknownBookingShowsItsNumberOnly() {
        Intent intent = paid(backend);
        // 15 still due after a change of the outward leg.
        intent.putExtra("extra_balance_due", 15.0).putExtra("extra_enum_Travel_changement_type", EnumTravelChangementType.ALLER.getValue());
        BookingSummaryActivity s = Robolectric.buildActivity(BookingSummaryActivity.class, intent).setup().get();
        // The summary opens on a blocking dialog whose OK sends to the booking detail and finishes
        // the summary.
        assertTrue(Sale.dialog().contains("Information importante"));
        Sale.ok();
        assertEquals(MyReservationActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        assertTrue(s.isFinishing());

        // A record locator the app never stored.
        BookingSummaryActivity unknown = Robolectric.buildActivity(BookingSummaryActivity.class,
                new Intent().putExtra("extra_id_booking", "ABC234")).setup().get();
        assertEquals("ABC234", shown(unknown, R.id.textViewSummaryBookingBlockNumDV));
        assertEquals("", shown(unknown, R.id.textViewSummaryBookingBlockEmail)); // no stored trip: the summary block alone
    }
}
