/*
 * Drives the first-use tutorial under Robolectric. The app is started past its ad screen, and
 * MainActivity is built from the resulting intent to check the first-use flag; TutorielActivity is
 * then built directly. The test walks the pager and checks that the dot indicator follows the page
 * and hides on the last page. It then presses each of the two last-page buttons, each of which
 * opens a different activity. The page helper finds a tutorial fragment by the rank stored in its
 * arguments, so it only works once setup() has attached the pages.
 */
package fr.valretro.start;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import fr.valretro.R;
import fr.valretro.activity.ConnexionActivity;
import fr.valretro.activity.EndActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.TutorielActivity;
import fr.valretro.fragment.HomeFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first-use tutorial (the date check keeps MainActivity from opening it, so it is opened as MainActivity would). */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends StartBase {

    @Test
    public void tutorialPagesLeadToTheMainScreen() {
        // The intent that opens MainActivity after the ad must carry the first-use extra; because
        // the default passed is false, a missing extra fails the assertion.
        Intent toMain = pastTheAd(startApp());
        assertTrue(toMain.getBooleanExtra(MainActivity.EXTRA_IS_FIRST_USE, false));
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        assertTrue(MainActivity.IS_FIRST_USE);
        // Among the activities started so far, an EndActivity is expected and no TutorielActivity,
        // which is why the tutorial is built by hand below.
        List<Intent> opened = started();
        assertNotNull(first(opened, EndActivity.class));
        assertNull(first(opened, TutorielActivity.class));

        TutorielActivity tuto = Robolectric.buildActivity(TutorielActivity.class, new Intent(RuntimeEnvironment.getApplication(), TutorielActivity.class)).setup().get();
        ViewPager pager = (ViewPager) tuto.findViewById(R.id.viewPagerTutoriel);
        LinearLayout dots = (LinearLayout) tuto.findViewById(R.id.linearLayoutTutorialDots);
        // Four pages and four dots, one dot per page, with the first dot selected when the
        // activity opens.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(4, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        // The expected string holds only the first page's text and a newline, so the first page
        // carries no buttons.
        assertEquals(tuto.getString(R.string.tuto_page_1) + "\n", texts(page(tuto, 0).getView()));

        // Moving to page 2 moves the selection: dot 2 becomes selected and dot 0 loses it.
        pager.setCurrentItem(2);
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        pager.setCurrentItem(3);
        // On the last page the dots are GONE, not just invisible, and the page shows its text
        // followed by the skip and connect buttons.
        assertEquals(View.GONE, dots.getVisibility());
        assertEquals(tuto.getString(R.string.tuto_page_4) + "\nPasser\nSe connecter\n", texts(page(tuto, 3).getView()));

        // Back is ignored while the tutorial shows: the activity does not start finishing.
        tuto.onBackPressed();
        assertFalse(tuto.isFinishing());

        // Skip finishes the tutorial and starts MainActivity; building that intent must put
        // HomeFragment in the container and must not reopen the tutorial.
        page(tuto, 3).getView().findViewById(R.id.buttonFragmentTutorielSkip).performClick();
        assertTrue(tuto.isFinishing());
        Intent back = first(started(), MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertNull(first(started(), TutorielActivity.class));

        // A fresh tutorial, built without an explicit intent, to test the connect button: it opens
        // ConnexionActivity with the tutorial-viewed flag set.
        tuto = Robolectric.buildActivity(TutorielActivity.class).setup().get();
        page(tuto, 3).getView().findViewById(R.id.buttonFragmentTutorielConnection).performClick();
        assertTrue(first(started(), ConnexionActivity.class).getBooleanExtra(MainActivity.EXTRA_IS_TUTO_VIEWED, false));
    }

    /**
     * Scans the fragments of the activity's support manager and returns the first whose "rang"
     * argument equals rank, or null when no page of that rank is attached.
     */
    private static Fragment page(TutorielActivity tuto, int rank) {
        for (Fragment f : tuto.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("rang") == rank) {
                return f;
            }
        }
        return null;
    }
}
