/*
 * Drives the main screen as it opens after the start: its drawer's entries, the back key's
 * two-press exit, and the launch extras that show an error dialog or the account section.
 * afterTheStart() runs the app's start, waits for WINGiT, builds MainActivity without the
 * first-use flag and empties the queue of started screens. The drawer helpers tap the title bar
 * icon and then pump DrawerLayout.computeScroll() until the drawer's open state matches, because
 * no frames are drawn to run the slide.
 */
package fr.valretro.start;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import fr.valretro.R;
import fr.valretro.activity.MainActivity;
import fr.valretro.fragment.AccountFragment;
import fr.valretro.fragment.NavigationDrawerFragment;
import fr.valretro.model.entity.ItemDrawer;
import fr.valretro.utility.WingitUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The main screen's drawer, its launch extras and the two-press exit. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StartBase {

    @Test
    public void eachDrawerEntryOpensItsFragment() {
        MainActivity main = afterTheStart();
        NavigationDrawerFragment drawer = drawer(main);
        ListView list = (ListView) drawer.getView();
        TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.textViewActionBarTitle);
        // Seven entries are expected; the loop takes each item's fragment class and title from the
        // drawer's own item list at the same index.
        assertEquals(7, list.getAdapter().getCount());
        assertNotNull(((ImageView) main.getSupportActionBar().getCustomView().findViewById(R.id.imageViewActionBar)).getDrawable()); // the drawer's button shows
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ItemDrawer item = drawer.getListItemDrawer().get(i);
            // Reopened before each tap; while open, the title shows the app's name.
            openDrawer(main);
            assertEquals(main.getString(R.string.app_name), title.getText().toString());
            list.performItemClick(list.getChildAt(i), i, i);
            // Waits for the drawer to close before the container and title are read.
            drawerSettles(main, false);
            assertEquals(item.getFragmentClass(), main.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            // The account entry is expected to show the disconnected title rather than its item's
            // own title.
            String expected = item.getFragmentClass() == AccountFragment.class ? main.getString(R.string.title_actionbar4_disconnected) : item.getTitleActionBar();
            assertEquals(expected, title.getText().toString());
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        MainActivity main = afterTheStart();
        openDrawer(main);
        // With the drawer open, the first press only closes it: no toast is counted.
        main.onBackPressed();
        drawerSettles(main, false);
        assertEquals(0, ShadowToast.shownToastCount());

        main.onBackPressed();
        // With the drawer closed, a press shows the exit toast and starts nothing.
        assertEquals("Cliquer de nouveau pour quitter", ShadowToast.getTextOfLatestToast());
        // Sleeps 2.1 s of real time, past the two-second window, so the next press counts as a
        // first press again: a second toast and still no screen started.
        Thread.sleep(2100);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(started().isEmpty());
        // A press within the window sends the home intent (ACTION_MAIN with CATEGORY_HOME) and the
        // activity is not finishing afterwards.
        main.onBackPressed();
        Intent home = started().get(0);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void launchExtrasShowAnErrorOrTheAccount() {
        startApp();
        // dialogAfter(null) accepts any dialog; the next call passes this one, since the shadow
        // keeps the latest dialog until a newer one replaces it.
        Robolectric.buildActivity(MainActivity.class, main().putExtra(MainActivity.EXTRA_IS_CONNECTION_ERROR, true)).setup();
        AlertDialog error = StartRulesTest.dialogAfter(null);
        // The expected text lists the dialog's title, message and button in order.
        assertEquals("Erreur\nVous n’êtes pas connecté à Internet. Veuillez vérifier votre connexion.\nOK\n", texts(error.getWindow().getDecorView()));
        Robolectric.buildActivity(MainActivity.class, main().putExtra(MainActivity.EXTRA_IS_SESSION_ERROR, true)).setup();
        assertTrue(texts(StartRulesTest.dialogAfter(error).getWindow().getDecorView()).contains("Votre session a expiré. Veuillez recommencer."));

        // The third extra opens the account section in the container.
        MainActivity account = Robolectric.buildActivity(MainActivity.class, main().putExtra(MainActivity.EXTRA_SHOW_ACCOUNT, true)).setup().get();
        assertTrue(account.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AccountFragment);
    }

    /** The main screen as the ad screen hands on to it after the start. */
    private static MainActivity afterTheStart() {
        // Cleared so the wait sees it turn true after the start.
        WingitUtils.isEnabled = false;
        startApp();
        waitFor("WINGiT to start", () -> WingitUtils.isEnabled);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, main()).setup().get();
        // Empties the screens queued by the start and the build, so each test sees only its own.
        started();
        return main;
    }

    private static Intent main() {
        // EXTRA_IS_FIRST_USE is set to false.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainActivity.EXTRA_IS_FIRST_USE, false);
    }

    private static NavigationDrawerFragment drawer(MainActivity main) {
        return (NavigationDrawerFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
    }

    /** Taps the title bar's drawer icon. */
    public static void openDrawer(MainActivity main) {
        main.getSupportActionBar().getCustomView().findViewById(R.id.imageViewActionBar).performClick();
        drawerSettles(main, true);
    }

    /** Runs the drawer's slide until it is open or closed (Robolectric draws no frames, which would run it). */
    public static void drawerSettles(MainActivity main, boolean open) {
        DrawerLayout layout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        waitFor("the drawer to settle", () -> {
            // Each poll advances the drawer's slide by one step, then checks whether it has
            // reached the wanted state.
            layout.computeScroll();
            return drawer(main).isDrawerOpen() == open;
        });
    }
}
