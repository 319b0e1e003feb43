// Stand-in for the AT Internet Tracker SDK (not served): a custom variable of a hit.
package com.atinternet.tracker;

public class CustomVar {
    public enum CustomVarType { Screen }

    private final int index;
    private final String value;
    private final CustomVarType type;

    CustomVar(int index, String value, CustomVarType type) {
        this.index = index;
        this.value = value;
        this.type = type;
    }
}
