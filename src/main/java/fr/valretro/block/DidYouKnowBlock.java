package fr.valretro.block;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.enumeration.EnumApplicativeContextType;
import fr.valretro.fragment.DiscoverFragment;
import fr.valretro.fragment.NavigationDrawerFragment;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.EncartProcessor;
import fr.valretro.model.dto.EncartDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.Trajet;
import fr.valretro.rest.asynctask.AsyncTaskGetEncartDidYouKnow;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.ActivityUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.TrajetUtils;
import fr.valretro.utility.WingitUtils;
import fr.valretro.view.ProgressBarView;

/**
 * Classe de management du bloc "Le saviez-vous"
 * 2 types de view sont possibles :
 * - Vue visuel
 * - Vue texte
 */
@SuppressWarnings("squid:S1192")
public class DidYouKnowBlock extends GenericBlock implements ListenerContentWebService {

	/* activity */
	private Activity activity;

	/* fragment */
	private NavigationDrawerFragment.NavigationDrawerCallbacks navigationDrawerCallback;

	/* widget */
	private ProgressBarView progressBarView;

	/* asynctask */
	private AsyncTaskGetEncartDidYouKnow asyncTaskGetEncartDidYouKnow;

	/* data */
	private String valContext;
	/**
	 * Set on each loadView call and read again by the button listener at click time, so it must
	 * stay non-null while the listener is attached.
	 */
	private EncartDTO encartDTO;

	/* specify if the current user have one or more reservation to his account or not */
	private boolean hasReservation;

	/* widget */
	private Button buttonPlusInfos;
	private FrameLayout frameLayoutDidYouKnowVisual;
	private ImageView imageViewDidYouKnowVisual;
	private ImageView imageViewDidYouKnowTextual;
	private TextView textViewDidYouKnowTitleVisual;
	private TextView textViewDidYouKnowSubTitleVisual;
	private TextView textViewDidYouKnowTitleTextual;
	private TextView textViewDidYouKnowDescriptionTextual;
	private TextView textviewTitle;
	private LinearLayout linearLayoutDidYouKnowVisual;
	private LinearLayout linearLayoutDidYouKnowTextual;
	private LinearLayout linearLayoutPlusInfos;
	private LinearLayout linearLayoutBlockDidYouKnow;

	/* constructor */
	public DidYouKnowBlock(Activity activity, LinearLayout layoutParent, ProgressBarView progressBarView, boolean hasReservation) {
		super(activity, layoutParent, R.layout.layout_block_did_you_know);
		this.activity = activity;
		this.progressBarView = progressBarView;
		this.hasReservation = hasReservation;
	}

	/* overriding */
	public void init(Object t) {
		addBlockInParentLayout();
		findViews();
		AccessibilityUtils.disableAccessibilityForBlock(this);

		// The drawer callback is set only when the activity implements the interface; otherwise it
		// stays null and a "decouvrir" button does nothing.
		if (NavigationDrawerFragment.NavigationDrawerCallbacks.class.isAssignableFrom(activity.getClass())) {
			this.navigationDrawerCallback = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
		}

		textviewTitle.setText("LE SAVIEZ-VOUS ?");
		// Kept hidden until loadView runs, so no empty frame shows while the request is pending or
		// when there is no encart.
		linearLayoutBlockDidYouKnow.setVisibility(View.GONE);
		// The context is kept as text. It is sent to the web service, compared with the DISCOVERY
		// values and parsed back to an int to key the stored encart.
		valContext = String.valueOf(t);

		if (ConnectionUtils.isConnected(activity)) {
			if (progressBarView != null) {
				progressBarView.setVisibility(View.VISIBLE);
			}

			asyncTaskGetEncartDidYouKnow = new AsyncTaskGetEncartDidYouKnow(context, this);

			/* if the user have a reservation, we make an asynctask to retrieve the unique ads to this train */
			if (hasReservation) {
				// When no upcoming reservation is found, the request is sent without a station
				// code, the same as for a user without reservation.
				Reservation reservation = TrajetUtils.getNextReservation(activity, null);

				if (reservation != null) {
					Trajet trajet = TrajetUtils.getNextTrajet(reservation);

					/* get ads dedicate to his train */
					asyncTaskGetEncartDidYouKnow.execute(valContext, trajet.getCodeGareArrivee());
				} else {

					/* get basic ads */
					asyncTaskGetEncartDidYouKnow.execute(valContext);
				}
			} else {

				/* get basic ads */
				asyncTaskGetEncartDidYouKnow.execute(valContext);
			}
		} else {
			// Offline, the encart stored for this context id is read back. This class stores only
			// the DISCOVERY contexts, so other contexts stay hidden unless another caller stored
			// them.
			EncartDTO encart = EncartProcessor.get(activity, Integer.valueOf(valContext));

			if (encart != null) {
				loadView(encart);
			}
		}
	}

	/* findViews from layout */
	private void findViews() {
		linearLayoutBlockDidYouKnow = (LinearLayout) findViewById(R.id.linearLayoutBlockDidYouKnow);
		linearLayoutDidYouKnowTextual = (LinearLayout) findViewById(R.id.linearLayoutDidYouKnowTextual);
		linearLayoutDidYouKnowVisual = (LinearLayout) findViewById(R.id.linearLayoutDidYouKnowVisual);
		linearLayoutPlusInfos = (LinearLayout) findViewById(R.id.linearLayoutPlusInfos);
		frameLayoutDidYouKnowVisual = (FrameLayout) findViewById(R.id.frameLayoutDidYouKnowVisual);
		textViewDidYouKnowTitleVisual = (TextView) findViewById(R.id.textViewDidYouKnowTitleVisual);
		textViewDidYouKnowSubTitleVisual = (TextView) findViewById(R.id.textViewDidYouKnowSubTitleVisual);
		textViewDidYouKnowTitleTextual = (TextView) findViewById(R.id.textViewDidYouKnowTitleTextual);
		textViewDidYouKnowDescriptionTextual = (TextView) findViewById(R.id.textViewDidYouKnowDescriptionTextual);
		textviewTitle = (TextView) findViewById(R.id.textviewTitle);
		imageViewDidYouKnowVisual = (ImageView) findViewById(R.id.imageViewDidYouKnowVisual);
		imageViewDidYouKnowTextual = (ImageView) findViewById(R.id.imageViewDidYouKnowTextual);
		buttonPlusInfos = (Button) findViewById(R.id.buttonPlusInfos);
	}

	/* overriding */
	public void loadView(Object t) {
		// Shown first so the checks below can hide it again; a null encart leaves it hidden.
		linearLayoutBlockDidYouKnow.setVisibility(View.VISIBLE);
		String serverURL = context.getResources().getString(R.string.URL_MAIN_WEBSERVICE);

		if (progressBarView != null) {
			progressBarView.setVisibility(View.GONE);
		}

		encartDTO = (EncartDTO) t;

		if (encartDTO != null) {
			// The id is overwritten with the context value, so the stored row is keyed by context,
			// the same key saveEncartInDb deletes first.
			encartDTO.setId(Integer.valueOf(valContext));

			/* if there are discovery ad, we must save them in db for offline */
			if (valContext.equals(String.valueOf(EnumApplicativeContextType.DISCOVERY_1.getValue())) ||
					valContext.equals(String.valueOf(EnumApplicativeContextType.DISCOVERY_2.getValue()))) {
				saveEncartInDb();
			}

			/* bloc simple (visual) */
			if (encartDTO.getThinkBlocComplexityType() == 0) {
				frameLayoutDidYouKnowVisual.setVisibility(View.VISIBLE);
				linearLayoutDidYouKnowVisual.setVisibility(View.GONE);
				linearLayoutDidYouKnowTextual.setVisibility(View.GONE);

				// The legend area is shown only if the title or subtitle is non-empty; with both
				// empty, only the image frame shows.
				if (encartDTO.getLegendTitle() != null && !encartDTO.getLegendTitle().equals("")) {
					linearLayoutDidYouKnowVisual.setVisibility(View.VISIBLE);
					textViewDidYouKnowTitleVisual.setVisibility(View.VISIBLE);
					textViewDidYouKnowTitleVisual.setText(encartDTO.getLegendTitle());
				}

				if (encartDTO.getLegendSubtitle() != null && !encartDTO.getLegendSubtitle().equals("")) {
					linearLayoutDidYouKnowVisual.setVisibility(View.VISIBLE);
					textViewDidYouKnowSubTitleVisual.setVisibility(View.VISIBLE);
					textViewDidYouKnowSubTitleVisual.setText(encartDTO.getLegendSubtitle());
				}

				/* load ads image */
				if (encartDTO.getImage().getImageURL() != null) {
					// The image URL is appended to the main web service URL. serverURL is local,
					// so every call starts again from the base.
					serverURL += encartDTO.getImage().getImageURL();
					Glide
							.with(activity.getApplicationContext())
							.load(serverURL)
							.into(imageViewDidYouKnowVisual);
				}
			}

			/* bloc complexe (textuel) */
			else if (encartDTO.getThinkBlocComplexityType() == 1) {
				frameLayoutDidYouKnowVisual.setVisibility(View.GONE);
				linearLayoutDidYouKnowTextual.setVisibility(View.VISIBLE);

				textViewDidYouKnowTitleTextual.setText(encartDTO.getTitle());
				textViewDidYouKnowDescriptionTextual.setText(encartDTO.getDescription());

				/* load ads image */
				if (encartDTO.getImage().getImageURL() != null) {
					serverURL += encartDTO.getImage().getImageURL();
					Glide
							.with(activity.getApplicationContext())
							.load(serverURL)
							.into(imageViewDidYouKnowTextual);
				}
			}

			/* set the ads title (upper case) */
			if (encartDTO.getBlockTitle() != null && !encartDTO.getBlockTitle().equals("")) {
				textviewTitle.setText(getFormattedContent(encartDTO.getBlockTitle()));
			}

			/* set the ads button title (upper case) */
			if (encartDTO.getButtonTitle() != null && !encartDTO.getButtonTitle().equals("")) {
				buttonPlusInfos.setText(getFormattedContent(encartDTO.getButtonTitle()));
			}

			/* if the ads haven't a button or is wingit ads and wingit not activated : we doesn't display anything */
			if (encartDTO.getUrl() == null) {
				linearLayoutPlusInfos.setVisibility(View.GONE);
			} else if (encartDTO.getUrl().toLowerCase().contains("wingit") && !WingitUtils.isEnabled) {
				linearLayoutBlockDidYouKnow.setVisibility(View.GONE);
			} else {
				setButtonListener();
			}
		} else {

			/* if there're no ads at all */
			linearLayoutBlockDidYouKnow.setVisibility(View.GONE);
		}
	}

	/* set button listener (launch the action of the button) */
	private void setButtonListener() {
		// The first matching test wins, in order: wingit, cafe, idplay, idcab, "decouvrir", then
		// browser. A URL with both "cafe" and "decouvrir" opens the coffee activity.
		buttonPlusInfos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (encartDTO.getUrl().toLowerCase().contains("wingit") && WingitUtils.isEnabled) {

					/* track wingit button on didyouknow */
					trackWithAzureForDidYouKnow();
					openBrowser();
				}
				else if (isCoffeeEncart()) {
					ActivityUtils.openCoffeeActivity(activity);
				}
				else if (isIDPLAYEncart()) {
					ActivityUtils.openIdplayActivity(activity);
				}
				else if (isIDCABEncart()) {
					ActivityUtils.openIdcabActivity(activity);
				}
				else if (encartDTO.getUrl().toLowerCase().contains("decouvrir")) {
					goToDiscoverFragment();
				}
				else {
					try {
						openBrowser();
					} catch (ActivityNotFoundException anfe) {
						// Reached when no installed activity can handle the URL.
						DialogUtils.showDialogError(context, new ErrorEntity("Erreur", "Une erreur est survenue"));
					}
				}
			}
		});
	}

	/* transition via navigation drawer to the discover fragment */
	private void goToDiscoverFragment() {
		if (navigationDrawerCallback != null) {
			navigationDrawerCallback.showNewFragment(DiscoverFragment.class);
		}
	}

	/* open url in the default browser */
	private void openBrowser() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(encartDTO.getUrl()));
		activity.startActivity(browserIntent);
	}

	/* track the wingit button click with Azure Engagement */
	private void trackWithAzureForDidYouKnow() {
		if (hasReservation) {
			EngagementAgent.getInstance(activity).sendEvent("Wingit_encart_resa", null);
		} else {
			EngagementAgent.getInstance(activity).sendEvent("Wingit_encart_ss_resa", null);
		}
	}

	/* format VALRETRO or IDCAB (with the iD) */
	private String getFormattedContent(String text) {
		// The text is upper-cased. If it contains valretro or idcab in any case, every "ID" becomes
		// "iD". Example: "Valretro idees" gives "VALRETRO IDEES", then "valreTro iDEES".
		return (!text.toLowerCase().contains("valretro") && !text.toLowerCase().contains("idcab")) ? text.toUpperCase() : text.toUpperCase().replace("ID", "iD");
	}

	/* method used to know if the encart is about an iDCAFE */
	private boolean isCoffeeEncart() {
		// This is a substring test on the lower-cased URL, so any URL containing "cafe" matches.
		return encartDTO != null
				&& encartDTO.getUrl() != null
				&& encartDTO.getUrl().toLowerCase().contains("cafe");
	}

	/* method used to know if the encart is about an IDPLAY */
	private boolean isIDPLAYEncart() {
		return encartDTO != null
				&& encartDTO.getUrl() != null
				&& encartDTO.getUrl().toLowerCase().contains("idplay");
	}

	/* method used to know if the encart is about an IDCAB */
	private boolean isIDCABEncart() {
		return encartDTO != null
				&& encartDTO.getUrl() != null
				&& encartDTO.getUrl().toLowerCase().contains("idcab");
	}

	/**
	 * Delete then insert keeps a single stored encart per context id.
	 */
	private void saveEncartInDb() {
		int adsId = Integer.valueOf(valContext);
		EncartProcessor.delete(activity, adsId);
		EncartProcessor.insert(activity, encartDTO);
	}
}
