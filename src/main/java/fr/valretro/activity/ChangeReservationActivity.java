/*
 * Lets the user edit the stations and dates of an existing reservation, then search again with
 * them. onCreate binds the reservation layout and hides the round-trip choice and the passenger
 * picker. It wires listeners that open the station and date pickers with request code 1, then
 * calls loadReservationSearch to fill the fields from the ReservationSearch extra and the stored
 * Trajet. Picker results come back through onActivityResult, which updates the shared station code
 * and name pairs and the date calendars, then re-colours the search button. The search button
 * copies those fields into reservationSearch, limited by the change type, and hands it to
 * ChangeResultSearchActivity.
 */
package fr.valretro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.model.dao.StationProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.Trajet;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;

import java.util.Calendar;
import java.util.Date;

public class ChangeReservationActivity extends GenericBackActivity {

    /**
     * Read from the EXTRA_RESERVATION_SEARCH extra in onCreate, so the activity must be started
     * with that extra; loadReservationSearch and the date listeners read it without a null check,
     * and openResultSearch writes the edited stations and dates back into it before forwarding it.
     */
    protected ReservationSearch reservationSearch;

    /**
     * Result keys are the ones onActivityResult looks for to tell which picker answered;
     * EXTRA_RESERVATION_SEARCH is used both to read the incoming search and to send the edited one
     * on.
     */
    public static final String EXTRA_RESULT_DESTINATION_DEPARTURE = "extra_result_destination_departure";
    public static final String EXTRA_RESULT_STATION_DEPARTURE = "extra_result_station_departure";
    public static final String EXTRA_RESULT_DESTINATION_ARRIVAL = "extra_result_destination_arrival";
    public static final String EXTRA_RESULT_STATION_ARRIVAL = "extra_result_station_arrival";
    public static final String EXTRA_RESULT_DATE_GO = "extra_result_date_go";
    public static final String EXTRA_RESULT_DATE_RETURN = "extra_result_date_return";
    public static final String EXTRA_RESERVATION_SEARCH = "extra_reservation_search";

    private TextView textViewReservationDepart;
    private TextView textViewReservationArrivee;
    private TextView textViewReservationDateAller;
    private TextView textViewReservationDayAller;
    private TextView textViewReservationYearAller;
    private TextView textViewReservationDateRetour;
    private TextView textViewReservationDayRetour;
    private TextView textViewReservationYearRetour;
    private Button buttonReservationSearch;
    /**
     * Starts true but loadReservationSearch overwrites it with whether the search has a return
     * date above 0; it is sent to the date pickers and decides whether a later go date pushes the
     * return date forward.
     */
    private boolean isAllerRetour = true;
    /**
     * Passenger counts are copied from reservationSearch in loadReservationSearch; nbBabies is
     * only ever read here, and the sum of the three must be at least 1 for checkReservationIsReady
     * to pass.
     */
    private int nbAdults = 1;
    private int nbKids = 0;
    private int nbBabies = 0;
    /**
     * Millisecond copies of the shown go and return dates, written only by setDateTextView and
     * sent to DateCalendarActivity as extra_last_departure and extra_last_arrival.
     */
    private long dateDeparture;
    private long dateArrival;

    /**
     * Each end of the leg is kept as a code and display name pair; the codes are what
     * checkReservationIsReady tests, and the code "PAR" is treated specially by the station
     * pairing in onActivityResult.
     */
    private String codeStationDeparture;
    private String stationDeparture;
    private String codeStationArrival;
    private String stationArrival;

    /**
     * Calendars behind the two date rows; both start at the current French day and are replaced by
     * the stored dates or by picker results.
     */
    private Calendar dateGo;
    private Calendar dateReturn;

    /*****************************************************
     *                  LIFECYCLE METHODS                *
     *****************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set content view
        setContentView(R.layout.fragment_reservation);

        // Init progress block
        new ReservationProgressBlock(this, (LinearLayout) findViewById(R.id.linearLayoutReservationProgress)).init(10.0f);

        // Get search from intent
        reservationSearch = (ReservationSearch) getIntent().getExtras().getSerializable(EXTRA_RESERVATION_SEARCH);

        setupActionBar("JE CHANGE MA RESERVATION");

        // Both sections are hidden, so trip shape and passenger counts come only from
        // reservationSearch, not from user input.
        findViewById(R.id.linearLayoutReservationChoiceGoReturn).setVisibility(View.GONE);
        findViewById(R.id.linearLayoutPickerPassenger).setVisibility(View.GONE);

        // Opens the station list for the departure end; the current arrival code, if any, goes
        // along as extra_select_code_destination, and the answer comes back to onActivityResult
        // under request code 1.
        View.OnClickListener departureClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentChoiceDeparture = new Intent(ChangeReservationActivity.this, ChoiceDestinationActivity.class);
                intentChoiceDeparture.putExtra("extra_is_to_go", true);
                if (codeStationArrival != null) {
                    intentChoiceDeparture.putExtra("extra_select_code_destination", codeStationArrival);
                }
                startActivityForResult(intentChoiceDeparture, 1);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_up_out);
            }
        };
        textViewReservationDepart = (TextView) findViewById(R.id.textViewReservationDepart);
        // The whole row is clickable, not only the text view bound just above.
        findViewById(R.id.linearLayoutReservationDepart).setOnClickListener(departureClickListener);

        View.OnClickListener arrivalClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentChoiceArrival = new Intent(ChangeReservationActivity.this, ChoiceDestinationActivity.class);
                intentChoiceArrival.putExtra("extra_is_to_go", false);
                if (codeStationDeparture != null) {
                    intentChoiceArrival.putExtra("extra_select_code_destination", codeStationDeparture);
                }
                startActivityForResult(intentChoiceArrival, 1);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_up_out);
            }
        };
        textViewReservationArrivee = (TextView) findViewById(R.id.textViewReservationArrivee);
        findViewById(R.id.linearLayoutReservationArrivee).setOnClickListener(arrivalClickListener);

        // Swaps the two ends: labels are set first from the old values, null or empty names
        // falling back to the default prompts, then both the name and code pairs are exchanged.
        // For example, departure Lille and arrival Paris become departure Paris and arrival Lille.
        // The button is not re-coloured because checkReservationIsReady tests both codes alike, so
        // a swap cannot change readiness.
        findViewById(R.id.imageViewReservationCommuteStation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stationArrival != null && !stationArrival.equals("")) {
                    textViewReservationDepart.setText(stationArrival.toUpperCase());
                } else {
                    textViewReservationDepart.setText(getResources().getString(R.string.choice_depart_station_default));
                }
                if (stationDeparture != null && !stationDeparture.equals("")) {
                    textViewReservationArrivee.setText(stationDeparture.toUpperCase());
                } else {
                    textViewReservationArrivee.setText(getResources().getString(R.string.choice_arrival_station_default));
                }
                // The exchange runs after the labels because the label code above reads the
                // pre-swap values.
                String stationTmp = stationArrival;
                stationArrival = stationDeparture;
                stationDeparture = stationTmp;
                String codeStationTmp = codeStationArrival;
                codeStationArrival = codeStationDeparture;
                codeStationDeparture = codeStationTmp;
            }
        });

        textViewReservationDateAller = (TextView) findViewById(R.id.textViewReservationDateAller);
        textViewReservationDayAller = (TextView) findViewById(R.id.textViewReservationDayAller);
        textViewReservationYearAller = (TextView) findViewById(R.id.textViewReservationYearAller);

        textViewReservationDateRetour = (TextView) findViewById(R.id.textViewReservationDateRetour);
        textViewReservationDayRetour = (TextView) findViewById(R.id.textViewReservationDayRetour);
        textViewReservationYearRetour = (TextView) findViewById(R.id.textViewReservationYearRetour);

        // For 1st call, load current day
        dateGo = DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE);
        // Today's date is only a default; loadReservationSearch replaces it with the stored go
        // date.
        setDateTextView(dateGo, true);

        dateReturn = DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE);
        setDateTextView(dateReturn, false);

        // Opens the go-date calendar only when both codes on reservationSearch are non-null and
        // non-empty; these are the stored codes, not the local fields edited on this screen, which
        // reach reservationSearch only in openResultSearch.
        findViewById(R.id.tableRowReservationDateAller).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (
                    reservationSearch.getCodeStationDeparture() != null &&
                    !reservationSearch.getCodeStationDeparture().equals("") &&
                    reservationSearch.getCodeStationArrival() != null &&
                    !reservationSearch.getCodeStationArrival().equals("")
                    ) {
                    Intent intentDateGoPicker = new Intent(ChangeReservationActivity.this, DateCalendarActivity.class);
                    intentDateGoPicker.putExtra("extra_is_to_go", true);
                    intentDateGoPicker.putExtra("extra_code_gare_departure", reservationSearch.getCodeStationDeparture());
                    intentDateGoPicker.putExtra("extra_code_gare_arrival", reservationSearch.getCodeStationArrival());
                    intentDateGoPicker.putExtra("extra_last_departure", dateDeparture);
                    intentDateGoPicker.putExtra("extra_last_arrival", dateArrival);
                    intentDateGoPicker.putExtra("extra_is_round_trip", isAllerRetour);
                    // True only when the outbound leg of a round trip is being changed.
                    intentDateGoPicker.putExtra("extra_is_go_with_return", reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.ALLER && isAllerRetour);
                    // The current return date is sent as yyyy-MM-dd only when changing the
                    // outbound leg of a booking that has a return date.
                    if (reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.ALLER &&
                            reservationSearch.getDateReturn() > 0 && dateReturn != null) {
                        intentDateGoPicker.putExtra("extra_result_date_return", DateUtils.calendarToString(dateReturn, "yyyy-MM-dd", DateUtils.TIME_ZONE_FRANCE));
                    }
                    startActivityForResult(intentDateGoPicker, 1);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_up_out);
                }
                else {
                    DialogUtils.showDialogError(ChangeReservationActivity.this,
                            new ErrorEntity("Erreur", "Veuillez choisir une gare de départ et une gare d'arrivée."));
                }
            }
        });

        findViewById(R.id.tableRowReservationDateRetour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (
                    reservationSearch.getCodeStationDeparture() != null &&
                    !reservationSearch.getCodeStationDeparture().equals("") &&
                    reservationSearch.getCodeStationArrival() != null &&
                    !reservationSearch.getCodeStationArrival().equals("")
                    ) {
                    Intent intentDateReturnPicker = new Intent(ChangeReservationActivity.this, DateCalendarActivity.class);
                    intentDateReturnPicker.putExtra("extra_is_to_go", false);
                    // Codes are reversed relative to the go picker because the return leg runs
                    // from the booking's arrival back to its departure.
                    intentDateReturnPicker.putExtra("extra_code_gare_departure", reservationSearch.getCodeStationArrival());
                    intentDateReturnPicker.putExtra("extra_code_gare_arrival", reservationSearch.getCodeStationDeparture());
                    intentDateReturnPicker.putExtra("extra_last_departure", dateDeparture);
                    intentDateReturnPicker.putExtra("extra_last_arrival", dateArrival);
                    intentDateReturnPicker.putExtra("extra_is_round_trip", isAllerRetour);
                    // The current go date goes along as yyyy-MM-dd so the return calendar receives
                    // it.
                    if (dateGo != null) {
                        intentDateReturnPicker.putExtra("extra_result_date_go", DateUtils.calendarToString(dateGo, "yyyy-MM-dd", DateUtils.TIME_ZONE_FRANCE));
                    }
                    startActivityForResult(intentDateReturnPicker, 1);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_up_out);
                }
                else {
                    DialogUtils.showDialogError(ChangeReservationActivity.this,
                            new ErrorEntity("Erreur", "Veuillez choisir une gare de départ et une gare d'arrivée."));
                }
            }
        });

        buttonReservationSearch = (Button) findViewById(R.id.buttonReservationSearch);
        buttonReservationSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing does nothing unless the minimum fields are set; the pink or blank
                // background from checkButtonReservation shows the same condition.
                if (checkReservationIsReady())
                    openResultSearch();
            }
        });

        // Runs last because it writes into the text views and date rows bound above and replaces
        // the default today dates.
        loadReservationSearch();
    }

    /**
     * Permits to load informations from BDD in order to inflate views.
     */
    private void loadReservationSearch() {
        // Change type is compared through getValue; the result selects which stored Trajet
        // TrajetProcessor.get returns for the record locator.
        boolean isJustReturnChange = reservationSearch.getEnumTravelChangementType().getValue() == EnumTravelChangementType.RETOUR.getValue();
        Trajet trajet = TrajetProcessor.get(this, reservationSearch.getRecordLocator(), isJustReturnChange);

        // For a return-only change the leg runs from the booking's arrival to its departure, so
        // the code and name pairs are loaded reversed.
        if (reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.RETOUR) {
            codeStationDeparture = reservationSearch.getCodeStationArrival();
            stationDeparture = reservationSearch.getStationArrival();
            codeStationArrival = reservationSearch.getCodeStationDeparture();
            stationArrival = reservationSearch.getStationDeparture();
        }
        else {
            codeStationDeparture = reservationSearch.getCodeStationDeparture();
            stationDeparture = reservationSearch.getStationDeparture();
            codeStationArrival = reservationSearch.getCodeStationArrival();
            stationArrival = reservationSearch.getStationArrival();
        }
        // A booking counts as round trip exactly when its return date is above 0.
        isAllerRetour = reservationSearch.getDateReturn() > 0;
        // With a connection, the end that is not Paris is replaced by the connecting station: from
        // Paris the arrival becomes the connection, otherwise the departure does, its code looked
        // up from the station label through StationProcessor.getFromLibelle.
        if (trajet != null && trajet.isWithCorrespondance()) {
            if (trajet.isFromParis()) {
                stationArrival = trajet.getGareCorrespondance();
                codeStationArrival = StationProcessor.getFromLibelle(this, stationArrival).getCode();
            }
            else {
                stationDeparture = trajet.getGareCorrespondance();
                codeStationDeparture = StationProcessor.getFromLibelle(this, stationDeparture).getCode();
            }
        }
        // For RETOUR this rebinds the label fields to the opposite views and swaps the pairs back,
        // so the labels below land on the reversed views.
        if (isJustReturnChange) {
            displayForReturnChange();
        }
        nbAdults = reservationSearch.getNbAdults();
        nbKids = reservationSearch.getNbKids();
        // The stored go date always replaces the default; the return date replaces it only when
        // above 0, otherwise today's default stays shown.
        dateGo = DateUtils.dateToCalendar(new Date(reservationSearch.getDateGo()));
        setDateTextView(dateGo, true);
        if (reservationSearch.getDateReturn() > 0) {
            dateReturn = DateUtils.dateToCalendar(new Date(reservationSearch.getDateReturn()));
            setDateTextView(dateReturn, false);
        }
        // Trick : replace Montparnasse,Gare du Nord ... by PARIS ...
        if (stationDeparture.toUpperCase().contains("PARIS"))
            textViewReservationDepart.setText("Paris toutes gares".toUpperCase());
        else
            textViewReservationDepart.setText(stationDeparture.toUpperCase());

        // Any station name containing PARIS is shown as PARIS TOUTES GARES, as done for departure
        // just above; only the label changes, not the stored name or code.
        if (stationArrival.toUpperCase().contains("PARIS"))
            textViewReservationArrivee.setText("Paris toutes gares".toUpperCase());
        else
            textViewReservationArrivee.setText(stationArrival.toUpperCase());

        // Only the row for the leg being changed is shown; ALLER_RETOUR shows both and also marks
        // the search as going out via setToGo(true).
        if (reservationSearch.getEnumTravelChangementType().getValue() == EnumTravelChangementType.ALLER.getValue()) {
            findViewById(R.id.tableRowReservationDateAller).setVisibility(View.VISIBLE);
            findViewById(R.id.tableRowReservationDateRetour).setVisibility(View.GONE);
        }
        else if (reservationSearch.getEnumTravelChangementType().getValue() == EnumTravelChangementType.RETOUR.getValue()) {
            findViewById(R.id.tableRowReservationDateAller).setVisibility(View.GONE);
            findViewById(R.id.tableRowReservationDateRetour).setVisibility(View.VISIBLE);
        }
        else if (reservationSearch.getEnumTravelChangementType().getValue() == EnumTravelChangementType.ALLER_RETOUR.getValue()) {
            findViewById(R.id.tableRowReservationDateAller).setVisibility(View.VISIBLE);
            findViewById(R.id.tableRowReservationDateRetour).setVisibility(View.VISIBLE);
            reservationSearch.setToGo(true);
        }
        // Colours the search button for the freshly loaded stations and counts.
        checkButtonReservation();
    }

    /**
     * Formats the calendar in the French time zone into three labels: day and month upper-cased,
     * weekday with only its first letter capitalised (a weekday formatted as "monday" becomes
     * "Monday"), and year. It also records the instant in dateDeparture or dateArrival, so every
     * date shown also updates the value sent to the calendars. The weekday string must not be
     * empty for the substring calls.
     */
    private void setDateTextView(Calendar calendar, boolean isToGo) {
        String date = DateUtils.calendarToString(calendar, "dd MMM", DateUtils.TIME_ZONE_FRANCE).toUpperCase();
        String dayLetter = DateUtils.calendarToString(calendar, "EEEE", DateUtils.TIME_ZONE_FRANCE);
        String day = dayLetter.substring(0, 1).toUpperCase() + dayLetter.substring(1);
        String year = DateUtils.calendarToString(calendar, "yyyy", DateUtils.TIME_ZONE_FRANCE);
        if (isToGo) {
            dateDeparture = calendar.getTimeInMillis();
            textViewReservationDateAller.setText(date);
            textViewReservationDayAller.setText(day);
            textViewReservationYearAller.setText(year);
        }
        else {
            dateArrival = calendar.getTimeInMillis();
            textViewReservationDateRetour.setText(date);
            textViewReservationDayRetour.setText(day);
            textViewReservationYearRetour.setText(year);
        }
    }

    /**
     * Pink background when the search can run, blank otherwise; called after loading and after
     * each station result.
     */
    private void checkButtonReservation() {
        if (checkReservationIsReady())
            buttonReservationSearch.setBackgroundResource(R.drawable.ic_btn_pink);
        else
            buttonReservationSearch.setBackgroundResource(R.drawable.ic_btn_blank);
    }

    /**
     * Ready when both station codes are non-null and at least one passenger is counted; names and
     * dates are not checked. With the defaults, 1 adult plus 0 kids plus 0 babies gives 1, which
     * passes.
     */
    private boolean checkReservationIsReady() {
        return !(codeStationDeparture == null || codeStationArrival == null || nbAdults + nbKids + nbBabies < 1);
    }

    /**
     * Copies the edited stations into reservationSearch, adds only the dates that belong to the
     * leg being changed, logs a statistics event and opens ChangeResultSearchActivity with the
     * updated search.
     */
    private void openResultSearch() {
        // Send a statistics event
        EngagementAgent.getInstance(this).sendEvent("classique_recherche", null);

        Intent intentCheck = new Intent(this, ChangeResultSearchActivity.class);
        long selectDateGo;
        // When the go date equals DateUtils.getCurrentDayDate, the value from
        // DateUtils.getCurrentDate is sent instead; any other day keeps the calendar's own
        // milliseconds.
        if (dateGo.getTimeInMillis() == DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis())
            selectDateGo = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
        else
            selectDateGo = dateGo.getTimeInMillis();

        // Stations are written for every change type, while the dates below depend on it.
        reservationSearch.setStationDeparture(stationDeparture);
        reservationSearch.setStationArrival(stationArrival);
        reservationSearch.setCodeStationDeparture(codeStationDeparture);
        reservationSearch.setCodeStationArrival(codeStationArrival);

        // Go date is written only for ALLER and ALLER_RETOUR, the return date only for RETOUR and
        // ALLER_RETOUR, so an unchanged leg keeps its stored date; a null dateReturn is sent as 0.
        if (reservationSearch.getEnumTravelChangementType().getValue() == EnumTravelChangementType.ALLER.getValue() ||
                reservationSearch.getEnumTravelChangementType().getValue() == EnumTravelChangementType.ALLER_RETOUR.getValue()) {
            reservationSearch.setDateGo(selectDateGo);
        }
        if (reservationSearch.getEnumTravelChangementType().getValue() == EnumTravelChangementType.RETOUR.getValue() ||
                reservationSearch.getEnumTravelChangementType().getValue() == EnumTravelChangementType.ALLER_RETOUR.getValue()) {
            reservationSearch.setDateReturn(dateReturn != null ? dateReturn.getTimeInMillis() : 0);
        }
        // The whole ReservationSearch travels as a Serializable extra under the same key this
        // activity reads in onCreate.
        intentCheck.putExtra(EXTRA_RESERVATION_SEARCH, reservationSearch);
        ActivityAnimationUtils.start(this, intentCheck);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every picker uses request code 1, so the branch is picked by which result key is
        // present, tested in order: go date, return date, departure station, arrival station.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data.getExtras().containsKey(EXTRA_RESULT_DATE_GO)) {
                String dateGoString = data.getStringExtra(EXTRA_RESULT_DATE_GO);
                dateGo = DateUtils.stringToCalendar(dateGoString, "yyyy-MM-dd", DateUtils.TIME_ZONE_FRANCE);
                setDateTextView(dateGo, true);

                // For a round trip, a go date later than the return date moves the return to the
                // same instant; for example go on the 12th and return on the 10th leaves both on
                // the 12th.
                if (isAllerRetour && dateGo.getTimeInMillis() > dateReturn.getTimeInMillis()) {
                    // Permet de mettre à jour une date de retour modifié dans le calendendrier
                    dateReturn = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
                    // Only the time is taken from dateGo; the Calendar object itself comes from
                    // DateUtils.getCurrentDate.
                    dateReturn.setTimeInMillis(dateGo.getTimeInMillis());
                    setDateTextView(dateReturn, false);
                }
            }
            else if (data.getExtras().containsKey(EXTRA_RESULT_DATE_RETURN)) {
                String dateReturnString = data.getStringExtra(EXTRA_RESULT_DATE_RETURN);
                dateReturn = DateUtils.stringToCalendar(dateReturnString, "yyyy-MM-dd", DateUtils.TIME_ZONE_FRANCE);
                setDateTextView(dateReturn, false);
            }
            else if (data.getExtras().containsKey(EXTRA_RESULT_DESTINATION_DEPARTURE) && data.getExtras().containsKey(EXTRA_RESULT_STATION_DEPARTURE)) {
                stationDeparture = data.getStringExtra(EXTRA_RESULT_DESTINATION_DEPARTURE);
                codeStationDeparture = data.getStringExtra(EXTRA_RESULT_STATION_DEPARTURE);
                textViewReservationDepart.setText(stationDeparture.toUpperCase());

                // One end must be Paris: picking a non-Paris departure forces the arrival to
                // "Paris toutes gares" with code PAR, and picking PAR while the arrival is also
                // PAR clears the arrival to its default prompt with null name and code, which
                // makes the button blank.
                if (codeStationDeparture.equals("PAR")) {
                    if (codeStationArrival != null && codeStationArrival.equals("PAR")) {
                        textViewReservationArrivee.setText(getResources().getString(R.string.choice_arrival_station_default));
                        stationArrival = null;
                        codeStationArrival = null;
                    }
                }
                else {
                    stationArrival = "Paris toutes gares";
                    codeStationArrival = "PAR";
                    textViewReservationArrivee.setText(stationArrival.toUpperCase());
                }
                // Re-colours the button because the codes may have changed or been cleared.
                checkButtonReservation();
            }
            else if (data.getExtras().containsKey(EXTRA_RESULT_DESTINATION_ARRIVAL) && data.getExtras().containsKey(EXTRA_RESULT_STATION_ARRIVAL)) {
                stationArrival = data.getStringExtra(EXTRA_RESULT_DESTINATION_ARRIVAL);
                codeStationArrival = data.getStringExtra(EXTRA_RESULT_STATION_ARRIVAL);
                textViewReservationArrivee.setText(stationArrival.toUpperCase());

                // Same pairing rule as for the departure, mirrored: a non-Paris arrival forces the
                // departure to Paris, and PAR on both ends clears the departure.
                if (codeStationArrival.equals("PAR")) {
                    if (codeStationDeparture != null && codeStationDeparture.equals("PAR")) {
                        textViewReservationDepart.setText(getResources().getString(R.string.choice_depart_station_default));
                        stationDeparture = null;
                        codeStationDeparture = null;
                    }
                }
                else {
                    stationDeparture = "Paris toutes gares";
                    codeStationDeparture = "PAR";
                    textViewReservationDepart.setText(stationDeparture.toUpperCase());
                }
                checkButtonReservation();
            }
        }
    }

    /**
     * For RETOUR only, the departure label field is pointed at the arrival view and the reverse,
     * listeners are put on the text views themselves, and the code and name pairs are swapped.
     * Combined with the reversal at the start of loadReservationSearch, the fields return to the
     * booking's own orientation while the on-screen departure view shows the booking's arrival
     * station (before any connection replacement).
     */
    private void displayForReturnChange() {
        if (reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.RETOUR) {
            textViewReservationDepart = (TextView) findViewById(R.id.textViewReservationArrivee);
            textViewReservationDepart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentChoiceArrival = new Intent(ChangeReservationActivity.this, ChoiceDestinationActivity.class);
                    intentChoiceArrival.putExtra("extra_is_to_go", false);
                    if (codeStationDeparture != null) {
                        intentChoiceArrival.putExtra("extra_select_code_destination", codeStationDeparture);
                    }
                    startActivityForResult(intentChoiceArrival, 1);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_up_out);
                }
            });
            textViewReservationArrivee = (TextView) findViewById(R.id.textViewReservationDepart);
            textViewReservationArrivee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentChoiceDeparture = new Intent(ChangeReservationActivity.this, ChoiceDestinationActivity.class);
                    intentChoiceDeparture.putExtra("extra_is_to_go", true);
                    if (codeStationArrival != null) {
                        intentChoiceDeparture.putExtra("extra_select_code_destination", codeStationArrival);
                    }
                    startActivityForResult(intentChoiceDeparture, 1);
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_up_out);
                }
            });
            String tmp = codeStationArrival;
            codeStationArrival = codeStationDeparture;
            codeStationDeparture = tmp;

            tmp = stationArrival;
            stationArrival = stationDeparture;
            stationDeparture = tmp;
        }
    }
}
