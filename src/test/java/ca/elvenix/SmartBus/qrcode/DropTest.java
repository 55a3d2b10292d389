/*
 * Runs boarding and drop-off on the afternoon route as a drop-off trip. setUp signs the driver in
 * by card, turns handoff off, and moves the second seeded student's pickup to the school stop on
 * route-2. It then starts the trip and places the driver at the school. The tests board students
 * at the school and drop them at the route's stop index 2. Where the server was reached,
 * statuses() shows what the backend recorded; offline or refused saves are checked in DriverApp's
 * queues instead. StudentDropQrCodeActivity is reached through scanDrop(), which boards every
 * listed student except row 0 first.
 */
package ca.elvenix.SmartBus.qrcode;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.*;
import ca.elvenix.SmartBus.driver.DriverActivity;
import ca.elvenix.SmartBus.server.*;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingDetails;

import com.google.gson.JsonObject;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendStandIn;

/** Boarding and drop on the afternoon drop-off route: boarding at the school, drops at Birch Park (r2-s2, Noah's stop). */
@RunWith(RobolectricTestRunner.class)
public class DropTest {

    /**
     * Freshly seeded by each reset; read under its own lock because request handling updates it.
     */
    private BackendStandIn backend;
    /**
     * The driver screen with the trip running; board() and scanDrop() open the boarding screens
     * from it.
     */
    private DriverActivity driver;

    /** Dan, signed in by card, starts the afternoon drop-off trip and opens Pickup at the school. */
    @Before
    public void setUp() throws Exception {
        backend = TestBackend.reset();
        camera();
        // With handoff off, Done saves boardings without asking who receives a student.
        backend.seed.getAsJsonObject("school").getAsJsonObject("driverModules").addProperty("handoff", false);
        // Noah takes the afternoon route both ways, boarding at the school
        JsonObject noah = backend.seed.getAsJsonArray("students").get(1).getAsJsonObject().getAsJsonObject("pickupDetails");
        noah.addProperty("routeId", "route-2");
        noah.addProperty("stopId", "r2-school");
        // Route index 1 and dropoff=true pick the afternoon route and the drop-off trip type.
        driver = trip(scan(cardLogin(), "CARD-DRV-2001"), 1, true);
        // Places the driver at the school, where board(..., -1) opens Pickup without a stop
        // choice.
        moveTo(45.4200, -75.6900);
    }

    /**
     * Joins a card's onboardStatus values in the order the backend stored them, for example
     * "EMBARK DISEMBARK" after a boarding and a drop, or "" when there are none.
     */
    private String statuses(String card) {
        StringBuilder b = new StringBuilder();
        synchronized (backend) {
            backend.boardings.stream().filter(x -> x.cardId.equals(card)).forEach(x -> b.append(x.onboardStatus).append(' '));
        }
        return b.toString().trim();
    }

    @Test
    public void dropOffTripBoardsAtTheSchoolAndDropsAtTheStop() throws Exception {
        // With -1, no stop dialog is answered; Pickup opens straight at the school.
        QRCodeActivity school = board(driver, R.id.btn_pickup, -1);
        showCard(studentCard("STU-1002"));
        // A scanned student is boarded only once btn_confirm in the dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("Noah boarded", () -> "EMBARK".equals(statuses("STU-1002")));
        // the list, by first name: Lea, Mia, Noah, Omar; only Lea stays chosen
        RecyclerView list = school.findViewById(R.id.recyclerview);
        // Tapping the image on rows 1 to 3 leaves row 0 as the only row chosen when Done is
        // pressed.
        for (int row = 1; row < 4; row++) tap(list, row, R.id.my_image_view);
        school.findViewById(R.id.btn_done).performClick();
        // Done saves and then finishes, so isFinishing means the save has answered.
        waitFor("Lea boarded", school::isFinishing);
        assertEquals("EMBARK", statuses("STU-1003"));
        // STU-1001 was unchosen, so nothing at all was recorded for that card.
        assertEquals("", statuses("STU-1001"));

        // Moves the driver to the drop stop, which is picked as index 2 in the stop dialog.
        moveTo(45.4240, -75.6968);
        QRCodeActivity stop = board(driver, R.id.btn_drop, 2);
        // Only STU-1002 gets off at this stop, so the list holds one row.
        assertEquals(1, ((RecyclerView) stop.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        stop.findViewById(R.id.btn_done).performClick();
        waitFor("Noah dropped", stop::isFinishing);
        assertEquals("EMBARK DISEMBARK", statuses("STU-1002"));
        // STU-1003 is on board but gets off elsewhere, so Done at this stop leaves her status
        // unchanged.
        assertEquals("EMBARK", statuses("STU-1003"));
    }

    @Test
    public void aCardNotOnTheStoredListBoardsAtTheSchool() throws Exception {
        // Zoe joined the afternoon run after the trip started
        JsonObject zoe = backend.seed.getAsJsonArray("students").get(3).getAsJsonObject().deepCopy();
        zoe.addProperty("studentId", "STU-1005");
        backend.seed.getAsJsonArray("students").add(zoe);
        // The trip's stored list was loaded before the new student existed; studentCard reads the
        // seed, so it can still print that card.
        board(driver, R.id.btn_pickup, -1);
        showCard(studentCard("STU-1005"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("Zoe boarded", () -> "EMBARK".equals(statuses("STU-1005")));
    }

    @Test
    public void offlineDropsAreKeptAfterTheBoardingsForTheSync() throws Exception {
        String lea = studentCard("STU-1003");
        // With no active network the app treats itself as offline, and offline() stops the server
        // too, so nothing gets through.
        shadowOf((ConnectivityManager) driver.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        offline();
        QRCodeActivity school = board(driver, R.id.btn_pickup, -1);
        // Done with no card scanned queues the students that were preselected at the school.
        school.findViewById(R.id.btn_done).performClick();
        waitFor("boardings queued", school::isFinishing);
        // Destroys the finished pickup screen so its camera stops before the drop screen opens.
        close(school);

        moveTo(45.4240, -75.6968);
        QRCodeActivity stop = board(driver, R.id.btn_drop, 2);
        // Lea's stop is elsewhere: allowed, she gets off here
        showCard(lea);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A single scanned drop goes to getStudentBoardingDetails, a queue separate from the Done
        // list.
        waitFor("Lea's drop queued", () -> DriverApp.getInstance().getStudentBoardingDetails() != null);
        assertEquals("DISEMBARK", DriverApp.getInstance().getStudentBoardingDetails().get(0).getOnboardStatus());
        stop.findViewById(R.id.btn_done).performClick();
        waitFor("Noah's drop queued", stop::isFinishing);
        StringBuilder noah = new StringBuilder();
        // STU-1002's queued entries must run EMBARK then DISEMBARK, so a later sync replays the
        // boarding before the drop.
        for (SaveMultipleBoardingDetails b : DriverApp.getInstance().getMultipleStudentBoardingDetails())
            if (b.getCardId().equals("STU-1002")) noah.append(b.getOnboardStatus()).append(' ');
        assertEquals("EMBARK DISEMBARK", noah.toString().trim());
    }

    /** Lea stays at the school; the others board there, and the driver opens the scan drop at Noah's stop. */
    private StudentDropQrCodeActivity scanDrop() throws Exception {
        // -1 again: Pickup opens at the school with no stop to choose.
        QRCodeActivity school = board(driver, R.id.btn_pickup, -1);
        // Unchooses row 0, so that student never boards.
        tap(school.findViewById(R.id.recyclerview), 0, R.id.my_image_view);
        school.findViewById(R.id.btn_done).performClick();
        waitFor("boarded", school::isFinishing);

        moveTo(45.4240, -75.6968);
        // The scan-drop screen starts asynchronously; the test waits for the intent before
        // building it.
        driver.findViewById(R.id.btn_scan_drop).performClick();
        waitFor("scan drop opened", () -> shadowOf(driver).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(StudentDropQrCodeActivity.class, shadowOf(driver).getNextStartedActivity()).setup().get();
    }

    @Test
    public void scanDropTakesAPrintedCardAtTheStudentsStop() throws Exception {
        // The default locale changes how decimals are written, and the drop at the stop must still
        // be accepted.
        Locale.setDefault(Locale.GERMANY); // the phone writes decimals with a comma
        StudentDropQrCodeActivity a = scanDrop();
        // Calls the reader callback directly with the card text and no corner points, skipping the
        // camera.
        a.onQRCodeRead(studentCard("STU-1002"), new PointF[0]);
        assertEquals(a.getString(R.string.student_deboard_successful), dialogMessage());
        waitFor("Noah dropped", () -> "EMBARK DISEMBARK".equals(statuses("STU-1002")));
        // Lets the timed success dialog close before the next card is read.
        later(2000);

        // Lea's stop is elsewhere: allowed anyway, then refused as not on board
        a.onQRCodeRead(studentCard("STU-1003"), new PointF[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the negative button's handler, which checks whether the student is on board and
        // shows the next dialog.
        idle();
        assertEquals(a.getString(R.string.student_not_onboard_yet), dialogMessage());
        later(2000);

        a.findViewById(R.id.btn_done).performClick();
        // Done returns the on-board list to the caller under studentInfo.
        Intent result = shadowOf(a).getResultIntent();
        OnBoardStudentListResponse back = (OnBoardStudentListResponse) result.getSerializableExtra("studentInfo");
        // Two students boarded in scanDrop(); of these, only STU-1002 is marked dropped off.
        assertEquals(2, back.getOnBoardStudentCount());
        for (OnBoardStudentListResponse.ResultBean s : back.getResult())
            assertEquals(s.getCardId(), "STU-1002".equals(s.getCardId()), s.isDroppedOff());
        // STU-1003 never boarded and the drop was refused, so nothing was recorded.
        assertEquals("", statuses("STU-1003"));
    }

    @Test
    public void scanDropTheServerTurnsDownIsKeptForTheSync() throws Exception {
        StudentDropQrCodeActivity a = scanDrop();
        // A token lifetime of 0 makes the server turn down the drop, which must then be queued.
        TestBackend.setTokenLifetimeSeconds(0); // the driver's sign-in has lapsed
        a.onQRCodeRead(studentCard("STU-1002"), new PointF[0]);
        waitFor("Noah's drop kept", () -> DriverApp.getInstance().getStudentBoardingDetails() != null);
        assertEquals("STU-1002", DriverApp.getInstance().getStudentBoardingDetails().get(0).getCardId());
    }
}
