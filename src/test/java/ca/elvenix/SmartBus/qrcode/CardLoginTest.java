package ca.elvenix.SmartBus.qrcode;

import static ca.elvenix.SmartBus.qrcode.QrTestSupport.camera;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.played;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.showCard;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.sounds;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.studentCard;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.SplashActivity;
import ca.elvenix.SmartBus.TestBackend;
import ca.elvenix.SmartBus.admin.AdminActivity;
import ca.elvenix.SmartBus.driver.DriverActivity;
import ca.elvenix.SmartBus.server.PickDropModel;
import ca.elvenix.SmartBus.server.ProfileResponse;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J4 card login (QRCodeActivity from the splash screen) and J5 staff card login (StaffQRCodeActivity). */
@RunWith(RobolectricTestRunner.class)
public class CardLoginTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        camera();
    }

    /** The screen the card opens, once the profile call has answered. */
    private static Intent opened(Activity a) {
        waitFor("a screen opened", () -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static ActivityController<QRCodeActivity> cardLogin() {
        PickDropModel model = new PickDropModel();
        model.setFrom(QRCodeActivity.SPLASH);
        model.setQrScan(true);
        return Robolectric.buildActivity(QRCodeActivity.class,
                new Intent().putExtra(QRCodeActivity.PICK_DROP_INFO, model)).setup();
    }

    @Test
    public void cardLoginOpensAdminOrDriverAndRefusesStudents() throws Exception {
        List<ShadowMediaPlayer> players = sounds();
        ActivityController<QRCodeActivity> c = cardLogin();
        showCard("CARD-ADM-1001");
        Intent admin = opened(c.get());
        assertEquals(AdminActivity.class.getName(), admin.getComponent().getClassName());
        assertEquals("teacher", ((ProfileResponse.ResultBean) admin.getSerializableExtra("admin_object")).getProfileType());
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();

        c = cardLogin();
        showCard("{\"cardId\":\"CARD-DRV-2001\"}");
        Intent driver = opened(c.get());
        assertEquals(DriverActivity.class.getName(), driver.getComponent().getClassName());
        assertEquals("CARD-DRV-2001", driver.getStringExtra("card_id"));
        c.pause().stop().destroy();

        c = cardLogin();
        showCard(studentCard("STU-1001"));
        waitFor("refusal shown", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(c.get().getString(R.string.unauthorized_entry), message.getText().toString());
        assertTrue(played(players, R.raw.incorrect));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void staffCardOpensDriverScreenElseSplash() throws Exception {
        ActivityController<StaffQRCodeActivity> c = Robolectric.buildActivity(StaffQRCodeActivity.class,
                new Intent().putExtra(StaffQRCodeActivity.FROM, StaffQRCodeActivity.SPLASH)).setup();
        showCard("CARD-DRV-2002");
        Intent driver = opened(c.get());
        assertEquals(DriverActivity.class.getName(), driver.getComponent().getClassName());
        assertEquals("7390", driver.getStringExtra("authtoken"));
        assertEquals("drv-2", DriverApp.getInstance().getDriverLoginInfo().getResult().getId());
        c.pause().stop().destroy();

        for (String card : new String[]{"{\"cardId\":\"CARD-ADM-1001\"}", "CARD-NOBODY"}) {
            c = Robolectric.buildActivity(StaffQRCodeActivity.class,
                    new Intent().putExtra(StaffQRCodeActivity.FROM, StaffQRCodeActivity.SPLASH)).setup();
            showCard(card);
            assertEquals(SplashActivity.class.getName(), opened(c.get()).getComponent().getClassName());
            c.pause().stop().destroy();
        }
    }
}
