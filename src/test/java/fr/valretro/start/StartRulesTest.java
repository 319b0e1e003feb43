/*
 * Covers the rules the splash screen applies at start: versions below the minimum are refused,
 * accepted but older ones warned, a failed backend call falls back to bundled data, and an offline
 * start goes on after two seconds. Last, the ad screen without extras does nothing, and with the
 * start's extras its tap opens the booking form link. Each check builds SplashScreenActivity,
 * waits for the newest alert dialog with dialogAfter(), taps a button with click(), which idles
 * the main looper, and reads the intents queued through started().
 */
package fr.valretro.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import fr.valretro.R;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.PubActivity;
import fr.valretro.activity.SplashScreenActivity;
import fr.valretro.fragment.ReservationFragment;
import fr.valretro.model.dao.CheckAppVersionProcessor;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.dao.SsrByCategoryProcessor;
import fr.valretro.model.dao.StationProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start's rules: outdated versions, a failed call, an offline start, the ad screen. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest extends StartBase {

    @Test
    public void outdatedVersionIsRefusedOrWarned() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the installed versionName through the shadow package info so the splash compares
        // 1.0.0 against the minimum.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0.0";
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AlertDialog deny = dialogAfter(null);
        assertEquals("Attention\nUne nouvelle version de l'application est disponible.\nOK\n", texts(deny.getWindow().getDecorView()));
        // The stored version record marks access as denied.
        assertTrue(CheckAppVersionProcessor.get(app).isDenyAccess());
        click(deny, AlertDialog.BUTTON_POSITIVE);
        List<Intent> next = started();
        // OK opens the store page on the market scheme, that is the only screen started, and the
        // splash finishes.
        assertEquals("market://details?id=fr.valretro", next.get(0).getDataString());
        assertEquals(1, next.size());
        assertTrue(splash.isFinishing());

        // 2.5.0 is accepted but warned: an Information dialog whose OK opens the store page on the
        // web and finishes the splash.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5.0";
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AlertDialog warn = dialogAfter(deny);
        assertTrue(texts(warn.getWindow().getDecorView()).startsWith("Information\n"));
        click(warn, AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://localhost:8089/pages/store", started().get(0).getDataString());
        assertTrue(splash.isFinishing());

        // A third start with 2.5.0 warns again; its negative button goes on to MainActivity.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        AlertDialog later = dialogAfter(warn);
        click(later, AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(first(started(), MainActivity.class));
    }

    @Test
    public void failedCallFallsBackToTheBundledAsset() {
        // Stopping the backend before the splash makes the start's calls fail.
        backend.stop();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        AlertDialog error = dialogAfter(null);
        assertTrue(texts(error.getWindow().getDecorView()).startsWith("Erreur\nUn problème de connexion est survenu."));
        // Nothing starts until the error dialog is dismissed.
        assertTrue(started().isEmpty());
        click(error, AlertDialog.BUTTON_POSITIVE);
        assertNotNull(first(started(), MainActivity.class));
        // Data from the bundled asset: four stations, no parameters or SSR categories, minimal
        // version 2.0.0.
        assertEquals(4, StationProcessor.getAll(splash).size());
        assertTrue(ParameterProcessor.getAll(splash).isEmpty());
        assertTrue(SsrByCategoryProcessor.getAll(splash).isEmpty());
        assertEquals("2.0.0", CheckAppVersionProcessor.get(splash).getMinimalVersion());
    }

    @Test
    public void offlineStartContinuesFromStoredDataAfterTwoSeconds() throws Exception {
        // A first start online fills the stored tables; started() then empties its screens.
        startApp();
        started();
        backend.stop();
        // Points ConnectionUtils' cached manager at the application's, so the null active network
        // set below is what it sees.
        managerOfConnectionUtils(RuntimeEnvironment.getApplication());
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // 1.9 s of looper time starts nothing; another 0.2 s, 2.1 s in all, starts MainActivity
        // without the first-use flag and with the url_cgv parameter kept from the online start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertTrue(started().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = first(started(), MainActivity.class);
        assertFalse(main.getBooleanExtra(MainActivity.EXTRA_IS_FIRST_USE, true));
        assertEquals("http://localhost:8089/pages/cgv", ParameterProcessor.get(splash, "url_cgv").getValue());
    }

    @Test
    public void adScreenOpensItsLinkAndNeedsItsExtras() {
        // With no extras, nothing starts within 5 s of looper time and the ad screen stays open.
        Activity empty = Robolectric.buildActivity(PubActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(started().isEmpty());
        assertFalse(empty.isFinishing());

        // The start's ad: a tap follows the encart's link ("Je réserve"), which opens the main screen on the booking form.
        Robolectric.buildActivity(MainActivity.class, startApp()).setup();
        // Building MainActivity on the start's intent queues PubActivity as the ad; it is built
        // from that queued intent.
        Activity pub = Robolectric.buildActivity(PubActivity.class, first(started(), PubActivity.class)).setup().get();
        ((ImageView) pub.findViewById(R.id.imageViewPub)).performClick();
        // The tap starts a view intent whose data is the ad's link.
        Intent link = started().get(0);
        assertEquals("valretro://moteur_resa", link.getDataString());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity form = Robolectric.buildActivity(MainActivity.class, link.setClass(app, MainActivity.class)).setup().get();
        assertTrue(form.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ReservationFragment);
    }

    /** Waits for an alert dialog newer than the given one. */
    static AlertDialog dialogAfter(AlertDialog previous) {
        // Compares by identity with the previous dialog, since the shadow's latest dialog stays
        // set until a newer one appears.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the work the click posts, so any screen it starts is queued before started()
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
