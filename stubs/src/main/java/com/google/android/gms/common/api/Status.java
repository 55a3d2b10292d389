// Stand-in for Google Play services (com.google.android.gms.common.api): the Play services host
// is absent here and its AARs are not used. The outcome of a call: code 0 is success, other
// codes (e.g. GeofenceStatusCodes) are failures.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
