/*
 * ActiveAndroid models for a chat message, the other party and that party's last position. Each
 * @Table class maps to its own table and each @Column field to a column. A Message row refers to a
 * With row, which refers to a LastCoordinate row, which refers to a nested Coordinate row. The
 * message's own location uses the separate Coordinate class of this package, whose lat and lng are
 * strings.
 */
package io.elteren.liana.beans.response;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

/**
 * A chat message, as the server sends it and as DatabaseUtils stores it. with is the other party
 * and fromMe is relative to the signed-in user. date is set when the message is stored; locality
 * and selected are screen state only and are not stored.
 */
@Table(name = "Messages")
public class Message extends Model {

    /**
     * Server id of the message, in a column named _id; it is separate from the row id that
     * ActiveAndroid's Model keeps, so the two must not be mixed up.
     */
    @Column(name = "_id")
    private String _id;
    /**
     * The column name messageText differs from the field name, and database queries must use the
     * column name; the same holds for read, stored as isRead.
     */
    @Column(name = "messageText")
    private String text;
    @Column(name = "fromMe")
    private boolean fromMe;
    @Column(name = "isRead")
    private boolean read;
    @Column(name = "delivered")
    private boolean delivered;
    /**
     * Stored with its fraction, but getSecondsAgo returns whole seconds.
     */
    @Column(name = "secondsAgo")
    private double secondsAgo;
    /**
     * Stored as a reference to a MessagePartners row; public, so it can also be read without
     * getWith.
     */
    @Column(name = "withUser")
    public With with;
    /**
     * This is the package's Coordinate with string lat and lng, not the nested With.Coordinate.
     */
    @Column(name = "coordinate")
    private Coordinate coordinate;
    @Column(name = "date")
    private Date date;
    private String locality;
    private boolean selected;

    /**
     * ActiveAndroid needs a no-argument constructor to build instances when it loads rows.
     */
    public Message() {
        super();
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isFromMe() {
        return fromMe;
    }

    public void setFromMe(boolean fromMe) {
        this.fromMe = fromMe;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public void setDelivered(boolean delivered) {
        this.delivered = delivered;
    }

    /**
     * The cast drops the fraction toward zero, so 12.9 becomes 12 and -0.5 becomes 0; values
     * beyond the long range clamp to Long.MAX_VALUE or Long.MIN_VALUE.
     */
    public long getSecondsAgo() {
        return (long) secondsAgo;
    }

    public void setSecondsAgo(double secondsAgo) {
        this.secondsAgo = secondsAgo;
    }

    public With getWith() {
        return with;
    }

    public void setWith(With with) {
        this.with = with;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(Coordinate coordinate) {
        this.coordinate = coordinate;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The other party of the message. DatabaseUtils matches conversations on its _id.
     */
    @Table(name = "MessagePartners")
    public static class With extends Model {

        @Column(name = "_id")
        private String _id;
        @Column(name = "displayName")
        private String displayName;
        @Column(name = "firstname")
        private String firstname;
        @Column(name = "lastname")
        private String lastname;
        @Column(name = "avatarUrl")
        private String avatarUrl;
        @Column(name = "secondsAgo")
        private double secondsAgo;
        @Column(name = "lastCoordinate")
        private LastCoordinate lastCoordinate;

        public With() {
            super();
        }

        /**
         * Builds a partner known only by its id; the other fields stay null and secondsAgo stays
         * 0.
         */
        public With(String _id) {
            super();
            this._id = _id;
        }

        public String get_id() {
            return _id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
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

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public void setSecondsAgo(double secondsAgo) {
            this.secondsAgo = secondsAgo;
        }

        public LastCoordinate getLastCoordinate() {
            return lastCoordinate;
        }

        public void setLastCoordinate(LastCoordinate lastCoordinate) {
            this.lastCoordinate = lastCoordinate;
        }

        /**
         * Where the other party was last seen and how many seconds ago.
         */
        @Table(name = "PartnerLastCoordinates")
        public static class LastCoordinate extends Model {

            @Column(name = "coordinate")
            private Coordinate coordinate;
            @Column(name = "secondsAgo")
            private double secondsAgo;

            public LastCoordinate() {
                super();
            }

            public Coordinate getCoordinate() {
                return coordinate;
            }

            public void setCoordinate(Coordinate coordinate) {
                this.coordinate = coordinate;
            }

            public void setSecondsAgo(double secondsAgo) {
                this.secondsAgo = secondsAgo;
            }
        }

        /**
         * Partner positions hold lat and lng as doubles, unlike the message's own Coordinate with
         * strings; the two classes map to different tables.
         */
        @Table(name = "PartnerCoordinates")
        public static class Coordinate extends Model {

            @Column(name = "lat")
            private double lat;
            @Column(name = "lng")
            private double lng;

            public Coordinate() {
                super();
            }

            public Coordinate(double lat, double lng) {
                super();
                this.lat = lat;
                this.lng = lng;
            }

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }
        }
    }
}
