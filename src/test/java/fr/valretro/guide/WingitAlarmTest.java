/*
 * Checks the guide's arrival notification end to end under Robolectric. importSeededTrip starts
 * the app, imports a booking and returns the alarm that the import scheduled. Each test then hands
 * that alarm's saved intent straight to WingitAlarmReceiver instead of waiting for the clock. The
 * receiver's effects are read back from the shadow NotificationManager under one fixed
 * notification id, and from the static NotificationUtils.MUTE_NOTIFICATIONS_UNTIL_TIME, which is
 * process-wide and so is reset around every test. The last test follows the city deep link with
 * the guide switched off, through the start screen and home, back to the city screen.
 */
package fr.valretro.guide;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import fr.valretro.R;
import fr.valretro.activity.DestinationCityActivity;
import fr.valretro.activity.ImportBookingActivityAbstract;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.SplashScreenActivity;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.entity.Trajet;
import fr.valretro.receiver.WingitAlarmReceiver;
import fr.valretro.utility.NotificationUtils;
import fr.valretro.utility.WingitUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WingitAlarmTest extends GuideBase {
    /**
     * One hour in milliseconds (60 × 60 × 1000). The alarm is expected one hour after arrival, so
     * an arrival at time A fires at A + 3600000.
     */
    static final int HOUR = 3600000;

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test because the mute deadline is a static field and would
     * otherwise carry over between tests in the same JVM. Each test starts with the deadline at 0,
     * the state in which the first test expects its notification to be posted.
     */
    @Before
    @After
    public void noMuteWindowYet() {
        NotificationUtils.MUTE_NOTIFICATIONS_UNTIL_TIME = 0;
    }

    /** The start, then the import of the seeded booking (Paris to Marseille and back), which sets the alarm. */
    ShadowAlarmManager.ScheduledAlarm importSeededTrip() {
        // Starting through openDestinations also waits for WingitUtils.isEnabled to come on, and
        // the muting test's last case shows the receiver posts nothing while it is off.
        openDestinations();
        ImportBookingActivityAbstract imp = Robolectric.buildActivity(ImportBookingActivityAbstract.class).setup().get();
        ((EditText) imp.findViewById(R.id.editTextIdBooking)).setText("RTX4QM");
        ((EditText) imp.findViewById(R.id.editTextMail)).setText("claire.dubois@example.fr");
        imp.findViewById(R.id.buttonImportMBillets).performClick();
        // The import screen finishes itself when the import is done, so the alarm is read only
        // after isFinishing turns true.
        waitFor("the import", imp::isFinishing);
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /**
     * Returns the first stored trip whose arrival station name contains the city, so of the seeded
     * round trip only the leg into Marseille matches. Returns null when no trip matches.
     */
    Trajet arrivingIn(String city) {
        for (Trajet t : TrajetProcessor.getList(app)) if (t.getGareArrivee().contains(city)) return t;
        return null;
    }

    /**
     * Returns null when nothing was posted under the guide's notification id; the negative
     * assertions rely on this.
     */
    Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NotificationUtils.NOTIFICATION_WINGIT_ID);
    }

    /**
     * The intent saved in the alarm's PendingIntent, which is what the system would deliver to the
     * receiver on wake-up.
     */
    static Intent fired(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void arrivalNotificationOpensTheCityEvents() {
        ShadowAlarmManager.ScheduledAlarm alarm = importSeededTrip();
        // Worked example: an arrival at time A must give a trigger time of A + HOUR, one hour
        // later.
        assertEquals(arrivingIn("Marseille").getDateArrivee() + HOUR, alarm.getTriggerAtMs());

        new WingitAlarmReceiver().onReceive(app, fired(alarm));
        Notification n = notification();
        assertEquals("Vous êtes arrivé à Marseille ? Découvrez les sorties du moment.", shadowOf(n).getContentText().toString());
        // Other arrival alerts stay muted until a minute after this one's window.
        assertEquals(arrivingIn("Marseille").getDateArrivee() + HOUR + 60000, NotificationUtils.MUTE_NOTIFICATIONS_UNTIL_TIME);

        // The tap target is read from the notification's PendingIntent. The package manager must
        // resolve its deep link to the city screen, so the manifest's intent filter is checked as
        // well.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Uri.parse("valretro://wingit_marseille"), open.getData());
        assertEquals(DestinationCityActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        DestinationCityActivity city = Robolectric.buildActivity(DestinationCityActivity.class, open).setup().get();
        waitFor("the city's events", () -> city.findViewById(R.id.relativeLayoutContentView).getVisibility() == android.view.View.VISIBLE);
        assertTrue(texts(city.getWindow().getDecorView()).contains("MARSEILLE"));
        assertTrue(rows((android.widget.ListView) city.findViewById(R.id.listViewContent)).contains("Trésors de Méditerranée"));
        // Tracking is sent while the test waits, so the fake backend's outbox is polled under the
        // backend's lock until the push record with the city name appears.
        waitFor("the push to be tracked", () -> {
            synchronized (backend) {
                return backend.outbox.contains("track {\"uri\":\"push\",\"data\":\"{\\\"cityname\\\":\\\"marseille\\\"}\"}");
            }
        });
    }

    @Test
    public void noNotificationWhenMutedOffIncompleteOrWingitOff() {
        ShadowAlarmManager.ScheduledAlarm alarm = importSeededTrip();
        // One wake intent serves all four cases. Each case changes a single condition and restores
        // it before the next, so only that condition accounts for the missing notification.
        Intent wake = fired(alarm);
        // Inside the window after an arrival.
        NotificationUtils.MUTE_NOTIFICATIONS_UNTIL_TIME = System.currentTimeMillis() + HOUR;
        new WingitAlarmReceiver().onReceive(app, wake);
        assertNull(notification());
        NotificationUtils.MUTE_NOTIFICATIONS_UNTIL_TIME = 0;
        // The user turned these notifications off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_switch_1", false).commit();
        new WingitAlarmReceiver().onReceive(app, wake);
        assertNull(notification());
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("pref_switch_1").commit();
        // An alarm without its city.
        Intent noCity = new Intent(wake);
        // The city extra is removed from a copy, so wake itself stays complete for the last case.
        noCity.removeExtra("extra_city");
        new WingitAlarmReceiver().onReceive(app, noCity);
        assertNull(notification());
        // WINGiT off.
        WingitUtils.isEnabled = false;
        new WingitAlarmReceiver().onReceive(app, wake);
        assertNull(notification());
        WingitUtils.isEnabled = true;
    }

    @Test
    public void cityLinkWithWingitOffGoesThroughTheStart() {
        openDestinations();
        // The flag is turned off after the start, so the city screen sees it off when it is opened
        // from the link.
        WingitUtils.isEnabled = false;
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("valretro://wingit_marseille"));
        DestinationCityActivity off = Robolectric.buildActivity(DestinationCityActivity.class, link).setup().get();
        Intent splash = nextStarted(off, SplashScreenActivity.class);
        // the city screen closes once it has handed the link to the start
        assertTrue(off.isFinishing());
        assertEquals("marseille", splash.getStringExtra("extra_redirect_deeplink"));

        SplashScreenActivity start = Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get();
        // A one-slot array lets the lambda hand out the intent it found, since a lambda may only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        waitFor("the start", () -> (next[0] = nextStarted(start, MainActivity.class)) != null);
        waitFor("WINGiT to start", () -> WingitUtils.isEnabled);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, pastTheAd(next[0])).setup().get();
        Intent city = nextStarted(home, DestinationCityActivity.class);
        // Home, given the redirect the splash passed along, must start the city screen with the
        // city name and the notification-click flag set.
        assertEquals("marseille", city.getStringExtra("extra_city"));
        assertTrue(city.getBooleanExtra("extra_notification_click", false));
    }
}
