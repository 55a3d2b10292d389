/*
 * Turns a geofence transition into a system notification and updates the stop state kept in
 * DriverApp along the way. displayNotification first calls buildNotificaction, which picks the
 * text and side effect by transition type and stores the result in the notification field. It then
 * posts that field under one fixed id. Enter and dwell save the formatted text as the current stop
 * name. Exit removes matching names from the saved stop count, and it broadcasts
 * "broadcast_stop_count_updated" when a stop name had been saved.
 */
package ca.elvenix.SmartBus.geofence.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.geofence.model.SimpleGeofence;
import ca.elvenix.SmartBus.geofence.service.GeofenceReceiver;
import ca.elvenix.SmartBus.server.StopCountModel;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;

public class GeofenceNotification {

    /**
     * Read once from the clock when the class loads and cast to int when posting, so each
     * notification from this process reuses one id and replaces the one before.
     */
    public final static long NOTIFICATION_ID = System.currentTimeMillis();
    protected Context context;
    protected NotificationManager notificationManager;
    protected Notification notification;

    public GeofenceNotification(Context context) {
        this.context = context;
        notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * For a null geofence or null id nothing is built and the notification field keeps whatever it
     * held before.
     */
    protected void buildNotificaction(SimpleGeofence geofence, int notificationType) {

        if (geofence != null && geofence.getId() != null) {
            String notificationText = "";
            // A transition code other than these three leaves the text empty, and a notification
            // is still built with it.
            switch (notificationType) {
                case Geofence.GEOFENCE_TRANSITION_ENTER: {
                    notificationText = String.format(context.getString(R.string.geofence_enter), geofence.getId());
                    DriverApp.getInstance().saveStopName(notificationText);
                    break;
                }

                case Geofence.GEOFENCE_TRANSITION_DWELL: {
                    notificationText = String.format(context.getString(R.string.geofence_dwell), geofence.getId());
                    DriverApp.getInstance().saveStopName(notificationText);
                    break;
                }

                // Each saved stop name found as a substring of the exit text lowers the total by
                // one. With total 5, names ["A", "B"] and text containing "A", the total becomes 4
                // and the names become ["B"].
                case Geofence.GEOFENCE_TRANSITION_EXIT: {
                    notificationText = String.format(context.getString(R.string.geofence_exit), geofence.getId());
                    StopCountModel mStopCountModel = DriverApp.getInstance().getStopCount();
                    ArrayList<String> exitedStopNames = new ArrayList<>();
                    if (mStopCountModel != null) {
                        for (String stopname : mStopCountModel.getStopName()) {
                            if (notificationText.contains(stopname)) {
                                mStopCountModel.setTotalStopCount(mStopCountModel.getTotalStopCount() - 1);
                                exitedStopNames.add(stopname);

                            }
                        }
                        // Matches are removed after the loop, because removing from the list while
                        // iterating over it with for-each would throw
                        // ConcurrentModificationException.
                        mStopCountModel.getStopName().removeAll(exitedStopNames);
                        DriverApp.getInstance().saveStopCount(mStopCountModel);
                        // The broadcast goes out only when an earlier enter or dwell saved a stop
                        // name. Clearing the name afterwards means a repeated exit does not
                        // broadcast again.
                        if (DriverApp.getInstance().getStopName() != null) {
                            Intent stopname_intent = new Intent("broadcast_stop_count_updated");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(stopname_intent);
                            DriverApp.getInstance().saveStopName(null);
                        }
                    }
                    break;
                }
            }


            notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setChannelId(GeofenceReceiver.CHANNEL_ID)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(notificationText).build();

            // The three defaults are OR-ed into one bit mask, so sound, vibration and lights are
            // all requested.
            notification.defaults |= Notification.DEFAULT_SOUND;

            notification.defaults |= Notification.DEFAULT_VIBRATE;

            notification.defaults |= Notification.DEFAULT_LIGHTS;
        }
    }

    public void displayNotification(SimpleGeofence geofence, int notificationType) {
        buildNotificaction(geofence, notificationType);
        // Nothing is posted when the notification service was unavailable or no notification has
        // been built yet.
        if (notificationManager != null && notification != null) {
            notificationManager.notify((int) NOTIFICATION_ID, notification);
        }
    }
}
