/*
 * Shows a web page whose address is read from the stored parameter "CHAT_Conditions", keeping the
 * web view hidden behind the progress bar until loading reports 100 percent. When there is no
 * connection, or the parameter is absent, an error dialog is shown instead, and its button closes
 * the screen through finishWithAnimation. progressBarView is prepared by initProgressBar, which
 * runs before any use of the bar.
 */
package fr.valretro.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.Parameter;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DialogUtils;

/**
 * Permet l'affichage de la charte d'utilisation du chat dans un webview
 */
public class ChatConditionsActivity extends GenericBackActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conditions);
        setupActionBar("CHARTE D'UTILISATION");
        initProgressBar();

        final WebView webView = (WebView) findViewById(R.id.webView);
        // Kept hidden so the user sees the progress bar rather than a partly drawn page.
        webView.setVisibility(View.GONE);

        if (ConnectionUtils.isConnected(this)) {
            // Shown only on the connected path; the offline branch never displays it.
            progressBarView.setVisibility(View.VISIBLE);

            Parameter urlParameter = ParameterProcessor.get(this, "CHAT_Conditions");

            if (urlParameter != null) { //Si parametre existe
                String url = urlParameter.getValue();
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebChromeClient(new WebChromeClient() {
                    public void onProgressChanged(WebView view, int progress) {
                        // Progress is a percentage, so only a complete load swaps the bar for the
                        // page.
                        if (progress == 100) {
                            progressBarView.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Returning false keeps link navigation inside this web view instead of handing
                // the link to another app.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return false;
                    }
                });

                webView.loadUrl(url);
            } else { // Si le paramètre n'existe pas
                // The bar was made visible before the lookup, so it is hidden again before the
                // error dialog appears.
                progressBarView.setVisibility(View.GONE);
                DialogUtils.showDialogErrorCustomListener(this, new ErrorEntity("Erreur", "Un probl\u00e8me de connexion est survenu. Veuillez v\u00e9rifier votre connexion."), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithAnimation();
                    }
                });
            }
        } else { // Si la connexion n'est pas disonible
            // Nothing was loaded and the bar was never shown, so only the dialog is needed; its
            // button also closes the screen.
            DialogUtils.showDialogErrorCustomListener(this, new ErrorEntity("Erreur", "Un probl\u00e8me de connexion est survenu. Veuillez v\u00e9rifier votre connexion."), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finishWithAnimation();
                }
            });
        }
    }
}
