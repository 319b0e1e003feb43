/*
 * Lets a user edit the traveller identities of an existing booking, either free or through a paid
 * step. onCreate reads the booking id, email, grace-period timestamp and balance flag from the
 * extras. It rebuilds the reservation from locally stored trajets and fills the traveller form
 * block from the outbound tickets. The pay button then picks a route. In the free route,
 * AsyncTaskPersonaliseBooking is sent from this screen. In the paid route, the request data is
 * handed to a payment screen. loadView is the single callback for both async tasks, and it tells
 * them apart by which task field is still non-null.
 */
package fr.valretro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.app.ApplicationContext;
import fr.valretro.block.InformationVoyageurBlockResa;
import fr.valretro.block.InformationVoyageursBlockResa;
import fr.valretro.library.typefaced.TypefacedButton;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.BilletProcessor;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.GetVoyageurDTO;
import fr.valretro.model.dto.GetVoyageurSendDTO;
import fr.valretro.model.dto.InfoBilletDTO;
import fr.valretro.model.dto.InfoPassageSendDTO;
import fr.valretro.model.dto.PersonaliseBookingSendDTO;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.dto.SeatPreferenceDTO;
import fr.valretro.model.dto.TrajetDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.ClientInfo;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.Parameter;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.VoyageurInfos;
import fr.valretro.rest.asynctask.AsyncTaskGetVoyageur;
import fr.valretro.rest.asynctask.AsyncTaskPersonaliseBooking;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.CustomDialogUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.KeyboardUtils;
import fr.valretro.utility.TrajetUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TravelersInfosActivity extends GenericBackActivity implements ListenerContentWebService {

    /**
     * Intent keys callers must fill. onCreate reads all four through getSerializable and casts
     * them, so the long and boolean values are unboxed and a missing one throws a
     * NullPointerException.
     */
    public static String EXTRA_ID_BOOKING = "extra_id_booking";
    public static String EXTRA_PERIODE_DE_GRACE = "extra_periode_de_grace";
    public static String EXTRA_HAS_NEGATIVE_BALANCE_DUE = "extra_has_negative_balance_due";
    public static String EXTRA_EMAIL = "extra_email";

    /* ASYNCTASK */
    private AsyncTaskGetVoyageur asyncTaskGetVoyageur;
    /**
     * Besides holding the running tasks, these two fields tell loadView which request has
     * answered. Each one is set to null once its result is handled.
     */
    private AsyncTaskPersonaliseBooking asyncTaskPersonaliseBooking;

    /**
     * Booking returned by the personalise request, saved locally and used to rebuild the tickets.
     */
    private BookingDTO bookingDTO;
    /**
     * Local view of the booking's trajets. It feeds the forms, the grace-period check and every
     * ReservationSearch built here.
     */
    Reservation reservation;

    /*VOYAGEUR BLOCK*/
    private InformationVoyageursBlockResa informationVoyageursBlock;

    /* RESERVATION SEARCH */
    private ReservationSearch reservationSearch;

    /**
     * Trajets from the returned booking. They are passed to TrajetUtils.saveTrajets together with
     * listListBillet.
     */
    private List<TrajetDTO> listTrajetsDTO;
    /**
     * One ticket list per returned trajet, in trajet order. loadView clears it before refilling,
     * so a second result does not add to the first.
     */
    private List<List<Billet>> listListBillet = new ArrayList<>();

    private String msgError;
    private String idBooking;
    private String email;
    /**
     * Not used here except to pass on to BookingSummaryActivity.
     */
    private boolean hasNegativeBalanceDue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travelers_infos);
        setupActionBar("COORDONN\u00c9ES VOYAGEURS");

        /* RECUPERATION DU LINEAR VOYAGER */
        LinearLayout layoutParent = (LinearLayout) findViewById(R.id.linearLayoutActivityTravelersInfosContainer);

        //RECUPERATION DES EXTRAS
        Bundle extra = getIntent().getExtras();
        idBooking = (String) extra.getSerializable(EXTRA_ID_BOOKING);
        email = (String) extra.getSerializable(EXTRA_EMAIL);
        // Seconds since the epoch; it is multiplied by 1000 before being turned into a Date.
        long periodeDeGrace = (long) extra.getSerializable(EXTRA_PERIODE_DE_GRACE);
        hasNegativeBalanceDue = (boolean) extra.getSerializable(EXTRA_HAS_NEGATIVE_BALANCE_DUE);

        //RECUPERATION DE LA RESERVATION
        reservation = new Reservation(TrajetProcessor.getListByBooking(this, idBooking));

        //LISTE DES PASSAGERS DE LA RESERVATION ET DE LEUR PLACEMENT
        List<SeatPlacementDTO> listSeatPlacementDTO = new ArrayList<>();
        // Filled in step with listSeatPlacementDTO, one entry per outbound ticket, so index i
        // matches in both lists.
        List<VoyageurInfos> listVoyageurInfos = new ArrayList<>();

        // Only outbound tickets feed the form. Return tickets are read only for the personalised
        // check further down.
        if(reservation.getAller() != null){
            //GET ALLER LIST PASSENGERS
            List<Billet> billets = reservation.getAller().getListBillet();

            //REMPLISSAGE DE LA LISTE DES PASSAGERS AVEC LEUR PLACEMENT RESPECTIF
            if(billets != null) {
                // The loop index becomes the VoyageurInfos position, so forms appear in the order
                // of the outbound ticket list.
                for (int i = 0; i < billets.size(); i++) {
                    Billet billet = billets.get(i);

                    // The ambiance name is upper-cased before comparing, so "idzen" and "IDZEN"
                    // both give preference 0 and any other value gives 1.
                    listSeatPlacementDTO.add(new SeatPlacementDTO(
                            billet.getNumeroPassager(),
                            billet.getPassengerType(),
                            new SeatPreferenceDTO(
                                    billet.getAmbiance().toUpperCase().equals("IDZEN") ? 0 : 1,
                                    billet.getWindows()
                            ),
                            billet.getDeckLevel(),
                            billet.getPlace(),
                            billet.getVoiture()
                    ));

                    // Title "M" maps to civility 0 and anything else to 1, the same encoding
                    // retrieveTravelersInfos uses when sending the data back.
                    listVoyageurInfos.add(new VoyageurInfos(
                            i,
                            billet.getTitle().equals("M") ? 0 : 1,
                            billet.getPrenomPassager(),
                            billet.getNomPassager(),
                            billet.getDateNaissance()
                    ));
                }
            }

            //INITIALISATION DES INFORMATIONS VOYAGEURS
            informationVoyageursBlock = new InformationVoyageursBlockResa(this, layoutParent);
            // Seat placements go into the block first, then it is switched to after-sale mode, and
            // only then are the current identities loaded into the forms.
            informationVoyageursBlock.init(listSeatPlacementDTO);
            informationVoyageursBlock.setAfterSellView(true);
            // After loading, the form is greyed as personalised when the outbound trip is fully
            // personalised and the trip is either one-way or has a fully personalised return.
            informationVoyageursBlock.addVoyageurInfos(listVoyageurInfos);

            //GRAYSCALE FORM IF FORM IS PERSONALISED
            if(reservation.getAller().isFullyPersonalised() && (!reservation.isAllerRetour() || reservation.getRetour().isFullyPersonalised()))
                informationVoyageursBlock.formIsPersonalised();
        }

        //LISTENER BUTTON JE PAIE
        Calendar periodeDeGraceCal = DateUtils.dateToCalendar(new Date(periodeDeGrace * 1000));
        // The calendar is put in the France time zone so it can be compared with the current
        // France date below.
        periodeDeGraceCal.setTimeZone(DateUtils.TIME_ZONE_FRANCE);

        TypefacedButton buttonTravelersInfosPaiement = (TypefacedButton) findViewById(R.id.buttonTravelersInfosPaiement);
        // The paid route applies only once the grace period is in the past and the whole
        // reservation is already personalised. For example, a deadline of yesterday on a
        // personalised booking shows "JE PAIE"; a deadline of tomorrow keeps every change free.
        if(periodeDeGraceCal.compareTo(DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE)) < 0 && reservation.isFullyPersonalised()){
            buttonTravelersInfosPaiement.setText("JE PAIE");
            ((TextView)findViewById(R.id.textViewActivityTravelersInfosMessage)).setText("En cliquant sur le bouton \"JE PAIE\", j'accepte tous les termes et conditions générales de ventes valreTro.");
            buttonTravelersInfosPaiement.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Three outcomes. No modified traveller shows an error. If every
                            // modified traveller counts as free, the free route is used: 2
                            // modified and 2 free gives a free request. Otherwise the user pays: 3
                            // modified and 1 free goes to payment.
                            if(informationVoyageursBlock.getVoyageursModified() == 0)
                                DialogUtils.showDialogError(TravelersInfosActivity.this, new ErrorEntity("Erreur", "Veuillez modifier les informations d’au moins un des voyageurs avant de continuer."));
                            else if(informationVoyageursBlock.getVoyageursModified() == informationVoyageursBlock.getVoyageursModifiedForFree())
                                modifyTravelersForFree();
                            else
                                modifyTravelersWithPayment();
                        }
                    }
            );
        }else
            buttonTravelersInfosPaiement.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Inside the grace period, or before full personalisation, any change
                            // goes the free route.
                            if(informationVoyageursBlock.getVoyageursModified() == 0)
                                DialogUtils.showDialogError(TravelersInfosActivity.this, new ErrorEntity("Erreur", "Veuillez modifier les informations d’au moins un des voyageurs avant de continuer."));
                            else
                                modifyTravelersForFree();
                        }
                    }
            );

        //LISTENER CGV
        findViewById(R.id.textViewActivityTravelersInfosMessage).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sales-terms text opens CGVActivity.
                        ActivityAnimationUtils.start(TravelersInfosActivity.this, new Intent(TravelersInfosActivity.this, CGVActivity.class));
                    }
                }
        );

        // Favourite travellers are requested only when an account is stored. The answer arrives in
        // loadView.
        initWithAccount();
    }

    /**
     * Free path: the request is sent straight from this screen. Once the server returns the booking,
     * loadView deletes the reservation's local tickets and rebuilds them from that booking.
     */
    private void modifyTravelersForFree(){
        // reservationSearch must be set before the request, because finishImport reads its
        // after-sale flag and signature token.
        reservationSearch = new ReservationSearch(reservation);

        reservationSearch.setAfterSell(true);
        reservationSearch.setPassengerCustom(true);
        reservationSearch.setRecordLocator(idBooking);
        reservationSearch.setEmailAssociateDV(email);

        // Null when validation failed and a dialog was already shown; modifyTravelers then sends
        // nothing.
        PersonaliseBookingSendDTO personaliseBookingSendDTO = retrieveTravelersInfos();

        modifyTravelers(personaliseBookingSendDTO);
    }

    /**
     * Shows the per-change price and, on OK, hands everything to
     * PaymentAfterSellChangementInfosActivity instead of calling the server here.
     */
    private void modifyTravelersWithPayment(){
        int nameCustomizationFee;
        Parameter NameCustomizationFee = ParameterProcessor.get(ApplicationContext.getContext(), "NameCustomizationFee");
        // The stored parameter wins when it is non-empty; otherwise the integer resource is used.
        // A stored value that is not a number makes parseInt throw a NumberFormatException.
        if(NameCustomizationFee != null && NameCustomizationFee.getValue() != null && !NameCustomizationFee.getValue().equals(""))
            nameCustomizationFee = Integer.parseInt(NameCustomizationFee.getValue());
        else
            nameCustomizationFee = getResources().getInteger(R.integer.PRICE_NAME_CUSTOMIZATION_FEE);

        // Inflated with a null parent and shown through CustomDialogUtils with OK and Annuler.
        // Annuler has no listener.
        View dialogError = LayoutInflater.from(this).inflate(R.layout.dialog_generic, null);
        ((TextView)dialogError.findViewById((R.id.textViewDialogTitle))).setText("Attention");
        ((TextView)dialogError.findViewById((R.id.textViewDialogMessage))).setText("La modification des coordonnées « voyageur » vous sera facturée "+ Integer.toString(nameCustomizationFee)+"€ par modification. Voulez-vous continuer ?");

        // Per-traveller price read by the OK listener.
        int fee = nameCustomizationFee;
        CustomDialogUtils.showDialog(this, dialogError, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //AFFICHAGE DE LA VUE PAYMENTACTIVITY
                        Intent intent = new Intent(TravelersInfosActivity.this, PaymentAfterSellChangementInfosActivity.class);

                        reservationSearch = new ReservationSearch(reservation);

                        reservationSearch.setAfterSell(true);
                        reservationSearch.setPassengerCustom(true);
                        reservationSearch.setRecordLocator(idBooking);
                        reservationSearch.setEmailAssociateDV(email);

                        // Charge is the number of paid modifications times the fee. For example, 2
                        // paid changes at a fee of 10 give 20.
                        reservationSearch.setTotalChargePrice(informationVoyageursBlock.getVoyageursModifiedWithPayment() * fee);
                        reservationSearch.setTotalSSRPrice(reservationSearch.getOldSSRPrice());
                        reservationSearch.setBalanceDue(reservationSearch.getSsrFeesPrice());

                        intent.putExtra("extra_reservation_search", reservationSearch);
                        intent.putExtra("extra_reservation", reservation);

                        // PassengerInfos
                        PersonaliseBookingSendDTO personaliseBookingSendDTO = retrieveTravelersInfos();
                        // On a validation failure the dialog is already shown; nothing is started
                        // and this screen stays open.
                        if (personaliseBookingSendDTO == null) return;
                        intent.putExtra("extra_personnalise_booking_send_dto", personaliseBookingSendDTO);

                        ActivityAnimationUtils.start(TravelersInfosActivity.this, intent);
                        // This screen is closed once the payment screen is started, since that
                        // screen receives the data needed to send the request.
                        finish();
                    }
                },
                "Annuler",
                null
        );
    }

    /**
     * Checks run in order: every field filled, each form properly completed, then no duplicate
     * identities. The first failure shows a dialog and returns null. On success the keyboard is
     * hidden and the DTO is built; its passenger list stays empty when passengersIsCustom is
     * false.
     */
    private PersonaliseBookingSendDTO retrieveTravelersInfos() {
        PersonaliseBookingSendDTO personaliseBookingSendDTO = null;

        if(informationVoyageursBlock.formsIsCompletelyFilled()) {
            ErrorEntity error = informationVoyageursBlock.formsIsProperlyCompleted();
            if(error == null)
                error = formsHaveSimilarUser();

            if(error == null) {
                /* HIDE KEYBOARD */
                KeyboardUtils.hideKeyboard(this);

                List<InfoPassageSendDTO> listPassengers = new ArrayList<>();
                if(informationVoyageursBlock.passengersIsCustom()){
                    for (InformationVoyageurBlockResa informationVoyageurBlock : informationVoyageursBlock.getListInformationVoyageurBlock()) {
                        // The current-traveller block sends the client info stored with the
                        // booking, not the form fields. Civility and date of birth are parsed from
                        // strings, so a non-numeric value throws.
                        if (informationVoyageurBlock.isCurrentVoyageur()) {
                            ClientInfo clientInfo = BookingProcessor.get(this, idBooking).getClientInfo();

                            listPassengers.add(new InfoPassageSendDTO(
                                    clientInfo.getTitle(),
                                    Integer.valueOf(clientInfo.getCivilite()),
                                    Long.valueOf(clientInfo.getDOB()),
                                    clientInfo.getNom(),
                                    informationVoyageurBlock.getPassengerNumber(),
                                    clientInfo.getPassengerType(),
                                    clientInfo.getPrenom()
                            ));
                        } else {
                            // Form civility true gives "M"/0 and false gives "Mme"/1. The date of
                            // birth is converted from milliseconds to seconds: 946684800000
                            // becomes 946684800.
                            listPassengers.add(new InfoPassageSendDTO(
                                    informationVoyageurBlock.getCivilite() ? "M" : "Mme",
                                    informationVoyageurBlock.getCivilite() ? 0 : 1,
                                    informationVoyageurBlock.getDateOfBirth() / 1000L,
                                    informationVoyageurBlock.getName(),
                                    informationVoyageurBlock.getPassengerNumber(),
                                    informationVoyageurBlock.getTypePassenger().getStringValue(),
                                    informationVoyageurBlock.getFisrtName()
                            ));
                        }
                    }
                }

                // Built with the email and booking id from the extras, whether or not any
                // passengers were added.
                personaliseBookingSendDTO = new PersonaliseBookingSendDTO(email, listPassengers, idBooking);
            }
            else
                DialogUtils.showDialogError(this, new ErrorEntity(error.getTitle(), error.getMessage()));
        }else
            DialogUtils.showDialogError(this, new ErrorEntity("Informations manquantes", "Certaines informations sont manquantes. Veuillez vérifier que tous les champs ont été renseignés."));

        return personaliseBookingSendDTO;
    }

    /**
     * The request is sent only when validation produced a DTO. The progress bar is shown before
     * the task starts and hidden in finishImport, or in loadView on failure.
     */
    private void modifyTravelers(PersonaliseBookingSendDTO personaliseBookingSendDTO) {
        if(personaliseBookingSendDTO != null && msgError == null) {
            initProgressBar();
            progressBarView.setVisibility(View.VISIBLE);

            asyncTaskPersonaliseBooking = new AsyncTaskPersonaliseBooking(this, this);
            asyncTaskPersonaliseBooking.execute(personaliseBookingSendDTO);
        }

        // Any pending message is shown, then cleared below so the next attempt is not blocked by
        // an old error.
        if(msgError != null)
            DialogUtils.showDialogError(this, new ErrorEntity("Erreur", msgError));

        msgError = null;
    }

    /**
     * Builds a "civility/name/first name" key for each form and stops at the first repeated key.
     * For example, two forms both giving true/DUPONT/Jean produce the error. Keys are compared as
     * exact strings, so a case difference counts as a different traveller. Returns null when
     * passengers are not custom.
     */
    public ErrorEntity formsHaveSimilarUser() {
        ErrorEntity error = null;
        if(informationVoyageursBlock.passengersIsCustom()) {
            List<String> listCombinaisonCivNameFirstName = new ArrayList<>();
            String combinaison;
            for (InformationVoyageurBlockResa informationVoyageurBlock : informationVoyageursBlock.getListInformationVoyageurBlock()) {
                if (error == null) {
                    combinaison = informationVoyageurBlock.getCivilite() + "/" + informationVoyageurBlock.getName() + "/" + informationVoyageurBlock.getFisrtName();

                    if (!listCombinaisonCivNameFirstName.contains(combinaison))
                        listCombinaisonCivNameFirstName.add(combinaison);
                    else
                        error = new ErrorEntity("Erreur", "Vos voyageurs sont identiques. Veuillez renseigner leur identité.");
                }
            }
        }
        return error;
    }

    @Override
    public void loadView(Object obj) {
        // Favourites result: a null array leaves the switch untouched. The field is cleared so the
        // next callback reaches the personalise branch.
        if(asyncTaskGetVoyageur != null){
            if(obj != null) {
                GetVoyageurDTO[] getVoyageurDTOs = (GetVoyageurDTO[]) obj;
                informationVoyageursBlock.initSwitchFavoriteTravelers(getVoyageurDTOs);
            }
            asyncTaskGetVoyageur = null;
        }else if(asyncTaskPersonaliseBooking != null) {
            /* Recuperation des objects DTO  */
            /* BOOKING */
            bookingDTO = (BookingDTO) obj;

            if (bookingDTO != null) {
                // Old local tickets for this reservation are deleted before the returned booking
                // is stored, so they are replaced rather than duplicated.
                BilletProcessor.deleteBilletsReservation(getApplicationContext(), reservation);
                listListBillet.clear();

                /* SAUVEGARDE DE BOOKING DTO */
                BookingProcessor.insert(this, bookingDTO);

                /* RECUPERATION DE LA LISTE DES TRAJETS */
                listTrajetsDTO = bookingDTO.getTrajets();

                /* SAUVEGARDE DES TRAJETS */
                if (listTrajetsDTO != null && listTrajetsDTO.size() > 0) {
                    // Ticket lists are built only when the first trajet carries passenger info.
                    // Otherwise listListBillet stays empty but the trajets are still saved.
                    List<InfoBilletDTO> listInfoPassager = listTrajetsDTO.get(0).getInfoPassagers();
                    if (listInfoPassager != null && listInfoPassager.size() > 0) {

                        /* POUR CHAQUE TRAJET */
                        for (TrajetDTO TrajetDTO : bookingDTO.getTrajets()) {
                            // A trajet direction of 1 is passed as true to the ticket builder, any
                            // other direction as false.
                            listListBillet.add(BilletProcessor.trajetDTOListBillet(TrajetDTO, bookingDTO.getNumeroDV(), (TrajetDTO.getTrajetDirection() == 1)));
                        }
                    }
                }//FIN DE GESTION DES TRAJETS

                // Cleared before saving, so any later callback no longer takes this branch.
                asyncTaskPersonaliseBooking = null;

                /* SAUVEGARDE TOUS LES TRAJETS */
                TrajetUtils.saveTrajets(TravelersInfosActivity.this, bookingDTO, listTrajetsDTO, listListBillet);

                finishImport();
            }else{
                // On failure the server message, when present, is shown as a short toast.
                if(asyncTaskPersonaliseBooking.getError() != null && asyncTaskPersonaliseBooking.getError().hasMessage())
                    Toast.makeText(TravelersInfosActivity.this, asyncTaskPersonaliseBooking.getError().getMessage(), Toast.LENGTH_SHORT).show();

                // On failure the server message, if there is one, is toasted, and the user
                // stays on this screen.
                asyncTaskPersonaliseBooking = null;
                progressBarView.setVisibility(View.GONE);
            }
        }else
            finishImport();
    }

    /**
     * Hides the progress bar and opens BookingSummaryActivity with the booking id, a confirmation
     * message and the after-sale flag and token from reservationSearch. It relies on
     * modifyTravelersForFree having set reservationSearch.
     */
    private void finishImport(){
        progressBarView.setVisibility(View.GONE);

        //LANCEMENT DE L'ACTIVITE
        Intent intent = new Intent(TravelersInfosActivity.this, BookingSummaryActivity.class);
        intent.putExtra("extra_id_booking", idBooking);
        intent.putExtra("extra_message", "La modification de votre réservation a bien été prise en compte.");
        intent.putExtra("extra_has_negative_balance_due", hasNegativeBalanceDue);
        intent.putExtra("extra_is_aftersale", reservationSearch.isAfterSell());
        intent.putExtra("EXTRA_TOKEN", reservationSearch.getSignatureToken());
        ActivityAnimationUtils.start(this, intent);
    }

    private void initWithAccount() {
        // With no stored account, no request is sent and the favourites switch is never filled.
        Account account = AccountProcessor.get(this);
        if(account != null) {
            /* Récupère les voyageurs favoris */
            asyncTaskGetVoyageur = new AsyncTaskGetVoyageur(this, this);
            asyncTaskGetVoyageur.execute(new GetVoyageurSendDTO(
                    account.getEmail(),
                    account.getCustomerId()));
        }
    }

    protected void onResume() {
        super.onResume();
        // Starts the Engagement screen session under "coordonnées"; onPause ends it, so the two
        // calls always pair.
        EngagementAgent.getInstance(this).startActivity(this, "coordonnées", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EngagementAgent.getInstance(this).endActivity();
    }
}
