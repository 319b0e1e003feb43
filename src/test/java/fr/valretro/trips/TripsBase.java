package fr.valretro.trips;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.ChangeReservationActivity;
import fr.valretro.activity.EndActivity;
import fr.valretro.activity.ImportBookingActivityAbstract;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.fragment.MBilletsFragment;
import fr.valretro.model.MySQLiteHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the trips tests: the start, My trips, and the import of the seeded booking. */
abstract class TripsBase extends AppTest {
    static final String DV = "RTX4QM", EMAIL = "claire.dubois@example.fr";

    MainActivity main;
    /** The seeded booking that importSeeded imports. */
    String dv = DV, email = EMAIL;

    void offline() {
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Changes what the app's database holds (as time passing or another screen would). */
    void sql(String statement, Object... args) {
        MySQLiteHelper.getInstance(main).getWritableDatabase().execSQL(statement, args);
    }

    /** Whether the screen has started the given one (within a second); other starts are passed over. */
    static boolean started(Activity from, Class<?> screen) {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return true;
        }
        return false;
    }

    static boolean dialogShown() {
        return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
    }

    /** Texts of the dialog on top. */
    static String dialog() {
        return texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
    }

    MBilletsFragment openMyTrips() {
        main = Robolectric.buildActivity(MainActivity.class, pastTheAd(startApp())).setup().get();
        assertEquals(EndActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.showNewFragment(MBilletsFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        return (MBilletsFragment) main.getSupportFragmentManager().findFragmentByTag("MBilletsFragment");
    }

    /** Opens the import screen from My trips' import button. */
    ImportBookingActivityAbstract openImport(MBilletsFragment trips) {
        trips.getView().findViewById(R.id.buttonBlockReservationImportDV).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ImportBookingActivityAbstract.class, i).setup().get();
    }

    /** Waits until the screen has started the given one (other starts are passed over) and builds it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent[] i = new Intent[1];
        waitFor(screen.getSimpleName(), () -> (i[0] = shadowOf(from).getNextStartedActivity()) != null
                && i[0].getComponent() != null && i[0].getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, i[0]).setup().get();
    }

    /** The detail's exchange button, then a leg in the outward/return choice: the change form. */
    static ChangeReservationActivity changeForm(MyReservationActivity detail, int leg) {
        detail.findViewById(R.id.buttonBlockMyTravelBillet).performClick();
        waitFor("the outward/return choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(leg) != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(leg).performClick();
        return next(detail, ChangeReservationActivity.class);
    }

    /** The amount an options screen of a change announces ("TOTAL RESTANT À PAYER"), in euros. */
    static double announced(Activity options) {
        return Double.parseDouble(((TextView) options.findViewById(R.id.textViewChoiceOptionsAPayer)).getText().toString().replace("€", ""));
    }

    /** Clicks a button of the dialog on top and lets its listener run; returns the dialog's texts. */
    static String answerDialog(int which) {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String shown = texts(d.getWindow().getDecorView());
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    static void importByMail(ImportBookingActivityAbstract imp, String dv, String mail) {
        ((EditText) imp.findViewById(R.id.editTextIdBooking)).setText(dv);
        ((EditText) imp.findViewById(R.id.editTextMail)).setText(mail);
        imp.findViewById(R.id.buttonImportMBillets).performClick();
    }

    /** Imports the seeded booking and hands the result back to My trips. */
    MBilletsFragment importSeeded() {
        MBilletsFragment trips = openMyTrips();
        ImportBookingActivityAbstract imp = openImport(trips);
        importByMail(imp, dv, email);
        waitFor("the import", imp::isFinishing);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(imp).getResultIntent());
        return trips;
    }

    /** Imports the seeded booking and clicks a button of its row in My trips; returns the screen it starts. */
    <T extends Activity> T fromMyTrips(int button, Class<T> screen) {
        importSeeded();
        return fromList(button, screen);
    }

    /** Clicks a button of the booking's row in My trips; returns the screen it starts. */
    <T extends Activity> T fromList(int button, Class<T> screen) {
        main.getSupportFragmentManager().findFragmentByTag("MBilletsFragment").getView().findViewById(button).performClick();
        return next(main, screen);
    }
}
