/*
 * Shows the FAQ page in a WebView, using a URL stored under the "url_foire_question" parameter.
 * The progress bar stays visible and the WebView hidden until the page reports 100 % progress. If
 * there is no connection or the parameter is missing, the bar is hidden and a fixed error text is
 * shown instead. The footer opens ContactActivity, and onResume and onPause wrap the screen in
 * Engagement tracking.
 */
package fr.valretro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.ContactActivity;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.Parameter;
import fr.valretro.utility.ConnectionUtils;

/**
 * Fragment class for Help
 * 
 * @see Fragment
 */
public class HelpFragment extends DrawerFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Init the page
		View view = inflater.inflate(R.layout.fragment_help, container, false);

		// Show the progress bar
		initProgressBar(view);
		// Starts in the loading state, with the bar visible and the page hidden; only the progress
		// callback below reverses this.
		progressBarView.setVisibility(View.VISIBLE);

		// Init the webview
		final WebView webViewHelp = (WebView) view.findViewById(R.id.webViewHelp);
		webViewHelp.setVisibility(View.GONE);

		// Error text view
		final TextView textViewHelpErrorMessage = (TextView) view.findViewById(R.id.textViewHelpErrorMessage);

		// Check connection and load the web page
		if (ConnectionUtils.isConnected(getActivity())) {
			progressBarView.setVisibility(View.VISIBLE);
			// Get page url
			Parameter urlFAQParameter = ParameterProcessor.get(getActivity(), "url_foire_question");

			// Load page
			if (urlFAQParameter != null) {
	            final String urlFAQ = urlFAQParameter.getValue();
				// Enables JavaScript for the loaded FAQ page.
				webViewHelp.getSettings().setJavaScriptEnabled(true);
				// A plain WebViewClient keeps link navigation inside this WebView instead of
				// handing it to an external browser.
				webViewHelp.setWebViewClient(new WebViewClient());
				webViewHelp.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int progress) {
						// The views are swapped only at full progress, so a load that never
						// reaches 100 leaves the progress bar showing.
						if (progress == 100) {
							progressBarView.setVisibility(View.GONE);
							textViewHelpErrorMessage.setVisibility(View.GONE);
							webViewHelp.setVisibility(View.VISIBLE);
						}
					}
				});
				webViewHelp.loadUrl(urlFAQ);
			} else {
				// A missing URL parameter shows the same connection message as being offline.
				progressBarView.setVisibility(View.GONE);
				textViewHelpErrorMessage.setVisibility(View.VISIBLE);
				textViewHelpErrorMessage.setText("Un problème de connexion est survenu. Veuillez vérifier votre connexion.");
			}
		} else {
			progressBarView.setVisibility(View.GONE);
			textViewHelpErrorMessage.setVisibility(View.VISIBLE);
			textViewHelpErrorMessage.setText("Un problème de connexion est survenu. Veuillez vérifier votre connexion.");
		}

		view.findViewById(R.id.linearLayoutHelpFooter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Started from the activity with request code 1, so the result goes to the host
				// activity's onActivityResult and not to this fragment.
				getActivity().startActivityForResult(new Intent(getActivity(), ContactActivity.class), 1);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "Home_aide_contact", null);
	}

	@Override
	public void onPause() {
		super.onPause();
		EngagementAgent.getInstance(getActivity()).endActivity();
	}
}
