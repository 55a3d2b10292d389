package ca.elvenix.SmartBus.driver;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;


import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.TestBackend;
import ca.elvenix.SmartBus.app.AppConstant;
import ca.elvenix.SmartBus.database.Database;
import ca.elvenix.SmartBus.fcm.FirebaseMessaging;
import ca.elvenix.SmartBus.geofence.GeofenceManager;
import ca.elvenix.SmartBus.geofence.service.GeofenceReceiver;
import ca.elvenix.SmartBus.qrcode.QrTestSupport;
import ca.elvenix.SmartBus.model.MapModel;

import com.google.android.gms.location.LocationServices;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.BackendStandIn;

/**
 * The trip screen and its geofences through DriverActivity against the backend and Play
 * services stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverActivityTest {

    private Application app;
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.reset();
        app = RuntimeEnvironment.getApplication();
        camera();
        // process-wide state of GeofenceManager: a fresh application per test
        DriverActivity.isGeofencesAlreadyRegistered = false;
        // The field is private, so reflection clears it on the GeofenceManager instance; without
        // this, a pending intent left by an earlier test would still be set when the next trip
        // registers its fences.
        Field pendingIntent = GeofenceManager.class.getDeclaredField("mPendingIntent");
        pendingIntent.setAccessible(true);
        pendingIntent.set(GeofenceManager.getInstance(), null);
    }


    /** Dan's card read on the card-login screen: the driver screen as it opens. */
    private static Intent cardLogin() throws Exception {
        return scan(QrTestSupport.cardLogin(), "CARD-DRV-2001");
    }

    /** Opens the screen, keeps the first route and PICKUP, and confirms the start of the trip. */
    private static DriverActivity startPickupTrip(Intent intent) throws Exception {
        DriverActivity a = trip(intent, 0, false);
        // Registration finishes after trip() returns, so the test polls the static flag before any
        // geofence event is sent.
        waitFor(() -> DriverActivity.isGeofencesAlreadyRegistered);
        return a;
    }

    /**
     * Speed is given in metres per second, as Android's Location expects, and the timestamp is set
     * to now so the fix carries a current time.
     */
    private static Location location(double lat, double lon, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private long positions(String tripId) {
        synchronized (backend) {
            return backend.positions.stream().filter(p -> tripId.equals(p.tripId)).count();
        }
    }

    private String tripStatus(String tripId) {
        synchronized (backend) {
            return backend.trips.stream().filter(t -> tripId.equals(t.id)).findFirst().get().status;
        }
    }

    private void setOnline(boolean online) {
        // Wi-Fi network info in the CONNECTED or DISCONNECTED state becomes the active network, so
        // the app's own connectivity checks see the change.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The broadcast makes receivers registered for connectivity changes act on the new state
        // at once.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void pickupTripReportsPositionsKeepsThemOfflineAndEnds() throws Exception {
        DriverActivity a = startPickupTrip(cardLogin());
        String tripId = a.model.getTripId();
        assertEquals("ACTIVE", tripStatus(tripId));
        assertEquals(AppConstant.PICK_UP, a.model.getTripType());
        assertEquals(4, DriverApp.getInstance().getAllStudentInfo().getResult().size());
        int stops = a.model.getLatlongModel().size();
        // The map shows one marker for each stop of the route.
        assertEquals(stops, a.map.getMarkers().size());
        assertEquals(app.getString(R.string.stops_left, stops), a.txtStopsLeft.getText().toString());

        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).simulateLocation(location(45.4262, -75.7015, 10f));
        shadowOf(locationManager).simulateLocation(location(45.4250, -75.6990, 12f));
        waitFor(() -> positions(tripId) == 2);
        // The label shows the last fix's speed converted to km/h with two decimals: 12 m/s times
        // 3.6 gives 43.20 km/h.
        assertEquals("43.20 km/h", a.txtSpeed.getText().toString());

        setOnline(false);
        shadowOf(locationManager).simulateLocation(location(45.4240, -75.6968, 8f));
        shadowOf(locationManager).simulateLocation(location(45.4230, -75.6950, 9f));
        // The offline fixes are handled on the main looper, so it is run dry before the local
        // database is read.
        shadowOf(Looper.getMainLooper()).idle();
        Database database = new Database(app);
        // Both fixes taken while offline are held in the local database rather than sent.
        assertEquals(2, database.getTableCount());

        setOnline(true);
        // When the network is back, the two held fixes go to the server (2 + 2 = 4 for this trip)
        // and the local store is emptied.
        waitFor(() -> positions(tripId) == 4 && database.getTableCount() == 0);

        a.findViewById(R.id.btn_end_trip).performClick();
        // Ending a trip asks for confirmation first; confirm answers that dialog.
        confirm(a);
        // The animator's child 1 is the screen shown when no trip is running.
        waitFor(() -> a.viewAnimator.getDisplayedChild() == 1);
        assertEquals("COMPLETED", tripStatus(tripId));
        assertNull(a.model.getTripId());
        assertFalse(DriverActivity.isGeofencesAlreadyRegistered);
    }

    @Test
    public void signedInDriverTripEndsOnTripEndPush() throws Exception {
        DriverActivity a = startPickupTrip(signIn());
        String tripId = a.model.getTripId();

        // A trip-end push for another trip id must leave the running trip alone.
        push("trip-other");
        assertEquals(tripId, a.model.getTripId());
        push(tripId);
        assertNull(a.model.getTripId());
        assertEquals(1, a.viewAnimator.getDisplayedChild());
        assertFalse(DriverActivity.isGeofencesAlreadyRegistered);
    }

    /** A trip-end push as the push host delivers it to FirebaseMessaging. */
    private static void push(String tripId) {
        Bundle bundle = new Bundle();
        bundle.putString("event", AppConstant.PICKUP_TRIP_END_EVENT);
        bundle.putString("tripId", tripId);
        // A new service instance is created for each push, and onMessageReceived is called
        // directly with a RemoteMessage built from the bundle.
        Robolectric.buildService(FirebaseMessaging.class).create().get()
                .onMessageReceived(new RemoteMessage(bundle));
        // Idling the main looper runs the UI work the push posted before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service the geofencing stand-in started, as the device would. */
    private void runGeofenceReceiver() {
        // getNextStartedService removes and returns the oldest recorded start, so each call
        // consumes one geofence event.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(GeofenceReceiver.class.getName(), sent.getComponent().getClassName());
        // handleIntent runs the receiver's work synchronously on the test thread.
        Robolectric.buildIntentService(GeofenceReceiver.class, sent).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stopFencesNotifyEnterAndLowerTheStopCountOnExit() throws Exception {
        DriverActivity a = startPickupTrip(cardLogin());
        int stops = a.model.getLatlongModel().size();
        // Services started while the trip opened are dropped, so the next recorded start is the
        // geofence event this test causes.
        shadowOf(app).clearStartedServices();

        LocationServices.deliverLocation(app, location(a.model.getLatlongModel().get(0).getLat(), a.model.getLatlongModel().get(0).getLon(), 0f));
        runGeofenceReceiver();
        // The enter message names the stop by its number in the route, starting at 1.
        String enter = app.getString(R.string.geofence_enter, "1");
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(enter, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(GeofenceReceiver.CHANNEL_ID, notification.getChannelId());
        assertEquals(enter, DriverApp.getInstance().getStopName());

        // A point far from every stop triggers the exit from the stop just entered.
        LocationServices.deliverLocation(app, location(45.50, -75.80, 0f));
        runGeofenceReceiver();
        assertEquals(stops - 1, DriverApp.getInstance().getStopCount().getTotalStopCount());
        assertEquals(app.getString(R.string.stops_left, stops - 1), a.txtStopsLeft.getText().toString());
        // Leaving the stop clears the stored stop name.
        assertNull(DriverApp.getInstance().getStopName());

        ShadowLog.clear();
        // An error code the receiver has no case for must be logged with the unknown-error
        // message.
        LocationServices.deliverError(app, 9999);
        runGeofenceReceiver();
        assertTrue(ShadowLog.getLogsForTag("GeofenceReceiver").stream()
                .anyMatch(l -> app.getString(R.string.unknown_geofence_error).equals(l.msg)));
    }

    @Test
    public void leavingStopTenOfTenLowersTheCountByOne() throws Exception {
        // The first seeded route's stop list is extended before the trip starts, so the app loads
        // the longer route.
        JsonArray seeded = backend.seed.getAsJsonArray("routes").get(0).getAsJsonObject().getAsJsonArray("stops");
        // Six copies of the first stop are added, for i from 5 to 10, which brings the route to
        // ten stops as get(9) below needs.
        for (int i = 5; i <= 10; i++) {
            // deepCopy keeps the seeded first stop unchanged while the copy gets a new id and
            // latitude.
            JsonObject stop = seeded.get(0).getAsJsonObject().deepCopy();
            stop.addProperty("stopId", "r1-x" + i);
            // Latitudes step down by 0.01 (i = 5 gives 45.35, i = 10 gives 45.30), so each copy's
            // fence is apart from the others.
            stop.addProperty("latitude", String.valueOf(45.40 - i * 0.01));
            seeded.add(stop);
        }
        DriverActivity a = startPickupTrip(cardLogin());
        shadowOf(app).clearStartedServices();

        MapModel tenth = a.model.getLatlongModel().get(9);
        LocationServices.deliverLocation(app, location(tenth.getLat(), tenth.getLon(), 0f));
        runGeofenceReceiver();
        LocationServices.deliverLocation(app, location(45.50, -75.80, 0f));
        runGeofenceReceiver();
        // Entering and then leaving the tenth stop lowers ten stops left to nine, a two-digit
        // count dropping by one.
        assertEquals(app.getString(R.string.stops_left, 9), a.txtStopsLeft.getText().toString());
    }
}
