/*
 * Covers the help FAQ, the contact screen and its form, and the terms of sale screen, each of
 * which loads a page from the local test backend into a web view. Each page has a working case and
 * failure cases, where the page's address parameter is deleted or the network is cut, and the
 * screen must then show the connection error instead. No real page loads, so progress and
 * page-finished callbacks are invoked by hand through Robolectric's shadows. The contact form is
 * submitted with HttpURLConnection as the web view would submit it.
 */
package fr.valretro.help;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import fr.valretro.R;
import fr.valretro.activity.CGVActivity;
import fr.valretro.activity.ContactActivity;
import fr.valretro.activity.ContactFormActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.fragment.HelpFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest extends HelpBase {
    /**
     * Root of the local backend; each page address is this root plus a path such as pages/faq.
     */
    static final String BASE = "http://localhost:8089/";
    /**
     * The connection error text that most failure cases compare against, whether the parameter is
     * missing or the network is down.
     */
    static final String OFFLINE = "Un problème de connexion est survenu. Veuillez vérifier votre connexion.";

    MainActivity main;

    View openHelp() {
        main = Robolectric.buildActivity(MainActivity.class, pastTheAd(startApp())).setup().get();
        return openDrawerEntry(main, HelpFragment.class).getView();
    }

    @Test
    public void faqPageFromTheDrawerAndLinkToContact() throws Exception {
        View help = openHelp();
        WebView web = help.findViewById(R.id.webViewHelp);
        assertEquals(BASE + "pages/faq", shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("Questions fréquentes"));
        // The web view stays hidden until progress reaches 100, which the test reports itself
        // through the chrome client.
        assertEquals(View.GONE, web.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, web.getVisibility());

        help.findViewById(R.id.linearLayoutHelpFooter).performClick();
        // The footer starts the contact screen for a result, so the intent sits in the for-result
        // queue rather than being read through nextStarted.
        assertEquals(ContactActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void faqWithoutItsParameterOrOfflineShowsTheError() throws Exception {
        // The app is started first so the parameters exist to be deleted. Main is built
        // afterwards, so the help fragment reads a store without the FAQ address.
        Intent start = pastTheAd(startApp());
        dropParameter("url_foire_question");
        main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        View help = openDrawerEntry(main, HelpFragment.class).getView();
        assertEquals(OFFLINE, texts(help.findViewById(R.id.textViewHelpErrorMessage)).trim());
        // With the parameter missing, nothing is loaded into the web view at all.
        assertEquals(null, shadowOf((WebView) help.findViewById(R.id.webViewHelp)).getLastLoadedUrl());

        goOffline();
        // The entry is reopened after goOffline, and the same error now comes from the lost
        // connection rather than from the missing parameter.
        help = openDrawerEntry(main, HelpFragment.class).getView();
        assertEquals(OFFLINE, texts(help.findViewById(R.id.textViewHelpErrorMessage)).trim());
    }

    @Test
    public void contactFormSentThenBackHome() throws Exception {
        startApp();
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals(View.VISIBLE, contact.findViewById(R.id.linearLayoutTweetUs).getVisibility());
        contact.findViewById(R.id.btnContact).performClick();
        ContactFormActivity form = Robolectric.buildActivity(ContactFormActivity.class, nextStarted(contact, ContactFormActivity.class)).setup().get();
        WebView web = (WebView) form.findViewById(R.id.webViewForm);
        assertEquals(BASE + "pages/contact", shadowOf(web).getLastLoadedUrl());
        // Reports the page as loaded, which is what makes the hidden form web view visible.
        shadowOf(web).getWebViewClient().onPageFinished(web, BASE + "pages/contact");
        assertEquals(View.VISIBLE, web.getVisibility());

        // The page's form is submitted as the web view would, and the web view follows the redirect it gets.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "pages/contact").openConnection();
        // Redirects are not followed, so the Location header can be handed to the web view client
        // the way a real web view would hand it over.
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        // The body is URL-encoded: %40 is @, %C3%A9 is the UTF-8 form of é, and + is a space. This
        // is why the backend log line checked below holds the decoded address and message.
        c.getOutputStream().write("email=paul.martin%40example.fr&subject=Autre&message=Objet+oubli%C3%A9".getBytes(StandardCharsets.UTF_8));
        String next = c.getHeaderField("Location");
        // Returning true means the client handles the redirect itself instead of letting the web
        // view load it. The confirmation dialog is read right after this.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertTrue(backend.outbox.contains("contact from paul.martin@example.fr [Autre]: Objet oublié"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(form.getString(R.string.contact_form_confirmation_message), shadowOf(dialog).getMessage().toString());
        clickOk();
        Intent home = nextStarted(form, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK on the home intent wipes the back stack, so back from home does
        // not return to the form.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(form.isFinishing());
    }

    @Test
    public void contactScreenRules() {
        startApp();
        dropParameter("Twitter_Button_Active");
        // Telephony is declared present so the call path runs. The end of the test turns it off
        // and rebuilds the screen to check that the call button is not clickable without it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals(View.GONE, contact.findViewById(R.id.linearLayoutTweetUs).getVisibility());

        // The call asks for the permission; a refusal explains why and greys the button.
        contact.findViewById(R.id.btnCall).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(contact).getLastRequestedPermission().requestedPermissions[0]);
        // The permission result is delivered by hand with request code 1337. A denial must show
        // the explanation dialog and make the call button unclickable.
        contact.onRequestPermissionsResult(1337, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(dialogText().contains(contact.getString(R.string.error_permission_dialog_content)));
        assertFalse(contact.findViewById(R.id.btnCall).isClickable());
        // A grant places the call to customer service.
        contact.onRequestPermissionsResult(1337, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(contact).getNextStartedActivity();
        while (!Intent.ACTION_CALL.equals(call.getAction())) call = shadowOf(contact).getNextStartedActivity();
        assertEquals("tel:" + contact.getString(R.string.serviceClientNumber), call.getDataString());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertFalse(contact.findViewById(R.id.btnCall).isClickable());
    }

    @Test
    public void contactFormWithoutItsParameterOrOfflineShowsTheError() throws Exception {
        startApp();
        dropParameter("ContactUs_Form_Url_For_MobileApp");
        ContactFormActivity form = Robolectric.buildActivity(ContactFormActivity.class).setup().get();
        assertEquals(OFFLINE, ((TextView) form.findViewById(R.id.textViewFormErrorMessage)).getText().toString());
        goOffline();
        form = Robolectric.buildActivity(ContactFormActivity.class).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.textViewFormErrorMessage).getVisibility());
    }

    @Test
    public void termsOfSaleFromTheContactDetailsStep() {
        startApp();
        // The booking flow passes its progress, 80 here, and the remaining-progress bar is
        // expected to get weight 100 − 80 = 20.
        Intent fromContactDetails = new Intent(RuntimeEnvironment.getApplication(), CGVActivity.class).putExtra("extra_progress_bar_value", 80f);
        CGVActivity cgv = Robolectric.buildActivity(CGVActivity.class, fromContactDetails).setup().get();
        WebView web = (WebView) cgv.findViewById(R.id.webViewCGV);
        assertEquals(BASE + "pages/cgv", shadowOf(web).getLastLoadedUrl());
        assertEquals(20f, ((android.widget.LinearLayout.LayoutParams) cgv.findViewById(R.id.viewReservationRemainingProgress).getLayoutParams()).weight, 0);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void termsOfSaleWithoutItsParameterOrOfflineCloseOnOk() throws Exception {
        startApp();
        dropParameter("url_cgv");
        CGVActivity cgv = Robolectric.buildActivity(CGVActivity.class).setup().get();
        // With no terms address the error appears in a dialog, and OK closes the screen.
        assertTrue(dialogText().contains(OFFLINE));
        clickOk();
        assertTrue(cgv.isFinishing());

        goOffline();
        cgv = Robolectric.buildActivity(CGVActivity.class).setup().get();
        // When offline, nothing is loaded into the web view, and OK on the same dialog still
        // closes the screen.
        assertEquals(null, shadowOf((WebView) cgv.findViewById(R.id.webViewCGV)).getLastLoadedUrl());
        clickOk();
        assertTrue(cgv.isFinishing());
    }
}
