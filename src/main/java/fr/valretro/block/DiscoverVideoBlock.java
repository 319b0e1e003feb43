/*
 * Sets up the video block of the Discover screen: a player image and two buttons, each opening its
 * own activity through ActivityAnimationUtils with an explicit Intent. init looks up the three
 * views and then attaches the listeners; the order of the three setters does not matter because
 * each touches only its own view.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.activity.DiscoverPresentationActivity;
import fr.valretro.activity.DiscoverServiceActivity;
import fr.valretro.activity.DiscoverYoutubePlayerActivity;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.utility.ActivityAnimationUtils;

public class DiscoverVideoBlock extends GenericBlock {

	/**
	 * Kept because the superclass receives only the application context; the Intents and the start
	 * calls use this activity.
	 */
	private Activity activity;

	private Button buttonPresentation;
	private Button buttonService;
	/**
	 * The player control is an ImageView with a click listener, not a Button.
	 */
	private ImageView buttonPlayer;

	public DiscoverVideoBlock(Activity activity, LinearLayout layoutParent) {
		super(activity.getApplicationContext(), layoutParent, R.layout.layout_block_discover_video);
		this.activity = activity;
	}

	/* override */
	public void init(Object t) {
		addBlockInParentLayout();

		buttonPresentation = (Button) findViewById(R.id.buttonPresentation);
		buttonService      = (Button) findViewById(R.id.buttonService);
		buttonPlayer       = (ImageView) findViewById(R.id.buttonPlayer);

		setDiscoverYoutubePlayerButton();
		setDiscoverPresentationButton();
		setDiscoverServiceButton();
	}

	/* set discover presentation button */
	private void setDiscoverPresentationButton() {
		buttonPresentation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a fresh Intent with no extras, so the started activity gets no
				// data from this block.
				ActivityAnimationUtils.start(activity, new Intent(activity, DiscoverPresentationActivity.class));
			}
		});
	}

	/* set discover service button */
	private void setDiscoverServiceButton() {
		buttonService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityAnimationUtils.start(activity, new Intent(activity, DiscoverServiceActivity.class));
			}
		});
	}

	/* set discover player button */
	private void setDiscoverYoutubePlayerButton() {
		buttonPlayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityAnimationUtils.start(activity, new Intent(activity, DiscoverYoutubePlayerActivity.class));
			}
		});
	}
}
