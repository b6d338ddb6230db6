// Stand-in for Play services' picked place.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    /** The place's name. */
    CharSequence a();

    /** The place's coordinates. */
    LatLng b();
}
