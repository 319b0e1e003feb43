/*
 * Chooses which home screen block to show from the stored reservations and the current time in the
 * France time zone. getHome loads every trip and sorts each outward and return leg into in train,
 * boarding, recently arrived or next travel, keeping one leg per category in fields. The block
 * follows the priority in train, then boarding, then arrival, else a plain reservation home; with
 * no reservation, the first-use flag picks between the two empty homes. getCurrentReservation,
 * getMyNextTravel and getReservationCount read that state, so getHome must run first.
 */
package fr.valretro.manager;

import android.content.Context;
import android.util.Log;

import fr.valretro.activity.MainActivity;
import fr.valretro.model.dao.TrajetProcessor;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.Trajet;
import fr.valretro.utility.DateUtils;

import java.util.List;

/**
 * Remplissage de la home : on affiche soit la Home sans resa, soit la nextTravel soit la Home voyage
 */
public class HomeManager {

    public enum HomeBlocks {
        HomeFirstUse,
        HomeNoReservation,
        HomeReservation,
        HomeBoarding,
        HomeInTrain,
        HomeArrival
    }

    /**
     * 48 hours is 172,800,000 ms, which still fits in an int.
     */
    private static final int ARRIVED_TIMER = 48 * 60 * 60 * 1000; // 48 hours timer in milliseconds
    /**
     * Example: a 14:00 departure checked at 12:30 is 90 minutes away, inside the two hour window,
     * so it counts as boarding.
     */
    private static final int WAITING_TRAIN_TIMER = 2 * 60 * 60 * 1000; // 2 hours timer in milliseconds

    public static final String TAG = HomeManager.class.getSimpleName();

    private Context context;
    private List<Reservation> reservations;

    /**
     * Set once per getHome call so every leg is compared with the same instant.
     */
    private long currentDateTime;

    private Trajet trajetInTrain;
    private Trajet trajetBoarding;
    private Trajet trajetArrival;
    private Trajet trajetMyNextTravel;

    private Reservation reservationInTrain;
    private Reservation reservationBoarding;
    private Reservation reservationArrival;
    private Reservation reservationMtNextTravel;

    public HomeManager(Context context) {
        this.context = context;
    }

    public HomeBlocks getHome() {
        currentDateTime = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();

        reservations = TrajetProcessor.getAllTrajetByBooking(context);
        Log.d(TAG, "Nombre de reservation : " + reservations.size());

        HomeBlocks currentHome;

        // With no reservation the pass still runs to clear the legs kept by an earlier call; its
        // result is ignored.
        if (reservations.size() == 0) {
            getReservationHome();
            currentHome = MainActivity.IS_FIRST_USE ? HomeBlocks.HomeFirstUse : HomeBlocks.HomeNoReservation;
        } else {
            currentHome = getReservationHome();
        }

        if (currentHome != null) Log.d(TAG, "Home actuellement affichée : " + currentHome.name());

        return currentHome;
    }

    /**
     * Clears the previous pick, then checks each leg; every check compares against the leg already
     * kept in its category.
     */
    private HomeBlocks getReservationHome() {
        trajetInTrain = null;
        trajetBoarding = null;
        trajetArrival = null;
        trajetMyNextTravel = null;

        reservationInTrain = null;
        reservationBoarding = null;
        reservationArrival = null;
        reservationMtNextTravel = null;

        for (Reservation reservation : reservations) {
            checkReservation(reservation.getAller(), reservation);

            if (reservation.isAllerRetour()) {
                checkReservation(reservation.getRetour(), reservation);
            }
        }

        return reservationInTrain != null ? HomeBlocks.HomeInTrain :
                reservationBoarding != null ? HomeBlocks.HomeBoarding :
                        reservationArrival != null ? HomeBlocks.HomeArrival : HomeBlocks.HomeReservation;
    }

    /**
     * The else-if chain puts a leg in the first matching category only, so a leg in progress is
     * never also taken as the next travel.
     */
    private void checkReservation(Trajet trajet, Reservation reservation) {
        if (isCurrentlyInTrain(trajet)) {
            LogMePlease("isCurrentlyInTrain", trajet, trajetInTrain);
            trajetInTrain = trajet;
            reservationInTrain = reservation;
        } else if (isWaitingTheNextTrain(trajet)) {
            LogMePlease("isWaitingTheNextTrain", trajet, trajetBoarding);
            trajetBoarding = trajet;
            reservationBoarding = reservation;
        } else if (isRecentlyArrived(trajet)) {
            trajetArrival = trajet;
            reservationArrival = reservation;
        } else if (isMyNextTravel(trajet)) {
            LogMePlease("isWaitingTheNextTrain", trajet, trajetMyNextTravel);
            trajetMyNextTravel = trajet;
            reservationMtNextTravel = reservation;
        }
    }

    /**
     * True when now lies between the delayed departure and the delayed arrival, and the leg leaves
     * earlier than the one already kept; 0 means none is kept yet.
     */
    private boolean isCurrentlyInTrain (Trajet trajet) {
        long dateDepart = getDateDepart(trajet);
        long dateArrivee = getDateArrivee(trajet);
        long dateDepartCurrentTrajet = getDateDepart(trajetInTrain);

        return currentDateTime >= dateDepart && currentDateTime <= dateArrivee
                && (dateDepartCurrentTrajet == 0 || (dateDepartCurrentTrajet != 0 && dateDepart < dateDepartCurrentTrajet));
    }

    /**
     * Keeps the leg with the latest delayed arrival among those that arrived at most 48 hours ago.
     */
    private boolean isRecentlyArrived(Trajet trajet) {
        long dateArrivee = getDateArrivee(trajet);
        long dateArriveeCurrentTrajet = getDateArrivee(trajetArrival);

        if (currentDateTime >= dateArrivee && currentDateTime - dateArrivee <= ARRIVED_TIMER
                && (dateArriveeCurrentTrajet == 0 || dateArrivee > dateArriveeCurrentTrajet)) {

            if (trajetArrival != null) {
                Log.d(TAG, "isRecentlyArrived : " +
                        DateUtils.getDate(trajetArrival.getDateArrivee(), "dd/MM/yyyy HH:mm:ss") + " remplacé par " +
                        DateUtils.getDate(trajet.getDateArrivee(), "dd/MM/yyyy HH:mm:ss"));
            } else {
                Log.d(TAG, "isRecentlyArrived : " + DateUtils.getDate(trajet.getDateArrivee(), "dd/MM/yyyy HH:mm:ss"));
            }

            return true;
        }

        return false;
    }

    /**
     * True when the delayed departure is still ahead by at most two hours, keeping the earliest
     * such leg.
     */
    private boolean isWaitingTheNextTrain(Trajet trajet) {
        long dateDepart = getDateDepart(trajet);
        long dateDepartCurrentTrajet = getDateDepart(trajetBoarding);

        return dateDepart > currentDateTime && dateDepart - currentDateTime <= WAITING_TRAIN_TIMER
                && (dateDepartCurrentTrajet == 0 || dateDepart < dateDepartCurrentTrajet);
    }

    /**
     * Any future departure qualifies, and the earliest one wins.
     */
    private boolean isMyNextTravel(Trajet trajet) {
        long dateDepart = getDateDepart(trajet);
        long dateDepartCurrentTrajet = getDateDepart(trajetMyNextTravel);

        return dateDepart > currentDateTime
                && (dateDepartCurrentTrajet == 0 || dateDepart < dateDepartCurrentTrajet);
    }

    private long getDateDepart(Trajet trajet) {
        // The delay is in minutes. Example: a delay of 10 adds 600,000 ms. A null trip gives 0,
        // which callers read as nothing stored yet.
        return trajet != null ? (trajet.getDateDepart() + trajet.getRetard() * 60000L) : 0;
    }

    /**
     * The same delay in minutes shifts the arrival.
     */
    private long getDateArrivee(Trajet trajet) {
        return trajet != null ? (trajet.getDateArrivee() + trajet.getRetard() * 60000L) : 0;
    }

    private void LogMePlease(String title, Trajet trajet, Trajet saveTrajet) {
        String dateFormat = "dd/MM/yyyy HH:mm:ss";

        if (saveTrajet != null) {
            Log.d(TAG, title + " : " +
                    DateUtils.getDate(saveTrajet.getDateDepart(), dateFormat) + " remplacé par " +
                    DateUtils.getDate(trajet.getDateDepart(), dateFormat));
        } else {
            Log.d(TAG, title + " : " + DateUtils.getDate(trajet.getDateDepart(), dateFormat));
        }
    }

    /**
     * Follows the same priority as getReservationHome; null when no leg is in train, boarding or
     * recently arrived.
     */
    public Reservation getCurrentReservation() {
        return reservationInTrain != null ? reservationInTrain :
                reservationBoarding != null ? reservationBoarding :
                        reservationArrival != null ? reservationArrival : null;
    }

    public Reservation getMyNextTravel() {
        return reservationMtNextTravel;
    }

    /**
     * Needs a prior getHome, which loads the list.
     */
    public int getReservationCount() {
        return reservations.size();
    }
}
