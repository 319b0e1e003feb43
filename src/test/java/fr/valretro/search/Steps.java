package fr.valretro.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Locale;
import java.util.TimeZone;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.ChoiceDestinationActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.PubActivity;
import fr.valretro.activity.ResultSearchActivity;
import fr.valretro.fragment.ResultSearchFragment;
import fr.valretro.model.dao.LastSearchProcessor;
import fr.valretro.utility.ConnectionUtils;

import static fr.valretro.AppTest.post;
import static fr.valretro.AppTest.texts;
import static fr.valretro.AppTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the search shared by the job tests of this package (the calendar ones also by the exchange of a trip). */
public final class Steps {

    /** The app's start, then the drawer entry "Je réserve": the main screen showing the search form. */
    public static MainActivity openForm() {
        return openForm(true);
    }

    /** Same, on a fresh install (the app's DAOs are static, so searches of an earlier test would stay) or keeping the searches. */
    static MainActivity openForm(boolean fresh) {
        if (fresh) LastSearchProcessor.deleteAll(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTest.startApp()).setup().get();
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(PubActivity.class.getName())) {
                PubActivity pub = Robolectric.buildActivity(PubActivity.class, started).setup().get();
                Intent[] after = new Intent[1];
                waitFor("the ad to hand on", () -> (after[0] = shadowOf(pub).getNextStartedActivity()) != null);
                main = Robolectric.buildActivity(MainActivity.class, after[0]).setup().get();
            }
        }
        ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        idle();
        return main;
    }

    public static View form(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the screen the activity started last, with the app's own Intent as the system hands it on (marshalled at the start). */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(type, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    /** Hands the result a finished screen set back to the screen that started it. */
    public static void giveBack(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /** Opens the station list from a form row, types the name and taps the first result. */
    public static ChoiceDestinationActivity chooseStation(MainActivity main, int row, String typed) {
        form(main).findViewById(row).performClick();
        ChoiceDestinationActivity choice = next(main, ChoiceDestinationActivity.class);
        ((EditText) choice.findViewById(R.id.editTextChoiceDestinationSearch)).setText(typed);
        ListView list = (ListView) choice.findViewById(R.id.listViewChoiceDestination);
        waitFor("the filtered stations", () -> texts(list).startsWith("RÉSULTATS\n"));
        list.getChildAt(0).findViewById(R.id.linearLayoutChoiceStation).performClick();
        giveBack(main, choice);
        return choice;
    }

    /** Opens a passenger picker, sets the value and confirms it; returns the cap the picker offered. */
    static int pick(View form, int row, int value) {
        form.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker);
        picker.setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return picker.getMaxValue();
    }

    /** The results screen the form opens on search, once a page shows its trains or its message. */
    public static ResultSearchActivity results(Activity from) {
        ResultSearchActivity results = next(from, ResultSearchActivity.class);
        ready(results);
        return results;
    }

    /** Waits until the page on screen shows its trains or its message. */
    public static void ready(ResultSearchActivity results) {
        waitFor("the day's trains", () -> page(results) != null && page(results).getView() != null
                && page(results).getView().findViewById(R.id.linearLayoutProgressBar).getVisibility() != View.VISIBLE);
    }

    /** The page of the results pager on screen. */
    public static Fragment page(ResultSearchActivity results) {
        ViewPager pager = (ViewPager) results.findViewById(R.id.viewPagerResultSearch);
        return pager == null ? null : results.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPagerResultSearch + ":" + pager.getCurrentItem());
    }

    /** Picks the first train of the day shown, second class, normal fare when the fare popup asks. */
    public static void firstTrain(ResultSearchActivity results) {
        ViewPager pager = (ViewPager) results.findViewById(R.id.viewPagerResultSearch);
        ListView[] list = new ListView[1];
        waitFor("the trains of the day", () -> {
            java.util.List<Fragment> pages = results.getSupportFragmentManager().getFragments();
            for (Fragment f : pages == null ? new java.util.ArrayList<Fragment>() : pages) {
                if (f instanceof ResultSearchFragment && ((ResultSearchFragment) f).getPosition() == pager.getCurrentItem() && f.getView() != null) {
                    list[0] = (ListView) f.getView().findViewById(R.id.listViewResultSearch);
                }
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getChildCount() > 1;
        });
        list[0].getChildAt(1).findViewById(R.id.linearLayoutTrainDayAvailabilitySecondPrice).performClick();
        View popup = list[0].getRootView().findViewById(R.id.linearLayoutResultSearchPopupNormalPrice);
        if (popup != null && popup.isShown()) popup.performClick();
    }

    /** The row of a train on the page shown. */
    public static View train(ResultSearchActivity results, int no) {
        ListView list = (ListView) page(results).getView().findViewById(R.id.listViewResultSearch);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains("valreTro " + no + "\n")) return list.getChildAt(i);
        }
        throw new AssertionError("train " + no + " not shown in\n" + texts(list));
    }

    /** Turns the device's network off or on for the app (its ConnectionUtils caches the manager of the first context). */
    static void network(boolean on) throws Exception {
        Field cached = ConnectionUtils.class.getDeclaredField("mConnectivityManager");
        cached.setAccessible(true);
        cached.set(null, null);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A new anonymous session of another customer. */
    static String session() throws Exception {
        String reply = post("Session/LogOnAnonymous", null, null);
        return reply.replaceAll(".*\"Data\":\"([^\"]+)\".*", "$1");
    }

    /** The Paris day k days from now, as the backend keys it (seconds of its midnight written as UTC). */
    static long day(int k) {
        return LocalDate.now(ZoneId.of("Europe/Paris")).plusDays(k).toEpochDay() * 86400;
    }

    /** Another customer holds n seats of a class on a train that day (each hold in its own session). */
    static void hold(int train, String from, String to, long day, int cls, int n) throws Exception {
        String reply = post("Reservation/DoReservation", "{\"RawPassengers\":[{\"Code\":\"ADT\",\"Count\":" + n + "}],\"Trajet\":[{\"JourneySellKey\":\""
                + train + "~" + from + "~" + to + "~" + day + "\",\"FareSellKey\":\"" + cls + "~1\"}]}", session());
        if (!reply.contains("RecordLocator")) throw new AssertionError(reply);
    }

    /** The day's cell of a times-square calendar, all months laid out. */
    public static CalendarCellView cell(CalendarPickerView calendar, int k) {
        LocalDate date = LocalDate.now(ZoneId.of("Europe/Paris")).plusDays(k);
        calendar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 480, 2400);
        String title = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(java.sql.Date.valueOf(date));
        for (int i = 0; i < calendar.getChildCount(); i++) {
            ViewGroup month = (ViewGroup) calendar.getChildAt(i);
            if (texts(month).startsWith(title + "\n")) {
                CalendarCellView found = find(month, date.getDayOfMonth());
                if (found != null) return found;
            }
        }
        throw new AssertionError("no cell for " + date);
    }

    private static CalendarCellView find(View view, int dayOfMonth) {
        if (view instanceof CalendarCellView) {
            CalendarCellView cell = (CalendarCellView) view;
            return cell.isCurrentMonth() && cell.getDayOfMonthTextView().getText().toString().equals("" + dayOfMonth) ? cell : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CalendarCellView found = find(((ViewGroup) view).getChildAt(i), dayOfMonth);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean highlighted(CalendarCellView cell) {
        for (int state : cell.getDrawableState()) if (state == R.attr.tsquare_state_highlighted) return true;
        return false;
    }

    /** The calendar widget keeps whole days in the device's zone: the app's users are in France. */
    public static final class InFrance extends ExternalResource {
        private final TimeZone zone = TimeZone.getDefault();

        @Override
        protected void before() {
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        }

        @Override
        protected void after() {
            TimeZone.setDefault(zone);
        }
    }
}
