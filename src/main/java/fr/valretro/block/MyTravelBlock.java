/*
 * Displays a booked trip in an Android layout block: one component per leg, a fee breakdown, the
 * total price and buttons for ticket exchange, option change and mobile tickets. The exchange and
 * options buttons both re-fetch the booking through AsyncTaskGetBookingByDv. fromMyTravelBillet
 * records which button started the fetch, so the result goes to clickOnEchange or
 * clickOnChangeOptions. The exchange path opens ChangeReservationActivity, either directly or
 * through a modal that lets the user pick a leg. The options path builds a ReservationSearch,
 * requests a signature token with AsyncTaskLogOnAnonymous, fetches soldable SSRs with
 * AsyncTaskGetSSRForBooking and then opens ChangeOptionsActivity. All three tasks report through
 * the single loadView callback, which tells them apart by which task field is still non-null.
 */
package fr.valretro.block;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.ChangeOptionsActivity;
import fr.valretro.activity.ChangeReservationActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.app.ApplicationContext;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.enumeration.EnumAmbianceProperty;
import fr.valretro.enumeration.EnumFeeCodeType;
import fr.valretro.enumeration.EnumMessageToDisplayType;
import fr.valretro.enumeration.EnumPassengerType;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.enumeration.EnumWindowProperty;
import fr.valretro.library.typefaced.TypefacedButton;
import fr.valretro.library.typefaced.TypefacedTextView;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.SsrByCategoryProcessor;
import fr.valretro.model.dao.StationProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.InfoBilletDTO;
import fr.valretro.model.dto.SSRForBookingDTO;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.dto.SeatPreferenceDTO;
import fr.valretro.model.dto.TrajetDTO;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.Charge;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.MessageToDisplay;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.Service;
import fr.valretro.model.entity.SsrByCategory;
import fr.valretro.model.entity.Trajet;
import fr.valretro.rest.asynctask.AsyncTaskGetBookingByDv;
import fr.valretro.rest.asynctask.AsyncTaskGetSSRForBooking;
import fr.valretro.rest.asynctask.AsyncTaskLogOnAnonymous;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatPriceUtils;
import fr.valretro.utility.ServiceUtils;
import fr.valretro.view.NotationView;
import fr.valretro.view.ProgressBarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements ListenerContentWebService so that this block receives the results of each web task it
 * starts. Every task is created with `this` as its listener, and the block's own fields carry
 * state from one asynchronous step to the next.
 */
public class MyTravelBlock extends GenericBlock implements ListenerContentWebService {

	/**
	 * Une reservation se compose :
	 * - d'un trajet aller
	 * - d'un trajet retour
	 */
	private Reservation reservation;

	/**
	 * Last booking returned by the remote fetch, stored by loadView. initReservationSearch reads
	 * getNumeroDV and getClientInfo from it, so it must be set before either change path builds a
	 * search.
	 */
	private BookingDTO bookingDTO;

	/**
	 * May be supplied through setBooking before init; otherwise init loads it from local storage
	 * by the outbound booking id. It is replaced by the converted DTO after the first successful
	 * fetch.
	 */
	private Booking booking;
	private MyTravelComponent myTravelComponentAller;
	private MyTravelComponent myTravelComponentRetour;
	private DetailsPaiementBlock detailsPaiement;
	/**
	 * The three task fields double as in-flight markers. loadView checks them in declaration order
	 * to decide which task a result belongs to, and each is set back to null once its result is
	 * handled.
	 */
	private AsyncTaskGetBookingByDv asyncTaskGetBookingByDv;
	private AsyncTaskLogOnAnonymous asyncTaskLogOnAnonymous;
	private AsyncTaskGetSSRForBooking asyncTaskGetSSRForBooking;
	/**
	 * Rebuilt by initReservationSearch on every change attempt. The login result later adds its
	 * signature token, and the SSR result adds the soldable SSR lists.
	 */
	private ReservationSearch reservationSearch;
	/**
	 * Stays true until the first non-null fetch result. After that, later successful results no
	 * longer replace booking or rewrite storage, although they are still routed to the click
	 * handlers.
	 */
	private boolean notLoaded = true;
	private Activity activity;
	/**
	 * Set to true by the exchange button and to false by the options button just before
	 * retrieveBooking. It is read when the fetch returns, to choose the follow-up handler.
	 */
	private boolean fromMyTravelBillet = false;

	private ProgressBarView progressBarView;
	/**
	 * When true, init swaps the usual footer for one whose button returns to the home screen.
	 */
	private boolean withBackHomeFooter;
	private ViewHolder viewHolder;
	/**
	 * Sum of every outbound charge amount, which is added to the leg prices for the displayed
	 * total. setFees adds to it rather than assigning it.
	 */
	private double priceFees = 0;

	/**
	 * The block attaches itself to layoutParent immediately. Views are only looked up in init, so
	 * viewHolder stays empty until init runs.
	 */
	public MyTravelBlock(Activity activity, LinearLayout layoutParent, boolean withBackHomeFooter,
			ProgressBarView progressBarView) {
		super(activity, layoutParent, R.layout.layout_block_my_travel);

		this.activity = activity;
		this.withBackHomeFooter = withBackHomeFooter;
		this.progressBarView = progressBarView;

		viewHolder = new ViewHolder();

		addBlockInParentLayout();
	}

	public Booking getBooking() {
		return booking;
	}

	/**
	 * Setting a booking before init stops init from loading one from local storage.
	 */
	public void setBooking(Booking booking) {
		this.booking = booking;
	}

	/**
	 * obj is cast to Reservation, so it must be a Reservation or null. A null reservation, or one
	 * with no outbound tickets, hides the whole block and leaves the buttons without listeners.
	 */
	@Override
	public void init(Object obj) {
		reservation = (Reservation) obj;

		findViews();

		// Looks up the booking locally only when the caller did not provide one and there is an
		// outbound leg to take the id from.
		if (booking == null && reservation != null && reservation.getAller() != null) {
			booking = BookingProcessor.get(activity, reservation.getAller().getIdBooking());
		}

		// The exchange fee comes from the booking when one is known, otherwise from an integer
		// resource. It is inserted as whole euros into the exchange description text.
		int priceExchange = 0;
		if (booking != null) {
			priceExchange = booking.getExchangeFee();
		} else {
			priceExchange = activity.getResources().getInteger(R.integer.PRICE_JOURNEY_EXCHANGE_FEE);
		}
		TextView textViewChangeReservationDescription = (TextView) findViewById(R.id.textViewChangeReservationDescription);
		textViewChangeReservationDescription.setText("L'échange de billet est possible jusqu'à "
				+ "5 heures avant le départ et donne lieu à des frais de " + Integer.toString(priceExchange) + "€ par"
				+ " passager et par trajet.\nCes frais s'ajoutent à une éventuelle différence de prix "
				+ "entre l'ancien et le nouveau billet.\n" + "Les frais d’échange sont offerts pour tout changement "
				+ "de la 2nde classe vers la 1ère classe, pour un voyage pour le même train, le même jour"
				+ " et la même heure.");

		// Same emptiness test as getNbTravelers. When it holds, nothing below runs, so no leg
		// components, prices or click listeners are set up.
		if (reservation == null || reservation.getAller() == null || reservation.getAller().getListBillet() == null
				|| reservation.getAller().getListBillet().size() == 0) {
			findViewById(R.id.layoutBlockMyTravel).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layoutBlockMyTravel).setVisibility(View.VISIBLE);

			// Only in back-home mode is the standard footer hidden and the summary footer shown
			// with its home button wired.
			if (withBackHomeFooter) {
				findViewById(R.id.linearLayoutBlockMyTravelFooter).setVisibility(View.GONE);
				findViewById(R.id.linearLayoutBlockFavoritesTravelersFooterForBookingSummary)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.buttonComponentBackHome).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Retour à l'accueil

						if (activity != null) {

							NotationView.increaseCounterToMax(activity);

							Intent intent = new Intent(activity, MainActivity.class);
							// CLEAR_TASK combined with NEW_TASK starts MainActivity on a fresh
							// task and drops the existing back stack; finish then closes the
							// current screen as well.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("extra_show_main", true);
							intent.putExtra("extra_is_connection_error", false);
							intent.putExtra("extra_is_first_use", false);
							intent.putExtra("extra_is_tuto_launched", true);
							activity.startActivity(intent);
							activity.finish();
						}
					}
				});
			}

			setFees(reservation.getAller());

			LinearLayout layoutParentMyTravel = (LinearLayout) findViewById(R.id.linearLayoutBlockMyTravelContainer);
			double priceAller = 0;
			double priceRetour = 0;
			if (reservation.getAller() != null) {
				myTravelComponentAller = new MyTravelComponent(context);
				layoutParentMyTravel.addView(myTravelComponentAller);
				// Only the outbound component is told whether the ticket is one-way; the return
				// component is never given this flag.
				myTravelComponentAller.setOneWayTicket(!reservation.isAllerRetour());
				// setTrajet both fills the component and returns that leg's price, which feeds the
				// total below.
				priceAller = myTravelComponentAller.setTrajet(reservation.getAller());
				if (reservation.getRetour() != null) {
					myTravelComponentRetour = new MyTravelComponent(context);
					layoutParentMyTravel.addView(myTravelComponentRetour);
					priceRetour = myTravelComponentRetour.setTrajet(reservation.getRetour());
				}

				LinearLayout layoutParentDetailPayment = (LinearLayout) findViewById(
						R.id.linearLayoutBlockDetailPaymentContainer);
				detailsPaiement = new DetailsPaiementBlock(activity, layoutParentDetailPayment);
				// The payment detail block gets its own child container and is keyed on the
				// outbound booking id.
				detailsPaiement.init(reservation.getAller().getIdBooking());

				// Worked example: priceAller 50, priceRetour 45 and priceFees 15 give 110, which
				// is formatted by priceEuro.
				String price = FormatPriceUtils.priceEuro(priceAller + priceRetour + priceFees);
				TypefacedTextView txtPrice = (TypefacedTextView) findViewById(R.id.textViewBlockMyTravelPrice);
				txtPrice.setText(price);

				// The separate total label is hidden from accessibility, and the price view
				// carries the label string plus the price, so a screen reader speaks them as one
				// phrase.
				AccessibilityUtils.disableAccessibility(findViewById(R.id.textviewTotalTTC));
				findViewById(R.id.textViewBlockMyTravelPrice)
						.setContentDescription(context.getString(R.string.princing_total_ttc) + " " + price);
			}

			setClickListeners();
		}
	}

	/**
	 * Recherche les vues et les ajoutent au viewHolder.
	 */
	private void findViews() {
		// Must run before setFees, which dereferences these holder fields.
		viewHolder.linearLayoutFees = (LinearLayout) findViewById(R.id.linearLayoutFees);
		viewHolder.linearLayoutFeeName = (LinearLayout) findViewById(R.id.linearLayoutFeeName);
		viewHolder.linearLayoutFee = (LinearLayout) findViewById(R.id.linearLayoutFee);
		viewHolder.linearLayoutFeePayment = (LinearLayout) findViewById(R.id.linearLayoutFeePayment);
		viewHolder.textViewPriceFee = (TextView) findViewById(R.id.textViewPriceFee);
		viewHolder.textViewPriceFeeName = (TextView) findViewById(R.id.textViewPriceFeeName);
		viewHolder.textViewPriceFeePayment = (TextView) findViewById(R.id.textViewPriceFeePayment);
	}

	/**
	 * Calcul et affiche les détails des différents frais.
	 * 
	 * @param trajet
	 *            Le trajet à partir duquel afficher les détails.
	 */
	private void setFees(Trajet trajet) {
		// Sorts charges into three displayed buckets by fee code, while priceFees takes every
		// charge, including codes outside the three. Example: CHANGE_FEE 15 plus one other code 5
		// adds 20 to priceFees. Only the change-fee row shows 15, and the name and payment rows
		// are hidden.
		double priceOldFee = 0;
		double priceOldNameFee = 0;
		double priceOldFeePayment = 0;
		if (trajet != null && trajet.getListCharges() != null) {
			for (Charge charge : trajet.getListCharges()) {
				// Le prix des frais est calculé dans tous les cas, qu'il soit nul ou non.
				priceFees += charge.getAmount();

				if (charge.getFeeCode().equals(EnumFeeCodeType.CHANGE_FEE.toString())) {
					priceOldFee += charge.getAmount();

				} else if (charge.getFeeCode().equals(EnumFeeCodeType.CHANGE_NAME_FEE.toString())) {
					priceOldNameFee += charge.getAmount();

				} else if (charge.getFeeCode().equals(EnumFeeCodeType.PAYMENT_3_TIMES.toString())) {
					priceOldFeePayment += charge.getAmount();
				}
			}
		}

		// The fee section appears only when at least one bucket is positive. Each row inside it is
		// then hidden on its own when its bucket is zero or less.
		if (priceOldFee > 0 || priceOldNameFee > 0 || priceOldFeePayment > 0) {
			viewHolder.linearLayoutFees.setVisibility(View.VISIBLE);

			if (priceOldFee > 0) {
				viewHolder.textViewPriceFee.setText(FormatPriceUtils.formatDouble(priceOldFee) + "€");
			} else {
				viewHolder.linearLayoutFee.setVisibility(View.GONE);
			}

			if (priceOldNameFee > 0) {
				viewHolder.textViewPriceFeeName.setText(FormatPriceUtils.formatDouble(priceOldNameFee) + "€");
			} else {
				viewHolder.linearLayoutFeeName.setVisibility(View.GONE);
			}

			if (priceOldFeePayment > 0) {
				viewHolder.textViewPriceFeePayment.setText(FormatPriceUtils.formatDouble(priceOldFeePayment) + "€");
			} else {
				viewHolder.linearLayoutFeePayment.setVisibility(View.GONE);
			}
		} else {
			viewHolder.linearLayoutFees.setVisibility(View.GONE);
		}
	}

	/**
	 * Makes the sharing row visible and wires the caller's listener to it; the block itself adds
	 * no behaviour.
	 */
	public void setFacebookClickListener(View.OnClickListener facebookOnClickListener) {
		findViewById(R.id.linearLayoutBlockMyTravelFacebook).setVisibility(View.VISIBLE);

		findViewById(R.id.buttonBlockMyTravelFB).setOnClickListener(facebookOnClickListener);
	}

	/**
	 * Hides the progress bar and then hands the current booking and the given reservation to
	 * tryToOpenMBilletActivity.
	 */
	private void mBilletsClickListener(Reservation reservation) {
		progressBarView.setVisibility(View.GONE);

		tryToOpenMBilletActivity(activity, booking, reservation);
	}

	/**
	 * Only greys the background. The click listener stays attached, so a greyed button still runs
	 * its handler, which shows its own deadline error or message.
	 */
	private void desactivateButton(TypefacedButton button) {
		button.setBackgroundColor(context.getResources().getColor(R.color.GrayHot));
	}

	private void setClickListeners() {
		TypefacedButton buttonBlockMyTravelBillet = (TypefacedButton) findViewById(R.id.buttonBlockMyTravelBillet);
		TypefacedButton buttonBlockMyTravelOptions = (TypefacedButton) findViewById(R.id.buttonBlockMyTravelOptions);
		TypefacedButton buttonBlockMyTravelMBillets = (TypefacedButton) findViewById(R.id.buttonBlockMyTravelMBillets);

		Trajet aller = reservation.getAller();
		Trajet retour = reservation.getRetour();

		// Current time in the France time zone, in milliseconds, compared against the leg dates
		// below.
		long currentDate = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
		// Holds the outbound arrival time. The outbound option message is only looked up while
		// this time is still in the future.
		long dateDepartGo = reservation.getAller().getDateArrivee();
		// Round trips use the return leg's dateBAA, one-way trips the outbound one. Modification
		// stays allowed while that value is not earlier than now; for example, a deadline one hour
		// ahead keeps it true.
		long dateBAA = reservation.isAllerRetour() ? reservation.getRetour().getDateBAA()
				: reservation.getAller().getDateBAA();
		final boolean modificationAllowed = dateBAA >= currentDate;

		// Messages de blocage
		MessageToDisplay msgMbillet = booking != null
				? booking.getMessageToDisplays(activity, EnumMessageToDisplayType.MBILLET, 1) : null;
		final MessageToDisplay msgEchange = booking != null
				? booking.getMessageToDisplays(activity, EnumMessageToDisplayType.ECHANGE, 0) : null;
		MessageToDisplay msgEchangeAller = aller.getMessageToDisplay(activity, EnumMessageToDisplayType.ECHANGE, 0);
		MessageToDisplay msgEchangeRetour = null;
		if (retour != null) {
			msgEchangeRetour = retour.getMessageToDisplay(activity, EnumMessageToDisplayType.ECHANGE, 0);
		}

		MessageToDisplay msgOptions = booking != null
				? booking.getMessageToDisplays(activity, EnumMessageToDisplayType.OPTION, 0) : null;
		MessageToDisplay msgOptionsAller = null;
		if (dateDepartGo > currentDate) {
			msgOptionsAller = aller.getMessageToDisplay(activity, EnumMessageToDisplayType.OPTION, 0);
		}
		MessageToDisplay msgOptionsRetour = null;
		if (retour != null) {
			msgOptionsRetour = retour.getMessageToDisplay(activity, EnumMessageToDisplayType.OPTION, 0);
		}

		// Since && binds tighter than ||, the button is greyed when the deadline has passed, when
		// the booking-level exchange message blocks, or when the outbound message blocks and there
		// is either no return leg or a blocking return message.
		if (!modificationAllowed
				|| (msgEchange != null && msgEchange.isBloquant())
				|| (msgEchangeAller != null && msgEchangeAller.isBloquant())
				&& (retour == null || (msgEchangeRetour != null && msgEchangeRetour.isBloquant()))) {
			desactivateButton(buttonBlockMyTravelBillet);
		}

		// Order of checks: the deadline error comes first, then the booking-level exchange
		// message, whose confirmation continues to the fetch; otherwise the event is sent and the
		// fetch starts at once.
		buttonBlockMyTravelBillet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!modificationAllowed) {
					DialogUtils.showDialogError(activity, new ErrorEntity("Attention",
							"La date limite de modification de votre dossier est dépassée."));
				} else if (msgEchange != null) {
					msgEchange.display(activity, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							EngagementAgent.getInstance(activity).sendEvent("echange_billet", null);

							fromMyTravelBillet = true;
							retrieveBooking();
						}
					});
				} else {
					EngagementAgent.getInstance(activity).sendEvent("echange_billet", null);

					fromMyTravelBillet = true;
					retrieveBooking();
				}
			}
		});

		// Same grouping as the exchange test: deadline, blocking booking message, or a blocking
		// outbound message together with either no return leg or a blocking return message.
		if (!modificationAllowed || (msgOptions != null && msgOptions.isBloquant())
				|| (msgOptionsAller != null && msgOptionsAller.isBloquant())
				&& (retour == null || (msgOptionsRetour != null) && msgOptionsRetour.isBloquant())) {
			desactivateButton(buttonBlockMyTravelOptions);
		}

		// Apart from the deadline, this handler shows no message before fetching; option messages
		// are handled after the fetch in clickOnChangeOptions.
		buttonBlockMyTravelOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!modificationAllowed) {
					DialogUtils.showDialogError(activity, new ErrorEntity("Attention",
							"La date limite de modification de votre dossier est dépassée."));
				} else {
					EngagementAgent.getInstance(activity).sendEvent("echange_option", null);

					fromMyTravelBillet = false;
					retrieveBooking();
				}
			}
		});

		// The mobile-ticket button is greyed only by a blocking level-1 message and ignores the
		// modification deadline.
		if ((msgMbillet != null && msgMbillet.isBloquant())) {
			desactivateButton(buttonBlockMyTravelMBillets);
		}

		buttonBlockMyTravelMBillets.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/**
				 * Construction d'un objet reservation à partir des données persisté en base de donnée
				 */
				Reservation reservation = new Reservation(TrajetProcessor.getListByBooking(context, MyTravelBlock.this.reservation.getAller().getIdBooking()));
				mBilletsClickListener(reservation);
			}
		});
	}

	/**
	 * The null check allows only one fetch at a time, so a second tap while a fetch is pending is
	 * ignored. The field is cleared in asyncTaskGetBookingByDvOnResult.
	 */
	private void retrieveBooking() {
		if (asyncTaskGetBookingByDv == null) {

			progressBarView.setVisibility(View.VISIBLE);

			asyncTaskGetBookingByDv = new AsyncTaskGetBookingByDv(context, this);
			asyncTaskGetBookingByDv.execute(reservation.getAller().getIdBooking(), reservation.getAller().getEmail(),
					"true");
		}
	}

	/**
	 * A null DTO does nothing here, because the error was already shown when the result arrived.
	 * The message level is 0 for round trips and 1 for one-way trips, and it is read from the
	 * freshly stored booking.
	 */
	private void clickOnEchange(final BookingDTO bookingDTO) {
		if (bookingDTO != null) {
			// Désactiver le chargement de la page dans la Class
			// AsyncTaskGetBookingByDv.
			progressBarView.setVisibility(View.GONE);

			int level;
			if (reservation.isAllerRetour()) {
				level = 0;
			} else {
				level = 1;
			}

			final List<TrajetDTO> bookingTrajets = bookingDTO.getTrajets();
			MessageToDisplay messageToDisplay = booking.getMessageToDisplays(activity,
					EnumMessageToDisplayType.ECHANGE, level);
			if (messageToDisplay != null) {
				messageToDisplay.display(activity, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						openChangeReservationActivity(bookingTrajets);
					}
				});
			} else {
				openChangeReservationActivity(bookingTrajets);
			}
		}
	}

	/**
	 * Takes the first and the last trajet of the fetched booking; with a single trajet, both
	 * variables refer to the same one.
	 */
	private void clickOnChangeOptions(final BookingDTO bookingDTO) {
		if (bookingDTO != null) {
			// Désactiver le chargement de la page dans la Class
			// AsyncTaskGetBookingByDv.
			progressBarView.setVisibility(View.GONE);

			final List<TrajetDTO> bookingTrajets = bookingDTO.getTrajets();

			TrajetDTO trajetGo = null;
			if (bookingTrajets != null && bookingTrajets.size() > 0) {
				trajetGo = bookingTrajets.get(0);
			}

			TrajetDTO trajetRet = null;
			if (bookingTrajets != null && bookingTrajets.size() > 0) {
				trajetRet = bookingTrajets.get(bookingTrajets.size() - 1);
			}

			final long currentDate = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
			long dateDepartGo = reservation.getAller().getDateArrivee();

			// The global option message is level 0 and the one actually shown in the first branch
			// is level 1. The outbound trajet message is only fetched while the outbound arrival
			// is still in the future.
			final MessageToDisplay globalMessage = booking.getMessageToDisplays(activity,
					EnumMessageToDisplayType.OPTION, 0);
			final MessageToDisplay goMessage = booking.getMessageToDisplays(activity,
					EnumMessageToDisplayType.OPTION, 1);

			MessageToDisplay messageToDisplayAll = null;
			if (dateDepartGo > currentDate) {
				messageToDisplayAll = trajetGo.getMessageToDisplay(activity, EnumMessageToDisplayType.OPTION, 0);
			}
			MessageToDisplay messageToDisplayReturn = trajetRet.getMessageToDisplay(activity,
					EnumMessageToDisplayType.OPTION, 0);

			// Dialog choice: a global message, or both trajet messages present, shows goMessage.
			// Otherwise the outbound message, then the return message, is force-displayed. With no
			// message, the next step opens directly.
			if (globalMessage != null || (messageToDisplayAll != null && messageToDisplayReturn != null)) {
				goMessage.display(activity, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						openChangeOptions(bookingTrajets);
					}
				});
			} else if (messageToDisplayAll != null) {
				messageToDisplayAll.forcedDisplay(activity, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						openChangeOptions(bookingTrajets);
					}
				});
			} else if (messageToDisplayReturn != null) {
				messageToDisplayReturn.forcedDisplay(activity, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						openChangeOptions(bookingTrajets);
					}
				});
			} else {
				openChangeOptions(bookingTrajets);
			}
		}
	}

	/**
	 * Shows progress, builds the search tagged OPTIONS and starts the token request, whose result
	 * comes back through loadView. It takes items 0 and 1, whereas clickOnChangeOptions takes the
	 * first and the last item.
	 */
	private void openChangeOptions(List<TrajetDTO> listTrajetDTO) {
		progressBarView.setVisibility(View.VISIBLE);

		TrajetDTO trajetDTOGo = listTrajetDTO != null && listTrajetDTO.size() > 0 ? listTrajetDTO.get(0) : null;
		TrajetDTO trajetDTOReturn = listTrajetDTO != null && listTrajetDTO.size() > 1 ? listTrajetDTO.get(1) : null;

		Trajet trajetGo = reservation.getAller();
		Trajet trajetReturn = reservation.getRetour();

		initReservationSearch(trajetDTOGo, trajetDTOReturn, trajetGo, trajetReturn);
		reservationSearch.setEnumTravelChangementType(EnumTravelChangementType.OPTIONS);
		asyncTaskLogOnAnonymous = new AsyncTaskLogOnAnonymous(context, this);

		asyncTaskLogOnAnonymous.execute();
	}

	/**
	 * Round trips first ask which leg to change; one-way trips go straight to a search for the
	 * outbound leg.
	 */
	private void openChangeReservationActivity(List<TrajetDTO> listTrajetDTO) {
		// Cas 1 : réservation AR : On ouvre un modal
		if (reservation.isAllerRetour()) {
			openModalBlock(listTrajetDTO);

			// Cas 2 : réservation de trajet simple. On va directement à la page
			// de recherche correspondante
		} else {
			openChangeReservationActivity(EnumTravelChangementType.ALLER, listTrajetDTO);
		}
	}

	/**
	 * Builds a fresh search for the chosen change type and passes it as the only extra to
	 * ChangeReservationActivity.
	 */
	private void openChangeReservationActivity(EnumTravelChangementType enumTravelChangementType,
			List<TrajetDTO> listTrajetDTO) {
		TrajetDTO trajetDTOGo = listTrajetDTO != null && listTrajetDTO.size() > 0 ? listTrajetDTO.get(0) : null;
		TrajetDTO trajetDTOReturn = listTrajetDTO != null && listTrajetDTO.size() > 1 ? listTrajetDTO.get(1) : null;

		Trajet trajetGo = reservation.getAller();
		Trajet trajetReturn = reservation.getRetour();

		initReservationSearch(trajetDTOGo, trajetDTOReturn, trajetGo, trajetReturn);
		reservationSearch.setEnumTravelChangementType(enumTravelChangementType);

		Intent intent = new Intent(context, ChangeReservationActivity.class);
		intent.putExtra("extra_reservation_search", reservationSearch);
		ActivityAnimationUtils.start(activity, intent);
	}

	/**
	 * Held in fields so the modal's listeners can read them. Each one is overwritten only when the
	 * list contains a trajet of its direction, so a value from an earlier modal can remain.
	 */
	private MessageToDisplay messageAller;
	private MessageToDisplay messageRetour;

	/** Fonction qui ouvre un modal permettant de choisir les changements. */
	private void openModalBlock(final List<TrajetDTO> listTrajetDTO) {
		// /////////////////
		// Récupération des messages si présents
		if (listTrajetDTO != null) {
			for (TrajetDTO trajetDTO : listTrajetDTO) {
				// Direction 1 : trajet retour
				if (trajetDTO.getTrajetDirection().intValue() == 1) {
					messageRetour = trajetDTO.getMessageToDisplay(activity, EnumMessageToDisplayType.ECHANGE, 0);
				} else {
					messageAller = trajetDTO.getMessageToDisplay(activity, EnumMessageToDisplayType.ECHANGE, 0);
				}
			}
		}

		// ///////////////
		// Récupération des éléments du modal
		View modalView = LayoutInflater.from(context).inflate(R.layout.layout_block_modal, null);

		// Construction de la modale
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(modalView);
		// show returns the dialog, and each button dismisses it only after navigation has started,
		// or after the warning message is confirmed.
		final AlertDialog dialog = builder.show();

		// //////////////
		// Bouton : "Modifier le trajet Aller"
		TypefacedButton buttonBlockMyTravelAller = (TypefacedButton) modalView
				.findViewById(R.id.buttonBlockModalChangeAller);
		buttonBlockMyTravelAller.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (messageAller != null) {
					// If a warning exists, navigation and dismissal wait for the message's
					// confirmation callback; otherwise they happen immediately.
					messageAller.display(activity, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface messageDialog, int which) {
							openChangeReservationActivity(EnumTravelChangementType.ALLER, listTrajetDTO);
							dialog.dismiss();
						}
					});
				} else {
					openChangeReservationActivity(EnumTravelChangementType.ALLER, listTrajetDTO);
					dialog.dismiss();
				}
			}
		});

		// //////////////
		// Bouton : "Modifier le trajet Retour"
		TypefacedButton buttonBlockMyTravelRetour = (TypefacedButton) modalView
				.findViewById(R.id.buttonBlockModalChangeRetour);
		buttonBlockMyTravelRetour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (messageRetour != null) {
					messageRetour.display(activity, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface messageDialog, int which) {
							openChangeReservationActivity(EnumTravelChangementType.RETOUR, listTrajetDTO);
							dialog.dismiss();
						}
					});
				} else {
					openChangeReservationActivity(EnumTravelChangementType.RETOUR, listTrajetDTO);
					dialog.dismiss();
				}
			}
		});

		// //////////////
		// Bouton : "Modifier les trajets Aller-retour"
		TypefacedButton buttonBlockMyTravelAllerRetour = (TypefacedButton) modalView
				.findViewById(R.id.buttonBlockModalChangeAllerRetour);
		buttonBlockMyTravelAllerRetour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The merge is applied to a clone of messageAller, so messageAller is not the
				// receiver. With only a return message, that message is shown as is, and with
				// neither, navigation happens directly.
				MessageToDisplay message = null;
				if (messageAller != null) {
					message = messageAller.clone();
				}

				if (message == null) {
					message = messageRetour;
				} else {
					message = message.merge(messageRetour);
				}

				if (message != null) {
					message.display(activity, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface messageDialog, int which) {
							openChangeReservationActivity(EnumTravelChangementType.ALLER_RETOUR, listTrajetDTO);
							dialog.dismiss();
						}
					});
				} else {
					openChangeReservationActivity(EnumTravelChangementType.ALLER_RETOUR, listTrajetDTO);
					dialog.dismiss();
				}
			}
		});

		// //////////////
		// Bouton : "Annuler"
		modalView.findViewById(R.id.buttonBlockModalChangeAnnuler).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// //////////////
		// Désactiver le boutons soumis à Baa.
		Calendar calendar = DateUtils.dateToCalendar(new Date(reservation.getAller().getDateBAA()*1000));
		calendar.setTimeZone(DateUtils.TIME_ZONE_FRANCE);
		if (calendar.compareTo(DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE)) < 0 // Cas de Baa ou de message d'erreur sur echange de billets.
				|| (reservation.getAller().getTicketExchangeErrorMessage() != null
						&& reservation.getAller().getTicketExchangeErrorMessage().length() > 0)
				|| !reservation.getAller().getIsTicketExchangeAllowed()) {
			desactivateButton(buttonBlockMyTravelAller);
			desactivateButton(buttonBlockMyTravelAllerRetour);
		}

		// The return leg's state greys the return and round-trip buttons. One-way bookings always
		// get both greyed, since there is no return leg to change.
		if (reservation.isAllerRetour()) {

			calendar = DateUtils.dateToCalendar(new Date(reservation.getRetour().getDateBAA()*1000));
			calendar.setTimeZone(DateUtils.TIME_ZONE_FRANCE);
			if (calendar.compareTo(DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE)) < 0 // Cas de Baa ou de message d'erreur sur echange de billets.
					|| (reservation.getRetour().getTicketExchangeErrorMessage() != null
					&& reservation.getRetour().getTicketExchangeErrorMessage().length() > 0)
					|| !reservation.getRetour().getIsTicketExchangeAllowed()) {
				desactivateButton(buttonBlockMyTravelRetour);
				desactivateButton(buttonBlockMyTravelAllerRetour);
			}
		} else {
			desactivateButton(buttonBlockMyTravelRetour);
			desactivateButton(buttonBlockMyTravelAllerRetour);
		}
	}

	/**
	 * Fills reservationSearch from the fetched DTOs, for seats, passengers and services, and from
	 * the local legs, for dates, prices and booking id. Station labels and codes are always taken
	 * from the outbound DTO.
	 */
	private void initReservationSearch(TrajetDTO trajetDTOGo, TrajetDTO trajetDTOReturn, Trajet trajetGo,
			Trajet trajetReturn) {
		// /////////////
		// Initialiser element de reservationSearch
		String libelleGareDepart = trajetDTOGo != null ? trajetDTOGo.getLibelleGareDepart() : null;
		String libelleGareArrivee = trajetDTOGo != null ? trajetDTOGo.getLibelleGareArrivee() : null;

		String codeGareDepart = trajetDTOGo != null ? trajetDTOGo.getCodeGareDepart() : null;
		String codeGareArrivee = trajetDTOGo != null ? trajetDTOGo.getCodeGareArrivee() : null;

		String codeMacGareDepart = trajetDTOGo != null ? trajetDTOGo.getCodeMacGareDepart() : null;
		String codeMacGareArrivee = trajetDTOGo != null ? trajetDTOGo.getCodeMacGareArrivee() : null;

		// Hors Paris, on utilise la gare MAC si elle est renseignée.
		if (codeMacGareDepart != null && !libelleGareDepart.toLowerCase().contains("paris") // Cas "Paris".
				&& !codeMacGareDepart.equals("") && trajetDTOGo != null) {
			libelleGareDepart = StationProcessor.get(activity, codeMacGareDepart).getName();
			codeGareDepart = trajetDTOGo.getCodeMacGareDepart();
		}

		if (codeMacGareArrivee != null && !libelleGareArrivee.toLowerCase().contains("paris") // Cas "Paris".
				&& !codeMacGareArrivee.equals("") && trajetDTOGo != null) {
			libelleGareArrivee = StationProcessor.get(activity, codeMacGareArrivee).getName();
			codeGareArrivee = trajetDTOGo.getCodeMacGareArrivee();
		}

		// Dates come from the local legs. 0 marks the absence of a return, and loadView checks
		// this before building the return SSR list.
		long dateDepartGo = trajetGo.getDateDepart();
		long dateDepartRetour = trajetReturn != null ? trajetReturn.getDateDepart() : 0;
		int nbAdult = 0;
		int nbChild = 0;
		List<SeatPlacementDTO> listSeatPlacementGo = new ArrayList<SeatPlacementDTO>();
		List<SeatPlacementDTO> listSeatPlacementRet = new ArrayList<SeatPlacementDTO>();
		boolean isOptionChangeAllowedGo = true;
		boolean isOptionChangeAllowedReturn = true;

		// Only outbound passengers are counted: ADT or BAB count as adults and CHD as children.
		// Any other type is in neither count but still gets a seat placement built from its
		// ambiance, window or aisle choice, deck, seat and car.
		if (trajetDTOGo != null) {
			isOptionChangeAllowedGo = trajetGo.getIsOptionChangeAllowed();
			for (InfoBilletDTO infoPassagerDTO : trajetDTOGo.getInfoPassagers()) {
				if (infoPassagerDTO.getPassengerType().equals(EnumPassengerType.ADT.getStringValue())
						|| infoPassagerDTO.getPassengerType().equals(EnumPassengerType.BAB.getStringValue())) {
					nbAdult++;
				} else if (infoPassagerDTO.getPassengerType().equals(EnumPassengerType.CHD.getStringValue())) {
					nbChild++;
				}

				listSeatPlacementGo.add(new SeatPlacementDTO(infoPassagerDTO.getNumeroPassager(),
						infoPassagerDTO.getPassengerType(),
						new SeatPreferenceDTO(
								EnumAmbianceProperty.getByValue(infoPassagerDTO.getAmbiance()).getValue(),
								infoPassagerDTO.isWindow() ? EnumWindowProperty.WINDOW.getValue()
										: EnumWindowProperty.AISLE.getValue()),
						infoPassagerDTO.getDeckLevel(), infoPassagerDTO.getNumeroPlace(),
						infoPassagerDTO.getNumeroVoiture()));
			}

			// Return seat placements and the return option flag are read only when both the local
			// return leg and a return DTO exist; otherwise the flag keeps its default of true.
			if (trajetReturn != null && trajetDTOReturn != null) {
				isOptionChangeAllowedReturn = trajetDTOReturn.getIsOptionChangeAllowed();
				for (InfoBilletDTO infoPassagerDTO : trajetDTOReturn.getInfoPassagers()) {
					listSeatPlacementRet.add(new SeatPlacementDTO(infoPassagerDTO.getNumeroPassager(),
							infoPassagerDTO.getPassengerType(),
							new SeatPreferenceDTO(
									EnumAmbianceProperty.getByValue(infoPassagerDTO.getAmbiance()).getValue(),
									infoPassagerDTO.isWindow() ? EnumWindowProperty.WINDOW.getValue()
											: EnumWindowProperty.AISLE.getValue()),
							infoPassagerDTO.getDeckLevel(), infoPassagerDTO.getNumeroPlace(),
							infoPassagerDTO.getNumeroVoiture()));
				}
			}
		}

		reservationSearch = new ReservationSearch(false, libelleGareDepart, libelleGareArrivee, codeGareDepart,
				codeGareArrivee, dateDepartGo, dateDepartRetour, nbAdult, nbChild, 0, 0);
		reservationSearch.setRoundTrip(reservation.isAllerRetour());
		reservationSearch.setAfterSell(true);
		reservationSearch.setWithOption(true);
		reservationSearch.setPassengerCustom(true);
		reservationSearch.setListSeatPlacementGo(listSeatPlacementGo);
		reservationSearch.setListSeatPlacementReturn(listSeatPlacementRet);
		reservationSearch.setRecordLocator(trajetGo.getIdBooking());
		reservationSearch.setEmailAssociateDV(trajetGo.getEmail());
		// Ambiance comes from the first outbound ticket, with UNDEFINED when the leg has no
		// tickets.
		reservationSearch.setEnumAmbiance(
				trajetGo != null && trajetGo.getListBillet() != null && trajetGo.getListBillet().size() > 0
						? EnumAmbianceProperty.getByValue(trajetGo.getListBillet().get(0).getAmbiance())
						: EnumAmbianceProperty.UNDEFINED);
		// Both service lists use bookingDTO's number, so they depend on the loadView assignment
		// made before this runs.
		reservationSearch.setListSelectServicesGo(
				trajetDTOGo != null ? ServiceUtils.cast(trajetDTOGo, bookingDTO.getNumeroDV()) : null);
		reservationSearch.setListSelectServicesReturn(trajetDTOReturn != null
				? ServiceUtils.cast(trajetDTOReturn, bookingDTO.getNumeroDV()) : null);
		reservationSearch.setJourneyDateGo(dateDepartGo);
		reservationSearch.setJourneyDateReturn(dateDepartRetour);
		reservationSearch.setBaaGo(reservation.getAller().getDateBAA());
		reservationSearch.setClientInfo(bookingDTO.getClientInfo());
		if (reservation.isAllerRetour()) {
			reservationSearch.setDateReturnArrival(reservation.getRetour().getDateArrivee());
			reservationSearch.setBaaReturn(reservation.getRetour().getDateBAA());
		}

		reservationSearch.setOldReservation(reservation);
		reservationSearch.setOptionChangeAllowedGo(isOptionChangeAllowedGo);
		reservationSearch.setOptionChangeAllowedReturn(isOptionChangeAllowedReturn);
		// Total ticket price over both legs. Example: outbound tickets 40 and 40 plus return
		// tickets 35 and 35 give 150.
		double price = 0;
		for (Billet billet : trajetGo.getListBillet()) {
			price += billet.getPrice();
		}

		if (trajetReturn != null) {
			for (Billet billet : trajetReturn.getListBillet()) {
				price += billet.getPrice();
			}
		}

		reservationSearch.setTotalPriceBillet(price);
	}

	/**
	 * A null result shows the task's error and still goes on to the handler, which returns at once
	 * on null. The finishing check avoids opening dialogs or activities for a screen that is
	 * closing.
	 */
	private void asyncTaskGetBookingByDvOnResult(BookingDTO bookingDTO) {
		if (notLoaded || bookingDTO == null) {
			if (bookingDTO != null) {
				booking = BookingProcessor.bookingDTOToBooking(bookingDTO);

				// Mise à jours des données en base
				BookingProcessor.updateData(context, booking);

				notLoaded = false;
			} else {
				progressBarView.setVisibility(View.GONE);
				DialogUtils.showDialogError(context, asyncTaskGetBookingByDv.getError());
			}
		}
		// Clearing the field before routing lets the later login and SSR results reach their own
		// branches in loadView, and allows a new fetch.
		asyncTaskGetBookingByDv = null;

		if (!((Activity) context).isFinishing()) {
			if (fromMyTravelBillet) {
				clickOnEchange(bookingDTO);
			} else {
				clickOnChangeOptions(bookingDTO);
			}

		} else {
			progressBarView.setVisibility(View.GONE);
		}
	}

	@Override
	public void loadView(Object obj) {
		if (asyncTaskGetBookingByDv != null) {
			bookingDTO = (BookingDTO) obj;
			asyncTaskGetBookingByDvOnResult(bookingDTO);
		} else if (asyncTaskLogOnAnonymous != null) {
			String signatureToken = (String) obj;
			// The token is stored on the search for the next screen and also authorises the SSR
			// request for the record locator.
			if (signatureToken != null) {
				reservationSearch.setSignatureToken(signatureToken);
				asyncTaskGetSSRForBooking = new AsyncTaskGetSSRForBooking(context, this, signatureToken);

				asyncTaskGetSSRForBooking.execute(reservationSearch.getRecordLocator());
			} else {
				progressBarView.setVisibility(View.GONE);
				DialogUtils.showDialogError(context, asyncTaskLogOnAnonymous.getError());
			}

			// Cleared so that the SSR result falls through to the third branch.
			asyncTaskLogOnAnonymous = null;
		} else if (asyncTaskGetSSRForBooking != null) {

			SSRForBookingDTO ssrForBookingDTO = (SSRForBookingDTO) obj;

			// Each leg's soldable list is completed against every stored SSR category and its
			// selected services, for adults plus children. Example: 2 adults and 1 child give 3.
			// The return list is built only when a return date is set.
			if (ssrForBookingDTO != null) {
				// On compare à chaque fois la liste retourné par le web Service à celle de la base de donnée.
				List<SsrByCategory> listSsrByCategory = SsrByCategoryProcessor.getAll(context);

				reservationSearch
						.setListSoldableSSRsGo(SsrByCategoryProcessor.completeListSoldableSSRs(
								ssrForBookingDTO.getGoSoldableSSRs(), reservationSearch.getListSelectServicesGo(),
								listSsrByCategory, reservationSearch.getNbAdults() + reservationSearch.getNbKids()));

				if (reservationSearch.getDateReturn() != 0) {
					reservationSearch.setListSoldableSSRsReturn(SsrByCategoryProcessor.completeListSoldableSSRs(
							ssrForBookingDTO.getReturnSoldableSSRs(),
							reservationSearch.getListSelectServicesReturn(), listSsrByCategory,
							reservationSearch.getNbAdults() + reservationSearch.getNbKids()));
				}

				Intent intent = new Intent(context, ChangeOptionsActivity.class);
				intent.putExtra("extra_reservation_search", reservationSearch);
				// extra_init_price_beb sums only SSR services on both legs. Example: an SSR
				// service of 10 and a non-SSR service of 5 give 10.
				intent.putExtra("extra_init_price", booking.getBookingSum().getTotalCost());

				double initPriceBEB = 0.0;
				for (Service service: reservation.getAller().getListServices()) {
					initPriceBEB += service.isSSR() ? service.getTotalAmount() : 0;
				}
				if (reservation.isAllerRetour()) {
					for (Service service : reservation.getRetour().getListServices()) {
						initPriceBEB += service.isSSR() ? service.getTotalAmount() : 0;
					}
				}
				intent.putExtra("extra_init_price_beb", initPriceBEB);

				ActivityAnimationUtils.start(activity, intent);

				progressBarView.setVisibility(View.GONE);
			} else {
				progressBarView.setVisibility(View.GONE);
				DialogUtils.showDialogError(context, asyncTaskGetSSRForBooking.getError());
			}
			asyncTaskGetSSRForBooking = null;
		} else {
			// Reached when no task field is set, so there is no pending step to match the result
			// to.
			progressBarView.setVisibility(View.GONE);
			// Erreur inattendue.
			DialogUtils.showDialogError(context, new ErrorEntity("Erreur", "Une erreur est survenue"));
		}
	}

	/**
	 * Indique si le trajet aller contient des billets.
	 *
	 * @return 1 si le trajet aller contient des billets, 0 sinon.
	 */
	public int getNbTravelers() {
		// Uses the same emptiness test as init, so 0 means the block was hidden.
		return reservation == null || reservation.getAller() == null || reservation.getAller().getListBillet() == null
				|| reservation.getAller().getListBillet().size() == 0 ? 0 : 1;
	}

	/**
	 * Stocke et facilite l'accès aux vues de cette classe.
	 */
	private class ViewHolder {
		/**
		 * Filled by findViews at the start of each init and read only by setFees.
		 */
		private LinearLayout linearLayoutFees;
		private LinearLayout linearLayoutFeeName;
		private LinearLayout linearLayoutFee;
		private LinearLayout linearLayoutFeePayment;
		private TextView textViewPriceFee;
		private TextView textViewPriceFeeName;
		private TextView textViewPriceFeePayment;
	}
}
