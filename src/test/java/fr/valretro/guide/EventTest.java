/*
 * Robolectric tests of an event's page and the screens it opens: sharing through a chooser, the
 * ticket booking web page, and the download page of the companion app. Each screen is built from
 * the intent the previous one started, and the backend's outbox is scanned for the tracking lines
 * that the taps must produce. The error test builds the booking screen with a bad address,
 * simulates a failed page load, and stops the backend to see "powered by" fall back to a direct
 * link.
 */
package fr.valretro.guide;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.activity.DestinationCityActivity;
import fr.valretro.activity.DestinationEventActivity;
import fr.valretro.activity.DestinationWebViewActivity;
import fr.valretro.activity.DestinationWingitActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventTest extends GuideBase {
    /**
     * The first Paris event's page; the share text must end with it.
     */
    static final String PAGE = "http://localhost:8089/pages/discover?event=impressionnistes-en-lumi-re";
    /**
     * The ticket page that the booking screen must load and that the backend serves.
     */
    static final String TICKETS = "http://localhost:8089/pages/tickets?event=impressionnistes-en-lumi-re";

    /**
     * The city screen opened by openParisEvent, kept so the event screen's starting intent can be
     * read from it.
     */
    DestinationCityActivity city;

    /** Paris' timeline, then the page of its event at this row. */
    DestinationEventActivity openParisEvent(int row) {
        tapCity(openDestinations(), 0);
        city = cityScreen();
        ListView list = (ListView) city.findViewById(R.id.listViewContent);
        list.getAdapter().getView(row, null, list).performClick();
        // The event screen is built from the intent that the row's tap started on the city screen.
        return Robolectric.buildActivity(DestinationEventActivity.class, nextStarted(city, DestinationEventActivity.class)).setup().get();
    }

    boolean tracked(String what) {
        synchronized (backend) {
            // The prefix includes the closing quote of the uri, so "event" matches only that exact
            // uri; the scan holds the backend's lock while it runs.
            return backend.outbox.stream().anyMatch(l -> l.startsWith("track {\"uri\":\"" + what + "\""));
        }
    }

    @Test
    public void eventPageShareAndBookTickets() {
        DestinationEventActivity event = openParisEvent(0);
        String shown = texts(event.getWindow().getDecorView());
        assertTrue(shown.contains("PARIS") && shown.contains("Impressionnistes en lumière") && shown.contains("Exposition immersive.")
                && shown.contains("38 Rue Saint-Maur, Paris"));
        assertEquals(View.VISIBLE, event.findViewById(R.id.textViewPartner).getVisibility());
        waitFor("the event view to be tracked", () -> tracked("event"));

        // Share through the one app that takes text.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "Compose";
        // Registering one app for plain text lets the share action open a chooser targeting it;
        // eventErrors registers none.
        shadowOf(event.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        actionBar(event, R.id.imageViewRightActionBar).performClick();
        Intent chooser = shadowOf(event).getNextStartedActivity();
        // The chooser wraps the actual share intent as its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.mail", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + PAGE));

        event.findViewById(R.id.btnBookingTicket).performClick();
        waitFor("the ticket to be tracked", () -> tracked("ticket"));
        DestinationWebViewActivity booking = Robolectric.buildActivity(DestinationWebViewActivity.class,
                nextStarted(event, DestinationWebViewActivity.class)).setup().get();
        WebView web = (WebView) booking.findViewById(R.id.webViewWingit);
        // Robolectric's WebView loads nothing, so the test fetches the ticket page itself to check
        // that the backend serves it, and calls onPageFinished by hand.
        assertEquals(TICKETS, shadowOf(web).getLastLoadedUrl());
        assertTrue(http(TICKETS, null).contains("<h1>Impressionnistes en lumière</h1><p>Atelier des Lumières, 38 Rue Saint-Maur, Paris</p>"));
        shadowOf(web).getWebViewClient().onPageFinished(web, TICKETS);
        // Once the page reports finished, the web view is shown.
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(texts(booking.getWindow().getDecorView()).contains("PARIS"));
    }

    @Test
    public void poweredByOpensTheCompanionAppPage() {
        // A plain event (not promoted): the banner shows without the partner label.
        DestinationEventActivity event = openParisEvent(1);
        assertEquals("Propulsé par wingit\n", texts(event.findViewById(R.id.relativeLayoutPoweredByWingit)));
        event.findViewById(R.id.relativeLayoutPoweredByWingit).performClick();
        // A one-element array lets the polling lambda keep the intent it found, since a local
        // variable it captures must be effectively final.
        Intent[] next = new Intent[1];
        waitFor("the download page", () -> (next[0] = nextStarted(event, DestinationWingitActivity.class)) != null);
        DestinationWingitActivity page = Robolectric.buildActivity(DestinationWingitActivity.class, next[0]).setup().get();
        String shown = texts(page.getWindow().getDecorView());
        assertTrue(shown.contains("Télécharger") && shown.contains("Toute l'actualité de votre destination."));
        page.findViewById(R.id.btnDownloadWingit).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        waitFor("the download to be tracked", () -> tracked("download"));
    }

    @Test
    public void eventErrors() {
        DestinationEventActivity event = openParisEvent(0);
        // No app can share.
        actionBar(event, R.id.imageViewRightActionBar).performClick();
        // No app is registered for sharing in this test, so the chooser cannot be built and a
        // dialog explains why.
        assertTrue(dialogText().contains(event.getString(R.string.destination_share_content_no_apps)));

        // A booking page without address, or one that fails to load: error, and OK closes it.
        DestinationWebViewActivity booking = Robolectric.buildActivity(DestinationWebViewActivity.class,
                DestinationWebViewActivity.newInstance(event, "", "Paris")).setup().get();
        assertTrue(dialogText().contains(event.getString(R.string.error_could_not_launch_url)));
        clickOk();
        assertTrue(booking.isFinishing());
        DestinationWebViewActivity failing = Robolectric.buildActivity(DestinationWebViewActivity.class,
                DestinationWebViewActivity.newInstance(event, PAGE, "Paris")).setup().get();
        WebView web = (WebView) failing.findViewById(R.id.webViewWingit);
        // Reports a failed load straight to the screen's WebViewClient, since Robolectric never
        // loads the page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", PAGE);
        clickOk();
        assertTrue(failing.isFinishing());

        // Without the download page, "powered by" goes straight to the companion app's link.
        backend.stop();
        event.findViewById(R.id.relativeLayoutPoweredByWingit).performClick();
        // Each poll consumes the next started intent, skipping any that is not ACTION_VIEW.
        waitFor("the app link", () -> {
            Intent i = shadowOf(event).getNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        backend.start();
    }
}
