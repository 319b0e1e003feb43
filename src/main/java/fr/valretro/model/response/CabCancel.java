package fr.valretro.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * Classe de retour de l'appel du cancel
 */
public class CabCancel extends CabBaseReponse {
    /**
     * Classe pour l'ensemble des erreurs liées aux annulations des courses
     */
    public class CanceledOrder extends CabBaseReponse {

    }

    /**
     * Classe pour l'ensemble des infos liées à la transaction
     */
    public class Transaction extends CabBaseReponse {
        /**
         * The package-private constructor lets getTransaction supply an empty default.
         */
        Transaction() {
        }
    }

    /**
     * Classe contenant l'ensemble des infos d'une commande.
     * Le champ commande peut contenir des courses et si une erreur a eu lieu lors de la
     * future commande ces informations seront visibles dans Transaction et CanceledOrder
     */
    public class Order extends CabBaseReponse {
        @SerializedName("ListeCoursesAnnulees")
        private List<CanceledOrder> canceledOrders;

        @SerializedName("Transaction")
        private Transaction transaction;

        public List<CanceledOrder> getCanceledOrders() {
            // Never returns null: a missing list gives an immutable empty list, so callers cannot
            // add to it.
            return canceledOrders == null ? Collections.<CanceledOrder>emptyList() : canceledOrders;
        }

        public Transaction getTransaction() {
            // A missing transaction gives a new empty instance on every call, so two calls never
            // return the same object.
            return transaction == null ? new Transaction() : transaction;
        }

    }

    @SerializedName("Commandes")
    private List<Order> orders;

    public List<Order> getOrders() {
        // Same null-to-empty rule as getCanceledOrders.
        return orders == null ? Collections.<Order>emptyList() : orders;
    }

}
