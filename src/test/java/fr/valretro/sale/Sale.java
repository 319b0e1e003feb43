package fr.valretro.sale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;


import org.robolectric.Robolectric;

import java.util.Calendar;

import fr.valretro.R;
import fr.valretro.activity.ResultSearchActivity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.utility.DateUtils;
import fr.valretro.search.Steps;

import static fr.valretro.AppTest.http;
import static fr.valretro.AppTest.post;
import static fr.valretro.AppTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Drives the sale from the search results as the app's screens hand it on (shared by the sale tests). */
final class Sale {

    /** Searches PAR to MRS in some days (as the search form sends it) and picks the first train in second class, normal fare: returns the next screen's Intent. */
    static Intent pickTrain(int days, int adults, int kids, int babies) {
        Calendar go = DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE);
        go.add(Calendar.DAY_OF_MONTH, days);
        ReservationSearch search = new ReservationSearch(true, "Paris", "Marseille", "PAR", "MRS", go.getTimeInMillis(), 0, adults, kids, babies, 0);
        Intent intent = new Intent().putExtra("extra_reservation_search", search);
        ResultSearchActivity results = Robolectric.buildActivity(ResultSearchActivity.class, intent).setup().get();
        Steps.firstTrain(results);
        return shadowOf(results).getNextStartedActivity();
    }

    /** Builds the screen the activity started last, with the app's own Intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the activity starts its next screen, then builds it. */
    static <T extends Activity> T await(Activity from, Class<T> type) {
        Intent[] i = new Intent[1];
        waitFor(type.getSimpleName(), () -> (i[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return next(from, type);
    }

    /** Fills the buyer's identity on the contact screen (birth date as its date dialog writes it). */
    static void buyer(Activity c, String first, String name, String birth, String mobile, String email) {
        ((TextView) c.findViewById(R.id.editTextMyContactInformationFirstName)).setText(first);
        ((TextView) c.findViewById(R.id.editTextMyContactInformationName)).setText(name);
        ((TextView) c.findViewById(R.id.textViewMyContactInformationDateOfBirth)).setText(birth);
        ((TextView) c.findViewById(R.id.editTextMyContactInformationMobile)).setText(mobile);
        ((TextView) c.findViewById(R.id.editTextMyContactInformationEmail)).setText(email);
    }

    static String session() {
        return post("Session/LogOnAnonymous", "{}", null).replaceAll(".*\"Data\":\"([^\"]*)\".*", "$1");
    }

    /** Another customer holds n seats of the second class on the train the search chose, in one ambiance (0 quiet, 1 lively): returns the hold's record locator. */
    static String hold(ReservationSearch search, int n, int ambiance) {
        return hold(search, n, ambiance, session());
    }

    static String hold(ReservationSearch search, int n, int ambiance, String token) {
        String key = search.getTrainDayAvailabilitySelectedToGo().getJourneySellKey();
        String r = post("Reservation/DoReservation", "{\"RawPassengers\":[{\"Code\":\"ADT\",\"Count\":" + n + "}],\"DefaultAllerSeatPreference\":{\"AmbiantTag\":"
                + ambiance + "},\"Trajet\":[{\"JourneySellKey\":\"" + key + "\",\"FareSellKey\":\"2~1\"}]}", token);
        return r.replaceAll(".*\"RecordLocator\":\"([^\"]*)\".*", "$1");
    }

    static ReservationSearch search(Intent i) {
        return (ReservationSearch) i.getSerializableExtra("extra_reservation_search");
    }

    /** Texts of the latest dialog if it is showing, else "". */
    static String dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : fr.valretro.AppTest.texts(d.getWindow().getDecorView());
    }

    /** Clicks the latest dialog's OK button. */
    static void ok() {
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The amount the payment page asks for a booking, once its contact e-mail is known. */
    static String amountDue(String dv, String email) {
        return http("http://localhost:8089/pages/Payment/Retrieve?dv=" + dv + "&email=" + email, null).replaceAll("(?s).*Montant : <b>([^<]*)</b>.*", "$1");
    }

    static void offline() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
