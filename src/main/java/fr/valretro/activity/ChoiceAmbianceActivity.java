/*
 * Drives the ambiance step of a train booking: the user picks one of two seat ambiances, then
 * either goes to the options screen or straight to payment. onCreate reads the ReservationSearch
 * extra, builds the price summary and two analytics carts, and restores any ambiance already
 * chosen. Both action buttons set withOption and call doReservation, which sends the booking
 * request through an AsyncTaskDoReservation that reports back to loadView. loadView copies the
 * result into reservationSearch and warns if the assigned seats differ from the requested
 * ambiance. nextStep then forwards the updated search to the next activity. The iDZap flag is the
 * single source of the selected ambiance for the styling, accessibility text, request and result
 * check.
 */
package fr.valretro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atinternet.tracker.Cart;
import com.atinternet.tracker.Tracker;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.app.ApplicationContext;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.block.ShoppingCartBlock;
import fr.valretro.enumeration.EnumAmbianceProperty;
import fr.valretro.enumeration.EnumWindowProperty;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dto.DoReservationDTO;
import fr.valretro.model.dto.DoReservationSendDTO;
import fr.valretro.model.dto.PassengerTypeSendDTO;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.dto.SeatPreferenceDTO;
import fr.valretro.model.dto.TrajetDoReservationDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.ShoppingCartSaver;
import fr.valretro.model.entity.TrainDayAvailabilitySelected;
import fr.valretro.rest.asynctask.AsyncTaskDoReservation;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.CustomDialogUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatPriceUtils;
import fr.valretro.utility.KeyboardUtils;
import fr.valretro.utility.Payment3xHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Activité associée au choix de l'ambiance.
 */
public class ChoiceAmbianceActivity extends GenericBackActivity implements ListenerContentWebService {

    /**
     * Extra permettant de transmettre le ReservationSearch.
     */
    public static final String EXTRA_RESERVATION_SEARCH = "extra_reservation_search";


    /**
     * tracker product
     */
    private Cart productCart;

    /**
     * tracker command
     */
    private Cart commandCart;

    /**
     * LinearLayout associé à l'ambiance Zap.
     */
    private LinearLayout linearLayoutChoiceAmbianceZap;

    /**
     * LinearLayout associé à l'ambiance Zen.
     */
    private LinearLayout linearLayoutChoiceAmbianceZen;

    /**
     * View associée à l'ambiance Zap.
     */
    private View viewChoiceAmbianceZap;

    /**
     * View associée à l'ambiance Zen.
     */
    private View viewChoiceAmbianceZen;

    /**
     * Text associé à l'ambiance Zap.
     */
    private TextView textViewChoiceAmbianceZap;

    /**
     * Sous text associé à l'ambiance Zap.
     */
    private TextView textViewChoiceAmbianceZapEnd;

    /**
     * LinearLayout des textes associés à l'ambiance Zap.
     */
    private LinearLayout linearLayoutChoiceAmbianceTextZap;


    /**
     * Text associé à l'ambiance Zen.
     */
    private TextView textViewChoiceAmbianceZen;

    /**
     * Sous text associé à l'ambiance Zen.
     */
    private TextView textViewChoiceAmbianceZenEnd;

    /**
     * LinearLayout des textes associés à l'ambiance Zen.
     */
    private LinearLayout linearLayoutChoiceAmbianceTextZen;

    /**
     * LinearLayout de l'alerte Zen associé à la présence de jeune enfant.
     */
    private LinearLayout linearLayoutChoiceAmbianceAlerteZenWithKids;

    /**
     * Vue du macaron, affichée hors après-vente.
     */
    private View imageviewMacaron;

    /**
     * Boolean qui permet de savoir si l'ambiance sélectionnée est ZAP (= true) ou ZEN (= false).
     */
    private boolean iDZap = true;

    /**
     * Indique si l'utilisateur passe par le choix des options lors de la réservation.
     */
    private boolean withOption = false;

    /**
     * La recherche de réservation.
     */
    private ReservationSearch reservationSearch;

    /**
     * Le panier lue par l'application.
     */
    private ShoppingCartBlock shoppingCartBlock;

    /**
     * Booléen qui permet de savoir si l'utilisateur a annulé le paiement en 3x à l'étape précédente.
     */
    private boolean isPayment3xCanceled;

    /**
     * AsyncTask chargée de faire la réservation.
     */
    private AsyncTaskDoReservation asyncTaskDoReservation;

    /**
     * Permet d'indiquer que le panier possède des composants payables en 3x.
     */
    private Payment3xHelper payment3xHelper;

    /**
     * Order matters here: views are looked up before listeners are attached and before any method
     * that touches the view fields runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_ambiance);

        setupActionBar("MON AMBIANCE");

        findViews();
        setListeners();

        //On traite les extras
        Bundle extras = getIntent().getExtras();
        // The search is required; everything below, from the price summary to the tracker carts,
        // dereferences it.
        reservationSearch = (ReservationSearch) extras.getSerializable(EXTRA_RESERVATION_SEARCH);
        // This flag comes from the previous step under the same key that nextStep forwards to
        // ChoiceOptionsActivity. It defaults to false when absent.
        isPayment3xCanceled = extras.getBoolean("extra_has_canceled_payment_3x", false);

        new ReservationProgressBlock(this, (LinearLayout) findViewById(R.id.linearLayoutReservationProgress)).init(
                50.0F);



        // creating tracker product
        productCart = ApplicationContext.getInstance().getProductTracker().Cart().set(
                reservationSearch.getRecordLocator());
        // creating tracker command
        commandCart = ApplicationContext.getInstance().getCommandTracker().Cart().set(
                reservationSearch.getRecordLocator());

        // Paiement en 3x
        payment3xHelper = new Payment3xHelper(this);
        // The payment helper is created and flagged for after-sale before initShoppingCartBlock
        // runs, because that method passes it into the ShoppingCartBlock constructor.
        if(reservationSearch.isAfterSell()) {
            payment3xHelper.setAftersell(true);
        }

        //Mise en place du panier
        initShoppingCartBlock();
        //Panier des trackers
        initTrackerCart();

        //On initie l'ambiance par défaut
        linearLayoutChoiceAmbianceAlerteZenWithKids.setVisibility(View.GONE);
        // iDZap starts as true, so restoring ID_ZAP or having no stored value leaves the default
        // styling. Only a stored ID_ZEN actually switches the views.
        if(reservationSearch.getEnumAmbiance() != null) {
            gestionViewChoiceAmbiance(reservationSearch.getEnumAmbiance() == EnumAmbianceProperty.ID_ZAP);
        }

        //Visibilité du macaron
        if(!reservationSearch.isAfterSell()) {
            // The badge is made visible only outside after-sale. Otherwise it keeps its layout
            // visibility. Accessibility descriptions are set after this, once iDZap holds its
            // final value.
            imageviewMacaron.setVisibility(View.VISIBLE);
        }

        /*******************************
         * Mise en place de laccessibilité
         *******************************/
        setAccessibility();
    }


    /**
     * Mise en place de laccessibilité
     */
    private void setAccessibility() {
        // Both tiles get a description: the one matching iDZap uses the selected wording and the
        // other uses the button wording. This keeps the two descriptions consistent after each
        // change.
        if (iDZap) {
            linearLayoutChoiceAmbianceZap.setContentDescription(getString(R.string.accessibility_selected, getString(R.string.accessibility_ambiance_zap, getString(R.string.ambiance_zap_desc))));
            linearLayoutChoiceAmbianceZen.setContentDescription(getString(R.string.accessibility_button, getString(R.string.accessibility_ambiance_zen, getString(R.string.ambiance_zen_desc))));
        } else {
            linearLayoutChoiceAmbianceZap.setContentDescription(getString(R.string.accessibility_button, getString(R.string.accessibility_ambiance_zap, getString(R.string.ambiance_zap_desc))));
            linearLayoutChoiceAmbianceZen.setContentDescription(getString(R.string.accessibility_selected, getString(R.string.accessibility_ambiance_zen, getString(R.string.ambiance_zen_desc))));
        }
    }

    /**
     * Récupération des différentes vues de l'activité.
     */
    private void findViews() {
        // Every field used by the listeners and styling code is resolved here, so this must run
        // before setListeners and gestionViewChoiceAmbiance.
        linearLayoutChoiceAmbianceZap = (LinearLayout)findViewById(R.id.linearLayoutChoiceAmbianceZap);
        linearLayoutChoiceAmbianceZen = (LinearLayout)findViewById(R.id.linearLayoutChoiceAmbianceZen);
        viewChoiceAmbianceZap = findViewById(R.id.viewChoiceAmbianceZap);
        viewChoiceAmbianceZen = findViewById(R.id.viewChoiceAmbianceZen);
        linearLayoutChoiceAmbianceTextZap = (LinearLayout)findViewById(R.id.linearLayoutChoiceAmbianceTextZap);
        textViewChoiceAmbianceZap = (TextView)findViewById(R.id.textViewChoiceAmbianceZap);
        textViewChoiceAmbianceZapEnd = (TextView)findViewById(R.id.textViewChoiceAmbianceZapEnd);
        linearLayoutChoiceAmbianceTextZen = (LinearLayout)findViewById(R.id.linearLayoutChoiceAmbianceTextZen);
        textViewChoiceAmbianceZen = (TextView)findViewById(R.id.textViewChoiceAmbianceZen);
        textViewChoiceAmbianceZenEnd = (TextView)findViewById(R.id.textViewChoiceAmbianceZenEnd);
        linearLayoutChoiceAmbianceAlerteZenWithKids = (LinearLayout)findViewById(R.id.linearLayoutChoiceAmbianceAlerteZenWithKids);
        imageviewMacaron = findViewById(R.id.imageviewMacaron);
    }

    /**
     * Définition des listeners de l'activité.
     */
    private void setListeners() {
        // A single Tracker instance is captured by both button listeners, so one is not created
        // per click.
        final Tracker tracker = new Tracker(getApplicationContext());

        linearLayoutChoiceAmbianceZap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a tile only changes the local selection. Nothing is sent until one of
                // the two buttons below is pressed.
                gestionViewChoiceAmbiance(true);

            }
        });

        linearLayoutChoiceAmbianceZen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gestionViewChoiceAmbiance(false);
            }
        });

        findViewById(R.id.buttonChoiceAmbianceChoiceOptions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The gesture is recorded before the booking request starts, so it is sent even if
                // the request later fails.
                tracker.Gestures()
                        .add("je_choisis_mes_options", "mon_ambiance")
                        .sendTouch();

                // withOption must be set before doReservation, because both the request body and
                // nextStep read it to choose the flow.
                withOption = true;
                doReservation();
            }
        });

        findViewById(R.id.buttonChoiceAmbiancePayment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tracker.Gestures()
                        .add("je_paie", "mon_ambiance")
                        .sendTouch();

                // This engagement event is sent only on the direct-payment path. The options path
                // records only the tracker gesture.
                EngagementAgent.getInstance(ChoiceAmbianceActivity.this).sendEvent("ambiance_paiement_direct", null);

                withOption = false;
                doReservation();
            }
        });
    }

    /**
     * Initialisation du block de panier.
     */
    private void initShoppingCartBlock() {
        // Allez
        double priceTotalAller = reservationSearch.getTrainDayAvailabilitySelectedToGo().
                getPriceDayAvailabilityDTOSelected().getAmount();
        // This stays 0 for a one-way trip, so the total below equals the outbound amount alone.
        double priceTotalRetour = 0;

        shoppingCartBlock = new ShoppingCartBlock(this,
                (LinearLayout) findViewById(R.id.linearLayoutShoppingCart),
                false,
                payment3xHelper);
        // The block is initialised with no saved state, so every value shown is set by the calls
        // that follow.
        shoppingCartBlock.init(null);
        shoppingCartBlock.setDeparture(reservationSearch.getStationDeparture());
        shoppingCartBlock.setArrival(reservationSearch.getStationArrival());
        shoppingCartBlock.setNbPassager(reservationSearch.getNbPassengers());
        shoppingCartBlock.setNbAdultes(reservationSearch.getNbAdults(), reservationSearch.getNbKids());

        shoppingCartBlock.setDateAller(reservationSearch.getDateGo());
        // Displayed prices are per-passenger amounts multiplied by the passenger count. For
        // example, 3 passengers at 25.0 gives 75.0.
        shoppingCartBlock.setPriceAller(reservationSearch.getNbPassengers() * priceTotalAller);

        // A selected return train switches the block into round-trip mode. Without one the return
        // line is hidden and its price is never set.
        if (reservationSearch.getTrainDayAvailabilitySelectedToReturn() != null){
            priceTotalRetour = reservationSearch.getTrainDayAvailabilitySelectedToReturn().
                    getPriceDayAvailabilityDTOSelected().getAmount();
            shoppingCartBlock.setBilletRetourVisibility(true);
            shoppingCartBlock.setDateRetour(reservationSearch.getDateReturn());
            shoppingCartBlock.setPriceRetour(reservationSearch.getNbPassengers() * priceTotalRetour);
        } else {
            shoppingCartBlock.setBilletRetourVisibility(false);
        }

        // The total adds both legs before multiplying. With 3 passengers, 25.0 outbound and 30.0
        // return, it formats 3 × 55.0 = 165.0.
        shoppingCartBlock.setPriceTotal(FormatPriceUtils.formatDouble(reservationSearch.getNbPassengers()*(priceTotalAller+priceTotalRetour)));

        // In after-sale, the already-paid views and the new-amount text are shown. Otherwise both
        // are hidden.
        shoppingCartBlock.setAlreadyPayedViewsVisibility(reservationSearch.isAfterSell());
        shoppingCartBlock.setNewAmountTextViewVisibility(reservationSearch.isAfterSell());

        // If the user declined the three-instalment payment on the previous step, the option is
        // hidden here too. It is never re-enabled in this method.
        if (isPayment3xCanceled) {
            shoppingCartBlock.showPayment3x(false);
        }

        shoppingCartBlock.setAccessibility();
    }

    /**
     * Init du tracker pour le panier
     */
    private void initTrackerCart(){
        // Allez
        double priceTotalAller = reservationSearch.getTrainDayAvailabilitySelectedToGo().
                getPriceDayAvailabilityDTOSelected().getAmount();
        // As in the price summary, this stays 0 unless a return train was chosen.
        double priceTotalRetour = 0;

        // Only in case of RETURN reservation
        if (reservationSearch.getTrainDayAvailabilitySelectedToReturn() != null){
            priceTotalRetour = reservationSearch.getTrainDayAvailabilitySelectedToReturn().
                    getPriceDayAvailabilityDTOSelected().getAmount();
            // The return leg is added first, keyed by arrival code then departure code, with the
            // passenger count as quantity and the per-passenger return fare as unit price.
            productCart.Products().add(reservationSearch.getCodeStationArrival()
                    + reservationSearch.getCodeStationDeparture() + "[Billet_"
                    + reservationSearch.getStationDeparture() + "_"
                    + reservationSearch.getStationArrival() + "]")
                    .setQuantity(reservationSearch.getNbPassengers())
                    .setUnitPriceTaxIncluded(priceTotalRetour);

            // The command cart receives exactly the same line as the product cart, so both
            // trackers describe an identical basket.
            commandCart.Products().add(reservationSearch.getCodeStationArrival()
                    + reservationSearch.getCodeStationDeparture() + "[Billet_"
                    + reservationSearch.getStationDeparture() + "_"
                    + reservationSearch.getStationArrival() + "]")
                    .setQuantity(reservationSearch.getNbPassengers())
                    .setUnitPriceTaxIncluded(priceTotalRetour);
        }
        // Go reservation
        productCart.Products().add(reservationSearch.getCodeStationDeparture()
                + reservationSearch.getCodeStationArrival() + "[Billet_"
                + reservationSearch.getStationArrival() + "_"
                + reservationSearch.getStationDeparture() + "]")
                .setQuantity(reservationSearch.getNbPassengers())
                .setUnitPriceTaxIncluded(priceTotalAller);

        // The outbound line is always added to both carts. A one-way trip therefore yields one
        // product per cart and a round trip yields two.
        commandCart.Products().add(reservationSearch.getCodeStationDeparture()
                + reservationSearch.getCodeStationArrival() + "[Billet_"
                + reservationSearch.getStationArrival() + "_"
                + reservationSearch.getStationDeparture() + "]")
                .setQuantity(reservationSearch.getNbPassengers())
                .setUnitPriceTaxIncluded(priceTotalAller);

    }

    /**
     * Gestion de l'ambiance : ZAP ou ZEN.
     *
     * @param iDZap Booléen qui permet de savoir si l'ambiance ZAP (= true) ou ZEN (= false) doit être gérée.
     */
    private void gestionViewChoiceAmbiance(boolean iDZap) {
        // Si l'id ambiance est différent du la précédente
        if(this.iDZap != iDZap) {
            // Ambiance ZAP
            if (iDZap) {
                // Selected styling for the first ambiance: its tile is highlighted, its overlay is
                // hidden and its texts turn white. The other tile is reset to its unselected look.
                linearLayoutChoiceAmbianceZap.setBackgroundColor(getResources().getColor(R.color.TransparentWhite));
                viewChoiceAmbianceZap.setVisibility(View.GONE);
                linearLayoutChoiceAmbianceTextZap.setBackgroundColor(getResources().getColor(R.color.Pink));
                textViewChoiceAmbianceZap.setTextColor(getResources().getColor(R.color.White));
                textViewChoiceAmbianceZapEnd.setTextColor(getResources().getColor(R.color.White));
                linearLayoutChoiceAmbianceZen.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                viewChoiceAmbianceZen.setVisibility(View.VISIBLE);
                linearLayoutChoiceAmbianceTextZen.setBackgroundColor(getResources().getColor(R.color.White));
                textViewChoiceAmbianceZen.setTextColor(getResources().getColor(R.color.Purple));
                textViewChoiceAmbianceZenEnd.setTextColor(getResources().getColor(R.color.Purple));
                // The young-children warning applies only to the second ambiance, so it is always
                // hidden when the first is selected.
                linearLayoutChoiceAmbianceAlerteZenWithKids.setVisibility(View.GONE);
                /*******************************
                 * Mise en place de laccessibilité
                 *******************************/
                linearLayoutChoiceAmbianceZap.setContentDescription(getString(R.string.accessibility_selected, getString(R.string.accessibility_ambiance_zap, getString(R.string.ambiance_zap_desc))));
                linearLayoutChoiceAmbianceZen.setContentDescription(getString(R.string.accessibility_button, getString(R.string.accessibility_ambiance_zen, getString(R.string.ambiance_zen_desc))));
            } else {
                // Ambiance ZEN
                linearLayoutChoiceAmbianceZap.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                // Mirror of the branch above: the first tile gets its unselected look and the
                // second gets the selected styling.
                viewChoiceAmbianceZap.setVisibility(View.VISIBLE);
                linearLayoutChoiceAmbianceTextZap.setBackgroundColor(getResources().getColor(R.color.White));
                textViewChoiceAmbianceZap.setTextColor(getResources().getColor(R.color.Pink));
                textViewChoiceAmbianceZapEnd.setTextColor(getResources().getColor(R.color.Pink));
                linearLayoutChoiceAmbianceZen.setBackgroundColor(getResources().getColor(R.color.TransparentWhite));
                viewChoiceAmbianceZen.setVisibility(View.GONE);
                linearLayoutChoiceAmbianceTextZen.setBackgroundColor(getResources().getColor(R.color.Violet));
                textViewChoiceAmbianceZen.setTextColor(getResources().getColor(R.color.White));
                textViewChoiceAmbianceZenEnd.setTextColor(getResources().getColor(R.color.White));

                //Si des enfants sont présents dans la réservations
                if(reservationSearch.getNbKids() + reservationSearch.getNbBabies() > 0) {
                    // The warning counts kids and babies only; free babies are not included. For
                    // example, 0 kids and 1 baby shows it, while 0 and 0 hides it.
                    linearLayoutChoiceAmbianceAlerteZenWithKids.setVisibility(View.VISIBLE);
                }
                else{
                    linearLayoutChoiceAmbianceAlerteZenWithKids.setVisibility(View.GONE);
                }
            }

            // The field is updated only after restyling. Because of the inequality guard above,
            // tapping the already-selected tile leaves the views unchanged and only refreshes
            // accessibility.
            this.iDZap = iDZap;
        }

        /**
         * Mise en place de laccessibilité
         */
        setAccessibility();
    }

    /**
     * Faire la réservation.
     */
    private void doReservation() {

        // The progress bar stays visible until loadView hides it, or until the offline branch
        // below hides it immediately.
        progressBarView.setVisibility(View.VISIBLE);

        // With no connection, no task is created, so asyncTaskDoReservation may remain null or
        // keep an earlier instance.
        if(ConnectionUtils.isConnected(this)) {

            // The activity is passed as the listener, so the task's result arrives in loadView.
            // The search's signature token is passed along with it.
            asyncTaskDoReservation = new AsyncTaskDoReservation(this, this, reservationSearch.getSignatureToken());

            //Création de la préférence, utilisée pour l'aller et le retour
            SeatPreferenceDTO seatPreference = new SeatPreferenceDTO(
                    (iDZap) ? EnumAmbianceProperty.ID_ZAP.getValue() : EnumAmbianceProperty.ID_ZEN.getValue(),
                    EnumWindowProperty.UNDEFINED.getValue());

            // accountId stays null for a user who is not signed in. The request is still sent in
            // that case.
            String accountId = null;
            Account account = AccountProcessor.get(this);
            if(account != null){
                accountId = account.getNavitaireCustomerNumber();
            }

            // All four passenger categories are always sent, even when a count is zero. Each count
            // is taken from reservationSearch under its own type code.
            List<PassengerTypeSendDTO> passengersTypeSendDTO = new ArrayList<>();
            passengersTypeSendDTO.add(new PassengerTypeSendDTO("ADT", reservationSearch.getNbAdults()));
            passengersTypeSendDTO.add(new PassengerTypeSendDTO("CHD12", reservationSearch.getNbKids()));
            passengersTypeSendDTO.add(new PassengerTypeSendDTO("CHD4", reservationSearch.getNbBabies()));
            passengersTypeSendDTO.add(new PassengerTypeSendDTO("KNEE", reservationSearch.getNbFreeBabies()));

            List<TrajetDoReservationDTO> trajets = new ArrayList<>();
            // The outbound segment uses the search's cache id narrowed to int. A null journey sell
            // key is sent as an empty string, and stations follow the search's departure → arrival
            // order.
            TrainDayAvailabilitySelected trainDayAvailabilitySelectedToGo = reservationSearch.getTrainDayAvailabilitySelectedToGo();
            trajets.add(new TrajetDoReservationDTO(
                    (int)reservationSearch.getCacheIdGo(),
                    trainDayAvailabilitySelectedToGo.getJourneySellKey() == null ? "" : trainDayAvailabilitySelectedToGo.getJourneySellKey(),
                    trainDayAvailabilitySelectedToGo.getSegmentSellKey(),
                    trainDayAvailabilitySelectedToGo.getPriceDayAvailabilityDTOSelected().getFareSellKey(),
                    reservationSearch.getCodeStationDeparture(), //Map Station departure
                    reservationSearch.getCodeStationArrival(), //Map Station arrival
                    reservationSearch.getJourneyDateGo(),
                    reservationSearch.isEndToEndGo(),
                    reservationSearch.getSSRCodeGo(),
                    reservationSearch.isTravelValorized(true)
            ));

            // The return segment swaps the station codes, because it runs from the search's
            // arrival back to its departure. Its journey sell key is passed unchanged, with no
            // null substitution.
            if(reservationSearch.getTrainDayAvailabilitySelectedToReturn() != null) {
                TrainDayAvailabilitySelected trainDayAvailabilitySelectedToReturn = reservationSearch.getTrainDayAvailabilitySelectedToReturn();
                trajets.add(new TrajetDoReservationDTO(
                        (int) reservationSearch.getCacheIdReturn(),
                        trainDayAvailabilitySelectedToReturn.getJourneySellKey(),
                        trainDayAvailabilitySelectedToReturn.getSegmentSellKey(),
                        trainDayAvailabilitySelectedToReturn.getPriceDayAvailabilityDTOSelected().getFareSellKey(),
                        reservationSearch.getCodeStationArrival(), //Map Station Allez = retour
                        reservationSearch.getCodeStationDeparture(), //Map Station Retour = allez
                        reservationSearch.getJourneyDateReturn(),
                        reservationSearch.isEndToEndReturn(),
                        reservationSearch.getSSRCodeReturn(),
                        reservationSearch.isTravelValorized(false)));
            }

            // The same seat preference object is sent for both directions, so both legs request
            // the same ambiance with no window preference.
            DoReservationSendDTO doReservationSendDTO = new DoReservationSendDTO(seatPreference, seatPreference, withOption, accountId, passengersTypeSendDTO, trajets);

            // This runs asynchronously. The response, or a null signalling failure, arrives later
            // in loadView.
            asyncTaskDoReservation.execute(doReservationSendDTO);
        }else{
            // The bar is hidden here because no task will run to call loadView.
            progressBarView.setVisibility(View.GONE);
            // The user sees an error dialog and stays on this screen, so they can retry once
            // connected.
            DialogUtils.showDialogError(this, new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."));
        }
    }

    /**
     * Called by the reservation task when it finishes. A non-null content means success, and null
     * means the task's error must be checked.
     */
    @Override
    public void loadView(Object content) {
        // error stays null on success, so the error handling at the end of this method does
        // nothing in that case.
        ErrorEntity error = null;

        progressBarView.setVisibility(View.GONE);

        if (content != null) {
            // The response is copied into reservationSearch before moving on, so the next activity
            // receives the record locator, total cost, SSR lists and seat placements.
            DoReservationDTO reservation = (DoReservationDTO)content;
            reservationSearch.setWithOption(withOption);
            reservationSearch.setRecordLocator(reservation.getRecordLocator());
            reservationSearch.setTotalPriceBillet(reservation.getBookingSum().getTotalCost());
            reservationSearch.setListSoldableSSRsGo(reservation.getTrajet().get(0).getSoldableSSRs());
            reservationSearch.setListSeatPlacementGo(reservation.getAllerSeatPlacement());
            reservationSearch.setListSeatPlacementReturn(reservation.getRetourSeatPlacement());
            reservationSearch.setBaaGo(reservationSearch.getDateGo());
            reservationSearch.setBaaReturn(reservationSearch.getDateReturn());

            // A dateReturn of 0 is treated as one-way, so the second segment of the response is
            // read only when a return date exists.
            if(reservationSearch.getDateReturn() != 0) {
                reservationSearch.setListSoldableSSRsReturn(reservation.getTrajet().get(1).getSoldableSSRs());
            }

            // Vérification des places attribuées par rapport à l'ambiance demandée
            boolean isAmbianceChanged = false;

            // This scans each outbound seat and flags a mismatch if any seat's ambiance tag
            // differs from the requested one. Once flagged, later seats are skipped.
            for(SeatPlacementDTO seatPlacementDTO : reservationSearch.getListSeatPlacementGo()) {
                if(!isAmbianceChanged
                        && seatPlacementDTO.getSeatPreference().getAmbiantTag() != (iDZap?EnumAmbianceProperty.ID_ZAP.getValue():EnumAmbianceProperty.ID_ZEN.getValue())) {
                    isAmbianceChanged = true;
                }
            }

            // Return seats are checked only when no outbound mismatch was found and the trip has a
            // return date.
            if(!isAmbianceChanged && reservationSearch.getDateReturn() != 0) {
                for(SeatPlacementDTO seatPlacementDTO : reservationSearch.getListSeatPlacementReturn()) {
                    if(!isAmbianceChanged
                            && seatPlacementDTO.getSeatPreference().getAmbiantTag() != (iDZap?EnumAmbianceProperty.ID_ZAP.getValue():EnumAmbianceProperty.ID_ZEN.getValue())) {
                        isAmbianceChanged = true;
                    }
                }
            }

            // If the seats match, the flow advances immediately. Otherwise it advances only after
            // the user acknowledges the warning, so nextStep runs exactly once either way.
            if(!isAmbianceChanged) {
                nextStep();
            } else {
                //On initie le pop-in de message
                View alertDialog=LayoutInflater.from(this).inflate(R.layout.dialog_generic,null);

                ((TextView)alertDialog.findViewById(R.id.textViewDialogTitle)).setText("Avertissement");
                ((TextView) alertDialog.findViewById(R.id.textViewDialogMessage))
                        .setText("Il ne reste plus assez de places en ambiance "+(iDZap?"iDZAP":"iDZEN")+", des places en "+(iDZap?"iDZEN":"iDZAP")+" vous ont été réservées. ");

                // The dialog has only an OK button, and it continues to nextStep. The user is
                // informed but cannot refuse the substituted seats here.
                CustomDialogUtils.showDialog(this, alertDialog, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //On continu le traitement
                        nextStep();
                    }
                }, null, null);
            }
        } else {
            // The task exposes its failure through getError. This branch relies on
            // asyncTaskDoReservation being the instance that produced this callback.
            error = asyncTaskDoReservation.getError();
        }


        //Choix du comportement à adopter si la gestion de la recherche a échouée
        if (error != null
                && (error.getMessage().startsWith(getResources().getString(R.string.EXCEPTION_DO_RESERVATION))
                || error.getMessage().startsWith(getResources().getString(R.string.EXCEPTION_SYSTEM)))) {
            // These errors send the user back to MainActivity with connection-error flags set.
            // finish() removes this screen, so the booking flow is abandoned.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_is_connection_error", true);
            intent.putExtra("extra_is_first_use", false);
            intent.putExtra("extra_is_tuto_launched", true);
            startActivity(intent);
            finish();
        } else if (error != null && !error.getMessage().isEmpty()) {
            // Any other error with a non-empty message is shown in a dialog and leaves the user
            // here. An error with an empty message is not shown to the user.
            DialogUtils.showDialogError(this, error);
        }
    }

    /**
     * Passer à l'activité suivante.
     */
    private void nextStep() {
        // The confirmed ambiance is written back into the search so it travels with the intent. If
        // the user returns to this step, onCreate can restore it.
        EnumAmbianceProperty enumAmbianceProperty = (iDZap)?EnumAmbianceProperty.ID_ZAP:EnumAmbianceProperty.ID_ZEN;
        reservationSearch.setEnumAmbiance(enumAmbianceProperty);
        // The cart summary is captured so the next screen can rebuild it. It is attached only when
        // non-null.
        ShoppingCartSaver shoppingCartSaver = shoppingCartBlock.saveView();

        Intent intent;
        // withOption, set by whichever button was pressed, chooses the next screen: options or
        // contact information.
        if(withOption) {
            intent = new Intent(this, ChoiceOptionsActivity.class);
            // Only the options screen receives the three-instalment cancellation flag, under the
            // same key that onCreate reads.
            intent.putExtra("extra_has_canceled_payment_3x", isPayment3xCanceled);
            intent.putExtra(EXTRA_RESERVATION_SEARCH, reservationSearch);
            intent.putExtra("extra_payment_3x_helper", payment3xHelper);
            if(shoppingCartSaver!=null) {
                intent.putExtra("extra_shopping_cart_saver", shoppingCartSaver);
            }

            // Both branches finish this activity after starting the next, so it is removed from
            // the back stack.
            ActivityAnimationUtils.start(this, intent);
            finish();
        } else {
            intent = new Intent(this, MyContactInformationActivity.class);
            intent.putExtra(EXTRA_RESERVATION_SEARCH, reservationSearch);
            intent.putExtra("extra_payment_3x_helper", payment3xHelper);
            if(shoppingCartSaver!=null) {
                intent.putExtra("extra_shopping_cart_saver", shoppingCartSaver);
            }

            ActivityAnimationUtils.start(this, intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This marks the start of the engagement session for this screen. onPause ends it, so each
        // resume and pause pair up.
        EngagementAgent.getInstance(this).startActivity(this, "ambiance", null);

        final Tracker tracker = new Tracker(getApplicationContext());

        // Envoi de la vue : page level2 - mon ambiance
        tracker.Screens().add("mon_ambiance")
                .setLevel2(2)
                .sendView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This closes the engagement session opened in onResume.
        EngagementAgent.getInstance(this).endActivity();
    }

    @Override
    protected void onClickViewBack(View viewBack) {
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any request still running is cancelled before leaving, so it is not left running
                // after this screen closes. The null check covers the case where no request has
                // been started.
                if(asyncTaskDoReservation != null){
                    asyncTaskDoReservation.cancel(true);
                }

                KeyboardUtils.hideKeyboard(ChoiceAmbianceActivity.this);
                // The keyboard is hidden before the animated finish, so it does not remain open
                // over the previous screen.
                finishWithAnimation();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key gets the same cancellation as the toolbar back button.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(asyncTaskDoReservation != null){
                asyncTaskDoReservation.cancel(true);
            }
        }

        // The event is always passed to the superclass, so the normal back behaviour still happens
        // after the cancellation.
        return super.onKeyDown(keyCode, event);
    }
}
