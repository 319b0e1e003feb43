/*
 * Quick-booking variant of the contact form: the form is hidden and a reservation request built
 * from the search is sent as soon as the screen is created. The answer arrives in loadView. On
 * success it stores the record locator, total price, sellable services and seat placements in the
 * search, requests the country list and shows the form. On failure an error dialog closes the
 * screen. Responses that arrive while no reservation request is pending, such as the countries, go
 * to the parent's loadView.
 */
package fr.valretro.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import fr.valretro.R;
import fr.valretro.enumeration.EnumAmbianceProperty;
import fr.valretro.enumeration.EnumWindowProperty;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dto.DoReservationDTO;
import fr.valretro.model.dto.DoReservationSendDTO;
import fr.valretro.model.dto.PassengerTypeSendDTO;
import fr.valretro.model.dto.SeatPreferenceDTO;
import fr.valretro.model.dto.TrajetDoReservationDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.TrainDayAvailabilitySelected;
import fr.valretro.rest.asynctask.AsyncTaskDoReservation;
import fr.valretro.rest.asynctask.AsyncTaskGetCountries;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class ReservationQuickMyContactInformationActivity extends MyContactInformationActivity implements ListenerContentWebService {

    /**
     * Non-null only between sending the reservation and handling its answer; loadView relies on
     * that to route responses.
     */
    private AsyncTaskDoReservation asyncTaskDoReservation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(R.id.linearLayoutMyContactInformationGlobal).setVisibility(View.GONE);

        // The reservation request is sent once: a rotation does not recreate the activity (see
        // its configChanges in the manifest).
        doReservation();
    }

    /**
     * Lance la requete
     */
    private void doReservation() {
        // Stays visible until the answer is handled in loadView, or is hidden at once when
        // offline.
        progressBarView.setVisibility(View.VISIBLE);

        if (ConnectionUtils.isConnected(this)) {

            asyncTaskDoReservation = new AsyncTaskDoReservation(this, this, reservationSearch.getSignatureToken());

            SeatPreferenceDTO allerSeatPreferenceSendDTO;
            SeatPreferenceDTO retourSeatPreferenceSendDTO;

            // Go and return share one preference object, built from the ID_ZAP ambiance and the
            // UNDEFINED window value.
            allerSeatPreferenceSendDTO = new SeatPreferenceDTO(EnumAmbianceProperty.ID_ZAP.getValue(), EnumWindowProperty.UNDEFINED.getValue());
            retourSeatPreferenceSendDTO = allerSeatPreferenceSendDTO;
            boolean bookingWithOption = false;

            // Stays null when no account is saved.
            String navitaireCustomerNumber = null;
            Account account = AccountProcessor.get(this);
            if (account != null) {
                navitaireCustomerNumber = account.getNavitaireCustomerNumber();
            }

            // All four passenger types are sent, each with its count from the search, even when
            // that count is zero.
            List<PassengerTypeSendDTO> passengerTypeSendDTOList = new ArrayList<>();
            passengerTypeSendDTOList.add(new PassengerTypeSendDTO("ADT", reservationSearch.getNbAdults()));
            passengerTypeSendDTOList.add(new PassengerTypeSendDTO("CHD12", reservationSearch.getNbKids()));
            passengerTypeSendDTOList.add(new PassengerTypeSendDTO("CHD4", reservationSearch.getNbBabies()));
            passengerTypeSendDTOList.add(new PassengerTypeSendDTO("KNEE", reservationSearch.getNbFreeBabies()));

            List<TrajetDoReservationDTO> trajetSendDTOList = new ArrayList<>();

            TrainDayAvailabilitySelected trainDayAvailabilitySelectedToGo = reservationSearch.getTrainDayAvailabilitySelectedToGo();
            // The outbound journey is always added, with sell keys taken from the selected train
            // and its selected price.
            trajetSendDTOList.add(new TrajetDoReservationDTO((int) reservationSearch.getCacheIdGo(), trainDayAvailabilitySelectedToGo.getJourneySellKey(), trainDayAvailabilitySelectedToGo.getSegmentSellKey(),
                    trainDayAvailabilitySelectedToGo.getPriceDayAvailabilityDTOSelected().getFareSellKey(), reservationSearch.getCodeStationDeparture(),
                    reservationSearch.getCodeStationArrival(), reservationSearch.getJourneyDateGo(), reservationSearch.isEndToEndGo(),
                    reservationSearch.getSSRCodeGo(), reservationSearch.isTravelValorized(true)));

            // A return journey is added only when a return train was selected, with the departure
            // and arrival station codes swapped.
            if (reservationSearch.getTrainDayAvailabilitySelectedToReturn() != null) {
                TrainDayAvailabilitySelected trainDayAvailabilitySelectedToReturn = reservationSearch.getTrainDayAvailabilitySelectedToReturn();
                trajetSendDTOList.add(new TrajetDoReservationDTO((int) reservationSearch.getCacheIdReturn(), trainDayAvailabilitySelectedToReturn.getJourneySellKey(), trainDayAvailabilitySelectedToReturn.getSegmentSellKey(),
                        trainDayAvailabilitySelectedToReturn.getPriceDayAvailabilityDTOSelected().getFareSellKey(), reservationSearch.getCodeStationArrival(),
                        reservationSearch.getCodeStationDeparture(), reservationSearch.getJourneyDateReturn(), reservationSearch.isEndToEndReturn(),
                        reservationSearch.getSSRCodeReturn(), reservationSearch.isTravelValorized(false)));
            }

            // The return preference passed here is the same object as the outbound one.
            DoReservationSendDTO doReservationSendDTO = new DoReservationSendDTO(allerSeatPreferenceSendDTO, retourSeatPreferenceSendDTO,
                    bookingWithOption, navitaireCustomerNumber, passengerTypeSendDTOList, trajetSendDTOList);

            asyncTaskDoReservation.execute(doReservationSendDTO);

        } else {
            // Offline, no task is created, so the field stays null and no answer is expected.
            progressBarView.setVisibility(View.GONE);
            DialogUtils.showDialogError(this, new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."));
        }
    }

    @Override
    public void loadView(Object object) {
        if (asyncTaskDoReservation != null) {
            progressBarView.setVisibility(View.GONE);

            if (object != null) {
                DoReservationDTO doReservationDTO = (DoReservationDTO) object;

                // Matches the bookingWithOption value of false sent in the request.
                reservationSearch.setWithOption(false);
                reservationSearch.setRecordLocator(doReservationDTO.getRecordLocator());
                reservationSearch.setTotalPriceBillet(doReservationDTO.getBookingSum().getTotalCost());
                // Trajet 0 holds the outbound services; trajet 1 is read only when the search has
                // a return date, so a one-way booking never reads a second entry.
                reservationSearch.setListSoldableSSRsGo(doReservationDTO.getTrajet().get(0).getSoldableSSRs());
                reservationSearch.setListSeatPlacementGo(doReservationDTO.getAllerSeatPlacement());
                reservationSearch.setListSeatPlacementReturn(doReservationDTO.getRetourSeatPlacement());

                if (reservationSearch.getDateReturn() != 0) {
                    reservationSearch.setListSoldableSSRsReturn(doReservationDTO.getTrajet().get(1).getSoldableSSRs());
                }

                // The countries answer comes back through loadView after this call returns, by
                // which time the field below is null, so it reaches super.loadView.
                asyncTaskGetCountries = new AsyncTaskGetCountries(this, this);
                asyncTaskGetCountries.execute();

                findViewById(R.id.linearLayoutMyContactInformationGlobal).setVisibility(View.VISIBLE);

            } else {
                // On failure, dismissing the dialog closes the screen through finishWithAnimation.
                DialogUtils.showDialogErrorCustomListener(this, asyncTaskDoReservation.getError(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReservationQuickMyContactInformationActivity.this.finishWithAnimation();
                    }
                });
            }

            // Cleared in both outcomes so any later response takes the super.loadView path.
            asyncTaskDoReservation = null;

        } else {
            super.loadView(object);
        }
    }

    @Override
    protected void finishWithAnimation() {
        // Replaces the parent's version with a plain finish(), with no animation.
        finish();
    }
}
