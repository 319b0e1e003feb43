/*
 * Drives the quick rebooking path from a last search stored while no booking exists: tapping its
 * row on the home opens the date calendar, choosing a day three days ahead opens the results, and
 * the second row's second price with the popup's normal price leads to the contact screen.
 * quickBookingOf runs that shared path and returns the contact screen's Intent without starting
 * it, so each test builds the screen itself after setting the connection or backend state it
 * needs. The second test first checks the free-infant choice on a round trip, then how the held
 * booking behaves offline and with the backend down.
 */
package fr.valretro.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.timessquare.CalendarPickerView;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

import fr.valretro.R;
import fr.valretro.activity.ReservationQuickDateCalendarActivity;
import fr.valretro.activity.ReservationQuickMyContactInformationActivity;
import fr.valretro.activity.ResultSearchActivity;
import fr.valretro.fragment.ResultSearchFragment;
import fr.valretro.model.dao.LastSearchProcessor;
import fr.valretro.model.entity.LastSearch;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.utility.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A last search re-run from the home page, straight to the contact details once seats are held. */
@RunWith(RobolectricTestRunner.class)
public class LastSearchTest extends HomeBase {

    @Test
    public void lastSearchRebooksInThreeTaps() throws Exception {
        // By the expected row text, false here gives a one-way search and the 1 gives one adult.
        Intent contact = quickBookingOf(new LastSearch("Paris Gare de Lyon", "Marseille Saint-Charles", "PAR", "MRS", false, 1, 0, 0),
                "PARIS GARE DE LYON >\nMARSEILLE SAINT-CHARLES\nAller simple\n1 passager (1x adulte)\n");
        // setup() takes the screen through creation to resumed; the controller is kept so the
        // configuration change below can be applied to it.
        ActivityController<ReservationQuickMyContactInformationActivity> controller = Robolectric.buildActivity(ReservationQuickMyContactInformationActivity.class, contact).setup();
        ReservationQuickMyContactInformationActivity form = controller.get();
        View global = form.findViewById(R.id.linearLayoutMyContactInformationGlobal);
        // The form is only shown once the seats are held, so waiting on its visibility waits for
        // the hold.
        waitFor("the seats held", global::isShown);
        assertTrue(texts(global), texts(global).contains("Mes coordonnées"));
        // held in the default ambiance without options
        Field f = fr.valretro.activity.MyContactInformationActivity.class.getDeclaredField("reservationSearch");
        // getDeclaredField finds only fields declared on that exact class, so the field is looked
        // up on the class that declares it rather than on the quick subclass.
        f.setAccessible(true);
        ReservationSearch held = (ReservationSearch) f.get(form);
        // A held booking carries a six-character locator of capital letters and digits.
        assertTrue(held.getRecordLocator().matches("[A-Z0-9]{6}"));
        assertTrue(!held.isWithOption() && held.isResaQuick());
        // turning the device keeps the held booking and its form, without booking again
        String locator = held.getRecordLocator();
        // The current configuration is copied so that only the orientation differs.
        Configuration landscape = new Configuration(form.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After the change controller.get() returns the instance now in place, which may be a new
        // one, so the checks below read through it and not through form.
        controller.configurationChange(landscape);
        assertTrue("form hidden after turning", controller.get().findViewById(R.id.linearLayoutMyContactInformationGlobal).isShown());
        // The same locator after turning means the screen did not hold a second booking.
        assertEquals(locator, ((ReservationSearch) f.get(controller.get())).getRecordLocator());
    }

    @Test
    public void freeInfantsOfferedTwoPerAdultFailedHoldsStop() throws Exception {
        // The search is stored as a round trip, as the assertion on isRoundTrip below confirms.
        LastSearchProcessor.insertAndClean(ctx, new LastSearch("Paris Gare de Lyon", "Marseille Saint-Charles", "PAR", "MRS", true, 1, 0, 3));
        View home = openHome();
        ((ViewGroup) home.findViewById(R.id.linearLayoutNoBookingLastSearch)).getChildAt(0).performClick();
        // Tapping the row opens a dialog about free infants before any date is asked.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.findViewById(R.id.linearLayoutReservationFreeBabiesChoice).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker p = (NumberPicker) picker.findViewById(R.id.numberPicker);
        // With one adult the picker tops out at 2, the two-per-adult limit the test name states.
        assertEquals(2, p.getMaxValue());
        p.setValue(2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted UI work so the count label shows the picked value.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) ask.findViewById(R.id.textViewReservationFreeBabiesNbFree)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The choice travels to the next screen inside the serialized search extra.
        ReservationSearch search = (ReservationSearch) started().getSerializableExtra("extra_reservation_search");
        assertEquals(2, search.getNbFreeBabies());
        assertTrue(search.isRoundTrip());

        // A second search with two adults goes through the same path; its contact Intent is then
        // started under failing conditions.
        Intent contact = quickBookingOf(new LastSearch("Lyon Part-Dieu", "Marseille Saint-Charles", "LYS", "MRS", false, 2, 0, 0), "LYON PART-DIEU >");
        offline();
        // Offline, the screen reports the missing connection in a dialog instead of holding seats.
        Robolectric.buildActivity(ReservationQuickMyContactInformationActivity.class, contact).setup();
        assertTrue(dialog(), dialog().contains("Vous n’êtes pas connecté à Internet"));
        online();
        // With the backend stopped the hold request fails while the device still counts as online.
        backend.stop();
        ReservationQuickMyContactInformationActivity failed = Robolectric.buildActivity(ReservationQuickMyContactInformationActivity.class, contact).setup().get();
        // The error arrives only after the failed request returns, hence the wait.
        waitFor("the error", () -> !dialog().isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Acknowledging the error closes the contact screen.
        assertTrue(failed.isFinishing());
        // Starting the backend again leaves it running as the test found it.
        backend.start();
    }

    /** Home (no booking) with this last search: its row, then the date in 3 days, then the first train; returns the contact screen's Intent. */
    private Intent quickBookingOf(LastSearch last, String row) throws Exception {
        // Storing the search makes it the first child of the no-booking last-search block.
        LastSearchProcessor.insertAndClean(ctx, last);
        View home = openHome();
        // Checking the row text first makes a wrong or missing row fail here rather than at the
        // tap.
        assertTrue(texts(home), texts(home).contains(row));
        ((ViewGroup) home.findViewById(R.id.linearLayoutNoBookingLastSearch)).getChildAt(0).performClick();
        // started() gives the Intent the home fired; the calendar screen is built from it since
        // nothing launches it on its own.
        ReservationQuickDateCalendarActivity dates = Robolectric.buildActivity(ReservationQuickDateCalendarActivity.class, started()).setup().get();
        Calendar day = DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE);
        // The day is taken in the French zone DateUtils uses, then moved on three days, e.g. the
        // 10th gives the 13th.
        day.add(Calendar.DAY_OF_MONTH, 3);
        CalendarPickerView calendar = (CalendarPickerView) dates.findViewById(R.id.calendarView);
        calendar.selectDate(day.getTime());
        Field f = CalendarPickerView.class.getDeclaredField("dateListener");
        f.setAccessible(true);
        ((CalendarPickerView.OnDateSelectedListener) f.get(calendar)).onDateSelected(day.getTime());
        ResultSearchActivity results = Robolectric.buildActivity(ResultSearchActivity.class, shadowOf(dates).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) results.findViewById(R.id.viewPagerResultSearch);
        // One-element arrays let the lambda hand back the list and the page view, as a lambda can
        // only capture effectively final locals.
        ListView[] list = new ListView[1];
        View[] shown = new View[1];
        waitFor("the trains of the day", () -> {
            for (Fragment fr : results.getSupportFragmentManager().getFragments()) {
                // The pager may keep neighbouring pages' fragments, so only the one whose position
                // matches the current item is used.
                if (fr instanceof ResultSearchFragment && ((ResultSearchFragment) fr).getPosition() == pager.getCurrentItem() && fr.getView() != null) {
                    list[0] = (ListView) (shown[0] = fr.getView()).findViewById(R.id.listViewResultSearch);
                }
            }
            // At least two children are needed because the second row is tapped below.
            return list[0] != null && list[0].getAdapter() != null && list[0].getChildCount() > 1;
        });
        list[0].getChildAt(1).findViewById(R.id.linearLayoutTrainDayAvailabilitySecondPrice).performClick();
        // The price popup sits in the page view, so it is looked up there and not in the list row.
        shown[0].findViewById(R.id.linearLayoutResultSearchPopupNormalPrice).performClick();
        Intent contact = shadowOf(results).getNextStartedActivity();
        // The path must end at the quick contact screen, not at the ordinary one.
        assertEquals(ReservationQuickMyContactInformationActivity.class.getName(), contact.getComponent().getClassName());
        return contact;
    }
}
