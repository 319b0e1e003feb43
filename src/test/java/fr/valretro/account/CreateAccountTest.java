/*
 * Creates an account through the form opened from the login block of the account page, with no one
 * logged in. The success test fills every field, picks the title and the birth date, and checks
 * the local account, the backend's stored account and its welcome mail; it then hands the form's
 * result back to the main screen to reach the account page. The refusal test seeds an account with
 * the same email and steps through each refusal in turn.
 */
package fr.valretro.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fr.valretro.R;
import fr.valretro.activity.AddAccountActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.entity.Account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Create an account from the login block's "Créer un compte". */
@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest extends AccountTestBase {

    private static AddAccountActivity openForm(MainActivity main) {
        root(main).findViewById(R.id.buttonNoCompteNoCompte).performClick();
        return next(main, AddAccountActivity.class);
    }

    /**
     * Sets the four text fields only; the birth date is left as it is, so a date typed earlier is
     * kept across calls.
     */
    private static void fill(View form, String email, String password, String prenom, String nom) {
        type(form, R.id.editTextAddAccountEmail, email);
        type(form, R.id.editTextAddAccountPassword, password);
        type(form, R.id.editTextAddAccountFirstName, prenom);
        type(form, R.id.editTextAddAccountName, nom);
    }

    @Test
    public void createAccountSignsIn() {
        MainActivity main = openAccount();
        AddAccountActivity add = openForm(main);
        View form = root(add);
        fill(form, "lea.martin@example.fr", "Bordeaux33", "Léa", "Martin");
        form.findViewById(R.id.relativeLayoutAddAccountMadame).performClick();
        form.findViewById(R.id.textViewAddAccountDateOfBirth).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1990, 2, 21);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the picked date", () -> shown(form, R.id.textViewAddAccountDateOfBirth).equals("21/03/1990"));
        form.findViewById(R.id.buttonAddAccount).performClick();
        waitFor("the form to close", add::isFinishing);

        Account account = AccountProcessor.get(add);
        assertEquals("lea.martin@example.fr", account.getEmail());
        assertEquals("Bordeaux33", account.getPassword());
        String stored = backendAccount("lea.martin@example.fr", "Bordeaux33");
        assertTrue(stored, stored.contains("\"Title\":\"Mme\"") && stored.contains("\"Prenom\":\"Léa\""));
        // The backend keeps the mails it sends in its outbox; creating the account must have sent
        // a welcome mail to the new address.
        assertTrue(backend.outbox.toString().contains("mail to lea.martin@example.fr: welcome"));
        // the result brings the account page
        shadowOf(main).receiveResult(add.getIntent(), Activity.RESULT_OK, shadowOf(add).getResultIntent());
        // The page shows the title Mme as MME. together with the upper-cased names.
        waitFor("the account page", () -> shown(root(main), R.id.textViewInfosEmail).equals("lea.martin@example.fr"));
        assertEquals("MME. LÉA MARTIN", shown(root(main), R.id.textViewInfosName));
        assertEquals("21/03/1990", shown(root(main), R.id.textViewInfosDateOfBirth));
    }

    @Test
    public void createAccountMistakesAreRefused() {
        seedAccount(EMAIL, PASSWORD);
        AddAccountActivity add = openForm(openAccount());
        View form = root(add), button = form.findViewById(R.id.buttonAddAccount);
        // No birth date has been entered yet, so the first refusal is for missing information.
        fill(form, EMAIL, PASSWORD, "Marc", "Lefevre");
        assertTrue(clickForDialog(button).contains("Certaines informations sont manquantes."));
        type(form, R.id.textViewAddAccountDateOfBirth, "15/05/1984");
        type(form, R.id.editTextAddAccountName, "Lefevre2");
        assertTrue(clickForDialog(button).contains("Un nom est incorrect."));
        fill(form, EMAIL, PASSWORD, "Marc!", "Lefevre");
        assertTrue(clickForDialog(button).contains("Un prénom est incorrect."));
        fill(form, "marc.lefevre@", PASSWORD, "Marc", "Lefevre");
        assertTrue(clickForDialog(button).contains("Votre adresse email est incorrecte."));
        // Each weak password is refused with the same message; the valid one, Voyage2017, is put
        // back after the loop.
        for (String weak : new String[]{"Voyage1", "voyage2017", "VoyageVoyage", "Voyage.2017"}) {
            fill(form, EMAIL, weak, "Marc", "Lefevre");
            assertTrue(weak, clickForDialog(button).contains("Votre mot de passe est trop simple."));
        }
        // Today's date, taken in France's time zone, is refused as a birth date.
        type(form, R.id.textViewAddAccountDateOfBirth, fr.valretro.utility.DateUtils.dateToString(new java.util.Date(), "dd/MM/yyyy",
                fr.valretro.utility.DateUtils.TIME_ZONE_FRANCE));
        fill(form, EMAIL, PASSWORD, "Marc", "Lefevre");
        assertTrue(clickForDialog(button).contains("Votre date de naissance doit être inférieur"));
        type(form, R.id.textViewAddAccountDateOfBirth, "15/05/1984");
        // With every field valid, the backend refuses the email of the account seeded above.
        assertTrue(clickForDialog(button).contains("Un compte existe déjà pour " + EMAIL));
        offline();
        assertTrue(clickForDialog(button).contains("Vous n’êtes pas connecté à Internet."));
        // After the offline refusal the form stays open and no account has been stored locally.
        assertFalse(add.isFinishing());
        assertNull(AccountProcessor.get(add));
    }
}
