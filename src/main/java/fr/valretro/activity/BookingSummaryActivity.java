/*
 * Shows the final booking recap: it reads the booking id and flags from the intent, loads the
 * booking and its trajets from local storage, and fills a summary block, a travellers block and a
 * travel block inside a layout that stays hidden behind an animated progress view. A handler polls
 * the travel block and swaps the animation for the content once travellers appear. When the
 * outbound leg has no tickets stored, an AsyncTaskGetBookingByDv fetches the booking remotely, and
 * loadView saves it and rebuilds both blocks. Facebook login and share results reach the SDK
 * through callbackManager, which onActivityResult feeds. onBackPressed and finishWithAnimation
 * both restart MainActivity in a fresh task.
 */
package fr.valretro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.block.MyTravelBlock;
import fr.valretro.block.MyTravelersBlock;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.block.SummaryReservationBlock;
import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.BilletProcessor;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.TrajetDTO;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.Parameter;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.Trajet;
import fr.valretro.receiver.WingitAlarmReceiver;
import fr.valretro.rest.Api;
import fr.valretro.rest.asynctask.AsyncTaskGetBookingByDv;
import fr.valretro.rest.network.NetworkResult;
import fr.valretro.rest.network.ResponseListener;
import fr.valretro.rest.response.MiddlewareResponse;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.view.NotationView;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * loadView is the ListenerContentWebService callback that receives the remote booking fetched in
 * onCreate.
 */
public class BookingSummaryActivity extends GenericBackActivity implements ListenerContentWebService {

    /**
     * Keys of the extras read in onCreate. EXTRA_TOKEN's value is read by executeLogOutRequest
     * through the same literal.
     */
    public static final String EXTRA_HAS_NEGATIVE_BALANCE_DUE = "extra_has_negative_balance_due";
    public static final String EXTRA_BALANCE_DUE = "extra_balance_due";
    public static final String EXTRA_ID_BOOKING = "extra_id_booking";
    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_IS_AFTERSALE = "extra_is_aftersale";
    public static final String EXTRA_ENUM_TRAVEL_CHANGEMENT_TYPE = "extra_enum_Travel_changement_type";
    public static final String EXTRA_CAB_IS_ON_ERROR = "EXTRA_CAB_IS_ON_ERROR";
    public static final String EXTRA_TOKEN = "EXTRA_TOKEN";

    private TextView textviewWarning;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    private View.OnClickListener facebookShareOnClickListener;
    /**
     * Non-null only while a remote fetch started by onCreate is pending. loadView uses it as a
     * guard and sets it back to null once the result is applied.
     */
    private AsyncTaskGetBookingByDv asyncTaskGetBookingByDv;
    private String idbooking;
    private MyTravelersBlock myTravelersBlock;
    private MyTravelBlock myTravelBlock;
    /**
     * Chooses which engagement activity name onResume reports.
     */
    private boolean isAfterSell;
    /**
     * Created with the activity on the main thread, so posted runnables touch views on that
     * thread. onDestroy removes everything posted to it.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before the callback manager, the login manager and the share
        // dialog are used.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        // Needs only the intent, so it runs before the layout is set.
        executeLogOutRequest();
        setContentView(R.layout.activity_booking_summary);
        setupActionBar("MON RÉCAPITULATIF");
        setDrawableInViewActionBar(getResources().getDrawable(R.drawable.ic_home_icon));

        final LinearLayout layoutParent=(LinearLayout) findViewById(R.id.linearLayoutMain);
        final WebView webViewProgressBar = (WebView) findViewById(R.id.imageViewBookingSummaryProgressBar);
        webViewProgressBar.setVisibility(View.VISIBLE);
        // A bundled HTML animation on a transparent background stands in as the loading indicator.
        webViewProgressBar.loadUrl("file:///android_asset/toy_anim.html");
        webViewProgressBar.setBackgroundColor(Color.TRANSPARENT);
        ReservationProgressBlock reservationProgressBlock = new ReservationProgressBlock(this,
                (LinearLayout) findViewById(R.id.linearLayoutReservationProgress));

        // This screen passes 100, the highest value given to a progress block in these screens
        // (CabActivity passes 65).
        reservationProgressBlock.init(100f);

        Bundle extras = getIntent().getExtras();
        // The intent must carry extras: all the reads below go through this bundle.
        idbooking = extras.getString(EXTRA_ID_BOOKING);
        final String message = extras.getString(EXTRA_MESSAGE);
        extras.getBoolean(EXTRA_HAS_NEGATIVE_BALANCE_DUE);
        final double balanceDue = extras.getDouble(EXTRA_BALANCE_DUE);
        isAfterSell = extras.getBoolean(EXTRA_IS_AFTERSALE, false);
        if (extras.getBoolean(EXTRA_CAB_IS_ON_ERROR, false)) {
            textviewWarning = (TextView) findViewById(R.id.textviewWarning);
            textviewWarning.setText(R.string.cab_error_after_sell);
            textviewWarning.setVisibility(View.VISIBLE);
        }

        // A missing key defaults to ALLER. A present key goes through getByValue.
        EnumTravelChangementType travelChangementType=null;
        if (extras.containsKey(EXTRA_ENUM_TRAVEL_CHANGEMENT_TYPE)) {
            int travelChangementTypeInt=extras.getInt(EXTRA_ENUM_TRAVEL_CHANGEMENT_TYPE);
            travelChangementType=EnumTravelChangementType.getByValue(travelChangementTypeInt);
        }else{
            travelChangementType=EnumTravelChangementType.ALLER;
        }

        Booking booking=BookingProcessor.get(this,idbooking);
        List<Trajet> listTrajets=TrajetProcessor.getListByBooking(this,idbooking);
        Reservation reservation=null;
        // With no stored trajets, only a summary block, built with fullyPersonalised false, is
        // shown, and the return skips the sharing setup, the balance dialog, the other blocks, the
        // polling and the remote fetch.
        if(listTrajets!=null && listTrajets.size()>0) {
            reservation = new Reservation(listTrajets);
        }
        else{
            SummaryReservationBlock summaryReservationBlock = new SummaryReservationBlock(this, layoutParent, false);
            summaryReservationBlock.init(idbooking);
            return;
        }

        // A single trajet for the booking supplies the stations and the arrival time for the share
        // text. getDateArrivee is read as epoch milliseconds.
        final Trajet trajet = TrajetProcessor.get(this, idbooking);
        // Both strings use the France time zone. The second pattern gives text such as "14h05".
        final String trajetDateArrivée = DateUtils
                .dateToString(new Date(trajet.getDateArrivee()), "dd MMMM yyyy", DateUtils.TIME_ZONE_FRANCE);
        final String trajetHeureArrivée = DateUtils
                .dateToString(new Date(trajet.getDateArrivee()), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE);
        final String facebookUrl;
        // Without a stored url_facebook parameter the shared link is parsed from an empty string.
        Parameter param = ParameterProcessor.get(this, "url_facebook");
        if (param != null) {
            facebookUrl = param.getValue();
        } else {
            facebookUrl = "";
        }

        facebookShareOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for publish_actions when there is no token, the token has no permission
                // set, or that permission is missing. The share dialog below still opens right
                // away, without waiting for the login result.
                if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().getPermissions() == null
                        || !AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                    LoginManager.getInstance().logInWithPublishPermissions(BookingSummaryActivity.this,
                            Arrays.asList("publish_actions"));
                }
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    shareDialog = new ShareDialog(BookingSummaryActivity.this);
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle("J’ai réservé un " + trajet.getGareDepart() + " – " + trajet.getGareArrivee()
                                    + " avec l’application valreTro.")
                            .setContentDescription("J’arrive le " + trajetDateArrivée + " à " + trajetHeureArrivée + ".")
                            .setContentUrl(Uri.parse(facebookUrl))
                            .build();
                    shareDialog.show(linkContent);
                }
            }
        };

        // True when the outbound leg is fully personalised and, for a round trip, the return leg
        // is too. For example, a one-way trip with a personalised outbound gives true, and the
        // return leg is never read.
        boolean fullyPersonalised = reservation.getAller().isFullyPersonalised() && (!reservation.isAllerRetour()
                || reservation.getRetour().isFullyPersonalised());

        SummaryReservationBlock summaryReservationBlock;
        summaryReservationBlock = new SummaryReservationBlock(this, layoutParent, fullyPersonalised);
        summaryReservationBlock.init(idbooking);
        summaryReservationBlock.setEmail(reservation.getAller().getEmail());
        summaryReservationBlock.setFacebookClickListener(facebookShareOnClickListener);

        // A null or empty message leaves the summary block's default text.
        if (message != null && message.length() > 0) {
            summaryReservationBlock.setMessage(message);
        }

        // With the default ALLER type and balanceDue 12.5, the dialog shows. With balanceDue 0, or
        // with the type OPTIONS, it does not. Confirming it opens MyReservationActivity and closes
        // this screen.
        if (travelChangementType!=null && travelChangementType!=EnumTravelChangementType.OPTIONS && balanceDue>0) {
            String errorMsg = "Un problème est survenu sur votre dossier voyage, veuillez contacter le service client au 01 23 " +
                    "45 67 89 (non surtaxé) du lundi au dimanche de 9h à 18h pour régulariser votre dossier.";
            DialogUtils.showDialogErrorCustomListener(this, new ErrorEntity("Information importante", errorMsg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startMyReservationActivity();
                            finish();
                        }
                    });
        }

        // Both blocks first get the local booking and reservation. loadView initialises them again
        // if the remote fetch completes.
        myTravelersBlock = new MyTravelersBlock(this, layoutParent, null, false);
        myTravelersBlock.setBooking(booking);
        myTravelersBlock.init(reservation);

        myTravelBlock = new MyTravelBlock(this, layoutParent, true, null);
        myTravelBlock.setBooking(booking);
        myTravelBlock.init(reservation);

        // The result stays behind the progress animation and is rechecked every 300 ms until the
        // travel block reports at least one traveller. It keeps polling for as long as that count
        // stays 0, until the screen is destroyed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (myTravelBlock.getNbTravelers() != 0) {
                    // --> stop progressbar and display result
                    findViewById(R.id.linearLayoutBookingSummaryProgressBar).setVisibility(View.GONE);
                    layoutParent.setVisibility(View.VISIBLE);
                } else {
                    handler.postDelayed(this, 300);
                }
            }
        }, 300);

        // The remote fetch runs only when the outbound leg has no tickets stored. Its arguments
        // are the booking id, the email and the literal "true".
        if (reservation==null||reservation.getAller()==null||reservation.getAller().getListBillet() == null || reservation
                .getAller()
                .getListBillet().size() == 0) {
            asyncTaskGetBookingByDv = new AsyncTaskGetBookingByDv(this, this);
            asyncTaskGetBookingByDv.execute(
                    new String[]{reservation.getAller().getIdBooking(), reservation.getAller().getEmail(), "true"});
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login and share dialogs return through onActivityResult. Forwarding the result here lets
        // the Facebook SDK complete them.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void loadView(Object obj) {
        // With no fetch pending, whether it was already applied or never started, the result is
        // dropped.
        if (asyncTaskGetBookingByDv == null) {
            return;
        }

        BookingDTO bookingDTO=(BookingDTO)obj;
        Booking booking=BookingProcessor.bookingDTOToBooking(bookingDTO);
        BookingProcessor.updateData(this,booking);

        List<Trajet> trajetList=new LinkedList<>();
        // A null DTO or a DTO with no trajets leaves the list empty, so the blocks are rebuilt
        // from an empty reservation.
        if(bookingDTO!=null&&bookingDTO.getTrajets()!=null){
            for(TrajetDTO trajetDTO : bookingDTO.getTrajets()){
                // The boolean passed to trajetDTOListBillet is true exactly when the trajet's
                // direction value equals 1.
                Trajet trajet=TrajetProcessor.trajetDTOToTrajet(bookingDTO,trajetDTO,
                        BilletProcessor.trajetDTOListBillet(trajetDTO,bookingDTO.getNumeroDV(),trajetDTO.getTrajetDirection().intValue()==1),
                        bookingDTO.getNumeroDV(),bookingDTO.getEmailAssocie());
                trajetList.add(trajet);
            }
        }
        Reservation reservation = new Reservation(trajetList);
        myTravelersBlock.setBooking(booking);
        myTravelersBlock.init(reservation);
        myTravelBlock.setBooking(booking);
        myTravelBlock.init(reservation);
        // Clearing the field makes any later call return at the guard above.
        asyncTaskGetBookingByDv = null;

        // The alarm and the conversion report are reached only on this remote fetch path, not when
        // tickets were already stored.
        WingitAlarmReceiver.addAlarm(this);

        AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), "YOUR_ADWORDS_CONVERSION_ID",
                "YOUR_ADWORDS_CONVERSION_LABEL", "1.00", true);
    }

    @Override
    public void onBackPressed() {
        NotationView.increaseCounterToMax(this);
        Intent intent = new Intent(BookingSummaryActivity.this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK starts MainActivity as the root of a new task, which removes
        // this screen and the booking screens behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("extra_show_main", true)
                .putExtra("extra_is_connection_error", false)
                .putExtra("extra_is_first_use", false)
                .putExtra("extra_is_tuto_launched", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void finishWithAnimation() {
        // Same restart as onBackPressed, but this screen closes through the parent's animated
        // finish.
        NotationView.increaseCounterToMax(this);
        Intent intent = new Intent(BookingSummaryActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("extra_show_main", true)
                .putExtra("extra_is_connection_error", false)
                .putExtra("extra_is_first_use", false)
                .putExtra("extra_is_tuto_launched", true);
        startActivity(intent);
        super.finishWithAnimation();
    }

    /**
     * Opened from the balance dialog. The key literal matches EXTRA_ID_BOOKING's value.
     */
    protected void startMyReservationActivity() {
        Intent intent = new Intent(this, MyReservationActivity.class);
        intent.putExtra("extra_id_booking", idbooking);
        ActivityAnimationUtils.start(this, intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each start reported here is paired with the endActivity call in onPause.
        if (isAfterSell){
            EngagementAgent.getInstance(this).startActivity(this, "recap_paiement_AV", null);
        } else {
            EngagementAgent.getInstance(this).startActivity(this, "recap_paiement_vente", null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EngagementAgent.getInstance(this).endActivity();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending polling runnable so it cannot run after the views are destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Logs out the session whose token was passed in the intent, if any; the result is ignored.
     */
    private void executeLogOutRequest() {
        String token = getIntent().getStringExtra("EXTRA_TOKEN");
        if (token != null) {
            Api api = new Api(this, token);
            api.logOut(new ResponseListener<MiddlewareResponse<String>>() {
                @Override
                public void onResponse(NetworkResult<MiddlewareResponse<String>> result) {
                }
            });
        }
    }
}
