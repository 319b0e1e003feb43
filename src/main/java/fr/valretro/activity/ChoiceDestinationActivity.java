/*
 * Lets the user pick a departure or arrival station from one list built in three groups, marked 1,
 * 2 and 3 in each ChoiceStation: at most three stations from recent searches that are not top
 * stations, then the top stations, then every station, possibly limited to those served by a given
 * station. The chosen station's name and code go back to the caller in a result intent, under
 * departure or arrival keys depending on isToGo, and the screen closes. Typing in the search box
 * filters the adapter and hides the geolocation button. For departures only, that button requests
 * location permission and picks the station closest to the last known position. The location
 * listener registered for this is removed before each new request and in onDestroy.
 */
package fr.valretro.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.adapter.ListAdapterChoiceStation;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.model.dao.LastSearchProcessor;
import fr.valretro.model.dao.StationProcessor;
import fr.valretro.model.entity.ChoiceStation;
import fr.valretro.model.entity.Dessert;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.LastSearch;
import fr.valretro.model.entity.Station;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Permet le choix de la gare de départ ou d'arrivée.
 */
public class ChoiceDestinationActivity extends GenericBackActivity {

    /**
     * Intent extra keys read in onCreate; each boolean extra that is absent defaults to true.
     */
    public static final String EXTRA_IS_TO_GO = "extra_is_to_go";
    public static final String EXTRA_SELECT_CODE_DESTINATION = "extra_select_code_destination";
    public static final String EXTRA_WANT_TOPS = "want_tops";
    public static final String EXTRA_WANT_PREVIEW = "want_preview";

    /**
     * True when choosing a departure station; it selects the title, which code of a recent search
     * is matched, the result keys and whether geolocation is offered.
     */
    private boolean isToGo = true;
    /**
     * Code of a station whose served stations limit the list; null or "PAR" leaves the full list.
     */
    private String selectCodeDestination;
    private LinearLayout linearLayoutReservationProgress;
    private ListView listViewChoiceDestinationAllCity;
    private ImageView imgViewGeolocation;
    private boolean wantTops = true;
    private boolean wantPreview = true;
    /**
     * Position found by geolocate and read by getLocation; reset to null before each attempt.
     */
    Location location = null;
    /**
     * Kept so the listener can be unregistered before a new one replaces it and when the screen is
     * destroyed.
     */
    private LocationListener mlocListener = null;
    private final String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_destination);

        // With no extras at all, the field defaults above stay in force.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isToGo = extras.getBoolean(EXTRA_IS_TO_GO, true);
            selectCodeDestination = extras.getString(EXTRA_SELECT_CODE_DESTINATION);
            wantTops = extras.getBoolean(EXTRA_WANT_TOPS, true);
            wantPreview = extras.getBoolean(EXTRA_WANT_PREVIEW, true);
        }

        if (isToGo)
            setupActionBar("MA VILLE DE D\u00c9PART");
        else
            setupActionBar("MA VILLE D'ARRIV\u00c9E");

        findViews();

        new ReservationProgressBlock(this, linearLayoutReservationProgress).init(10);

        //Récupération des gares
        List<Station> listStation = getAllStations();
        // Top stations are fetched before recent searches because getLastSearches leaves out any
        // station already in the top list.
        List<Station> listTopStation = getTopStations();
        List<Station> listLastSearchStation = getLastSearches(listStation, listTopStation);

        // The order of these calls fixes the display order: recent searches, then top stations,
        // then all stations. A station can therefore appear both in an early group and in the last
        // one.
        List<ChoiceStation> listChoiceStation = new ArrayList<>();
        addLastSearch(listLastSearchStation, listChoiceStation);
        addTopStations(listTopStation, listChoiceStation);
        addOtherStations(listStation, listChoiceStation);

        final ListAdapterChoiceStation listAdapterChoiceDestination = new ListAdapterChoiceStation(this, listChoiceStation, isToGo);
        listViewChoiceDestinationAllCity.setAdapter(listAdapterChoiceDestination);

        // Add footer view
        setFooterView(listViewChoiceDestinationAllCity);

        // Needs the adapter already set on the list, since the text watcher filters that adapter.
        setResultSearchListener(listAdapterChoiceDestination);

        // Geolocation is offered only when choosing a departure.
        if (!isToGo) {
            imgViewGeolocation.setVisibility(View.GONE);
        } else {
            setGeolocationListener();
            // On a device that declares no location feature, the button shows its off image and
            // ignores taps.
            setGeolocationButtonAvailability(isGeolocationAvailable());
        }
    }

    private void findViews() {
        linearLayoutReservationProgress = (LinearLayout) findViewById(R.id.linearLayoutReservationProgress);
        listViewChoiceDestinationAllCity = (ListView) findViewById(R.id.listViewChoiceDestination);
        imgViewGeolocation = (ImageView) findViewById(R.id.imageViewChoiceDestinationGeoloc);
    }

    private void setFooterView(ListView listViewChoiceDestinationAllCity) {
        ViewGroup footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.layout_footer_list_choice_destination, listViewChoiceDestinationAllCity, false);
        listViewChoiceDestinationAllCity.addFooterView(footerView, null, false);
    }

    /**
     * Returns every stored station, or, when selectCodeDestination is set to anything but "PAR",
     * only the stations whose code equals a dessert code of that station, kept in the order of
     * getAll. Example: getAll gives A, B, C and the selected station has desserts C and A, so the
     * result is A, C.
     */
    private List<Station> getAllStations() {
        List<Station> listStation = StationProcessor.getAll(this);
        if (selectCodeDestination != null && !selectCodeDestination.equals("PAR")) {
            List<Station> listNewStation = new ArrayList<>();
            List<Dessert> listDessert = StationProcessor.get(this, selectCodeDestination).getListDessert();
            for (Station station : listStation) {
                for (Dessert dessert : listDessert)
                    if (dessert.getDessertCode().equals(station.getCode()))
                        listNewStation.add(station);
            }
            listStation = listNewStation;
        }
        return listStation;
    }

    @NonNull
    private List<Station> getLastSearches(List<Station> listStation, List<Station> listTopStation) {
        List<Station> listLastSearchStation = new ArrayList<>();
        List<LastSearch> listLastSearch = new ArrayList<>();

        if (wantPreview) {
            listLastSearch = LastSearchProcessor.getAll(this, null);
        }

        for (LastSearch lastSearch : listLastSearch) {
            for (Station station : listStation) {
                if ((isToGo && lastSearch.getCodeStationDeparture().equals(station.getCode()) && !listLastSearchStation.contains(station) && listLastSearchStation.size() < 3)
                        || (!isToGo && lastSearch.getCodeStationArrival().equals(station.getCode()) && !listLastSearchStation.contains(station) && listLastSearchStation.size() < 3)) {
                    boolean isTopStation = false;
                    for (Station topStation : listTopStation) {
                        if (topStation.getCode().equals(station.getCode()))
                            isTopStation = true;
                    }
                    if (!isTopStation)
                        listLastSearchStation.add(station);
                }
            }
        }
        return listLastSearchStation;
    }

    private List<Station> getTopStations() {
        List<Station> listTopStation = new ArrayList<>();
        // When tops are not wanted, the empty list also means no recent station is excluded as a
        // top station.
        if (wantTops) {
            listTopStation = StationProcessor.getAllTop(this);
        }
        return listTopStation;
    }

    private void addOtherStations(List<Station> listStation, List<ChoiceStation> listChoiceStation) {
        for (Station station : listStation) {
            listChoiceStation.add(new ChoiceStation(3, station));
        }
    }

    private void addTopStations(List<Station> listTopStation, List<ChoiceStation> listChoiceStation) {
        for (Station station : listTopStation) {
            listChoiceStation.add(new ChoiceStation(2, station));
        }
    }

    private void addLastSearch(List<Station> listLastSearchStation, List<ChoiceStation> listChoiceStation) {
        for (Station station : listLastSearchStation) {
            listChoiceStation.add(new ChoiceStation(1, station));
        }
    }

    /**
     * Called with the station to return. A null station still closes the screen, but without
     * setResult, so the caller receives RESULT_CANCELED.
     */
    public void choiceDestination(Station stationSelect) {
        if (stationSelect != null) {
            Intent returnIntent = new Intent();
            if (isToGo) { // Si c'est l'aller
                returnIntent.putExtra("extra_result_destination_departure", stationSelect.getName());
                returnIntent.putExtra("extra_result_station_departure", stationSelect.getCode());
            } else {// Si c'est le retour
                returnIntent.putExtra("extra_result_destination_arrival", stationSelect.getName());
                returnIntent.putExtra("extra_result_station_arrival", stationSelect.getCode());
            }
            setResult(Activity.RESULT_OK, returnIntent);
        }
        this.finishWithAnimation();
    }

    /**
     * Empty text shows the geolocation button again (departure only) and clears the adapter's
     * filter flag; any text hides the button and sets the flag. Filter.filter runs asynchronously,
     * so the list updates after this callback returns.
     */
    private void setResultSearchListener(final ListAdapterChoiceStation listAdapterChoiceDestination) {
        final EditText editTextChoiceDestinationSearch = (EditText) findViewById(R.id.editTextChoiceDestinationSearch);

        editTextChoiceDestinationSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                if (cs.toString().isEmpty()) {
                    if (isToGo)
                        imgViewGeolocation.setVisibility(View.VISIBLE);
                    listAdapterChoiceDestination.setFiltreCurrent(false);
                } else {
                    if (isToGo)
                        imgViewGeolocation.setVisibility(View.GONE);
                    listAdapterChoiceDestination.setFiltreCurrent(true);
                }
                listAdapterChoiceDestination.getFilter().filter(cs);
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { /*rien*/ }

            public void afterTextChanged(Editable arg0) { /*rien*/ }

        });
    }

    private void setGeolocationListener() {
        final Activity activity = this;

        imgViewGeolocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request is asynchronous, and geolocate runs at once anyway.
                // Without the permission, the location calls throw SecurityException, which
                // geolocate catches; onRequestPermissionsResult calls geolocate again once the
                // permission is granted.
                PermissionUtils.requestPermission(activity, PERMISSION);
                geolocate();
            }
        });
    }

    @Nullable
    private void geolocate() {
        // Uses every stored station, not the list limited by selectCodeDestination, so the nearest
        // station may be one that is not shown.
        final List<Station> finalListStation = StationProcessor.getAll(this);

        location = null;

        try {
            LocationManager mlocManager = (LocationManager)
                    getSystemService(Context.LOCATION_SERVICE);

            // Unregisters the previous listener so that only one stays registered across repeated
            // taps.
            if (mlocListener != null)
                mlocManager.removeUpdates(mlocListener);

            // Updates are ignored; the registration only asks the GPS provider to run, and the
            // position is read from the last known location below.
            mlocListener = new LocationListener() {
                public void onLocationChanged(Location location) { /*rien*/ }

                public void onStatusChanged(String provider, int status, Bundle extras) { /*rien*/ }

                public void onProviderEnabled(String provider) { /*rien*/ }

                public void onProviderDisabled(String provider) { /*rien*/ }
            };

            // Milliseconds: 300000 ms is five minutes between GPS updates.
            long minTime = 300000;
            float minDistance = 40; // en mètres

            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    minTime, minDistance, mlocListener);

            location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            // Falls back to the network provider when GPS has no cached position.
            if (location == null)
                location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (location != null) {
                getLocation(finalListStation);
            } else
                DialogUtils.showDialogError(this, new ErrorEntity("Erreur", "Aucune localisation n\u2019a pu \u00eatre obtenue. Veuillez v\u00e9rifier que votre GPS est activ\u00e9."));

        } catch (SecurityException e) {
            //rien
        }
    }

    /**
     * Removes the listener so the location manager holds no reference to this destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (mlocListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
            mlocListener = null;
        }
        super.onDestroy();
    }

    /**
     * True if the device declares any of the three location features.
     */
    private boolean isGeolocationAvailable() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION) ||
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) ||
                getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_NETWORK);
    }

    private void setGeolocationButtonAvailability(boolean isAvailable) {
        if (isAvailable) {
            imgViewGeolocation.setImageResource(R.drawable.ic_geoloc_btn);
            imgViewGeolocation.setClickable(true);
        } else {
            imgViewGeolocation.setImageResource(R.drawable.ic_geoloc_btn_off);
            imgViewGeolocation.setClickable(false);
        }
    }

    /**
     * Nearest station by the sum of absolute latitude and longitude differences in degrees.
     * Example: position (48.0, 2.0), station P at (48.3, 2.1) scores 0.4 and station Q at (47.9,
     * 2.5) scores 0.6, so P is chosen. The first station is always taken, and later ones replace
     * it only when strictly smaller, so ties keep the earlier station. With an empty list the
     * position stays -1 and nothing is chosen.
     */
    private void getLocation(List<Station> finalListStation) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        // Recherche de la gare la plus proche (somme des écarts de latitude et de longitude)
        int bestStationPosition = -1;
        double currentDistance = 0;
        for (int i = 0; i < finalListStation.size(); i++) {
            Station station = finalListStation.get(i);
            double diffLatitiude = station.getLatitude() > latitude ? station.getLatitude() - latitude : latitude - station.getLatitude();
            double diffLongitude = station.getLongitude() > longitude ? station.getLongitude() - longitude : longitude - station.getLongitude();
            double diffDistance = diffLatitiude + diffLongitude;
            if (currentDistance == 0 || diffDistance < currentDistance) {
                currentDistance = diffDistance;
                bestStationPosition = i;
            }
        }
        if (bestStationPosition != -1)
            choiceDestination(finalListStation.get(bestStationPosition));
        // Drops the served-station limit after a geolocated choice; the list already built is not
        // rebuilt.
        this.selectCodeDestination = null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Empty arrays, as when the request is interrupted, are passed to the parent without any
        // handling here.
        if (permissions.length == 0 || grantResults.length == 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // Only the first permission and its result are examined, matching the single permission
        // that the button requests.
        String permission = permissions[0];
        switch (requestCode) {
            case PermissionUtils.REQUEST_CODE_PERMISSION: {
                // Granting re-enables the button and retries the geolocation that failed while the
                // permission was missing.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setGeolocationButtonAvailability(true);
                    geolocate();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = shouldShowRequestPermissionRationale(permission);

                    if (!showRationale) {
                        PermissionUtils.showRationale(this, getString(R.string.error_permission_dialog_content));
                    } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                        PermissionUtils.showRationale(this, getString(R.string.error_permission_dialog_content));
                    }
                    // After a denial the button is switched off, so further taps do nothing.
                    setGeolocationButtonAvailability(false);
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
