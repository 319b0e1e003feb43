/*
 * Shows a read-only summary of the cab booking held by the host CabActivity and passes the
 * confirmation back to it. onCreateView inflates the layout, then onViewCreated looks up the
 * views, reads the Cab from the activity, picks the route direction and fills in the title,
 * endpoints, pickup time, passenger count, duration and price. The button is the only action, and
 * it calls the activity's validCab.
 */
package fr.valretro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import fr.valretro.R;
import fr.valretro.activity.CabActivity;
import fr.valretro.model.entity.Cab;
import fr.valretro.utility.DateUtils;
import fr.valretro.view.ContentLoadingView;

/**
 * Fragment class for CabRecap
 * 
 * @see Fragment
 */
public class CabRecapFragment extends Fragment {
	/**
	 * Cab views
	 */
	private TextView texstviewNbPassengers, textviewFrom, textviewTo, textViewPriceTotal, textviewGetPassengerAt, textviewJourneyDuration, textviewTitle;

	/**
	 * Button to choose price
	 */
	private Button buttonPrice;

	/**
	 * ContentLoadingView The loading panel
	 */
	private ContentLoadingView contentLoadingView;

	/**
	 * Current cab
	 */
	private Cab cab;

	/**
	 * Cab Activity
	 */
	private CabActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves attaching the inflated view to the fragment manager, which adds it
		// to the container itself.
		return inflater.inflate(R.layout.fragment_cab_recap, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must run first, because every view field stays null until retrieveViews assigns it.
		retrieveViews(view);

		// The host must be a CabActivity, or this cast throws ClassCastException, and getCab()
		// must return a non-null cab, since isWayToHome() is called on it directly.
		activity = (CabActivity) getActivity();
		cab = activity.getCab();

		// Get cab info
		if (cab.isWayToHome()) {
			// Home-bound trip: the title names the arrival station, and the route runs from that
			// station to the cab's address.
			textviewTitle.setText(String.format(getContext().getString(R.string.cab_option_to_home), cab.getTrajet().getGareArrivee()));
			textviewFrom.setText(cab.getTrajet().getGareArrivee());
			textviewTo.setText(cab.getAddress());
		} else {
			// Station-bound trip: the title names the departure station, and the route runs from
			// the address to that station.
			textviewTitle.setText(String.format(getContext().getString(R.string.cab_option_to_gare), cab.getTrajet().getGareDepart()));
			textviewFrom.setText(cab.getAddress());
			textviewTo.setText(cab.getTrajet().getGareDepart());
		}

		// A station-bound pickup also subtracts the cab's duration, so it comes earlier than a
		// home-bound pickup with the same date and reduction by exactly that duration.
		long departureDate = cab.getDepartureDateIncludingWay() - cab.getDepartureTimeReduction() - (cab.isWayToHome() ? 0 : cab.getDuration());
		textviewGetPassengerAt.setText(String.format(getString(R.string.cab_recap_get), DateUtils.getDate(departureDate, "HH:mm")));
		texstviewNbPassengers.setText(String.valueOf(activity.getNbPassengers()));
		// The duration is rounded to the nearest whole minute before formatting, so 12.5 shows as
		// 13 and 12.4 as 12.
		textviewJourneyDuration.setText(String.format(getString(R.string.minutes), (int) Math.round(cab.getFormatedDuration())));
		textViewPriceTotal.setText(cab.getFormatedPrice());

		// Next step button
		buttonPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses the activity captured above, which is already set before the listener is
				// registered.
				activity.validCab();
			}
		});
	}

	/**
	 * Retrieve various needed views
	 *
	 * @param v
	 *        the fragment view
	 */
	private void retrieveViews(View v) {
		textviewTitle = (TextView) v.findViewById(R.id.textviewTitle);
		textViewPriceTotal = (TextView) v.findViewById(R.id.textViewPriceTotal);
		textviewGetPassengerAt = (TextView) v.findViewById(R.id.textviewGetPassengerAt);
		textviewFrom = (TextView) v.findViewById(R.id.textviewFrom);
		textviewTo = (TextView) v.findViewById(R.id.textviewTo);
		textviewJourneyDuration = (TextView) v.findViewById(R.id.textviewJourneyDuration);
		texstviewNbPassengers = (TextView) v.findViewById(R.id.texstviewNbPassengers);
		buttonPrice = (Button) v.findViewById(R.id.buttonPrice);
		contentLoadingView = (ContentLoadingView) v.findViewById(R.id.contentLoadingView);
	}
}
