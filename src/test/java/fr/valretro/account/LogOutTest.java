/*
 * A Robolectric test that logging out from the account page forgets both the stored account and
 * every trip recorded for its email, and brings the login block back.
 */
package fr.valretro.account;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.activity.MainActivity;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.TrajetProcessor;

import static org.junit.Assert.*;

/** Log out from the account page. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest extends AccountTestBase {

    @Test
    public void logOutForgetsTheAccountAndItsTrips() {
        String email = "claire.dubois@example.fr";
        seedAccount(email, PASSWORD);
        MainActivity main = logIn(email, PASSWORD);
        // Waiting for both legs also ensures the trips were stored, so the empty check at the end
        // proves logout removed them rather than that they never arrived.
        waitFor("the account's trips", () -> TrajetProcessor.getListByBooking(main, "RTX4QM").size() == 2); // both legs: the sync is done
        root(main).findViewById(R.id.buttonInfoDeconnexion).performClick();
        waitFor("the login block", () -> root(main).findViewById(R.id.buttonNoCompteConnexion) != null);
        View page = root(main);
        assertTrue(page.findViewById(R.id.buttonNoCompteConnexion).isShown());
        assertNull(page.findViewById(R.id.textViewInfosEmail));
        assertNull(AccountProcessor.get(main));
        assertTrue(TrajetProcessor.getRecordLocatorsForEmail(main, email).isEmpty());
    }
}
