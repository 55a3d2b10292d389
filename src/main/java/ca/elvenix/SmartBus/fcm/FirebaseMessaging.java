/*
 * Handles incoming Firebase data messages for the driver app. Each message's keys are read into
 * instance fields, which the rest of the same call uses. A pickup or drop-off trip-end event with
 * a trip id triggers an end-trip broadcast. Every message is also rebroadcast with its channel,
 * event, passenger and school values. Messages on the TRANSPORT channel then mark matching
 * students in DriverApp's cached student list as picked up or dropped off, adjust its counts, and
 * hand the list back to DriverApp.
 */
package ca.elvenix.SmartBus.fcm;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.server.OnBoardAcademicStudentListResponse;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessaging extends FirebaseMessagingService {

    public static String TRIPSTATUS = "tripStatus";
    /**
     * Same key as EVENT_TYPE, so messageType and tripStatus always read the same data value.
     */
    public static final String MESSAGE_TYPE = "event";
    public static final String CHANNEL_TYPE = "channel";
    public static final String TRIPID = "tripId";
    public static final String EVENT_TYPE = "event";
    public static final String PASSENGERID = "passengerId";
    public static final String STUDENT_ID = "studentId";
    public static final String PROFILE_ID = "profileId";
    public static final String SCHOOL_ID = "schoolId";

    String tripStatus, messageType, channelType, tripId, studentId, profileId, schoolId;

    public static final String TRANSPORT_CHANNEL = "TRANSPORT";

    public static final String UPDATE_DASHBOARD_BROADCAST = "update_dashboard_broadcast";


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("FCMTOKEN", "Refreshed token");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("FIREBASE_NOTIFICATION", (remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null) + " N " + remoteMessage.getData().toString());
        tripStatus = remoteMessage.getData().get(EVENT_TYPE);
        messageType = remoteMessage.getData().get(MESSAGE_TYPE);
        channelType = remoteMessage.getData().get(CHANNEL_TYPE);
        studentId = remoteMessage.getData().get(PASSENGERID);
        schoolId = remoteMessage.getData().get(SCHOOL_ID);
        tripId = remoteMessage.getData().get(TRIPID);

        // Logs the fields only when all six are present; the processing below does not depend on
        // this check.
        if (tripStatus != null && messageType != null && channelType != null && studentId != null &&
                schoolId != null && tripId != null) {
            Log.e("TRIP_STATUS", tripStatus);
            Log.e("MESSAGE_TYPE", messageType);
            Log.e("CHANNEL_TYPE", channelType);
            Log.e("STUDENT_ID", studentId);
            Log.e("SCHOOL_ID", schoolId);
            Log.e("TRIPID", tripId);
        }


        // Either trip-end event, matched case-insensitively, triggers an api_end_trip broadcast
        // carrying the trip id; without a trip id nothing is sent.
        if (tripStatus != null && (tripStatus.equalsIgnoreCase("PICKUP_TRIP_END_EVENT") ||
                tripStatus.equalsIgnoreCase("DROPOFF_TRIP_END_EVENT"))) {
            if (tripId != null) {
                Intent intent = new Intent("api_end_trip");
                intent.putExtra("ENDTRIP", "ENDTRIP");
                intent.putExtra("TRIP_ID", tripId);
                intent.setPackage(getApplicationContext().getPackageName());
                // The same intent goes out both as an app-package broadcast and through
                // LocalBroadcastManager, so receivers registered either way get it.
                getApplicationContext().sendBroadcast(intent);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }

        // send update on qrcodeactivity for log display
        Intent intent = new Intent("QRCODE_BROADCAST_EVENT");
        // Sent for every message, even one missing these keys, in which case the extras are null;
        // the passenger id travels under the studentId key.
        intent.putExtra(CHANNEL_TYPE, remoteMessage.getData().get(CHANNEL_TYPE));
        intent.putExtra(EVENT_TYPE, remoteMessage.getData().get(EVENT_TYPE));
        intent.putExtra(STUDENT_ID, remoteMessage.getData().get(PASSENGERID));
        intent.putExtra(SCHOOL_ID, remoteMessage.getData().get(SCHOOL_ID));
        intent.setPackage(getApplicationContext().getPackageName());
        getApplicationContext().sendBroadcast(intent);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);


        // update counters for pickup and dropoff

        if (channelType != null && channelType.equals(TRANSPORT_CHANNEL)
        ) {
            if (messageType != null) {
                // Works on the cached student list from DriverApp and passes it back to
                // saveAllStudentInfo at the end, so later messages see the updated flags and
                // counts.
                OnBoardAcademicStudentListResponse onBoardStudentListNew = DriverApp.getInstance().getAllStudentInfo();
                if (onBoardStudentListNew != null && studentId != null) {
                    if (messageType.equalsIgnoreCase("STUDENT_PICKUP_EVENT")) {
                        int pickupCount = 0;
                        for (int i = 0; i < onBoardStudentListNew.getResult().size(); i++) {
                            // Only records with the matching card id that are not yet picked up
                            // count, so a repeated pickup event adds nothing; e.g. two unpicked
                            // records with that card add 2.
                            if (studentId.equalsIgnoreCase(onBoardStudentListNew.getResult().get(i).getCardId()) && !onBoardStudentListNew.getResult().get(i).isPickedUp()) {
                                pickupCount++;
                                onBoardStudentListNew.getResult().get(i).setPickedUp(true);
                            }
                        }
                        onBoardStudentListNew.setOnBoardStudentCount(onBoardStudentListNew.getOnBoardStudentCount() + pickupCount);
                        // The remaining count is only lowered when non-zero and never drops below
                        // zero: 3 remaining with 5 pickups becomes 0.
                        if (onBoardStudentListNew.getRemainingStudentCount() != 0) {
                            onBoardStudentListNew.setRemainingStudentCount(setNegativetoZero(onBoardStudentListNew.getRemainingStudentCount(), pickupCount));
                        }

                    } else if (messageType.equalsIgnoreCase("STUDENT_DROPOFF_EVENT")) {
                        int dropoffCount = 0;
                        for (int i = 0; i < onBoardStudentListNew.getResult().size(); i++) {
                            if (studentId.equalsIgnoreCase(onBoardStudentListNew.getResult().get(i).getCardId()) && !onBoardStudentListNew.getResult().get(i).isDroppedOff()) {
                                dropoffCount++;
                                onBoardStudentListNew.getResult().get(i).setDroppedOff(true);
                            }
                        }
                        // A drop-off lowers the on-board count, clamped at zero, and leaves the
                        // remaining count unchanged.
                        if (onBoardStudentListNew.getOnBoardStudentCount() != 0) {
                            onBoardStudentListNew.setOnBoardStudentCount(setNegativetoZero(onBoardStudentListNew.getOnBoardStudentCount(), dropoffCount));
                        }
                    }
                    DriverApp.getInstance().saveAllStudentInfo(onBoardStudentListNew);
                }
            }
        }

    }

    /**
     * Returns oldValue minus newValue, or 0 when the difference is zero or negative: (5, 2) gives
     * 3, (2, 5) gives 0.
     */
    public int setNegativetoZero(int oldValue, int newValue) {

        int v = (oldValue - newValue);
        if (v <= 0) {
            return 0;
        } else {
            return v;
        }
    }
}
