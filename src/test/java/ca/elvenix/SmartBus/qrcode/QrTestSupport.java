package ca.elvenix.SmartBus.qrcode;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.*;
import ca.elvenix.SmartBus.app.AppConstant;
import ca.elvenix.SmartBus.driver.DriverActivity;
import ca.elvenix.SmartBus.login.LoginActivity;
import ca.elvenix.SmartBus.server.ProfileResponse;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import github.nisrulz.qreader.QREader;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Host side of the QR tests: the device (camera, sounds, place), cards shown to the camera, and the user's way from the splash screen to a boarding screen. */
public final class QrTestSupport {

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
        showCard(text, 1);
    }

    /** Holds the card in view for this many camera frames, all read before the screen handles any. */
    public static void showCard(String text, int frames) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] px = new int[240 * 240];
        for (int i = 0; i < px.length; i++) px[i] = m.get(i % 240, i / 240) ? 0xFF000000 : 0xFFFFFFFF;
        for (int i = 0; i < frames; i++) QREader.showImage(Bitmap.createBitmap(px, 240, 240, Bitmap.Config.ARGB_8888));
        idle();
    }

    /** The server cannot be reached until the next TestBackend.reset(), which starts it again. */
    public static void offline() {
        TestBackend.server().stop();
        System.getProperties().remove("smartbus.testbackend.stop");
    }

    /** The card owner's profile as the server keeps it. */
    public static ProfileResponse.ResultBean profile(String card) throws Exception {
        return DriverApp.getInstance().getScanQRApi().getProfile(card).execute().body().getResult();
    }

    /** A student's card as the stand-in prints it (JSON of server.QrModel). */
    public static String studentCard(String studentId) {
        for (JsonElement e : TestBackend.server().seed.getAsJsonArray("students"))
            if (studentId.equals(e.getAsJsonObject().get("studentId").getAsString()))
                return new Gson().toJson(TestBackend.server().qrPayload(e.getAsJsonObject()));
        throw new IllegalArgumentException(studentId);
    }

    /** The screen that the splash screen's button opens, as it opens it. */
    public static <T extends Activity> ActivityController<T> fromSplash(Class<T> screen, int button) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(button).performClick();
        return Robolectric.buildActivity(screen, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** Splash, Card login. */
    public static ActivityController<QRCodeActivity> cardLogin() {
        return fromSplash(QRCodeActivity.class, R.id.btn_card_login);
    }

    /** Shows the card to a card-login screen and returns the screen it opens once the profile call has answered. */
    public static Intent scan(ActivityController<? extends Activity> c, String card) throws Exception {
        showCard(card);
        Activity a = c.get();
        waitFor("a screen opened", () -> shadowOf(a).peekNextStartedActivity() != null);
        c.pause().stop().destroy();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Splash, Sign in: Dan signs in with his email; the driver screen it opens. */
    public static Intent signIn() throws Exception {
        Activity a = fromSplash(LoginActivity.class, R.id.btn_sign_in).get();
        ((TextView) a.findViewById(R.id.et_Email)).setText("dan.keller@maplegrove.example");
        ((TextView) a.findViewById(R.id.tv_add_password)).setText("Driver#2001");
        a.findViewById(R.id.txt_SignIn).performClick();
        waitFor("driver screen opened", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** The driver is at this place. */
    public static void moveTo(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(l);
        idle();
    }

    /** Yes on the driver screen's question. */
    public static void confirm(AppCompatActivity activity) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AppConstant.ALERT_WITH_TWO_BUTTONS_DIALOG_TAG);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The driver screen opened with this intent starts a trip on the driver's route (0 morning, 1 afternoon) of the given type. */
    public static DriverActivity trip(Intent driverScreen, int route, boolean dropoff) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        DriverActivity d = Robolectric.buildActivity(DriverActivity.class, driverScreen).setup().get();
        ViewAnimator screens = d.findViewById(R.id.viewAnimator);
        waitFor("routes listed", () -> screens.getDisplayedChild() == 1);
        ((Spinner) d.findViewById(R.id.spn_route)).setSelection(route);
        ((RadioGroup) d.findViewById(R.id.rg_trip_type)).check(dropoff ? R.id.rb_dropoff : R.id.rb_pickup);
        d.findViewById(R.id.btn_start_trip).performClick();
        confirm(d);
        waitFor("trip started", () -> screens.getDisplayedChild() == 2 && DriverApp.getInstance().getAllStudentInfo() != null);
        return d;
    }

    /** Lays the view out on a phone-sized screen, so that its lists bind their rows. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 1600);
    }

    /** The first list in the view. */
    public static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Lays the list out and returns the texts of view id in each row. */
    public static List<String> rows(RecyclerView list, int id) {
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return texts;
    }

    /** Taps the row's view (the row itself for 0). */
    public static void tap(RecyclerView list, int row, int view) {
        layout(list);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        (view == 0 ? item : item.findViewById(view)).performClick();
        idle();
    }

    /** The boarding screens opened, so that they can be closed as the system does. */
    private static final Map<Activity, ActivityController<?>> SCREENS = new WeakHashMap<>();

    /** The system closes a boarding screen that has finished (its camera stops), as a phone does. */
    public static void close(Activity screen) {
        SCREENS.remove(screen).pause().stop().destroy();
    }

    /** Presses Pickup or Drop on the driver screen, picks the stop (its place on the route) when asked, and opens the boarding screen it starts. */
    public static QRCodeActivity board(DriverActivity d, int button, int stop) throws Exception {
        d.findViewById(button).performClick();
        idle();
        if (stop >= 0) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            tap(list(dialog.getWindow().getDecorView()), stop, 0);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        ActivityController<QRCodeActivity> c = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(d).getNextStartedActivity()).setup();
        QRCodeActivity a = c.get();
        SCREENS.put(a, c);
        waitFor("students listed", () -> ((RecyclerView) a.findViewById(R.id.recyclerview)).getAdapter() != null);
        return a;
    }
}
