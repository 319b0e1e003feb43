/*
 * Tests the results screen against a running backend. They cover day-by-day navigation, the fare
 * popup, and the outward-then-return choice of a round trip. They check that the footer keeps the
 * searched stations when an outside broadcast arrives, and that error dialogs appear offline or
 * with the backend stopped. They also check full classes and that the back key ends the server
 * session. The post helper sends middleware requests with a session token, which lets the tests
 * end a session or check whether it is still known. The @After hook turns the network back on.
 */
package fr.valretro.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.ResultSearchActivity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.entity.TrainDayAvailabilitySelected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Train results by day and fare choice. */
@RunWith(RobolectricTestRunner.class)
public class ResultSearchTest extends AppTest {

    @After
    public void online() throws Exception {
        Steps.network(true);
    }

    @Test
    public void roundTripPicksAnOutwardFareThenAReturnFareDayByDay() {
        MainActivity main = Steps.openForm();
        Steps.chooseStation(main, R.id.linearLayoutReservationDepart, "mont");
        Steps.form(main).findViewById(R.id.buttonReservationSearch).performClick();
        ResultSearchActivity outward = Steps.results(main);
        String today = date(outward);
        // The right day arrow moves to the next day, and Steps.ready waits for its trains.
        outward.findViewById(R.id.linearLayoutResultSearchDayRight).performClick();
        Steps.ready(outward);
        assertTrue(!date(outward).equals(today));
        // The footer reads both stations, then the CO2 weight with two decimals and a comma or
        // point, for example "12,34kg".
        assertTrue(texts(outward.findViewById(R.id.linearLayoutResultSearchFooter)).matches("(?s)Montpellier Saint-Roch\nParis Gare de Lyon\n[0-9]+[,.][0-9]{2}kg\n"));

        View page = Steps.page(outward).getView();
        // a price cell reads its price and € on one line
        int[] price = new int[2], euro = new int[2];
        // Index 1 of a screen location is the vertical position, so equal values mean the same
        // line.
        Steps.train(outward, 6204).findViewById(R.id.textViewTrainDayAvailabilitySecondPrice).getLocationOnScreen(price);
        Steps.train(outward, 6204).findViewById(R.id.textViewTrainDayAvailabilitySecondPriceEuro).getLocationOnScreen(euro);
        assertEquals(price[1], euro[1]);
        // Tapping the second-class price of train 6204 opens the fare popup on the current page.
        Steps.train(outward, 6204).findViewById(R.id.linearLayoutTrainDayAvailabilitySecondPrice).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayoutResultSearchPopup).getVisibility());
        String promo = ((TextView) page.findViewById(R.id.textViewResultSearchPopupPromoPrice)).getText().toString();
        // The popup lists the promo fare, the euro sign, then the normal fare, each on its own
        // line.
        assertTrue(texts(page.findViewById(R.id.linearLayoutResultSearchPopup)).contains("Tarif Promo\n" + promo + "\n€\nTarif Normal\n"));
        // Choosing the promo fare starts the next results screen with the outward choice in its
        // search.
        page.findViewById(R.id.linearLayoutResultSearchPopupPromoPrice).performClick();

        // The system marshals the Intent when it is started; Robolectric keeps the object, which the app turns back to outward right after.
        ((ReservationSearch) shadowOf(outward).peekNextStartedActivity().getSerializableExtra(ResultSearchActivity.EXTRA_RESERVATION_SEARCH)).setToGo(false);
        // The return screen is built from the intent the outward screen started.
        ResultSearchActivity back = Steps.results(outward);
        // The first return day shown has no train.
        assertTrue(texts(Steps.page(back).getView()).contains("il n'y a pas de train disponible ce jour."));
        back.findViewById(R.id.linearLayoutResultSearchDayRight).performClick();
        Steps.ready(back);
        // On the next day, train 6201 is chosen at its normal second-class fare.
        Steps.train(back, 6201).findViewById(R.id.linearLayoutTrainDayAvailabilitySecondPrice).performClick();
        Steps.page(back).getView().findViewById(R.id.linearLayoutResultSearchPopupNormalPrice).performClick();

        // The last started intent carries the search with both choices filled in.
        ReservationSearch search = (ReservationSearch) shadowOf(back).getNextStartedActivity().getSerializableExtra(ResultSearchActivity.EXTRA_RESERVATION_SEARCH);
        TrainDayAvailabilitySelected go = search.getTrainDayAvailabilitySelectedToGo(), ret = search.getTrainDayAvailabilitySelectedToReturn();
        assertEquals("6204 6201 MPL PAR", go.getFlightNo() + " " + ret.getFlightNo() + " " + search.getCodeStationDeparture() + " " + search.getCodeStationArrival());
        // Sell keys begin with train~from~to~, so the return key runs PAR to MPL.
        assertTrue(go.getJourneySellKey().startsWith("6204~MPL~PAR~") && ret.getJourneySellKey().startsWith("6201~PAR~MPL~"));
        // The promo text uses a comma, such as "45,00", while the amount is formatted in US style,
        // "45.00", so the comma is swapped before comparing.
        assertEquals(promo.replace(',', '.'), String.format(java.util.Locale.US, "%.2f", go.getPriceDayAvailabilityDTOSelected().getAmount()));
        assertTrue(search.getSignatureToken() != null);
    }

    @Test
    public void footerKeepsTheSearchedStationsWhenAnotherAppSendsTheFooterEvent() {
        MainActivity main = Steps.openForm();
        Steps.chooseStation(main, R.id.linearLayoutReservationDepart, "mont");
        Steps.form(main).findViewById(R.id.buttonReservationSearch).performClick();
        // Only onCreate runs here, so the broadcast below arrives before the screen asks for the
        // day's trains.
        ActivityController<ResultSearchActivity> screen = Robolectric.buildActivity(ResultSearchActivity.class, shadowOf(main).getNextStartedActivity()).create();
        waitFor("the session", () -> screen.get().findViewById(R.id.linearLayoutResultSearchFooter).getVisibility() == View.VISIBLE);
        // another app sends the footer event with its own stations before the day's trains are asked for
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(main.getString(R.string.ACTION_EVENT_LOAD_FOOTER))
                .putExtra(ResultSearchActivity.EXTRA_FOOTER_CO2, "1").putExtra(ResultSearchActivity.EXTRA_FOOTER_STATION_DEPARTURE, "Lille Europe")
                .putExtra(ResultSearchActivity.EXTRA_FOOTER_STATION_ARRIVAL, "Nice Ville"));
        // Runs queued work so the broadcast is delivered before the rest of the lifecycle.
        Steps.idle();
        // Completes the lifecycle the controller held back: start, post-create, resume, visible.
        ResultSearchActivity results = screen.start().postCreate(null).resume().visible().get();
        Steps.ready(results);
        String footer = texts(results.findViewById(R.id.linearLayoutResultSearchFooter));
        // The footer still shows Montpellier and Paris, not the stations sent by the broadcast.
        assertTrue(footer, footer.startsWith("Montpellier Saint-Roch\nParis Gare de Lyon\n"));
    }

    @Test
    public void withoutNetworkOrServerTheResultsScreenSaysSoAndCloses() throws Exception {
        MainActivity main = Steps.openForm();
        Steps.chooseStation(main, R.id.linearLayoutReservationDepart, "mont");
        Steps.network(false);
        Steps.form(main).findViewById(R.id.buttonReservationSearch).performClick();
        ResultSearchActivity offline = Steps.next(main, ResultSearchActivity.class);
        // Offline, the results screen shows the no-Internet dialog and its OK closes the screen.
        assertTrue(okCloses(offline).contains("Vous n’êtes pas connecté à Internet."));

        Steps.network(true);
        // With the backend stopped the request fails, and the dialog appears later, hence the wait
        // below.
        backend.stop();
        Steps.form(main).findViewById(R.id.buttonReservationSearch).performClick();
        ResultSearchActivity down = Steps.next(main, ResultSearchActivity.class);
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(okCloses(down).contains("Un problème de connexion est survenu."));
    }

    @Test
    public void fullClassCannotBeChosenAndLeavingEndsTheSession() throws Exception {
        // Two identical holds on train 6204 for day 1; with nine adults picked, its first-class
        // cell is expected to read full.
        Steps.hold(6204, "MPL", "PAR", Steps.day(1), 1, 12);
        Steps.hold(6204, "MPL", "PAR", Steps.day(1), 1, 12);
        MainActivity main = Steps.openForm();
        Steps.chooseStation(main, R.id.linearLayoutReservationDepart, "mont");
        Steps.pick(Steps.form(main), R.id.linearLayoutReservationChoiceAdultes, 9);
        Steps.form(main).findViewById(R.id.buttonReservationSearch).performClick();
        ResultSearchActivity outward = Steps.results(main);
        outward.findViewById(R.id.linearLayoutResultSearchDayRight).performClick();
        Steps.ready(outward);

        View full = Steps.train(outward, 6204).findViewById(R.id.linearLayoutTrainDayAvailabilityFirstPrice);
        assertEquals(outward.getString(R.string.content_info_billet_complet), texts(full).trim());
        full.performClick();
        // Tapping a full class opens no popup and starts no screen.
        assertEquals(View.GONE, Steps.page(outward).getView().findViewById(R.id.linearLayoutResultSearchPopup).getVisibility());
        assertNull(shadowOf(outward).getNextStartedActivity());

        // The private search field gives the token of the session this screen opened.
        Field search = ResultSearchActivity.class.getDeclaredField("reservationSearch");
        search.setAccessible(true);
        String token = ((ReservationSearch) search.get(outward)).getSignatureToken();
        // While the screen is open, the token still works: the middleware answers with error code
        // 0.
        assertTrue(prices(token).contains("\"CodeErreur\":0"));
        // The back key ends the session, which the same request later reports as unknown.
        outward.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor("the session to end", () -> prices(token).contains("session inconnue"));
    }

    /** Best prices asked with a session token, as another client of the middleware would. */
    private static String prices(String token) {
        // JSON body for MPL to PAR, page 0, minimal date 0, selected date day 1.
        return post("Availability/GetBestPricesPerDay", "{\"DepartureStationCode\":\"MPL\",\"ArrivalStationCode\":\"PAR\",\"PageNumber\":0,\"MinimalDate\":0,\"SelectedDate\":" + Steps.day(1) + "}", token);
    }

    private static String date(ResultSearchActivity results) {
        return ((TextView) results.findViewById(R.id.textViewResultSearchSelectDate)).getText().toString();
    }

    /** The error dialog shown: its OK closes the screen. */
    private static String okCloses(ResultSearchActivity results) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The text is read before OK is tapped.
        String shown = texts(dialog.getWindow().getDecorView());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued work so the screen can finish after the tap.
        Steps.idle();
        assertTrue(results.isFinishing());
        return shown;
    }
}
