// Stand-in for ActiveAndroid (not served at a usable version).
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds "SELECT alias.* FROM "table" alias JOIN ... WHERE ... GROUP BY ... ORDER BY ..." (plain
 * "SELECT *" without an alias, the Select's columns when it names some), so clauses may name the
 * aliases and columns as stored.
 */
public final class From {
    private final Class<? extends Model> mType;
    private final String[] mColumns;
    private String mAlias;
    private final StringBuilder mJoins = new StringBuilder();
    private String mWhere;
    private String[] mArgs = new String[0];
    private String mGroupBy;
    private String mOrderBy;

    From(Class<? extends Model> type, String[] columns) {
        mType = type;
        mColumns = columns;
    }

    public From as(String alias) {
        mAlias = alias;
        return this;
    }

    public Join join(Class<? extends Model> table) {
        return new Join(this, table);
    }

    void addJoin(String join) {
        mJoins.append(join);
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            // Each argument binds as its string form, so true stays "true" and never matches a
            // stored 1, whereas ActiveAndroid turns Boolean arguments into 1 or 0 first.
            mArgs[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public From groupBy(String groupBy) {
        mGroupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public <T extends Model> List<T> execute() {
        return query("");
    }

    public <T extends Model> T executeSingle() {
        List<T> list = query(" LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    @SuppressWarnings("unchecked")
    private <T extends Model> List<T> query(String limit) {
        String sql = "SELECT " + (mColumns.length > 0 ? String.join(", ", mColumns) : mAlias != null ? mAlias + ".*" : "*")
                + " FROM \"" + mType.getAnnotation(Table.class).name() + "\"" + (mAlias != null ? " " + mAlias : "")
                + mJoins
                + (mWhere != null ? " WHERE " + mWhere : "")
                + (mGroupBy != null ? " GROUP BY " + mGroupBy : "")
                + (mOrderBy != null ? " ORDER BY " + mOrderBy : "")
                + limit;
        ArrayList<T> list = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, mArgs);
        try {
            Constructor<? extends Model> constructor = mType.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = (T) constructor.newInstance();
                model.loadFromCursor(cursor);
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
