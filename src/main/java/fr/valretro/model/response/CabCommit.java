/*
 * Models a commit response whose orders, read from "commandes", each hold a list of courses and
 * inherit error and warning lists.
 */
package fr.valretro.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CabCommit extends CabBaseReponse {
    @SerializedName("commandes")
    private ArrayList<Order> orders;

    public ArrayList<Order> getOrders() {
        return orders;
    }

    public static class Order extends CabBaseReponse {
        private ArrayList<CabCourse> courses;
    }
}
