/*
 * Exercises the discover section reached from the drawer: the presentation, services and video
 * screens it launches, and the cards it keeps showing once the network is gone. Each screen is
 * built by hand from the intent the main activity recorded as started, because Robolectric records
 * activity starts without running them. The video test also fetches the configured address over
 * HTTP to check that it serves an MP4 file.
 */
package fr.valretro.help;

import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.activity.DiscoverPresentationActivity;
import fr.valretro.activity.DiscoverServiceActivity;
import fr.valretro.activity.DiscoverYoutubePlayerActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.fragment.DiscoverFragment;
import fr.valretro.model.dao.EncartProcessor;
import fr.valretro.utility.WingitUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends HelpBase {

    MainActivity main;

    /**
     * Keeps the main activity in a field because later steps read the screens it started and look
     * up the stored cards through it.
     */
    View openDiscover() {
        main = Robolectric.buildActivity(MainActivity.class, pastTheAd(startApp())).setup().get();
        waitFor("WINGiT to start", () -> WingitUtils.isEnabled);
        return openDrawerEntry(main, DiscoverFragment.class).getView();
    }

    @Test
    public void discoverPagesVideoAndCards() throws Exception {
        View discover = openDiscover();
        // Cards 7 and 8 are looked up by id through EncartProcessor, and polling until both exist
        // keeps the text check from running before they are stored.
        waitFor("both discovery cards", () -> EncartProcessor.get(main, 7) != null && EncartProcessor.get(main, 8) != null);
        assertTrue(texts(discover).contains("Votre destination"));

        discover.findViewById(R.id.buttonPresentation).performClick();
        DiscoverPresentationActivity presentation = Robolectric.buildActivity(DiscoverPresentationActivity.class,
                nextStarted(main, DiscoverPresentationActivity.class)).setup().get();
        String shown = texts(presentation.findViewById(R.id.linearLayoutMain));
        // The strings presentation_1 to presentation_5 are resolved by name at run time, so only
        // these five are checked.
        for (int i = 1; i <= 5; i++) {
            assertTrue(shown.contains(main.getString(main.getResources().getIdentifier("presentation_" + i, "string", main.getPackageName()))));
        }

        discover.findViewById(R.id.buttonService).performClick();
        DiscoverServiceActivity services = Robolectric.buildActivity(DiscoverServiceActivity.class,
                nextStarted(main, DiscoverServiceActivity.class)).setup().get();
        // The taxi card appears after the fixed texts, so the test waits for it before reading the
        // whole container once.
        waitFor("the taxi card", () -> texts(services.findViewById(R.id.linearLayoutMain)).contains("Taxi"));
        shown = texts(services.findViewById(R.id.linearLayoutMain));
        assertTrue(shown.contains("CHOISISSEZ VOTRE AMBIANCE") && shown.contains(main.getString(R.string.service_title_2)) && shown.contains(main.getString(R.string.service_legend_3)));
        // Choosing the zen ambiance shows its view and disables its own image.
        services.findViewById(R.id.imageviewZen).performClick();
        assertEquals(View.VISIBLE, services.findViewById(R.id.viewAmbianceZen).getVisibility());
        assertFalse(services.findViewById(R.id.imageviewZen).isEnabled());

        discover.findViewById(R.id.buttonPlayer).performClick();
        DiscoverYoutubePlayerActivity player = Robolectric.buildActivity(DiscoverYoutubePlayerActivity.class,
                nextStarted(main, DiscoverYoutubePlayerActivity.class)).setup().get();
        // The VideoView is taken as the first child of the first child of the content frame, so
        // this cast depends on that exact nesting in the player's layout.
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(main.getString(R.string.URL_DISCOVER_VIDEO), shadowOf(video).getVideoURIString());
        // The address answers with an MP4 clip.
        URLConnection clip = new URL(shadowOf(video).getVideoURIString()).openConnection();
        assertEquals("video/mp4", clip.getContentType());
        try (InputStream in = clip.getInputStream()) {
            // An MP4 file begins with a 4-byte box size followed by the ASCII box type ftyp, so of
            // the first eight bytes, bytes 4 to 7 are compared.
            assertEquals("ftyp", new String(in.readNBytes(8), StandardCharsets.US_ASCII).substring(4));
        }
    }

    @Test
    public void offlineDiscoverShowsTheStoredCards() throws Exception {
        openDiscover();
        waitFor("both discovery cards", () -> EncartProcessor.get(main, 7) != null && EncartProcessor.get(main, 8) != null);
        // Going offline only after both cards are stored, then reopening the entry, shows that the
        // text comes from local storage.
        goOffline();
        View discover = openDrawerEntry(main, DiscoverFragment.class).getView();
        assertTrue(texts(discover).contains("Votre destination"));
    }
}
