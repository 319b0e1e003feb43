/*
 * Tests the arrival panel shown on board: the forecast for the arrival station and an SMS giving
 * arrival time, platform and station. The second test covers a station with no forecast, a device
 * without telephony and a forecast service that fails.
 */
package fr.valretro.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.R;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.entity.Trajet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On board, the weather at the arrival station and the "I'm arriving" SMS. */
@RunWith(RobolectricTestRunner.class)
public class PrepareArrivalTest extends HomeBase {

    @Test
    public void weatherAtArrivalAndSms() {
        // With telephony on the SMS button starts a send Intent; the second test leaves it off and
        // the tap starts nothing.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        storeBooking();
        tripLeavesIn(-HOUR);
        View home = openHome();
        TextView temperature = (TextView) home.findViewById(R.id.textViewForecastTemperature);
        // The forecast loads asynchronously, so the temperature is awaited before the panel text
        // is checked.
        waitFor("the temperature", () -> temperature.getText().length() > 0);
        assertTrue(texts(home), texts(home).contains("Préparer mon arrivée\nMarseille Saint-Charles\n" + temperature.getText() + "\n°C\n"));
        assertTrue(temperature.getText().toString().matches("-?\\d+"));
        // The weather icon is drawn by a web view loaded with data that names one of these icon
        // kinds.
        assertTrue(shadowOf((WebView) home.findViewById(R.id.webViewSkycons)).getLastLoadDataWithBaseURL().data.matches("(?s).*(clear|cloudy|rain|snow).*"));
        // the platform comes with the train's live information, then the SMS is offered
        waitFor("the SMS button", () -> home.findViewById(R.id.linearLayoutSendSMS).isShown());
        home.findViewById(R.id.buttonSendSMS).performClick();
        Intent sms = started();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        Trajet leg = TrajetProcessor.get(ctx, DV, false);
        java.text.SimpleDateFormat hour = new java.text.SimpleDateFormat("HH'h'mm");
        hour.setTimeZone(java.util.TimeZone.getTimeZone("Europe/Paris"));
        // The arrival hour is formatted in the Paris zone as the SMS writes it, e.g. 14h05.
        String at = hour.format(new java.util.Date(leg.getDateArrivee()));
        assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT), sms.getStringExtra(Intent.EXTRA_TEXT).matches(
                "Salut\\. J’arrive à " + at + ", voie \\d+, gare Marseille Saint-Charles\\. A tout à l’heure\\."));
    }

    @Test
    public void noWeatherForUnknownStationNoConnectionNoTelephony() {
        storeBooking();
        tripLeavesIn(-HOUR);
        Trajet leg = TrajetProcessor.get(ctx, DV, false);
        // An unknown station code leaves the temperature empty, while the SMS button still
        // appears.
        leg.setCodeGareArrivee("XXX");
        TrajetProcessor.updateData(ctx, leg);
        View home = openHome();
        waitFor("the SMS button", () -> home.findViewById(R.id.linearLayoutSendSMS).isShown());
        assertEquals("", ((TextView) home.findViewById(R.id.textViewForecastTemperature)).getText().toString());
        // without telephony the button does nothing
        home.findViewById(R.id.buttonSendSMS).performClick();
        assertNull(started());

        leg.setCodeGareArrivee("MRS");
        TrajetProcessor.updateData(ctx, leg);
        // The system property points the forecast client at a path with no forecast; clearing it
        // in finally keeps later tests on the usual address.
        System.setProperty("forecast.io.url", "http://localhost:8089/no-forecast/");
        try {
            View failed = openHome();
            shows(failed, "Pas de connexion disponible");
            // On failure the panel shows the no-connection text and hides the temperature.
            assertFalse(failed.findViewById(R.id.textViewForecastTemperature).isShown());
        } finally {
            System.clearProperty("forecast.io.url");
        }
    }
}
