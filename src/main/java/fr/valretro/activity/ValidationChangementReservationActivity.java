/*
 * Closes out a change to an existing reservation once the user has chosen options, branching on
 * the balance due from the incoming ReservationSearch plus any cab amounts. A negative balance
 * first requests a credit shell, a zero balance commits the reservation, and a positive balance
 * hands off to PaymentAfterSellActivity. The credit-shell, commit and booking answers arrive in
 * loadView, which tells the pending request apart by which task field is still non-null and by the
 * current balanceDue. When cabs are involved, AfterSellCabRequestsManager runs after the commit
 * and reports back through onRequestsFinish. The negative and zero paths end in logOutAndImport,
 * which may reload the booking before finishImport opens the booking summary.
 */
package fr.valretro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.activity.generic.AbstractRecoveryBookingActivity;
import fr.valretro.block.ReservationProgressBlock;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.manager.AfterSellCabRequestsManager;
import fr.valretro.model.dao.AccountProcessor;
import fr.valretro.model.dao.BookingProcessor;
import fr.valretro.model.dto.BookingSumDTO;
import fr.valretro.model.dto.CommitReservationDTO;
import fr.valretro.model.dto.CommitReservationSendDTO;
import fr.valretro.model.dto.GenerateCreditShellDTO;
import fr.valretro.model.dto.GenerateCreditShellSendDTO;
import fr.valretro.model.dto.GetBookingSendDTO;
import fr.valretro.model.entity.Account;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.rest.asynctask.AsyncTaskCommitReservation;
import fr.valretro.rest.asynctask.AsyncTaskGenerateCreditShell;
import fr.valretro.rest.asynctask.AsyncTaskLogOut;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.CabHelper;
import fr.valretro.utility.DialogUtils;

public class ValidationChangementReservationActivity extends AbstractRecoveryBookingActivity implements ListenerContentWebService, AfterSellCabRequestsManager.CabRequestListener {

    /**
     * Intent extra key under which the serialized ReservationSearch is read here and passed on to
     * PaymentAfterSellActivity and ChangeOptionsActivity.
     */
    public static final String EXTRA_RESERVATION_SEARCH = "extra_reservation_search";

    private ReservationSearch reservationSearch;

    /**
     * Guard so finishImport opens the booking summary and finishes at most once, even if it is
     * reached again.
     */
    private boolean firstCall = true;

    /**
     * Amount still owed for the change. It starts as the search's balance plus cab amounts and is
     * replaced by the booking sum from the credit-shell or commit answer. Its sign picks the
     * branch in onCreate, loadView and onRequestsFinish.
     */
    private double balanceDue;

    /**
     * Non-null only while a commit request is pending; loadView uses this to recognise the commit
     * answer, and onCommitReservationResponse resets it.
     */
    private AsyncTaskCommitReservation asyncTaskCommitReservation;
    /**
     * Last commit answer, kept so onAyncTaskCommitReservationResponse can read the new balance
     * once the cab requests have finished.
     */
    private CommitReservationDTO commitReservationDTO;

    /**
     * Non-null only while a credit-shell request is pending; loadView clears it once its answer is
     * handled.
     */
    private AsyncTaskGenerateCreditShell asyncTaskGenerateCreditShell;

    /**
     * Created only when a committed reservation has cabs; its presence makes finishImport add the
     * cab error extra.
     */
    private AfterSellCabRequestsManager afterSellCabRequestsManager;

    /**
     * Set from onRequestsFinish and forwarded to the summary screen.
     */
    private boolean isIdcabOnError = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validation_changement_reservation);

        setupActionBar("MES OPTIONS");

        new ReservationProgressBlock(this, (LinearLayout) findViewById(R.id.linearLayoutReservationProgress)).init(80);

        // The progress bar is built here rather than waiting for onStart, so it can be shown at
        // once while the first request runs.
        initProgressBar();
        progressBarView.setVisibility(View.VISIBLE);

        // Requires the launching intent to carry EXTRA_RESERVATION_SEARCH.
        reservationSearch = (ReservationSearch) getIntent().getExtras().getSerializable(EXTRA_RESERVATION_SEARCH);
        balanceDue = reservationSearch.getBalanceDue();

        if(reservationSearch.getCabReservation() != null) {
            CabHelper cabHelper = new CabHelper();
            // Adds the cab amounts and rounds to two decimals, so the exact comparisons with zero
            // below see a cent-level value. For example, -30.0 + 12.344 gives -17.656; times 100
            // that is -1765.6, which rounds to -1766, so balanceDue becomes -17.66.
            balanceDue = Math.round((balanceDue + cabHelper.getCabsAmount(reservationSearch.getCabReservation().getCabs())) * 100.0) / 100.0;
        }

        if(balanceDue < 0) {
            // Negative balance: generate a credit shell first
            String navitaireCustomerNumber = null;
            // With no stored account, the customer number stays null and is sent as null.
            Account account = AccountProcessor.get(this);

            if(account != null) {
                navitaireCustomerNumber = account.getNavitaireCustomerNumber();
            }

            GenerateCreditShellSendDTO generateCreditShellSendDTO = new GenerateCreditShellSendDTO(
                    reservationSearch.getRecordLocator(),
                    balanceDue,
                    navitaireCustomerNumber);

            // Passing this twice makes the activity both the context and the listener, so the
            // answer arrives in loadView.
            asyncTaskGenerateCreditShell = new AsyncTaskGenerateCreditShell(this, this, reservationSearch.getSignatureToken());
            asyncTaskGenerateCreditShell.execute(generateCreditShellSendDTO);
        } else
        if(balanceDue == 0) {
            executeCommitReservationRequest();
        } else
        if(balanceDue > 0) {
            // Positive balance: go to payment
            Intent intentFinishSellPayment = new Intent(this, PaymentAfterSellActivity.class);
            intentFinishSellPayment.putExtra(ValidationChangementReservationActivity.EXTRA_RESERVATION_SEARCH, reservationSearch);
            ActivityAnimationUtils.start(this, intentFinishSellPayment);
            // Closing this screen lets the payment screen take over the flow, so going back from
            // payment does not return here.
            finish();
        }

    }

    @Override
    public void loadView(Object response) {
        // The parent first handles a pending booking import, calling finishImport. The branches
        // below then act on whichever request of this class is still marked pending.
        super.loadView(response);

        if(balanceDue < 0) {
            // With cabs, the credit-shell answer triggers a commit while balanceDue may stay
            // negative, so the commit answer also lands in this branch.
            if(asyncTaskCommitReservation != null && reservationSearch.getCabReservation() != null) {
                onCommitReservationResponse(response);
            } else
            if (asyncTaskGenerateCreditShell != null) {
                GenerateCreditShellDTO generateCreditShellDTO = (GenerateCreditShellDTO) response;

                if(generateCreditShellDTO != null) {
                    BookingSumDTO bookingSumDTO = generateCreditShellDTO.getBookingSum();
                    // Replaces the balance with the server's figure. If it is no longer negative,
                    // later answers are routed by the zero or positive branches.
                    balanceDue = bookingSumDTO.getBalanceDue();

                    // Without cabs there is nothing left to commit on this path, so the flow goes
                    // straight to logout and import.
                    if(reservationSearch.getCabReservation() != null) {
                        executeCommitReservationRequest();
                    } else {
                        logOutAndImport();
                    }

                } else {
                    // A null answer shows the task's error; dismissing the dialog leaves through
                    // finishWithAnimation.
                    DialogUtils.showDialogErrorCustomListener(this, asyncTaskGenerateCreditShell.getError(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWithAnimation();
                        }
                    });
                }

                // Cleared after handling, so a later answer isn't taken for a credit-shell
                // response.
                asyncTaskGenerateCreditShell = null;
            }
        } else
        if(balanceDue == 0) {
            if(asyncTaskCommitReservation != null) {
                onCommitReservationResponse(response);
            }
        } else {
            new AsyncTaskLogOut(this, reservationSearch.getSignatureToken()).execute();

            Intent intentFinishSellPayment = new Intent(this, PaymentAfterSellActivity.class);
            intentFinishSellPayment.putExtra(ValidationChangementReservationActivity.EXTRA_RESERVATION_SEARCH, reservationSearch);
            ActivityAnimationUtils.start(this, intentFinishSellPayment);
            finish();
        }

    }

    /**
     * Ends the session with the signature token. For a custom passenger, it then reloads the
     * booking by associated email and record locator, and finishImport follows once the parent's
     * loadView gets that answer. Otherwise it calls finishImport directly.
     */
    private void logOutAndImport() {
        new AsyncTaskLogOut(this, reservationSearch.getSignatureToken()).execute();

        if (reservationSearch.isPassengerCustom()) {
            GetBookingSendDTO getBookingSendDTO = new GetBookingSendDTO(reservationSearch.getEmailAssociateDV(), reservationSearch.getRecordLocator());
            importDV(getBookingSendDTO);
        } else {
            finishImport();
        }
    }

    @Override
    protected void showDialogError(ErrorEntity error) {
        progressBarView.setVisibility(View.GONE);
        DialogUtils.showDialogError(this, error);
    }

    @Override
    protected void finishImport() {

        if(firstCall) {
            firstCall = false;
            Intent intentBookingSummary = new Intent(this, BookingSummaryActivity.class);
            intentBookingSummary.putExtra("extra_id_booking", reservationSearch.getRecordLocator());
            intentBookingSummary.putExtra("extra_message", "Félicitations, votre achat a bien été enregistré.");

            // The negative flag and the amount reflect balanceDue after any update from the server
            // answers.
            intentBookingSummary.putExtra("extra_has_negative_balance_due", (balanceDue < 0));
            intentBookingSummary.putExtra("extra_balance_due", balanceDue);

            intentBookingSummary.putExtra("extra_is_aftersale", reservationSearch.isAfterSell());
            intentBookingSummary.putExtra("EXTRA_TOKEN", reservationSearch.getSignatureToken());

            // Only added when cab requests were run, so the extra is absent rather than false when
            // there were no cabs.
            if (afterSellCabRequestsManager != null) {
                intentBookingSummary.putExtra("EXTRA_CAB_IS_ON_ERROR", isIdcabOnError);
            }

            // The change type is sent only for a plain change, one that is neither after-sale nor
            // upsell.
            if (!reservationSearch.isAfterSell() && !reservationSearch.isUpsell() && reservationSearch.getEnumTravelChangementType() != null) {
                intentBookingSummary.putExtra("extra_enum_Travel_changement_type", reservationSearch.getEnumTravelChangementType().getValue());
            }

            ActivityAnimationUtils.start(this, intentBookingSummary);

            finish();
        }
    }

    @Override
    protected void finishWithAnimation() {
        // super finishes with the slide transition. Then, unless this is an upsell,
        // ChangeOptionsActivity is reopened with the stored booking's total cost as its initial
        // price.
        super.finishWithAnimation();
        if (!reservationSearch.isUpsell()) {
            Intent intentDetailRecord = new Intent(this, ChangeOptionsActivity.class);
            intentDetailRecord.putExtra(EXTRA_RESERVATION_SEARCH, reservationSearch);
            // Expects BookingProcessor to hold a booking with a booking sum for this record
            // locator.
            intentDetailRecord.putExtra("extra_init_price", BookingProcessor.get(this, reservationSearch.getRecordLocator()).getBookingSum().getTotalCost());
            ActivityAnimationUtils.back(this, intentDetailRecord);
        }
    }

    /**
     * If a commit answer is held, its balance replaces balanceDue; logout and import follow in
     * every case.
     */
    private void onAyncTaskCommitReservationResponse() {
        if(commitReservationDTO != null) {
            BookingSumDTO bookingSumDTO = commitReservationDTO.getBookingSum();
            balanceDue = bookingSumDTO.getBalanceDue();
        }

        logOutAndImport();
    }

    /**
     * A null answer shows the task's error and leaves when the dialog is dismissed. A non-null
     * answer either starts the cab requests, whose end is reported to onRequestsFinish, or
     * continues to logout and import.
     */
    private void onCommitReservationResponse(Object response) {
        commitReservationDTO = (CommitReservationDTO) response;

        if(commitReservationDTO != null) {
            if(reservationSearch.getCabReservation() != null) {
                afterSellCabRequestsManager = new AfterSellCabRequestsManager(this, reservationSearch);
                afterSellCabRequestsManager.handleCabRequests();
            } else {
                onAyncTaskCommitReservationResponse();
            }
        } else {
            DialogUtils.showDialogErrorCustomListener(this, asyncTaskCommitReservation.getError(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishWithAnimation();
                }
            });
        }

        // Cleared in every case, so loadView won't route later answers here.
        asyncTaskCommitReservation = null;
    }

    private void executeCommitReservationRequest() {
        String navitaireCustomerNumber = null;
        Account account = AccountProcessor.get(this);

        if(account != null) {
            navitaireCustomerNumber = account.getNavitaireCustomerNumber();
        }

        CommitReservationSendDTO commitReservationSendDTO = new CommitReservationSendDTO(reservationSearch.getRecordLocator(), navitaireCustomerNumber);

        // Mail sending is turned off when the cab reservation has ordered or booked cabs;
        // otherwise the DTO's own default applies.
        if(reservationSearch.getCabReservation() != null &&
                (reservationSearch.getCabReservation().hasOrderedCabs() || reservationSearch.getCabReservation().containsBookedCabs())) {
            commitReservationSendDTO.setSendMail(false);
        }


        // Kept in the field so loadView can recognise the commit answer.
        asyncTaskCommitReservation = new AsyncTaskCommitReservation(this, this, reservationSearch.getSignatureToken());
        asyncTaskCommitReservation.execute(commitReservationSendDTO);
    }

    @Override
    public void onRequestsFinish(boolean withError) {
        isIdcabOnError = withError;

        if(balanceDue == 0) {
            onAyncTaskCommitReservationResponse();
        } else if(balanceDue < 0) {
            logOutAndImport();
        }
    }
}
