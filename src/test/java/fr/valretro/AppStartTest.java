/*
 * Drives the whole start-up in Robolectric. It builds the splash screen, waits until that screen
 * launches the next activity, and checks what the version check stored. It then follows the chain
 * main screen, ad, main screen and end screen, building each started Intent by hand. show prints
 * each screen's texts to stdout, while waitFor, started, first and texts come from StartBase. The
 * expected counts, URLs and version come from the test backend's data, so changing that data means
 * changing these assertions.
 */
package fr.valretro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import fr.valretro.activity.EndActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.PubActivity;
import fr.valretro.activity.SplashScreenActivity;
import fr.valretro.fragment.HomeFragment;
import fr.valretro.model.dao.CheckAppVersionProcessor;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.dao.SsrByCategoryProcessor;
import fr.valretro.model.dao.StationProcessor;
import fr.valretro.start.MainScreenTest;
import fr.valretro.start.StartBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start as a user sees it (the README's start command): each screen it passes, with its texts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class AppStartTest extends StartBase {

    @Test
    public void splashHandsOnToTheMainScreen() {
        Activity splash = show(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        // A one-slot array lets the lambda, which may capture only effectively final locals, hand
        // the found Intent out.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the Intent from the shadow's queue, so the poll keeps it
        // in next[0] instead of asking twice.
        waitFor("the splash screen to start the next screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

        // the version check stored the backend's stations, options and parameters
        Context c = splash;
        assertEquals(5, StationProcessor.getAll(c).size());
        assertEquals(5, SsrByCategoryProcessor.getAll(c).size());
        assertEquals("http://localhost:8089/pages/cgv", ParameterProcessor.get(c, "url_cgv").getValue());
        assertEquals("3.0.0", CheckAppVersionProcessor.get(c).getCurrentVersion());
        // The default is true, so a missing key also fails: the splash must have written false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(c).getBoolean("pref_is_first_use", true));
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(c).getString("pref_date_update_check_app_version", null));

        // the start-up encart came back: the main screen hands on to the ad first
        assertEquals("http://localhost:8089/images/encart_bienvenue.png", next[0].getStringExtra(MainActivity.EXTRA_IMAGE_URL_PUB));
        // Not passed to show: this screen finishes during setup, as the next assertion checks.
        Activity first = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        assertTrue(first.isFinishing());
        // the finishing main screen started the ad alone
        List<Intent> fromFirst = started();
        // Exactly one Intent proves the finishing screen started the ad and nothing else.
        assertEquals(1, fromFirst.size());
        Intent pubIntent = first(fromFirst, PubActivity.class);

        Activity pub = show(Robolectric.buildActivity(PubActivity.class, pubIntent).setup().get());
        System.out.println("(image " + pubIntent.getStringExtra(PubActivity.EXTRA_IMAGE_URL_PUB) + ")");
        assertEquals(View.VISIBLE, pub.findViewById(R.id.imageViewPub).getVisibility());
        // Advances the main looper's clock four seconds, so a hand-off posted with a delay of up
        // to that long runs; a longer delay would leave no MainActivity Intent for first().
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent mainIntent = first(started(), MainActivity.class);
        assertTrue(pub.isFinishing());

        MainActivity main = (MainActivity) show(Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get());
        // The container's fragment shows the main screen landed on its home content rather than
        // another page.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        MainScreenTest.openDrawer(main);
        System.out.println("-- its drawer, opened by the title bar's icon:\n" + texts(main.findViewById(R.id.navigation_drawer)));

        // the date check opens the end screen on top (and so the first-use tutorial is not opened)
        List<Intent> end = started();
        // Read after the second main screen's setup, so the one Intent here comes from that
        // screen's date check.
        assertEquals(1, end.size());
        assertEquals(EndActivity.class.getName(), end.get(0).getComponent().getClassName());
        Activity endScreen = show(Robolectric.buildActivity(EndActivity.class, end.get(0)).setup().get());
        // Checks only that the end title appears somewhere in the window, not which view shows it.
        assertTrue(texts(endScreen.getWindow().getDecorView()).contains(endScreen.getString(R.string.end_title)));
    }

    /**
     * Prints the screen's class name and all its texts, then returns it so calls can wrap the
     * build inside an assignment.
     */
    private static Activity show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + "\n" + texts(screen.getWindow().getDecorView()));
        return screen;
    }
}
