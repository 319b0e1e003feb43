// Stand-in for the AT Internet Tracker SDK (not served): in-memory hits, no network.
package com.atinternet.tracker;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private final Context context;
    private final Cart cart = new Cart();
    private final List<Orders.Order> orders = new ArrayList<>();

    public Tracker(Context context) {
        this.context = context;
    }

    public Screens Screens() {
        return new Screens();
    }

    public Gestures Gestures() {
        return new Gestures();
    }

    public Cart Cart() {
        return cart;
    }

    public Orders Orders() {
        return new Orders();
    }

    public class Screens {
        public Screen add(String name) {
            return new Screen(name, null);
        }

        public Screen add(String name, String chapter1) {
            return new Screen(name, chapter1);
        }
    }

    public class Gestures {
        public Gesture add(String name, String chapter1) {
            return new Gesture(name, chapter1);
        }
    }

    public static class Gesture {
        private final String name;
        private final String chapter1;

        Gesture(String name, String chapter1) {
            this.name = name;
            this.chapter1 = chapter1;
        }

        /**
         * Sends nothing in this stub, unlike the AT Internet tracker, which sends a touch hit.
         */
        public void sendTouch() {
        }

        /**
         * Likewise sends no navigation hit here.
         */
        public void sendNavigation() {
        }
    }

    public class Orders {
        public Order add(String orderId, double turnover, int status) {
            Order order = new Order(orderId, turnover, status);
            orders.add(order);
            return order;
        }

        public class Order {
            private final String orderId;
            private final double turnover;
            private final int status;

            Order(String orderId, double turnover, int status) {
                this.orderId = orderId;
                this.turnover = turnover;
                this.status = status;
            }
        }
    }
}
