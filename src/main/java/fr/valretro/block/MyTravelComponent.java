/*
 * Inflates the travel-detail layout into this RelativeLayout, caches its child views in a
 * ViewHolder, and fills them from a Trajet. Both constructors run init, which inflates the layout
 * and then findViews, so every view reference exists before any setter is called. setTrajet fills
 * the header, one or two journey legs, the passenger count, the service detail rows and the
 * prices, and returns the grand total. setOneWayTicket writes the same header label that setTrajet
 * writes for a return, so whichever of the two writes last decides the text shown.
 */
package fr.valretro.block;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.library.typefaced.TypefacedTextView;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.Service;
import fr.valretro.model.entity.Trajet;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.FormatPriceUtils;

import java.util.Date;

/**
 * Layout de la page My Travel edition billet. Il affiche les informations d'un trajet comme les
 * notions d'aller/retour, les stations de départ et arrivées, ou encore les informations sur
 * la correspondance.
 */
class MyTravelComponent extends RelativeLayout {
    /**
     * Kept for building the service rows and loading the leg icons in setTrajet.
     */
    private Context context;
    /**
     * Filled once by findViews; every setter reads its views from here rather than calling
     * findViewById again.
     */
    private ViewHolder viewHolder;
    /**
     * Holds the passenger part of the last setTrajet call: ticket prices plus SSR service amounts.
     * It is reset to zero at the start of each call.
     */
    private double price = 0;

    /**
     * Constructeur de la classe
     *
     * @param context le context de l'application
     */
    public MyTravelComponent(Context context) {
        super(context);
        this.context = context;
        viewHolder = new ViewHolder();
        // The holder must be created before init, because findViews writes into it; reversing the
        // two lines would fail on a null holder.
        init();
    }

    /**
     * Constructeur de la classe
     *
     * @param context le context de l'application
     * @param attrs   utile pour set la xml description de la vue.
     */
    public MyTravelComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        viewHolder = new ViewHolder();
        init();
    }

    /**
     * Method inflates xml view.
     */
    private void init() {
        // Inflating with this as the root attaches the layout's children to the component, which
        // is what lets findViewById in findViews find them.
        inflate(getContext(), R.layout.layout_component_my_travel, this);
        findViews();
    }

    /**
     * Method findViews the initialisation of all the fields of the component with View
     */
    private void findViews() {
        // Android's findViewById returns null for an id the inflated layout lacks, so such a field
        // would stay null until setTrajet first uses it.
        viewHolder.viewShowBookingViewSeparatorChangement = findViewById(R.id.viewShowBookingViewSeparatorChangement);
        viewHolder.linearLayoutShowBookingVia = (LinearLayout) findViewById(R.id.linearLayoutShowBookingVia);
        viewHolder.linearLayoutShowBookingChangement = (LinearLayout) findViewById(R.id.linearLayoutShowBookingChangement);
        viewHolder.linearLayoutShowBookingIconTypeChangement = (LinearLayout) findViewById(R.id.linearLayoutShowBookingIconTypeChangement);
        viewHolder.linearLayoutBlockBookingServices = (LinearLayout) findViewById(R.id.linearLayoutBlockBookingServices);
        viewHolder.imageViewShowBookingTypeTravel = (ImageView) findViewById(R.id.imageViewShowBookingTypeTravel);
        viewHolder.imageViewShowBookingTypeTravelChangement = (ImageView) findViewById(R.id.imageViewShowBookingTypeTravelChangement);
        viewHolder.textViewShowBookingAllerRetour = (TextView) findViewById(R.id.textViewShowBookingAllerRetour);
        viewHolder.textViewShowBookingGareDepart = (TextView) findViewById(R.id.textViewShowBookingGareDepart);
        viewHolder.textViewShowBookingGareArrivee = (TextView) findViewById(R.id.textViewShowBookingGareArrivee);
        viewHolder.textViewShowBookingDateTrajet = (TextView) findViewById(R.id.textViewShowBookingDateTrajet);
        viewHolder.textViewShowBookingDureeTrajet = (TextView) findViewById(R.id.textViewShowBookingDureeTrajet);
        viewHolder.textViewShowBookingDateDepart = (TextView) findViewById(R.id.textViewShowBookingDateDepart);
        viewHolder.textViewShowBookingDateArrivee = (TextView) findViewById(R.id.textViewShowBookingDateArrivee);
        viewHolder.textViewShowBookingInfoTravel = (TextView) findViewById(R.id.textViewShowBookingInfoTravel);
        viewHolder.textViewShowBookingDateDepartCorrespondance = (TextView) findViewById(R.id.textViewShowBookingDateDepartCorrespondance);
        viewHolder.textViewShowBookingDateArriveeCorrespondance = (TextView) findViewById(R.id.textViewShowBookingDateArriveeCorrespondance);
        viewHolder.textViewShowBookingInfoTravelChangement = (TextView) findViewById(R.id.textViewShowBookingInfoTravelChangement);
        viewHolder.textViewShowBookingViaCity = (TextView) findViewById(R.id.textViewShowBookingViaCity);
        viewHolder.textViewBlockBookingPassagers = (TextView) findViewById(R.id.textViewBlockBookingPassagers);
        viewHolder.textViewBlockBookingPassagersPrice = (TextView) findViewById(R.id.textViewBlockBookingPassagersPrice);
        viewHolder.textViewBlockBookingPrice = (TextView) findViewById(R.id.textViewBlockBookingPrice);
    }


    /**
     * Method sets Trajet informations
     *
     * @param trajet the trajet.
     */
    public double setTrajet(Trajet trajet) {
        // Only a return trip writes this label; otherwise the layout's own text, or whatever
        // setOneWayTicket wrote, stays in place.
        if (trajet.isRetour()) {
            viewHolder.textViewShowBookingAllerRetour.setText("RETOUR");
        }
        // Station names are upper-cased and the departure gets a trailing " >" so the pair reads
        // as a route, e.g. "Lille" and "Paris" give "LILLE >" and "PARIS".
        viewHolder.textViewShowBookingGareDepart.setText(trajet.getGareDepart().toUpperCase() + " >");
        viewHolder.textViewShowBookingGareArrivee.setText(trajet.getGareArrivee().toUpperCase());
        // The Trajet dates are epoch milliseconds wrapped in a Date, formatted in the France time
        // zone as weekday, day, month and year, then upper-cased.
        viewHolder.textViewShowBookingDateTrajet.setText(DateUtils.dateToString(new Date(trajet.getDateDepart()), "EEEE dd MMM yyyy", DateUtils.TIME_ZONE_FRANCE).toUpperCase());
        viewHolder.textViewShowBookingDureeTrajet.setText(trajet.getDuree());
        // The description is built from the text just set, so the duration is announced through
        // the accessibility_duration template.
        viewHolder.textViewShowBookingDureeTrajet.setContentDescription(getContext().getString(R.string.accessibility_duration, viewHolder.textViewShowBookingDureeTrajet.getText().toString()));

        // On affiche les info complètes pour un trajet avec correspondace
        if (trajet.isWithCorrespondance()) {
            // All four connection views are made visible: the "via" line, the second leg row, its
            // separator and its icon column.
            viewHolder.linearLayoutShowBookingVia.setVisibility(View.VISIBLE);
            viewHolder.linearLayoutShowBookingChangement.setVisibility(View.VISIBLE);
            viewHolder.viewShowBookingViewSeparatorChangement.setVisibility(View.VISIBLE);
            viewHolder.linearLayoutShowBookingIconTypeChangement.setVisibility(View.VISIBLE);
            // The connection station becomes e.g. "Via LYON" for "lyon".
            viewHolder.textViewShowBookingViaCity.setText("Via " + trajet.getGareCorrespondance().toUpperCase());

            // From Paris the first row is the valreTro leg and the second row the bus; otherwise the
            // order is swapped. Times use HH'h'mm in the France time zone, e.g. 14h05.
            if (trajet.isFromParis()) {
                viewHolder.imageViewShowBookingTypeTravel.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle_tgv));
                viewHolder.textViewShowBookingDateDepart.setText(DateUtils.dateToString(new Date(trajet.getDateDepart()), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE));
                viewHolder.textViewShowBookingDateArrivee.setText(DateUtils.dateToString(new Date(trajet.getDateArrivee()), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE));
                viewHolder.textViewShowBookingInfoTravel.setText("valreTro " + trajet.getNumeroTrain());

                viewHolder.imageViewShowBookingTypeTravelChangement.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle_bus));
                // Bus times are upper-cased after formatting, so they read "14H05" while the train
                // times, which are not upper-cased, read "14h05".
                viewHolder.textViewShowBookingDateDepartCorrespondance.setText(DateUtils.dateToString(new Date(trajet.getDateDepartCorrespondance()), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE).toUpperCase());
                viewHolder.textViewShowBookingDateArriveeCorrespondance.setText(DateUtils.dateToString(new Date(trajet.getDateArriveeCorrespondance()), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE).toUpperCase());
                viewHolder.textViewShowBookingInfoTravelChangement.setText("Bus");
                // Bus d'abord, puis valreTro
            } else {

                viewHolder.imageViewShowBookingTypeTravel.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle_bus));
                viewHolder.textViewShowBookingDateDepart.setText(DateUtils.dateToString(new Date(trajet.getDateDepartCorrespondance()), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE).toUpperCase());
                viewHolder.textViewShowBookingDateArrivee.setText(DateUtils.dateToString(new Date(trajet.getDateArriveeCorrespondance()), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE).toUpperCase());
                viewHolder.textViewShowBookingInfoTravel.setText("Bus");

                viewHolder.imageViewShowBookingTypeTravelChangement.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_circle_tgv));
                viewHolder.textViewShowBookingDateDepartCorrespondance.setText(DateUtils.dateToString(new Date(trajet.getDateDepart()), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE));
                viewHolder.textViewShowBookingDateArriveeCorrespondance.setText(DateUtils.dateToString(new Date(trajet.getDateArrivee()), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE));
                viewHolder.textViewShowBookingInfoTravelChangement.setText("valreTro " + trajet.getNumeroTrain());
            }
            // Trajet direct
        } else {
            // The same four connection views are hidden, which collapses the second leg row and
            // leaves a single train row.
            viewHolder.linearLayoutShowBookingVia.setVisibility(View.GONE);
            viewHolder.linearLayoutShowBookingChangement.setVisibility(View.GONE);
            viewHolder.viewShowBookingViewSeparatorChangement.setVisibility(View.GONE);
            viewHolder.linearLayoutShowBookingIconTypeChangement.setVisibility(View.GONE);

            viewHolder.textViewShowBookingGareDepart.setText(trajet.getGareDepart().toUpperCase() + " >");
            viewHolder.textViewShowBookingGareArrivee.setText(trajet.getGareArrivee().toUpperCase());
            viewHolder.textViewShowBookingDateDepart.setText(DateUtils.dateToString(new Date(trajet.getDateDepart()), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE));
            viewHolder.textViewShowBookingDateArrivee.setText(DateUtils.dateToString(new Date(trajet.getDateArrivee()), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE));
            viewHolder.textViewShowBookingInfoTravel.setText("valreTro " + trajet.getNumeroTrain());
            // The departure station is removed from accessibility because the arrival's
            // description announces both stations through accessibility_travel_direction, so the
            // route is read once.
            AccessibilityUtils.disableAccessibility(viewHolder.textViewShowBookingGareDepart);
            viewHolder.textViewShowBookingGareArrivee.setContentDescription(getContext().getString(R.string.accessibility_travel_direction, trajet.getGareDepart(), trajet.getGareArrivee()));
            // Only this direct-trip branch sets descriptions for the train number and times; the
            // connection branch sets none for its rows.
            viewHolder.textViewShowBookingInfoTravel.setContentDescription(getContext().getString(R.string.accessibility_train, trajet.getNumeroTrain()));
            viewHolder.textViewShowBookingDateDepart.setContentDescription(getContext().getString(R.string.accessibility_start, viewHolder.textViewShowBookingDateDepart.getText().toString()));
            viewHolder.textViewShowBookingDateArrivee.setContentDescription(getContext().getString(R.string.accessibility_arrival, viewHolder.textViewShowBookingDateArrivee.getText().toString()));
        }

        // On affiche les infos pour les passagers
        int nbPassagers = trajet.getListBillet().size();
        // Plural forms are chosen only above one: 1 gives "BILLET 1 PASSAGER", 3 gives "BILLETS 3
        // PASSAGERS", and 0 also takes the singular form, "BILLET 0 PASSAGER".
        String passagers = (nbPassagers > 1 ? "BILLETS " : "BILLET ") + nbPassagers + (nbPassagers > 1 ? " PASSAGERS" : " PASSAGER");
        viewHolder.textViewBlockBookingPassagers.setText(passagers);

        // On ajoute le montant des billets
        price = 0;
        // Ticket prices are summed first, e.g. two tickets at 25.0 give 50.0.
        for (Billet billet : trajet.getListBillet()) {
            price += billet.getPrice();
        }

        // On ajoute le montant des services : les SSR au prix passagers, les autres en lignes de détail
        double priceSSR = 0;
        // Despite its name, priceSSR collects only the non-SSR amounts, the ones that get a detail
        // row. SSR amounts go into price instead, e.g. one SSR at 10.0 and one non-SSR at 5.0
        // leave price at 60.0 and priceSSR at 5.0.
        for (Service service : trajet.getListServices()) {
            double priceService = service.getTotalAmount();
            if (!service.isSSR()) {
                // Each non-SSR service gets a two-column row: the quantity and label on the left,
                // e.g. 2 and "Vélo" give "2 Vélo", and the formatted amount with a currency sign
                // on the right.
                RelativeLayout relativeLayout = new RelativeLayout(context);

                TypefacedTextView typefacedTextViewLeft = new TypefacedTextView(context);
                typefacedTextViewLeft.setText(service.getQuantity() + " " + service.getLibelle());
                typefacedTextViewLeft.setTextSize(13);
                relativeLayout.addView(typefacedTextViewLeft);

                TypefacedTextView typefacedTextViewRight = new TypefacedTextView(context);
                String priceServiceString = (FormatPriceUtils.formatDouble(priceService));
                typefacedTextViewRight.setText(priceServiceString + "" + (char) 0x20AC);
                typefacedTextViewRight.setTextSize(13);

                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // -1 is RelativeLayout.TRUE, so the price view is pinned to the row's right edge
                // while the label keeps the default left position.
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                relativeLayout.addView(typefacedTextViewRight, params);

                // Rows are appended to the services container; this method never removes rows that
                // are already there.
                viewHolder.linearLayoutBlockBookingServices.addView(relativeLayout);
                priceSSR += priceService;
            } else {
                // getTotalAmount is called again here, giving the same value stored in
                // priceService.
                price += service.getTotalAmount();
            }
        }

        // On ecrit le montant dans la vue
        String pricePassagers = FormatPriceUtils.formatDouble(price);
        // Shows only the passenger part, tickets plus SSR services, e.g. 60.0 in the example
        // above, formatted by FormatPriceUtils.
        viewHolder.textViewBlockBookingPassagersPrice.setText(pricePassagers + "" + (char) 0x20AC);
        // The price's description joins the passenger label and the amount, and the label itself
        // is then hidden from accessibility, so both are announced once, together.
        viewHolder.textViewBlockBookingPassagersPrice.setContentDescription(viewHolder.textViewBlockBookingPassagers.getText().toString() + " " + viewHolder.textViewBlockBookingPassagersPrice.getText().toString());
        AccessibilityUtils.disableAccessibility(viewHolder.textViewBlockBookingPassagers);

        // The grand total adds the detail-row services, e.g. 60.0 + 5.0 = 65.0.
        String priceTTC = FormatPriceUtils.formatDouble(price + priceSSR);
        viewHolder.textViewBlockBookingPrice.setText(priceTTC + "" + (char) 0x20AC);
        viewHolder.textViewBlockBookingPrice.setContentDescription(getContext().getString(R.string.princing_total_ttc) + " " + viewHolder.textViewBlockBookingPrice.getText().toString());
        // The TTC caption is looked up by id outside the holder and hidden from accessibility,
        // because the total's description already starts with the princing_total_ttc string.
        AccessibilityUtils.disableAccessibility(findViewById(R.id.textviewTTC));

        // Returns the same total that is displayed; the price field keeps only the passenger part.
        return price + priceSSR;
    }

    /**
     * Method sets One wy ticket informations
     */
    public void setOneWayTicket(boolean isOneWayTicket) {
        // False changes nothing; no branch here resets the label to another value.
        if (isOneWayTicket) {
            viewHolder.textViewShowBookingAllerRetour.setText("ALLER SIMPLE");
        }
    }

    /**
     * Builds the same two-column row as the service loop in setTrajet, but formats the value with
     * String.format("%1.2f"), which uses the default locale and two decimals, e.g. 3.5 gives
     * "3.50" or "3,50". The row is returned without being attached.
     */
    private RelativeLayout createDetailLayout(String label, double value) {
        RelativeLayout relativeLayout = new RelativeLayout(context);

        TypefacedTextView typefacedTextViewLeft = new TypefacedTextView(context);
        typefacedTextViewLeft.setText(label);
        typefacedTextViewLeft.setTextSize(13);
        relativeLayout.addView(typefacedTextViewLeft);

        TypefacedTextView typefacedTextViewRight = new TypefacedTextView(context);
        String priceServiceString = (String.format("%1.2f", value));
        typefacedTextViewRight.setText(priceServiceString + "" + (char) 0x20AC);
        typefacedTextViewRight.setTextSize(13);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        relativeLayout.addView(typefacedTextViewRight, params);

        return relativeLayout;

    }

    /**
     * Classe qui regroupe les vues du composant
     */
    private class ViewHolder {
        /**
         * Every field is assigned only in findViews, and each name matches the layout id it was
         * looked up with.
         */
        private View viewShowBookingViewSeparatorChangement;
        private LinearLayout linearLayoutShowBookingVia;
        private LinearLayout linearLayoutShowBookingChangement;
        private LinearLayout linearLayoutShowBookingIconTypeChangement;
        private LinearLayout linearLayoutBlockBookingServices;
        private ImageView imageViewShowBookingTypeTravel;
        private ImageView imageViewShowBookingTypeTravelChangement;
        private TextView textViewShowBookingAllerRetour;
        private TextView textViewShowBookingGareDepart;
        private TextView textViewShowBookingGareArrivee;
        private TextView textViewShowBookingDateTrajet;
        private TextView textViewShowBookingDureeTrajet;
        private TextView textViewShowBookingDateDepart;
        private TextView textViewShowBookingDateArrivee;
        private TextView textViewShowBookingInfoTravel;
        private TextView textViewShowBookingDateDepartCorrespondance;
        private TextView textViewShowBookingDateArriveeCorrespondance;
        private TextView textViewShowBookingInfoTravelChangement;
        private TextView textViewShowBookingViaCity;
        private TextView textViewBlockBookingPassagers;
        private TextView textViewBlockBookingPassagersPrice;
        private TextView textViewBlockBookingPrice;
    }
}
