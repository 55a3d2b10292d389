package ca.elvenix.SmartBus.qrcode;

import static ca.elvenix.SmartBus.qrcode.QrTestSupport.SCHOOL;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.YEAR;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.camera;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.later;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.trip;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.TestBackend;
import ca.elvenix.SmartBus.server.OnBoardStudentListResponse;
import ca.elvenix.SmartBus.server.PickDropModel;
import ca.elvenix.SmartBus.server.ProfileResponse;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingDetails;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendStandIn;

/** J11: drop at a stop with StudentDropQrCodeActivity on the afternoon route. */
@RunWith(RobolectricTestRunner.class)
public class DropTest {

    /** The afternoon trip at Birch Park (r2-s2), Noah's stop; Noah boarded at the school, Lea did not. */
    private static PickDropModel noahOnBoard() throws Exception {
        camera();
        PickDropModel model = trip("route-2", QRCodeActivity.DRIVER_DROP, "r2-s2", "45.4240", "-75.6968");
        SaveMultipleBoardingDetails embark = new SaveMultipleBoardingDetails();
        embark.setCardId("STU-1002");
        embark.setTripId(model.getTripId());
        embark.setOnboardStatus("EMBARK");
        DriverApp.getInstance().getApi().saveBoardinDeatails(embark).execute();
        return model;
    }

    @Test
    public void onBoardStudentIsDroppedAtHisStop() throws Exception {
        BackendStandIn backend = TestBackend.reset();
        PickDropModel model = noahOnBoard();
        OnBoardStudentListResponse students = DriverApp.getInstance().getApi()
                .getOnBoardStudentList(SCHOOL, YEAR, "route-2", model.getTripId(), "DROPOFF").execute().body();
        ProfileResponse.ResultBean.RouteDetailsBean route = new ProfileResponse.ResultBean.RouteDetailsBean();
        route.setId("route-2");
        ArrayList<String> stopIds = new ArrayList<>();
        stopIds.add("r2-s1");

        Intent intent = new Intent().putExtra(StudentDropQrCodeActivity.FROM, StudentDropQrCodeActivity.DRIVER_DROP)
                .putExtra(StudentDropQrCodeActivity.ROUTE_DETAILS, (android.os.Parcelable) route)
                .putExtra(StudentDropQrCodeActivity.DRIVER_ID, "drv-1")
                .putExtra(StudentDropQrCodeActivity.TRIP_ID, model.getTripId())
                .putExtra(StudentDropQrCodeActivity.TRIP_TYPE, "DROPOFF")
                .putExtra(StudentDropQrCodeActivity.LATITUDE, 45.4240)
                .putExtra(StudentDropQrCodeActivity.LONGITUDE, -75.6968)
                .putExtra(StudentDropQrCodeActivity.STOPBEANS, new ArrayList<>(model.getStopBeans()))
                .putExtra(StudentDropQrCodeActivity.STOPID_LIST, stopIds)
                .putExtra(StudentDropQrCodeActivity.ALL_STUDENTS_INFO, students);
        StudentDropQrCodeActivity a = Robolectric.buildActivity(StudentDropQrCodeActivity.class, intent).setup().get();

        a.onQRCodeRead("STU-1002", new PointF[0]);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.student_deboard_successful), message.getText().toString());
        waitFor("DISEMBARK stored", () -> {
            synchronized (backend) {
                return backend.boardings.size() == 2 && "DISEMBARK".equals(backend.boardings.get(1).onboardStatus);
            }
        });
        later(2000);

        // Lea's stop is elsewhere: allowed anyway, she is refused as not on board
        a.onQRCodeRead("STU-1003", new PointF[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        QrTestSupport.idle();
        message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(a.getString(R.string.student_not_onboard_yet), message.getText().toString());
        later(2000);

        a.findViewById(R.id.btn_done).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(stopIds, result.getStringArrayListExtra("stopIdList"));
        OnBoardStudentListResponse back = (OnBoardStudentListResponse) result.getSerializableExtra("studentInfo");
        assertEquals(0, back.getOnBoardStudentCount());
        for (OnBoardStudentListResponse.ResultBean s : back.getResult())
            assertEquals(s.getCardId(), "STU-1002".equals(s.getCardId()), s.isDroppedOff());
        assertEquals(2, backend.boardings.size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void dropModeDoneHandsTheStopsStudentsOver() throws Exception {
        BackendStandIn backend = TestBackend.reset();
        PickDropModel model = noahOnBoard();
        DriverApp.getInstance().saveAllStudentInfo(DriverApp.getInstance().getApi().getStudentsbyRoute("route-2", SCHOOL, YEAR).execute().body());

        QRCodeActivity a = QrTestSupport.open(model);
        a.findViewById(R.id.btn_done).performClick();
        waitFor("handover saved", a::isFinishing);
        synchronized (backend) {
            assertEquals("DISEMBARK", backend.boardings.get(1).onboardStatus);
            assertEquals("STU-1002", backend.boardings.get(1).cardId);
        }
        assertEquals(0, DriverApp.getInstance().getAllStudentInfo().getOnBoardStudentCount());
    }
}
