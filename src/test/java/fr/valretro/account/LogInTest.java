/*
 * Robolectric tests of logging in from the account page's login block and from ConnexionActivity.
 * A successful login must fill the page with the customer's details, hide the login block and
 * store an account whose CustomerId matches the backend's. Refusals are provoked one after another
 * on the same fields, and none of them leaves a stored account. ConnexionActivity is checked in
 * both of its modes: started from the tutorial it starts MainActivity itself, otherwise it hands
 * the result back to its caller.
 */
package fr.valretro.account;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.valretro.R;
import fr.valretro.activity.ConnexionActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.entity.Account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in from the account page's login block. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest extends AccountTestBase {

    @Test
    public void logInShowsTheAccountPage() {
        seedAccount(EMAIL, PASSWORD);
        MainActivity main = logIn(EMAIL, PASSWORD);
        View page = root(main);
        // The civility comes before the names, which are upper-cased.
        assertEquals("M. MARC LEFEVRE", shown(page, R.id.textViewInfosName));
        assertEquals("15/05/1984", shown(page, R.id.textViewInfosDateOfBirth));
        assertNull(page.findViewById(R.id.buttonNoCompteConnexion));
        Account account = AccountProcessor.get(main);
        assertEquals(EMAIL, account.getEmail());
        assertEquals(PASSWORD, account.getPassword());
        // Matching the CustomerId ties the stored account to the backend account for these
        // credentials.
        assertTrue(backendAccount(EMAIL, PASSWORD).contains("\"CustomerId\":" + account.getCustomerId()));
    }

    @Test
    public void logInMistakesAreRefused() {
        seedAccount(EMAIL, PASSWORD);
        MainActivity main = openAccount();
        View page = root(main);
        View button = page.findViewById(R.id.buttonNoCompteConnexion);
        type(page, R.id.editTextNoCompteEmail, EMAIL);
        // Only the email is typed, so the password is still empty.
        assertTrue(clickForDialog(button).contains("Vos identifiants sont incomplets."));
        type(page, R.id.editTextNoCompteEmail, "marc.lefevre@example");
        type(page, R.id.editTextNoComptePassword, PASSWORD);
        assertTrue(clickForDialog(button).contains("Votre adresse email est incorrecte."));
        type(page, R.id.editTextNoCompteEmail, EMAIL);
        type(page, R.id.editTextNoComptePassword, "Voyage2018");
        // Well-formed credentials with a wrong password get the credentials refusal rather than a
        // format one.
        assertTrue(clickForDialog(button).contains("E-mail ou mot de passe incorrect."));
        offline();
        type(page, R.id.editTextNoComptePassword, PASSWORD);
        // With the right password typed, only the missing network can cause this refusal.
        assertTrue(clickForDialog(button).contains("Vous n’êtes pas connecté à Internet."));
        assertNull(AccountProcessor.get(main));
        assertTrue(button.isShown());
    }

    @Test
    public void logInFromTheConnexionScreen() {
        seedAccount(EMAIL, PASSWORD);
        startApp();
        // as the tutorial's last page opens it: success restarts the main screen
        Intent fromTutorial = new Intent(RuntimeEnvironment.getApplication(), ConnexionActivity.class).putExtra("extra_is_tuto_launched", true);
        ConnexionActivity connexion = Robolectric.buildActivity(ConnexionActivity.class, fromTutorial).setup().get();
        type(root(connexion), R.id.editTextNoCompteEmail, EMAIL);
        type(root(connexion), R.id.editTextNoComptePassword, PASSWORD);
        root(connexion).findViewById(R.id.buttonNoCompteConnexion).performClick();
        waitFor("the connexion screen to close", connexion::isFinishing);
        Intent main = shadowOf(connexion).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("result_add_account", false));
        assertEquals(EMAIL, AccountProcessor.get(connexion).getEmail());
        // as the contact details open it: success is handed back as the result
        AccountProcessor.deleteAll(connexion);
        connexion = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
        type(root(connexion), R.id.editTextNoCompteEmail, EMAIL);
        type(root(connexion), R.id.editTextNoComptePassword, PASSWORD);
        root(connexion).findViewById(R.id.buttonNoCompteConnexion).performClick();
        waitFor("the connexion screen to close", connexion::isFinishing);
        assertTrue(shadowOf(connexion).getResultIntent().getBooleanExtra("result_add_account", false));
        // In this mode success starts no activity and leaves it to the caller to read the result.
        assertNull(shadowOf(connexion).getNextStartedActivity());
        assertEquals(EMAIL, AccountProcessor.get(connexion).getEmail());
    }
}
