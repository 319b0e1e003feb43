/*
 * Robolectric tests of the forgotten password flow: the login block asks the backend for a
 * temporary password, which is read back from the backend's outbox, and
 * ChangePasswordAccountActivity then sets a new password with it. The checks on the new password
 * are provoked in a fixed order on the same form, and each one leaves the old password in force.
 */
package fr.valretro.account;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fr.valretro.R;
import fr.valretro.activity.ChangePasswordAccountActivity;
import fr.valretro.activity.MainActivity;

import static org.junit.Assert.*;

/** Reset a forgotten password from the login block, then set a new one with the mailed temporary one. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest extends AccountTestBase {

    private ChangePasswordAccountActivity askReset() {
        seedAccount(EMAIL, PASSWORD);
        MainActivity main = openAccount();
        type(root(main), R.id.editTextNoCompteEmail, EMAIL);
        root(main).findViewById(R.id.textViewNoCompteMdpForget).performClick();
        // Waiting for the mail ensures the temporary password exists before the change screen is
        // opened and temporary() reads it.
        waitFor("the temporary password mail", () -> backend.outbox.toString().contains("temporary password"));
        return next(main, ChangePasswordAccountActivity.class);
    }

    private static void fill(View form, String temporary, String neu, String confirm) {
        type(form, R.id.editTextChangePasswordPasswordByEmail, temporary);
        type(form, R.id.editTextChangePasswordNewPassword, neu);
        type(form, R.id.editTextChangePasswordConfirmPassword, confirm);
    }

    private String temporary() {
        // Takes the first run of word characters after "temporary password " in the outbox; the
        // assertion fails the test when no mail holds one.
        Matcher m = Pattern.compile("temporary password (\\w+)").matcher(backend.outbox.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void resetPassword() {
        ChangePasswordAccountActivity change = askReset();
        View form = root(change);
        assertEquals(EMAIL, shown(form, R.id.textViewChangePasswordEmail));
        fill(form, temporary(), "Oublie2018", "Oublie2018");
        String shown = clickForDialog(form.findViewById(R.id.buttonChangePasswordConfirmation));
        assertTrue(shown, shown.contains("Votre mot de passe a bien été modifié."));
        assertTrue(backendAccount(EMAIL, "Oublie2018").contains("\"Email\":\"" + EMAIL + "\""));
        // The old password must stop working once the new one is set.
        assertTrue(backendAccount(EMAIL, PASSWORD).contains("E-mail ou mot de passe incorrect."));
    }

    @Test
    public void resetRequestMistakesAreRefused() {
        // No account is seeded here, so a well-formed address finds none.
        MainActivity main = openAccount();
        View page = root(main), link = page.findViewById(R.id.textViewNoCompteMdpForget);
        assertTrue(clickForDialog(link).contains("Veuillez saisir votre adresse email."));
        type(page, R.id.editTextNoCompteEmail, "marc.lefevre.example.fr");
        assertTrue(clickForDialog(link).contains("Votre adresse email est incorrecte."));
        type(page, R.id.editTextNoCompteEmail, EMAIL);
        assertTrue(clickForDialog(link).contains("Aucun compte pour cette adresse e-mail."));
        offline();
        assertTrue(clickForDialog(link).contains("Vous n’êtes pas connecté à Internet."));
        // None of the refused requests may send a mail.
        assertTrue(backend.outbox.isEmpty());
    }

    @Test
    public void newPasswordMistakesAreRefused() {
        ChangePasswordAccountActivity change = askReset();
        View form = root(change), button = form.findViewById(R.id.buttonChangePasswordConfirmation);
        fill(form, "", "Oublie2018", "Oublie2018");
        assertTrue(clickForDialog(button).contains("Votre mot de passe temporaire est incorrect."));
        fill(form, temporary(), "", "");
        assertTrue(clickForDialog(button).contains("Veuillez saisir votre nouveau mot de passe."));
        fill(form, temporary(), "Oublie2018", "Oublie2019");
        assertTrue(clickForDialog(button).contains("La confirmation de votre mot de passe ne correspond pas."));
        // The accepted password without its capital letter is refused as too simple.
        fill(form, temporary(), "oublie2018", "oublie2018");
        assertTrue(clickForDialog(button).contains("Votre mot de passe est trop simple."));
        // A value that is not the mailed temporary password is refused as the wrong old password.
        fill(form, "Tmp000000X", "Oublie2018", "Oublie2018");
        assertTrue(clickForDialog(button).contains("Ancien mot de passe incorrect."));
        offline();
        assertTrue(clickForDialog(button).contains("Vous n’êtes pas connecté à Internet."));
        // After all the refusals, the new password still does not log in.
        assertTrue(backendAccount(EMAIL, "Oublie2018").contains("E-mail ou mot de passe incorrect."));
    }
}
