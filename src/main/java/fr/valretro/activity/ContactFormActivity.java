/*
 * Shows the contact form as a web page whose URL comes from the stored parameter
 * "ContactUs_Form_Url_For_MobileApp", with JavaScript enabled. The web view stays hidden behind
 * the progress bar until the page finishes loading or reports an error. When offline or when the
 * URL parameter is missing, an error message is shown instead. Any navigation to a URL containing
 * the confirmation parameter's value is intercepted and shows a confirmation dialog, whose OK
 * button restarts the task on MainActivity.
 */
package fr.valretro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.library.typefaced.TypefacedTextView;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.Parameter;
import fr.valretro.utility.ConnectionUtils;

public class ContactFormActivity extends GenericBackActivity {

    private WebView webViewForm;
    private TypefacedTextView textViewError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_form);

        initProgressBar();
        // Also set again inside setupForm on the connected path; the web view itself is kept
        // hidden there until loading ends.
        progressBarView.setVisibility(View.VISIBLE);

        findViews();

        setupActionBar("CONTACTEZ-NOUS");
        setDrawableInViewActionBar(getResources().getDrawable(R.drawable.ic_back));

        setupForm();
    }

    private void findViews() {
        webViewForm = (WebView) findViewById(R.id.webViewForm);
        textViewError = (TypefacedTextView) findViewById(R.id.textViewFormErrorMessage);
    }

    private void setupForm() {
        // Hidden so the form is not shown half-loaded; only the web client callbacks make it
        // visible.
        webViewForm.setVisibility(View.GONE);

        if (ConnectionUtils.isConnected(this)) {
            progressBarView.setVisibility(View.VISIBLE);
            Parameter urlFormParameter = ParameterProcessor.get(this, "ContactUs_Form_Url_For_MobileApp");
            // May be null, in which case no URL is intercepted and the confirmation dialog never
            // appears.
            Parameter urlConfirmation = ParameterProcessor.get(this, "ContactUs_Confirmation_Return_Url");

            if (urlFormParameter != null) {
                String urlForm = urlFormParameter.getValue();
                webViewForm.getSettings().setJavaScriptEnabled(true);
                webViewForm.loadUrl(urlForm);
                webViewForm.setWebChromeClient(new WebChromeClient());

                setWebViewListener(webViewForm, this, urlConfirmation);
            } else {
                // A missing form URL shows the same message as having no connection.
                progressBarView.setVisibility(View.GONE);
                textViewError.setVisibility(View.VISIBLE);
                textViewError.setText("Un problème de connexion est survenu. Veuillez vérifier votre connexion.");
            }
        } else {
            progressBarView.setVisibility(View.GONE);
            textViewError.setVisibility(View.VISIBLE);
            textViewError.setText("Un problème de connexion est survenu. Veuillez vérifier votre connexion.");
        }
    }

    private void setWebViewListener(final WebView webViewForm, final Activity currentActivity, final Parameter urlConfirmation) {
        // The client is set after loadUrl is called; it is the only place that reveals the web
        // view and hides the progress bar.
        webViewForm.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // On a load error the web view is still revealed, so the page's own error content
                // shows instead of the text message.
                progressBarView.setVisibility(View.GONE);
                textViewError.setVisibility(View.GONE);
                webViewForm.setVisibility(View.VISIBLE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.onLoadResource(view, url);
                boolean status = false;

                // A plain substring match on the confirmation value; returning true stops the web
                // view from loading that URL and shows the dialog instead, while every other URL
                // loads normally.
                if (urlConfirmation != null && url.contains(urlConfirmation.getValue())) {
                    showConfirmationAlert(currentActivity);
                    status = true;
                }

                return status;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished page, whatever its content, hides both the spinner and the error
                // text.
                progressBarView.setVisibility(View.GONE);
                textViewError.setVisibility(View.GONE);
                webViewForm.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Displays an alert confirming the contact form has been correctly sent.
     */
    private void showConfirmationAlert(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("")
                .setMessage(activity.getResources().getString(R.string.contact_form_confirmation_message))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        redirectOnHomePage(activity);
                    }
                })
                .create()
                .show();
    }

    private void redirectOnHomePage(Activity activity) {
        // The three flags discard the current task and start MainActivity as a new root showing
        // the main content; the passed activity is finished too.
        Intent confirmationIntent = new Intent(activity, MainActivity.class);
        confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        confirmationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        confirmationIntent.putExtra("extra_show_main", true);
        confirmationIntent.putExtra("extra_is_connection_error", false);
        confirmationIntent.putExtra("extra_is_first_use", false);
        confirmationIntent.putExtra("extra_is_tuto_launched", true);
        activity.startActivity(confirmationIntent);
        activity.finish();
    }
}
