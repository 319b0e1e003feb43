/*
 * Tests the did-you-know encarts on Home and on the discover page, and the cards Home shows for
 * each stage of a trip. Each test stores a seeded booking, moves its trips in time with
 * tripLeavesIn, opens a screen and taps a card's more-info button, then checks the Intent that
 * screen asked for. Encart images and contents are checked to be kept on disk or through
 * EncartProcessor for later openings, including offline. The discover encart also depends on the
 * static WingitUtils.isEnabled flag, which the test sets and then clears.
 */
package fr.valretro.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import fr.valretro.R;
import fr.valretro.activity.EncartActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.fragment.DestinationFragment;
import fr.valretro.fragment.DiscoverFragment;
import fr.valretro.model.dao.EncartProcessor;
import fr.valretro.utility.WingitUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Did-you-know encarts and the encart page they open. */
@RunWith(RobolectricTestRunner.class)
public class DidYouKnowTest extends HomeBase {

    @Test
    public void onBoardEncartOpensTheCoffeePage() {
        storeBooking();
        tripLeavesIn(-HOUR);
        View home = openHome();
        shows(home, "La voiture bar est ouverte pendant tout le trajet.\nLE CAFÉ");
        // the caption is drawn over the image, not under it
        android.view.ViewGroup frame = (android.view.ViewGroup) home.findViewById(R.id.frameLayoutDidYouKnowVisual);
        // A later child of a FrameLayout is drawn above earlier ones, so the caption's index must
        // exceed the image's.
        assertTrue(frame.indexOfChild(frame.findViewById(R.id.linearLayoutDidYouKnowVisual)) > frame.indexOfChild(frame.findViewById(R.id.imageViewDidYouKnowVisual)));
        home.findViewById(R.id.buttonPlusInfos).performClick();
        Intent i = started();
        assertEquals(EncartActivity.class.getName(), i.getComponent().getClassName());
        EncartActivity page = Robolectric.buildActivity(EncartActivity.class, i).setup().get();
        ImageView image = (ImageView) page.findViewById(R.id.imageView);
        waitFor("the encart image", () -> image.getDrawable() != null);
        // The image is loaded in the background; its decoded bitmap width is checked against 512.
        assertEquals(512, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // kept for the next opening
        assertTrue(new File(page.getDir("data", 0), "cafe").exists());
    }

    @Test
    public void discoverEncartsKeptForOfflineWingitLinksNeedWingit() {
        // openDiscover builds MainActivity from start directly, unlike openHomeFrom, so the ad is
        // skipped here.
        Intent start = pastTheAd(launch());
        WingitUtils.isEnabled = true;
        View page = openDiscover(start);
        shows(page, "Découvrez les événements près de votre gare d'arrivée.");
        // Once shown, the encart is stored under id 7, which lets it show again offline below.
        assertNotNull(EncartProcessor.get(ctx, 7));
        // Its button's link opens the main screen on the destination guide.
        page.findViewById(R.id.buttonPlusInfos).performClick();
        Intent link = started();
        // Resolving through the package manager checks the manifest routes the link to
        // MainActivity; setClass then gives Robolectric an explicit target.
        assertEquals(MainActivity.class.getName(), ctx.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity guide = Robolectric.buildActivity(MainActivity.class, link.setClass(ctx, MainActivity.class)).setup().get();
        assertTrue(guide.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DestinationFragment);
        // Offline, the discover page still shows the stored encart.
        offline();
        page = openDiscover(start);
        assertTrue(texts(page).contains("Découvrez les événements près de votre gare d'arrivée."));
        // With the flag off, the same page shows no encart at all.
        WingitUtils.isEnabled = false;
        page = openDiscover(start);
        assertFalse(texts(page).contains("Découvrez les événements"));
        // offline, a home context never stored shows no encart
        View home = openHomeFrom(start);
        assertFalse(texts(home).contains("LE SAVIEZ-VOUS"));
        // No home encart was stored under id 0.
        assertNull(EncartProcessor.get(ctx, 0));
    }

    @Test
    public void cardsOfTheNextTripOpenDiscoverWebCabAndPlay() {
        // a trip to Montpellier: its card opens the discover page
        dv = "SLD4UE";
        email = "paul.martin@example.fr";
        storeBooking();
        tapCard(openHome(), "Paris, Lyon, Marseille et Montpellier à petits prix.");
        // The fragment change is queued on the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DiscoverFragment);
        // the return to Paris next (the outward arrived over 48 h ago): a textual card linking a web page
        dv = DV;
        email = EMAIL;
        storeBooking();
        // The outward left 60 h ago and the return is 72 h after it, so the return leaves in 12 h.
        tripLeavesIn(-60 * HOUR);
        Intent web = tapCard(openHome(), "Arriver à Paris\nMétro, RER et bus partent du sous-sol de la gare de Lyon.\n");
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(http(web.getDataString(), null).contains("RER A et D"));
        // boarding for it: the iDCAB page; on board, under the café card: the iDPLAY page
        tripLeavesIn(15 * MIN - 72 * HOUR);
        assertEquals("iDCAB", tapCard(openHome(), "Réservez un taxi qui vous attend à la descente du train.").getStringExtra("extra_title"));
        // The return left an hour ago: on board.
        tripLeavesIn(-HOUR - 72 * HOUR);
        assertEquals("iDPLAY", tapCard(openHome(), "Films et séries à louer pour le trajet.").getStringExtra("extra_title"));
    }

    /** Taps the button of the home's card that shows the text; the screen it asks for. */
    private Intent tapCard(View home, String text) {
        // Waits first, since blocks load in the background, then clicks the button in each child
        // that shows the text.
        shows(home, text);
        ViewGroup page = (ViewGroup) home.findViewById(R.id.linearLayoutMainPTR);
        for (int i = 0; i < page.getChildCount(); i++) {
            // Every matching child is clicked, not only the first.
            if (texts(page.getChildAt(i)).contains(text)) page.getChildAt(i).findViewById(R.id.buttonPlusInfos).performClick();
        }
        return started();
    }

    private View openDiscover(Intent start) {
        main = Robolectric.buildActivity(fr.valretro.activity.MainActivity.class, new Intent(start).setData(Uri.parse("valretro://decouvrir"))).setup().get();
        return main.findViewById(R.id.container);
    }
}
