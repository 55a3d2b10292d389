/*
 * Offers one shared instance, built lazily by a nested holder class. That instance keeps a single
 * callbacks listener and takes QR code text together with a Context.
 */
package ca.elvenix.SmartBus.managers;

import android.content.Context;

import ca.elvenix.SmartBus.managers.callbacks.AssignStudentsToStopManagerCallbacks;

public class AssignStudentsToStopManager {

    private AssignStudentsToStopManagerCallbacks assignStudentsToStopManagerCallbacks;

    /**
     * Being private, this constructor leaves getInstance as the only way to reach the instance.
     */
    private AssignStudentsToStopManager() {
    }

    public static AssignStudentsToStopManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Replaces any earlier listener, since only one is held at a time.
     */
    public void setAssignStudentsToStopManagerCallbacks(AssignStudentsToStopManagerCallbacks assignStudentsToStopManagerCallbacks) {
        this.assignStudentsToStopManagerCallbacks = assignStudentsToStopManagerCallbacks;
    }

    public void processQRCodeInfo(Context context, String qrCodeInfo) {

    }

    // Lazily created holder for the single instance
    private static class SingletonHelper {
        /**
         * Class initialization runs once under the JVM's lock, so concurrent first calls to
         * getInstance still share one object.
         */
        private static final AssignStudentsToStopManager INSTANCE = new AssignStudentsToStopManager();
    }

}
