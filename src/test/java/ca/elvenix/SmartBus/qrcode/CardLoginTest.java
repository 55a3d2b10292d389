/*
 * Covers the two card-login screens reached from the splash screen: the card login screen and the
 * staff login screen. The tests check who each screen lets in, and the camera permission path,
 * where permission is asked for at first start or granted in settings and picked up on resume.
 * They also check that one card held in view for several frames logs in only once. setUp resets
 * the backend and declares a usable camera. The tests use QrTestSupport to show QR images to the
 * reader and to pop the screen the activity starts.
 */
package ca.elvenix.SmartBus.qrcode;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import ca.elvenix.SmartBus.*;
import ca.elvenix.SmartBus.admin.AdminActivity;
import ca.elvenix.SmartBus.driver.DriverActivity;
import ca.elvenix.SmartBus.server.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Card login (QRCodeActivity from the splash screen) and staff card login (StaffQRCodeActivity). */
@RunWith(RobolectricTestRunner.class)
public class CardLoginTest {

    @Before
    public void setUp() {
        // The reset comes before camera(), which registers the camera feature, its info, the
        // permission and both sounds that each screen needs.
        TestBackend.reset();
        camera();
    }

    /**
     * Opens the staff screen from btn_staff_login, the same way cardLogin() opens the card screen.
     */
    private static ActivityController<StaffQRCodeActivity> staffLogin() {
        return fromSplash(StaffQRCodeActivity.class, R.id.btn_staff_login);
    }

    @Test
    public void cardLoginOpensAdminOrDriverAndRefusesStudents() throws Exception {
        // The screen accepts both a plain card id and a JSON object with a cardId field; the admin
        // card leads to AdminActivity, with the profile under admin_object.
        Intent admin = scan(cardLogin(), "CARD-ADM-1001");
        assertEquals(AdminActivity.class.getName(), admin.getComponent().getClassName());
        assertEquals("teacher", ((ProfileResponse.ResultBean) admin.getSerializableExtra("admin_object")).getProfileType());
        Intent driver = scan(cardLogin(), "{\"cardId\":\"CARD-DRV-2001\"}");
        assertEquals(DriverActivity.class.getName(), driver.getComponent().getClassName());
        assertEquals("CARD-DRV-2001", driver.getStringExtra("card_id"));

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer the screen creates, so the test can tell which sound a refusal
        // played and how many.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        QRCodeActivity a = cardLogin().get();
        showCard(studentCard("STU-1001"));
        // The refusal plays a sound, so once a player exists the dialog is up too.
        waitFor("refusal shown", () -> !players.isEmpty());
        assertEquals(a.getString(R.string.unauthorized_entry), dialogMessage());
        // One player only: the student card is refused once, with the incorrect sound.
        assertEquals(1, players.size());
        assertEquals(R.raw.incorrect, players.get(0).getSourceResId());
        assertNull(shadowOf(a).getNextStartedActivity());

        // a card that cannot be read is asked for as it reads, not as the card before it
        later(2000);
        // Two seconds of main-looper time have let the refusal dialog go; an unreadable text must
        // now lead back to the splash screen.
        showCard("{not a card");
        waitFor("back to the splash screen", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SplashActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstCardLoginAsksForTheCameraAndReadsOnceAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Denying the camera before the screen is built makes it ask for the permission when it
        // starts.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<QRCodeActivity> c = cardLogin();
        ShadowActivity.PermissionsRequest asked = shadowOf(c.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        shadowOf(c.get()).getNextStartedActivity(); // the system's permission dialog, answered below
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Delivers the grant as the system would, with the request code the screen used, so it
        // starts reading.
        c.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(DriverActivity.class.getName(), scan(c, "CARD-DRV-2001").getComponent().getClassName());
    }

    @Test
    public void cameraAllowedInTheSettingsReadsOnReturn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the same settings-return steps for the staff screen and then the card screen.
        for (boolean staff : new boolean[]{true, false}) {
            shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
            ActivityController<? extends Activity> c = staff ? staffLogin() : cardLogin();
            shadowOf(c.get()).getNextStartedActivity(); // the system's permission dialog, denied
            c.pause(); // the user allows the camera in the phone's settings and comes back
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            // On resume, with the permission now granted, the screen must start reading without
            // any permission result.
            c.resume();
            assertEquals(DriverActivity.class.getName(), scan(c, "CARD-DRV-2001").getComponent().getClassName());
        }
    }

    @Test
    public void aCardHeldInViewLogsInOnce() throws Exception {
        for (boolean staff : new boolean[]{true, false}) {
            Activity a = (staff ? staffLogin() : cardLogin()).get();
            // Two frames of the same card reach the reader before the main looper runs either of
            // them.
            showCard("CARD-DRV-2001", 2);
            waitFor("driver screen opened", () -> shadowOf(a).peekNextStartedActivity() != null);
            // Gives a duplicate profile request the time to answer before the looper is idled.
            Thread.sleep(500); // an answer to a second request would be in by now
            idle();
            shadowOf(a).getNextStartedActivity();
            // A second started activity here would mean the same card logged in twice.
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void staffCardOpensDriverScreenElseSplash() throws Exception {
        // A driver card at staff login passes the backend's token as authtoken and stores the
        // login result in DriverApp.
        Intent driver = scan(staffLogin(), "CARD-DRV-2002");
        assertEquals(DriverActivity.class.getName(), driver.getComponent().getClassName());
        assertEquals("7390", driver.getStringExtra("authtoken"));
        assertEquals("drv-2", DriverApp.getInstance().getDriverLoginInfo().getResult().getId());
        // An admin card, a student card and an unknown card each send the staff screen back to the
        // splash screen.
        for (String card : new String[]{"{\"cardId\":\"CARD-ADM-1001\"}", studentCard("STU-1001"), "CARD-NOBODY"})
            assertEquals(SplashActivity.class.getName(), scan(staffLogin(), card).getComponent().getClassName());
    }
}
