/*
 * Lets the user pick a departure or return date for a trip between two station codes, and hands it
 * back to the caller as a yyyy-MM-dd string in the result intent. onCreate reads the extras and
 * works out a window from minDate to maxDate in France time. It draws the calendar with every day
 * of that window highlighted, then starts AsyncTaskGetCalendar. loadView receives the service
 * result and redraws the calendar, highlighting only the departures that fall inside the window.
 * Picking a day goes through selectDate, which sets RESULT_OK and finishes; the shared fields
 * minDate, maxDate, lastGo and lastReturn are read by setCalendar on every redraw.
 */
package fr.valretro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.squareup.timessquare.CalendarPickerView;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.GetCalendarDTO;
import fr.valretro.model.dto.GetCalendarSendDTO;
import fr.valretro.model.dto.OutWardJourneyDTO;
import fr.valretro.rest.asynctask.AsyncTaskGetCalendar;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implementing ListenerContentWebService lets AsyncTaskGetCalendar report its result back through
 * loadView.
 */
public class DateCalendarActivity extends GenericBackActivity implements ListenerContentWebService {

    /*************
     * Constants *
     *************/

    // Extras In
    public static final String EXTRA_CODE_GARE_DEPARTURE = "extra_code_gare_departure";
    public static final String EXTRA_CODE_GARE_ARRIVAL = "extra_code_gare_arrival";
    public static final String EXTRA_IS_TO_GO = "extra_is_to_go";
    public static final String EXTRA_IS_ROUND_TRIP = "extra_is_round_trip";
    public static final String EXTRA_IS_GO_WITH_RETURN = "extra_is_go_with_return";
    /**
     * Epoch milliseconds of a previously chosen date, highlighted on the calendar; 0 means there
     * is none.
     */
    public static final String EXTRA_LAST_GO = "extra_last_departure";
    public static final String EXTRA_LAST_RETURN = "extra_last_arrival";

    /*****************
     ***** Views *****
     ****************/
    private CalendarPickerView calendarView;

    /********************
     ***** Variables ****
     ********************/
    private Calendar minDate;
    private Calendar maxDate;

    /**
     * Decides which end of the trip is being picked and therefore which result key selectDate
     * writes.
     */
    protected boolean isToGo = true;
    private boolean isRoundTrip;
    /**
     * When true while picking the departure, the window is capped by the return date passed in
     * extra_result_date_return.
     */
    private boolean isGoWithReturn = false;
    private String codeGareDeparture;
    private String codeGareArrival;
    private long lastGo;
    private long lastReturn;


    /********************
     * Life cycle Views *
     *******************/

    @SuppressWarnings({"deprecation", "unchecked"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_date_calendar);

        AccessibilityUtils.disableAccessibility(findViewById(R.id.layoutDays));

        initProgressBar();

        // These defaults apply only when no extras arrive; with extras, a missing station key
        // makes Bundle.getString return null.
        String dateGoString = null;
        String dateReturnString = null;
        codeGareDeparture = "PMO";
        codeGareArrival = "PMO";

        Bundle extras = getIntent().getExtras();
        isRoundTrip = false;
        lastGo = 0;
        lastReturn = 0;

        if (extras != null) {
            if (extras.containsKey("extra_result_date_go"))
                dateGoString = extras.getString("extra_result_date_go");
            if (extras.containsKey("extra_result_date_return"))
                dateReturnString = extras.getString("extra_result_date_return");
            // Defaults to picking the departure when the caller does not say.
            isToGo = extras.getBoolean(EXTRA_IS_TO_GO, true);
            codeGareDeparture = extras.getString(EXTRA_CODE_GARE_DEPARTURE);
            codeGareArrival = extras.getString(EXTRA_CODE_GARE_ARRIVAL);
            isRoundTrip = extras.getBoolean(EXTRA_IS_ROUND_TRIP);
            isGoWithReturn = extras.getBoolean(EXTRA_IS_GO_WITH_RETURN);
            lastGo = extras.getLong(EXTRA_LAST_GO, 0);
            lastReturn = extras.getLong(EXTRA_LAST_RETURN, 0);
        }

        if (isToGo) {
            setupActionBar("MA DATE DE DÉPART");
        } else {
            setupActionBar("MA DATE DE RETOUR");
        }
        ReservationProgressBlock progress = new ReservationProgressBlock(this, (LinearLayout) findViewById(R.id.linearLayoutReservationProgress));
        progress.init(10.f);
        //Set Dates

        if (isToGo) {
            minDate = DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE);

            // With a return already chosen on day R, maxDate becomes R+1; because maxDate's own
            // day is excluded, R is the last day offered.
            if (!isGoWithReturn) {
                maxDate = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                // A free departure window reaches ten months ahead.
                maxDate.add(Calendar.MONTH, 10);
            } else {
                maxDate = DateUtils.stringToCalendar(dateReturnString, "yyyy-MM-dd", DateUtils.TIME_ZONE_FRANCE);
                maxDate.add(Calendar.DATE, 1);
            }
        } else {
            maxDate = DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE);
            maxDate.add(Calendar.MONTH, 10);

            // The return window starts at the departure date only when that date is later than
            // today, otherwise at today.
            if (dateGoString != null && DateUtils.stringToCalendar(dateGoString, "yyyy-MM-dd", DateUtils.TIME_ZONE_FRANCE).getTimeInMillis() > DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis()) {
                minDate = DateUtils.stringToCalendar(dateGoString, "yyyy-MM-dd", DateUtils.TIME_ZONE_FRANCE);
            } else {
                minDate = DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE);
            }
        }

        // With no earlier departure given, the window start is marked instead.
        if (lastGo == 0)
            lastGo = minDate.getTimeInMillis();

        // A one-way trip clears any return mark; for a round trip the return is pulled up to the
        // departure, e.g. lastGo 5000 and lastReturn 3000 give lastReturn 5000.
        if (!isRoundTrip) {
            lastReturn = 0;
        } else if (lastGo > lastReturn) {
            lastReturn = lastGo;
        }

        List<Date> disabledDays = new ArrayList<>();

        // Cloned so that stepping through the days does not move minDate.
        Calendar currentDay = (Calendar) minDate.clone();
        long currentDate = currentDay.getTimeInMillis();
        // Steps calendar days in minDate's time zone and stops at maxDate's France day. Example: minDate
        // on day N and maxDate on day N+3 yields three dates, N to N+2, and maxDate's day is
        // excluded. These dates are highlighted until loadView replaces them with the service's
        // dates.
        while (currentDate < maxDate.getTimeInMillis() && !DateUtils.sameDay(new Date(currentDate), maxDate.getTime(), DateUtils.TIME_ZONE_FRANCE)) {
            disabledDays.add(new Date(currentDate));
            currentDay.add(Calendar.DATE, 1);
            currentDate = currentDay.getTimeInMillis();
        }

        calendarView = (CalendarPickerView) findViewById(R.id.calendarView);

        setCalendar(disabledDays);
        // Runs the service call in the background; the calendar is redrawn only when loadView is
        // called.
        setClickable(codeGareDeparture, codeGareArrival, isRoundTrip, maxDate.getTimeInMillis());

    }

    /**
     * Go to the result with the information date retrun or go
     *
     * @param date date of the event
     */
    protected void selectDate(Date date) {
        // Formatted in France time so the string names the same day the calendar showed.
        String dateSelect = DateUtils.dateToString(date, "yyyy-MM-dd", DateUtils.TIME_ZONE_FRANCE);

        Intent returnIntent = new Intent();
        // The key matches what onCreate reads, so the caller can send the result back when it
        // opens this screen again.
        if (isToGo) {
            returnIntent.putExtra("extra_result_date_go", dateSelect);
        } else {
            returnIntent.putExtra("extra_result_date_return", dateSelect);
        }
        setResult(RESULT_OK, returnIntent);
        finishWithAnimation();
    }


    /**
     * Get the date available
     *
     * @param codeGareDeparture Code of the gare departure
     * @param codeGareArrival   Code of the gare arrival
     * @param isRoudTrip        if round trip
     * @param dateMax           max date to display
     */
    private void setClickable(String codeGareDeparture, String codeGareArrival, boolean isRoudTrip, long dateMax) {
        AsyncTaskGetCalendar asyncTaskGetCalendar = new AsyncTaskGetCalendar(this, this);
        asyncTaskGetCalendar.execute(new GetCalendarSendDTO(codeGareDeparture, codeGareArrival, isRoudTrip));
    }

    /**
     * callback when service completed
     *
     * @param object result of the service
     */
    @Override
    public void loadView(Object object) {

        // A null result leaves the first calendar, where every day is highlighted, in place.
        GetCalendarDTO calendarDTO = (GetCalendarDTO) object;

        List<Date> dateAvailable = new ArrayList<>();
        if (calendarDTO != null) {
            for (OutWardJourneyDTO outWardJourneyDTO : calendarDTO.getOutWardJourneys()) {
                // Departure dates arrive in seconds and are multiplied by 1000 to get the
                // milliseconds that Date expects.
                Date availableDate = new Date(outWardJourneyDTO.getDepartureDate().longValue() * 1000);
                // The strict comparison drops a departure equal to minDate itself and anything
                // earlier; dates from maxDate on are outside the calendar's range.
                if (minDate != null && minDate.getTime().getTime() < availableDate.getTime() && availableDate.getTime() < maxDate.getTimeInMillis()) {
                    dateAvailable.add(availableDate);
                }
            }
            // Runs even when nothing qualifies; the calendar is then redrawn with only the lastGo
            // and lastReturn marks.
            setCalendar(dateAvailable);
        }
    }

    /**
     * display the calendar
     *
     * @param dateAvailable the date that can be selected
     */
    @SuppressWarnings("deprecation")
    private void setCalendar(List<Date> dateAvailable) {

        // SINGLE mode keeps at most one selected date, which is the one selectDate reads.
        calendarView.init(minDate.getTime(), maxDate.getTime())
                .inMode(CalendarPickerView.SelectionMode.SINGLE);
        // The lower bound is inclusive here, unlike the strict check in loadView, so a mark
        // exactly at minDate still shows; a lastReturn of 0 falls before minDate and is skipped.
        for (long marked : new long[]{lastGo, lastReturn}) {
            if (marked >= minDate.getTimeInMillis() && marked < maxDate.getTimeInMillis()) {
                calendarView.highlightDates(java.util.Collections.singletonList(new Date(marked)));
            }
        }

        // An empty list skips the extra highlight call.
        if (dateAvailable.size() > 0) {
            calendarView.highlightDates(dateAvailable);
        }

        calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date newValue) {
                // Passes the picker's current selection to selectDate, which ends this activity.
                selectDate(calendarView.getSelectedDate());
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
    }
}
