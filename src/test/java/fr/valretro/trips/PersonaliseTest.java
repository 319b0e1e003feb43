/*
 * Robolectric tests of changing traveller details on a booking. openForm goes from My trips to the
 * booking detail and its change-info button, and each test edits the second traveller's part of
 * the form. A name change past the grace period confirms a 10 € fee, pays it in the payment web
 * view and ends on a summary with the new name stored. A civility change goes straight to the
 * summary, and a stopped backend leaves the stored tickets as they were. Unchanged, incomplete or
 * duplicate forms are refused with a dialog.
 */
package fr.valretro.trips;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import fr.valretro.R;
import fr.valretro.activity.BookingSummaryActivity;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.activity.PaymentAfterSellChangementInfosActivity;
import fr.valretro.activity.TravelersInfosActivity;
import fr.valretro.model.dao.BilletProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PersonaliseTest extends TripsBase {

    /**
     * Walks the tree depth-first, each view before its children, so matches come in layout order.
     * When each traveller's block repeats the same ids, index n is the n-th traveller's view.
     */
    static List<View> views(View v, int id, List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    /** A view of one traveller's form. */
    static View field(TravelersInfosActivity form, int traveller, int id) {
        // Throws IndexOutOfBoundsException when fewer than traveller + 1 views carry the id.
        return views(form.getWindow().getDecorView(), id, new ArrayList<>()).get(traveller);
    }

    TravelersInfosActivity openForm() {
        MyReservationActivity detail = fromMyTrips(R.id.buttonBookingDetails, MyReservationActivity.class);
        detail.findViewById(R.id.buttonBlockMyTravelersChangeInfo).performClick();
        return next(detail, TravelersInfosActivity.class);
    }

    @Test
    public void aTravellerRenamedAfterTheGracePeriodIsChargedThenSaved() throws Exception {
        TravelersInfosActivity form = openForm();
        assertTrue(texts(form.getWindow().getDecorView()).contains("JE PAIE"));
        ((EditText) field(form, 1, R.id.editTextInformationVoyageurFirstName)).setText("Marcel");
        form.findViewById(R.id.buttonTravelersInfosPaiement).performClick();
        // The fee dialog must be accepted before the payment screen starts.
        assertTrue(answerDialog(DialogInterface.BUTTON_POSITIVE).contains("vous sera facturée 10€ par modification"));
        PaymentAfterSellChangementInfosActivity pay = next(form, PaymentAfterSellChangementInfosActivity.class);
        // The gateway is set to accept any payment before the web view pays, so the 10.00 € charge
        // goes through.
        backend.gateway = (dv, email, amount, n) -> true;
        assertTrue(payInWebView(pay).contains("Montant : 10.00 €"));
        BookingSummaryActivity summary = next(pay, BookingSummaryActivity.class);
        // next has already consumed the summary's start, so another start within a second would
        // mean the summary was opened twice.
        assertFalse("summary started twice", started(pay, BookingSummaryActivity.class));
        String shown = texts(summary.getWindow().getDecorView());
        assertTrue(shown.contains("La modification de votre réservation a bien été prise en compte.") && shown.contains("DUBOIS MARCEL"));
        // The new first name is stored on the booking's second ticket.
        assertEquals("Marcel", BilletProcessor.getList(main, DV, true).get(1).getPrenomPassager());
    }

    @Test
    public void aCivilityChangeIsFree() {
        TravelersInfosActivity form = openForm();
        field(form, 1, R.id.relativeLayoutInformationVoyageurMadame).performClick();
        form.findViewById(R.id.buttonTravelersInfosPaiement).performClick();
        // No fee dialog appears, so a civility change alone costs nothing.
        assertFalse(dialogShown());
        next(form, BookingSummaryActivity.class);
        assertEquals("Mme", BilletProcessor.getList(main, DV, false).get(1).getTitle());
    }

    @Test
    public void aFailedChangeKeepsTheTickets() {
        TravelersInfosActivity form = openForm();
        int tickets = BilletProcessor.getList(main, DV, false).size();
        field(form, 1, R.id.relativeLayoutInformationVoyageurMadame).performClick();
        // With the backend stopped, the change request fails, and the hidden progress bar marks
        // its end.
        backend.stop();
        form.findViewById(R.id.buttonTravelersInfosPaiement).performClick();
        waitFor("the failure", () -> !form.findViewById(R.id.linearLayoutProgressBar).isShown());
        // The stored ticket count is unchanged, so the failure removed no tickets.
        assertEquals(tickets, BilletProcessor.getList(main, DV, false).size());
    }

    @Test
    public void unchangedIncompleteOrDuplicateFormsAreRefused() {
        TravelersInfosActivity form = openForm();
        // An untouched form is refused first.
        form.findViewById(R.id.buttonTravelersInfosPaiement).performClick();
        assertTrue(answerDialog(DialogInterface.BUTTON_POSITIVE).contains("Veuillez modifier les informations d’au moins un des voyageurs"));
        EditText first = (EditText) field(form, 1, R.id.editTextInformationVoyageurFirstName);
        first.setText("");
        form.findViewById(R.id.buttonTravelersInfosPaiement).performClick();
        // The first dialog after the name is cleared is dismissed without a check; the next one
        // reports the missing data.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(answerDialog(DialogInterface.BUTTON_POSITIVE).contains("Certaines informations sont manquantes."));
        // Restoring a first name and switching to Madame makes the second traveller match another
        // one, which the expected message refuses.
        first.setText("Claire");
        field(form, 1, R.id.relativeLayoutInformationVoyageurMadame).performClick();
        form.findViewById(R.id.buttonTravelersInfosPaiement).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog().contains("Vos voyageurs sont identiques."));
        // Every refusal keeps the form open and starts no payment screen.
        assertFalse(form.isFinishing());
        assertFalse(started(form, PaymentAfterSellChangementInfosActivity.class));
    }
}
