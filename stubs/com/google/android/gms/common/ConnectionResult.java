// Stand-in for the device's Google Play services check (com.google.android.gms.common). The
// stand-ins in stubs/ need no Play services, so they are always reported available.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
