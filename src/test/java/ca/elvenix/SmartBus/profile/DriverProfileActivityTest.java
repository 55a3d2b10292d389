/*
 * Drives the driver profile screen under Robolectric against a backend that is reset before each
 * test. The driver signs in, then opens Profile from the driver screen's menu. The tests check
 * that edited fields and a picked picture reach the server, and that they come back in the
 * screen's result intent. A server error must land in the empty-state text instead. Saves and
 * uploads run in the background, so each test waits with waitFor until the screen's state changes
 * before it asserts.
 */
package ca.elvenix.SmartBus.profile;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.profile;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.driver.DriverActivity;
import ca.elvenix.SmartBus.TestBackend;
import ca.elvenix.SmartBus.login.CREDENTIAL;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStandIn;

/**
 * The driver profile against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverProfileActivityTest {

    /**
     * Used to resolve string resources and to reach the shadow ContentResolver.
     */
    private Application app;
    /**
     * Freshly seeded by each reset; tests edit its seed and read its stored files under its lock.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() {
        // Resetting first means edits saved by one test never show up in the next.
        backend = TestBackend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Dan signs in and opens Profile from the driver screen's menu. */
    private DriverProfileActivity open() throws Exception {
        // signIn() returns the intent that the login screen started, and setup() brings the driver
        // screen to resumed so its menu item can be clicked.
        DriverActivity driver = Robolectric.buildActivity(DriverActivity.class, signIn()).setup().get();
        shadowOf(driver).clickMenuItem(R.id.action_profile);
        // Building the profile screen from the intent the menu click started gives it the same
        // extras the driver screen passes in the app.
        return Robolectric.buildActivity(DriverProfileActivity.class, shadowOf(driver).getNextStartedActivity()).setup().get();
    }

    @Test
    public void editAndPictureAreSavedAndReadBack() throws Exception {
        DriverProfileActivity a = open();
        // The form is filled from the server's record for card CARD-DRV-2001, whose seeded first
        // name is Dan.
        assertEquals("Dan", a.etFirstName.getText().toString());

        a.etFirstName.setText("Daniel");
        a.etContact.setText("6135550199");
        a.btnSave.performClick();
        // Save is asynchronous; the profile_updated toast shows it has finished, and only then is
        // the server profile read back.
        waitFor(() -> app.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Daniel", profile("CARD-DRV-2001").getFirstName());
        assertEquals("6135550199", profile("CARD-DRV-2001").getPhoneNo());

        Uri picture = Uri.parse("content://photos/driver.png");
        // Registering bytes for this content URI lets the screen read the picked image through the
        // ContentResolver as a real gallery pick would.
        shadowOf(app.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        a.fabAddImage.performClick();
        // Answers the picker the button started with RESULT_OK and the URI, just as
        // onActivityResult receives it.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
        // Both conditions together mean the upload has answered: child 0 is the content view, and
        // the stored path sits under /files/upload.
        waitFor(() -> a.viewAnimator.getDisplayedChild() == 0 && a.driver.getProfilePic().startsWith("/files/upload"));
        assertEquals(a.driver.getProfilePic(), profile("CARD-DRV-2001").getProfilePic());
        // Locks on the backend, which its request handling also updates, before reading the
        // uploaded bytes.
        synchronized (backend) {
            assertArrayEquals(new byte[]{1, 2, 3}, backend.files.get(a.driver.getProfilePic()));
        }
        // The updated driver travels back to the caller as a serializable under DRIVER_OBJECT.
        CREDENTIAL.ResultBean back = (CREDENTIAL.ResultBean) shadowOf(a).getResultIntent()
                .getSerializableExtra(DriverProfileActivity.DRIVER_OBJECT);
        assertEquals("Daniel", back.getFirstName());
    }

    @Test
    public void serverErrorIsShownInTxtEmpty() throws Exception {
        DriverProfileActivity a = open();
        // A bare number in the drivers array makes the server's data unreadable, so the next save
        // is answered with an error.
        backend.seed.getAsJsonArray("drivers").add(1); // data the server cannot read
        a.btnSave.performClick();
        // Child 2 of the animator is the error view; the test waits for it before reading
        // txtEmpty.
        waitFor(() -> a.viewAnimator.getDisplayedChild() == 2);
        assertTrue(a.txtEmpty.getText().toString().startsWith("Bad request"));
    }
}
