package ca.elvenix.SmartBus.help;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.TestBackend;
import stubserver.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    private BackendStandIn server;

    @Before
    public void backend() {
        server = TestBackend.reset();
    }

    /** Ages the token the app holds past its lifetime. */
    private void lapse(String token) {
        server.tokens.get(token).issuedAt -= 2 * server.getTokenLifetimeMillis();
    }


    private static boolean questionsListed(HelpActivity activity) {
        return activity.recyclerView.getAdapter() != null && activity.recyclerView.getAdapter().getItemCount() > 0;
    }

    @Test
    public void aLapsedTokenIsRenewedAndTheCallRepeatedEachTime() throws Exception {
        DriverApp app = DriverApp.getInstance();
        app.saveDriverLoginInfo(app.getScanQRApi().getProfile("CARD-DRV-2001").execute().body());
        String first = app.AuthToken();
        lapse(first);

        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        waitFor(() -> questionsListed(activity));
        String second = app.AuthToken();
        assertNotEquals(first, second);

        lapse(second);
        activity.recyclerView.setAdapter(null);
        activity.onRefresh();
        waitFor(() -> questionsListed(activity));
        assertNotEquals(second, app.AuthToken());
    }
}
