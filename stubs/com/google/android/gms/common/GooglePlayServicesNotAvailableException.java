// Stand-in for Play services' exception for a device without Play services.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
