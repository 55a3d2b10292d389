package ca.elvenix.SmartBus.help;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.later;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.TestBackend;
import stubserver.BackendStandIn;

/** Token renewal after the email sign-in; other errors are shown, not renewed. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    private BackendStandIn server;

    @Before
    public void backend() {
        server = TestBackend.reset();
    }

    /** Ages the token the app holds past its lifetime. */
    private void lapse(String token) {
        // Moving the issue time back by twice the lifetime leaves the token expired whatever time
        // has passed since sign-in.
        server.tokens.get(token).issuedAt -= 2 * server.getTokenLifetimeMillis();
    }


    private static boolean questionsListed(HelpActivity activity) {
        // A non-null adapter with at least one item means the call succeeded after any renewal.
        return activity.recyclerView.getAdapter() != null && activity.recyclerView.getAdapter().getItemCount() > 0;
    }

    @Test
    public void aLapsedTokenAfterEmailSignInIsRenewedAndTheCallRepeatedOnce() throws Exception {
        signIn();
        String first = DriverApp.getInstance().AuthToken();
        lapse(first);

        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        waitFor(() -> questionsListed(activity));
        // The extra second lets any further renewal or retry happen before the count is checked.
        later(1000);
        assertNotEquals(first, DriverApp.getInstance().AuthToken());
        // Two tokens are the sign-in token and exactly one renewal; a repeated renewal would make
        // three or more.
        assertEquals(2, server.tokens.size());
    }

    @Test
    public void anotherErrorShowsItsMessageWithoutRenewal() throws Exception {
        signIn();
        server.seed.getAsJsonArray("questions").add(1);
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        TextView empty = activity.recyclerView.getEmptyView().findViewById(R.id.empty);
        waitFor(() -> empty.getText().toString().startsWith("Bad request"));
        later(1000);
        // Only the sign-in token exists, so this error led to no renewal.
        assertEquals(1, server.tokens.size());
    }
}
