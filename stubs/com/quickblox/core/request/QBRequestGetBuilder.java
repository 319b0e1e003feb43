// Stand-in for the QuickBlox chat SDK (not served): filter ("eq" rules) and limit of a query.
package com.quickblox.core.request;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QBRequestGetBuilder {
    private final List<Object[]> rules = new ArrayList<>();
    private int limit = 100;

    public QBRequestGetBuilder addRule(String field, String operator, Object value) {
        // This stub accepts only "eq"; QuickBlox's builder also takes operators such as "gt" and
        // "lt".
        if (!"eq".equals(operator)) {
            throw new IllegalArgumentException("unsupported operator " + operator);
        }
        rules.add(new Object[]{field, value});
        return this;
    }

    public QBRequestGetBuilder setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public int getLimit() {
        return limit;
    }

    public boolean matches(Map<String, ?> fields) {
        for (Object[] rule : rules) {
            if (!String.valueOf(rule[1]).equals(String.valueOf(fields.get((String) rule[0])))) {
                return false;
            }
        }
        return true;
    }
}
