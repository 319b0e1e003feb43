/*
 * Tests the seat map during a sale and after it. The map is opened from the options screen or the
 * booking detail, a free seat is tapped and confirmed, and the new seat is checked in the app's
 * data and on the backend. Other anonymous sessions hold and assign seats to test a pet in the
 * quiet deck, a seat taken meanwhile and a full train. freeSeat, number and grid read the drawn
 * grid, while seatState reads the backend map as raw JSON text.
 */
package fr.valretro.sale;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.activity.ChoiceOptionsActivity;
import fr.valretro.activity.SeatMapActivity;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.dto.SeatPlacementDTO;
import fr.valretro.model.entity.ReservationSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Seat map of a new booking (GetSeatAvailability, AssignSeat). */
@RunWith(RobolectricTestRunner.class)
public class SeatMapTest extends AppTest {

    /**
     * The click starts the seat map at once, so next suffices; the grid fills only when the
     * backend answers, hence the wait.
     */
    static SeatMapActivity seatMap(ChoiceOptionsActivity o) {
        o.findViewById(R.id.linearLayoutChoiceOptionsSeatMap).performClick();
        SeatMapActivity m = Sale.next(o, SeatMapActivity.class);
        waitFor("the seat map", () -> grid(m).getChildCount() > 0);
        return m;
    }

    static ViewGroup grid(Activity m) {
        return (ViewGroup) m.findViewById(R.id.gridLayoutSeatMap);
    }

    /** The first free seat drawn (one that can be tapped). */
    static View freeSeat(Activity m) {
        // Free seats are the grid cells with a click listener and a seat number view; other cells
        // are skipped.
        for (int i = 0; i < grid(m).getChildCount(); i++) {
            View seat = grid(m).getChildAt(i);
            if (seat.hasOnClickListeners() && seat.findViewById(R.id.textViewSeatForSeatMapNum) != null) return seat;
        }
        throw new AssertionError("no free seat");
    }

    static int number(View seat) {
        // Throws if the text is not an integer; freeSeat only returns cells that have the number
        // view.
        return Integer.parseInt(((TextView) seat.findViewById(R.id.textViewSeatForSeatMapNum)).getText().toString());
    }

    /**
     * Cuts the availability JSON as text: the part after the coach and deck marker, then after the
     * seat's designator up to the next closing brace, which is that seat's own fields. If the
     * coach, deck or seat is absent, a split yields one part and index [1] throws.
     */
    static String seatState(ReservationSearch s, int coach, int deck, int seat) {
        String map = post("Seat/GetSeatAvailability", "{\"ResourceLocator\":\"" + s.getRecordLocator() + "\"}", s.getSignatureToken());
        String c = map.split("\"CompartmentDesignator\":\"" + coach + "\",\"Deck\":" + deck)[1];
        return c.split("\"SeatDesignator\":\"" + seat + "\"")[1].split("\\}")[0];
    }

    @Test
    public void tappingAFreeSeatMovesThePassengerThere() {
        startApp();
        ChoiceOptionsActivity o = OptionsTest.options(false);
        SeatMapActivity m = seatMap(o);
        // a map the app drew before the screen's first layout (the answer can come first here) has cells of no size: tapping the
        // passenger's card draws it again, as the answer does
        ((ViewGroup) m.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.linearLayoutPlaceSetMap).performClick();
        // The passenger's seat before the change, from the search the seat map screen received.
        SeatPlacementDTO before = Sale.search(m.getIntent()).getListSeatPlacementGo().get(0);
        View seat = freeSeat(m);
        int target = number(seat);
        // The first free seat cannot be the one the passenger already holds.
        assertNotEquals(before.getSeatNumber(), target);
        View num = seat.findViewById(R.id.textViewSeatForSeatMapNum), icon = seat.findViewById(R.id.imageViewSeatForSeatMap);
        // Waits until the number's vertical centre lies within half the icon's height of the
        // icon's centre (both sides compare twice the centres), that is, until the cell has a real
        // size.
        waitFor("the number over its seat", () -> Math.abs((num.getTop() + num.getBottom()) - (icon.getTop() + icon.getBottom())) < icon.getHeight());
        seat.performClick();
        assertTrue(Sale.dialog().contains("Confirmez-vous votre modification de place?"));
        Sale.ok();
        // The assignment is asynchronous; the screen's search takes the new seat once the backend
        // accepts.
        waitFor("the new seat", () -> Sale.search(m.getIntent()).getListSeatPlacementGo().get(0).getSeatNumber() == target);
        ReservationSearch s = Sale.search(m.getIntent());
        // The backend must report different availability states for the seat left and the seat
        // taken.
        assertTrue(seatState(s, before.getVoitureNumber(), before.getDeckLevel(), before.getSeatNumber()).contains("\"SeatAvailability\":5"));
        assertTrue(seatState(s, before.getVoitureNumber(), before.getDeckLevel(), target).contains("\"SeatAvailability\":1"));

        m.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Hands the seat map's result back to the options screen, which Robolectric does not do
        // itself, then checks that it carries the new seat.
        shadowOf(o).receiveResult(shadowOf(o).getNextStartedActivityForResult().intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        assertEquals(target, Sale.search(shadowOf(m).getResultIntent()).getListSeatPlacementGo().get(0).getSeatNumber());
    }

    @Test
    public void petsStayOutOfQuietSeatsSeatsTakenMeanwhileAndFullTrainsAreRefused() {
        startApp();
        ChoiceOptionsActivity o = OptionsTest.options(false);
        // A pet on the booking is what makes the quiet deck refuse the seat.
        pick(o.findViewById(R.id.linearLayoutChoiceOptionsAnimalReturn), 1);
        SeatMapActivity m = seatMap(o);
        m.findViewById(R.id.relativeLayoutSeatMapSalleBasse).performClick(); // the quiet deck
        freeSeat(m).performClick();
        assertTrue(Sale.dialog().contains("Vous ne pouvez pas voyager avec un animal de compagnie en iDZEN."));
        Sale.ok();

        m.findViewById(R.id.relativeLayoutSeatMapSalleHaute).performClick();
        View seat = freeSeat(m);
        ReservationSearch s = Sale.search(m.getIntent());
        // Another session holds one seat and assigns itself, in the same coach, the very seat the
        // test is about to tap.
        String token = Sale.session(), other = Sale.hold(s, 1, 1, token);
        post("Seat/AssignSeat", "{\"RecordLocator\":\"" + other + "\",\"AllerManualSeatPreference\":[{\"PassengerNumber\":0,\"VoitureNumberRequested\":"
                + s.getListSeatPlacementGo().get(0).getVoitureNumber() + ",\"SeatNumberRequested\":" + number(seat) + "}]}", token);
        // Tap and confirmation still go through locally; it is the backend that refuses the
        // assignment.
        seat.performClick();
        Sale.ok();
        waitFor("the refusal", () -> Sale.dialog().contains("cette place n’est plus disponible"));

        // A fresh session holds 78 more seats, the rest of the second class.
        Sale.hold(s, 78, 1); // the rest of the second class
        // Reopening the map now shows the no-seat message and the full-train image.
        SeatMapActivity full = seatMap(o);
        assertTrue(Sale.dialog().contains(full.getString(R.string.info_no_seat_message)));
        assertEquals(View.VISIBLE, full.findViewById(R.id.imageViewSeatMapIsFull).getVisibility());
        assertNotNull(((android.widget.ImageView) full.findViewById(R.id.imageViewSeatMapIsFull)).getDrawable());
    }

    @Test
    public void afterTheSaleTheBookingDetailChangesASeat() {
        String dv = SummaryTest.paid(backend).getStringExtra("extra_id_booking"); // the payment imported the booking
        // The detail screen loads the imported booking by record locator alone.
        MyReservationActivity detail = Robolectric.buildActivity(MyReservationActivity.class, new Intent().putExtra("extra_id_booking", dv)).setup().get();
        detail.findViewById(R.id.buttonBlockMyTravelersChangePlace).performClick();
        // The detail starts the seat map after the click is handled, hence await.
        SeatMapActivity m = Sale.await(detail, SeatMapActivity.class);
        waitFor("the seat map", () -> grid(m).getChildCount() > 0);
        View seat = freeSeat(m);
        int target = number(seat);
        seat.performClick();
        Sale.ok();
        // The locally stored first ticket of the first journey takes the new seat once the backend
        // confirms.
        waitFor("the new seat", () -> TrajetProcessor.getListByBooking(m, dv).get(0).getListBillet().get(0).getPlace() == target);
        // The backend booking carries the new seat number too.
        assertTrue(post("Booking/GetBooking", "{\"RecordLocator\":\"" + dv + "\",\"Email\":\"" + PaymentTest.EMAIL + "\"}", null)
                .contains("\"NumeroPlace\":" + target + ","));
    }
}
