/*
 * Shows the next leg of a reservation in a block: train number, departure time, platform, delay,
 * one row per ticket, and a countdown message in four text views supplied by the caller. init
 * picks the outbound leg while its delayed departure is still ahead, otherwise the return leg of a
 * round trip, and wires the m-ticket button. That button routes by booking state to payment,
 * traveller info, the m-ticket screen, or an anonymous logon that ends in the seat map. While
 * resumed within 30 minutes of departure, a Handler polls the live booking info every minute, and
 * loadView takes both async results, stores delay and platform in the database and refreshes the
 * countdown.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.MyMBilletsActivity;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.enumeration.EnumMessageToDisplayType;
import fr.valretro.library.typefaced.TypefacedTextView;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.GetGEMBookingInfoDTO;
import fr.valretro.model.dto.JourneyStationsInfoDTO;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.MessageToDisplay;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.Trajet;
import fr.valretro.rest.asynctask.AsyncTaskGetGemBookingInfo;
import fr.valretro.rest.asynctask.AsyncTaskLogOnAnonymous;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.ActivityUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.TrajetUtils;
import fr.valretro.view.ProgressBarView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyNextTrainBlock extends GenericBlock implements ListenerContentWebService {

	public static final String TAG = MyNextTrainBlock.class.getSimpleName();

	private Reservation reservation;
	private Trajet trajet;
	private boolean isReturn;
	/**
	 * Delay in minutes used by the countdown; only loadView writes it, so it stays 0 until the
	 * first poll answers, even if the stored leg already has a delay.
	 */
	private long retard = 0;
	private String rails = "";
	/**
	 * Set by addInfos; it is the key for the booking lookup, the poll, the seat map reservation
	 * and the m-ticket intent extra, and stays null until init picks a leg.
	 */
	private String idBooking;
	private Handler handler;
	private Runnable refreshTimer;
	private Activity activity;

	private ProgressBarView progressBarView;
	/**
	 * Non-null only while an anonymous logon is pending; loadView relies on this to tell a logon
	 * result from a poll result.
	 */
	private AsyncTaskLogOnAnonymous asyncTaskLogOnAnonymous;

	/**
	 * setLayoutToyText writes to these whenever trajet is set, so they are expected to be supplied
	 * through setLayoutToy before a poll result arrives.
	 */
	private TextView textViewLight1;
	private TextView textViewGras1;
	private TextView textViewLight2;
	private TextView textViewGras2;

	public MyNextTrainBlock(Activity activity, LinearLayout layoutParent, ProgressBarView progressBarView) {
		super(activity, layoutParent, R.layout.layout_block_my_next_train);
		this.activity = activity;
		this.progressBarView = progressBarView;
		addBlockInParentLayout();
		// Only prepares the poll runnable; nothing runs until onResume posts it.
		setupTimer();
	}

	@Override
	public void init(Object object) {
		// A null argument leaves the block empty and the m-ticket button unwired.
		if (object != null) {
			reservation = (Reservation)object;
			if (reservation.getAller() != null) {

				Calendar today = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
				// Compared in seconds: departure plus 1 s plus the delay in minutes times 60,
				// against now. Example: departure 10:00:00 with a 5-minute delay keeps the
				// outbound leg while now is before 10:05:01.
				if ((reservation.getAller().getDateDepart() / 1000) + 1 + (reservation.getAller().getRetard() * 60) > (today.getTimeInMillis() / 1000)) {
					this.trajet = reservation.getAller();
					addInfos(reservation.getAller());
					addBillets(reservation.getAller().getListBillet());

				} else if (reservation.isAllerRetour()) {
					// If the outbound leg is over and the trip is one-way, trajet stays null: no
					// tickets or countdown are shown, but the button is still wired.
					this.trajet = reservation.getRetour();
					addInfos(reservation.getRetour());
					addBillets(reservation.getRetour().getListBillet());
				}
				this.displayMBillet();
			}
		}
	}

	private void displayMBillet() {
		findViewById(R.id.buttonBlockMyNextTrainMBillets).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the reservation field as it is at click time.
				mBilletsClickListener(reservation);
			}
		});
	}

	public void openSeatMap() {
		// The logon reports its signature token through loadView, which hides this progress bar
		// and opens the seat map.
		progressBarView.setVisibility(View.VISIBLE);
		asyncTaskLogOnAnonymous = new AsyncTaskLogOnAnonymous(context ,MyNextTrainBlock.this);
		asyncTaskLogOnAnonymous.execute();
	}

	private void mBilletsClickListener(final Reservation reservation) {
		// Checks run in this order: no stored booking shows an error; a negative balance leads to
		// payment; assigned seats or the BAA state lead to traveller info (before the BAA date, if
		// not fully personalised) or to the m-ticket screen; anything else starts the seat map
		// flow. If an MBILLET message exists, it is shown first and its button runs the action.
		final Booking booking = BookingProcessor.get(activity, idBooking);

		if (booking == null) {
			DialogUtils.showDialogError(activity, new ErrorEntity("Erreur", "Une erreur est survenue. Pour tout voyage à venir, nous vous invitons à contacter le Service Clients."));
		}
		else {
			MessageToDisplay message = booking.getMessageToDisplays(context, EnumMessageToDisplayType.MBILLET, 1);

			long currentTimestamp=DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
			// Both values are epoch milliseconds; the BAA date of the outbound leg is used even
			// when the return leg is displayed.
			long baaGo=reservation.getAller().getDateBAA();

			//On vérifie si le solde est négatif
			if (booking.getHasNegativeBalance()) {
				if (message != null) {
					message.displayCancellable(activity, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openPaymentAfterSellActivity(activity, booking, reservation);
						}
					});
				}
				else {
					openPaymentAfterSellActivity(activity, booking, reservation);
				}
			}
			else {
				//On vérifie si les places sont affectées ou si on est en BAA ou non
				if (TrajetUtils.areSeatsDefined(reservation) || TrajetUtils.isInBaaState(reservation)) {
					// Si la date actuelle < à la date de BAA dans le cas où le billet est non nominatif, afficher un message
					if (baaGo > currentTimestamp && !reservation.isFullyPersonalised()) {
						if (message != null) {
							message.displayCancellable(activity, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									openTravelersInfosActivity(activity, null, booking, reservation);
								}
							});
						} else {
							openTravelersInfosActivity(activity, null, booking, reservation);
						}
					}
					else {
						if (message != null) {
							message.display(activity, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									tryToOpenMBilletActivty();
								}
							});
						}
						else {
							tryToOpenMBilletActivty();
						}
					}
				} else {
					openSeatMap();
				}
			}
		}
	}

	private void mBillsetsClickListener(final Reservation reservation) {
		Booking booking = BookingProcessor.get(activity, idBooking);
		MessageToDisplay message = booking.getMessageToDisplays(context, EnumMessageToDisplayType.MBILLET, 1);

		long currentTimestamp =DateUtils.timestampLocalToUTC(DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis(), DateUtils.TIME_ZONE_FRANCE);
		long baaGo=DateUtils.timestampLocalToUTC(reservation.getAller().getDateBAA(),DateUtils.TIME_ZONE_FRANCE);

		long timestampResult = currentTimestamp - baaGo;


		// Si le message à afficher existe, afficher le message
		if (message != null) {
			message.display(context, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tryToOpenMBilletActivty();
				}
			});
		}
		else if (TrajetUtils.areSeatsDefined(reservation) || TrajetUtils.isInBaaState(reservation)) {
			tryToOpenMBilletActivty();
		} else {
			openSeatMap();
		}
	}

	private void tryToOpenMBilletActivty() {
		Intent intent = new Intent(activity, MyMBilletsActivity.class);
		// MyMBilletsActivity reads the booking id from this extra key.
		intent.putExtra("extra_id_booking", idBooking);
		ActivityAnimationUtils.start(activity, intent);
	}

	private void addInfos(Trajet trajet) {
		// idBooking and isReturn set here are what the poll and loadView's database update later
		// use.
		idBooking = trajet.getIdBooking();
		isReturn = trajet.isRetour();
		setNumero(trajet.getNumeroTrain());
		setDepart(trajet.getDateDepart());
		setVoie(trajet.getRails());
		// A negative stored delay leaves the delay label as the layout defines it.
		if(trajet.getRetard()>=0){
			setRetard(trajet.getRetard());
		}
		((TypefacedTextView) findViewById(R.id.textViewBlockMyNextTrainDeparture)).setText(trajet.getGareDepart().toUpperCase() + " >");
		((TypefacedTextView) findViewById(R.id.textViewBlockMyNextTrainArrival)).setText(trajet.getGareArrivee().toUpperCase());

	}

	public void setNumero(int id){
		// Hides the placeholder image, darkens the box and shows the value at size 25; setDepart
		// and setVoie follow the same pattern.
		findViewById(R.id.imageViewBlockMyNextTrainNumero).setVisibility(View.GONE);
		findViewById(R.id.linearLayoutBlockMyNextTrainNumero).setBackgroundResource(R.color.GrayDark);
		TextView textView = (TextView)findViewById(R.id.textViewBlockMyNextTrainNumero);
		textView.setTextSize(25);
		textView.setText(id + "");
	}

	public void setDepart(long dateDepart){
		findViewById(R.id.imageViewBlockMyNextTrainDepart).setVisibility(View.GONE);
		findViewById(R.id.linearLayoutBlockMyNextTrainDepart).setBackgroundResource(R.color.GrayDark);
		// Epoch ms formatted in the France time zone, e.g. a 14:05 departure shows "14h05".
		String text = DateUtils.dateToString(new Date(dateDepart), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE);
		TextView textView = (TextView)findViewById(R.id.textViewBlockMyNextTrainDepart);
		textView.setTextSize(25);
		textView.setText(text);
	}

	private void setVoie(String voie){
		// A null or empty platform leaves the current display untouched, so a poll without a
		// platform does not clear one shown earlier.
		if(voie != null && !voie.equals("")){
			findViewById(R.id.imageViewBlockMyNextTrainVoie).setVisibility(View.GONE);
			findViewById(R.id.linearLayoutBlockMyNextTrainVoie).setBackgroundResource(R.color.GrayDark);
			TextView textView = (TextView)findViewById(R.id.textViewBlockMyNextTrainVoie);
			textView.setTextSize(25);
			textView.setText(voie);
		}
	}

	public void setRetard(long retard){
		TextView view = (TextView)findViewById(R.id.textViewBlockMyNextTrainDepartRetard);

		// Zero or less hides the label.
		if (retard > 0) {
			view.setVisibility(View.VISIBLE);
			view.setText("+ retard " + retard + "min");
		}
		else {
			view.setVisibility(View.GONE);
		}
	}

	private void addBillets(List<Billet> billets) {
		// Rows are appended, so each call adds to the rows already in the container.
		LinearLayout container = (LinearLayout)findViewById(R.id.linearLayoutBlockMyNextTrainContainer);
		for(Billet billet : billets){
			MyNextTrainComponent component = new MyNextTrainComponent(context);
			component.setBillet(billet);
			container.addView(component);
		}
	}

	public void setLayoutToy(TextView textViewLight1, TextView textViewGras1,TextView textViewLight2, TextView textViewGras2){
		this.textViewLight1=textViewLight1;
		this.textViewGras1=textViewGras1;
		this.textViewLight2=textViewLight2;
		this.textViewGras2=textViewGras2;
		// Renders at once, so the message is filled even before the first poll.
		setLayoutToyText();

	}

	private void setLayoutToyText(){
		if (trajet == null) {
			return;
		}
		Calendar today = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE);
		// Seconds until the delayed departure. Example: departure 10:00, retard 0, now 09:45 gives
		// 900 s, i.e. 15 minutes, which selects the 10–20 minute message.
		long timeToDeparture=trajet.getDateDepart()/1000+retard*60-today.getTimeInMillis()/1000;

		// Any known delay replaces the countdown with the delay message.
		if(retard>0){//Le voyage est retardé
			textViewLight1.setVisibility(View.VISIBLE);
			textViewLight1.setText("Votre valreTro");
			textViewGras1.setVisibility(View.GONE);

			textViewLight2.setVisibility(View.VISIBLE);
			textViewLight2.setText("présente un retard au départ.");
			textViewGras2.setVisibility(View.GONE);
		}
		else{
			// Once departure has passed, the views keep whatever text they last had.
			if(timeToDeparture>0){

				// Integer division truncates: 20 min 59 s gives 20, which fails the strict >20
				// test and falls into the next branch.
				long minutes=timeToDeparture/60;

				if(minutes>20){ //Le voyage est dans plus de 20min
					textViewLight1.setVisibility(View.VISIBLE);
					textViewLight1.setText("Votre valreTro");
					textViewGras1.setVisibility(View.GONE);

					textViewLight2.setVisibility(View.VISIBLE);
					textViewLight2.setText("part dans ");

					textViewGras2.setVisibility(View.VISIBLE);
					textViewGras2.setText(minutes +"mn");
				}
				else if(minutes>10){ //entre 10 et 20 minutes avant le départ

					textViewLight1.setVisibility(View.VISIBLE);
					textViewLight1.setText("Votre valreTro part bientôt,");
					textViewGras1.setVisibility(View.GONE);

					textViewLight2.setVisibility(View.VISIBLE);
					textViewLight2.setText("rendez-vous à l’accueil embarquement.");
					textViewGras2.setVisibility(View.GONE);

				}
				else if(minutes>5){ //entre 5 et 10 minutes avant le départ

					textViewLight1.setVisibility(View.GONE);
					textViewGras1.setVisibility(View.VISIBLE);
					textViewGras1.setText("Attention,");

					textViewLight2.setVisibility(View.VISIBLE);
					textViewLight2.setText("plus que quelques minutes avant le départ !");
					textViewGras2.setVisibility(View.GONE);
				}
				else{  //moins de 5 minutes avant le départ

					textViewLight1.setVisibility(View.GONE);
					textViewGras1.setVisibility(View.VISIBLE);
					textViewGras1.setText("Attention,");

					textViewLight2.setVisibility(View.VISIBLE);
					textViewLight2.setText("votre valreTro va partir.");
					textViewGras2.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void loadView(Object object) {

			// With a logon pending, any non-DTO result is taken as the signature string; a null
			// one means the logon failed.
			if (asyncTaskLogOnAnonymous != null && !(object instanceof GetGEMBookingInfoDTO)) {
				String signature = (String) object;
				if (signature != null) {
					progressBarView.setVisibility(View.GONE);
					// Rebuilt from the stored booking id, so the seat map uses stored data rather
					// than the reservation passed to init.
					Reservation reservation = new Reservation(activity, idBooking);

					ReservationSearch reservationSearch = new ReservationSearch(reservation);
					reservationSearch.setAfterSell(true);
					reservationSearch.setSignatureToken(signature);
					reservationSearch.setListSeatPlacementGo(TrajetUtils.getSeatPlacements(reservation.getAller()));

					if (reservation.hasRetour()) {
						// Return seats are only added for bookings that have a return leg.
						reservationSearch.setListSeatPlacementReturn(TrajetUtils.getSeatPlacements(reservation.getRetour()));
					}

					ActivityUtils.openSeatMapActivity(activity, reservationSearch);
				} else {
					progressBarView.setVisibility(View.GONE);
					DialogUtils.showDialogError(context, asyncTaskLogOnAnonymous.getError());
				}
				// Clearing it sends every later result to the poll branch.
				asyncTaskLogOnAnonymous = null;
			}
			else {

				GetGEMBookingInfoDTO dto = (GetGEMBookingInfoDTO)object;
				// A null poll result skips the update but still refreshes the countdown below.
				if (dto != null) {
					List<JourneyStationsInfoDTO> journeyStationsInfoDTOs = dto.getJourneyStationsInfo();
					// At least two station entries are required; only the first one, the departure
					// station, is read.
					if (journeyStationsInfoDTOs != null && journeyStationsInfoDTOs.size() >= 2) {
						JourneyStationsInfoDTO journeyStationsInfoDTO = journeyStationsInfoDTOs.get(0);
						if (journeyStationsInfoDTO != null) {
							// Retard
							if (journeyStationsInfoDTO.getDelayedTimeInMinutes() != null) {
								this.retard = journeyStationsInfoDTO.getDelayedTimeInMinutes();
								setRetard(retard);
							}

							// VOIE
							this.rails = journeyStationsInfoDTO.getRails();
							setVoie(journeyStationsInfoDTO.getRails());

							// On update le trajet en base
							this.trajet = TrajetProcessor.get(context, idBooking, isReturn);
							trajet.setRetard(this.retard);
							trajet.setRails(this.rails);
							TrajetProcessor.updateData(context, trajet);
						}
					}
				}

				setLayoutToyText();
			}
	}

	private void setupTimer() {
		// The Handler is bound to the thread that builds the block, so polls and UI updates are
		// queued there.
		handler = new Handler();
		refreshTimer = new Runnable() {

			@Override
			public void run() {
				// When offline, the request is skipped but the next run is still scheduled, so
				// polling resumes when the connection returns.
				if (ConnectionUtils.isConnected(context)) {
					AsyncTaskGetGemBookingInfo asyncTaskGetGemBookingInfo = new AsyncTaskGetGemBookingInfo(context , MyNextTrainBlock.this);
					asyncTaskGetGemBookingInfo.execute(idBooking, isReturn + "");
				}
				// Rafraîchissement toutes les minutes
				handler.postDelayed(refreshTimer, 60000L);
			}
		};
	}

	public void onResume() {
		// Removes any queued run first, so repeated resumes do not stack two poll loops.
		onPause();
		// Le rafraîchissement ne démarre qu'à 30 minutes ou moins du départ
		if (handler != null && reservation.getAller().getDateDepart() - DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis() <= 1800000L) {
			// Reached when the outbound departure is at most 1,800,000 ms (30 minutes) away or
			// already past; the window uses the outbound leg even when the return leg is shown.
			Log.d(TAG, "Timer on : " + ( reservation.getAller().getDateDepart() - DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis()));
			handler.post(refreshTimer);
		}
	}

	public void onPause() {
		if (handler != null) {
			// Stops the minute loop; removing when nothing is queued has no effect.
			handler.removeCallbacks(refreshTimer);
		}
	}
}
