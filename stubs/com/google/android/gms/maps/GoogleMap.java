// Stand-in for the Maps SDK's map: no map is rendered here, it only keeps the camera target, zoom
// and map type that the app sets.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    private int mapType = MAP_TYPE_NORMAL;
    private LatLng target;
    private float zoom;

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        // Zoom is stored as given; the SDK clamps it to the map's limits.
        zoom = update.zoom;
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public float getCameraZoom() {
        return zoom;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }
}
