/*
 * Shows the details of one booking. onCreate reads the booking id from the intent, loads the
 * Booking and its journeys once, and gives both to a travel block and a travellers block. The two
 * blocks are stacked in the same container and share one progress bar. The travel block also gets
 * a click listener that shares a Facebook link describing the first journey's route and arrival.
 * onResume and onPause start and end an Azure Engagement activity for this screen.
 */
package fr.valretro.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.microsoft.azure.engagement.EngagementAgent;

import fr.valretro.R;
import fr.valretro.activity.generic.GenericBackActivity;
import fr.valretro.block.MyTravelBlock;
import fr.valretro.block.MyTravelersBlock;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.Parameter;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.Trajet;
import fr.valretro.utility.DateUtils;

import java.util.Arrays;
import java.util.Date;

public class MyReservationActivity extends GenericBackActivity {

    // Intent

    public static final String EXTRA_ID_BOOKING = "extra_id_booking";

    // Blocks

    private MyTravelBlock myTravelBlock;
    /**
     * Both blocks are built in onCreate and kept as fields; ajoutFacebook later reaches the travel
     * block through its field.
     */
    private MyTravelersBlock myTravelersBlock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(this);

        setContentView(R.layout.layout_activity_my_reservation);
        setupActionBar("MA RÉSERVATION");

        // get booking infos, once for all
        String idbooking = (String) getIntent().getExtras().getSerializable(EXTRA_ID_BOOKING);
        // The id comes from the EXTRA_ID_BOOKING extra, cast to String; the Booking and the
        // Reservation below are both looked up with it.
        Booking booking = BookingProcessor.get(this, idbooking);
        // The Reservation is built from every journey stored for this booking, not only the
        // outbound one.
        Reservation reservation = new Reservation(TrajetProcessor.getListByBooking(this, idbooking));

        LinearLayout layoutParent = (LinearLayout)
                findViewById(R.id.linearLayoutActivityMyReservationContainer);

        // my travel block

        initProgressBar();
        // initProgressBar has to run first, because both blocks receive progressBarView when they
        // are constructed.
        myTravelBlock = new MyTravelBlock(this, layoutParent, false, progressBarView);
        myTravelBlock.setBooking(booking);
        myTravelBlock.init(reservation);
        // This must come after myTravelBlock is created, since it sets the share listener on that
        // block.
        ajoutFacebook(reservation);

        // my traveles block

        myTravelersBlock = new MyTravelersBlock(this, layoutParent, progressBarView,true);
        myTravelersBlock.setBooking(booking);
        myTravelersBlock.init(reservation);

    }


    /**
     * Builds the share texts once from the journey found by the outbound journey's booking id,
     * then attaches a click listener to the travel block that opens the share dialog.
     */
    private void ajoutFacebook(Reservation reservation){

        // init
        FacebookSdk.sdkInitialize(this);

        // datas
        Trajet trajet = TrajetProcessor.get(this, reservation.getAller().getIdBooking());
        // The pattern gives the day, the full month name and a four-digit year, in the France time
        // zone.
        String trajetDateArrivée = DateUtils.dateToString(new Date(trajet.getDateArrivee()), "dd MMMM yyyy", DateUtils.TIME_ZONE_FRANCE);
        // The quoted h is a literal, so 14:05 is written as 14h05.
        String trajetHeureArrivée = DateUtils.dateToString(new Date(trajet.getDateArrivee()), "HH'h'mm", DateUtils.TIME_ZONE_FRANCE);
        Parameter param = ParameterProcessor.get(this,"url_facebook");
        // If the url_facebook parameter is missing, the shared link is parsed from an empty
        // string.
        String valretroFacebook = param != null ? param.getValue() : "";

        // The listener keeps the journey and the formatted strings from when it was created, so
        // every click shares the same values.
        View.OnClickListener facebookShareOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // demande autorisation de publier sur le profil, si besoin
                if (    AccessToken.getCurrentAccessToken() == null ||
                        AccessToken.getCurrentAccessToken().getPermissions() == null ||
                        !AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")) {
                    // This method does not return after asking for the publish permission, so the
                    // share dialog below is still tried on the same click.
                    LoginManager.getInstance().logInWithPublishPermissions(
                            MyReservationActivity.this,
                            Arrays.asList("publish_actions"));
                }

                // partage facebook
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareDialog shareDialog = new ShareDialog(MyReservationActivity.this);
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle("J’ai réservé un " + trajet.getGareDepart() + " – " + trajet.getGareArrivee() + " avec l’application valreTro.")
                            .setContentDescription("J’arrive le " + trajetDateArrivée + " à " + trajetHeureArrivée + ".")
                            .setContentUrl(Uri.parse(valretroFacebook))
                            .build();
                    shareDialog.show(linkContent);
                }
            }
        };

        // set listener
        myTravelBlock.setFacebookClickListener(facebookShareOnClickListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The Engagement activity name is detail_reservation; onPause ends it.
        EngagementAgent.getInstance(this).startActivity(this, "detail_reservation", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        EngagementAgent.getInstance(this).endActivity();
    }

}
