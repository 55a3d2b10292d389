package ca.elvenix.SmartBus.qrcode;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.*;
import ca.elvenix.SmartBus.login.*;
import ca.elvenix.SmartBus.server.*;
import ca.elvenix.SmartBus.server.route.*;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import github.nisrulz.qreader.QREader;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Host side of the QR tests: the device (camera, sounds), cards shown to the camera, a driver's trip on the stand-in. */
public final class QrTestSupport {

    public static final String SCHOOL = "school-1", YEAR = "2026-2027";

    private QrTestSupport() {
    }

    /** A back camera the app may use (QRCodeReaderView needs one declared, QREader the permission); the raw sounds play. */
    public static void camera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        for (int raw : new int[]{R.raw.correct, R.raw.incorrect})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw),
                    new ShadowMediaPlayer.MediaInfo(250, 0));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (timed dialogs, snackbars). */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Holds a card printing this text in front of the camera. */
    public static void showCard(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] px = new int[240 * 240];
        for (int i = 0; i < px.length; i++) px[i] = m.get(i % 240, i / 240) ? 0xFF000000 : 0xFFFFFFFF;
        QREader.showImage(Bitmap.createBitmap(px, 240, 240, Bitmap.Config.ARGB_8888));
        idle();
    }

    /** The server cannot be reached until the next TestBackend.reset(), which starts it again. */
    public static void offline() {
        TestBackend.server().stop();
        System.getProperties().remove("smartbus.testbackend.stop");
    }

    /** A student's card as the stand-in prints it (JSON of server.QrModel). */
    public static String studentCard(String studentId) {
        for (JsonElement e : TestBackend.server().seed.getAsJsonArray("students"))
            if (studentId.equals(e.getAsJsonObject().get("studentId").getAsString()))
                return new Gson().toJson(TestBackend.server().qrPayload(e.getAsJsonObject()));
        throw new IllegalArgumentException(studentId);
    }

    /** QRCodeActivity as the driver screen opens it, once the students of the stop are listed. */
    public static QRCodeActivity open(PickDropModel model) throws InterruptedException {
        QRCodeActivity a = Robolectric.buildActivity(QRCodeActivity.class,
                new Intent().putExtra(QRCodeActivity.PICK_DROP_INFO, model)).setup().get();
        waitFor("students listed", () -> ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter() != null);
        return a;
    }

    /** Dan signs in and starts a trip on the route, whose students are kept as the driver screen keeps them; the driver is at the stop's place. */
    public static PickDropModel trip(String routeId, String from, String stopId, double lat, double lon) throws Exception {
        AppApi api = DriverApp.getInstance().getApi();
        LoginParams p = new LoginParams();
        p.setEmailId("dan.keller@maplegrove.example");
        p.setPassword("Driver#2001");
        CREDENTIAL credential = api.login(p).execute().body();
        DriverApp.getInstance().saveCredential(credential);
        PickDropModel m = new PickDropModel();
        for (SimpleRouteBean r : api.getAllDriverRoutes(SCHOOL, "drv-1", YEAR).execute().body().getResult())
            if (r.getRouteId().equals(routeId)) m.setRouteEntity(r);
        Trip t = new Trip();
        t.setRouteId(routeId);
        t.setDriverId("drv-1");
        m.setTripId(api.startTrip(t).execute().body().getResult().getId());
        DriverApp.getInstance().saveAllStudentInfo(api.getStudentsbyRoute(routeId, SCHOOL, YEAR).execute().body());
        m.setFrom(from);
        m.setResult(credential.getResult());
        m.setDriverId("drv-1");
        m.setTripType(m.getRouteEntity().getRouteType());
        m.setStopId(stopId);
        m.setLatitude(lat);
        m.setLongitude(lon);
        m.setStopBeans(m.getRouteEntity().getStops());
        m.setSchoolId(SCHOOL);
        m.setSchoolYear(YEAR);
        m.setQrScan(true);
        return m;
    }
}
