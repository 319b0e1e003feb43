/*
 * Shows the user's next trip in one block: whether the block appears, the file number, the
 * passenger counts, the route, the dates and what a tap on it does. The constructor inflates the
 * layout and attaches it, then init hides sections according to the number of reservations, and
 * addInfos fills the views from a Reservation and the Booking found by its booking id. A tap goes
 * to tryToOpenMyReservationActivity when seats are defined or the reservation passes
 * TrajetUtils.isInBaaState. Otherwise it starts an anonymous logon task, and loadView receives the
 * result and opens the seat map. The reservation and the pending task are fields shared by these
 * steps.
 */
package fr.valretro.block;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.fragment.MBilletsFragment;
import fr.valretro.fragment.NavigationDrawerFragment;
import fr.valretro.library.typefaced.TypefacedTextView;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.Trajet;
import fr.valretro.rest.asynctask.AsyncTaskLogOnAnonymous;
import fr.valretro.utility.ActivityUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.TrajetUtils;
import fr.valretro.view.ProgressBarView;

import java.util.Calendar;

public class MyNextTravelBlock extends GenericBlock implements ListenerContentWebService {
	
	// Callback de l'activité
	private NavigationDrawerFragment.NavigationDrawerCallbacks activityCallback;
	
	private Activity activity;
	
	private TypefacedTextView textviewTravel;
	
	// Message d'attente
	private ProgressBarView progressBarView;
	
	/**
	 * Set by addInfos and read again by loadView when the seat map opens, so addInfos must have
	 * run with a non-null reservation before a tap can start the logon.
	 */
	private Reservation reservation;
	
	/**
	 * Holds a value only while a logon request is pending; loadView handles data only when this is
	 * set, then clears it.
	 */
	private AsyncTaskLogOnAnonymous asyncTaskLogOnAnonymous;
	
	public MyNextTravelBlock(Activity activity, LinearLayout layoutParent, ProgressBarView progressBarView){
		super(activity, layoutParent, R.layout.layout_block_my_next_travel);
		
		this.activity          = activity;
		this.progressBarView   = progressBarView;
		// The cast requires the hosting activity to implement NavigationDrawerCallbacks, or
		// construction fails with a ClassCastException.
		this.activityCallback  = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
		
		// The block is attached to the parent layout as soon as it is built, before init or
		// addInfos have filled it.
		addBlockInParentLayout();
	}
	
	@Override
	public void init(Object data){
		// The data must be an Integer count of reservations; null or another type throws here.
		int nbReservations = (Integer) data;
		
		// textview trajets
		textviewTravel = (TypefacedTextView) findViewById(R.id.textviewTravel);
		
		// aucun voyage
		if(nbReservations == 0){
			// With no reservation the whole block is hidden.
			findViewById(R.id.linearLayoutBlockNextTravelGeneral).setVisibility(View.GONE);
		}
		// un seul voyage
		else if(nbReservations < 2){
			// Any count below 2 other than zero, such as 1, hides only the section that links to
			// the full list of travels.
			findViewById(R.id.linearLayoutBlockMyNextTravelMyTravels).setVisibility(View.GONE);
		}
		// plusieurs voyages
		else{
			// With two or more reservations the button asks the activity to show MBilletsFragment.
			findViewById(R.id.buttonBlockMyNextTravelMyTravels).setOnClickListener(new View.OnClickListener(){
				
				@Override
				public void onClick(View v){
					activityCallback.showNewFragment(MBilletsFragment.class);
				}
			});
		}
	}
	
	/**
	 * Ajout informations voyage
	 * 
	 * @param reservation
	 *            the reservation
	 */
	public void addInfos(Reservation reservation){
		this.reservation = reservation;
		
		// Without an outbound leg the block is hidden and no click listener is set.
		if(reservation == null || reservation.getAller() == null){
			findViewById(R.id.linearLayoutBlockNextTravelGeneral).setVisibility(View.GONE);
		}
		else{
			Trajet trajet = reservation.getAller();
			String idBooking = trajet.getIdBooking();
			
			// numéro dossier
			TypefacedTextView textViewBlockMyNextTravelDossier = (TypefacedTextView) findViewById(R.id.textViewBlockMyNextTravelDossier);
			textViewBlockMyNextTravelDossier.setText("Dossier : " + idBooking);
			
			// selection des passagers
			Booking booking = BookingProcessor.get(context, idBooking);
			
			// Passenger counts come from the first leg of the booking found by id, so that booking
			// and its leg list must exist.
			int adulte = booking.getListBookingTrajet().get(0).getNbAdultes();
			int enfant = booking.getListBookingTrajet().get(0).getNbEnfants();
			
			// Builds the detail in brackets: 2 adults and 1 child give " (2xAdultes, 1xEnfant)", 1
			// adult alone gives " (1xAdulte)", and zero of both gives " ()".
			String adulteEnfant = " (";
			
			if(adulte > 1){
				adulteEnfant += adulte + "xAdultes";
			}
			
			if(adulte == 1){
				adulteEnfant += "1xAdulte";
			}
			
			if(adulte > 0 && enfant > 0){
				adulteEnfant += ", ";
			}
			
			if(enfant > 1){
				adulteEnfant += enfant + "xEnfants";
			}
			
			if(enfant == 1){
				adulteEnfant += "1xEnfant";
			}
			
			adulteEnfant += ")";
			
			int nbPassagers = adulte + enfant;
			
			String passagers;
			
			// Only a total above 1 takes the plural, so 0 or 1 gives " passager"; for example 3
			// gives "3 passagers (2xAdultes, 1xEnfant)".
			if(nbPassagers > 1){
				passagers = " passagers";
			}
			else{
				passagers = " passager";
			}
			
			// nombre de passagers
			TypefacedTextView textViewBlockMyNextTravelPassagers = (TypefacedTextView) findViewById(R.id.textViewBlockMyNextTravelPassagers);
			textViewBlockMyNextTravelPassagers.setText(nbPassagers + passagers + adulteEnfant);
			
			// description de l'accessibilité
			String contentDescription = context.getString(R.string.accessibility_nbr_passengers, adulte + enfant, adulteEnfant.replace("x", " "));
			findViewById(R.id.textViewBlockMyNextTravelPassagers).setContentDescription(contentDescription);
			
			if(reservation.isAllerRetour()){
				allerRetour(reservation.getAller(), reservation.getRetour());
			}
			else{
				allerSimple(reservation.getAller());
			}
			
			setNextTravelListener(reservation);
		}
	}
	
	private void setNextTravelListener(final Reservation reservation){
		findViewById(R.id.linearLayoutBlockMyNextTravelContainer).setOnClickListener(
		    new View.OnClickListener(){
			    @Override
			    public void onClick(View v){
				    // Seats are checked with the booking id of the first reservation entry, while
				    // the booking is then loaded with the outbound leg's booking id.
				    if(TrajetUtils.areSeatsDefined(activity, reservation.getReservation().get(0).getIdBooking()) || TrajetUtils.isInBaaState(reservation)){
					    Booking booking = BookingProcessor.get(context, reservation.getAller().getIdBooking());
					    tryToOpenMyReservationActivity(activity, booking, reservation);
					    
				    }
				    else{
					    openSeatMap();
				    }
				    
			    }
		    });
	}
	
	/**
	 * Affichage de l'aller simple
	 * 
	 * @param trajet
	 *            the trajet
	 */
	private void allerSimple(Trajet trajet){
		findViewById(R.id.linearLayoutBlockMyNextTravelAllerRetour).setVisibility(View.GONE);
		findViewById(R.id.linearLayoutBlockMyNextTravelAllerSimple).setVisibility(View.VISIBLE);
		
		setDate((TypefacedTextView) findViewById(R.id.textViewBlockMyNextTravelDateAllerSimple), trajet.getDateDepart());
		
		setTrajetInfos(trajet);
	}
	
	/**
	 * Affichage de l'aller-retour. Affiche uniquement le trajet dont la date est >= à aujourd'hui
	 * 
	 * @param trajetAller
	 *            the trajet_aller
	 * @param trajetRetour
	 *            the trajet_retour
	 */
	private void allerRetour(Trajet trajetAller, Trajet trajetRetour){
		// compareTo gives a value of zero or below while the current time in the France zone has
		// not passed the outbound arrival.
		Calendar dateArriveAller = DateUtils.dateToCalendar(new java.util.Date(trajetAller.getDateArrivee()));
		int compareArriveAller = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).compareTo(dateArriveAller);
		
		Calendar dateArriveRetour = DateUtils.dateToCalendar(new java.util.Date(trajetRetour.getDateArrivee()));
		int compareArriveRetour = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).compareTo(dateArriveRetour);
		
		// aller >= aujourd'hui
		if(compareArriveAller <= 0){
			// The route shows the outbound leg until it has arrived, then the return leg.
			setTrajetInfos(trajetAller);
		}
		// aller < aujourd'hui
		else if(compareArriveAller > 0){
			setTrajetInfos(trajetRetour);
		}
		
		// aller < aujourd'hui et retour > aujourd'hui
		if(compareArriveAller > 0 && compareArriveRetour < 0){
			findViewById(R.id.linearLayoutBlockMyNextTravelAller).setVisibility(View.GONE);
		}
		// affiche la date de départ de l'aller
		else{
			setDate((TypefacedTextView) findViewById(R.id.textViewBlockMyNextTravelDateAller), trajetAller.getDateDepart());
		}
		
		// affiche la date de départ du retour
		setDate((TypefacedTextView) findViewById(R.id.textViewBlockMyNextTravelDateRetour), trajetRetour.getDateDepart());
	}
	
	private void setTrajetInfos(Trajet trajet){
		// Station names are upper-cased and split over two lines as "DEPART >" then "ARRIVEE".
		textviewTravel.setText(trajet.getGareDepart().toUpperCase() + " >\n" + trajet.getGareArrivee().toUpperCase());
		textviewTravel.setContentDescription(context.getString(R.string.accessibility_travel_direction, trajet.getGareDepart().toUpperCase(), trajet.getGareArrivee().toUpperCase()));
	}
	
	/**
	 * Défini la date de voyage avec un formattage : 'dd/MM/yyyy, HH'h'mm'
	 * 
	 * @param textView
	 *            the text_view
	 * @param time
	 *            the time
	 */
	private void setDate(TypefacedTextView textView, Long time){
		// A null time throws when unboxed; the France zone makes the text independent of the
		// device's zone.
		Calendar date = DateUtils.dateToCalendar(new java.util.Date(time));
		date.setTimeZone(DateUtils.TIME_ZONE_FRANCE);
		
		String jour = DateUtils.calendarToString(date, "dd/MM/yyyy", DateUtils.TIME_ZONE_FRANCE);
		String heure = DateUtils.calendarToString(date, "HH'h'mm", DateUtils.TIME_ZONE_FRANCE);
		
		textView.setText(jour + ", " + heure);
	}
	
	/**
	 * Ouverture du choix des sièges
	 */
	private void openSeatMap(){
		// The progress bar stays visible until loadView hides it on success or failure.
		progressBarView.setVisibility(View.VISIBLE);
		
		// connexion anonyme avant l'ouverture du plan de salle
		asyncTaskLogOnAnonymous = new AsyncTaskLogOnAnonymous(activity, this);
		asyncTaskLogOnAnonymous.execute();
	}
	
	@Override
	public void loadView(Object data){
		// retour de asyncTaskLogOnAnonymous : ouverture du plan de salle ou affichage de l'erreur
		if(asyncTaskLogOnAnonymous != null){
			// The data is the signature token; null means the logon failed and the error is read
			// from the task.
			String signatureToken = (String) data;
			
			if(signatureToken != null){
				progressBarView.setVisibility(View.GONE);
				
				// The search is built from the stored reservation, marked as after-sale, and
				// carries the outbound seat placements, plus the return ones only when hasRetour
				// is true.
				ReservationSearch reservationSearch = new ReservationSearch(reservation);
				reservationSearch.setAfterSell(true);
				reservationSearch.setSignatureToken(signatureToken);
				reservationSearch.setListSeatPlacementGo(TrajetUtils.getSeatPlacements(reservation.getAller()));
				
				if(reservation.hasRetour()){
					reservationSearch.setListSeatPlacementReturn(TrajetUtils.getSeatPlacements(reservation.getRetour()));
				}
				
				ActivityUtils.openSeatMapActivity(activity, reservationSearch);
			}
			else{
				progressBarView.setVisibility(View.GONE);
				
				DialogUtils.showDialogError(context, asyncTaskLogOnAnonymous.getError());
			}
			
			// Clearing the task makes later loadView calls with no pending logon do nothing.
			asyncTaskLogOnAnonymous = null;
		}
	}
}
