/*
 * Shows train search results for one leg of a trip as a paged list of days, one page per day,
 * centred on the date in the incoming ReservationSearch. onCreate reads the search, sets minDate
 * and sends an analytics screen view. When the search has no signature token, onCreate first runs
 * an anonymous logon whose result comes back through loadView; in either case initView then builds
 * the pager and the day arrows. The footer with stations, CO2 and transport types is filled once
 * from a local broadcast, and that broadcast also lifts the portrait lock set at creation. Turning
 * to landscape after that passes the day on screen to DateFlexibleActivity and closes this screen.
 */
package fr.valretro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.atinternet.tracker.CustomVar;
import com.atinternet.tracker.Screen;
import com.atinternet.tracker.Tracker;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.adapter.ViewPagerAdapterResultSearch;
import fr.valretro.app.ApplicationContext;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dto.DayAvailabilitySendDTO;
import fr.valretro.model.dto.PassengerTypeSendDTO;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.rest.asynctask.AsyncTaskLogOnAnonymous;
import fr.valretro.rest.asynctask.AsyncTaskLogOut;
import fr.valretro.utility.AccessibilityUtils;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements ListenerContentWebService so the anonymous logon task can report back through
 * loadView. reservationSearch is the state shared by every step and is updated along the way.
 */
public class ResultSearchActivity extends GenericBackActivity implements ListenerContentWebService {

    /**
     * Intent extra keys. This one carries the serialized ReservationSearch into this screen and on
     * to DateFlexibleActivity. The EXTRA_FOOTER_* keys are read from the footer broadcast, and
     * EXTRA_ORIENTATION_LOCK is read from the launching intent.
     */
    public static final String EXTRA_RESERVATION_SEARCH = "extra_reservation_search";
    public static final String EXTRA_FOOTER_CO2 = "extra_footer_co2";
    public static final String EXTRA_FOOTER_END_TO_END = "extra_footer_end_to_end";
    public static final String EXTRA_FOOTER_IS_FROM_PARIS = "extra_footer_is_from_paris";
    public static final String EXTRA_FOOTER_DISPLAY_LABEL = "extra_footer_display_label";
    public static final String EXTRA_FOOTER_STATION_DEPARTURE = "extra_gare_departure";
    public static final String EXTRA_FOOTER_STATION_ARRIVAL = "extra_gare_arrival";
    public static final String EXTRA_FOOTER_CODE_STATION_DEPARTURE = "extra_code_gare_departure";
    public static final String EXTRA_FOOTER_CODE_STATION_ARRIVAL = "extra_code_gare_arrival";
    public static final String EXTRA_ORIENTATION_LOCK = "extra_orientation_lock";
    /**
     * Number of day pages kept around the reference day; initView uses it to derive numPages and
     * initPage.
     */
    private static final int MAX_DIFF_DAYS = 30;
    private AsyncTaskLogOnAnonymous asyncTaskLogOnAnonymous;
    /**
     * Page count of the pager and the index of the page that shows selectDate. currentPosition -
     * initPage is the day offset added to selectDate wherever the shown date is computed.
     */
    private int numPages;
    private int initPage;
    /**
     * Activity name passed to the engagement agent in onResume; onCreate switches it to the return
     * name on the return leg.
     */
    private String capptainActivity = "resultat_aller";
    protected ReservationSearch reservationSearch;
    private ViewPager viewPagerResultSearch;
    private LinearLayout linearLayoutResultSearchDayLeft;
    private LinearLayout linearLayoutResultSearchDayRight;
    private TextView textViewResultSearchSelectDate;
    private LinearLayout linearLayoutResultSearchHeader;
    private TextView textViewResultSearchFooterGareDepart;
    private TextView textViewResultSearchFooterGareArrivee;
    private TextView textViewResultSearchFooterCo2;
    private ImageView imageViewResultSearchFooterLogo;
    private ImageView imageViewResultSearchFooterType;
    private ImageView imageViewResultSearchFooterTypeCorrespondance;
    private LinearLayout linearLayoutResultSearchFooter;
    private LinearLayout linearLayoutResultSearchFooterGare;
    private LinearLayout linearLayoutResultSearchFooterTypeCorrespondance;
    /**
     * Earliest departure accepted, in epoch seconds rather than milliseconds; it is passed to both
     * the availability request and the pager adapter.
     */
    private long minDate;
    private int currentPosition;
    /**
     * Reference day in epoch milliseconds: the outbound date on the outbound screen and the return
     * date on the return screen.
     */
    private long selectDate;
    private Tracker tracker;
    /**
     * Null while no receiver is registered. startRegisterReceiverEventLoadFooter therefore
     * registers at most one, and onDestroy unregisters only when the field is set.
     */
    private BroadcastReceiver activityReceiverEventLoadFooter = null;
    /**
     * Set once the first footer broadcast is handled. Later broadcasts are then ignored, and the
     * switch to landscape is only allowed after this is true.
     */
    private boolean footerIsLoad = false;
    /**
     * Read from the launching intent; when true, portrait stays locked for two more seconds after
     * the footer loads.
     */
    private boolean orientationLock = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_search);
        // Portrait is forced until the footer broadcast arrives; the broadcast handler then sets
        // the orientation back to unspecified.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Barre de progression en état 2
        new ReservationProgressBlock(this, (LinearLayout) findViewById(R.id.linearLayoutReservationProgress)).init((float) 30);
        //-------------------------------

        initProgressBar();
        // Instanciation de la recherche
        Bundle extras = getIntent().getExtras();
        // onCreate relies on the launching intent carrying extras with a ReservationSearch under
        // this key; everything below reads it.
        reservationSearch = (ReservationSearch) extras.getSerializable(EXTRA_RESERVATION_SEARCH);
        //-------------------------------

        orientationLock = extras.getBoolean(EXTRA_ORIENTATION_LOCK, false);

        // AT Internet
        tracker = ApplicationContext.getInstance().getCommandTracker();
        // The cart products of both the command tracker and the product tracker are emptied each
        // time this screen is created.
        ApplicationContext.getInstance().getCommandTracker().Cart().Products().removeAll();
        ApplicationContext.getInstance().getProductTracker().Cart().Products().removeAll();
        //-------------------------------

        // Date minimale : date actuelle + deux heures
        if (reservationSearch.isToGo()) {
            // Outbound leg: the current France time is converted to seconds and 7200 seconds are
            // added, so a search made at 10:00 accepts departures from 12:00.
            minDate = (DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis() / 1000) + (60 * 60 * 2);
            // A positive return date marks a round trip. Its screen view sets custom variable 1 to
            // "1", while the one-way branch below sends "0".
            if (reservationSearch.getDateReturn() > 0) {
                // Recherche un A/R
                long tmp = reservationSearch.getDateGo() - DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTime().getTime();
                // Whole days from now to the outbound date, truncated toward zero: 36 hours ahead
                // gives 1, and a time a few hours in the past gives 0.
                long diff = TimeUnit.DAYS.convert(tmp, TimeUnit.MILLISECONDS);

                // Config de l'action bar
                setupActionBar("JE CHOISIS MON ALLER");
                // AT Internet
                Screen screen = tracker.Screens().add("choix_aller").setLevel2(2);
                screen.CustomVars().add(1, "1", CustomVar.CustomVarType.Screen);
                screen.CustomVars().add(2, reservationSearch.getStationDeparture(), CustomVar.CustomVarType.Screen);
                screen.CustomVars().add(3, reservationSearch.getStationArrival(), CustomVar.CustomVarType.Screen);
                // Custom variable 4 is that day count; variables 5 and 6 are the outbound and
                // return dates formatted as yyyyMMdd in the France time zone.
                screen.CustomVars().add(4, Long.toString(diff), CustomVar.CustomVarType.Screen);
                screen.CustomVars().add(5, DateUtils.dateToString(new Date(reservationSearch.getDateGo()), "yyyyMMdd", DateUtils.TIME_ZONE_FRANCE), CustomVar.CustomVarType.Screen);
                screen.CustomVars().add(6, DateUtils.dateToString(new Date(reservationSearch.getDateReturn()), "yyyyMMdd", DateUtils.TIME_ZONE_FRANCE), CustomVar.CustomVarType.Screen);
                screen.sendView();
            } else {
                // Config de l'action bar
                setupActionBar("JE CHOISIS MON TRAJET");
                // Recherche un ALLER
                long tmp = reservationSearch.getDateGo() - DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTime().getTime();
                long diff = TimeUnit.DAYS.convert(tmp, TimeUnit.MILLISECONDS);
                // AT Internet
                Screen screen = tracker.Screens().add("choix_aller").setLevel2(2);
                screen.CustomVars().add(1, "0", CustomVar.CustomVarType.Screen);
                screen.CustomVars().add(2, reservationSearch.getStationDeparture(), CustomVar.CustomVarType.Screen);
                screen.CustomVars().add(3, reservationSearch.getStationArrival(), CustomVar.CustomVarType.Screen);
                screen.CustomVars().add(4, Long.toString(diff), CustomVar.CustomVarType.Screen);
                screen.CustomVars().add(5, DateUtils.dateToString(new Date(reservationSearch.getDateGo()), "yyyyMMdd", DateUtils.TIME_ZONE_FRANCE), CustomVar.CustomVarType.Screen);
                screen.CustomVars().add(6, DateUtils.dateToString(new Date(reservationSearch.getDateReturn()), "yyyyMMdd", DateUtils.TIME_ZONE_FRANCE), CustomVar.CustomVarType.Screen);
                screen.sendView();
            }
        } else {
            // Return leg: the earliest return is two hours after the chosen outbound arrival,
            // which is held in milliseconds and divided down to seconds. For example, an arrival
            // at 15:30 allows returns from 17:30.
            minDate = (reservationSearch.getDateGoArrival() / 1000) + (60 * 60 * 2);
            // Config de l'action bar
            setupActionBar("JE CHOISIS MON RETOUR");
            // Recherche un RETOUR (AR)
            long tmp = reservationSearch.getDateReturn() - DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTime().getTime();
            long diff = TimeUnit.DAYS.convert(tmp, TimeUnit.MILLISECONDS);
            // AT Internet
            Screen screen = tracker.Screens().add("choix_retour").setLevel2(2);
            screen.CustomVars().add(1, "1", CustomVar.CustomVarType.Screen);
            screen.CustomVars().add(2, reservationSearch.getStationDeparture(), CustomVar.CustomVarType.Screen);
            screen.CustomVars().add(3, reservationSearch.getStationArrival(), CustomVar.CustomVarType.Screen);
            screen.CustomVars().add(4, Long.toString(diff), CustomVar.CustomVarType.Screen);
            screen.CustomVars().add(5, DateUtils.dateToString(new Date(reservationSearch.getDateGo()), "yyyyMMdd", DateUtils.TIME_ZONE_FRANCE), CustomVar.CustomVarType.Screen);
            screen.CustomVars().add(6, DateUtils.dateToString(new Date(reservationSearch.getDateReturn()), "yyyyMMdd", DateUtils.TIME_ZONE_FRANCE), CustomVar.CustomVarType.Screen);
            screen.sendView();
            // onResume runs after onCreate, so the first engagement start already uses this return
            // name.
            capptainActivity = "resultat_retour";
        }
        //-------------------------------

        // Initialisation des views
        linearLayoutResultSearchHeader = (LinearLayout) findViewById(R.id.linearLayoutResultSearchHeader);
        // Header and footer stay hidden until initView runs, which may only happen after the
        // anonymous logon returns.
        linearLayoutResultSearchHeader.setVisibility(View.GONE);
        linearLayoutResultSearchFooter = (LinearLayout) findViewById(R.id.linearLayoutResultSearchFooter);
        linearLayoutResultSearchFooter.setVisibility(View.GONE);

        // Appel le web service pour logon l'utilisateur de façon anonyme
        if (reservationSearch.getSignatureToken() == null) {
            // Without a signature token the results cannot be fetched. The task logs on
            // anonymously and reports to loadView, which stores the token and calls initView.
            if (ConnectionUtils.isConnected(this)) {
                progressBarView.setVisibility(View.VISIBLE);
                asyncTaskLogOnAnonymous = new AsyncTaskLogOnAnonymous(this, this);
                asyncTaskLogOnAnonymous.execute();
            } else {
                // With no token and no connection, the only action left is this dialog, whose
                // button closes the screen.
                DialogUtils.showDialogErrorCustomListener(this, new ErrorEntity("Erreur", "Vous n\u2019\u00eates pas connect\u00e9 \u00e0 Internet. Veuillez v\u00e9rifier votre connexion."), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithAnimation();
                    }
                });
            }
        } else {
            // Initialise la vue
            initView();
            //-------------------------------
        }
    }

    @Override
    protected void finishWithAnimation() {
        // Only the outbound screen logs the token out when leaving; the return screen leaves the
        // token in place.
        if (reservationSearch.isToGo() && reservationSearch.getSignatureToken() != null) {
            new AsyncTaskLogOut(this, reservationSearch.getSignatureToken()).execute();
        }

        super.finishWithAnimation();
    }

    @Override
    public void loadView(Object object) {
        // Receives the logon result: a non-null object is cast to the token string, and null means
        // the task failed, so its error is fetched instead.
        ErrorEntity errorEntity = null;

        progressBarView.setVisibility(View.GONE);

        if (object != null) {
            // The token is stored on the shared search, where the pager adapter and
            // finishWithAnimation later read it.
            reservationSearch.setSignatureToken((String) object);
            // Initialise la vue
            initView();
        } else {
            errorEntity = asyncTaskLogOnAnonymous.getError();
        }

        // Redirection vers la home si service réservation HS
        if (errorEntity != null && (errorEntity.getMessage().startsWith(this.getResources().getString(R.string.EXCEPTION_DO_RESERVATION)) || errorEntity.getMessage().startsWith(this.getResources().getString(R.string.EXCEPTION_SYSTEM)))) {
            // A message that starts with the reservation-service or system exception text sends
            // the user back to MainActivity with the connection-error flag, and this screen ends.
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("extra_is_connection_error", true);
            intent.putExtra("extra_is_first_use", false);
            intent.putExtra("extra_is_tuto_launched", true);
            startActivity(intent);
            finish();
        } else if (errorEntity != null && !errorEntity.getMessage().isEmpty()) {
            DialogUtils.showDialogErrorCustomListener(this, errorEntity, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithAnimation();
                }
            });
        }
    }

    /**
     * Builds the day pager. It sets selectDate, computes the day gap, derives numPages and
     * initPage from it, registers the footer receiver, builds the availability request, and wires
     * the arrows and page listener. It runs only once a signature token exists.
     */
    private void initView() {
        linearLayoutResultSearchHeader.setVisibility(View.VISIBLE);
        linearLayoutResultSearchFooter.setVisibility(View.VISIBLE);

        int diffDays;
        if (reservationSearch.isToGo()) {
            selectDate = reservationSearch.getDateGo();
            // On the outbound screen of a round trip with change type ALLER, the gap runs from the
            // outbound date to the return date. Otherwise it runs from today to the outbound date.
            if (reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.ALLER && reservationSearch.getDateReturn() > 0) {
                diffDays = DateUtils.diffDayWithTwoCalendar(DateUtils.dateToCalendar(new Date(reservationSearch.getDateGo())), DateUtils.dateToCalendar(new Date(reservationSearch.getDateReturn())));
            } else {
                diffDays = DateUtils.diffDayWithTwoCalendar(DateUtils.getCurrentDayDate(DateUtils.TIME_ZONE_FRANCE), DateUtils.dateToCalendar(new Date(reservationSearch.getDateGo())));
            }
        } else {
            selectDate = reservationSearch.getDateReturn();
            // recherche un RETOUR
            if (reservationSearch.getTrainDayAvailabilitySelectedToGo() != null) {
                // Return screen: the gap runs from the chosen outbound train's departure (epoch
                // seconds, hence * 1000L) to the return date. When no train was chosen, it runs
                // from the outbound search date instead.
                diffDays = DateUtils.diffDayWithTwoCalendar(DateUtils.dateToCalendar(new Date(reservationSearch.getTrainDayAvailabilitySelectedToGo().getDepartureTime() * 1000L)), DateUtils.dateToCalendar(new Date(reservationSearch.getDateReturn())));
            } else {
                diffDays = DateUtils.diffDayWithTwoCalendar(DateUtils.dateToCalendar(new Date(reservationSearch.getDateGo())), DateUtils.dateToCalendar(new Date(reservationSearch.getDateReturn())));
            }
        }

        // With MAX_DIFF_DAYS at 30: for a round-trip outbound with a gap of 5, initPage is 54 of
        // 60 pages, so the 5 pages after it reach the return day. Any other case with a gap of 5
        // gives initPage 5 of 60. A gap of 30 or more gives initPage 31 of 61.
        if (diffDays < MAX_DIFF_DAYS) {
            if (reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.ALLER && reservationSearch.getDateReturn() > 0) {
                initPage = (MAX_DIFF_DAYS * 2) - diffDays - 1;
                numPages = (MAX_DIFF_DAYS * 2);
            } else {
                initPage = diffDays;
                numPages = diffDays + MAX_DIFF_DAYS + (MAX_DIFF_DAYS - diffDays);
            }
        } else {
            initPage = MAX_DIFF_DAYS + 1;
            numPages = initPage + MAX_DIFF_DAYS;
        }

        // The pager starts on the reference day; after that, currentPosition follows every page
        // change.
        currentPosition = initPage;

        // Initialisation du footer
        linearLayoutResultSearchFooterGare = (LinearLayout) findViewById(R.id.linearLayoutResultSearchFooterGare);
        // These footer parts stay invisible, though still taking space, until loadFooter fills
        // them from the broadcast.
        linearLayoutResultSearchFooterGare.setVisibility(View.INVISIBLE);

        textViewResultSearchFooterGareDepart = (TextView) findViewById(R.id.textViewResultSearchFooterGareDepart);
        textViewResultSearchFooterGareArrivee = (TextView) findViewById(R.id.textViewResultSearchFooterGareArrivee);
        textViewResultSearchFooterCo2 = (TextView) findViewById(R.id.textViewResultSearchFooterCo2);
        textViewResultSearchFooterCo2.setVisibility(View.INVISIBLE);
        imageViewResultSearchFooterLogo = (ImageView) findViewById(R.id.imageViewResultSearchFooterLogo);
        imageViewResultSearchFooterType = (ImageView) findViewById(R.id.imageViewResultSearchFooterType);

        linearLayoutResultSearchFooterTypeCorrespondance = (LinearLayout) findViewById(R.id.linearLayoutResultSearchFooterTypeCorrespondance);
        linearLayoutResultSearchFooterTypeCorrespondance.setVisibility(View.INVISIBLE);
        imageViewResultSearchFooterTypeCorrespondance = (ImageView) findViewById(R.id.imageViewResultSearchFooterTypeCorrespondance);

        // Registered before the pager is created; the null check inside stops a second
        // registration.
        startRegisterReceiverEventLoadFooter();

        // Création de l'objet à transmettre afin de récupérer les disponibilités de la gare de départ à la gare d'arrivée
        List<PassengerTypeSendDTO> passengers = new ArrayList<>();
        // Each passenger-type code is sent with the matching count from the search, zero counts
        // included.
        passengers.add(new PassengerTypeSendDTO("ADT", reservationSearch.getNbAdults()));
        passengers.add(new PassengerTypeSendDTO("CHD12", reservationSearch.getNbKids()));
        passengers.add(new PassengerTypeSendDTO("CHD4", reservationSearch.getNbBabies()));
        passengers.add(new PassengerTypeSendDTO("KNEE", reservationSearch.getNbFreeBabies()));

        DayAvailabilitySendDTO dayAvailabilitySendDTO;
        if (reservationSearch.isToGo()) {
            long calInMillis = reservationSearch.getDateGo();
            // The local France-time date is shifted to UTC and then turned into epoch seconds
            // before it is sent.
            calInMillis = DateUtils.timestampLocalToUTC(calInMillis, DateUtils.TIME_ZONE_FRANCE);
            calInMillis = calInMillis / 1000;
            // The outbound request goes from departure to arrival. The return request swaps the
            // two station codes and sets the last flag. The round-trip flag is whether a return
            // date is set.
            dayAvailabilitySendDTO = new DayAvailabilitySendDTO(null, passengers, reservationSearch.getCodeStationDeparture(), reservationSearch.getCodeStationArrival(), calInMillis, minDate, reservationSearch.getDateReturn() > 0, false);
        } else {
            long calInMillis = reservationSearch.getDateReturn();
            calInMillis = DateUtils.timestampLocalToUTC(calInMillis, DateUtils.TIME_ZONE_FRANCE);
            calInMillis = calInMillis / 1000;
            dayAvailabilitySendDTO = new DayAvailabilitySendDTO(null, passengers, reservationSearch.getCodeStationArrival(), reservationSearch.getCodeStationDeparture(), calInMillis, minDate, reservationSearch.getDateReturn() > 0, true);
        }
        // Appel le web service
        //---------------------
        viewPagerResultSearch = (ViewPager) findViewById(R.id.viewPagerResultSearch);
        // The adapter receives the request, page count, reference page, search and minDate; how
        // each page loads its results is up to the adapter.
        ViewPagerAdapterResultSearch viewPagerAdapterResultSearch = new ViewPagerAdapterResultSearch(getSupportFragmentManager(), this, dayAvailabilitySendDTO, numPages, initPage, reservationSearch, minDate);
        viewPagerResultSearch.setAdapter(viewPagerAdapterResultSearch);
        // Keeps one page on each side of the visible page alive.
        viewPagerResultSearch.setOffscreenPageLimit(1);

        // Afficher le jour sélectionné par défaut
        viewPagerResultSearch.setCurrentItem(currentPosition);

        linearLayoutResultSearchDayLeft = (LinearLayout) findViewById(R.id.linearLayoutResultSearchDayLeft);
        linearLayoutResultSearchDayRight = (LinearLayout) findViewById(R.id.linearLayoutResultSearchDayRight);
        // Arrow clicks only move the pager; the page listener then updates currentPosition and the
        // date. Neither arrow moves when offline.
        linearLayoutResultSearchDayLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ConnectionUtils.isConnected(ResultSearchActivity.this)) {
                    // Permet de diminuer le jour si on est pas à la première date
                    if (currentPosition > 0) {
                        viewPagerResultSearch.setCurrentItem(currentPosition - 1);
                    }
                } else {
                    DialogUtils.showDialogError(ResultSearchActivity.this, new ErrorEntity("Erreur", "Vous n\u2019\u00eates pas connect\u00e9 \u00e0 Internet. Veuillez v\u00e9rifier votre connexion."));
                }
            }
        });
        linearLayoutResultSearchDayRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ConnectionUtils.isConnected(ResultSearchActivity.this)) {
                    // Permet d'augmenter le jour si on est pas à la dernière date
                    if (currentPosition < numPages) {
                        // Moves one page right; controlDate hides this arrow on the last page,
                        // index numPages - 1.
                        viewPagerResultSearch.setCurrentItem(currentPosition + 1);
                    }
                } else {
                    DialogUtils.showDialogError(ResultSearchActivity.this, new ErrorEntity("Erreur", "Vous n\u2019\u00eates pas connect\u00e9 \u00e0 Internet. Veuillez v\u00e9rifier votre connexion."));
                }
            }
        });

        // Traiter la date correspondant au jour
        textViewResultSearchSelectDate = (TextView) findViewById(R.id.textViewResultSearchSelectDate);
        // Shows the starting date and sets the arrow visibility before any page change happens.
        controlDate();
        //--------------------------

        // Evenement du scroll de la liste
        viewPagerResultSearch.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Récupère la page actuelle
                currentPosition = position;

                // Mise à jour de la date et des flèches
                controlDate();
            }

        });
    }

    /**
     * Takes the station and CO2 texts out of accessibility and gives the whole footer one
     * description built from the CO2 text, so it must run after loadFooter has set that text.
     */
    private void setAccessibilityFooter() {
        AccessibilityUtils.disableAccessibility(textViewResultSearchFooterGareDepart);
        AccessibilityUtils.disableAccessibility(textViewResultSearchFooterGareArrivee);
        AccessibilityUtils.disableAccessibility(textViewResultSearchFooterCo2);

        linearLayoutResultSearchFooter.setContentDescription(getString(R.string.accessibility_co2, textViewResultSearchFooterCo2.getText().toString()));
    }

    private void controlDate() {
        // The shown day is selectDate moved by the page offset: with initPage 5 and
        // currentPosition 3, it shows two days before selectDate.
        Calendar calMain = DateUtils.dateToCalendar(new Date(selectDate));
        int diffPosition = currentPosition - initPage;
        calMain.add(Calendar.DAY_OF_MONTH, diffPosition);

        // Weekday, day, month and year in the France time zone; only the first character is
        // upper-cased.
        String date = DateUtils.calendarToString(calMain, "EEE dd MMM yyyy", DateUtils.TIME_ZONE_FRANCE);
        // Mise à jour de la date
        textViewResultSearchSelectDate.setText(date.substring(0, 1).toUpperCase() + date.substring(1));

        // The left arrow is hidden on the first page and the right arrow on the last.
        if (currentPosition == 0) {
            linearLayoutResultSearchDayLeft.setVisibility(View.INVISIBLE);
        } else {
            linearLayoutResultSearchDayLeft.setVisibility(View.VISIBLE);
        }

        if (currentPosition == numPages - 1) {
            linearLayoutResultSearchDayRight.setVisibility(View.INVISIBLE);
        } else {
            linearLayoutResultSearchDayRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers the receiver once. If registration throws, the field goes back to null, so a later
     * call would try again.
     */
    private void startRegisterReceiverEventLoadFooter() {

        if (activityReceiverEventLoadFooter == null) {
            activityReceiverEventLoadFooter = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // Chargement qu'une fois du footer
                    if (!footerIsLoad) {
                        // Only the first broadcast is used. Its extras give the CO2 text, the
                        // end-to-end flag, the direction flag and a display label.
                        String co2 = intent.getExtras().getString(EXTRA_FOOTER_CO2);
                        boolean endToEnd = intent.getExtras().getBoolean(EXTRA_FOOTER_END_TO_END);
                        boolean isFromParis = intent.getExtras().getBoolean(EXTRA_FOOTER_IS_FROM_PARIS);
                        String displayLabel = intent.getExtras().getString(EXTRA_FOOTER_DISPLAY_LABEL);

                        // On the outbound screen, the broadcast's station names and codes replace
                        // those in reservationSearch. The footer and the landscape hand-off then
                        // use these values.
                        if (reservationSearch.isToGo()) {
                            reservationSearch.setStationDeparture(intent.getExtras().getString(EXTRA_FOOTER_STATION_DEPARTURE));
                            reservationSearch.setStationArrival(intent.getExtras().getString(EXTRA_FOOTER_STATION_ARRIVAL));
                            reservationSearch.setCodeStationDeparture(intent.getExtras().getString(EXTRA_FOOTER_CODE_STATION_DEPARTURE));
                            reservationSearch.setCodeStationArrival(intent.getExtras().getString(EXTRA_FOOTER_CODE_STATION_ARRIVAL));
                        }

                        loadFooter(co2, endToEnd, isFromParis, displayLabel);

                        footerIsLoad = true;

                        // Rotation is allowed at once, or after a two-second delay when the
                        // launching intent asked for the lock.
                        if (!orientationLock) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        } else {
                            // Débloquage de l'orientation dans 2 secondes
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    orientationLock = false;
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                }
                            }, 2 * 1000);
                        }
                    }
                }
            };
            // The action name comes from a string resource; LocalBroadcastManager only delivers
            // broadcasts sent within this app.
            final IntentFilter intentFilter = new IntentFilter(getResources().getString(R.string.ACTION_EVENT_LOAD_FOOTER));
            try {
                LocalBroadcastManager.getInstance(this).registerReceiver(activityReceiverEventLoadFooter, intentFilter);
            } catch (Exception e) {
                activityReceiverEventLoadFooter = null;
            }
        }
    }

    /**
     * Fills the footer: station names in travel direction, the CO2 value, an optional label logo
     * and, for end-to-end trips, two transport icons.
     */
    private void loadFooter(String co2, boolean endToEnd, boolean isFromParis, String displayLabel) {

        // Chargement des datas
        if (reservationSearch.isToGo()) {
            // The return screen shows the search's stations reversed, since that leg runs from
            // arrival back to departure.
            textViewResultSearchFooterGareDepart.setText(reservationSearch.getStationDeparture());
            textViewResultSearchFooterGareArrivee.setText(reservationSearch.getStationArrival());
        } else {
            textViewResultSearchFooterGareDepart.setText(reservationSearch.getStationArrival());
            textViewResultSearchFooterGareArrivee.setText(reservationSearch.getStationDeparture());
        }

        linearLayoutResultSearchFooterGare.setVisibility(View.VISIBLE);
        textViewResultSearchFooterCo2.setVisibility(View.VISIBLE);

        // The CO2 text may use a comma as decimal separator. It is parsed with a dot but shown as
        // received, so "12,5" shows "12,5kg" and "0" shows "--kg".
        if (Double.parseDouble(co2.replaceAll(",", ".")) > 0) {
            textViewResultSearchFooterCo2.setText(co2 + "kg");
        } else {
            textViewResultSearchFooterCo2.setText("--kg");
        }

        // Affichage du logo si c'est un idplage ou un idneige
        if (displayLabel != null) {
            // The label is compared case-insensitively; any other label leaves the logo unchanged.
            if (displayLabel.toUpperCase().equals("IDNEIGE")) {
                imageViewResultSearchFooterLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_logo_idneige));
            } else if (displayLabel.toUpperCase().equals("IDPLAGE")) {
                imageViewResultSearchFooterLogo.setImageDrawable(getResources().getDrawable(R.drawable.ic_logo_idplage));
            }
        }

        // Affichage des types de transport en cas de correspondance
        if (endToEnd) {
            linearLayoutResultSearchFooterTypeCorrespondance.setVisibility(View.VISIBLE);
            // For end-to-end trips the direction flag orders the icons: train then bus when it is
            // true, bus then train otherwise.
            if (isFromParis) {
                imageViewResultSearchFooterType.setImageDrawable(getResources().getDrawable(R.drawable.ic_tgv_footer));
                imageViewResultSearchFooterTypeCorrespondance.setImageDrawable(getResources().getDrawable(R.drawable.ic_bus_footer));
            } else {
                imageViewResultSearchFooterType.setImageDrawable(getResources().getDrawable(R.drawable.ic_bus_footer));
                imageViewResultSearchFooterTypeCorrespondance.setImageDrawable(getResources().getDrawable(R.drawable.ic_tgv_footer));
            }
        } else {
            linearLayoutResultSearchFooterTypeCorrespondance.setVisibility(View.INVISIBLE);
        }

        // Ajout de la description pour l'accessibilité
        setAccessibilityFooter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An error while unregistering is only logged, and the field is cleared in either case.
        if (activityReceiverEventLoadFooter != null) {
            try {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(activityReceiverEventLoadFooter);
            } catch (Exception e) {
                Log.i(this.getClass().getSimpleName(), "Erreur catch unregisterReceiver");
            }
            activityReceiverEventLoadFooter = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Acts only once the footer has loaded and only for landscape; before then, the portrait
        // lock keeps the screen from rotating.
        if (footerIsLoad && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            openLandscapeResultSearch();
        }
    }

    /**
     * Sends the day currently on screen, computed as in controlDate, together with the search to
     * DateFlexibleActivity, then ends this screen.
     */
    private void openLandscapeResultSearch() {
        // Calcul de la date à afficher
        Calendar calMain = DateUtils.dateToCalendar(new Date(selectDate));
        int diffPosition = currentPosition - initPage;
        calMain.add(Calendar.DAY_OF_MONTH, diffPosition);

        Intent intent = new Intent(this, DateFlexibleActivity.class);
        intent.putExtra(EXTRA_RESERVATION_SEARCH, reservationSearch);
        intent.putExtra("extra_date_flexible_date", calMain.getTimeInMillis());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the engagement activity under the current leg's name; onPause ends it, so the two
        // calls stay paired.
        EngagementAgent.getInstance(this).startActivity(this, capptainActivity, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EngagementAgent.getInstance(this).endActivity();
    }
}
