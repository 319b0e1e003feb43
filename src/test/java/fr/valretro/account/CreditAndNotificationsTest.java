/*
 * Robolectric tests of the account page's credit line and notification switches, driving
 * MainActivity through AccountTestBase's login helpers. Credit is set on the backend account
 * before login and must appear both on screen and in the stored account, while a second account
 * without credit gets no credit view at all. Switch states are read from the drawable resource
 * each image was built from, so the toggles can be checked on screen, in the default preferences
 * and after reopening the page.
 */
package fr.valretro.account;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.valretro.R;
import fr.valretro.activity.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The account's credit; the notification switches. */
@RunWith(RobolectricTestRunner.class)
public class CreditAndNotificationsTest extends AccountTestBase {
    private static final int[] SWITCHES = {R.id.imageViewNotificationsBlockSwitch1, R.id.imageViewNotificationsBlockSwitch2,
            R.id.imageViewNotificationsBlockSwitch3, R.id.imageViewNotificationsBlockSwitch4};

    @Test
    public void creditShownOnlyWhenThereIsSome() throws Exception {
        seedAccount(EMAIL, PASSWORD);
        setOnBackendAccount(EMAIL, "credit", 35.5);
        MainActivity main = logIn(EMAIL, PASSWORD);
        // The expected text uses the JVM default locale, so 35.5 gives "35.50" or "35,50"; the
        // check holds only while the screen formats with the same locale.
        assertEquals(String.format("%1.2f", 35.5), shown(root(main), R.id.textViewCreditShellAmount));
        assertEquals(35.5, fr.valretro.model.dao.AccountProcessor.get(main).getCreditShellAmount(), 0.001);

        seedAccount("lea.martin@example.fr", PASSWORD);
        root(main).findViewById(R.id.buttonInfoDeconnexion).performClick();
        waitFor("the login block", () -> root(main).findViewById(R.id.buttonNoCompteConnexion) != null);
        MainActivity other = logIn("lea.martin@example.fr", PASSWORD);
        assertNull(root(other).findViewById(R.id.textViewCreditShellAmount));
    }

    private static String switches(MainActivity main) {
        StringBuilder out = new StringBuilder();
        for (int id : SWITCHES) {
            // An image built from neither switch resource is reported as "?", so a wrong drawable
            // fails the comparison instead of passing as on or off.
            int res = shadowOf(((ImageView) root(main).findViewById(id)).getDrawable()).getCreatedFromResId();
            out.append(res == R.drawable.ic_switch_oui ? "on " : res == R.drawable.ic_switch_non ? "off " : "? ");
        }
        return out.toString().trim();
    }

    @Test
    public void notificationSwitchesAreKept() {
        MainActivity main = openAccount();
        assertEquals("on on on on", switches(main));
        View page = root(main);
        page.findViewById(R.id.imageViewNotificationsBlockSwitch1).performClick();
        page.findViewById(R.id.imageViewNotificationsBlockSwitch4).performClick();
        assertEquals("off on on off", switches(main));
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Each default is the opposite of the expected value, so a key that was never written
        // fails instead of passing by default.
        assertFalse(prefs.getBoolean("pref_switch_1", true));
        assertTrue(prefs.getBoolean("pref_switch_2", false));
        assertFalse(prefs.getBoolean("pref_switch_4", true));
        // A freshly opened account page must read the two changes back.
        assertEquals("off on on off", switches(openAccount()));
    }
}
