/*
 * Tests the main search form. A one-way search is stored and restored, and dates and search are
 * blocked until both stations and at least one passenger are set. Passenger pickers limit the
 * counts, and a free-infant choice is asked when needed. Paris at both ends clears the other end,
 * and the swap button reverses the trip and sets it to round trip. The search helper taps the
 * search button and returns the ReservationSearch that the form puts in the intent starting the
 * results screen.
 */
package fr.valretro.search;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.ResultSearchActivity;
import fr.valretro.model.dao.LastSearchProcessor;
import fr.valretro.model.entity.LastSearch;
import fr.valretro.model.entity.ReservationSearch;

import static fr.valretro.search.ChoiceStationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The train search form (one way, return, passengers). */
@RunWith(RobolectricTestRunner.class)
public class SearchFormTest extends AppTest {

    @Test
    public void oneWaySearchForTwoAdultsIsKeptAndOpensTheResults() {
        MainActivity main = Steps.openForm();
        // Only the arrival is chosen; the departure reads Paris toutes gares, as asserted below.
        Steps.chooseStation(main, R.id.linearLayoutReservationArrivee, "mars");
        Steps.form(main).findViewById(R.id.relativeLayoutReservationAllerSimple).performClick();
        Steps.pick(Steps.form(main), R.id.linearLayoutReservationChoiceAdultes, 2);
        // One way hides the return date row.
        assertEquals(View.GONE, Steps.form(main).findViewById(R.id.tableRowReservationDateRetour).getVisibility());
        assertEquals("PARIS TOUTES GARES", text(main, R.id.textViewReservationDepart));

        ReservationSearch search = search(main);
        // Codes PAR to MRS, two adults, no other passengers, not a round trip and a return date of
        // 0.
        assertEquals("PAR MRS 2 0 0 0 false 0", search.getCodeStationDeparture() + " " + search.getCodeStationArrival() + " " + search.getNbAdults()
                + " " + search.getNbKids() + " " + search.getNbBabies() + " " + search.getNbFreeBabies() + " " + search.isRoundTrip() + " " + search.getDateReturn());
        // Starting the search stored exactly one recent search, one way with two adults.
        List<LastSearch> kept = LastSearchProcessor.getAll(main, null);
        assertEquals(1, kept.size());
        assertEquals("PAR MRS false 2", kept.get(0).getCodeStationDeparture() + " " + kept.get(0).getCodeStationArrival() + " " + kept.get(0).isAllerRetour() + " " + kept.get(0).getNbAdults());

        // A new form restores the stations, the one-way label and the passenger summary from the
        // stored search.
        MainActivity again = Steps.openForm(false);
        assertEquals("PARIS TOUTES GARES", text(again, R.id.textViewReservationDepart));
        assertEquals("MARSEILLE SAINT-CHARLES", text(again, R.id.textViewReservationArrivee));
        assertTrue(texts(Steps.form(again)).contains("MARSEILLE SAINT-CHARLES\nAller simple\n2 passagers (2x adultes)"));
    }

    @Test
    public void datesAndSearchWaitForBothStationsAndAPassenger() {
        MainActivity main = Steps.openForm();
        Steps.form(main).findViewById(R.id.tableRowReservationDateAller).performClick();
        // Tapping the outward date without stations shows a dialog instead of opening the
        // calendar.
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Veuillez choisir une gare de départ et une gare d'arrivée."));
        Steps.form(main).findViewById(R.id.buttonReservationSearch).performClick();
        // Without stations the search button starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        Steps.chooseStation(main, R.id.linearLayoutReservationDepart, "part-dieu");
        // Zero adults leaves no passenger, so the search starts nothing and stores nothing.
        Steps.pick(Steps.form(main), R.id.linearLayoutReservationChoiceAdultes, 0);
        Steps.form(main).findViewById(R.id.buttonReservationSearch).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(LastSearchProcessor.getAll(main, null).isEmpty());
    }

    @Test
    public void pickersCapTwelvePassengersAndTwoFreeInfantsPerAdult() {
        MainActivity main = Steps.openForm();
        Steps.chooseStation(main, R.id.linearLayoutReservationDepart, "part-dieu");
        View form = Steps.form(main);
        // The value returned by pick is checked after five kids, then three babies, then one
        // adult.
        assertEquals(11, Steps.pick(form, R.id.linearLayoutReservationChoiceKids, 5));
        assertEquals(6, Steps.pick(form, R.id.linearLayoutReservationChoiceBabies, 3));
        assertEquals(4, Steps.pick(form, R.id.linearLayoutReservationChoiceAdultes, 1));

        // With three babies and one adult the search does not start; the free-babies panel is
        // shown instead.
        form.findViewById(R.id.buttonReservationSearch).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.linearLayoutReservationFreeBabies).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Choosing two free babies and validating hides the panel and starts the results screen.
        assertEquals(2, Steps.pick(form, R.id.linearLayoutReservationFreeBabiesChoice, 2));
        form.findViewById(R.id.buttonReservationFreeBabiesValidation).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.linearLayoutReservationFreeBabies).getVisibility());

        ReservationSearch search = (ReservationSearch) shadowOf(main).getNextStartedActivity().getSerializableExtra(ResultSearchActivity.EXTRA_RESERVATION_SEARCH);
        // The search carries 1 adult, 5 kids, 3 babies and 2 free babies.
        assertEquals("1 5 3 2", search.getNbAdults() + " " + search.getNbKids() + " " + search.getNbBabies() + " " + search.getNbFreeBabies());
    }

    @Test
    public void parisAtBothEndsClearsTheOtherEndAndTheSwapTurnsTheTrip() {
        MainActivity main = Steps.openForm();
        Steps.chooseStation(main, R.id.linearLayoutReservationArrivee, "paris");
        // With Paris already the arrival, choosing a Paris departure resets the arrival to its
        // default text.
        Steps.chooseStation(main, R.id.linearLayoutReservationDepart, "paris");
        assertEquals("PARIS GARE DE LYON", text(main, R.id.textViewReservationDepart));
        assertEquals(main.getString(R.string.choice_arrival_station_default), text(main, R.id.textViewReservationArrivee));
        Steps.form(main).findViewById(R.id.buttonReservationSearch).performClick();
        // With the arrival cleared, the search does not start.
        assertNull(shadowOf(main).getNextStartedActivity());

        Steps.chooseStation(main, R.id.linearLayoutReservationArrivee, "mars");
        // The swap button exchanges the two ends.
        Steps.form(main).findViewById(R.id.imageViewReservationCommuteStation).performClick();
        assertEquals("MARSEILLE SAINT-CHARLES", text(main, R.id.textViewReservationDepart));
        assertEquals("PARIS TOUTES GARES", text(main, R.id.textViewReservationArrivee));
        ReservationSearch search = search(main);
        // After the swap the trip runs MRS to PAR as a round trip with a non-zero return date.
        assertEquals("MRS PAR true", search.getCodeStationDeparture() + " " + search.getCodeStationArrival() + " " + search.isRoundTrip());
        assertFalse(search.getDateReturn() == 0);
    }

    /** Taps the search button: the search the form hands to the results screen. */
    static ReservationSearch search(MainActivity main) {
        Steps.form(main).findViewById(R.id.buttonReservationSearch).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails unless the started screen is the results screen.
        assertEquals(ResultSearchActivity.class.getName(), intent.getComponent().getClassName());
        return (ReservationSearch) intent.getSerializableExtra(ResultSearchActivity.EXTRA_RESERVATION_SEARCH);
    }
}
