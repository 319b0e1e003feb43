/*
 * Drives the details form of a logged-in, seeded account and checks its effects in three places:
 * the backend's stored account read over HTTP, the app's local account from AccountProcessor, and
 * the account page after a return. One test saves a full edit, one saves twice without edits, and
 * one walks through refused inputs and failed sends. Each test seeds the same account first, so
 * the form opens on first name Marc, born 15/05/1984.
 */
package fr.valretro.account;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import fr.valretro.R;
import fr.valretro.activity.AccountInfosActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.entity.Account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account page's details and their update form. */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailsTest extends AccountTestBase {

    /**
     * Taps the change-data button of the account page and builds the activity the main screen then
     * starts; each caller passes a main screen that logIn returned.
     */
    private static AccountInfosActivity openForm(MainActivity main) {
        root(main).findViewById(R.id.buttonInfoChangeData).performClick();
        return next(main, AccountInfosActivity.class);
    }

    @Test
    public void updateDetails() {
        seedAccount(EMAIL, PASSWORD);
        MainActivity main = logIn(EMAIL, PASSWORD);
        AccountInfosActivity infos = openForm(main);
        View form = root(infos);
        assertEquals("Marc", shown(form, R.id.editTextAccountInfosPrenom));
        assertEquals("15/05/1984", shown(form, R.id.textViewAccountInfosNaissance));
        type(form, R.id.editTextAccountInfosPrenom, "Marc-Antoine");
        type(form, R.id.editTextAccountInfosMobile, "0612345678");
        form.findViewById(R.id.textViewAccountInfosCountry).performClick();
        // The country list is an item dialog; clicking at the index of France keeps the test
        // independent of the list's order.
        ShadowAlertDialog countries = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        countries.clickOnItem(Arrays.asList(countries.getItems()).indexOf("France"));
        waitFor("the address rows", () -> form.findViewById(R.id.editTextAccountInfosPostalCode).isShown());
        type(form, R.id.editTextAccountInfosAddress, "5 rue de la Loge");
        type(form, R.id.editTextAccountInfosPostalCode, "34000");
        // The city is never typed: the form fills it in from the postal code, so the save waits
        // until MONTPELLIER shows.
        waitFor("the city of the postal code", () -> shown(form, R.id.textViewAccountInfosCity).equals("MONTPELLIER"));
        form.findViewById(R.id.relativeLayoutActivityAccountInfosSave).performClick();
        waitFor("the form to close", infos::isFinishing);

        // The backend stores the country as its code FR, while the account page below shows the
        // name France.
        String stored = backendAccount(EMAIL, PASSWORD);
        for (String field : new String[]{"\"Prenom\":\"Marc-Antoine\"", "\"MobileNumber\":\"0612345678\"", "\"CountryCode\":\"FR\"", "\"City\":\"MONTPELLIER\"", "\"PostalCode\":\"34000\""}) {
            assertTrue(stored, stored.contains(field));
        }
        Account account = AccountProcessor.get(main);
        assertEquals("Marc-Antoine", account.getPrenom());
        assertEquals("0612345678", account.getMobileNumber());
        // Pausing and resuming the main screen stands for the return from the form; the page then
        // shows the title and the upper-cased names.
        backToAccount();
        View page = root(main);
        assertEquals("M. MARC-ANTOINE LEFEVRE", shown(page, R.id.textViewInfosName));
        assertEquals("0612345678", shown(page, R.id.textViewInfosMobile));
        assertEquals("France", shown(page, R.id.textViewInfosCountry));
        assertEquals("MONTPELLIER", shown(page, R.id.textViewInfosCity));
    }

    @Test
    public void savingTwiceKeepsTheBirthDate() {
        seedAccount(EMAIL, PASSWORD);
        MainActivity main = logIn(EMAIL, PASSWORD);
        for (int save = 0; save < 2; save++) {
            AccountInfosActivity infos = openForm(main);
            assertEquals("15/05/1984", shown(root(infos), R.id.textViewAccountInfosNaissance));
            root(infos).findViewById(R.id.relativeLayoutActivityAccountInfosSave).performClick();
            waitFor("the form to close", infos::isFinishing);
            backToAccount();
        }
        // 453427200: 15/05/1984 as seeded; the app's copy and the backend's stay equal
        assertTrue(backendAccount(EMAIL, PASSWORD).contains("\"DOB\":453427200"));
        assertEquals(453427200L, AccountProcessor.get(main).getdOB());
    }

    @Test
    public void updateMistakesAreRefused() {
        seedAccount(EMAIL, PASSWORD);
        AccountInfosActivity infos = openForm(logIn(EMAIL, PASSWORD));
        View form = root(infos), save = form.findViewById(R.id.relativeLayoutActivityAccountInfosSave);
        // Each refused field is set right again before the next check, so each dialog comes from
        // one field alone.
        type(form, R.id.editTextAccountInfosNom, "");
        assertTrue(clickForDialog(save).contains("Certaines informations sont manquantes."));
        type(form, R.id.editTextAccountInfosNom, "Lefevre;");
        assertTrue(clickForDialog(save).contains("Votre nom est incorrect."));
        type(form, R.id.editTextAccountInfosNom, "Lefevre");
        type(form, R.id.editTextAccountInfosPrenom, "M@rc");
        assertTrue(clickForDialog(save).contains("Votre prénom est incorrect."));
        type(form, R.id.editTextAccountInfosPrenom, "Luc");
        // The refused mobiles are one starting with 05 and one of nine digits.
        for (String mobile : new String[]{"0512345678", "061234567"}) {
            type(form, R.id.editTextAccountInfosMobile, mobile);
            assertTrue(mobile, clickForDialog(save).contains("Votre numéro de mobile est incorrect."));
        }
        type(form, R.id.editTextAccountInfosMobile, "0712345678");
        // With the backend stopped, the send fails: the form stays open and its loading view is
        // hidden again.
        backend.stop();
        assertTrue(clickForDialog(save).contains("Un problème de connexion est survenu."));
        assertFalse(infos.isFinishing());
        assertFalse(form.findViewById(R.id.contentLoadingView).isShown());
        // Having no network gives a different message from a failed send, and the local account
        // keeps the seeded first name, since no save went through.
        offline();
        assertTrue(clickForDialog(save).contains("Vos modifications n’ont pas été prises en compte."));
        assertEquals("Marc", AccountProcessor.get(infos).getPrenom());
    }
}
