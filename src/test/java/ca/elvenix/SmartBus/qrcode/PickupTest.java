/*
 * Checks the pickup screen at the first stop of the morning route. The tests cover which students
 * are listed and preselected, what Done saves, and how boardings are queued in DriverApp when the
 * network is off or the server refuses them. They also cover how scanned cards are confirmed,
 * refused or allowed from a distance, the drop list on a pickup trip, row order when first names
 * are missing, and the parent handoff. atStop() writes the handoff flag into the seed before
 * starting the trip. embarked() counts a card's EMBARK records in the backend under its lock.
 */
package ca.elvenix.SmartBus.qrcode;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.*;
import ca.elvenix.SmartBus.driver.DriverActivity;
import ca.elvenix.SmartBus.qrcode.adapter.StudentToPickupListAdapter;
import ca.elvenix.SmartBus.server.*;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingDetails;

import com.google.gson.JsonArray;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendStandIn;

/** Pickup at Elm St & 3rd Ave (r1-s1, Mia's stop; Omar has no stop yet) on the morning route. */
@RunWith(RobolectricTestRunner.class)
public class PickupTest {

    /**
     * The stop Pickup opens at; a scanned student with no stop is given this one.
     */
    private static final String STOP = "r1-s1";
    /**
     * Freshly seeded by each reset; tests change its seed before the trip starts.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = TestBackend.reset();
        camera();
    }

    /** Dan, signed in by card, starts the morning trip and opens Pickup at Elm St & 3rd Ave, the route's first stop. */
    private QRCodeActivity atStop(boolean handoff) throws Exception {
        // The flag goes into the seed before the trip starts, so the driver screen reads it with
        // the school's data.
        backend.seed.getAsJsonObject("school").getAsJsonObject("driverModules").addProperty("handoff", handoff);
        // Route index 0 with dropoff=false is the morning pickup trip.
        DriverActivity driver = trip(scan(cardLogin(), "CARD-DRV-2001"), 0, false);
        // Places the driver at the first stop of the route, which index 0 then picks in the stop
        // dialog.
        moveTo(45.4262, -75.7015);
        return board(driver, R.id.btn_pickup, 0);
    }

    private int embarked(String card) {
        synchronized (backend) {
            // Counts only EMBARK records, so a DISEMBARK for the same card does not raise the
            // count.
            return (int) backend.boardings.stream().filter(b -> b.cardId.equals(card) && "EMBARK".equals(b.onboardStatus)).count();
        }
    }

    @Test
    public void doneBoardsTheStudentsOfTheStop() throws Exception {
        QRCodeActivity a = atStop(false);
        StudentToPickupListAdapter list = (StudentToPickupListAdapter) ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter();
        // The stop lists its own student and the student with no stop, but only STU-1001 is
        // preselected.
        assertEquals(2, list.getItemCount());
        assertEquals("STU-1001", list.getSelectedStudents().get(0).getStudentId());
        assertEquals(1, list.getSelectedStudents().size());

        a.findViewById(R.id.btn_done).performClick();
        waitFor("boardings saved", a::isFinishing);
        assertEquals(1, embarked("STU-1001"));
        assertEquals(1, DriverApp.getInstance().getAllStudentInfo().getOnBoardStudentCount());
        // One student is on board and three remain, which accounts for all four seeded students.
        assertEquals(3, DriverApp.getInstance().getAllStudentInfo().getRemainingStudentCount());
        // RESULT_OK tells the driver screen that the boarding went through.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void offlineBoardingsAreQueuedForTheSync() throws Exception {
        QRCodeActivity a = atStop(false);
        // Null network info makes the app treat itself as offline; offline() also stops the
        // server.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offline();
        a.findViewById(R.id.btn_done).performClick();
        waitFor("boardings queued", a::isFinishing);
        List<SaveMultipleBoardingDetails> queued = DriverApp.getInstance().getMultipleStudentBoardingDetails();
        // Only the preselected student is queued, as a single EMBARK entry.
        assertEquals(1, queued.size());
        assertEquals("STU-1001", queued.get(0).getCardId());
        assertEquals("EMBARK", queued.get(0).getOnboardStatus());
        // The on-board count is updated locally even though nothing reached the server.
        assertEquals(1, DriverApp.getInstance().getAllStudentInfo().getOnBoardStudentCount());
    }

    @Test
    public void boardingsTheServerRefusesAreQueuedForTheSync() throws Exception {
        QRCodeActivity a = atStop(false);
        TestBackend.setTokenLifetimeSeconds(0); // the save is answered 401
        a.findViewById(R.id.btn_done).performClick();
        waitFor("boardings queued", a::isFinishing);
        assertEquals("STU-1001", DriverApp.getInstance().getMultipleStudentBoardingDetails().get(0).getCardId());
        // The refused save left nothing in the backend; the boarding exists only in the queue.
        assertEquals(0, embarked("STU-1001"));
    }

    @Test
    public void scannedCardsAreConfirmedRefusedOrAllowed() throws Exception {
        // Lea has moved to another route; Omar's card is not on the stored list at all
        JsonArray students = backend.seed.getAsJsonArray("students");
        // STU-1003 is picked up on another route and dropped on this one, so she is not in the
        // stored pickup list.
        students.get(2).getAsJsonObject().getAsJsonObject("pickupDetails").addProperty("routeId", "route-9");
        students.get(2).getAsJsonObject().getAsJsonObject("dropoffDetails").addProperty("routeId", "route-1");
        // STU-1004's pickup also moves to route-9, so that card is missing from the stored list
        // too.
        students.get(3).getAsJsonObject().getAsJsonObject("pickupDetails").addProperty("routeId", "route-9");
        // The default locale changes how decimals are written, which matters for the distance
        // check below.
        Locale.setDefault(Locale.GERMANY); // the phone writes decimals with a comma
        QRCodeActivity a = atStop(true);

        showCard(studentCard("STU-1003"));
        // STU-1003's pickup is on another route, so the screen refuses the card with
        // route_not_assigned.
        assertEquals(a.getString(R.string.route_not_assigned), dialogMessage());
        // Lets the timed refusal dialog close before the next card is read.
        later(2000);

        showCard(studentCard("STU-1001"));
        assertEquals("Mia Chen", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_name)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("Mia boarded", () -> embarked("STU-1001") == 1);

        showCard(studentCard("STU-1002"));
        // STU-1002's stop is elsewhere, so the screen shows the distance first; the negative
        // button allows the boarding, and the confirm dialog follows.
        assertTrue(dialogMessage().contains("meters away"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the handler so that the confirm dialog is shown before it is clicked.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("Noah boarded", () -> embarked("STU-1002") == 1);

        // STU-1004 is not on the stored list, but confirming the card still boards them here.
        showCard(studentCard("STU-1004"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("Omar boarded", () -> embarked("STU-1004") == 1);
        assertEquals(3, DriverApp.getInstance().getAllStudentInfo().getOnBoardStudentCount());
        // The backend gives STU-1004's pickup this stop in the background, so the test waits for
        // the seed to change.
        waitFor("Omar given the stop", () -> STOP.equals(backend.seed.getAsJsonArray("students").get(3)
                .getAsJsonObject().getAsJsonObject("pickupDetails").get("stopId").getAsString()));

        // a card that cannot be read is refused, not taken for Omar's again
        showCard("{not a card");
        assertEquals(a.getString(R.string.invalid_student), dialogMessage());
    }

    @Test
    public void dropOnThePickupTripListsWhoIsOnBoard() throws Exception {
        // Lea has moved to another route, so she is not on the stored list
        backend.seed.getAsJsonArray("students").get(2).getAsJsonObject().getAsJsonObject("pickupDetails").addProperty("routeId", "route-9");
        // The trip starts first, because the boardings below need the backend's trip id.
        DriverActivity driver = trip(scan(cardLogin(), "CARD-DRV-2001"), 0, false);
        // the school's office recorded Omar getting on, and Mia getting on and off twice
        for (String boarding : new String[]{"STU-1004 EMBARK", "STU-1001 EMBARK", "STU-1001 DISEMBARK", "STU-1001 EMBARK", "STU-1001 DISEMBARK"}) {
            SaveMultipleBoardingDetails b = new SaveMultipleBoardingDetails();
            b.setTripId(backend.trips.get(0).id);
            b.setCardId(boarding.split(" ")[0]);
            b.setOnboardStatus(boarding.split(" ")[1]);
            // The calls run synchronously through the app's own API, so the records exist before
            // Drop is pressed.
            assertTrue(DriverApp.getInstance().getApi().saveBoardinDeatails(b).execute().body().isStatus());
        }

        QRCodeActivity drop = board(driver, R.id.btn_drop, -1);
        // STU-1004 has one EMBARK, STU-1001 got on and off twice, and STU-1003 is not on the
        // stored list, so only one row is left.
        assertEquals(List.of("Omar Haddad"), rows(drop.findViewById(R.id.recyclerview), R.id.txt_StudentName));
        showCard(studentCard("STU-1003"));
        // STU-1003 never boarded, so a drop of that card is refused.
        assertEquals(drop.getString(R.string.student_not_onboard_yet), dialogMessage());
    }

    @Test
    public void studentsWithoutAFirstNameLeaveTheOthersInOrder() throws Exception {
        // Mia and Lea have no first name on record; Noah and Lea have no stop yet
        JsonArray students = backend.seed.getAsJsonArray("students");
        // Removes firstName from seeded students 0 and 2.
        for (int i : new int[]{0, 2}) students.get(i).getAsJsonObject().remove("firstName");
        // An empty stopId gives students 1 and 2 no stop, so all four are listed at this stop.
        for (int i : new int[]{1, 2}) students.get(i).getAsJsonObject().getAsJsonObject("pickupDetails").addProperty("stopId", "");
        QRCodeActivity a = atStop(false);
        List<String> names = rows(a.findViewById(R.id.recyclerview), R.id.txt_StudentName);
        // Of the four rows, the last two hold the named students in name order, whatever becomes
        // of the rows with no first name.
        assertEquals(List.of("Noah Patel", "Omar Haddad"), names.subList(2, 4));
    }

    @Test
    public void handoffHandsYoungStudentsToTheChosenParent() throws Exception {
        // With handoff on, Done first asks who receives each young student before anything is
        // saved.
        QRCodeActivity a = atStop(true);
        a.findViewById(R.id.btn_done).performClick();
        AlertDialog parent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Mia Chen", ((TextView) parent.findViewById(R.id.txt_student_name)).getText().toString());
        // Despite its id, txt_mother_name is a CheckBox labelled with the mother's name.
        CheckBox mother = parent.findViewById(R.id.txt_mother_name);
        assertEquals("Wei Chen", mother.getText().toString());
        mother.setChecked(true);
        // The positive button saves the boarding with the parent chosen.
        parent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the save's follow-up on the main looper before waiting for the screen to finish.
        idle();
        waitFor("handover saved", a::isFinishing);
        synchronized (backend) {
            // Exactly one record is saved, and it carries the chosen parent's first name and this
            // stop.
            assertEquals(1, backend.boardings.size());
            assertEquals("Wei", backend.boardings.get(0).parentFirstName);
            assertEquals(STOP, backend.boardings.get(0).stopId);
        }
        // The handover also counts the student as on board.
        assertEquals(1, DriverApp.getInstance().getAllStudentInfo().getOnBoardStudentCount());
    }
}
