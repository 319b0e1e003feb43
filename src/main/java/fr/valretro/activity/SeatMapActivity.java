/*
 * Shows a train's seat map so each passenger of a booking can move to another seat, on the
 * outbound trip and, when there is one, the return trip. On creation it turns the booking's seat
 * placements into a sorted passenger strip and fetches seat availability. The web-service callback
 * loadView stores that reply and calls selectSeatPlacement, which derives the current class, car
 * and deck and rebuilds the car list and seat grid. The fields currentCompartmentDesignator,
 * currentDeck and currentClass hold what is on screen; the list and deck callbacks update them,
 * and then selectSeatCompartment redraws the grid through loadGridSeat. Tapping a free seat and
 * confirming sends a seat assignment, and its reply updates the search, writes seats to the local
 * database and restarts the cycle from initSeatPlacement. Leaving either returns the search to the
 * caller or, after sale, saves it.
 */
package fr.valretro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.atinternet.tracker.Tracker;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.adapter.ListAdapterCompartmentSeatMap;
import fr.valretro.adapter.SeatMapAdapter;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.enumeration.EnumAmbianceProperty;
import fr.valretro.enumeration.EnumPassengerType;
import fr.valretro.enumeration.EnumTravelClass;
import fr.valretro.enumeration.EnumWindowProperty;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.listener.ListenerSelectSeatPlacementSeatMap;
import fr.valretro.model.dao.BilletProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.AssignSeatDTO;
import fr.valretro.model.dto.AssignSeatSendDTO;
import fr.valretro.model.dto.CompartmentInfoDTO;
import fr.valretro.model.dto.EquipmentConfigurationDTO;
import fr.valretro.model.dto.ManualSeatPreferenceDTO;
import fr.valretro.model.dto.SeatAvailabiltyDTO;
import fr.valretro.model.dto.SeatDTO;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.dto.SeatPreferenceDTO;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.SeatPlacement;
import fr.valretro.model.entity.Trajet;
import fr.valretro.rest.asynctask.AsyncTaskAssignSeat;
import fr.valretro.rest.asynctask.AsyncTaskGetSeatAvailabilty;
import fr.valretro.utility.ButtonUtils;
import fr.valretro.utility.CustomDialogUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.TrajetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * This activity enables the user to choose the seats of the passengers
 */
public class SeatMapActivity extends GenericBackActivity implements ListenerContentWebService, ListenerSelectSeatPlacementSeatMap {

    public static final int KEYCODE_SEATMAP_RESULT = 1;
    /**
     * Intent extra keys read in getExtras. A missing animal count reads as 0, and both counts feed
     * the pet rule in the seat tap handler. The mere presence of the warning key turns on the
     * access-reservation button.
     */
    public static final String EXTRA_NB_ANIMALS_GO = "extra_nb_animals_go";
    public static final String EXTRA_NB_ANIMALS_RETURN = "extra_nb_animals_return";
    public static final String EXTRA_SHOW_WARNING = "extra_show_warning";
    public static final String EXTRA_RESERVATION_SEARCH = "extra_reservation_search";

    private Activity activity;

    private ScrollView scrollViewSeatMap;
    private GridLayout gridLayoutSeatMap;

    private LinearLayout linearLayoutSeatMapCurrentInformation;
    private LinearLayout linearLayoutSeatMapFooterSalleHaute;
    private LinearLayout linearLayoutSeatMapSalles;
    private LinearLayout linearLayoutSeatMapContentScrollView;

    private ImageView imageViewSeatMapIsFull;
    private RelativeLayout relativeLayoutSeatMapSalleHaute;
    private RelativeLayout relativeLayoutSeatMapSalleBasse;
    private View viewFooterSalleHaute;
    private View viewFooterSalleBasse;
    private TextView textViewSeatMapSalleHaute;
    private TextView textViewSeatMapSalleBasse;
    private TextView textViewAccessReservation;

    private LinearLayout linearLayoutSeatMapVoiture;
    private TextView textViewSeatMapCurrentNumVoiture;
    private TextView textViewSeatMapCurrentAmbiance;
    private TextView textViewSeatMapCurrentClasseNum;
    private TextView textViewSeatMapCurrentClasseExtension;
    private ImageView imageViewSeatMapCurrentDeckLevel;

    private RecyclerView recyclerView;

    private ListView listViewSeatMapCompartment;
    private ViewGroup footerListViewSeatMapCompartment;

    /**
     * Only one of these two task fields is set while its reply is pending. loadView uses whichever
     * is set to tell the replies apart, then clears it.
     */
    private AsyncTaskGetSeatAvailabilty asyncTaskGetSeatAvailability;
    private AsyncTaskAssignSeat asyncTaskAssignSeat;

    private ReservationSearch reservationSearch;
    /**
     * Passengers of both directions in one list, outbound first once sortSeatPlacementList has
     * run; positionSeatPlacement indexes into it.
     */
    private List<SeatPlacement> listSeatPlacement;
    /**
     * Computed from the old reservation in initSeatPlacement; it decides both the colour of the
     * access-reservation button and whether a tap on it does anything.
     */
    private boolean allTravelersPlaced;

    /**
     * Latest availability reply. Every map-building method reads it, so none of them may run
     * before loadView has stored it.
     */
    private SeatAvailabiltyDTO seatAvailabilityDTO;

    /**
     * Passenger whose seat is on display, taken from listSeatPlacement at positionSeatPlacement;
     * tap handlers read it at tap time, not when the seat was drawn.
     */
    private SeatPlacement seatPlacement;
    /**
     * Kept across reloads, so after a seat assignment the same passenger stays selected.
     */
    private int positionSeatPlacement = 0;

    /**
     * True only when the passenger already has both a non-zero seat number and a non-zero car
     * number.
     */
    private boolean isTravelerPlaced;

    /**
     * These hold -1 until selectSeatPlacement first runs. Deck 1 is the lower room and deck 2 the
     * upper room, matching the two room tabs.
     */
    private int currentCompartmentDesignator = -1;
    private int currentDeck = -1;
    private int currentClass = -1;
    private int nbAnimalsGo = 0;
    private int nbAnimalsReturn = 0;

    /**
     * Becomes true only when the caller passed the warning extra; it also changes the bottom
     * padding chosen in checkIsWithSalleHaute.
     */
    private boolean showAccessReservationButton = false;

    /**
     * Initialize the view before display it
     * Initialize object and listener
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_map);

        activity = this;

        // Must run first: it reads reservationSearch, which the after-sale check just below and
        // every later step need.
        getExtras();
        setupActionBar("MES PLACES");
        // The progress block appears only in the booking flow, not when an existing booking is
        // changed after sale.
        if(!reservationSearch.isAfterSell()) {
            ReservationProgressBlock reservationProgressBlock = new ReservationProgressBlock(this, (LinearLayout) findViewById(R.id.linearLayoutReservationProgress));
            reservationProgressBlock.init(65f);
        }
        initProgressBar();

        // Views must be looked up before listeners are attached and before initSeatPlacement
        // builds the adapter.
        findViews();

        setSalleHauteClickListener();
        setSalleBasseClickListener();
        setAccessReservationClickListener();

        // Starts the asynchronous load; the map itself is drawn later, from loadView.
        initSeatPlacement();
    }

    /**
     * Get arguments send by the parent activity
     */
    private void getExtras() {
        Bundle extra = getIntent().getExtras();
        // Expects the caller to supply extras holding a serialized search.
        reservationSearch = (ReservationSearch) extra.getSerializable(EXTRA_RESERVATION_SEARCH);
        nbAnimalsGo = extra.getInt(EXTRA_NB_ANIMALS_GO);
        nbAnimalsReturn = extra.getInt(EXTRA_NB_ANIMALS_RETURN);

        // The dialog appears only for a true value, but the button flag is raised whenever the key
        // exists, even when it is false.
        if (extra.containsKey(EXTRA_SHOW_WARNING)) {
            showSeatMapAlert(extra.getBoolean(EXTRA_SHOW_WARNING));
            showAccessReservationButton = true;
        }
    }

    /**
     * Find and Initialize the view
     */
    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        listViewSeatMapCompartment = (ListView) findViewById(R.id.listViewSeatMapCompartment);

        scrollViewSeatMap = (ScrollView) findViewById(R.id.scrollViewSeatMap);
        // The map and header stay hidden until loadView has availability to draw.
        scrollViewSeatMap.setVisibility(View.INVISIBLE);

        gridLayoutSeatMap = (GridLayout) findViewById(R.id.gridLayoutSeatMap);

        linearLayoutSeatMapCurrentInformation = (LinearLayout) findViewById(R.id.linearLayoutSeatMapCurrentInformation);
        linearLayoutSeatMapCurrentInformation.setVisibility(View.INVISIBLE);

        linearLayoutSeatMapFooterSalleHaute = (LinearLayout) findViewById(R.id.linearLayoutSeatMapFooterSalleHaute);

        linearLayoutSeatMapSalles = (LinearLayout) findViewById(R.id.linearLayoutSeatMapSalles);
        linearLayoutSeatMapContentScrollView = (LinearLayout) findViewById(R.id.linearLayoutSeatMapContentScrollView);

        imageViewSeatMapIsFull = (ImageView) findViewById(R.id.imageViewSeatMapIsFull);

        relativeLayoutSeatMapSalleHaute = (RelativeLayout) findViewById(R.id.relativeLayoutSeatMapSalleHaute);
        relativeLayoutSeatMapSalleBasse = (RelativeLayout) findViewById(R.id.relativeLayoutSeatMapSalleBasse);

        viewFooterSalleHaute = findViewById(R.id.viewFooterSalleHaute);
        viewFooterSalleBasse = findViewById(R.id.viewFooterSalleBasse);

        textViewSeatMapSalleHaute = (TextView) findViewById(R.id.textViewSeatMapSalleHaute);
        textViewSeatMapSalleBasse = (TextView) findViewById(R.id.textViewSeatMapSalleBasse);

        textViewAccessReservation = (TextView) findViewById(R.id.textViewAccessReservation);

        linearLayoutSeatMapVoiture = (LinearLayout) findViewById(R.id.linearLayoutSeatMapVoiture);
        textViewSeatMapCurrentNumVoiture = (TextView) findViewById(R.id.textViewSeatMapCurrentNumVoiture);
        textViewSeatMapCurrentAmbiance = (TextView) findViewById(R.id.textViewSeatMapCurrentAmbiance);
        textViewSeatMapCurrentClasseNum = (TextView) findViewById(R.id.textViewSeatMapCurrentClasseNum);
        textViewSeatMapCurrentClasseExtension = (TextView) findViewById(R.id.textViewSeatMapCurrentClasseExtension);
        imageViewSeatMapCurrentDeckLevel = (ImageView) findViewById(R.id.imageViewSeatMapCurrentDeckLevel);
    }

    /**
     * Set on click listener of Salle Haute button
     */
    private void setSalleHauteClickListener() {
        relativeLayoutSeatMapSalleHaute.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Deck 2 is the upper room; selectDeck highlights its tab and redraws the current
                // car's grid on that deck.
                currentDeck = 2;
                selectDeck(currentDeck);
            }

        });
    }

    /**
     * Set on click listener of Salle Basse button
     */
    private void setSalleBasseClickListener() {
        relativeLayoutSeatMapSalleBasse.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Deck 1 is the lower room; same redraw path as the upper tab.
                currentDeck = 1;
                selectDeck(currentDeck);
            }

        });
    }

    /**
     * Set on click listener of Access Reservation button
     */
    private void setAccessReservationClickListener() {
        textViewAccessReservation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button stays clickable but does nothing until every traveller has a seat;
                // refreshAccessReservationButton greys it out in that case.
                if (allTravelersPlaced) {
                    startMyReservationActivity();
                }
            }
        });
    }

    /**
     * Get travelers placed, initialize list of placement and launch web service to get places
     */
    private void initSeatPlacement() {
        // allTravelersPlaced keeps its previous value when there is no old reservation.
        // saveReservation always sets one, so a reload after a seat assignment recomputes it.
        if(reservationSearch.getOldReservation()!=null)
            allTravelersPlaced = TrajetUtils.areSeatsDefined(reservationSearch.getOldReservation());

        // The list is rebuilt from scratch on every call, including each reload after a seat
        // assignment.
        listSeatPlacement = new ArrayList<>();

        // After sale, the travel class comes from each placement DTO. In the booking flow
        // getTravelClass reads it from the selected prices instead, so the shorter constructor is
        // used there.
        if(reservationSearch.isAfterSell()) {
            if(reservationSearch.getListSeatPlacementGo() != null) {
                // Outbound entries are flagged toGo true.
                for (SeatPlacementDTO seatPlacementDTO : reservationSearch.getListSeatPlacementGo()) {
                    listSeatPlacement.add(new SeatPlacement(seatPlacementDTO.getPassengerNumber(),
                            EnumPassengerType.getByValue(seatPlacementDTO.getPassengerType()),
                            seatPlacementDTO.getDeckLevel(),
                            seatPlacementDTO.getSeatNumber(),
                            seatPlacementDTO.getVoitureNumber(),
                            EnumAmbianceProperty.getByValue(seatPlacementDTO.getSeatPreference().getAmbiantTag()),
                            true,
                            seatPlacementDTO.getTravelClass()));
                }
            }
            // A zero return date means a one-way trip, so only outbound passengers are listed.
            if (reservationSearch.getDateReturn() != 0) {
                // Return entries are flagged toGo false. This list is read without a null check,
                // so it must exist whenever a return date is set.
                for (SeatPlacementDTO seatPlacementDTO : reservationSearch.getListSeatPlacementReturn()) {
                    listSeatPlacement.add(new SeatPlacement(seatPlacementDTO.getPassengerNumber(),
                            EnumPassengerType.getByValue(seatPlacementDTO.getPassengerType()),
                            seatPlacementDTO.getDeckLevel(),
                            seatPlacementDTO.getSeatNumber(),
                            seatPlacementDTO.getVoitureNumber(),
                            EnumAmbianceProperty.getByValue(seatPlacementDTO.getSeatPreference().getAmbiantTag()),
                            false,
                            seatPlacementDTO.getTravelClass()));
                }
            }
        }
        else {
            if(reservationSearch.getListSeatPlacementGo() != null) {
                for (SeatPlacementDTO seatPlacementDTO : reservationSearch.getListSeatPlacementGo()) {
                    listSeatPlacement.add(new SeatPlacement(seatPlacementDTO.getPassengerNumber(),
                            EnumPassengerType.getByValue(seatPlacementDTO.getPassengerType()),
                            seatPlacementDTO.getDeckLevel(),
                            seatPlacementDTO.getSeatNumber(),
                            seatPlacementDTO.getVoitureNumber(),
                            EnumAmbianceProperty.getByValue(seatPlacementDTO.getSeatPreference().getAmbiantTag()),
                            true));
                }
            }
            if (reservationSearch.getDateReturn() != 0) {
                for (SeatPlacementDTO seatPlacementDTO : reservationSearch.getListSeatPlacementReturn()) {
                    listSeatPlacement.add(new SeatPlacement(seatPlacementDTO.getPassengerNumber(),
                            EnumPassengerType.getByValue(seatPlacementDTO.getPassengerType()),
                            seatPlacementDTO.getDeckLevel(),
                            seatPlacementDTO.getSeatNumber(),
                            seatPlacementDTO.getVoitureNumber(),
                            EnumAmbianceProperty.getByValue(seatPlacementDTO.getSeatPreference().getAmbiantTag()),
                            false));
                }
            }
        }

        // Sorting before the adapter is built keeps adapter positions and positionSeatPlacement
        // aligned with the sorted order.
        sortSeatPlacementList();
        setSeatMapAdapter();
        // Availability is fetched again on every call, and that new reply is what redraws the map
        // with an assigned seat.
        getSeatAvailability();
    }

    /**
     * Sort passengers by type and trip
     */
    private void sortSeatPlacementList(){

        // Outbound placements sort before return ones. Within a direction, equal passenger types
        // compare as equal, and a CHD passenger on the left sorts after a differing type, so
        // children end up after the other passengers. For example, [return X, outbound CHD,
        // outbound X] becomes [outbound X, outbound CHD, return X], where X is a type other than
        // CHD.
        Comparator<SeatPlacement> comparator = new Comparator<SeatPlacement>()
        {
            public int compare(SeatPlacement lhs, SeatPlacement rhs)
            {
                // Starting at -1 is also the result when the left side is a non-CHD type that
                // differs from the right side.
                int result = -1;

                if(lhs.isToGo() && !rhs.isToGo())
                    result = -1;
                else if(!lhs.isToGo() && rhs.isToGo())
                    result = 1;
                else if(lhs.getEnumPassengerType().equals(rhs.getEnumPassengerType()))
                    result = 0;
                else if(lhs.getEnumPassengerType() == EnumPassengerType.CHD)
                    result = 1;

                return result;
            }
        };

        // Collections.sort on a list is stable, so passengers that compare equal keep their input
        // order.
        Collections.sort(listSeatPlacement, comparator);
    }

    /**
     * Set the place adapter
     */
    private void setSeatMapAdapter(){
        // The adapter gets the current position and this activity as its
        // ListenerSelectSeatPlacementSeatMap.
        SeatMapAdapter adapter = new SeatMapAdapter(listSeatPlacement, positionSeatPlacement, this);
        // Passengers are laid out as a horizontal, non-reversed strip.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Launch the web service to get the available places
     */
    private void getSeatAvailability(){
        // loadView hides the progress bar again, either on success or before showing an error
        // dialog.
        progressBarView.setVisibility(View.VISIBLE);
        // The task takes the booking's signature token, and the record locator is its single
        // execute argument.
        asyncTaskGetSeatAvailability = new AsyncTaskGetSeatAvailabilty(this, this, reservationSearch.getSignatureToken());
        asyncTaskGetSeatAvailability.execute(new String[]{reservationSearch.getRecordLocator()});
    }

    /**
     * Set the information relative to the place, class and deck of the selected passenger
     *
     * @param position
     */
    @Override
    public void selectSeatPlacement(int position){
        // Runs after each availability reply from loadView, and through the listener when another
        // passenger is chosen; seatAvailabilityDTO must already be set.
        positionSeatPlacement = position;
        seatPlacement = listSeatPlacement.get(positionSeatPlacement);

        // A zero in either number means the passenger has no seat yet.
        isTravelerPlaced = seatPlacement.getSeatNumber() != 0 && seatPlacement.getVoitureNumber() != 0;
        // Order matters: getCompartment reads both currentClass and isTravelerPlaced, so they must
        // be set before it runs.
        currentClass = getTravelClass();
        currentCompartmentDesignator = getCompartment();
        currentDeck = getDeck();

        showHeader(isTravelerPlaced);

        // Highlights the upper tab for deck 2 and the lower tab for any other value.
        if(currentDeck == 2)
            ButtonUtils.switchButtonLayouts(activity, true, textViewSeatMapSalleHaute, textViewSeatMapSalleBasse, viewFooterSalleHaute, viewFooterSalleBasse);
        else
            ButtonUtils.switchButtonLayouts(activity, false, textViewSeatMapSalleHaute, textViewSeatMapSalleBasse, viewFooterSalleHaute, viewFooterSalleBasse);

        // Also shows or hides the room tabs and sets padding. It runs before the car list is
        // built, because its result sets the footer height there.
        boolean isWithSalleHaute = checkIsWithSalleHaute(seatPlacement.isToGo());
        refreshAccessReservationButton();
        loadSeatCompartment(isWithSalleHaute);
        selectSeatCompartment(currentCompartmentDesignator);

        // Checked once the map is drawn; a full train opens a dialog whose only button leaves the
        // screen.
        checkSeatsAvailability();
    }

    /**
     * Show warning message if the train is full
     */
    private void checkSeatsAvailability() {
        // Without return data, only a full outbound class triggers the dialog. With return data,
        // both the return and the outbound classes must be full. Only the first equipment entry of
        // each direction is read.
        if(seatAvailabilityDTO.getRetourEquipmentInfos() == null) {
            if(seatAvailabilityDTO.getAllerEquipmentInfos() != null && seatAvailabilityDTO.getAllerEquipmentInfos().get(0).isClassFull())
                showTrainIsFull();
        } else {
            if(seatAvailabilityDTO.getRetourEquipmentInfos().get(0).isClassFull()) {
                if(seatAvailabilityDTO.getAllerEquipmentInfos() != null && seatAvailabilityDTO.getAllerEquipmentInfos().get(0).isClassFull())
                    showTrainIsFull();
            }
        }
    }

    /**
     * Show alert dialog to notify users that the train is full
     */
    private void showTrainIsFull(){
        // The dialog's only action calls finishWithAnimation, so the screen returns the search or,
        // after sale, saves before closing.
        DialogUtils.showDialogErrorCustomListener(this, new ErrorEntity(getResources().getString(R.string.info_no_seat_title), getResources().getString(R.string.info_no_seat_message)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithAnimation();
            }
        }, false);
    }

    /**
     * Show or hide the full train icon
     *
     * @param isFull
     */
    private void showSeatMapIsFull(boolean isFull){
        // Exactly one of the full icon and the seat grid is shown; the other is removed from the
        // layout.
        imageViewSeatMapIsFull.setVisibility(isFull ? View.VISIBLE : View.GONE);
        scrollViewSeatMap.setVisibility(!isFull ? View.VISIBLE : View.GONE);
    }

    /**
     * Get the car of the passenger, or if after sale and not placed yet,
     * the first car (the last one in second class)
     *
     * @return the current car number
     */
    private int getCompartment(){
        int compartment;

        // For a passenger with no seat after sale, the first car of that direction's list is used,
        // or the last car for second class. Otherwise the passenger's own car number is returned,
        // which is 0 for an unplaced passenger in the booking flow.
        if (reservationSearch.isAfterSell() && !isTravelerPlaced) {
            List<CompartmentInfoDTO> listCompartmentInfoDTO;
            if (seatPlacement.isToGo())
                listCompartmentInfoDTO = seatAvailabilityDTO.getAllerEquipmentInfos().get(0).getCompartmentInfoList();
            else
                listCompartmentInfoDTO = seatAvailabilityDTO.getRetourEquipmentInfos().get(0).getCompartmentInfoList();
            // Example: designators 1 to 8 in list order with class 2 give index 7 and car 8, while
            // class 1 gives car 1. Designators are parsed as integers, so a non-numeric one
            // throws.
            int pos = (currentClass == 2) ? listCompartmentInfoDTO.size()-1 : 0;
            compartment = Integer.parseInt(listCompartmentInfoDTO.get(pos).getCompartmentDesignator());
        } else
            compartment = seatPlacement.getVoitureNumber();

        return compartment;
    }

    /**
     * Get the deck or the first deck available (if after sale)
     *
     * @return the current deck
     */
    private int getDeck(){
        // After sale, a passenger with no seat starts on deck 1, the lower room; everyone else
        // uses their stored deck level.
        return (reservationSearch.isAfterSell() && !isTravelerPlaced) ? 1 : seatPlacement.getDeckLevel();
    }

    /**
     * Get passenger class
     *
     * @return the current class
     */
    private int getTravelClass(){
        // After sale, the class is stored on the placement; in the booking flow it is the class of
        // the price chosen for the passenger's direction.
        return reservationSearch.isAfterSell() ? seatPlacement.getTravelClass() :
                seatPlacement.isToGo() ?
                        reservationSearch.getTrainDayAvailabilitySelectedToGo().getPriceDayAvailabilityDTOSelected().getTravelClass() :
                        reservationSearch.getTrainDayAvailabilitySelectedToReturn().getPriceDayAvailabilityDTOSelected().getTravelClass();
    }

    /**
     * Set TextView and ImageView content (class, car and deck)
     *
     * @param isVisible
     */
    private void showHeader(boolean isVisible){
        EnumTravelClass enumTravelClass = EnumTravelClass.getByValue(currentClass);
        // Any value other than 1 is shown as second class. The leading comma suits the full header
        // and is stripped below for a passenger with no seat.
        if(enumTravelClass.getValue() == 1) {
            textViewSeatMapCurrentClasseNum.setText(", 1");
            textViewSeatMapCurrentClasseExtension.setText("ère");
        } else {
            textViewSeatMapCurrentClasseNum.setText(", 2");
            textViewSeatMapCurrentClasseExtension.setText("ème");
        }

        if (isVisible) {
            linearLayoutSeatMapVoiture.setVisibility(View.VISIBLE);
            textViewSeatMapCurrentAmbiance.setVisibility(View.VISIBLE);

            // Compares ambiances by numeric value; anything other than ID_ZAP is labelled iDZEN,
            // in purple.
            boolean isIDZAP = seatPlacement.getEnumAmbianceProperty().getValue() == EnumAmbianceProperty.ID_ZAP.getValue();
            textViewSeatMapCurrentNumVoiture.setText(seatPlacement.getVoitureNumber() + "");
            textViewSeatMapCurrentAmbiance.setText(isIDZAP? "iDZAP" : "iDZEN");
            textViewSeatMapCurrentAmbiance.setTextColor(isIDZAP? getResources().getColor(R.color.Pink) : getResources().getColor(R.color.Purple));
            // Up arrow for deck 2, down arrow for any other deck.
            imageViewSeatMapCurrentDeckLevel.setImageDrawable(getResources().getDrawable((seatPlacement.getDeckLevel() == 2) ? R.drawable.ic_arrow_up : R.drawable.ic_arrow_down));
        } else {
            // Removes the comma so a passenger with no seat sees only the class, for example ", 2"
            // becomes "2" followed by "ème".
            textViewSeatMapCurrentClasseNum.setText(textViewSeatMapCurrentClasseNum.getText().toString().replace(", ", ""));
            linearLayoutSeatMapVoiture.setVisibility(View.GONE);
            textViewSeatMapCurrentAmbiance.setVisibility(View.GONE);
        }
    }

    /**
     * Generate the compartment map
     *
     * @param isWithSalleHaute
     */
    public void loadSeatCompartment(boolean isWithSalleHaute) {
        List<CompartmentInfoDTO> listCompartmentInfoDTO;
        // Uses only the first equipment entry of the passenger's direction, and shows the full
        // icon instead of the grid when that class is full.
        if (seatPlacement.isToGo()) {
            listCompartmentInfoDTO = seatAvailabilityDTO.getAllerEquipmentInfos().get(0).getCompartmentInfoList();
            showSeatMapIsFull(seatAvailabilityDTO.getAllerEquipmentInfos().get(0).isClassFull());
        } else {
            listCompartmentInfoDTO = seatAvailabilityDTO.getRetourEquipmentInfos().get(0).getCompartmentInfoList();
            showSeatMapIsFull(seatAvailabilityDTO.getRetourEquipmentInfos().get(0).isClassFull());
        }

        // Groups entries by designator in server order, so a car listed once per deck becomes one
        // key holding both entries. For example, entries 3/deck 1, 3/deck 2 and 4/deck 1 give key
        // 3 with two entries, then key 4 with one.
        LinkedHashMap<String, List<CompartmentInfoDTO>> compartmentMap = new LinkedHashMap<>();
        List<CompartmentInfoDTO> compartments;

        String compartmentNumber;
        for (CompartmentInfoDTO compartmentInfoDTO : listCompartmentInfoDTO) {
            compartmentNumber = compartmentInfoDTO.getCompartmentDesignator();
            if (!compartmentMap.containsKey(compartmentNumber)) {
                compartments = new ArrayList<>();
                compartments.add(compartmentInfoDTO);
                compartmentMap.put(compartmentNumber, compartments);
            } else {
                compartments = compartmentMap.get(compartmentNumber);
                compartments.add(compartmentInfoDTO);
            }
        }

        // The adapter gets the current car and deck to mark the selection, and this activity as
        // its listener for car and deck changes.
        ListAdapterCompartmentSeatMap listAdapterCompartmentSeatMap = new ListAdapterCompartmentSeatMap(this, compartmentMap, currentCompartmentDesignator, currentDeck, this);

        // The footer is added only once; later calls reuse the same view and only resize it.
        if (listViewSeatMapCompartment.getFooterViewsCount() == 0) {
            footerListViewSeatMapCompartment = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_footer_compartment_seat_map, listViewSeatMapCompartment, false);
            listViewSeatMapCompartment.addFooterView(footerListViewSeatMapCompartment, null, false);
        }

        // The footer is taller when the room tabs are shown, 158 dp against 88 dp, converted to
        // pixels for the screen density.
        if (footerListViewSeatMapCompartment != null) {
            RelativeLayout relativeLayoutFooterCompartmentSeatMap = (RelativeLayout) footerListViewSeatMapCompartment.findViewById(R.id.relativeLayoutFooterCompartmentSeatMap);
            ViewGroup.LayoutParams params = relativeLayoutFooterCompartmentSeatMap.getLayoutParams();
            if (isWithSalleHaute) {
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 158, getResources().getDisplayMetrics());
            } else {
                params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 88, getResources().getDisplayMetrics());
            }
            relativeLayoutFooterCompartmentSeatMap.setLayoutParams(params);
        }

        listViewSeatMapCompartment.setAdapter(listAdapterCompartmentSeatMap);
        // Scrolls the list using the designator value as the item position.
        listViewSeatMapCompartment.setSelection(currentCompartmentDesignator);
        // Draws the grid for the current car and deck right after the list is rebuilt.
        selectSeatCompartment(currentCompartmentDesignator);
    }

    /**
     * Generate the place map associated to the selected compartment
     *
     * @param compartmentDesignator
     */
    @Override
    public void selectSeatCompartment(int compartmentDesignator) {
        // Called from the car list, from selectDeck and after the list is rebuilt. It stores the
        // car first so that later deck switches stay on that car.
        currentCompartmentDesignator = compartmentDesignator;

        boolean isCurrentCompartment = false;
        CompartmentInfoDTO compartmentInfoDTO = null;
        List<CompartmentInfoDTO> listCompartmentInfoDTO;

        if (seatPlacement.isToGo())
            listCompartmentInfoDTO = seatAvailabilityDTO.getAllerEquipmentInfos().get(0).getCompartmentInfoList();
        else
            listCompartmentInfoDTO = seatAvailabilityDTO.getRetourEquipmentInfos().get(0).getCompartmentInfoList();

        // Looks for the entry on the current deck whose designator text equals the current car
        // number. The loop never stops early, so a later duplicate wins. With no match the value
        // stays null and the grid is left empty.
        for(int i = 0; i< listCompartmentInfoDTO.size(); i++) {
            if (listCompartmentInfoDTO.get(i).getDeck() == currentDeck && String.valueOf(currentCompartmentDesignator).equals(listCompartmentInfoDTO.get(i).getCompartmentDesignator())) {
                compartmentInfoDTO = listCompartmentInfoDTO.get(i);
            }
        }

        // The car counts as the passenger's own only when both car and deck match; loadGridSeat
        // uses this to highlight the passenger's seat.
        if(seatPlacement.getVoitureNumber() == currentCompartmentDesignator && seatPlacement.getDeckLevel() == currentDeck){
            isCurrentCompartment = true;
        }

        loadGridSeat(compartmentInfoDTO, isCurrentCompartment);
    }

    /**
     * Change the current deck
     *
     * @param deckLevel
     */
    @Override
    public void selectDeck(int deckLevel) {
        // Zero means redraw the current deck without changing it; any other value becomes the new
        // current deck.
        if (deckLevel == 0)
            deckLevel = currentDeck;
        else
            currentDeck = deckLevel;

        boolean isSalleHaute = deckLevel == 2;
        ButtonUtils.switchButtonLayouts(activity, isSalleHaute, textViewSeatMapSalleHaute, textViewSeatMapSalleBasse, viewFooterSalleHaute, viewFooterSalleBasse);
        // The car stays the same; only the grid for the chosen deck is redrawn.
        selectSeatCompartment(currentCompartmentDesignator);
    }

    /**
     * Change the current car
     *
     * @param compartmentDesignator
     */
    @Override
    public void setCurrentCompartmentDesignator(int compartmentDesignator) {
        // Only stores the car; nothing is redrawn until selectSeatCompartment or selectDeck runs.
        currentCompartmentDesignator = compartmentDesignator;
    }

    /**
     * Generate the place map
     *
     * @param compartmentInfoDTO
     * @param isCurrentCompartment
     */
    private void loadGridSeat(CompartmentInfoDTO compartmentInfoDTO, boolean isCurrentCompartment) {
        // Scrolls back to the top so a newly shown car starts at its first rows.
        scrollViewSeatMap.smoothScrollTo(0, 0);

        // Clears the previous car's seats before the new layout is set up.
        gridLayoutSeatMap.removeAllViews();

        int nbColumn = 0;
        // The grid has two columns fewer than the compartment width. A missing compartment or a
        // width under 2 gives 0 columns; a width of 8 gives 6.
        if (compartmentInfoDTO != null && compartmentInfoDTO.getWidth() >= 2) {
            nbColumn = compartmentInfoDTO.getWidth() - 2;
        }
        gridLayoutSeatMap.setColumnCount(nbColumn);

        // No compartment on this deck: leave the map empty
        if (compartmentInfoDTO == null)
            return;

        LayoutInflater inflater = LayoutInflater.from(this);
        View child;
        // Inner width in pixels, without padding; each grid unit is this width divided by the
        // column count.
        int widthGridLayout = gridLayoutSeatMap.getWidth()-gridLayoutSeatMap.getPaddingLeft()-gridLayoutSeatMap.getPaddingRight();

        for (final SeatDTO seatDTO : compartmentInfoDTO.getSeatList()) {
            child = null;

            // Only seat types LS and NS are drawn as seats. GR entries with a known unit id become
            // tables or rooms, and anything else is skipped.
            if (seatDTO.getSeatType().equals("LS") || seatDTO.getSeatType().equals("NS")) {
                child = inflater.inflate(R.layout.layout_seat_for_seat_map, gridLayoutSeatMap, false);

                TextView textViewSeatForSeatMapNum = (TextView) child.findViewById(R.id.textViewSeatForSeatMapNum);
                textViewSeatForSeatMapNum.setText(seatDTO.getSeatDesignator());

                ImageView imageViewSeatForSeatMap = (ImageView) child.findViewById(R.id.imageViewSeatForSeatMap);
                // Availability code 5 is the only one drawn as a free, tappable seat. Every other
                // code is drawn greyed, as the passenger's own seat, or as a companion's seat.
                if (seatDTO.getSeatAvailability() == 5) {
                    // The angle chooses which way the icon faces and which side of the number gets
                    // 7 dp of padding; any other angle keeps the layout defaults.
                    if (seatDTO.getSeatAngle() == 0) {
                        textViewSeatForSeatMapNum.setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()));
                        imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_up_regular));
                    } else if (seatDTO.getSeatAngle() == 90) {
                        textViewSeatForSeatMapNum.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()), 0, 0, 0);
                        imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_right_regular));
                    } else if (seatDTO.getSeatAngle() == 180) {
                        textViewSeatForSeatMapNum.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()), 0, 0);
                        imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_down_regular));
                    } else if (seatDTO.getSeatAngle() == 270) {
                        textViewSeatForSeatMapNum.setPadding(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()), 0);
                        imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_left_regular));
                    }

                    // Tap handler: it checks the pet rule first and asks for confirmation before
                    // any request is sent.
                    child.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            View dialogWarningMessage = LayoutInflater.from(SeatMapActivity.this).inflate(R.layout.dialog_generic, null);
                            // Refuses when the passenger is booked in ID_ZAP, the tapped seat's
                            // ambiance contains ZEN in any case, and animals travel in the
                            // passenger's direction. For example, two outbound animals block every
                            // outbound passenger but no return passenger.
                            if (seatPlacement.getEnumAmbianceProperty() == EnumAmbianceProperty.ID_ZAP &&
                                    seatDTO.getAMBIANCE().toUpperCase().contains("ZEN") &&
                                    (seatPlacement.isToGo() && nbAnimalsGo > 0 ||
                                    !seatPlacement.isToGo() && nbAnimalsReturn > 0)) {
                                DialogUtils.showDialogError(SeatMapActivity.this, new ErrorEntity("Attention", "Vous ne pouvez pas voyager avec un animal de compagnie en iDZEN."));
                            } else {
                                ((TextView) dialogWarningMessage.findViewById(R.id.textViewDialogTitle)).setText("Confirmation");
                                ((TextView) dialogWarningMessage.findViewById(R.id.textViewDialogMessage)).setText("Confirmez-vous votre modification de place?");

                                // Cancel passes no listener, so it only closes the dialog.
                                CustomDialogUtils.showDialog(SeatMapActivity.this, dialogWarningMessage, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Builds one manual preference, for the current passenger
                                        // only. It keeps their ambiance, leaves the window
                                        // preference undefined, and parses the seat and car
                                        // designators as integers.
                                        List<ManualSeatPreferenceDTO> listManualSeatPreference = new ArrayList<>();
                                        listManualSeatPreference.add(new ManualSeatPreferenceDTO(seatPlacement.getPassengerNumber(),
                                                new SeatPreferenceDTO(seatPlacement.getEnumAmbianceProperty().getValue(), EnumWindowProperty.UNDEFINED.getValue()),
                                                Integer.parseInt(seatDTO.getSeatDesignator()),
                                                Integer.parseInt(compartmentInfoDTO.getCompartmentDesignator())));
                                        // The preference goes into the outbound or the return slot
                                        // according to the passenger's direction; the other slot
                                        // stays null.
                                        AssignSeatSendDTO assignSeatSendDTO = new AssignSeatSendDTO(reservationSearch.getRecordLocator(), null, null);
                                        if (seatPlacement.isToGo()) {
                                            assignSeatSendDTO.setAllerManualSeatPreference(listManualSeatPreference);
                                        } else {
                                            assignSeatSendDTO.setRetourManualSeatPreference(listManualSeatPreference);
                                        }

                                        progressBarView.setVisibility(View.VISIBLE);
                                        // Setting this field makes loadView treat the next reply
                                        // as an assignment, since the availability task field is
                                        // null by then.
                                        asyncTaskAssignSeat = new AsyncTaskAssignSeat(SeatMapActivity.this, SeatMapActivity.this, reservationSearch.getSignatureToken());
                                        asyncTaskAssignSeat.execute(assignSeatSendDTO);
                                    }
                                }, "ANNULER", null);
                            }
                        }
                    });
                } else {
                    // The passenger's own seat: same car and deck, and a designator whose text
                    // equals the stored seat number.
                    boolean isCurrentSeat = isCurrentCompartment && seatDTO.getSeatDesignator().equals(String.valueOf(seatPlacement.getSeatNumber()));

                    // The number is greyed by default; below, the passenger's own seat and
                    // companions' seats override this.
                    textViewSeatForSeatMapNum.setTextColor(getResources().getColor(R.color.PurpleDisable));
                    if (seatDTO.getSeatAngle() == 0) {
                        textViewSeatForSeatMapNum.setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()));
                        if (isCurrentSeat)
                            imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_up_selected));
                        else
                            imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_up_disabled));
                    } else if (seatDTO.getSeatAngle() == 90) {
                        textViewSeatForSeatMapNum.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()), 0, 0, 0);
                        if (isCurrentSeat)
                            imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_right_selected));
                        else
                            imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_right_disabled));
                    } else if (seatDTO.getSeatAngle() == 180) {
                        textViewSeatForSeatMapNum.setPadding(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()), 0, 0);
                        if (isCurrentSeat)
                            imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_down_selected));
                        else
                            imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_down_disabled));
                    } else if (seatDTO.getSeatAngle() == 270) {
                        textViewSeatForSeatMapNum.setPadding(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()), 0);
                        if (isCurrentSeat)
                            imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_left_selected));
                        else
                            imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_left_disabled));
                    }

                    if (isCurrentSeat) {
                        textViewSeatForSeatMapNum.setTextColor(getResources().getColor(R.color.White));
                        textViewSeatForSeatMapNum.setTypeface(null, Typeface.BOLD);
                    } else {
                        // Looks for another passenger of the same direction holding this seat,
                        // deck and car. Such a seat gets a pink, bold number and the regular icon.
                        boolean isNotAvailable = true;
                        for(SeatPlacement otherSeatPlacement : listSeatPlacement) {
                            if(String.valueOf(otherSeatPlacement.getSeatNumber()).equals(seatDTO.getSeatDesignator()) &&
                                    seatPlacement.isToGo() == otherSeatPlacement.isToGo() &&
                                    otherSeatPlacement.getDeckLevel() == compartmentInfoDTO.getDeck() &&
                                    String.valueOf(otherSeatPlacement.getVoitureNumber()).equals(compartmentInfoDTO.getCompartmentDesignator())) {
                                isNotAvailable = false;
                                textViewSeatForSeatMapNum.setTextColor(getResources().getColor(R.color.Pink));
                                textViewSeatForSeatMapNum.setTypeface(null, Typeface.BOLD);
                                if (seatDTO.getSeatAngle() == 0) {
                                    imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_up_regular));
                                } else if (seatDTO.getSeatAngle() == 90) {
                                    imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_right_regular));
                                } else if (seatDTO.getSeatAngle() == 180) {
                                    imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_down_regular));
                                } else if (seatDTO.getSeatAngle() == 270) {
                                    imageViewSeatForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_seat_left_regular));
                                }
                            }
                        }

                        // Clears the listener on seats no fellow passenger holds; this branch
                        // never sets one.
                        if(isNotAvailable)
                            child.setOnClickListener(null);
                    }
                }
            } else if (seatDTO.getSeatType().equals("GR") && seatDTO.getGUNITID() != null) {
                // Table ids get the table layout and room ids get the room layout with a matching
                // icon. An unknown id is only logged and not drawn.
                if (seatDTO.getGUNITID().equals("SHTABLE") || seatDTO.getGUNITID().equals("LGTABLER") || seatDTO.getGUNITID().equals("LGTABLEL")) {
                    child = inflater.inflate(R.layout.layout_table_for_seat_map, gridLayoutSeatMap, false);

                } else if (seatDTO.getGUNITID().equals("WCNURPMR") || seatDTO.getGUNITID().equals("TOILETTE") ||
                        seatDTO.getGUNITID().equals("LOCALSUP") || seatDTO.getGUNITID().equals("NURSERY") ||
                        seatDTO.getGUNITID().equals("BAGAGES") || seatDTO.getGUNITID().equals("IDZINC") ||
                        seatDTO.getGUNITID().equals("LEBUREAU") || seatDTO.getGUNITID().equals("WC-PMR") ||
                        seatDTO.getGUNITID().equals("INFO") || seatDTO.getGUNITID().equals("LOCALTEC") ||
                        seatDTO.getGUNITID().equals("VL") || seatDTO.getGUNITID().equals("VELO")) {
                    child = inflater.inflate(R.layout.layout_local_for_seat_map, gridLayoutSeatMap, false);

                    ImageView imageViewLocalForSeatMap = (ImageView) child.findViewById(R.id.imageViewLocalForSeatMap);

                    if (seatDTO.getGUNITID().equals("WCNURPMR")) {
                        imageViewLocalForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ico_wcpmrnur));
                    } else if (seatDTO.getGUNITID().equals("TOILETTE")) {
                        imageViewLocalForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_toilette));
                    } else if (seatDTO.getGUNITID().equals("LOCALSUP")) {
                        imageViewLocalForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_loc_sup));
                    } else if (seatDTO.getGUNITID().equals("NURSERY")) {
                        imageViewLocalForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_nursery));
                    } else if (seatDTO.getGUNITID().equals("BAGAGES")) {
                        imageViewLocalForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_bagages));
                    } else if (seatDTO.getGUNITID().equals("IDZINC")) {
                        imageViewLocalForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ico_zinc));
                    } else if (seatDTO.getGUNITID().equals("LEBUREAU")) {
                        imageViewLocalForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_desk));
                    } else if (seatDTO.getGUNITID().equals("WC-PMR")) {
                        imageViewLocalForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ico_wcpmr));
                    } else if (seatDTO.getGUNITID().equals("INFO")) {
                        imageViewLocalForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_inf));
                    } else if (seatDTO.getGUNITID().equals("LOCALTEC")) {
                        imageViewLocalForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ico_loctech));
                    } else if (seatDTO.getGUNITID().equals("VL") || seatDTO.getGUNITID().equals("VELO")) {
                        imageViewLocalForSeatMap.setImageDrawable(getResources().getDrawable(R.drawable.ic_vi));
                    }
                } else
                    Log.e("", "SeatMap - " + seatDTO.getGUNITID());
            }

            // Each drawn item spans its width and height in square grid units, and its 1-based x
            // and y become 0-based positions. With a 600 px inner width and 6 columns a unit is
            // 100 px, so a seat of width 1 and height 2 at x 3, y 5 is 100 by 200 px in column 2,
            // row 4.
            if (child != null) {
                GridLayout.LayoutParams param = new GridLayout.LayoutParams();

                param.width = (widthGridLayout/nbColumn)*seatDTO.getWidth();
                param.height = (widthGridLayout/nbColumn)*seatDTO.getHeight();
                param.setGravity(Gravity.CENTER);
                param.columnSpec = GridLayout.spec(seatDTO.getX() - 1, seatDTO.getWidth());
                param.rowSpec = GridLayout.spec(seatDTO.getY() - 1, seatDTO.getHeight());

                child.setLayoutParams(param);

                gridLayoutSeatMap.addView(child);
            }
        }
    }

    /**
     * Check if the train has an upper deck (salle haute) and adapt the layout accordingly
     *
     * @param isToGo
     * @return true if there is an upper deck, otherwise false
     */
    private boolean checkIsWithSalleHaute(boolean isToGo) {
        boolean withSalleHaute = false;
        List<CompartmentInfoDTO> listCompartmentInfoDTO;

        if (isToGo) {
            listCompartmentInfoDTO = seatAvailabilityDTO.getAllerEquipmentInfos().get(0).getCompartmentInfoList();
        } else {
            listCompartmentInfoDTO = seatAvailabilityDTO.getRetourEquipmentInfos().get(0).getCompartmentInfoList();
        }

        // Any compartment on deck 2 means the train has an upper room.
        for (CompartmentInfoDTO compartmentInfoDTO : listCompartmentInfoDTO) {
            if (!withSalleHaute && compartmentInfoDTO.getDeck() == 2) {
                withSalleHaute = true;
            }
        }

        // Bottom padding leaves room for what sits under the map: 0 dp when neither the room tabs
        // nor the button show, 70 dp for one of them, and 110 dp for both.
        if (!withSalleHaute) {
            if(!showAccessReservationButton) {
                linearLayoutSeatMapContentScrollView.setPadding(0, 0, 0, 0);
                // The footer is removed only when there is neither an upper room nor the access
                // button.
                linearLayoutSeatMapFooterSalleHaute.setVisibility(View.GONE);
            } else {
                linearLayoutSeatMapContentScrollView.setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));
            }

            linearLayoutSeatMapSalles.setVisibility(View.GONE);
        } else {
            linearLayoutSeatMapFooterSalleHaute.setVisibility(View.VISIBLE);

            linearLayoutSeatMapSalles.setVisibility(View.VISIBLE);
            if(!showAccessReservationButton) {
                linearLayoutSeatMapContentScrollView.setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));
            } else {
                linearLayoutSeatMapContentScrollView.setPadding(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics()));
            }
        }

        return withSalleHaute;
    }

    /**
     * Update the accessReservation button background color or hide it if needed
     */
    private void refreshAccessReservationButton(){
        // The button is shown only when the caller passed the warning extra: pink once every
        // traveller is placed, grey otherwise.
        if(showAccessReservationButton) {
            if (allTravelersPlaced) {
                textViewAccessReservation.setBackgroundColor(getResources().getColor(R.color.Pink));
            } else {
                textViewAccessReservation.setBackgroundColor(getResources().getColor(R.color.GrayDisable));
            }
        }
        else
            textViewAccessReservation.setVisibility(View.GONE);
    }

    /**
     * Finish activity
     * If after sale, save the changes, otherwise return the reservation search to the parent activity
     */
    @Override
    protected void finishWithAnimation() {
        // In the booking flow the updated search goes back to the caller as RESULT_OK. After sale,
        // the seats are written to the local database before leaving.
        if(!reservationSearch.isAfterSell()) {
            Intent intent = new Intent(this, ChoiceOptionsActivity.class);
            intent.putExtra(EXTRA_RESERVATION_SEARCH, reservationSearch);
            setResult(RESULT_OK, intent);
            super.finishWithAnimation();
        }
        else{
            saveReservation();
            super.finishWithAnimation();
        }
    }

    /**
     * Generate view with data returned by the web service
     *
     * @param object the seatAvailabilty or seatPlacement returned by webservice
     */
    @Override
    public void loadView(Object object) {
        ErrorEntity error = null;

        // The availability task is checked first; whichever task field is set shows which request
        // this reply belongs to.
        if(asyncTaskGetSeatAvailability != null){
            if(object != null) {
                // A non-null reply is cast to the type the matching task returns.
                seatAvailabilityDTO = (SeatAvailabiltyDTO) object;

                progressBarView.setVisibility(View.GONE);
                scrollViewSeatMap.setVisibility(View.VISIBLE);
                linearLayoutSeatMapCurrentInformation.setVisibility(View.VISIBLE);
                linearLayoutSeatMapFooterSalleHaute.setVisibility(View.VISIBLE);

                // Redraws for the passenger selected before the reload, so after an assignment the
                // same passenger stays in view.
                selectSeatPlacement(positionSeatPlacement);
            } else
                error = asyncTaskGetSeatAvailability.getError();

            // Cleared so the next reply is not taken for an availability reply.
            asyncTaskGetSeatAvailability = null;
        } else if(asyncTaskAssignSeat != null){
            if(object != null) {
                AssignSeatDTO assignSeatDTO = (AssignSeatDTO) object;

                // Only directions that already had placements are replaced with the server's new
                // placements.
                if (reservationSearch.getListSeatPlacementGo() != null)
                    reservationSearch.setListSeatPlacementGo(assignSeatDTO.getAllerSeatPlacement());
                if (reservationSearch.getListSeatPlacementReturn() != null)
                    reservationSearch.setListSeatPlacementReturn(assignSeatDTO.getRetourSeatPlacement());

                // Saving first also refreshes the old reservation, so initSeatPlacement recomputes
                // allTravelersPlaced from the new seats.
                saveReservation();
                initSeatPlacement();
            } else {
                error = asyncTaskAssignSeat.getError();

                // A server message containing "unable to hold the requested seats", in any case,
                // is replaced by a French message saying the seat is no longer available.
                if(error != null && error.getMessage().toUpperCase().contains("UNABLE TO HOLD THE REQUESTED SEATS"))
                    error.setMessage("Veuillez nous excuser, cette place n’est plus disponible. Veuillez en choisir une autre.");
            }
            asyncTaskAssignSeat = null;
        }

        // An error starting with either exception string leads to the main activity. Any other
        // non-empty error hides the progress bar and shows a dialog whose button leaves this
        // screen. A null error does nothing.
        if (error != null && (error.getMessage().startsWith(getResources().getString(R.string.EXCEPTION_DO_RESERVATION)) || error.getMessage().startsWith(getResources().getString(R.string.EXCEPTION_SYSTEM)))) {
            startMainActivity();
        } else if (error != null && !error.getMessage().equals("")) {
            progressBarView.setVisibility(View.GONE);
            DialogUtils.showDialogErrorCustomListener(this, error, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithAnimation();
                }
            });
        }
    }

    /**
     * Launch the main activity if the webservice return an error
     */
    private void startMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        // The extras flag a connection error, mark that this is not a first use, and mark the
        // tutorial as already launched.
        intent.putExtra("extra_is_connection_error", true);
        intent.putExtra("extra_is_first_use", false);
        intent.putExtra("extra_is_tuto_launched", true);
        startActivity(intent);
        // Finishes this screen so that going back does not return to it.
        finish();
    }

    /**
     * Launch the myReservation activity
     */
    protected void startMyReservationActivity() {
        Intent intent = new Intent(this, MyReservationActivity.class);
        intent.putExtra("extra_id_booking", reservationSearch.getRecordLocator());
        startActivity(intent);
        // Calls the parent's finish directly, bypassing this class's override, so no result is set
        // and nothing is saved here.
        super.finishWithAnimation();
    }

    /**
     * Update the database with the seat information of each passenger
     */
    public void saveReservation() {
        // Reloads the booking's trips from the local database by record locator and keeps them as
        // the old reservation, which initSeatPlacement reads later.
        Reservation reservation = new Reservation(TrajetProcessor.getListByBooking(this, reservationSearch.getRecordLocator()));
        reservationSearch.setOldReservation(reservation);
        Trajet aller = reservation.getAller();
        Trajet retour = reservation.getRetour();

        // A missing trip or placement list leaves that direction untouched.
        updateBillets(aller, reservationSearch.getListSeatPlacementGo());
        updateBillets(retour, reservationSearch.getListSeatPlacementReturn());
    }

    /**
     * Update the database with the seat information of each passenger
     *
     * @param trajet the current trip
     * @param seatPlacements the list of passengers information
     */
    public void updateBillets(Trajet trajet, List<SeatPlacementDTO> seatPlacements){
        // Nothing is written when the trip, its tickets or the placements are missing or empty.
        if(trajet != null && trajet.getListBillet() != null && trajet.getListBillet().size() != 0 && seatPlacements != null && seatPlacements.size() != 0) {
            for (Billet billet : trajet.getListBillet()) {
                for (SeatPlacementDTO seatPlacement : seatPlacements) {
                    // Tickets and placements are matched by passenger number. The first matching
                    // placement is written and the inner loop stops; tickets with no match stay
                    // unchanged.
                    if (billet.getNumeroPassager() == seatPlacement.getPassengerNumber()) {
                        // The ambiance is stored as text: IDZEN for the ID_ZEN tag and IDZAP for
                        // any other tag.
                        billet.setAmbiance(seatPlacement.getSeatPreference().getAmbiantTag() == EnumAmbianceProperty.ID_ZEN.getValue() ? "IDZEN" : "IDZAP");
                        billet.setVoiture(seatPlacement.getVoitureNumber());
                        billet.setPlace(seatPlacement.getSeatNumber());
                        billet.setDeckLevel(seatPlacement.getDeckLevel());
                        // Each updated ticket is written at once through BilletProcessor.insert.
                        BilletProcessor.insert(this, billet);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Show Alert Dialog to inform user that there is no more place in User's train
     *
     * @param isVisible true if alertDialog must be visible, otherwise false
     */
    private void showSeatMapAlert(boolean isVisible) {
        if (isVisible) {
            // Not cancelable, so only OK closes it; OK has no listener and the screen stays open.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(getResources().getString(R.string.warning_no_seat_title))
                    .setMessage(getResources().getString(R.string.warning_no_seat_message))
                    .setCancelable(false)
                    .setPositiveButton("OK",null)
                    .create().show();
        }
    }

    /**
     * Track the activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume sends one screen view for this screen, with level 2 set.
        Tracker tracker = new Tracker(getApplicationContext());
        tracker.Screens().add("mes_places", "mes_options").setLevel2(2).sendView();
    }
}
