/*
 * Robolectric tests of the My trips list that holds the seeded booking: what a row shows, the list
 * while offline, the purge of old trips and a booking stored without its outward trip. Each test
 * starts from importSeeded, then changes the stored data or the network and redraws the list with
 * init.
 */
package fr.valretro.trips;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.fragment.MBilletsFragment;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.TrajetProcessor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyTripsTest extends TripsBase {

    @Test
    public void importedBookingIsListedInMyTrips() {
        MBilletsFragment trips = importSeeded();
        String shown = texts(trips.getView());
        assertTrue(shown.contains("Dossier : " + DV) && shown.contains("PARIS GARE DE LYON >") && shown.contains("2 passagers (2xAdultes)"));
        assertTrue(shown.contains("Importer un dossier") && shown.contains("Se connecter"));
        // a round trip: no one-way row
        assertFalse(trips.getView().findViewById(R.id.linearLayoutComponentMyTravelsAllerSimple).isShown());
        // The booking is stored locally as well as shown.
        assertNotNull(BookingProcessor.get(main, DV));
    }

    @Test
    public void offlineTheStoredListIsShownAndAnUnstoredBookingIsAnError() {
        MBilletsFragment trips = importSeeded();
        // With no active network, init(true) can only show what is already stored.
        offline();
        trips.init(true);
        assertTrue(texts(trips.getView()).contains("Dossier : " + DV));
        // Only the booking rows are removed, so the row buttons find no stored booking. Each of
        // the two must then show the generic error dialog.
        sql("DELETE FROM booking");
        trips.init(false);
        trips.getView().findViewById(R.id.buttonBookingDetails).performClick();
        assertTrue(dialog().contains("Une erreur est survenue."));
        trips.getView().findViewById(R.id.buttonComponentMyTravelsMBillets).performClick();
        assertTrue(dialog().contains("Une erreur est survenue."));
    }

    @Test
    public void tripsArrivedMoreThanTwoDaysAgoAreDeleted() {
        MBilletsFragment trips = importSeeded();
        // 3 × 86 400 000 ms sets every trip's arrival three days back, past the two-day limit.
        sql("UPDATE trajet SET date_arrivee = ?", System.currentTimeMillis() - 3 * 86400000L);
        trips.init(false);
        assertFalse(texts(trips.getView()).contains("Dossier : " + DV));
        // The purge removes the stored trips too, not just the row on screen.
        assertTrue(TrajetProcessor.getListByBooking(main, DV).isEmpty());
    }

    @Test
    public void aStoredBookingWithoutItsOutwardTripStillOpensTheList() {
        MBilletsFragment trips = importSeeded();
        // The false flag selects the outward trip here, and the deletion must report success.
        assertTrue(TrajetProcessor.delete(main, TrajetProcessor.get(main, DV, false)));
        // only the return is stored now: the list is refreshed and drawn again without a crash and keeps its import button
        trips.init(true);
        assertTrue(texts(trips.getView()).contains("Importer un dossier"));
    }
}
