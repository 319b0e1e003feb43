package fr.valretro.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.MainActivity;
import fr.valretro.model.dao.*;
import fr.valretro.model.dto.GetBookingSendDTO;
import fr.valretro.model.entity.Trajet;
import fr.valretro.rest.asynctask.AsyncTaskGetBooking;
import fr.valretro.utility.ServiceUtils;


import static org.robolectric.Shadows.shadowOf;

/** Home tests: the app brought into a trip state the way it stores trips, then the start and the home page. */
abstract class HomeBase extends AppTest {
    static final String DV = "RTX4QM", EMAIL = "claire.dubois@example.fr";
    static final long MIN = 60000L, HOUR = 60 * MIN;
    final Context ctx = RuntimeEnvironment.getApplication();
    MainActivity main;
    /** The seeded booking that storeBooking stores and tripLeavesIn moves. */
    String dv = DV, email = EMAIL;

    /** Stores the seeded booking as Home's own refresh does (GetBooking; the task writes the booking and its trips). */
    void storeBooking() {
        new AsyncTaskGetBooking(ctx, o -> { }).execute(new GetBookingSendDTO(email, dv));
        waitFor("the booking stored", () -> TrajetProcessor.get(ctx, dv, false) != null);
    }

    /** Moves the stored outward trip to leave at now + departIn (the return 3 days later), as the app would have stored it. */
    void tripLeavesIn(long departIn) {
        long now = System.currentTimeMillis();
        for (Trajet t : TrajetProcessor.getListByBooking(ctx, dv)) {
            long shift = now + departIn + (t.isRetour() ? 72 * HOUR : 0) - t.getDateDepart();
            t.setDateDepart(t.getDateDepart() + shift);
            t.setDateArrivee(t.getDateArrivee() + shift);
            TrajetProcessor.updateData(ctx, t);
        }
        // Home already made its first connected load in this process: it now draws from the stored trips.
        ServiceUtils.firstBookingLoadDone = true;
    }

    /** The start of a later launch (not the first use): the Intent of MainActivity. */
    Intent launch() {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("pref_is_first_use", false).commit();
        return startApp();
    }

    View openHome() {
        return openHomeFrom(launch());
    }

    /** MainActivity built from the start's Intent, showing HomeFragment, once its page is drawn. */
    View openHomeFrom(Intent start) {
        main = Robolectric.buildActivity(MainActivity.class, pastTheAd(start)).setup().get();
        while (started() != null) {
            // the end screen, opened over the main screen at every launch
        }
        ViewGroup page = (ViewGroup) main.findViewById(R.id.linearLayoutMainPTR);
        waitFor("the home page drawn", () -> page.getChildCount() > 0);
        return main.findViewById(R.id.swipeRefreshLayout);
    }

    /** Waits until the home shows the text (blocks load their content in the background). */
    static void shows(View home, String text) {
        waitFor("\"" + text + "\" shown in:\n" + texts(home), () -> texts(home).contains(text));
    }

    /** Lets the app's background replies arrive (when nothing on screen tells they did). */
    static void settle() {
        long end = System.currentTimeMillis() + 1500;
        waitFor("the replies", () -> System.currentTimeMillis() > end);
    }

    void offline() {
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    void online() {
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /** Texts of the dialog on screen, or "". */
    static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /** The screen the home asked for last. */
    Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

}
