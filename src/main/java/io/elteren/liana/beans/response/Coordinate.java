package io.elteren.liana.beans.response;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * The location a message was sent with. The server sends lat and lng as strings.
 */
@Table(name = "Coordinates")
public class Coordinate extends Model {

    @Column(name = "lat")
    private String lat;
    @Column(name = "lng")
    private String lng;

    public Coordinate() {
        super();
    }

    public Coordinate(String lat, String lng) {
        super();
        this.lat = lat;
        this.lng = lng;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}
