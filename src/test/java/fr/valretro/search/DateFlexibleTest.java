/*
 * Tests the flexible-dates screen, which the results screen opens when it is turned to landscape.
 * The screen has a route header and a strip of best prices per day that loads more days when
 * pulled at its end. A tapped day reopens the results for that date. The tests also cover the
 * offline and ended-session errors. The pull is faked by setting private fields of the
 * pull-to-refresh library by reflection, then sending a finger-up event. The @After hook turns the
 * network back on, so a test that cuts it does not affect the next one.
 */
package fr.valretro.search;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.DateFlexibleActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.ResultSearchActivity;
import fr.valretro.library.CustomDateFlexibleComponent;
import fr.valretro.model.entity.ReservationSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flexible dates, best price per day. */
@RunWith(RobolectricTestRunner.class)
public class DateFlexibleTest extends AppTest {

    @After
    public void online() throws Exception {
        Steps.network(true);
    }

    @Test
    public void turningTheResultsShowsBestPricesPerDayAndADayGoesBackToItsTrains() throws Exception {
        DateFlexibleActivity flexible = open();
        assertTrue(texts(flexible.findViewById(R.id.linearLayoutDateFlexibleHeader)).startsWith("Montpellier Saint-Roch\nParis Gare de Lyon\n"));
        ViewGroup days = days(flexible);
        // Kept so the wait below can tell when the later days have been appended.
        int shown = days.getChildCount();
        // At least four days are shown and at least one has a euro price; the strip's text is the
        // failure message.
        assertTrue(texts(days), shown >= 4 && texts(days).contains("€"));

        pull(flexible, PullToRefreshBase.Mode.PULL_FROM_END);
        // One pull at the end appends seven days, for example 4 shown becoming 11.
        waitFor("the later days", () -> days.getChildCount() == shown + 7);
        CustomDateFlexibleComponent last = (CustomDateFlexibleComponent) days.getChildAt(days.getChildCount() - 1);
        last.performClick();
        Intent again = shadowOf(flexible).getNextStartedActivity();
        assertEquals(ResultSearchActivity.class.getName(), again.getComponent().getClassName());
        // The day's price date is in seconds and the search's outward date in milliseconds, hence
        // the factor 1000.
        assertEquals(last.getPrice().getDate() * 1000, ((ReservationSearch) again.getSerializableExtra(ResultSearchActivity.EXTRA_RESERVATION_SEARCH)).getDateGo());
        // The flexible screen finishes once the results for that day are started.
        assertTrue(flexible.isFinishing());
    }

    @Test
    public void offlineSaysSoAndAnEndedSessionGoesBackHome() throws Exception {
        DateFlexibleActivity flexible = open();
        Steps.network(false);
        pull(flexible, PullToRefreshBase.Mode.PULL_FROM_END);
        // Offline, the pull shows the no-Internet dialog instead of loading.
        assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("Vous n’êtes pas connecté à Internet."));

        Steps.network(true);
        // The search is a private field, read by reflection to get the session token this screen
        // uses.
        Field search = DateFlexibleActivity.class.getDeclaredField("reservationSearch");
        search.setAccessible(true);
        // Ends that session on the server with a null body, so the next pull hits an unknown
        // session.
        post("Session/LogOut", null, ((ReservationSearch) search.get(flexible)).getSignatureToken());
        pull(flexible, PullToRefreshBase.Mode.PULL_FROM_END);
        // The failed pull closes the screen and returns to the main screen with the
        // connection-error flag set.
        waitFor("the way home", flexible::isFinishing);
        Intent home = shadowOf(flexible).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra(MainActivity.EXTRA_IS_CONNECTION_ERROR, false));
    }

    /** A train with its bus (Paris to La Grande-Motte): the header shows the train, a plus, the bus, and the label's logo. */
    @Test
    public void aTrainWithItsBusShowsBothTypesAndTheLabelsLogo() {
        // The arrival is chosen with "motte" instead of the default departure choice.
        DateFlexibleActivity flexible = open(R.id.linearLayoutReservationArrivee, "motte");
        assertEquals(R.drawable.ic_tgv_footer, icon(flexible, R.id.imageViewDateFlexibleHeaderDepartureType));
        assertEquals(View.VISIBLE, flexible.findViewById(R.id.imageViewDateFlexibleHeaderPlus).getVisibility());
        assertEquals(R.drawable.ic_bus_footer, icon(flexible, R.id.imageViewDateFlexibleHeaderArrivalType));
        assertEquals(R.drawable.ic_logo_idplage, icon(flexible, R.id.imageViewDateFlexibleTGVType));
    }

    private static int icon(DateFlexibleActivity flexible, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it compares
        // with R.drawable ids.
        return shadowOf(((ImageView) flexible.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static DateFlexibleActivity open() {
        // Default route: departure chosen by typing "mont".
        return open(R.id.linearLayoutReservationDepart, "mont");
    }

    /** A one-way search with a station chosen (from Montpellier), its results loaded, then the device turned to landscape. */
    private static DateFlexibleActivity open(int row, String typed) {
        MainActivity main = Steps.openForm();
        Steps.chooseStation(main, row, typed);
        // One way is chosen before searching.
        Steps.form(main).findViewById(R.id.relativeLayoutReservationAllerSimple).performClick();
        Steps.form(main).findViewById(R.id.buttonReservationSearch).performClick();
        ResultSearchActivity results = Steps.results(main);
        // The CO2 footer turning visible shows the results have loaded.
        waitFor("the footer", () -> results.findViewById(R.id.textViewResultSearchFooterCo2).getVisibility() == View.VISIBLE);
        // Copies the current configuration and sets landscape, then calls the callback directly;
        // the results screen finishes and starts the flexible screen.
        Configuration land = new Configuration(results.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        results.onConfigurationChanged(land);
        assertTrue(results.isFinishing());
        DateFlexibleActivity flexible = Steps.next(results, DateFlexibleActivity.class);
        // The header becomes visible once the best prices have loaded.
        waitFor("the best prices", () -> flexible.findViewById(R.id.linearLayoutDateFlexibleHeader).getVisibility() == View.VISIBLE);
        return flexible;
    }

    private static ViewGroup days(DateFlexibleActivity flexible) {
        return (ViewGroup) flexible.findViewById(R.id.linearLayoutDateFlexibleLinearLayoutScrollView);
    }

    /** The pull gesture at one end of the strip, released past the threshold (the library's drag state, then the finger lifted). */
    private static void pull(DateFlexibleActivity flexible, PullToRefreshBase.Mode end) throws Exception {
        PullToRefreshBase<?> strip = (PullToRefreshBase<?>) flexible.findViewById(R.id.pTRHSVDateFlexibleScrollView);
        set(strip, "mCurrentMode", end);
        set(strip, "mIsBeingDragged", true);
        set(strip, "mState", Enum.valueOf((Class) Class.forName(PullToRefreshBase.class.getName() + "$State"), "RELEASE_TO_REFRESH"));
        // A finger-up while dragged in RELEASE_TO_REFRESH makes the library refresh at the end set
        // in mCurrentMode.
        strip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs the work the refresh queued before the test checks the strip.
        Steps.idle();
    }

    private static void set(Object on, String field, Object value) throws Exception {
        // Looked up on PullToRefreshBase itself, since getDeclaredField does not search the
        // superclasses of the view's runtime class.
        Field f = PullToRefreshBase.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(on, value);
    }
}
