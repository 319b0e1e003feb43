package fr.valretro.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.view.ProgressBarView;

/**
 * Fragment class for Drawer children that need a progress bar
 * 
 * @see Fragment
 */
public class DrawerFragment extends Fragment {
	/**
	 * ProgressBarView Progress panel
	 */
	protected ProgressBarView progressBarView;

	/**
	 * Init the progress bar
	 */
	protected void initProgressBar(View view) {
		// The view must contain both progress bar ids. progressBarView stays null until this runs,
		// so subclasses call it before using the bar.
		LinearLayout linearLayoutProgressBar = (LinearLayout) view.findViewById(R.id.linearLayoutProgressBar);
		WebView webViewProgressBar = (WebView) view.findViewById(R.id.webViewProgressBar);
		progressBarView = new ProgressBarView(linearLayoutProgressBar, webViewProgressBar);
		progressBarView.init();
	}
}
