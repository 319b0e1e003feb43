/*
 * Checks a cab availability response and copies its course details (distance, course id, price,
 * carrier) into the matching cabs of a CabOption. It then stores that option's cab reservation,
 * tagged with the record locator, on the ReservationSearch. Only the first order of the response
 * is read. The activity-only constructor leaves cabAvailability null. With that constructor,
 * isCabAvailabilityValid shows an error dialog and returns false, and setReservationSearch would
 * throw on the null response.
 */
package fr.valretro.manager;

import android.app.Activity;

import fr.valretro.R;
import fr.valretro.enumeration.EnumDirection;
import fr.valretro.model.entity.ErrorEntity;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.model.response.CabAvailability;
import fr.valretro.model.response.CabCourse;
import fr.valretro.utility.DialogUtils;

public class CabAvailabilityResponseHandler {

    private Activity activity;
    private CabAvailability cabAvailability;

    public CabAvailabilityResponseHandler(Activity activity, CabAvailability cabAvailability) {
        this.activity = activity;
        this.cabAvailability = cabAvailability;
    }

    public CabAvailabilityResponseHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * A missing response or orders list shows a generic error dialog. Otherwise each check is
     * delegated to StarCabErrorHandler, which is expected to report problems itself.
     */
    public boolean isCabAvailabilityValid() {
        if(cabAvailability == null || cabAvailability.getOrders() == null) {
            DialogUtils.showDialogError(activity, new ErrorEntity(activity, R.string.error, R.string.error_occured));
            return false;
        }
        else {
            CabAvailability.Order order = cabAvailability.getOrders().get(0);
            StarCabErrorHandler cabErrorHandler = new StarCabErrorHandler<>(activity);
            if(cabErrorHandler.somethingWentWrong(order)) {
                return false;
            }
            // A leg passes when it is absent, or when neither the leg nor its X_GARE and GARE_X
            // courses report a problem. Both the aller and retour legs must pass for the response
            // to be valid.
            if(order.getAller() == null || (!cabErrorHandler.somethingWentWrong(order.getAller()) && !cabErrorHandler.somethingWentWrong(order.getAller().getCourse("X_GARE")) && !cabErrorHandler.somethingWentWrong(order.getAller().getCourse("GARE_X")))) {
                if(order.getRetour() == null || (!cabErrorHandler.somethingWentWrong(order.getRetour()) && !cabErrorHandler.somethingWentWrong(order.getRetour().getCourse("X_GARE")) && !cabErrorHandler.somethingWentWrong(order.getRetour().getCourse("GARE_X")))) {
                    return true;
                }
                else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
    }

    public void setReservationSearch(ReservationSearch reservationSearch, CabOption cabOption) {
        // Reads the first order without null checks, so it relies on the response already being
        // valid.
        CabAvailability.Order order = cabAvailability.getOrders().get(0);
        if(order.getAller() != null) {
            // When no GO cabs are ordered, the aller courses fill the RETURN cabs. If a retour leg
            // also exists, the block below then overwrites those same RETURN cabs.
            if(cabOption.getOrderedCabCount(EnumDirection.GO) == 0) {
                setCabReservationAvailability(order.getAller(), cabOption, EnumDirection.RETURN, "X_GARE");
                setCabReservationAvailability(order.getAller(), cabOption, EnumDirection.RETURN, "GARE_X");
            }
            else {
                setCabReservationAvailability(order.getAller(), cabOption, EnumDirection.GO, "X_GARE");
                setCabReservationAvailability(order.getAller(), cabOption, EnumDirection.GO, "GARE_X");
            }

        }
        if(order.getRetour() != null) {
            setCabReservationAvailability(order.getRetour(), cabOption, EnumDirection.RETURN, "X_GARE");
            setCabReservationAvailability(order.getRetour(), cabOption, EnumDirection.RETURN, "GARE_X");
        }
        // The record locator is copied onto the cab reservation before it is attached, so the
        // reservation search holds a tagged reservation.
        cabOption.getCabReservation().setNumDv(reservationSearch.getRecordLocator());
        reservationSearch.setCabReservation(cabOption.getCabReservation());
    }

    /**
     * A missing leg or course is skipped silently, which leaves that cab's earlier distance, id,
     * price and carrier unchanged.
     */
    private void setCabReservationAvailability(CabAvailability.OrderDetails orderDetails, CabOption cabOption, EnumDirection direction, String way) {
        if(orderDetails != null) {
            CabCourse course = orderDetails.getCourse(way);
            if(course != null) {
                cabOption.getCab(direction, way)
                        .setDistance(course.getDistance())
                        .setCourseId(course.getIdCourse())
                        .setPrice(course.getMontant())
                        .setTransporteur(course.getTransporteur());
            }
        }
    }
}
