package ca.elvenix.SmartBus.admin;

import static ca.elvenix.SmartBus.qrcode.QrTestSupport.profile;
import static ca.elvenix.SmartBus.admin.AdminActivityTest.open;
import static ca.elvenix.SmartBus.admin.AdminActivityTest.signIn;
import static ca.elvenix.SmartBus.admin.AdminActivityTest.text;
import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.widget.EditText;

import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.TestBackend;
import ca.elvenix.SmartBus.profile.AdminProfileActivity;
import ca.elvenix.SmartBus.server.ProfileResponse;

import java.io.ByteArrayInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStandIn;

/** The admin profile, opened from the dashboard's drawer header. */
@RunWith(RobolectricTestRunner.class)
public class AdminProfileActivityTest {

    private BackendStandIn backend;
    /**
     * Kept so tests can check that its header follows a save, or swap in a recreated instance.
     */
    private AdminActivity dashboard;
    private AdminProfileActivity screen;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.reset();
        dashboard = open(signIn());
        openFromHeader();
    }

    /** Taps the drawer header; the extras reach the profile through a Parcel, as on a device. */
    private void openFromHeader() {
        // The email view stands for the drawer header here.
        dashboard.email.performClick();
        Parcel parcel = Parcel.obtain();
        // getNextStartedActivity takes the intent the click started, which is then written into
        // the parcel.
        shadowOf(dashboard).getNextStartedActivity().writeToParcel(parcel, 0);
        // The parcel is rewound to the start before the intent is read back.
        parcel.setDataPosition(0);
        ActivityController<AdminProfileActivity> controller = Robolectric.buildActivity(AdminProfileActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup();
        parcel.recycle();
        // Registered with the dashboards so closeAll destroys it too.
        AdminActivityTest.opened.add(controller);
        screen = controller.get();
    }

    @After
    public void tearDown() {
        AdminActivityTest.closeAll();
    }

    private EditText field(int id) {
        return screen.findViewById(id);
    }

    private void waitForSaved() throws InterruptedException {
        String saved = screen.getString(R.string.profile_updated);
        // Waits until the latest toast is the "profile updated" text, which shows the save was
        // answered.
        waitFor(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEditIsSavedAndTheDrawerHeaderFollows() throws Exception {
        assertEquals("Alice", text(field(R.id.et_firstName)));
        assertEquals("6135550100", text(field(R.id.et_contact)));
        assertEquals("alice.moreau@maplegrove.example", text(screen.findViewById(R.id.txt_email)));

        field(R.id.et_firstName).setText("Alicia");
        field(R.id.et_lastName).setText("Martin");
        field(R.id.et_contact).setText("6135550199");
        screen.findViewById(R.id.btn_save).performClick();
        waitForSaved();

        ProfileResponse.ResultBean stored = profile(AdminActivityTest.ADMIN_CARD);
        assertEquals("Alicia", stored.getFirstName());
        assertEquals("Martin", stored.getLastName());
        assertEquals("6135550199", stored.getPhoneNo());
        // The header name is first and last name joined; the card id line stays unchanged.
        assertEquals("Alicia Martin", text(dashboard.username));
        assertEquals("ADM-1001", text(dashboard.email));
    }

    @Test
    public void theProfileOpenedAgainShowsTheSavedEdit() throws Exception {
        field(R.id.et_contact).setText("6135550199");
        screen.findViewById(R.id.btn_save).performClick();
        waitForSaved();
        // Finishing first means the reopened instance loads the profile again rather than reusing
        // this one.
        screen.finish();

        openFromHeader();
        assertEquals("6135550199", text(field(R.id.et_contact)));
    }

    @Test
    public void aDashboardRecreatedBeforeTheEditFollowsIt() throws Exception {
        // The dashboard is recreated before the profile opens, so the save must reach the new
        // dashboard instance, not the destroyed one.
        screen.finish();
        ActivityController<?> controller = AdminActivityTest.opened.get(0);
        controller.recreate();
        dashboard = (AdminActivity) controller.get();
        openFromHeader();

        field(R.id.et_firstName).setText("Alicia");
        screen.findViewById(R.id.btn_save).performClick();
        waitForSaved();
        assertEquals("Alicia Moreau", text(dashboard.username));
    }

    @Test
    public void aChosenPictureIsUploadedAndSaved() throws Exception {
        screen.findViewById(R.id.fab_add_image).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker is wrapped in a chooser, with the GET_CONTENT intent inside EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Any few bytes will do; they are compared byte for byte with what the server stores.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Uri uri = Uri.parse("content://media.test/images/7");
        // openInputStream on this Uri now yields these bytes, which the upload reads.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        // Delivers the chooser's result as if this picture had been picked.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        waitForSaved();

        String pic = profile(AdminActivityTest.ADMIN_CARD).getProfilePic();
        // The stored path must differ from the seeded one, and that stored path must hold exactly
        // the chosen bytes.
        assertNotEquals("/files/adm-1.png", pic);
        assertArrayEquals(picture, backend.files.get(pic));
    }
}
