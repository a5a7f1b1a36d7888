// Stand-in for ActiveAndroid (not served at a usable version).
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

/** Opens "Application.db" and creates the registered models' tables when they are missing. */
final class DatabaseHelper extends SQLiteOpenHelper {
    private final List<Class<? extends Model>> mModels;

    DatabaseHelper(Configuration configuration) {
        super(configuration.mContext, "Application.db", null, 1);
        mModels = configuration.mModels;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are made in onOpen, which runs on every open, so models added later get theirs too.
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        for (Class<? extends Model> type : mModels) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                    .append(type.getAnnotation(Table.class).name())
                    .append("\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : Model.columns(type)) {
                sql.append(", \"").append(Model.columnName(field)).append("\" ").append(sqlType(field.getType()));
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String sqlType(Class<?> type) {
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class
                || type == Date.class || Model.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        return "TEXT";
    }
}
