/*
 * Models a reservation summary: orders under "commandes", each with a reference, the client and
 * its courses, all inheriting error and warning lists.
 */
package fr.valretro.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CabReservationRecap extends CabBaseReponse {
    @SerializedName("commandes")
    private ArrayList<Order> orders;

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public static class Order extends CabBaseReponse {
        private String refCommande;
        private CabClient client;
        private ArrayList<CabCourse> courses;

        public CabClient getClient() {
            return client;
        }

        /**
         * Returns the stored list itself, so changes by callers affect this order; it is null if
         * never set.
         */
        public ArrayList<CabCourse> getCourses() {
            return courses;
        }

        public String getRefCommande() {
            return refCommande;
        }
    }
}
