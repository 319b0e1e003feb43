/*
 * Robolectric tests of Home's question about the last trip. arrivalPage imports the seeded
 * booking, moves its outward trip into the recent past and waits on Home until the question shows.
 * A happy answer is stored on the trip as satisfaction 3 and later reaches the backend. A send
 * that fails removes the question and shows a dialog.
 */
package fr.valretro.trips;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.fragment.HomeFragment;
import fr.valretro.model.dao.TrajetProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateTest extends TripsBase {

    /** The seeded trip's outward leg arrived two hours ago: Home shows its arrival page. */
    View arrivalPage() {
        importSeeded();
        long now = System.currentTimeMillis();
        // Only the outward row (is_retour = 0) changes. Departure is set 6 × 3 600 000 ms back,
        // which is six hours ago, and arrival is set two hours ago.
        sql("UPDATE trajet SET date_depart = ?, date_arrivee = ? WHERE is_retour = 0", now - 6 * 3600000L, now - 2 * 3600000L);
        main.showNewFragment(HomeFragment.class);
        // Idling the main looper lets the fragment transaction run, so HomeFragment can be found
        // by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View home = main.getSupportFragmentManager().findFragmentByTag("HomeFragment").getView();
        waitFor("the rating question", () -> texts(home).contains("êtes-vous satisfait de votre dernier voyage"));
        return home;
    }

    @Test
    public void aHappyRatingIsSentAndKept() throws Exception {
        View home = arrivalPage();
        assertTrue(texts(home).contains("Claire, êtes-vous satisfait de votre dernier voyage à Marseille Saint-Charles ?"));
        home.findViewById(R.id.buttonLastTravelHappy).performClick();
        assertTrue(texts(home).contains("Likez notre page Facebook"));
        // The happy button stores satisfaction 3 on the outward trip.
        assertEquals(3, (int) TrajetProcessor.get(main, DV, false).getSatisfaction());
        // The send is asynchronous, so the test polls the backend's booking JSON until it holds
        // Satisfaction 3. A failed request counts as not yet sent.
        waitFor("the rating on the server", () -> {
            try {
                return http("http://localhost:8089/Booking/GetBookingByDv/" + DV + "?emailAssocie=" + EMAIL, null).contains("\"Satisfaction\":3");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aFailedSendRemovesTheQuestion() {
        View home = arrivalPage();
        backend.stop();
        home.findViewById(R.id.buttonLastTravelUnhappy).performClick();
        // The test detects the failure when the unhappy button leaves the view tree.
        waitFor("the error", () -> home.findViewById(R.id.buttonLastTravelUnhappy) == null);
        assertTrue(dialogShown());
    }
}
