/*
 * Runs the bus QR screen in one of two roles. In sign-in mode it looks up a scanned card's profile
 * and opens the admin or driver screen. In the two driver modes it records students boarding or
 * leaving the bus, either one scan at a time or as a batch picked from a grid. The mode, route,
 * stop, trip and position arrive in a PickDropModel, and the student list comes from DriverApp's
 * cache (or, for the drop side of a PICKUP trip, from the server's boarding records). A handled
 * scan stops the camera, passes a route check and a 50 m stop-distance check, then a confirmation
 * or error dialog that restarts decoding when it closes. Failed saves and stop assignments are
 * appended to pending lists in DriverApp, and the cached counts and flags are updated whether or
 * not the request succeeds.
 */
package ca.elvenix.SmartBus.qrcode;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.PointsOverlayView;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.SplashActivity;
import ca.elvenix.SmartBus.admin.AdminActivity;
import ca.elvenix.SmartBus.driver.DriverActivity;
import ca.elvenix.SmartBus.listener.NetworkChangeListener;
import ca.elvenix.SmartBus.login.CREDENTIAL;
import ca.elvenix.SmartBus.model.MapModel;
import ca.elvenix.SmartBus.qrcode.adapter.StudentToPickupListAdapter;
import ca.elvenix.SmartBus.server.APIError;
import ca.elvenix.SmartBus.server.AppApi;
import ca.elvenix.SmartBus.server.AssignPassangerParams;
import ca.elvenix.SmartBus.server.CommonResponse;
import ca.elvenix.SmartBus.server.OnBoardAcademicStudentListResponse;
import ca.elvenix.SmartBus.server.PickDropModel;
import ca.elvenix.SmartBus.server.ProfileResponse;
import ca.elvenix.SmartBus.server.QRSavedInstaceModel;
import ca.elvenix.SmartBus.server.QrModel;
import ca.elvenix.SmartBus.server.SaveMultipleBoardingDetailsResponse;
import ca.elvenix.SmartBus.server.SaveMultipleBoardingWithHandoverParams;
import ca.elvenix.SmartBus.server.boarding_models.CardModel;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingDetails;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingResponse;
import ca.elvenix.SmartBus.server.route.BustStopBean;
import ca.elvenix.SmartBus.server.route.SimpleRouteBean;
import ca.elvenix.SmartBus.server.shared_models.SchoolPermissionsBean;
import ca.elvenix.SmartBus.server.shared_models.StopDetailsBean;
import ca.elvenix.SmartBus.updatetoken.UpdateTokenCallbacks;
import ca.elvenix.SmartBus.updatetoken.UpdateTokenManager;
import ca.elvenix.SmartBus.utils.RPResultListener;
import ca.elvenix.SmartBus.utils.RuntimePermissionUtil;
import ca.elvenix.SmartBus.utils.Utility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

import java.net.SocketTimeoutException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Registers itself with UpdateTokenManager so onTokenUpdated can rerun the profile lookup. Most
 * state lives in fields shared by the scan handler, the dialogs and the Retrofit callbacks. The
 * scan handler is posted with runOnUiThread, and Retrofit's enqueue callbacks arrive on the main
 * thread on Android, so those never interleave mid-method. Only fillUpAdapter's background step
 * reads the fields from another thread.
 */
public class QRCodeActivity extends AppCompatActivity implements UpdateTokenCallbacks {
    /**
     * Profile of the card last looked up by getProfileData; it is passed on as an extra to the
     * admin or driver screen.
     */
    ProfileResponse.ResultBean results;
    /**
     * Profile type values that getProfileData's switch compares with getProfileType(). STUDENT is
     * also upper-cased into the profile type of every batch boarding record.
     */
    private static final String ADMIN = "teacher";
    private static final String STUDENT = "student";
    public static final String DRIVER = "driver";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    /**
     * SPLASH is one of the three values of from that setValues and the scan handler switch on; the
     * other two are DRIVER_PICK_UP and DRIVER_DROP.
     */
    public static final String SPLASH = "splash";
    public static final String FROM = "from";
    public static final String isSchool = "isSchool";
    public static final String LAT_LONG_MODEL = "lat_lon_model";

    /**
     * Intent extra keys. Within this class only PICK_DROP_INFO is read from the intent; the other
     * values used here travel inside the PickDropModel stored under it.
     */
    public static final String DRIVER_ID = "driver_id";
    /**
     * The two driver modes. Besides the layout, they select EMBARK or DISEMBARK, IN or OUT, and
     * the picked-up or dropped-off flag in every save method.
     */
    public static final String DRIVER_PICK_UP = "pickup";
    public static final String DRIVER_DROP = "drop";

    public static final String SCHOOL_ID = "school_id";
    public static final String SCHOOL_YEAR = "school_year";
    public static final String TRIP_ID = "trip_id";
    public static final String PICK_DROP_INFO = "pick_drop_info";
    public static final String TRIP_TYPE = "trip_type";
    public static final String ROUTE_DETAILS = "route_details";
    public static final String STOPID_LIST = "stop_id_list";
    public static final String STOPBEANS = "stop_beans";
    public static final String STOPTRIPBEANS = "stop_trip_beans";
    public static final String STOP_ID = "stop_id";

    public static final String COUNTER = "counter";
    public static final String ALL_STUDENTS_INFO = "all_students_info";



    /**
     * Radius in meters around the student's assigned stop. isValidStop passes only when the
     * rounded distance is strictly below it, so 49.99 passes and 50.0 fails.
     */
    public static final int DISTANCE = 50;

    private int count = 0;

    /**
     * Created by setupQREader only once the camera permission is held. onResume, onPause and
     * enableDecoding all drive it, and enableDecoding does nothing while it is null.
     */
    private QREader qrEader;
    boolean hasCameraPermission = false;
    private SurfaceView mSurfaceView;
    private ViewGroup mainLayout;

    private TextView resultTextView;
    private QRCodeReaderView qrCodeReaderView;
    private FloatingActionButton fabFlipCamera;
    /**
     * Stop assigned to the scanned student. processPickUpInformation or processDropInformation
     * sets it before isValidStop reads it, and saveBoardingDetails later sends it. It keeps its
     * earlier value when the student has no stop.
     */
    String stopId;

    private boolean isFrontCamera;

    private PointsOverlayView pointsOverlayView;

    /**
     * Holds only the ProgressDialog most recently created by showDialog, which is the one
     * hideDialog dismisses.
     */
    ProgressDialog progressDialog;
    public static final String SAVED_STATE = "saved_state_qr";
    /**
     * Camera permission name and the request code 101 that onRequestPermissionsResult matches;
     * MY_PERMISSION_REQUEST_CAMERA takes no part in the request.
     */
    private static final String cameraPerm = "android.permission.CAMERA";
    private static final int PERMISSION_REQUEST_CAMERA = 101;
    private static final int MY_PERMISSION_REQUEST_CAMERA = 0;


    private StudentToPickupListAdapter adapter;

    String title;
    private RecyclerView recyclerview;
    private TextView txtHeader;

    private ViewAnimator mainViewAnimator;
    private RelativeLayout rlCamera;

    /**
     * Raw text of the last decoded code. The scan handler reads it either as a card id or as a
     * QrModel JSON payload, depending on the mode.
     */
    private String QrCodeInfo;
    ViewAnimator viewAnimator;
    AlertDialog alertDialog;
    Call<ProfileResponse> ProfileAppApi;
    /**
     * Card of the current scan, set from the payload before getProfileData or the pickup and drop
     * processing. saveBoardingDetails reads it later, so it must be set before that call.
     */
    String cardId;

    /**
     * Mode taken from PickDropModel. It chooses the layout, how scans are handled and the boarding
     * status sent. While it is null the scan handler ignores codes and setValues shows the dropoff
     * header.
     */
    String from,driverId;
    /**
     * Stops of the route, used for the distance checks. stopTripbeans takes their place whenever
     * DriverApp reports the trip as resumed.
     */
    List<BustStopBean> stopbeans,stopTripbeans;
    /**
     * Last distance computed by a stop check, in meters rounded to two decimals. It is also
     * inserted into the not_allowed_to_board message.
     */
    double disInMeter=0.0;
    /**
     * Copied from PickDropModel; setValues adds one to it in both driver modes.
     */
    int counter=0;
    SimpleRouteBean routeEntity;
    private Button btnCancel;
    private String schoolId;
    private String schoolYear;

    String tripId;
    String tripType;
    Call<CommonResponse> SaveBoardingApi;
    private Call<SaveMultipleBoardingDetailsResponse> SaveMultipleBoardingApi;
    private Call<CommonResponse> assignPassangerApi;
    /**
     * Set from call.isCanceled() in the failure callbacks of the profile lookup and the single
     * boarding save.
     */
    boolean isProfileApiCancelled=false;
    boolean isSaveBoardingApiCancelled=false;
    List<String> stopIdList=new ArrayList<>();
    /**
     * Decides whether the camera panel is visible; setValues applies it last.
     */
    private boolean isQrScan;
    /**
     * When true, fillUpAdapter lists only students whose stop id on the trip's side is empty.
     */
    private boolean isNewStop;
    /**
     * Stop the bus is currently at, taken from PickDropModel. Stop assignments use it as the
     * target. Batch boarding records use it as their stop id and fall back to the coordinates when
     * it is null.
     */
    private String pickupStopId;
    Button btnConfirm;
    private PickDropModel pickDropModel;
    private Call<SaveMultipleBoardingResponse> apiStudentList;
    Bundle savedInstanceState;
    /**
     * Cached student list taken from DriverApp and re-read at every scan. The code changes it in
     * place and writes it back with saveAllStudentInfo after each change to counts or flags.
     */
    OnBoardAcademicStudentListResponse allStudentsInfo;
    /**
     * Student of the current scan: either the cached object itself or a bean built from the QR
     * payload. Because a cached match is the same object, flag changes made through it also change
     * the cache.
     */
    OnBoardAcademicStudentListResponse.ResultBean selectedStudentBean;
    private boolean isRetrofitCallComplete = true;
    /**
     * A fresh receiver is registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver networkChangeListener;
    AlertDialog ErroralertDialog;

    AlertDialog ErroralertDialogWithAllowOption;
    Button btnDone;
    String type;
    /**
     * Each field is non-null only while its sound is playing.
     */
    MediaPlayer mediaPlayerSuccess, mediaPlayerFailure;
    String message;
    /**
     * Credential result carried in PickDropModel. Its school permissions decide whether Done uses
     * the parent handover and what age limit applies.
     */
    private CREDENTIAL.ResultBean resultBean;
    /**
     * Kept as text because boarding records send the position as strings; the distance checks
     * parse them back with Double.parseDouble.
     */
    String latitude;
    String longitude;
    String profileType;
    /**
     * Cancelled in onDestroy.
     */
    Timer timer = new Timer();
    QRSavedInstaceModel model;
    List<MapModel> latlonModel;
    boolean isSchool_b;
    String boardingDetailstListString = "";
    /**
     * Reads the camera permission and either builds the scanner or requests the permission. It
     * then unpacks PickDropModel into fields before setValues builds the list. setValues runs only
     * when the intent has extras, so a launch without extras shows the layout with no list and no
     * Cancel or Done handling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.main_qr_code);
        // Lets UpdateTokenManager call onTokenUpdated on this activity. That callback only acts on
        // the tag getProfileData passes to APIError.parseError.
        UpdateTokenManager.getInstance().setUpdateTokenCallbacks(this);
        mSurfaceView = findViewById(R.id.camera_view);
        resultTextView = findViewById(R.id.result_text_view);
        pointsOverlayView = findViewById(R.id.points_overlay_view);
        recyclerview = findViewById(R.id.recyclerview);
        txtHeader = findViewById(R.id.txt_header);
        btnDone = findViewById(R.id.btn_done);
        btnCancel = findViewById(R.id.btn_cancel);
        mainViewAnimator = findViewById(R.id.viewAnimator);
        rlCamera = findViewById(R.id.rl_camera);

        // Checked before requesting, so a permission granted earlier builds the scanner at once
        // without a prompt.
        hasCameraPermission = RuntimePermissionUtil.checkPermissonGranted(this, cameraPerm);
        if (hasCameraPermission) {
            setupQREader();
        } else {
            RuntimePermissionUtil.requestPermission(QRCodeActivity.this, cameraPerm, PERMISSION_REQUEST_CAMERA);
        }

        if (getIntent().getExtras() != null) {

            pickDropModel= (PickDropModel) getIntent().getSerializableExtra(PICK_DROP_INFO);
            // Taken from DriverApp rather than the intent. It is read again at each scan because
            // setStudentListAndAssignStop can store a brand-new response object there.
            allStudentsInfo=DriverApp.getInstance().getAllStudentInfo();
            if(pickDropModel!=null){
                from = pickDropModel.getFrom();
                resultBean=pickDropModel.getResult();
                counter = pickDropModel.getCounter();
                pickupStopId=pickDropModel.getStopId();
                routeEntity = pickDropModel.getRouteEntity();
                driverId=pickDropModel.getDriverId();
                tripId = pickDropModel.getTripId();
                latitude=String.valueOf(pickDropModel.getLatitude());
                longitude=String.valueOf(pickDropModel.getLongitude());
                latlonModel = pickDropModel.getLatlongList();
                stopbeans = pickDropModel.getStopBeans();
                isQrScan = pickDropModel.isQrScan();
                stopTripbeans = pickDropModel.getResumedStopBeans();
                tripType = pickDropModel.getTripType();
                schoolId = pickDropModel.getSchoolId();
                schoolYear = pickDropModel.getSchoolYear();
                isNewStop = pickDropModel.isNewStop();

            }
            // Runs after every field above is set, because it branches on from, tripType,
            // pickupStopId and isNewStop.
            setValues();
        }
    }

    /**
     * Builds a back-camera reader with autofocus, sized to the surface view's dimensions at the
     * time of the call. It does not start the reader; onResume and onRequestPermissionsResult call
     * initAndStart.
     */
    void setupQREader() {
        qrEader = new QREader.Builder(this, mSurfaceView, new QRDataListener() {

            @Override
            public void onDetected(final String data) {
                Log.d("QREader", "Value : " + data);
                QrCodeInfo=data;

                Log.e(" QR INFO ", "========================");
                System.out.println("QR " + QrCodeInfo);

                // Posted to the main thread because the handler touches views, dialogs and fields
                // that the Retrofit callbacks also use.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (getIntent().getExtras() != null) {
                            // a detection queued behind one that already stopped the scanner is not handled again
                            if (from != null && qrEader.isCameraRunning()) {
                                allStudentsInfo=DriverApp.getInstance().getAllStudentInfo();
                                // Stops the camera so no second code is processed while this one's
                                // dialog or request is open. Each dialog that follows restarts
                                // decoding when it closes, through enableDecoding(true).
                                enableDecoding(false);
                                switch (from) {
                                    case SPLASH:
                                        // The card is read as StaffQRCodeActivity reads it: a JSON payload's
                                        // cardId, else the text as is.
                                        cardId = QrCodeInfo;
                                        if (QrCodeInfo != null && QrCodeInfo.contains("{")) {
                                            try {
                                                cardId = new Gson().fromJson(QrCodeInfo, QrModel.class).getCardId();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Sign-in mode: the profile lookup decides which screen
                                        // opens next, and it shows the progress dialog while
                                        // waiting.
                                        getProfileData(true);
                                        break;
                                    case DRIVER_PICK_UP:
                                        // A payload that Gson cannot read as a QrModel leaves
                                        // qrModel null, and the scan falls through to the
                                        // invalid-QR error below.
                                        try {
                                            Gson gson = new Gson();
                                            qrModel = gson.fromJson(QrCodeInfo, QrModel.class);
                                        } catch (Exception e) {
                                            qrModel = null;
                                            e.printStackTrace();
                                        }

                                        if (qrModel != null) {
                                            // The trip type is compared case-insensitively with
                                            // PICKUP and DROPOFF. Any other value, null included,
                                            // produces the unknown-error dialog.
                                            if (tripType != null && tripType.equalsIgnoreCase("PICKUP")) {
                                                if (allStudentsInfo != null && allStudentsInfo.getResult() != null) {
                                                    cardId = qrModel.getCardId();
                                                    // Each non-matching entry resets selectedStudentBean
                                                    // to null, and a match breaks out of the loop. After
                                                    // a non-empty list it is therefore null exactly when
                                                    // no card matched. Example: for entries [X, Y] with
                                                    // the card matching Y, X sets null, Y is selected
                                                    // and processed, and the fallback below is skipped.
                                                    for (OnBoardAcademicStudentListResponse.ResultBean studentData : allStudentsInfo.getResult()) {
                                                    if (cardId!=null && cardId.equals(studentData.getCardId())) {
                                                        selectedStudentBean=studentData;
                                                        processPickUpInformation(studentData);
                                                        break;
                                                    } else {
                                                        selectedStudentBean=null;
                                                    }
                                                    }
                                                    // The fallback bean is built from the payload with
                                                    // empty stop details. processPickUpInformation then
                                                    // sees an empty route id and opens the profile
                                                    // dialog directly, so an unlisted student can still
                                                    // board.
                                                    if (selectedStudentBean==null) {
                                                        selectedStudentBean = new OnBoardAcademicStudentListResponse.ResultBean();
                                                        selectedStudentBean.setCardId(qrModel.getCardId());
                                                        selectedStudentBean.setId(qrModel.getId());
                                                        selectedStudentBean.setClassId(qrModel.getClassId());
                                                        selectedStudentBean.setGradeId(qrModel.getGradeId());
                                                        selectedStudentBean.setFirstName(qrModel.getFirstName());
                                                        selectedStudentBean.setLastName(qrModel.getLastName());
                                                        selectedStudentBean.setProfileId(qrModel.getProfileId());
                                                        selectedStudentBean.setProfilePic(qrModel.getProfilePic());
                                                        selectedStudentBean.setProfileType(qrModel.getProfileType());
                                                        selectedStudentBean.setSchoolId(qrModel.getSchoolId());
                                                        StopDetailsBean details = new StopDetailsBean();
                                                        details.setRouteId("");
                                                        details.setRouteName("");
                                                        details.setStopId("");
                                                        details.setStopName("");
                                                        selectedStudentBean.setPickupDetails(details);
                                                        processPickUpInformation(selectedStudentBean);
                                                    }
                                                }else{
                                                    // With no cached list at all, the scan is handled as
                                                    // an unlisted student in the same way.
                                                    selectedStudentBean = new OnBoardAcademicStudentListResponse.ResultBean();
                                                    selectedStudentBean.setCardId(qrModel.getCardId());
                                                    selectedStudentBean.setId(qrModel.getId());
                                                    selectedStudentBean.setClassId(qrModel.getClassId());
                                                    selectedStudentBean.setGradeId(qrModel.getGradeId());
                                                    selectedStudentBean.setFirstName(qrModel.getFirstName());
                                                    selectedStudentBean.setLastName(qrModel.getLastName());
                                                    selectedStudentBean.setProfileId(qrModel.getProfileId());
                                                    selectedStudentBean.setProfilePic(qrModel.getProfilePic());
                                                    selectedStudentBean.setProfileType(qrModel.getProfileType());
                                                    selectedStudentBean.setSchoolId(qrModel.getSchoolId());
                                                    StopDetailsBean details = new StopDetailsBean();
                                                    details.setRouteId("");
                                                    details.setRouteName("");
                                                    details.setStopId("");
                                                    details.setStopName("");
                                                    selectedStudentBean.setPickupDetails(details);
                                                    processPickUpInformation(selectedStudentBean);
                                                }
                                            } else if (tripType != null && tripType.equalsIgnoreCase("DROPOFF")) {
                                                // Same lookup for a DROPOFF trip; the handling still
                                                // goes through processPickUpInformation because this
                                                // is pickup mode.
                                                if (allStudentsInfo != null && allStudentsInfo.getResult() != null) {
                                                    cardId = qrModel.getCardId();
                                                    for (OnBoardAcademicStudentListResponse.ResultBean studentData : allStudentsInfo.getResult()) {
                                                    if (cardId!=null && cardId.equals(studentData.getCardId())) {
                                                        selectedStudentBean=studentData;
                                                        processPickUpInformation(studentData);
                                                        break;
                                                    } else {
                                                        selectedStudentBean=null;
                                                    }
                                                    }
                                                    if (selectedStudentBean==null) {
                                                        selectedStudentBean = new OnBoardAcademicStudentListResponse.ResultBean();
                                                        selectedStudentBean.setCardId(qrModel.getCardId());
                                                        selectedStudentBean.setId(qrModel.getId());
                                                        selectedStudentBean.setClassId(qrModel.getClassId());
                                                        selectedStudentBean.setGradeId(qrModel.getGradeId());
                                                        selectedStudentBean.setFirstName(qrModel.getFirstName());
                                                        selectedStudentBean.setLastName(qrModel.getLastName());
                                                        selectedStudentBean.setProfileId(qrModel.getProfileId());
                                                        selectedStudentBean.setProfilePic(qrModel.getProfilePic());
                                                        selectedStudentBean.setProfileType(qrModel.getProfileType());
                                                        selectedStudentBean.setSchoolId(qrModel.getSchoolId());
                                                        StopDetailsBean details = new StopDetailsBean();
                                                        details.setRouteId("");
                                                        details.setRouteName("");
                                                        details.setStopId("");
                                                        details.setStopName("");
                                                        // Both sides get the same empty details. On
                                                        // non-PICKUP trips getProfileDialog and the confirm
                                                        // button read the dropoff side, while
                                                        // processPickUpInformation reads the pickup side.
                                                        selectedStudentBean.setDropoffDetails(details);
                                                        selectedStudentBean.setPickupDetails(details);
                                                        processPickUpInformation(selectedStudentBean);
                                                    }
                                                }else{
                                                    selectedStudentBean = new OnBoardAcademicStudentListResponse.ResultBean();
                                                    selectedStudentBean.setCardId(qrModel.getCardId());
                                                    selectedStudentBean.setId(qrModel.getId());
                                                    selectedStudentBean.setClassId(qrModel.getClassId());
                                                    selectedStudentBean.setGradeId(qrModel.getGradeId());
                                                    selectedStudentBean.setFirstName(qrModel.getFirstName());
                                                    selectedStudentBean.setLastName(qrModel.getLastName());
                                                    selectedStudentBean.setProfileId(qrModel.getProfileId());
                                                    selectedStudentBean.setProfilePic(qrModel.getProfilePic());
                                                    selectedStudentBean.setProfileType(qrModel.getProfileType());
                                                    selectedStudentBean.setSchoolId(qrModel.getSchoolId());
                                                    StopDetailsBean details = new StopDetailsBean();
                                                    details.setRouteId("");
                                                    details.setRouteName("");
                                                    details.setStopId("");
                                                    details.setStopName("");
                                                    selectedStudentBean.setDropoffDetails(details);
                                                    selectedStudentBean.setPickupDetails(details);
                                                    processPickUpInformation(selectedStudentBean);
                                                }
                                            }else{
                                                // A trip type that is neither PICKUP nor DROPOFF
                                                // rejects the scan with a failure sound and the
                                                // generic error.
                                                startFailurePlayer();
                                                getErrorDialog(getString(R.string.error), getString(R.string.unknown_error));
                                            }
                                        }else{
                                            // The payload could not be parsed, so the code is
                                            // rejected as not belonging to a student.
                                            startFailurePlayer();
                                            getErrorDialog(getString(R.string.invalid_qrcode), getString(R.string.invalid_student));
                                        }
                                        break;
                                    case DRIVER_DROP:
                                        try {
                                            Gson gson = new Gson();
                                            qrModel = gson.fromJson(QrCodeInfo, QrModel.class);
                                        } catch (Exception e) {
                                            qrModel = null;
                                            e.printStackTrace();
                                        }

                                        // Unlike pickup mode, drop mode requires a cached list.
                                        // Without one, the scan is reported as an invalid student.
                                        if (qrModel != null && allStudentsInfo != null && allStudentsInfo.getResult() != null) {
                                            if (tripType != null && tripType.equalsIgnoreCase("PICKUP")) {
                                                if(allStudentsInfo!=null && allStudentsInfo.getResult() !=null){
                                                    cardId = qrModel.getCardId();
                                                    for (OnBoardAcademicStudentListResponse.ResultBean studentData : allStudentsInfo.getResult()) {
                                                    if (cardId!=null && cardId.equals(studentData.getCardId())) {
                                                        selectedStudentBean=studentData;
                                                        processDropInformation(studentData);
                                                        break;
                                                    } else {
                                                        selectedStudentBean=null;
                                                    }
                                                    }
                                                    if (selectedStudentBean==null) {
                                                        selectedStudentBean = new OnBoardAcademicStudentListResponse.ResultBean();
                                                        selectedStudentBean.setCardId(qrModel.getCardId());
                                                        selectedStudentBean.setId(qrModel.getId());
                                                        selectedStudentBean.setClassId(qrModel.getClassId());
                                                        selectedStudentBean.setGradeId(qrModel.getGradeId());
                                                        selectedStudentBean.setFirstName(qrModel.getFirstName());
                                                        selectedStudentBean.setLastName(qrModel.getLastName());
                                                        selectedStudentBean.setProfileId(qrModel.getProfileId());
                                                        selectedStudentBean.setProfilePic(qrModel.getProfilePic());
                                                        selectedStudentBean.setProfileType(qrModel.getProfileType());
                                                        selectedStudentBean.setSchoolId(qrModel.getSchoolId());
                                                        StopDetailsBean details = new StopDetailsBean();
                                                        details.setRouteId("");
                                                        details.setRouteName("");
                                                        details.setStopId("");
                                                        details.setStopName("");
                                                        // Both sides are set. processDropInformation reads
                                                        // the dropoff stop id, and setDropOffValues reads
                                                        // the pickup stop id on PICKUP trips, so both find
                                                        // empty values.
                                                        selectedStudentBean.setPickupDetails(details);
                                                        selectedStudentBean.setDropoffDetails(details);
                                                        processDropInformation(selectedStudentBean);
                                                    }
                                                    }else{
                                                    selectedStudentBean = new OnBoardAcademicStudentListResponse.ResultBean();
                                                    selectedStudentBean.setCardId(qrModel.getCardId());
                                                    selectedStudentBean.setId(qrModel.getId());
                                                    selectedStudentBean.setClassId(qrModel.getClassId());
                                                    selectedStudentBean.setGradeId(qrModel.getGradeId());
                                                    selectedStudentBean.setFirstName(qrModel.getFirstName());
                                                    selectedStudentBean.setLastName(qrModel.getLastName());
                                                    selectedStudentBean.setProfileId(qrModel.getProfileId());
                                                    selectedStudentBean.setProfilePic(qrModel.getProfilePic());
                                                    selectedStudentBean.setProfileType(qrModel.getProfileType());
                                                    selectedStudentBean.setSchoolId(qrModel.getSchoolId());
                                                    StopDetailsBean details = new StopDetailsBean();
                                                    details.setRouteId("");
                                                    details.setRouteName("");
                                                    details.setStopId("");
                                                    details.setStopName("");
                                                    selectedStudentBean.setPickupDetails(details);
                                                    selectedStudentBean.setDropoffDetails(details);
                                                    processDropInformation(selectedStudentBean);
                                                }
                                            } else if (tripType != null && tripType.equalsIgnoreCase("DROPOFF")) {
                                                // Here an empty cached list counts the same as no
                                                // list, and the bean is built from the payload.
                                                if(allStudentsInfo!=null && allStudentsInfo.getResult() !=null && allStudentsInfo.getResult().size() >0){
                                                cardId = qrModel.getCardId();
                                                for (OnBoardAcademicStudentListResponse.ResultBean studentData : allStudentsInfo.getResult()) {
                                                    if (cardId!=null && cardId.equals(studentData.getCardId())) {
                                                        selectedStudentBean=studentData;
                                                        processDropInformation(studentData);
                                                        break;
                                                    } else {
                                                        selectedStudentBean=null;
                                                    }
                                                }
                                                if (selectedStudentBean==null) {
                                                    selectedStudentBean = new OnBoardAcademicStudentListResponse.ResultBean();
                                                    selectedStudentBean.setCardId(qrModel.getCardId());
                                                    selectedStudentBean.setId(qrModel.getId());
                                                    selectedStudentBean.setClassId(qrModel.getClassId());
                                                    selectedStudentBean.setGradeId(qrModel.getGradeId());
                                                    selectedStudentBean.setFirstName(qrModel.getFirstName());
                                                    selectedStudentBean.setLastName(qrModel.getLastName());
                                                    selectedStudentBean.setProfileId(qrModel.getProfileId());
                                                    selectedStudentBean.setProfilePic(qrModel.getProfilePic());
                                                    selectedStudentBean.setProfileType(qrModel.getProfileType());
                                                    selectedStudentBean.setSchoolId(qrModel.getSchoolId());
                                                    StopDetailsBean details = new StopDetailsBean();
                                                    details.setRouteId("");
                                                    details.setRouteName("");
                                                    details.setStopId("");
                                                    details.setStopName("");
                                                    // Only the dropoff side is set; on DROPOFF trips
                                                    // setDropOffValues and processDropInformation read
                                                    // only that side.
                                                    selectedStudentBean.setDropoffDetails(details);
                                                    processDropInformation(selectedStudentBean);
                                                }}else{
                                                   selectedStudentBean = new OnBoardAcademicStudentListResponse.ResultBean();
                                                   selectedStudentBean.setCardId(qrModel.getCardId());
                                                   selectedStudentBean.setId(qrModel.getId());
                                                   selectedStudentBean.setClassId(qrModel.getClassId());
                                                   selectedStudentBean.setGradeId(qrModel.getGradeId());
                                                   selectedStudentBean.setFirstName(qrModel.getFirstName());
                                                   selectedStudentBean.setLastName(qrModel.getLastName());
                                                   selectedStudentBean.setProfileId(qrModel.getProfileId());
                                                   selectedStudentBean.setProfilePic(qrModel.getProfilePic());
                                                   selectedStudentBean.setProfileType(qrModel.getProfileType());
                                                   selectedStudentBean.setSchoolId(qrModel.getSchoolId());
                                                   StopDetailsBean details = new StopDetailsBean();
                                                   details.setRouteId("");
                                                   details.setRouteName("");
                                                   details.setStopId("");
                                                   details.setStopName("");
                                                   selectedStudentBean.setDropoffDetails(details);
                                                   processDropInformation(selectedStudentBean);
                                                }
                                            }else{
                                                startFailurePlayer();
                                                getErrorDialog(getString(R.string.error), getString(R.string.unknown_error));
                                            }
                                        }else{
                                            startFailurePlayer();
                                            getErrorDialog(getString(R.string.invalid_qrcode), getString(R.string.invalid_student));
                                        }
                                        break;
                                }
                            }
                        }
                    }
                });
            }
        }).facing(QREader.BACK_CAM)
                .enableAutofocus(true)
                .height(mSurfaceView.getHeight())
                .width(mSurfaceView.getWidth())
                .build();

    }

    /**
     * Sets visibility and the header by mode, chooses where the grid's students come from, and
     * wires Cancel and Done. A PICKUP trip in any mode other than DRIVER_PICK_UP loads the
     * server's boarding records through getOnBoardedStudents. Every other combination builds the
     * grid from the cache through fillUpAdapter.
     */
    private void setValues() {
        if (from != null) {
            switch (from) {
                case SPLASH:
                    btnDone.setVisibility(View.GONE);
                    // In sign-in mode there is no Done button; the camera panel depends on
                    // isQrScan.
                    rlCamera.setVisibility(isQrScan?View.VISIBLE:View.GONE);
                    break;
                case DRIVER_PICK_UP:
                    rlCamera.setVisibility(View.GONE);
                    btnDone.setVisibility(View.VISIBLE);
                    System.out.println("COUNTER QR " + counter);
                    // Each driver-mode visit adds one, so a counter of 2 in the model shows 3
                    // here.
                    counter = counter + 1;
                    System.out.println("COUNTER QR INC " + counter);
                    break;
                case DRIVER_DROP:
                    rlCamera.setVisibility(View.GONE);
                    System.out.println("COUNTER QR " + counter);
                    counter = counter + 1;
                    System.out.println("COUNTER QR INC " + counter);
                    btnDone.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
        // Any mode other than DRIVER_PICK_UP, null included, gets the dropoff title.
        if(from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP))
            txtHeader.setText(getString(R.string.students_to_pickup));
        else
            txtHeader.setText(getString(R.string.students_to_dropoff));

      // Runs after the switch, so the camera panel ends up visible exactly when isQrScan is true,
      // whatever the mode set above.
      rlCamera.setVisibility(isQrScan?View.VISIBLE:View.GONE);
        if(tripType!=null && tripType.equalsIgnoreCase("PICKUP")){
            if(from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP)){
                new fillUpAdapter().execute();
            }else
                getOnBoardedStudents();
        }else if(tripType!=null && tripType.equalsIgnoreCase("DROPOFF")){
            if(from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP)){
                new fillUpAdapter().execute();
            }else
                new fillUpAdapter().execute();

        }else{
            new fillUpAdapter().execute();

        }

            // Finishes without setting a result, so the caller receives RESULT_CANCELED.
            btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With nothing selected, Done only returns RESULT_OK through setIntent. Otherwise it saves
        // the whole selection in one batch request, through the parent handover when the school
        // enables it.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter!=null && adapter.getSelectedStudents().size()!=0) {
                    // with handoff on in the school's driver modules, Done goes through the parent handover
                    if (resultBean != null && resultBean.getSchoolPermissions() != null && resultBean.getSchoolPermissions().getDriverModules() != null
                            && resultBean.getSchoolPermissions().getDriverModules().isHandoff()) {
                        // isPickUp is true only in DRIVER_PICK_UP mode, and only then are ages
                        // checked against the handoff limit.
                        IntializeHandOver(adapter.getSelectedStudents(), DRIVER_PICK_UP.equalsIgnoreCase(from));
                    } else
                    if (adapter != null && adapter.getSelectedStudents() != null && adapter.getSelectedStudents().size() > 0) {
                        // DROPOFF trip: every selected student goes into the batch, whichever the
                        // mode, and no stop assignment is sent.
                        if(tripType!=null && tripType.equalsIgnoreCase("DROPOFF")){
                            if(from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP)){
                                List<CardModel> cards = new ArrayList<>();
                                for (OnBoardAcademicStudentListResponse.ResultBean s : adapter.getSelectedStudents()) {
                                    CardModel model = new CardModel();
                                    // Card id and passenger id both carry the student id; null
                                    // names, types and pictures become empty strings.
                                    model.setCardId(s.getStudentId()==null?"":s.getStudentId());
                                    model.setPassengerId(s.getStudentId()==null?"":s.getStudentId());
                                    model.setFirstName(s.getFirstName()==null?"":s.getFirstName());
                                    model.setLastName(s.getLastName()==null?"":s.getLastName());
                                    model.setProfileType(s.getProfileType()==null?"":s.getProfileType());
                                    model.setProfilePic(s.getProfilePic()==null?"":s.getProfilePic());
                                    cards.add(model);
                                }
                                saveMultipleBoardingDetails(cards);
                            }else{
                                List<CardModel> cards = new ArrayList<>();
                                for (OnBoardAcademicStudentListResponse.ResultBean s : adapter.getSelectedStudents()) {
                                    CardModel model = new CardModel();
                                    model.setCardId(s.getStudentId()==null?"":s.getStudentId());
                                    model.setPassengerId(s.getStudentId()==null?"":s.getStudentId());
                                    model.setFirstName(s.getFirstName()==null?"":s.getFirstName());
                                    model.setLastName(s.getLastName()==null?"":s.getLastName());
                                    model.setProfileType(s.getProfileType()==null?"":s.getProfileType());
                                    model.setProfilePic(s.getProfilePic()==null?"":s.getProfilePic());
                                    cards.add(model);
                                }
                                saveMultipleBoardingDetails(cards);
                            }
                        }else{
                            List<CardModel> cards = new ArrayList<>();
                            List<AssignPassangerParams.PassengerListBean> assignedStudentStop=new ArrayList<>();
                            for (OnBoardAcademicStudentListResponse.ResultBean s : adapter.getSelectedStudents()) {

                               // On a PICKUP trip in pickup mode, students with no pickup details
                               // or an empty pickup stop id are also assigned to pickupStopId. A
                               // null stop id inside existing details is not assigned.
                               if(from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP) && tripType!=null && tripType.equalsIgnoreCase("PICKUP")){
                                   if(s.getPickupDetails() == null){
                                       AssignPassangerParams.PassengerListBean passengerListBean = new AssignPassangerParams.PassengerListBean();
                                       passengerListBean.setPassengerId(s.getStudentId());
                                       passengerListBean.setPassengerProfileType(s.getProfileType().toUpperCase());
                                       passengerListBean.setRouteId(routeEntity.getRouteId());
                                       passengerListBean.setRouteName(routeEntity.getRouteName());
                                       passengerListBean.setRouteType(routeEntity.getRouteType());
                                       passengerListBean.setStopId(pickupStopId);
                                       passengerListBean.setSchoolId(routeEntity.getSchoolId());
                                       assignedStudentStop.add(passengerListBean);
                                   }else{
                                       if(s.getPickupDetails().getStopId()!=null && s.getPickupDetails().getStopId().isEmpty()){
                                           AssignPassangerParams.PassengerListBean passengerListBean = new AssignPassangerParams.PassengerListBean();
                                           passengerListBean.setPassengerId(s.getStudentId());
                                           passengerListBean.setPassengerProfileType(s.getProfileType().toUpperCase());
                                           passengerListBean.setRouteId(routeEntity.getRouteId());
                                           passengerListBean.setRouteName(routeEntity.getRouteName());
                                           passengerListBean.setRouteType(routeEntity.getRouteType());
                                           passengerListBean.setStopId(pickupStopId);
                                           passengerListBean.setSchoolId(routeEntity.getSchoolId());
                                           assignedStudentStop.add(passengerListBean);
                                       }
                                   }
                               }
                                CardModel model = new CardModel();
                                model.setCardId(s.getStudentId()==null?"":s.getStudentId());
                                model.setPassengerId(s.getStudentId()==null?"":s.getStudentId());
                                model.setFirstName(s.getFirstName()==null?"":s.getFirstName());
                                model.setLastName(s.getLastName()==null?"":s.getLastName());
                                model.setProfileType(s.getProfileType()==null?"":s.getProfileType());
                                model.setProfilePic(s.getProfilePic()==null?"":s.getProfilePic());
                                cards.add(model);
                            }
                            // The assignment goes out only when some student needs a stop. It is
                            // not awaited; the batch save is sent right after it.
                            if(assignedStudentStop.size()>0){
                                assignMultipleStudentToStop(assignedStudentStop,cards);
                            }
                            saveMultipleBoardingDetails(cards);
                        }
                    }
                }else{
                    setIntent();
                }
            }
        });
    }

    /**
     * Sets each selected student's need-parent flag and then starts the per-student dialog chain
     * at index 0 with an empty list. In pickup mode a student is flagged when age ≤ handoff age
     * (10 unless the driver modules give another value); in drop mode the flags keep their earlier
     * values. Example: with limit 10, a student born 10 years before the current year is flagged
     * and one born 11 years before is not. An empty dob gives birth year 0, so the age equals the
     * current year number and the student is never flagged.
     */
    private void IntializeHandOver(List<OnBoardAcademicStudentListResponse.ResultBean> selectedStudent, boolean isPickUp) {

        if (isPickUp) {
            int handOffAge=10;
            if(resultBean!=null && resultBean.getSchoolPermissions()!=null && resultBean.getSchoolPermissions().getDriverModules()!=null){
                SchoolPermissionsBean.DrivermodulesBean drivermodules=resultBean.getSchoolPermissions().getDriverModules();
                if(drivermodules!=null)
                    handOffAge=drivermodules.getHandoffage();
            }

            for(OnBoardAcademicStudentListResponse.ResultBean student : selectedStudent){
                int birthYear;

                if(student.getDob()!=null && !student.getDob().isEmpty()) {
                    // Utility.getYearfromDate supplies the year as text; Integer.parseInt throws
                    // if that text is not a number.
                    birthYear = Integer.parseInt(Utility.getYearfromDate(student.getDob()));
                }else {
                   birthYear=0;
                }
                int age = DriverApp.getInstance().currentYear() - birthYear;
                if(age<=handOffAge){
                    student.setNeedParent(true);
                }else
                    student.setNeedParent(false);
            }

            IntializeStudentForMultipleBoardingWithHandOver(selectedStudent,new ArrayList<SaveMultipleBoardingWithHandoverParams.HandoverListBean>(), 0);

        } else {
            IntializeStudentForMultipleBoardingWithHandOver(selectedStudent,new ArrayList<SaveMultipleBoardingWithHandoverParams.HandoverListBean>(), 0);

        }
    }

    /**
     * Walks selectedStudent one index at a time. Each dialog button recurses with c + 1, so the
     * chain advances only on a click, and the next dialog appears after the previous one closes.
     * When c reaches the list size, it sends the stop assignments and the handover batch. Example:
     * three students with only the second flagged gives an entry for the first, a dialog for the
     * second, then an entry for the third, and 3 entries are sent (2 if Cancel was pressed).
     */
    private void IntializeStudentForMultipleBoardingWithHandOver(final List<OnBoardAcademicStudentListResponse.ResultBean> selectedStudent, final List<SaveMultipleBoardingWithHandoverParams.HandoverListBean> handOverList, final int c) {

            if (c != selectedStudent.size()) {
                    final OnBoardAcademicStudentListResponse.ResultBean student = selectedStudent.get(c);
                    if (student .isNeedParent()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeActivity.this);
                        // Inflated fresh for each flagged student, so no checkbox state carries
                        // over between students.
                        View view = getLayoutInflater().inflate(R.layout.profile_parent_info, null);

                        builder.setView(view);

                        builder.setCancelable(false);
                        ViewAnimator viewAnimator = view.findViewById(R.id.viewAnimator);
                        LinearLayout llFather = view.findViewById(R.id.llFather);
                        LinearLayout llMother = view.findViewById(R.id.llMother);
                        LinearLayout llGaurdian = view.findViewById(R.id.llGaurdian);
                        final SimpleDraweeView profile_pic = view.findViewById(R.id.student_profile_pic);
                        TextView txt_student_name = view.findViewById(R.id.txt_student_name);
                        SimpleDraweeView father_profile_pic = view.findViewById(R.id.father_profile_pic);
                        final CheckBox txt_father_name = view.findViewById(R.id.txt_father_name);
                        SimpleDraweeView mother_profile_pic = view.findViewById(R.id.mother_profile_pic);
                        final CheckBox txt_mother_name = view.findViewById(R.id.txt_mother_name);
                        SimpleDraweeView profile_guardian_pic = view.findViewById(R.id.profile_guardian_pic);
                        final CheckBox txt_guardina_name = view.findViewById(R.id.txt_guardina_name);

                        // The three checkboxes act as a radio group: checking one unchecks the
                        // other two, and unchecking changes nothing, so at most one is checked.
                        txt_father_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    txt_mother_name.setChecked(false);
                                    txt_guardina_name.setChecked(false);
                                }
                            }
                        });
                        txt_mother_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    txt_father_name.setChecked(false);
                                    txt_guardina_name.setChecked(false);
                                }
                            }
                        });
                        txt_guardina_name.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    txt_father_name.setChecked(false);
                                    txt_mother_name.setChecked(false);
                                }
                            }
                        });
                        txt_student_name.setText(student.getFirstName() + " " + student.getLastName());

                        if (student.getProfilePic() != null && !student.getProfilePic().isEmpty()) {
                            // Student pictures come from CHILD_PIC_URL and contact pictures from
                            // BASE_URL. Each request carries the AuthToken header, and Glide
                            // caches them on disk.
                            String image = AppApi.CHILD_PIC_URL + student.getProfilePic();
                            GlideUrl glideUrl = new GlideUrl(image, new LazyHeaders.Builder()
                                    .addHeader("AuthToken", DriverApp.getInstance().AuthToken())
                                    .build());

                            Glide.with(this).load(glideUrl)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(profile_pic);
                        } else {
                            Glide.with(this).load(R.drawable.no_image).into(profile_pic);
                        }


                        if (student.getPrimaryContactInfo() == null && student.getPrimaryContactInfo() == null) {
                            viewAnimator.setDisplayedChild(1);
                        }
                        // Only the primary contact is shown. Relation FATHER fills the father row,
                        // MOTHER the mother row, and any other relation the guardian row; the
                        // other rows keep their inflated content.
                        if (student.getPrimaryContactInfo() != null) {
                            if (student.getPrimaryContactInfo().getRelation().equalsIgnoreCase("FATHER")) {
                                if (student.getPrimaryContactInfo().getProfilePic() != null && !student.getPrimaryContactInfo().getProfilePic().isEmpty()) {
                                    String imagee = AppApi.BASE_URL + student.getPrimaryContactInfo().getProfilePic();
                                    GlideUrl glideUrl = new GlideUrl(imagee, new LazyHeaders.Builder()
                                            .addHeader("AuthToken", DriverApp.getInstance().AuthToken())
                                            .build());

                                    Glide.with(this).load(glideUrl)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(father_profile_pic);
                                } else {
                                    Glide.with(this).load(R.drawable.no_image).into(father_profile_pic);
                                }
                                txt_father_name.setText(student.getPrimaryContactInfo().getFirstName() + " " + student.getPrimaryContactInfo().getLastName());

                            } else if (student.getPrimaryContactInfo().getRelation().equalsIgnoreCase("MOTHER")) {
                                if (student.getPrimaryContactInfo().getProfilePic() != null && !student.getPrimaryContactInfo().getProfilePic().isEmpty()) {
                                    String imagee = AppApi.BASE_URL + student.getPrimaryContactInfo().getProfilePic();
                                    GlideUrl glideUrl = new GlideUrl(imagee, new LazyHeaders.Builder()
                                            .addHeader("AuthToken", DriverApp.getInstance().AuthToken())
                                            .build());

                                    Glide.with(this).load(glideUrl)
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(mother_profile_pic);
                                } else {
                                    Glide.with(this).load(R.drawable.no_image).into(mother_profile_pic);
                                }
                                txt_mother_name.setText(student.getPrimaryContactInfo().getFirstName() + " " + student.getPrimaryContactInfo().getLastName());
                            } else {
                                txt_guardina_name.setText(student.getPrimaryContactInfo().getFirstName() + " " + student.getPrimaryContactInfo().getLastName());
                            }
                        } else {
                            // With no contact, all three rows are hidden and OK adds an entry
                            // without parent names.
                            llFather.setVisibility(View.GONE);
                            llMother.setVisibility(View.GONE);
                            llGaurdian.setVisibility(View.GONE);
                        }
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When a contact exists, OK requires a checked box. Otherwise it
                                // shows a toast and returns without adding an entry or moving to
                                // the next student.
                                if (student.getPrimaryContactInfo() != null) {

                                    if (txt_father_name.isChecked() || txt_mother_name.isChecked() || txt_guardina_name.isChecked()) {

                                    }else {
                                        Toast.makeText(QRCodeActivity.this, getString(R.string.please_select_any_parent), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                SaveMultipleBoardingWithHandoverParams.HandoverListBean handoverListBean = new SaveMultipleBoardingWithHandoverParams.HandoverListBean();
                                handoverListBean.setCardId(student.getCardId());

                                // The parent fields always come from the primary contact,
                                // whichever box is checked; checking a box only decides whether
                                // they are filled in.
                                if(txt_father_name.isChecked() || txt_mother_name.isChecked() || txt_guardina_name.isChecked()){
                                    if(student.getPrimaryContactInfo()!=null){
                                        handoverListBean.setParentFirstName(student.getPrimaryContactInfo().getFirstName());
                                        handoverListBean.setParentLastName(student.getPrimaryContactInfo().getLastName());
                                        handoverListBean.setParentProfilePic(student.getPrimaryContactInfo().getProfilePic());
                                    }else{
                                        handoverListBean.setParentFirstName(null);
                                        handoverListBean.setParentLastName(null);
                                        handoverListBean.setParentProfilePic(null);
                                    }
                                }
                                handOverList.add(handoverListBean);

                                dialog.dismiss();
                                IntializeStudentForMultipleBoardingWithHandOver(selectedStudent,handOverList,c + 1);
                            }
                        });
                        // Cancel skips this student: no handover entry is added, and the chain
                        // moves on to the next index.
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                IntializeStudentForMultipleBoardingWithHandOver(selectedStudent,handOverList,c + 1);
                            }
                        });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        // A student who needs no parent gets an entry with empty parent fields,
                        // and the chain continues without waiting for input.
                        SaveMultipleBoardingWithHandoverParams.HandoverListBean handoverListBean = new SaveMultipleBoardingWithHandoverParams.HandoverListBean();
                        handoverListBean.setCardId(student.getCardId());
                        handoverListBean.setParentFirstName(null);
                        handoverListBean.setParentLastName(null);
                        handoverListBean.setParentProfilePic(null);
                        handOverList.add(handoverListBean);
                        IntializeStudentForMultipleBoardingWithHandOver(selectedStudent,handOverList,c + 1);
                    }
                        }else{

                for(SaveMultipleBoardingWithHandoverParams.HandoverListBean handover :handOverList){
                    Log.e("CARD ID",handover.getCardId()+" "+handover.getParentFirstName());
                }
                // Every selected student is assigned to pickupStopId on the current route here,
                // whether or not it already has a stop. The card models go along so a successful
                // response can update the cache.
                List<AssignPassangerParams.PassengerListBean> assignList=new ArrayList<>();
                List<CardModel> cardModels = new ArrayList<>();
                for(OnBoardAcademicStudentListResponse.ResultBean student :selectedStudent) {
                    AssignPassangerParams.PassengerListBean passengerListBean = new AssignPassangerParams.PassengerListBean();
                    passengerListBean.setPassengerId(student.getStudentId());
                    passengerListBean.setPassengerProfileType(student.getProfileType());
                    passengerListBean.setRouteId(routeEntity.getRouteId());
                    passengerListBean.setRouteName(routeEntity.getRouteName());
                    passengerListBean.setRouteType(routeEntity.getRouteType());
                    passengerListBean.setStopId(pickupStopId);
                    assignList.add(passengerListBean);

                    CardModel model = new CardModel();
                    model.setCardId(student.getStudentId()==null?"":student.getStudentId());
                    model.setPassengerId(student.getStudentId()==null?"":student.getStudentId());
                    model.setFirstName(student.getFirstName()==null?"":student.getFirstName());
                    model.setLastName(student.getLastName()==null?"":student.getLastName());
                    model.setProfileType(student.getProfileType()==null?"":student.getProfileType());
                    model.setProfilePic(student.getProfilePic()==null?"":student.getProfilePic());
                    cardModels.add(model);
                }
                if(assignList.size()>0){
                    assignMultipleStudentToStop(assignList,cardModels);
                }
                // Holds one entry per selected student, less any skipped with Cancel.
                saveMultipleBoardingDetailsWithHandOver(handOverList);
            }
    }

    /**
     * Starts the camera each time the screen returns and registers the connectivity receiver;
     * onPause undoes both, so the two stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();

        hasCameraPermission = RuntimePermissionUtil.checkPermissonGranted(this,cameraPerm);
        if(hasCameraPermission) {
            // built here when the permission was granted in the settings after onCreate
            if (qrEader == null)
                setupQREader();
            // initAndStart is given the surface view each time, so the reader is rebound after
            // onPause released it.
            qrEader.initAndStart(mSurfaceView);

            // Starts the camera only when initAndStart left it stopped.
            if (!qrEader.isCameraRunning()) {
                qrEader.start();
            }
        }
        // A new receiver object is created each time; onPause unregisters the one stored here.
        networkChangeListener = new NetworkChangeListener();
        IntentFilter intentFilter= new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeListener,intentFilter);
    }

    /**
     * Releases the camera only when the permission is held; the receiver is unregistered either
     * way.
     */
    @Override
    protected void onPause() {
        super.onPause();
        hasCameraPermission = RuntimePermissionUtil.checkPermissonGranted(this,cameraPerm);
        if(hasCameraPermission) {
            qrEader.releaseAndCleanup();
        }
        if (networkChangeListener!=null){
            unregisterReceiver(networkChangeListener);
        }
    }

    /**
     * Starts or stops decoding only when the camera is in the other state, so repeated calls from
     * several dismiss paths do nothing extra. A null reader is ignored.
     */
    private void enableDecoding(boolean b) {
        if (b) {
            if (qrEader != null && !qrEader.isCameraRunning()) {
                qrEader.start();
            }
        } else {
            if (qrEader != null && qrEader.isCameraRunning()) {
                qrEader.stop();
            }
        }
    }


    /**
     * Only the camera request code is handled. On grant it builds the reader if needed and starts
     * it; on denial it shows a toast, and the rest of the screen works without scanning.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA: {
                RuntimePermissionUtil.onRequestPermissionsResult(grantResults, new RPResultListener() {
                    @Override
                    public void onPermissionGranted() {
                        if(RuntimePermissionUtil.checkPermissonGranted(QRCodeActivity.this,cameraPerm)) {
                            hasCameraPermission = RuntimePermissionUtil.checkPermissonGranted(QRCodeActivity.this, cameraPerm);
                            if (hasCameraPermission) {
                                // the reader is only built in onCreate when the permission was already granted
                                if (qrEader == null)
                                    setupQREader();
                                qrEader.initAndStart(mSurfaceView);
                            }
                        }
                    }

                    @Override
                    public void onPermissionDenied() {
                        Toast.makeText(QRCodeActivity.this,
                                "Please grant camera permission to access additional functionality.",
                                Toast.LENGTH_SHORT).show();
                    }
                });

                break;

            }
        }
    }

    /**
     * Decides whether a scanned student may board. An empty route id means unassigned, and the
     * profile dialog opens directly. A route other than the current one is rejected as
     * route_not_assigned. On the current route, a student with a stop must pass the distance
     * check, and one without a stop goes straight to the dialog. A null route id is not treated as
     * unassigned; it reaches the route comparison.
     */
    private void processPickUpInformation(OnBoardAcademicStudentListResponse.ResultBean studentData) {
        if (studentData.getPickupDetails().getRouteId() != null && studentData.getPickupDetails().getRouteId().isEmpty()) {
            getProfileDialog();
        } else {
            if (routeEntity.getId().equals(studentData.getPickupDetails().getRouteId())) {
                if (studentData.getPickupDetails().getStopId() != null && !studentData.getPickupDetails().getStopId().isEmpty()) {
                    stopId = studentData.getPickupDetails().getStopId();
                    if (isValidStop()) {
                        getProfileDialog();
                    } else {
                        startFailurePlayer();
                        // Example: a stop 55.6 m away fails, and the dialog offers Allow. The
                        // "pickup" type makes Allow open the profile dialog.
                        getErrorDialogWithAllowedOption(getString(R.string.unauthorized_entry), getString(R.string.not_allowed_to_board, disInMeter), "pickup");
                    }
                } else {
                    getProfileDialog();
                }
            } else {
                startFailurePlayer();
                getErrorDialog(getString(R.string.invalid_qrcode), getString(R.string.route_not_assigned));
            }
        }
    }
    /**
     * Same checks on the dropoff details, ending in setDropOffValues. The "drop" type makes the
     * Allow button call setDropOffValues directly.
     */
    private void processDropInformation(OnBoardAcademicStudentListResponse.ResultBean studentData) {
        if (studentData.getDropoffDetails().getRouteId() != null && studentData.getDropoffDetails().getRouteId().isEmpty()) {
            setDropOffValues();
        } else {
            if (routeEntity.getId().equals(studentData.getDropoffDetails().getRouteId())) {
                if (studentData.getDropoffDetails().getStopId() != null && !studentData.getDropoffDetails().getStopId().isEmpty()) {
                    stopId = studentData.getDropoffDetails().getStopId();
                    if (isValidStop()) {
                        setDropOffValues();
                    } else {
                        startFailurePlayer();
                        getErrorDialogWithAllowedOption(getString(R.string.unauthorized_entry), getString(R.string.not_allowed_to_board, disInMeter), "drop");
                    }
                } else {
                    setDropOffValues();
                }
            } else {
                startFailurePlayer();
                getErrorDialog(getString(R.string.invalid_qrcode), getString(R.string.route_not_assigned));
            }
        }
    }

    /**
     * Only a student marked as picked up can be dropped, and a second drop is refused. The
     * on-board count is lowered by one with a floor of zero: 1 becomes 0, and 0 is skipped by the
     * guard.
     */
    private void setDropOffValues() {
        if (selectedStudentBean.isPickedUp()) {
            if (selectedStudentBean.isDroppedOff()) {
                startFailurePlayer();
                getErrorDialog(getString(R.string.alert), getString(R.string.student_already_deboard_successful));
            } else {
                startSuccessPlayer();
                getErrorDialog(getString(R.string.successful), getString(R.string.student_deboard_successful));
                // When the student came from the cache, selectedStudentBean is the cached object,
                // so this flag is already in the list that is saved below.
                selectedStudentBean.setDroppedOff(true);
                if (allStudentsInfo.getOnBoardStudentCount() != 0) {
                    allStudentsInfo.setOnBoardStudentCount(setNegativetoZero(allStudentsInfo.getOnBoardStudentCount(), 1));
                }

                if(allStudentsInfo!=null && allStudentsInfo.getResult()!=null && allStudentsInfo.getResult().size() >0) {
                    for (OnBoardAcademicStudentListResponse.ResultBean studentData : allStudentsInfo.getResult()) {
                        // Writes pickupStopId into the pickup details of the cached entry whose
                        // card id matches, compared case-insensitively.
                        if(pickupStopId!=null && selectedStudentBean!=null && selectedStudentBean.getCardId().equalsIgnoreCase(studentData.getCardId())){
                            studentData.getPickupDetails().setStopId(pickupStopId);
                        }
                    }
                }
                // The cache is saved before the request, so the local state changes even if the
                // save fails.
                DriverApp.getInstance().saveAllStudentInfo(allStudentsInfo);
                // Sends the cardId and stopId fields set while the scan was handled.
                saveBoardingDetails();
                // A student whose stop id on the trip's side is empty is also assigned to the
                // current stop, but only when pickupStopId is known.
                if(tripType!=null && tripType.equalsIgnoreCase("PICKUP")){
                if(pickupStopId!=null && selectedStudentBean!=null &&  selectedStudentBean.getPickupDetails().getStopId()!=null && selectedStudentBean.getPickupDetails().getStopId().isEmpty()){
                    assignStudentToStop();
                }}
                else if(tripType!=null && tripType.equalsIgnoreCase("DROPOFF")){
                    if(pickupStopId!=null && selectedStudentBean!=null &&  selectedStudentBean.getDropoffDetails().getStopId()!=null && selectedStudentBean.getDropoffDetails().getStopId().isEmpty()){
                        assignStudentToStop();
                    }
                }
            }
        } else {
            startFailurePlayer();
            getErrorDialog(getString(R.string.alert), getString(R.string.student_not_onboard_yet));
        }
    }

    /**
     * Plays the success sound unless one is already playing, in which case the call is ignored. On
     * completion the player is released and the field cleared, so the next call creates a fresh
     * one. MediaPlayer.create returns null when it cannot prepare the sound; the exception that
     * follows is caught and the field stays null.
     */
    private void startSuccessPlayer() {

        try {
            if (mediaPlayerSuccess == null) {
                mediaPlayerSuccess = MediaPlayer.create(this, R.raw.correct);
                mediaPlayerSuccess.start();
                mediaPlayerSuccess.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayerSuccess.stop();
                        mediaPlayerSuccess.reset();
                        mediaPlayerSuccess.release();
                        mediaPlayerSuccess = null;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Twin of startSuccessPlayer with its own field, so a failure sound can overlap a success
     * sound.
     */
    private void startFailurePlayer() {

        try {
            if (mediaPlayerFailure == null) {
                mediaPlayerFailure = MediaPlayer.create(this, R.raw.incorrect);
                mediaPlayerFailure.start();
                mediaPlayerFailure.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mediaPlayerFailure.stop();
                        mediaPlayerFailure.reset();
                        mediaPlayerFailure.release();
                        mediaPlayerFailure = null;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Builds the drop list of a PICKUP trip from the server's boarding records for this school
     * year, school, route and trip instead of from the cache. Animator child 2 is shown while the
     * request runs, child 0 when there are students to list, and child 1 when there are none or
     * the request fails.
     */
    private void getOnBoardedStudents() {
        Log.e("FIRST", "ONBOARD");
        mainViewAnimator.setDisplayedChild(2);

        apiStudentList = DriverApp.getInstance().getApi().getOnBoardedStudentsList(schoolYear, schoolId, routeEntity.getRouteId(), tripId);
        apiStudentList.enqueue(new Callback<SaveMultipleBoardingResponse>() {
            @Override
            public void onResponse(Call<SaveMultipleBoardingResponse> call, Response<SaveMultipleBoardingResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        if (response.body().isStatus()) {
                            if (response.body().getResult() != null && response.body().getResult().size() > 0) {
                                // The grid uses 4 columns and a new adapter for each response with
                                // records.
                                recyclerview.setLayoutManager(new GridLayoutManager(QRCodeActivity.this, 4));
                                adapter = new StudentToPickupListAdapter(QRCodeActivity.this);
                                recyclerview.setAdapter(adapter);
                                List<OnBoardAcademicStudentListResponse.ResultBean> studentInfo = new ArrayList<>();

                                List<SaveMultipleBoardingDetails> premainingList= new ArrayList<>();
                                List<SaveMultipleBoardingDetails> pdropList= new ArrayList<>();

                               // A record with a null status goes into neither list; any status
                               // other than EMBARK counts as a drop.
                               for(int i=0;i<response.body().getResult().size();i++){
                                   if(response.body().getResult().get(i).getOnboardStatus()!=null){
                                       if(response.body().getResult().get(i).getOnboardStatus().equalsIgnoreCase("EMBARK")){
                                           premainingList.add(response.body().getResult().get(i));
                                       }else{
                                           pdropList.add(response.body().getResult().get(i));
                                       }
                                   }
                               }

                               // keep one boarding entry per card id
                               Map<String, SaveMultipleBoardingDetails> entryByCardId = new HashMap<String, SaveMultipleBoardingDetails>();
                                // The last record for each card wins, and the HashMap's iteration
                                // order replaces the server's order in the grid.
                                for (SaveMultipleBoardingDetails details : premainingList)
                                {
                                    entryByCardId.put(details.getCardId() , details);

                                }
                                premainingList= new ArrayList<>(entryByCardId.values());

                                // drop students that have already disembarked
                                Iterator<SaveMultipleBoardingDetails> premamingListIterator = premainingList.iterator();
                                // Example: EMBARK records for A and B plus a DISEMBARK for A leave
                                // only B. Card ids are compared case-insensitively, and
                                // Iterator.remove avoids a ConcurrentModificationException.
                                while (premamingListIterator.hasNext()){
                                    String cardId = premamingListIterator.next().getCardId();
                                    for (SaveMultipleBoardingDetails dropped : pdropList){
                                        if(cardId.equalsIgnoreCase(dropped.getCardId())){
                                            premamingListIterator.remove();
                                            Log.e("Student_removed","Successfully");
                                            break;
                                        }
                                    }
                                }

                                if(premainingList.size()>0){
                                    for (SaveMultipleBoardingDetails r:premainingList){
                                        if(r.getOnboardStatus().equalsIgnoreCase("EMBARK")){
                                            OnBoardAcademicStudentListResponse.ResultBean student = new OnBoardAcademicStudentListResponse.ResultBean();
                                            student.setCardId(r.getCardId());
                                            student.setSchoolId(r.getSchoolId());
                                            student.setSchoolYear(r.getSchoolYear());
                                            student.setFirstName(r.getFirstName());
                                            student.setLastName(r.getLastName());
                                            // The passenger id becomes the student id, so the Done
                                            // path later sends it as both card id and passenger
                                            // id.
                                            student.setStudentId(r.getPassengerId());
                                            student.setProfileType(r.getProfileType().toUpperCase());
                                            student.setProfilePic(r.getProfilePic());
                                            StopDetailsBean stopdetails=new StopDetailsBean();
                                            stopdetails.setStopId(r.getStopId()==null?"":r.getStopId());
                                            stopdetails.setRouteId(r.getRouteId()==null?"":r.getRouteId());
                                            // The stop details go to the pickup or dropoff side
                                            // depending on the route type.
                                            if(routeEntity.getRouteType().equalsIgnoreCase("PICKUP")){
                                                student.setPickupDetails(stopdetails);
                                            } else{
                                                student.setDropoffDetails(stopdetails);
                                            }
                                            studentInfo.add(student);
                                        }
                                    }
                                }

                                if(studentInfo.size()>0) {
                                    adapter.addItems(studentInfo);
                                    mainViewAnimator.setDisplayedChild(0);
                                }else{
                                    mainViewAnimator.setDisplayedChild(1);
                                }
                            }

                        } else {
                            Toast.makeText(QRCodeActivity.this, getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                            mainViewAnimator.setDisplayedChild(1);
                        }
                    } else {
                        mainViewAnimator.setDisplayedChild(1);

                    }
                } catch (Exception e) {
                    Toast.makeText(QRCodeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    mainViewAnimator.setDisplayedChild(1);
                }

            }

            @Override
            public void onFailure(Call<SaveMultipleBoardingResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    mainViewAnimator.setDisplayedChild(1);
                    if (!isOnline(QRCodeActivity.this)) {
                        internetConnectionCheck();
                    } else
                        Toast.makeText(QRCodeActivity.this, getString(R.string.time_out), Toast.LENGTH_SHORT).show();
                }

            }


        });
    }

    /**
     * Shows the blocking retry dialog only when the device is offline.
     */
    private void internetConnectionCheck() {
        if (!isOnline(QRCodeActivity.this)) {
            showInternetDialog("No Internet Connection");
        }
    }

    /**
     * Full-screen dialog that cannot be cancelled. Retry closes it and refetches the boarding
     * records only once the device is online; pressed while offline it does nothing, so the dialog
     * stays up.
     */
    public void showInternetDialog(String connection) {

        final Dialog dialog = new Dialog(QRCodeActivity.this, android.R.style.Theme_Light);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.internet_check);

        Button btnRetry = dialog.findViewById(R.id.btn_retry);
        TextView text_connection = dialog.findViewById(R.id.text_connection);
        text_connection.setText(connection);

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline(QRCodeActivity.this)) {
                    dialog.dismiss();
                    getOnBoardedStudents();
                }
            }
        });
        dialog.show();
    }

    /**
     * True only when an active network exists and is connected; with no network
     * getActiveNetworkInfo returns null and this returns false.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    /**
     * Looks up cardId on the server; only in sign-in mode does a result lead anywhere. A teacher
     * profile stores the admin auth token and opens AdminActivity. A driver profile opens
     * DriverActivity with the token as an extra. A student or any other type shows the
     * unauthorized error, and scanning resumes after it closes.
     */
    private void getProfileData(boolean showProgress) {
        if(showProgress)
            showDialog(getString(R.string.please_wait));
        ProfileAppApi = DriverApp.getInstance().getApi().getProfile(cardId);
        ProfileAppApi.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        if (response.body().isStatus()) {
                             results = response.body().getResult();
                            if (results!= null) {
                                profileType = results.getProfileType();
                                if (from.equals(SPLASH)) {
                                    hideDialog();
                                    // A null profile type makes the string switch throw; the catch
                                    // below turns that into the generic error and a return to the
                                    // splash screen.
                                    switch (profileType) {
                                        case ADMIN:
                                            DriverApp.getInstance().saveAdminAuthToken(response.body().getAuthtoken());
                                            startActivity(new Intent(QRCodeActivity.this, AdminActivity.class).putExtra("card_id", cardId).putExtra("admin_object", results));
                                            overridePendingTransition(R.anim.enter, R.anim.leave);
                                            finish();
                                            break;

                                        case DRIVER:
                                            startActivity(new Intent(QRCodeActivity.this, DriverActivity.class).putExtra("card_id", cardId).putExtra("driver_object", results).putExtra("authtoken",response.body().getAuthtoken()));
                                            overridePendingTransition(R.anim.enter, R.anim.leave);
                                            finish();
                                            break;

                                        case STUDENT:
                                        default:
                                            startFailurePlayer();
                                            getErrorDialog(getString(R.string.invalid_qrcode), getString(R.string.unauthorized_entry));
                                            break;
                                    }
                                }
                            } else {
                                // A successful call with no result goes back to the splash screen
                                // in sign-in mode, and finishes the screen in other modes.
                                startFailurePlayer();
                                Toast.makeText(QRCodeActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                if (from != null) {
                                    if (from.equals(SPLASH)) {
                                        startSplashActivity();
                                    } else {
                                        finish();
                                    }
                                }
                            }
                        } else {
                            startFailurePlayer();
                            hideDialog();
                            Toast.makeText(QRCodeActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            if (from != null) {
                                if (from.equals(SPLASH)) {
                                    startSplashActivity();
                                } else {
                                    finish();
                                }
                            }
                        }
                    } else {
                        // HTTP error: APIError.parseError receives the same tag that
                        // onTokenUpdated checks, so a token refresh reruns this lookup without the
                        // progress dialog.
                        hideDialog();
                        APIError error = APIError.parseError(response,QRCodeActivity.this,"api_get_profile_in_qr");

                        Toast.makeText(QRCodeActivity.this, ""+error.message(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    startFailurePlayer();
                    hideDialog();
                    e.printStackTrace();
                    Toast.makeText(QRCodeActivity.this, getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                    if (from != null) {
                        if (from.equals(SPLASH)) {
                            startSplashActivity();
                        } else {
                            finish();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                isProfileApiCancelled = call.isCanceled();
                // A cancelled call gets no sound, toast or navigation.
                if (!call.isCanceled()) {
                    startFailurePlayer();
                    hideDialog();
                    if (!isOnline(QRCodeActivity.this)) {
                        Toast.makeText(QRCodeActivity.this, getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(QRCodeActivity.this, getString(R.string.time_out), Toast.LENGTH_SHORT).show();
                    }
                    if (from!=null) {
                        if (from.equals(SPLASH))
                            startSplashActivity();
                        else
                            finish();
                    }
                }
            }
        });
    }

    /**
     * Checks the distance to the last stop in the list only, because the loop acts only at index
     * size−1. An empty or null list returns false. The list is stopTripbeans when DriverApp
     * reports a resumed trip and stopbeans otherwise.
     */
    private boolean isValidDropPoint() {

        double dis = 0;
        if (!DriverApp.getInstance().isTripResumed()) {
            if (stopbeans == null) {
                return false;
            }
            for (int i = 0; i < stopbeans.size(); i++) {
                if (i == (stopbeans.size() - 1)) {

                    dis = CalculationByDistance(
                            new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)),
                            new LatLng(Double.parseDouble(stopbeans.get(i).getLatitude()), Double.parseDouble(stopbeans.get(i).getLongitude()))
                    );
                    Log.e("DISTANCE IN KM QR", dis + "");
                    Log.e("isValidDropPoint LAT", "" + stopbeans.get(i).getLatitude());
                    Log.e("isValidDropPoint LON", "" + stopbeans.get(i).getLongitude());
                    // "#.##" with US symbols always writes '.' as the decimal mark, so parseDouble
                    // can read the text back on any device locale. Example: 0.04237 km becomes
                    // 42.37 m.
                    String distance = (new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US))).format(dis * 1000);
                    disInMeter = Double.parseDouble(distance);
                    Log.e("DISTANCE IN METERS QR", disInMeter + "");
                    if (disInMeter < DISTANCE) {
                        return true;
                    } else return false;
                }
            }
        } else {
            if (stopTripbeans == null) {
                return false;
            }
            for (int i = 0; i < stopTripbeans.size(); i++) {
                if (i == (stopTripbeans.size() - 1)) {
                    dis = CalculationByDistance(
                            new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)),
                            new LatLng(Double.parseDouble(stopTripbeans.get(i).getLatitude()), Double.parseDouble(stopTripbeans.get(i).getLongitude()))
                    );
                    Log.e("DISTANCE IN KM QR", dis + "");
                    Log.e("LAST Res LAT IN QR", "" + stopTripbeans.get(i).getLatitude());
                    Log.e("LAST Res LON IN QR", "" + stopTripbeans.get(i).getLongitude());
                    String distance = (new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US))).format(dis * 1000);
                    disInMeter = Double.parseDouble(distance);
                    Log.e("DISTANCE IN METERS QR", disInMeter + "");
                    if (disInMeter < DISTANCE) {
                        return true;
                    } else return false;

                }
            }
        }
        return false;
    }

    /**
     * The first stop whose id equals stopId decides the result: true when it lies under DISTANCE
     * meters away. With no matching stop the method returns false and leaves disInMeter at its
     * previous value.
     */
    private boolean isValidStop() {

        double dis = 0;
        if (!DriverApp.getInstance().isTripResumed()) {
            if (stopbeans == null || stopId == null) {
                return false;
            }

            for (BustStopBean data : stopbeans) {
                if (stopId.equals(data.getStopId())) {
                    // Example: the bus 0.0005° of latitude from the stop, on the same longitude,
                    // is about 0.0556 km away, 55.6 m after rounding, so the check fails.
                    dis = CalculationByDistance(
                            new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)),
                            new LatLng(Double.parseDouble(data.getLatitude()), Double.parseDouble(data.getLongitude()))
                    );
                    Log.e("DISTANCE IN KM QR", dis + "");
                    String distance = (new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US))).format(dis * 1000);
                    disInMeter = Double.parseDouble(distance);
                    Log.e("DISTANCE IN METERS QR", disInMeter + "");
                    if (disInMeter < DISTANCE) {
                        return true;
                    } else return false;
                }
            }
        } else {
            if (stopTripbeans == null || stopId == null) {
                return false;
            }
            for (BustStopBean data : stopTripbeans) {
                if (stopId.equals(data.getStopId())) {
                    dis = CalculationByDistance(
                            new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)),
                            new LatLng(Double.parseDouble(data.getLatitude()), Double.parseDouble(data.getLongitude()))
                    );
                    Log.e("DISTANCE IN KM QR", dis + "");
                    String distance = (new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US))).format(dis * 1000);
                    disInMeter = Double.parseDouble(distance);
                    Log.e("DISTANCE IN METERS QR", disInMeter + "");
                    if (disInMeter < DISTANCE) {
                        return true;
                    } else return false;
                }
            }
        }
        return false;
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371 km, returned in kilometers. The
     * whole-number km and remainder values only feed the log line. Example: two points 0.0005° of
     * latitude apart give dLat ≈ 8.727e-6 rad, c ≈ 8.727e-6, and a result ≈ 0.0556 km.
     */
    public double CalculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        double km = valueResult / 1;
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", "" + valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);
        return Radius * c;
    }
    /**
     * Shows a cancelable message dialog and raises DriverApp's error-dialog flag. After 1500 ms
     * hideErrorDialog closes it and restarts decoding, which is how scanning resumes after a
     * rejected or completed scan.
     */
    private void getErrorDialog(String title, String error) {
        this.title = title;
        this.message = error;
        DriverApp.getInstance().setIsErrorDialogShowing(true);
        ErroralertDialog = new AlertDialog.Builder(QRCodeActivity.this).create();
        ErroralertDialog.setTitle(title);
        ErroralertDialog.setCancelable(true);
        ErroralertDialog.setMessage(error);
        ErroralertDialog.show();
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        hideErrorDialog();
                    }
                }, 1500);

    }

    /**
     * Offers to override a failed distance check. The positive slot carries the Disallow label and
     * resumes scanning. The negative slot carries Allow and continues as if the check had passed.
     * DriverApp's flag stays raised until one of the buttons is pressed.
     */
    private void getErrorDialogWithAllowedOption(String title, String error, final String type) {
        this.title = title;
        this.message = error;
        this.type = type;
        DriverApp.getInstance().setIsErrorDialogWithAllowShowing(true);

        ErroralertDialogWithAllowOption = new AlertDialog.Builder(QRCodeActivity.this).create();
        ErroralertDialogWithAllowOption.setTitle(title);
        ErroralertDialogWithAllowOption.setCancelable(true);
        ErroralertDialogWithAllowOption.setMessage(error);
        ErroralertDialogWithAllowOption.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.disallow), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DriverApp.getInstance().setIsErrorDialogWithAllowShowing(false);
                dialog.dismiss();
                enableDecoding(true);
            }
        });

        ErroralertDialogWithAllowOption.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.allow), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DriverApp.getInstance().setIsErrorDialogWithAllowShowing(false);
                dialog.dismiss();
                // "pickup" opens the profile dialog; any other type records the drop through
                // setDropOffValues.
                if (type.equals("pickup")) {
                    if (tripType != null) {
                        if (tripType.equalsIgnoreCase("PICKUP")) {

                        }
                    }
                    getProfileDialog();
                } else {

                    setDropOffValues();
                }

            }
        });
        // Colors are set in onShow because AlertDialog creates its buttons only when the dialog is
        // shown, and getButton returns null before that.
        ErroralertDialogWithAllowOption.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                ErroralertDialogWithAllowOption.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(QRCodeActivity.this, R.color.colorPrimaryDark));
                ErroralertDialogWithAllowOption.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(QRCodeActivity.this, R.color.colorPrimaryDark));
            }
        });
        ErroralertDialogWithAllowOption.show();
    }

    /**
     * Acts only while the dialog is still showing; it then clears the flag, dismisses the dialog
     * and restarts decoding.
     */
    private void hideErrorDialog() {
        if (ErroralertDialog != null && ErroralertDialog.isShowing()) {
            DriverApp.getInstance().setIsErrorDialogShowing(false);
            ErroralertDialog.dismiss();
            enableDecoding(true);

        }
    }

    /**
     * Passing 0 and 0 to overridePendingTransition turns off the transition animation for the swap
     * to the splash screen.
     */
    private void startSplashActivity() {
        startActivity(new Intent(QRCodeActivity.this, SplashActivity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Confirmation dialog for a pickup scan. The dismiss listener restarts decoding and clears
     * DriverApp's flag whichever way the dialog closes. On confirm, a student already picked up is
     * refused. Otherwise the student is marked picked up and then either registered through
     * setStudentListAndAssignStop (no stop yet on the trip's side, or no cache) or counted and
     * saved directly.
     */
    private void getProfileDialog() {
        DriverApp.getInstance().setIsProfileDialogShowing(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeActivity.this);
        View view = getLayoutInflater().inflate(R.layout.profile_dialog, null);

        builder.setView(view);

        builder.setCancelable(true);
        viewAnimator = view.findViewById(R.id.viewAnimator);

        SimpleDraweeView profilePic = view.findViewById(R.id.profile_pic);
        TextView txtname = view.findViewById(R.id.txt_name);
        TextView txtSchoolName = view.findViewById(R.id.txt_school_name);
        TextView txtRouteId = view.findViewById(R.id.txt_route_id);
        TextView txtGradeId = view.findViewById(R.id.txt_grade_id);
        Button btnDialogCancel = view.findViewById(R.id.btn_cancel);
        btnConfirm = view.findViewById(R.id.btn_confirm);

        viewAnimator.setDisplayedChild(1);

        if (selectedStudentBean.getProfilePic() != null && !selectedStudentBean.getProfilePic().isEmpty()) {
            String image = AppApi.CHILD_PIC_URL + selectedStudentBean.getProfilePic();
            GlideUrl glideUrl = new GlideUrl(image, new LazyHeaders.Builder()
                    .addHeader("AuthToken", DriverApp.getInstance().AuthToken())
                    .build());

            Glide.with(this).load(glideUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(profilePic);
        } else {
            Glide.with(this).load(R.drawable.no_image).into(profilePic);
        }
        txtname.setText(selectedStudentBean.getFirstName() + " " + selectedStudentBean.getLastName());
        txtSchoolName.setText(selectedStudentBean.getSchoolId());
        // Shows the pickup route on PICKUP trips and the dropoff route otherwise; an empty or null
        // route id shows not_assigned.
        if (tripType != null && tripType.equalsIgnoreCase("PICKUP")) {
            txtRouteId.setText((selectedStudentBean.getPickupDetails().getRouteId() != null && !selectedStudentBean.getPickupDetails().getRouteId().isEmpty()) ? selectedStudentBean.getPickupDetails().getRouteId() : getString(R.string.not_assigned));
        } else {
            txtRouteId.setText((selectedStudentBean.getDropoffDetails().getRouteId() != null && !selectedStudentBean.getDropoffDetails().getRouteId().isEmpty()) ? selectedStudentBean.getDropoffDetails().getRouteId() : getString(R.string.not_assigned));
        }
        txtGradeId.setText(selectedStudentBean.getGradeId());

        alertDialog = builder.create();
        alertDialog.show();
        // Attached after show() but still called on every later dismiss, including back press and
        // taps outside, since the dialog is cancelable.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                enableDecoding(true);
                DriverApp.getInstance().setIsProfileDialogShowing(false);

            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                DriverApp.getInstance().setIsProfileDialogShowing(false);
                if (selectedStudentBean.isPickedUp()) {
                    startFailurePlayer();
                    Toast.makeText(QRCodeActivity.this, getString(R.string.student_already_on_board_successfully), Toast.LENGTH_LONG).show();
                } else {
                    startSuccessPlayer();
                    Toast.makeText(QRCodeActivity.this, getString(R.string.student_on_board_successfully), Toast.LENGTH_LONG).show();
                    selectedStudentBean.setPickedUp(true);

                                            // Example for a student who already has a stop:
                                            // on-board count 4 and remaining count 2 become 5 and
                                            // 1, and a remaining count of 0 stays 0.
                                            if(tripType!=null && tripType.equalsIgnoreCase("PICKUP")){
                                                if(selectedStudentBean!=null &&  selectedStudentBean.getPickupDetails().getStopId()!=null && selectedStudentBean.getPickupDetails().getStopId().isEmpty()){
                                                    setStudentListAndAssignStop();
                                                }else
                                                {
                                                    if(allStudentsInfo!=null){
                                                        allStudentsInfo.setOnBoardStudentCount(allStudentsInfo.getOnBoardStudentCount() + 1);
                                                    if (allStudentsInfo.getRemainingStudentCount() != 0) {
                                                        allStudentsInfo.setRemainingStudentCount(setNegativetoZero(allStudentsInfo.getRemainingStudentCount(), 1));
                                                    }
                                                DriverApp.getInstance().saveAllStudentInfo(allStudentsInfo);
                                                    saveBoardingDetails();
                                                  } else {
                                                    setStudentListAndAssignStop();
                                                }
                                                }


                                            } else if(tripType!=null && tripType.equalsIgnoreCase("DROPOFF")){
                                                if(selectedStudentBean!=null &&  selectedStudentBean.getDropoffDetails().getStopId()!=null && selectedStudentBean.getDropoffDetails().getStopId().isEmpty()){
                                                    setStudentListAndAssignStop();
                                                }else
                                                {
                                                    if(allStudentsInfo!=null){
                                                        allStudentsInfo.setOnBoardStudentCount(allStudentsInfo.getOnBoardStudentCount() + 1);
                                                        if (allStudentsInfo.getRemainingStudentCount() != 0) {
                                                            allStudentsInfo.setRemainingStudentCount(setNegativetoZero(allStudentsInfo.getRemainingStudentCount(), 1));
                                                        }
                                                        DriverApp.getInstance().saveAllStudentInfo(allStudentsInfo);
                                                        saveBoardingDetails();
                                                    }else {
                                                        setStudentListAndAssignStop();
                                                    }
                                                }
                                            }
                }

                // Repeats the restart done by the dismiss listener; enableDecoding checks the
                // camera state, so the second call changes nothing.
                if(from.equals(DRIVER_PICK_UP)){
                    enableDecoding(true);
                }
            }
        });
        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                enableDecoding(true);
                DriverApp.getInstance().setIsProfileDialogShowing(false);
            }
        });
    }

    /**
     * Records a pickup for a student who needs a stop or has no cache entry. It saves the boarding
     * record, assigns the stop when the student's pickup stop id is empty, and then updates the
     * cache. A cached student gets pickupStopId written in; an unlisted one is appended with the
     * stop and route. The on-board count rises by one and the remaining count falls by one with a
     * floor of zero.
     */
    private void setStudentListAndAssignStop() {
        // a student built from a scanned card has only the card id set, while getCardId() reads the student id
        if (selectedStudentBean.getStudentId() == null) selectedStudentBean.setStudentId(qrModel.getCardId());
        // Taken from the bean so that saveBoardingDetails sends this student's card.
        cardId = selectedStudentBean.getCardId();
        saveBoardingDetails();
        if(pickupStopId!=null && selectedStudentBean!=null &&  selectedStudentBean.getPickupDetails().getStopId()!=null && selectedStudentBean.getPickupDetails().getStopId().isEmpty()){
            assignStudentToStop();
        }
        if (allStudentsInfo!=null && allStudentsInfo.getResult() !=null && allStudentsInfo.getResult().size() >0){
            boolean isContain=false;
            for (OnBoardAcademicStudentListResponse.ResultBean studentData : allStudentsInfo.getResult()) {
                if(selectedStudentBean!=null && selectedStudentBean.getCardId().equalsIgnoreCase(studentData.getCardId())){
                    studentData.getPickupDetails().setStopId(pickupStopId);
                    isContain=true;
                }
            }
            // Not in the cache: the student is appended, with pickupStopId and the current route
            // filled in when its pickup stop id is empty.
            if(!isContain){
                List<OnBoardAcademicStudentListResponse.ResultBean> students = allStudentsInfo.getResult();

                if(pickupStopId!=null && selectedStudentBean!=null &&  selectedStudentBean.getPickupDetails().getStopId()!=null && selectedStudentBean.getPickupDetails().getStopId().isEmpty()) {
                    selectedStudentBean.getPickupDetails().setStopId(pickupStopId);
                    selectedStudentBean.getPickupDetails().setRouteId(routeEntity.getRouteId());
                }

                students.add(selectedStudentBean);
                allStudentsInfo.setResult(students);
            }
            allStudentsInfo.setOnBoardStudentCount(allStudentsInfo.getOnBoardStudentCount() + 1);
            if (allStudentsInfo.getRemainingStudentCount() != 0) {
                allStudentsInfo.setRemainingStudentCount(setNegativetoZero(allStudentsInfo.getRemainingStudentCount(), 1));
            }
            DriverApp.getInstance().saveAllStudentInfo(allStudentsInfo);
        }else {
            // With no cache, a new response holding only this student is stored, and its on-board
            // count is one more than the new object's starting value.
            OnBoardAcademicStudentListResponse studentListResponse = new OnBoardAcademicStudentListResponse();
            ArrayList<OnBoardAcademicStudentListResponse.ResultBean> resultBeans=new ArrayList<>();

            if(pickupStopId!=null && selectedStudentBean!=null &&  selectedStudentBean.getPickupDetails().getStopId()!=null && selectedStudentBean.getPickupDetails().getStopId().isEmpty()) {
                selectedStudentBean.getPickupDetails().setStopId(pickupStopId);
                selectedStudentBean.getPickupDetails().setRouteId(routeEntity.getRouteId());
            }
            resultBeans.add(selectedStudentBean);
            studentListResponse.setResult(resultBeans);
            studentListResponse.setOnBoardStudentCount(studentListResponse.getOnBoardStudentCount() + 1);
            DriverApp.getInstance().saveAllStudentInfo(studentListResponse);
        }
    }

    /**
     * Assigns the selected student to pickupStopId on the current route. The response is not
     * inspected. On failure the passenger entry is appended to DriverApp's pending assignment
     * list.
     */
    private void assignStudentToStop() {
        final AssignPassangerParams params = new AssignPassangerParams();
        List<AssignPassangerParams.PassengerListBean> assignlist = new ArrayList<>();
        AssignPassangerParams.PassengerListBean assignPassengerList = new AssignPassangerParams.PassengerListBean();
        assignPassengerList.setPassengerId(selectedStudentBean.getStudentId());
        assignPassengerList.setPassengerProfileType(selectedStudentBean.getProfileType());
        assignPassengerList.setRouteId(routeEntity.getRouteId());
        assignPassengerList.setRouteName(routeEntity.getRouteName());
        assignPassengerList.setRouteType(routeEntity.getRouteType());
        assignPassengerList.setStopId(pickupStopId);
        assignlist.add(assignPassengerList);
        // params holds the same list that is sent, so the failure callback can queue exactly what
        // was attempted.
        params.setPassengerList(assignlist);

        assignPassangerApi = DriverApp.getInstance().getApi().assignPassanger(assignlist);
        assignPassangerApi.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                List<AssignPassangerParams.PassengerListBean> studentAssignmentDetails = DriverApp.getInstance().getStudentAssignmentDetails();

                if (studentAssignmentDetails != null && studentAssignmentDetails.size() > 0) {
                    studentAssignmentDetails.addAll(params.getPassengerList());
                } else {
                    studentAssignmentDetails = new ArrayList<>();
                    studentAssignmentDetails.addAll(params.getPassengerList());
                }
                DriverApp.getInstance().setStudentAssignmentDetails(studentAssignmentDetails);
            }
        });
    }

    /**
     * Batch form of assignStudentToStop. On a successful status it writes pickupStopId into the
     * cached entries whose card id matches one of the cards. On failure it queues the whole batch
     * in DriverApp.
     */
    private void assignMultipleStudentToStop(List<AssignPassangerParams.PassengerListBean> assignedStudentStop, final List<CardModel> cards) {
        final AssignPassangerParams params = new AssignPassangerParams();
        params.setPassengerList(assignedStudentStop);

        assignPassangerApi = DriverApp.getInstance().getApi().assignPassanger(assignedStudentStop);
        assignPassangerApi.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if(response.isSuccessful()){
                    if(response.body().isStatus()){
                        if(allStudentsInfo!=null && allStudentsInfo.getResult()!=null){
                            for (OnBoardAcademicStudentListResponse.ResultBean studentData : allStudentsInfo.getResult()) {
                                for(int i=0;i<cards.size();i++){
                                    // Card ids are compared case-insensitively, and every match
                                    // gets pickupStopId on its pickup side.
                                    if(cards.get(i).getCardId().equalsIgnoreCase(studentData.getCardId())){
                                        studentData.getPickupDetails().setStopId(pickupStopId);
                                    }
                                }
                            }
                            DriverApp.getInstance().saveAllStudentInfo(allStudentsInfo);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                List<AssignPassangerParams.PassengerListBean> studentAssignmentDetails = DriverApp.getInstance().getStudentAssignmentDetails();

                if (studentAssignmentDetails != null && studentAssignmentDetails.size() > 0) {
                    studentAssignmentDetails.addAll(params.getPassengerList());
                } else {
                    studentAssignmentDetails = new ArrayList<>();
                    studentAssignmentDetails.addAll(params.getPassengerList());
                }
                DriverApp.getInstance().setStudentAssignmentDetails(studentAssignmentDetails);
            }
        });
    }

    /**
     * Builds one boarding record from the current fields and posts it. The status is EMBARK in
     * pickup mode, DISEMBARK in drop mode, and left unset in any other mode. A successful response
     * changes nothing further.
     */
    private void saveBoardingDetails() {
        final SaveMultipleBoardingDetails boardingDetails = new SaveMultipleBoardingDetails();
        boardingDetails.setBoardingDate(DriverApp.getInstance().currentDate());
        boardingDetails.setCardId(cardId);
        boardingDetails.setDriverId(driverId);
        boardingDetails.setLatitude(latitude);
        boardingDetails.setLongitude(longitude);
        if (from.equals(DRIVER_PICK_UP)) {
            boardingDetails.setOnboardStatus("EMBARK");
        } else if (from.equals(DRIVER_DROP))
            boardingDetails.setOnboardStatus("DISEMBARK");
        boardingDetails.setRouteId(routeEntity.getRouteId());
        boardingDetails.setBoardingTime(Utility.getCurrentDate());
        boardingDetails.setTripId(tripId);
        boardingDetails.setStopId(stopId);
        SaveBoardingApi = DriverApp.getInstance().getApi().saveBoardinDeatails(boardingDetails);

        SaveBoardingApi.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // a save the server answers with an error status is kept for the sync, as a failed one is
                if (!response.isSuccessful())
                    onFailure(call, new HttpException(response));
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                isSaveBoardingApiCancelled = call.isCanceled();
                ArrayList<SaveMultipleBoardingDetails> studentBoardingDetails = DriverApp.getInstance().getStudentBoardingDetails();

                // The pending list is appended in place when it already has entries, or started
                // fresh, and then stored back in DriverApp.
                if (studentBoardingDetails != null && studentBoardingDetails.size() > 0) {
                    studentBoardingDetails.add(boardingDetails);
                } else {
                    studentBoardingDetails = new ArrayList<>();
                    studentBoardingDetails.add(boardingDetails);
                }
                for (SaveMultipleBoardingDetails as : studentBoardingDetails) {
                    Log.e("CardId", "" + as.getCardId());
                }
                DriverApp.getInstance().setStudentBoardingDetails(studentBoardingDetails);
            }
        });
    }

    /**
     * Sends the handover list as one request, with IN for pickup mode and OUT otherwise, along
     * with the stop, route, trip, position and a UTC scan time. On success the cached counts move
     * by the number of students the server reports. On failure they move by the number of students
     * not already flagged, and the request is queued. The screen returns its result in every case
     * except a success response whose status is false.
     */
    private void saveMultipleBoardingDetailsWithHandOver(final List<SaveMultipleBoardingWithHandoverParams.HandoverListBean> list) {

        if(from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP))
            showDialog(getString(R.string.pickingup_all_students_message));
        else
            showDialog(getString(R.string.dropping_all_students_message));


            final SaveMultipleBoardingWithHandoverParams params=new SaveMultipleBoardingWithHandoverParams();

            params.setBoardingDate(DriverApp.getInstance().currentDate());
            params.setHandoverList(list);
            params.setDriverId(driverId);
            params.setLatitude(latitude);
            params.setLongitude(longitude);
            params.setStopId(pickupStopId);
        if (from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP)) {
            params.setOnboard("IN");
        }else{
            params.setOnboard("OUT");
        }
            params.setRouteId(routeEntity.getRouteId());
        params.setScanTime(DriverApp.getInstance().UTCDatenTime());
            params.setTripId(tripId);

        SaveMultipleBoardingApi = DriverApp.getInstance().getApi().saveMultipleBoardingDetailsWithHandOver(params);

        SaveMultipleBoardingApi.enqueue(new Callback<SaveMultipleBoardingDetailsResponse>() {
            @Override
            public void onResponse(Call<SaveMultipleBoardingDetailsResponse> call, Response<SaveMultipleBoardingDetailsResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        if (response.body().isStatus()) {
                            // Example in pickup mode: on-board 5, remaining 3 and a server result
                            // of 4 give 9 and 0, and each listed card is flagged as picked up.
                            if (list!=null && list.size()>0) {
                                List<String> listCard= new ArrayList<>();

                                for(SaveMultipleBoardingWithHandoverParams.HandoverListBean bean: list){
                                    listCard.add(bean.getCardId());
                                }

                                if (allStudentsInfo != null) {

                                    if (from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP)) {
                                        allStudentsInfo.setOnBoardStudentCount(allStudentsInfo.getOnBoardStudentCount() + response.body().getResult());
                                        if (allStudentsInfo.getRemainingStudentCount() != 0) {
                                            allStudentsInfo.setRemainingStudentCount(setNegativetoZero(allStudentsInfo.getRemainingStudentCount(), response.body().getResult()));
                                        }
                                        for(int i=0;i<allStudentsInfo.getResult().size();i++){
                                            if(listCard.contains(allStudentsInfo.getResult().get(i).getCardId())){
                                                allStudentsInfo.getResult().get(i).setPickedUp(true);
                                            }
                                        }
                                       Toast.makeText(QRCodeActivity.this, response.body().getResult() + " " + getString(R.string.student_already_on_board_successfully), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Drop mode lowers only the on-board count; the remaining
                                        // count is left as it is.
                                        if (allStudentsInfo.getOnBoardStudentCount() != 0) {
                                            allStudentsInfo.setOnBoardStudentCount(setNegativetoZero(allStudentsInfo.getOnBoardStudentCount() , response.body().getResult()));
                                        }
                                        for(int i=0;i<allStudentsInfo.getResult().size();i++){
                                            if(listCard.contains(allStudentsInfo.getResult().get(i).getCardId())){
                                                allStudentsInfo.getResult().get(i).setDroppedOff(true);
                                            }
                                        }
                                        Toast.makeText(QRCodeActivity.this,response.body().getResult() + " "  + getString(R.string.student_already_deboard_successful), Toast.LENGTH_SHORT).show();
                                    }
                                    DriverApp.getInstance().saveAllStudentInfo(allStudentsInfo);
                                    hideDialog();
                                    setIntent();
                                }
                            }else {
                                hideDialog();
                                setIntent();
                            }
                        }else {
                            // A false status only hides the progress dialog, and the screen stays
                            // open.
                            hideDialog();
                        }
                    } else {
                        // an error status is kept for the sync, as a failed save is
                        onFailure(call, new HttpException(response));
                    }
                } catch (Exception e) {
                    // Any exception while reading the response still closes the screen with
                    // RESULT_OK.
                    e.printStackTrace();
                    hideDialog();
                    setIntent();
                }
            }

            @Override
            public void onFailure(Call<SaveMultipleBoardingDetailsResponse> call, Throwable t) {
                // Offline accounting counts only students not already flagged. Example: three
                // cards, one of them already picked up, give count 2, and the on-board count rises
                // by 2.
                if (allStudentsInfo!=null){
                    if(list!=null && list.size()>0){

                        List<String> listCard= new ArrayList<>();
                        for(SaveMultipleBoardingWithHandoverParams.HandoverListBean bean: list){
                            listCard.add(bean.getCardId());
                        }

                        if (from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP)) {
                            int count=0;
                            for(int i=0;i<allStudentsInfo.getResult().size();i++){
                                if(listCard.contains(allStudentsInfo.getResult().get(i).getCardId())){
                                    if(allStudentsInfo.getResult().get(i).isPickedUp()){
                                        Toast.makeText(QRCodeActivity.this, allStudentsInfo.getResult().get(i).getFirstName() + " " + allStudentsInfo.getResult().get(i).getLastName() +" "+ getString(R.string.already_on_board), Toast.LENGTH_SHORT).show();
                                    }else {
                                        count = count + 1;
                                        allStudentsInfo.getResult().get(i).setPickedUp(true);
                                    }
                                }
                            }

                            allStudentsInfo.setOnBoardStudentCount(allStudentsInfo.getOnBoardStudentCount() + count);
                            if (allStudentsInfo.getRemainingStudentCount() != 0) {
                                allStudentsInfo.setRemainingStudentCount(setNegativetoZero(allStudentsInfo.getRemainingStudentCount(), count));
                            }

                            if(count!=0){
                                Toast.makeText(QRCodeActivity.this, listCard.size() + " " + getString(R.string.student_already_on_board_successfully), Toast.LENGTH_SHORT).show();
                            }
                        } else {

                            int count=0;
                            for(int i=0;i<allStudentsInfo.getResult().size();i++){
                                if(listCard.contains(allStudentsInfo.getResult().get(i).getCardId())){
                                    if(allStudentsInfo.getResult().get(i).isDroppedOff()){
                                        Toast.makeText(QRCodeActivity.this, allStudentsInfo.getResult().get(i).getFirstName() + " " + allStudentsInfo.getResult().get(i).getLastName() +" "+ getString(R.string.already_on_board), Toast.LENGTH_SHORT).show();
                                    }else {
                                        count = count + 1;
                                        allStudentsInfo.getResult().get(i).setDroppedOff(true);
                                    }
                                }
                            }
                            if (allStudentsInfo.getOnBoardStudentCount() != 0) {
                                allStudentsInfo.setOnBoardStudentCount(setNegativetoZero(allStudentsInfo.getOnBoardStudentCount() , count));
                            }
                            if(count!=0){
                                Toast.makeText(QRCodeActivity.this, listCard.size() + " " + getString(R.string.student_already_on_board_successfully), Toast.LENGTH_SHORT).show();
                            }
                        }
                        DriverApp.getInstance().saveAllStudentInfo(allStudentsInfo);
                    }
                }

                // The whole request is appended to DriverApp's pending handover list, which is
                // then stored back.
                ArrayList<SaveMultipleBoardingWithHandoverParams> studentBoardingDetails = DriverApp.getInstance().getMultipleStudentBoardingDetailsWithHandOver();

                if (studentBoardingDetails != null && studentBoardingDetails.size() > 0) {
                    studentBoardingDetails.add(params);
                } else {
                    studentBoardingDetails = new ArrayList<>();
                    studentBoardingDetails.add(params);
                }
                for (SaveMultipleBoardingWithHandoverParams as : studentBoardingDetails) {
                    Log.e("CardId", "" + as.getHandoverList().toString());
                }
                DriverApp.getInstance().setMultipleStudentBoardingDetailsWithHandOver(studentBoardingDetails);

                hideDialog();
                setIntent();
            }
        });
    }

    /**
     * Builds one boarding record per card and sends them all in one request. School and school
     * year come from the stored credential, the profile type is always "STUDENT", and the date
     * uses the short format. Success and failure update the cached counts and flags as the
     * handover save does.
     */
    private void saveMultipleBoardingDetails(final List<CardModel> cards) {

        if(from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP))
            showDialog(getString(R.string.pickingup_all_students_message));
        else
            showDialog(getString(R.string.dropping_all_students_message));

        final List<SaveMultipleBoardingDetails> boardingDetailsList = new ArrayList<>();

        for (int i=0;i<cards.size();i++) {
        final SaveMultipleBoardingDetails boardingDetails = new SaveMultipleBoardingDetails();
        boardingDetails.setBoardingDate(Utility.getshortCurrentDate());
        boardingDetails.setCardId(cards.get(i).getCardId());
        boardingDetails.setDriverId(driverId);
        boardingDetails.setLatitude(latitude);
        boardingDetails.setLongitude(longitude);
        // Without a known stop the stop id carries the position text, e.g. latitude 45.1 and
        // longitude -75.2 give "45.1,-75.2".
        if(pickupStopId==null)
        boardingDetails.setStopId(latitude+","+longitude);
        else
        boardingDetails.setStopId(pickupStopId);

        if (from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP)) {
            boardingDetails.setOnboardStatus("EMBARK");
        } else {
            boardingDetails.setOnboardStatus("DISEMBARK");
        }
            // The route id is set only when a route is known.
            if (routeEntity != null)
            boardingDetails.setRouteId(routeEntity.getRouteId());

        boardingDetails.setBoardingTime(Utility.getCurrentDate());
        boardingDetails.setTripId(tripId);

        boardingDetails.setSchoolId(DriverApp.getInstance().getCredential().getResult().getSchoolId());
        boardingDetails.setSchoolYear(DriverApp.getInstance().getCredential().getResult().getSchoolYear());
        boardingDetails.setFirstName(cards.get(i).getFirstName());
        boardingDetails.setLastName(cards.get(i).getLastName());
        boardingDetails.setProfilePic(cards.get(i).getProfilePic());
        boardingDetails.setPassengerId(cards.get(i).getPassengerId());
        boardingDetails.setProfileType(STUDENT.toUpperCase());

        boardingDetailsList.add(boardingDetails);
    }
        SaveMultipleBoardingApi = DriverApp.getInstance().getApi().saveMultipleBoardingDetails(boardingDetailsList);

        SaveMultipleBoardingApi.enqueue(new Callback<SaveMultipleBoardingDetailsResponse>() {
        @Override
        public void onResponse(Call<SaveMultipleBoardingDetailsResponse> call, Response<SaveMultipleBoardingDetailsResponse> response) {
            Log.e("QRCODE_BOARDING","QRCODE_BOARDING");
            try{
        if (response.isSuccessful()) {
        if (response.body().isStatus()) {
            if (cards != null && cards.size()>0) {

        if (allStudentsInfo != null) {

                if (from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP)) {
        // Counts move by the server's reported number, not by cards.size(); a zero result leaves
        // the counts unchanged while the flags are still set.
        allStudentsInfo.setOnBoardStudentCount(allStudentsInfo.getOnBoardStudentCount() + response.body().getResult());
        if (allStudentsInfo.getRemainingStudentCount() != 0) {
        allStudentsInfo.setRemainingStudentCount(setNegativetoZero(allStudentsInfo.getRemainingStudentCount(), response.body().getResult()));
        }
        for(int i=0;i<allStudentsInfo.getResult().size();i++){
        for(int j=0;j<cards.size();j++){
            if(cards.get(j).getCardId().equalsIgnoreCase(allStudentsInfo.getResult().get(i).getCardId())){
                allStudentsInfo.getResult().get(i).setPickedUp(true);
            }
        }
        }
        Toast.makeText(QRCodeActivity.this, response.body().getResult() + " " + getString(R.string.student_already_on_board_successfully), Toast.LENGTH_SHORT).show();
        }else {
        if (allStudentsInfo.getOnBoardStudentCount() != 0) {
        allStudentsInfo.setOnBoardStudentCount(setNegativetoZero(allStudentsInfo.getOnBoardStudentCount() , response.body().getResult()));
        }

                for(int i=0;i<allStudentsInfo.getResult().size();i++){
                        for(int j=0;j<cards.size();j++){
                        if(cards.get(j).getCardId().equalsIgnoreCase(allStudentsInfo.getResult().get(i).getCardId())){
                allStudentsInfo.getResult().get(i).setDroppedOff(true);
                }
                }
                }

        Toast.makeText(QRCodeActivity.this, response.body().getResult() + " " + getString(R.string.student_already_deboard_successful), Toast.LENGTH_SHORT).show();
        }
        DriverApp.getInstance().saveAllStudentInfo(allStudentsInfo);
        hideDialog();
        setIntent();
        }
        }else {
        hideDialog();
        setIntent();
        }
        }
        } else {
            // an error status is kept for the sync, as a failed save is
            onFailure(call, new HttpException(response));
        }
        } catch (Exception e) {
        e.printStackTrace();
        hideDialog();
                    setIntent();
        }
        }

        @Override
        public void onFailure(Call<SaveMultipleBoardingDetailsResponse> call, Throwable t) {
            // Offline accounting: only students not already flagged are counted, so cards that are
            // already on board do not raise the count twice.
            if (allStudentsInfo!=null){
                if(cards!=null && cards.size()>0) {

                    if(from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP)){
                        int count = 0;
                        for (int i = 0; i < allStudentsInfo.getResult().size(); i++) {
                            for (int j = 0; j < cards.size(); j++) {
                                if (cards.get(j).getCardId().equalsIgnoreCase(allStudentsInfo.getResult().get(i).getCardId())) {
                                    if (allStudentsInfo.getResult().get(i).isPickedUp()) {
                                        Toast.makeText(QRCodeActivity.this, allStudentsInfo.getResult().get(i).getFirstName() + " " + allStudentsInfo.getResult().get(i).getLastName() + " " + getString(R.string.already_on_board), Toast.LENGTH_SHORT).show();
                                    } else {
                                        count = count + 1;
                                        allStudentsInfo.getResult().get(i).setPickedUp(true);
                                    }
                                }
                            }
                        }

                        allStudentsInfo.setOnBoardStudentCount(allStudentsInfo.getOnBoardStudentCount() + count);
                        if (allStudentsInfo.getRemainingStudentCount() != 0) {
                            allStudentsInfo.setRemainingStudentCount(setNegativetoZero(allStudentsInfo.getRemainingStudentCount(), count));
                        }

                        if (count != 0) {
                            Toast.makeText(QRCodeActivity.this, cards.size() + " " + getString(R.string.student_already_on_board_successfully), Toast.LENGTH_SHORT).show();
                        }

                    }else{

                        int count = 0;
                        for (int i = 0; i < allStudentsInfo.getResult().size(); i++) {
                            for (int j = 0; j < cards.size(); j++) {
                                if (cards.get(j).getCardId().equalsIgnoreCase(allStudentsInfo.getResult().get(i).getCardId())) {
                                    if (allStudentsInfo.getResult().get(i).isDroppedOff()) {
                                        Toast.makeText(QRCodeActivity.this, allStudentsInfo.getResult().get(i).getFirstName() + " " + allStudentsInfo.getResult().get(i).getLastName() + " " + getString(R.string.already_on_board), Toast.LENGTH_SHORT).show();
                                    } else {
                                        count = count + 1;
                                        allStudentsInfo.getResult().get(i).setDroppedOff(true);
                                    }
                                }
                            }
                        }
                        if (allStudentsInfo.getOnBoardStudentCount() != 0) {
                            allStudentsInfo.setOnBoardStudentCount(setNegativetoZero(allStudentsInfo.getOnBoardStudentCount() , count));
                        }
                        if (count != 0) {
                            Toast.makeText(QRCodeActivity.this, cards.size() + " " + getString(R.string.student_already_on_board_successfully), Toast.LENGTH_SHORT).show();
                        }

                    }
                    DriverApp.getInstance().saveAllStudentInfo(allStudentsInfo);
                }
            }

            List<SaveMultipleBoardingDetails> studentBoardingDetails = DriverApp.getInstance().getMultipleStudentBoardingDetails();

            if (studentBoardingDetails != null && studentBoardingDetails.size() > 0) {
                // Merges the stored queue with this batch and refills the same list object before
                // storing it back. Example: queued [A EMBARK, B EMBARK] plus [A EMBARK, A
                // DISEMBARK] gives [A EMBARK (new), B EMBARK, A DISEMBARK].
                List<SaveMultipleBoardingDetails> temp =new ArrayList<>(studentBoardingDetails);
                temp.addAll(boardingDetailsList);
                studentBoardingDetails.clear();
                if(temp.size()>0){
                    // keep the latest pending entry per card id and status, in the order queued, so an embark goes before its disembark
                    Map<String,SaveMultipleBoardingDetails> map=new LinkedHashMap<>();
                    for(int i=0;i<temp.size();i++){
                        map.put(temp.get(i).getCardId()+temp.get(i).getOnboardStatus(),temp.get(i));
                    }
                    studentBoardingDetails.addAll(map.values());
                }
            } else {
                // First failure: the queue starts as a copy of this batch.
                studentBoardingDetails = new ArrayList<>(boardingDetailsList);
            }
            for (SaveMultipleBoardingDetails as : studentBoardingDetails) {
                Log.e("****CardId****", "" + as.getCardId());
            }
            DriverApp.getInstance().setMultipleStudentBoardingDetails(studentBoardingDetails);
            hideDialog();
            setIntent();
        }
        });

    }
    /**
     * Returns RESULT_OK and closes the screen. isNewStopAdded is true only in pickup mode on a
     * DROPOFF trip with a known pickupStopId, and false in every other case.
     */
    private void setIntent() {
        Intent intent = new Intent();
        if (from!=null && from.equalsIgnoreCase(DRIVER_PICK_UP) && tripType!=null && tripType.equalsIgnoreCase("DROPOFF")) {
            intent.putExtra("isNewStopAdded",pickupStopId!=null );
        }else{
            intent.putExtra("isNewStopAdded",false );
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * super is never called, so outside sign-in mode the back key neither closes nor navigates;
     * Cancel and Done are the ways out.
     */
    @Override
    public void onBackPressed() {
        if (from != null) {
            if (from.equals(SPLASH)) {
                startActivity(new Intent(this, SplashActivity.class));
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
            }
        }
    }



    /**
     * Creates a new dialog that cannot be cancelled on each call and replaces the field with it.
     */
    private void showDialog(String message) {
        progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Chooses the toast from the cause: a socket timeout gives time_out, an IllegalStateException
     * gives server_error, and anything else gives noInternet.
     */
    private void ToastError(Throwable t) {
        if ( t.getCause() instanceof SocketTimeoutException) {
            Toast.makeText(QRCodeActivity.this, getString(R.string.time_out), Toast.LENGTH_SHORT).show();

        } else if ( t.getCause() instanceof IllegalStateException)
            Toast.makeText(QRCodeActivity.this,getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        else Toast.makeText(QRCodeActivity.this, getString(R.string.noInternet), Toast.LENGTH_SHORT).show();

    }
    /**
     * Dismisses each dialog that is still showing before the window goes away and cancels the
     * timer, all before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if(progressDialog!=null) {
            hideDialog();
        }
        if(ErroralertDialog!=null && ErroralertDialog.isShowing()) {
            ErroralertDialog.dismiss();
        }
        if(ErroralertDialogWithAllowOption!=null && ErroralertDialogWithAllowOption.isShowing()) {
            ErroralertDialogWithAllowOption.dismiss();
        }
        if(alertDialog!=null && alertDialog.isShowing())
            alertDialog.dismiss();
        timer.cancel();

        super.onDestroy();
    }

    /**
     * Reruns the profile lookup without a progress dialog, only for the tag that getProfileData
     * passes to APIError.parseError.
     */
    @Override
    public void onTokenUpdated(String type) {
        if (type!=null){
            if (type.equals("api_get_profile_in_qr")){
                getProfileData(false);
            }
        }
    }

    /**
     * Builds the grid's students from the cache on a background thread, then creates a 4-column
     * adapter on the main thread. Selected entries are preselected for Done; unselected ones are
     * listed so the driver can add them.
     */
    private class fillUpAdapter extends AsyncTask<Void, Void, List<OnBoardAcademicStudentListResponse.ResultBean>>{

        List<OnBoardAcademicStudentListResponse.ResultBean> studentInfo=new ArrayList<>();

        public fillUpAdapter() {

        }
        @Override
        protected List<OnBoardAcademicStudentListResponse.ResultBean> doInBackground(Void... voids) {

            // Reset at each run so a reused task does not keep an earlier run's students.
            studentInfo=new ArrayList<>();

            try {
                // PICKUP rules with a known stop, not new: students at this stop who are neither
                // picked up nor dropped are preselected, and students with an empty stop id are
                // listed unselected. Example with pickupStopId S1: a waiting student at S1 is
                // preselected, one with no stop is listed unselected, and one at S2 is left out.
                if (tripType != null && tripType.equalsIgnoreCase("PICKUP")) {
                    for (int i = 0; i < allStudentsInfo.getResult().size(); i++) {
                        OnBoardAcademicStudentListResponse.ResultBean newbean = allStudentsInfo.getResult().get(i);
                        // allStudentsInfo is already read in the loop header, so a null cache
                        // throws there; the catch then returns an empty list.
                        if (allStudentsInfo!=null && pickupStopId!=null) {
                            if(isNewStop){
                                if(newbean.getPickupDetails().getStopId()!=null && newbean.getPickupDetails().getStopId().isEmpty()) {
                                    newbean.setSelected(false);
                                    studentInfo.add(newbean);
                                }
                            }else{
                                if(pickupStopId.equalsIgnoreCase(newbean.getPickupDetails().getStopId()) && !newbean.isPickedUp() && !newbean.isDroppedOff()) {
                                    newbean.setSelected(true);
                                    studentInfo.add(newbean);
                                }
                                if(newbean.getPickupDetails().getStopId()!=null && newbean.getPickupDetails().getStopId().isEmpty()) {
                                    newbean.setSelected(false);
                                    studentInfo.add(newbean);
                                }
                            }
                        }
                        else if (allStudentsInfo!=null){
                            // No known stop: every student not yet picked up is listed,
                            // preselected unless its stop id is empty.
                            if (!newbean.isPickedUp()) {
                                newbean.setSelected(true);
                                if(newbean.getPickupDetails().getStopId().isEmpty()) {
                                    newbean.setSelected(false);
                                }
                                studentInfo.add(newbean);
                            }
                        }
                    }
                }
                else{

                    for (int i = 0; i < allStudentsInfo.getResult().size(); i++) {
                        OnBoardAcademicStudentListResponse.ResultBean newbean = allStudentsInfo.getResult().get(i);
                        if (allStudentsInfo!=null && pickupStopId!=null) {
                            if(isNewStop){
                                if(newbean.getDropoffDetails().getStopId()!=null && newbean.getDropoffDetails().getStopId().isEmpty()) {
                                    newbean.setSelected(false);
                                    studentInfo.add(newbean);
                                }
                            }else{

                                // Drop side with a known stop: students whose dropoff stop is this
                                // one and who are picked up but not dropped are preselected;
                                // students with an empty dropoff stop id are listed unselected.
                                if(pickupStopId.equals(newbean.getDropoffDetails().getStopId())
                                && newbean.isPickedUp()
                                && !newbean.isDroppedOff()) {
                                    newbean.setSelected(true);
                                    studentInfo.add(newbean);
                                }

                                if(newbean.getDropoffDetails().getStopId()!=null && newbean.getDropoffDetails().getStopId().isEmpty()) {
                                    newbean.setSelected(false);
                                    studentInfo.add(newbean);
                                }
                            }
                        }
                        else if (allStudentsInfo!=null){
                            // No known stop: students neither picked up nor dropped are listed,
                            // preselected unless their dropoff stop id is empty.
                            if (!newbean.isPickedUp() && !newbean.isDroppedOff()) {
                                newbean.setSelected(true);
                                if(newbean.getDropoffDetails().getStopId().isEmpty()) {
                                    newbean.setSelected(false);
                                }
                                studentInfo.add(newbean);
                            }
                        }
                    }
                }

            }catch (Exception e){
                // An exception stops the walk through the list, but the students gathered before
                // it are still returned.
                e.printStackTrace();
            }
            return studentInfo;

        }

        /**
         * Runs on the main thread. Child 0 shows the grid when there are students and child 1 when
         * the list is empty.
         */
        @Override
        protected void onPostExecute(List<OnBoardAcademicStudentListResponse.ResultBean> studentInfo) {
            super.onPostExecute(studentInfo);
            recyclerview.setLayoutManager(new GridLayoutManager(QRCodeActivity.this, 4));
            adapter = new StudentToPickupListAdapter(QRCodeActivity.this);
            recyclerview.setAdapter(adapter);

            if(studentInfo.size()>0){
                adapter.addItems(studentInfo);
                mainViewAnimator.setDisplayedChild(0);
            }else{

                mainViewAnimator.setDisplayedChild(1);
            }
        }
    }
    /**
     * Drains the iterator into a new list, so the iterator is used up afterwards.
     */
    public static<T> List<T> copyIterator(Iterator<T> iter) {
        List<T> copy = new ArrayList<T>();
        while (iter.hasNext())
            copy.add(iter.next());
        return copy;
    }
/**
 * Subtracts and clamps at zero: (5, 2) gives 3, and (3, 5) gives −2, which becomes 0.
 */
public int  setNegativetoZero(int input,int minus) {
    int value= 0;
    value = input - minus;
    if (value <=0)
    {
        value =0;
    }
    return value;
}


    /**
     * Payload of the last driver-mode scan. setStudentListAndAssignStop falls back to its card id
     * when the bean has no student id.
     */
    private QrModel qrModel;
}
