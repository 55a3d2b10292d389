/*
 * Moves through three phases held in model: no routes yet, routes loaded and waiting for a trip
 * choice, and a running trip marked by model's tripId, which most methods check before acting.
 * onCreate picks the phase from a restored or a fresh model. The start dialog leads to startTrip;
 * its success fills the trip fields and calls beginTrip, and finishTrip clears them after an end
 * call or a matching broadcast. While a trip runs, each location fix becomes a position report,
 * sent at once when online, otherwise written to Database and flushed on a later fix or network
 * change. Failed calls go to APIError under a name, and onTokenUpdated repeats the named call.
 */
package ca.elvenix.SmartBus.driver;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.SplashActivity;
import ca.elvenix.SmartBus.app.AppConstant;
import ca.elvenix.SmartBus.database.Database;
import ca.elvenix.SmartBus.dialogfragment.AlertDialogWithTwoButton;
import ca.elvenix.SmartBus.driverscreen.adapter.PickUpStopAdapter;
import ca.elvenix.SmartBus.geofence.GeofenceCallbacks;
import ca.elvenix.SmartBus.geofence.GeofenceManager;
import ca.elvenix.SmartBus.geofence.model.SimpleGeofenceStore;
import ca.elvenix.SmartBus.help.HelpActivity;
import ca.elvenix.SmartBus.login.CREDENTIAL;
import ca.elvenix.SmartBus.model.MapModel;
import ca.elvenix.SmartBus.profile.DriverProfileActivity;
import ca.elvenix.SmartBus.qrcode.QRCodeActivity;
import ca.elvenix.SmartBus.qrcode.StudentDropQrCodeActivity;
import ca.elvenix.SmartBus.server.APIError;
import ca.elvenix.SmartBus.server.DriverSavedInstanceModel;
import ca.elvenix.SmartBus.server.EndTripResponse;
import ca.elvenix.SmartBus.server.OnBoardAcademicStudentListResponse;
import ca.elvenix.SmartBus.server.OnBoardStudentListResponse;
import ca.elvenix.SmartBus.server.PickDropModel;
import ca.elvenix.SmartBus.server.PickupStopModel;
import ca.elvenix.SmartBus.server.ProfileResponse;
import ca.elvenix.SmartBus.server.SaveCurrentPositionResponse;
import ca.elvenix.SmartBus.server.StartTripResponse;
import ca.elvenix.SmartBus.server.StopCountModel;
import ca.elvenix.SmartBus.server.route.BustStopBean;
import ca.elvenix.SmartBus.server.route.GetAllSimpleRoutesResponse;
import ca.elvenix.SmartBus.server.route.SavePositionParams;
import ca.elvenix.SmartBus.server.route.SimpleRouteBean;
import ca.elvenix.SmartBus.server.route.Trip;
import ca.elvenix.SmartBus.server.shared_models.SchoolPermissionsBean;
import ca.elvenix.SmartBus.updatetoken.UpdateTokenCallbacks;
import ca.elvenix.SmartBus.updatetoken.UpdateTokenManager;
import ca.elvenix.SmartBus.videorecords.VideoListActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver's trip screen: the signed-in driver's routes, the trip type, the running trip with
 * its stops on the map and their geofences, position reports (kept in Database while offline),
 * pickup and drop at a stop, the stops left, and the end of the trip. The state it keeps is a
 * DriverSavedInstanceModel. viewAnimator: 0 loading, 1 route and trip type, 2 trip, 3 empty.
 */
public class DriverActivity extends AppCompatActivity implements LocationListener, OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        AlertDialogWithTwoButton.AlertDialogWithTwoButtonListener, GeofenceCallbacks, UpdateTokenCallbacks {

    /**
     * Set by GeofenceManager while the stop fences are registered.
     */
    public static boolean isGeofencesAlreadyRegistered;

    /**
     * Extras key under which the card logins pass a ProfileResponse.ResultBean; readDriver prefers
     * it over the stored credential.
     */
    public static final String DRIVER_OBJECT = "driver_object";
    /**
     * Extras key for the card login's token, which is stored with the driver's login info.
     */
    public static final String AUTH_TOKEN = "authtoken";
    /**
     * Bundle key under which onSaveInstanceState writes model and onCreate reads it back.
     */
    public static final String SAVED_STATE = "saved_state_driver";
    /**
     * Local broadcast action handled by endTripReceiver, which compares the TRIP_ID extra with the
     * running trip.
     */
    public static final String API_END_TRIP_BROADCAST = "api_end_trip";
    private static final String LOGOUT_DIALOG_TAG = "logout_dialog";
    /**
     * Name for the on-board list call; passed to APIError and matched in onTokenUpdated to run
     * scanDrop again.
     */
    private static final String API_ON_BOARD = "api_on_board_students";
    /**
     * Request codes for the screens started for a result; onActivityResult tells their results
     * apart by these.
     */
    private static final int REQ_PICKUP = 301;
    private static final int REQ_DROP = 302;
    private static final int REQ_SCAN_DROP = 303;
    private static final int REQ_PROFILE = 304;

    /**
     * Looked up in onCreate; the class comment lists the viewAnimator children.
     */
    ViewAnimator viewAnimator;
    Spinner spnRoute;
    RadioGroup rgTripType;
    TextView txtRoute;
    TextView txtSpeed;
    TextView txtStopsLeft;
    TextView txtEmpty;

    /**
     * Replaced in onCreate by the saved copy after recreation and written out in
     * onSaveInstanceState, so everything it holds must be Serializable.
     */
    DriverSavedInstanceModel model = new DriverSavedInstanceModel();
    GoogleApiClient googleApiClient;
    LocationManager locationManager;
    /**
     * Null until onMapReady; drawStops returns early until then.
     */
    GoogleMap map;
    Database database;
    /**
     * Last location fix, null before the first one; the pickup and drop screens get coordinates
     * only once it is set.
     */
    Location currentLocation;
    /**
     * The on-board list handed to StudentDropQrCodeActivity; fetched again after boardings change.
     */
    OnBoardStudentListResponse dropStudentsInfo;
    /**
     * True while a batch upload is in flight, so fixes and network changes during that time do not
     * send the same stored rows again; both callbacks clear it.
     */
    private boolean isFlushing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver);
        viewAnimator = findViewById(R.id.viewAnimator);
        spnRoute = findViewById(R.id.spn_route);
        rgTripType = findViewById(R.id.rg_trip_type);
        txtRoute = findViewById(R.id.txt_route);
        txtSpeed = findViewById(R.id.txt_speed);
        txtStopsLeft = findViewById(R.id.txt_stops_left);
        txtEmpty = findViewById(R.id.txt_empty);

        // A saved model means the activity was recreated. It wins over the intent and the stored
        // credential, so readDriver does not run again.
        if (savedInstanceState != null && savedInstanceState.getSerializable(SAVED_STATE) != null) {
            model = (DriverSavedInstanceModel) savedInstanceState.getSerializable(SAVED_STATE);
        } else {
            model.setResultbean(readDriver());
        }
        if (model.getResultbean() == null) {
            // nobody signed in
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            // Returning this early leaves googleApiClient null, which is what onDestroy checks
            // before undoing the registrations made below.
            return;
        }

        database = new Database(getApplicationContext());
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // connect is asynchronous; onConnected then calls registerGeofences, which acts only while
        // a trip runs.
        googleApiClient.connect();
        GeofenceManager.getInstance().setGeofenceCallbacks(this);
        // Both local receivers and the network receiver stay registered until onDestroy, so they
        // also fire while another screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(stopCountReceiver, new IntentFilter(AppConstant.BROADCAST_STOP_COUNT_UPDATED));
        LocalBroadcastManager.getInstance(this).registerReceiver(endTripReceiver, new IntentFilter(API_END_TRIP_BROADCAST));
        // CONNECTIVITY_ACTION is a system broadcast, so it goes through the context's
        // registerReceiver rather than LocalBroadcastManager.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // confirmStartTrip reads the spinner and radio group and asks for confirmation; startTrip
        // runs only from the dialog's positive button.
        findViewById(R.id.btn_start_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmStartTrip();
            }
        });
        findViewById(R.id.btn_pickup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickOrDrop(QRCodeActivity.DRIVER_PICK_UP, REQ_PICKUP);
            }
        });
        findViewById(R.id.btn_drop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickOrDrop(QRCodeActivity.DRIVER_DROP, REQ_DROP);
            }
        });
        findViewById(R.id.btn_scan_drop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanDrop();
            }
        });
        findViewById(R.id.btn_end_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end call is made only after the driver confirms, through
                // ADWTBPositiveButton.
                showDialog(getString(R.string.end_trip), getString(R.string.end_trip_message), AppConstant.COMPLETE_TRIP_DIALOG_TAG);
            }
        });

        if (model.getTripId() != null) {
            // recreated during a trip: the fences come back from the kept stops once connected
            if (SimpleGeofenceStore.getInstance().getSimpleGeofences().isEmpty()) {
                // Filled only when empty, so a store that still holds this trip's fences in a
                // living process is kept as it is.
                SimpleGeofenceStore.getInstance().setSimpleGeofences(model.getLatlongModel());
            }
            // The saved route and trip data are shown as they are; nothing is fetched again.
            showTrip();
            startLocationUpdates();
        } else if (model.getRouteList() != null) {
            // Routes were fetched before recreation but no trip was started, so the spinner is
            // rebuilt from the kept list.
            showRoutes();
        } else {
            // First start: routes are loaded from the server, followed by showRoutes or showEmpty.
            getRoutes();
        }
    }

    /**
     * The driver from the card logins (driver_object and authtoken extras), else the credential
     * of the email sign-in. The card login's driver and token are kept as the driver's login info,
     * and the driver, with the school's hand-off settings, as the credential the boarding screens read.
     */
    private CREDENTIAL.ResultBean readDriver() {
        // Null for the email sign-in, which starts this screen without this extra.
        ProfileResponse.ResultBean driver = (ProfileResponse.ResultBean) getIntent().getSerializableExtra(DRIVER_OBJECT);
        if (driver == null) {
            CREDENTIAL credential = DriverApp.getInstance().getCredential();
            // Null when no credential is stored, which sends the user back to SplashActivity.
            return credential != null ? credential.getResult() : null;
        }
        ProfileResponse login = DriverApp.getInstance().getDriverLoginInfo();
        // Login info is replaced only when it is missing or belongs to another driver id. When the
        // same driver opens the screen again, the stored login and its token stay, even if the
        // extras carry a different token.
        if (login == null || login.getResult() == null || !TextUtils.equals(login.getResult().getId(), driver.getId())) {
            login = new ProfileResponse();
            login.setStatus(true);
            login.setResult(driver);
            login.setAuthtoken(getIntent().getStringExtra(AUTH_TOKEN));
            // This also makes the extra's token the stored AuthToken, which the credential below
            // picks up.
            DriverApp.getInstance().saveDriverLoginInfo(login);
        }
        CREDENTIAL.ResultBean bean = new CREDENTIAL.ResultBean();
        bean.setId(driver.getId());
        bean.setFirstName(driver.getFirstName());
        bean.setLastName(driver.getLastName());
        bean.setEmailId(driver.getEmailId());
        bean.setPhoneNo(driver.getPhoneNo());
        bean.setProfilePic(driver.getProfilePic());
        bean.setSchoolId(driver.getSchoolId());
        bean.setSchoolYear(driver.getSchoolYear());
        // Only the hand-off flag and age are copied, and only when the driver has driver modules;
        // otherwise the bean has no school permissions at all.
        if (driver.getSchoolpermissions() != null && driver.getSchoolpermissions().getDrivermodules() != null) {
            SchoolPermissionsBean.DrivermodulesBean modules = new SchoolPermissionsBean.DrivermodulesBean();
            modules.setHandoff(driver.getSchoolpermissions().getDrivermodules().isHandoff());
            modules.setHandoffage(driver.getSchoolpermissions().getDrivermodules().getHandoffage());
            bean.setSchoolPermissions(new SchoolPermissionsBean());
            bean.getSchoolPermissions().setDriverModules(modules);
        }
        CREDENTIAL credential = new CREDENTIAL();
        credential.setStatus(true);
        // Read back from storage rather than from the extra, so it is the token kept by
        // saveDriverLoginInfo or by an earlier login.
        credential.setAuthToken(DriverApp.getInstance().AuthToken());
        credential.setResult(bean);
        // saveCredential writes that same token again as AuthToken, so the stored token itself
        // does not change here.
        DriverApp.getInstance().saveCredential(credential);
        return bean;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, not once in onCreate, so this screen is the registered
        // receiver whenever it is in front.
        UpdateTokenManager.getInstance().setUpdateTokenCallbacks(this);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SAVED_STATE, model);
    }

    @Override
    protected void onDestroy() {
        // googleApiClient is set only after the sign-in check, so this guard skips unregistering
        // receivers that were never registered.
        if (googleApiClient != null) {
            // Stops GPS updates even when no trip runs; with no updates requested this removes
            // nothing.
            locationManager.removeUpdates(this);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stopCountReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(endTripReceiver);
            unregisterReceiver(networkReceiver);
            googleApiClient.disconnect();
            database.close();
        }
        super.onDestroy();
    }

    // ---- routes and trip type ----

    private void getRoutes() {
        // The loading child shows while the request runs.
        viewAnimator.setDisplayedChild(0);
        CREDENTIAL.ResultBean driver = model.getResultbean();
        DriverApp.getInstance().getApi().getAllDriverRoutes(driver.getSchoolId(), driver.getId(), driver.getSchoolYear())
                .enqueue(new Callback<GetAllSimpleRoutesResponse>() {
                    @Override
                    public void onResponse(Call<GetAllSimpleRoutesResponse> call, Response<GetAllSimpleRoutesResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            List<SimpleRouteBean> routes = response.body().getResult();
                            // A true status with at least one route leads to the spinner; a false
                            // status or an empty or null list shows the no-route message.
                            if (response.body().isStatus() && routes != null && !routes.isEmpty()) {
                                model.setRouteList(routes);
                                showRoutes();
                            } else {
                                showEmpty(getString(R.string.no_route_assigned));
                            }
                        } else {
                            showEmpty(getString(R.string.server_error));
                            // onTokenUpdated matches the name given to parseError and calls
                            // getRoutes again.
                            APIError.parseError(response, DriverActivity.this, AppConstant.API_GET_ALL_ROUTES);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetAllSimpleRoutesResponse> call, Throwable t) {
                        // Any transport failure, not only a missing network, shows the no-internet
                        // text.
                        showEmpty(getString(R.string.noInternet));
                    }
                });
    }

    private void showRoutes() {
        // Names are added in list order, so the spinner position is also the index into routeList
        // that confirmStartTrip uses.
        List<String> names = new ArrayList<>();
        for (SimpleRouteBean route : model.getRouteList()) {
            names.add(route.getRouteName());
        }
        spnRoute.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        viewAnimator.setDisplayedChild(1);
    }

    private void showEmpty(String message) {
        txtEmpty.setText(message);
        viewAnimator.setDisplayedChild(3);
    }

    private void showDialog(String title, String message, String which) {
        // which is the tag ADWTBPositiveButton receives later to decide what to run.
        AlertDialogWithTwoButton.newInstance(getSupportFragmentManager(), title, message, which,
                        getString(R.string.yes), getString(R.string.no))
                .show(getSupportFragmentManager(), AppConstant.ALERT_WITH_TWO_BUTTONS_DIALOG_TAG);
    }

    private void confirmStartTrip() {
        // The chosen route and type go into model before the dialog opens, because startTrip and
        // the later screens read them from there.
        model.setRouteEntity(model.getRouteList().get(spnRoute.getSelectedItemPosition()));
        // Any state other than the drop-off button being checked counts as pickup, including no
        // button checked.
        model.setTripType(rgTripType.getCheckedRadioButtonId() == R.id.rb_dropoff ? AppConstant.DROP_OFF : AppConstant.PICK_UP);
        showDialog(getString(R.string.start_trip),
                getString(R.string.start_trip_message, model.getRouteEntity().getRouteName(), model.getTripType()),
                AppConstant.START_NEW_TRIP_CONFIRMATION_DIALOG_TAG);
    }

    @Override
    public void ADWTBPositiveButton(String requestType) {
        // Unlisted tags fall through, and the negative button does nothing, so closing the dialog
        // leaves the screen as it was.
        switch (requestType) {
            case AppConstant.START_NEW_TRIP_CONFIRMATION_DIALOG_TAG:
                startTrip();
                break;
            case AppConstant.COMPLETE_TRIP_DIALOG_TAG:
                endTrip();
                break;
            case LOGOUT_DIALOG_TAG:
                logout();
                break;
        }
    }

    @Override
    public void ADWTBNegativeButton(String requestType) {
    }

    // ---- start of a trip ----

    private void startTrip() {
        // The loading child shows until the call returns; a failure goes back to child 1, the
        // route choice.
        viewAnimator.setDisplayedChild(0);
        CREDENTIAL.ResultBean driver = model.getResultbean();
        SimpleRouteBean route = model.getRouteEntity();
        Trip trip = new Trip();
        trip.setDriverId(driver.getId());
        trip.setRouteId(route.getRouteId());
        trip.setName(route.getRouteName());
        trip.setSchoolId(driver.getSchoolId());
        trip.setSchoolYear(driver.getSchoolYear());
        trip.setTripType(model.getTripType());
        // The date comes from Utility's short date, while the start time is DriverApp's UTC stamp.
        trip.setTripStartDate(DriverApp.getInstance().currentDate());
        trip.setStartTripTime(DriverApp.getInstance().UTCDatenTime());
        // The route's stops travel with the trip in the start request.
        trip.setStops(route.getStops());
        DriverApp.getInstance().getApi().startTrip(trip).enqueue(new Callback<StartTripResponse>() {
            @Override
            public void onResponse(Call<StartTripResponse> call, Response<StartTripResponse> response) {
                // Success needs an HTTP success, a body with a true status and a trip; anything
                // else keeps the driver on the route choice.
                if (response.isSuccessful() && response.body() != null && response.body().isStatus() && response.body().getResult() != null) {
                    model.setActiveTripInfo(response.body().getResult());
                    // From here on every method that checks tripId treats the trip as running.
                    model.setTripId(response.body().getResult().getId());
                    DriverApp.getInstance().setTripResumed(false);
                    // getStudents runs in the background and saves the route's students in
                    // DriverApp; beginTrip does not wait for it.
                    getStudents();
                    beginTrip();
                } else {
                    viewAnimator.setDisplayedChild(1);
                    if (response.isSuccessful() && response.body() != null) {
                        // A false status shows the server's message. A failed HTTP status goes to
                        // APIError, and a token refresh can lead back to startTrip through
                        // onTokenUpdated.
                        Toast.makeText(DriverActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        APIError.parseError(response, DriverActivity.this, AppConstant.API_START_TRIP);
                    }
                }
            }

            @Override
            public void onFailure(Call<StartTripResponse> call, Throwable t) {
                viewAnimator.setDisplayedChild(1);
                Toast.makeText(DriverActivity.this, getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getStudents() {
        CREDENTIAL.ResultBean driver = model.getResultbean();
        DriverApp.getInstance().getApi().getStudentsbyRoute(model.getRouteEntity().getRouteId(), driver.getSchoolId(), driver.getSchoolYear())
                .enqueue(new Callback<OnBoardAcademicStudentListResponse>() {
                    @Override
                    public void onResponse(Call<OnBoardAcademicStudentListResponse> call, Response<OnBoardAcademicStudentListResponse> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The whole body is saved whatever its status, for later reads through
                            // DriverApp.getAllStudentInfo.
                            DriverApp.getInstance().saveAllStudentInfo(response.body());
                        } else {
                            APIError.parseError(response, DriverActivity.this, AppConstant.API_STUDENT_LIST);
                        }
                    }

                    @Override
                    public void onFailure(Call<OnBoardAcademicStudentListResponse> call, Throwable t) {
                        Toast.makeText(DriverActivity.this, getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The route's stops become the map markers, the stop count and the geofences; position reports
     * start.
     */
    private void beginTrip() {
        ArrayList<MapModel> stops = new ArrayList<>();
        ArrayList<String> stopIds = new ArrayList<>();
        ArrayList<String> fenceIds = new ArrayList<>();
        for (BustStopBean stop : model.getRouteEntity().getStops()) {
            // Coordinates arrive as strings; a stop whose latitude or longitude is not a number
            // makes parseDouble throw.
            stops.add(new MapModel(Double.parseDouble(stop.getLatitude()), Double.parseDouble(stop.getLongitude()),
                    stop.getAddress() != null ? stop.getAddress().getFullAddress() : "", stop.getStopId(),
                    stop.isSchool(), stop.getStopName(), stop.getStopName()));
            stopIds.add(stop.getStopId());
            // SimpleGeofenceStore numbers the fences "1".."n" in list order; the exit text shows the
            // number in brackets, so "(1)" is not found in "Left stop (10)"
            fenceIds.add("(" + stops.size() + ")");
        }
        // A copy, so the model's list stays the same if the route bean's list changes later.
        model.setStopBeans(new ArrayList<>(model.getRouteEntity().getStops()));
        model.setLatlongModel(stops);
        model.setStopIdList(stopIds);
        // A route with three stops saves ["(1)", "(2)", "(3)"] with a count of 3, and txtStopsLeft
        // shows 3.
        DriverApp.getInstance().saveStopCount(new StopCountModel(fenceIds, fenceIds.size()));
        // Saving null removes any stop name left from an earlier trip.
        DriverApp.getInstance().saveStopName(null);
        // Filled before registerGeofences, which registers nothing while the store is empty.
        SimpleGeofenceStore.getInstance().setSimpleGeofences(stops);
        showTrip();
        startLocationUpdates();
        // Registers now only if the API client is already connected; otherwise onConnected does
        // it.
        registerGeofences();
    }

    private void showTrip() {
        // Used both for a new trip and after recreation, so it reads everything from model.
        txtRoute.setText(getString(R.string.trip_title, model.getRouteEntity().getRouteName(), model.getTripType()));
        // Shows "0.00" before the first fix, or after recreation without a saved speed.
        txtSpeed.setText(getString(R.string.speed_kmh, model.getSpeed() != null ? model.getSpeed() : "0.00"));
        updateStopCount();
        drawStops();
        viewAnimator.setDisplayedChild(2);
    }

    private void updateStopCount() {
        StopCountModel stopCount = DriverApp.getInstance().getStopCount();
        // Zero when no count has been saved.
        txtStopsLeft.setText(getString(R.string.stops_left, stopCount != null ? stopCount.getTotalStopCount() : 0));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The map and the trip can be ready in either order; drawStops checks for both, so
        // whichever comes second draws the stops.
        drawStops();
    }

    private void drawStops() {
        if (map == null || model.getTripId() == null || model.getLatlongModel() == null || model.getLatlongModel().isEmpty()) {
            return;
        }
        // Earlier markers are cleared, so a redraw does not duplicate them.
        map.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (MapModel stop : model.getLatlongModel()) {
            LatLng position = new LatLng(stop.getLat(), stop.getLon());
            map.addMarker(new MarkerOptions().position(position).title(stop.getStopName())
                    .icon(stop.isSchool() ? BitmapDescriptorFactory.fromResource(R.drawable.ic_school_icon)
                            : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            bounds.include(position);
        }
        // 100 pixels of padding around the bounds keeps the outer markers fully in view.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
    }

    // ---- geofences ----

    private void registerGeofences() {
        // Registration needs a trip, a connected client and a non-empty store. It is tried from
        // beginTrip, onConnected and the permission result, and the first of these to find all
        // three true registers.
        if (model.getTripId() != null && googleApiClient.isConnected()
                && !SimpleGeofenceStore.getInstance().getSimpleGeofences().isEmpty()) {
            GeofenceManager.getInstance().registerGeofences(this, googleApiClient);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        registerGeofences();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // GeofenceManager turns the error code into readable text.
        Toast.makeText(this, GeofenceManager.getErrorString(this, connectionResult.getErrorCode()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRegisterGeofence() {
    }

    // ---- positions ----

    private void startLocationUpdates() {
        // Without fine location, updates wait for the user's answer; onRequestPermissionsResult
        // starts them if permission is granted while a trip runs.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, AppConstant.REQ_LOCATION);
            return;
        }
        // Only the GPS provider is used; the time and distance thresholds come from AppConstant.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, AppConstant.LOCATION_REFRESH_TIME,
                AppConstant.LOCATION_REFRESH_DISTANCE, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which belongs to fine location, the first permission
        // asked for.
        if (requestCode == AppConstant.REQ_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && model.getTripId() != null) {
            startLocationUpdates();
            registerGeofences();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        // getSpeed is in metres per second; times 3.6 gives km/h, printed with two decimals and
        // Locale.US so the separator is a dot. For example, 10 m/s gives "36.00".
        model.setSpeed(String.format(Locale.US, "%.2f", location.getSpeed() * 3.6));
        txtSpeed.setText(getString(R.string.speed_kmh, model.getSpeed()));
        // The speed updates even without a trip, but only a running trip produces a position
        // report.
        if (model.getTripId() == null) {
            return;
        }
        SavePositionParams position = new SavePositionParams();
        position.setCurrentDate(DriverApp.getInstance().currentDate());
        position.setCurrentTime(DriverApp.getInstance().UTCDatenTime());
        position.setDriverId(model.getResultbean().getId());
        position.setLatitude(String.valueOf(location.getLatitude()));
        position.setLongitude(String.valueOf(location.getLongitude()));
        position.setName(model.getRouteEntity().getRouteName());
        position.setRouteId(model.getRouteEntity().getRouteId());
        position.setSpeed(model.getSpeed());
        position.setTripId(model.getTripId());
        position.setUniqueId(UUID.randomUUID().toString());
        // When online, the stored rows are flushed first and this fix is then sent on its own;
        // when offline, it goes straight into the table.
        if (isOnline()) {
            flushPositions();
            savePosition(position);
        } else {
            storePosition(position);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
    }

    private boolean isOnline() {
        NetworkInfo netInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline.
        return netInfo != null && netInfo.isConnected();
    }

    private void savePosition(final SavePositionParams position) {
        DriverApp.getInstance().getApi().saveCurrentPosition(position).enqueue(new Callback<SaveCurrentPositionResponse>() {
            @Override
            public void onResponse(Call<SaveCurrentPositionResponse> call, Response<SaveCurrentPositionResponse> response) {
                // A failed HTTP status, a missing body or a false status all keep the fix in the
                // table for the next flush; only the HTTP failure goes to APIError.
                if (!response.isSuccessful() || response.body() == null || !response.body().isStatus()) {
                    // Stored before parseError runs, so a retry through flushPositions already
                    // includes this fix.
                    storePosition(position);
                    if (!response.isSuccessful()) {
                        APIError.parseError(response, DriverActivity.this, AppConstant.API_SAVE_POSITION);
                    }
                }
            }

            @Override
            public void onFailure(Call<SaveCurrentPositionResponse> call, Throwable t) {
                storePosition(position);
            }
        });
    }

    private void storePosition(SavePositionParams p) {
        // Argument order must match Database.insertData's parameters; stopId and vehicleId go in
        // as the bean holds them.
        database.insertData(p.getCurrentDate(), p.getCurrentTime(), p.getDriverId(), p.getLatitude(), p.getLongitude(),
                p.getName(), p.getRouteId(), p.getSpeed(), p.getStopId(), p.getTripId(), p.getUniqueId(), p.getVehicleId());
    }

    /**
     * Sends the positions stored while offline in one call and empties the table once they are
     * taken.
     */
    private void flushPositions() {
        // A batch is already in flight, so this call does nothing and the rows wait for a later
        // flush.
        if (isFlushing) {
            return;
        }
        List<SavePositionParams> stored = database.getTableResponce().getSaveMultipleList();
        // Nothing stored: no request goes out and isFlushing stays false.
        if (stored.isEmpty()) {
            return;
        }
        isFlushing = true;
        DriverApp.getInstance().getApi().saveMultiplePosition(stored).enqueue(new Callback<SaveCurrentPositionResponse>() {
            @Override
            public void onResponse(Call<SaveCurrentPositionResponse> call, Response<SaveCurrentPositionResponse> response) {
                isFlushing = false;
                if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                    // The table is emptied only on a true status; on any failure the rows stay for
                    // the next flush.
                    database.deleteAll();
                } else if (!response.isSuccessful()) {
                    APIError.parseError(response, DriverActivity.this, AppConstant.API_SAVE_POSITION);
                }
            }

            @Override
            public void onFailure(Call<SaveCurrentPositionResponse> call, Throwable t) {
                // Cleared so the next fix or network change can try again.
                isFlushing = false;
            }
        });
    }

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast also arrives when the network is lost; only a change that leaves a
            // connection starts a flush.
            if (isOnline()) {
                flushPositions();
            }
        }
    };

    // ---- stops left and the end of the trip ----

    private final BroadcastReceiver stopCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries no data; the count is read again from DriverApp.
            updateStopCount();
        }
    };

    /**
     * FirebaseMessaging's trip-end push: ends this screen's trip when the ids match.
     */
    private final BroadcastReceiver endTripReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts for other trip ids, or while no trip runs, are ignored.
            if (model.getTripId() != null && model.getTripId().equals(intent.getStringExtra("TRIP_ID"))) {
                finishTrip();
            }
        }
    };

    private void endTrip() {
        viewAnimator.setDisplayedChild(0);
        // The trip returned by the start call goes back with its end time and date added; it is
        // null once finishTrip has run.
        Trip trip = model.getActiveTripInfo();
        trip.setEndTripTime(DriverApp.getInstance().UTCDatenTime());
        trip.setTripEndDate(DriverApp.getInstance().currentDate());
        DriverApp.getInstance().getApi().endTrip(trip).enqueue(new Callback<EndTripResponse>() {
            @Override
            public void onResponse(Call<EndTripResponse> call, Response<EndTripResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                    finishTrip();
                } else {
                    // On failure the trip screen returns and the trip keeps running, so the driver
                    // can try again.
                    viewAnimator.setDisplayedChild(2);
                    if (response.isSuccessful() && response.body() != null) {
                        Toast.makeText(DriverActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        APIError.parseError(response, DriverActivity.this, AppConstant.API_END_TRIP);
                    }
                }
            }

            @Override
            public void onFailure(Call<EndTripResponse> call, Throwable t) {
                viewAnimator.setDisplayedChild(2);
                Toast.makeText(DriverActivity.this, getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void finishTrip() {
        // Stopping updates and clearing tripId ends the position reports; the route list stays, so
        // showRoutes can show it again.
        locationManager.removeUpdates(this);
        GeofenceManager.getInstance().unRegisterGeofences(this, googleApiClient);
        model.setTripId(null);
        model.setActiveTripInfo(null);
        // The cached on-board list belongs to this trip, so the next trip fetches its own.
        dropStudentsInfo = null;
        if (map != null) {
            map.clear();
        }
        Toast.makeText(this, getString(R.string.trip_ended), Toast.LENGTH_SHORT).show();
        showRoutes();
    }

    // ---- pickup and drop ----

    /**
     * A pickup trip picks up at a stop and drops at the school; a drop-off trip boards at the
     * school and drops at a stop: the stop is asked for there.
     */
    private void pickOrDrop(String from, int requestCode) {
        // A drop on a drop-off trip (true == true) or a pickup on a pickup trip (false == false)
        // asks for a stop first. A pickup on a drop-off trip or a drop on a pickup trip opens the
        // scanner with no stop.
        if (QRCodeActivity.DRIVER_DROP.equals(from) == AppConstant.DROP_OFF.equals(model.getTripType())) {
            showPickupStops(from, requestCode);
        } else {
            openQRCode(from, null, requestCode);
        }
    }

    private void showPickupStops(final String from, final int requestCode) {
        final PickUpStopAdapter adapter = new PickUpStopAdapter(this);
        ArrayList<PickupStopModel> stops = new ArrayList<>();
        // Stops are listed in route order, from the list beginTrip kept.
        for (BustStopBean stop : model.getStopBeans()) {
            PickupStopModel item = new PickupStopModel();
            item.setStopId(stop.getStopId());
            item.setName(stop.getStopName());
            item.setAddress(stop.getAddress() != null ? stop.getAddress().getFullAddress() : "");
            item.setSchool(stop.isSchool());
            stops.add(item);
        }
        adapter.addItem(stops);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        new AlertDialog.Builder(this, R.style.AlertDialogTheme)
                .setTitle(getString(R.string.select_stop))
                .setView(recyclerView)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes either way, so without a selection the driver has to
                        // open it again.
                        if (adapter.getSelectedStop() == null) {
                            Toast.makeText(DriverActivity.this, getString(R.string.select_stop), Toast.LENGTH_SHORT).show();
                        } else {
                            openQRCode(from, adapter.getSelectedStop(), requestCode);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    private void openQRCode(String from, String stopId, int requestCode) {
        CREDENTIAL.ResultBean driver = model.getResultbean();
        PickDropModel pickDrop = new PickDropModel();
        pickDrop.setFrom(from);
        pickDrop.setStopId(stopId);
        pickDrop.setRouteEntity(model.getRouteEntity());
        pickDrop.setResult(driver);
        pickDrop.setDriverId(driver.getId());
        pickDrop.setTripId(model.getTripId());
        pickDrop.setSchoolId(driver.getSchoolId());
        pickDrop.setSchoolYear(driver.getSchoolYear());
        pickDrop.setTripType(model.getTripType());
        pickDrop.setLatlongList(model.getLatlongModel());
        pickDrop.setStopBeans(model.getStopBeans());
        pickDrop.setQrScan(true);
        // Coordinates are set only after a first fix; otherwise they are left unset.
        if (currentLocation != null) {
            pickDrop.setLatitude(currentLocation.getLatitude());
            pickDrop.setLongitude(currentLocation.getLongitude());
        }
        startActivityForResult(new Intent(this, QRCodeActivity.class).putExtra(QRCodeActivity.PICK_DROP_INFO, pickDrop), requestCode);
    }

    /**
     * The current route in the form StudentDropQrCodeActivity and VideoListActivity read.
     */
    private ProfileResponse.ResultBean.RouteDetailsBean routeDetails() {
        SimpleRouteBean route = model.getRouteEntity();
        // Null before a route has been chosen, and the extras then carry null.
        if (route == null) {
            return null;
        }
        ProfileResponse.ResultBean.RouteDetailsBean details = new ProfileResponse.ResultBean.RouteDetailsBean();
        details.setId(route.getRouteId());
        details.setRouteName(route.getRouteName());
        details.setRouteType(route.getRouteType());
        details.setStartTime(route.getStartTime());
        details.setEndTime(route.getEndTime());
        return details;
    }

    private void scanDrop() {
        // The list is reused until a pickup or drop result, or the end of the trip, clears it.
        if (dropStudentsInfo != null) {
            openStudentDrop();
            return;
        }
        CREDENTIAL.ResultBean driver = model.getResultbean();
        // The list depends on route, trip and trip type as well as on school and year.
        DriverApp.getInstance().getApi().getOnBoardStudentList(driver.getSchoolId(), driver.getSchoolYear(),
                model.getRouteEntity().getRouteId(), model.getTripId(), model.getTripType()).enqueue(new Callback<OnBoardStudentListResponse>() {
            @Override
            public void onResponse(Call<OnBoardStudentListResponse> call, Response<OnBoardStudentListResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    dropStudentsInfo = response.body();
                    openStudentDrop();
                } else {
                    // Failures go to APIError under API_ON_BOARD, whose retry calls scanDrop
                    // again.
                    APIError.parseError(response, DriverActivity.this, API_ON_BOARD);
                }
            }

            @Override
            public void onFailure(Call<OnBoardStudentListResponse> call, Throwable t) {
                Toast.makeText(DriverActivity.this, getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openStudentDrop() {
        // The lists are copied into ArrayLists, the types that putExtra and
        // putStringArrayListExtra take here; every model list must be non-null at this point.
        Intent intent = new Intent(this, StudentDropQrCodeActivity.class)
                .putExtra(StudentDropQrCodeActivity.FROM, StudentDropQrCodeActivity.DRIVER_DROP)
                .putExtra(StudentDropQrCodeActivity.ROUTE_DETAILS, (Parcelable) routeDetails())
                .putExtra(StudentDropQrCodeActivity.DRIVER_ID, model.getResultbean().getId())
                .putExtra(StudentDropQrCodeActivity.TRIP_ID, model.getTripId())
                .putExtra(StudentDropQrCodeActivity.TRIP_TYPE, model.getTripType())
                .putExtra(StudentDropQrCodeActivity.STOPBEANS, new ArrayList<>(model.getStopBeans()))
                .putExtra(StudentDropQrCodeActivity.LAT_LONG_MODEL, new ArrayList<>(model.getLatlongModel()))
                .putStringArrayListExtra(StudentDropQrCodeActivity.STOPID_LIST, new ArrayList<>(model.getStopIdList()))
                .putExtra(StudentDropQrCodeActivity.ALL_STUDENTS_INFO, dropStudentsInfo);
        if (currentLocation != null) {
            intent.putExtra(StudentDropQrCodeActivity.LATITUDE, currentLocation.getLatitude())
                    .putExtra(StudentDropQrCodeActivity.LONGITUDE, currentLocation.getLongitude());
        }
        startActivityForResult(intent, REQ_SCAN_DROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQ_PICKUP:
            case REQ_DROP:
                // Boardings changed, so the next scanDrop fetches the on-board list again.
                dropStudentsInfo = null;
                // students were given a stop: load the route's students again
                if (data.getBooleanExtra("isNewStopAdded", false)) {
                    getStudents();
                }
                break;
            case REQ_SCAN_DROP:
                // The drop screen can hand back updated stop ids and an updated on-board list;
                // each replaces the kept one only when present.
                ArrayList<String> stopIds = data.getStringArrayListExtra("stopIdList");
                if (stopIds != null) {
                    model.setStopIdList(stopIds);
                }
                OnBoardStudentListResponse studentInfo = (OnBoardStudentListResponse) data.getSerializableExtra("studentInfo");
                if (studentInfo != null) {
                    dropStudentsInfo = studentInfo;
                }
                break;
            case REQ_PROFILE:
                // The profile screen returns the edited driver, which replaces the model's copy.
                CREDENTIAL.ResultBean driver = (CREDENTIAL.ResultBean) data.getSerializableExtra(DriverProfileActivity.DRIVER_OBJECT);
                if (driver != null) {
                    model.setResultbean(driver);
                }
                break;
        }
    }

    // ---- menu ----

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_driver, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_profile:
                // Sends the model's current driver bean; REQ_PROFILE brings back any change.
                startActivityForResult(new Intent(this, DriverProfileActivity.class)
                        .putExtra(DriverProfileActivity.DRIVER_OBJECT, model.getResultbean()), REQ_PROFILE);
                return true;
            case R.id.action_help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
            case R.id.action_recordings:
                // routeDetails is null before a route is chosen, and the extra is then null.
                startActivity(new Intent(this, VideoListActivity.class)
                        .putExtra(VideoListActivity.WHICH, VideoListActivity.DRIVER)
                        .putExtra(VideoListActivity.SCHOOL_ID, model.getResultbean().getSchoolId())
                        .putExtra("routesEntity", (Parcelable) routeDetails()));
                return true;
            case R.id.action_logout:
                showDialog(getString(R.string.logout), getString(R.string.logout_message), LOGOUT_DIALOG_TAG);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void logout() {
        // Local location updates and fences stop before DriverApp.logout clears the stored
        // session.
        locationManager.removeUpdates(this);
        GeofenceManager.getInstance().unRegisterGeofences(this, googleApiClient);
        DriverApp.getInstance().logout();
        // CLEAR_TASK with NEW_TASK clears the existing task, so Back cannot return to this screen.
        startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    @Override
    public void onTokenUpdated(String apiName) {
        // Each name repeats the call that reported it. API_SAVE_POSITION repeats the batch flush,
        // which carries any fix savePosition stored on failure.
        switch (apiName) {
            case AppConstant.API_GET_ALL_ROUTES:
                getRoutes();
                break;
            case AppConstant.API_START_TRIP:
                startTrip();
                break;
            case AppConstant.API_STUDENT_LIST:
                getStudents();
                break;
            case AppConstant.API_END_TRIP:
                endTrip();
                break;
            case AppConstant.API_SAVE_POSITION:
                flushPositions();
                break;
            case API_ON_BOARD:
                scanDrop();
                break;
        }
    }
}
