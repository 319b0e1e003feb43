package fr.valretro.block;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.activity.ImportBookingActivityAbstract;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.fragment.DiscoverFragment;
import fr.valretro.fragment.NavigationDrawerFragment;
import fr.valretro.fragment.ReservationFragment;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.Parameter;

/**
 * First-start home block with three actions: import a booking, book a trip and discover VALRETRO.
 */
public class FirstStartHomeBlock extends GenericBlock {
	private Activity activity;
	private Fragment fragment;
	private NavigationDrawerFragment.NavigationDrawerCallbacks activityCallback;

	public FirstStartHomeBlock(Activity activity, LinearLayout layoutParent, Fragment fragment) {
		super(activity, layoutParent, R.layout.layout_block_first_home);
		this.activity = activity;
		this.fragment = fragment;

		// set the activity as the callbacks receiver
		activityCallback = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
	}

	/**
	 * This block adds itself to the parent here rather than in the constructor, so its views exist
	 * only once init has run.
	 */
	@Override
	public void init(Object obj) {

		// This next call will inflate and add this block to the root layout
		addBlockInParentLayout();

		// Import an existing booking button
		findViewById(R.id.buttonFirstHomeImportDV).setOnClickListener(new View.OnClickListener() {
			// Started from the fragment so that the result returns to the fragment's
			// onActivityResult with request code 1.
			@Override
			public void onClick(View v) {
				// Launch the import booking activity
				fragment.startActivityForResult(new Intent(context, ImportBookingActivityAbstract.class), 1);
				// Play the animation
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
			}
		});

		// Reserve a trip
		findViewById(R.id.buttonFirstHomeReservation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activityCallback.showNewFragment(ReservationFragment.class);
			}
		});

		// Discover VALRETRO
		findViewById(R.id.buttonFirstHomeBlockDiscover).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Open Browser if the url is not null and not empty
				Parameter urlBlocDecouvrirParameter = ParameterProcessor.get(context, "URL_BLOC_DECOUVRIR");
				// The parameter is read on every click, so a changed URL applies without
				// rebuilding the block.
				if (isUrlValid(urlBlocDecouvrirParameter)) {
					openWithBrowser(urlBlocDecouvrirParameter);
				}
				// Otherwise go to the Discover VALRETRO fragment
				else {
					goToDecouvrirVALRETROFragment();
				}
			}
		});
	}

	/**
	 * False for a missing parameter or an empty value. getValue() must not return null.
	 */
	private boolean isUrlValid(Parameter urlBlocDecouvrirParameter) {
		return urlBlocDecouvrirParameter != null && !urlBlocDecouvrirParameter.getValue().isEmpty();
	}

	private void openWithBrowser(Parameter urlBlocDecouvrirParameter) {
		// Any app handling ACTION_VIEW for the URI may open it. If none exists, startActivity
		// throws ActivityNotFoundException.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlBlocDecouvrirParameter.getValue()));
		activity.startActivity(browserIntent);
	}

	private void goToDecouvrirVALRETROFragment() {
		activityCallback.showNewFragment(DiscoverFragment.class);
	}
}
