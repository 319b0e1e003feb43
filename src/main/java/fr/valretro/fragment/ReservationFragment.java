/*
 * Builds a train reservation search form: departure and arrival stations, one-way or round trip,
 * outbound and return dates, and passenger counts by age band. Station and date choices open
 * picker activities with request code 1, and onActivityResult writes their answers back into the
 * shared fields (station names and codes, dateGo, dateReturn) and the labels. Passenger counts are
 * edited in place through a number picker dialog. After each change, checkButtonReservation
 * recolours the search button and setAccessibility rebuilds content descriptions from the labels.
 * A search is saved as a LastSearch and passed to ResultSearchActivity by openResultSearch,
 * sometimes after an overlay that asks for nbFreeBabies.
 */
package fr.valretro.fragment;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.atinternet.tracker.Tracker;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.ChoiceDestinationActivity;
import fr.valretro.activity.DateCalendarActivity;
import fr.valretro.activity.ResultSearchActivity;
import fr.valretro.block.LastSearchBlock;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.model.dao.LastSearchProcessor;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.LastSearch;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.ButtonUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;

import java.util.Calendar;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class ReservationFragment extends DrawerFragment {

    /**
     * onActivityResult works out which picker answered by which of these keys the result Intent
     * carries. EXTRA_RESULT_DATE_GO is also sent out to the return-date picker with the outbound
     * date as yyyy-MM-dd.
     */
    public static final String EXTRA_RESULT_STATION_DEPARTURE = "extra_result_station_departure";
    public static final String EXTRA_RESULT_STATION_ARRIVAL = "extra_result_station_arrival";
    public static final String EXTRA_RESULT_DATE_GO = "extra_result_date_go";
    public static final String EXTRA_RESULT_DATE_RETURN = "extra_result_date_return";
    public static final String EXTRA_RESULT_DESTINATION_DEPARTURE = "extra_result_destination_departure";
    public static final String EXTRA_RESULT_DESTINATION_ARRIVAL = "extra_result_destination_arrival";

    /**
     * Cap on adults + kids + babies. Each of those pickers allows at most 12 minus the other two
     * counts. nbFreeBabies is not part of this total.
     */
    private static final int NB_PASSAGERS_MAX = 12;

    /**
     * Starts as round trip, so switchTypeAllerRetour does nothing on a first tap of the round-trip
     * tab; only the one-way tab changes state.
     */
    private boolean isAllerRetour = true;
    /**
     * Defaults to 1, so the form is ready as soon as both station codes are set.
     */
    private int nbAdults = 1;
    private int nbKids = 0;
    private int nbBabies = 0;
    /**
     * Kept within min(nbBabies, 2 * nbAdults): the picker caps it, changing babies resets it to 0,
     * and lowering adults clamps it.
     */
    private int nbFreeBabies = 0;

    private ScrollView scrollViewReservation;
    private TextView textViewReservationTitleSelectFirstDate;

    private RelativeLayout relativeLayoutReservationAllerSimple;
    private View linearLayoutReservationDepart;
    private RelativeLayout relativeLayoutReservationAllerRetour;

    private View viewFooterReservationAllerSimple;
    private View viewFooterReservationAllerRetour;

    private TextView textViewReservationAllerSimple;
    private TextView textViewReservationAllerRetour;

    private ImageView imageViewReservationFreeBabiesClose;

    /**
     * Each code is kept paired with the display name below: they are set, cleared and swapped
     * together, and null means no station chosen. "PAR" marks Paris, which onActivityResult forces
     * onto one end of the trip.
     */
    private String codeStationDeparture;
    private String codeStationArrival;
    private String stationArrival;
    private String stationDeparture;

    private TextView textViewReservationArrivee;
    private TextView textViewReservationDepart;
    private TextView textViewReservationDateAller;
    private TextView textViewReservationDateRetour;
    private TextView textViewReservationYearAller;
    private TextView textViewReservationYearRetour;
    private TextView textViewReservationDayAller;
    private TextView textViewReservationDayRetour;
    private TableRow linearLayoutReservationGlobalDateRetour;
    private TableRow tableRowReservationDateAller;
    private TableRow tableRowReservationDateRetour;
    private View linearLayoutReservationFreeBabiesChoice;

    /**
     * dateGo starts as DateUtils.getCurrentDayDate in the France time zone. dateReturn is nulled
     * when switching to one-way and is otherwise derived from dateGo by calculateNextDate unless a
     * later return date was picked.
     */
    private Calendar dateGo;
    private Calendar dateReturn;

    private TextView textViewReservationNbAdultes;
    private TextView textViewReservationNbKids;
    private TextView textViewReservationNbBabies;
    private LinearLayout linearLayoutReservationFreeBabies;
    private TextView textViewReservationFreeBabiesNbFree;

    private Button buttonReservationSearch;

    /**
     * Shows stored searches; onResume refreshes it so a search saved by openResultSearch appears
     * on return.
     */
    private LastSearchBlock lastSearchBlock;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The fragment returns this view itself, so it is inflated without being attached to the
        // container.
        final View view = inflater.inflate(R.layout.fragment_reservation, container, false);

        // Uses the same id as tableRowReservationDateRetour further down, so both fields point to
        // the one return-date row; this field is the one shown or hidden by switchTypeAllerRetour.
        linearLayoutReservationGlobalDateRetour = (TableRow) view.findViewById(R.id.tableRowReservationDateRetour);

        scrollViewReservation = (ScrollView) view.findViewById(R.id.scrollViewReservation);
        new ReservationProgressBlock(getActivity(), (LinearLayout) view.findViewById(R.id.linearLayoutReservationProgress)).init(10);

        textViewReservationTitleSelectFirstDate = (TextView) view.findViewById(R.id.textViewReservationTitleSelectFirstDate);

        relativeLayoutReservationAllerSimple = (RelativeLayout) view.findViewById(R.id.relativeLayoutReservationAllerSimple);
        linearLayoutReservationDepart = view.findViewById(R.id.linearLayoutReservationDepart);
        relativeLayoutReservationAllerRetour = (RelativeLayout) view.findViewById(R.id.relativeLayoutReservationAllerRetour);

        viewFooterReservationAllerSimple = view.findViewById(R.id.viewFooterReservationAllerSimple);
        viewFooterReservationAllerRetour = view.findViewById(R.id.viewFooterReservationAllerRetour);

        textViewReservationAllerSimple = (TextView) view.findViewById(R.id.textViewReservationAllerSimple);
        textViewReservationAllerRetour = (TextView) view.findViewById(R.id.textViewReservationAllerRetour);

        imageViewReservationFreeBabiesClose = (ImageView) view.findViewById(R.id.imageViewReservationFreeBabiesClose);

        // The two trip-type tabs pass the wanted mode; switchTypeAllerRetour ignores a tap on the
        // tab that is already selected.
        relativeLayoutReservationAllerSimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTypeAllerRetour(false);
            }
        });

        relativeLayoutReservationAllerRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTypeAllerRetour(true);
            }
        });

        textViewReservationDepart = (TextView) view.findViewById(R.id.textViewReservationDepart);
        textViewReservationArrivee = (TextView) view.findViewById(R.id.textViewReservationArrivee);

        linearLayoutReservationDepart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // extra_is_to_go true marks the departure side. The current arrival code, if any,
                // goes along as extra_select_code_destination. Station and date pickers all use
                // request code 1; onActivityResult tells them apart by the extras they return.
                Intent intentChoiceDeparture = new Intent(getActivity(), ChoiceDestinationActivity.class);
                intentChoiceDeparture.putExtra("extra_is_to_go", true);

                if (codeStationArrival != null) {
                    intentChoiceDeparture.putExtra("extra_select_code_destination", codeStationArrival);
                }

                startActivityForResult(intentChoiceDeparture, 1);
                // Called right after starting the activity so that Android applies these
                // animations to this transition.
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
            }
        });

        view.findViewById(R.id.linearLayoutReservationArrivee).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentChoiceArrival = new Intent(getActivity(), ChoiceDestinationActivity.class);
                intentChoiceArrival.putExtra("extra_is_to_go", false);

                if (codeStationDeparture != null) {
                    intentChoiceArrival.putExtra("extra_select_code_destination", codeStationDeparture);
                }

                startActivityForResult(intentChoiceArrival, 1);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
            }
        });

        // Swaps both ends. Each label takes the opposite station's name, or the default
        // placeholder if that name is null or empty. For example, departure "Lyon" with no arrival
        // gives a placeholder departure and "LYON" as arrival. Names and codes are then swapped in
        // pairs.
        view.findViewById(R.id.imageViewReservationCommuteStation).setOnClickListener(new View.OnClickListener() {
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

                String stationTmp = stationArrival;
                stationArrival = stationDeparture;
                stationDeparture = stationTmp;

                String codeStationTmp = codeStationArrival;
                codeStationArrival = codeStationDeparture;
                codeStationDeparture = codeStationTmp;

                // Content descriptions are built from the label text just changed, so they must be
                // rebuilt after the swap.
                setAccessibility();
            }
        });

        textViewReservationDateAller = (TextView) view.findViewById(R.id.textViewReservationDateAller);
        textViewReservationDayAller = (TextView) view.findViewById(R.id.textViewReservationDayAller);
        textViewReservationYearAller = (TextView) view.findViewById(R.id.textViewReservationYearAller);

        textViewReservationDateRetour = (TextView) view.findViewById(R.id.textViewReservationDateRetour);
        textViewReservationDayRetour = (TextView) view.findViewById(R.id.textViewReservationDayRetour);
        textViewReservationYearRetour = (TextView) view.findViewById(R.id.textViewReservationYearRetour);

        tableRowReservationDateAller = (TableRow) view.findViewById(R.id.tableRowReservationDateAller);
        tableRowReservationDateRetour = (TableRow) view.findViewById(R.id.tableRowReservationDateRetour);
        linearLayoutReservationFreeBabiesChoice = view.findViewById(R.id.linearLayoutReservationFreeBabiesChoice);

        // Calling setDateTextView with isToGo true also runs calculateNextDate, so dateReturn
        // starts one day after dateGo.
        dateGo = DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE);
        setDateTextView(dateGo, true);

        tableRowReservationDateAller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date picker gets both station codes, so it only opens once both are non-null
                // and non-empty; otherwise an error dialog is shown.
                if (codeStationDeparture != null && !codeStationDeparture.equals("") && codeStationArrival != null && !codeStationArrival.equals("")) {
                    Intent intentDateGoPicker = new Intent(getActivity(), DateCalendarActivity.class);
                    intentDateGoPicker.putExtra("extra_is_to_go", true);
                    intentDateGoPicker.putExtra("extra_code_gare_departure", codeStationDeparture);
                    intentDateGoPicker.putExtra("extra_code_gare_arrival", codeStationArrival);

                    if (dateGo != null) {
                        intentDateGoPicker.putExtra("extra_last_departure", dateGo.getTimeInMillis());
                    }

                    if (dateReturn != null) {
                        intentDateGoPicker.putExtra("extra_last_arrival", dateReturn.getTimeInMillis());
                    }

                    intentDateGoPicker.putExtra("extra_is_round_trip", isAllerRetour);

                    startActivityForResult(intentDateGoPicker, 1);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
                } else {
                    DialogUtils.showDialogError(getActivity(), new ErrorEntity("Erreur", "Veuillez choisir une gare de départ et une gare d'arrivée."));
                }
            }
        });

        tableRowReservationDateRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (codeStationDeparture != null && !codeStationDeparture.equals("") && codeStationArrival != null && !codeStationArrival.equals("")) {
                    Intent intentDateReturnPicker = new Intent(getActivity(), DateCalendarActivity.class);
                    // The return leg travels the other way, so departure and arrival codes are
                    // passed swapped compared with the outbound picker.
                    intentDateReturnPicker.putExtra("extra_is_to_go", false);
                    intentDateReturnPicker.putExtra("extra_code_gare_departure", codeStationArrival);
                    intentDateReturnPicker.putExtra("extra_code_gare_arrival", codeStationDeparture);

                    if (dateGo != null) {
                        intentDateReturnPicker.putExtra("extra_last_departure", dateGo.getTimeInMillis());
                    }

                    if (dateReturn != null) {
                        intentDateReturnPicker.putExtra("extra_last_arrival", dateReturn.getTimeInMillis());
                    }

                    intentDateReturnPicker.putExtra("extra_is_round_trip", isAllerRetour);

                    // Also hands the outbound day to the return picker as yyyy-MM-dd under
                    // EXTRA_RESULT_DATE_GO.
                    if (dateGo != null) {
                        intentDateReturnPicker.putExtra(EXTRA_RESULT_DATE_GO, DateUtils.calendarToString(dateGo, "yyyy-MM-dd", DateUtils.TIME_ZONE_FRANCE));
                    }

                    startActivityForResult(intentDateReturnPicker, 1);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
                } else {
                    DialogUtils.showDialogError(getActivity(), new ErrorEntity("Erreur", "Veuillez choisir une gare de départ et une gare d'arrivée."));
                }
            }
        });

        textViewReservationNbAdultes = (TextView) view.findViewById(R.id.textViewReservationNbAdultes);
        textViewReservationNbKids = (TextView) view.findViewById(R.id.textViewReservationNbKids);
        textViewReservationNbBabies = (TextView) view.findViewById(R.id.textViewReservationNbBabies);

        // The type numbers 0, 1, 2 and 3 select adults, kids, babies and free babies in
        // selectNumberPicker. The current count is passed so the picker opens on it.
        view.findViewById(R.id.linearLayoutReservationChoiceAdultes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNumberPicker(textViewReservationNbAdultes, 0, nbAdults);
            }
        });

        view.findViewById(R.id.linearLayoutReservationChoiceKids).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNumberPicker(textViewReservationNbKids, 1, nbKids);
            }
        });

        view.findViewById(R.id.linearLayoutReservationChoiceBabies).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNumberPicker(textViewReservationNbBabies, 2, nbBabies);
            }
        });

        linearLayoutReservationFreeBabies = (LinearLayout) view.findViewById(R.id.linearLayoutReservationFreeBabies);
        textViewReservationFreeBabiesNbFree = (TextView) view.findViewById(R.id.textViewReservationFreeBabiesNbFree);

        // The free-babies overlay starts hidden; only the search button opens it.
        linearLayoutReservationFreeBabies.setVisibility(View.GONE);

        // Consumes clicks so they do not reach the views behind the overlay
        linearLayoutReservationFreeBabies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        imageViewReservationFreeBabiesClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutReservationFreeBabies.setVisibility(View.GONE);
            }
        });

        linearLayoutReservationFreeBabiesChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectNumberPicker(textViewReservationFreeBabiesNbFree, 3, nbFreeBabies);
            }
        });

        // Readiness is checked again before the overlay closes and the search opens; if the form
        // is not ready, nothing happens.
        view.findViewById(R.id.buttonReservationFreeBabiesValidation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkReservationIsReady()) {
                    linearLayoutReservationFreeBabies.setVisibility(View.GONE);

                    openResultSearch();
                }
            }
        });

        buttonReservationSearch = (Button) view.findViewById(R.id.buttonReservationSearch);

        buttonReservationSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The gesture is tracked on every tap, even when the form is not ready.
                Tracker tracker = new Tracker(getActivity().getApplicationContext());
                tracker.Gestures().add("je_recherche", "accueil_reserver").sendTouch();

                if (checkReservationIsReady()) {
                    // With at least one baby and one adult, the overlay opens so nbFreeBabies can
                    // be set first; its validation button then opens the search. Otherwise the
                    // search opens at once.
                    if (nbBabies > 0 && nbAdults > 0) {
                        linearLayoutReservationFreeBabies.setVisibility(View.VISIBLE);
                    } else {
                        openResultSearch();
                    }
                }
            }
        });

        // getAll is called with null here and again in onResume.
        List<LastSearch> listLastSearch = LastSearchProcessor.getAll(getActivity(), null);

        LinearLayout layoutParent = (LinearLayout) view.findViewById(R.id.linearLayoutReservationParent);
        lastSearchBlock = new LastSearchBlock(getActivity(), layoutParent);
        lastSearchBlock.init(listLastSearch);

        // Only the stations of the first stored search are restored. Dates, trip type and
        // passenger counts keep their defaults.
        if (listLastSearch != null && listLastSearch.size() > 0) {
            LastSearch lastSearch = listLastSearch.get(0);

            codeStationDeparture = lastSearch.getCodeStationDeparture();
            codeStationArrival = lastSearch.getCodeStationArrival();

            stationDeparture = lastSearch.getStationDeparture();
            stationArrival = lastSearch.getStationArrival();

            textViewReservationDepart.setText(stationDeparture.toUpperCase());
            textViewReservationArrivee.setText(stationArrival.toUpperCase());

            // Both codes come from the stored search, so the button can already show the ready
            // colour with the default single adult.
            checkButtonReservation();
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setAccessibility reads through getView(), which is set only once onCreateView has
        // returned, so it runs here rather than inside onCreateView.
        setAccessibility();
    }

    /**
     * Rebuilds content descriptions from what the labels show right now. Every path that changes a
     * label calls it again afterwards.
     */
    private void setAccessibility() {
        AccessibilityUtils.disableAccessibility(getView().findViewById(R.id.viewDepart));
        AccessibilityUtils.disableAccessibility(getView().findViewById(R.id.viewArrivee));
        AccessibilityUtils.disableAccessibility(getView().findViewById(R.id.viewAdulte));
        AccessibilityUtils.disableAccessibility(getView().findViewById(R.id.viewChildren));
        AccessibilityUtils.disableAccessibility(getView().findViewById(R.id.viewBaby));

        AccessibilityUtils.disableAccessibilityForBlock(lastSearchBlock);

        // A station label still showing the default placeholder is described as a button.
        // Otherwise the description names the chosen station.
        if (textViewReservationDepart.getText().toString().equals(getString(R.string.choice_depart_station_default))) {
            textViewReservationDepart.setContentDescription(getString(R.string.accessibility_button, getString(R.string.accessibility_reservation_depart)));
        } else {
            textViewReservationDepart.setContentDescription(getString(R.string.accessibility_reservation_depart_selected, textViewReservationDepart.getText().toString()));
        }

        if (textViewReservationArrivee.getText().toString().equals(getString(R.string.choice_arrival_station_default))) {
            textViewReservationArrivee.setContentDescription(getString(R.string.accessibility_button, getString(R.string.accessibility_reservation_arrivee)));
        } else {
            textViewReservationArrivee.setContentDescription(getString(R.string.accessibility_reservation_arrivee_selected, textViewReservationArrivee.getText().toString()));
        }

        // Date row descriptions join the day name, the day and month, and the year labels that
        // setDateTextView filled in.
        tableRowReservationDateAller.setContentDescription("Aller le : " + textViewReservationDayAller.getText().toString() + " " + textViewReservationDateAller.getText().toString() + ", " + textViewReservationYearAller.getText().toString() + " Boutton");
        tableRowReservationDateRetour.setContentDescription("Retour le : " + textViewReservationDayRetour.getText().toString() + " " + textViewReservationDateRetour.getText().toString() + ", " + textViewReservationYearRetour.getText().toString() + " Boutton");

        textViewReservationNbAdultes.setContentDescription(getString(R.string.accessibility_nbr_adultes, textViewReservationNbAdultes.getText().toString()));
        textViewReservationNbKids.setContentDescription(getString(R.string.accessibility_nbr_kids, textViewReservationNbKids.getText().toString()));
        textViewReservationNbBabies.setContentDescription(getString(R.string.accessibility_nbr_babies, textViewReservationNbBabies.getText().toString()));

        // Mirrors the descriptions that switchTypeAllerRetour sets, so they stay right after
        // rebuilds triggered elsewhere.
        if (isAllerRetour) {
            textViewReservationAllerRetour.setContentDescription(getString(R.string.accessibility_travel_go_return_selected));
            textViewReservationAllerSimple.setContentDescription(getString(R.string.accessibility_travel_go_simple));
        } else {
            textViewReservationAllerSimple.setContentDescription(getString(R.string.accessibility_travel_go_simple_selected));
            textViewReservationAllerRetour.setContentDescription(getString(R.string.accessibility_travel_go_return));
        }

        imageViewReservationFreeBabiesClose.setContentDescription(getString(R.string.close));
        linearLayoutReservationFreeBabiesChoice.setContentDescription(getString(R.string.accessibility_nbr_babies, textViewReservationFreeBabiesNbFree.getText().toString()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with endActivity in onPause, so the engagement activity covers exactly the time
        // the fragment is resumed.
        EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "moteur_resa", null);

        Tracker tracker = new Tracker(getActivity().getApplicationContext());
        tracker.Screens().add("accueil_reserver").setLevel2(2).sendView();

        // Reloaded on every resume, so the block reflects searches inserted by openResultSearch
        // before returning here.
        List<LastSearch> listLastSearch = LastSearchProcessor.getAll(getActivity(), null);
        lastSearchBlock.updateData(listLastSearch);
    }

    /**
     * Shows a number picker dialog; type 0 = adults, 1 = kids, 2 = babies, 3 = free babies
     */
    private void selectNumberPicker(final TextView textView, final int type, int oldValue) {
        // The dialog layout is inflated without a parent because AlertDialog.Builder.setView
        // attaches it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_number_picker, null);
        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        TextView textViewTitleDialog = (TextView) view.findViewById(R.id.textViewTitleDialog);

        // An unknown type leaves the maximum at 0.
        int maxLength = 0;

        switch (type) {
            case 0:
                // Each age band can take whatever the other two leave under the cap. For example,
                // with 3 kids and 2 babies, adults can go up to 12 - 3 - 2 = 7.
                maxLength = NB_PASSAGERS_MAX - nbKids - nbBabies;

                textViewTitleDialog.setText("Adultes");
                break;
            case 1:
                maxLength = NB_PASSAGERS_MAX - nbAdults - nbBabies;

                textViewTitleDialog.setText("4 à 12 ans");
                break;
            case 2:
                maxLength = NB_PASSAGERS_MAX - nbAdults - nbKids;

                textViewTitleDialog.setText("- de 4 ans");
                break;
            case 3:
                // Free babies are capped at the smaller of twice the adults and the number of
                // babies. For example, 1 adult with 3 babies allows 2; 2 adults with 3 babies
                // allows 3.
                if (nbAdults * 2 < nbBabies) {
                    maxLength = nbAdults * 2;
                } else {
                    maxLength = nbBabies;
                }

                textViewTitleDialog.setText("- de 4 ans");
                break;
        }

        // The range is set before the value so that oldValue falls inside it. The clamping and
        // resetting in the OK handler keep each stored count within the range computed here.
        numberPicker.setMaxValue(maxLength);
        numberPicker.setMinValue(0);
        numberPicker.setFocusable(true);
        numberPicker.setFocusableInTouchMode(true);
        numberPicker.setValue(oldValue);

        new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the label of the chosen type changes here; the matching
                                // count field is updated in the switch below.
                                textView.setText("" + numberPicker.getValue());

                                switch (type) {
                                    case 0:
                                        nbAdults = numberPicker.getValue();
                                        // Lowering adults can break the 2 * nbAdults limit on free
                                        // babies, so the count and the overlay label are clamped.
                                        // For example, 4 free babies with adults cut from 2 to 1
                                        // becomes 2.
                                        if (nbFreeBabies > nbAdults * 2) {
                                            nbFreeBabies = nbAdults * 2;
                                            textViewReservationFreeBabiesNbFree.setText("" + nbFreeBabies);
                                        }
                                        break;
                                    case 1:
                                        nbKids = numberPicker.getValue();
                                        break;
                                    case 2:
                                        nbBabies = numberPicker.getValue();
                                        // Any confirmed baby count, even an unchanged one, resets
                                        // free babies to 0, because the old value may exceed the
                                        // new count.
                                        nbFreeBabies = 0;
                                        textViewReservationFreeBabiesNbFree.setText("0");
                                        break;
                                    case 3:
                                        nbFreeBabies = numberPicker.getValue();
                                        break;
                                }

                                // Counts feed the readiness check and the accessibility texts, so
                                // both are refreshed after every confirmed change.
                                checkButtonReservation();
                                setAccessibility();
                            }
                        }
                )
                .setNegativeButton("ANNULER", null)
                .show();
    }

    /**
     * Switch allerRetour selected and change the panel
     */
    private void switchTypeAllerRetour(boolean isAllerRetour) {
        // Acts only on a real change of mode.
        if (this.isAllerRetour != isAllerRetour) {
            if (isAllerRetour) {
                ButtonUtils.selectLayout(getActivity(), textViewReservationAllerRetour, viewFooterReservationAllerRetour);
                ButtonUtils.unselectLayout(getActivity(), textViewReservationAllerSimple, viewFooterReservationAllerSimple);

                textViewReservationAllerRetour.setContentDescription(getString(R.string.accessibility_travel_go_return_selected));
                textViewReservationAllerSimple.setContentDescription(getString(R.string.accessibility_travel_go_simple));

                // Showing the return row and calling calculateNextDate from dateGo gives a return
                // date again. dateReturn is null after one-way mode, so it becomes dateGo plus one
                // day.
                linearLayoutReservationGlobalDateRetour.setVisibility(View.VISIBLE);

                calculateNextDate(dateGo.getTimeInMillis());

                textViewReservationTitleSelectFirstDate.setText("ALLER");
            } else {
                ButtonUtils.unselectLayout(getActivity(), textViewReservationAllerRetour, viewFooterReservationAllerRetour);
                ButtonUtils.selectLayout(getActivity(), textViewReservationAllerSimple, viewFooterReservationAllerSimple);

                textViewReservationAllerSimple.setContentDescription(getString(R.string.accessibility_travel_go_simple_selected));
                textViewReservationAllerRetour.setContentDescription(getString(R.string.accessibility_travel_go_return));

                linearLayoutReservationGlobalDateRetour.setVisibility(View.GONE);

                // Cleared so that switching back to round trip sets a fresh return date after
                // dateGo.
                dateReturn = null;

                textViewReservationTitleSelectFirstDate.setText("DATE");
            }

            // Stored last, after the layout has changed, so the comparison above always sees the
            // previous mode.
            this.isAllerRetour = isAllerRetour;
        }
    }

    /**
     * Set the date in the TextView
     */
    private void setDateTextView(Calendar calendar, boolean isToGo) {
        // The day and month are upper-cased, and the day name gets a capital first letter; for
        // example, a day name "monday" would become "Monday".
        String date = DateUtils.calendarToString(calendar, "dd MMM", DateUtils.TIME_ZONE_FRANCE).toUpperCase();
        String dayLetter = DateUtils.calendarToString(calendar, "EEEE", DateUtils.TIME_ZONE_FRANCE);
        String day = dayLetter.substring(0, 1).toUpperCase() + dayLetter.substring(1);
        String year = DateUtils.calendarToString(calendar, "yyyy", DateUtils.TIME_ZONE_FRANCE);


        if (isToGo) {
            textViewReservationDateAller.setText(date);
            textViewReservationDayAller.setText(day);
            textViewReservationYearAller.setText(year);
            // Moving the outbound date pushes the return date forward through calculateNextDate,
            // even in one-way mode. openResultSearch ignores dateReturn unless isAllerRetour is
            // true.
            calculateNextDate(calendar.getTimeInMillis());
        } else {
            textViewReservationDateRetour.setText(date);
            textViewReservationDayRetour.setText(day);
            textViewReservationYearRetour.setText(year);
        }
    }

    /**
     * Check the button state (active or not)
     */
    private void checkButtonReservation() {
        // Only the colour changes; the button stays clickable, and its handler re-checks
        // readiness.
        if (checkReservationIsReady()) {
            buttonReservationSearch.setBackgroundResource(R.drawable.ic_btn_pink);
        } else {
            buttonReservationSearch.setBackgroundResource(R.drawable.ic_btn_grey);
        }
    }

    /**
     * Check all parameters for launch research
     */
    private boolean checkReservationIsReady() {
        boolean isReady = true;

        // Ready needs both station codes non-null and at least one paying-band passenger. Free
        // babies are not counted, and empty codes pass this check. For example, 0 adults, 0 kids
        // and 1 baby is ready.
        if (codeStationDeparture == null || codeStationArrival == null || nbAdults + nbKids + nbBabies < 1) {
            isReady = false;
        }

        return isReady;
    }

    /**
     * Launch ResultSearchActivity
     */
    private void openResultSearch() {
        EngagementAgent.getInstance(getActivity()).startJob("tunnel_vente", null);

        // Saved before the search opens, with stations, trip type and the three counts; dates and
        // nbFreeBabies are not part of the stored search.
        LastSearch lastSearch = new LastSearch(stationDeparture, stationArrival, codeStationDeparture, codeStationArrival, isAllerRetour, nbAdults, nbKids, nbBabies);
        LastSearchProcessor.insertAndClean(getActivity(), lastSearch);

        Intent intentCheck = new Intent(getActivity(), ResultSearchActivity.class);

        long selectDateGo = 0;
        long selectDateReturn = 0;

        // When dateGo equals today's value from getCurrentDayDate, DateUtils.getCurrentDate is
        // sent in its place. The test compares exact milliseconds, so it only matches when dateGo
        // holds the same instant that getCurrentDayDate returns now.
        if (dateGo.getTimeInMillis() == DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis()) {
            selectDateGo = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
        } else {
            selectDateGo = dateGo.getTimeInMillis();
        }

        // A return time of 0 is sent when there is no return date or the trip is one-way.
        if (dateReturn != null && isAllerRetour) {
            selectDateReturn = dateReturn.getTimeInMillis();
        }

        ReservationSearch reservationSearch = new ReservationSearch(true, stationDeparture, stationArrival, codeStationDeparture, codeStationArrival, selectDateGo, selectDateReturn, nbAdults, nbKids, nbBabies, nbFreeBabies);
        reservationSearch.setRoundTrip(isAllerRetour);

        intentCheck.putExtra("extra_reservation_search", reservationSearch);

        ActivityAnimationUtils.start(getActivity(), intentCheck);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A resultCode of -1 is Activity.RESULT_OK. Every picker uses request code 1, so the
        // branches below check the returned extras in order: outbound date, return date, departure
        // station, then arrival station. The first match wins.
        if (requestCode == 1 && resultCode == -1) {
            if (data.getExtras().containsKey(EXTRA_RESULT_DATE_GO)) {
                String dateGoString = data.getStringExtra(EXTRA_RESULT_DATE_GO);

                // The picker answers with a yyyy-MM-dd string, which is read in the France time
                // zone.
                dateGo = DateUtils.stringToCalendar(dateGoString, "yyyy-MM-dd", DateUtils.TIME_ZONE_FRANCE);

                setDateTextView(dateGo, true);

                if (isAllerRetour) {
                    calculateNextDate(dateGo.getTimeInMillis());
                }
            } else if (data.getExtras().containsKey(EXTRA_RESULT_DATE_RETURN)) {
                String dateReturnString = data.getStringExtra(EXTRA_RESULT_DATE_RETURN);

                dateReturn = DateUtils.stringToCalendar(dateReturnString, "yyyy-MM-dd", DateUtils.TIME_ZONE_FRANCE);

                setDateTextView(dateReturn, false);
            } else if (data.getExtras().containsKey(EXTRA_RESULT_DESTINATION_DEPARTURE) && data.getExtras().containsKey(EXTRA_RESULT_STATION_DEPARTURE)) {
                // The station name and code arrive under two different keys, and both must be
                // present for this branch.
                stationDeparture = data.getStringExtra(EXTRA_RESULT_DESTINATION_DEPARTURE);
                codeStationDeparture = data.getStringExtra(EXTRA_RESULT_STATION_DEPARTURE);

                textViewReservationDepart.setText(stationDeparture.toUpperCase());

                // One end of the trip is always Paris
                if (codeStationDeparture.equals("PAR")) {
                    // Picking Paris for departure while arrival is also Paris clears the arrival
                    // back to the placeholder, so the two ends never both hold PAR. Picking any
                    // other departure overwrites the arrival with Paris.
                    if (codeStationArrival != null && codeStationArrival.equals("PAR")) {
                        textViewReservationArrivee.setText(getResources().getString(R.string.choice_arrival_station_default));

                        stationArrival = null;
                        codeStationArrival = null;
                    }
                } else {
                    stationArrival = "Paris toutes gares";
                    codeStationArrival = "PAR";

                    textViewReservationArrivee.setText(stationArrival.toUpperCase());
                }

                // The station pair changed, so the button colour is refreshed.
                checkButtonReservation();
            } else if (data.getExtras().containsKey(EXTRA_RESULT_DESTINATION_ARRIVAL) && data.getExtras().containsKey(EXTRA_RESULT_STATION_ARRIVAL)) {
                stationArrival = data.getStringExtra(EXTRA_RESULT_DESTINATION_ARRIVAL);
                codeStationArrival = data.getStringExtra(EXTRA_RESULT_STATION_ARRIVAL);

                textViewReservationArrivee.setText(stationArrival.toUpperCase());

                // Mirrors the departure case: an arrival at Paris clears a Paris departure, and
                // any other arrival forces the departure to Paris.
                if (codeStationArrival.equals("PAR")) {
                    if (codeStationDeparture != null && codeStationDeparture.equals("PAR")) {
                        textViewReservationDepart.setText(getResources().getString(R.string.choice_depart_station_default));

                        stationDeparture = null;
                        codeStationDeparture = null;
                    }
                } else {
                    stationDeparture = "Paris toutes gares";
                    codeStationDeparture = "PAR";

                    textViewReservationDepart.setText(stationDeparture.toUpperCase());
                }

                checkButtonReservation();
            }
        }

        // Runs on every result, including cancelled ones, since labels may have changed above.
        setAccessibility();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Ends the engagement activity started in onResume.
        EngagementAgent.getInstance(getActivity()).endActivity();
    }

    /**
     * Moves the return date to the day after the given date when it is unset or earlier
     */
    private void calculateNextDate(long date) {
        // AlarmManager.INTERVAL_DAY is 86,400,000 ms. For an outbound time T, the threshold is T +
        // 86,400,000.
        date += AlarmManager.INTERVAL_DAY;

        // A missing return, or one earlier than the threshold, is set to exactly the threshold. A
        // return at or after it is kept, so a chosen later return date survives moving the
        // outbound date.
        if (dateReturn == null || dateReturn.getTimeInMillis() < date) {
            changeDateReturn(date);
        }
    }

    /**
     * Change dateReturn and show format in TextView
     */
    private void changeDateReturn(long date) {
        // The millisecond value is divided by 1000 before DateUtils.longToDate, which therefore
        // receives seconds.
        Calendar calendar = DateUtils.dateToCalendar(DateUtils.longToDate(date / 1000));

        dateReturn = calendar;

        // Passing false updates only the return labels and skips calculateNextDate, so this call
        // does not recurse.
        setDateTextView(dateReturn, false);
    }
}
