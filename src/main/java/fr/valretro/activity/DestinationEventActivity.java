/*
 * Shows the details of one event passed as a serialized extra and lets the user book tickets, open
 * the download page, or share the event. onCreate finds the views, then getExtras reads the event
 * and fills the views through setUpUI, which also attaches the click listeners and sends a view
 * tracking call. setupActionBar then builds the title from the event's place. When the extra is
 * missing, the event stays null, the views keep their layout defaults, no listeners are attached
 * and the share icon does nothing.
 */
package fr.valretro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belvelia.thirdparties.wingitlib.exception.WGErrorCodeUnknownCity;
import com.belvelia.thirdparties.wingitlib.model.WGDownloadPage;
import com.belvelia.thirdparties.wingitlib.model.WGEvent;
import com.belvelia.thirdparties.wingitlib.network.api.WINGiTManager;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.WingitUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;

public class DestinationEventActivity extends GenericBackActivity {
    /**
     * Key for the serialized WGEvent; newInstance writes it and getExtras reads it.
     */
    private static final String EXTRA_EVENT = "EXTRA_EVENT";
    private ImageView imageViewContent;
    private TextView textViewEventTitle;
    private TextView textViewEventDescription;
    private TextView textViewPartner;
    private Button btnBookingTicket;
    private View viewBookingTicketFooter;
    private RelativeLayout relativeLayoutPoweredByWingit;

    private WGEvent event;
    private TextView textViewAddress;
    private TextView textViewDate;

    /**
     * Set in setupActionBar from the event's place and reused as the city argument of the booking
     * web view.
     */
    private String cityName;

    public static Intent newInstance(Context context, WGEvent event) {
        Intent intent = new Intent(context, DestinationEventActivity.class);
        intent.putExtra(EXTRA_EVENT, event);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_destination_event);
        findViews();
        // getExtras must follow findViews because setUpUI writes to the views, and setupActionBar
        // comes after so that event has already been read.
        getExtras();
        setupActionBar();
    }

    private void getExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_EVENT)) {
            event = (WGEvent) intent.getSerializableExtra(EXTRA_EVENT);
            setUpUI();
        }
    }

    private void findViews() {
        relativeLayoutPoweredByWingit = (RelativeLayout) findViewById(R.id.relativeLayoutPoweredByWingit);
        imageViewContent = (ImageView) findViewById(R.id.imageViewContent);
        btnBookingTicket = (Button) findViewById(R.id.btnBookingTicket);
        viewBookingTicketFooter = findViewById(R.id.viewBookingTicketFooter);
        textViewEventTitle = (TextView) findViewById(R.id.textViewEventTitle);
        textViewAddress = (TextView) findViewById(R.id.textViewAddress);
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        textViewEventDescription = (TextView) findViewById(R.id.textViewEventDescription);
        textViewPartner = (TextView) findViewById(R.id.textViewPartner);
    }

    private void setupActionBar() {
        // A place without a known city throws WGErrorCodeUnknownCity. It is swallowed, so the
        // screen still opens, only without a title, and cityName stays null for the booking link.
        cityName = null;
        try {
            if (event != null) {
                cityName = event.getPlace().getCityName();
            }
        } catch (WGErrorCodeUnknownCity e) {
        }
        if (cityName != null) {
            setupActionBar(getResources().getString(R.string.destination_title) + " " + cityName.toUpperCase());
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareEvent();
            }
        };
        setRightImageView(getResources().getDrawable(R.drawable.ic_share), onClickListener);
    }

    private void setUpUI() {
        if (event != null) {
            if (event.getImageURL() != null) {
                Glide
                        .with(this)
                        .load(event.getImageURL())
                        .error(event.getDefaultPlaceholder())
                        .into(imageViewContent);
            }

            // When a description exists, it fills the body and the title goes to the title view.
            // Without one, the title view is hidden and the title text moves into the description
            // view, so a title-only event still shows its text; with neither, both views are
            // hidden.
            if (event.getEventDescription() != null && !event.getEventDescription().isEmpty()) {
                textViewEventDescription.setText(event.getEventDescription(), TextView.BufferType.SPANNABLE);
                if (event.getTitle() != null && !event.getTitle().isEmpty()) {
                    textViewEventTitle.setText(event.getTitle());
                } else {
                    textViewEventTitle.setVisibility(View.GONE);
                }
            } else {
                textViewEventTitle.setVisibility(View.GONE);
                if (event.getTitle() != null && !event.getTitle().isEmpty()) {
                    textViewEventDescription.setText(event.getTitle());
                } else {
                    textViewEventDescription.setVisibility(View.GONE);
                }
            }

            textViewPartner.setVisibility(event.isPromoted() ? View.VISIBLE : View.GONE);

            // Falls back to the place name when the address is null or empty.
            if (event.getPlace().getAddress() != null && !event.getPlace().getAddress().isEmpty()) {
                textViewAddress.setText(event.getPlace().getAddress());
            } else {
                textViewAddress.setText(event.getPlace().getName());
            }

            // Without a date the date row is hidden; otherwise WingitUtils formats it from the
            // whole event.
            Date date = event.getEventDate();
            if (date != null) {
                textViewDate.setText(WingitUtils.getDisplayDate(getApplicationContext(), event));
            } else {
                textViewDate.setVisibility(View.GONE);
            }

            // The booking button and its footer share one visibility and are shown only for
            // ticket-compliant events.
            int visibility = event.isTicketCompliant() ? View.VISIBLE : View.GONE;
            btnBookingTicket.setVisibility(visibility);
            viewBookingTicketFooter.setVisibility(visibility);

            // Listeners are attached only here, so they exist only when an event was read.
            setListeners();

            // Records that this event was viewed; the result is ignored and errors are only
            // logged.
            WINGiTManager.trackEvent(event, new Subscriber<Response<Void>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("Wingit", "Track error : " + e.toString());
                }

                @Override
                public void onNext(Response<Void> voidResponse) {
                }
            });
        }
    }

    private void setListeners() {
        relativeLayoutPoweredByWingit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fallback as on the city list: a returned page opens the download page
                // screen, while an error or a null page calls WingitUtils.showWINGiTApp.
                WINGiTManager.getWINGiTDownloadPage(new Subscriber<WGDownloadPage>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        WingitUtils.showWINGiTApp(DestinationEventActivity.this);
                    }

                    @Override
                    public void onNext(WGDownloadPage downloadPage) {
                        if (downloadPage != null) {
                            startActivity(DestinationWingitActivity.newInstance(DestinationEventActivity.this, downloadPage));
                        } else {
                            WingitUtils.showWINGiTApp(DestinationEventActivity.this);
                        }
                    }
                });
            }
        });
        btnBookingTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the city list, booking here does not require cityName; a null city is
                // passed on to the web view.
                if (event.getBookingURL() != null) {
                    WINGiTManager.trackTicket(event, new Subscriber<Response<Void>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("Wingit", "Track error : " + e.toString());

                        }

                        @Override
                        public void onNext(Response<Void> voidResponse) {
                        }
                    });
                    startActivity(DestinationWebViewActivity.newInstance(DestinationEventActivity.this, event.getBookingURL(), cityName));
                }
            }
        });
    }

    /**
     * Builds one targeted intent for each app that can receive plain text, skipping this app
     * itself. The one package named below gets a view intent whose URL carries the permalink and
     * the message. Every other package gets a send intent with the message and the permalink on
     * two lines.
     */
    public void shareEvent() {
        if (event != null) {
            String message = getString(R.string.destination_share_content_message);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            shareIntent.setType("text/plain");
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // When no app can receive text, an error dialog is shown. The same dialog appears
            // below when the only match was this app itself.
            if (resInfo.isEmpty()) {
                String errorMessage = getString(R.string.destination_share_content_no_apps);
                DialogUtils.showDialogError(DestinationEventActivity.this,
                        new ErrorEntity("Erreur", errorMessage),
                        true);
            } else {
                for (ResolveInfo info : resInfo) {
                    String packageName = info.activityInfo.packageName;
                    if (!packageName.equals(getPackageName())) {
                        Intent targetedShare = null;
                        if (packageName.equalsIgnoreCase("com.twitter.android")) {
                            String tweetUrl = String.format("http://www.twitter.com/intent/tweet?url=%s&text=%s", event.getPermalink(), message);
                            targetedShare = new Intent(Intent.ACTION_VIEW)
                                    .setAction(Intent.ACTION_VIEW)
                                    .setData(Uri.parse(tweetUrl))
                                    .setPackage(packageName);
                        } else {
                            targetedShare = new Intent(Intent.ACTION_VIEW)
                                    .setAction(Intent.ACTION_SEND)
                                    .putExtra(Intent.EXTRA_TEXT, String.format("%s\n%s", message, event.getPermalink()))
                                    .setType("text/plain")
                                    .setPackage(packageName);
                        }
                        targetedShareIntents.add(targetedShare);
                    }
                }
                if (targetedShareIntents.isEmpty()) {
                    DialogUtils.showDialogError(DestinationEventActivity.this,
                            new ErrorEntity("Erreur", getString(R.string.destination_share_content_no_apps)),
                            true);
                    return;
                }
                // The last targeted intent becomes the chooser's base and the rest become initial
                // intents. For example, with three apps the third is the base and the first two
                // are added as extras.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), getString(R.string.destination_share_title));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

                startActivity(chooserIntent);
            }
        }
    }
}
