// Stands in for Maps' CameraUpdate: a new target, with a zoom (NaN keeps the current one).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition camera) {
        float z = Float.isNaN(zoom) ? camera.zoom : Math.max(2, Math.min(21, zoom));
        return new CameraPosition(target, z, camera.tilt, camera.bearing);
    }
}
