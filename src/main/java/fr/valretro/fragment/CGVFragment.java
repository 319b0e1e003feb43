/*
 * Shows the terms of sale in a WebView whose URL is read from the stored parameter "url_cgv". The
 * WebView stays hidden while the progress bar is visible, and either WebViewClient callback
 * reveals it. When the device is offline or the parameter is missing, a connection error text is
 * shown instead. onResume and onPause start and end the "cgv" Engagement activity.
 */
package fr.valretro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.Parameter;
import fr.valretro.utility.ConnectionUtils;

/**
 * CGV fragment
 */
public class CGVFragment extends DrawerFragment {


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_cgv, container, false);
		//Progress
		initProgressBar(view);
		// Set web view
		final WebView webViewCGV = (WebView) view.findViewById(R.id.webViewCGV);
		// Kept hidden until onPageFinished or onReceivedError reveals it, so a partly loaded page
		// is not shown.
		webViewCGV.setVisibility(View.GONE);
		final TextView textViewCGVErrorMessage = (TextView) view.findViewById(R.id.textViewCGVErrorMessage);

		if (ConnectionUtils.isConnected(getActivity())) {
			progressBarView.setVisibility(View.VISIBLE);
			Parameter urlCGVParameter = ParameterProcessor.get(getActivity(), "url_cgv");
			if (urlCGVParameter != null) {
				String urlCGV = urlCGVParameter.getValue();
				webViewCGV.getSettings().setJavaScriptEnabled(true);
				webViewCGV.loadUrl(urlCGV);
				webViewCGV.setWebViewClient(new WebViewClient() {
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						// On a load error the WebView is still revealed and the error text hidden,
						// so the user sees whatever the WebView renders for the failure.
						progressBarView.setVisibility(View.GONE);
						textViewCGVErrorMessage.setVisibility(View.GONE);
						webViewCGV.setVisibility(View.VISIBLE);
						super.onReceivedError(view, errorCode, description, failingUrl);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						progressBarView.setVisibility(View.GONE);
						textViewCGVErrorMessage.setVisibility(View.GONE);
						webViewCGV.setVisibility(View.VISIBLE);
					}
				});
			} else {
				// A missing URL parameter gets the same connection message as being offline.
				progressBarView.setVisibility(View.GONE);
				// Error message
				textViewCGVErrorMessage.setVisibility(View.VISIBLE);
				textViewCGVErrorMessage.setText("Un probl\u00e8me de connexion est survenu. Veuillez v\u00e9rifier votre connexion.");
			}
		} else {
			// Error message
			textViewCGVErrorMessage.setVisibility(View.VISIBLE);
			textViewCGVErrorMessage.setText("Un probl\u00e8me de connexion est survenu. Veuillez v\u00e9rifier votre connexion.");
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		EngagementAgent.getInstance(getActivity()).startActivity(getActivity(), "cgv", null);
	}

	@Override
	public void onPause() {
		super.onPause();
		EngagementAgent.getInstance(getActivity()).endActivity();
	}

}
