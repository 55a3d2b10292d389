/*
 * Shows an administrator the school's active bus trips for the date DriverApp reports, and follows
 * one chosen trip on a map. The trip list fills a navigation drawer. Choosing a trip clears the
 * map, checks GPS and runtime permissions, then starts a Handler loop that polls the trip's
 * details every 10 seconds. The first successful poll loads the stops, which onMapReady turns into
 * markers and a directions request that two AsyncTasks fetch and parse into a red polyline. Later
 * polls move the bus marker and refresh counts and speed. onSaveInstanceState packs the session
 * fields into one serializable model that onCreate unpacks.
 */
package ca.elvenix.SmartBus.admin;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.SplashActivity;
import ca.elvenix.SmartBus.admin.adapter.RouteAdapter;
import ca.elvenix.SmartBus.driverscreen.adapter.OnBoardStudentListAdapter;
import ca.elvenix.SmartBus.model.MapModel;
import ca.elvenix.SmartBus.profile.AdminProfileActivity;
import ca.elvenix.SmartBus.server.APIError;
import ca.elvenix.SmartBus.server.AdminSavedInstaceModel;
import ca.elvenix.SmartBus.server.AppApi;
import ca.elvenix.SmartBus.server.OnBoardStudentListResponse;
import ca.elvenix.SmartBus.server.ProfileResponse;
import ca.elvenix.SmartBus.server.TripInfoResponse;
import ca.elvenix.SmartBus.server.route.ActiveTripResponse;
import ca.elvenix.SmartBus.server.route.Trip;
import ca.elvenix.SmartBus.updatetoken.UpdateTokenCallbacks;
import ca.elvenix.SmartBus.updatetoken.UpdateTokenManager;
import ca.elvenix.SmartBus.utils.HttpConnection;
import ca.elvenix.SmartBus.utils.PathJSONParser;
import ca.elvenix.SmartBus.videorecords.VideoListActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) lands in onMapReady, and
 * UpdateTokenCallbacks so that UpdateTokenManager can hand back the name of an API call to repeat
 * through onTokenUpdated.
 */
public class AdminActivity extends AppCompatActivity implements OnMapReadyCallback, UpdateTokenCallbacks {

    int selectedPosition = 0;
    /**
     * Request code for the location settings screen; onActivityResult matches it to check GPS
     * again once the user comes back.
     */
    private static final int GPS = 103;
    public static final String LATLON_LIST = "latlonList";
    public static final String CURRENT_POSITION = "currentPosition";
    /**
     * Request code shared by requestPermission and the re-request in the rationale dialog, so both
     * answers reach the same case in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE = 563;
    public static final String SELECTED_RESULT_ENTITY = "selected _result_entity";
    public static final String ROUTE_LIST = "route_list";
    public static final String ROUTE_ENTITY = "route_entity";
    /**
     * Key of the admin profile extra. onCreate reads it from the launching intent on a fresh
     * start, the header broadcast carries it, and the email tap passes it on to
     * AdminProfileActivity.
     */
    public static final String ADMIN_OBJECT = "admin_object";
    /**
     * Bundle key under which onSaveInstanceState stores the whole AdminSavedInstaceModel and
     * onCreate reads it back.
     */
    public static final String SAVED_STATE = "saved_state_admin";
    /**
     * Onboard count parsed from the latest poll; it is kept only so that it can be saved with the
     * state and shown again after recreation.
     */
    int onBoardCount;
    @BindView(R.id.menu_item)
    ImageButton menuItem;
    @BindView(R.id.menu_item_optional)
    ImageButton menuItemOptional;
    @BindView(R.id.my_image_view)
    SimpleDraweeView myImageView;
    @BindView(R.id.username)
    TextView username;
    @BindView(R.id.email)
    TextView email;
    @BindView(R.id.navigationmenu)
    RecyclerView navigationmenu;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.one)
    LinearLayout one;
    @BindView(R.id.txt_passenger_count)
    TextView txtPassengeCount;
    @BindView(R.id.txt_passenger_count_label)
    TextView txtPassengerCountLabel;
    @BindView(R.id.txt_remainig_students)
    TextView txtRemainigStudents;
    @BindView(R.id.txt_remainig_students_label)
    TextView txtRemainigStudentsLabel;
    @BindView(R.id.txt_total_passenger)
    TextView txtTotalPassenger;
    @BindView(R.id.llTotalpassanger)
    LinearLayout llTotalpassanger;
    @BindView(R.id.viewTotalpassanger)
    View viewTotalpassanger;
    @BindView(R.id.txt_speed)
    TextView txtSpeed;
    @BindView(R.id.txt_total_station)
    TextView txtTotalStation;
    @BindView(R.id.btn_on_board_student_list)
    Button btnOnBoardStudentList;
    /**
     * The list area in the drawer. Child 0 is shown while a refresh loads, child 1 holds the route
     * list, and child 2 is used for an empty or failed load.
     */
    @BindView(R.id.viewAnimator)
    ViewAnimator viewAnimator;
    @BindView(R.id.btn_view_recording)
    Button btnViewRecording;


    /**
     * Views of the boarding dialog, looked up again each time that dialog is built. Child 1 holds
     * the student list and child 2 shows txtEmpty with a message.
     */
    ViewAnimator viewAnimatorStudentList;
    TextView txtEmpty;






    private int position = 0;
    SupportMapFragment mapFragment;
    private GoogleMap mMap;
    RouteAdapter routeAdapter;
    /**
     * Trip id and type are set by every successful poll and passed, with the route id, to both
     * student list calls. tripType also picks labels and marker icons by comparing it with PICKUP
     * or DROPOFF, ignoring case.
     */
    String tripId;
    String tripType;

    /**
     * Trip id of the last successful poll. Null means no trip is being followed yet. Every place
     * that starts polling posts the runnable only while it is null, and fallBack sets it back to
     * null.
     */
    String uniqueId;


    ProgressDialog progressDialog;
    AlertDialog gpsAlertDialog;
    OnBoardStudentListAdapter adapter;
    AlertDialog studentBoardingAlertDialog;


    /**
     * SESSION VARIABLE
     **/
    ProfileResponse.ResultBean adminModel;
    /**
     * Trip chosen from the drawer; each poll asks the server for its route id.
     */
    Trip routeEntity;
    /**
     * Drawer rows: a header Trip of type 0 at index 0, then the server's trips, so any index into
     * this list counts the header row.
     */
    List<Trip> results;
    TripInfoResponse.ResultBean selctedResultBean;
    TripInfoResponse.ResultBean.CurrentPositionBean currentBean;
    /**
     * Stops of the followed trip in server order. The first is the origin and the last the
     * destination, both for the markers and for the directions URL.
     */
    ArrayList<MapModel> latlongModel = new ArrayList<>();
    /**
     * Positions added by onMapReady in latlongModel order, then reused as the waypoint list of the
     * directions URL.
     */
    ArrayList<LatLng> markerPoints = new ArrayList<>();
    int totalStudent;

    /**
     * True once a route polyline is on the map. It gates the progress dialog; the stops load once,
     * while latlongModel is empty.
     */
    boolean isPathDrawn = false;

    private Handler handler = new Handler();
    /**
     * Polling loop. Each run asks for the trip info and then schedules itself 10 s later, so polls
     * go on until removeCallbacks drops the pending run. A run posted with a 1 s delay is followed
     * by runs at about 11 s, 21 s and so on, whether or not the previous call has answered.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getSelectedTripInfo();
            handler.postDelayed(this, 10 * 1000);
        }
    };

    /**
     * The latest calls are kept so that onDestroy can cancel them and the trip-info callback can
     * tell whether its own call is still the newest.
     */
    Call<ActiveTripResponse> tripInfoappApi;
    Call<TripInfoResponse> selectedRouteappApi;
    Call<OnBoardStudentListResponse> apiStudentList;

    /**
     * Set in onFailure from call.isCanceled(), which is true after onDestroy cancels a call. Both
     * flags are saved, so onCreate can repeat the active-trip load or restart polling for a call
     * that never answered.
     */
    boolean isTripInfoAPICancelled = false;
    boolean isSelectedRouteAPICancelled = false;
    /**
     * Index into results of the chosen trip, header row included; it is used to mark that row
     * selected when the drawer list is built again.
     */
    int selectedRoutePostion;
    int remainingStudent; //pickUpCount
    /**
     * Bus marker from the last poll. It is removed before each new one is added, so polling leaves
     * at most one bus marker on the map.
     */
    Marker currentMarker;

    /**
     * Guards the failure toast during polling.
     */
    boolean isFailureToastShown = false;


    /**
     * Rebuilds the screen either from a saved model after recreation or from the launching intent
     * on a fresh start. The header is filled first, then the route list, then polling and the map,
     * and the dialogs that were open are shown again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.main_view);
        ButterKnife.bind(this);
        // The map fragment is found here, but getMapAsync is only called once stops have been
        // loaded, so onMapReady has a stop list to draw.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Registers for token update callbacks and listens for the local updateNavHeaderAdmin
        // broadcast that carries new header data; onDestroy unregisters the receiver.
        UpdateTokenManager.getInstance().setUpdateTokenCallbacks(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateNavHeaderReceiver, new IntentFilter("updateNavHeaderAdmin"));


        // A null model inside a non-null bundle skips every branch below, leaving the header, list
        // and map empty.
        if (savedInstanceState != null) {
            AdminSavedInstaceModel model = (AdminSavedInstaceModel) savedInstanceState.getSerializable(SAVED_STATE);
            if (model != null) {
                latlongModel.clear();
                adminModel = model.getAdminModel();

                isTripInfoAPICancelled = model.isTripInfoAPICancelled();
                results = model.getResults();
                routeEntity = model.getRouteEntity();
                latlongModel = model.getLatlongModel();

                isPathDrawn = model.isPathDrawn();
                selectedRoutePostion = model.getSelectedRoutePostion();
                isSelectedRouteAPICancelled = model.isSelectedRouteAPICancelled();
                tripId = model.getTripId();
                tripType = model.getTripType();
                totalStudent = model.getTotalStudent();
                uniqueId = model.getUniqueId();
                // A restored polyline, when present, lets onMapReady draw the route with drawRoute
                // instead of downloading directions again.
                lineOptions = model.getLineOptions();
                currentBean = model.getCurrentBean();
                if (adminModel != null) {
                    setUI(adminModel);
                    username.setText(adminModel.getFirstName() + " " + adminModel.getLastName());
                    SpannableString spanString = new SpannableString(adminModel.getProfileId());
                    spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                    email.setText(spanString);
                    if (adminModel.getProfilePic() != null && !adminModel.getProfilePic().isEmpty()) {
                        // The picture is loaded by Glide with the AuthToken header added to the
                        // request.
                        String imageUrl = AppApi.CHILD_PIC_URL + "/" + adminModel.getProfilePic();
                        GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                                .addHeader("AuthToken", DriverApp.getInstance().AuthToken())
                                .build());
                        Glide.with(this).load(glideUrl).into(myImageView);
                    } else {
                        Glide.with(this).load(R.drawable.ic_delivery_man).into(myImageView);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }

                // A cancelled active-trip call means the list never arrived before the old
                // instance ended, so it is loaded again with the progress dialog.
                if (isTripInfoAPICancelled) {
                    getActiveTrips(true);
                } else {
                    if (results != null && results.size() > 0) {
                        setActiveRouteAdapter();
                        // The DriverApp flag stays set when onSaveInstanceState dismisses the GPS
                        // dialog, so the prompt is shown again here.
                        if (DriverApp.getInstance().isAdminGPSDialogShowing()) {
                            showGPSDialog();
                        }
                    } else {
                        setEmptyActiveRouteAdapter();
                    }
                }

                // A cancelled trip-info call restarts polling after 500 ms. latlongModel keeps its
                // saved stops, and the poll only reloads stops if the list is empty.
                if (isSelectedRouteAPICancelled) {
                    handler.postDelayed(runnable, 500);
                } else {
                    if (latlongModel != null && latlongModel.size() > 0) {
                        // For DROPOFF the labels are switched and every count is zeroed; the three
                        // saved counts below then overwrite their labels, which leaves speed and
                        // station count at zero until the next poll.
                        if (tripType != null && tripType.equalsIgnoreCase("DROPOFF")) {
                            setLabels(true);
                            resetLabels();
                        } else {
                            setLabels(false);
                        }
                        // These numbers come from the saved model, which onSaveInstanceState read
                        // back from the same labels.
                        txtRemainigStudents.setText("" + model.getRemainingStudent());
                        txtTotalPassenger.setText("" + model.getTotalPassanger());
                        txtPassengeCount.setText("" + model.getOnBoardCount());
                        // The map redraws the saved stops. lineOptions is not kept in the saved
                        // state, so onMapReady asks for directions again.
                        mapFragment.getMapAsync(this);
                        // Polling resumes after 1 s to refresh the bus position and the counts.
                        handler.postDelayed(runnable, 1 * 1000);

                        if (btnOnBoardStudentList != null) {
                            btnOnBoardStudentList.setEnabled(true);
                            btnOnBoardStudentList.setAlpha(1f);
                        }
                        // Reopens the boarding list if it was open, again through a DriverApp flag
                        // that the dismissal in onSaveInstanceState leaves set.
                        if (DriverApp.getInstance().isStudentBoardingAdminDialogShowing()) {
                            getOnBoardStudentListDialog();
                        }
                    }
                }
            }
        } else {
            // Fresh start: the profile comes from the launching intent, and the active trips load
            // behind a progress dialog.
            adminModel = (ProfileResponse.ResultBean) getIntent().getSerializableExtra(ADMIN_OBJECT);
            if (adminModel != null) {
                setUI(adminModel);
                getActiveTrips(true);
                username.setText(adminModel.getFirstName() + " " + adminModel.getLastName());
                SpannableString spanString = new SpannableString(adminModel.getProfileId());
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                email.setText(spanString);
                if (adminModel.getProfilePic() != null && !adminModel.getProfilePic().isEmpty()) {
                    String imageUrl = AppApi.CHILD_PIC_URL + "/" + adminModel.getProfilePic();
                    GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                            .addHeader("AuthToken", DriverApp.getInstance().AuthToken())
                            .build());
                    // Unlike the restore path, this load asks Glide to cache both the source image
                    // and the decoded result on disk.
                    Glide.with(this).load(glideUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(myImageView);
                } else {
                    Glide.with(this).load(R.drawable.ic_delivery_man).into(myImageView);
                }
            } else {
                Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Shows or hides parts of the screen from the school's driver modules. pickupdropoff shows the
     * stats panel and the student list button and hides the second menu button; video shows the
     * recording button. If permissions or modules are null, every view keeps the visibility it
     * had.
     */
    private void setUI(ProfileResponse.ResultBean resultBean) {
        if (resultBean.getSchoolpermissions() != null && resultBean.getSchoolpermissions().getDrivermodules() != null) {
            ProfileResponse.ResultBean.SchoolpermissionsBean.DrivermodulesBean bean = resultBean.getSchoolpermissions().getDrivermodules();
            one.setVisibility((bean.isPickupdropoff()) ? View.VISIBLE : View.GONE);
            btnOnBoardStudentList.setVisibility((bean.isPickupdropoff()) ? View.VISIBLE : View.GONE);
            menuItemOptional.setVisibility((bean.isPickupdropoff()) ? View.GONE : View.VISIBLE);
            btnViewRecording.setVisibility((bean.isVideo()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads the trips for the admin's school, school year and current date into the drawer. With
     * isShowProgress true, as on first load, a blocking dialog shows and a tooltip points at the
     * visible menu button. With false, as on refresh, the list area shows child 0 meanwhile, the
     * chosen row is marked again and the student list button is enabled again.
     */
    private void getActiveTrips(final boolean isShowProgress) {
        // The student list button stays disabled while the list loads. Only a refresh that returns
        // trips, a restore with saved stops, or a poll that loads stops enables it again.
        btnOnBoardStudentList.setEnabled(false);
        btnOnBoardStudentList.setAlpha(0.5f);
        if (isShowProgress)
            showDialog(getString(R.string.please_wait));
        else
            viewAnimator.setDisplayedChild(0);

        // Kept in a field so that onDestroy can cancel it.
        tripInfoappApi = DriverApp.getInstance().getApi().getActiveTripInfo(DriverApp.getInstance().currentDate(), adminModel.getSchoolId(), adminModel.getSchoolYear(), "");
        tripInfoappApi.enqueue(new Callback<ActiveTripResponse>() {
            @Override
            public void onResponse(Call<ActiveTripResponse> call, Response<ActiveTripResponse> response) {
                if (isShowProgress)
                    hideDialog();

                try {
                    if (response.isSuccessful()) {
                        // When the server answers with status false, the list shows child 2 and
                        // results is cleared, so a later save stores no list.
                        if (response.body().isStatus()) {
                            results = response.body().getResult();
                            if (results != null && results.size() > 0) {
                                // A header row of type 0 named by active_routes is inserted at
                                // index 0, so server trips start at index 1; three trips become
                                // four rows.
                                Trip activeRoute = new Trip();
                                activeRoute.setType(0);
                                activeRoute.setName(getString(R.string.active_routes));
                                results.add(0, activeRoute);
                                // A new adapter replaces the old one on each success.
                                navigationmenu.setLayoutManager(new LinearLayoutManager(AdminActivity.this));
                                navigationmenu.addItemDecoration(new DividerItemDecoration(AdminActivity.this, DividerItemDecoration.VERTICAL));
                                navigationmenu.setNestedScrollingEnabled(false);
                                routeAdapter = new RouteAdapter(AdminActivity.this);
                                navigationmenu.setAdapter(routeAdapter);
                                if (isShowProgress) {
                                    routeAdapter.addData(results);
                                } else {
                                    // Rows are only marked while a trip is followed; with uniqueId
                                    // null no row is selected.
                                    if (uniqueId != null && results != null && results.size() > 0) {
                                        for (int i = 0; i < results.size(); i++) {
                                            if (i == selectedRoutePostion) {
                                                results.get(i).setSelected(true);
                                            }
                                        }
                                    }
                                    routeAdapter.addData(results);
                                    btnOnBoardStudentList.setEnabled(true);
                                    btnOnBoardStudentList.setAlpha(1f);
                                }
                                viewAnimator.setDisplayedChild(1);
                                // The tooltip anchors on the menu button that setUI left visible:
                                // menu_item when pickupdropoff is on, menu_item_optional
                                // otherwise.
                                if (isShowProgress && adminModel != null && adminModel.getSchoolpermissions() != null && adminModel.getSchoolpermissions().getDrivermodules() != null) {
                                    if (adminModel.getSchoolpermissions().getDrivermodules().isPickupdropoff()) {
                                        SimpleTooltip tooltip = new SimpleTooltip.Builder(AdminActivity.this)
                                                .anchorView(menuItem)
                                                .text(getString(R.string.tip_to_see_active_trip))
                                                .gravity(Gravity.END)
                                                .animated(true)
                                                .transparentOverlay(false)
                                                .build();
                                        tooltip.show();
                                    } else {
                                        SimpleTooltip tooltip = new SimpleTooltip.Builder(AdminActivity.this)
                                                .anchorView(menuItemOptional)
                                                .text(getString(R.string.tip_to_see_active_trip))
                                                .gravity(Gravity.END)
                                                .animated(true)
                                                .transparentOverlay(false)
                                                .build();
                                        tooltip.show();
                                    }
                                }
                            }
                        } else {
                            viewAnimator.setDisplayedChild(2);
                            results = null;
                            Toast.makeText(AdminActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The tag string is the one onTokenUpdated matches to repeat this load as
                        // a refresh without the dialog.
                        APIError apiError = APIError.parseError(response, AdminActivity.this, "api_admin_active_routes");
                        Toast.makeText(AdminActivity.this, "" + apiError.message(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    viewAnimator.setDisplayedChild(2);
                    e.printStackTrace();
                    Toast.makeText(AdminActivity.this, getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ActiveTripResponse> call, Throwable t) {
                // A cancelled call changes nothing on screen; the flag is saved, and onCreate
                // repeats the load if it is true.
                isTripInfoAPICancelled = call.isCanceled();
                if (!call.isCanceled()) {
                    viewAnimator.setDisplayedChild(2);
                    hideDialog();
                    if (!isOnline(AdminActivity.this)) {
                        Toast.makeText(AdminActivity.this, getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AdminActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * True only when an active network exists and reports itself connected. Failure handlers use
     * it to tell a lost connection apart from other errors in their messages.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }


    /**
     * Rebuilds the drawer from restored results without a network call and marks the row at
     * selectedRoutePostion.
     */
    public void setActiveRouteAdapter() {
        // The button is disabled here and enabled again once a poll loads stops or the restore
        // path finds saved stops.
        btnOnBoardStudentList.setEnabled(false);
        btnOnBoardStudentList.setAlpha(0.5f);
        navigationmenu.setLayoutManager(new LinearLayoutManager(this));
        navigationmenu.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        navigationmenu.setNestedScrollingEnabled(false);
        routeAdapter = new RouteAdapter(this);
        navigationmenu.setAdapter(routeAdapter);
        if (results != null && results.size() > 0) {
            for (int i = 0; i < results.size(); i++) {
                if (i == selectedRoutePostion) {
                    results.get(i).setSelected(true);
                }
            }
        }
        // results may be the saved list with its header row, so its indices match the saved
        // selectedRoutePostion.
        routeAdapter.addData(results);
        viewAnimator.setDisplayedChild(1);
    }

    /**
     * Used when the restored state has no trips: the list area shows child 2 and the student list
     * button stays disabled.
     */
    private void setEmptyActiveRouteAdapter() {
        btnOnBoardStudentList.setEnabled(false);
        btnOnBoardStudentList.setAlpha(0.5f);
        viewAnimator.setDisplayedChild(2);
    }

    /**
     * Switches to another trip. It stores the trip and its index, stops polling, clears uniqueId
     * and the map, then checks GPS and, from Android M on, runtime permissions before polling
     * starts 1 s later. With GPS off no poll is scheduled until onActivityResult finds it on.
     */
    public void selectRoute(Trip trip, int selectedRoutePostion) {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        this.selectedRoutePostion = selectedRoutePostion;
        this.routeEntity = trip;
        // The pending run is dropped, and the uniqueId reset in fallBack lets the start-up checks
        // below post a new one.
        removeCallbacks();
        fallBack();
        clearMap();
        if (!isGPSEnable()) {
            removeCallbacks();
            showGPSDialog();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkAllPermissions();
            } else {
                // Below Android M there is no runtime permission check, so polling starts directly
                // when a trip is chosen and none is followed.
                if (uniqueId == null && this.routeEntity != null) {
                    handler.postDelayed(runnable, 1 * 1000);
                }
            }
        }

    }

    /**
     * Asks the user to turn location on. The DriverApp flag records that the dialog is showing, so
     * a recreated activity shows it again. OK opens location settings with request code GPS;
     * Cancel clears uniqueId and leaves polling stopped.
     */
    private void showGPSDialog() {
        DriverApp.getInstance().setIsAdminGPSDialogShowing(true);
        gpsAlertDialog = new AlertDialog.Builder(this).create();
        gpsAlertDialog.setTitle(getString(R.string.location_dialog_title));
        gpsAlertDialog.setMessage(getString(R.string.location_dialog_messsage));
        gpsAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DriverApp.getInstance().setIsAdminGPSDialogShowing(false);
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, GPS);
            }
        });

        gpsAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DriverApp.getInstance().setIsAdminGPSDialogShowing(false);
                fallBack();
                dialog.dismiss();
            }
        });

        // Button colours are set once the dialog is shown, because getButton returns the buttons
        // only after the dialog has been created on screen.
        gpsAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                gpsAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AdminActivity.this, R.color.colorPrimaryDark));
                gpsAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(AdminActivity.this, R.color.colorPrimaryDark));
            }
        });
        gpsAlertDialog.show();
    }

    /**
     * Emptying latlongModel makes the next successful poll reload the stops, redraw the map and
     * request directions again.
     */
    private void clearMap() {
        // With the flag reset, polls show the progress dialog again until a new route is drawn.
        isPathDrawn = false;
        if (mMap != null)
            mMap.clear();
        markerPoints.clear();
        latlongModel.clear();
        // Dropping the polyline makes onMapReady request directions rather than redraw the old
        // route.
        lineOptions = null;
    }


    /**
     * One poll of the followed trip. Every success updates the onboard count, starts a student
     * count call and moves the bus marker; the first success for a trip also sets labels, loads
     * the stops and starts the map. Server refusals, empty stop lists and read errors stop
     * polling, while network failures leave it running.
     */
    private void getSelectedTripInfo() {
        // The dialog only covers polls before the route is drawn, so the 10 s refreshes after that
        // run without one.
        if (!isPathDrawn) {
            showDialog(getString(R.string.please_wait));
        }
        // Without a route id there is nothing to ask for, and the dialog just opened is closed
        // again.
        if (routeEntity == null || routeEntity.getRouteId() == null) {
            hideDialog();
            return;
        }
        selectedRouteappApi = DriverApp.getInstance().getApi().getTripInfo(routeEntity.getRouteId(), DriverApp.getInstance().currentDate());
        selectedRouteappApi.enqueue(new Callback<TripInfoResponse>() {
            @Override
            public void onResponse(Call<TripInfoResponse> call, Response<TripInfoResponse> response) {
                // An answer overtaken by a newer call, for example of a trip chosen meanwhile, is dropped.
                if (call != selectedRouteappApi)
                    return;
                hideDialog();
                try {
                    if (response.isSuccessful()) {
                        if (response.body().isStatus()) {
                            // A success re-arms the one-time failure toast for the next outage.
                            if (isFailureToastShown)
                                isFailureToastShown = false;
                            selctedResultBean = response.body().getResult();
                            if (selctedResultBean != null) {
                                uniqueId = selctedResultBean.getTripId();
                                currentBean = selctedResultBean.getCurrentPosition();
                                // onboardCount arrives as text; a value that is not a number
                                // throws into the catch below, which stops polling.
                                onBoardCount = Integer.parseInt(selctedResultBean.getOnboardCount());
                                tripId = selctedResultBean.getTripId();
                                tripType = selctedResultBean.getTripType();
                                // Labels are chosen once per trip, while no route is drawn yet.
                                if (!isPathDrawn) {
                                    if (tripType != null && tripType.equalsIgnoreCase("DROPOFF")) {
                                        setLabels(true);
                                    } else {
                                        setLabels(false);
                                    }
                                }
                                txtPassengeCount.setText("" + selctedResultBean.getOnboardCount());
                                getRemainigStudentPickUpCount();

                            }
                            List<TripInfoResponse.ResultBean.StopageBean> tempList = response.body().getResult().getStopage();
                            if (tempList != null && tempList.size() > 0) {
                                // The station count is one less than the stop count; five stops
                                // show 4.
                                txtTotalStation.setText("" + String.valueOf(tempList.size() - 1));
                                // Stops are built only while latlongModel is empty, which is the
                                // first success after clearMap or a fresh start. Later polls keep
                                // the list and the map as drawn.
                                if (latlongModel.isEmpty()) {
                                    for (TripInfoResponse.ResultBean.StopageBean stopageBean : tempList) {
                                        // Coordinates arrive as strings and are parsed here; a
                                        // value that cannot be parsed throws into the catch.
                                        MapModel mapModel = new MapModel(Double.parseDouble(stopageBean.getLatitude()), Double.parseDouble(stopageBean.getLongitude()), stopageBean.getAddress());
                                        latlongModel.add(mapModel);
                                    }
                                    btnOnBoardStudentList.setEnabled(true);
                                    btnOnBoardStudentList.setAlpha(1f);
                                    // onMapReady draws the markers from latlongModel and starts
                                    // the directions download.
                                    mapFragment.getMapAsync(AdminActivity.this);
                                }

                                // A poll without a current position leaves speed and the bus
                                // marker as they were.
                                if (currentBean != null) {
                                    updateView();
                                }
                                if (!isPathDrawn)
                                    hideDialog();
                            } else {
                                // A trip without stops ends the poll loop and clears uniqueId, so
                                // choosing a trip again can restart it.
                                fallBack();
                                removeCallbacks();
                                Toast.makeText(AdminActivity.this, getString(R.string.no_route_available_for_selected), Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // The server refused the trip: polling stops and the map and labels
                            // are cleared.
                            if (!isPathDrawn)
                                hideDialog();
                            fallBack();
                            removeCallbacks();
                            clearMap();
                            resetLabels();
                            Toast.makeText(AdminActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The tag is the one onTokenUpdated matches to run this poll again; the
                        // loop itself keeps its pending run here.
                        APIError apiError = APIError.parseError(response, AdminActivity.this, "api_admin_selected_route_info");
                        Toast.makeText(AdminActivity.this, "" + apiError.message(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    fallBack();
                    removeCallbacks();
                    if (!isPathDrawn)
                        hideDialog();
                    e.printStackTrace();
                    Toast.makeText(AdminActivity.this, getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TripInfoResponse> call, Throwable t) {
                // The runnable has already rescheduled itself, so polling continues after a
                // network failure. Only the first failure in a row shows a toast, picked by the
                // cause: a timeout, an IllegalStateException as a server error, and anything else
                // as no internet.
                isSelectedRouteAPICancelled = call.isCanceled();
                if (!call.isCanceled()) {
                    if (!isPathDrawn)
                        hideDialog();
                    if (!isFailureToastShown) {
                        isFailureToastShown = true;
                        if (t.getCause() instanceof SocketTimeoutException) {
                            Toast.makeText(AdminActivity.this, getString(R.string.time_out), Toast.LENGTH_SHORT).show();
                        } else if (t.getCause() instanceof IllegalStateException) {
                            Toast.makeText(AdminActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AdminActivity.this, getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
                        }
                    }

                    System.out.println("ERROR " + t.getCause());
                }
            }
        });
    }

    /**
     * Writes "0" into every count, so the two labels that onSaveInstanceState reads with
     * Integer.parseInt hold a number.
     */
    private void resetLabels() {
        txtPassengeCount.setText("0");
        txtRemainigStudents.setText("0");
        txtSpeed.setText("0.00 km/h");
        txtTotalPassenger.setText("0");
        txtTotalStation.setText("0");
    }

    /**
     * Reloads the drawer without the blocking dialog and marks the chosen row again; the refresh
     * button calls it.
     */
    public void refreshRoutes() {
        getActiveTrips(false);
    }

    /**
     * Drop-off trips count passengers on board, show the total row and count dropped passengers;
     * any other trip hides the total and counts remaining passengers.
     */
    private void setLabels(boolean isDropOff) {
        if (isDropOff) {
            txtPassengerCountLabel.setText("Passengers On Board");
            llTotalpassanger.setVisibility(View.VISIBLE);
            viewTotalpassanger.setVisibility(View.VISIBLE);
            txtRemainigStudentsLabel.setText("Dropped Passengers");
        } else {
            txtPassengerCountLabel.setText("Passengers Count");
            llTotalpassanger.setVisibility(View.GONE);
            viewTotalpassanger.setVisibility(View.GONE);
            txtRemainigStudentsLabel.setText("Remaining Passenger");
        }
    }

    /**
     * Clearing uniqueId lets the start-up checks in selectRoute, onActivityResult and the
     * permission paths post the poll loop again; the failure toast is re-armed too.
     */
    private void fallBack() {
        uniqueId = null;
        if (isFailureToastShown)
            isFailureToastShown = false;
    }

    /**
     * Removes only the pending run; a trip-info call already sent still delivers its answer.
     */
    private void removeCallbacks() {
        if (handler != null)
            handler.removeCallbacks(runnable);
    }

    /**
     * Shows speed with two decimals in the default locale, so "7.5" becomes 7.50 km/h, then swaps
     * the bus marker. Before onMapReady has set mMap, only the speed label changes.
     */
    private void updateView() {
        txtSpeed.setText(String.format("%.2f", Double.parseDouble(currentBean.getSpeed())) + " km/h");
        if (mMap != null) {
            if (currentMarker != null)
                currentMarker.remove();
            currentMarker = mMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_directions_bus_black_24dp))
                    .position(new LatLng(Double.parseDouble(currentBean.getLatitude()), Double.parseDouble(currentBean.getLongitude())))
                    .title("Bus's Position"));
            // Every poll centres on the bus, replacing the whole-route view that was set when the
            // map loaded.
            centerMapOnMyLocation();

        }
    }

    /**
     * Moves the camera to the bus at zoom 15; currentBean and mMap must both be set before it
     * runs.
     */
    private void centerMapOnMyLocation() {

        LatLng latLng = new LatLng(Double.parseDouble(currentBean.getLatitude()), Double.parseDouble(currentBean.getLongitude()));
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

    }

    /**
     * Fetches the trip's student list, sets the total to its size, and counts the second figure by
     * trip type. PICKUP counts students with neither intime nor outtime; any other type counts
     * those with an outtime. With six students, two with only an intime and one with both, pickup
     * shows 3 and drop-off shows 1.
     */
    private void getRemainigStudentPickUpCount() {
        // The boarding dialog sets the same field, so it holds whichever student list call started
        // last.
        apiStudentList = DriverApp.getInstance().getApi().getOnBoardStudentList(adminModel.getSchoolId(), adminModel.getSchoolYear(), routeEntity.getRouteId(), tripId, tripType);
        apiStudentList.enqueue(new Callback<OnBoardStudentListResponse>() {
            @Override
            public void onResponse(Call<OnBoardStudentListResponse> call, Response<OnBoardStudentListResponse> response) {


                try {
                    if (response.isSuccessful()) {
                        if (response.body().isStatus()) {
                            // An empty or null list zeroes the second count but leaves the total
                            // as it was.
                            if (response.body().getResult() != null && response.body().getResult().size() > 0) {
                                txtTotalPassenger.setText("" + response.body().getResult().size());
                                if (tripType != null && tripType.equalsIgnoreCase("PICKUP")) {
                                    List<OnBoardStudentListResponse.ResultBean> temp = new ArrayList<>();
                                    temp.clear();
                                    for (OnBoardStudentListResponse.ResultBean resultBean : response.body().getResult()) {
                                        if (resultBean.getOuttime() == null && resultBean.getIntime() == null) {
                                            temp.add(resultBean);
                                        }
                                    }
                                    txtRemainigStudents.setText("" + temp.size());
                                } else {
                                    List<OnBoardStudentListResponse.ResultBean> temp = new ArrayList<>();
                                    temp.clear();
                                    for (OnBoardStudentListResponse.ResultBean resultBean : response.body().getResult()) {
                                        if (resultBean.getOuttime() != null) {
                                            temp.add(resultBean);
                                        }
                                    }
                                    txtRemainigStudents.setText("" + temp.size());
                                }

                            } else {
                                remainingStudent = 0;
                                txtRemainigStudents.setText("" + remainingStudent);

                            }
                        }
                    } else {
                        // The tag is the one onTokenUpdated matches to run this count again.
                        APIError apiError = APIError.parseError(response, AdminActivity.this, "api_admin_pickup_student_count");
                        Toast.makeText(AdminActivity.this, "" + apiError.message(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    remainingStudent = 0;
                    txtRemainigStudents.setText("" + remainingStudent);

                }
            }

            @Override
            public void onFailure(Call<OnBoardStudentListResponse> call, Throwable t) {
                // A cancelled call leaves the labels; any other failure zeroes the count and
                // explains the cause.
                if (!call.isCanceled()) {
                    remainingStudent = 0;
                    txtRemainigStudents.setText("" + remainingStudent);
                    if (!isOnline(AdminActivity.this)) {
                        Toast.makeText(AdminActivity.this, getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AdminActivity.this, getString(R.string.time_out), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Back from location settings. If GPS is still off the prompt shows again; if it is on, the
     * same permission and polling steps as in selectRoute follow.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GPS) {
            if (!isGPSEnable()) {
                removeCallbacks();
                showGPSDialog();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkAllPermissions();
                } else {
                    if (uniqueId == null && routeEntity != null) {
                        handler.postDelayed(runnable, 1 * 1000);
                    }
                }
            }
        }
    }

    /**
     * Draws one marker per stop, fits the camera once the map has loaded, then draws the saved
     * polyline or starts the directions download. The mMap stored here is the map that updateView
     * and ParserTask draw on.
     */
    @Override

    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (latlongModel.size() > 0) {
            for (int i = 0; i <latlongModel.size(); i++) {
                MarkerOptions options = new MarkerOptions();
                LatLng position = new LatLng(latlongModel.get(i).getLat(), latlongModel.get(i).getLon());
                markerPoints.add(position);
                // First stop is green for PICKUP and for any other type, red for DROPOFF.
                if (i == 0) {  // first stop
                    if (tripType != null && tripType.equalsIgnoreCase("PICKUP")) {
                        options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                    } else if (tripType != null && tripType.equalsIgnoreCase("DROPOFF")) {
                        options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                    } else {
                        options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                    }

                } else if (i == (latlongModel.size() - 1)) {  // last stop: the school
                    if (tripType != null && tripType.equalsIgnoreCase("PICKUP")) {
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_school_icon));
                    } else if (tripType != null && tripType.equalsIgnoreCase("DROPOFF")) {
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_school_green));
                    } else {
                        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_school_icon));
                    }
                } else {    // intermediate stops
                    // Every stop between the first and last is azure.
                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                }
                options.position(position);
                options.title(latlongModel.get(i).getAddress());
                this.mMap.addMarker(options);
                builder.include(position);
            }
        }

        // The bounds span every stop added above.
        final LatLngBounds bounds = builder.build();
        // The camera move waits for onMapLoaded, because newLatLngBounds needs the map to have a
        // size.
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The distance between the bounds' corners picks the view. Under 1000 m, for
                // example 800 m, the camera centres at zoom 14; farther apart, it fits every stop
                // with 40 px padding.
                float[] distance = new float[1];

                Location.distanceBetween(bounds.northeast.latitude, bounds.northeast.longitude,
                        bounds.southwest.latitude, bounds.southwest.longitude, distance);

                CameraUpdate mCameraUpdate = null;
                if (distance[0] < 1000) {
                    mCameraUpdate = CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 14);
                } else {
                    mCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 40);
                }
                if (mCameraUpdate != null)
                    mMap.animateCamera(mCameraUpdate);
            }
        });
        // A saved polyline is drawn directly; otherwise ReadTask downloads directions and
        // ParserTask draws them.
        if (lineOptions != null) {
            drawRoute();
        } else {
            if (latlongModel.size() > 0) {
                String url = getMapsApiDirectionsUrl();
                ReadTask downloadTask = new ReadTask();
                downloadTask.execute(url);
            }
        }

    }

    /**
     * Builds the directions request. Origin is the first stop, destination the last, and every
     * marker point, ends included, is appended as a waypoint followed by a bar, so three points
     * give waypoints=a,b|c,d|e,f|. It needs latlongModel and markerPoints filled, as onMapReady
     * does before calling it.
     */
    private String getMapsApiDirectionsUrl() {
        String urlOrigin = "origin=" + latlongModel.get(0).getLat() + "," + latlongModel.get(0).getLon();
        String urlDestination = "destination=" + latlongModel.get(latlongModel.size() - 1).getLat() + "," + latlongModel.get(latlongModel.size() - 1).getLon();
        String sensor = "sensor=false";
        String urlWaypoints = "";
        for (int i = 0; i < markerPoints.size(); i++) {
            LatLng point = markerPoints.get(i);
            if (i == 0)
                urlWaypoints = "waypoints=";
            urlWaypoints += point.latitude + "," + point.longitude + "|";

        }
        String parameters = urlOrigin + "&" + urlDestination + "&" + sensor + "&" + urlWaypoints;
        String output = "json";
        // The base address comes from the directions_url string resource and is followed by the
        // output format json and the key.
        String url = getString(R.string.directions_url) + output + "?key=YOUR_MAPS_API_KEY&" + parameters;

        // the URL carries the API key, so only the parameters are logged
        Log.e("URL", parameters);
        return url;
    }

    /**
     * Repeats the call named by apiName. The three names are the tags the matching calls pass to
     * APIError.parseError, and an active-routes repeat runs as a refresh without the dialog. Null
     * or unknown names are ignored.
     */
    @Override
    public void onTokenUpdated(String apiName) {
        if (apiName != null) {
            if (apiName.equals("api_admin_pickup_student_count")) {
                getRemainigStudentPickUpCount();
            } else if (apiName.equals("api_admin_selected_route_info")) {

                getSelectedTripInfo();
            } else if (apiName.equals("api_admin_active_routes")) {

                getActiveTrips(false);
            }
        }
    }

    /**
     * Route polyline from the last directions parse; it is null until a parse succeeds and again
     * after clearMap, and it is saved with the state.
     */
    PolylineOptions lineOptions;

    /**
     * Adds the stored polyline and marks the path drawn, which ends the progress dialog on later
     * polls.
     */
    private void drawRoute() {
        if (lineOptions != null) {
            mMap.addPolyline(lineOptions);
            isPathDrawn = true;
        } else {
            clearMap();
        }

    }

    /**
     * One handler for every button bound by ButterKnife. The tapped view is disabled while the
     * handler runs and enabled again at the end.
     */
    @OnClick({R.id.img_refresh, R.id.menu_item, R.id.btn_logout, R.id.menu_item_optional, R.id.email, R.id.btn_on_board_student_list, R.id.btn_view_recording})
    public void onClick(View view) {
        view.setEnabled(false);
        switch (view.getId()) {
            case R.id.menu_item:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.menu_item_optional:
                drawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.btn_logout:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                // Logout asks for confirmation and cannot be dismissed by back or an outside tap.
                // Yes opens SplashActivity and finishes this screen; No just closes the dialog.
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(getString(R.string.logout));
                alertDialog.setCancelable(false);
                alertDialog.setMessage(getString(R.string.logout_message));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(AdminActivity.this, SplashActivity.class));
                        AdminActivity.this.finish();
                    }
                });
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AdminActivity.this, R.color.colorPrimaryDark));
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(AdminActivity.this, R.color.colorPrimaryDark));
                    }
                });
                alertDialog.show();
                break;
            case R.id.btn_on_board_student_list:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                // The list needs both the profile and a chosen trip, because the call sends the
                // school and route ids.
                if (adminModel != null && routeEntity != null) {
                    getOnBoardStudentListDialog();
                } else {
                    Toast.makeText(this, getString(R.string.required_info_not_found), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_view_recording:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                // The video list opens after 500 ms, once the drawer has had time to close, with
                // "admin" under which and the school id.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(AdminActivity.this, VideoListActivity.class)
                                .putExtra("which", "admin")
                                .putExtra("school_id", adminModel.getSchoolId()));
                    }
                }, 500);

                break;
            case R.id.img_refresh:
                refreshRoutes();
                break;
            case R.id.email:
                drawerLayout.closeDrawers();
                startActivity(new Intent(this, AdminProfileActivity.class).putExtra(ADMIN_OBJECT, adminModel));
                break;
        }
        view.setEnabled(true);
    }


    /**
     * Builds and shows the boarding list dialog and fills it from the student list call. It lists
     * students with an intime but no outtime; with six students, two with only an intime and one
     * with both, it shows 2 rows. An empty result or any error shows a message in child 2 instead.
     */
    private void getOnBoardStudentListDialog() {
        // The flag stays set until OK is pressed, so onCreate reopens the dialog after recreation.
        DriverApp.getInstance().setIsStudentBoardingAdminDialogShowing(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.on_board_student_list_dialog, null);
        builder.setView(view);
        // The dialog cannot be cancelled, so OK is the only way the shown code clears the
        // DriverApp flag.
        builder.setCancelable(false);

        viewAnimatorStudentList = view.findViewById(R.id.viewAnimatorStudentList);
        txtEmpty = view.findViewById(R.id.txt_empty);
        ImageButton btnCancel = view.findViewById(R.id.btnCancel);
        RecyclerView recyclerview = view.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new OnBoardStudentListAdapter(this);
        recyclerview.setAdapter(adapter);
        apiStudentList = DriverApp.getInstance().getApi().getOnBoardStudentList(adminModel.getSchoolId(), adminModel.getSchoolYear(), routeEntity.getRouteId(), tripId, tripType);
        apiStudentList.enqueue(new Callback<OnBoardStudentListResponse>() {
            @Override
            public void onResponse(Call<OnBoardStudentListResponse> call, Response<OnBoardStudentListResponse> response) {


                try {
                    if (response.isSuccessful()) {
                        if (response.body().isStatus()) {

                            if (response.body().getResult() != null && response.body().getResult().size() > 0) {
                                List<OnBoardStudentListResponse.ResultBean> temp = new ArrayList<>();
                                for (OnBoardStudentListResponse.ResultBean resultBean : response.body().getResult()) {
                                    if (resultBean.getOuttime() == null && resultBean.getIntime() != null) {
                                        temp.add(resultBean);
                                    }
                                }
                                if (temp.size() > 0) {
                                    adapter.addItems(temp);
                                    viewAnimatorStudentList.setDisplayedChild(1);
                                } else {
                                    viewAnimatorStudentList.setDisplayedChild(2);
                                    txtEmpty.setText(getString(R.string.no_data));
                                }

                            } else {
                                viewAnimatorStudentList.setDisplayedChild(2);
                                txtEmpty.setText(getString(R.string.no_data));
                            }
                        } else {
                            viewAnimatorStudentList.setDisplayedChild(2);
                            txtEmpty.setText(response.body().getMessage());
                        }
                    } else {
                        viewAnimatorStudentList.setDisplayedChild(2);
                        txtEmpty.setText(getString(R.string.somethingwrong));
                    }
                } catch (Exception e) {
                    viewAnimatorStudentList.setDisplayedChild(2);
                    txtEmpty.setText(getString(R.string.somethingwrong));
                }
            }

            @Override
            public void onFailure(Call<OnBoardStudentListResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    viewAnimatorStudentList.setDisplayedChild(2);

                    if (!isOnline(AdminActivity.this)) {
                        txtEmpty.setText(getString(R.string.noInternet));
                    } else {
                        txtEmpty.setText(getString(R.string.time_out));
                    }
                }
            }
        });
        // The call is enqueued before the dialog exists, but its callback fills views that were
        // inflated above, so it works whether the answer comes before or after show.
        studentBoardingAlertDialog = builder.create();
        studentBoardingAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DriverApp.getInstance().setIsStudentBoardingAdminDialogShowing(false);
                dialog.dismiss();
            }
        });
        studentBoardingAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                studentBoardingAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(AdminActivity.this, R.color.colorPrimaryDark));
            }
        });
        studentBoardingAlertDialog.show();
    }

    /**
     * Downloads the directions JSON off the main thread and hands it to a ParserTask. A failed
     * download returns an empty string, which JSONObject cannot parse, so no route is drawn.
     */
    private class ReadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                HttpConnection http = new HttpConnection();
                data = http.readUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        /**
         * onPostExecute runs on the main thread, where the next AsyncTask can be started.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                new ParserTask().execute(result);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
        }
    }

    /**
     * Parses the directions JSON into the route's polyline points
     */
    private class ParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData) {

            JSONObject jObject;
            // Any parse error returns null, which leaves lineOptions as it was.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                PathJSONParser parser = new PathJSONParser();

                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        /**
         * Each parsed route becomes a red polyline 10 px wide built from its lat and lng entries.
         * lineOptions is replaced for each route, so with several routes only the last is drawn.
         * Keeping it in the field lets a saved state and onMapReady reuse it.
         */
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points;

            if (result != null && result.size() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    points = new ArrayList<>();
                    lineOptions = new PolylineOptions();

                    List<HashMap<String, String>> path = result.get(i);
                    for (int j = 0; j < path.size(); j++) {
                        HashMap<String, String> point = path.get(j);
                        // Each point map holds lat and lng as text; a missing or bad value throws
                        // here.
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);
                    }
                    lineOptions.addAll(points);
                    lineOptions.width(10);
                    lineOptions.color(Color.RED);
                }

            }
            if (lineOptions != null) {
                mMap.addPolyline(lineOptions);
                isPathDrawn = true;
            }

        }

    }

    /**
     * The progress dialog cannot be cancelled by the user. It closes only through hideDialog, so
     * one still showing from an earlier load is closed before the next one replaces it.
     */
    private void showDialog(String msg) {
        hideDialog();
        progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already closed, so the callers need no check of
     * their own.
     */
    private void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Back closes an open drawer first and only leaves the activity when the drawer is closed.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }



    /**
     * Updates the drawer header from the profile broadcast: full name, underlined email and
     * picture. It also replaces adminModel with the profile carried in the extra. A null proPic
     * shows the no_image drawable.
     */
    private BroadcastReceiver mUpdateNavHeaderReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String firstName = intent.getStringExtra("firstname");
                String lastName = intent.getStringExtra("lastname");
                String profileEmail = intent.getStringExtra("email");
                String profilePic = intent.getStringExtra("proPic");
                adminModel = (ProfileResponse.ResultBean) intent.getSerializableExtra(ADMIN_OBJECT);
                username.setText(firstName + " " + lastName);
                SpannableString spanString = new SpannableString(profileEmail);
                spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                email.setText(spanString);
                if (profilePic != null) {
                    String imageUrl = AppApi.CHILD_PIC_URL + profilePic;
                    GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                            .addHeader("AuthToken", DriverApp.getInstance().AuthToken())
                            .build());
                    Glide.with(AdminActivity.this).load(glideUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(myImageView);
                } else
                    Glide.with(AdminActivity.this).load(R.drawable.no_image).into(myImageView);

            }
        }
    };

    /**
     * Stops polling, cancels the pending route and trip calls and drops the header receiver, so no
     * callback updates views after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // The student list call is not in this list and can still answer after this point.
        if (handler != null)
            handler.removeCallbacks(runnable);

        if (tripInfoappApi != null) {
            tripInfoappApi.cancel();
        }
        if (selectedRouteappApi != null) {
            selectedRouteappApi.cancel();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateNavHeaderReceiver);

        super.onDestroy();
    }

    /**
     * Saves the session into one serializable model. Open dialogs are dismissed while their
     * DriverApp flags stay set, so onCreate can show them again. Two counts are parsed back from
     * label text, so those labels must hold plain integers, as resetLabels and the count callbacks
     * write.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        hideAlertDialogs();

        AdminSavedInstaceModel model = new AdminSavedInstaceModel();
        model.setAdminModel(adminModel);
        model.setResults(results);
        model.setRouteEntity(routeEntity);
        model.setTotalPassanger(Integer.parseInt(txtTotalPassenger.getText().toString()));
        model.setSelctedResultBean(selctedResultBean);
        model.setCurrentBean(currentBean);
        model.setLatlongModel(latlongModel);
        model.setTripId(tripId);
        model.setOnBoardCount(onBoardCount);
        model.setTripInfoAPICancelled(isTripInfoAPICancelled);
        model.setSelectedRouteAPICancelled(isSelectedRouteAPICancelled);
        model.setPathDrawn(isPathDrawn);
        model.setTotalStudent(totalStudent);
        model.setUniqueId(uniqueId);
        model.setTripType(tripType);
        model.setRemainingStudent(Integer.parseInt(txtRemainigStudents.getText().toString()));
        model.setSelectedRoutePostion(selectedRoutePostion);
        model.setLineOptions(lineOptions);

        outState.putSerializable(SAVED_STATE, model);
        super.onSaveInstanceState(outState);
    }

    private void hideAlertDialogs() {
        if (gpsAlertDialog != null && gpsAlertDialog.isShowing())
            gpsAlertDialog.dismiss();
        if (studentBoardingAlertDialog != null && studentBoardingAlertDialog.isShowing())
            studentBoardingAlertDialog.dismiss();
    }

    /**
     * Checks only the GPS provider; with network location alone, the answer is false.
     */
    public boolean isGPSEnable() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * RUNTIME PERMISSIONS FOR MARSH MALLOW AND ABOVE
     **/
    private void checkAllPermissions() {
        // With every permission granted, polling starts after 1 s if a trip is chosen and none is
        // followed yet; otherwise the system prompt opens and onRequestPermissionsResult
        // continues.
        if (!checkPermissionForMarshMallowAndAbove()) {
            requestPermission();
        } else {
            if (uniqueId == null && routeEntity != null) {
                handler.postDelayed(runnable, 1 * 1000);
            }
        }
    }

    /**
     * True only when all eight permissions are granted; one missing leads to a request for the
     * whole set.
     */
    private boolean checkPermissionForMarshMallowAndAbove() {
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET);
        int result4 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        int result5 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result6 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int result7 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int result8 = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE);


        return result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED &&
                result3 == PackageManager.PERMISSION_GRANTED &&
                result4 == PackageManager.PERMISSION_GRANTED &&
                result5 == PackageManager.PERMISSION_GRANTED &&
                result6 == PackageManager.PERMISSION_GRANTED &&
                result7 == PackageManager.PERMISSION_GRANTED &&
                result8 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The order of this array fixes the index of each answer read in onRequestPermissionsResult.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                        Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE}
                , PERMISSION_REQUEST_CODE);
    }

    /**
     * Reads the answers by position in the order requestPermission used. All granted starts
     * polling like checkAllPermissions. Otherwise, if no permission wants a rationale, the user is
     * sent to the app's settings page; if any does, a dialog explains and asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {

                    boolean locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean camraAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean internetAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean coarseLocationAccepted = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    boolean writeStorageAccepted = grantResults[4] == PackageManager.PERMISSION_GRANTED;
                    boolean readStorageAccepted = grantResults[5] == PackageManager.PERMISSION_GRANTED;
                    boolean recordAudioAccepted = grantResults[6] == PackageManager.PERMISSION_GRANTED;
                    boolean networkAccepted = grantResults[7] == PackageManager.PERMISSION_GRANTED;


                    if (locationAccepted && camraAccepted && internetAccepted && coarseLocationAccepted && writeStorageAccepted && readStorageAccepted && recordAudioAccepted && networkAccepted) {
                        Toast.makeText(AdminActivity.this, "Permissions Granted.", Toast.LENGTH_LONG).show();
                        // The same guard as elsewhere: polling starts only for a chosen trip that
                        // is not followed yet.
                        if (uniqueId == null && routeEntity != null) {
                            handler.postDelayed(runnable, 1 * 1000);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) &&
                                    !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) &&
                                    !shouldShowRequestPermissionRationale(Manifest.permission.INTERNET) &&
                                    !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION) &&
                                    !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                                    !shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                                    !shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) &&
                                    !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_NETWORK_STATE)) {
                                showMessageOKCancel(getString(R.string.show_grant_pemission_hint), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        try {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // The package URI selects this app's details page, and
                                            // the new task flag opens that page as its own task.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                                            intent.setData(uri);
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return;
                            } else {
                                showMessageOKCancel(getString(R.string.must_allow_all_permissions), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            ActivityCompat.requestPermissions(AdminActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                                                    Manifest.permission.INTERNET, Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE}
                                                    , PERMISSION_REQUEST_CODE);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Shows a message with only an OK button wired to okListener, so the dialog has no negative
     * action.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.OK), okListener)
                .create()
                .show();
    }
}
