/*
 * Robolectric tests of the station picker opened from the main search form. They check that typed
 * text filters the list and that a chosen departure fills the form. They check how recent searches
 * and the stations served from a chosen station shape the departure and arrival lists. They also
 * check that the geolocation button depends on the location permission and on a last known fix.
 * Each test drives the form through Steps, reads the picker's ListView and checks the form after
 * the picker hands its result back. The static text helper is also imported by the other test
 * classes in this package.
 */
package fr.valretro.search;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.ChoiceDestinationActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.model.dao.LastSearchProcessor;
import fr.valretro.model.entity.ChoiceStation;
import fr.valretro.model.entity.LastSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose a station. */
@RunWith(RobolectricTestRunner.class)
public class ChoiceStationTest extends AppTest {

    @Test
    public void typedNameFiltersTheListAndTheChosenDepartureFillsTheFormWithParisOpposite() {
        MainActivity main = Steps.openForm();
        // The typed fragment "mont" must leave Montpellier Saint-Roch as the first match;
        // chooseStation returns the picker so its list can still be read after the choice.
        ChoiceDestinationActivity choice = Steps.chooseStation(main, R.id.linearLayoutReservationDepart, "mont");

        // Only the start of the list's visible text is checked: the results header, the matched
        // station, then the "Gares desservies" header, so rows after it don't affect the test.
        assertTrue(texts(choice.findViewById(R.id.listViewChoiceDestination)).startsWith("RÉSULTATS\nMontpellier Saint-Roch\nGares desservies"));
        // Tapping a station ends the picker, so the form receives the result.
        assertTrue(choice.isFinishing());
        assertEquals("MONTPELLIER SAINT-ROCH", text(main, R.id.textViewReservationDepart));
        // The arrival was never chosen, yet it reads Paris toutes gares once Montpellier is the
        // departure.
        assertEquals("PARIS TOUTES GARES", text(main, R.id.textViewReservationArrivee));
        // Choosing stations alone stores no recent search; only a search started from the form
        // does.
        assertTrue(LastSearchProcessor.getAll(main, null).isEmpty());
    }

    @Test
    public void listsShowRecentSearchesAndTheOtherEndOnlyTheStationsServedFromTheChosenOne() {
        Context app = RuntimeEnvironment.getApplication();
        // Clears stored searches first so the recent-search section holds exactly the one row
        // inserted next.
        LastSearchProcessor.deleteAll(app);
        LastSearchProcessor.insertAndClean(app, new LastSearch("Montpellier Saint-Roch", "Paris toutes gares", "MPL", "PAR", false, 1, 0, 0));
        // With this form the stored search comes back into the departure field, which the next
        // assertion checks.
        MainActivity main = Steps.openForm(false);
        assertEquals("MONTPELLIER SAINT-ROCH", text(main, R.id.textViewReservationDepart));

        Steps.form(main).findViewById(R.id.linearLayoutReservationDepart).performClick();
        ChoiceDestinationActivity departures = Steps.next(main, ChoiceDestinationActivity.class);
        // Format is the first header, then each row as sectionId:name: section 1 holds the single
        // stored search, section 2 three stations, section 3 five.
        assertEquals("PRÉCÉDENTES RECHERCHES 1:Montpellier Saint-Roch 2:Paris Gare de Lyon 2:Lyon Part-Dieu 2:Marseille Saint-Charles"
                + " 3:Paris Gare de Lyon 3:Lyon Part-Dieu 3:Marseille Saint-Charles 3:Montpellier Saint-Roch 3:La Grande-Motte", sections(departures));

        Steps.form(main).findViewById(R.id.linearLayoutReservationArrivee).performClick();
        ChoiceDestinationActivity arrivals = Steps.next(main, ChoiceDestinationActivity.class);
        // The arrival picker hides the geolocation button.
        assertEquals(View.GONE, arrivals.findViewById(R.id.imageViewChoiceDestinationGeoloc).getVisibility());
        // With Montpellier as departure, section 3 of the arrival list keeps only Paris Gare de
        // Lyon, while section 2 keeps its three stations.
        assertEquals("TOP DESTINATIONS 2:Paris Gare de Lyon 2:Lyon Part-Dieu 2:Marseille Saint-Charles 3:Paris Gare de Lyon", sections(arrivals));
    }

    @Test
    public void nearestStationNeedsThePermissionAndAFix() {
        MainActivity main = Steps.openForm();
        Steps.form(main).findViewById(R.id.linearLayoutReservationDepart).performClick();
        ChoiceDestinationActivity choice = Steps.next(main, ChoiceDestinationActivity.class);
        View geoloc = choice.findViewById(R.id.imageViewChoiceDestinationGeoloc);

        // With the permission denied, the tap must ask for it rather than look up a location.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        geoloc.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(choice).getLastRequestedPermission().requestedPermissions[0]);
        // The permission callback is called directly with a denial; the request code 1337 is
        // passed as given.
        choice.onRequestPermissionsResult(1337, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().contains(choice.getString(R.string.error_permission_dialog_content)));
        // After a denial the geolocation button stops taking clicks and a dialog explains the
        // permission.
        assertFalse(geoloc.isClickable());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A grant makes the button clickable again, but with no last known location the picker
        // shows an error and stays open.
        choice.onRequestPermissionsResult(1337, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(geoloc.isClickable());
        assertTrue(dialogText().contains("Aucune localisation n’a pu être obtenue."));
        assertFalse(choice.isFinishing());

        // A GPS fix at 43.41 N, 5.22 E; the nearest station is expected to be Marseille
        // Saint-Charles.
        Location nearMarseille = new Location(LocationManager.GPS_PROVIDER);
        nearMarseille.setLatitude(43.41);
        nearMarseille.setLongitude(5.22);
        // Sets the fix as the GPS provider's last known location so the next grant finds it.
        shadowOf((LocationManager) choice.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, nearMarseille);
        // The same grant now finds the fix, so the picker sets RESULT_OK with the nearest station.
        choice.onRequestPermissionsResult(1337, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        // Hands the picker's result to the form, which then shows the station in upper case.
        Steps.giveBack(main, choice);
        assertEquals("MARSEILLE SAINT-CHARLES", text(main, R.id.textViewReservationDepart));
    }

    static String text(MainActivity main, int id) {
        // Reads a TextView inside the form view by id; DateCalendarTest and SearchFormTest import
        // it.
        return ((TextView) Steps.form(main).findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        // Text of the most recently shown alert dialog, read from its window's view tree.
        return texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    /** The list's first header and its rows as section:name. */
    private static String sections(ChoiceDestinationActivity choice) {
        ListView list = (ListView) choice.findViewById(R.id.listViewChoiceDestination);
        List<String> rows = new ArrayList<>();
        // The first line of the list's visible text is its first section header.
        rows.add(texts(list).split("\n")[0]);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Header items are not ChoiceStation, so only station rows are added.
            if (item instanceof ChoiceStation) {
                rows.add(((ChoiceStation) item).getSectionId() + ":" + ((ChoiceStation) item).getStation().getName());
            }
        }
        // Joined with spaces, for example "TOP DESTINATIONS 2:Paris Gare de Lyon 3:Paris Gare de
        // Lyon".
        return String.join(" ", rows);
    }
}
