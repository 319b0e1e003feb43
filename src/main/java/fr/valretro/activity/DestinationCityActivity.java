/*
 * Shows a paged list of events for one city, fetched through WINGiTManager. When
 * WingitUtils.isEnabled is false, it instead forwards the deeplink city to the splash screen and
 * closes. The city comes from an extra or from the deeplink host. onCreate builds the views and
 * the adapter, getTimeline loads the first page, and the scroll listener calls getTimeline again
 * near the end of the list, each time passing the number of events already held as the offset.
 * timelineEvents, the adapter and isFetching are shared between these paths, and refreshContent
 * resets the first two before reloading with the parameters returned by the filter screen.
 */
package fr.valretro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.microsoft.azure.engagement.EngagementAgent;
import com.belvelia.thirdparties.wingitlib.WINGiTConstant;
import com.belvelia.thirdparties.wingitlib.model.WGDownloadPage;
import com.belvelia.thirdparties.wingitlib.model.WGEvent;
import com.belvelia.thirdparties.wingitlib.model.WGTimelineEvents;
import com.belvelia.thirdparties.wingitlib.model.WGTimelineParameters;
import com.belvelia.thirdparties.wingitlib.network.api.WINGiTManager;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.adapter.DestinationCityAdapter;
import fr.valretro.adapter.generic.BaseDestinationEventAdapter;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.WingitUtils;

import java.net.UnknownHostException;
import java.util.List;

import retrofit2.Response;

import rx.Subscriber;

public class DestinationCityActivity extends GenericBackActivity {
    /**
     * Extras read by the splash screen when this activity forwards to it; getExtras also reads
     * EXTRA_NOTIFICATION_CLICK here to decide whether to send push tracking.
     */
    public static final String EXTRA_REDIRECT_ON_WINGIT  = "extra_redirect_on_wingit";
    public static final String EXTRA_REDIRECT_CITY_NAME = "extra_redirect_deeplink";
    public static final String EXTRA_NOTIFICATION_CLICK = "extra_notification_click";

    /**
     * How many rows before the end of the list the scroll listener starts loading the next page.
     */
    private static final int LOAD_MORE_THRESHOLD = 5;
    /**
     * Private key for the city name written by newInstance; when it is absent, getExtras falls
     * back to the deeplink host.
     */
    private static final String EXTRA_CITY = "extra_city";

    /**
     * Request code matched in onActivityResult; both the action bar icon and the refine button
     * start the filters screen with it.
     */
    private static final int FILTER_REQUEST_CODE = 2462;
    private ListView listViewContent;
    private LinearLayout linearLayoutEmptyView;
    private ImageView imageViewEmptyView;
    private TextView textViewEmptyView;
    private Button btnRefineFilters;

    private RelativeLayout relativeLayoutContentView;

    /**
     * Events gathered across pages. Null means nothing is loaded yet or a refresh cleared it,
     * which lets onStart start a load and makes the next onNext adopt the response object as the
     * store.
     */
    private WGTimelineEvents timelineEvents;
    private WGTimelineParameters timelineParameters;
    private DestinationCityAdapter timelineAdapter;
    private String cityName;
    /**
     * True while a getTimeline request is in flight. It is set before the request and cleared in
     * onCompleted or onError, so scroll and lifecycle triggers cannot start a second request at
     * the same time.
     */
    private boolean isFetching = false;

    /**
     * The notification flag is stored only when true; a false value leaves the extra absent, which
     * getExtras treats the same as false.
     */
    public static Intent newInstance(Context context, String cityName, boolean isNotificationClick) {
        Intent intent = new Intent(context, DestinationCityActivity.class);
        intent.putExtra(EXTRA_CITY, cityName);
        if(isNotificationClick){
            intent.putExtra(EXTRA_NOTIFICATION_CLICK,isNotificationClick);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_destination_city);
        // When the integration is off, this screen hands off to the splash screen with the
        // deeplink city and finishes. None of the views or data below are set up in that case.
        // For example, host "WINGIT_AIX_EN_PROVENCE" is lowercased first so the prefix is removed,
        // giving "aix en provence".
        if(!WingitUtils.isEnabled){
            String cityFromIntent = getIntent().getData().getHost().toLowerCase().replace("wingit_","").replace("_"," ");
            Intent intent = new Intent(this, SplashScreenActivity.class);
            intent.putExtra(EXTRA_REDIRECT_ON_WINGIT, true);
            intent.putExtra(EXTRA_REDIRECT_CITY_NAME, cityFromIntent);
            intent.putExtra(EXTRA_NOTIFICATION_CLICK,true);
            startActivity(intent);
            finish();
        } else {
            // Order matters: findViews must run before setupUI and showProgressBar touch the
            // views, and getExtras must set cityName before setupActionBar builds the title from
            // it.
            findViews();
            getExtras();
            setupActionBar();

            initProgressBar();
            showProgressBar(true);

            // Default parameters are created before setupUI and getTimeline, so the filter
            // listeners and the first request have a non-null object to pass.
            timelineParameters = new WGTimelineParameters();
            setupUI();
            if (timelineEvents == null) {
                getTimeline();
            }
        }
    }

    private void findViews() {
        relativeLayoutContentView = (RelativeLayout) findViewById(R.id.relativeLayoutContentView);
        linearLayoutEmptyView = (LinearLayout) findViewById(R.id.linearLayoutEmptyView);
        imageViewEmptyView = (ImageView) findViewById(R.id.imageViewEmptyView);
        textViewEmptyView = (TextView) findViewById(R.id.textViewEmptyView);
        listViewContent = (ListView) findViewById(R.id.listViewContent);
        btnRefineFilters = (Button) findViewById(R.id.btnRefineFilters);
    }

    /**
     * Takes cityName from the explicit extra first and falls back to the deeplink host. A
     * notification launch also sends an engagement event and a push tracking call whose result is
     * ignored apart from printing errors.
     */
    private void getExtras() {
        if (getIntent() != null) {
            if (getIntent().hasExtra(EXTRA_CITY)) {
                cityName = getIntent().getStringExtra(EXTRA_CITY);
            } else {
                cityName = getCityFromDeeplink();
            }

            if(getIntent().hasExtra(EXTRA_NOTIFICATION_CLICK) && getIntent().getExtras().getBoolean(EXTRA_NOTIFICATION_CLICK)) {
                EngagementAgent.getInstance(DestinationCityActivity.this).sendEvent("Wingit_natpush_action", null);
                WINGiTManager.trackPush(cityName, new Subscriber<Response<Void>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Response<Void> voidResponse) {

                    }
                });
            }
        }
    }

    /**
     * Derives the city from the host the same way onCreate does; returns null when there is no
     * data URI or cityName is already set.
     */
    private String getCityFromDeeplink(){
        Uri data = getIntent().getData();
        return data != null && cityName==null?data.getHost().toLowerCase().replace("wingit_","").replace("_"," "):null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with endJob in onDestroy, so the job is ended only when the screen is destroyed.
        EngagementAgent.getInstance(this).startJob("Wingit_duration",null);
        if(WingitUtils.isEnabled) {
            WINGiTManager.trackDisplay(cityName, new Subscriber<Response<Void>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Response<Void> voidResponse) {

                }
            });
        }
        // This runs right after onCreate too, but onCreate's request has already set isFetching,
        // so getTimeline ignores this call then; it loads only when the screen starts again with
        // no events held.
        if (WingitUtils.isEnabled && WINGiTConstant.WINGiT_APP_ID != null && timelineEvents == null) {
            getTimeline();
        }
    }

    @Override
    protected void onDestroy() {
        EngagementAgent.getInstance(this).endJob("Wingit_duration");
        super.onDestroy();
    }

    /**
     * The title is shown only when a city is known. The filter icon passes the current parameters
     * to the filters screen, whose answer arrives in onActivityResult.
     */
    private void setupActionBar() {
        if (cityName != null) {
            setupActionBar(getResources().getString(R.string.destination_title) + " " + cityName.toUpperCase());
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(DestinationFiltersActivity.newInstance(DestinationCityActivity.this, timelineParameters), FILTER_REQUEST_CODE);
            }
        };
        setRightImageView(getResources().getDrawable(R.drawable.ic_destination_filters), onClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries new parameters replaces timelineParameters and reloads
        // from scratch; a cancelled or empty result keeps the current list.
        if (requestCode == FILTER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            if (data.hasExtra("ARG_TIMELINE_PARAMETERS")) {
                timelineParameters = (WGTimelineParameters) data.getSerializableExtra("ARG_TIMELINE_PARAMETERS");
                refreshContent();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The adapter must exist before the scroll listener, the list and the adapter listener refer
     * to it.
     */
    private void setupUI() {
        timelineAdapter = new DestinationCityAdapter();
        setListViewScrollListener();
        listViewContent.setAdapter(timelineAdapter);
        setTimelineAdapterListener();
        setFilterListener();
    }

    private void setListViewScrollListener() {
        listViewContent.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when a first page exists, no request is running, the device
                // is online, the server total exceeds the events held, and the last visible row is
                // within LOAD_MORE_THRESHOLD of the end. For example, firstVisibleItem 20 plus
                // visibleItemCount 6 gives 26, which is at least 30 - 5, so a load starts. The
                // adapter's loading flag is set first and is cleared in updateUI.
                if (timelineEvents != null &&
                        !isFetching &&
                        ConnectionUtils.isConnected(DestinationCityActivity.this) &&
                        firstVisibleItem + visibleItemCount >= totalItemCount - LOAD_MORE_THRESHOLD &&
                        !isFetching &&
                        (timelineEvents.getEvents().size() < timelineEvents.getTotalNumber())) {
                    timelineAdapter.setIsLoadingMore(true);
                    getTimeline();
                }
            }
        });
    }

    private void setFilterListener() {
        btnRefineFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(DestinationFiltersActivity.newInstance(DestinationCityActivity.this, timelineParameters), FILTER_REQUEST_CODE);
            }
        });
    }

    private void setTimelineAdapterListener() {
        timelineAdapter.setListener(new BaseDestinationEventAdapter.Listener() {
            @Override
            public void onPowereByWINGiTClick() {
                // Opens the download page screen when the library returns a page; an error or a
                // null page falls back to WingitUtils.showWINGiTApp.
                WINGiTManager.getWINGiTDownloadPage(new Subscriber<WGDownloadPage>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        WingitUtils.showWINGiTApp(DestinationCityActivity.this);
                    }

                    @Override
                    public void onNext(WGDownloadPage downloadPage) {
                        if (downloadPage != null) {
                            startActivity(DestinationWingitActivity.newInstance(DestinationCityActivity.this, downloadPage));
                        } else {
                            WingitUtils.showWINGiTApp(DestinationCityActivity.this);
                        }
                    }
                });
            }

            @Override
            public void onBookTicketsClick(WGEvent event) {
                // open booking page
                if (event.getBookingURL() != null && cityName != null) {
                    // A booking URL and a city are both required because both are passed to the
                    // web view. The ticket tracking call runs without waiting, so the web view
                    // opens at once and tracking errors are only logged.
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
                    startActivity(DestinationWebViewActivity.newInstance(DestinationCityActivity.this, event.getBookingURL(), cityName));
                }
            }

            @Override
            public void onEventClick(WGEvent event) {
                startActivity(DestinationEventActivity.newInstance(DestinationCityActivity.this, event));
            }
        });
    }

    /**
     * Shows either the spinner or the content container, never both.
     */
    private void showProgressBar(boolean shouldShow) {
        if (shouldShow) {
            progressBarView.setVisibility(View.VISIBLE);
            relativeLayoutContentView.setVisibility(View.GONE);
        } else {
            progressBarView.setVisibility(View.GONE);
            relativeLayoutContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called after each finished request, successful or failed. It clears the adapter's loading
     * row and chooses between the list and the empty view by the adapter count, not by
     * timelineEvents.
     */
    private void updateUI() {
        relativeLayoutContentView.setVisibility(View.VISIBLE);
        timelineAdapter.setIsLoadingMore(false);
        if (timelineAdapter.getCount() > 0) {
            listViewContent.setVisibility(View.VISIBLE);
            linearLayoutEmptyView.setVisibility(View.GONE);
        } else {
            listViewContent.setVisibility(View.GONE);
            linearLayoutEmptyView.setVisibility(View.VISIBLE);
            // With 0 or 5 categories selected, the empty view shows the generic no-event text and
            // hides the image and the refine button. Any other count shows the filter-specific
            // text, the image and the refine button, which reopens the filters screen.
            if (timelineParameters.categories.size() == 5 || timelineParameters.categories.size() == 0) {
                imageViewEmptyView.setVisibility(View.GONE);
                textViewEmptyView.setText(getResources().getString(R.string.destination_no_event_found));
                btnRefineFilters.setVisibility(View.GONE);
            } else {
                imageViewEmptyView.setVisibility(View.VISIBLE);
                textViewEmptyView.setText(getResources().getString(R.string.destination_no_event_filter));
                btnRefineFilters.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches one page for cityName with the current parameters, using the number of held events
     * as the offset: 0 for a first load or after refreshContent, 20 after a first page of 20. The
     * spinner replaces the content only when nothing is held yet, so the list stays visible while
     * paging.
     */
    private void getTimeline() {
        if (!isFetching) {
            isFetching = true;
            if (timelineEvents == null || timelineEvents.getEvents().size() == 0) {
                showProgressBar(true);
            }
            WINGiTManager.getWINGiTEventsForCity(cityName, timelineParameters, null, timelineEvents != null ? timelineEvents.getEvents().size() : 0, new Subscriber<WGTimelineEvents>() {
                @Override
                public void onCompleted() {
                    showProgressBar(false);
                    isFetching = false;
                    updateUI();
                }

                @Override
                public void onError(Throwable e) {
                    isFetching = false;
                    String errorMessage;
                    if(e instanceof UnknownHostException){
                        errorMessage = getString(R.string.error_network_not_connected);
                    } else {
                        errorMessage = getString(R.string.error_occured);
                    }
                    Log.e("Wingit", errorMessage + " : " + e.toString());
                    showProgressBar(false);
                    updateUI();
                    DialogUtils.showDialogErrorCustomListener(
                            DestinationCityActivity.this,
                            new ErrorEntity("Erreur", errorMessage),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithAnimation();
                                }
                            },
                            false);
                }

                @Override
                public void onNext(WGTimelineEvents timelineEvents) {
                    final List<WGEvent> events = timelineEvents.getEvents();
                    if (DestinationCityActivity.this.timelineEvents == null) {
                        DestinationCityActivity.this.timelineEvents = timelineEvents;
                        if (timelineAdapter.getCount() == 0) {
                            listViewContent.setAdapter(timelineAdapter);
                        }
                    } else {
                        DestinationCityActivity.this.timelineEvents.getEvents().addAll(events);
                    }
                    timelineAdapter.addAll(events);
                }
            });
        }
    }

    /**
     * Clearing timelineEvents resets the offset to 0 and makes the next onNext adopt the response
     * as the store. Clearing the adapter empties the list before the new request starts.
     */
    public void refreshContent() {
        timelineEvents = null;
        timelineAdapter.clear();
        getTimeline();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the named engagement activity for the first matching city fragment, checked in
        // order. Hyphens become spaces only for the Aix check, so "aix-en-provence" matches; other
        // cities start no activity.
        if(cityName!=null){
            if(cityName.toLowerCase().contains("paris")) EngagementAgent.getInstance(this).startActivity(this, "wingit_paris", null);
            else if(cityName.toLowerCase().contains("marseille")) EngagementAgent.getInstance(this).startActivity(this, "wingit_marseille", null);
            else if(cityName.toLowerCase().replace("-"," ").contains("aix en provence")) EngagementAgent.getInstance(this).startActivity(this, "wingit_aix", null);
            else if(cityName.toLowerCase().contains("bordeaux")) EngagementAgent.getInstance(this).startActivity(this, "wingit_bordeaux", null);
            else if(cityName.toLowerCase().contains("montpellier")) EngagementAgent.getInstance(this).startActivity(this, "wingit_montpellier", null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(cityName!=null) EngagementAgent.getInstance(this).endActivity();
    }

}
