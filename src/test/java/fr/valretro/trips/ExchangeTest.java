/*
 * Exchanges a leg of a booked trip for another train. The change form, opened from the booking
 * detail, leads to a search; the first train found is chosen, and the options screen announces the
 * amount that the payment page then asks. onDay moves the outward date through the calendar screen
 * before searching. The tests check the train number stored after the exchange and the fees on the
 * summary. They also check that a bus follows its train to a new day, and that going offline stops
 * the exchange without touching the stored train.
 */
package fr.valretro.trips;

import android.content.DialogInterface;

import com.squareup.timessquare.CalendarPickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import fr.valretro.R;
import fr.valretro.activity.BookingSummaryActivity;
import fr.valretro.activity.ChangeOptionsActivity;
import fr.valretro.activity.ChangeReservationActivity;
import fr.valretro.activity.ChangeResultSearchActivity;
import fr.valretro.activity.DateCalendarActivity;
import fr.valretro.activity.MyMBilletsActivity;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.activity.PaymentAfterSellActivity;
import fr.valretro.activity.ValidationChangementReservationActivity;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.search.Steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest extends TripsBase {
    /**
     * JUnit runs this rule around every test in the class.
     */
    @Rule
    public final Steps.InFrance inFrance = new Steps.InFrance();

    /** Detail, exchange button, "return" in the outward/return choice, search: the trains of the day. */
    ChangeResultSearchActivity returnTrains() {
        // The form must name the return leg's station before searching.
        ChangeReservationActivity form = changeForm(fromMyTrips(R.id.buttonBookingDetails, MyReservationActivity.class), R.id.buttonBlockModalChangeRetour);
        assertTrue(texts(form.getWindow().getDecorView()).contains("MARSEILLE SAINT-CHARLES"));
        form.findViewById(R.id.buttonReservationSearch).performClick();
        return next(form, ChangeResultSearchActivity.class);
    }

    @Test
    public void offlineTheExchangeStops() {
        ChangeResultSearchActivity results = returnTrains();
        Steps.firstTrain(results);
        offline();
        // Offline, opening the options screen shows the no-connection dialog and closes the
        // screen, and the return keeps train 6106.
        ChangeOptionsActivity options = next(results, ChangeOptionsActivity.class);
        assertTrue(answerDialog(DialogInterface.BUTTON_POSITIVE).contains("Vous n’êtes pas connecté à Internet."));
        assertTrue(options.isFinishing());
        assertEquals(6106, TrajetProcessor.get(main, DV, true).getNumeroTrain());
    }

    @Test
    public void theReturnLegIsExchangedForAnotherTrainWithFees() throws Exception {
        ChangeResultSearchActivity results = returnTrains();
        Steps.firstTrain(results);
        ChangeOptionsActivity options = next(results, ChangeOptionsActivity.class);
        waitFor("the options", () -> options.findViewById(R.id.scrollViewChoiceOptions).isShown());
        String shown = texts(options.getWindow().getDecorView());
        // A 07h30 train for both passengers' return, with a total of 354.60€ including the fees.
        assertTrue(shown.contains(", 07h30") && shown.contains("- 2x Retour") && shown.contains("354.60€"));
        options.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        PaymentAfterSellActivity pay = next(next(options, ValidationChangementReservationActivity.class), PaymentAfterSellActivity.class);
        backend.gateway = (dv, email, amount, n) -> true;
        // The 30€ paid is the difference between 354.60 and the 324.60 of the booking before the
        // exchange.
        assertTrue(payInWebView(pay).contains("Montant : 30.00 €"));
        BookingSummaryActivity summary = next(pay, BookingSummaryActivity.class);
        assertTrue(texts(summary.getWindow().getDecorView()).contains("Frais d’échange"));
        // The stored return leg now runs train 6102.
        assertEquals(6102, TrajetProcessor.get(main, DV, true).getNumeroTrain());
    }

    /** A train with its bus (LGM5BS: Paris to Montpellier, then the bus to La Grande-Motte, and back with the bus) moved to another
     *  day keeps its bus, on that day; the bus of the unchanged leg stays out of the announced amount, which the payment page asks. */
    @Test
    public void aTrainMovedToAnotherDayKeepsItsBusOnThatDay() {
        // Switches the inherited booking and email to the trip whose legs include a bus.
        dv = "LGM5BS"; email = "camille.leroy@example.fr";
        ChangeResultSearchActivity results = onDay(changeForm(fromMyTrips(R.id.buttonBookingDetails, MyReservationActivity.class), R.id.buttonBlockModalChangeAller), 11);
        Steps.firstTrain(results);
        ChangeOptionsActivity options = next(results, ChangeOptionsActivity.class);
        waitFor("the options", () -> options.findViewById(R.id.scrollViewChoiceOptions).isShown());
        // The amount announced on the options screen is read before validating, so the payment
        // page can be checked against it.
        double due = announced(options);
        options.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        PaymentAfterSellActivity pay = next(next(options, ValidationChangementReservationActivity.class), PaymentAfterSellActivity.class);
        backend.gateway = (dv, email, amount, n) -> true;
        String page = payInWebView(pay);
        assertTrue(page, page.contains(String.format(java.util.Locale.US, "Montant : %.2f €", due)));
        BookingSummaryActivity summary = next(pay, BookingSummaryActivity.class);
        summary.findViewById(R.id.buttonSummaryBookingBlockMBillets).performClick();
        String ticket = texts(next(summary, MyMBilletsActivity.class).getWindow().getDecorView());
        // The expected day is computed in the Paris zone, 11 days from today, as dd/MM, the format
        // the ticket prints.
        String day = LocalDate.now(ZoneId.of("Europe/Paris")).plusDays(11).format(DateTimeFormatter.ofPattern("dd/MM"));
        // (?s) lets .* cross line breaks; the pattern expects the bus leg on the new day with any
        // times, followed later by the bus line's name.
        assertTrue(ticket, ticket.matches("(?s).*\nLA GRANDE-MOTTE\n" + day + " \n..h.. \nMONTPELLIER SAINT-ROCH\n" + day + " \n..h.. \n.*\nCar iDPLAGE Montpellier - La Grande-Motte\n.*"));
    }

    /** The change form's outward date moved k days from today, then its search: the trains of that day. */
    static ChangeResultSearchActivity onDay(ChangeReservationActivity form, int k) {
        // Opens the calendar screen from the outward date row, taps the cell k days ahead, and
        // hands the calendar's result back to the form before searching.
        form.findViewById(R.id.tableRowReservationDateAller).performClick();
        DateCalendarActivity calendar = next(form, DateCalendarActivity.class);
        Steps.cell((CalendarPickerView) calendar.findViewById(R.id.calendarView), k).performClick();
        Steps.giveBack(form, calendar);
        form.findViewById(R.id.buttonReservationSearch).performClick();
        return next(form, ChangeResultSearchActivity.class);
    }

    /** Jobs 16, 29, 24: the outward leg moves to a day of its calendar (bounded by the return day); the bag it holds is sold again on
     *  the new train, the options screen announces what the payment page asks, and the summary shows what was paid. */
    @Test
    public void theOutwardLegMovesToADayOfItsCalendarAndCostsWhatWasAnnounced() {
        ChangeResultSearchActivity results = onDay(changeForm(fromMyTrips(R.id.buttonBookingDetails, MyReservationActivity.class), R.id.buttonBlockModalChangeAller), 11);
        Steps.firstTrain(results);
        ChangeOptionsActivity options = next(results, ChangeOptionsActivity.class);
        waitFor("the options", () -> options.findViewById(R.id.scrollViewChoiceOptions).isShown());
        String shown = texts(options.getWindow().getDecorView());
        // Here the date uses dd/MM/yyyy, the options screen's format, for the same day 11 days
        // ahead.
        String day = LocalDate.now(ZoneId.of("Europe/Paris")).plusDays(11).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        assertTrue(shown, shown.contains(day + ", 07h04") && shown.contains("- 1x Supplément bagage") && shown.contains("30€\nTOTAL RESTANT À PAYER TTC :"));
        // only the outward changes: the return's assistance row is greyed, and says so
        assertEquals("Retour : indisponible\n", texts(options.findViewById(R.id.linearLayoutChoiceOptionsHandicapReturnIndisponible)));
        options.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        PaymentAfterSellActivity pay = next(next(options, ValidationChangementReservationActivity.class), PaymentAfterSellActivity.class);
        backend.gateway = (dv, email, amount, n) -> true;
        assertTrue(payInWebView(pay).contains("Montant : 30.00 €"));
        shown = texts(next(pay, BookingSummaryActivity.class).getWindow().getDecorView());
        // The summary lists the 30€ exchange fee and the new total: 324.60 + 30 = 354.60.
        assertTrue(shown, shown.contains("Frais d’échange\n30€\nTotal TTC\n354.60€"));
    }
}
