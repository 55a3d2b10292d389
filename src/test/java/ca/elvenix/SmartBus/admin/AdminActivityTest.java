package ca.elvenix.SmartBus.admin;

import static ca.elvenix.SmartBus.TestBackend.waitFor;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.camera;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.cardLogin;
import static ca.elvenix.SmartBus.qrcode.QrTestSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.TestBackend;
import ca.elvenix.SmartBus.server.AppApi;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingDetails;
import ca.elvenix.SmartBus.server.route.SavePositionParams;
import ca.elvenix.SmartBus.server.route.Trip;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonArray;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendStandIn;

/** The admin dashboard against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdminActivityTest {

    /**
     * AdminProfileActivityTest also reads the stored profile by this card; the dashboard header
     * shows it as "ADM-1001".
     */
    static final String ADMIN_CARD = "CARD-ADM-1001";

    /** Dashboards opened by a test; closed after it so no poll or answer reaches the next test. */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Reset for every test, so trips and boardings from an earlier test never show up.
     */
    private BackendStandIn backend;
    /**
     * The intent the card login hands over; each test opens the dashboard with it.
     */
    private Intent login;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.reset();
        login = signIn();
        // Every listed permission is granted up front, so checkSelfPermission answers granted for
        // each one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void tearDown() {
        closeAll();
    }

    static void closeAll() {
        // Lifecycle steps run in order, pause then stop then destroy, for every controller the
        // test opened.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
        // Runs whatever the destroyed activities left queued on the main looper before the next
        // test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The admin's card read at the card login: the dashboard as it opens. */
    static Intent signIn() throws Exception {
        camera();
        // scan returns the intent that reading this card at the card login would start.
        return scan(cardLogin(), ADMIN_CARD);
    }

    static AppApi api() {
        return DriverApp.getInstance().getApi();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The dashboard opened with the card login's intent, with its trips loaded. */
    static AdminActivity open(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume, so the dashboard begins loading trips right away.
        ActivityController<AdminActivity> controller = Robolectric.buildActivity(AdminActivity.class, intent).setup();
        opened.add(controller);
        AdminActivity activity = controller.get();
        // The progress dialog closes once the trips arrive; waitFor fails after about 10 s.
        waitFor(() -> !activity.progressDialog.isShowing());
        return activity;
    }

    private String startTrip(String routeId) throws Exception {
        Trip trip = new Trip();
        trip.setRouteId(routeId);
        trip.setDriverId("drv-1");
        // The app's own current date, so the trip counts as one of today's trips.
        trip.setTripStartDate(DriverApp.getInstance().currentDate());
        // The call is synchronous on the test thread; the returned id is what the dashboard later
        // records as tripId.
        return api().startTrip(trip).execute().body().getResult().getId();
    }

    private void position(String tripId, String lat, String lng, String speed) throws Exception {
        SavePositionParams p = new SavePositionParams();
        p.setTripId(tripId);
        p.setLatitude(lat);
        p.setLongitude(lng);
        p.setSpeed(speed);
        // Asserting the status here makes a rejected write fail at its source rather than in a
        // later map check.
        assertTrue(api().saveCurrentPosition(p).execute().body().isStatus());
    }

    private void board(String tripId, String card, String status) throws Exception {
        SaveMultipleBoardingDetails b = new SaveMultipleBoardingDetails();
        b.setTripId(tripId);
        b.setCardId(card);
        b.setOnboardStatus(status);
        assertTrue(api().saveBoardinDeatails(b).execute().body().isStatus());
    }

    /** Taps a trip row of the drawer, lets the first poll start (1 s later) and hands back the map. */
    private GoogleMap choose(AdminActivity activity, int row) throws InterruptedException {
        // findViewHolderForAdapterPosition returns null for a row that isn't laid out, which is
        // why some tests scroll first.
        activity.navigationmenu.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A one-slot array lets the callback lambda hand the map back.
        GoogleMap[] map = new GoogleMap[1];
        activity.mapFragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private static List<Marker> busMarkers(GoogleMap map) {
        List<Marker> l = new ArrayList<>();
        // Stop markers carry other titles, so matching the title picks out only the bus.
        for (Marker m : map.getMarkers()) if ("Bus's Position".equals(m.getTitle())) l.add(m);
        return l;
    }

    @Test
    public void adminCardOpensTheDashboardListingTodaysActiveTrips() throws Exception {
        startTrip("route-1");
        startTrip("route-2");

        AdminActivity activity = open(login);

        assertEquals("Alice Moreau", text(activity.username));
        assertEquals("ADM-1001", text(activity.email));
        // Child 1 of the animator is shown once trips are listed.
        assertEquals(1, activity.viewAnimator.getDisplayedChild());
        // Three rows means one header row (view type 0) and two trips, so results.get(1) and
        // get(2) line up with adapter positions 1 and 2.
        assertEquals(3, activity.navigationmenu.getAdapter().getItemCount());
        assertEquals(0, activity.navigationmenu.getAdapter().getItemViewType(0));
        assertEquals("Morning Run A", activity.results.get(1).getName());
        assertEquals("Afternoon Run A", activity.results.get(2).getName());
    }

    @Test
    public void aChosenTripIsPolledAndDrawnOnTheMap() throws Exception {
        String trip = startTrip("route-1");
        startTrip("route-2");
        position(trip, "45.4250", "-75.6990", "36.5");
        board(trip, "STU-1001", "EMBARK");
        board(trip, "STU-1002", "EMBARK");
        AdminActivity activity = open(login);

        GoogleMap map = choose(activity, 1);
        // Both the line and the count come from the first poll, so waiting on both makes sure it
        // has finished.
        waitFor(() -> map.getPolylines().size() == 1 && text(activity.txtRemainigStudents).equals("2"));

        assertTrue(activity.results.get(1).isSelected());
        assertEquals("2", text(activity.txtPassengeCount));
        // Remaining "2" is the total of 4 less the 2 boarded.
        assertEquals("4", text(activity.txtTotalPassenger));
        // The speed is shown with two decimals: "36.5" becomes "36.50 km/h".
        assertEquals("36.50 km/h", text(activity.txtSpeed));
        assertEquals("3", text(activity.txtTotalStation));
        // Four markers: the three stops counted in txtTotalStation, plus the bus.
        assertEquals(4, map.getMarkers().size());
        assertEquals("Elm St & 3rd Ave", map.getMarkers().get(0).getTitle());
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // The line runs from the first stop to the school at 45.42, -75.69.
        assertEquals(new LatLng(45.4262, -75.7015), line.get(0));
        assertEquals(new LatLng(45.42, -75.69), line.get(line.size() - 1));

        // The next poll, 10 s on, follows what the driver's phone sent meanwhile.
        position(trip, "45.4230", "-75.6950", "20");
        board(trip, "STU-1003", "EMBARK");
        // Ten seconds on, the next poll runs; it must pick up the new position and the third
        // boarding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Remaining drops to "1", which is 4 less 3 boarded.
        waitFor(() -> text(activity.txtRemainigStudents).equals("1") && busMarkers(map).size() == 1);

        assertEquals("3", text(activity.txtPassengeCount));
        assertEquals("20.00 km/h", text(activity.txtSpeed));
        assertEquals(new LatLng(45.4230, -75.6950), busMarkers(map).get(0).getPosition());
        // The total goes from 4 to 5 while exactly one marker still bears the bus title.
        assertEquals(5, map.getMarkers().size());
        // The route line is not drawn a second time.
        assertEquals(1, map.getPolylines().size());
    }

    @Test
    public void aSecondTripChosenReplacesTheFirstOnTheMap() throws Exception {
        startTrip("route-1");
        startTrip("route-2");
        AdminActivity activity = open(login);
        GoogleMap map = choose(activity, 1);
        waitFor(() -> map.getPolylines().size() == 1);

        activity.navigationmenu.scrollToPosition(2); // the drawer shows two rows at a time
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 is the route-2 trip.
        choose(activity, 2);
        LatLng school = new LatLng(45.42, -75.69);
        // The new line starts at the school, which shows the second route has replaced the first.
        waitFor(() -> map.getPolylines().size() == 1 && school.equals(map.getPolylines().get(0).getPoints().get(0)));
        // Four markers again, so the first route's stops and bus marker are gone.
        assertEquals(4, map.getMarkers().size());
        assertEquals("100 Maple Grove Rd", map.getMarkers().get(0).getTitle());
        // This label belongs to the second trip.
        assertEquals("Dropped Passengers", text(activity.txtRemainigStudentsLabel));
    }

    @Test
    public void aTripChosenWhileThePreviousTripsPollIsUnansweredIsDrawnAlone() throws Exception {
        startTrip("route-1");
        String second = startTrip("route-2");
        AdminActivity activity = open(login);
        GoogleMap map = choose(activity, 1);
        waitFor(() -> map.getPolylines().size() == 1);

        activity.navigationmenu.scrollToPosition(2);
        // Inside this block, the 10 s idle starts the first trip's poll and the tap on row 2 lands
        // while that poll is still unanswered.
        synchronized (backend) { // the first trip's next poll is answered only after the second trip is chosen
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            activity.navigationmenu.findViewHolderForAdapterPosition(2).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        LatLng school = new LatLng(45.42, -75.69);
        // After the late answer arrives, only the second route is drawn, and tripId names the
        // second trip.
        waitFor(() -> map.getPolylines().size() == 1 && school.equals(map.getPolylines().get(0).getPoints().get(0)));
        assertEquals("100 Maple Grove Rd", map.getMarkers().get(0).getTitle());
        assertEquals(second, activity.tripId);
    }

    @Test
    public void aRouteTheDirectionsCannotDrawKeepsOneMarkerPerStopAcrossPolls() throws Exception {
        // Removing the stops before the trip starts trims the seeded route everyone reads.
        JsonArray stops = backend.seed.getAsJsonArray("routes").get(0).getAsJsonObject().getAsJsonArray("stops");
        while (stops.size() > 1) stops.remove(0); // the school alone: no route between stops
        String trip = startTrip("route-1");
        AdminActivity activity = open(login);
        GoogleMap map = choose(activity, 1);
        // With the school as the only stop there is one marker and no line.
        waitFor(() -> map.getMarkers().size() == 1);

        position(trip, "45.4230", "-75.6950", "20");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> busMarkers(map).size() == 1);
        // An extra idle runs any callbacks the poll left queued before the markers are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // Two markers, one stop and one bus, so the stop marker has not been added again by the
        // second poll.
        assertEquals(2, map.getMarkers().size());
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void aPollAnsweredAfterTheNextOneStartedLeavesNoPleaseWaitShowing() throws Exception {
        startTrip("route-1");
        AdminActivity activity = open(login);
        // Twelve seconds cover the tap, the first poll 1 s later and the next one 10 s after that;
        // neither is answered until the block ends.
        synchronized (backend) { // the server answers late: the second poll starts before the first is answered
            activity.navigationmenu.findViewHolderForAdapterPosition(1).itemView.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        }
        // Waits for both answers, then checks that the dialog is closed.
        waitFor(() -> text(activity.txtTotalStation).equals("3") && !activity.progressDialog.isShowing());

        // Every dialog ever shown must now be closed, not just the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
    }

    @Test
    public void theOnBoardDialogListsStudentsInAndNotYetOut() throws Exception {
        String trip = startTrip("route-1");
        board(trip, "STU-1001", "EMBARK");
        board(trip, "STU-1002", "EMBARK");
        // STU-1002 embarks and then disembarks, so only STU-1001 should be listed.
        board(trip, "STU-1002", "DISEMBARK");
        AdminActivity activity = open(login);
        choose(activity, 1);
        // The button turns on once the first poll has filled in the trip.
        waitFor(activity.btnOnBoardStudentList::isEnabled);

        activity.btnOnBoardStudentList.performClick();
        ViewAnimator dialog = ShadowDialog.getLatestDialog().findViewById(R.id.viewAnimatorStudentList);
        // Child 1 of the dialog's animator is shown once the student list has loaded.
        waitFor(() -> dialog.getDisplayedChild() == 1);

        RecyclerView list = dialog.findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row is created and bound by hand, so its name can be read without depending on
        // layout.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Mia Chen", text(row.itemView.findViewById(R.id.txt_student_name)));
    }

    @Test
    public void aRecreatedDashboardComesBackFromItsSavedState() throws Exception {
        String trip = startTrip("route-1");
        board(trip, "STU-1001", "EMBARK");
        AdminActivity activity = open(login);
        choose(activity, 1);
        // Remaining "3" is 4 less the 1 boarded; waiting for it makes sure the poll filled in the
        // screen before the recreate.
        waitFor(() -> text(activity.txtRemainigStudents).equals("3"));

        ActivityController<?> controller = opened.get(0);
        // recreate saves the instance state and builds a new activity from it, with no new
        // sign-in.
        controller.recreate();
        AdminActivity restored = (AdminActivity) controller.get();

        assertEquals("Alice Moreau", text(restored.username));
        // Two rows: the header and the one trip.
        assertEquals(2, restored.navigationmenu.getAdapter().getItemCount());
        assertEquals("1", text(restored.txtPassengeCount));
        assertEquals("3", text(restored.txtRemainigStudents));
        assertEquals(trip, restored.tripId);
    }

    @Test
    public void aTripWithoutStopsSaysSo() throws Exception {
        // Routes index 1 is given an empty stop list before its trip starts.
        backend.seed.getAsJsonArray("routes").get(1).getAsJsonObject().add("stops", new JsonArray());
        startTrip("route-2");
        AdminActivity activity = open(login);

        choose(activity, 1);
        String noStops = activity.getString(R.string.no_route_available_for_selected);
        // The dashboard reports the empty route with this toast.
        waitFor(() -> noStops.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("0", text(activity.txtTotalStation));
        // uniqueId stays unset when the route has no stops.
        assertNull(activity.uniqueId);
    }
}
