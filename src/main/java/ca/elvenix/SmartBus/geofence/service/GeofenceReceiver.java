/*
 * Handles the location service's geofence intents on IntentService's worker thread. onCreate makes
 * sure the notification channel exists. onHandleIntent turns the intent into a GeofencingEvent,
 * logs and stops on an error code, and otherwise asks GeofenceNotification for one notification
 * per triggering fence. Each fence's details come from the SimpleGeofenceStore singleton, looked
 * up by the request id the fence was registered under.
 */
package ca.elvenix.SmartBus.geofence.service;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.geofence.GeofenceManager;
import ca.elvenix.SmartBus.geofence.model.SimpleGeofenceStore;
import ca.elvenix.SmartBus.geofence.notification.GeofenceNotification;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Target of GeofenceManager's PendingIntent: reads the transition the location service sends and
 * shows one notification per triggering stop fence.
 */
public class GeofenceReceiver extends IntentService {

    private static final String TAG = GeofenceReceiver.class.getSimpleName();
    /**
     * The channel GeofenceNotification posts to.
     */
    public static final String CHANNEL_ID = "101";

    public GeofenceReceiver() {
        // The name given to IntentService labels its worker thread.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O a notification without an existing channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null) {
            return;
        }
        if (event.hasError()) {
            // getErrorString turns the status code into readable text for the log; no notification
            // is shown for a failed event.
            Log.e(TAG, GeofenceManager.getErrorString(this, event.getErrorCode()));
            return;
        }
        GeofenceNotification notification = new GeofenceNotification(this);
        // One event can carry several fences, for example two overlapping stops entered at once,
        // and each gets its own notification with the same transition type.
        for (Geofence geofence : event.getTriggeringGeofences()) {
            notification.displayNotification(
                    SimpleGeofenceStore.getInstance().getSimpleGeofences().get(geofence.getRequestId()),
                    event.getGeofenceTransition());
        }
    }
}
