/*
 * Tests the calendar opened from a date row of the search form. They check that days with seats
 * are marked and that a tapped day is returned as an ISO date and filled into the form. They also
 * check that a return day before the outward day is refused with a toast. Days are addressed as
 * offsets k from today in the Europe/Paris zone, through Steps.cell for the calendar and shown for
 * the text the form displays.
 */
package fr.valretro.search;

import android.app.Activity;

import com.squareup.timessquare.CalendarPickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.DateCalendarActivity;
import fr.valretro.activity.MainActivity;

import static fr.valretro.search.ChoiceStationTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calendar of travel dates. */
@RunWith(RobolectricTestRunner.class)
public class DateCalendarTest extends AppTest {
    /**
     * JUnit rules must be public fields; this one wraps each test of the class.
     */
    @Rule
    public final Steps.InFrance inFrance = new Steps.InFrance();

    @Test
    public void calendarMarksTheDaysWithSeatsAndTheTappedDayFillsTheForm() throws Exception {
        // Each of two trains gets two hold calls for day 2 from MPL to PAR; day 2 is then expected
        // to lose its highlight while day 3 keeps it.
        for (int train : new int[]{6202, 6204}) {
            Steps.hold(train, "MPL", "PAR", Steps.day(2), 1, 32);
            Steps.hold(train, "MPL", "PAR", Steps.day(2), 2, 80);
        }
        MainActivity main = Steps.openForm();
        Steps.chooseStation(main, R.id.linearLayoutReservationDepart, "mont");
        Steps.form(main).findViewById(R.id.tableRowReservationDateAller).performClick();
        DateCalendarActivity calendar = Steps.next(main, DateCalendarActivity.class);
        CalendarPickerView view = (CalendarPickerView) calendar.findViewById(R.id.calendarView);
        // The marks arrive after the calendar opens, so the test waits until day 2 is no longer
        // highlighted.
        waitFor("the days with seats", () -> !Steps.highlighted(Steps.cell(view, 2)));
        assertTrue(Steps.highlighted(Steps.cell(view, 3)));
        Steps.cell(view, 3).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        // The date extra is today plus three days in ISO form, for example 2 becoming 5 gives
        // "yyyy-MM-05".
        assertEquals(LocalDate.now(ZoneId.of("Europe/Paris")).plusDays(3).toString(), shadowOf(calendar).getResultIntent().getStringExtra("extra_result_date_go"));
        // Returns the calendar's result to the form.
        Steps.giveBack(main, calendar);
        assertEquals(shown(3), text(main, R.id.textViewReservationDateAller));
        // Picking the outward day 3 also moves the return to day 4, one day later.
        assertEquals(shown(4), text(main, R.id.textViewReservationDateRetour));
    }

    @Test
    public void returnCannotBeBeforeTheOutwardDay() {
        MainActivity main = Steps.openForm();
        Steps.chooseStation(main, R.id.linearLayoutReservationDepart, "mont");
        // Sets the outward day to 3 before the return calendar is opened.
        Steps.giveBack(main, pickDay(main, R.id.tableRowReservationDateAller, 3));

        Steps.form(main).findViewById(R.id.tableRowReservationDateRetour).performClick();
        DateCalendarActivity back = Steps.next(main, DateCalendarActivity.class);
        CalendarPickerView view = (CalendarPickerView) back.findViewById(R.id.calendarView);
        // Day 2 is before the outward day 3: the calendar stays open, sets no result intent and
        // shows a toast.
        Steps.cell(view, 2).performClick();
        assertFalse(back.isFinishing());
        assertNull(shadowOf(back).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);

        // Day 6 is after the outward day, so it is accepted and the calendar finishes.
        Steps.cell(view, 6).performClick();
        assertTrue(back.isFinishing());
        Steps.giveBack(main, back);
        assertEquals(shown(3), text(main, R.id.textViewReservationDateAller));
        assertEquals(shown(6), text(main, R.id.textViewReservationDateRetour));
    }

    /** Opens the calendar from a date row and taps a day. */
    static DateCalendarActivity pickDay(MainActivity main, int row, int k) {
        Steps.form(main).findViewById(row).performClick();
        DateCalendarActivity calendar = Steps.next(main, DateCalendarActivity.class);
        Steps.cell((CalendarPickerView) calendar.findViewById(R.id.calendarView), k).performClick();
        return calendar;
    }

    private static String shown(int k) {
        // Day k in the form's format: two-digit day, French short month, upper case; for example
        // the fifth of March gives "05 MARS".
        return LocalDate.now(ZoneId.of("Europe/Paris")).plusDays(k).format(DateTimeFormatter.ofPattern("dd MMM", Locale.FRANCE)).toUpperCase();
    }
}
