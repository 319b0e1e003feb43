/*
 * Builds a black full-screen frame in code with a centered VideoView and playback controls. It
 * starts streaming the URL_DISCOVER_VIDEO string resource as soon as the activity is created, and
 * pauses when the activity leaves the foreground.
 */
package fr.valretro.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import fr.valretro.R;

/**
 * Full-screen player of the presentation video, whose address is the URL_DISCOVER_VIDEO setting.
 */
public class DiscoverYoutubePlayerActivity extends Activity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(0xFF000000);
		videoView = new VideoView(this);
		// With wrap-content height and center gravity, the video sits in the middle of the black
		// background at its own height.
		layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);

		MediaController mediaController = new MediaController(this);
		// Anchoring the controller to the video places its control bar over the player.
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(getString(R.string.URL_DISCOVER_VIDEO)));
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Nothing restarts playback when the activity returns; the user resumes it from the
		// controls.
		videoView.pause();
	}
}
