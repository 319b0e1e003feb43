/*
 * Robolectric tests of the contact screen of a new booking. The helpers open it through the
 * ambiance screen's pay button, type into fields, reach a field of the n-th traveller form, and
 * press pay to read back the dialog. One test takes a valid buyer to payment and checks the
 * backend's amount due. Another walks one form through each refusal in turn, fixing each mistake
 * before the next. The third logs in an account to fill a traveller from a favourite and save a
 * new mobile. That account and its favourite are created through backend calls before startApp.
 */
package fr.valretro.sale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.ChoiceAmbianceActivity;
import fr.valretro.activity.ConnexionActivity;
import fr.valretro.activity.MyContactInformationActivity;
import fr.valretro.activity.PaymentActivity;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.entity.ReservationSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact details and travellers of a new booking (GetCountries, GetVoyageur, UpdateCustomerAccount, AddContactInfos). */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends AppTest {

    /** The contact screen as the ambiance's "pay" button opens it, once the countries came back. */
    static MyContactInformationActivity contact(int days, int adults) {
        // The train is picked with no child and no passenger of the fourth kind.
        ChoiceAmbianceActivity a = Robolectric.buildActivity(ChoiceAmbianceActivity.class, Sale.pickTrain(days, adults, 0, 0)).setup().get();
        a.findViewById(R.id.buttonChoiceAmbiancePayment).performClick();
        MyContactInformationActivity c = Sale.await(a, MyContactInformationActivity.class);
        // The screen fills the travellers' container only after the backend replies, so its
        // children are polled.
        waitFor("the travellers' forms", () -> ((ViewGroup) c.findViewById(R.id.linearLayoutMyContactInformationOtherBlock)).getChildCount() > 0);
        return c;
    }

    static void type(Activity c, int id, String text) {
        ((TextView) c.findViewById(id)).setText(text);
    }

    /** A field of the n-th traveller's form (0-based). */
    static TextView traveller(Activity c, int n, int id) {
        // OptionsTest.all collects every view carrying the id under the decor view, in tree order.
        // Index 1 is therefore the second traveller's field.
        return (TextView) OptionsTest.all(c.getWindow().getDecorView(), id, new ArrayList<View>()).get(n);
    }

    static String pay(Activity c) {
        // Earlier dialogs are cleared so the text read back belongs to the dialog this press
        // opens.
        ShadowDialog.reset();
        c.findViewById(R.id.buttonMyContactInformationPaiement).performClick();
        return Sale.dialog();
    }

    @Test
    public void contactDetailsAreSentThenPaymentOpens() {
        startApp();
        MyContactInformationActivity c = contact(3, 1);
        assertEquals(View.GONE, c.findViewById(R.id.editTextMyContactInformationAddress).getVisibility()); // no 3x payment: no address
        assertEquals("Prénom", ((TextView) c.findViewById(R.id.editTextMyContactInformationFirstName)).getHint().toString());
        assertEquals("Date de naissance", ((TextView) c.findViewById(R.id.textViewMyContactInformationDateOfBirth)).getHint().toString());
        // The mobile is left empty and the e-mail is typed in mixed case, which the field
        // lowercases.
        Sale.buyer(c, "Jean", "Martin", "12/05/1980", "", "Jean.Martin@Example.fr");
        assertEquals("jean.martin@example.fr", ((TextView) c.findViewById(R.id.editTextMyContactInformationEmail)).getText().toString());
        c.findViewById(R.id.buttonMyContactInformationPaiement).performClick();
        PaymentActivity p = Sale.await(c, PaymentActivity.class);
        ReservationSearch s = Sale.search(p.getIntent());
        // The search passed to payment carries the lowercased e-mail.
        assertEquals("jean.martin@example.fr", s.getEmailAssociateDV());
        // the backend keeps the buyer's e-mail: its payment page now opens for this booking
        assertEquals("79.90 €", Sale.amountDue(s.getRecordLocator(), "jean.martin@example.fr"));
    }

    @Test
    public void mistakesInTheFormAreRefused() {
        startApp();
        MyContactInformationActivity c = contact(12, 2); // 159.80 €, far enough ahead for 3x: address needed
        // An empty form is refused first.
        assertTrue(pay(c).contains("Certaines informations sont manquantes"));
        Sale.buyer(c, "Jean", "Martin", "12/05/1980", "0612345678", "jean.martin@example.fr");
        // Even with the buyer filled in, the address fields are still missing, since this booking
        // can be paid in three times.
        assertTrue(pay(c).contains("Certaines informations sont manquantes"));
        c.findViewById(R.id.textViewMyContactInformationCountry).performClick();
        // The country picker's items, from GetCountries, include "Belgique".
        assertTrue(java.util.Arrays.asList(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getItems()).toString().contains("Belgique")); // from GetCountries
        ShadowDialog.getLatestDialog().dismiss();
        type(c, R.id.editTextMyContactInformationAddress, "3 rue de la Paix");
        type(c, R.id.editTextMyContactInformationPostalCode, "13001");
        // Postal code 13001 fills the city from a lookup, so the city text is polled.
        waitFor("the city", () -> ((TextView) c.findViewById(R.id.textViewMyContactInformationCity)).getText().toString().equals("MARSEILLE 01"));

        // Each step breaks one field, checks its refusal and fixes it, so each dialog tests a
        // single rule: a digit in the name, a future birth date, an e-mail without a domain
        // suffix, a mobile starting with 05.
        type(c, R.id.editTextMyContactInformationName, "Mart1n");
        assertTrue(pay(c).contains("Un nom est incorrect"));
        type(c, R.id.editTextMyContactInformationName, "Martin");
        type(c, R.id.textViewMyContactInformationDateOfBirth, "01/01/2099");
        assertTrue(pay(c).contains("Votre date de naissance doit être inférieure à la date du jour"));
        type(c, R.id.textViewMyContactInformationDateOfBirth, "12/05/1980");
        type(c, R.id.editTextMyContactInformationEmail, "jean.martin@example");
        assertTrue(pay(c).contains("Votre adresse email est incorrecte"));
        type(c, R.id.editTextMyContactInformationEmail, "jean.martin@example.fr");
        type(c, R.id.editTextMyContactInformationMobile, "0512345678");
        assertTrue(pay(c).contains("Votre numéro de mobile est incorrect"));
        type(c, R.id.editTextMyContactInformationMobile, "0612345678");

        // The switch shows the other travellers' forms, making traveller 2 required.
        c.findViewById(R.id.imageViewInformationVoyageursSwitchRenseignement).performClick();
        assertTrue(pay(c).contains("Certaines informations sont manquantes")); // traveller 2 empty
        traveller(c, 1, R.id.editTextInformationVoyageurFirstName).setText("Jean");
        traveller(c, 1, R.id.editTextInformationVoyageurName).setText("Martin");
        traveller(c, 1, R.id.textViewInformationVoyageurDateOfBirth).setText("01/02/1982");
        // The same first and last name as the buyer is refused as identical, even with a different
        // birth date.
        assertTrue(pay(c).contains("Vos voyageurs sont identiques"));
        traveller(c, 1, R.id.editTextInformationVoyageurFirstName).setText("Paul");
        // A 2016 birth date for the buyer is refused for the adult passenger type.
        type(c, R.id.textViewMyContactInformationDateOfBirth, "12/05/2016");
        assertTrue(pay(c).contains("Vous ne pouvez pas être un voyageur de type Adulte."));
        // No screen was started by any of the refused presses.
        assertNull(shadowOf(c).getNextStartedActivity());

        type(c, R.id.textViewMyContactInformationDateOfBirth, "12/05/1980");
        // Offline, the refusal comes before any request is sent.
        Sale.offline();
        assertTrue(pay(c).contains("pas connecté à Internet"));
    }

    @Test
    public void aLoggedInBuyerPicksAFavouriteAndUpdatesTheAccount() {
        String reply = post("Account/CreateNewAccount", "{\"Email\":\"marc.lefevre@example.fr\",\"Password\":\"Voyage2017\",\"Civilite\":0,\"Title\":\"M\","
                + "\"Nom\":\"Lefevre\",\"Prenom\":\"Marc\",\"DOB\":453427200}", null);
        // The digits after "CustomerId" are extracted from the reply. If there is no match,
        // replaceAll leaves the whole reply.
        String id = reply.replaceAll(".*\"CustomerId\":(\\d+).*", "$1");
        // The favourite traveller is attached to the new account through its id and owner e-mail.
        post("FavorisVoyageur/AddVoyageur", "{\"CustomerId\":" + id + ",\"OwnerEmail\":\"marc.lefevre@example.fr\",\"Civilite\":\"Mme\",\"Nom\":\"Durand\","
                + "\"Prenom\":\"Alice\",\"DOB\":631152000,\"PassengerType\":0}", null);
        startApp();
        MyContactInformationActivity c = contact(3, 2);
        c.findViewById(R.id.buttonMyContactInformationConnexion).performClick();
        // The login screen is started for result. The second call takes the same start off the
        // plain started list so it is not left pending.
        Intent login = shadowOf(c).getNextStartedActivityForResult().intent;
        shadowOf(c).getNextStartedActivity();
        ConnexionActivity l = Robolectric.buildActivity(ConnexionActivity.class, login).setup().get();
        type(l, R.id.editTextNoCompteEmail, "marc.lefevre@example.fr");
        type(l, R.id.editTextNoComptePassword, "Voyage2017");
        l.findViewById(R.id.buttonNoCompteConnexion).performClick();
        // The login screen finishes once the backend accepts the account.
        waitFor("the login", l::isFinishing);
        // The login screen's result is handed back with the request Intent, which fills the
        // buyer's fields from the account.
        shadowOf(c).receiveResult(login, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        assertEquals("Marc", ((TextView) c.findViewById(R.id.editTextMyContactInformationFirstName)).getText().toString());

        c.findViewById(R.id.imageViewInformationVoyageursSwitchRenseignement).performClick();
        List<View> spinners = OptionsTest.all(c.getWindow().getDecorView(), R.id.spinnerInformationVoyageurChoiceFavoriteTraveler, new ArrayList<View>());
        // Index 1 is the second traveller's favourite spinner.
        Spinner favourites = (Spinner) spinners.get(1);
        // Its listener is polled for, since it is set only once the favourites have loaded.
        waitFor("the favourites", () -> favourites.getOnItemSelectedListener() != null);
        favourites.getOnItemSelectedListener().onItemSelected(favourites, null, 1, 1); // the user picks "DURAND Alice"
        assertEquals("Alice", traveller(c, 1, R.id.editTextInformationVoyageurFirstName).getText().toString());
        // The favourite's surname comes back in upper case.
        assertEquals("DURAND", traveller(c, 1, R.id.editTextInformationVoyageurName).getText().toString());

        type(c, R.id.editTextMyContactInformationMobile, "0698765432"); // "remember my details" is on
        c.findViewById(R.id.buttonMyContactInformationPaiement).performClick();
        Sale.await(c, PaymentActivity.class);
        // Both the locally stored account and the backend's account hold the new mobile.
        assertEquals("0698765432", AccountProcessor.get(c).getMobileNumber());
        assertTrue(post("Account/GetCustomerAccount", "{\"Email\":\"marc.lefevre@example.fr\",\"Password\":\"Voyage2017\"}", null).contains("\"MobileNumber\":\"0698765432\""));
    }
}
