package fr.valretro.trips;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.activity.BookingSummaryActivity;
import fr.valretro.activity.ChangeOptionsActivity;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.activity.PaymentAfterSellActivity;
import fr.valretro.activity.ValidationChangementReservationActivity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.sale.CabTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 54 after sale: a cab ordered in an options change is confirmed once the change is paid, and its price is set on the booking. */
@RunWith(RobolectricTestRunner.class)
public class CabAfterSaleTest extends TripsBase {

    @Test
    public void aCabOrderedAfterSaleIsConfirmedWithTheChange() throws Exception {
        MyReservationActivity detail = fromMyTrips(R.id.buttonBookingDetails, MyReservationActivity.class);
        detail.findViewById(R.id.buttonBlockMyTravelOptions).performClick();
        ChangeOptionsActivity options = next(detail, ChangeOptionsActivity.class);
        assertEquals(View.VISIBLE, options.findViewById(R.id.layoutCab).getVisibility());
        double price = CabTest.ordered(options, "bastille").getPrice();
        options.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        PaymentAfterSellActivity pay = next(next(options, ValidationChangementReservationActivity.class), PaymentAfterSellActivity.class);
        ReservationSearch s = (ReservationSearch) pay.getIntent().getSerializableExtra("extra_reservation_search");
        assertTrue(CabTest.orders(s).contains("\"etat\":\"PROVISOIRE\""));
        backend.gateway = (dv, email, amount, n) -> true;
        assertTrue(payInWebView(pay).contains(String.format(java.util.Locale.US, "Montant : %.2f €", price)));
        BookingSummaryActivity summary = next(pay, BookingSummaryActivity.class);
        assertEquals(View.GONE, summary.findViewById(R.id.textviewWarning).getVisibility());
        assertTrue(CabTest.orders(s).contains("\"etat\":\"CONFIRMEE\""));
    }
}
