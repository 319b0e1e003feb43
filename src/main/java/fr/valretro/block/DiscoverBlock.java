/*
 * Wires the single button of the home Discover block: each click reads the URL_BLOC_DECOUVRIR
 * parameter again, opens it in a browser when it holds a non-empty value, and otherwise asks the
 * hosting activity to show DiscoverFragment through the navigation drawer callback.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.fragment.DiscoverFragment;
import fr.valretro.fragment.NavigationDrawerFragment;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.Parameter;

public class DiscoverBlock extends GenericBlock {

	private Activity activity;
	private NavigationDrawerFragment.NavigationDrawerCallbacks mCallback;

	// WIDGET
	private Button buttonFirstHomeBlockDiscover;

	public DiscoverBlock(Activity activity, LinearLayout layoutParent) {
		super(activity, layoutParent, R.layout.layout_block_decouvrir_valretro);
		this.activity = activity;
	}

	/* override */
	public void init(Object t) {
		addBlockInParentLayout();
		// The hosting activity must implement NavigationDrawerCallbacks; otherwise this cast
		// throws ClassCastException when init runs.
		mCallback = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
		buttonFirstHomeBlockDiscover = (Button) findViewById(R.id.buttonFirstHomeBlockDiscover);

		buttonFirstHomeBlockDiscover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on every click, so a value stored later takes effect without rebuilding the
				// block.
				Parameter urlBlocDecouvrirParameter = ParameterProcessor.get(context, "URL_BLOC_DECOUVRIR");

				if (isUrlValid(urlBlocDecouvrirParameter)) {
					openWithBrowser(urlBlocDecouvrirParameter);
				} else {
					goToDecouvrirVALRETROFragment();
				}
			}
		});
	}

	private boolean isUrlValid(Parameter urlBlocDecouvrirParameter) {
		// Any non-empty string passes and no URL format is checked; a missing parameter and an
		// empty value both fall back to the fragment.
		return urlBlocDecouvrirParameter != null && !urlBlocDecouvrirParameter.getValue().isEmpty();
	}

	private void openWithBrowser(Parameter urlBlocDecouvrirParameter) {
		// Only the scheme is lower-cased; the host, path and query keep their case.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlBlocDecouvrirParameter.getValue()).normalizeScheme());
		activity.startActivity(browserIntent);
	}

	private void goToDecouvrirVALRETROFragment() {
		mCallback.showNewFragment(DiscoverFragment.class);
	}
}
