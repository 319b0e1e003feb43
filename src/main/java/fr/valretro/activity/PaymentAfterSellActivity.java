/*
 * Finishes an after-sale purchase once its payment succeeds, through a chain of web-service calls:
 * anonymous logon, then a reservation modification, then a commit. Each task answers in loadView.
 * loadView works out which step replied from whichever task field is still set, and clears that
 * field after handling it, so the next answer falls to the next branch. After a successful commit,
 * any cab reservation is handed to a manager whose callback resumes the flow; otherwise the flow
 * goes on directly to the DV import or to finishImport. finishImport opens the booking summary and
 * passes on the balance due read from the modification response. Leaving the screen is refused
 * while the progress bar is visible.
 */
package fr.valretro.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.activity.generic.GenericPaymentActivity;
import fr.valretro.enumeration.EnumWindowProperty;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.manager.AfterSellCabRequestsManager;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dto.CommitReservationDTO;
import fr.valretro.model.dto.CommitReservationSendDTO;
import fr.valretro.model.dto.DoReservationDTO;
import fr.valretro.model.dto.GetBookingSendDTO;
import fr.valretro.model.dto.ModifyReservationSendDTO;
import fr.valretro.model.dto.SeatPreferenceDTO;
import fr.valretro.model.dto.SellServicesSendDTO;
import fr.valretro.model.dto.TrajetDoReservationDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.TrainDayAvailabilitySelected;
import fr.valretro.rest.asynctask.AsyncTaskCommitReservation;
import fr.valretro.rest.asynctask.AsyncTaskLogOnAnonymous;
import fr.valretro.rest.asynctask.AsyncTaskModifyReservation;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.CabHelper;

/**
 * Classe relative à l'activité de paiement pour un achat après vente.
 */
public class PaymentAfterSellActivity extends GenericPaymentActivity implements ListenerContentWebService, AfterSellCabRequestsManager.CabRequestListener {

    // Manager
    private AfterSellCabRequestsManager afterSellCabRequestsManager;

    // Interrogations de services
    private AsyncTaskLogOnAnonymous asyncTaskLogOnAnonymous;
    /**
     * Besides holding the running tasks, these fields mark the current step: loadView checks them
     * in order (logon, modify, commit).
     */
    private AsyncTaskModifyReservation asyncTaskModifyReservation;
    private AsyncTaskCommitReservation asyncTaskCommitReservation;

    private boolean firstCall = true;

    /**
     * Set only from a successful modification response and read in finishImport; it stays 0.0 if
     * that step never succeeds.
     */
    private double balanceDue;

    /*************************************************************************
     *                  LOGIQUE POST PAIEMENT ET ENREGISTREMENT              *
     *************************************************************************/

    @Override
    protected void endOfPayment() {

        // Etape 1 - Connexion anonyme
        asyncTaskLogOnAnonymous = new AsyncTaskLogOnAnonymous(this, this);
        // The result comes back to loadView as a signature String, or null on failure.
        asyncTaskLogOnAnonymous.execute();
    }

    /**
     * Surcharge de la méthode héritée pour ne pas quitter l'activité si le paiement n'est pas terminé.
     */
    @Override
    protected void finishWithAnimation() {

        // Only GONE counts as idle; VISIBLE or INVISIBLE shows the loading toast and keeps the
        // activity open.
        if (progressBarView.getVisibility() == View.GONE) {
            super.finishWithAnimation();
        }

        else {
            Toast.makeText(PaymentAfterSellActivity.this, "Chargement en cours...",
                    Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void loadView(Object obj) {

        // The parent handler runs first on every response; the step branches below run afterwards.
        super.loadView(obj);

        if (asyncTaskLogOnAnonymous != null) {

            // In the logon step, obj is the signature token; it is stored on reservationSearch and
            // used as the token for both later tasks.
            String signature = (String) obj;
            if (signature != null) {

                // Mise à jour du signature
                reservationSearch.setSignatureToken((String) obj);
                SellServicesSendDTO ssrSellList = reservationSearch.getSsrSellList();

                // manage cab services
                if(reservationSearch.getCabReservation() != null)
                    if(reservationSearch.getCabReservation().hasOrderedCabs()){
                        CabHelper cabHelper = new CabHelper();
                    }

                // Anonyme
                String navitaireCustomerNumber = null;

                // Création du passager recherche principal
                Account account = AccountProcessor.get(this);

                // With no stored account the customer number stays null, and the modification is
                // sent anonymously.
                if (account != null) navitaireCustomerNumber = account.getNavitaireCustomerNumber();

                // Nombre de passagers
                int passengerCount = reservationSearch.getNbAdults()
                        + reservationSearch.getNbKids();

                // On passe modifiedBooking à false car nous SellItems
                boolean modifiedBooking = false;

                // On passe ce flag à false pour ne pas charger des NAs inutiles
                boolean includeSsrAvailibility = false;

                // Gestion du sens aller
                TrainDayAvailabilitySelected trainDayAvailabilitySelectedToGo =
                        reservationSearch.getTrainDayAvailabilitySelectedToGo();

                // Définition du premier trajet : sens aller
                TrajetDoReservationDTO allerTrajet = null;

                // The outbound journey is sent only when an outbound train was selected, going
                // from departure to arrival with the valorized flag computed for true; otherwise
                // null is sent.
                if (reservationSearch.getTrainDayAvailabilitySelectedToGo() != null) {
                    // Ajout du trajet
                    allerTrajet = new TrajetDoReservationDTO(
                            (int) reservationSearch.getCacheIdGo(),
                            trainDayAvailabilitySelectedToGo.getJourneySellKey(),
                            trainDayAvailabilitySelectedToGo.getSegmentSellKey(),
                            trainDayAvailabilitySelectedToGo.getPriceDayAvailabilityDTOSelected().getFareSellKey(),
                            reservationSearch.getCodeStationDeparture(),
                            reservationSearch.getCodeStationArrival(),
                            reservationSearch.getJourneyDateGo(),
                            reservationSearch.isEndToEndGo(),
                            reservationSearch.getSSRCodeGo(),
                            reservationSearch.isTravelValorized(true));
                }

                TrajetDoReservationDTO retourTrajet = null;

                // Gestion du sens retour
                if (reservationSearch.getTrainDayAvailabilitySelectedToReturn() != null) {

                    // The return journey swaps the station codes, so the arrival station is its
                    // origin, and its valorized flag is computed for false.
                    TrainDayAvailabilitySelected trainDayAvailabilitySelectedToReturn
                            = reservationSearch.getTrainDayAvailabilitySelectedToReturn();

                    // Trajet retour
                    retourTrajet = new TrajetDoReservationDTO(
                            (int) reservationSearch.getCacheIdReturn(),
                            trainDayAvailabilitySelectedToReturn.getJourneySellKey(),
                            trainDayAvailabilitySelectedToReturn.getSegmentSellKey(),
                            trainDayAvailabilitySelectedToReturn.getPriceDayAvailabilityDTOSelected().getFareSellKey(),
                            reservationSearch.getCodeStationArrival(),
                            reservationSearch.getCodeStationDeparture(),
                            reservationSearch.getJourneyDateReturn(),
                            reservationSearch.isEndToEndReturn(),
                            reservationSearch.getSSRCodeReturn(),
                            reservationSearch.isTravelValorized(false));

                }

                // Récupération de l'ambiance aller et retour du véhicule

                // Préférence de siège envoyée seulement si l'ambiance du sens a changé
                new SeatPreferenceDTO(
                        reservationSearch.getEnumAmbiance().getValue(),
                        EnumWindowProperty.UNDEFINED.getValue());

                SeatPreferenceDTO defaultAllerSeatPreferenceSendDTO = null;

                if (reservationSearch.isAtLeastGoChange()) {
                    defaultAllerSeatPreferenceSendDTO = new SeatPreferenceDTO(
                            reservationSearch.getEnumAmbianceGo().getValue(),
                            EnumWindowProperty.UNDEFINED.getValue());

                }

                SeatPreferenceDTO defaultRetourSeatPreferenceSendDTO = null;

                // A return preference is considered only when getDateReturn() is positive; zero
                // leaves it null even if the return ambiance changed.
                if (reservationSearch.getDateReturn() > 0) {

                    if (reservationSearch.isAtLeastReturnChange()) {
                        defaultRetourSeatPreferenceSendDTO = new SeatPreferenceDTO(
                                reservationSearch.getEnumAmbianceReturn().getValue(),
                                EnumWindowProperty.UNDEFINED.getValue());

                    }
                }

                // Connexion anonyme réussie, on modifie la réservation
                ModifyReservationSendDTO modifyReservationSendDTO = new ModifyReservationSendDTO(
                        navitaireCustomerNumber,
                        passengerCount,
                        reservationSearch.getRecordLocator(),
                        modifiedBooking,
                        includeSsrAvailibility,
                        allerTrajet,
                        retourTrajet,
                        defaultAllerSeatPreferenceSendDTO,
                        defaultRetourSeatPreferenceSendDTO,
                        ssrSellList);

                // on affiche la barre de progression
                progressBarView.setVisibility(View.VISIBLE);

                // on appelle le process de modification de la réservation
                asyncTaskModifyReservation = new AsyncTaskModifyReservation(this, this,
                        reservationSearch.getSignatureToken());
                // The answer arrives in loadView as a DoReservationDTO and is handled by the
                // modify branch.
                asyncTaskModifyReservation.execute(modifyReservationSendDTO);

            } else {
                // Connexion anonyme échouée, on affiche l'erreur
                showDialogError(asyncTaskLogOnAnonymous.getError());
            }

            // Cleared on success and on failure alike, so the modification response is not taken
            // for another logon response.
            asyncTaskLogOnAnonymous = null;

        }

        else if (asyncTaskModifyReservation != null) {

            DoReservationDTO doReservationDTO = (DoReservationDTO) obj;
            if (doReservationDTO != null) {

                // A negative value becomes the negative-balance flag in finishImport; for example,
                // -12.5 gives true.
                balanceDue = doReservationDTO.getBookingSum().getBalanceDue();

                // validation de la réservation
                String navitaireCustomerNumber = null;

                Account account = AccountProcessor.get(this);

                if (account != null) navitaireCustomerNumber = account.getNavitaireCustomerNumber();

                // Reuses the same record locator as the modification, with the customer number,
                // which is null when no account is stored.
                CommitReservationSendDTO commitReservationSendDTO = new CommitReservationSendDTO(
                        reservationSearch.getRecordLocator(),
                        navitaireCustomerNumber);

                // on envoi pas de mail si il y a des courses cab à gérer
                // pour permettre de poser la question et éventuellement faire une modification
                if (reservationSearch.getCabReservation() != null)
                    if (reservationSearch.getCabReservation().hasOrderedCabs()
                            || reservationSearch.getCabReservation().containsBookedCabs())

                        commitReservationSendDTO.setSendMail(false);

                // Validation de la réservation
                asyncTaskCommitReservation = new AsyncTaskCommitReservation(
                        this, this, reservationSearch.getSignatureToken());
                // The commit runs with the signature token obtained in the logon step.
                asyncTaskCommitReservation.execute(commitReservationSendDTO);

            } else {
                showDialogError(asyncTaskModifyReservation.getError());
            }

            asyncTaskModifyReservation = null;

        }

        else if (asyncTaskCommitReservation != null) {

            CommitReservationDTO commitReservationDTO = (CommitReservationDTO) obj;

            if (commitReservationDTO != null) {

                // generate cab next after-sale manager
                if(reservationSearch.getCabReservation() != null){

                    // The manager gets this activity and the search; onRequestsFinish, the
                    // CabRequestListener callback implemented here, continues the flow once the
                    // cab requests are handled.
                    afterSellCabRequestsManager = new AfterSellCabRequestsManager(this, reservationSearch);
                    afterSellCabRequestsManager.handleCabRequests();

                } else {

                    // With no cab reservation, the flow skips straight to the DV import or to the
                    // summary.
                    onAyncTaskCommitReservationResponse();

                }

            } else {
                showDialogError(asyncTaskCommitReservation.getError());
            }

            // Cleared in both outcomes, so a later response falls through all three branches.
            asyncTaskCommitReservation = null;

        }

    }

    /**
     * Opens the booking summary and closes this screen; it is called directly when no DV import is
     * needed.
     */
    @Override
    protected void finishImport() {

        // Lancement de l'activité de récapitulatif de la réservation
        Intent intent = new Intent(this, BookingSummaryActivity.class);
        intent.putExtra("extra_id_booking",
                reservationSearch.getRecordLocator());
        intent.putExtra("extra_message",
                "Félicitations, votre achat a bien été enregistré.");
        // Both the sign flag and the raw balance are passed, for example true and -12.5.
        intent.putExtra("extra_has_negative_balance_due", balanceDue < 0);
        intent.putExtra("extra_balance_due", balanceDue);
        intent.putExtra("extra_is_aftersale", reservationSearch.isAfterSell());
        intent.putExtra("EXTRA_TOKEN", reservationSearch.getSignatureToken());

        // The cab error flag is added only when the commit went through the cab manager; it was
        // set in onRequestsFinish.
        if (afterSellCabRequestsManager != null) {
            intent.putExtra("EXTRA_CAB_IS_ON_ERROR", isIdcabOnError);
        }

        ActivityAnimationUtils.start(this, intent);

        // finish removes the payment screen, so going back from the summary does not return to it.
        finish();

    }

    @Override
    protected void onResume() {

        super.onResume();
        EngagementAgent.getInstance(this).startActivity(this, "paiement", null);
    }

    @Override
    protected void onPause() {

        super.onPause();
        EngagementAgent.getInstance(this).endActivity();
    }

    /**
     * A custom passenger gets the DV fetched by associated email and record locator before the
     * summary; any other passenger goes straight to finishImport.
     */
    private void onAyncTaskCommitReservationResponse() {

        if (reservationSearch.isPassengerCustom()) {
            // Chargement de DV
            importDV(new GetBookingSendDTO(
                    reservationSearch.getEmailAssociateDV(),
                    reservationSearch.getRecordLocator()));

        } else {
            // Enregistrement du DV
            finishImport();

        }

    }

    @Override
    public void onRequestsFinish(boolean hasError) {

        // The flag is stored before continuing so that finishImport can forward it to the summary.
        isIdcabOnError = hasError;
        onAyncTaskCommitReservationResponse();

    }

}
