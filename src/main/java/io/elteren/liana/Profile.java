/*
 * Wraps the default SharedPreferences in a process-wide singleton with one typed getter and setter
 * per key constant. Scalars are stored directly, while chat location statuses, favorites and the
 * interest list are stored as JSON text through Gson and parsed again on each read. Most setters
 * use apply; token type, access token, refresh token and the logged-in flag use commit. storeUser
 * copies a server User into these keys. clearSharedPreferences removes only the profile-related
 * keys and keeps tokens and login flags.
 */
package io.elteren.liana;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.elteren.liana.beans.UsersList;
import io.elteren.liana.beans.response.Interest;
import io.elteren.liana.beans.response.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Profile {

    /**
     * These strings are the stored keys; changing a value makes data saved under the old key
     * unreachable.
     */
    public static final String FIRST_TIME = "io.elteren.liana.FIRST_TIME";
    public static final String AVATAR_URL = "io.elteren.liana.AVATAR_URL";
    public static final String FIRST_NAME = "io.elteren.liana.FIRSTNAME";
    public static final String LAST_NAME = "io.elteren.liana.LASTNAME";
    public static final String ABOUT_ME = "io.elteren.liana.ABOUT_ME";
    public static final String COUNTRY = "io.elteren.liana.COUNTRY";
    public static final String LATITUDE = "io.elteren.liana.LATITUDE";
    public static final String FIRST_TIME_CHAT = "io.elteren.liana.FIRST_TIME_CHAT";
    public static final String EXPORT_CONTACTS = "io.elteren.liana.EXPORT_CONTACTS";
    public static final String LONGITUDE = "io.elteren.liana.LONGITUDE";

    public static final String EXPIRES_IN = "io.elteren.liana.EXPIRES_IN";
    public static final String DEVICE_WIDTH = "io.elteren.liana.DEVICE_WIDTH";
    public static final String LANGUAGES = "io.elteren.liana.LANGUAGES";
    public static final String SHOW_ON_MAP = "io.elteren.liana.SHOW_ON_MAP";
    public static final String ACCESS_TOKEN = "io.elteren.liana.ACCESS_TOKEN";
    public static final String TOKEN_TYPE = "io.elteren.liana.TOKEN_TYPE";
    public static final String REFRESH_TOKEN = "io.elteren.liana.REFRESH_TOKEN";
    public static final String INTERESTS = "io.elteren.liana.INTERESTS";
    public static final String INTERESTSLIST = "io.elteren.liana.INTERESTSLIST";
    public static final String FAVORITES = "io.elteren.liana.FAVORITES";
    public static final String SECOND_TIME = "io.elteren.liana.SECONDTIME";
    public static final String THIRD_TIME = "io.elteren.liana.THIRDTIME";
    public static final String EMAIL = "io.elteren.liana.EMAIL";
    public static final String LOGGED_IN = "io.elteren.liana.LOGGED_IN";
    public static final String CHAT_LOCATION_STATUS = "io.elteren.liana.CHAT_LOCATION_STATUS";
    public static final String LOCATION_DEVIATION = "io.elteren.liana.LOCATION_DEVIATION";
    public static final String LOCATIONSERVICE = "io.elteren.liana.LOCATIONSERVICE";
    public static final String FILTER_USER_BY_LANGUAGE = "io.elteren.liana.FILTER_USER_BY_LANGUAGE";
    public static final String LOGIN_EMAIL = "io.elteren.liana.LOGIN_EMAIL";

    /**
     * Created on the first getInstance call; the null check is not synchronized.
     */
    private static Profile instance = null;
    private SharedPreferences prefs;

    /**
     * An instance made through this constructor has a null prefs, so any getter or setter on it
     * throws NullPointerException.
     */
    protected Profile() {
    }

    private Profile(Context context) {
        // Uses the application context so the singleton does not keep an Activity alive.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Only the first caller's context is used; the context passed to every later call is ignored.
     */
    public static Profile getInstance(Context context) {
        if (instance == null) {
            instance = new Profile(context);
        }
        return instance;
    }

    public void setFirstTime(boolean firstTime) {

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getter already sees the new value.
        prefs.edit().putBoolean(FIRST_TIME, firstTime).apply();
    }

    public boolean isFirstTime() {

        // Reads true until something stores false.
        return prefs.getBoolean(FIRST_TIME, true);
    }

    public void setFilterUserByLanguage(boolean filterUserByLanguage) {

        prefs.edit().putBoolean(FILTER_USER_BY_LANGUAGE, filterUserByLanguage).apply();
    }

    public boolean isFilterUserByLanguage() {

        // Language filtering is on by default.
        return prefs.getBoolean(FILTER_USER_BY_LANGUAGE, true);
    }

    public void setLongitude(String longitude) {
        prefs.edit().putString(LONGITUDE, longitude).apply();
    }

    public String getLongitude() {
        // Coordinates are kept as strings and read back as an empty string when never set, so
        // callers that parse them have to handle "".
        return prefs.getString(LONGITUDE, "");
    }

    public void setLatitude(String latitude) {
        prefs.edit().putString(LATITUDE, latitude).apply();
    }

    public String getLatitude() {
        return prefs.getString(LATITUDE, "");
    }

    public void setAvatarUrl(String avatarUrl) {
        prefs.edit().putString(AVATAR_URL, avatarUrl).apply();
    }

    public String getAvatarUrl() {
        return prefs.getString(AVATAR_URL, "");
    }

    public void setFirstName(String firstName) {
        prefs.edit().putString(FIRST_NAME, firstName).apply();
    }

    public String getFirstName() {
        return prefs.getString(FIRST_NAME, "");
    }

    public void setLastName(String lastName) {
        prefs.edit().putString(LAST_NAME, lastName).apply();
    }

    public String getLastName() {
        return prefs.getString(LAST_NAME, "");
    }

    public void setCountry(String country) {
        prefs.edit().putString(COUNTRY, country).apply();
    }

    public String getCountry() {
        return prefs.getString(COUNTRY, "");
    }

    public void setLanguages(Set<String> languages) {
        prefs.edit().putStringSet(LANGUAGES, languages).apply();
    }

    public Set<String> getLanguages() {


        // Returns null when no set was ever stored; the returned set is owned by SharedPreferences
        // and must not be modified in place.
        return prefs.getStringSet(LANGUAGES, null);
    }

    public void setShowOnMap(boolean showOnMap) {
        prefs.edit().putBoolean(SHOW_ON_MAP, showOnMap).apply();
    }

    public boolean getShowOnMap() {
        // The user is shown on the map until this is turned off.
        return prefs.getBoolean(SHOW_ON_MAP, true);
    }

    public void setTokenType(String tokenType) {
        // commit writes to disk synchronously before returning, so the token type survives even if
        // the process dies right after the call.
        prefs.edit().putString(TOKEN_TYPE, tokenType).commit();
    }

    public String getTokenType() {
        return prefs.getString(TOKEN_TYPE, "");
    }

    public void setAccessToken(String accesstoken) {
        prefs.edit().putString(ACCESS_TOKEN, accesstoken).commit();
    }

    public String getAccessToken() {
        // With no stored token this returns "123", so the interceptor in LianaApp then sends
        // "Bearer 123".
        return prefs.getString(ACCESS_TOKEN, "123");
    }

    public void setExpiresIn(int expiresIn) {
        prefs.edit().putInt(EXPIRES_IN, expiresIn).apply();
    }

    public int getExpiresIn() {
        // 0 when no expiry was stored.
        return prefs.getInt(EXPIRES_IN, 0);
    }

    public void setRefreshToken(String refreshToken) {
        prefs.edit().putString(REFRESH_TOKEN, refreshToken).commit();
    }

    public String getRefreshToken() {
        return prefs.getString(REFRESH_TOKEN, "");
    }

    public void setDeviceWidth(int width) {
        prefs.edit().putInt(DEVICE_WIDTH, width).apply();
    }

    public int getDeviceWidth() {
        // -1 when the width was never stored, which callers can tell apart from a real pixel
        // width.
        return prefs.getInt(DEVICE_WIDTH, -1);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean(LOGGED_IN, loggedIn).commit();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(LOGGED_IN, false);
    }

    public String getAboutMe() {
        return prefs.getString(ABOUT_ME, "");
    }

    public void setAboutMe(String aboutme) {
        prefs.edit().putString(ABOUT_ME, aboutme).apply();
    }

    public HashMap<String, Boolean> getChatLocationStatuses() {
        HashMap<String, Boolean> locationStatuses = null;

        // An empty string or a stored "null" makes Gson return null, so callers get null rather
        // than an empty map when nothing was saved.
        String chatlocationStatuses = prefs.getString(CHAT_LOCATION_STATUS, "");
        // The anonymous TypeToken subclass keeps the generic HashMap<String, Boolean> type that
        // Gson needs to build typed values.
        Type hashMapType = new TypeToken<HashMap<String, Boolean>>() {
        }.getType();
        Gson gson = new Gson();
        locationStatuses = gson.fromJson(chatlocationStatuses, hashMapType);

        return locationStatuses;
    }

    public void setChatLocationStatus(HashMap<String, Boolean> chatlocationStatuses) {
        // Replaces the whole map each time; passing null stores the text "null", which reads back
        // as null.
        prefs.edit().putString(CHAT_LOCATION_STATUS, new Gson().toJson(chatlocationStatuses)).apply();
    }

    public int getLocationDeviation() {
        // 250 is the default deviation, and clearSharedPreferences restores the same value.
        return prefs.getInt(LOCATION_DEVIATION, 250);
    }

    public void setLocationDeviation(int locationDeviation) {
        prefs.edit().putInt(LOCATION_DEVIATION, locationDeviation).apply();
    }

    /**
     * Resets the deviation to 250 and removes eight profile keys, each through its own editor;
     * names, email, tokens, login and first-time flags, favorites and the interest list are kept.
     */
    public void clearSharedPreferences() {
        prefs.edit().putInt(LOCATION_DEVIATION, 250).apply();
        prefs.edit().remove(ABOUT_ME).apply();
        prefs.edit().remove(INTERESTS).apply();
        prefs.edit().remove(LANGUAGES).apply();
        prefs.edit().remove(AVATAR_URL).apply();
        prefs.edit().remove(COUNTRY).apply();
        prefs.edit().remove(LONGITUDE).apply();
        prefs.edit().remove(LATITUDE).apply();
        prefs.edit().remove(FIRST_TIME_CHAT).apply();
    }

    public void setInterests(Set<String> category) {
        // INTERESTS holds a plain string set and is separate from INTERESTSLIST, which holds the
        // Gson-serialized Interest objects.
        prefs.edit().putStringSet(INTERESTS, category).apply();
    }

    public void clearInterests() {
        prefs.edit().remove(INTERESTS).apply();
    }

    public Set<String> getInterests() {

        // null when no interests are stored or after clearInterests.
        return prefs.getStringSet(INTERESTS, null);
    }

    public void setFavorites(ArrayList<UsersList> Favorites) {
        prefs.edit().putString(FAVORITES, new Gson().toJson(Favorites)).apply();
    }

    public ArrayList<UsersList> getFavorites() {
        ArrayList<UsersList> Favorites = null;

        // Returns null when no favorites were ever saved, because an empty string parses to null.
        String favoritesJson = prefs.getString(FAVORITES, "");
        Type favoritesType = new TypeToken<ArrayList<UsersList>>() {
        }.getType();
        Gson gson = new Gson();
        Favorites = gson.fromJson(favoritesJson, favoritesType);

        return Favorites;
    }

    public ArrayList<Interest> getInterestsList() {
        ArrayList<Interest> interestArrayList = null;

        // Same pattern as getFavorites: the whole list is parsed again on every call, and it is
        // null when nothing is stored.
        String interestsList = prefs.getString(INTERESTSLIST, "");
        Type arrayInterestType = new TypeToken<ArrayList<Interest>>() {
        }.getType();
        Gson gson = new Gson();
        interestArrayList = gson.fromJson(interestsList, arrayInterestType);

        return interestArrayList;
    }

    public void setInterestsList(ArrayList<Interest> Interests) {
        prefs.edit().putString(INTERESTSLIST, new Gson().toJson(Interests)).apply();
    }

    public void setSecondTime(boolean secondTime) {

        prefs.edit().putBoolean(SECOND_TIME, secondTime).apply();
    }

    public boolean isSecondTime() {

        // Both the second-time and third-time flags read false until they are set.
        return prefs.getBoolean(SECOND_TIME, false);
    }

    public void setThirdTime(boolean thirdTime) {

        prefs.edit().putBoolean(THIRD_TIME, thirdTime).apply();
    }

    public boolean isThirdTime() {

        return prefs.getBoolean(THIRD_TIME, false);
    }

    public void setEmail(String email) {
        prefs.edit().putString(EMAIL, email).apply();
    }

    public String getEmail() {
        return prefs.getString(EMAIL, "");
    }

    public void setLocationServiceStart(boolean Start) {
        prefs.edit().putBoolean(LOCATIONSERVICE, Start).apply();
    }

    public boolean isLocationServiceStarted() {
        // false until setLocationServiceStart(true) is called.
        return prefs.getBoolean(LOCATIONSERVICE, false);
    }

    public void setLoginEmail(String loginEmail) {
        prefs.edit().putString(LOGIN_EMAIL, loginEmail).apply();
    }

    public String getLoginEmail() {
        return prefs.getString(LOGIN_EMAIL, "");
    }


    public void setFirstTimeChat(boolean firstTime) {

        prefs.edit().putBoolean(FIRST_TIME_CHAT, firstTime).apply();
    }

    public boolean isFirstTimeChat() {

        // Reads true until it is set, and again after clearSharedPreferences removes the key.
        return prefs.getBoolean(FIRST_TIME_CHAT, true);
    }

    public void setExportContacts(boolean exportContacts) {

        prefs.edit().putBoolean(EXPORT_CONTACTS, exportContacts).apply();
    }

    public boolean isExportContacts() {

        // Contact export is off by default.
        return prefs.getBoolean(EXPORT_CONTACTS, false);
    }

    /**
     * Stores the signed-in user's profile as the server returned it; the position only when it has
     * one.
     */
    public void storeUser(User user) {
        setFirstName(user.getFirstname());
        setLastName(user.getLastname());
        setAvatarUrl(user.getAvatarUrl());
        setCountry(user.getCountry());
        setAboutMe(user.getAboutMe());
        setShowOnMap(user.isShownOnMap());
        setFilterUserByLanguage(user.isUsingLanguageFilter());
        // The last coordinate is optional; when it is absent, the previously stored latitude and
        // longitude are left unchanged.
        if(user.getLastCoordinate() != null){
            setLatitude(String.valueOf(user.getLastCoordinate().getCoordinate().getLat()));
            setLongitude(String.valueOf(user.getLastCoordinate().getCoordinate().getLng()));
        }
        // Null language entries are dropped and duplicates collapse in the set; a null languages
        // array throws before any language is stored.
        HashSet<String> userLanguages = new HashSet<>();
        String[] languages = user.getLanguages();
        for (int i = 0; i < languages.length; i++) {
            if (languages[i] != null) {
                userLanguages.add(languages[i]);
            }
        }

        setLanguages(userLanguages);
        // Interests are not filtered, and a null interests array makes Arrays.asList throw after
        // the languages have already been saved.
        setInterests(new HashSet<>(Arrays.asList(user.getInterests())));
    }
}
