/*
 * Builds the discover screen from content blocks placed in a single vertical layout: a video
 * block, then two "did you know" blocks. Each block gets the activity and the parent layout and is
 * filled by its init call. onResume and onPause start and end the "decouvrir" Engagement activity.
 */
package fr.valretro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.block.DidYouKnowBlock;
import fr.valretro.block.DiscoverVideoBlock;
import fr.valretro.enumeration.EnumApplicativeContextType;

/**
 * Fragment class for home discover
 * 
 * @see Fragment
 */
public class DiscoverFragment extends DrawerFragment {

	/**
	 * Linear Layout parent
	 */
	private LinearLayout layoutParent;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_discover, container, false);

		// Init the page
		layoutParent = (LinearLayout) v.findViewById(R.id.linearLayoutMain);

		// Video Block
		DiscoverVideoBlock block = new DiscoverVideoBlock(getActivity(), layoutParent);
		// The video block is started with no context value.
		block.init(null);

		// Block 1
		DidYouKnowBlock block1 = new DidYouKnowBlock(getActivity(), layoutParent, null, false);
		// Both "did you know" blocks use the same class and differ only in the applicative context
		// value passed to init.
		block1.init(EnumApplicativeContextType.DISCOVERY_1.getValue());

		// Block 2
		DidYouKnowBlock block2 = new DidYouKnowBlock(getActivity(), layoutParent, null, false);
		block2.init(EnumApplicativeContextType.DISCOVERY_2.getValue());

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "decouvrir", null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the Engagement activity started in onResume.
		EngagementAgent.getInstance(getActivity()).endActivity();
	}
}
