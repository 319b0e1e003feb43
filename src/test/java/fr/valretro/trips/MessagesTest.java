/*
 * Robolectric test that imports booking MSG4BK by mail and checks that each message attached to it
 * appears as a dialog at its own step. The import screen holds its message dialog and finishes
 * only after OK. Its result is then handed back to the main screen by hand, the leg message is
 * answered and the booking detail is built. On that detail a blocking message greys the exchange
 * button, and the button's message dialog starts nothing.
 */
package fr.valretro.trips;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.activity.ChangeReservationActivity;
import fr.valretro.activity.ImportBookingActivityAbstract;
import fr.valretro.activity.MyReservationActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25-32: the messages the servers put on a booking and its legs, shown at their step. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends TripsBase {

    /**
     * True only when the background is a plain ColorDrawable of colour GrayHot; any other
     * drawable, such as an image or a state list, counts as not greyed.
     */
    static boolean greyed(View button) {
        return button.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) button.getBackground()).getColor() == button.getResources().getColor(R.color.GrayHot);
    }

    /** MSG4BK: the import waits for its message's OK, the detail shows its leg's message; a blocking message greys the exchange and its OK leads nowhere. */
    @Test
    public void messagesShowAtTheirStepAndABlockingOneStopsIt() {
        ImportBookingActivityAbstract imp = openImport(openMyTrips());
        importByMail(imp, "MSG4BK", "lea.bernard@example.fr");
        waitFor("the import message", TripsBase::dialogShown);
        // The import must still be open while its message waits, so it cannot finish before OK is
        // pressed.
        assertFalse(imp.isFinishing());
        assertEquals("Travaux en gare\nTravaux à Montpellier Saint-Roch : prévoyez 10 minutes de plus pour sortir de la gare.\nOK\n",
                answerDialog(DialogInterface.BUTTON_POSITIVE));
        waitFor("the import", imp::isFinishing);
        // The import's result intent is passed to main by hand, as importSeeded does, because the
        // test drives activity results itself.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(imp).getResultIntent());

        main.getSupportFragmentManager().findFragmentByTag("MBilletsFragment").getView().findViewById(R.id.buttonBookingDetails).performClick();
        assertTrue(answerDialog(DialogInterface.BUTTON_POSITIVE).contains("Le bar du train 6205 est fermé pendant ce trajet."));
        MyReservationActivity detail = next(main, MyReservationActivity.class);

        assertTrue(greyed(detail.findViewById(R.id.buttonBlockMyTravelBillet)));
        // The options button keeps its normal look, so only the exchange is blocked.
        assertFalse(greyed(detail.findViewById(R.id.buttonBlockMyTravelOptions)));
        detail.findViewById(R.id.buttonBlockMyTravelBillet).performClick();
        assertTrue(answerDialog(DialogInterface.BUTTON_POSITIVE).contains("Échange impossible\nCe dossier est un tarif groupe : ses billets ne s'échangent pas."));
        // After OK no further dialog is showing, and no change form is started within the
        // one-second check.
        assertFalse(dialogShown());
        assertFalse(started(detail, ChangeReservationActivity.class));
    }
}
