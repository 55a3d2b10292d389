package ca.elvenix.SmartBus.qrcode;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Parcelable;

import androidx.appcompat.app.AlertDialog;

import ca.elvenix.SmartBus.*;
import ca.elvenix.SmartBus.server.*;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingDetails;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.BackendStandIn;

/** J11: drop at Birch Park (r2-s2, Noah's stop) on the afternoon route; Noah boarded at the school, Lea did not. */
@RunWith(RobolectricTestRunner.class)
public class DropTest {

    private BackendStandIn backend;
    private PickDropModel model;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.reset();
        camera();
        model = trip("route-2", QRCodeActivity.DRIVER_DROP, "r2-s2", 45.4240, -75.6968);
        SaveMultipleBoardingDetails embark = new SaveMultipleBoardingDetails();
        embark.setCardId("STU-1002");
        embark.setTripId(model.getTripId());
        embark.setOnboardStatus("EMBARK");
        DriverApp.getInstance().getApi().saveBoardinDeatails(embark).execute();
    }

    private String lastStatus() {
        synchronized (backend) {
            return backend.boardings.size() + " " + backend.boardings.get(backend.boardings.size() - 1).onboardStatus;
        }
    }

    @Test
    public void onBoardStudentIsDroppedAtHisStop() throws Exception {
        OnBoardStudentListResponse students = DriverApp.getInstance().getApi()
                .getOnBoardStudentList(SCHOOL, YEAR, "route-2", model.getTripId(), "DROPOFF").execute().body();
        ProfileResponse.ResultBean.RouteDetailsBean route = new ProfileResponse.ResultBean.RouteDetailsBean();
        route.setId("route-2");
        ArrayList<String> stopIds = new ArrayList<>(Collections.singletonList("r2-s1"));
        Intent intent = new Intent().putExtra(StudentDropQrCodeActivity.FROM, StudentDropQrCodeActivity.DRIVER_DROP)
                .putExtra(StudentDropQrCodeActivity.ROUTE_DETAILS, (Parcelable) route)
                .putExtra(StudentDropQrCodeActivity.DRIVER_ID, "drv-1")
                .putExtra(StudentDropQrCodeActivity.TRIP_ID, model.getTripId())
                .putExtra(StudentDropQrCodeActivity.TRIP_TYPE, "DROPOFF")
                .putExtra(StudentDropQrCodeActivity.LATITUDE, model.getLatitude())
                .putExtra(StudentDropQrCodeActivity.LONGITUDE, model.getLongitude())
                .putExtra(StudentDropQrCodeActivity.STOPBEANS, new ArrayList<>(model.getStopBeans()))
                .putExtra(StudentDropQrCodeActivity.STOPID_LIST, stopIds)
                .putExtra(StudentDropQrCodeActivity.ALL_STUDENTS_INFO, students);
        StudentDropQrCodeActivity a = Robolectric.buildActivity(StudentDropQrCodeActivity.class, intent).setup().get();

        a.onQRCodeRead("STU-1002", new PointF[0]);
        assertEquals(a.getString(R.string.student_deboard_successful), dialogMessage());
        waitFor("DISEMBARK stored", () -> "2 DISEMBARK".equals(lastStatus()));
        later(2000);

        // Lea's stop is elsewhere: allowed anyway, then refused as not on board
        a.onQRCodeRead("STU-1003", new PointF[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(a.getString(R.string.student_not_onboard_yet), dialogMessage());
        later(2000);

        a.findViewById(R.id.btn_done).performClick();
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(stopIds, result.getStringArrayListExtra("stopIdList"));
        OnBoardStudentListResponse back = (OnBoardStudentListResponse) result.getSerializableExtra("studentInfo");
        assertEquals(0, back.getOnBoardStudentCount());
        for (OnBoardStudentListResponse.ResultBean s : back.getResult())
            assertEquals(s.getCardId(), "STU-1002".equals(s.getCardId()), s.isDroppedOff());
        assertEquals("2 DISEMBARK", lastStatus());
    }
}
