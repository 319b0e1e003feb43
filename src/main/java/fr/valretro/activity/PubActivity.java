/*
 * Shows a promotional image for four seconds, then opens MainActivity and closes itself. The image
 * and an optional link come from the intent extras; when a link is given, tapping the image
 * records a click event and opens the link with an ACTION_VIEW intent. The first-use flag and,
 * when present, the redirect extras are passed on to MainActivity. Screen start and end are
 * reported to the engagement agent in onResume and onPause, and onDestroy cancels the timer.
 */
package fr.valretro.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;

public class PubActivity extends Activity {

    public static final String EXTRA_URL_PUB = "extra_url_pub";

    public static final String EXTRA_IMAGE_URL_PUB = "extra_image_url_pub";

    private String urlPub;

    private String imageURLPub;

    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub);
        Bundle extra = getIntent().getExtras();
        // All setup, timer included, depends on the extras; without them nothing is loaded and the
        // screen does not move on by itself.
        if (extra != null){
            imageURLPub = extra.getString(EXTRA_IMAGE_URL_PUB);
            urlPub = extra.getString(EXTRA_URL_PUB);
            // Held in a local so the timer's anonymous class can capture it; defaults to false.
            boolean isFirstUse = extra.getBoolean("extra_is_first_use", false);
            ImageView imageViewPub = (ImageView) findViewById(R.id.imageViewPub);

            Glide.with(getApplicationContext()).load(imageURLPub).into(imageViewPub);
            imageViewPub.setVisibility(View.VISIBLE);

            // With no link the image is shown but does nothing when tapped.
            if (urlPub != null) {
                imageViewPub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EngagementAgent agent = EngagementAgent.getInstance(PubActivity.this);
                        agent.sendEvent("interstitiel_clic", null);

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlPub));
                        startActivity(browserIntent);
                    }
                });
            }

            // Duration and tick interval are both 4000 ms and onTick is empty, so only onFinish
            // matters.
            timer = new CountDownTimer(4000, 4000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // On lance l'activity suivante
                    Intent intent = new Intent(PubActivity.this, MainActivity.class);
                    intent.putExtra("extra_is_first_use", isFirstUse);
                    // Redirect extras are copied only when both the wingit and deeplink keys
                    // exist; the notification flag then defaults to false if its key is absent.
                    if (getIntent().hasExtra("extra_redirect_on_wingit") && getIntent().hasExtra("extra_redirect_deeplink")) {
                        boolean wingit = getIntent().getExtras().getBoolean("extra_redirect_on_wingit");
                        String deeplink = getIntent().getExtras().getString("extra_redirect_deeplink");
                        boolean fromNotification = getIntent().getExtras().getBoolean("extra_notification_click");
                        intent.putExtra("extra_redirect_on_wingit", wingit);
                        intent.putExtra("extra_redirect_deeplink", deeplink);
                        intent.putExtra("extra_notification_click", fromNotification);
                    }

                    startActivity(intent);

                    // Finishing keeps the ad out of the back stack.
                    PubActivity.this.finish();
                }
            }.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each start reported here is matched by endActivity in onPause.
        EngagementAgent agent = EngagementAgent.getInstance(this);
        agent.startActivity(this, "interstitiel", null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        EngagementAgent agent = EngagementAgent.getInstance(this);
        agent.endActivity();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from opening MainActivity after this screen is destroyed, for
        // example when the user leaves it before the four seconds are up.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
