/*
 * Imports a booking from the trips list by two routes: dossier reference with first and last
 * names, and email with travel date and stations. The stations screen never runs: station answers
 * its request with a ready result. The last test feeds wrong entries one at a time and expects
 * each error in a dialog, with the import screen left open; it then goes offline and expects the
 * import to be refused. A successful import reports through its result intent, which the first
 * test hands to main so the list refreshes.
 */
package fr.valretro.trips;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import fr.valretro.R;
import fr.valretro.activity.ImportBookingActivityAbstract;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.activity.SeatMapActivity;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.utility.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImportTest extends TripsBase {

    /** The dossier typed in lower case: the booking and its legs are kept under the same reference, so its details open. */
    @Test
    public void aBookingIsImportedByDossierAndNames() {
        ImportBookingActivityAbstract imp = openImport(openMyTrips());
        // Unfolds the dossier-and-names section before its fields are filled.
        imp.findViewById(R.id.buttonImportBookingPrenomDeroulant).performClick();
        ((EditText) imp.findViewById(R.id.editTextImportBookingPrenomIdBooking)).setText(DV.toLowerCase());
        ((EditText) imp.findViewById(R.id.editTextImportBookingPrenomPrenom)).setText("Claire");
        ((EditText) imp.findViewById(R.id.editTextImportBookingPrenomNom)).setText("Dubois");
        imp.findViewById(R.id.buttonImportBookingPrenom).performClick();
        waitFor("the import", imp::isFinishing);
        // The result intent flags a successful import; since the seats are already set, no seat
        // map is started.
        assertTrue(shadowOf(imp).getResultIntent().getBooleanExtra(ImportBookingActivityAbstract.RESULT_IMPORT, false));
        assertFalse("seats are set: no seat map", started(imp, SeatMapActivity.class));
        // The booking is stored under the upper-case reference, though it was typed in lower case.
        assertEquals(EMAIL, BookingProcessor.get(imp, DV).getClientInfo().getEmail());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(imp).getResultIntent());
        fromList(R.id.buttonBookingDetails, MyReservationActivity.class);
    }

    /** Picks a station as the station screen hands it back. */
    static void station(ImportBookingActivityAbstract imp, int field, String side, String name, String code) {
        imp.findViewById(field).performClick();
        // Takes the intent that the field started for a result and answers it directly with keys
        // built from side; for example, "departure" gives extra_result_destination_departure and
        // extra_result_station_departure.
        Intent asked = shadowOf(imp).getNextStartedActivityForResult().intent;
        shadowOf(imp).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("extra_result_destination_" + side, name).putExtra("extra_result_station_" + side, code));
    }

    @Test
    public void aBookingIsImportedByEmailTravelDateAndStations() {
        ImportBookingActivityAbstract imp = openImport(openMyTrips());
        imp.findViewById(R.id.buttonImportBookingForgetDeroulant).performClick();
        ((EditText) imp.findViewById(R.id.editTextImportBookingForgetEmail)).setText(EMAIL);
        station(imp, R.id.textViewImportBookingForgetReservationDepart, "departure", "Paris Gare de Lyon", "PAR");
        station(imp, R.id.textViewImportBookingForgetReservationArrivee, "arrival", "Marseille Saint-Charles", "MRS");
        // Nine days ahead in the France zone; the date picker takes year, month and day, and the
        // dialog's positive button commits the date.
        Calendar day = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
        day.add(Calendar.DAY_OF_MONTH, 9);
        imp.findViewById(R.id.textViewImportBookingForgetDate).performClick();
        ((DatePicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.datePicker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        imp.findViewById(R.id.buttonImportBookingForget).performClick();
        waitFor("the import", imp::isFinishing);
        assertNotNull(BookingProcessor.get(imp, DV));
        // A successful import by email remembers that email in the default preferences.
        assertEquals(EMAIL, PreferenceManager.getDefaultSharedPreferences(imp).getString("last_import_email", null));
    }

    @Test
    public void wrongEntriesAreRefused() {
        ImportBookingActivityAbstract imp = openImport(openMyTrips());
        // Each row holds a dossier, an email and part of the expected error: empty dossier,
        // malformed email, malformed dossier, unknown dossier, and a known dossier with another
        // email.
        String[][] cases = {
                {"", EMAIL, "Certaines informations sont manquantes."},
                {DV, "claire.dubois", "Email non valide"},
                {"RTX4", EMAIL, "Dossier voyageur incorrect"},
                {"ZZZ999", EMAIL, "Aucun dossier ne correspond"},
                {DV, "marc@example.fr", "Aucun dossier ne correspond"}};
        for (String[] c : cases) {
            importByMail(imp, c[0], c[1]);
            // The wait ends only once the progress bar is hidden and a dialog shows, so refusals
            // made on the device and by the server are both awaited.
            waitFor("the answer to " + c[0] + "/" + c[1], () -> !imp.findViewById(R.id.linearLayoutProgressBar).isShown() && dialogShown());
            assertTrue(answerDialog(DialogInterface.BUTTON_POSITIVE).contains(c[2]));
            // An error never closes the import screen, so the next case reuses the same screen.
            assertFalse(imp.isFinishing());
        }
        offline();
        // Offline, the refusal dialog is read without waiting, and no booking is stored.
        importByMail(imp, DV, EMAIL);
        assertTrue(answerDialog(DialogInterface.BUTTON_POSITIVE).contains("Vous n’êtes pas connecté à Internet."));
        assertNull(BookingProcessor.get(imp, DV));
        assertEquals(EMAIL, PreferenceManager.getDefaultSharedPreferences(imp).getString("last_import_email", null));
    }
}
