/*
 * Runs the screen for changing an existing reservation, either its options alone or one or both of
 * its journeys. When a journey changes, onCreate hides the options and sends a first modify
 * request that asks for SSR availability. loadView takes that reply, stores the new seats, prices
 * and soldable services in reservationSearch, and may warn about an ambiance switch before the
 * option blocks are built. Validation builds the list of services to sell and then either goes
 * straight to the balance check or sends a second modify request. Whichever async-task field is
 * non-null tells loadView which request answered; the flow ends by handing reservationSearch to
 * ValidationChangementReservationActivity.
 */
package fr.valretro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.generic.AbstractReservationOptionsActivity;
import fr.valretro.app.ApplicationContext;
import fr.valretro.block.ShoppingCartBlock;
import fr.valretro.enumeration.EnumAmbianceProperty;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.enumeration.EnumWindowProperty;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.SsrByCategoryProcessor;
import fr.valretro.model.dto.BookingSumDTO;
import fr.valretro.model.dto.DoReservationDTO;
import fr.valretro.model.dto.ModifyReservationSendDTO;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.dto.SeatPreferenceDTO;
import fr.valretro.model.dto.SellServicesSendDTO;
import fr.valretro.model.dto.ServiceToSellDTO;
import fr.valretro.model.dto.SoldableSSRDTO;
import fr.valretro.model.dto.TrajetDoReservationDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.Service;
import fr.valretro.model.entity.SsrByCategory;
import fr.valretro.model.entity.SsrSelect;
import fr.valretro.model.entity.TrainDayAvailabilitySelected;
import fr.valretro.model.entity.Trajet;
import fr.valretro.rest.asynctask.AsyncTaskModifyReservation;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.CabHelper;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.CustomDialogUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatPriceUtils;
import fr.valretro.utility.ServiceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds on the shared options screen. reservationSearch, progressBarView,
 * listOptionsServicesSelect, the totals and the blocks used below are inherited fields that this
 * class reads and changes.
 */
public class ChangeOptionsActivity extends AbstractReservationOptionsActivity {

	/**
	 * Set only while the first request is pending and until loadView has handled its reply, where
	 * it is cleared. loadView tests this field before the other one, so this branch wins if both
	 * are set.
	 */
	private AsyncTaskModifyReservation asyncTaskFirstModifyReservation;
	/**
	 * Set by clickOnChoiceOptions. It is cleared either on an error reply in loadView or when
	 * startValidationChangementReservationActivity leaves the screen.
	 */
	private AsyncTaskModifyReservation asyncTaskModifyReservation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs first because every step below reads inherited state.
		super.onCreate(savedInstanceState);
		
		// The seat map choice is hidden in every change flow, whatever the change type.
		findViewById(R.id.linearLayoutChoiceOptionsSeatMap).setVisibility(View.GONE);
		
		setFooter();

		// The iDZEN warning only matters when a journey is rebooked and the party holds at least
		// one baby, free baby or kid. For example, 2 adults with 1 kid give a sum of 1, so the
		// dialog shows.
		if (reservationSearch.getEnumTravelChangementType() != EnumTravelChangementType.OPTIONS) {
			if (reservationSearch.getEnumAmbiance().equals(EnumAmbianceProperty.ID_ZEN)) {
				if (reservationSearch.getNbFreeBabies()+reservationSearch.getNbBabies()+reservationSearch.getNbKids() > 0) {
					DialogUtils.showDialogError(this, new ErrorEntity("Erreur", "Vous avez été replacé en ambiance iDZEN en voyageant avec des enfants. En iDZEN, vous vous engagez à respecter la tranquillité des autres voyageurs."));
				}
			}
		}

		// A journey change needs fresh availability before the options can be shown. An
		// options-only change skips the request and builds the blocks directly.
		if (reservationSearch.getEnumTravelChangementType().getValue() != EnumTravelChangementType.OPTIONS.getValue()) {
			initProgressBar();

			// The options stay hidden until openChangeOptions makes them visible again after the
			// reply.
			findViewById(R.id.scrollViewChoiceOptions).setVisibility(View.GONE);

			if (ConnectionUtils.isConnected(ChangeOptionsActivity.this)) {

				// Récupération du numéro client
				String navitaireCustomerNumber = null;
				Account account = AccountProcessor.get(ChangeOptionsActivity.this);
				if (account != null) {
					navitaireCustomerNumber = account.getNavitaireCustomerNumber();
				}

				// Babies are not counted. For example, 2 adults, 1 kid and 1 baby give 3.
				int passengerCount = reservationSearch.getNbAdults() + reservationSearch.getNbKids();
				// The first request changes nothing yet and asks for SSR availability, so the
				// reply carries the soldable services that loadView needs.
				boolean modifiedBooking = false;
				boolean includeSsrAvailibility = true;

				// Récupération des trajets
				TrajetDoReservationDTO allerTrajet = null;
				TrajetDoReservationDTO retourTrajet = null;
				// The outbound leg is sent only when the change covers it and a new train was
				// picked; otherwise it stays null.
				if ((reservationSearch.getEnumTravelChangementType().getValue() == EnumTravelChangementType.ALLER.getValue() || reservationSearch.getEnumTravelChangementType().getValue() == EnumTravelChangementType.ALLER_RETOUR.getValue()) && reservationSearch.getTrainDayAvailabilitySelectedToGo() != null) {
					TrainDayAvailabilitySelected trainDayAvailabilitySelectedToGo = reservationSearch.getTrainDayAvailabilitySelectedToGo();
					allerTrajet = new TrajetDoReservationDTO((int)reservationSearch.getCacheIdGo(), trainDayAvailabilitySelectedToGo.getJourneySellKey(), trainDayAvailabilitySelectedToGo.getSegmentSellKey(),
							trainDayAvailabilitySelectedToGo.getPriceDayAvailabilityDTOSelected().getFareSellKey(), reservationSearch.getCodeStationDeparture(), reservationSearch.getCodeStationArrival(), reservationSearch.getJourneyDateGo(), reservationSearch.isEndToEndGo(),
							reservationSearch.getSSRCodeGo(), reservationSearch.isTravelValorized(true));
				}
				// The return leg swaps the departure and arrival station codes of the search.
				if ((reservationSearch.getEnumTravelChangementType().getValue() == EnumTravelChangementType.RETOUR.getValue() || reservationSearch.getEnumTravelChangementType().getValue() == EnumTravelChangementType.ALLER_RETOUR.getValue()) && reservationSearch.getTrainDayAvailabilitySelectedToReturn() != null) {
					TrainDayAvailabilitySelected trainDayAvailabilitySelectedToReturn = reservationSearch.getTrainDayAvailabilitySelectedToReturn();
					retourTrajet = new TrajetDoReservationDTO((int)reservationSearch.getCacheIdReturn(), trainDayAvailabilitySelectedToReturn.getJourneySellKey(), trainDayAvailabilitySelectedToReturn.getSegmentSellKey(),
							trainDayAvailabilitySelectedToReturn.getPriceDayAvailabilityDTOSelected().getFareSellKey(), reservationSearch.getCodeStationArrival(), reservationSearch.getCodeStationDeparture(), reservationSearch.getJourneyDateReturn(), reservationSearch.isEndToEndReturn(),
							reservationSearch.getSSRCodeReturn(), reservationSearch.isTravelValorized(false));
				}

				// Récupération des préférences de siège
				SeatPreferenceDTO defaultAllerRetourSeatPreferenceSendDTO = new SeatPreferenceDTO(reservationSearch.getEnumAmbiance().getValue(), EnumWindowProperty.UNDEFINED.getValue());

				// Both directions share the single overall ambiance with an undefined window
				// preference, and no services are sold yet (last argument null).
				ModifyReservationSendDTO modifyReservationSendDTO = new ModifyReservationSendDTO(navitaireCustomerNumber, passengerCount,
						reservationSearch.getRecordLocator(), modifiedBooking, includeSsrAvailibility, allerTrajet, retourTrajet,
						defaultAllerRetourSeatPreferenceSendDTO, defaultAllerRetourSeatPreferenceSendDTO, null);

				progressBarView.setVisibility(View.VISIBLE);
				// The field is assigned before execute so that loadView can route the reply to the
				// first-request branch.
				asyncTaskFirstModifyReservation = new AsyncTaskModifyReservation(this, ChangeOptionsActivity.this, reservationSearch.getSignatureToken());
				asyncTaskFirstModifyReservation.execute(modifyReservationSendDTO);

				// getDateGo is in seconds, hence the factor of 1000 against milliseconds. For
				// example, 1,700,000,000 s is compared as 1.7e12 ms.
				Calendar calendarGo = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
				long keyGo = reservationSearch.getDateGo();
				// Once the outbound departure time has passed, the handicap section for the
				// outbound leg is replaced by its unavailable variant.
				if (calendarGo.getTimeInMillis() > keyGo*1000) {
					findViewById(R.id.linearLayoutChoiceOptionsHandicapGo).setVisibility(View.GONE);
					findViewById(R.id.linearLayoutChoiceOptionsHandicapGoIndisponible).setVisibility(View.VISIBLE);
				}

			} else {
				// With no connection the screen cannot load, so the dialog's button closes it.
				DialogUtils.showDialogErrorCustomListener(this, new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retour à la recherche de disponibilités
						finishWithAnimation();
					}
				});
			}

		} else {
			// Options-only change: the current reservation data is used as it is, with no server
			// call.
			initBlocks();
		}
		
		// The terms link is wired in every branch above.
		linearLayoutValidationChangementReservationPaiementCGV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityAnimationUtils.start(ChangeOptionsActivity.this, new Intent(ChangeOptionsActivity.this, CGVActivity.class));
			}
		});
	}

	@Override
	protected void choiceOptionControlListener() {
		buttonChoiceOptionsWriteContactInformation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ConnectionUtils.isConnected(ChangeOptionsActivity.this)) {
					
					// A positive value is a credit to the traveller. For example, initPrice 80 and
					// totalAmount 65 give 15, shown as an account credit or as a voucher sent to
					// the linked email.
					double footerPrice = initPrice - totalAmount;
					if (footerPrice > 0) {
						
						String msgError;
						if (isAccount) {
							msgError = "Votre dossier voyageur est créditeur. Votre compte sera crédité de "+FormatPriceUtils.formatDouble(footerPrice)+"€.";
						} else {
							msgError = "Votre dossier voyageur est créditeur. Un bon d’achat d’un montant de "+FormatPriceUtils.formatDouble(footerPrice)+"€ vous sera envoyé à votre adresse "+reservationSearch.getEmailAssociateDV()+".";
						}

						// Chargement de la vue
						LayoutInflater layoutInflater = LayoutInflater.from(ChangeOptionsActivity.this);
						View dialogWarningMessage = layoutInflater.inflate(R.layout.dialog_generic, null);
						((TextView) dialogWarningMessage.findViewById(R.id.textViewDialogTitle)).setText("Information importante");
						((TextView) dialogWarningMessage.findViewById(R.id.textViewDialogMessage)).setText(msgError);
						
						// Only OK continues. ANNULER is given no listener, so nothing from this
						// class runs on cancel.
						CustomDialogUtils.showDialog(ChangeOptionsActivity.this, dialogWarningMessage, "OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								clickOnChoiceOptions();
							} }, "ANNULER", null);
						
					} else {
						// No credit, so the flow continues without a dialog.
						clickOnChoiceOptions();
					}
				} else {
					DialogUtils.showDialogError(ChangeOptionsActivity.this, new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."));
				}
			}
		});
	}

	/**
	 * Stores the cab choice and the services to sell in reservationSearch. It then either checks
	 * the balance locally (options-only change with an extra cost) or sends the second modify
	 * request.
	 */
	public void clickOnChoiceOptions() {
		// The cab reservation taken from the block is tagged with the record locator of the
		// reservation being changed.
		if (optionsServicesBlock != null && optionsServicesBlock.getCabOption() != null) {
			reservationSearch.setCabReservation(optionsServicesBlock.getCabOption().getCabReservation());			
			reservationSearch.getCabReservation().setNumDv(reservationSearch.getRecordLocator());			
		}
		
		// Envoi des services avec quantités
		SellServicesSendDTO ssrSellList = getSellServicesSendDTO();
		reservationSearch.setSsrSellList(ssrSellList);
		
		// Vérification qu'il n'y a pas de montant supplémentaire à payer
		if (reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.OPTIONS) {
			double alreadyPaid = 0;
			double toPay = 0;
			if (reservationSearch.getOldReservation() != null) {
				alreadyPaid += getSsrAmount(reservationSearch.getOldReservation().getAller());
				alreadyPaid += getSsrAmount(reservationSearch.getOldReservation().getRetour());
			}
			toPay += getSsrAmount(ssrSellList.getAllerServiceList(), reservationSearch.getListSoldableSSRsGo());
			toPay += getSsrAmount(ssrSellList.getRetourServiceList(), reservationSearch.getListSoldableSSRsReturn());
			
			if (toPay-alreadyPaid>0) {
				checkBalanceDue(new BookingSumDTO(toPay-alreadyPaid));
				return;
			}
		}
		
		// Récupération du numéro client
		String navitaireCustomerNumber = null;
		Account account = AccountProcessor.get(ChangeOptionsActivity.this);
		if (account != null) {
			navitaireCustomerNumber = account.getNavitaireCustomerNumber();
		}

		int passengerCount = reservationSearch.getNbAdults() + reservationSearch.getNbKids();
		// The second request marks the booking as modified unless only options change, and it no
		// longer needs availability.
		boolean modifiedBooking = (reservationSearch.getEnumTravelChangementType().getValue() != EnumTravelChangementType.OPTIONS.getValue() );
		boolean includeSsrAvailibility = false;

		// Récupération des trajets
		TrajetDoReservationDTO allerTrajet = null;
		// Both legs stay null here; this request carries only seat preferences and the sell list.
		TrajetDoReservationDTO retourTrajet = null;
		
		// Récupération des préférences de siege Aller
		SeatPreferenceDTO defaultAllerSeatPreferenceSendDTO = null;
		// Each direction now uses its own ambiance. The outbound preference is sent only when that
		// leg changes.
		if (reservationSearch.isAtLeastGoChange()) {
			defaultAllerSeatPreferenceSendDTO = new SeatPreferenceDTO(reservationSearch.getEnumAmbianceGo().getValue(), EnumWindowProperty.UNDEFINED.getValue());
		}
		
		// Récupération des préférences de siege Retour
		SeatPreferenceDTO defaultRetourSeatPreferenceSendDTO = null;
		// A return preference needs a return date greater than zero as well as a change on the
		// return leg.
		if (reservationSearch.getDateReturn() > 0 && reservationSearch.isAtLeastReturnChange()) {
			defaultRetourSeatPreferenceSendDTO = new SeatPreferenceDTO(reservationSearch.getEnumAmbianceReturn().getValue(), EnumWindowProperty.UNDEFINED.getValue());
		}
		
		ModifyReservationSendDTO modifyReservationSendDTO = new ModifyReservationSendDTO(navitaireCustomerNumber, passengerCount,
				reservationSearch.getRecordLocator(), modifiedBooking, includeSsrAvailibility, allerTrajet, retourTrajet,
				defaultAllerSeatPreferenceSendDTO, defaultRetourSeatPreferenceSendDTO, ssrSellList);
		
		progressBarView.setVisibility(View.VISIBLE);
		// Setting this field routes the reply to the second-request branch of loadView.
		asyncTaskModifyReservation = new AsyncTaskModifyReservation(this, ChangeOptionsActivity.this, reservationSearch.getSignatureToken());
		asyncTaskModifyReservation.execute(modifyReservationSendDTO);
	}



	@Override
	public void loadView(Object object) {
		ErrorEntity error = null;

		if (!ConnectionUtils.isConnected(ChangeOptionsActivity.this)) {
			DialogUtils.showDialogErrorCustomListener(ChangeOptionsActivity.this, new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishWithAnimation();
				}
			}, false);
		} else if (asyncTaskFirstModifyReservation != null) {
			// The cast assumes the task hands back a DoReservationDTO or null.
			final DoReservationDTO doReservationDTO = (DoReservationDTO) object;

			// A null reply means the request failed; the task's own error is shown and the screen
			// closes.
			if (doReservationDTO == null) {
				DialogUtils.showDialogErrorCustomListener(ChangeOptionsActivity.this, asyncTaskFirstModifyReservation.getError(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishWithAnimation();
					}
				}, false);
			} else if (doReservationDTO != null && (doReservationDTO.getGoSoldableSSRs() != null || doReservationDTO.getReturnSoldableSSRs() != null)) {
				EnumAmbianceProperty currentAmbianceGo = reservationSearch.getEnumAmbianceGo();
				EnumAmbianceProperty currentAmbianceReturn = reservationSearch.getEnumAmbianceReturn();

				// Vérification si on a changé d'ambiance
				boolean changeAmbienceInGo = (reservationSearch.isAtLeastGoChange() && hasChangedAmbiance(currentAmbianceGo, doReservationDTO.getAllerSeatPlacement()));
				boolean changeAmbienceInReturn = (reservationSearch.getDateReturn() != 0 && reservationSearch.isAtLeastReturnChange() && doReservationDTO.getRetourSeatPlacement() != null && hasChangedAmbiance(currentAmbianceReturn, doReservationDTO.getRetourSeatPlacement()));
				if ((changeAmbienceInGo || changeAmbienceInReturn)) {
					
					reservationSearch.setHasChangedAmbianceGo(changeAmbienceInGo);
					reservationSearch.setHasChangedAmbianceReturn(changeAmbienceInReturn);

					String warningMsg = "";
					// Message order matters. Travelling with babies or kids after leaving iDZAP is
					// reported first, then both legs moved, then the outbound leg alone, then the
					// return leg alone. isIDZAP only picks which ambiance name appears where in
					// the message.
					if (((changeAmbienceInGo && currentAmbianceGo == EnumAmbianceProperty.ID_ZAP) || (changeAmbienceInReturn && currentAmbianceReturn == EnumAmbianceProperty.ID_ZAP)) && reservationSearch.getNbFreeBabies()+reservationSearch.getNbBabies()+reservationSearch.getNbKids() > 0) {
						warningMsg = "Vous avez été replacé en ambiance iDZEN en voyageant avec des enfants. En iDZEN, vous vous engagez à respecter la tranquillité des autres voyageurs.";
					} else if (changeAmbienceInGo && changeAmbienceInReturn) {
						boolean isIDZAP = (currentAmbianceGo == EnumAmbianceProperty.ID_ZAP);
						warningMsg = "Il ne reste plus assez de places en ambiance "+(isIDZAP ? "iDZAP" : "iDZEN")+" à l’aller comme au retour, des places en "+(isIDZAP ? "iDZEN" : "iDZAP")+" vous ont été réservées.";
					} else if (changeAmbienceInGo) {
						boolean isIDZAP = (currentAmbianceGo == EnumAmbianceProperty.ID_ZAP);
						warningMsg = "Il ne reste plus assez de places en ambiance "+(isIDZAP ? "iDZAP" : "iDZEN")+", des places en "+(isIDZAP ? "iDZEN" : "iDZAP")+" vous ont été réservées.";
					} else {
						boolean isIDZAP = (currentAmbianceReturn == EnumAmbianceProperty.ID_ZAP);
						warningMsg = "Il ne reste plus assez de places en ambiance "+(isIDZAP ? "iDZAP" : "iDZEN")+", des places en "+(isIDZAP ? "iDZEN" : "iDZAP")+" vous ont été réservées.";
					}
					
					// Chargement de la vue
					LayoutInflater layoutInflater = LayoutInflater.from(ChangeOptionsActivity.this);
					View dialogWarningMessage = layoutInflater.inflate(R.layout.dialog_generic, null);
					((TextView) dialogWarningMessage.findViewById(R.id.textViewDialogTitle)).setText("Attention");
					((TextView) dialogWarningMessage.findViewById(R.id.textViewDialogMessage)).setText(warningMsg);
	
					CustomDialogUtils.showDialog(ChangeOptionsActivity.this, dialogWarningMessage, "OK", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK switches the overall ambiance between ZAP and ZEN. The options
							// open here only when updateReservationSearch returns true; when it
							// returns false, its own animal dialog opens them.
							reservationSearch.setEnumAmbiance(reservationSearch.getEnumAmbiance() == EnumAmbianceProperty.ID_ZAP ? EnumAmbianceProperty.ID_ZEN : EnumAmbianceProperty.ID_ZAP);
							if (updateReservationSearch(doReservationDTO)) openChangeOptions();
						} }, "ANNULER", new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Retour à la recherche de disponibilités
								finishWithAnimation();
							} }, false);
				} else {
					// Mise à jour de la recherche avec les nouvelles valeurs et ouverture de l'écran des options
					if (updateReservationSearch(doReservationDTO)) openChangeOptions();
				}
			} else {
				// Ouverture de l'écran des options
				openChangeOptions();
			}
			
			// Cleared even while a dialog is still open, so any later reply goes to the
			// second-request branch.
			asyncTaskFirstModifyReservation = null;
			
		} else if (asyncTaskModifyReservation != null) {
			// A successful second request moves on to the balance check with the server's booking
			// sum. A failure keeps the error for the handling below and releases the task.
			DoReservationDTO doReservationDTO = (DoReservationDTO) object;
			if (doReservationDTO != null) {
				checkBalanceDue(doReservationDTO.getBookingSum());
			} else {
				error = asyncTaskModifyReservation.getError();
				
				progressBarView.setVisibility(View.GONE);
				asyncTaskModifyReservation = null;
			}
		}

		// An error whose message starts with either of the two resource strings sends the user
		// back to the home screen, flagged as a connection error. Any other non-empty message is
		// shown in a dialog that closes this screen. An empty message shows nothing.
		if (error != null && (error.getMessage().startsWith(getResources().getString(R.string.EXCEPTION_DO_RESERVATION)) || error.getMessage().startsWith(getResources().getString(R.string.EXCEPTION_SYSTEM)))) {
			// Retour à l'accueil avec un message d'erreur
			Intent intent = new Intent(this, MainActivity.class);
			// These flags together clear the existing task, so MainActivity starts as the new root
			// and nothing from this flow stays on the back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("extra_is_connection_error", true);
			intent.putExtra("extra_is_first_use", false);
			intent.putExtra("extra_is_tuto_launched", true);
			startActivity(intent);
			finish();
		} else if (error != null && !error.getMessage().isEmpty()) {
			progressBarView.setVisibility(View.GONE);
			DialogUtils.showDialogErrorCustomListener(ChangeOptionsActivity.this, error, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finishWithAnimation();
				}
			}, false);
		}
	}
	
	/**
	 * Adds the amount of the booked cabs to the balance due before testing its sign. For example,
	 * -30 with 20 of cabs gives -10, so the base class check runs first; -10 with 20 of cabs gives
	 * 10 and goes straight on. The validation screen always gets the uncorrected balanceDue.
	 */
	protected void checkBalanceDue(final BookingSumDTO bookingSumDTO) {
		
		double correctionCABAmount = 0;
		if (reservationSearch.getCabReservation() != null && reservationSearch.getCabReservation().containsBookedCabs()) {
			CabHelper cabHelper = new CabHelper();
			correctionCABAmount = cabHelper.getCabsAmount(reservationSearch.getCabReservation().getBookedCabs());
		}
		
		// The base class check is used only for an options-only change that leaves money owed back
		// to the traveller.
		if (reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.OPTIONS && bookingSumDTO.getBalanceDue()+correctionCABAmount < 0) {
			super.balanceDueChecking(bookingSumDTO, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startValidationChangementReservationActivity(bookingSumDTO.getBalanceDue());
				}
			});
		} else {
			startValidationChangementReservationActivity(bookingSumDTO.getBalanceDue());
		}
	}

	@Override
	protected void initShoppingCartBlock() {
		double priceAller;
		String departure;
		String arrival;
		if (reservationSearch.getTrainDayAvailabilitySelectedToGo() != null) {
			priceAller = reservationSearch.getNbPassengers()*reservationSearch.getTrainDayAvailabilitySelectedToGo().getPriceDayAvailabilityDTOSelected().getAmount();
			departure = reservationSearch.getStationDeparture();
			arrival = reservationSearch.getStationArrival();
		} else {
			priceAller = reservationSearch.getOldReservation().getPriceTicketsAller();
			departure = reservationSearch.getOldReservation().getAller().getGareDepart();
			arrival = reservationSearch.getOldReservation().getAller().getGareArrivee();
		}

		shoppingCartBlock = new ShoppingCartBlock(ChangeOptionsActivity.this, (LinearLayout)findViewById(R.id.linearLayoutShoppingCart), false, payment3xHelper);
		// The block is initialised before any setter is called.
		shoppingCartBlock.init(null);

		shoppingCartBlock.setDeparture(departure);
		shoppingCartBlock.setArrival(arrival);
		shoppingCartBlock.setNbPassager(reservationSearch.getNbPassengers());
		shoppingCartBlock.setNbAdultes(reservationSearch.getNbAdults(), reservationSearch.getNbKids());

		// Mise à jour des informations des trajets
		shoppingCartBlock.setDateAller(reservationSearch.getDateGo());
		shoppingCartBlock.setPriceAller(priceAller);

		shoppingCartBlock.setPriceOptions(totalSSRPrice);
		// Supplements are counts times unit prices taken from the supplements block; the last two
		// amounts are fixed at 0.
		shoppingCartBlock.setSupplementAller(nbBagagesGo, optionsSupplementsBlock.getUnitPriceBagage(), nbAnimalsGo, optionsSupplementsBlock.getUnitPriceAnimal(), 0, 0);

		// The same list feeds both directions, because each SsrSelect keeps separate outbound and
		// return counts.
		shoppingCartBlock.setServiceAller(listOptionsServicesSelect);
		// The return section depends on the old reservation having a return leg, not on the new
		// search.
		if (reservationSearch.getOldReservation().getRetour() != null) {
			double priceRetour;
			if (reservationSearch.getTrainDayAvailabilitySelectedToReturn() != null) {
				priceRetour = reservationSearch.getNbPassengers()*reservationSearch.getTrainDayAvailabilitySelectedToReturn().getPriceDayAvailabilityDTOSelected().getAmount();
			} else {
				priceRetour = reservationSearch.getOldReservation().getPriceTicketsRetour();
			}

			// Mise à jour des informations des trajets
			shoppingCartBlock.setBilletRetourVisibility(true);
			shoppingCartBlock.setDateRetour(reservationSearch.getDateReturn());
			shoppingCartBlock.setPriceRetour(priceRetour);

			shoppingCartBlock.setSupplementRetour(nbBagagesReturn, optionsSupplementsBlock.getUnitPriceBagage(), nbAnimalsReturn, optionsSupplementsBlock.getUnitPriceAnimal(), 0, 0);
			shoppingCartBlock.setServiceRetour(listOptionsServicesSelect);
		} else {
			shoppingCartBlock.setBilletRetourVisibility(false);
		}
		
		// Fees are set before the total is written.
		setShoppingCartFees();
		
		shoppingCartBlock.setPriceTotal(FormatPriceUtils.formatDouble(totalAmount));
		
		// initPrice is shown as the amount already paid; these views are visible only for a
		// reservation that is after sale.
		shoppingCartBlock.setAlreadyPayedViews(initPrice);
		shoppingCartBlock.setNewAmountTextViewVisibility(reservationSearch.isAfterSell());
		shoppingCartBlock.setAlreadyPayedViewsVisibility(reservationSearch.isAfterSell());

		// Design dépendant du paiement en 3x ou non
		if (isPayment3xCanceled) {
			shoppingCartBlock.showPayment3x(false);
		}
	}

	@Override
	protected void setShoppingCartFees() {
		super.setShoppingCartFees();
		
		Booking booking = BookingProcessor.get(ApplicationContext.getContext(), reservationSearch.getRecordLocator());
		double priceExchange = (booking != null ? booking.getExchangeFee() : getResources().getInteger(R.integer.PRICE_JOURNEY_EXCHANGE_FEE));
		
		if (isExchangeGo()) {
			if (penaltyFee != 0) {
				shoppingCartBlock.setFeeAller(reservationSearch.getNbPassengers(), reservationSearch.getNbPassengers()*priceExchange);
			} else {
				shoppingCartBlock.setFeeAller(reservationSearch.getNbPassengers(), 0);
			}
		}
		
		if (isExchangeReturn()) {
			if (penaltyFee != 0) {
				shoppingCartBlock.setFeeRetour(reservationSearch.getNbPassengers(), reservationSearch.getNbPassengers()*priceExchange);
			} else {
				shoppingCartBlock.setFeeRetour(reservationSearch.getNbPassengers(), 0);
			}
		}
	}
	
	/**
	 * True only when the outbound leg changes and a new outbound train was picked.
	 */
	private boolean isExchangeGo() {
		return  (reservationSearch.isAtLeastGoChange() && reservationSearch.getTrainDayAvailabilitySelectedToGo() != null);
	}
	
	/**
	 * Same rule as isExchangeGo, for the return leg.
	 */
	private boolean isExchangeReturn() {
		return (reservationSearch.isAtLeastReturnChange() && reservationSearch.getTrainDayAvailabilitySelectedToReturn() != null);	
	}

	@Override
	protected void initServicesBlock(LinearLayout layoutParent) {
		super.initServicesBlock(layoutParent);
		
		// Pré-sélection des services déjà payés si on n'achète pas d'option
		if (!reservationSearch.showOptionGo()) {
			
			if (reservationSearch.getListSelectServicesGo() != null) {
				for (Service service : reservationSearch.getListSelectServicesGo()) {
					if (!service.getCode().equals("ANIM") && !service.getCode().equals("BAG")) {
						updateOptionsServicesResult(service, true);
					}
				}
			}
		}
		
		// Pré-sélection des services déjà payés si on n'achète pas d'option
		if (!reservationSearch.showOptionReturn()) {
			
			if (reservationSearch.getListSelectServicesReturn() != null) {
				for (Service service : reservationSearch.getListSelectServicesReturn()) {
					if (!service.getCode().equals("ANIM") && !service.getCode().equals("BAG")) {
						updateOptionsServicesResult(service, false);
					}
				}
			}
		}
	}

	@Override
	public void controlBlockOptionsServicesResult(SsrSelect ssrSelect) {

		// On cherche si le code service a été recensé pour ce trajet
		int position = -1;
		for (int i=0; i<listOptionsServicesSelect.size(); i++) {
			SsrSelect ssrSelectTempo = listOptionsServicesSelect.get(i);
			if (ssrSelect.getLibelle().equals(ssrSelectTempo.getLibelle())) {
				position = i;
			}
		}

		// Le service a déjà été recensé, on change la quantité ou on retire le service s'il n'y a pas de frais
		if (position > -1) {
			SsrSelect ssrSelectTempo = listOptionsServicesSelect.get(position);
			// The kept side's existing count is added to the new count, so an entry survives with
			// go set to 0. For example, a return count of 1 and a new go count of 0 give 1.
			if (!reservationSearch.showOptionReturn() && ssrSelect.getNbSelectGo()+ssrSelectTempo.getNbSelectReturn() > 0) {
				ssrSelectTempo.setNbSelectGo(ssrSelect.getNbSelectGo());
			} else if (!reservationSearch.showOptionGo() && ssrSelectTempo.getNbSelectGo()+ssrSelect.getNbSelectReturn() > 0) {
				ssrSelectTempo.setNbSelectReturn(ssrSelect.getNbSelectReturn());
			} else if (ssrSelect.getNbSelectGo()+ssrSelect.getNbSelectReturn() > 0) {
				ssrSelectTempo.setNbSelectGo(ssrSelect.getNbSelectGo());
				ssrSelectTempo.setNbSelectReturn(ssrSelect.getNbSelectReturn());
			} else {
				listOptionsServicesSelect.remove(position);
			}

			// Le code service n'a pas été recensé, on l'ajoute
		} else if (ssrSelect.getNbSelectGo()+ssrSelect.getNbSelectReturn() > 0) {
			listOptionsServicesSelect.add(ssrSelect);
		}
		
		super.createListOptionsResult();
		if (shoppingCartBlock != null) {
			shoppingCartBlock.setPriceOptions(totalSSRPrice);
			shoppingCartBlock.setServiceAller(listOptionsServicesSelect);
			shoppingCartBlock.setServiceRetour(listOptionsServicesSelect);
			shoppingCartBlock.setPriceTotal(FormatPriceUtils.formatDouble(totalAmount));
		}
	}

	/**
	 * Saves the totals, selected services and balance into reservationSearch, passes it on as an
	 * extra, and releases the task. finish removes this screen so that back does not return to it.
	 */
	public void startValidationChangementReservationActivity(double balanceDue) {

		reservationSearch.setTotalSSRPrice(totalSSRPrice);
		reservationSearch.setListSelectServicesGo(getListSelectServicesGo());
		reservationSearch.setListSelectServicesReturn(getListSelectServicesReturn());
		reservationSearch.setBalanceDue(balanceDue);
		
		// Ouverture de l'écran de résumé de la demande de changement de trajet
		Intent intent = new Intent(ChangeOptionsActivity.this,
				ValidationChangementReservationActivity.class);
		intent.putExtra("extra_reservation_search", reservationSearch);
		startActivity(intent);

		progressBarView.setVisibility(View.GONE);
		asyncTaskModifyReservation = null;
		finish();
	}

	/**
	 * Vérifie si l'ambiance d'au moins un placement diffère de l'ambiance courante
	 * @param currentAmbiance ambiance courante
	 * @param seatPlacementDTOs placements renvoyés
	 * @return true si l'ambiance a changé
	 */
	public boolean hasChangedAmbiance(EnumAmbianceProperty currentAmbiance, List<SeatPlacementDTO> seatPlacementDTOs) {
		// Stays false for a null ambiance or a null list. The loop visits every placement; the
		// flag only stops once it is true.
		boolean isGOT = false;

		if (currentAmbiance != null && seatPlacementDTOs != null) {
			for (SeatPlacementDTO seatPlacementDTO : seatPlacementDTOs) {
				if (!isGOT && seatPlacementDTO.getSeatPreference().getAmbiantTag() != currentAmbiance.getValue()) {
					isGOT = true;
				}
			}
		}

		return isGOT;
	}

	/**
	 * Applies a paid non-SSR service to the merged list by code. A matching entry gets its
	 * outbound or return count set to the service quantity. With no match, a new entry is added
	 * with a unit price of total divided by quantity, for example 30 / 3 = 10, and the same count
	 * set for the given direction.
	 */
	public void updateOptionsServicesResult(Service service, boolean isToGo) {
		if (!service.isSSR()) {
			int position = -1;
			for (int i=0; i<listOptionsServicesSelect.size(); i++) {
				SsrSelect ssrSelect = listOptionsServicesSelect.get(i);
				if (service.getCode().equals(ssrSelect.getCode())) {
					position = i;

					if (isToGo) {
						ssrSelect.setNbSelectGo(service.getQuantity());
					} else {
						ssrSelect.setNbSelectReturn(service.getQuantity());
					}
				}
			}

			if (position < 0) {
				SsrSelect ssrSelect = new SsrSelect(0, 0, service.getLibelle(), service.getTotalAmount()/service.getQuantity(), service.getCode(), service.getQuantity(), service.getQuantity());

				if (isToGo) {
					ssrSelect.setNbSelectGo(service.getQuantity());
				} else {
					ssrSelect.setNbSelectReturn(service.getQuantity());
				}

				listOptionsServicesSelect.add(ssrSelect);
			}

		}

	}
	
	/**
	 * Stores the first reply's prices, seats and soldable services and checks the selected
	 * services against them. It returns false only when it shows the animal dialog, whose OK opens
	 * the options itself; callers open the options only on true. A null reply returns true at
	 * once.
	 */
	public boolean updateReservationSearch(DoReservationDTO doReservationDTO) {
		if (doReservationDTO == null) return true;
		
		boolean areAllServiceAvailable = true;
		boolean areAnimalsDeleted = false;
		
		reservationSearch.setBalanceDue(doReservationDTO.getBookingSum().getBalanceDue());

		// Mise à jour du prix des billets hors services déjà sélectionnés
		double totalBillets = doReservationDTO.getBookingSum().getTotalCost();
		
		// Ticket price is the total cost minus options already held on a side that offers no
		// option purchase (an SSR such as a bus connection belongs to the ticket). Example: 120
		// total with 20 of return options gives 100.
		if ((!reservationSearch.showOptionReturn() || reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.ALLER) && reservationSearch.getListSelectServicesReturn() != null) {
			for (Service service : reservationSearch.getListSelectServicesReturn()) {
				if (!service.isSSR()) totalBillets -= service.getTotalAmount();
			}
		}
		
		if ((!reservationSearch.showOptionGo() || reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.RETOUR) && reservationSearch.getListSelectServicesGo() != null) {
			for (Service service : reservationSearch.getListSelectServicesGo()) {
				if (!service.isSSR()) totalBillets -= service.getTotalAmount();
			}
		}
		reservationSearch.setTotalPriceBillet(totalBillets);

		// The current placements are kept as the old ones before the reply overwrites them.
		reservationSearch.setOldListSeatPlacementGo(reservationSearch.getListSeatPlacementGo());
		reservationSearch.setListSeatPlacementGo(doReservationDTO.getAllerSeatPlacement());
		reservationSearch.setOldListSeatPlacementReturn(reservationSearch.getListSeatPlacementReturn());
		reservationSearch.setListSeatPlacementReturn(doReservationDTO.getRetourSeatPlacement());

		// Chargement des correspondances
		List<SsrByCategory> listSsrByCategory = SsrByCategoryProcessor.getAll(ChangeOptionsActivity.this);

		// For an options-only change, the server list is completed using the selected services,
		// the category table and the count of adults and kids. Otherwise the server list is used
		// as it is.
		if (reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.OPTIONS) {
			reservationSearch.setListSoldableSSRsGo(SsrByCategoryProcessor.completeListSoldableSSRs(doReservationDTO.getGoSoldableSSRs(), reservationSearch.getListSelectServicesGo(), listSsrByCategory, reservationSearch.getNbAdults()+reservationSearch.getNbKids()));
		} else {
			reservationSearch.setListSoldableSSRsGo(doReservationDTO.getGoSoldableSSRs());
		}

		// Codes de services traités à part lors de la vérification
		ArrayList<String> codeExceptions = new ArrayList<String>();
		codeExceptions.add("ANIM");
		
		if (reservationSearch.isAtLeastGoChange()) {
			// Vérification des services disponibles
			reservationSearch.setOldListSelectServicesGo(ServiceUtils.duplicateServicesList(reservationSearch.getListSelectServicesGo()));
			areAllServiceAvailable = ServiceUtils.updateServicesAvailableWithException(reservationSearch.getListSelectServicesGo(), reservationSearch.getListSoldableSSRsGo(), codeExceptions);
		}
		
		// Return services are only touched with a return date and a non-empty return soldable
		// list; otherwise the previous return soldable list is kept.
		if (reservationSearch.getDateReturn() != 0 && doReservationDTO.getReturnSoldableSSRs() != null && doReservationDTO.getReturnSoldableSSRs().size() > 0) {
			// Vérification des services disponibles
			reservationSearch.setOldListSelectServicesReturn(ServiceUtils.duplicateServicesList(reservationSearch.getListSelectServicesReturn()));
			if (reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.OPTIONS) {
				reservationSearch.setListSoldableSSRsReturn(SsrByCategoryProcessor.completeListSoldableSSRs(doReservationDTO.getReturnSoldableSSRs(), reservationSearch.getListSelectServicesReturn(), listSsrByCategory, reservationSearch.getNbAdults()+reservationSearch.getNbKids()));
			} else {
				reservationSearch.setListSoldableSSRsReturn(doReservationDTO.getReturnSoldableSSRs());
			}
			
			if (reservationSearch.isAtLeastReturnChange()) {
				// Vérification des services disponibles
				areAllServiceAvailable = (ServiceUtils.updateServicesAvailableWithException(reservationSearch.getListSelectServicesReturn(), reservationSearch.getListSoldableSSRsReturn(), codeExceptions) && areAllServiceAvailable);
			}
		}
		
		// An after-sale reservation whose ambiance changed on a direction that holds an animal
		// gets the warning. OK drops ANIM only on rebooked directions now in ID_ZEN and then opens
		// the options; ANNULER closes the screen.
		if (reservationSearch.isAfterSell() && ((reservationSearch.hasChangedAmbianceGo() && ServiceUtils.isServiceAvailable("ANIM", reservationSearch.getListSelectServicesGo())) || (reservationSearch.hasChangedAmbianceReturn() && ServiceUtils.isServiceAvailable("ANIM", reservationSearch.getListSelectServicesReturn())))) {
			// Chargement de la vue
			LayoutInflater layoutInflater = LayoutInflater.from(ChangeOptionsActivity.this);
			View dialogWarningMessage = layoutInflater.inflate(R.layout.dialog_generic, null);
			((TextView) dialogWarningMessage.findViewById(R.id.textViewDialogTitle)).setText("Avertissement");
			((TextView) dialogWarningMessage.findViewById(R.id.textViewDialogMessage)).setText(getResources().getString(R.string.no_animals_in_idzen));

			CustomDialogUtils.showDialog(ChangeOptionsActivity.this, dialogWarningMessage, "OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (reservationSearch.isAtLeastGoChange() && reservationSearch.getEnumAmbianceGo() == EnumAmbianceProperty.ID_ZEN) {
						nbAnimalsGo = 0;
						ServiceUtils.removeSelectedService("ANIM", reservationSearch.getListSelectServicesGo());
					}
					if (reservationSearch.isAtLeastReturnChange() && reservationSearch.getEnumAmbianceReturn() == EnumAmbianceProperty.ID_ZEN) {
						nbAnimalsReturn = 0;
						ServiceUtils.removeSelectedService("ANIM", reservationSearch.getListSelectServicesReturn());
					}
					openChangeOptions();
				} }, "ANNULER", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retour à la recherche de disponibilités
						finishWithAnimation();
					} });
			return false;
		} else {
			// Otherwise, an animal is dropped on a rebooked direction when ANIM is selected but
			// not soldable on the new train.
			if (reservationSearch.isAtLeastGoChange() && !ServiceUtils.isServiceInSoldableServices("ANIM", reservationSearch.getListSoldableSSRsGo()) && ServiceUtils.isServiceAvailable("ANIM", reservationSearch.getListSelectServicesGo())) {
				areAnimalsDeleted = true;
				nbAnimalsGo = 0;
				ServiceUtils.removeSelectedService("ANIM", reservationSearch.getListSelectServicesGo());
			}

			if (reservationSearch.isAtLeastReturnChange() && !ServiceUtils.isServiceInSoldableServices("ANIM", reservationSearch.getListSoldableSSRsReturn()) && ServiceUtils.isServiceAvailable("ANIM", reservationSearch.getListSelectServicesReturn())) {
				areAnimalsDeleted = true;
				nbAnimalsReturn = 0;
				ServiceUtils.removeSelectedService("ANIM", reservationSearch.getListSelectServicesReturn());
			}

			// A single warning covers both dropped animals and other services that are no longer
			// available; the caller still opens the options.
			if (areAnimalsDeleted || !areAllServiceAvailable) {
				DialogUtils.showDialogError(this, new ErrorEntity("Attention", getResources().getString(R.string.some_option_not_available)));
			}

			return true;
		}
	}
	
	/**
	 * The shared end point of every path that shows the options: the progress bar is hidden, the
	 * scroll view shown, and the blocks are built.
	 */
	public void openChangeOptions() {
		progressBarView.setVisibility(View.GONE);
		findViewById(R.id.scrollViewChoiceOptions).setVisibility(View.VISIBLE);
		
		// Initialisation des blocs de la vue
		initBlocks();
	}
	
	/**
	 * Prices the services to sell against the soldable list. Codes containing CAB use the amount
	 * carried by the sell entry; other codes use the soldable price. For example, X priced 8 plus
	 * CAB1 carrying 12 gives 20. A null list gives 0, and each soldable entry with the same code
	 * adds once more.
	 */
	private double getSsrAmount(List<ServiceToSellDTO> listServiceToSellDTOs, List<SoldableSSRDTO> listSoldableSSRDTO) {
		double amount = 0;
		
		if (listServiceToSellDTOs != null && listSoldableSSRDTO != null) {
			for (ServiceToSellDTO serviceToSellDTO : listServiceToSellDTOs) {
				for (SoldableSSRDTO soldableSSRDTO : listSoldableSSRDTO) {
					if (soldableSSRDTO.getCode().equals(serviceToSellDTO.getCodeSSR())) {
						if (serviceToSellDTO.getCodeSSR().contains("CAB")) {
							amount += serviceToSellDTO.getAmount();
						} else {
							amount += soldableSSRDTO.getAmount();
						}
					}
				}
			}
		}
		
		return amount;
	}
	
	/**
	 * Sums the total amount of every service on the leg, SSR or not. It gives 0 when there is no
	 * old reservation, no leg or no service list.
	 */
	private double getSsrAmount(Trajet trajet) {
		double amount = 0;
		
		if (reservationSearch.getOldReservation() != null) {
			if (trajet != null && trajet.getListServices() != null) {
				for (Service service : trajet.getListServices()) {
					amount += service.getTotalAmount();
				}
			}
		}
		
		return amount;
	}
	
}
