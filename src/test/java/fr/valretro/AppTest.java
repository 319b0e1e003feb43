package fr.valretro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.simonvt.numberpicker.NumberPicker;

import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.PubActivity;
import fr.valretro.activity.SplashScreenActivity;
import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.BilletProcessor;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.BookingSumProcessor;
import fr.valretro.model.dao.CheckAppVersionProcessor;
import fr.valretro.model.dao.EncartProcessor;
import fr.valretro.model.dao.LastSearchProcessor;
import fr.valretro.model.dao.ParameterProcessor;
import fr.valretro.model.dao.ServicePdtProcessor;
import fr.valretro.model.dao.ServicesProcessor;
import fr.valretro.model.dao.SsrByCategoryProcessor;
import fr.valretro.model.dao.StationProcessor;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.utility.ConnectionUtils;
import fr.valretro.utility.ServiceUtils;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the backend replacement runs for each test, and the app's background work is awaited. */
public abstract class AppTest {
    protected Backend backend;

    /** A new process per test: the app's static caches (database, DAOs, network manager, first load) start empty. */
    @Before
    public void freshProcess() throws Exception {
        ServiceUtils.firstBookingLoadDone = false;
        MySQLiteHelper.releaseInstance();
        for (Class<?> c : new Class<?>[]{AccountProcessor.class, BilletProcessor.class, BookingProcessor.class, BookingSumProcessor.class,
                CheckAppVersionProcessor.class, EncartProcessor.class, LastSearchProcessor.class, ParameterProcessor.class, ServicePdtProcessor.class,
                ServicesProcessor.class, SsrByCategoryProcessor.class, StationProcessor.class, TrajetProcessor.class, ConnectionUtils.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive() && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Before
    public void startBackend() {
        // Robolectric hands a null binder to bound services: the Facebook SDK's advertising-id lookup is refused instead.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        backend = new Backend().start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper (advancing its clock) until the condition holds; the app's HTTP calls run on real threads. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The app's start: the splash screen loads the encart and the version check, then hands on to its next screen. */
    public static Intent startApp() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor("the splash screen to start the next screen",
                () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The main screen's Intent that the start leads to: when the start brought an ad, the one the ad opens after its delay. */
    public static Intent pastTheAd(Intent start) {
        if (!start.hasExtra(MainActivity.EXTRA_IMAGE_URL_PUB)) {
            return start;
        }
        Activity first = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        Activity pub = Robolectric.buildActivity(PubActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return shadowOf(pub).getNextStartedActivity();
    }

    /** Every text shown under a view, in order, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** GET (or form POST) without following redirects: returns the body, or "Location: url" for a redirect. */
    public static String http(String url, String form) {
        return send(url, form, "application/x-www-form-urlencoded", null);
    }

    /** Posts JSON to the backend's middleware with a session token: returns the reply. */
    public static String post(String path, String json, String token) {
        return send("http://localhost:8089/" + path, json, "application/json", token);
    }

    private static String send(String url, String body, String type, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            if (token != null) c.setRequestProperty("X-Signature", token);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream o = c.getOutputStream()) {
                    o.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (c.getResponseCode() / 100 == 3) return "Location: " + c.getHeaderField("Location");
            try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
                return sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the payment WebView would do: fetches the page the app loaded, submits its card form, and hands the final redirect to the app's WebViewClient as a real page load would. Returns the page's text. */
    public static String payInWebView(Activity payment) {
        WebView web = (WebView) payment.findViewById(R.id.webViewPayment);
        String page = http(shadowOf(web).getLastLoadedUrl(), null);
        StringBuilder form = new StringBuilder("card=4970101234567890&expiry=12%2F30&cvv=123");
        Matcher m = Pattern.compile("type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
        while (m.find()) {
            try {
                form.append('&').append(m.group(1)).append('=').append(java.net.URLEncoder.encode(m.group(2).replace("&amp;", "&"), "UTF-8"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(page);
        action.find();
        String url = http(action.group(1), form.toString()).substring("Location: ".length());
        WebViewClient client = shadowOf(web).getWebViewClient();
        while (true) {
            client.shouldInterceptRequest(web, url);
            if (client.shouldOverrideUrlLoading(web, url)) break;
            String r = http(url, null);
            if (!r.startsWith("Location: ")) {
                client.onPageFinished(web, url);
                break;
            }
            url = r.substring("Location: ".length());
        }
        return page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    /** Taps a picker row, sets the number picker of the dialog it opens and confirms: returns the picker's maximum. */
    public static int pick(View row, int value) {
        row.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker p = (NumberPicker) d.findViewById(R.id.numberPicker);
        p.setValue(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return p.getMaxValue();
    }
}
