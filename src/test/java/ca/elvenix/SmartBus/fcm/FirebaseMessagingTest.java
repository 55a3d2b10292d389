/*
 * Sends Firebase pushes straight into the FirebaseMessaging service and checks how student
 * boarding events update the student list stored in the app singleton. A list of two students is
 * seeded first. Pickup and drop-off events are then pushed, a repeated pickup among them, and the
 * per-student flags and the on-board and remaining counters are read back after each push.
 */
package ca.elvenix.SmartBus.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.server.OnBoardAcademicStudentListResponse;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {

    /**
     * Robolectric builds the service and runs its create step once per test instance.
     */
    private final FirebaseMessaging service = Robolectric.setupService(FirebaseMessaging.class);

    /**
     * Arguments are read as key, value pairs, so an odd count fails with an index error on the
     * last key.
     */
    private void push(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // The gcm.n keys give the RemoteMessage a notification part with a body, alongside the
        // data keys that follow.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.body", "Trip update");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(bundle));
        // The main looper is run dry so work the service posted is done before the assertions read
        // the stored list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void boardingEventsMoveTheCountersOncePerStudent() {
        OnBoardAcademicStudentListResponse students = new OnBoardAcademicStudentListResponse();
        List<OnBoardAcademicStudentListResponse.ResultBean> result = new ArrayList<>();
        for (String id : new String[]{"st-1", "st-2"}) {
            OnBoardAcademicStudentListResponse.ResultBean student = new OnBoardAcademicStudentListResponse.ResultBean();
            student.setStudentId(id);
            result.add(student);
        }
        students.setResult(result);
        // With two students not yet picked up, the remaining count starts at 2 and each first
        // pickup lowers it by one.
        students.setRemainingStudentCount(2);
        DriverApp.getInstance().saveAllStudentInfo(students);

        push("channel", "TRANSPORT", "event", "STUDENT_PICKUP_EVENT", "passengerId", "st-1", "tripId", "t1");
        OnBoardAcademicStudentListResponse stored = DriverApp.getInstance().getAllStudentInfo();
        assertTrue(stored.getResult().get(0).isPickedUp());
        assertFalse(stored.getResult().get(1).isPickedUp());
        // One pickup gives one student on board and leaves one remaining (2 - 1).
        assertEquals(1, stored.getOnBoardStudentCount());
        assertEquals(1, stored.getRemainingStudentCount());

        // The same pickup event for the same student again must not move either counter.
        push("channel", "TRANSPORT", "event", "STUDENT_PICKUP_EVENT", "passengerId", "st-1", "tripId", "t1");
        assertEquals(1, DriverApp.getInstance().getAllStudentInfo().getOnBoardStudentCount());
        assertEquals(1, DriverApp.getInstance().getAllStudentInfo().getRemainingStudentCount());

        push("channel", "TRANSPORT", "event", "STUDENT_DROPOFF_EVENT", "passengerId", "st-1", "tripId", "t1");
        stored = DriverApp.getInstance().getAllStudentInfo();
        assertTrue(stored.getResult().get(0).isDroppedOff());
        // Dropping off the only student on board brings the on-board count back to 0.
        assertEquals(0, stored.getOnBoardStudentCount());
    }
}
