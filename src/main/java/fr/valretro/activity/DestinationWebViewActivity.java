/*
 * Shows a booking page in an embedded WebView, with the city name in the title. onCreate reads the
 * URL and city extras, shows the progress bar, then configures the web view and loads the URL.
 * When the URL is missing or empty it shows the error dialog instead of loading. The inner
 * WebClient switches between progress bar and page as pages start and finish, keeps navigation
 * inside the view, and raises the error dialog on main-page failures. Back steps through the web
 * history before leaving.
 */
package fr.valretro.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.utility.DialogUtils;

/**
 * Web view to show WINGiT website page
 * <p>
 * <b> Mandatories EXTRA</b>:<ul>
 * <li>Booking url (string)</li>
 * <li>City Name (string)</li>
 * </ul>
 */

public class DestinationWebViewActivity extends GenericBackActivity {

    // Extra
    private static final String EXTRA_BOOKING_URL = "EXTRA_BOOKING_URL";
    private static final String EXTRA_CITY_NAME = "EXTRA_CITY_NAME";

    // var
    private String bookingURL;
    private String cityName;
    private WebView webViewWingit;
    /**
     * Client attached in initWebView; it drives the progress bar and the error dialog.
     */
    private WebClient webView;


    public static Intent newInstance(Context context, String bookingUrl, String cityName) {
        Intent destinationWebViewIntent = new Intent(context, DestinationWebViewActivity.class);
        destinationWebViewIntent.putExtra(EXTRA_BOOKING_URL, bookingUrl);
        destinationWebViewIntent.putExtra(EXTRA_CITY_NAME, cityName);
        return destinationWebViewIntent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_webview);
        findViews();
        initProgressBar();
        // Starts with the spinner visible and the web view hidden until a page finishes.
        showProgressBar(true);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_BOOKING_URL)) {
                bookingURL = intent.getStringExtra(EXTRA_BOOKING_URL);
            }
            if (intent.hasExtra(EXTRA_CITY_NAME)) {
                cityName = intent.getStringExtra(EXTRA_CITY_NAME);
            }
        }

        // setup action bar
        if (cityName != null) {
            // Without a city name the action bar title is not set here.
            setupActionBar(getResources().getString(R.string.destination_title) + " " + cityName.toUpperCase());
        }
        initWebView();
    }

    /**
     * Find views id
     */
    private void findViews() {
        webViewWingit = (WebView) findViewById(R.id.webViewWingit);
    }

    /**
     * Shows/hide progress bar
     *
     * @param show : show/hide
     */
    private void showProgressBar(boolean show) {
        // Exactly one of the progress bar and the web view is visible at a time.
        if (show) {
            progressBarView.setVisibility(View.VISIBLE);
            webViewWingit.setVisibility(View.GONE);
        } else {
            progressBarView.setVisibility(View.GONE);
            webViewWingit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the web view history first; only when there is no earlier page does
        // the activity close through the inherited handler.
        if (webViewWingit.canGoBack()) {
            webViewWingit.goBack();
        } else {
            super.onBackPressed();
        }
    }
    // **********************************************************************************
    // UTILITY
    // **********************************************************************************

    /**
     * Initialize the web view and load the booking url
     */
    private void initWebView() {
        // Settings are applied before the client is attached and the URL loaded, so the first page
        // already uses them.
        setWebSettings();
        webView = new WebClient();
        webViewWingit.setWebViewClient(webView);
        // A null or empty URL goes straight to the error dialog without any load.
        if ((bookingURL == null) || bookingURL.isEmpty()) {
            showError();
        } else {
            webViewWingit.loadUrl(bookingURL);
        }
    }

    /**
     * Sets webSettings
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebSettings() {
        WebSettings webSettings = webViewWingit.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load come from the network; overview mode with a wide viewport
        // fits wide pages to the screen width.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Clears all cookies before any page loads, so each opening starts with no stored cookies.
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Inner web client
     */
    public class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The isFinishing checks in this client skip UI updates once the activity is closing.
            if (!isFinishing()) {
                showProgressBar(true);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every followed link in this same web view and returns true so the platform
            // does not hand the URL to another app.
            view.loadUrl(url);
            return true;
        }

        @TargetApi(android.os.Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req,
                                    WebResourceError rerr) {
            // Only failures of the main page raise the dialog; failed images or scripts inside the
            // page are ignored.
            if (!isFinishing() && req.isForMainFrame()) {
                showError();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // This older callback carries no frame information, so any error it reports raises the
            // dialog.
            if (!isFinishing()) {
                showError();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isFinishing()) {
                super.onPageFinished(view, url);
                // Hides the spinner once a page finishes; the next page start shows it again.
                showProgressBar(false);
            }
        }
    }

    /**
     * Shows error dialog
     */
    private void showError() {
        // Hides the spinner and reveals the web view before the dialog opens.
        showProgressBar(false);
        // Confirming the dialog finishes the activity, so any main page error ends the page.
        DialogUtils.showDialogErrorCustomListener(DestinationWebViewActivity.this, new ErrorEntity("Erreur", getResources().getString(R.string.error_could_not_launch_url)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithAnimation();
            }
        }, false);
    }
}
