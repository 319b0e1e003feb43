/*
 * Finishes an after-sale change of booking details once the payment handled by the parent class
 * completes. onCreate reads at most one of three inputs from the intent extras: a balance due, a
 * personalisation request or a reservation, checked in that order. When payment ends and a
 * personalisation request is held, it is sent asynchronously and its answer comes back through
 * loadView. loadView stores the returned booking and its tickets, then either imports the booking
 * again or goes to the summary screen. finishImport opens the booking summary with the record
 * locator, a confirmation message and the balance due, and closes this screen.
 */
package fr.valretro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import fr.valretro.activity.generic.GenericPaymentActivity;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.BilletProcessor;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dto.BookingDTO;
import fr.valretro.model.dto.GetBookingSendDTO;
import fr.valretro.model.dto.InfoBilletDTO;
import fr.valretro.model.dto.PersonaliseBookingSendDTO;
import fr.valretro.model.dto.TrajetDTO;
import fr.valretro.model.entity.Billet;
import fr.valretro.model.entity.Reservation;
import fr.valretro.rest.asynctask.AsyncTaskPersonaliseBooking;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.TrajetUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentAfterSellChangementInfosActivity extends GenericPaymentActivity implements ListenerContentWebService {

    public static final String EXTRA_RESERVATION = "extra_reservation";

    public static final String EXTRA_IS_AFTER_SELL = "extra_is_after_sell";

    public static final String EXTRA_PERSONALISE_BOOKING_SEND_DTO = "extra_personnalise_booking_send_dto";

    public static final String EXTRA_HAS_NEGATIVE_BALANCE_DUE = "extra_has_negative_balance_due";

    private PersonaliseBookingSendDTO personaliseBookingSendDTO;

    private boolean hasNegativeBalanceDue;

    private Reservation reservation;

    private double balanceDue = 0;

    private AsyncTaskPersonaliseBooking asyncTaskPersonaliseBooking;

    private BookingDTO bookingDTO;

    private List<TrajetDTO> listTrajetsDTO;

    private List<List<Billet>> listListBillet = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getIntent().getExtras();

        // Read whichever input follows; getBoolean gives false when the key is absent.
        hasNegativeBalanceDue = extra.getBoolean(EXTRA_HAS_NEGATIVE_BALANCE_DUE);

        // Only the first matching key is read: an intent carrying a balance due leaves the
        // personalisation request null, so endOfPayment then sends nothing, and balanceDue stays 0
        // when its key is absent.
        if (extra.containsKey("extra_balance_due")) {
            balanceDue = extra.getDouble("extra_balance_due");
        } else if (extra.containsKey(EXTRA_PERSONALISE_BOOKING_SEND_DTO)) {
            personaliseBookingSendDTO = (PersonaliseBookingSendDTO) extra.getSerializable(EXTRA_PERSONALISE_BOOKING_SEND_DTO);
        } else if (extra.containsKey(EXTRA_RESERVATION)) {
            reservation = (Reservation) extra.getSerializable(EXTRA_RESERVATION);
        }
    }

    @Override
    protected void endOfPayment() {
        if (personaliseBookingSendDTO != null) {
            // The field stays non-null until loadView handles the answer, which is how loadView
            // tells the personalisation response apart from the others.
            asyncTaskPersonaliseBooking = new AsyncTaskPersonaliseBooking(this, this);
            asyncTaskPersonaliseBooking.execute(personaliseBookingSendDTO);
        }
    }

    @Override
    public void loadView(Object object) {
        // Read before super.loadView runs, so it reflects whether an import request was pending
        // when this response arrived.
        boolean imported = asyncTaskGetBooking != null;
        super.loadView(object);

        // A non-null task marks this response as the personalisation result; any other response
        // goes straight to finishImport, unless it was the import that super.loadView finished.
        if (asyncTaskPersonaliseBooking != null) {
            // A null result means the personalisation failed, and the error is then read from the
            // task itself.
            bookingDTO = (BookingDTO) object;

            if (bookingDTO != null) {
                BookingProcessor.insert(this, bookingDTO);

                listTrajetsDTO = bookingDTO.getTrajets();

                // Tickets are built only when the first journey carries passenger info; each
                // journey in the booking then adds one list, in order, and the last argument is
                // true only for trajetDirection 1.
                if (listTrajetsDTO != null && listTrajetsDTO.size() > 0) {
                    List<InfoBilletDTO> listInfoPassager = listTrajetsDTO.get(0).getInfoPassagers();

                    if (listInfoPassager != null && listInfoPassager.size() > 0) {
                        for (TrajetDTO trajetDTO : bookingDTO.getTrajets()) {
                            listListBillet.add(BilletProcessor.trajetDTOListBillet(trajetDTO, bookingDTO.getNumeroDV(), trajetDTO.getTrajetDirection() == 1));
                        }
                    }
                }
                // Cleared before importDV below, so that import's response reaches loadView
                // through the other branch instead of being cast to a BookingDTO here.
                asyncTaskPersonaliseBooking = null;
                if (reservation != null) {
                    BilletProcessor.deleteBilletsReservation(getApplicationContext(), reservation);
                }
                // listListBillet may be empty here when the booking had no journeys or no
                // passenger info.
                TrajetUtils.saveTrajets(this, bookingDTO, listTrajetsDTO, listListBillet);
            }else{
                // Handle error
                if (asyncTaskPersonaliseBooking.getError() != null && asyncTaskPersonaliseBooking.getError().hasMessage()) {
                    Toast.makeText(this, asyncTaskPersonaliseBooking.getError().getMessage(), Toast.LENGTH_SHORT).show();
                }
                finishImport();
                return;
            }

            // Custom passengers trigger a fresh import by email and record locator; otherwise the
            // summary opens straight away.
            if (reservationSearch.isPassengerCustom()) {
                importDV(new GetBookingSendDTO(reservationSearch.getEmailAssociateDV(), reservationSearch.getRecordLocator()));
            } else {
                finishImport();
            }
        } else if (!imported) {
            finishImport();
        }
    }

    @Override
    protected void finishWithAnimation() {
        // Going back is allowed only while no loading is shown; during a request it just shows a
        // toast and stays on screen.
        if (progressBarView.getVisibility() == View.GONE) {
            Intent intent = new Intent(this, TravelersInfosActivity.class);
            intent.putExtra(TravelersInfosActivity.EXTRA_ID_BOOKING, reservationSearch.getRecordLocator());
            intent.putExtra(TravelersInfosActivity.EXTRA_EMAIL, reservationSearch.getEmailAssociateDV());
            intent.putExtra(TravelersInfosActivity.EXTRA_HAS_NEGATIVE_BALANCE_DUE, hasNegativeBalanceDue);

            intent.putExtra(TravelersInfosActivity.EXTRA_PERIODE_DE_GRACE, -1L);

            // The back transition to the travellers screen starts before the parent's
            // finishWithAnimation runs.
            ActivityAnimationUtils.back(this, intent);

            super.finishWithAnimation();
        } else {
            Toast.makeText(this, "Chargement en cours...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void finishImport() {
        // The extra keys here are literal strings, and balanceDue is 0 unless the intent supplied
        // it; finish() below removes this screen so back does not return to the payment.
        Intent i = new Intent(this, BookingSummaryActivity.class);
        i.putExtra("extra_id_booking", reservationSearch.getRecordLocator());
        i.putExtra("extra_message", "La modification de votre réservation a bien été prise en compte.");
        i.putExtra(EXTRA_HAS_NEGATIVE_BALANCE_DUE, hasNegativeBalanceDue);
        i.putExtra("extra_balance_due", balanceDue);
        i.putExtra("extra_is_aftersale", reservationSearch.isAfterSell());
        i.putExtra("EXTRA_TOKEN", reservationSearch.getSignatureToken());

        ActivityAnimationUtils.start(this, i);
        finish();
    }
}
