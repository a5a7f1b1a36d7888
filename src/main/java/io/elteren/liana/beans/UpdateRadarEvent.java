package io.elteren.liana.beans;

/**
 * Posted with the device location so the radar re-centres and reloads its users.
 */
public class UpdateRadarEvent {

    private double latitude;
    private double longitude;

    public UpdateRadarEvent(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
