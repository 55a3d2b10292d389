package ca.elvenix.SmartBus.qrcode;

import static ca.elvenix.SmartBus.qrcode.QrTestSupport.camera;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.later;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.showCard;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.studentCard;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.trip;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.TestBackend;
import ca.elvenix.SmartBus.qrcode.adapter.StudentToPickupListAdapter;
import ca.elvenix.SmartBus.server.OnBoardAcademicStudentListResponse;
import ca.elvenix.SmartBus.server.PickDropModel;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingDetails;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendStandIn;

/** J10: pickup at a stop (QRCodeActivity from the driver screen, mode "pickup") on the morning route. */
@RunWith(RobolectricTestRunner.class)
public class PickupTest {

    /** Elm St & 3rd Ave, the stop of Mia (STU-1001); Omar (STU-1004) has no stop yet. */
    private static final String STOP = "r1-s1", LAT = "45.4262", LON = "-75.7015";
    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = TestBackend.reset();
        camera();
    }

    private static StudentToPickupListAdapter list(QRCodeActivity a) {
        return (StudentToPickupListAdapter) ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter();
    }

    private int embarked(String card) {
        synchronized (backend) {
            int n = 0;
            for (BackendStandIn.Boarding b : backend.boardings)
                if (b.cardId.equals(card) && "EMBARK".equals(b.onboardStatus)) n++;
            return n;
        }
    }

    private static void handoff(PickDropModel model, boolean on) {
        model.getResult().getSchoolPermissions().getDriverModules().setHandoff(on);
    }

    @Test
    public void doneBoardsTheStudentsOfTheStop() throws Exception {
        PickDropModel model = trip("route-1", QRCodeActivity.DRIVER_PICK_UP, STOP, LAT, LON);
        handoff(model, false);
        QRCodeActivity a = QrTestSupport.open(model);
        assertEquals(2, list(a).getItemCount());
        List<OnBoardAcademicStudentListResponse.ResultBean> selected = list(a).getSelectedStudents();
        assertEquals(1, selected.size());
        assertEquals("STU-1001", selected.get(0).getStudentId());

        a.findViewById(R.id.btn_done).performClick();
        waitFor("boardings saved", a::isFinishing);
        assertEquals(1, embarked("STU-1001"));
        assertEquals(1, DriverApp.getInstance().getAllStudentInfo().getOnBoardStudentCount());
        assertEquals(3, DriverApp.getInstance().getAllStudentInfo().getRemainingStudentCount());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void offlineBoardingsAreQueuedForTheSync() throws Exception {
        PickDropModel model = trip("route-1", QRCodeActivity.DRIVER_PICK_UP, STOP, LAT, LON);
        handoff(model, false);
        QRCodeActivity a = QrTestSupport.open(model);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        QrTestSupport.offline();

        a.findViewById(R.id.btn_done).performClick();
        waitFor("boardings queued", a::isFinishing);
        List<SaveMultipleBoardingDetails> queued = DriverApp.getInstance().getMultipleStudentBoardingDetails();
        assertEquals(1, queued.size());
        assertEquals("STU-1001", queued.get(0).getCardId());
        assertEquals("EMBARK", queued.get(0).getOnboardStatus());
        assertEquals(1, DriverApp.getInstance().getAllStudentInfo().getOnBoardStudentCount());
    }

    @Test
    public void scannedCardsAreConfirmedRefusedOrAllowed() throws Exception {
        PickDropModel model = trip("route-1", QRCodeActivity.DRIVER_PICK_UP, STOP, LAT, LON);
        // Lea has moved to another route; Omar's card is not on the stored list at all
        OnBoardAcademicStudentListResponse stored = DriverApp.getInstance().getAllStudentInfo();
        stored.getResult().removeIf(s -> s.getStudentId().equals("STU-1004"));
        for (OnBoardAcademicStudentListResponse.ResultBean s : stored.getResult())
            if (s.getStudentId().equals("STU-1003")) s.getPickupDetails().setRouteId("route-9");
        DriverApp.getInstance().saveAllStudentInfo(stored);
        QRCodeActivity a = QrTestSupport.open(model);

        showCard(studentCard("STU-1003"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.route_not_assigned), message.getText().toString());
        later(2000);

        showCard(studentCard("STU-1001"));
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals("Mia Chen", ((TextView) profile.findViewById(R.id.txt_name)).getText().toString());
        profile.findViewById(R.id.btn_confirm).performClick();
        waitFor("Mia boarded", () -> embarked("STU-1001") == 1);

        showCard(studentCard("STU-1002"));
        AlertDialog tooFar = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) tooFar.findViewById(android.R.id.message)).getText().toString().contains("meters away"));
        tooFar.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        QrTestSupport.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("Noah boarded", () -> embarked("STU-1002") == 1);

        showCard(studentCard("STU-1004"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor("Omar boarded", () -> embarked("STU-1004") == 1);
        assertEquals(3, DriverApp.getInstance().getAllStudentInfo().getOnBoardStudentCount());
        waitFor("Omar given the stop", () -> STOP.equals(backend.seed.getAsJsonArray("students").get(3)
                .getAsJsonObject().getAsJsonObject("pickupDetails").get("stopId").getAsString()));
    }

    @Test
    public void handoffHandsYoungStudentsToTheChosenParent() throws Exception {
        PickDropModel model = trip("route-1", QRCodeActivity.DRIVER_PICK_UP, STOP, LAT, LON);
        QRCodeActivity a = QrTestSupport.open(model);
        a.findViewById(R.id.btn_done).performClick();
        AlertDialog parent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Mia Chen", ((TextView) parent.findViewById(R.id.txt_student_name)).getText().toString());
        CheckBox mother = parent.findViewById(R.id.txt_mother_name);
        assertEquals("Wei Chen", mother.getText().toString());
        mother.setChecked(true);
        parent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        QrTestSupport.idle();
        waitFor("handover saved", a::isFinishing);
        synchronized (backend) {
            assertEquals(1, backend.boardings.size());
            assertEquals("Wei", backend.boardings.get(0).parentFirstName);
            assertEquals(STOP, backend.boardings.get(0).stopId);
        }
        assertEquals(1, DriverApp.getInstance().getAllStudentInfo().getOnBoardStudentCount());
        assertNull(DriverApp.getInstance().getMultipleStudentBoardingDetailsWithHandOver());
    }
}
