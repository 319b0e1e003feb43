package fr.valretro.block.generic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import fr.valretro.activity.MyMBilletsActivity;
import fr.valretro.activity.MyReservationActivity;
import fr.valretro.activity.PaymentAfterSellBalanceDueActivity;
import fr.valretro.activity.TravelersInfosActivity;
import fr.valretro.enumeration.EnumMessageToDisplayType;
import fr.valretro.model.entity.Booking;
import fr.valretro.model.entity.MessageToDisplay;
import fr.valretro.model.entity.Reservation;
import fr.valretro.model.entity.ReservationSearch;
import fr.valretro.utility.ActivityAnimationUtils;
import fr.valretro.utility.DateUtils;
import fr.valretro.view.ProgressBarView;

/**
 * Classe generic d' un block de sous granulation.
 */
public abstract class GenericBlock {

    /**
     * Used to inflate the block and to build intents. When it is null, addBlockInParentLayout adds
     * nothing and layoutMain stays null.
     */
    protected Context context;
    /**
     * Layout parent où sont ajoutés les blocks.
     */
    private LinearLayout layoutParent;
    /**
     * Layout principal/racine de ce block.
     */
    private LinearLayout layoutMain;
    /**
     * Identifiant du layout principal/racine de ce block.
     */
    private int idLayoutMain;

    /**
     * Constructeur par défaut.
     * @param context La valeur du contexte.
     * @param parent Le layout parent.
     * @param idLayoutMain l'identifiant du layout block.
     */
    public GenericBlock(Context context, LinearLayout parent, int idLayoutMain) {
        this.context = context;
        this.layoutParent = parent;
        this.idLayoutMain = idLayoutMain;
    }

    /**
     * Ajout du block dans le layout parent.
     */
    public void addBlockInParentLayout() {
        // Reset first so a null context leaves no earlier view behind. Each call inflates a fresh
        // view and adds it, so calling this twice adds the block twice.
        layoutMain = null;
        // The root of idLayoutMain must be a LinearLayout, or the cast throws ClassCastException.
        // It is inflated with a null root and only gets a parent through addView below.
        if (context != null) {
            // inflation de la vue du block à partir de son layout.
            layoutMain = (LinearLayout) LayoutInflater.from(context).inflate(idLayoutMain, null);
        }
        if (layoutMain != null) {
            layoutParent.addView(layoutMain);
        }
    }

    /**
     * Retoune la vue corresence à l'identifiant de cette composant graphique.
     * @param id Identifiant de la view a partir de layout principal/racine de ce block.
     * @return La view trouvé, null sinon..
     */
    protected View findViewById(final int id) {
        // Usable only after addBlockInParentLayout has set layoutMain. Before that, or when the
        // context was null, this throws NullPointerException.
        return layoutMain.findViewById(id);
    }

    /**
     * Retourne le prarent du layout block.
     * @return LinearLayout
     */
    public LinearLayout getLayoutParent() {
        return layoutParent;
    }

    /**
     * Retourne le layout principal/racine de ce block.
     * @return LinearLayout
     */
    public LinearLayout getLayoutMain() {
        return layoutMain;
    }

    /**
     * Ouvre l'écran des informations des voyageurs
     * @param from l'activité de l'écran depuis lequel la méthode est appelée
     * @param progressBarView la vue animée de chargement
     * @param booking Le booking à afficher
     * @param reservation La reservation à afficher
     */
    public void openTravelersInfosActivity(final Activity from, final ProgressBarView progressBarView, final Booking booking, final Reservation reservation) {
        // The loader is hidden before any dialog or screen appears. tryToOpenMBilletActivity
        // passes null here.
        if (progressBarView != null) {
            progressBarView.setVisibility(View.GONE);
        }
        long dateNow = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
        // The grace period end is held in seconds and scaled to milliseconds to compare with the
        // clock, e.g. 90 becomes 90000. The long literal keeps the product in long arithmetic.
        long endDateGracePeriod = booking.getDateFinPeriodeGrace() * 1000L;
        EnumMessageToDisplayType messageToDisplayType = EnumMessageToDisplayType.PERSONNALISATION;
        // The free personalisation message is chosen while travellers are not all personalised or
        // the grace period has not ended. Only a fully personalised booking past its grace period
        // gets PERSONNALISATION.
        if (!reservation.isFullyPersonalised() || endDateGracePeriod > dateNow) {
            messageToDisplayType = EnumMessageToDisplayType.PERSONNALISATION_GRATUITE;
        }
        MessageToDisplay messageToDisplay = booking.getMessageToDisplays(context, messageToDisplayType, 0);
        if (messageToDisplay != null) {
            // With a message, the screen opens only from the dialog's click listener. Without one
            // it opens at once, so both branches must put the same extras.
            messageToDisplay.display(context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                        Intent nextActivity = new Intent(context, TravelersInfosActivity.class);
                        nextActivity.putExtra(TravelersInfosActivity.EXTRA_ID_BOOKING, booking.getNumeroDV());
                        nextActivity.putExtra(TravelersInfosActivity.EXTRA_PERIODE_DE_GRACE, booking.getDateFinPeriodeGrace());
                        nextActivity.putExtra(TravelersInfosActivity.EXTRA_HAS_NEGATIVE_BALANCE_DUE, booking.getHasNegativeBalance());
                       // The email comes from the outbound leg only, so getAller() must not be
                       // null.
                       nextActivity.putExtra(TravelersInfosActivity.EXTRA_EMAIL, reservation.getAller().getEmail());
                        ActivityAnimationUtils.start(from, nextActivity);
                }
            });
        } else {
            Intent nextActivity = new Intent(context, TravelersInfosActivity.class);
            nextActivity.putExtra(TravelersInfosActivity.EXTRA_ID_BOOKING, booking.getNumeroDV());
            nextActivity.putExtra(TravelersInfosActivity.EXTRA_PERIODE_DE_GRACE, booking.getDateFinPeriodeGrace());
            nextActivity.putExtra(TravelersInfosActivity.EXTRA_HAS_NEGATIVE_BALANCE_DUE, booking.getHasNegativeBalance());
            nextActivity.putExtra(TravelersInfosActivity.EXTRA_EMAIL, reservation.getAller().getEmail());
            ActivityAnimationUtils.start(from, nextActivity);
        }
    }

    /**
     * Ouvre l'écran de Paiement après vente
     * @param activity l'activité de l'écran depuis lequel la méthode est appelée
     * @param booking Le booking à afficher
     * @param reservation La reservation à afficher
     */
    public void openPaymentAfterSellActivity(final Activity activity, final Booking booking, final Reservation reservation) {
        Intent nextActivity = new Intent(context, PaymentAfterSellBalanceDueActivity.class);
        ReservationSearch reservationSearch = new ReservationSearch(true, null, null, null, null, 0, 0, 0, 0, 0,0);
        reservationSearch.setRoundTrip(reservation.isAllerRetour());
        reservationSearch.setAfterSell(true);
        reservationSearch.setRecordLocator(booking.getNumeroDV());
        reservationSearch.setEmailAssociateDV(reservation.getAller().getEmail());
        // The amount to pay is the booking's balance due, so getBookingSum() must not be null.
        reservationSearch.setBalanceDue(booking.getBookingSum().getBalanceDue());
        reservationSearch.setBaaGo(reservation.getAller().getDateBAA());
        // getRetour() is read only for a round trip.
        if (reservation.isAllerRetour()) {
            reservationSearch.setBaaReturn(reservation.getRetour().getDateBAA());
        }
        // This key must match the one the payment screen reads. putExtra takes the object only as
        // Serializable or Parcelable.
        nextActivity.putExtra("extra_reservation_search", reservationSearch);
        ActivityAnimationUtils.start(activity, nextActivity);
    }

    /**
     * Ouvre l'écran des informations Mes M'billets.
     * @param activity l'activité depuis lesquel la méthode est appelée.
     * @param idBooking l'identifiant du booking à afficher.
     */
    public void openMBilletActivity(Activity activity, String idBooking) {
        Intent nextActivity = new Intent(activity, MyMBilletsActivity.class);
        // The key literal must match what the target screen reads. openMyReservationActivity uses
        // the same key.
        nextActivity.putExtra("extra_id_booking", idBooking);
        ActivityAnimationUtils.start(activity, nextActivity);
    }

    /**
     * Ouvre l'écran des informations Mes Reservations.
     * @param activity l'activité depuis lesquel la méthode est appelée.
     * @param idBooking l'identifiant du booking à afficher.
     */
    private void openMyReservationActivity(Activity activity, String idBooking) {
        Intent nextActivity = new Intent(activity, MyReservationActivity.class);
        nextActivity.putExtra("extra_id_booking", idBooking);
        ActivityAnimationUtils.start(activity, nextActivity);
    }

    /**
     * Essai d'ouverture d'ecran Mes M'billets.
     * @param activity l'activité depuis lesquel la méthode est appelée.
     * @param booking le booking à afficher.
     * @param reservation La reservation à afficher.
     */
    public void tryToOpenMBilletActivity(Activity activity, final Booking booking, final Reservation reservation) {
        // Final copy so the anonymous listeners below can capture the activity.
        final Activity currentActivity = activity;
        long currentDate = DateUtils.getCurrentDate(DateUtils.TIME_ZONE_FRANCE).getTimeInMillis();
        long baaGo = reservation.getAller().getDateBAA();
        // The checks run in order. A negative balance wins over everything, then an upcoming
        // outbound departure that is not fully personalised, otherwise the m-billet screen. The
        // same MBILLET message is used whatever branch runs.
        MessageToDisplay messageToDisplay = booking.getMessageToDisplays(activity, EnumMessageToDisplayType.MBILLET, 1);
        // Si le solde est en negatif
        if (booking.getHasNegativeBalance()) {
            if (messageToDisplay != null) {
                // Shown as non-blocking and cancellable. The payment screen then opens only from
                // the dialog's click listener.
                messageToDisplay.setBloquant(false);
                messageToDisplay.displayCancellable(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openPaymentAfterSellActivity(currentActivity, booking, reservation);
                    }
                });
            } else {
                openPaymentAfterSellActivity(currentActivity, booking, reservation);
            }
        }
        // Si solde positif, depart aller a venir, et resa non personnalisée
        else if ((baaGo > currentDate) && (!reservation.isFullyPersonalised())) {
            // A departure time equal to the current time is not upcoming, so it falls to the last
            // branch.
            if (messageToDisplay != null) {
                messageToDisplay.setBloquant(false);
                messageToDisplay.displayCancellable(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // There is no progress bar to hide from here, hence null.
                        openTravelersInfosActivity(currentActivity, null, booking, reservation);

                    }
                });
            } else {
                openTravelersInfosActivity(currentActivity, null, booking, reservation);
            }
        }
        // Autres, on ouvre directement le mbillet
        else {
            if (messageToDisplay != null) {
                messageToDisplay.display(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openMBilletActivity(currentActivity, booking.getNumeroDV());
                    }
                });
            } else {
                openMBilletActivity(activity, booking.getNumeroDV());
            }
        }
    }

    /**
     * Essai d'ouverture d'ecran Mes Resrvations.
     * @param activity l'activité depuis lesquel la méthode est appelée.
     * @param booking le booking à afficher.
     * @param reservation La reservation à afficher.
     */
    public void tryToOpenMyReservationActivity(Activity activity, final Booking booking, final Reservation reservation) {
        final Activity currentActivity = activity;
        // A negative balance sends the user to payment before the reservation detail can open. The
        // DETAIL message is used in both branches.
        MessageToDisplay messageToDisplay = booking.getMessageToDisplays(activity, EnumMessageToDisplayType.DETAIL, 1);
        // Si on essaie d'ouvrir la reservation en ayant un solde negatif
        if (booking.getHasNegativeBalance()) {
            // Affichage du message associé s'il existe
            if (messageToDisplay != null) {
                messageToDisplay.setBloquant(false);
                messageToDisplay.displayCancellable(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openPaymentAfterSellActivity(currentActivity, booking, reservation);
                    }
                });
            } else {
                // sinon redirection vers la page de paiement
                openPaymentAfterSellActivity(currentActivity, booking, reservation);
            }
        } else {
            // Affichage du message de détail s'il existe
            if (messageToDisplay != null) {
                messageToDisplay.display(activity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openMyReservationActivity(currentActivity, booking.getNumeroDV());
                    }
                });
            } else {
                // sinon on ouvre l'écran des informations Mes Reservations
                openMyReservationActivity(activity, booking.getNumeroDV());
            }
        }
    }

    /**
     * Initialisation du block.
     * @param value la donnée d'initialisation du block.
     */
    public abstract void init(Object value);
}
