package ca.elvenix.SmartBus.help;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.rows;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.signIn;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.SplashActivity;
import ca.elvenix.SmartBus.TestBackend;
import ca.elvenix.SmartBus.server.ConfigParams;
import ca.elvenix.SmartBus.server.ConfigResponse;
import stubserver.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    private BackendStandIn server;

    @Before
    public void backend() {
        server = TestBackend.reset();
    }

    private static HelpActivity open() throws InterruptedException {
        // setup takes the activity through its start-up lifecycle, which starts the question load.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // The adapter is set only once the load has answered, so waiting for it means rows or the
        // empty view are ready.
        waitFor(() -> activity.recyclerView.getAdapter() != null);
        return activity;
    }

    private static List<String> questions(HelpActivity activity) {
        return rows(activity.recyclerView.getRecyclerView(), R.id.txt_question);
    }

    private static String emptyText(HelpActivity activity) {
        View empty = activity.recyclerView.getEmptyView();
        // The empty view must be visible before its text counts as what the user sees.
        assertEquals(View.VISIBLE, empty.getVisibility());
        return ((TextView) empty.findViewById(R.id.empty)).getText().toString();
    }

    @Test
    public void listsTheDriversQuestionsUnderTheConfigHeader() throws Exception {
        signIn();
        ConfigParams params = new ConfigParams();
        params.setAppVersion("2.4");
        params.setAppBuildNumber("41");
        params.setApiVersion("1.2.0");
        params.setEnv("staging");
        params.setRegion("ca-central");
        ConfigResponse configs = new ConfigResponse();
        configs.setResult(params);
        // The saved config is what the screen's header fields are filled from.
        DriverApp.getInstance().saveConfigs(configs);

        HelpActivity activity = open();
        // The app field joins version and build number as version(build): 2.4 and 41 give 2.4(41).
        assertEquals("2.4(41)", activity.txtApp.getText().toString());
        assertEquals("1.2.0", activity.txtApi.getText().toString());
        assertEquals("staging", activity.txtEnv.getText().toString());
        assertEquals("ca-central", activity.txtRegion.getText().toString());
        List<String> rows = questions(activity);
        assertEquals(3, rows.size()); // the parent app's question is not listed
        assertEquals("How do I start a trip?", rows.get(0));
        assertEquals("Pick a route, choose pickup or drop-off and press Start trip.",
                rows(activity.recyclerView.getRecyclerView(), R.id.txt_answer).get(0));
    }

    @Test
    public void noQuestionsShowsNoDataAndPullToRefreshReloads() throws Exception {
        signIn();
        // The full question list is kept so it can be put back for the refresh.
        JsonArray all = server.seed.getAsJsonArray("questions");
        server.seed.add("questions", new JsonArray()); // the server has no questions

        HelpActivity activity = open();
        assertEquals(0, questions(activity).size());
        assertEquals(activity.getString(R.string.no_data), emptyText(activity));

        server.seed.add("questions", all); // now it has them
        // The current adapter is kept so the wait below can tell when the refresh has set a new
        // one.
        RecyclerView.Adapter<?> before = activity.recyclerView.getAdapter();
        // pull to refresh: the listener the list's SwipeRefreshLayout calls (kept private there)
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(activity.recyclerView.getSwipeToRefresh(), "mListener").onRefresh();
        // The refresh sets a new adapter object once the reload answers, which is what this waits
        // for.
        waitFor(() -> activity.recyclerView.getAdapter() != before);
        assertEquals(3, questions(activity).size());
        // With rows present again the empty view is hidden.
        assertEquals(View.GONE, activity.recyclerView.getEmptyView().getVisibility());
    }

    @Test
    public void aServerErrorShowsItsMessage() throws Exception {
        // nobody signed in: the server refuses the call and the app goes back to the splash screen
        HelpActivity activity = open();
        // The server's error message is shown as the empty text.
        assertEquals("Auth token missing", emptyText(activity));
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
