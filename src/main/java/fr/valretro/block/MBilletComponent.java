/*
 * Renders one passenger's ticket for one journey into a compound view. Both constructors call
 * init, which inflates the layout and caches the child views. setBillet then fills those views
 * from a Trajet and a Billet. It hands off to helpers for the connection block, the date and time
 * labels, the options text, the QR image and the deck level. Accessibility descriptions are built
 * from text that earlier steps have already set, so the order of steps inside setBillet matters.
 * getStringOptions also adds into the instance-wide price field on every call.
 */
package fr.valretro.block;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.library.typefaced.TypefacedTextView;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.Service;
import fr.valretro.model.entity.ServicePdt;
import fr.valretro.model.entity.Trajet;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.FormatPriceUtils;
import fr.valretro.utility.StyleUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Package-private view that must be filled by calling setBillet after construction; until then the
 * inflated layout shows its default content.
 */
class MBilletComponent extends RelativeLayout {

    private TextView textViewComponentMBilletVoitureNum;
    private TextView textViewComponentMBilletPlaceNum;
    private TextView textViewComponentMBilletAmbiance;
    private TextView textViewComponentMBilletClasseNum;
    private TextView textViewComponentMBilletClasseIndice;
    private TextView textViewComponentMBilletTrainNum;
    private TextView textViewComponentMBilletPrenomNom;
    private TextView textViewComponentMBilletDob;
    private TextView textViewComponentMBilletLieuDepart;
    private TextView textViewComponentMBilletLieuArrivee;
    private ImageView imageViewComponentMBilletQRCode;
    private TextView textViewComponentMBilletOptions;
    private TextView textViewComponentMBilletPrix;
    private TextView textViewComponentMBilletCorrespondanceGare;
    private TypefacedTextView textviewLevel;

    private View layoutReservationInfos;
    private View layoutCustumerInfos;

    /**
     * Kept so colour lookups through ContextCompat and StyleUtils can resolve resources.
     */
    private Context context;

    /**
     * Running total that getStringOptions adds to; it starts at zero and is only ever increased,
     * so each setBillet call on the same view adds further to it.
     */
    private double price = 0.00;

    /**
     * Only one of these two labels is written per trip, chosen in setIDNeigeVehicleName by the
     * trip direction.
     */
    private TextView textViewiDNeigeFromParis;

    private TextView textViewiDNeigeToParis;




    /**
     * Code-side constructor; init runs after super so inflate has a context to work with.
     */
    public MBilletComponent(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Constructor used when the view is declared in an XML layout.
     */
    public MBilletComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init()
    {
        // Passing this as the root attaches the inflated children here, which is why the
        // findViewById calls below can find them; calling them before inflating would return null.
        inflate(getContext(), R.layout.layout_component_mbillet, this);

        layoutReservationInfos = findViewById(R.id.layoutReservationInfos);
        layoutCustumerInfos = findViewById(R.id.layoutCustumerInfos);
        textviewLevel = (TypefacedTextView) this.findViewById(R.id.textViewComponentMBilletLevel);
        textViewComponentMBilletVoitureNum      = (TextView) this.findViewById(R.id.textViewComponentMBilletVoitureNum);
        textViewComponentMBilletPlaceNum        = (TextView) this.findViewById(R.id.textViewComponentMBilletPlaceNum);
        textViewComponentMBilletAmbiance        = (TextView) this.findViewById(R.id.textViewComponentMBilletAmbiance);
        textViewComponentMBilletClasseNum       = (TextView) this.findViewById(R.id.textViewComponentMBilletClasseNum);
        textViewComponentMBilletClasseIndice    = (TextView) this.findViewById(R.id.textViewComponentMBilletClasseIndice);
        textViewComponentMBilletTrainNum        = (TextView) this.findViewById(R.id.textViewComponentMBilletTrainNum);
        textViewComponentMBilletPrenomNom       = (TextView) this.findViewById(R.id.textViewComponentMBilletPrenomNom);
        textViewComponentMBilletDob             = (TextView) this.findViewById(R.id.textViewComponentMBilletDob);
        textViewComponentMBilletLieuDepart      = (TextView) this.findViewById(R.id.textViewComponentMBilletLieuDepart);
        textViewComponentMBilletLieuArrivee     = (TextView) this.findViewById(R.id.textViewComponentMBilletLieuArrivee);
        textViewComponentMBilletOptions         = (TextView) this.findViewById(R.id.textviewOptions);
        textViewComponentMBilletPrix            = (TextView) this.findViewById(R.id.textviewPrice);
        textViewComponentMBilletCorrespondanceGare          = (TextView) this.findViewById(R.id.textViewComponentMBilletCorrespondanceGare);
        textViewiDNeigeFromParis = (TextView) this.findViewById(R.id.textViewiDNeigeFromParis);
        textViewiDNeigeToParis = (TextView) this.findViewById(R.id.textViewiDNeigeToParis);
        imageViewComponentMBilletQRCode         = (ImageView) this.findViewById(R.id.imageViewComponentMBilletQRCode);
    }

    /**
     * Requires init to have run, and calls toUpperCase on the ambiance, passenger name, surname
     * and station names, so each must be non-null.
     */
    public void setBillet(Trajet trajet, Billet billet)
    {
        // Voiture
        textViewComponentMBilletVoitureNum.setText(String.valueOf(billet.getVoiture()));

        // Place
        textViewComponentMBilletPlaceNum.setText(String.valueOf(billet.getPlace()));

        // Ambiance
        String ambiance = billet.getAmbiance();
        // Compares in upper case, so any casing of the zap ambiance matches; every other value,
        // including an empty string, shows the zen label, and only the zap branch changes the text
        // colour.
        if(ambiance.toUpperCase().equals("IDZAP")){
            textViewComponentMBilletAmbiance.setTextColor(ContextCompat.getColor(context, R.color.Pink));
            textViewComponentMBilletAmbiance.setText(R.string.ambiance_zap);
        }else{
            textViewComponentMBilletAmbiance.setText(R.string.ambiance_zen);
        }


        // Classe
        if(billet.getClasse() == 1)
        {
            textViewComponentMBilletClasseNum.setText("1");
            textViewComponentMBilletClasseIndice.setText("e ");
        }
        else
        {
            textViewComponentMBilletClasseNum.setText("2");
            textViewComponentMBilletClasseIndice.setText("e ");
        }

        // Train
        textViewComponentMBilletTrainNum.setText(String.valueOf(trajet.getNumeroTrain()));

        // Personne
        if(! billet.getNomPassager().toUpperCase().equals("TBA"))
        {
            textViewComponentMBilletPrenomNom.setText(billet.getPrenomPassager().toUpperCase() + " " + billet.getNomPassager().toUpperCase());
            // The birth date is in seconds; multiplying by 1000L gives long milliseconds, for
            // example 86400 becomes 86400000, one day after the epoch.
            textViewComponentMBilletDob.setText(DateUtils.dateToString( new Date(billet.getDateNaissance() * 1000L), "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE));
            // Reads back the texts set just above, so it must stay after them.
            layoutCustumerInfos.setContentDescription(textViewComponentMBilletPrenomNom.getText().toString() + " née le " + textViewComponentMBilletDob.getText().toString());
        }
        else
        {
            textViewComponentMBilletPrenomNom.setText("IMPRESSION DE DERNIÈRE MINUTE");
        }

        long time;

        // Départ
        TypefacedTextView textViewComponentMBilletDateDepart = (TypefacedTextView) this.findViewById(R.id.textViewComponentMBilletDateDepart);
        TypefacedTextView textViewComponentMBilletHeureDepart =(TypefacedTextView)  this.findViewById(R.id.textViewComponentMBilletHeureDepart);
        // For a connecting trip that does not start from Paris, the main departure shows the
        // connection departure time; correspondance does the opposite for its own leg, so the two
        // legs swap times by direction.
        if(trajet.isWithCorrespondance() && ! trajet.isFromParis()) {
            time = trajet.getDateDepartCorrespondance();
        }else{
            time = trajet.getDateDepart();
        }
        setDate(textViewComponentMBilletDateDepart, textViewComponentMBilletHeureDepart,time);

        // Lieu départ
        String departureString = getResources().getString(R.string.mbillet_departure_station, trajet.getGareDepart().toUpperCase());
        SpannableString ssDepartureStation = new SpannableString(departureString);
        // The span bounds are computed from the formatted string, which includes the upper-cased
        // station name, so they follow its length.
        StyleUtils.changeTextPartStyle(ssDepartureStation, 3, departureString.length() - 3, Typeface.BOLD);
        textViewComponentMBilletLieuDepart.setText(ssDepartureStation);

        // Correspondance
        if(trajet.isWithCorrespondance()){
            // The connection block is only made visible and filled here; for direct trips it keeps
            // its inflated state.
            correspondance(trajet);
        }

        // Arrivee
        TypefacedTextView textViewComponentMBilletDateArrivee = (TypefacedTextView) this.findViewById(R.id.textViewComponentMBilletDateArrivee);
        TypefacedTextView textViewComponentMBilletHeureArrivee =  (TypefacedTextView) this.findViewById(R.id.textViewComponentMBilletHeureArrivee);
        // Mirror of the departure rule: a connecting trip from Paris shows the connection arrival
        // time as the final arrival.
        if(trajet.isWithCorrespondance() && trajet.isFromParis()){
            time = trajet.getDateArriveeCorrespondance();
        }else{
            time = trajet.getDateArrivee();
        }
        setDate(textViewComponentMBilletDateArrivee, textViewComponentMBilletHeureArrivee, time);

        // Lieu Arrivée
        textViewComponentMBilletLieuArrivee.setText(trajet.getGareArrivee().toUpperCase());


        // QRCode
        setQRCode(billet, imageViewComponentMBilletQRCode);

        // Options
        SpannableString ssOption = new SpannableString(getResources().getString(R.string.mbillet_options, getStringOptions(trajet, billet.getNumeroPassager())));
        // The fixed offsets index into the formatted resource string, so they depend on its
        // wording.
        StyleUtils.changeTextPartColor(ssOption, 0, 7, context, R.color.Blue);
        StyleUtils.changeTextPartStyle(ssOption, 0, 7, Typeface.BOLD);
        textViewComponentMBilletOptions.setText(ssOption);

        // Price
        SpannableString ssPrice = new SpannableString(getResources().getString(R.string.mbillet_price, FormatPriceUtils.priceEuro(billet.getPrice())));
        StyleUtils.changeTextPartColor(ssPrice, 0, 4, context, R.color.Blue);
        StyleUtils.changeTextPartStyle(ssPrice, 0, 4, Typeface.BOLD);
        textViewComponentMBilletPrix.setText(ssPrice);

        // Must run before the content description below, which reads the level label's text.
        showLevel(billet);

        // CONTENT DESCRIPTION FOR BLIND DETAIL
        layoutReservationInfos.setContentDescription(
                "Voiture " + billet.getVoiture() +
                        ", place " + billet.getPlace() +
                        ", ambiance " + textViewComponentMBilletAmbiance.getText().toString() +
                        "," + textviewLevel.getText().toString() +
                        "," + (textViewComponentMBilletClasseNum.getText().toString().equals("1") ? "première" : "deuxième") + " classe" +
                        ", train numéro " + trajet.getNumeroTrain());
    }

    /**
     * Shows the connection block, then fills in the connection station and the leg's departure
     * time. That time is the connection departure for trips from Paris, and the main departure
     * otherwise.
     */
    private void correspondance(Trajet trajet) {
        findViewById(R.id.linearLayoutComponentMBilletCorrespondance).setVisibility(VISIBLE);
        // Gare de correspondance
        textViewComponentMBilletCorrespondanceGare.setText(trajet.getGareCorrespondance().toUpperCase());

        // Départ correspondance
        TypefacedTextView textViewComponentMBilletCorrespondanceDateDepart = (TypefacedTextView) this.findViewById(R.id.textViewComponentMBilletCorrespondanceDateDepart);
        TypefacedTextView textViewComponentMBilletCorrespondanceHeureDepart = (TypefacedTextView) this.findViewById(R.id.textViewComponentMBilletCorrespondanceHeureDepart);
        setDate(textViewComponentMBilletCorrespondanceDateDepart, textViewComponentMBilletCorrespondanceHeureDepart, trajet.isFromParis() ? trajet.getDateDepartCorrespondance(): trajet.getDateDepart());

        setIDNeigeVehicleName(trajet);
    }

    /**
     * Walks every service entry; each non-empty vehicle name overwrites the label, so the last one
     * wins. A null or empty list leaves both labels untouched.
     */
    private void setIDNeigeVehicleName(Trajet trajet) {
        List<ServicePdt> servicePdtList = trajet.getListServicePdt();
        if (servicePdtList != null && servicePdtList.size() > 0) {
            for (ServicePdt servicePdt : servicePdtList) {
                if (servicePdt.getVehicleName() != null && !servicePdt.getVehicleName().equals("")) {
                    String vehicleName = servicePdt.getVehicleName();
                    if (trajet.isFromParis()) {
                        textViewiDNeigeFromParis.setText(vehicleName);
                    } else {
                        textViewiDNeigeToParis.setText(vehicleName);
                    }
                }
            }
        }
    }

    /**
     * Converts epoch milliseconds into day/month and hour/minute labels in the France time zone.
     * setTimeZone keeps the instant and recomputes the fields read below. Calendar.MONTH is
     * zero-based, hence the plus one. For example, 5 March at 09:07 French time yields "05/03 "
     * and "09h07 ".
     */
    private void setDate(TypefacedTextView jourTextView, TypefacedTextView heureTextView, long time) {
        Calendar dateCorrespondanceDepart = DateUtils.dateToCalendar(new Date(time));
        dateCorrespondanceDepart.setTimeZone(DateUtils.TIME_ZONE_FRANCE);
        String jour = String.format("%02d", dateCorrespondanceDepart.get(Calendar.DAY_OF_MONTH));
        String mois = String.format("%02d", dateCorrespondanceDepart.get(Calendar.MONTH) + 1);
        String heure = String.format("%02d", dateCorrespondanceDepart.get(Calendar.HOUR_OF_DAY));
        String minute = String.format("%02d", dateCorrespondanceDepart.get(Calendar.MINUTE));

        jourTextView.setText(jour + "/" + mois + " ");
        heureTextView.setText(heure + "h" + minute + " ");

    }

    /**
     * Builds one "quantity x label" line per service the passenger holds, separated by newlines.
     * For a non-SSR service with a passenger list, the passenger's share of the total is added to
     * price. If a service lacks a list or is SSR, its whole total is added instead. Example: a
     * total of 30 over quantity 3, with the passenger holding 2, adds 20.
     */
    private String getStringOptions(Trajet trajet, int numeroPassager) {
        StringBuilder options = new StringBuilder();

        for (Service service : trajet.getListServices()) {
            if (service.getListPassengers() != null && ! service.isSSR()) {
                int i = 0;
                // Linear scan that stops at the first entry with this passenger number, or at the
                // end of the list.
                while (i < service.getListPassengers().size() && service.getListPassengers().get(i).getPassengerNo() != numeroPassager) {
                    i++;
                }
                // Tells a real match apart from the scan running off the end; a passenger absent
                // from the list adds neither text nor price.
                if (i < service.getListPassengers().size() && service.getListPassengers().get(i).getPassengerNo() == numeroPassager) {
                    if (options.length() > 0) {
                        options.append("\n");
                    }
                    options.append(service.getListPassengers().get(i).getQuantity() + " x " + service.getLibelle());
                    price += (service.getTotalAmount() / service.getQuantity()) * service.getListPassengers().get(i).getQuantity();
                }
            } else {
                price += service.getTotalAmount();
            }
        }
        // With no matching services, a fixed "no option" text is returned instead of an empty
        // string.
        if (options.length() == 0) {
            options.append("Pas d'option");
        }

        return options.toString();
    }

    /**
     * The QR code arrives as Base64 image bytes. A null ticket or null code leaves the image
     * unchanged. Undecodable image bytes make decodeByteArray return null, which clears the image.
     * Malformed Base64 makes Base64.decode throw.
     */
    private void setQRCode(Billet billet, ImageView imageView)
    {
        if(billet != null && billet.getBilletQRCode() != null)
        {
            byte[] decodedString = Base64.decode(billet.getBilletQRCode(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imageView.setImageBitmap(decodedByte);
        }
    }

    /**
     * On double-deck trains, a deck level above 1 means upper and any other value, including 0,
     * means lower. Otherwise the label is emptied and hidden, so the reservation description gets
     * an empty segment.
     */
    private void showLevel(Billet billet) {
        if (billet.isDoubleDeckTrain()) {
            textviewLevel.setVisibility(VISIBLE);
            if(billet.getDeckLevel() > 1) {
                textviewLevel.setText("Voiture haute");
            } else {
                textviewLevel.setText("Voiture basse");
            }
        } else {
            textviewLevel.setText("");
            textviewLevel.setVisibility(GONE);
        }
    }
}
