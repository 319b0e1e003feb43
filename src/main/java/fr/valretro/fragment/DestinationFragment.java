/*
 * Shows the destination choices in a grid and reports the screen to analytics. onCreateView finds
 * the grid, brings up WINGiT through WingitUtils when it is parameterized but not yet enabled, and
 * then sets a DestinationGridAdapter. onResume opens an Engagement activity and, if WINGiT is
 * enabled, tracks a "citylist" display, while onPause closes the Engagement activity.
 */
package fr.valretro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.microsoft.azure.engagement.EngagementAgent;
import com.belvelia.thirdparties.wingitlib.network.api.WINGiTManager;

import fr.valretro.R;
import fr.valretro.adapter.DestinationGridAdapter;
import fr.valretro.utility.WingitUtils;

import retrofit2.Response;

import rx.Subscriber;

/**
 * Fragmetn class for Destination
 * 
 * @see Fragment
 */
public class DestinationFragment extends DrawerFragment {
	/**
	 * Destination Logos
	 */
	private GridView gridViewContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_destination, container, false);
		findViews(view);

		// The flags are static in WingitUtils, so the init is skipped when WINGiT has no
		// parameters or is already enabled.
		if (WingitUtils.isParameterized && !WingitUtils.isEnabled) {
			WingitUtils.init(getActivity());
		}

		setDestinationsAdapter();
		return view;
	}

	/**
	 * Init the link to the view
	 */
	private void findViews(View view) {
		gridViewContainer = (GridView) view.findViewById(R.id.gridViewContainer);
	}

	/**
	 * Set the destination adapter
	 */
	private void setDestinationsAdapter() {
		gridViewContainer.setAdapter(new DestinationGridAdapter(getActivity()));
	}

	@Override
	public void onResume() {
		super.onResume();
		EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "wingit_home", null);

		if (WingitUtils.isEnabled) {
			// Every callback is empty, so a failed or completed tracking call has no effect on
			// this screen.
			WINGiTManager.trackDisplay("citylist", new Subscriber<Response<Void>>() {
				@Override
				public void onCompleted() {
				}

				@Override
				public void onError(Throwable e) {
				}

				@Override
				public void onNext(Response<Void> voidResponse) {
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the Engagement activity opened in onResume, so each visible period is counted
		// once.
		EngagementAgent.getInstance(getActivity()).endActivity();
	}
}
