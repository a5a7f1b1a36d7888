// Stand-in for ActiveAndroid (not served at a usable version).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A row of the table named by the subclass's @Table, with its @Column fields as columns and an
 * autoincrement "Id" key. A field holding another Model is stored as that row's Id and loaded back
 * eagerly. Subclasses need a no-argument constructor (any visibility); nested ones must be static.
 */
public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row when it has no Id yet, otherwise updates it; returns the Id. */
    public final Long save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                String name = "\"" + columnName(field) + "\"";
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Model) {
                    values.put(name, ((Model) value).getId());
                } else if (value instanceof Date) {
                    values.put(name, ((Date) value).getTime());
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(name, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(name, ((Number) value).longValue());
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        String table = quotedTable(getClass());
        if (mId == null) {
            // insertOrThrow throws when the insert fails, whereas ActiveAndroid's save uses
            // insert, which leaves -1 as the Id. This stub also sends no content-change
            // notification after a save.
            mId = ActiveAndroid.getDatabase().insertOrThrow(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "Id = ?", new String[]{mId.toString()});
        }
        return mId;
    }

    public final void delete() {
        ActiveAndroid.getDatabase().delete(quotedTable(getClass()), "Id = ?", new String[]{String.valueOf(mId)});
    }

    /** Fills this object from the current row of a cursor over its table's columns. */
    @SuppressWarnings("unchecked")
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        try {
            for (Field field : columns(getClass())) {
                int index = cursor.getColumnIndex(columnName(field));
                Class<?> type = field.getType();
                if (index < 0 || (cursor.isNull(index) && type.isPrimitive())) {
                    continue;
                }
                Object value;
                if (cursor.isNull(index)) {
                    value = null;
                } else if (type == String.class) {
                    value = cursor.getString(index);
                } else if (type == int.class || type == Integer.class) {
                    value = cursor.getInt(index);
                } else if (type == long.class || type == Long.class) {
                    value = cursor.getLong(index);
                } else if (type == boolean.class || type == Boolean.class) {
                    value = cursor.getInt(index) != 0;
                } else if (type == double.class || type == Double.class) {
                    value = cursor.getDouble(index);
                } else if (type == float.class || type == Float.class) {
                    value = cursor.getFloat(index);
                } else if (type == Date.class) {
                    value = new Date(cursor.getLong(index));
                } else if (Model.class.isAssignableFrom(type)) {
                    // This runs a fresh query and builds a new object on every load, whereas
                    // ActiveAndroid first looks in its entity cache, so the same row can give back
                    // the same instance there.
                    value = new Select().from((Class<? extends Model>) type)
                            .where("Id = ?", cursor.getLong(index)).executeSingle();
                } else {
                    // Enum fields end up here and stay unset, though save stored their toString;
                    // ActiveAndroid reads them back with Enum.valueOf.
                    continue;
                }
                field.set(this, value);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    private static String quotedTable(Class<?> type) {
        return "\"" + type.getAnnotation(Table.class).name() + "\"";
    }
}
