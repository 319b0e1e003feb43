/*
 * Drives one booking through the app's own screens, from the search form to the m-tickets, with
 * Steps running the search and Sale following each screen the app starts. The backend's payment
 * gateway is set to accept only the expected amount. The outward pick's queued Intent is reused
 * for the return by switching its search to the return leg, so both legs share one
 * ReservationSearch. The test then checks that the bus comes after the train going out and before
 * it coming back, on the results, the summary cards and the ticket.
 */
package fr.valretro.sale;

import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.valretro.AppTest;
import fr.valretro.R;
import fr.valretro.activity.BookingSummaryActivity;
import fr.valretro.activity.ChoiceAmbianceActivity;
import fr.valretro.activity.MainActivity;
import fr.valretro.activity.MyContactInformationActivity;
import fr.valretro.activity.MyMBilletsActivity;
import fr.valretro.activity.PaymentActivity;
import fr.valretro.activity.ResultSearchActivity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.search.Steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-19 and 23 for a train with its bus (an iDPLAGE end-to-end journey): Paris to La Grande-Motte and back, booked, paid and shown. */
@RunWith(RobolectricTestRunner.class)
public class EndToEndTest extends AppTest {

    @Test
    public void aTrainWithItsBusIsFoundBookedAndShownBusFirstOnTheWayBack() {
        MainActivity main = Steps.openForm();
        // Only the arrival is chosen, by typing a fragment of its name; the departure stays as the
        // form starts, which the summary cards later show as Paris Gare de Lyon.
        Steps.chooseStation(main, R.id.linearLayoutReservationArrivee, "motte");
        Steps.form(main).findViewById(R.id.buttonReservationSearch).performClick();
        ResultSearchActivity outward = Steps.results(main);
        // Moves the results to the next day before waiting for them to be ready; the times
        // asserted below are read on the day this click shows.
        outward.findViewById(R.id.linearLayoutResultSearchDayRight).performClick();
        Steps.ready(outward);
        // The card's texts run train times, journey time and train number, then the bus row with
        // its via station and times: train before bus on the way out.
        assertTrue(texts(Steps.train(outward, 6201)).startsWith("08h10\n11h40\n4h25\nvalreTro 6201\nBUS\nVia MONTPELLIER SAINT-ROCH\n12h00\n12h35\n"));
        assertEquals(R.drawable.ic_tgv_footer, icon(outward, R.id.imageViewResultSearchFooterType)); // the footer: train, then bus, and the label's logo
        assertEquals(R.drawable.ic_bus_footer, icon(outward, R.id.imageViewResultSearchFooterTypeCorrespondance));
        assertEquals(R.drawable.ic_logo_idplage, icon(outward, R.id.imageViewResultSearchFooterLogo));
        // Choosing the fare queues the next screen's Intent, which the following line peeks at
        // without consuming it.
        normalFare(outward, 6201);

        ((ReservationSearch) shadowOf(outward).peekNextStartedActivity().getSerializableExtra(ResultSearchActivity.EXTRA_RESERVATION_SEARCH)).setToGo(false);
        // Built from that same queued Intent, whose search now asks for the return leg, so this
        // screen lists trains back.
        ResultSearchActivity back = Steps.results(outward);
        // Coming back, the bus row comes before the train number: bus 16h20 to 16h55, then train
        // 17h15 to 20h44.
        assertTrue(texts(Steps.train(back, 6204)).startsWith("16h20\n16h55\n4h24\nBUS\nvalreTro 6204\nVia MONTPELLIER SAINT-ROCH\n17h15\n20h44\n"));
        normalFare(back, 6204);

        // The return fare pick leads straight to the ambiance choice; next throws if any other
        // screen was started.
        ChoiceAmbianceActivity a = Sale.next(back, ChoiceAmbianceActivity.class);
        a.findViewById(R.id.buttonChoiceAmbiancePayment).performClick();
        MyContactInformationActivity c = Sale.await(a, MyContactInformationActivity.class);
        // Waits until at least one traveller block has been added to the other-travellers
        // container before touching the switch.
        waitFor("the travellers' forms", () -> ((ViewGroup) c.findViewById(R.id.linearLayoutMyContactInformationOtherBlock)).getChildCount() > 0);
        c.findViewById(R.id.imageViewInformationVoyageursSwitchRenseignement).performClick(); // the buyer travels: tickets in his name
        PaymentActivity p = PaymentTest.payment(c);
        backend.gateway = (dv, email, amount, n) -> amount == 163.8; // two trains at 73.90 and two buses at 8
        // The page is checked against the gateway rule above; any other amount is refused and no
        // summary starts.
        payInWebView(p);
        BookingSummaryActivity summary = Sale.await(p, BookingSummaryActivity.class);
        // The backend's stored total matches the amount the gateway took: 2 x 73.90 + 2 x 8 =
        // 163.80.
        assertTrue(PaymentTest.booking(Sale.search(p.getIntent())).contains("\"TotalCost\":163.8,"));
        String cards = texts(summary.getWindow().getDecorView());
        // Outward card: route heading, 04H25 duration, train 08h10 to 11h40, then the bus 12H00 to
        // 12H35.
        assertTrue(cards, cards.contains("PARIS GARE DE LYON >\nLA GRANDE-MOTTE\n04H25\n08h10\n11h40\nvalreTro 6201\nBus\n12H00\n12H35\nVia MONTPELLIER SAINT-ROCH\n"));
        // The return card lists the bus before the train, as the results screen did.
        assertTrue(cards, cards.contains("LA GRANDE-MOTTE >\nPARIS GARE DE LYON\n04H24\n16H20\n16H55\nBus\nvalreTro 6204\n17h15\n20h44\nVia MONTPELLIER SAINT-ROCH\n"));

        summary.findViewById(R.id.buttonSummaryBookingBlockMBillets).performClick();
        // The m-tickets screen starts after the click is handled, hence await rather than next.
        String ticket = texts(Sale.await(summary, MyMBilletsActivity.class).getWindow().getDecorView());
        // Matches the bus ticket whatever the travel day (../..): arrival at La Grande-Motte
        // 12h35, departure from Montpellier 12h00, and a price of 81.90, the train's 73.90 plus
        // the bus's 8.
        assertTrue(ticket, ticket.matches("(?s).*\nLA GRANDE-MOTTE\n../.. \n12h35 \nMONTPELLIER SAINT-ROCH\n../.. \n12h00 \n.*\nPrix : 81.90€\nCar iDPLAGE Montpellier - La Grande-Motte\n.*"));
    }

    /** Picks a train of the day shown, second class, normal fare in the fare popup. */
    private static void normalFare(ResultSearchActivity results, int train) {
        // Taps the second-class price on that train's card, which opens the fare popup on the
        // current results page.
        Steps.train(results, train).findViewById(R.id.linearLayoutTrainDayAvailabilitySecondPrice).performClick();
        Steps.page(results).getView().findViewById(R.id.linearLayoutResultSearchPopupNormalPrice).performClick();
    }

    private static int icon(ResultSearchActivity results, int id) {
        // Compares resource ids rather than drawables: the shadow records which resource the
        // ImageView's drawable was created from.
        return shadowOf(((ImageView) results.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
