/*
 * Shows the block displayed when there is no booking: one button imports a booking through another
 * activity, one opens the reservation screen, and a list shows up to five recent searches. init
 * adds the block to its parent, wires both buttons, looks up the last-search container and fills
 * it when given a list. updateData can be called again later to refresh that list. It relies on
 * the container field that init sets, so init must run first. The hosting activity must implement
 * NavigationDrawerCallbacks because the constructor casts it.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.activity.ImportBookingActivityAbstract;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.fragment.NavigationDrawerFragment;
import fr.valretro.fragment.ReservationFragment;
import fr.valretro.library.LastSearchComponent;
import fr.valretro.model.entity.LastSearch;
import fr.valretro.utility.AccessibilityUtils;

import java.util.List;

public class NoBookingBlock extends GenericBlock {

	private Activity activity;
	private Fragment fragment;

	private NavigationDrawerFragment.NavigationDrawerCallbacks activityCallback;

	private LinearLayout linearLayoutLastSearch;

	public NoBookingBlock(LinearLayout layoutParent, Fragment fragment) {
		super(fragment.getActivity(), layoutParent, R.layout.layout_block_no_booking);

		this.activity = fragment.getActivity();
		this.fragment = fragment;

		// The cast runs in the constructor, so a host activity that does not implement the
		// callbacks fails with a ClassCastException as soon as the block is built.
		activityCallback = (NavigationDrawerFragment.NavigationDrawerCallbacks) activity;
	}

	@Override
	public void init(Object obj) {
		addBlockInParentLayout();

		View.OnClickListener onImportDVButtonClick = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Starting through the fragment sends the result, with request code 1, to the
				// fragment's onActivityResult rather than the activity's.
				fragment.startActivityForResult(new Intent(context, ImportBookingActivityAbstract.class), 1);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_up_out);
			}

		};
		findViewById(R.id.buttonNoBookingImportDV).setOnClickListener(onImportDVButtonClick);
		findViewById(R.id.buttonNoBookingReservation).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				activityCallback.showNewFragment(ReservationFragment.class);
			}
		});

		// updateData writes into this field, so calling updateData before init throws a
		// NullPointerException.
		linearLayoutLastSearch = (LinearLayout) findViewById(R.id.linearLayoutNoBookingLastSearch);

		// The init argument is expected to be a List of LastSearch. A null argument skips filling,
		// so the section keeps its layout default.
		@SuppressWarnings("unchecked")
		List<LastSearch> listLastSearch = (List<LastSearch>) obj;
		if (listLastSearch != null) {
			updateData(listLastSearch);
		}

		AccessibilityUtils.disableAccessibility(linearLayoutLastSearch);
		AccessibilityUtils.disableAccessibility(findViewById(R.id.layoutLastResearch));

	}

	public void updateData(List<LastSearch> listLastSearch) {

		// Clearing first keeps repeated refreshes from stacking old entries under new ones.
		linearLayoutLastSearch.removeAllViews();

		if (listLastSearch.size() == 0) {
			findViewById(R.id.linearLayoutLastSearchBlock).setVisibility(View.GONE);
		} else {
			// A list of 8 searches shows only the first 5. subList is a view over the caller's
			// list, not a copy.
			List<LastSearch> list = listLastSearch.size() > 5 ? listLastSearch.subList(0, 5) : listLastSearch;

			findViewById(R.id.linearLayoutLastSearchBlock).setVisibility(View.VISIBLE);
			addLastSearchsBlocks(list);
		}
	}

	private void addLastSearchsBlocks(List<LastSearch> listLastSearch) {
		for (LastSearch lastSearch : listLastSearch) {
			LastSearchComponent lastSearchComponent = new LastSearchComponent(activity);
			lastSearchComponent.setLastSearch(lastSearch);
			linearLayoutLastSearch.addView(lastSearchComponent);
		}
	}
}
