package fr.valretro.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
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
import fr.valretro.model.dao.EncartProcessor;
import fr.valretro.utility.WingitUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 8: did-you-know encarts and the encart page they open. */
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
        assertTrue(frame.indexOfChild(frame.findViewById(R.id.linearLayoutDidYouKnowVisual)) > frame.indexOfChild(frame.findViewById(R.id.imageViewDidYouKnowVisual)));
        home.findViewById(R.id.buttonPlusInfos).performClick();
        Intent i = started();
        assertEquals(EncartActivity.class.getName(), i.getComponent().getClassName());
        EncartActivity page = Robolectric.buildActivity(EncartActivity.class, i).setup().get();
        ImageView image = (ImageView) page.findViewById(R.id.imageView);
        waitFor("the encart image", () -> image.getDrawable() != null);
        assertEquals(512, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // kept for the next opening
        assertTrue(new File(page.getDir("data", 0), "cafe").exists());
    }

    @Test
    public void discoverEncartsKeptForOfflineWingitLinksNeedWingit() {
        Intent start = launch();
        WingitUtils.isEnabled = true;
        View page = openDiscover(start);
        shows(page, "Découvrez les événements près de votre gare d'arrivée.");
        assertNotNull(EncartProcessor.get(ctx, 7));
        // Its button's link opens the main screen on the destination guide.
        page.findViewById(R.id.buttonPlusInfos).performClick();
        Intent link = started();
        assertEquals(MainActivity.class.getName(), ctx.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity guide = Robolectric.buildActivity(MainActivity.class, link.setClass(ctx, MainActivity.class)).setup().get();
        assertTrue(guide.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DestinationFragment);
        offline();
        page = openDiscover(start);
        assertTrue(texts(page).contains("Découvrez les événements près de votre gare d'arrivée."));
        WingitUtils.isEnabled = false;
        page = openDiscover(start);
        assertFalse(texts(page).contains("Découvrez les événements"));
        // offline, a home context never stored shows no encart
        View home = openHomeFrom(start);
        assertFalse(texts(home).contains("LE SAVIEZ-VOUS"));
        assertNull(EncartProcessor.get(ctx, 0));
    }

    private View openDiscover(Intent start) {
        main = Robolectric.buildActivity(fr.valretro.activity.MainActivity.class, new Intent(start).setData(Uri.parse("valretro://decouvrir"))).setup().get();
        return main.findViewById(R.id.container);
    }
}
