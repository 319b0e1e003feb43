/*
 * Shows one day's train availability for a reservation search as a list, lets the user pick a
 * train and a fare, and moves the booking flow on to the next screen. initView stores the search
 * and the day data until onCreateView has built the views. Once the views exist,
 * setDayAvailability fills the list, rewrites the search's stations for the leg being chosen, and
 * broadcasts footer data inside the app. choiceTrainDayAvailability takes a tapped train and a
 * class and either opens the fare popup or calls nextStep directly. nextStep writes the chosen
 * train into the shared ReservationSearch as the outbound or the return leg, then picks which
 * activity to start from the search's flags.
 */
package fr.valretro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.ChangeOptionsActivity;
import fr.valretro.activity.ChoiceAmbianceActivity;
import fr.valretro.activity.ReservationQuickDateCalendarActivity;
import fr.valretro.activity.ReservationQuickMyContactInformationActivity;
import fr.valretro.activity.ResultSearchActivity;
import fr.valretro.adapter.ListAdapterTrainDayAvailability;
import fr.valretro.app.ApplicationContext;
import fr.valretro.enumeration.EnumFareType;
import fr.valretro.enumeration.EnumStationType;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.enumeration.EnumTravelClass;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dto.DayAvailabilityDTO;
import fr.valretro.model.dto.PriceDayAvailabilityDTO;
import fr.valretro.model.dto.TrainDayAvailabilityDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.TrainDayAvailabilitySelected;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.FormatPriceUtils;
import fr.valretro.view.ProgressBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment for display a resultat search (TrainDayAvailabilityDTO) in a list
 */
public class ResultSearchFragment extends Fragment {

    /* Bundle */
    public final static String BUNDLE_DAY_AVAILABILITY_SEND = "extra_day_availability";
    /**
     * Extra key under which nextStep passes the updated ReservationSearch to every activity it
     * starts.
     */
    public final static String BUNDLE_RESERVATION_SEARCH = "extra_reservation_search";

    // position off Fragment
    private int position;

    /* View */
    private View view;

    /* Progress bar */
    private ProgressBarView progressBarView;

    /* Error */
    private LinearLayout linearLayoutResultSearchError;
    /**
     * Written by setError, by the no-train case and by the cutoff message, so whichever of them
     * runs last decides the text shown.
     */
    private TextView textViewResultSearchError;

    /* Popup choice train */
    private LinearLayout linearLayoutResultSearchPopup;
    /**
     * Filled only when both a promo and a normal fare exist for the chosen class.
     */
    private TextView textViewResultSearchPopupPromoPrice;
    private TextView textViewResultSearchPopupNormalPrice;
    private LinearLayout linearLayoutResultSearchPopupPromoPrice;
    /**
     * Each time the popup opens, the click listeners of these two rows are replaced, so they
     * always act on the train tapped last.
     */
    private LinearLayout linearLayoutResultSearchPopupNormalPrice;

    /* Result search */
    private ListView listViewResultSearch;

    /* Reservation search */
    private ReservationSearch reservationSearch;
    /**
     * Holds the pending day while the view does not exist yet, and the displayed day afterwards;
     * nextStep reads its cache ID, its journey date and its end-to-end flag.
     */
    private DayAvailabilityDTO dayAvailabilityDTO;

    /**
     * Builds the views first and only then applies any search and day data stored by an earlier
     * initView call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigning view before calling initView matters, because initView checks it to decide
        // between storing the data and rendering it.
        view = inflater.inflate(R.layout.fragment_result_search, container, false);

        /** Progress bar */
        LinearLayout linearLayoutProgressBar = (LinearLayout) view.findViewById(R.id.linearLayoutProgressBar);
        WebView webViewProgressBar = (WebView) view.findViewById(R.id.webViewProgressBar);
        progressBarView = new ProgressBarView(linearLayoutProgressBar, webViewProgressBar);
        progressBarView.init();

        /* Error */
        linearLayoutResultSearchError = (LinearLayout) view.findViewById(R.id.linearLayoutResultSearchError);
        textViewResultSearchError = (TextView) view.findViewById(R.id.textViewResultSearchError);

        /* Popup price */
        linearLayoutResultSearchPopup = (LinearLayout) view.findViewById(R.id.linearLayoutResultSearchPopup);
        // A listener that does nothing makes the popup background clickable, so taps on it are
        // consumed and do not reach the list beneath.
        linearLayoutResultSearchPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Do nothing */
            }
        });
        // The popup stays hidden until choiceTrainDayAvailability finds both fares for a class.
        linearLayoutResultSearchPopup.setVisibility(View.GONE);
        view.findViewById(R.id.imageViewResultSearchPopupClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing hides the popup without choosing a fare, and leaves the row listeners in
                // place for the next opening.
                linearLayoutResultSearchPopup.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.buttonResultSearchPopupAnnulation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves exactly like the close icon.
                linearLayoutResultSearchPopup.setVisibility(View.GONE);
            }
        });
        linearLayoutResultSearchPopupPromoPrice = (LinearLayout) view.findViewById(R.id.linearLayoutResultSearchPopupPromoPrice);
        linearLayoutResultSearchPopupNormalPrice = (LinearLayout) view.findViewById(R.id.linearLayoutResultSearchPopupNormalPrice);
        textViewResultSearchPopupPromoPrice = (TextView) view.findViewById(R.id.textViewResultSearchPopupPromoPrice);
        textViewResultSearchPopupNormalPrice = (TextView) view.findViewById(R.id.textViewResultSearchPopupNormalPrice);

        /** Result search */
        listViewResultSearch = (ListView) view.findViewById(R.id.listViewResultSearch);

        /* Init view */
        progressBarView.setVisibility(View.VISIBLE);
        // The progress bar is left visible here. initView hides it only when both objects are
        // non-null, so a fragment without data keeps showing progress until initView or setError
        // runs again.
        linearLayoutResultSearchError.setVisibility(View.GONE);
        // Replays the values stored before the view existed; if either of them is null, nothing is
        // rendered.
        initView(reservationSearch, dayAvailabilityDTO);

        return view;
    }

    /**
     * Init the popup and Reservation search
     * @param reservationSearch the reservation saved
     * @param dayAvailabilityDTO data of the view
     */
    public void initView(ReservationSearch reservationSearch, DayAvailabilityDTO dayAvailabilityDTO) {
        // Before onCreateView has run, the arguments are only stored, nulls included, and
        // onCreateView passes them back in later.
        if (view == null) {
            // If the view dont is generate, we replace the lastReservationSearch and dayAvailabilityDTO
            this.reservationSearch = reservationSearch;
            this.dayAvailabilityDTO = dayAvailabilityDTO;
        } else {
            // If the view is generate, we reload the layout for empty view and
            // reset data of the layout
            if(reservationSearch != null && dayAvailabilityDTO != null) {
                progressBarView.setVisibility(View.GONE);
                linearLayoutResultSearchError.setVisibility(View.GONE);
                this.reservationSearch = reservationSearch;
                // The search must be assigned before this call, because setDayAvailability reads
                // and mutates it.
                setDayAvailability(dayAvailabilityDTO);
            }
        }
    }

    /**
     * show the informations of the view
     * @param dayAvailabilityDTO the day availability
     */
    private void setDayAvailability(DayAvailabilityDTO dayAvailabilityDTO) {

        // Stored even when null, in which case nothing else happens.
        this.dayAvailabilityDTO = dayAvailabilityDTO;

        if (this.dayAvailabilityDTO != null) {

            /** Set station */
            if (reservationSearch.isToGo()) {
                // For the outbound leg, the search takes the day's stations in the order they are
                // given.
                reservationSearch.setCodeStationDeparture(this.dayAvailabilityDTO.getDepartureStationCode());
                reservationSearch.setStationDeparture(this.dayAvailabilityDTO.getDepartureStationLabel());
                reservationSearch.setCodeStationArrival(this.dayAvailabilityDTO.getArrivalStationCode());
                reservationSearch.setStationArrival(this.dayAvailabilityDTO.getArrivalStationLabel());
            }
            // Si c'est retour, on inverse les gares par rapport à ce que l'utilisateur a choisi.
            else {
                // The return leg uses the same day data with both code and label swapped between
                // departure and arrival.
                reservationSearch.setCodeStationDeparture(this.dayAvailabilityDTO.getArrivalStationCode());
                reservationSearch.setStationDeparture(this.dayAvailabilityDTO.getArrivalStationLabel());
                reservationSearch.setCodeStationArrival(this.dayAvailabilityDTO.getDepartureStationCode());
                reservationSearch.setStationArrival(this.dayAvailabilityDTO.getDepartureStationLabel());
            }

            /** Send value for load footer */
            boolean departIsTrain = false;
            // departIsTrain is true only for end-to-end days whose departure station type equals
            // the value of EnumStationType.TRAIN; it is sent under the footer's
            // extra_footer_is_from_paris key.
            if(this.dayAvailabilityDTO.isEndToEnd() && this.dayAvailabilityDTO.getDepartureStationType() == EnumStationType.TRAIN.getValue()) {
                departIsTrain = true;
            }
            // The CO2 value is formatted with two decimals in the default locale, so 3.14159
            // becomes "3.14" or "3,14" depending on that locale.
            sendBroadcastForLoadFooter(
                    String.format("%.2f", this.dayAvailabilityDTO.getCo2Emission()),
                    this.dayAvailabilityDTO.isEndToEnd(),
                    departIsTrain,
                    this.dayAvailabilityDTO.getDisplayLabel(),
                    this.dayAvailabilityDTO.getDepartureStationLabel(),
                    this.dayAvailabilityDTO.getArrivalStationLabel(),
                    this.dayAvailabilityDTO.getDepartureStationCode(),
                    this.dayAvailabilityDTO.getArrivalStationCode());

            // The filter applies only when changing the outbound leg of a booking that has a
            // return date, and only when this day is on or after the return's day. Journey dates
            // are in seconds, so the millisecond value from DateUtils.getJustDateFrom is divided
            // by 1000 before comparing.
            List<TrainDayAvailabilityDTO> listFilteredTrains = new ArrayList<>();
            // Lors d'un changement de l'aller, on ne garde que les trains compatibles avec le retour déjà réservé.
            if(reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.ALLER && reservationSearch.getJourneyDateReturn() > 0
                    && (this.dayAvailabilityDTO.getJourneyDate() >= (DateUtils.getJustDateFrom(reservationSearch.getJourneyDateReturn()) / 1000))) {
                // On garde les trains arrivant avant le départ du trajet retour.
                for(TrainDayAvailabilityDTO train : this.dayAvailabilityDTO.getTrains()) {
                    // Keeps only trains that arrive strictly before the old return departure. For
                    // example, a return at 1,000,000,000 ms is 1,000,000 s, so a train arriving at
                    // 999,999 s stays and one arriving at 1,000,000 s is dropped. setTrains then
                    // replaces the list inside this same DTO object.
                    if(train.getArrivalTime() < (reservationSearch.getOldReservation().getRetour().getDateDepart() / 1000)) {
                        listFilteredTrains.add(train);
                    }
                }
                // On remplace la liste des trains par la liste filtrée.
                this.dayAvailabilityDTO.setTrains(listFilteredTrains);
            }

            // Builds a fixed cutoff instant at midnight in the device's default time zone; the
            // month argument of Calendar.set is zero-based.
            Calendar calendar = Calendar.getInstance();
            calendar.set(2017, 6, 2, 0, 0, 0);
            // Calendar.set with six arguments keeps the current milliseconds, so they are cleared
            // here to make the cutoff exact.
            calendar.set(Calendar.MILLISECOND, 0);
            long dateLimit = calendar.getTimeInMillis();

            // The journey date is in seconds, hence the multiplication by 1000 before comparing
            // with the millisecond cutoff. Days on or after the cutoff whose departure or arrival
            // code contains "PMO" show this message instead of the list, even when trains exist.
            if((dayAvailabilityDTO.getJourneyDate() * 1000l >= dateLimit)
                    && (dayAvailabilityDTO.getDepartureStationCode().contains("PMO") || dayAvailabilityDTO.getArrivalStationCode().contains("PMO"))) {

                linearLayoutResultSearchError.setVisibility(View.VISIBLE);
                textViewResultSearchError.setText("À partir du 2 Juillet valreTro ne dessert plus cette destination, rendez-vous sur sncf.com");
            }
            /** List Train day availability */
            else if (dayAvailabilityDTO.getTrains().size() > 0) {

                // Without an attached activity nothing is inflated or set, and the list keeps its
                // previous state.
                if(getActivity() != null) {

                    LayoutInflater inflater = LayoutInflater.from(getActivity());

                    /** Add header for list view */
                    ViewGroup header = (ViewGroup) inflater.inflate(R.layout.layout_header_list_result_search,
                            listViewResultSearch, false);
                    // Passing false as isSelectable keeps the header and the footer from being
                    // clicked as list items.
                    listViewResultSearch.addHeaderView(header, null, false);

                    /** Add footer for list view */
                    ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.layout_footer_list_result_search,
                            listViewResultSearch, false);
                    listViewResultSearch.addFooterView(footer, null, false);

                    /** Desactive layout sate for prevent the listener accesibilty broadcast event */
                    AccessibilityUtils.disableAccessibility(footer.findViewById(R.id.layoutDate));

                    /** Init List */
                    ListAdapterTrainDayAvailability listAdapterTrainDayAvailability =
                            new ListAdapterTrainDayAvailability(getActivity(), this, this.dayAvailabilityDTO);
                    // The adapter receives this fragment and the day's DTO, including any train
                    // list filtered above.
                    listViewResultSearch.setAdapter(listAdapterTrainDayAvailability);
                }

            } else {
                // Reached when the day has no trains, or none left after filtering.
                linearLayoutResultSearchError.setVisibility(View.VISIBLE);
                textViewResultSearchError.setText("il n'y a pas de train disponible ce jour.");
            }
        }
    }

    /**
     * Show the popup with the error
     * @param error the error
     */
    public void setError(ErrorEntity error) {
        // A null error is ignored. Otherwise the progress bar is hidden and the message shown,
        // while the list itself is left untouched.
        if(error != null) {
            progressBarView.setVisibility(View.GONE);
            linearLayoutResultSearchError.setVisibility(View.VISIBLE);
            textViewResultSearchError.setText(error.getMessage());
        }
    }

    /**
     * Event of the list train day availability is clicked
     * @param trainDayAvailabilityDTO the item selected you click
     */
    public void choiceTrainDayAvailability(final TrainDayAvailabilityDTO trainDayAvailabilityDTO, EnumTravelClass enumTravelClass) {

        // Every price is scanned; if several entries share the same class and fare type, the last
        // one wins.
        List<PriceDayAvailabilityDTO> listPrices = trainDayAvailabilityDTO.getPrices();

        // Only FIRST and SECOND are handled, so any other class value does nothing.
        if(enumTravelClass == EnumTravelClass.FIRST) {
            PriceDayAvailabilityDTO firstPriceDayAvailabilityDTOPromo = null;
            PriceDayAvailabilityDTO firstPriceDayAvailabilityDTONormal = null;

            for (final PriceDayAvailabilityDTO priceDayAvailabilityDTO : listPrices) {
                if (priceDayAvailabilityDTO.getTravelClass() == EnumTravelClass.FIRST.getValue() && priceDayAvailabilityDTO.getFareType() == EnumFareType.PROMO.getValue()) {
                    firstPriceDayAvailabilityDTOPromo = priceDayAvailabilityDTO;
                } else if (priceDayAvailabilityDTO.getTravelClass() == EnumTravelClass.FIRST.getValue() && priceDayAvailabilityDTO.getFareType() == EnumFareType.NORMAL.getValue()) {
                    firstPriceDayAvailabilityDTONormal = priceDayAvailabilityDTO;
                }

            }

            // The popup is shown only when both promo and normal fares exist, and the choice is
            // then made by its two buttons. Otherwise the normal fare is used directly, or the
            // promo fare when no normal fare was found.
            if (firstPriceDayAvailabilityDTOPromo != null && firstPriceDayAvailabilityDTONormal != null) {
                linearLayoutResultSearchPopup.setVisibility(View.VISIBLE);

                // First-class amounts are formatted with FormatPriceUtils.formatDouble.
                textViewResultSearchPopupPromoPrice.setText(FormatPriceUtils.formatDouble(firstPriceDayAvailabilityDTOPromo.getAmount()));
                textViewResultSearchPopupNormalPrice.setText(FormatPriceUtils.formatDouble(firstPriceDayAvailabilityDTONormal.getAmount()));

                // Copied into final locals so the anonymous listeners can capture them.
                final PriceDayAvailabilityDTO finalFirstPriceDayAvailabilityDTOPromo = firstPriceDayAvailabilityDTOPromo;
                linearLayoutResultSearchPopupPromoPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is not hidden here; nextStep starts another activity on top of
                        // this one.
                        nextStep(TrainDayAvailabilitySelected.create(trainDayAvailabilityDTO, finalFirstPriceDayAvailabilityDTOPromo));
                    }
                });
                final PriceDayAvailabilityDTO finalFirstPriceDayAvailabilityDTONormal = firstPriceDayAvailabilityDTONormal;
                linearLayoutResultSearchPopupNormalPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextStep(TrainDayAvailabilitySelected.create(trainDayAvailabilityDTO, finalFirstPriceDayAvailabilityDTONormal));
                    }
                });
            } else {
                // If neither fare was found, null is passed as the price to
                // TrainDayAvailabilitySelected.create.
                nextStep(TrainDayAvailabilitySelected.create(trainDayAvailabilityDTO, firstPriceDayAvailabilityDTONormal != null ? firstPriceDayAvailabilityDTONormal : firstPriceDayAvailabilityDTOPromo));
            }

        } else if(enumTravelClass == EnumTravelClass.SECOND) {
            PriceDayAvailabilityDTO secondPriceDayAvailabilityDTOPromo = null;
            PriceDayAvailabilityDTO secondPriceDayAvailabilityDTONormal = null;

            for (final PriceDayAvailabilityDTO priceDayAvailabilityDTO : listPrices) {
                if (priceDayAvailabilityDTO.getTravelClass() == EnumTravelClass.SECOND.getValue() && priceDayAvailabilityDTO.getFareType() == EnumFareType.PROMO.getValue()) {
                    secondPriceDayAvailabilityDTOPromo = priceDayAvailabilityDTO;
                } else if (priceDayAvailabilityDTO.getTravelClass() == EnumTravelClass.SECOND.getValue() && priceDayAvailabilityDTO.getFareType() == EnumFareType.NORMAL.getValue()) {
                    secondPriceDayAvailabilityDTONormal = priceDayAvailabilityDTO;
                }

            }

            // Same choice as in the first-class branch: the popup opens when both fares exist,
            // otherwise the normal fare is used, then the promo fare.
            if (secondPriceDayAvailabilityDTOPromo != null && secondPriceDayAvailabilityDTONormal != null) {
                linearLayoutResultSearchPopup.setVisibility(View.VISIBLE);

                // %.2f uses the default locale, so 45.5 shows as "45.50" or "45,50".
                textViewResultSearchPopupPromoPrice.setText(String.format("%.2f", secondPriceDayAvailabilityDTOPromo.getAmount()));
                textViewResultSearchPopupNormalPrice.setText(String.format("%.2f", secondPriceDayAvailabilityDTONormal.getAmount()));

                final PriceDayAvailabilityDTO finalSecondPriceDayAvailabilityDTOPromo = secondPriceDayAvailabilityDTOPromo;
                linearLayoutResultSearchPopupPromoPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextStep(TrainDayAvailabilitySelected.create(trainDayAvailabilityDTO, finalSecondPriceDayAvailabilityDTOPromo));
                    }
                });
                final PriceDayAvailabilityDTO finalSecondPriceDayAvailabilityDTONormal = secondPriceDayAvailabilityDTONormal;
                linearLayoutResultSearchPopupNormalPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nextStep(TrainDayAvailabilitySelected.create(trainDayAvailabilityDTO, finalSecondPriceDayAvailabilityDTONormal));
                    }
                });
            } else {
                // As in the first-class branch, null is passed when neither second-class fare
                // exists.
                nextStep(TrainDayAvailabilitySelected.create(trainDayAvailabilityDTO, secondPriceDayAvailabilityDTONormal != null ? secondPriceDayAvailabilityDTONormal : secondPriceDayAvailabilityDTOPromo));
            }
        }
    }

    /**
     * Send broadcast for load footer of the screen
     * @param co2 the value of co2
     * @param isViaValreTro is end to end travel
     * @param isFromPatis is Paris
     * @param labelDuration display label of the travels
     * @param labelGareDepartTgv label gare departure
     * @param labelGareArrivalTgv label gare arrival
     * @param labelGareDepartTgvCode code gare departure
     * @param labelGareArrivalTgvCode code gare arrival
     */
    private void sendBroadcastForLoadFooter(String co2, boolean isViaValreTro, boolean isFromPatis, String labelDuration, String labelGareDepartTgv, String labelGareArrivalTgv,
                                            String labelGareDepartTgvCode, String labelGareArrivalTgvCode) {
        /** Send Broadcast for load footer */
        if(getActivity() != null) {
            // The extra keys are plain strings that the footer's receiver has to match; the action
            // string comes from R.string.ACTION_EVENT_LOAD_FOOTER.
            Intent intent = new Intent();
            intent.putExtra("extra_footer_co2", co2);
            intent.putExtra("extra_footer_end_to_end", isViaValreTro);
            intent.putExtra("extra_footer_is_from_paris", isFromPatis);
            intent.putExtra("extra_footer_display_label", labelDuration);
            intent.putExtra("extra_gare_departure", labelGareDepartTgv);
            intent.putExtra("extra_gare_arrival", labelGareArrivalTgv);
            intent.putExtra("extra_code_gare_departure", labelGareDepartTgvCode);
            intent.putExtra("extra_code_gare_arrival", labelGareArrivalTgvCode);
            intent.setAction(getResources().getString(R.string.ACTION_EVENT_LOAD_FOOTER));
            // LocalBroadcastManager delivers only inside this app's process; when no activity is
            // attached, nothing is sent.
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Save reservationSearch for change activity
     * @param trainDayAvailabilitySelected the item (train_day_availability) selected
     */
    private void nextStep(TrainDayAvailabilitySelected trainDayAvailabilitySelected) {
        // This branch is taken while picking the outbound leg, when either a round trip was
        // searched or only the outbound leg of a booking is being changed. In every other case,
        // the selection made here completes this step.
        if (reservationSearch.isToGo() && (reservationSearch.isRoundTrip() || (reservationSearch.getEnumTravelChangementType() != null && reservationSearch.getEnumTravelChangementType().getValue() == EnumTravelChangementType.ALLER.getValue()))) {
            // Set if it is round trip
            reservationSearch.setToGo(false);
            reservationSearch.setTrainDayAvailabilitySelectedToGo(trainDayAvailabilitySelected);
            reservationSearch.setCacheIdGo(dayAvailabilityDTO.getCacheID());
            reservationSearch.setJourneyDateGo(dayAvailabilityDTO.getJourneyDate());
            reservationSearch.setEndToEndGo(dayAvailabilityDTO.isEndToEnd());

            // The SSR code is set only for end-to-end days. It is the departure code unless that
            // code equals one of the three listed codes, in which case the arrival code is used.
            if (dayAvailabilityDTO.isEndToEnd()) {
                String ssrCode;
                // Le code SSR est celui de la gare qui n'est pas une gare parisienne.
                if (!reservationSearch.getCodeStationDeparture().equals("PAR")
                        && !reservationSearch.getCodeStationDeparture().equals("PLY")
                        && !reservationSearch.getCodeStationDeparture().equals("PMO")) {
                    ssrCode = reservationSearch.getCodeStationDeparture();
                } else {
                    ssrCode = reservationSearch.getCodeStationArrival();
                }
                reservationSearch.setSSRCodeGo(ssrCode);
            }

            // Times from the DTO are in seconds; they are multiplied by 1000 into milliseconds
            // before DateUtils.timestampUTCToLocal shifts them to the France time zone.
            long dateGo = DateUtils.timestampUTCToLocal(trainDayAvailabilitySelected.getDepartureTime() * 1000L, DateUtils.TIME_ZONE_FRANCE);
            long dateArrival = DateUtils.timestampUTCToLocal(trainDayAvailabilitySelected.getArrivalTime() * 1000L, DateUtils.TIME_ZONE_FRANCE);

            reservationSearch.setDateGo(dateGo);
            reservationSearch.setDateGoArrival(dateArrival);

            // Keeps the return date no earlier than the outbound arrival. For example, a return
            // date of 1000 with an arrival of 1500 becomes 1500, while a return date of 2000 stays
            // as it is.
            if(reservationSearch.getDateReturn() < dateArrival) {
                reservationSearch.setDateReturn(dateArrival);
            }

            Intent intent;
            // S'il s'agit d'une resa quick
            if (reservationSearch.isResaQuick()) {
                // A quick booking goes next to the date calendar for the return leg.
                intent = new Intent(getActivity(), ReservationQuickDateCalendarActivity.class);
                reservationSearch.setToGo(false);
                intent.putExtra(BUNDLE_RESERVATION_SEARCH, reservationSearch);
                intent.putExtra("extra_is_to_go", false);
                // The codes are passed swapped, because the next leg goes from this leg's arrival
                // back to its departure.
                intent.putExtra("extra_code_gare_departure", reservationSearch.getCodeStationArrival());
                intent.putExtra("extra_code_gare_arrival", reservationSearch.getCodeStationDeparture());
                intent.putExtra("extra_last_departure", reservationSearch.getDateGo());
                // extra_last_arrival carries the return date, which the check above has already
                // raised to at least the outbound arrival.
                intent.putExtra("extra_last_arrival", reservationSearch.getDateReturn());
                intent.putExtra("extra_is_round_trip", false);
                // The outbound date is also sent as a yyyy-MM-dd string in the France time zone.
                intent.putExtra("extra_result_date_go", DateUtils.dateToString(new Date(reservationSearch.getDateGo()), "yyyy-MM-dd", DateUtils.TIME_ZONE_FRANCE));
            } else {
                // After-sale changes other than a full round-trip change go to
                // ChangeOptionsActivity. When isAfterSell is true, getEnumTravelChangementType
                // must be non-null here, or getValue throws.
                if (reservationSearch.isAfterSell() && reservationSearch.getEnumTravelChangementType().getValue() != EnumTravelChangementType.ALLER_RETOUR.getValue()) {
                    intent = new Intent(getActivity(), ChangeOptionsActivity.class);
                    intent.putExtra(BUNDLE_RESERVATION_SEARCH, reservationSearch);
                } else {
                    // Any other case opens another ResultSearchActivity, now in return mode, so
                    // the return train can be chosen.
                    intent = new Intent(getActivity(), ResultSearchActivity.class);
                    intent.putExtra(BUNDLE_RESERVATION_SEARCH, reservationSearch);
                }
            }

            /** Start Activity */
            ActivityAnimationUtils.start(getActivity(), intent);

            // Set back to true after the launch, so this fragment's search object is again in
            // outbound mode when it is used next.
            reservationSearch.setToGo(true);
        } else {
            // Single-leg step: the selection is stored on whichever leg isToGo points to, and the
            // flow then leaves this screen.
            if (reservationSearch.isToGo()) {
                reservationSearch.setTrainDayAvailabilitySelectedToGo(trainDayAvailabilitySelected);
                reservationSearch.setCacheIdGo(dayAvailabilityDTO.getCacheID());
                reservationSearch.setJourneyDateGo(dayAvailabilityDTO.getJourneyDate());
                reservationSearch.setEndToEndGo(dayAvailabilityDTO.isEndToEnd());
                // Same seconds-to-milliseconds conversion and time zone shift as in the round-trip
                // branch, but the return date is not adjusted here.
                reservationSearch.setDateGo(DateUtils.timestampUTCToLocal(trainDayAvailabilitySelected.getDepartureTime() * 1000L, DateUtils.TIME_ZONE_FRANCE));
                reservationSearch.setDateGoArrival(DateUtils.timestampUTCToLocal(trainDayAvailabilitySelected.getArrivalTime() * 1000L, DateUtils.TIME_ZONE_FRANCE));

                if (dayAvailabilityDTO.isEndToEnd()) {
                    String ssrCode;
                    // Le code SSR est celui de la gare qui n'est pas une gare parisienne.
                    if (!reservationSearch.getCodeStationDeparture().equals("PAR")
                            && !reservationSearch.getCodeStationDeparture().equals("PLY")
                            && !reservationSearch.getCodeStationDeparture().equals("PMO")) {
                        ssrCode = reservationSearch.getCodeStationDeparture();
                    } else {
                        ssrCode = reservationSearch.getCodeStationArrival();
                    }
                    reservationSearch.setSSRCodeGo(ssrCode);
                }

            } else {
                // For the return leg, the same fields are written to their Return counterparts.
                reservationSearch.setTrainDayAvailabilitySelectedToReturn(trainDayAvailabilitySelected);
                reservationSearch.setCacheIdReturn(dayAvailabilityDTO.getCacheID());
                reservationSearch.setJourneyDateReturn(dayAvailabilityDTO.getJourneyDate());
                reservationSearch.setEndToEndReturn(dayAvailabilityDTO.isEndToEnd());
                reservationSearch.setDateReturn(DateUtils.timestampUTCToLocal(trainDayAvailabilitySelected.getDepartureTime() * 1000L, DateUtils.TIME_ZONE_FRANCE));
                reservationSearch.setDateReturnArrival(DateUtils.timestampUTCToLocal(trainDayAvailabilitySelected.getArrivalTime() * 1000L, DateUtils.TIME_ZONE_FRANCE));

                // Same SSR rule as for the outbound leg, applied to the search's departure code,
                // which setDayAvailability swapped for a return day.
                if (dayAvailabilityDTO.isEndToEnd()) {
                    String ssrCode;
                    // Le code SSR est celui de la gare qui n'est pas une gare parisienne.
                    if (!reservationSearch.getCodeStationDeparture().equals("PAR")
                            && !reservationSearch.getCodeStationDeparture().equals("PLY")
                            && !reservationSearch.getCodeStationDeparture().equals("PMO")) {
                        ssrCode = reservationSearch.getCodeStationDeparture();
                    } else {
                        ssrCode = reservationSearch.getCodeStationArrival();
                    }
                    reservationSearch.setSSRCodeReturn(ssrCode);
                }

            }


            Intent intent;
            // S'il s'agit d'une reservation déjà payé on va naviguer vers ChangeOptionsActivity
            if (reservationSearch.isAfterSell()) {
                // A booking already paid for goes to ChangeOptionsActivity.
                intent = new Intent(getActivity(), ChangeOptionsActivity.class);
                intent.putExtra(BUNDLE_RESERVATION_SEARCH, reservationSearch);
                // The previous total cost is looked up through BookingProcessor with the record
                // locator and sent as extra_init_price.
                intent.putExtra("extra_init_price", BookingProcessor.get(ApplicationContext.getContext(),
                        reservationSearch.getRecordLocator()).getBookingSum().getTotalCost());
            } else {
                if (reservationSearch.isResaQuick()) {
                    // A quick booking goes straight to the contact-information screen.
                    intent = new Intent(getActivity(), ReservationQuickMyContactInformationActivity.class);
                    intent.putExtra(BUNDLE_RESERVATION_SEARCH, reservationSearch);
                } else {
                    // A standard booking goes on to ChoiceAmbianceActivity.
                    intent = new Intent(getActivity(), ChoiceAmbianceActivity.class);
                    intent.putExtra(BUNDLE_RESERVATION_SEARCH, reservationSearch);
                }
            }

            /** Start Activity */
            ActivityAnimationUtils.start(getActivity(), intent);
        }
    }

    /**
     * Getter and setter
     */
    public int getPosition() { return position; }
    /**
     * The position is only stored and returned; nothing else in this class reads it.
     */
    public void setPosition(int position) { this.position = position; }
}
