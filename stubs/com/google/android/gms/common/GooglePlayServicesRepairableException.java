// Stand-in for Play services' exception for an installation the user can repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
