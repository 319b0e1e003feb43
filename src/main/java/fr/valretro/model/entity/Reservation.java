package fr.valretro.model.entity;

import android.content.Context;

import fr.valretro.enumeration.EnumPassengerType;
import fr.valretro.model.dao.TrajetProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds at most one outbound and one inbound Trajet, told apart only by Trajet.isRetour() and
 * never by position. No serialVersionUID is declared, so adding, removing or retyping a field
 * changes the default one and older serialized instances no longer load.
 */
public class Reservation implements Serializable {

    /**
     * The list which contains all tickets about the reservation
     */
    private List<Trajet> reservation;

    public Reservation() {
        super();
        this.reservation = new ArrayList<>();
    }

    /**
     * Trajets loaded for the booking go through the same filtering as the list constructor below.
     */
    public Reservation(Context context, String idBooking){
        this(TrajetProcessor.getListByBooking(context, idBooking));
    }

    /**
     * Keeps the first outbound and the first inbound trajet and drops the rest, in input order:
     * [R1, A1, R2] gives [R1, A1]. A list with no outbound trajet gives an empty reservation, even
     * if it held inbound ones.
     */
    public Reservation(List<Trajet> trajets) {
        super();
        this.reservation = new ArrayList<>();

        // there is a maximum 1 ticket out & in at a reservation
        boolean isAller = false;
        boolean isRetour = false;
        // Stops as soon as both directions are found.
        for (int i = 0; i < trajets.size() && (!isAller || !isRetour); i++) {
            if (!trajets.get(i).isRetour() && !isAller) {
                reservation.add(trajets.get(i));
                isAller = true;
            }
            if (trajets.get(i).isRetour() && !isRetour) {
                reservation.add(trajets.get(i));
                isRetour = true;
            }
        }

        if (!isAller) {
            reservation = new ArrayList<>();
        }
    }

    /**
     * Adds the trajet
     *
     * @param trajet
     */
    public void addTrajet(Trajet trajet) {
        // A third trajet is dropped without notice. Direction is not checked, so two outbound
        // trajets can be held, and isAllerRetour then returns false.
        if (reservation.size() < 2) {
            reservation.add(trajet);
        }
    }

    /**
     * Gets the trajet of the ticket outbound.
     * Return null if is not found
     *
     * @return trajet
     */
    public Trajet getAller() {
        for (Trajet trajet : reservation) {
            if (!trajet.isRetour()) {
                return trajet;
            }
        }
        return null;
    }

    /**
     * Gets the trajet of the ticket inbound.
     * Return null if is not found
     *
     * @return trajet
     */
    public Trajet getRetour() {
        for (Trajet trajet : reservation) {
            if (trajet.isRetour()) {
                return trajet;
            }
        }
        return null;
    }

    /**
     * Tests if there is two trajet in the reservation with one on for outbound and on for inbound
     *
     * @return
     */
    public boolean isAllerRetour() {
        // True only for exactly two trajets of opposite directions, whichever comes first.
        return reservation.size() == 2 && (reservation.get(0).isRetour() != reservation.get(1).isRetour());
    }

    /**
     * Tests if there is at least one trajet for outbound in the reservation
     *
     * @return
     */
    public boolean hasAller() {
        for (Trajet trajet : reservation) {
            if (!trajet.isRetour()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tests if there is at least one trajet for inbound in the reservation
     *
     * @return
     */
    public boolean hasRetour() {
        for (Trajet trajet : reservation) {
            if (trajet.isRetour()) {
                return true;
            }
        }
        return false;
    }

    public boolean isFullyPersonalised() {
        return getAller() != null && getAller().isFullyPersonalised() && (!isAllerRetour() || getRetour().isFullyPersonalised());
    }

    /**
     * Get number of adults who travelled.
     *
     * @return number of adults
     */
    public int getNbAdults() {
        int nb = 0;
        // Only outbound tickets are counted, and no outbound trajet gives 0. ADT and BAB both
        // count as adults here.
        if (this.getAller() != null && this.getAller().getListBillet() != null) {
            for (Billet billet : this.getAller().getListBillet()) {
                if (billet.getPassengerType().equals(EnumPassengerType.ADT.getStringValue()) || billet.getPassengerType().equals(EnumPassengerType.BAB.getStringValue())) {
                    nb++;
                }
            }
        }
        return nb;
    }

    /**
     * Get number of kids who travelled.
     *
     * @return number of kids.
     */
    public int getNbKids() {
        int nb = 0;
        if (this.getAller() != null && this.getAller().getListBillet() != null) {
            for (Billet billet : this.getAller().getListBillet()) {
                if (billet.getPassengerType().equals(EnumPassengerType.CHD.getStringValue())) {
                    nb++;
                }
            }
        }
        return nb;
    }

    public double getTotalCost(){
        return 0.0d;
    }

    /**
     * An empty reservation gives 0.
     */
    public double getTotalPriceBillet(){
        double total = 0.0;

        if (reservation != null)
            for (Trajet trajet: reservation)
                total += trajet.getTotalPriceBillet();

        return total;
    }

    public double getTotalPriceSSR(){
        double totalPriceSSR = 0.0;

        if (reservation != null)
            for (Trajet trajet: reservation)
                totalPriceSSR += trajet.getTotalPriceSSR();

        return totalPriceSSR;
    }

    public double getTotalChangeFeePrice() {
        double changeFeePrice = 0d;
        if (reservation != null) {
            for (Trajet trajet : reservation) {
                if (trajet.getListCharges() != null) {
                    for (Charge charge : trajet.getListCharges()) {
                        changeFeePrice += charge.getAmount();
                    }
                }
            }
        }
        return changeFeePrice;
    }

    public double getTotalPersonalizationFeePrice() {
        double feePrice = 0d;
        if (reservation != null) {
            for (Trajet trajet : reservation) {
                if (trajet.getListCharges() != null) {
                    for (Charge charge : trajet.getListCharges()) {
                        feePrice += charge.getAmount();
                    }
                }
            }
        }
        return feePrice;
    }

    public double getTotalPenaltyFeePrice() {
        double penaltyFeePrice = 0d;
        if (reservation != null) {
            // only the charges of the first trajet having some are summed
            for (Trajet trajet : reservation) {
                if (trajet.getListCharges() != null) {
                    for (Charge charge : trajet.getListCharges()) {
                        penaltyFeePrice += charge.getAmount();
                    }
                    break;
                }
            }
        }
        return penaltyFeePrice;
    }

    public List<Trajet> getReservation() {
        return reservation;
    }

    /**
     * Compute price of outward tickets.
     *
     * @return price of outward tickets updated with last price
     */
    public double getPriceTicketsAller() {
        double price = 0.0;
        Trajet trajet = this.getAller();
        if (trajet != null) {
            List<Billet> billets = trajet.getListBillet();
            for (Billet b : billets) {
                price += b.getPrice();
            }
        }
        return price;
    }

    /**
     * Compute price of inbound tickets.
     *
     * @return price of inbound tickets updated with last price
     */
    public double getPriceTicketsRetour() {
        double price = 0.0;
        Trajet trajet = this.getRetour();
        if (trajet != null) {
            List<Billet> billets = trajet.getListBillet();
            for (Billet b : billets) {
                price += b.getPrice();
            }
        }
        return price;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Reservation that = (Reservation) o;

        // List equality depends on order: the same trajets in a different order are not equal.
        // hashCode below uses the same list, so keep the two in step.
        return (reservation != null ? reservation.equals(that.reservation) : that.reservation == null);

    }

    @Override
    public int hashCode() {
        return reservation != null ? reservation.hashCode() : 0;
    }
}
