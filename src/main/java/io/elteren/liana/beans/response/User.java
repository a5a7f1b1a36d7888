/*
 * Holds the signed-in user's profile as returned by the server. Only getters are offered, so no
 * code in this class changes a value after it has been filled. The nested LastCoordinate and
 * Coordinate mirror the nested position object, with lat and lng as numbers.
 */
package io.elteren.liana.beans.response;

/**
 * The signed-in user's own profile as the server returns it.
 */
public class User {

    private String id;
    private String displayName;
    private String firstname;
    private String lastname;
    private String avatarUrl;
    private String country;
    private String aboutMe;
    /**
     * A boolean here, while EditUser sends the same setting back as the string "1" or "0".
     */
    private boolean shownOnMap;
    private boolean usingLanguageFilter;
    private boolean virgin;
    /**
     * Either array may be null when absent, and the getters return the stored arrays themselves.
     */
    private String[] languages;
    private String[] interests;
    /**
     * Null when the answer has no last position, in which case getLastCoordinate returns null.
     */
    private LastCoordinate lastCoordinate;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getCountry() {
        return country;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public boolean isShownOnMap() {
        return shownOnMap;
    }

    public boolean isUsingLanguageFilter() {
        return usingLanguageFilter;
    }

    public boolean isVirgin() {
        return virgin;
    }

    public String[] getLanguages() {
        return languages;
    }

    public String[] getInterests() {
        return interests;
    }

    public LastCoordinate getLastCoordinate() {
        return lastCoordinate;
    }

    /**
     * Where the user was last seen and how many seconds ago.
     */
    public static class LastCoordinate {
        private Coordinate coordinate;
        private double secondsAgo;

        public Coordinate getCoordinate() {
            return coordinate;
        }

        public double getSecondsAgo() {
            return secondsAgo;
        }

        public static class Coordinate {
            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }
        }
    }
}
