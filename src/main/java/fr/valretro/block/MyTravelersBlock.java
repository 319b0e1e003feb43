/*
 * Shows a reservation's travelers as one row per outbound ticket, each paired with the same
 * passenger's return ticket, and offers buttons to change seats or passenger details. init reads
 * the reservation, loads the booking if none was set, writes the name-change fee into the footer,
 * builds the rows and wires the buttons. The seat path checks connectivity and the deadline, may
 * show a placement message, then runs an anonymous log-on task whose result comes back through
 * loadView. loadView stores the token, builds a ReservationSearch and starts SeatMapActivity, and
 * asyncTaskLogOnAnonymous marks whether such a request is pending.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.SeatMapActivity;
import fr.valretro.app.ApplicationContext;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.enumeration.EnumAmbianceProperty;
import fr.valretro.enumeration.EnumMessageToDisplayType;
import fr.valretro.enumeration.EnumPassengerType;
import fr.valretro.library.typefaced.TypefacedButton;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.dto.SeatPreferenceDTO;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.MessageToDisplay;
import fr.valretro.model.entity.Parameter;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.Trajet;
import fr.valretro.rest.asynctask.AsyncTaskLogOnAnonymous;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.TrajetUtils;
import fr.valretro.view.ProgressBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyTravelersBlock extends GenericBlock implements ListenerContentWebService {

	private Booking booking;
	/**
	 * Set by openSeatMap and cleared at the end of loadView; while it is null, loadView ignores
	 * callbacks.
	 */
	private AsyncTaskLogOnAnonymous asyncTaskLogOnAnonymous;
	private Reservation reservation;
	private LinearLayout linearLayoutBlockMyTravelersContainer;
	/**
	 * Filled from the log-on result in loadView just before getReservationSearch copies it into
	 * the search.
	 */
	private String signatureToken;
	private Activity activity;
	/**
	 * Only read and written through the getters and setters; getReservationSearch counts
	 * passengers in its own locals instead.
	 */
	private int nbAdultes = 0;
	private int nbEnfants = 0;
	private ProgressBarView progressBarView;
	/**
	 * When false, init hides the footer once the rows are built.
	 */
	private boolean withFooter;
	TypefacedButton  buttonBlockMyTravelersChangeInfo;
	TypefacedButton buttonBlockMyTravelersChangePlace;

	/**
	 * The block is attached to the parent and its buttons are looked up here; the reservation
	 * content arrives later through init.
	 */
	public MyTravelersBlock(Activity activity, LinearLayout layoutParent, ProgressBarView progressBarView, boolean withFooter) {
		super(activity, layoutParent, R.layout.layout_block_my_travelers);
		this.activity = activity;
		this.progressBarView = progressBarView;
		this.withFooter =withFooter;

		addBlockInParentLayout();
		findViews();
	}

	public Booking getBooking() {
		return booking;
	}

	public void setBooking(Booking booking) {
		this.booking = booking;
	}

	/**
	 * The argument must be a Reservation, or the cast throws. The fee comes from the
	 * NameCustomizationFee parameter when it is non-empty (a value of "10" gives "10€" in the
	 * footer), and otherwise from the integer resource; a non-numeric value throws
	 * NumberFormatException.
	 */
	@Override
	public void init(Object object) {
		this.reservation = (Reservation) object;
		this.linearLayoutBlockMyTravelersContainer = (LinearLayout) findViewById(R.id.linearLayoutBlockMyTravelersContainer);
		Parameter feeParam = ParameterProcessor.get(ApplicationContext.getContext(),"NameCustomizationFee");
		int fee;
		if(feeParam != null && feeParam.getValue()!=null && !feeParam.getValue().equals("")) {
			fee = Integer.parseInt(feeParam.getValue());
		}
		else{
			fee = activity.getResources().getInteger(R.integer.PRICE_NAME_CUSTOMIZATION_FEE);
		}
		
		((TextView) findViewById(R.id.textViewBlockMyTravelersFooter)).setText("Vous avez la possibilité de modifier le nom des passagers :\n" +
				"- gratuitement jusqu'à 3 jours après votre commande.\n" +
				"- avec des frais de "+Integer.toString(fee)+"€ par passager jusqu'à 5h avant le départ de votre train.");

		// A booking given earlier through setBooking is kept; the lookup by the outbound booking
		// id runs only when none was set.
		if(booking == null && reservation != null && reservation.getAller() != null) {
			booking = BookingProcessor.get(activity, reservation.getAller().getIdBooking());
		}

		// Rows and listeners need at least one outbound ticket; otherwise the whole block is
		// hidden. setClickListeners then reads the booking, so it must not be null here.
		if(reservation != null && reservation.getAller() != null && reservation.getAller().getListBillet() != null && reservation.getAller().getListBillet().size() != 0) {
			setBillets(reservation);
			if (!withFooter) {
				findViewById(R.id.linearLayoutBlockMyTravelersFooter).setVisibility(View.GONE);
			}
			setClickListeners();
		}
		else {
			findViewById(R.id.layoutBlockMyTravelers).setVisibility(View.GONE);
		}

	}
	private void findViews() {

		buttonBlockMyTravelersChangePlace= (TypefacedButton)  findViewById(R.id.buttonBlockMyTravelersChangePlace);
		buttonBlockMyTravelersChangeInfo = (TypefacedButton)  findViewById(R.id.buttonBlockMyTravelersChangeInfo);

	}



	/**
	 * Shows the progress bar and starts the log-on task with this block as listener; the seat map
	 * itself opens only when loadView receives a token.
	 */
	public void openSeatMap() {
		progressBarView.setVisibility(View.VISIBLE);

		this.asyncTaskLogOnAnonymous = new AsyncTaskLogOnAnonymous(context, this);
		asyncTaskLogOnAnonymous.execute();
	}

	public void setBillets(Reservation reservation) {

		// Clearing first keeps repeated calls from stacking duplicate rows.
		linearLayoutBlockMyTravelersContainer.removeAllViews();
				if(reservation != null && reservation.getAller() != null
						&& reservation.getAller().getListBillet() != null)
				{
					findViewById(R.id.layoutBlockMyTravelers).setVisibility(View.VISIBLE);

					for (Billet billetAller : reservation.getAller().getListBillet()) {
						MyTravelersComponent myTravelersComponent = new MyTravelersComponent(context, this);
						linearLayoutBlockMyTravelersContainer.addView(myTravelersComponent);
						myTravelersComponent.setAller(billetAller);
						// The return ticket is matched only when the reservation is a round trip
						// and the return leg exists; one-way rows keep no return.
						if(reservation.isAllerRetour() && reservation.getRetour() != null) {

							int numeroPassagerBilletBase = billetAller.getNumeroPassager();

							List<Billet> listBilletsRetour = reservation.getRetour().getListBillet();

							int i = 0;

							// Find the return ticket of the same passenger
							while (i < listBilletsRetour.size() && listBilletsRetour.get(i).getNumeroPassager() != numeroPassagerBilletBase) {
								i++;
							}

							// The second test is needed because the loop also ends when i reaches
							// the list size with no match; then the row gets no return ticket.
							if(i < listBilletsRetour.size() && listBilletsRetour.get(i).getNumeroPassager() == numeroPassagerBilletBase) {
								myTravelersComponent.setRetour(listBilletsRetour.get(i));
							}

						}
					}
					// The change-info button gets this label only when the reservation is not
					// fully personalised.
					if(!reservation.isFullyPersonalised())
						((Button) findViewById(R.id.buttonBlockMyTravelersChangeInfo)).setText("JE SAISIS MES COORDONNÉES");
				} else {
					findViewById(R.id.layoutBlockMyTravelers).setVisibility(View.GONE);
				}

	}

	private void setClickListeners() {
        
        long millisCurrentDate =  DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
        long millisBAA = reservation.getAller().getDateBAA();
        // The grace-period end is in seconds and is scaled to milliseconds (1700000000 becomes
        // 1700000000000) so it compares with the current time, while getDateBAA is already used as
        // milliseconds.
        long millisFinPeriodeGrace = booking.getDateFinPeriodeGrace() *1000L;

		buttonBlockMyTravelersChangePlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBarView.setVisibility(View.VISIBLE);

				EngagementAgent.getInstance(context).sendEvent("echange_place", null);
				changeSeat();
			}
		});

		EnumMessageToDisplayType typeMsgChangeName = EnumMessageToDisplayType.PERSONNALISATION;
			// The free personalisation message applies when the reservation is not yet fully
			// personalised or the grace period is still running.
			if(!reservation.isFullyPersonalised() || millisFinPeriodeGrace > millisCurrentDate)
			{
				typeMsgChangeName= EnumMessageToDisplayType.PERSONNALISATION_GRATUITE;
			}
		 MessageToDisplay messageToDisplayBlocking = booking.getMessageToDisplays(this.context, typeMsgChangeName, 0);
		// Greying is only visual: the click listener below is still attached, and
		// changeUserInformations repeats the deadline check itself.
		if(millisBAA < millisCurrentDate ||  (messageToDisplayBlocking!=null && messageToDisplayBlocking.isBloquant())){
			buttonBlockMyTravelersChangeInfo.setBackgroundColor(context.getResources().getColor(R.color.GrayHot));
		}
		// The seat button is greyed by the same visual rule when TrajetUtils reports the
		// reservation in its BAA state.
		if(TrajetUtils.isInBaaState(reservation))  {
			buttonBlockMyTravelersChangePlace.setBackgroundColor(context.getResources().getColor(R.color.GrayHot));
		}
		buttonBlockMyTravelersChangeInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBarView.setVisibility(View.VISIBLE);

				EngagementAgent.getInstance(context).sendEvent("echange_coordonnees", null);
				changeUserInformations();
			}
		});
	}

	private void changeSeat() {
		// For a round trip the deadline is the return leg's BAA, otherwise the outbound one; a
		// round trip must therefore have a non-null return leg.
		long timeSeatChoiceEnd = reservation.isAllerRetour() ? reservation.getRetour().getDateBAA() : reservation.getAller().getDateBAA();

		Calendar dateBAA = DateUtils.dateToCalendar(new Date(timeSeatChoiceEnd));
		dateBAA.setTimeZone(DateUtils.TIME_ZONE_FRANCE);

		if (!ConnectionUtils.isConnected(context)) {
			DialogUtils.showDialogError(context, new ErrorEntity("Erreur", "Un problème de connexion est survenu. Veuillez vérifier votre connexion."));
			// Each refusal hides the progress bar that the click handler showed.
			progressBarView.setVisibility(View.GONE);
		} else if (dateBAA.compareTo(DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE)) < 0) {
			DialogUtils.showDialogError(activity, new ErrorEntity("Attention", "La date limite de modification de votre dossier est dépassée."));
			progressBarView.setVisibility(View.GONE);
		} else {
			// When a placement message exists, the seat map opens only after the user presses its
			// dialog button; otherwise it opens at once.
			MessageToDisplay messageToDisplay = booking.getMessageToDisplays(activity, EnumMessageToDisplayType.PLACEMENT, 0);

			if (messageToDisplay != null) {
				messageToDisplay.display(context, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						openSeatMap();
					}
				});
			} else {
				openSeatMap();
			}
		}
	}

	private void changeUserInformations() {

		long millisCurrentDate =  DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
		// Only the outbound deadline is checked here, in milliseconds, unlike changeSeat which may
		// use the return deadline.
		long millisBAA = reservation.getAller().getDateBAA();
		 
		if (!ConnectionUtils.isConnected(context)) {
			DialogUtils.showDialogError(context, new ErrorEntity("Erreur", "Un problème de connexion est survenu. Veuillez vérifier votre connexion."));
			progressBarView.setVisibility(View.GONE);
		} else if (millisBAA < millisCurrentDate) {
			DialogUtils.showDialogError(activity, new ErrorEntity("Attention", "La date limite de modification de votre dossier est dépassée."));
			progressBarView.setVisibility(View.GONE);
		} else {
			// Hands the booking and reservation over so passenger details can be edited; the
			// progress bar is left visible on this path.
			openTravelersInfosActivity(activity, progressBarView, booking, reservation);
		}
	}

	private ReservationSearch getReservationSearch() {

		Trajet trajetAller = reservation.getAller();
		Trajet trajetRetour = reservation.getRetour();
		String station_code_depart = null;
		String station_code_arrivee = null;
		String station_libelle_depart = null;
		String station_libelle_arrivee = null;
		// Dates stay 0 and names null for a missing leg, so a one-way reservation sends a return
		// date of 0.
		long tsp_departure_date = 0;
		long tsp_return_date = 0;

		if (trajetAller != null){
			station_libelle_depart = trajetAller.getGareDepart();
		}
		
		if (trajetAller != null){
			station_libelle_arrivee = trajetAller.getGareArrivee();
		}

		if (trajetAller != null){
			station_code_depart = trajetAller.getCodeGareDepart();
		}
		
		if (trajetAller != null){
			station_code_arrivee = trajetAller.getCodeGareArrivee();
		}
		
		if (trajetAller != null){
			tsp_departure_date = trajetAller.getDateDepart();
		}
		
		if (trajetRetour != null){
			tsp_return_date = trajetRetour.getDateDepart();
		}

		int nbAdults = 0;
		int nbChild = 0;

		List<SeatPlacementDTO> listSeatPlacementGo = new ArrayList<SeatPlacementDTO>();
		List<SeatPlacementDTO> listSeatPlacementReturn = new ArrayList<SeatPlacementDTO>();

		if (trajetAller != null) {
			for (Billet billet : trajetAller.getListBillet()) {
				// ADT and BAB count as adults and CHD as children; other types count as neither
				// but still get a seat placement. Example: ADT, BAB, CHD gives 2 adults and 1
				// child.
				if(billet.getPassengerType().equals(EnumPassengerType.ADT.getStringValue())
						|| billet.getPassengerType().equals(EnumPassengerType.BAB.getStringValue()))
					nbAdults++;
				else if (billet.getPassengerType().equals(EnumPassengerType.CHD.getStringValue()))
					nbChild++;

				listSeatPlacementGo.add(
						new SeatPlacementDTO(
						billet.getNumeroPassager(),
						billet.getPassengerType(),
						new SeatPreferenceDTO(EnumAmbianceProperty.getByValue(billet.getAmbiance()).getValue(), billet.getWindows()),
						billet.getDeckLevel(),
						billet.getPlace(),
						billet.getVoiture(),
						billet.getClasse()
					));
			}

			// Return placements are built only inside the outbound check, so they stay empty when
			// the outbound leg is missing.
			if (trajetRetour != null) {
				for (Billet billet : trajetRetour.getListBillet()) {
					listSeatPlacementReturn.add(
							new SeatPlacementDTO(
									billet.getNumeroPassager(),
									billet.getPassengerType(),
									new SeatPreferenceDTO(EnumAmbianceProperty.getByValue(billet.getAmbiance()).getValue(), billet.getWindows()),
									billet.getDeckLevel(),
									billet.getPlace(),
									billet.getVoiture(),
									billet.getClasse()
							));
				}
			}
		}

		ReservationSearch reservationSearch = new ReservationSearch(false,
				station_libelle_depart,
				station_libelle_arrivee,
				station_code_depart,
				station_code_arrivee,
				tsp_departure_date,
				tsp_return_date,
				nbAdults, nbChild, 0, 0);

		// The round-trip flag follows the presence of a return leg, not isAllerRetour.
		reservationSearch.setRoundTrip(trajetRetour != null);
		
		Calendar dateBAA = DateUtils.dateToCalendar(new Date(reservation.getAller().getDateBAA()));
		dateBAA.setTimeZone(DateUtils.TIME_ZONE_FRANCE);
		
		// Once the outbound deadline has passed, outbound placements are sent as null; the return
		// list is always set.
		if (dateBAA.compareTo(DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE)) < 0) {
			reservationSearch.setListSeatPlacementGo(null);
		} else  {
			reservationSearch.setListSeatPlacementGo(listSeatPlacementGo);
		}

		if(trajetAller != null)
			reservationSearch.setBaaGo(trajetAller.getDateBAA());
		if(trajetRetour != null)
			reservationSearch.setBaaReturn(trajetRetour.getDateBAA());
		
		reservationSearch.setListSeatPlacementReturn(listSeatPlacementReturn);
		reservationSearch.setRecordLocator(trajetAller.getIdBooking());
		reservationSearch.setEmailAssociateDV(trajetAller.getEmail());
		// The search ambiance comes from the first outbound ticket, or UNDEFINED when there are no
		// outbound tickets.
		reservationSearch.setEnumAmbiance(trajetAller != null && trajetAller.getListBillet() != null && trajetAller.getListBillet().size() > 0 ? EnumAmbianceProperty.getByValue(trajetAller.getListBillet().get(0).getAmbiance()) : EnumAmbianceProperty.UNDEFINED);
		reservationSearch.setAfterSell(true);

		// Relies on loadView having stored the token just before this call.
		reservationSearch.setSignatureToken(signatureToken);

		return reservationSearch;
	}

	public int getNbAdultes() {
		return nbAdultes;
	}

	public void setNbAdultes(int nbAdultes) {
		this.nbAdultes = nbAdultes;
	}

	public int getNbEnfants() {
		return nbEnfants;
	}

	public void setNbEnfants(int nbEnfants) {
		this.nbEnfants = nbEnfants;
	}

	@Override
	public void loadView(Object object) {

		// A null task means no request is pending, so a stray or repeated callback is ignored.
		if (asyncTaskLogOnAnonymous == null) {
			return;
		}

		String sToken = (String) object;

		// A non-null string is the log-on token; null means failure, and the task's error is shown
		// instead.
		if (sToken != null) {

			signatureToken = sToken;

			progressBarView.setVisibility(View.GONE);

			Intent intent = new Intent(context, SeatMapActivity.class);
			intent.putExtra("extra_reservation_search", getReservationSearch());
			// The flag picks the leg for the animal count: false for outbound, true for return.
			intent.putExtra("extra_nb_animals_go", TrajetUtils.getNbAnimals(reservation, false));
			intent.putExtra("extra_nb_animals_return", TrajetUtils.getNbAnimals(reservation, true));
			ActivityAnimationUtils.start(activity, intent);

		} else {
			progressBarView.setVisibility(View.GONE);
			DialogUtils.showDialogError(context, asyncTaskLogOnAnonymous.getError());
		}

		// Cleared on both success and failure, so any later result without a new openSeatMap call
		// is ignored.
		asyncTaskLogOnAnonymous = null;
	}


}
