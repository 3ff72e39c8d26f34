// Stand-in for Google Play services' GooglePlayServicesNotAvailableException.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
