/*
 * Holds one listed user. Server fields such as id, name, avatar, country, interests and last
 * position arrive together, and the app writes selection, radar point and distance onto the same
 * object. Most fields have setters so a user can be updated in place, but aboutMe and interests
 * have getters only. The nested LastCoordinate and Coordinate types mirror the nested
 * last-position object.
 */
package io.elteren.liana.beans;

import android.graphics.PointF;

/**
 * One user of the nearby and favourites lists. Also kept in Profile as JSON for the favourites.
 * distance is in kilometres; point, selected are set by the app (radar position, list selection).
 */
public class UsersList {

    private String id;
    /**
     * Public as well as reachable through its getter and setter, so direct access and the
     * accessors read and write the same field.
     */
    public String displayName;
    private String avatarUrl;
    private String country;
    private String aboutMe;
    /**
     * Null when the source gives no interests; getInterests returns this same array, so a caller's
     * changes to it show in this object.
     */
    private String[] interests;
    private boolean blocked;
    private boolean flagged;
    private boolean selected;
    private float distance;
    /**
     * Null until setPoint is called.
     */
    private PointF point;
    /**
     * Null when no last position was given, so callers must check it before reading the
     * coordinate.
     */
    private LastCoordinate lastCoordinate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public String[] getInterests() {
        return interests;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public PointF getPoint() {
        return point;
    }

    public void setPoint(PointF point) {
        this.point = point;
    }

    public LastCoordinate getLastCoordinate() {
        return lastCoordinate;
    }

    public void setLastCoordinate(LastCoordinate lastCoordinate) {
        this.lastCoordinate = lastCoordinate;
    }

    /**
     * Where the user was last seen and how many seconds ago.
     */
    public static class LastCoordinate {
        private Coordinate coordinate;
        /**
         * Kept as a double with its fraction, unlike Message.getSecondsAgo, which cuts the value
         * to whole seconds.
         */
        private double secondsAgo;

        public Coordinate getCoordinate() {
            return coordinate;
        }

        public void setCoordinate(Coordinate coordinate) {
            this.coordinate = coordinate;
        }

        public double getSecondsAgo() {
            return secondsAgo;
        }

        public void setSecondsAgo(double secondsAgo) {
            this.secondsAgo = secondsAgo;
        }
    }

    public static class Coordinate {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
