/*
 * Exercises options changes made after sale on a booking reached through the trips list. Bags are
 * set with the options screen's number picker, pets with pick, and the change is validated through
 * the confirmation screen. One test has the payment refused, then accepted, and checks that the
 * booking total only moves once the change is paid. The other checks that a change costing nothing
 * is committed at once, and that one costing less becomes a voucher announced by two dialogs. The
 * backend's gateway lambda decides whether a payment succeeds, and its outbox records the mails
 * sent.
 */
package fr.valretro.trips;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fr.valretro.R;
import fr.valretro.activity.BookingSummaryActivity;
import fr.valretro.activity.ChangeOptionsActivity;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.activity.PaymentAfterSellActivity;
import fr.valretro.activity.ValidationChangementReservationActivity;
import fr.valretro.model.dao.BookingProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AfterSaleTest extends TripsBase {

    /**
     * Taps the options block of the booking detail and returns the ChangeOptionsActivity that the
     * tap opened.
     */
    ChangeOptionsActivity openOptions(MyReservationActivity detail) {
        detail.findViewById(R.id.buttonBlockMyTravelOptions).performClick();
        return next(detail, ChangeOptionsActivity.class);
    }

    /** Sets the bags of one leg with the options screen's picker. */
    static void bags(Activity options, int row, int n) {
        // Tapping the leg's row opens an alert dialog holding the picker; the value set there only
        // counts once the positive button is pressed.
        options.findViewById(row).performClick();
        ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.numberPicker)).setValue(n);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    static String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Reads the booking total as stored locally through BookingProcessor, so the assertions see
     * what was committed rather than what a screen displays.
     */
    double total() {
        return BookingProcessor.get(main, DV).getBookingSum().getTotalCost();
    }

    /** Jobs 30, 32: a bag and a pet for each of the two passengers, paid then committed. */
    @Test
    public void aBagAndTwoPetsAddedAfterSaleArePaidThenCommitted() throws Exception {
        ChangeOptionsActivity options = openOptions(fromMyTrips(R.id.buttonBookingDetails, MyReservationActivity.class));
        bags(options, R.id.linearLayoutChoiceOptionsBagageReturn, 1);
        pick(options.findViewById(R.id.linearLayoutChoiceOptionsAnimalReturn), 2);
        // 35€ remains to pay for the added bag and the two pets together, before any payment.
        assertTrue(shown(options).contains("35€\nTOTAL RESTANT À PAYER TTC :"));
        options.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        PaymentAfterSellActivity pay = next(next(options, ValidationChangementReservationActivity.class), PaymentAfterSellActivity.class);
        // On the payment screen, back only shows the loading toast here.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Chargement en cours...", ShadowToast.getTextOfLatestToast());
        assertTrue(payInWebView(pay).contains("Montant : 35.00 €"));
        // With the default gateway the payment is refused: no summary opens and the total stays at
        // its earlier 324.6.
        assertFalse("refused: nothing committed", started(pay, BookingSummaryActivity.class));
        assertEquals(324.6, total(), 0.001);
        // From here on every payment is accepted, whatever booking, email, amount or count is
        // passed.
        backend.gateway = (dv, email, amount, n) -> true;
        payInWebView(pay);
        BookingSummaryActivity summary = next(pay, BookingSummaryActivity.class);
        assertTrue(shown(summary).contains("Félicitations, votre achat a bien été enregistré."));
        // 324.6 plus the 35 paid gives 359.6, and the change mail must be in the outbox.
        assertEquals(359.6, total(), 0.001);
        assertTrue(backend.outbox.contains("mail to " + EMAIL + ": booking " + DV + " changed"));
    }

    @Test
    public void aChangeCostingNothingIsCommittedAndOneCostingLessBecomesAVoucher() {
        MyReservationActivity detail = fromMyTrips(R.id.buttonBookingDetails, MyReservationActivity.class);
        ChangeOptionsActivity options = openOptions(detail);
        // Validated with nothing changed: there is nothing to pay, so the validation screen leads
        // straight to the summary and the total stays at 324.6.
        options.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        BookingSummaryActivity summary = next(next(options, ValidationChangementReservationActivity.class), BookingSummaryActivity.class);
        assertTrue(shown(summary).contains("Félicitations"));
        assertEquals(324.6, total(), 0.001);

        options = openOptions(detail);
        // Setting the outward bags to 0 makes the change cost less; the first dialog announces a
        // 5€ voucher, and a second dialog shows after a wait.
        bags(options, R.id.linearLayoutChoiceOptionsBagageGo, 0);
        options.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        assertTrue(answerDialog(DialogInterface.BUTTON_POSITIVE).contains("Un bon d’achat d’un montant de 5€ vous sera envoyé à votre adresse " + EMAIL));
        waitFor("the balance dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(answerDialog(DialogInterface.BUTTON_POSITIVE).contains("Un bon d’achat d’un montant de 5 euros"));
        summary = next(next(options, ValidationChangementReservationActivity.class), BookingSummaryActivity.class);
        assertTrue(shown(summary).contains("Bon d'achat AV"));
        assertTrue(backend.outbox.stream().anyMatch(m -> m.matches("mail to " + EMAIL + ": voucher AV\\w+ of 5.0 EUR")));
        // 324.6 minus the 5 returned as a voucher gives 319.6; the voucher mail names a code that
        // starts with AV.
        assertEquals(319.6, total(), 0.001);
    }
}
