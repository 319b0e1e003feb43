/*
 * Shows the sales terms in a WebView whose address comes from the stored "url_cgv" parameter, with
 * a reservation progress block when the caller passes a value. The WebView stays hidden behind
 * progressBarView until loading reaches 100. With no connection or no stored address, an error
 * dialog is shown, and confirming it closes the screen.
 */
package fr.valretro.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.Parameter;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DialogUtils;

public class CGVActivity extends GenericBackActivity {

    /**
     * Optional float. When it is absent, no reservation progress block is set up.
     */
    public static final String EXTRA_PROGRESS_BAR_VALUE = "extra_progress_bar_value";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cgv);
        setupActionBar("CGV");

        Bundle extras=getIntent().getExtras();
        if(extras!=null&&extras.containsKey(EXTRA_PROGRESS_BAR_VALUE)){
            float progressBarValue=extras.getFloat(EXTRA_PROGRESS_BAR_VALUE);
            ReservationProgressBlock reservationProgressBlock=new ReservationProgressBlock(this,(LinearLayout)findViewById(
                    R.id.linearLayoutReservationProgress));
            reservationProgressBlock.init(progressBarValue);
        }

        // Must run before progressBarView is used below.
        initProgressBar();
        final WebView webViewCGV=(WebView)findViewById(R.id.webViewCGV);
        webViewCGV.setVisibility(View.GONE);
        if (ConnectionUtils.isConnected(this)) {
            progressBarView.setVisibility(View.VISIBLE);
            Parameter urlCGVParameter= ParameterProcessor.get(this,"url_cgv");
            // A missing stored address shows the same connection error as being offline, after
            // hiding the spinner.
            if(urlCGVParameter==null){
                progressBarView.setVisibility(View.GONE);
                DialogUtils
                        .showDialogErrorCustomListener(this,
                                new ErrorEntity("Erreur", "Un problème de connexion est survenu. Veuillez vérifier votre connexion."),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishWithAnimation();
                                    }
                                });
            }
            else {
                String urlCGV=urlCGVParameter.getValue();
                // JavaScript is enabled before the page loads, so its scripts can run.
                webViewCGV.getSettings().setJavaScriptEnabled(true);
                webViewCGV.loadUrl(urlCGV);
                webViewCGV.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(final WebView view, int progress) {
                        // onProgressChanged can fire many times during a load. Only the call that
                        // reports 100 hides the spinner and reveals the page.
                        if (progress == 100) {
                            progressBarView.setVisibility(View.GONE);
                            webViewCGV.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
          }

        else {
            // Offline, nothing is loaded, and confirming the dialog closes the screen.
            DialogUtils
                    .showDialogErrorCustomListener(this,
                            new ErrorEntity("Erreur", "Un problème de connexion est survenu. Veuillez vérifier votre connexion."),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithAnimation();
                                }
                            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the endActivity call in onPause.
        EngagementAgent.getInstance(this).startActivity(this, "cgv", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EngagementAgent.getInstance(this).endActivity();
    }
}
