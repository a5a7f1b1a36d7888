// Stands in for Maps' Projection: Web Mercator (256 dp tiles) around the camera target, over the
// map view's size in pixels.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double worldSize, centerX, centerY;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.width = width;
        this.height = height;
        // Only the target and zoom shape this projection; tilt and bearing are ignored, unlike
        // Maps, whose projection follows a tilted or rotated camera.
        worldSize = 256 * density * Math.pow(2, camera.zoom);
        centerX = x(camera.target.longitude);
        centerY = y(camera.target.latitude);
    }

    private double x(double longitude) { return (longitude + 180) / 360 * worldSize; }

    private double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private double longitude(double x) { return x / worldSize * 360 - 180; }

    private double latitude(double y) {
        double t = Math.max(0, Math.min(worldSize, y)) / worldSize;
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * t))));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = x(location.longitude) - centerX;
        dx -= Math.rint(dx / worldSize) * worldSize; // the nearer copy of the world
        return new Point((int) Math.round(dx + width / 2.0), (int) Math.round(y(location.latitude) - centerY + height / 2.0));
    }

    public VisibleRegion getVisibleRegion() {
        double west = longitude(centerX - width / 2.0);
        double east = longitude(centerX + width / 2.0);
        if (width >= worldSize) { // the whole world is in view (180 itself would wrap to -180)
            west = -180;
            east = Math.nextDown(180.0);
        }
        LatLng southwest = new LatLng(latitude(centerY + height / 2.0), west);
        LatLng northeast = new LatLng(latitude(centerY - height / 2.0), east);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
