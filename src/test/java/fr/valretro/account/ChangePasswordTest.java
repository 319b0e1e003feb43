/*
 * Changes the password of a seeded, logged-in account through the password form, then checks the
 * app's local account and which password the backend accepts. The refusal test walks through the
 * form's own checks, a server refusal after the password was changed elsewhere, and a send with no
 * network; the local password stays unchanged through all of them.
 */
package fr.valretro.account;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.activity.AccountPasswordActivity;
import fr.valretro.model.dao.AccountProcessor;

import static org.junit.Assert.*;

/** Change the password from the account page. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends AccountTestBase {

    /**
     * Seeds the account, logs in and opens the form from the account page's change-password
     * button; both tests start this way.
     */
    private static AccountPasswordActivity openForm() {
        seedAccount(EMAIL, PASSWORD);
        android.app.Activity main = logIn(EMAIL, PASSWORD);
        root(main).findViewById(R.id.buttonInfoChangePassword).performClick();
        return next(main, AccountPasswordActivity.class);
    }

    private static void fill(View form, String old, String neu, String confirm) {
        type(form, R.id.editTextAccountPasswordAncien, old);
        type(form, R.id.editTextAccountPasswordNouveau, neu);
        type(form, R.id.editTextAccountPasswordConfirmer, confirm);
    }

    @Test
    public void changePassword() {
        AccountPasswordActivity form = openForm();
        fill(root(form), PASSWORD, "Nouveau2018", "Nouveau2018");
        String shown = clickForDialog(root(form).findViewById(R.id.buttonAccountPassword));
        assertTrue(shown, shown.contains("Félicitations") && shown.contains("Votre mot de passe a bien été modifié."));
        assertEquals("Nouveau2018", AccountProcessor.get(form).getPassword());
        assertTrue(backendAccount(EMAIL, "Nouveau2018").contains("\"Email\":\"" + EMAIL + "\""));
        // The old password no longer opens the backend account: GetCustomerAccount answers with
        // its credentials error.
        assertTrue(backendAccount(EMAIL, PASSWORD).contains("E-mail ou mot de passe incorrect."));
    }

    @Test
    public void changePasswordMistakesAreRefused() {
        AccountPasswordActivity form = openForm();
        View page = root(form), button = page.findViewById(R.id.buttonAccountPassword);
        // A wrong old password, then a confirmation that differs, then a new password with a comma
        // are each refused with their own message.
        fill(page, "Voyage2018", "Nouveau2018", "Nouveau2018");
        assertTrue(clickForDialog(button).contains("Votre ancien mot de passe est incorrecte."));
        fill(page, PASSWORD, "Nouveau2018", "Nouveau2019");
        assertTrue(clickForDialog(button).contains("La confirmation de votre mot de passe ne correspond pas."));
        fill(page, PASSWORD, "Nouveau,2018", "Nouveau,2018");
        assertTrue(clickForDialog(button).contains("Votre mot de passe est trop simple."));
        // changed meanwhile elsewhere: the server refuses the old password
        post("Account/ChangeAccountPassword", "{\"AgentName\":\"" + EMAIL + "\",\"AgentOldPassword\":\"" + PASSWORD + "\",\"AgentNewPassword\":\"Ailleurs2018\"}", null);
        // The same inputs now pass the form's checks, but the backend, whose password is now
        // Ailleurs2018, refuses them with its own message.
        fill(page, PASSWORD, "Nouveau2018", "Nouveau2018");
        assertTrue(clickForDialog(button).contains("Ancien mot de passe incorrect."));
        offline();
        assertTrue(clickForDialog(button).contains("Vous n’êtes pas connecté à Internet."));
        assertEquals(PASSWORD, AccountProcessor.get(form).getPassword());
    }
}
