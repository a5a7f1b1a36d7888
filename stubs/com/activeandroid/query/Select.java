// Stand-in for ActiveAndroid (not served at a usable version).
package com.activeandroid.query;

import com.activeandroid.Model;

/** Starts a "SELECT" query; the rows come back as the from() class. */
public final class Select {
    private final String[] mColumns;

    /** No columns select all of the from() table's. */
    public Select(String... columns) {
        mColumns = columns;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, mColumns);
    }
}
