/*
 * Robolectric tests of the favourite travellers block: a traveller is added, modified and deleted
 * through FavoritesTravelersActivity, and each step is checked both in the account page's rows and
 * in the backend's stored list. A second test walks the form's validation messages in a fixed
 * order, each mistake corrected before the next one is provoked, and ends with a duplicate and a
 * network failure.
 */
package fr.valretro.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fr.valretro.R;
import fr.valretro.activity.FavoritesTravelersActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.model.dao.AccountProcessor;

import static org.junit.Assert.*;

/** Favourite travellers of the account page: add, modify, delete. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTravellersTest extends AccountTestBase {

    private static ViewGroup rows(MainActivity main) {
        return (ViewGroup) root(main).findViewById(R.id.linearLayoutBlockFavoritesTravelers);
    }

    private static MainActivity loggedIn() {
        seedAccount(EMAIL, PASSWORD);
        MainActivity main = logIn(EMAIL, PASSWORD);
        // Waiting until the progress bar is hidden lets callers trust the row count, such as the
        // zero checked before adding.
        waitFor("the favourites", () -> !root(main).findViewById(R.id.linearLayoutBlockFavoritesTravelersProgressBar).isShown());
        return main;
    }

    private String favourites() {
        // Returns the backend's raw reply for the logged-in customer's travellers; the tests
        // search it as text.
        return post("FavorisVoyageur/GetVoyageur/" + AccountProcessor.get(org.robolectric.RuntimeEnvironment.getApplication()).getCustomerId()
                + "?emailAssocie=" + EMAIL, null, null);
    }

    private static void pickBirthDate(View form, int year, int month, int day) {
        form.findViewById(R.id.textViewFavoritesTravelersNaissance).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the picked date", () -> !shown(form, R.id.textViewFavoritesTravelersNaissance).isEmpty());
    }

    private static void saveAndClose(FavoritesTravelersActivity screen, int button) {
        root(screen).findViewById(button).performClick();
        // Both saving and deleting finish the traveller screen, so the same wait serves both
        // buttons.
        waitFor("the traveller screen to close", screen::isFinishing);
        backToAccount();
    }

    @Test
    public void addModifyAndDeleteATraveller() {
        MainActivity main = loggedIn();
        assertEquals(0, rows(main).getChildCount());
        root(main).findViewById(R.id.buttonBlockFavoritesTravelers).performClick();
        FavoritesTravelersActivity add = next(main, FavoritesTravelersActivity.class);
        View form = root(add);
        type(form, R.id.editTextFavoritesTravelersPrenom, "Julie");
        type(form, R.id.editTextFavoritesTravelersNom, "Lefevre");
        form.findViewById(R.id.relativeLayoutFavoritesTravelersMadame).performClick();
        pickBirthDate(form, 2010, 6, 14);
        saveAndClose(add, R.id.relativeLayoutFavoritesTravelersSave);
        // The backend stores the last name upper-cased ("LEFEVRE") but the first name as typed,
        // and the Madame choice as "Mme".
        assertTrue(favourites(), favourites().contains("\"Civilite\":\"Mme\",\"Nom\":\"LEFEVRE\",\"Prenom\":\"Julie\""));
        waitFor("the traveller's row", () -> rows(main).getChildCount() == 1);
        assertTrue(texts(rows(main)), texts(rows(main)).startsWith("JULIE LEFEVRE\n") && texts(rows(main)).contains("né(e) le 14/07/2010"));

        rows(main).getChildAt(0).performClick();
        FavoritesTravelersActivity modify = next(main, FavoritesTravelersActivity.class);
        assertEquals("Julie", shown(root(modify), R.id.editTextFavoritesTravelersPrenom));
        assertEquals("14/07/2010", shown(root(modify), R.id.textViewFavoritesTravelersNaissance));
        type(root(modify), R.id.editTextFavoritesTravelersPrenom, "Juliette");
        saveAndClose(modify, R.id.relativeLayoutFavoritesTravelersSave);
        // Quoting "Julie" keeps the check from matching inside "Juliette", so it proves the old
        // first name was replaced rather than kept beside the new one.
        assertTrue(favourites(), favourites().contains("\"Prenom\":\"Juliette\"") && !favourites().contains("\"Julie\""));
        waitFor("the modified row", () -> texts(rows(main)).startsWith("JULIETTE LEFEVRE"));

        rows(main).getChildAt(0).performClick();
        // Opening the row again gives the modify screen, whose delete button also closes it.
        saveAndClose(next(main, FavoritesTravelersActivity.class), R.id.relativeLayoutFavoritesTravelersButtonDelete);
        assertFalse(favourites(), favourites().contains("Juliette"));
    }

    @Test
    public void travellerMistakesAreRefused() {
        MainActivity main = loggedIn();
        // Stores a traveller with the same names directly on the backend, so the form's later
        // identical entry is refused as a duplicate.
        post("FavorisVoyageur/AddVoyageur", "{\"CustomerId\":" + AccountProcessor.get(main).getCustomerId() + ",\"OwnerEmail\":\"" + EMAIL
                + "\",\"Civilite\":\"M\",\"Nom\":\"Lefevre\",\"Prenom\":\"Paul\",\"DOB\":1278979200}", null);
        root(main).findViewById(R.id.buttonBlockFavoritesTravelers).performClick();
        FavoritesTravelersActivity add = next(main, FavoritesTravelersActivity.class);
        View form = root(add), save = form.findViewById(R.id.relativeLayoutFavoritesTravelersSave);
        type(form, R.id.editTextFavoritesTravelersPrenom, "Paul");
        type(form, R.id.editTextFavoritesTravelersNom, "Lefevre");
        // The birth date is still empty, so this is the first refusal.
        assertTrue(clickForDialog(save).contains("Certaines informations sont manquantes."));
        pickBirthDate(form, 2010, 6, 13);
        // With a date picked, the parentheses in the last name become the next refusal.
        type(form, R.id.editTextFavoritesTravelersNom, "Lefevre (fils)");
        assertTrue(clickForDialog(save).contains("Votre nom est incorrect."));
        type(form, R.id.editTextFavoritesTravelersNom, "Lefevre");
        type(form, R.id.editTextFavoritesTravelersPrenom, "P4ul");
        assertTrue(clickForDialog(save).contains("Votre prénom est incorrect."));
        type(form, R.id.editTextFavoritesTravelersPrenom, "Paul");
        assertTrue(clickForDialog(save).contains("Ce voyageur est déjà dans vos favoris."));
        offline();
        // Offline, the save fails, the screen stays open and the backend still holds only the
        // seeded traveller.
        assertTrue(clickForDialog(save).contains("Vos modifications n’ont pas été prises en compte."));
        assertFalse(add.isFinishing());
        // Counts occurrences of the "Id" key: one traveller splits the reply into two parts,
        // giving 1; "CustomerId" never matches because no quote comes right before its "Id".
        assertEquals(1, favourites().split("\"Id\"").length - 1);
    }
}
