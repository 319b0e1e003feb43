/*
 * Binds each train offer of one day's availability to a list row. A row shows departure and
 * arrival times, the trip length, an optional connection leg, and the first- and second-class
 * fares, each with a promo, best-price, last-places or price-gap badge. The constructor stores the
 * day's train list, connection flag, transfer label and station types in fields that getView reads
 * on every bind. getView reuses rows through a ViewHolder that findViews fills once per inflated
 * row. For each row it runs the Avignon warning check, fills the times, picks one fare per class
 * from the train's prices, styles both fare blocks, wires their clicks back to the fragment, and
 * then builds accessibility descriptions from the texts it has already set. Because rows are
 * recycled, each bind resets the visibility, colour, text size and click listener it depends on.
 */
package fr.valretro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.enumeration.EnumFareType;
import fr.valretro.enumeration.EnumStationType;
import fr.valretro.enumeration.EnumTravelClass;
import fr.valretro.fragment.ResultSearchFragment;
import fr.valretro.model.dto.DayAvailabilityDTO;
import fr.valretro.model.dto.PriceDayAvailabilityDTO;
import fr.valretro.model.dto.TrainDayAvailabilityDTO;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.FormatPriceUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static fr.valretro.utility.DateUtils.TIME_ZONE_FRANCE;

/**
 * Adapter over the trains of a single DayAvailabilityDTO. The row count and the items come
 * straight from that DTO's train list, so getCount and getItem work only when the list is
 * non-null.
 */
public class ListAdapterTrainDayAvailability extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ResultSearchFragment fragment;
    private List<TrainDayAvailabilityDTO> listTrainDayAvailabilityDTO;
    /**
     * True selects the two-leg layout with a via station and connection times in getView. False
     * shows a single direct leg and hides every connection view.
     */
    private boolean endToEnd;
    private String transferStationLabel;
    /**
     * Compared with EnumStationType values to decide which leg gets the train icon and flight
     * number and which may get the bus icon. arrivalStationType is consulted only when the
     * departure is a train station.
     */
    private int departureStationType;
    private int arrivalStationType;
    /**
     * Kept whole, alongside the values taken from it, so that showWarningAvignon can read the
     * day's departure and arrival station codes on each bind.
     */
    private DayAvailabilityDTO dayAvailabilityDTO;

    /**
     * The DTO must be non-null because it is dereferenced at once. The flag, label and station
     * types are read only here, so getView does not see later changes to those values on the DTO.
     */
    public ListAdapterTrainDayAvailability(Context context, ResultSearchFragment fragment, DayAvailabilityDTO dayAvailabilityDTO) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.fragment = fragment;
        this.dayAvailabilityDTO = dayAvailabilityDTO;
        this.listTrainDayAvailabilityDTO = dayAvailabilityDTO.getTrains();
        this.endToEnd = dayAvailabilityDTO.isEndToEnd();

        this.transferStationLabel = dayAvailabilityDTO.getTransferStationLabel();
        this.departureStationType = dayAvailabilityDTO.getDepartureStationType();
        this.arrivalStationType = dayAvailabilityDTO.getArrivalStationType();
    }

    /**
     * Builds or recycles one row. A new row is inflated with a null parent, its subviews are
     * looked up once, and the holder is stored as the row's tag; a recycled row casts that tag
     * back. The order of steps matters: texts are filled before setAccessibility reads them back.
     * Every visibility, colour and listener is set on each branch because a recycled row still
     * carries the previous train's state.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;
        // The tag cast in the else branch works only because every row handed back to this adapter
        // was inflated and tagged here.
        if (v == null) {
            v = inflater.inflate(R.layout.item_train_day_availability, null);
            viewHolder = new ViewHolder();
            findViews(v, viewHolder);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        // This final local is captured by the click listeners below, so each listener reports the
        // train that was bound when it was set.
        final TrainDayAvailabilityDTO trainDayAvailabilityDTO = getItem(position);

        // Runs on every bind so a recycled row never keeps the warning from a previous train. The
        // text size of 11 set just after it undoes the size of 13 that valorizePrice may have left
        // on a recycled row.
        showWarningAvignon(viewHolder, trainDayAvailabilityDTO);

        // set default font size text promo first price
        viewHolder.textViewTrainDayAvailabilityFirstPriceInfo.setTextSize(11);

        // duree trajet
        Date date = new Date(DateUtils.timestampUTCToLocal(
                (trainDayAvailabilityDTO.getArrivalTime() - trainDayAvailabilityDTO.getDepartureTime()) * 1000L,
                TIME_ZONE_FRANCE));
        // The trip length is arrival minus departure in seconds, scaled by 1000 to milliseconds
        // and passed through the same France conversion as the clock times. It is printed with an
        // unpadded hour, unlike the HH'h'mm pattern used for the departure and arrival times.
        viewHolder.textViewTrainDayAvailabilityDureeTrajet.setText(
                DateUtils.dateToString(date, "H'h'mm", TIME_ZONE_FRANCE));

        // Direct journey: the four connection views are hidden, the single leg always shows the
        // train icon and flight number, and the times come straight from the train's departure and
        // arrival.
        if (!endToEnd) {
            // hide layout via
            viewHolder.viewTrainDayAvailabilityViewSeparatorChangement.setVisibility(View.GONE);
            viewHolder.linearLayoutTrainDayAvailabilityIconTypeChangement.setVisibility(View.GONE);
            viewHolder.linearLayoutTrainDayAvailabilityVia.setVisibility(View.GONE);
            viewHolder.linearLayoutTrainDayAvailabilityChangement.setVisibility(View.GONE);

            // display train
            viewHolder.imageViewTrainDayAvailabilityTypeTravel.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle_tgv));
            // The label is the fixed prefix followed by the flight number. setAccessibility reads
            // the flight number again on its own rather than this text.
            viewHolder.textViewTrainDayAvailabilityInfoTravel.setText("valreTro " + trainDayAvailabilityDTO.getFlightNo());

            // set date
            date = new Date(DateUtils.timestampUTCToLocal(trainDayAvailabilityDTO.getDepartureTime() * 1000L, TIME_ZONE_FRANCE));
            // Departure and arrival are epoch seconds, multiplied by 1000 into milliseconds before
            // the France conversion, then printed as zero-padded hour and minutes.
            viewHolder.textViewTrainDayAvailabilityDateDepart.setText(
                    DateUtils.dateToString(date, "HH'h'mm", TIME_ZONE_FRANCE));
            date = new Date(DateUtils.timestampUTCToLocal(trainDayAvailabilityDTO.getArrivalTime() * 1000L, TIME_ZONE_FRANCE));
            viewHolder.textViewTrainDayAvailabilityDateArrivee.setText(
                    DateUtils.dateToString(date, "HH'h'mm", TIME_ZONE_FRANCE));
        } else {
            // display layout via
            viewHolder.viewTrainDayAvailabilityViewSeparatorChangement.setVisibility(View.VISIBLE);
            viewHolder.linearLayoutTrainDayAvailabilityIconTypeChangement.setVisibility(View.VISIBLE);
            viewHolder.linearLayoutTrainDayAvailabilityVia.setVisibility(View.VISIBLE);
            viewHolder.linearLayoutTrainDayAvailabilityChangement.setVisibility(View.VISIBLE);

            // The train icon is set before the branch. The train-departure branch sets it again,
            // and the other branch keeps it unless the departure station is a bus station.
            viewHolder.imageViewTrainDayAvailabilityTypeTravel.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle_tgv));
            // Train departure: the first leg runs from departure to transferEnd and the connection
            // leg from transfertStart to arrival. Example: departure 08h10, transferEnd 10h05,
            // transfertStart 10h30 and arrival 11h15 show 08h10 to 10h05 on the first line and
            // 10h30 to 11h15 on the connection line.
            if (departureStationType == EnumStationType.TRAIN.getValue()) {
                viewHolder.imageViewTrainDayAvailabilityTypeTravel.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle_tgv));
                viewHolder.textViewTrainDayAvailabilityInfoTravel.setText("valreTro " + trainDayAvailabilityDTO.getFlightNo());
                // set date
                date = new Date(DateUtils.timestampUTCToLocal(trainDayAvailabilityDTO.getDepartureTime() * 1000L, TIME_ZONE_FRANCE));
                viewHolder.textViewTrainDayAvailabilityDateDepart.setText(
                        DateUtils.dateToString(date, "HH'h'mm", TIME_ZONE_FRANCE));
                date = new Date(DateUtils.timestampUTCToLocal(trainDayAvailabilityDTO.getTransferEnd() * 1000L, TIME_ZONE_FRANCE));
                viewHolder.textViewTrainDayAvailabilityDateArrivee.setText(
                        DateUtils.dateToString(date, "HH'h'mm", TIME_ZONE_FRANCE));

                date = new Date(DateUtils.timestampUTCToLocal(trainDayAvailabilityDTO.getTransfertStart() * 1000L, TIME_ZONE_FRANCE));
                viewHolder.textViewTrainDayAvailabilityDateDepartCorrespondance.setText(
                        DateUtils.dateToString(date, "HH'h'mm", TIME_ZONE_FRANCE));
                date = new Date(DateUtils.timestampUTCToLocal(trainDayAvailabilityDTO.getArrivalTime() * 1000L, TIME_ZONE_FRANCE));
                viewHolder.textViewTrainDayAvailabilityDateArriveeCorrespondance.setText(
                        DateUtils.dateToString(date, "HH'h'mm", TIME_ZONE_FRANCE));

                // Only a bus arrival changes the connection leg's icon and label. For any other
                // arrival type, that leg keeps whatever icon and text the row already held.
                if (arrivalStationType == EnumStationType.BUS.getValue()) {
                    viewHolder.imageViewTrainDayAvailabilityTypeTravelChangement.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle_bus));
                    viewHolder.textViewTrainDayAvailabilityInfoTravelChangement.setText("BUS");
                }

            } else {
                // Non-train departure: the train icon and flight number go on the connection leg,
                // while the four times use the same fields, in the same places, as the
                // train-departure branch.
                viewHolder.imageViewTrainDayAvailabilityTypeTravelChangement.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle_tgv));
                viewHolder.textViewTrainDayAvailabilityInfoTravelChangement.setText("valreTro " + trainDayAvailabilityDTO.getFlightNo());
                // set date
                date = new Date(DateUtils.timestampUTCToLocal(trainDayAvailabilityDTO.getDepartureTime() * 1000L, TIME_ZONE_FRANCE));
                viewHolder.textViewTrainDayAvailabilityDateDepart.setText(
                        DateUtils.dateToString(date, "HH'h'mm", TIME_ZONE_FRANCE));
                date = new Date(DateUtils.timestampUTCToLocal(trainDayAvailabilityDTO.getTransferEnd() * 1000L, TIME_ZONE_FRANCE));
                viewHolder.textViewTrainDayAvailabilityDateArrivee.setText(
                        DateUtils.dateToString(date, "HH'h'mm", TIME_ZONE_FRANCE));

                date = new Date(DateUtils.timestampUTCToLocal(trainDayAvailabilityDTO.getTransfertStart() * 1000L, TIME_ZONE_FRANCE));
                viewHolder.textViewTrainDayAvailabilityDateDepartCorrespondance.setText(
                        DateUtils.dateToString(date, "HH'h'mm", TIME_ZONE_FRANCE));
                date = new Date(DateUtils.timestampUTCToLocal(trainDayAvailabilityDTO.getArrivalTime() * 1000L, TIME_ZONE_FRANCE));
                viewHolder.textViewTrainDayAvailabilityDateArriveeCorrespondance.setText(
                        DateUtils.dateToString(date, "HH'h'mm", TIME_ZONE_FRANCE));

                // A bus departure puts the bus icon and label on the first leg. For other types,
                // the first leg's label keeps the row's previous text.
                if (departureStationType == EnumStationType.BUS.getValue()) {
                    viewHolder.imageViewTrainDayAvailabilityTypeTravel.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle_bus));
                    viewHolder.textViewTrainDayAvailabilityInfoTravel.setText("BUS");
                }
            }
            // transferStationLabel must be non-null here. It is upper-cased with the default
            // locale and prefixed with the fixed via text.
            viewHolder.textViewTrainDayAvailabilityViaCity.setText("Via " + transferStationLabel.toUpperCase());
        }

        // recherche les premiers prix de premiere et 2nd classe parmis les prix disponibles
        List<PriceDayAvailabilityDTO> listPrices = trainDayAvailabilityDTO.getPrices();
        // Picks one first-class fare: the first first-class entry found, replaced by every later
        // first-class promo, so the last promo wins. Example: first-class entries standard A,
        // promo B, standard C and promo D select A, then B, keep B over C, and end on D. With no
        // promo the result stays A. With no first-class entry it stays null and the block shows
        // the full label.
        PriceDayAvailabilityDTO firstPriceDayAvailabilityDTO = null;
        for (PriceDayAvailabilityDTO priceDayAvailabilityDTO : listPrices) {
            // si premier prix de premiere classe trouve
            // ou dernier prix promo de premiere classe trouve
            if (priceDayAvailabilityDTO.getTravelClass() == EnumTravelClass.FIRST.getValue()
                    && (firstPriceDayAvailabilityDTO == null
                    || priceDayAvailabilityDTO.getFareType() == EnumFareType.PROMO.getValue())) {
                firstPriceDayAvailabilityDTO = priceDayAvailabilityDTO;
            }
        }
        // Same selection rule for second class over the same list. The price list must be non-null
        // because both loops iterate it directly.
        PriceDayAvailabilityDTO secondPriceDayAvailabilityDTO = null;
        for (PriceDayAvailabilityDTO priceDayAvailabilityDTO : listPrices) {
            // si premier prix de seconde classe trouve
            // ou dernier prix promo de seconde classe trouve
            if (priceDayAvailabilityDTO.getTravelClass() == EnumTravelClass.SECOND.getValue()
                    && (secondPriceDayAvailabilityDTO == null
                    || priceDayAvailabilityDTO.getFareType() == EnumFareType.PROMO.getValue())) {
                secondPriceDayAvailabilityDTO = priceDayAvailabilityDTO;
            }
        }

        // First-class block when a fare was found. The price-gap layout is hidden first, so on
        // this bind only valorizePrice can show it again.
        if (firstPriceDayAvailabilityDTO != null) {
            // PRIX/EURO
            viewHolder.textViewTrainDayAvailabilityFirstPrice.setText(FormatPriceUtils.formatDouble(firstPriceDayAvailabilityDTO.getAmount()));
            viewHolder.textViewTrainDayAvailabilityFirstPriceEuro.setVisibility(View.VISIBLE);

            // hide layout valorized (cent)
            viewHolder.relativeLayoutPriceValorized.setVisibility(View.GONE);
            viewHolder.imageViewPriceValorized.setVisibility(View.GONE);

            // Badge priority is promo fare first, then best price of the day, then few seats left,
            // then the price gap with second class, and otherwise no badge. A promo fare skips the
            // seat and gap checks even when few seats remain.
            if (firstPriceDayAvailabilityDTO.getFareType() == EnumFareType.PROMO.getValue()) {
                viewHolder.linearLayoutTrainDayAvailabilityFirstPrice.setBackgroundColor(context.getResources().getColor(R.color.PricePromoBlue));
                viewHolder.viewTrainDayAvailabilityFooterFirstPrice.setBackgroundColor(context.getResources().getColor(R.color.PricePromoBlueFooter));

                viewHolder.textViewTrainDayAvailabilityFirstPriceInfo.setVisibility(View.VISIBLE);
                viewHolder.textViewTrainDayAvailabilityFirstPriceInfo.setText(context.getResources().getString(R.string.content_info_billet_promo));
            } else {

                // The day count between today in France and the departure day, as computed by
                // DateUtils, selects which seat threshold applies below.
                final Calendar departureTimeCalendar = DateUtils.dateToCalendar(
                        new Date(DateUtils.timestampUTCToLocal(trainDayAvailabilityDTO.getDepartureTime() * 1000L, TIME_ZONE_FRANCE)));
                int diffDays = DateUtils.diffDayWithTwoCalendar(DateUtils.getCurrentDayDate(TIME_ZONE_FRANCE), departureTimeCalendar);

                // Best price wins over the seat check. Otherwise the fare counts as nearly sold
                // out when at most 5 seats remain with diffDays under 15, or at most 10 with
                // diffDays of 15 or more, and its fare sell key contains neither "A1" nor "K2".
                // Example: 8 seats at diffDays 20 gives the last-places badge, while 8 seats at
                // diffDays 3 does not. The sell key must be non-null.
                if (firstPriceDayAvailabilityDTO.isBestPriceOfDay()) {
                    // set color price best
                    viewHolder.linearLayoutTrainDayAvailabilityFirstPrice.setBackgroundColor(context.getResources().getColor(R.color.PricePromoBlue));
                    viewHolder.viewTrainDayAvailabilityFooterFirstPrice.setBackgroundColor(context.getResources().getColor(R.color.PricePromoBlueFooter));
                    // text best price
                    viewHolder.textViewTrainDayAvailabilityFirstPriceInfo.setVisibility(View.VISIBLE);
                    viewHolder.textViewTrainDayAvailabilityFirstPriceInfo.setText(context.getResources().getString(R.string.content_info_billet_best_price));
                } else if (((firstPriceDayAvailabilityDTO.getAvailablePaxCount() <= 5 && diffDays < 15) || (firstPriceDayAvailabilityDTO.getAvailablePaxCount() <= 10 && diffDays >= 15)) &&
                        !firstPriceDayAvailabilityDTO.getFareSellKey().contains("A1") && !firstPriceDayAvailabilityDTO.getFareSellKey().contains("K2")) {
                    // set color price limited
                    viewHolder.linearLayoutTrainDayAvailabilityFirstPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceNormalPink));
                    viewHolder.viewTrainDayAvailabilityFooterFirstPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceNormalPinkFooter));
                    // text last places
                    viewHolder.textViewTrainDayAvailabilityFirstPriceInfo.setVisibility(View.VISIBLE);
                    viewHolder.textViewTrainDayAvailabilityFirstPriceInfo.setText(context.getResources().getString(R.string.content_info_billet_last_places));
                } else {
                    // The price gap is shown only when the first-class fare is marked valorisable
                    // and a second-class fare exists, because the gap needs both amounts.
                    // Otherwise the block uses the plain colours with the badge hidden.
                    if (firstPriceDayAvailabilityDTO.isValorisable() && secondPriceDayAvailabilityDTO != null) {
                        valorizePrice(viewHolder, firstPriceDayAvailabilityDTO, secondPriceDayAvailabilityDTO);
                    } else {
                        // set color price normal
                        viewHolder.linearLayoutTrainDayAvailabilityFirstPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceNormalPink));
                        viewHolder.viewTrainDayAvailabilityFooterFirstPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceNormalPinkFooter));
                        // no text
                        viewHolder.textViewTrainDayAvailabilityFirstPriceInfo.setVisibility(View.GONE);
                    }
                }
            }

            //OnClickListener
            viewHolder.linearLayoutTrainDayAvailabilityFirstPrice.setOnClickListener(new View.OnClickListener() {
                // Sends the train captured for this bind, with first class, to the fragment. A new
                // listener replaces the old one on every bind, so a recycled row never reports a
                // previous train.
                @Override
                public void onClick(View v) {
                    fragment.choiceTrainDayAvailability(trainDayAvailabilityDTO, EnumTravelClass.FIRST);
                }
            });
        } else {
            // hide layout valorized (cent)
            viewHolder.relativeLayoutPriceValorized.setVisibility(View.GONE);
            viewHolder.imageViewPriceValorized.setVisibility(View.GONE);

            // No first-class fare: the price text becomes the full label, the colours turn grey,
            // and the badge and euro sign are hidden.
            viewHolder.textViewTrainDayAvailabilityFirstPrice.setText(context.getResources().getString(R.string.content_info_billet_complet));
            viewHolder.linearLayoutTrainDayAvailabilityFirstPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceCompletGray));
            viewHolder.viewTrainDayAvailabilityFooterFirstPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceCompletGrayFooter));
            viewHolder.textViewTrainDayAvailabilityFirstPriceInfo.setVisibility(View.GONE);
            viewHolder.textViewTrainDayAvailabilityFirstPriceEuro.setVisibility(View.GONE);

            //OnClickListener
            viewHolder.linearLayoutTrainDayAvailabilityFirstPrice.setOnClickListener(new View.OnClickListener() {
                // This empty listener replaces any listener left by a previous train, so tapping a
                // full fare does nothing.
                @Override
                public void onClick(View v) {
                    // NONE
                }
            });
        }

        // The second-class block follows the same badge order as first class, except that it has
        // no price-gap step. Its plain case always shows normal colours with no badge.
        if (secondPriceDayAvailabilityDTO != null) {
            // PRIX/EURO
            viewHolder.textViewTrainDayAvailabilitySecondPrice.setText(FormatPriceUtils.formatDouble(secondPriceDayAvailabilityDTO.getAmount()));
            viewHolder.textViewTrainDayAvailabilitySecondPriceEuro.setVisibility(View.VISIBLE);

            if (secondPriceDayAvailabilityDTO.getFareType() == EnumFareType.PROMO.getValue()) {
                viewHolder.linearLayoutTrainDayAvailabilitySecondPrice.setBackgroundColor(context.getResources().getColor(R.color.PricePromoBlue));
                viewHolder.viewTrainDayAvailabilityFooterSecondPrice.setBackgroundColor(context.getResources().getColor(R.color.PricePromoBlueFooter));
                viewHolder.textViewTrainDayAvailabilitySecondPriceInfo.setVisibility(View.VISIBLE);
                viewHolder.textViewTrainDayAvailabilitySecondPriceInfo.setText(context.getResources().getString(R.string.content_info_billet_promo));
            } else {

                // Same day count as in the first-class block, computed again for the second-class
                // fare.
                final Calendar departureTimeCalendar = DateUtils.dateToCalendar(
                        new Date(DateUtils.timestampUTCToLocal(trainDayAvailabilityDTO.getDepartureTime() * 1000L, TIME_ZONE_FRANCE)));
                int diffDays = DateUtils.diffDayWithTwoCalendar(DateUtils.getCurrentDayDate(TIME_ZONE_FRANCE), departureTimeCalendar);

                // Same thresholds as first class: at most 5 seats under 15 days or at most 10
                // seats from 15 days, with the same two sell-key exclusions.
                if (secondPriceDayAvailabilityDTO.isBestPriceOfDay()) {
                    // set color price best
                    viewHolder.linearLayoutTrainDayAvailabilitySecondPrice.setBackgroundColor(context.getResources().getColor(R.color.PricePromoBlue));
                    viewHolder.viewTrainDayAvailabilityFooterSecondPrice.setBackgroundColor(context.getResources().getColor(R.color.PricePromoBlueFooter));
                    // text best price
                    viewHolder.textViewTrainDayAvailabilitySecondPriceInfo.setVisibility(View.VISIBLE);
                    viewHolder.textViewTrainDayAvailabilitySecondPriceInfo.setText(context.getResources().getString(R.string.content_info_billet_best_price));
                } else if (((secondPriceDayAvailabilityDTO.getAvailablePaxCount() <= 5 && diffDays < 15) || (secondPriceDayAvailabilityDTO.getAvailablePaxCount() <= 10 && diffDays >= 15)) &&
                        !secondPriceDayAvailabilityDTO.getFareSellKey().contains("A1") && !secondPriceDayAvailabilityDTO.getFareSellKey().contains("K2")) {
                    // set color price limited
                    viewHolder.linearLayoutTrainDayAvailabilitySecondPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceNormalPink));
                    viewHolder.viewTrainDayAvailabilityFooterSecondPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceNormalPinkFooter));
                    // text last places
                    viewHolder.textViewTrainDayAvailabilitySecondPriceInfo.setVisibility(View.VISIBLE);
                    viewHolder.textViewTrainDayAvailabilitySecondPriceInfo.setText(context.getResources().getString(R.string.content_info_billet_last_places));
                } else {
                    // set color price normal
                    viewHolder.linearLayoutTrainDayAvailabilitySecondPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceNormalPink));
                    viewHolder.viewTrainDayAvailabilityFooterSecondPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceNormalPinkFooter));
                    // no text
                    viewHolder.textViewTrainDayAvailabilitySecondPriceInfo.setVisibility(View.GONE);
                }
            }
            //OnClickListener
            viewHolder.linearLayoutTrainDayAvailabilitySecondPrice.setOnClickListener(new View.OnClickListener() {
                // Sends the captured train, with second class, to the fragment.
                @Override
                public void onClick(View v) {
                    fragment.choiceTrainDayAvailability(trainDayAvailabilityDTO, EnumTravelClass.SECOND);
                }
            });
        } else {
            // No second-class fare: the full label, grey colours, and hidden badge and euro sign,
            // the same as for first class.
            viewHolder.textViewTrainDayAvailabilitySecondPrice.setText(context.getResources().getString(R.string.content_info_billet_complet));
            viewHolder.linearLayoutTrainDayAvailabilitySecondPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceCompletGray));
            viewHolder.viewTrainDayAvailabilityFooterSecondPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceCompletGrayFooter));
            viewHolder.textViewTrainDayAvailabilitySecondPriceInfo.setVisibility(View.GONE);
            viewHolder.textViewTrainDayAvailabilitySecondPriceEuro.setVisibility(View.GONE);

            //OnClickListener
            viewHolder.linearLayoutTrainDayAvailabilitySecondPrice.setOnClickListener(new View.OnClickListener() {
                // Empty listener so that a full second-class block ignores taps after recycling.
                @Override
                public void onClick(View v) {
                    // NONE
                }
            });
        }

        // Must stay last, because it reads back the texts set above, including the full label when
        // a class has no fare.
        setAccessibility(viewHolder, trainDayAvailabilityDTO);

        return v;
    }

    /**
     * Builds descriptions from string resources using the flight number and the texts already
     * shown for the times, duration and both prices. The two badge views are passed to
     * AccessibilityUtils.disableAccessibility, and the price blocks get descriptions built from
     * their price text.
     */
    private void setAccessibility(ViewHolder viewHolder, TrainDayAvailabilityDTO trainDayAvailabilityDTO) {
        viewHolder.textViewTrainDayAvailabilityInfoTravel.setContentDescription(context.getString(R.string.accessibility_train,
                trainDayAvailabilityDTO.getFlightNo()));
        viewHolder.textViewTrainDayAvailabilityDateDepart.setContentDescription(context.getString(R.string.accessibility_start,
                viewHolder.textViewTrainDayAvailabilityDateDepart.getText().toString()));
        viewHolder.textViewTrainDayAvailabilityDateArrivee.setContentDescription(context.getString(R.string.accessibility_arrival,
                viewHolder.textViewTrainDayAvailabilityDateArrivee.getText().toString()));
        viewHolder.textViewTrainDayAvailabilityDureeTrajet.setContentDescription(context.getString(R.string.accessibility_duration,
                viewHolder.textViewTrainDayAvailabilityDureeTrajet.getText().toString()));
        AccessibilityUtils.disableAccessibility((viewHolder.textViewTrainDayAvailabilityFirstPriceInfo));
        AccessibilityUtils.disableAccessibility((viewHolder.textViewTrainDayAvailabilitySecondPriceInfo));
        viewHolder.linearLayoutTrainDayAvailabilityFirstPrice.setContentDescription(context.getString(R.string.accessibility_first_class,
                viewHolder.textViewTrainDayAvailabilityFirstPrice.getText().toString()));
        viewHolder.linearLayoutTrainDayAvailabilitySecondPrice.setContentDescription(context.getString(R.string.accessibility_second_class,
                viewHolder.textViewTrainDayAvailabilitySecondPrice.getText().toString()));
    }

    /**
     * Looks up every subview once for each newly inflated row. Every id must exist in
     * item_train_day_availability, or the matching holder field stays null and the first use in
     * getView fails.
     */
    private void findViews(View v, ViewHolder viewHolder) {
        viewHolder.imageViewTrainDayAvailabilityTypeTravel
                = (ImageView) v.findViewById(R.id.imageViewTrainDayAvailabilityTypeTravel);

        viewHolder.textViewTrainDayAvailabilityInfoTravel
                = (TextView) v.findViewById(R.id.textViewTrainDayAvailabilityInfoTravel);

        viewHolder.viewTrainDayAvailabilityViewSeparatorChangement
                = v.findViewById(R.id.viewTrainDayAvailabilityViewSeparatorChangement);

        viewHolder.linearLayoutTrainDayAvailabilityIconTypeChangement =
                (LinearLayout) v.findViewById(R.id.linearLayoutTrainDayAvailabilityIconTypeChangement);

        viewHolder.imageViewTrainDayAvailabilityTypeTravelChangement =
                (ImageView) v.findViewById(R.id.imageViewTrainDayAvailabilityTypeTravelChangement);

        viewHolder.textViewTrainDayAvailabilityInfoTravelChangement =
                (TextView) v.findViewById(R.id.textViewTrainDayAvailabilityInfoTravelChangement);

        viewHolder.textViewTrainDayAvailabilityDateDepart
                = (TextView) v.findViewById(R.id.textViewTrainDayAvailabilityDateDepart);

        viewHolder.textViewTrainDayAvailabilityDateArrivee
                = (TextView) v.findViewById(R.id.textViewTrainDayAvailabilityDateArrivee);

        viewHolder.textViewTrainDayAvailabilityDureeTrajet
                = (TextView) v.findViewById(R.id.textViewTrainDayAvailabilityDureeTrajet);

        viewHolder.linearLayoutTrainDayAvailabilityVia
                = (LinearLayout) v.findViewById(R.id.linearLayoutTrainDayAvailabilityVia);

        viewHolder.textViewTrainDayAvailabilityViaCity
                = (TextView) v.findViewById(R.id.textViewTrainDayAvailabilityViaCity);

        viewHolder.linearLayoutTrainDayAvailabilityChangement
                = (LinearLayout) v.findViewById(R.id.linearLayoutTrainDayAvailabilityChangement);

        viewHolder.textViewTrainDayAvailabilityDateDepartCorrespondance
                = (TextView) v.findViewById(R.id.textViewTrainDayAvailabilityDateDepartCorrespondance);

        viewHolder.textViewTrainDayAvailabilityDateArriveeCorrespondance
                = (TextView) v.findViewById(R.id.textViewTrainDayAvailabilityDateArriveeCorrespondance);

        viewHolder.linearLayoutTrainDayAvailabilityFirstPrice
                = (LinearLayout) v.findViewById(R.id.linearLayoutTrainDayAvailabilityFirstPrice);

        viewHolder.viewTrainDayAvailabilityFooterFirstPrice
                = v.findViewById(R.id.viewTrainDayAvailabilityFooterFirstPrice);

        viewHolder.textViewTrainDayAvailabilityFirstPrice
                = (TextView) v.findViewById(R.id.textViewTrainDayAvailabilityFirstPrice);

        viewHolder.textViewTrainDayAvailabilityFirstPriceInfo
                = (TextView) v.findViewById(R.id.textViewTrainDayAvailabilityFirstPriceInfo);

        viewHolder.textViewTrainDayAvailabilityFirstPriceEuro
                = (TextView) v.findViewById(R.id.textViewTrainDayAvailabilityFirstPriceEuro);

        viewHolder.relativeLayoutPriceValorized
                = (RelativeLayout) v.findViewById(R.id.relativeLayoutPriceValorized);

        viewHolder.imageViewPriceValorized
                = (ImageView) v.findViewById(R.id.imageViewPriceValorized);

        viewHolder.linearLayoutTrainDayAvailabilitySecondPrice =
                (LinearLayout) v.findViewById(R.id.linearLayoutTrainDayAvailabilitySecondPrice);

        viewHolder.viewTrainDayAvailabilityFooterSecondPrice
                = v.findViewById(R.id.viewTrainDayAvailabilityFooterSecondPrice);

        viewHolder.textViewTrainDayAvailabilitySecondPrice
                = (TextView) v.findViewById(R.id.textViewTrainDayAvailabilitySecondPrice);

        viewHolder.textViewTrainDayAvailabilitySecondPriceInfo
                = (TextView) v.findViewById(R.id.textViewTrainDayAvailabilitySecondPriceInfo);

        viewHolder.textViewTrainDayAvailabilitySecondPriceEuro
                = (TextView) v.findViewById(R.id.textViewTrainDayAvailabilitySecondPriceEuro);

        viewHolder.linearLayoutMessageInformation
                = (LinearLayout) v.findViewById(R.id.linearLayoutMessageInformation);
    }

    /**
     * Cache of one row's subviews, stored as the row's tag. findViews fills it once, and getView
     * overwrites the content of every field on each bind.
     */
    static class ViewHolder {
        ImageView imageViewTrainDayAvailabilityTypeTravel;
        TextView textViewTrainDayAvailabilityInfoTravel;
        LinearLayout linearLayoutTrainDayAvailabilityIconTypeChangement;
        ImageView imageViewTrainDayAvailabilityTypeTravelChangement;
        TextView textViewTrainDayAvailabilityInfoTravelChangement;
        TextView textViewTrainDayAvailabilityDateDepart;
        TextView textViewTrainDayAvailabilityDateArrivee;
        TextView textViewTrainDayAvailabilityDureeTrajet;
        LinearLayout linearLayoutTrainDayAvailabilityVia;
        View viewTrainDayAvailabilityViewSeparatorChangement;
        TextView textViewTrainDayAvailabilityViaCity;
        LinearLayout linearLayoutTrainDayAvailabilityChangement;
        TextView textViewTrainDayAvailabilityDateDepartCorrespondance;
        TextView textViewTrainDayAvailabilityDateArriveeCorrespondance;
        LinearLayout linearLayoutTrainDayAvailabilityFirstPrice;
        View viewTrainDayAvailabilityFooterFirstPrice;
        TextView textViewTrainDayAvailabilityFirstPrice;
        TextView textViewTrainDayAvailabilityFirstPriceInfo;
        TextView textViewTrainDayAvailabilityFirstPriceEuro;
        RelativeLayout relativeLayoutPriceValorized;
        ImageView imageViewPriceValorized;
        LinearLayout linearLayoutTrainDayAvailabilitySecondPrice;
        View viewTrainDayAvailabilityFooterSecondPrice;
        TextView textViewTrainDayAvailabilitySecondPrice;
        TextView textViewTrainDayAvailabilitySecondPriceInfo;
        TextView textViewTrainDayAvailabilitySecondPriceEuro;
        LinearLayout linearLayoutMessageInformation;
    }

    /**
     * Show warning avignon message, if journey has Avignon departure or arrival station code or sell key partial contains with avignon centre code.
     */
    private void showWarningAvignon(ViewHolder viewHolder, TrainDayAvailabilityDTO trainDayAvailabilityDTO) {
        // Set by the day-level station check below. The train-level sell key check is tested only
        // when this stays false.
        boolean isAvignon = false;
        // Both codes come from string resources, so the check matches whatever those resources
        // hold.
        String codeAvignonTGV = context.getResources().getString(R.string.key_code_avignon_tgv);
        String codeAvignonCentre = context.getResources().getString(R.string.key_code_avignon_centre);

        // The day-level check compares the search's departure and arrival station codes exactly
        // with the TGV code. Either one matching is enough.
        if (dayAvailabilityDTO != null && (dayAvailabilityDTO.getDepartureStationCode().equals(codeAvignonTGV) ||
                dayAvailabilityDTO.getArrivalStationCode().equals(codeAvignonTGV))) {
            isAvignon = true;
        }

        // Failing that, the train's journey sell key must contain the centre code framed by tildes
        // on both sides, so only a whole tilde-delimited segment matches. Example: a key holding
        // "~XYZ~" matches code XYZ, but "~XYZW~" does not. The sell key must be non-null.
        if (isAvignon || (trainDayAvailabilityDTO.getJourneySellKey().contains("~" + codeAvignonCentre + "~"))) {
            viewHolder.linearLayoutMessageInformation.setVisibility(View.VISIBLE);
        } else {
            viewHolder.linearLayoutMessageInformation.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the gap between the first- and second-class amounts in the first-class badge, with the
     * price-gap colours and text size 13. Example: first class at 45.0 and second class at 39.0
     * give a difference of 6.0, which is passed to getValorizedText.
     */
    private void valorizePrice(ViewHolder viewHolder, PriceDayAvailabilityDTO firstPriceDayAvailabilityDTO, PriceDayAvailabilityDTO secondPriceDayAvailabilityDTO) {
        double priceDifference = firstPriceDayAvailabilityDTO.getAmount() - secondPriceDayAvailabilityDTO.getAmount();

        // show layout valorized (cent)
        viewHolder.relativeLayoutPriceValorized.setVisibility(View.VISIBLE);
        viewHolder.imageViewPriceValorized.setVisibility(View.VISIBLE);
        viewHolder.textViewTrainDayAvailabilityFirstPriceInfo.setVisibility(View.VISIBLE);

        // set color price valorized
        viewHolder.linearLayoutTrainDayAvailabilityFirstPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceValorized));
        viewHolder.viewTrainDayAvailabilityFooterFirstPrice.setBackgroundColor(context.getResources().getColor(R.color.PriceValorizedFooter));

        viewHolder.textViewTrainDayAvailabilityFirstPriceInfo.setText(getValorizedText(priceDifference));
        viewHolder.textViewTrainDayAvailabilityFirstPriceInfo.setTextSize(13);
    }

    /**
     * Three cases by sign. A negative gap formats its absolute value followed by the negative
     * suffix, so -4.5 formats 4.5. A gap of exactly zero gives the equal text alone. A positive
     * gap formats the value followed by the positive suffix.
     */
    private String getValorizedText(double price) {
        // price < 0
        if (price < 0) {
            return FormatPriceUtils.formatDouble(-price) + context.getResources().getString(R.string.content_info_billet_valorized_negative);
        } else {
            // price == 0
            if (price == 0) {
                return context.getResources().getString(R.string.content_info_billet_valorized_equal);
            } else {
                // price > 0
                return FormatPriceUtils.formatDouble(price) + context.getResources().getString(R.string.content_info_billet_valorized_positive);
            }
        }
    }

    /**
     * Row count is the size of the train list taken in the constructor.
     */
    @Override
    public int getCount() {
        return listTrainDayAvailabilityDTO.size();
    }

    /**
     * Position must be in the range 0 to getCount() minus 1, or List.get throws.
     */
    @Override
    public TrainDayAvailabilityDTO getItem(int position) {
        return listTrainDayAvailabilityDTO.get(position);
    }

    /**
     * The id is the row index, not a property of the train, so ids shift if the list order
     * changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
