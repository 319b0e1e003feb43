package fr.valretro.home;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

import fr.valretro.R;
import fr.valretro.activity.BookingSummaryActivity;
import fr.valretro.model.dao.ParameterProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The booking summary shares the trip on Facebook (login for publishing, then the share dialog). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends HomeBase {

    /** The summary of the stored booking, opened with the Intent the payment sends. */
    BookingSummaryActivity summary() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET); // granted at install on a device
        return Robolectric.buildActivity(BookingSummaryActivity.class,
                new Intent().putExtra("extra_id_booking", dv).putExtra("extra_is_aftersale", false)).setup().get();
    }

    /** Taps the Facebook button: the Facebook screens the summary starts, in order. */
    static String share(BookingSummaryActivity s) {
        while (shadowOf(s).getNextStartedActivityForResult() != null) {
            // what the summary opened before the tap
        }
        s.findViewById(R.id.buttonSummuryBookingBlockFB).performClick();
        StringBuilder out = new StringBuilder();
        ShadowActivity.IntentForResult i;
        while ((i = shadowOf(s).getNextStartedActivityForResult()) != null) {
            assertEquals(FacebookActivity.class.getName(), i.intent.getComponent().getClassName());
            out.append(i.intent.getExtras()).append('\n');
        }
        return out.toString();
    }

    @Test
    public void theTripIsSharedWithTheAppsPage() {
        launch();
        storeBooking();
        BookingSummaryActivity s = summary();
        AccessToken.setCurrentAccessToken(null);
        String started = share(s);
        assertTrue(started, started.contains("com.facebook.LoginFragment:Request")); // no token yet: the login for publishing
        assertTrue(started, started.contains("J’ai réservé un Paris Gare de Lyon – Marseille Saint-Charles avec l’application valreTro."));
        assertTrue(started, started.contains("action=feed") && started.contains("link=http://localhost:8089/pages/facebook"));
    }

    /** With two bookings stored, the summary of the second shares its own trip. */
    @Test
    public void theSummarySharesItsOwnBookingsTrip() {
        launch();
        storeBooking();
        dv = "NXP7KD";
        email = "hugo.petit@example.fr";
        storeBooking();
        BookingSummaryActivity s = summary();
        AccessToken.setCurrentAccessToken(null);
        String started = share(s);
        assertTrue(started, started.contains("J’ai réservé un Paris Gare de Lyon – Montpellier Saint-Roch avec l’application valreTro."));
    }

    @Test
    public void aGrantedPublishingSkipsTheLoginAndAMissingPageSharesNoLink() {
        launch();
        storeBooking();
        ParameterProcessor.delete(ctx, ParameterProcessor.get(ctx, "url_facebook"));
        BookingSummaryActivity s = summary();
        AccessToken.setCurrentAccessToken(new AccessToken("token", "stub-app", "42", Collections.singletonList("publish_actions"), null, null, null, null));
        String started = share(s);
        assertTrue(started, !started.contains("LoginFragment") && started.contains("J’arrive le "));
        assertTrue(started, !started.contains("link=")); // the empty link is left out of the post
        AccessToken.setCurrentAccessToken(null);
    }
}
