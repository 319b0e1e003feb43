package fr.valretro.trips;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.valretro.R;
import fr.valretro.activity.BookingSummaryActivity;
import fr.valretro.activity.ChangeOptionsActivity;
import fr.valretro.activity.ChangeReservationActivity;
import fr.valretro.activity.ChangeResultSearchActivity;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.activity.PaymentAfterSellActivity;
import fr.valretro.activity.ValidationChangementReservationActivity;
import fr.valretro.fragment.ResultSearchFragment;
import fr.valretro.model.dao.TrajetProcessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest extends TripsBase {

    /** Picks the first train of the day shown, second class. */
    static void firstTrain(ChangeResultSearchActivity results) {
        ViewPager pager = (ViewPager) results.findViewById(R.id.viewPagerResultSearch);
        ListView[] list = new ListView[1];
        waitFor("the trains of the day", () -> {
            for (Fragment f : results.getSupportFragmentManager().getFragments()) {
                if (f instanceof ResultSearchFragment && ((ResultSearchFragment) f).getPosition() == pager.getCurrentItem() && f.getView() != null) {
                    list[0] = (ListView) f.getView().findViewById(R.id.listViewResultSearch);
                }
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getChildCount() > 1;
        });
        list[0].getChildAt(1).findViewById(R.id.linearLayoutTrainDayAvailabilitySecondPrice).performClick();
        android.view.View popup = list[0].getRootView().findViewById(R.id.linearLayoutResultSearchPopupNormalPrice);
        if (popup != null && popup.isShown()) popup.performClick();
    }

    /** Detail, exchange button, "return" in the outward/return choice, search: the trains of the day. */
    ChangeResultSearchActivity returnTrains() {
        MyReservationActivity detail = fromMyTrips(R.id.buttonBookingDetails, MyReservationActivity.class);
        detail.findViewById(R.id.buttonBlockMyTravelBillet).performClick();
        waitFor("the outward/return choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonBlockModalChangeRetour).performClick();
        ChangeReservationActivity form = next(detail, ChangeReservationActivity.class);
        assertTrue(texts(form.getWindow().getDecorView()).contains("MARSEILLE SAINT-CHARLES"));
        form.findViewById(R.id.buttonReservationSearch).performClick();
        return next(form, ChangeResultSearchActivity.class);
    }

    @Test
    public void offlineTheExchangeStops() {
        ChangeResultSearchActivity results = returnTrains();
        firstTrain(results);
        offline();
        ChangeOptionsActivity options = next(results, ChangeOptionsActivity.class);
        assertTrue(answerDialog(DialogInterface.BUTTON_POSITIVE).contains("Vous n’êtes pas connecté à Internet."));
        assertTrue(options.isFinishing());
        assertEquals(6106, TrajetProcessor.get(main, DV, true).getNumeroTrain());
    }

    @Test
    public void theReturnLegIsExchangedForAnotherTrainWithFees() throws Exception {
        ChangeResultSearchActivity results = returnTrains();
        firstTrain(results);
        ChangeOptionsActivity options = next(results, ChangeOptionsActivity.class);
        waitFor("the options", () -> options.findViewById(R.id.scrollViewChoiceOptions).isShown());
        String shown = texts(options.getWindow().getDecorView());
        assertTrue(shown.contains(", 07h30") && shown.contains("- 2x Retour") && shown.contains("354.60€"));
        options.findViewById(R.id.buttonChoiceOptionsWriteContactInformation).performClick();
        PaymentAfterSellActivity pay = next(next(options, ValidationChangementReservationActivity.class), PaymentAfterSellActivity.class);
        backend.gateway = (dv, email, amount, n) -> true;
        assertTrue(payInWebView(pay).contains("Montant : 30.00 €"));
        BookingSummaryActivity summary = next(pay, BookingSummaryActivity.class);
        assertTrue(texts(summary.getWindow().getDecorView()).contains("Frais d’échange"));
        assertEquals(6102, TrajetProcessor.get(main, DV, true).getNumeroTrain());
    }
}
