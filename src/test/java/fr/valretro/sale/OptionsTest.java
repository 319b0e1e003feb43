/*
 * Tests the options screen reached from the ambiance screen. Luggage, pet and meal picks fill the
 * shopping cart and are sold to the backend on the way to the contact screen, and each picker
 * reopens at its chosen count. The backend's stock caps the pickers and refuses options sold out
 * meanwhile; that stock is used up from other anonymous sessions, through Sale.session and
 * Sale.hold and direct SellServices posts. The static helpers options and all are reused by the
 * seat map tests.
 */
package fr.valretro.sale;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.ChoiceOptionsActivity;
import fr.valretro.activity.MyContactInformationActivity;
import fr.valretro.model.entity.ReservationSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Options (assistance, luggage, pets, meals) sold with SellServices. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest extends AppTest {

    /**
     * Opens the options screen from an ambiance screen built by AmbianceTest; with quiet true the
     * Zen ambiance is chosen first, which the sold-out test relies on to hide the pet option.
     */
    static ChoiceOptionsActivity options(boolean quiet) {
        fr.valretro.activity.ChoiceAmbianceActivity a = AmbianceTest.ambiance(1, 0);
        if (quiet) a.findViewById(R.id.linearLayoutChoiceAmbianceZen).performClick();
        a.findViewById(R.id.buttonChoiceAmbianceChoiceOptions).performClick();
        return Sale.await(a, ChoiceOptionsActivity.class);
    }

    /**
     * Collects, depth first and parent before children, every view under v whose id equals id into
     * out, and returns out so a call can index it at once; an id shared by several rows, as the
     * service pickers are, yields them in layout order.
     */
    static List<View> all(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) all(((android.view.ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    @Test
    public void bagsPetAndMealAreSoldWithTheBooking() {
        startApp();
        ChoiceOptionsActivity o = options(false);
        // Checked before any pick, so it reflects the backend's stock at the start.
        assertFalse(texts(o.getWindow().getDecorView()).contains("indisponible")); // every option can be had
        pick(o.findViewById(R.id.linearLayoutChoiceOptionsBagageReturn), 2);
        pick(o.findViewById(R.id.linearLayoutChoiceOptionsAnimalReturn), 1);
        // Adding a pet disables ordering a cab to the station.
        assertFalse(o.findViewById(R.id.layoutAllerToGare).findViewById(R.id.buttonOrderCab).isEnabled()); // the cabs exclude a pet
        // The first service picker row is the meal, per the cart text asserted next.
        pick(all(o.getWindow().getDecorView(), R.id.linearLayoutOptionServicePickerReturn, new ArrayList<>()).get(0), 1); // Menu bistrot
        // Cart: 10 and 15 for bags and pet as listed, plus 9.90 for the meal, which makes the
        // 34.90 checked on the next screen.
        assertTrue(texts(o.findViewById(R.id.linearLayoutShoppingCart)).contains("2x Suppléments bagages\n- 1x Supplément animal\n10€\n15€\n- 1x Menu bistrot\n9.90€"));
        o.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();

        // Moving on sells the options first, so the next screen is awaited rather than taken at
        // once.
        MyContactInformationActivity c = Sale.await(o, MyContactInformationActivity.class);
        ReservationSearch s = Sale.search(c.getIntent());
        // 10 + 15 + 9.90 = 34.90 of options carried on the search handed to the contact screen.
        assertEquals(34.9, s.getTotalSSRPrice(), 0.001);
        String cart = texts(c.findViewById(R.id.linearLayoutShoppingCart));
        // 114.80 = 79.90 of ticket + 34.90 of options.
        assertTrue(cart, cart.contains("114.80€") && !cart.contains("Déjà réglé")); // nothing is paid yet
        // what the backend sold: 79.90 of ticket and 34.90 of options
        post("Reservation/AddContactInfos", "{\"RecordLocator\":\"" + s.getRecordLocator() + "\",\"RemovePassengerInfos\":true,"
                + "\"BookingContactInfo\":{\"Email\":\"opt@example.fr\",\"Owner\":{\"Nom\":\"Opt\"}}}", s.getSignatureToken());
        // The payment page can be queried only once the booking has a contact e-mail, hence the
        // AddContactInfos post signed with the booking's own token.
        assertEquals("114.80 €", Sale.amountDue(s.getRecordLocator(), "opt@example.fr"));
    }

    @Test
    public void aReopenedPickerKeepsTheChosenCount() {
        startApp();
        ChoiceOptionsActivity o = options(false);
        View bags = o.findViewById(R.id.linearLayoutChoiceOptionsBagageReturn);
        View meal = all(o.getWindow().getDecorView(), R.id.linearLayoutOptionServicePickerReturn, new ArrayList<>()).get(0);
        // One bag and one meal, so each picker has a count other than zero to reopen at.
        pick(bags, 1);
        pick(meal, 1);
        String cart = texts(o.findViewById(R.id.linearLayoutShoppingCart));
        assertTrue(cart, cart.contains("1x Supplément bagage") && cart.contains("1x Menu bistrot"));
        // each picker opens at the count chosen: OK as it opens changes nothing
        for (View row : new View[]{bags, meal}) {
            // Reopening the row shows its picker; OK with no change must leave the count as it
            // was.
            row.performClick();
            Sale.ok();
        }
        // The whole cart text must be unchanged, so a reopen that reset or added a count fails
        // here.
        assertEquals(cart, texts(o.findViewById(R.id.linearLayoutShoppingCart)));
    }

    @Test
    public void sellLimitsCapThePickersAndSoldOutOptionsAreRefused() {
        startApp();
        fr.valretro.activity.ChoiceAmbianceActivity first = AmbianceTest.ambiance(1, 0);
        // A second anonymous session holds 6 seats on the same train, so the services it buys draw
        // on the same stock as the app's booking.
        String token = Sale.session(), other = Sale.hold(Sale.search(first.getIntent()), 6, 1, token);
        // Assistance for passengers 0 and 1 uses up the assistance stock.
        StringBuilder sold = new StringBuilder("{\"RecordLocator\":\"" + other + "\",\"AllerServiceList\":[{\"CodeSSR\":\"PMR\",\"Passenger\":0},{\"CodeSSR\":\"PMR\",\"Passenger\":1}");
        // 18 bags, three each for passengers 0 to 5, since p / 3 runs 0,0,0,1,1,1 and so on.
        for (int p = 0; p < 18; p++) sold.append(",{\"CodeSSR\":\"BAG\",\"Passenger\":").append(p / 3).append('}');
        assertTrue(post("Reservation/SellServices", sold + "]}", token).contains("\"CodeErreur\":0"));

        ChoiceOptionsActivity o = options(true);
        assertEquals(View.GONE, o.findViewById(R.id.linearLayoutChoiceOptionsHandicapGlobal).getVisibility()); // assistance sold out
        assertEquals(View.GONE, o.findViewById(R.id.linearLayoutChoiceOptionsAnimalGlobal).getVisibility()); // no pet in the quiet ambiance
        // pick returns the count the picker allowed: 2 asked, and 20 - 18 = 2 remain.
        assertEquals(2, pick(o.findViewById(R.id.linearLayoutChoiceOptionsBagageReturn), 2)); // 20 bags, 18 sold
        // A third session takes one more bag after the picker was set, leaving 1 for the 2 already
        // in the cart.
        String third = Sale.session(), last = Sale.hold(Sale.search(first.getIntent()), 1, 1, third);
        post("Reservation/SellServices", "{\"RecordLocator\":\"" + last + "\",\"AllerServiceList\":[{\"CodeSSR\":\"BAG\",\"Passenger\":0}]}", third);
        o.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        // The refusal comes back from the sale as a dialog, and no contact screen may start.
        waitFor("the refusal", () -> Sale.dialog().contains("Plus assez de « Bagage supplémentaire » disponibles"));
        assertNull(shadowOf(o).getNextStartedActivity());

        // With no active network, both the contact button and the seat map stop at the offline
        // dialog and start nothing.
        Sale.offline();
        o.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        assertTrue(Sale.dialog().contains("pas connecté à Internet"));
        o.findViewById(R.id.linearLayoutChoiceOptionsSeatMap).performClick();
        assertTrue(Sale.dialog().contains("pas connecté à Internet"));
        assertNull(shadowOf(o).getNextStartedActivity());
    }
}
