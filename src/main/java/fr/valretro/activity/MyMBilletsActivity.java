/*
 * Shows the mobile tickets of one booking, for the outbound trip and, when there is one, the
 * return trip, with screen brightness forced to full. The booking id comes from EXTRA_ID_BOOKING,
 * and the trips are read locally through TrajetProcessor into a Reservation. They are drawn at
 * once when every ticket already has a QR code, and refreshed online through
 * AsyncTaskGetBilletsByDv. The refresh icon first runs AsyncTaskGetBooking and then fetches the
 * tickets again. loadView tells the two results apart by checking asyncTaskGetBilletsByDv first
 * and asyncTaskGetBooking second, and each branch clears its own field.
 */
package fr.valretro.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.app.ApplicationContext;
import fr.valretro.block.MBilletBlock;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.GetBookingSendDTO;
import fr.valretro.model.dto.TrajetDTO;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.Reservation;
import fr.valretro.rest.asynctask.AsyncTaskGetBilletsByDv;
import fr.valretro.rest.asynctask.AsyncTaskGetBooking;
import fr.valretro.utility.ButtonUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;

import java.util.List;

public class MyMBilletsActivity extends GenericBackActivity implements ListenerContentWebService
{

	// params
	public static final String	EXTRA_ID_BOOKING			= "extra_id_booking";

	// var
	private String				idBooking;

	// views
	private LinearLayout		linearLayoutMyMBilletsContainer;
	private RelativeLayout		relativeLayoutMyMBilletsAller, relativeLayoutMyMBilletsRetour;
	private View				viewFooterAller, viewFooterRetour;
	private TextView			textViewMyMBilletsRetour, textViewMyMBilletsAller;

	// commons var
	private Reservation			reservation;
	protected List<TrajetDTO>	listTrajetsDTO;

	// webservice var
	private AsyncTaskGetBilletsByDv			asyncTaskGetBilletsByDv;
	protected AsyncTaskGetBooking			asyncTaskGetBooking;
	/**
	 * Becomes true once tickets have been drawn; after that, a ticket-fetch error dialog leaves
	 * the screen open instead of closing it.
	 */
	private boolean							hasBilletDisplayed;
	private ImageView						imageView;

	// trajets var
	private String							email;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_mbillets);

		setupActionBar("MES M-BILLETS");
		setupActionBarContentDesc(getString(R.string.accessibility_m_billet_title));

		initProgressBar();
		// The spinner stays visible until displayBillets, an error dialog or an offline import
		// hides it.
		progressBarView.setVisibility(View.VISIBLE);

		// Luminosité maximale
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(lp);

		// get extras
		idBooking = (String) getIntent().getExtras().getSerializable(EXTRA_ID_BOOKING);

		initView();

		// get list of trajets
		reservation = new Reservation(TrajetProcessor.getListByBooking(this, idBooking));
		// get email
		email = reservation.getAller().getEmail();

		hasBilletDisplayed = false;

		// Online, tickets are refreshed in the background and the refresh icon stays disabled
		// until loadView gets the result; offline, only locally stored tickets can be shown.
		if (ConnectionUtils.isConnected(this))
		{
			// get billets
			asyncTaskGetBilletsByDv = new AsyncTaskGetBilletsByDv(ApplicationContext.getContext().getResources()
					.getString(R.string.URL_GET_BILLETS_BY_DV), this, ApplicationContext.getContext().getResources()
					.getString(R.string.URL_MAIN_WEBSERVICE), ApplicationContext.getContext().getFilesDir().getPath());
			asyncTaskGetBilletsByDv.execute(new String[] { idBooking, email});
			imageView.setClickable(false);
		}

		// Check if QRcodes are disponibles
		boolean qrCodeDispo = true;
		// The flag ends true only if every ticket checked has a QR code; once false it stays
		// false, because the true branch also requires it. For example, codes present, missing,
		// present give true, false, false.
		for(Billet b : reservation.getAller().getListBillet()) {
			if (b.getBilletQRCode() != null && qrCodeDispo) {
			    qrCodeDispo = true;
			} else {
				qrCodeDispo = false;
			}
		}

		// Check for return trip if exist
		if(reservation.isAllerRetour()) {
			for(Billet b : reservation.getRetour().getListBillet()) {
				if (b.getBilletQRCode() != null && qrCodeDispo) {
					qrCodeDispo = true;
				} else {
					qrCodeDispo = false;
				}
			}
		}

		// If both trips have QRcode dispo we display them, if not we wait for the fetch, or finish the activity offline
		if(qrCodeDispo) {
			displayBillets();
		} else if (asyncTaskGetBilletsByDv == null) {
			finish();
			Toast.makeText(this,"Billets indisponibles.", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView()
	{

		linearLayoutMyMBilletsContainer = (LinearLayout) findViewById(R.id.linearLayoutMyMBilletsContainer);

		// Load the view of depart/retour btns and tab
		relativeLayoutMyMBilletsAller = (RelativeLayout) findViewById(R.id.relativeLayoutMyMBilletsAller);
		relativeLayoutMyMBilletsRetour = (RelativeLayout) findViewById(R.id.relativeLayoutMyMBilletsRetour);
		viewFooterAller = findViewById(R.id.viewFooterAller);
		viewFooterRetour = findViewById(R.id.viewFooterRetour);
		textViewMyMBilletsAller = (TextView) findViewById(R.id.textViewMyMBilletsAller);
		textViewMyMBilletsRetour = (TextView) findViewById(R.id.textViewMyMBilletsRetour);

		// Add the refresh icon
		imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.ic_refresh_btn);
		imageView.setPadding(0,0,30,0);

		imageView.setContentDescription(getString(R.string.refresh));

		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageViewParams.addRule(RelativeLayout.CENTER_VERTICAL);

		RelativeLayout relativeLayoutActionbar = (RelativeLayout) findViewById(R.id.relativeLayoutActionBar);
		relativeLayoutActionbar.addView(imageView, imageViewParams);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-enabled when a billets fetch finishes in loadView, or when offline.
				imageView.setClickable(false);

				final GetBookingSendDTO getBookingSendDTO = new GetBookingSendDTO(email, idBooking);
				importDV(getBookingSendDTO);
			}
		});

	}

	/**
	 * Draws the stored reservation. It clears the booking-import state and hides the spinner. For
	 * a round trip it wires both tabs and opens the return tab once the outbound arrival time has
	 * passed. For example, if now is later than getDateArrivee, today < arrival is false and the
	 * return tickets show.
	 */
	private void displayBillets()
	{
		listTrajetsDTO = null;
		asyncTaskGetBooking = null;

		progressBarView.setVisibility(View.GONE);

		// An outbound trip with a null or empty ticket list closes the screen.
		if (reservation.getAller().getListBillet() == null || reservation.getAller().getListBillet().size() == 0) {
			finishWithAnimation();
		}

		if (reservation.isAllerRetour())
		{

			relativeLayoutMyMBilletsAller.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					changeAllerRetour(true);
				}
			});

			relativeLayoutMyMBilletsRetour.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					changeAllerRetour(false);
				}
			});

			// Now is taken in France's time zone, in milliseconds, to compare with the outbound
			// arrival timestamp.
			Long today = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();

			changeAllerRetour(today < reservation.getAller().getDateArrivee());
		}
		else
		{
			// One-way bookings hide the tab switch and show only the outbound tickets.
			findViewById(R.id.linearLayoutMyMBilletsSwitch).setVisibility(View.GONE);
			changeAllerRetour(true);
		}

		hasBilletDisplayed = true;
	}

	/**
	 * Empties the ticket container and builds a new block for the chosen direction, so repeated
	 * tab clicks do not stack blocks; ButtonUtils then restyles the two tabs.
	 */
	public void changeAllerRetour(boolean afficherAller)
	{
		if (afficherAller)
		{
			linearLayoutMyMBilletsContainer.removeAllViews();
			MBilletBlock mBilletBlock = new MBilletBlock(this, linearLayoutMyMBilletsContainer);
			mBilletBlock.init(null);
			mBilletBlock.setBillets(reservation.getAller());
			ButtonUtils.switchButtonLayouts(this, true, textViewMyMBilletsAller, textViewMyMBilletsRetour, viewFooterAller, viewFooterRetour);

		}
		else
		{
			linearLayoutMyMBilletsContainer.removeAllViews();
			MBilletBlock mBilletBlock = new MBilletBlock(this, linearLayoutMyMBilletsContainer);
			mBilletBlock.init(null);
			mBilletBlock.setBillets(reservation.getRetour());
			ButtonUtils.switchButtonLayouts(this, false, textViewMyMBilletsAller, textViewMyMBilletsRetour, viewFooterAller, viewFooterRetour);

		}
	}

	/**
	 * Hides the spinner before showing the dialog so it does not stay visible behind it.
	 */
	protected void showDialogError(ErrorEntity error) {
		progressBarView.setVisibility(View.GONE);
		DialogUtils.showDialogError(this, error);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports this screen as detail_mbillet to the engagement agent while it is in the
		// foreground; onPause ends it.
		EngagementAgent.getInstance(this).startActivity(this, "detail_mbillet", null);
	}

	@Override
	public void onPause() {
		super.onPause();
		EngagementAgent.getInstance(this).endActivity();
	}

	@Override
	public void loadView(Object obj)
	{

		if (asyncTaskGetBilletsByDv != null)
		{
			if (!((String) obj).equals(""))
			{
				imageView.setClickable(true);
				progressBarView.setVisibility(View.GONE);
				DialogUtils.showDialogErrorCustomListener(this, asyncTaskGetBilletsByDv.getError(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (!hasBilletDisplayed)
							finishWithAnimation();
					}
				});
			}
			else
			{
				// get list of trajets
				reservation = new Reservation(TrajetProcessor.getListByBooking(this, idBooking));

				imageView.setClickable(true);

				displayBillets();

				progressBarView.setVisibility(View.GONE);
			}
			// Cleared so the next callback goes to the booking branch, or is ignored when neither
			// task is set.
			asyncTaskGetBilletsByDv = null;

		}
		else if (asyncTaskGetBooking != null)
		{
			// Any result that is not a BookingDTO counts as failed and its message, if it has one,
			// is toasted; the tickets are fetched again either way.
			if (obj == null || !(obj instanceof BookingDTO))
			{
				if (asyncTaskGetBooking.getError() != null && asyncTaskGetBooking.getError().hasMessage())
				{
					Toast.makeText(this, asyncTaskGetBooking.getError().getMessage(), Toast.LENGTH_SHORT).show();
				}
			}

			asyncTaskGetBooking = null;

			// Fetch the billets again after the booking import
			asyncTaskGetBilletsByDv = new AsyncTaskGetBilletsByDv(ApplicationContext.getContext().getResources()
					.getString(R.string.URL_GET_BILLETS_BY_DV), this, ApplicationContext.getContext().getResources()
					.getString(R.string.URL_MAIN_WEBSERVICE), ApplicationContext.getContext().getFilesDir().getPath());
			asyncTaskGetBilletsByDv.execute(new String[] { idBooking, email});

		}
	}

	/**
	 * First step of a refresh: imports the booking online, and loadView then chains the ticket
	 * fetch. Offline, the icon is re-enabled and a connection error is shown.
	 */
	protected void importDV(GetBookingSendDTO getBookingSendDTO)
	{
		progressBarView.setVisibility(View.VISIBLE);

		if (ConnectionUtils.isConnected(this))
		{

			asyncTaskGetBooking = new AsyncTaskGetBooking(this, this);
			asyncTaskGetBooking.execute(getBookingSendDTO);
		}
		else
		{
			imageView.setClickable(true);
			showDialogError(new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."));
		}
	}
}
