/*
 * Robolectric tests of the taxi option sold with a new booking. The static helpers open the cab
 * screen from the options screen, fill the address and phone, and request the quote. They then
 * hand the cab back to the options screen and carry a booking with a cab up to payment; ordered
 * and orders are public for other tests. The tests check the quote and the cart, the options a cab
 * excludes, the form's refusals, the passenger limit, and the order state the backend reports
 * around payment. Results pass between screens through receiveResult with the cab screen's result
 * Intent. The last test stops the backend during the payment's return.
 */
package fr.valretro.sale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.BookingSummaryActivity;
import fr.valretro.activity.CabActivity;
import fr.valretro.activity.ChoiceOptionsActivity;
import fr.valretro.activity.MyContactInformationActivity;
import fr.valretro.activity.PaymentActivity;
import fr.valretro.model.entity.Cab;
import fr.valretro.model.entity.PlacePrediction;
import fr.valretro.model.entity.ReservationSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A cab ordered from the options step (places, quote, availability), sold with the booking; confirmed at payment. */
@RunWith(RobolectricTestRunner.class)
public class CabTest extends AppTest {

    /** Opens the cab panel of the options screen and taps "order" on the cab to the departure station: the cab screen. */
    static CabActivity orderCab(Activity o) {
        // The cab panel is opened first so the order button inside it can be reached.
        o.findViewById(R.id.layoutCab).performClick();
        o.findViewById(R.id.layoutAllerToGare).findViewById(R.id.buttonOrderCab).performClick();
        return Sale.next(o, CabActivity.class);
    }

    /** Types an address, picks the first suggestion the places service gave, and types the phone. */
    static void fill(CabActivity c, String typed, String phone) {
        AutoCompleteTextView address = (AutoCompleteTextView) c.findViewById(R.id.autocompleteAddress);
        address.setText(typed);
        // The suggestions come from the places service after setText, so the adapter is polled
        // until it holds at least one.
        waitFor("the address suggestions", () -> address.getAdapter().getCount() > 0);
        // A ListView sharing the field's adapter is passed as the click's parent, so the listener
        // can read the item from it.
        android.widget.ListView list = new android.widget.ListView(c);
        list.setAdapter(address.getAdapter());
        address.setText(((PlacePrediction.PlacePredictionDetails) address.getAdapter().getItem(0)).description); // what the list's pick writes
        // The listener is called directly for position 0, as a tap on the first suggestion would.
        // Without this the screen refuses the address as typed, not picked.
        address.getOnItemClickListener().onItemClick(list, null, 0, 0);
        ((TextView) c.findViewById(R.id.editextPhone)).setText(phone);
    }

    /** Orders the cab to the departure station from the given address: the options screen with the cab in its cart. */
    public static Cab ordered(Activity o, String typed) {
        CabActivity c = orderCab(o);
        fill(c, typed, "0612345678");
        // The first click requests the quote. Once the recap is shown, the second click on the
        // same button confirms and sets the screen's result.
        c.findViewById(R.id.buttonPrice).performClick();
        waitFor("the cab recap", () -> c.findViewById(R.id.textviewGetPassengerAt) != null && c.findViewById(R.id.textviewGetPassengerAt).isShown());
        c.findViewById(R.id.buttonPrice).performClick();
        // The cab screen's result Intent is delivered to the options screen with RESULT_OK, which
        // adds the cab to its cart.
        shadowOf(o).receiveResult(new Intent(o, CabActivity.class), Activity.RESULT_OK, shadowOf(c).getResultIntent());
        return c.getCab();
    }

    /** Sells a booking with a cab up to its payment screen. */
    static PaymentActivity toPayment(String email) {
        // The booking is sold without passing through the ambiance screen, with the cab ordered
        // from the "bastille" suggestion.
        ChoiceOptionsActivity o = OptionsTest.options(false);
        ordered(o, "bastille");
        o.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        MyContactInformationActivity c = Sale.await(o, MyContactInformationActivity.class);
        // The form is filled only once its pay button is shown.
        waitFor("the contact form", () -> c.findViewById(R.id.buttonMyContactInformationPaiement).isShown());
        Sale.buyer(c, "Jean", "Martin", "12/05/1980", "0612345678", email);
        c.findViewById(R.id.buttonMyContactInformationPaiement).performClick();
        return Sale.await(c, PaymentActivity.class);
    }

    static Intent started(Activity a) {
        Intent[] i = new Intent[1];
        waitFor("the next screen", () -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }

    /** The cab orders the backend holds for the booking, as GetIdCabReservation answers. */
    public static String orders(ReservationSearch s) {
        // The booking's single cab is stored under "CAB1", the key also read back in the first
        // test.
        Cab cab = s.getCabReservation().getCabs().get("CAB1");
        // The order reference and the record locator each go in a one-element array, so the reply
        // covers just this booking's cab.
        return post("IdCab/GetIdCabReservation", "{\"commandes\":[\"" + cab.getRefCommande() + "\"],\"numsDvTrain\":[\"" + s.getRecordLocator() + "\"]}", s.getSignatureToken());
    }

    @Test
    public void aCabToTheStationIsQuotedAndSoldWithTheBooking() {
        startApp();
        ChoiceOptionsActivity o = OptionsTest.options(false);
        assertEquals(View.VISIBLE, o.findViewById(R.id.layoutCab).getVisibility());
        TextView order = (TextView) o.findViewById(R.id.layoutAllerToGare).findViewById(R.id.buttonOrderCab);
        // Setting the return bag picker to 1 and back to 0 shows that the cab's label follows it
        // both ways.
        pick(o.findViewById(R.id.linearLayoutChoiceOptionsBagageReturn), 1);
        assertEquals("Indisponible", order.getText().toString()); // a held bag excludes the cabs
        pick(o.findViewById(R.id.linearLayoutChoiceOptionsBagageReturn), 0);
        assertEquals("Disponible", order.getText().toString()); // taken back, it returns them
        CabActivity c = orderCab(o);
        fill(c, "bastille", "0612345678");
        c.findViewById(R.id.buttonPrice).performClick();
        waitFor("the cab recap", () -> c.findViewById(R.id.textviewGetPassengerAt) != null && c.findViewById(R.id.textviewGetPassengerAt).isShown());
        // The recap is read as one text dump of the screen's container.
        String recap = texts(c.findViewById(R.id.container));
        assertTrue(recap, recap.contains("Place de la Bastille, Paris, France\n"));
        Cab cab = c.getCab();
        // The quote must be positive, appear in the recap with the same formatting, and carry an
        // order reference starting with "CMD".
        assertTrue(recap, recap.contains(cab.getFormatedPrice()) && cab.getPrice() > 0 && cab.getRefCommande().startsWith("CMD"));
        // The second click accepts the quote and sets the result handed over below.
        c.findViewById(R.id.buttonPrice).performClick();
        shadowOf(o).receiveResult(new Intent(o, CabActivity.class), Activity.RESULT_OK, shadowOf(c).getResultIntent());
        // The cart on the options screen shows the cab's formatted price.
        assertTrue(texts(o.findViewById(R.id.linearLayoutShoppingCart)), texts(o.findViewById(R.id.linearLayoutShoppingCart)).contains(cab.getFormatedPrice()));
        // the cabs exclude the pet, the assistance and the luggage (the catalogue's list); the header says so
        assertEquals(View.VISIBLE, o.findViewById(R.id.linearLayoutChoiceOptionsAnimalReturnIndisponible).getVisibility());
        assertEquals(View.VISIBLE, o.findViewById(R.id.linearLayoutChoiceOptionsHandicapReturnIndisponible).getVisibility());
        assertEquals("Un taxi ne se combine pas avec un animal, une assistance ou un supplément.\n", texts(o.findViewById(R.id.textViewHeaderMessage)));
        assertEquals("Indisponible pour l'aller\n", texts(o.findViewById(R.id.linearLayoutChoiceOptionsBagageReturnIndisponible)));

        o.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        MyContactInformationActivity next = Sale.await(o, MyContactInformationActivity.class);
        ReservationSearch s = Sale.search(next.getIntent());
        // The next screen's search carries the phone typed in the cab form and the cab's price
        // under "CAB1".
        assertEquals("0612345678", s.getCabReservation().getPhone());
        assertEquals(cab.getPrice(), s.getCabReservation().getCabs().get("CAB1").getPrice(), 0.001);
        // Contact details are posted directly, so the amount due can then be asked for under a
        // known e-mail.
        post("Reservation/AddContactInfos", "{\"RecordLocator\":\"" + s.getRecordLocator() + "\",\"RemovePassengerInfos\":true,"
                + "\"BookingContactInfo\":{\"Email\":\"cab@example.fr\",\"Owner\":{\"Nom\":\"Cab\"}}}", s.getSignatureToken());
        // The amount due is the booking's 79.90 plus the cab, formatted with a dot decimal. For
        // example, a 25.50 cab gives "105.40 €".
        assertEquals(String.format(java.util.Locale.US, "%.2f €", 79.9 + cab.getPrice()), Sale.amountDue(s.getRecordLocator(), "cab@example.fr"));
    }

    @Test
    public void theFormRefusesMissingOrWrongInputAndFarAddressesGetNoQuote() {
        startApp();
        CabActivity c = orderCab(OptionsTest.options(false));
        View price = c.findViewById(R.id.buttonPrice);
        price.performClick();
        // With every field empty, the first refusal is for missing fields, before the phone or the
        // address is checked.
        assertTrue(Sale.dialog().contains("Merci de remplir tous les champs."));
        ((TextView) c.findViewById(R.id.autocompleteAddress)).setText("12 rue Inventée"); // typed, not picked from the list
        ((TextView) c.findViewById(R.id.editextPhone)).setText("0123456789");
        price.performClick();
        // The checks run in order: fields, then the mobile number ("0123456789" is refused,
        // "0712345678" accepted), then whether the address came from the list.
        assertTrue(Sale.dialog().contains("Numéro de mobile invalide"));
        ((TextView) c.findViewById(R.id.editextPhone)).setText("0712345678");
        price.performClick();
        assertTrue(Sale.dialog().contains("Choisissez une adresse dans la liste."));
        fill(c, "bellecour", "0712345678"); // Lyon: too far from the Paris station
        price.performClick();
        // A far address passes the form, so the refusal comes from the quote request and must be
        // awaited.
        waitFor("the quote refused", () -> Sale.dialog().contains("Adresse trop éloignée de la gare"));
        // A refused quote sets no result on the cab screen.
        assertNull(shadowOf(c).getResultIntent());
    }

    @Test
    public void noCabIsOfferedToMoreThanFourPassengers() {
        startApp();
        // Five adults go through the ambiance screen to the options screen.
        fr.valretro.activity.ChoiceAmbianceActivity a = AmbianceTest.ambiance(5, 0);
        a.findViewById(R.id.buttonChoiceAmbianceChoiceOptions).performClick();
        ChoiceOptionsActivity o = Sale.await(a, ChoiceOptionsActivity.class);
        assertEquals(View.GONE, o.findViewById(R.id.layoutCab).getVisibility());
    }

    /** The cab ordered with the booking is confirmed once the payment succeeded. */
    @Test
    public void thePaymentConfirmsTheCab() {
        startApp();
        PaymentActivity p = toPayment("jean.martin@example.fr");
        ReservationSearch s = Sale.search(p.getIntent());
        // Before payment the backend holds the cab order as PROVISOIRE.
        assertTrue(orders(s).contains("\"etat\":\"PROVISOIRE\""));
        backend.gateway = (dv, email, amount, n) -> true;
        payInWebView(p);
        // The summary Intent is awaited because it is started only after the payment's return has
        // been handled.
        Intent summary = started(p);
        // The default is true, so the test passes only if the extra is present and false.
        assertFalse(summary.getBooleanExtra("EXTRA_CAB_IS_ON_ERROR", true));
        // After payment the same order is reported as CONFIRMEE.
        assertTrue(orders(s).contains("\"etat\":\"CONFIRMEE\""));
    }

    @Test
    public void aCabNotConfirmedAfterPaymentIsWarnedOnTheSummary() {
        startApp();
        PaymentActivity p = toPayment("jean.martin@example.fr");
        android.webkit.WebView web = (android.webkit.WebView) p.findViewById(R.id.webViewPayment);
        // The app's own WebViewClient is kept so the wrapper can pass every URL on to it
        // unchanged.
        android.webkit.WebViewClient app = shadowOf(web).getWebViewClient();
        web.setWebViewClient(new android.webkit.WebViewClient() { // the connection drops as the payment comes back
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
                // The backend stops just as the success URL arrives, so the payment is done but
                // the cab can no longer be confirmed.
                if (url.contains("Payment/Success")) backend.stop();
                return app.shouldOverrideUrlLoading(v, url);
            }
        });
        backend.gateway = (dv, email, amount, n) -> true;
        payInWebView(p);
        Intent i = started(p);
        // The default is false, so the error extra must be present and true.
        assertTrue(i.getBooleanExtra("EXTRA_CAB_IS_ON_ERROR", false));
        BookingSummaryActivity summary = Robolectric.buildActivity(BookingSummaryActivity.class, i).setup().get();
        assertEquals("Votre taxi n’a pas pu être réservé. Contactez le service client.", ((TextView) summary.findViewById(R.id.textviewWarning)).getText().toString());
        assertEquals(View.VISIBLE, summary.findViewById(R.id.textviewWarning).getVisibility());
    }
}
