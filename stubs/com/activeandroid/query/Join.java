// Stand-in for ActiveAndroid (not served at a usable version).
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

/** An inner JOIN of a From; on() hands the From back. */
public final class Join {
    private final From mFrom;
    private final Class<? extends Model> mType;
    private String mAlias;

    Join(From from, Class<? extends Model> type) {
        mFrom = from;
        mType = type;
    }

    public Join as(String alias) {
        mAlias = alias;
        return this;
    }

    public From on(String constraint) {
        mFrom.addJoin(" JOIN \"" + mType.getAnnotation(Table.class).name() + "\""
                + (mAlias != null ? " " + mAlias : "") + " ON " + constraint);
        return mFrom;
    }
}
