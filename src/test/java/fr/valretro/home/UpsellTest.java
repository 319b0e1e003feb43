/*
 * Robolectric tests of the home screen's offer to add meals to a stored booking. They open the
 * home view, set the pickers and confirm through the alert dialog. They then read the
 * ReservationSearch extra of the validation Intent that follows, and run the validation and
 * payment activities. Finally they poll the backend until the booking reports the expected meal
 * quantity. The private confirm must be called on a home view whose offer is already shown, and
 * its returned Intent is what pay takes. The failure test stops the backend and starts it again at
 * its end, so the tests after it find it running.
 */
package fr.valretro.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.valretro.R;
import fr.valretro.activity.PaymentAfterSellActivity;
import fr.valretro.activity.ValidationChangementReservationActivity;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.ServiceToSellDTO;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.Service;
import fr.valretro.utility.ServiceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The offer of one option on the next booked trip. */
@RunWith(RobolectricTestRunner.class)
public class UpsellTest extends HomeBase {

    @Test
    public void addTwoMealsOnTheOutwardTripGoesToPayment() {
        // The booking is stored before the home view is opened, because the offer is read from
        // that view.
        storeBooking();
        View home = openHome();
        shows(home, "Envie d'un repas à bord ?\nRéservez votre menu bistrot, il vous sera servi à votre place.\n9.90€\nau lieu de \n12.50 € à bord\n");
        // The full text dump is the assertion message, so a failure shows what the screen held:
        // both pickers at 0 and no "indisponible" label.
        assertTrue(texts(home), texts(home).contains("Aller\n0\nRetour\n0\nAjouter") && !texts(home).contains("indisponible"));
        // pick sets the outward picker to 2 and yields 4, the same value the return picker yields
        // in the failure test.
        assertEquals(4, pick(home.findViewById(R.id.linearLayoutOptionServicePickerGo), 2));
        // Two meals at 9.90 each give 2 × 9.90 = 19.80, the text the amount row must show.
        Intent next = confirm(home, "19.80");
        ReservationSearch search = (ReservationSearch) next.getSerializableExtra("extra_reservation_search");
        assertEquals(19.8, search.getBalanceDue(), 0.001);
        int meals = 0;
        // Each chosen meal is its own RE01 entry in the outward sell list, so counting the entries
        // gives 2.
        for (ServiceToSellDTO s : search.getSsrSellList().getAllerServiceList()) meals += "RE01".equals(s.getCodeSSR()) ? 1 : 0;
        assertEquals(2, meals);
        assertTrue(search.getSsrSellList().getRetourServiceList().isEmpty());
        // pay returns only once the backend booking shows RE01 with a quantity of 2.
        pay(next, 2);
    }

    @Test
    public void mealsAlreadyBookedAreNotChargedAgain() {
        storeBooking();
        View home = openHome();
        shows(home, "Envie d'un repas à bord ?");
        pick(home.findViewById(R.id.linearLayoutOptionServicePickerGo), 1);
        // One meal is paid first, so the backend booking holds a quantity of 1 before the second
        // round.
        pay(confirm(home, "9.90"), 1);
        // the app stores the booking with its meal: the outward picker starts from it
        storeBooking();
        // The locally stored trip for DV is polled until it counts one RE01. Opening home before
        // that could start the picker at 0.
        waitFor("the meal stored", () -> ServiceUtils.getNumberOfServiceIn("RE01", TrajetProcessor.get(ctx, DV, false).getListServices()) == 1);
        home = openHome();
        shows(home, "Aller\n1\n");
        // one meal more on the outward trip: only that one is charged
        pick(home.findViewById(R.id.linearLayoutOptionServicePickerGo), 2);
        ReservationSearch search = (ReservationSearch) confirm(home, "9.90").getSerializableExtra("extra_reservation_search");
        assertEquals(9.9, search.getBalanceDue(), 0.001);
        // the services passed on are the booked meal and one entry for the meals chosen
        int meals = 0;
        for (Service s : search.getListSelectServicesGo()) meals += "RE01".equals(s.getCode()) ? 1 : 0;
        // The count is two RE01 entries, not three: the booked meal plus one entry for the new
        // choice.
        assertEquals(2, meals);
    }

    /** Checks the amount row, confirms the offer: the Intent of the validation screen. */
    private Intent confirm(View home, String amount) {
        // The text must match exactly, for example "19.80" with no currency sign.
        assertEquals(amount, ((TextView) home.findViewById(R.id.textViewUpsellAmount)).getText().toString());
        home.findViewById(R.id.buttonAddUpsell).performClick();
        // The add button only opens a confirmation dialog; the request goes out when its positive
        // button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The one-cell array lets the polling lambda hand out the Intent it found, since a lambda
        // may only capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor("the validation screen", () -> (next[0] = started()) != null);
        assertEquals(ValidationChangementReservationActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Validates, pays, and waits for the booking to hold that many meals at the backend. */
    private void pay(Intent next, int meals) {
        // setup() takes the activity through create, start and resume. The validation screen
        // starts the payment screen on its own, which is checked next.
        ValidationChangementReservationActivity validation = Robolectric.buildActivity(ValidationChangementReservationActivity.class, next).setup().get();
        Intent pay = shadowOf(validation).getNextStartedActivity();
        assertEquals(PaymentAfterSellActivity.class.getName(), pay.getComponent().getClassName());
        PaymentAfterSellActivity payment = Robolectric.buildActivity(PaymentAfterSellActivity.class, pay).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) payment.findViewById(R.id.webViewPayment);
        // Payment waits until the WebView has loaded a URL, so payInWebView acts on a loaded page.
        waitFor("the payment page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The gateway stub accepts every payment, whatever the booking, e-mail, amount or count.
        backend.gateway = (dv, email, amount, n) -> true;
        payInWebView(payment);
        // (?s) lets the match span newlines, and [^}]* keeps it within one JSON object. The comma
        // after the quantity makes it exact: for meals = 2, "Quantite":20 does not match.
        waitFor("the change committed", () -> http("http://localhost:8089/Booking/GetBookingByDv/" + DV + "?emailAssocie=" + EMAIL, null).matches("(?s).*\"Code\":\"RE01\"[^}]*\"Quantite\":" + meals + ",.*"));
    }

    /** NXP7KD: the servers refuse payment outside the app for it, so its home offers nothing. */
    @Test
    public void noOfferWhenExternalPaymentIsRefused() {
        // The inherited dv and email fields are changed before storeBooking, so this booking is
        // the one stored and opened.
        dv = "NXP7KD";
        email = "hugo.petit@example.fr";
        storeBooking();
        View home = openHome();
        shows(home, "Dossier : NXP7KD");
        // settle runs before the absence checks, so an offer that appeared late would still fail
        // them.
        settle();
        assertNull(home.findViewById(R.id.linearLayoutUpsellBlockContainer));
        assertFalse(texts(home).contains("Envie d'un repas"));
    }

    @Test
    public void pickersBoundedAndLogOnFailure() {
        storeBooking();
        View home = openHome();
        shows(home, "Envie d'un repas à bord ?");
        // the return picker: from the meals already booked (none) to the sell limit
        assertEquals(4, pick(home.findViewById(R.id.linearLayoutOptionServicePickerReturn), 1));
        assertEquals("1", ((TextView) home.findViewById(R.id.textViewOptionServicePickerValueReturn)).getText().toString());
        // With the backend down, confirming the offer must fail.
        backend.stop();
        home.findViewById(R.id.buttonAddUpsell).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait passes once a dialog is showing whose text no longer holds the confirmation
        // wording, meaning the error dialog has replaced it.
        waitFor("the error", () -> !dialog().isEmpty() && !dialog().contains("JE CONFIRME"));
        // A failed confirmation starts no screen.
        assertEquals(null, started());
        // The backend is started again so the following tests find it running.
        backend.start();
    }

}
