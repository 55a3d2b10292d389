/*
 * Checks NetworkChangeListener's upload of the app's four offline queues: single boardings,
 * multiple boardings, handovers and student assignments. When it receives a connectivity
 * broadcast, the listener sends queued records through a java.util.Timer. Queues it manages to
 * send are emptied, and records the server refuses stay queued, and either way the timer ends
 * cancelled. Tests fill the queues in DriverApp, call onReceive directly and detect cancellation
 * by trying to schedule a task on the listener's timer.
 */
package ca.elvenix.SmartBus.listener;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.TestBackend;
import ca.elvenix.SmartBus.server.AssignPassangerParams;
import ca.elvenix.SmartBus.server.SaveMultipleBoardingWithHandoverParams;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingDetails;
import ca.elvenix.SmartBus.server.route.Trip;
import stubserver.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeListenerTest {

    /**
     * Each record built here is an EMBARK boarding for the given trip, card and stop.
     */
    private static SaveMultipleBoardingDetails boarding(String tripId, String cardId, String stopId) {
        SaveMultipleBoardingDetails details = new SaveMultipleBoardingDetails();
        details.setTripId(tripId);
        details.setCardId(cardId);
        details.setStopId(stopId);
        details.setOnboardStatus("EMBARK");
        return details;
    }

    @Test
    public void queuedRecordsGoOutOneByOneWhenOnlineThenTheTimerStops() throws Exception {
        BackendStandIn server = TestBackend.reset();
        DriverApp app = DriverApp.getInstance();
        signIn();
        Trip trip = new Trip();
        trip.setRouteId("route-1");
        trip.setTripType("PICKUP");
        app.getApi().startTrip(trip).execute();
        String tripId = server.trips.get(0).id;

        // The single-boarding queue gets one record and the multiple-boarding queue two, both for
        // the trip just started.
        app.setStudentBoardingDetails(new ArrayList<>(Collections.singletonList(boarding(tripId, "STU-1001", "r1-s1"))));
        app.setMultipleStudentBoardingDetails(Arrays.asList(boarding(tripId, "STU-1002", "r1-s2"), boarding(tripId, "STU-1003", "r1-s2")));
        SaveMultipleBoardingWithHandoverParams handover = new SaveMultipleBoardingWithHandoverParams();
        SaveMultipleBoardingWithHandoverParams.HandoverListBean parent = new SaveMultipleBoardingWithHandoverParams.HandoverListBean();
        parent.setCardId("STU-1001");
        parent.setParentFirstName("Wei");
        handover.setHandoverList(Collections.singletonList(parent));
        handover.setTripId(tripId);
        handover.setOnboard("OUT");
        SaveMultipleBoardingWithHandoverParams second = new SaveMultipleBoardingWithHandoverParams();
        second.setHandoverList(Collections.singletonList(new SaveMultipleBoardingWithHandoverParams.HandoverListBean()));
        second.getHandoverList().get(0).setCardId("STU-1002");
        second.setTripId(tripId);
        second.setOnboard("OUT");
        app.setMultipleStudentBoardingDetailsWithHandOver(Arrays.asList(handover, second));
        AssignPassangerParams.PassengerListBean assignment = new AssignPassangerParams.PassengerListBean();
        assignment.setPassengerId("STU-1004");
        assignment.setRouteId("route-1");
        assignment.setStopId("r1-s2");
        app.setStudentAssignmentDetails(Collections.singletonList(assignment));

        NetworkChangeListener listener = new NetworkChangeListener();
        // The listener is fed the broadcast directly, so no receiver needs to be registered.
        listener.onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // All four queues count as sent once each is null or empty.
        waitFor("queues sent", () -> isEmpty(app.getStudentBoardingDetails()) && isEmpty(app.getMultipleStudentBoardingDetails())
                && isEmpty(app.getMultipleStudentBoardingDetailsWithHandOver()) && isEmpty(app.getStudentAssignmentDetails()));

        List<String> sent = new ArrayList<>();
        for (BackendStandIn.Boarding b : server.boardings) {
            sent.add(b.cardId + " " + b.onboardStatus + " " + b.stopId);
        }
        // Records arrive in queue order: the single boarding, the two multiple boardings, then the
        // two handovers, whose stop is null because the handover records carry none.
        assertEquals(Arrays.asList("STU-1001 EMBARK r1-s1", "STU-1002 EMBARK r1-s2", "STU-1003 EMBARK r1-s2", "STU-1001 DISEMBARK null", "STU-1002 DISEMBARK null"), sent);
        // The assignment is applied to the seeded student, whose pickup stop becomes the assigned
        // stop.
        for (com.google.gson.JsonElement student : server.seed.getAsJsonArray("students")) {
            JsonObject s = student.getAsJsonObject();
            if (s.get("studentId").getAsString().equals("STU-1004")) {
                assertEquals("r1-s2", s.getAsJsonObject("pickupDetails").get("stopId").getAsString());
            }
        }
        // A little over a second gives the timer time to find the queues empty and cancel itself.
        Thread.sleep(1100);
        try {
            // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled,
            // so a successful schedule means it is still running.
            listener.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the timer keeps running");
        } catch (IllegalStateException stopped) {
            assertTrue(stopped.getMessage().contains("cancel"));
        }
    }

    @Test
    public void recordsTheServerRefusesStayQueuedAndTheTimerStops() throws Exception {
        TestBackend.reset();
        DriverApp app = DriverApp.getInstance();
        signIn();
        // The token is already expired by the time uploads run, so every upload call is refused.
        TestBackend.setTokenLifetimeSeconds(0); // every upload is answered 401
        AssignPassangerParams.PassengerListBean assignment = new AssignPassangerParams.PassengerListBean();
        assignment.setPassengerId("STU-1004");
        SaveMultipleBoardingWithHandoverParams handover = new SaveMultipleBoardingWithHandoverParams();
        handover.setHandoverList(new ArrayList<>());
        // Each pass fills exactly one of the four queues with one record and sets the others to
        // null, so a refusal can be traced to that queue.
        for (int queue = 0; queue < 4; queue++) {
            app.setStudentBoardingDetails(queue == 0 ? new ArrayList<>(Collections.singletonList(boarding("t", "STU-1001", "r1-s1"))) : null);
            app.setMultipleStudentBoardingDetails(queue == 1 ? new ArrayList<>(Collections.singletonList(boarding("t", "STU-1002", "r1-s2"))) : null);
            app.setMultipleStudentBoardingDetailsWithHandOver(queue == 2 ? new ArrayList<>(Collections.singletonList(handover)) : null);
            app.setStudentAssignmentDetails(queue == 3 ? new ArrayList<>(Collections.singletonList(assignment)) : null);
            NetworkChangeListener listener = new NetworkChangeListener();
            listener.onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            waitFor("timer stopped", () -> stopped(listener));
            int left = (queue == 0 ? app.getStudentBoardingDetails() : queue == 1 ? app.getMultipleStudentBoardingDetails()
                    : queue == 2 ? app.getMultipleStudentBoardingDetailsWithHandOver() : app.getStudentAssignmentDetails()).size();
            // The refused record must still be in its queue after the timer stops.
            assertEquals("queue " + queue, 1, left);
        }
    }

    private static boolean stopped(NetworkChangeListener listener) {
        try {
            // The 60-second delay keeps the empty task from running during the test; only the
            // exception matters.
            listener.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 60000);
            return false;
        } catch (IllegalStateException cancelled) {
            return true;
        }
    }

    private static boolean isEmpty(List<?> list) {
        // A null queue counts as empty, since the app may hold null for a queue with nothing left.
        return list == null || list.isEmpty();
    }
}
