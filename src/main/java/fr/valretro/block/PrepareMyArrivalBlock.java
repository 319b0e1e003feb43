/*
 * Shows the arrival-station block for a reservation: the destination name, the forecast
 * temperature and icon at the arrival time, and a button that opens an SMS app with a prefilled
 * arrival message. init picks the leg to show, then starts the weather request when the station's
 * coordinates are known. A Handler timer, started by onResume and stopped by onPause, polls the
 * booking service every three minutes. Each result comes back through loadView, which stores the
 * delay and platform, saves the delay on the leg and rebuilds the message. The leg, arrival time
 * and delay fields are shared between these paths.
 */
package fr.valretro.block;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.forecast.io.network.responses.INetworkResponse;
import com.forecast.io.network.responses.NetworkResponse;
import com.forecast.io.toolbox.NetworkServiceTask;
import com.forecast.io.utilities.IOUtils;
import com.forecast.io.v2.network.services.ForecastService;
import com.forecast.io.v2.transfer.LatLng;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.library.typefaced.TypefacedButton;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.StationProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.GetGEMBookingInfoDTO;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.Station;
import fr.valretro.model.entity.Trajet;
import fr.valretro.rest.asynctask.AsyncTaskGetGemBookingInfo;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.TrajetUtils;

import java.io.IOException;
import java.util.Date;

public class PrepareMyArrivalBlock extends GenericBlock implements ListenerContentWebService {

    public static final String TAG = PrepareMyArrivalBlock.class.getSimpleName();

    /**
     * Icon name from the forecast's current conditions; setSkycons puts it into the HTML template.
     */
    public String skycons;

    private Station station;

    private long heure;

    /**
     * Arrival delay in minutes; stays 0 until a booking-info response brings a value.
     */
    private long retard = 0;

    private String gare;

    /**
     * Arrival platform; the SMS section is shown and the message built only once this is
     * non-empty.
     */
    private String voie;

    private int temperatureCelsius;

    private double temperatureFahrenheit;

    private String code;

    private Trajet currentTrajet;

    private Date date;

    private String data;

    private String textMessage;

    private TypefacedButton sendBTN;

    private boolean isReturn = false;

    private String idBooking = "";

    private Activity activity;

    private Handler handler;
    private Runnable refreshTimer;

    private AsyncTaskGetGemBookingInfo asyncTaskGetGemBookingInfo;
    private NetworkServiceTask networkServiceTask;

    public PrepareMyArrivalBlock(Activity context, LinearLayout layoutParent, Fragment fragment) {
        super(context, layoutParent, R.layout.layout_block_prepare_my_arrival);
        this.activity = context;

        addBlockInParentLayout();

        setupTimer();
    }

    @Override
    public void init(Object object) {
        // obj must be a Reservation; any other type throws ClassCastException.
        Reservation reservationTemp = (Reservation) object;

        long currentDate = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();

        currentTrajet = reservationTemp.getAller();

        // For a round trip, the return leg replaces the outbound leg once the outbound arrival
        // time, delay included, has passed. Otherwise the outbound leg is shown.
        if (reservationTemp.isAllerRetour() && reservationTemp.getAller().getDateArrivee() + reservationTemp.getAller().getRetard() * 60000L < currentDate) {
            currentTrajet = reservationTemp.getRetour();
        }

        heure = currentTrajet.getDateArrivee();

        gare = currentTrajet.getGareArrivee();

        // The station code is the lookup key for StationProcessor, whose station supplies the
        // forecast coordinates.
        code = TrajetUtils.getValidCodeGare(currentTrajet, false);

        isReturn = currentTrajet.isRetour();

        idBooking = currentTrajet.getIdBooking();

        if (gare != null) {
            ((TextView) findViewById(R.id.textViewForecastDestination)).setText(gare);
        }

        station = StationProcessor.get(context, code);

        // With no station for the code, no forecast is requested and the weather views keep their
        // layout state.
        if (station != null) {
            getWeatherAtDestination();
        }

        sendBTN = (TypefacedButton) findViewById(R.id.buttonSendSMS);

        // Devices without telephony get a grey button with no click listener, so the SMS action
        // cannot start.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            sendBTN.setBackgroundResource(R.drawable.ic_btn_grey);
            sendBTN.setOnClickListener(null);
        } else {
            sendBTN.setBackgroundResource(R.drawable.ic_btn_pink);
            sendBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSMS();
                }
            });
        }
    }

    private void sendSMS() {
        // From API 19 a plain-text ACTION_SEND is aimed at the default SMS app when one is set;
        // when none is set the intent is left for the system to resolve.
        if (Build.VERSION.SDK_INT >= 19) {
            // KitKat
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage);

            if (defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName);
            }

            activity.startActivity(sendIntent);
        } else {
            // Before KitKat, open the SMS app through an sms: URI
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(android.net.Uri.parse("sms:"));
            // Before API 19 the body travels in the "sms_body" extra with an sms: URI that has no
            // recipient.
            sendIntent.putExtra("sms_body", textMessage);

            activity.startActivity(sendIntent);
        }
    }

    private void getWeatherAtDestination() {
        ForecastService.Builder builderForecast = getBuilderForecast();

        ForecastService.Request request = new ForecastService.Request(builderForecast);

        networkServiceTask = new NetworkServiceTask();
        networkServiceTask.execute(request);

        new NetworkServiceTask() {
            @Override protected void onPostExecute(INetworkResponse network) {
                // A null or FAIL response hides every weather view and the SMS section, and
                // replaces the heading with a no-connection message.
                if (network != null  && network.getStatus() != NetworkResponse.Status.FAIL) {
                    ForecastService.Response response = (ForecastService.Response) network;

                    temperatureFahrenheit = response.getForecast().getCurrently().getTemperature();

                    // temperature in Celsius
                    temperatureCelsius = fahrenheitToCelsius(temperatureFahrenheit);

                    skycons = response.getForecast().getCurrently().getIcon();

                    ((TextView) findViewById(R.id.textViewForecastTemperature)).setText(Integer.toString(temperatureCelsius));

                    setSkycons();

                } else {
                    findViewById(R.id.webViewSkycons).setVisibility(View.GONE);
                    findViewById(R.id.textViewForecastTemperature).setVisibility(View.GONE);
                    findViewById(R.id.textViewTemperatureSign).setVisibility(View.GONE);
                    findViewById(R.id.textViewForecastDestination).setVisibility(View.GONE);
                    findViewById(R.id.linearLayoutSendSMS).setVisibility(View.GONE);

                    ((TextView) findViewById(R.id.textViewPreparerArrivee)).setText("Pas de connexion disponible");
                }
            }
        }.execute(request);
    }

    private int fahrenheitToCelsius(double fahrenheit) {
        // Integer arithmetic truncates toward zero: 50°F gives (18×5)=90, 90/9=10; 0°F gives
        // −160/9=−17.
        return (((int) ((fahrenheit - 32) * 5)) / 9);
    }


    private void setSkycons() {
        String html = null;
        try {
            // The asset template contains %SKYCONS%, which is replaced with the icon name before
            // loading.
            html = IOUtils.toString(context.getAssets().open("index.html"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        data = html.replaceAll("%SKYCONS%", skycons);
        WebView webView = (WebView) findViewById(R.id.webViewSkycons);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyCustomWebViewClient());
        webView.setBackgroundColor(Color.TRANSPARENT);
        // The asset base URL lets relative references in the template resolve to other files in
        // the assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/index.html", data, "text/html", "utf-8", null);
    }


    private ForecastService.Builder getBuilderForecast() {

        LatLng.Builder builderLatlng = new LatLng.Builder();
        builderLatlng.setLatitude(station.getLatitude());
        builderLatlng.setLongitude(station.getLongitude());
        // heure is in milliseconds and the forecast time is set in seconds, so the forecast is for
        // the scheduled arrival moment.
        builderLatlng.setTime(heure / 1000);
        LatLng latlng = new LatLng(builderLatlng);

        ForecastService.Builder builderForecast = new ForecastService.Builder(context.getResources().getString(R.string.API_KEY_FORECAST_IO));
        builderForecast.setLatLng(latlng);
        return builderForecast;
    }

    @Override
    public void loadView(Object object) {
        // This field is only set once the timer has run, so before the first poll the delay and
        // platform keep their current values.
        if (asyncTaskGetGemBookingInfo != null) {
            GetGEMBookingInfoDTO gget = (GetGEMBookingInfoDTO) object;
            if (gget != null && gget.getJourneyStationsInfo() != null && gget.getJourneyStationsInfo().size() > 0) {
                // The last journey-station entry is read as the arrival station.
                int ind = gget.getJourneyStationsInfo().size() - 1;
                if (gget.getJourneyStationsInfo().get(ind).getDelayedTimeInMinutes() != null) {
                    retard = gget.getJourneyStationsInfo().get(ind).getDelayedTimeInMinutes();
                    currentTrajet.setRetard(retard);
                    // The delay is written to the leg and saved, so init's return-leg check uses
                    // the refreshed value later.
                    TrajetProcessor.updateData(context, currentTrajet);
                }
                if (gget.getJourneyStationsInfo().get(ind).getRails() != null) {
                    voie = gget.getJourneyStationsInfo().get(ind).getRails();
                }
            }
        }

        // Seconds from heure plus delay: a 5-minute delay adds 300 s to the displayed arrival
        // time.
        date = DateUtils.longToDate(heure / 1000 + retard * 60);

        if (voie != null && !voie.equals("")) {
            findViewById(R.id.linearLayoutSendSMS).setVisibility(View.VISIBLE);
            textMessage = "Salut. J’arrive à " + DateUtils.dateToString(date, "HH'h'mm", DateUtils.TIME_ZONE_FRANCE) + ", voie " + voie + ", gare " + gare + ". A tout à l’heure.";
        }
    }

    // check updating every 3'
    private void setupTimer() {
        handler = new Handler();
        refreshTimer = new Runnable() {
            @Override
            public void run() {
                if (ConnectionUtils.isConnected(context)) {
                    asyncTaskGetGemBookingInfo = new AsyncTaskGetGemBookingInfo(context, PrepareMyArrivalBlock.this);
                    asyncTaskGetGemBookingInfo.execute(idBooking, isReturn ? "true" : "false");
                }
                // Reposts itself every 180000 ms (3 minutes) even when offline, so polling resumes
                // as soon as a connection returns.
                handler.postDelayed(refreshTimer, 180000);
            }
        };
    }

    public void onResume() {
        // Removing pending callbacks first keeps repeated onResume calls from running two timer
        // chains at once.
        onPause();
        if (handler != null) {
            handler.post(refreshTimer);
        }
    }

    public void onPause() {
        if (handler != null) {
            handler.removeCallbacks(refreshTimer);
        }
    }

    private class MyCustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Uri source =  Uri.parse(url);
            // Links to the forecast.io host load inside the WebView; any other URL opens in an
            // external app through ACTION_VIEW.
            if (source.getHost().equals("forecast.io")) {
                return false;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(intent);
                return true;
            }
        }
    }
}
