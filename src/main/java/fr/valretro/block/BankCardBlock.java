/*
 * Shows the connected user's saved payment card as a web page inside the block. The constructor
 * adds the block to its parent and plays a local HTML loading animation. init hides the whole
 * block when no account is stored. Otherwise it builds the card URL from three stored parameters,
 * substitutes the account email and password, and loads it. The WebViewClient swaps the loader for
 * the web content and hides the block on error URLs or load errors. The button opens
 * DeleteCardActivity and finishes the current activity.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.activity.DeleteCardActivity;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.Parameter;

public class BankCardBlock extends GenericBlock {
    private Activity activity;
    private WebView webViewBlockBankCard;

    public BankCardBlock(Activity activity, LinearLayout layoutParent) {
        super(activity, layoutParent, R.layout.layout_block_bank_card);
        this.activity = activity;
        addBlockInParentLayout();


        WebView webViewProgressBar = (WebView) findViewById(R.id.webViewBlockBankCardProgressBar);
        webViewProgressBar.setVisibility(View.VISIBLE);
        webViewProgressBar.loadUrl("file:///android_asset/toy_anim.html");
        // A fully transparent background lets the animation show over the block's own layout.
        webViewProgressBar.setBackgroundColor(0x00000000);
    }

    @Override
    public void init(Object data) {
        webViewBlockBankCard = (WebView) findViewById(R.id.webViewBlockBankCard);
        Account account = AccountProcessor.get(context);

        // Si un utilisateur est connecté
        if (account == null) {
            findViewById(R.id.blockBankCardMainLayout).setVisibility(View.GONE);
        } else {
            Parameter parameter = ParameterProcessor.get(context, "url_base_for_payment");
            // A missing parameter leaves an empty string, so the URL is still built from the
            // remaining parts.
            String baseUrl = "";
            if (parameter != null)
                baseUrl = parameter.getValue();

            parameter = ParameterProcessor.get(context, "my_payment_card");
            String urlBankCard = "";
            if (parameter != null)
                urlBankCard = parameter.getValue();

            parameter = ParameterProcessor.get(context, "param_my_payment_card");
            String urlBankCardParams = "";
            if (parameter != null)
                urlBankCardParams = parameter.getValue();
            // Placeholders {0} and {1} take the URL-encoded email and password.
            urlBankCardParams = urlBankCardParams.replace("{0}", Uri.encode(account.getEmail()));
            urlBankCardParams = urlBankCardParams.replace("{1}", Uri.encode(account.getPassword()));

            // For example, base B, path P and params e={0} give B P?e= followed by the encoded
            // email, with no separator added between base and path.
            String url = baseUrl + urlBankCard + "?" + urlBankCardParams;
            webViewBlockBankCard.getSettings().setJavaScriptEnabled(true);
            webViewBlockBankCard.loadUrl(url);
            webViewBlockBankCard.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    super.onLoadResource(view, url);
                    // Any navigation reveals the web content and hides the loader.
                    findViewById(R.id.linearLayoutBlockBankCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.linearLayoutBlockBankCardProgressBar).setVisibility(View.GONE);
                    findViewById(R.id.linearLayoutBlockBankCardWebView).setVisibility(View.VISIBLE);


                    // Returning true stops the WebView from loading an error page, and the block
                    // is hidden. False lets the navigation proceed.
                    boolean result = false;
                    // if error on error page
                    if (url.contains("error") || url.contains("NoPaymentCard")) {
                        findViewById(R.id.blockBankCardMainLayout).setVisibility(View.GONE);
                        result = true;
                    }
                    return result;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    findViewById(R.id.linearLayoutBlockBankCard).setVisibility(View.VISIBLE);
                    findViewById(R.id.linearLayoutBlockBankCardProgressBar).setVisibility(View.GONE);
                    findViewById(R.id.linearLayoutBlockBankCardWebView).setVisibility(View.VISIBLE);
                    // Repeats the error check because the initial loadUrl does not pass through
                    // shouldOverrideUrlLoading.
                    if (url.contains("error") || url.contains("NoPaymentCard")) {
                        findViewById(R.id.blockBankCardMainLayout).setVisibility(View.GONE);
                    }

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Any load error hides the whole block instead of showing a broken page.
                    findViewById(R.id.blockBankCardMainLayout).setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description, failingUrl);

                }
            });

            findViewById(R.id.buttonBlockBankCard).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DeleteCardActivity.class);
                    context.startActivity(intent);
                    // The current activity is closed after the deletion screen is started.
                    activity.finish();
                }
            });
        }
    }
}
