/*
 * Chains asynchronous cab server calls for one reservation and reports a single outcome to the
 * activity through CabRequestListener.onRequestsFinish. handleCabRequests picks the first call
 * from the change type and the cab state: an SSR update, a cancellation, a commit, or an immediate
 * finish. A successful cancellation goes on to commit any ordered cabs. A successful commit goes
 * on to an SSR update when the reservation is after-sell. Each branch ends in onRequestsFinish,
 * with false on success and true on any network or business error. The cancellation can retry
 * itself when the server reports a concurrent modification.
 */
package fr.valretro.manager;

import android.app.Activity;

import fr.valretro.enumeration.EnumTravelChangementType;
import fr.valretro.model.entity.Cab;
import fr.valretro.model.entity.CabReservation;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.response.CabCancel;
import fr.valretro.model.response.CabCommit;
import fr.valretro.rest.Api;
import fr.valretro.rest.network.NetworkError;
import fr.valretro.rest.network.NetworkResult;
import fr.valretro.rest.network.ResponseListener;
import fr.valretro.rest.request.CabCommitRequest;
import fr.valretro.rest.request.CancelCabRequest;
import fr.valretro.rest.request.UpdateCabSsrRequest;
import fr.valretro.rest.response.BaseResponse;
import fr.valretro.rest.response.MiddlewareResponse;

import java.util.HashMap;
import java.util.List;

public class AfterSellCabRequestsManager {

    private Activity activity;
    private ReservationSearch reservationSearch;
    private CabReservation cabReservation;
    private CabRequestListener cabRequestListener;
    /**
     * Caps cancellation retries; it works together with attemps, which counts cancel responses for
     * the lifetime of this instance and is never reset.
     */
    private static final int MAX_ATTEMPS = 2;
    private int attemps;

    public AfterSellCabRequestsManager(Activity activity, ReservationSearch reservationSearch) {
        this.reservationSearch = reservationSearch;
        this.activity = activity;
        // The activity must implement CabRequestListener; any other activity makes this cast throw
        // ClassCastException.
        this.cabRequestListener = (CabRequestListener) activity;
        this.attemps = 0;
        this.cabReservation = reservationSearch.getCabReservation();
    }

    public void handleCabRequests() {
        // The branch order matters: with booked cabs, OPTIONS changes and a null change type only
        // update the SSRs, and every other change type cancels the booked cabs first.
        if(reservationSearch.getEnumTravelChangementType() == EnumTravelChangementType.OPTIONS && cabReservation.containsBookedCabs()) {
            executeUpdateCabSsrRequest(cabReservation.getBookedCabs());
        }
        else if(cabReservation.containsBookedCabs() && (reservationSearch.getEnumTravelChangementType() == null)){
            executeUpdateCabSsrRequest(cabReservation.getBookedCabs());
        }
        else if(reservationSearch.getEnumTravelChangementType() != EnumTravelChangementType.OPTIONS && cabReservation.containsBookedCabs()) {
            executeCancelCabReservation();
        }
        else if(cabReservation.hasOrderedCabs()) {
            executeCommitCabRequest();
        }
        else {
            // With nothing booked or ordered there is no call to make, and the run finishes
            // without error.
            cabRequestListener.onRequestsFinish(false);
        }
    }

    private void executeCancelCabReservation() {
        Api api = new Api(activity, reservationSearch.getSignatureToken());
        api.cancelCabReservation(new ResponseListener<MiddlewareResponse<CabCancel>>() {
            @Override
            public void onResponse(NetworkResult<MiddlewareResponse<CabCancel>> result) {
                // The counter is incremented before the retry check, so the call is retried while
                // attemps is at most MAX_ATTEMPS. Trace: the first response makes attemps 1 and
                // retries, the second makes it 2 and retries, and the third makes it 3 and
                // finishes with an error, so there are at most three cancel calls.
                attemps++;
                // The short-circuit skips getValue on a NetworkError; a response with an empty
                // orders list falls through to the error-message check below.
                if(!(result instanceof NetworkError) && result.getValue().getData().getOrders().size() != 0) {
                    StarCabErrorHandler cancelError = new StarCabErrorHandler<>(activity);
                    // An error on any order, on its transaction, or on any of its canceled orders
                    // stops the chain right away with an error.
                    for (CabCancel.Order order : result.getValue().getData().getOrders()) {
                        if (cancelError.somethingWentWrong(order) || cancelError.somethingWentWrong(order.getTransaction())) {
                            cabRequestListener.onRequestsFinish(true);
                            return;
                        }

                        for (CabCancel.CanceledOrder canceledOrder : order.getCanceledOrders()) {
                            if (cancelError.somethingWentWrong(canceledOrder)) {
                                cabRequestListener.onRequestsFinish(true);
                                return;
                            }
                        }
                    }
                    // The cancellation succeeded, so any newly ordered cabs are now committed;
                    // otherwise the run finishes without error.
                    if (cabReservation.hasOrderedCabs()) {
                        executeCommitCabRequest();
                    } else {
                        cabRequestListener.onRequestsFinish(false);
                    }
                }
                else if(!(result instanceof NetworkError) && result.getValue().getData().getErrors() != null && !result.getValue().getData().getErrors().isEmpty()
                        && result.getValue().getData().getErrors().get(0).getMessage().contains("has been modified by another user") && attemps <= MAX_ATTEMPS) {
                    // Concurrent modification on the server side: retry the cancellation
                    executeCancelCabReservation();
                }
                else {
                    // This covers network errors, other server errors, and a
                    // concurrent-modification error once the retry limit is passed.
                    cabRequestListener.onRequestsFinish(true);
                }
            }
        }, new CancelCabRequest(reservationSearch.getRecordLocator(), cabReservation));
    }

    /**
     * Succeeds only when the result is not a network error, the data is non-null and its success
     * flag is true; this is always the last call of a chain.
     */
    private void executeUpdateCabSsrRequest(HashMap<String, Cab> cabs) {
        Api api = new Api(activity, reservationSearch.getSignatureToken());
        api.updateCabSsr(new ResponseListener<MiddlewareResponse<BaseResponse>>() {
            @Override
            public void onResponse(NetworkResult<MiddlewareResponse<BaseResponse>> result) {
                if(!(result instanceof NetworkError) && result.getValue().getData() != null && result.getValue().getData().isSuccess()) {
                    cabRequestListener.onRequestsFinish(false);
                }
                else {
                    cabRequestListener.onRequestsFinish(true);
                }
            }
        }, new UpdateCabSsrRequest().get(reservationSearch.getRecordLocator(), cabs));
    }

    /**
     * Each CabCommit is checked first as a whole and then order by order; the first problem found
     * ends the run with an error, and a null data list is also treated as an error.
     */
    public void executeCommitCabRequest() {
        Api api = new Api(activity, reservationSearch.getSignatureToken());
        api.commitCabReservation(new ResponseListener<MiddlewareResponse<List<CabCommit>>>() {
            @Override
            public void onResponse(NetworkResult<MiddlewareResponse<List<CabCommit>>> result) {
                if(!(result instanceof NetworkError) && result.getValue().getData() != null) {
                    for (CabCommit response : result.getValue().getData()) {
                        StarCabErrorHandler errorHandler = new StarCabErrorHandler<>(activity, response);
                        if (errorHandler.isSomethingWrong()) {
                            cabRequestListener.onRequestsFinish(true);
                            return;
                        }
                        for (CabCommit.Order order : response.getOrders()) {
                            if (errorHandler.somethingWentWrong(order)) {
                                cabRequestListener.onRequestsFinish(true);
                                return;
                            }
                        }
                    }
                    // After-sell reservations then push the SSRs for all cabs (getCabs), not only
                    // the booked ones.
                    if (reservationSearch.isAfterSell()) {
                        executeUpdateCabSsrRequest(cabReservation.getCabs());
                    }
                    else {
                        cabRequestListener.onRequestsFinish(false);
                    }
                } else {
                    cabRequestListener.onRequestsFinish(true);
                }
            }
        }, new CabCommitRequest(cabReservation));
    }

    /**
     * Implemented by the activity passed to the constructor; it is called once for each completed
     * chain, with error true on any failure.
     */
    public interface CabRequestListener {
        void onRequestsFinish(boolean error);
    }
}
