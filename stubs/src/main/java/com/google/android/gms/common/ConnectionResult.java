// Stand-in for Google Play services (com.google.android.gms.common): the Play services host is
// absent here and its AARs are not used. The reason a client failed to connect (type of
// GoogleApiClient.OnConnectionFailedListener; the stand-in client always connects).
package com.google.android.gms.common;

public final class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
