/*
 * Models an availability response: a list of orders under the key "commandes". Each order has an
 * outbound and a return leg, and each leg holds a course before and a course after, chosen by
 * direction.
 */
package fr.valretro.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CabAvailability {

    @SerializedName("commandes")
    private ArrayList<Order> orders;

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public static class Order extends CabBaseReponse {
        private String refCommande;
        private int idCommande;
        private OrderDetails aller;
        private OrderDetails retour;

        public OrderDetails getAller() {
            return aller;
        }

        public OrderDetails getRetour() {
            return retour;
        }

        public String getRefCommande() {
            return refCommande;
        }
    }

    public static class OrderDetails extends CabBaseReponse {
        private CabCourse courseAvant, courseApres;

        /**
         * Returns courseAvant only for exactly "X_GARE"; any other value, including null, gives
         * courseApres, since the constant is the receiver of equals.
         */
        public CabCourse getCourse(String way) {
            return "X_GARE".equals(way) ? courseAvant : courseApres;
        }
    }
}
