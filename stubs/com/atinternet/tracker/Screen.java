// Stand-in for the AT Internet Tracker SDK (not served): a screen hit with level2, cart and custom vars.
package com.atinternet.tracker;

import java.util.LinkedHashMap;
import java.util.Map;

public class Screen {
    private final String name;
    private final String chapter1;
    private int level2;
    private Cart cart;
    private final Map<Integer, String> customVars = new LinkedHashMap<>();

    Screen(String name, String chapter1) {
        this.name = name;
        this.chapter1 = chapter1;
    }

    public Screen setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }

    public Screen setCart(Cart cart) {
        this.cart = cart;
        return this;
    }

    public CustomVars CustomVars() {
        return new CustomVars();
    }

    /**
     * Sends nothing in this stub, unlike the AT Internet tracker, which sends the screen hit.
     */
    public void sendView() {
    }

    public class CustomVars {
        public CustomVar add(int index, String value, CustomVar.CustomVarType type) {
            customVars.put(index, value);
            return new CustomVar(index, value, type);
        }
    }
}
