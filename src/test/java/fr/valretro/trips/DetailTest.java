/*
 * Covers the booking detail screen and the e-tickets screen reached from the trips list. The tests
 * check the texts shown, the refusal of changes past the deadline, and the fit of a ticket inside
 * its pager page. They also cover retrying a failed refresh, single-deck trains, and tickets
 * lacking a QR code. Some tests rewrite the local database with sql before opening a screen, so
 * that screen reads state the backend never sent; others stop the backend or go offline to reach
 * the failure paths.
 */
package fr.valretro.trips;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fr.valretro.R;
import fr.valretro.activity.MyMBilletsActivity;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.model.dao.BilletProcessor;
import fr.valretro.model.entity.Billet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends TripsBase {

    @Test
    public void detailShowsLegsPricesAndTravellers() {
        MyReservationActivity detail = fromMyTrips(R.id.buttonBookingDetails, MyReservationActivity.class);
        String shown = texts(detail.getWindow().getDecorView());
        // Each expected text is passed as the assertion message, so a failure names the missing
        // one.
        for (String s : new String[]{"valreTro 6101", "1 Bagage supplémentaire", "164.80€", "valreTro 6106", "324.60€", "DUBOIS CLAIRE", "DUBOIS MARC", "Modifier les voyageurs"}) {
            assertTrue(s, shown.contains(s));
        }
        assertEquals("ALLER", ((TextView) detail.findViewById(R.id.textViewShowBookingAllerRetour)).getText().toString()); // the outward leg's heading
        assertTrue(detail.findViewById(R.id.buttonBlockMyTravelFB).hasOnClickListeners());
    }

    @Test
    public void pastTheDeadlineChangesAreRefused() {
        importSeeded();
        // Setting every leg's deadline to 0 puts it in the past; onResume of the trips fragment
        // then reloads the list, so the detail reads the changed rows.
        sql("UPDATE trajet SET date_baa = 0");
        main.getSupportFragmentManager().findFragmentByTag("MBilletsFragment").onResume();
        MyReservationActivity detail = fromList(R.id.buttonBookingDetails, MyReservationActivity.class);
        // Tickets, options and traveller changes are each refused with the same dialog.
        for (int button : new int[]{R.id.buttonBlockMyTravelBillet, R.id.buttonBlockMyTravelOptions, R.id.buttonBlockMyTravelersChangeInfo}) {
            detail.findViewById(button).performClick();
            assertTrue(dialog().contains("La date limite de modification de votre dossier est dépassée."));
        }
    }

    @Test
    public void eTicketsShowEachPassengersTicket() {
        MyMBilletsActivity tickets = fromMyTrips(R.id.buttonComponentMyTravelsMBillets, MyMBilletsActivity.class);
        String shown = texts(tickets.getWindow().getDecorView());
        assertTrue(shown.contains("CLAIRE DUBOIS") && shown.contains("MARC DUBOIS") && shown.contains("Options : 1 x Bagage supplémentaire"));
        ViewPager pager = (ViewPager) tickets.findViewById(R.id.viewPager); // the whole ticket shows in its page, down to its price
        View price = pager.getChildAt(0).findViewById(R.id.textviewPrice);
        // The price's bottom is relative to its parent; adding each ancestor's top up to the pager
        // converts it to pager coordinates. For example, 40 inside a row at 300, inside a card at
        // 20, gives 360, which must not exceed the pager's height.
        int bottom = price.getBottom();
        for (View v = (View) price.getParent(); v != pager; v = (View) v.getParent()) bottom += v.getTop();
        assertTrue(bottom + " > " + pager.getHeight(), bottom <= pager.getHeight());
        assertFalse(pager.getChildAt(0).findViewById(R.id.linearLayoutComponentMBilletCorrespondance).isShown()); // a direct train
        // Every stored ticket of the booking has a QR code once the screen is open.
        for (Billet b : BilletProcessor.getList(main, DV, false)) assertNotNull(b.getBilletQRCode());
    }

    @Test
    public void aFailedTicketRefreshCanBeRetried() {
        MyMBilletsActivity tickets = fromMyTrips(R.id.buttonComponentMyTravelsMBillets, MyMBilletsActivity.class);
        android.view.ViewGroup bar = (android.view.ViewGroup) tickets.findViewById(R.id.relativeLayoutActionBar);
        // The refresh icon is taken as the bar's last child; it only becomes clickable once the
        // first fetch has ended.
        View refresh = bar.getChildAt(bar.getChildCount() - 1); // the refresh icon
        waitFor("the tickets fetched", refresh::isClickable);
        // Stopping the backend makes the next refresh fail and show an error dialog.
        backend.stop();
        refresh.performClick();
        waitFor("the error", TripsBase::dialogShown);
        // the bar goes and the icon can be tapped again
        assertFalse(tickets.findViewById(R.id.linearLayoutProgressBar).isShown());
        assertTrue(refresh.isClickable());
    }

    /** NXP7KD rides the single-deck train 6205: no deck on the traveller's row, no level line on the e-ticket. */
    @Test
    public void aSingleDeckTrainsTicketsNameNoDeck() {
        dv = "NXP7KD";
        email = "hugo.petit@example.fr";
        importSeeded();
        TextView deck = (TextView) fromList(R.id.buttonBookingDetails, MyReservationActivity.class).findViewById(R.id.textViewComponentMyTravelersAllerHautBas);
        // The deck label is empty and, having no deck to name, carries no content description.
        assertEquals("", deck.getText().toString());
        assertNull(deck.getContentDescription()); // a lower-deck seat of a double-deck train is described as such
        ViewPager pager = (ViewPager) fromList(R.id.buttonComponentMyTravelsMBillets, MyMBilletsActivity.class).findViewById(R.id.viewPager);
        assertTrue(texts(pager).contains("HUGO PETIT"));
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.textViewComponentMBilletLevel).getVisibility());
    }

    @Test
    public void ticketsWithoutQrCodeAreFetchedOnlineAndRefusedOffline() {
        importSeeded();
        // With the QR codes cleared, the tickets screen must fetch them online and store the
        // fetched code.
        sql("UPDATE billet SET qr_code = NULL");
        MyMBilletsActivity tickets = fromList(R.id.buttonComponentMyTravelsMBillets, MyMBilletsActivity.class);
        waitFor("the fetched tickets", () -> texts(tickets.getWindow().getDecorView()).contains("CLAIRE DUBOIS"));
        assertFalse(tickets.isFinishing());
        assertNotNull(BilletProcessor.getList(main, DV, true).get(0).getBilletQRCode());

        sql("UPDATE billet SET qr_code = NULL");
        // The second time, with the codes cleared again and no network, the screen closes at once
        // with a toast.
        offline();
        MyMBilletsActivity closed = fromList(R.id.buttonComponentMyTravelsMBillets, MyMBilletsActivity.class);
        assertTrue(closed.isFinishing());
        assertEquals("Billets indisponibles.", ShadowToast.getTextOfLatestToast());
    }
}
