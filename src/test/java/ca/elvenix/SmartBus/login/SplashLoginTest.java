package ca.elvenix.SmartBus.login;

import static ca.elvenix.SmartBus.qrcode.QrTestSupport.later;
import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import ca.elvenix.SmartBus.*;
import ca.elvenix.SmartBus.driver.DriverActivity;
import ca.elvenix.SmartBus.qrcode.*;
import ca.elvenix.SmartBus.server.PickDropModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendStandIn;

/** Launch, sign in and forgot password. */
@RunWith(RobolectricTestRunner.class)
public class SplashLoginTest {

    private static final String EMAIL = "dan.keller@maplegrove.example";
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        // Each test starts with no issued tokens, so an empty token map later proves no sign-in
        // call was made.
        backend = TestBackend.reset();
        // Robolectric empties the main looper between tests but keeps library singletons: an earlier
        // test's Snackbar would stay current, never timing out, and hold the first message back.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        // The static field is private, so reflection is needed to clear it.
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** The latest Snackbar message on the sign-in screen. */
    private static String message(LoginActivity a) {
        // Half a second lets a newly requested Snackbar be added to the layout before it is looked
        // for.
        later(500);
        ViewGroup root = a.coordinatorLayout;
        // Children are scanned from last to first because a newer Snackbar is added after older
        // ones, so the first match is the latest.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            TextView t = root.getChildAt(i).findViewById(com.google.android.material.R.id.snackbar_text);
            if (t != null) return t.getText().toString();
        }
        return null;
    }

    /**
     * Lets the last message time out first: a Snackbar queued behind another is held only weakly
     * and may be collected before its turn, so it would never show.
     */
    private static void messageGone() {
        // Four seconds is long enough for the previous message to time out so the next one is
        // shown at once.
        later(4000);
    }

    private static void signIn(LoginActivity a, String email, String password) {
        messageGone();
        a.etEmail.setText(email);
        a.etPassword.setText(password);
        a.txtSignIn.performClick();
    }

    private static Intent click(SplashActivity splash, int button) {
        splash.findViewById(button).performClick();
        // getNextStartedActivity removes the recorded start, so each click is read once.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launchLoadsConfigAndOffersThreeWaysIn() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("config kept", () -> DriverApp.getInstance().getConfigs() != null);
        assertEquals("DRIVER", backend.configs.get(0).get("appType").getAsString());

        Intent card = click(splash, R.id.btn_card_login);
        PickDropModel model = (PickDropModel) card.getSerializableExtra(QRCodeActivity.PICK_DROP_INFO);
        assertEquals(QRCodeActivity.class.getName(), card.getComponent().getClassName());
        // The card-login intent carries a model marked as coming from the splash screen and set
        // for a QR scan.
        assertTrue(QRCodeActivity.SPLASH.equals(model.getFrom()) && model.isQrScan());
        Intent staff = click(splash, R.id.btn_staff_login);
        assertEquals(StaffQRCodeActivity.class.getName(), staff.getComponent().getClassName());
        assertEquals("splash", staff.getStringExtra(StaffQRCodeActivity.FROM));

        // The login screen is built from the intent the sign-in button started, as the device
        // would launch it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, click(splash, R.id.btn_sign_in)).setup().get();
        assertEquals("stand-in", login.txtEnv.getText().toString());
        assertEquals("local", login.txtRegion.getText().toString());
    }

    @Test
    public void signInRefusesBadInputThenKeepsCredentialAndEmail() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(a, "", "x");
        assertEquals(a.getString(R.string.login_enter_email), message(a));
        signIn(a, "dan.keller", "x");
        assertEquals(a.getString(R.string.login_invalid_email), message(a));
        signIn(a, EMAIL, "");
        assertEquals(a.getString(R.string.login_enter_password), message(a));
        assertTrue("no call made", backend.tokens.isEmpty());

        signIn(a, EMAIL, "wrong");
        // The server's refusal text is shown as the message, and no credential is stored.
        waitFor("refusal shown", () -> "Invalid email or password".equals(message(a)));
        assertNull(DriverApp.getInstance().getCredential());

        a.cbRemember.performClick();
        // A short pause lets the checkbox change settle before the next sign-in.
        later(100);
        signIn(a, EMAIL, "Driver#2001");
        // peekNextStartedActivity leaves the start in place, so the next line can still read it.
        waitFor("driver screen opened", () -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(DriverActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("drv-1", DriverApp.getInstance().getCredential().getResult().getId());
        assertTrue(backend.tokens.containsKey(DriverApp.getInstance().AuthToken()));

        // A new login screen shows the remembered email and the checked box, because the
        // successful sign-in ran with remember on.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(EMAIL, next.etEmail.getText().toString());
        assertTrue(next.cbRemember.isChecked());
    }

    @Test
    public void forgotPasswordShowsTheAnswer() throws Exception {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.etEmail.setText(EMAIL);
        a.txtForgotPass.performClick();
        // A valid email sends the reset request, and the server's answer is shown as the message.
        waitFor("answer shown", () -> ("Password reset instructions sent to " + EMAIL).equals(message(a)));
        // a domain with a subdomain, a hyphen, a digit and capitals is a valid address: the server is asked
        messageGone();
        // A valid but unknown address reaches the server, which answers that it has no such
        // account.
        a.etEmail.setText("pat.ng@Mail-2.north.example");
        a.txtForgotPass.performClick();
        waitFor("server's answer shown", () -> "No account with this email".equals(message(a)));
    }
}
