/*
 * Checks what the main screen does with a view link from outside: which section fragment it puts
 * in its container, which screens it starts instead, and that links missing their target end on
 * EndActivity. Each case builds a new MainActivity on an ACTION_VIEW intent aimed straight at it
 * and reads the fragment in R.id.container. Screens started are read back with started(), which
 * empties the app's queue of started intents, so each read sees only what came after the one
 * before.
 */
package fr.valretro.start;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import fr.valretro.R;
import fr.valretro.activity.ContactActivity;
import fr.valretro.activity.EndActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.MyMBilletsActivity;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.fragment.AccountFragment;
import fr.valretro.fragment.DestinationFragment;
import fr.valretro.fragment.DiscoverFragment;
import fr.valretro.fragment.HelpFragment;
import fr.valretro.fragment.HomeFragment;
import fr.valretro.fragment.MBilletsFragment;
import fr.valretro.fragment.ReservationFragment;
import fr.valretro.utility.WingitUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Links from outside open a section or a booking of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest extends StartBase {

    @Test
    public void eachLinkOpensItsScreen() {
        // Cleared first so that the wait below sees the flag turn true after the start instead of
        // passing at once.
        WingitUtils.isEnabled = false;
        startApp();
        waitFor("WINGiT to start", () -> WingitUtils.isEnabled);
        // Resolves the bare link, with no class set, through the package manager, checking that
        // the manifest routes the scheme to MainActivity; open() sets the class itself, so this is
        // the only routing check.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link("valretro://mes_billets"), 0).activityInfo.name);
        Object[][] sections = {{"valretro://decouvrir", DiscoverFragment.class}, {"valretro://mon_compte", AccountFragment.class},
                {"valretro://mes_billets", MBilletsFragment.class}, {"valretro://moteur_resa", ReservationFragment.class},
                {"valretro://aide_home", HelpFragment.class}, {"valretro://wingit", DestinationFragment.class},
                {"https://www.example.fr/app/Aide_Home", HelpFragment.class}, {"valretro://inconnu", HomeFragment.class}};
        for (Object[] s : sections) {
            // The link is the message, so a failure names it.
            assertEquals(s[0].toString(), s[1], open(s[0].toString()).getClass());
        }
        // Empties the queue so the assertions below see only the screens the next three links
        // start.
        started();

        // These links start a screen of their own; the section returned is not checked.
        open("valretro://aide_formulaire");
        open("valretro://detail_reservation?numeroDV=RTX4QM");
        open("valretro://detail_mbillet?numeroDV=RTX4QM");
        List<Intent> screens = started();
        assertNotNull(first(screens, ContactActivity.class));
        // The booking number in the numeroDV query must reach the started screen's extra.
        assertEquals("RTX4QM", first(screens, MyReservationActivity.class).getStringExtra("extra_id_booking"));
        assertEquals("RTX4QM", first(screens, MyMBilletsActivity.class).getStringExtra(MyMBilletsActivity.EXTRA_ID_BOOKING));
    }

    @Test
    public void linksWithoutTheirTargetOpenNothing() {
        WingitUtils.isEnabled = false;
        // A link with no parameter, one with an empty parameter, and the WINGiT link while
        // WingitUtils.isEnabled is false, with no start run to turn it on.
        for (String l : new String[]{"valretro://detail_reservation", "valretro://detail_mbillet?numeroDV=", "valretro://wingit"}) {
            // Null means no section was put in the container.
            assertNull(l, open(l));
            List<Intent> screens = started();
            // started() empties the queue each time round, so exactly one screen per link is
            // expected, and it must be EndActivity.
            assertEquals(l, 1, screens.size());
            assertEquals(EndActivity.class.getName(), screens.get(0).getComponent().getClassName());
        }
    }

    @Test
    public void linkWithoutAScreenNameOpensTheHome() {
        // a link that names no screen opens the home section
        assertEquals(HomeFragment.class, open("valretro:").getClass());
    }

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Opens the main screen on the link; returns the section shown. */
    private static Fragment open(String uri) {
        // setClass makes the intent explicit so Robolectric builds MainActivity directly; setup()
        // runs create through resume, so the section is attached before the container is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link(uri).setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
