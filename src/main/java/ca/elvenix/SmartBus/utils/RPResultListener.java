/*
 * Receives one of two outcomes from RuntimePermissionUtil.onRequestPermissionsResult.
 */
package ca.elvenix.SmartBus.utils;

public interface RPResultListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
