package fr.valretro.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import fr.valretro.R;
import fr.valretro.activity.MyMBilletsActivity;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.activity.SeatMapActivity;
import fr.valretro.model.MySQLiteHelper;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dao.TrajetProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The next-trip card, the next-train card near departure and the on-board card. */
@RunWith(RobolectricTestRunner.class)
public class NextTrainTest extends HomeBase {

    @Test
    public void nextTrainCardShowsPlatformAndOpensTickets() {
        storeBooking();
        tripLeavesIn(15 * MIN);
        View home = openHome();
        String t = texts(home);
        assertTrue(t, t.contains("PARIS GARE DE LYON >\nMARSEILLE SAINT-CHARLES\n6101\n"));
        // 30 min before departure the card asks the platform (and delay) of the train
        View platform = home.findViewById(R.id.textViewBlockMyNextTrainVoie);
        waitFor("the platform", () -> ((android.widget.TextView) platform).getText().length() > 0);
        assertEquals("8", ((android.widget.TextView) platform).getText().toString());
        assertEquals("8", TrajetProcessor.get(ctx, DV, false).getRails());
        // light text on the dark rows; the second class shown in each ticket row
        assertEquals(android.graphics.Color.WHITE, ((android.widget.TextView) platform).getCurrentTextColor());
        assertTrue(texts(home), texts(home).matches("(?s).*CLAIRE DUBOIS\n\\d+\n\\d+\n2\nDE\n.*"));
        home.findViewById(R.id.buttonBlockMyNextTrainMBillets).performClick();
        Intent i = started();
        assertEquals(MyMBilletsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(DV, i.getStringExtra("extra_id_booking"));
    }

    @Test
    public void ticketsWithoutSeatsOpenTheSeatMapWhileThePlatformIsAsked() {
        storeBooking();
        settle(); // the tickets' own fetch
        MySQLiteHelper.getInstance(ctx).getWritableDatabase().execSQL("UPDATE billet SET voiture = 0, place = 0"); // no seat given yet
        tripLeavesIn(15 * MIN);
        View home = openHome();
        settle();
        // a minute on the card asks the platform again, and the tap comes before the reply
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        home.findViewById(R.id.buttonBlockMyNextTrainMBillets).performClick();
        Intent[] i = new Intent[1];
        waitFor("the seat map", () -> (i[0] = started()) != null);
        assertEquals(SeatMapActivity.class.getName(), i[0].getComponent().getClassName());
    }

    @Test
    public void nextTripCardAndOnBoardCard() {
        storeBooking();
        View home = openHome();
        assertTrue(texts(home).contains("Dossier : RTX4QM\n2 passagers (2xAdultes)\n"));
        // one booking: no "my trips" button; a round trip: no one-way row
        assertEquals(View.GONE, home.findViewById(R.id.linearLayoutBlockMyNextTravelMyTravels).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.linearLayoutBlockMyNextTravelAllerSimple).getVisibility());
        home.findViewById(R.id.linearLayoutBlockMyNextTravelContainer).performClick();
        Intent i = started();
        assertEquals(MyReservationActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(DV, i.getSerializableExtra(MyReservationActivity.EXTRA_ID_BOOKING));

        tripLeavesIn(-HOUR);
        home = openHome();
        home.findViewById(R.id.buttonBlockMyTravelHomeBlockMBillets).performClick();
        assertEquals(MyMBilletsActivity.class.getName(), started().getComponent().getClassName());
        home.findViewById(R.id.buttonBlockMyTravelHomeBlockPosition).performClick();
        assertEquals("Ouvre l’écran Ma Carte", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lateTrainKeepsTheBoardingPageAndMovesTheArrivalSmsUntilItIsOnTimeAgain() {
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        storeBooking();
        // the data set makes the return's train (6106 that day) 25 min late
        tripLeavesIn(15 * MIN - 72 * HOUR);
        View home = openHome();
        shows(home, "Votre valreTro\nprésente un retard au départ.\n");
        assertEquals("+ retard 25min", ((TextView) home.findViewById(R.id.textViewBlockMyNextTrainDepartRetard)).getText().toString());
        // 10 min past its timetable the late train has not left: still the boarding page
        tripLeavesIn(-10 * MIN - 72 * HOUR);
        shows(openHome(), "+ retard 25min");
        // on board, the SMS gives the arrival 25 min late
        tripLeavesIn(-HOUR - 72 * HOUR);
        View board = openHome();
        waitFor("the SMS button", () -> board.findViewById(R.id.linearLayoutSendSMS).isShown());
        board.findViewById(R.id.buttonSendSMS).performClick();
        SimpleDateFormat hour = new SimpleDateFormat("HH'h'mm");
        hour.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
        String at = hour.format(new Date(TrajetProcessor.get(ctx, DV, true).getDateArrivee() + 25 * MIN));
        assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).startsWith("Salut. J’arrive à " + at + ", voie "));
        // the train makes up its delay: the answer 0 is stored, and 10 min past its timetable it is on board
        backend.data.getAsJsonArray("delays").remove(0);
        tripLeavesIn(15 * MIN - 72 * HOUR);
        openHome();
        waitFor("the delay back to 0", () -> TrajetProcessor.get(ctx, DV, true).getRetard() == 0);
        tripLeavesIn(-10 * MIN - 72 * HOUR);
        assertTrue(openHome().findViewById(R.id.buttonBlockMyTravelHomeBlockMBillets).isShown());
    }

    @Test
    public void offlineTickAndMissingBooking() {
        storeBooking();
        tripLeavesIn(15 * MIN);
        Intent start = launch();
        offline();
        View home = openHomeFrom(start);
        // offline ticks skip the call: no platform
        settle();
        assertEquals("", TrajetProcessor.get(ctx, DV, false).getRails());
        BookingProcessor.delete(ctx, BookingProcessor.get(ctx, DV));
        home.findViewById(R.id.buttonBlockMyNextTrainMBillets).performClick();
        assertTrue(dialog(), dialog().contains("Une erreur est survenue. Pour tout voyage à venir"));
    }
}
