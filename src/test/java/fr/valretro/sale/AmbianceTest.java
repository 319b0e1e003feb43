/*
 * Robolectric tests of the ambiance screen and the seats it holds. The static helpers open the
 * screen for a picked train, poll for the next started Intent, and find the background colour
 * behind a view; CabTest reuses ambiance. One test picks the quiet ambiance and checks the seats
 * held in the backend's seat map. The other fills the train with Sale.hold, then logs the session
 * out and goes offline, checking each refusal in turn. Each test calls startApp first.
 */
package fr.valretro.sale;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.ChoiceAmbianceActivity;
import fr.valretro.activity.ChoiceOptionsActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.MyContactInformationActivity;
import fr.valretro.enumeration.EnumAmbianceProperty;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.entity.ReservationSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ambiance choice and seat hold (DoReservation). */
@RunWith(RobolectricTestRunner.class)
public class AmbianceTest extends AppTest {

    static ChoiceAmbianceActivity ambiance(int adults, int kids) {
        // Builds and resumes the screen on the Intent from Sale.pickTrain, with 3 as the value
        // ContactTest passes as days and no third kind of passenger.
        return Robolectric.buildActivity(ChoiceAmbianceActivity.class, Sale.pickTrain(3, adults, kids, 0)).setup().get();
    }

    static Intent awaitNext(ChoiceAmbianceActivity a) {
        Intent[] i = new Intent[1];
        // The result is polled because the next screen starts only after a backend reply. The
        // array cell carries the Intent out of the lambda.
        waitFor("the next screen", () -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    /** The colour a view is drawn on: the background of its nearest coloured ancestor. */
    static int behind(View v) {
        while (!(v.getBackground() instanceof ColorDrawable)) v = (View) v.getParent();
        // The loop stops at the first view, starting with v itself, whose background is a
        // ColorDrawable. Callers rely on one existing up the tree.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void theQuietAmbianceHoldsQuietSeats() {
        startApp();
        ChoiceAmbianceActivity a = ambiance(1, 1);
        View kidsWarning = a.findViewById(R.id.linearLayoutChoiceAmbianceAlerteZenWithKids);
        // With a child among the travellers, the warning stays hidden while the default ambiance
        // is picked and appears once the quiet block is tapped.
        assertEquals(View.GONE, kidsWarning.getVisibility());
        assertEquals(a.getResources().getColor(R.color.Pink), behind(a.findViewById(R.id.textViewChoiceAmbianceZap))); // the picked name on its block
        a.findViewById(R.id.linearLayoutChoiceAmbianceZen).performClick();
        assertEquals(View.VISIBLE, kidsWarning.getVisibility());
        // After the tap the highlight moves, so the quiet block is now drawn in Violet.
        assertEquals(a.getResources().getColor(R.color.Violet), behind(a.findViewById(R.id.textViewChoiceAmbianceZen)));

        a.findViewById(R.id.buttonChoiceAmbianceChoiceOptions).performClick();
        Intent next = awaitNext(a);
        assertEquals(ChoiceOptionsActivity.class.getName(), next.getComponent().getClassName());
        ReservationSearch held = Sale.search(next);
        assertTrue(held.isWithOption());
        assertEquals(EnumAmbianceProperty.ID_ZEN, held.getEnumAmbiance());
        // One seat is held per passenger: 1 adult + 1 child = 2 seats.
        assertEquals(2, held.getListSeatPlacementGo().size());
        // The backend is queried directly, using the booking's record locator and session token.
        String seats = post("Seat/GetSeatAvailability", "{\"ResourceLocator\":\"" + held.getRecordLocator() + "\"}", held.getSignatureToken());
        for (SeatPlacementDTO p : held.getListSeatPlacementGo()) {
            assertEquals(EnumAmbianceProperty.ID_ZEN.getValue(), p.getSeatPreference().getAmbiantTag());
            // the backend counts the held seat as taken (availability 1) in its coach and deck
            String coach = seats.split("\"CompartmentDesignator\":\"" + p.getVoitureNumber() + "\",\"Deck\":" + p.getDeckLevel())[1].split("CompartmentDesignator")[0];
            assertTrue(coach.contains("\"SeatDesignator\":\"" + p.getSeatNumber() + "\",\"X\""));
            // The text after the seat designator, up to the first closing brace, is that seat's
            // own object, and it must show availability 1.
            assertTrue(coach.split("\"SeatDesignator\":\"" + p.getSeatNumber() + "\"")[1].split("\\}")[0].contains("\"SeatAvailability\":1"));
        }
    }

    @Test
    public void fullAmbianceGivesTheOtherOneAndSoldOutOrExpiredSessionsAreRefused() {
        startApp();
        ChoiceAmbianceActivity a = ambiance(1, 0);
        ReservationSearch search = Sale.search(a.getIntent());
        Sale.hold(search, 40, 0); // every quiet seat of the second class
        a.findViewById(R.id.linearLayoutChoiceAmbianceZen).performClick();
        a.findViewById(R.id.buttonChoiceAmbiancePayment).performClick();
        // With no quiet seat left, the hold falls back to the other ambiance and a warning dialog
        // says so.
        waitFor("the warning", () -> Sale.dialog().contains("Avertissement"));
        assertTrue(Sale.dialog().contains("des places en iDZAP vous ont été réservées"));
        Sale.ok();
        // Only after the warning is dismissed is the contact screen started, and its seats carry
        // the ZAP tag.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyContactInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(EnumAmbianceProperty.ID_ZAP.getValue(), Sale.search(next).getListSeatPlacementGo().get(0).getSeatPreference().getAmbiantTag());

        ChoiceAmbianceActivity b = ambiance(1, 0);
        // A second screen is opened, but the hold reuses the first search's session to fill what
        // is left.
        Sale.hold(search, 39, 1); // the rest of the second class
        b.findViewById(R.id.buttonChoiceAmbiancePayment).performClick();
        waitFor("the refusal", () -> Sale.dialog().contains("Plus assez de places disponibles"));
        // A sold-out train starts no screen.
        assertEquals(null, shadowOf(b).getNextStartedActivity());

        // Once its session is logged out, the next hold is treated as a connection error and sends
        // the user to MainActivity with the error extra set.
        post("Session/LogOut", "{}", Sale.search(b.getIntent()).getSignatureToken());
        b.findViewById(R.id.buttonChoiceAmbiancePayment).performClick();
        Intent main = awaitNext(b);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("extra_is_connection_error", false));
        Sale.offline();
        // The screen is offline, and no waitFor is used: the refusal dialog shows before any
        // request is sent.
        a.findViewById(R.id.buttonChoiceAmbiancePayment).performClick();
        assertTrue(Sale.dialog().contains("pas connecté à Internet"));
    }
}
