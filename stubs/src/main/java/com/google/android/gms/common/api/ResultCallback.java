// Stand-in for Google Play services (com.google.android.gms.common.api): the Play services host
// is absent here and its AARs are not used. Receives the result of a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
