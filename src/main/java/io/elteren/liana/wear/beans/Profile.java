/*
 * Holds one process-wide instance that stores the nearby user list as JSON in the app's default
 * shared preferences. getInstance builds it from the application context on the first call and
 * returns that same object afterwards. setNearbyUsers serializes the list with Gson, and
 * getNearbyUsers reads it back into User objects.
 */
package io.elteren.liana.wear.beans;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Profile {

    public static final String NEARBY_USERS = "io.elteren.liana.NEARBY_USERS";
    private static Profile instance = null;
    private SharedPreferences prefs;

    protected Profile() {
        // Exists only to defeat instantiation.
    }

    private Profile(Context context) {

        this.prefs = PreferenceManager
                .getDefaultSharedPreferences(context
                        .getApplicationContext());
    }

    public static Profile getInstance(Context context) {
        if (instance == null)
            instance = new Profile(context);
        return instance;
    }

    public void setNearbyUsers(ArrayList<User> nearbyUsers) {
        Gson gson = new Gson();
        String json = gson.toJson(nearbyUsers);
        prefs.edit().putString(NEARBY_USERS, json).apply();
    }

    public ArrayList<User> getNearbyUsers() {
        String storedArrayList = prefs.getString(NEARBY_USERS, "");
        Type type = new TypeToken<ArrayList<User>>() {
        }.getType();
        Gson gson = new Gson();
        // When nothing is stored yet the string is empty, and for that Gson returns null rather
        // than an empty list.
        return gson.fromJson(storedArrayList, type);
    }
}
