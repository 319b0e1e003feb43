/*
 * Displays one reservation as a list row and routes the user from its two buttons. addInfos fills
 * the booking number, passenger summary, route and dates, and stores the reservation, the booking
 * id and the booking that the click handlers read later. Both handlers use the same priority: a
 * negative balance opens balance payment, then missing seats open the seat map through the owning
 * block, then each handler opens its own screen. Any of these screens may first go through an
 * optional message dialog. Until addInfos has stored a booking, both buttons only show an error
 * dialog.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import fr.valretro.R;
import fr.valretro.activity.MyMBilletsActivity;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.activity.PaymentAfterSellBalanceDueActivity;
import fr.valretro.enumeration.EnumMessageToDisplayType;
import fr.valretro.library.typefaced.TypefacedButton;
import fr.valretro.library.typefaced.TypefacedTextView;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.MessageToDisplay;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.Trajet;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.TrajetUtils;

import java.util.Calendar;
import java.util.Date;

class MyTravelsComponent extends RelativeLayout {

	/**
	 * Owning block; it opens the seat map and the traveller info screen for this row.
	 */
	private MyTravelsBlock travelsBlock;
	
	private TypefacedTextView textviewTravel;
	private TypefacedTextView textviewPassengers;
	private TypefacedButton buttonBookingDetails;
	private Activity activity;
	private Booking booking;
	private Reservation reservation;
	/**
	 * Taken from the outbound leg in addInfos. It is the key for the local booking lookup and the
	 * "extra_id_booking" extra.
	 */
	private String idBooking;
	
	/**
	 * Stores the activity and block that the click handlers and addInfos pass on, then builds the
	 * views.
	 */
	public MyTravelsComponent(Activity activity, MyTravelsBlock travelsBlock) {
		super(activity);
		this.activity = activity;
		this.travelsBlock = travelsBlock;
		
		init();
	}
	
	/**
	 * Layout-inflation constructor; it runs the same init but does not set activity or
	 * travelsBlock.
	 */
	public MyTravelsComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}

	/**
	 * Initialisation du composant
	 */
	private void init() {
		// Inflating with this as root attaches the layout to the component, so v is the component
		// itself.
		View v = inflate(getContext(), R.layout.layout_component_my_travels, this);
		
		this.textviewTravel = (TypefacedTextView) v.findViewById(R.id.textviewTravel);
		this.textviewPassengers = (TypefacedTextView) v.findViewById(R.id.textviewPassengers);
		this.buttonBookingDetails = (TypefacedButton) v.findViewById(R.id.buttonBookingDetails);
		
		AccessibilityUtils.disableAccessibility(buttonBookingDetails);

        findViewById(R.id.buttonComponentMyTravelsMBillets).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	mBilletsClickListener();
            }
        });

        buttonBookingDetails.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	detailsClickListener();
            }
        });
	}

	/**
	 * Chooses one destination in priority order: balance payment, seat map, traveller info, then
	 * m-billets. Only the first branch whose condition holds runs.
	 */
	private void mBilletsClickListener() {
		
		if (booking == null) {
			DialogUtils.showDialogError(activity, new ErrorEntity("Erreur", "Une erreur est survenue. Pour tout voyage à venir, nous vous invitons à contacter le Service Clients."));
		}
		else {
			// Both values are epoch milliseconds, so the BAA test below is a plain numeric
			// comparison against now in the France time zone.
			long currentDate = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
			long baaGo = reservation.getAller().getDateBAA();
				
			// Affichage éventuel de la popup
			MessageToDisplay message = booking.getMessageToDisplays(activity, EnumMessageToDisplayType.MBILLET, 1);
			
			if (booking.getHasNegativeBalance()) {
				
				// Affichage optionnel du message
				if (message != null) {
					// With a message, payment opens only from the dialog's click callback; without
					// one it opens at once.
					message.displayCancellable(activity, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openPaymentAfterSellActivity(booking, reservation);
						}
					});
				}
				else {
					openPaymentAfterSellActivity(booking, reservation);
				}
			}
			
			// L'ecran de paiement apparait en priorité
			else if (!TrajetUtils.areSeatsDefined(reservation) && !TrajetUtils.isInBaaState(reservation)) {
				// openSeatMap takes no argument, so the block must receive the booking id first or
				// it would open the map for a stale booking.
				travelsBlock.setIdBooking(idBooking);
				travelsBlock.openSeatMap();
			}

			else if ((baaGo > currentDate) && (!reservation.isFullyPersonalised())) {
				
				//affichage du message optionnellement
				if (message != null) {
					message.displayCancellable(activity, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							travelsBlock.openTravelersInfosActivity(activity, null, booking, reservation);
						}
					});
				}
				else {
					// Reached when the outbound BAA date is still ahead and not every traveller is
					// personalised; the second argument is passed as null.
					travelsBlock.openTravelersInfosActivity(activity, null, booking, reservation);
				}				
			} 
			else { // date du baa passée ou voyageurs déjà personnalisés
							
				//affichage du message optionnellement
				if (message != null) {
					// Reached when the BAA date has passed or travellers are already personalised.
					// Here the message uses display rather than displayCancellable.
					message.display(activity, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openMBilletActivity();
						}
					});
				}
				else {
					openMBilletActivity();				
				}				
			}
		}
	}

	/**
	 * Same first two tiers as the m-billets button; otherwise it opens the reservation details.
	 */
	private void detailsClickListener() {
		
		if (booking == null) {
			DialogUtils.showDialogError(activity, new ErrorEntity("Erreur", "Une erreur est survenue. Pour tout voyage à venir, nous vous invitons à contacter le Service Clients."));
		}
		else {
			// Affichage éventuel de la popup
			MessageToDisplay message = booking.getMessageToDisplays(activity, EnumMessageToDisplayType.DETAIL, 1);
			
			if (booking.getHasNegativeBalance()) {

				// affichage optionnel du message
				if (message != null) {
					message.displayCancellable(activity, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openPaymentAfterSellActivity(booking, reservation);
						}
					});
				}
				else {
					openPaymentAfterSellActivity(booking, reservation);
				}
			}
			// L'ecran de paiement apparait en priorité
			else if (!TrajetUtils.areSeatsDefined(reservation) && !TrajetUtils.isInBaaState(reservation)) {
				travelsBlock.setIdBooking(idBooking);
				travelsBlock.openSeatMap();
			}
			else {
				// affichage optionnel du message
				if (message != null) {
					message.display(activity, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openMyReservationActivity();
						}
					});

				}
				else {
					openMyReservationActivity();
				}
			}
		}
	}

	/**
	 * If the outbound leg is null, nothing is filled or stored, and booking stays null so both
	 * buttons show the error dialog.
	 */
	public void addInfos(Reservation reservation) {
		Trajet trajet = reservation.getAller();
		
		if (trajet != null) {
			// on sauve l'id du booking
			idBooking = trajet.getIdBooking();
			
			((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelsDossier)).setText("Dossier : " + idBooking);
			
			// Builds the bracketed breakdown, e.g. 2 adults and 1 child give " (2xAdultes,
			// 1xEnfant)" and the text "3 passagers (2xAdultes, 1xEnfant)". The comma appears only
			// when both counts are positive.
			String adulteEnfant = " (";
			int adulte = reservation.getNbAdults();
			int enfant = reservation.getNbKids();
			
	
			if (adulte > 1) {
				adulteEnfant += adulte + "xAdultes";
			}
			
			if (adulte == 1) {
				adulteEnfant += "1xAdulte";
			}

			if ((adulte > 0) && (enfant > 0)) {
				adulteEnfant += ", ";
			}
			
			if (enfant > 1) {
				adulteEnfant += enfant + "xEnfants";				
			}
			
			if (enfant == 1) {
				adulteEnfant += "1xEnfant";				
			}
			
			adulteEnfant += ")";
			
			int nbPassagers = adulte + enfant;
			String passagers = (nbPassagers > 1) ? " passagers" : " passager";
			textviewPassengers.setText(nbPassagers + passagers + adulteEnfant);
			// Replacing "x" turns "2xAdultes" into "2 Adultes" so a screen reader speaks the
			// counts as words.
			String contentDescription = getResources().getString(R.string.accessibility_nbr_passengers, (adulte+enfant), adulteEnfant.replace("x", " "));
			textviewPassengers.setContentDescription(contentDescription);
	
			// affichage des infos de date
			if (reservation.isAllerRetour()) {
				allerRetour(reservation.getAller(), reservation.getRetour());
			}
			else {
				allerSimple(reservation.getAller());
			}
			
			// Loaded from the local store by booking id; a null result makes both buttons show the
			// error dialog.
			booking = BookingProcessor.get(activity, idBooking);
			this.reservation = reservation;
			
			// Uses the same condition as the seat-map branch of both click handlers, so the
			// warning shows exactly when a click would open the seat map.
			findViewById(R.id.linearLayoutWarningNoSeat).setVisibility(
					(!TrajetUtils.areSeatsDefined(reservation)
							&& !TrajetUtils.isInBaaState(reservation))
							? View.VISIBLE
							: View.GONE);
		}
	}
	
	/**
	 * One-way layout: hides both round-trip rows and shows the single date row.
	 */
	private void allerSimple(Trajet trajet) {
		findViewById(R.id.linearLayoutComponentMyTravelsAller).setVisibility(View.GONE);
		findViewById(R.id.linearLayoutComponentMyTravelsAllerRetour).setVisibility(View.GONE);
		findViewById(R.id.linearLayoutComponentMyTravelsAllerSimple).setVisibility(View.VISIBLE);

		setDate((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelsDateAllerSimple), trajet.getDateDepart());
		setTrajetInfos(trajet);
	}
	
	/**
	 * Picks the route to show by comparing now with each leg's arrival: before or at outbound
	 * arrival it shows the outbound route, after it the return route.
	 */
	private void allerRetour(Trajet trajetAller, Trajet trajetRetour) {
		Calendar dateArriveAller = DateUtils.dateToCalendar(new Date(trajetAller.getDateArrivee()));	
		int compareArriveAller = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).compareTo(dateArriveAller);
		
		Calendar dateArriveRetour = DateUtils.dateToCalendar(new Date(trajetRetour.getDateArrivee()));
		int compareArriveRetour = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).compareTo(dateArriveRetour);

		if (compareArriveAller <= 0) {
			setTrajetInfos(trajetAller);
		}
		else if (compareArriveAller > 0) {
			setTrajetInfos(trajetRetour);
		}

		// The outbound date row is hidden only between outbound arrival and return arrival. Before
		// that, or once the return has arrived, the outbound date is shown. The return date is
		// always set.
		if ((compareArriveAller > 0) && (compareArriveRetour < 0)) {
			findViewById(R.id.linearLayoutComponentMyTravelsAller).setVisibility(View.GONE);
		} else {
			setDate((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelsDateAller), trajetAller.getDateDepart());
		}
		setDate((TypefacedTextView) findViewById(R.id.textViewComponentMyTravelsDateRetour), trajetRetour.getDateDepart());
	}
	
	private void setTrajetInfos(Trajet trajet) {
		// Stations are upper-cased and split over two lines, departure then "   >" and arrival.
		textviewTravel.setText(trajet.getGareDepart().toUpperCase() + " >\n" + trajet.getGareArrivee().toUpperCase());
		textviewTravel.setContentDescription(
				getResources().getString(
						R.string.accessibility_travel_direction, 
						trajet.getGareDepart().toUpperCase(),
						trajet.getGareArrivee().toUpperCase())
				);
	}
	
	/**
	 * Formats epoch milliseconds in the France time zone as day/month/year, a comma, and an hour
	 * such as 14h30.
	 */
	private void setDate(TypefacedTextView textView, Long time) {
		Calendar date = DateUtils.dateToCalendar(new Date(time));


		date.setTimeZone(DateUtils.TIME_ZONE_FRANCE);

		String jour = DateUtils.calendarToString(date, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE);
		String heure = DateUtils.calendarToString(date, "HH'h'mm", DateUtils.TIME_ZONE_FRANCE);
		
		textView.setText(jour + ", " + heure);
	}
	
	private void openMyReservationActivity() {
		Intent intent = new Intent(activity, MyReservationActivity.class);

		// Both detail screens receive the booking id under the same "extra_id_booking" key.
		intent.putExtra("extra_id_booking", idBooking);
		
		ActivityAnimationUtils.start(activity, intent);
	}

	private void openMBilletActivity() {		
		Intent intent = new Intent(activity, MyMBilletsActivity.class);
		
		intent.putExtra("extra_id_booking", idBooking);
		
		ActivityAnimationUtils.start(activity, intent);
	}
	
	/**
	 * Ouvre le paiement du solde dû, la recherche étant marquée comme après-vente
	 * @param booking
	 * @param reservation
	 */
	private void openPaymentAfterSellActivity(Booking booking, Reservation reservation) {
		Intent intent = new Intent(activity, PaymentAfterSellBalanceDueActivity.class);

		// The constructor gets true and otherwise empty or zero values; the setters below supply
		// the after-sale data.
		ReservationSearch reservationSearch = new ReservationSearch(true, null, null, null, null, 0, 0, 0, 0, 0, 0);

		reservationSearch.setRoundTrip(reservation.isAllerRetour());
		reservationSearch.setAfterSell(true);
		// The booking id serves as the record locator, and the email comes from the outbound leg.
		reservationSearch.setRecordLocator(idBooking);
		reservationSearch.setEmailAssociateDV(reservation.getAller().getEmail());
		// The amount to pay comes from the locally stored booking, not from the reservation.
		reservationSearch.setBalanceDue(booking.getBookingSum().getBalanceDue());
		
		intent.putExtra("extra_reservation_search", reservationSearch);
		
		ActivityAnimationUtils.start(activity, intent);
	}
}
