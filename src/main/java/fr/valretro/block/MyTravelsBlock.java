/*
 * Lists saved reservations as MyTravelsComponent rows and offers an after-sale seat map. init
 * sorts reservations by outbound departure, deletes the stored trips of those whose arrival plus
 * delay is more than two days past, and hides the whole block when none remain. openSeatMap shows
 * the progress bar and starts an anonymous log-on task, which answers through loadView. loadView
 * reloads the reservation for idBooking and opens the seat map activity with its seat placements,
 * so setIdBooking must be called before openSeatMap.
 */
package fr.valretro.block;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import fr.valretro.R;
import fr.valretro.block.generic.GenericBlock;
import fr.valretro.listener.ListenerContentWebService;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.rest.asynctask.AsyncTaskLogOnAnonymous;
import fr.valretro.utility.ActivityUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.utility.DialogUtils;
import fr.valretro.utility.TrajetUtils;
import fr.valretro.view.ProgressBarView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Affichage des voyages enregistrés.
 * 
 */
public class MyTravelsBlock extends GenericBlock implements ListenerContentWebService {

    /**
     * Activity associée.
     */
    private Activity activity;

    /**
     * ProgressBar.
     */
    private ProgressBarView progressBarView;

    /**
     * LogOnAnonymous async task.
     */
    private AsyncTaskLogOnAnonymous asyncTaskLogOnAnonymous;

    /**
     * Id Booking.
     */
    private String idBooking;

    /**
     * Constructeur.
     * 
     * @param activity Activity
     * @param layoutParent Layout Parent
     * @param progressBarView progress
     */
    public MyTravelsBlock(final Activity activity, final LinearLayout layoutParent,
                          final ProgressBarView progressBarView) {
        super(activity, layoutParent, R.layout.layout_block_my_travels);

        this.activity = activity;
        this.progressBarView = progressBarView;

        addBlockInParentLayout();
    }

    /**
     * Set the id booking.
     * 
     * @param idBooking id Booking
     */
    public void setIdBooking(final String idBooking) {
        this.idBooking = idBooking;
    }

    /**
     * Init du block MyTravels.
     * 
     * @param data les voyages enregistrés
     */
    @Override
    public void init(final Object data) {
        // Unchecked cast of the incoming data; a null list hides the main layout rather than
        // showing an empty block.
        @SuppressWarnings("unchecked")
        List<Reservation> listBooking = (List<Reservation>) data;

        if (listBooking == null) {
            findViewById(R.id.linearLayoutBlockMyTravelsMain).setVisibility(View.GONE);
        } else {
            LinearLayout linearLayoutBlockMyTravels = (LinearLayout) findViewById(R.id.linearLayoutBlockMyTravels);

            // Sorts by outbound departure, earliest first, with reservations lacking an outbound
            // leg at the end: two missing legs compare as 0, and a missing one on the left gives
            // 1. For example, departures 200 and 100 give 1, so the 100 one comes first; if only
            // the right one lacks a leg, retour stays -1.
            Collections.sort(listBooking, new Comparator<Reservation>() {
                @Override
                public int compare(final Reservation lhs, final Reservation rhs) {
                    int retour = -1;
                    if (lhs.getAller() == null) {
                        return rhs.getAller() == null ? 0 : 1;
                    }
                    if (rhs.getAller() != null) {
                        if (lhs.getAller().getDateDepart() > rhs.getAller().getDateDepart()) {
                            retour = 1;
                        } else if (lhs.getAller().getDateDepart() == rhs.getAller().getDateDepart()) {
                            retour = 0;
                        }
                    }

                    return retour;
                }
            });

            boolean noDisplay = true;

            for (Reservation reservation : listBooking) {
                long fromDate = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
                // The cutoff is recomputed for each reservation as now in French time minus 48
                // hours. A one-way trip is judged by its outbound arrival, a round trip by its
                // return arrival, and the delay in minutes is added via 60000 ms. An arrival 10
                // minutes before the cutoff with a 15-minute delay ends 5 minutes after it, so it
                // is kept.
                fromDate -= 172800000;
                // On supprime les réservations dont la date d'arrivée est
                // antérieure à 2 jours. One without an outbound trajet is kept and shown.
                if (!reservation.isAllerRetour() && reservation.getAller() != null
                        && reservation.getAller().getDateArrivee() + reservation.getAller().getRetard() * 60000L < fromDate
                        || reservation.isAllerRetour()
                        && reservation.getRetour().getDateArrivee() + reservation.getRetour().getRetard() * 60000L < fromDate) {
                    // Expired reservations are removed from storage as well as left out of the
                    // display, keyed by the outbound leg's booking id.
                    TrajetProcessor.deleteAllTrajetForIdBooking(context, reservation.getAller().getIdBooking());
                } else {
                    // Each kept reservation gets its own row, added to the container before
                    // addInfos fills it.
                    MyTravelsComponent myTravelsComponent = new MyTravelsComponent(activity, this);
                    linearLayoutBlockMyTravels.addView(myTravelsComponent);
                    myTravelsComponent.addInfos(reservation);

                    noDisplay = false;
                }
            }

            // Reached when the list was empty or every reservation had expired.
            if (noDisplay) {
                findViewById(R.id.linearLayoutBlockMyTravelsMain).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Log on anonymous to open seat map activity.
     */
    public void openSeatMap() {
        progressBarView.setVisibility(View.VISIBLE);
        // A new task is created for each call and kept in the field, which loadView checks before
        // acting on a callback.
        asyncTaskLogOnAnonymous = new AsyncTaskLogOnAnonymous(context, this);
        asyncTaskLogOnAnonymous.execute();
    }

    /**
     * Fill the view with seat map information.
     * 
     * @param data signature Token
     */
    @Override
    public void loadView(final Object data) {
        // Only a pending task is answered; the field is cleared at the end, so a repeated callback
        // for the same task is ignored.
        if (asyncTaskLogOnAnonymous != null) {
            String signatureToken = (String) data;
            // A null token means the anonymous log-on failed, so the task's error is shown instead
            // of opening the seat map.
            if (signatureToken != null) {
                progressBarView.setVisibility(View.GONE);

                // The reservation is rebuilt from idBooking rather than taken from a row, which is
                // why setIdBooking has to come first.
                Reservation reservation = new Reservation(activity, idBooking);
                ReservationSearch reservationSearch = new ReservationSearch(reservation);

                // Indique que cette recherche est après vente.
                reservationSearch.setAfterSell(true);

                // Set signature token.
                reservationSearch.setSignatureToken(signatureToken);
                reservationSearch.setListSeatPlacementGo(TrajetUtils.getSeatPlacements(reservation.getAller()));
                // Return seat placements are only set when the reservation has a return leg.
                if (reservation.hasRetour()) {
                    reservationSearch.setListSeatPlacementReturn(TrajetUtils.getSeatPlacements(reservation.getRetour()));
                }

                ActivityUtils.openSeatMapActivity(activity, reservationSearch);
            } else {
                progressBarView.setVisibility(View.GONE);
                DialogUtils.showDialogError(context, asyncTaskLogOnAnonymous.getError());
            }
            asyncTaskLogOnAnonymous = null;
        }
    }
}
