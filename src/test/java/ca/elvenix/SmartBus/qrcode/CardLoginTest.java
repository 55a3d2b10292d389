package ca.elvenix.SmartBus.qrcode;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import ca.elvenix.SmartBus.*;
import ca.elvenix.SmartBus.admin.AdminActivity;
import ca.elvenix.SmartBus.driver.DriverActivity;
import ca.elvenix.SmartBus.server.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** J4 card login (QRCodeActivity from the splash screen) and J5 staff card login (StaffQRCodeActivity). */
@RunWith(RobolectricTestRunner.class)
public class CardLoginTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        camera();
    }

    /** Shows the card to a fresh screen and returns the screen it opens once the profile call has answered. */
    private static Intent scan(ActivityController<? extends Activity> c, String card) throws Exception {
        showCard(card);
        Activity a = c.get();
        waitFor("a screen opened", () -> shadowOf(a).peekNextStartedActivity() != null);
        c.pause().stop().destroy();
        return shadowOf(a).getNextStartedActivity();
    }

    private static ActivityController<QRCodeActivity> cardLogin() {
        PickDropModel model = new PickDropModel();
        model.setFrom(QRCodeActivity.SPLASH);
        model.setQrScan(true);
        return Robolectric.buildActivity(QRCodeActivity.class, new Intent().putExtra(QRCodeActivity.PICK_DROP_INFO, model)).setup();
    }

    private static ActivityController<StaffQRCodeActivity> staffLogin() {
        return Robolectric.buildActivity(StaffQRCodeActivity.class, new Intent().putExtra(StaffQRCodeActivity.FROM, StaffQRCodeActivity.SPLASH)).setup();
    }

    @Test
    public void cardLoginOpensAdminOrDriverAndRefusesStudents() throws Exception {
        Intent admin = scan(cardLogin(), "CARD-ADM-1001");
        assertEquals(AdminActivity.class.getName(), admin.getComponent().getClassName());
        assertEquals("teacher", ((ProfileResponse.ResultBean) admin.getSerializableExtra("admin_object")).getProfileType());
        Intent driver = scan(cardLogin(), "{\"cardId\":\"CARD-DRV-2001\"}");
        assertEquals(DriverActivity.class.getName(), driver.getComponent().getClassName());
        assertEquals("CARD-DRV-2001", driver.getStringExtra("card_id"));

        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        QRCodeActivity a = cardLogin().get();
        showCard(studentCard("STU-1001"));
        waitFor("refusal shown", () -> !players.isEmpty());
        assertEquals(a.getString(R.string.unauthorized_entry), dialogMessage());
        assertEquals(1, players.size());
        assertEquals(R.raw.incorrect, players.get(0).getSourceResId());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void staffCardOpensDriverScreenElseSplash() throws Exception {
        Intent driver = scan(staffLogin(), "CARD-DRV-2002");
        assertEquals(DriverActivity.class.getName(), driver.getComponent().getClassName());
        assertEquals("7390", driver.getStringExtra("authtoken"));
        assertEquals("drv-2", DriverApp.getInstance().getDriverLoginInfo().getResult().getId());
        for (String card : new String[]{"{\"cardId\":\"CARD-ADM-1001\"}", "CARD-NOBODY"})
            assertEquals(SplashActivity.class.getName(), scan(staffLogin(), card).getComponent().getClassName());
    }
}
