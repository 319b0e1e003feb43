/*
 * Checks the saved-card block of the account page and the card deletion page, both web views
 * showing pages the backend serves. The load helper plays the part of the WebView: it fetches the
 * last loaded URL, follows redirects, and reports the end URL to the app's WebViewClient, whose
 * answers decide what the screens show or start.
 */
package fr.valretro.account;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.activity.DeleteCardActivity;
import fr.valretro.activity.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The saved card block of the account page and its delete page (web pages of the backend). */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest extends AccountTestBase {
    /**
     * The URL the block is expected to load: the email is URI-encoded, so its @ becomes %40, while
     * the password is sent as is.
     */
    private static final String CARD_PAGE = "http://localhost:8089/pages/Payment/MyCard?login=" + Uri.encode(EMAIL) + "&pwd=" + PASSWORD;

    /** What the WebView would do: load the page (following redirects) and report where it ended. */
    private static String load(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // getResponseCode sends the request; HttpURLConnection follows same-protocol redirects by
        // default, so getURL then gives the page the request ended on.
        c.getResponseCode();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String end = c.getURL().toString();
        // A redirected end that the client takes over counts as handled; any other end is reported
        // as a finished page load.
        if (!end.equals(url) && client.shouldOverrideUrlLoading(web, end)) return end;
        client.onPageFinished(web, end);
        return end;
    }

    @Test
    public void showAndDeleteTheSavedCard() throws Exception {
        seedAccount(EMAIL, PASSWORD);
        setOnBackendAccount(EMAIL, "card", "XXXX XXXX XXXX 4242");
        MainActivity main = logIn(EMAIL, PASSWORD);
        WebView block = (WebView) root(main).findViewById(R.id.webViewBlockBankCard);
        assertEquals(CARD_PAGE, shadowOf(block).getLastLoadedUrl());
        assertTrue(post("pages/Payment/MyCard?login=" + EMAIL + "&pwd=" + PASSWORD, null, null).contains("Carte enregistrée : XXXX XXXX XXXX 4242"));
        load(block);
        assertTrue(block.isShown());
        assertTrue(root(main).findViewById(R.id.buttonBlockBankCard).isShown());

        root(main).findViewById(R.id.buttonBlockBankCard).performClick();
        DeleteCardActivity delete = next(main, DeleteCardActivity.class);
        WebView page = (WebView) root(delete).findViewById(R.id.webViewDeleteCard);
        // Loading the delete page ends on Payment/Success; the client then finishes the deletion
        // screen and starts the main screen.
        assertTrue(load(page).contains("Payment/Success"));
        assertTrue(delete.isFinishing());
        Intent back = shadowOf(delete).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // back on the account page, where the card block finds no card any more
        MainActivity again = org.robolectric.Robolectric.buildActivity(MainActivity.class, back).setup().get();
        waitFor("the account page", () -> shown(root(again), R.id.textViewInfosEmail).equals(EMAIL));
        assertTrue(load((WebView) root(again).findViewById(R.id.webViewBlockBankCard)).contains("NoPaymentCard"));
        assertFalse(root(again).findViewById(R.id.blockBankCardMainLayout).isShown());
    }

    @Test
    public void aLoadErrorHidesTheBlock() {
        seedAccount(EMAIL, PASSWORD);
        MainActivity main = logIn(EMAIL, PASSWORD);
        WebView block = (WebView) root(main).findViewById(R.id.webViewBlockBankCard);
        backend.stop();
        // The error is fed to the client by hand, as a failed load of the card page would report
        // it.
        shadowOf(block).getWebViewClient().onReceivedError(block, WebViewClient.ERROR_CONNECT, "refused", CARD_PAGE);
        assertFalse(root(main).findViewById(R.id.blockBankCardMainLayout).isShown());
    }
}
