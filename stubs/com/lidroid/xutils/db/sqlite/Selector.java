// Stand-in for xUtils 2's Selector: a query on one entity table, with its values as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    public final Class<?> entityType;
    public final StringBuilder where = new StringBuilder();
    public final List<String> args = new ArrayList<String>();
    public String orderBy;
    int limit = -1;
    int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        // This appends with AND just as and() does; xUtils's where replaces any earlier condition.
        return and(column, op, value);
    }

    public Selector and(String column, String op, Object value) {
        where.append(where.length() == 0 ? "" : " AND ").append('"').append(column).append("\" ").append(op).append(" ?");
        // A null value goes in as the text "null"; xUtils writes IS NULL instead.
        args.add(String.valueOf(value));
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = '"' + column + '"' + (desc ? " DESC" : "");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public String getLimit() {
        return limit < 0 && offset == 0 ? null : offset + "," + limit;
    }
}
