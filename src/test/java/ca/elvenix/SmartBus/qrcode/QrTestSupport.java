package ca.elvenix.SmartBus.qrcode;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.login.CREDENTIAL;
import ca.elvenix.SmartBus.login.LoginParams;
import ca.elvenix.SmartBus.server.AppApi;
import ca.elvenix.SmartBus.server.PickDropModel;
import ca.elvenix.SmartBus.server.route.SimpleRouteBean;
import ca.elvenix.SmartBus.server.route.Trip;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import github.nisrulz.qreader.QREader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Host side of the QR tests: the device's camera and sounds, cards shown to the camera, a driver's trip on the stand-in. */
public final class QrTestSupport {

    public static final String SCHOOL = "school-1", YEAR = "2026-2027";

    private QrTestSupport() {
    }

    /** The device: a back camera the app may use (QRCodeReaderView needs one declared, QREader the permission) and the raw sounds playable. */
    public static void camera() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        for (int raw : new int[]{R.raw.correct, R.raw.incorrect})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw), new ShadowMediaPlayer.MediaInfo(250, 0));
    }

    /** Returns the shadows of the sound players the app creates from now on. */
    public static List<ShadowMediaPlayer> sounds() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    public static boolean played(List<ShadowMediaPlayer> players, int raw) {
        for (ShadowMediaPlayer p : players) if (p.getSourceResId() == raw) return true;
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (timed dialogs, debounced clicks). */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds (Retrofit callbacks and AsyncTasks end there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Holds a card printing this text in front of the camera. */
    public static void showCard(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] px = new int[240 * 240];
        for (int y = 0; y < 240; y++)
            for (int x = 0; x < 240; x++) px[y * 240 + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        QREader.showImage(Bitmap.createBitmap(px, 240, 240, Bitmap.Config.ARGB_8888));
        idle();
    }

    /** The server cannot be reached until the next TestBackend.reset(), which starts it again. */
    public static void offline() {
        ca.elvenix.SmartBus.TestBackend.server().stop();
        System.getProperties().remove("smartbus.testbackend.stop");
    }

    /** A student's card as the stand-in prints it (JSON of server.QrModel). */
    public static String studentCard(String studentId) {
        for (com.google.gson.JsonElement e : ca.elvenix.SmartBus.TestBackend.server().seed.getAsJsonArray("students"))
            if (studentId.equals(e.getAsJsonObject().get("studentId").getAsString()))
                return new com.google.gson.Gson().toJson(ca.elvenix.SmartBus.TestBackend.server().qrPayload(e.getAsJsonObject()));
        throw new IllegalArgumentException(studentId);
    }

    /** QRCodeActivity as the driver screen opens it, once the students of the stop are listed. */
    public static QRCodeActivity open(PickDropModel model) {
        QRCodeActivity a = Robolectric.buildActivity(QRCodeActivity.class,
                new Intent().putExtra(QRCodeActivity.PICK_DROP_INFO, model)).setup().get();
        waitFor("students listed", () -> ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter() != null);
        return a;
    }

    /** The driver signs in and starts a trip on the route; the route's students are kept as the driver screen keeps them. */
    public static PickDropModel trip(String routeId, String from, String stopId, String lat, String lon) throws Exception {
        AppApi api = DriverApp.getInstance().getApi();
        LoginParams p = new LoginParams();
        p.setEmailId("dan.keller@maplegrove.example");
        p.setPassword("Driver#2001");
        CREDENTIAL credential = api.login(p).execute().body();
        DriverApp.getInstance().saveCredential(credential);
        SimpleRouteBean route = null;
        for (SimpleRouteBean r : api.getAllDriverRoutes(SCHOOL, "drv-1", YEAR).execute().body().getResult())
            if (r.getRouteId().equals(routeId)) route = r;
        Trip t = new Trip();
        t.setRouteId(routeId);
        t.setDriverId("drv-1");
        t.setTripType(route.getRouteType());
        Trip trip = api.startTrip(t).execute().body().getResult();
        DriverApp.getInstance().saveAllStudentInfo(api.getStudentsbyRoute(routeId, SCHOOL, YEAR).execute().body());

        PickDropModel m = new PickDropModel();
        m.setFrom(from);
        m.setResult(credential.getResult());
        m.setRouteEntity(route);
        m.setDriverId("drv-1");
        m.setTripId(trip.getId());
        m.setTripType(route.getRouteType());
        m.setStopId(stopId);
        m.setLatitude(Double.parseDouble(lat));
        m.setLongitude(Double.parseDouble(lon));
        m.setStopBeans(route.getStops());
        m.setSchoolId(SCHOOL);
        m.setSchoolYear(YEAR);
        m.setQrScan(true);
        return m;
    }
}
