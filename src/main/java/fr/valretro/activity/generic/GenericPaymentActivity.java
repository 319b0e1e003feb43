/*
 * Runs the payment step of a booking inside a WebView. onCreate reads the reservation search from
 * the intent extras and builds a payment URL by filling placeholders in server-side parameters. It
 * then loads that URL with no-cache headers. The WebViewClient watches the URLs the page navigates
 * to. On the success URL it either starts the cab commit requests through
 * AfterSellCabRequestsManager, whose onRequestsFinish callback comes back here, or calls
 * endOfPayment, which subclasses implement. The boolean fields are shared between these callbacks
 * and the finishing methods, so that later page events and repeated finish calls do not act twice.
 */
package fr.valretro.activity.generic;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.atinternet.tracker.Tracker;

import fr.valretro.R;
import fr.valretro.activity.BookingSummaryActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.manager.AfterSellCabRequestsManager;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.Parameter;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.CabHelper;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.FormatPriceUtils;
import fr.valretro.utility.WebViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses decide what endOfPayment does. This class handles the URL building, page monitoring,
 * error routing and the jump to the booking summary.
 */
public abstract class GenericPaymentActivity extends AbstractRecoveryBookingActivity
        implements AfterSellCabRequestsManager.CabRequestListener {
    /**
     * The value under this key is read with getSerializable and cast to ReservationSearch, so the
     * launching intent must carry one here.
     */
    public static final String EXTRA_RESERVATION_SEARCH = "extra_reservation_search";

    // Views
    private WebView webViewPayment;

    /**
     * Set from onRequestsFinish. It is passed to the booking summary only when the reservation has
     * a cab reservation.
     */
    protected boolean isIdcabOnError = false;

    /**
     * Guards finishImport so the summary screen is started at most once, even if endOfPayment
     * leads there from more than one callback.
     */
    private boolean finished = false;
    /**
     * Set when the WebView requests the cancel URL of the three-installment payment. It makes
     * finishWithAnimation report RESULT_OK.
     */
    private boolean isPayment3xCanceled = false;
    /**
     * Latched true by the first onReceivedError. After that, page-start, navigation and
     * page-finish handling stop reacting.
     */
    private boolean webViewInError = false;
    /**
     * Set when shouldOverrideUrlLoading catches the success URL, so onPageFinished does not call
     * endOfPayment a second time.
     */
    private boolean webViewIsOK = false;
    private boolean isAfterSell = false;
    /**
     * Stays false unless the launching intent carries the key read below. It is written as "true"
     * or "false" into the {3} placeholder.
     */
    private boolean isPayment3xAvailable = false;

    protected ReservationSearch reservationSearch;
    private AfterSellCabRequestsManager cabRequestsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // ActionBar
        setupActionBar("MON PAIEMENT");

        // ProgressBar
        ReservationProgressBlock progressBlock =
                new ReservationProgressBlock(this, (LinearLayout) findViewById(R.id.linearLayoutReservationProgress));
        progressBlock.init(95.0F);

        Bundle extras = getIntent().getExtras();
        // On récupère la recherche de réservation
        reservationSearch = (ReservationSearch) extras.getSerializable(EXTRA_RESERVATION_SEARCH);
        // The field is only overwritten when the key is present, so a missing extra keeps the
        // default of false.
        if(extras.containsKey("extra_payment_3x_available")) {
            isPayment3xAvailable = extras.getBoolean("extra_payment_3x_available");
        }

        if(savedInstanceState !=null) {
            isAfterSell = savedInstanceState.getBoolean("extra_is_aftersale", false);
        }

        // On initialise la progress bar
        initProgressBar();

        // On load l'url
        webViewPayment = (WebView) findViewById(R.id.webViewPayment);
        // Effacement des cookies
        WebViewUtils.clearCookies(this);
        // Effacement du cache
        webViewPayment.clearCache(true);
        // Cookies, cache and history are cleared before loading, so the payment page starts
        // without stored state from earlier loads in this WebView.
        webViewPayment.clearHistory();

        webViewPayment.setBackgroundColor(Color.TRANSPARENT);
        // The page stays hidden behind the progress bar until the WebChromeClient reports progress
        // 100.
        webViewPayment.setVisibility(View.GONE);

        // When offline, only an error dialog is shown and no URL is loaded.
        if (ConnectionUtils.isConnected(this)) {
            progressBarView.setVisibility(View.VISIBLE);

            Parameter urlBaseForPaymentParameter = ParameterProcessor.get(this, "url_base_for_payment");
            Parameter retrievePaymentParameter = ParameterProcessor.get(this, "retrieve_payment");
            Parameter paramRetrievePaymentBaseParameter = ParameterProcessor.get(this, "param_retrieve_payment_base");
            Parameter payment3xParameter = ParameterProcessor.get(this, "URL_PAYMENT_PARAM_3XPayment");
            final Parameter successPaymentParameter = ParameterProcessor.get(this, "success_payment");
            final Parameter errorPageParameter = ParameterProcessor.get(this, "error_page");

            // All six parameters are required. If any is missing, onError sends the user back to
            // MainActivity before any URL is built.
            if (urlBaseForPaymentParameter == null || retrievePaymentParameter == null
                    || paramRetrievePaymentBaseParameter == null || payment3xParameter == null ||
                    successPaymentParameter == null || errorPageParameter == null) {
                onError();
            } else {
                String urlBaseForPayment = urlBaseForPaymentParameter.getValue();
                String retrievePayment = retrievePaymentParameter.getValue();
                String paramRetrievePaymentBase = paramRetrievePaymentBaseParameter.getValue();

                String payment3x = payment3xParameter.getValue();

                // Canal
                paramRetrievePaymentBase =
                        paramRetrievePaymentBase.replace("{0}", "0000000021");

                // The placeholders of one template are replaced in turn: {0} gets the fixed
                // channel value above, {1} the record locator and {2} the associated email. Each
                // value is Uri.encoded, so for example "a b@c" becomes "a%20b%40c" and cannot
                // break the query string.
                paramRetrievePaymentBase =
                        paramRetrievePaymentBase.replace("{1}", Uri.encode(reservationSearch.getRecordLocator()));

                paramRetrievePaymentBase =
                        paramRetrievePaymentBase.replace("{2}", Uri.encode(reservationSearch.getEmailAssociateDV()));

                // The 3x template is appended with no "&" added here, so any separator it needs
                // must come from the template itself.
                paramRetrievePaymentBase +=
                        payment3x.replace("{3}", Boolean.toString(isPayment3xAvailable));

                // With a stored account, its encoded email and password are appended as another
                // "&"-joined block. Without an account, or without that parameter, nothing is
                // added.
                Account account = AccountProcessor.get(this);
                if (account != null) {
                    Parameter paramRetrievePaymentAccountParameter = ParameterProcessor.get(this, "param_retrieve_payment_account");
                    if (paramRetrievePaymentAccountParameter != null) {
                        String paramRetrievePaymentAccount = paramRetrievePaymentAccountParameter.getValue();

                        paramRetrievePaymentAccount = paramRetrievePaymentAccount.replace("{0}", Uri.encode(account.getEmail()));
                        paramRetrievePaymentAccount = paramRetrievePaymentAccount.replace("{1}", Uri.encode(account.getPassword()));

                        paramRetrievePaymentBase += "&" + paramRetrievePaymentAccount;
                    }
                }

                // After-sell payments append an amounts block. Its {0} and {1} depend on whether
                // the stored booking has a negative balance, and {2} is always the penalty fee.
                if (reservationSearch.isAfterSell()) {
                    Parameter paramRetrievePaymentAfterSellParameter = ParameterProcessor.get(this, "param_retrieve_payment_after_sell");
                    if (paramRetrievePaymentAfterSellParameter != null) {
                        String paramRetrievePaymentAfterSell = paramRetrievePaymentAfterSellParameter.getValue();

                        // Negative balance: {0} is the balance due rounded to 2 decimals and {1}
                        // is "0". Otherwise {0} is getTripPrice, which includes cabs, and {1} is
                        // the SSR fees. The numbers become text by string concatenation.
                        if (BookingProcessor.get(this, reservationSearch.getRecordLocator()).getHasNegativeBalance()) {
                            paramRetrievePaymentAfterSell =
                                    paramRetrievePaymentAfterSell.replace("{0}",  FormatPriceUtils.round(reservationSearch.getBalanceDue(), 2) + "");

                            paramRetrievePaymentAfterSell =
                                    paramRetrievePaymentAfterSell.replace("{1}",  "0");
                        } else {
                            paramRetrievePaymentAfterSell =
                                    paramRetrievePaymentAfterSell.replace("{0}",  "" + getTripPrice());

                            paramRetrievePaymentAfterSell =
                                    paramRetrievePaymentAfterSell.replace("{1}",  FormatPriceUtils.round(reservationSearch.getSsrFeesPrice(), 2) + "");
                        }

                        paramRetrievePaymentAfterSell =
                                paramRetrievePaymentAfterSell.replace("{2}",  FormatPriceUtils.round(reservationSearch.getPenaltyFeePrice(), 2) + "");

                        paramRetrievePaymentBase += "&" + paramRetrievePaymentAfterSell;
                    }
                }

                String url = urlBaseForPayment + retrievePayment + "?" + paramRetrievePaymentBase;

                // Enable Javascript
                webViewPayment.getSettings().setJavaScriptEnabled(true);
                webViewPayment.setWebViewClient(new WebViewClient() {

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Display for loading
                        if(!webViewInError) {
                            // Each new page shows the progress bar again, unless a load error has
                            // already been handled.
                            progressBarView.setVisibility(View.VISIBLE);
                        }
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        super.onLoadResource(view, url);
                        // URLs are matched by substring. A voucher URL only sends a tracking
                        // gesture and still loads normally.
                        if(!webViewInError) {
                            // On track les url qu'on veut
                            if (url.contains("/Payment/Voucher")) {
                                Tracker tracker = new Tracker(getApplicationContext());
                                tracker.Gestures().add(
                                        "j_ajoute_un_bon_achat",
                                        "mon_paiement").sendTouch();
                            }
                            // On the success URL, the page is hidden and the flag is set. Cab
                            // commits run only for a non-after-sell reservation with at least one
                            // cab. Returning true stops the WebView from loading the success page
                            // itself.
                            if (url.contains(successPaymentParameter.getValue())) {
                                webViewIsOK = true;
                                webViewPayment.setVisibility(View.GONE);

                                Tracker tracker = new Tracker(getApplicationContext());
                                tracker.Gestures().add("je_confirme_mon_paiement", "mon_paiement").sendTouch();

                                // Si ce n'est pas une aftersell et qu'il y a des cabs
                                if (!reservationSearch.isAfterSell() && reservationSearch.getCabReservation() != null
                                        && reservationSearch.getCabReservation().getCabs().size() > 0) {
                                    // Appel au IDCABs
                                    cabRequestsManager = new AfterSellCabRequestsManager(GenericPaymentActivity.this, reservationSearch);
                                    cabRequestsManager.executeCommitCabRequest();
                                } else {
                                    // On termine
                                    endOfPayment();
                                }
                                return true;
                            }
                        }
                        // False lets the WebView load every other URL normally.
                        return false;
                    }

                    // Interception des requêtes.
                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                        WebResourceResponse webResourceResponse = null;
                        // Returning null lets the WebView fetch the request as usual. Reaching the
                        // cancel URL only records the cancellation; the page itself is not
                        // blocked.
                        if (url.contains(getString(R.string.URL_CANCEL_PAYMENT_3X))) {
                            Log.w(GenericPaymentActivity.class.getSimpleName(), "Paiement en 3 fois refusé");
                            isPayment3xCanceled = true;
                        } else {
                            webResourceResponse = super.shouldInterceptRequest(view, url);
                        }
                        return webResourceResponse;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // On dismiss le dialog quand la page est ready
                        if(!webViewInError && !webViewIsOK) {
                            // Handles a success page that finishes loading without
                            // shouldOverrideUrlLoading having marked it. In that case endOfPayment
                            // is called from here instead.
                            if (url.contains(successPaymentParameter.getValue())) {
                                progressBarView.setVisibility(View.VISIBLE);
                                webViewPayment.setVisibility(View.GONE);
                                endOfPayment();
                            } else if (url.contains(errorPageParameter.getValue())) {
                                // A finished page matching the error parameter leaves through
                                // onError.
                                onError();
                            } else {
                                // Any other finished page only hides the spinner.
                                progressBarView.setVisibility(View.GONE);
                            }
                        }
                        super.onPageFinished(view, url);
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // Only the first load error is acted on. It hides the payment layout and
                        // leaves through onError.
                        if(!webViewInError) {
                            webViewInError = true;
                            progressBarView.setVisibility(View.GONE);
                            findViewById(R.id.linearLayoutPaiement).setVisibility(View.GONE);
                            onError();
                        }

                        super.onReceivedError(view, errorCode, description, failingUrl);
                    }
                });

                // Disable caching
                webViewPayment.getSettings().setAppCacheEnabled(true);
                webViewPayment.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                // These headers go with this initial loadUrl request, alongside the LOAD_NO_CACHE
                // mode set above.
                Map<String, String> noCacheHeaders = new HashMap<>(2);
                noCacheHeaders.put("Pragma", "no-cache");
                noCacheHeaders.put("Cache-Control", "no-cache");

                // And load the URL
                webViewPayment.loadUrl(url, noCacheHeaders);

                // Progress 100 is where the page becomes visible and the spinner is hidden.
                webViewPayment.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        // Hide the bar and show the page once the URL is loaded
                        if (progress == 100) {
                            progressBarView.setVisibility(View.GONE);
                            webViewPayment.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            // The dialog text is fixed, and this path ends without any WebView setup.
            DialogUtils.showDialogError(this, new ErrorEntity("Erreur", "Vous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion."));
        }
    }

    /**
     * Restarts MainActivity as a new task with the back stack cleared, then finishes this screen.
     * Connectivity is checked again here: when connected it flags a session error, otherwise a
     * connection error.
     */
    public void onError() {
        Intent intent = new Intent(GenericPaymentActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ConnectionUtils.isConnected(this)) {
            intent.putExtra("extra_is_session_error", true);
        } else {
            intent.putExtra("extra_is_connection_error", true);
        }
        intent.putExtra("extra_is_first_use", false);
        intent.putExtra("extra_is_tuto_launched", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void showDialogError(ErrorEntity error) {
        progressBarView.setVisibility(View.GONE);
        DialogUtils.showDialogErrorCustomListener(this, error, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithAnimation();
            }
        });
    }

    /**
     * Called from three places: the success URL in shouldOverrideUrlLoading when no cab commit is
     * needed, onPageFinished on an unmarked success page, and onRequestsFinish after the cab
     * requests.
     */
    abstract protected void endOfPayment();

    @Override
    protected void finishImport() {
        if(!finished) {
            finished = true;

            Intent intent = new Intent(this, BookingSummaryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_id_booking", reservationSearch.getRecordLocator());
            intent.putExtra("extra_is_aftersale", reservationSearch.isAfterSell());
            intent.putExtra("EXTRA_TOKEN", reservationSearch.getSignatureToken());
            if (reservationSearch.getCabReservation() != null) {
                intent.putExtra("EXTRA_CAB_IS_ON_ERROR", isIdcabOnError);
            }
            ActivityAnimationUtils.start(this, intent);
            finish();
        }
    }

    @Override
    protected void finishWithAnimation() {
        // RESULT_OK is set only after a refused three-installment payment. Otherwise the result is
        // left as it was.
        if (isPayment3xCanceled) {
            setResult(RESULT_OK);
        }
        super.finishWithAnimation();
    }

    /**
     * Adds the cab total to the trip price unless there is no cab reservation or the change type
     * is OPTIONS, then rounds to 2 decimals. For example, trip 100.0 plus cabs 25.5 gives 125.5.
     */
    private double getTripPrice() {
        double amount = reservationSearch.getTripPrice();
        if (reservationSearch.getCabReservation() != null &&
                reservationSearch.getEnumTravelChangementType() != EnumTravelChangementType.OPTIONS) {
            CabHelper cabHelper = new CabHelper();
            amount += cabHelper.getCabsAmount(reservationSearch.getCabReservation().getCabs());
        }

        return FormatPriceUtils.round(amount, 2);
    }

    @Override
    public void onRequestsFinish(boolean withError) {
        isIdcabOnError = withError;
        endOfPayment();
    }
}
