/*
 * Runs a camera screen where a bus driver scans a student's QR card to record that student getting
 * off the bus. Once camera permission is granted, initQRCodeReaderView starts the reader. Each
 * scan goes to onQRCodeRead, which turns the text into a card id and stops decoding. For a drop
 * scan, it reloads the trip extras and finds the matching student in allStudentsInfo.
 * processDropInformation then checks the route and the distance to the right stop.
 * setDropOffValues marks the student as dropped, lowers the on-board count and calls
 * saveBoardingDetails, which queues any failed request in DriverApp for later sending. The timed
 * dialog or the Disallow button turns scanning back on, and Done returns stopIdList and the
 * updated student list to the caller.
 */
package ca.elvenix.SmartBus.qrcode;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.PointsOverlayView;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.listener.NetworkChangeListener;
import ca.elvenix.SmartBus.model.MapModel;
import ca.elvenix.SmartBus.server.CommonResponse;
import ca.elvenix.SmartBus.server.OnBoardStudentListResponse;
import ca.elvenix.SmartBus.server.ProfileResponse;
import ca.elvenix.SmartBus.server.QrModel;
import ca.elvenix.SmartBus.server.TripInfoResponse;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingDetails;
import ca.elvenix.SmartBus.server.route.BustStopBean;
import ca.elvenix.SmartBus.utils.Utility;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Scan results arrive through onQRCodeRead and camera permission answers through
 * onRequestPermissionsResult, both as callbacks on this activity.
 */
public class StudentDropQrCodeActivity extends AppCompatActivity implements
        QRCodeReaderView.OnQRCodeReadListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores answers
     * carrying any other code.
     */
    private static final int MY_PERMISSION_REQUEST_CAMERA = 101;
    private ViewGroup mainLayout;

    /**
     * A new receiver is made and registered in every onResume and unregistered in onPause, so
     * registrations stay paired one for one.
     */
    private BroadcastReceiver networkChangeListener;
    private TextView resultTextView;
    private QRCodeReaderView qrCodeReaderView;
    private PointsOverlayView pointsOverlayView;
    private AlertDialog ErroralertDialog;
    private AlertDialog ErroralertDialogWithAllowOption;
    /**
     * Holds either the raw scanned text or, for JSON cards, the parsed card id; it is matched
     * against the student list and sent in the save request.
     */
    private String cardId;
    /**
     * Chooses the scan branch in onQRCodeRead and the onboard status in saveBoardingDetails; only
     * DRIVER_DROP leads to any drop processing.
     */
    private String from;
    private String tripId;
    private String driverId;
    private String latitude;
    private String longitude;
    private String stopId;
    private Button btnDone;
    Button btnConfirm;
    private ProfileResponse.ResultBean results;
    OnBoardStudentListResponse allStudentsInfo;
    private ProgressDialog progressDialog;

    private String profileType;
    private Call<ProfileResponse> ProfileAppApi;
    private String tripType;

    ArrayList<MapModel> latlonModel;
    List<BustStopBean> stopbeans;
    ArrayList<TripInfoResponse.ResultBean.StopageBean> stopTripbeans;

    OnBoardStudentListResponse.ResultBean selectedStudentBean;

    Call<CommonResponse> SaveBoardingApi;
    boolean isSaveBoardingApiCancelled = false;
    String type;
    /**
     * Starts empty so that setIntent has a list to return if no drop scan happened; each drop scan
     * replaces it with whatever the STOPID_LIST extra holds.
     */
    ArrayList<String> stopIdList=new ArrayList<>();

    /**
     * Each player is non-null only while its sound plays; the completion listener sets it back to
     * null, so a second start during playback is skipped.
     */
    MediaPlayer mediaPlayerSuccess;
    MediaPlayer mediaPlayerFailure;
    ProfileResponse.ResultBean.RouteDetailsBean routeEntity;
    /**
     * Intent extra keys the caller fills in before starting this activity; the trip values are
     * re-read from them on each drop scan.
     */
    public static final String FROM = "from";
    public static final String DRIVER_PICK_UP = "pickup";
    public static final String DRIVER_DROP = "drop";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String ROUTE_DETAILS = "route_details";
    public static final String STOP_ID = "stop_id";
    public static final String STOPBEANS = "stop_beans";
    public static final String STOPTRIPBEANS = "stop_trip_beans";
    public static final String STOPID_LIST = "stop_id_list";
    public static final String LAT_LONG_MODEL = "lat_lon_model";
    public static final String COUNTER = "counter";
    public static final String SAVED_STATE = "saved_state_qr";
    public static final String DRIVER_ID = "driver_id";
    public static final String TRIP_ID = "trip_id";
    public static final String ALL_STUDENTS_INFO = "all_students_info";
    public static final String TRIP_TYPE = "trip_type";
    /**
     * Distance in meters from the bus position to the stop last checked, rounded to two decimals;
     * it is inserted into the not_allowed_to_deboard message.
     */
    double disInMeter = 0;
    /**
     * Drop limit in meters; a stop counts as reached only when the rounded distance is strictly
     * below it, so 49.99 passes and 50.0 fails.
     */
    public static final int DISTANCE = 50;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_student_drop_qr_code);

        mainLayout = findViewById(R.id.main_layout);
        
        // The extras may be missing, in which case from and allStudentsInfo stay null and
        // onQRCodeRead does no drop processing.
        if (getIntent().getExtras() != null) {
            from = getIntent().getStringExtra(FROM);
            // the students handed in by the caller, checked on each drop scan and handed back on Done
            allStudentsInfo = (OnBoardStudentListResponse) getIntent().getSerializableExtra(ALL_STUDENTS_INFO);
        }

        // Request camera permission if not already granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            initQRCodeReaderView();
        } else {
            requestCameraPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The reader exists only after permission was granted and initQRCodeReaderView ran, so a
        // resume before that leaves the camera alone.
        if (qrCodeReaderView != null) {
            qrCodeReaderView.startCamera();
        }

        networkChangeListener = new NetworkChangeListener();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeListener, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (qrCodeReaderView != null) {
            qrCodeReaderView.stopCamera();
        }
        // The null check covers a pause that comes before any resume has registered a receiver.
        if (networkChangeListener != null) {
            unregisterReceiver(networkChangeListener);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != MY_PERMISSION_REQUEST_CAMERA) {
            return;
        }

        // Android passes an empty array when the request is interrupted, so that case counts as a
        // denial; the reader is then never set up on this screen.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(mainLayout, "Camera permission was granted.", Snackbar.LENGTH_SHORT).show();
            initQRCodeReaderView();
        } else {
            Snackbar.make(mainLayout, "Camera permission request was denied.", Snackbar.LENGTH_SHORT).show();
        }
    }

    private void initQRCodeReaderView() {
        // Because attachToRoot is true, inflate adds the scanner layout into mainLayout and
        // returns mainLayout, so the lookups below search the whole screen.
        View content = getLayoutInflater().inflate(R.layout.activity_student_drop_qrcode_main, mainLayout, true);
        qrCodeReaderView = content.findViewById(R.id.qrdecoderview);
        resultTextView = content.findViewById(R.id.result_text_view);
        pointsOverlayView = content.findViewById(R.id.points_overlay_view);
        btnDone = content.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setIntent();
            }
        });
        // Refocuses every 2000 ms so printed cards held at different distances stay readable.
        qrCodeReaderView.setAutofocusInterval(2000L);
        qrCodeReaderView.setOnQRCodeReadListener(this);
        qrCodeReaderView.setBackCamera();
        qrCodeReaderView.startCamera();

    }

    /**
     * Turns decoding off and on without stopping the camera preview; the null check covers calls
     * made before the reader exists.
     */
    private void enableDecoding(boolean enable){
        if (qrCodeReaderView != null) {
            qrCodeReaderView.setQRDecodingEnabled(enable);
        }
    }

    // Handle Camera permission
    private void requestCameraPermission() {
        // When the user has already refused once, the request waits for OK on an indefinite
        // snackbar; otherwise it is sent at once with a short notice.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA)) {
            Snackbar.make(mainLayout, "Camera access is required to display the camera preview.",
                    Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(StudentDropQrCodeActivity.this, new String[] {
                            Manifest.permission.CAMERA
                    }, MY_PERMISSION_REQUEST_CAMERA);
                }
            }).show();

        } else {
            Snackbar.make(mainLayout, "Permission is not available. Requesting camera permission.",
                    Snackbar.LENGTH_SHORT).show();
            ActivityCompat.requestPermissions(StudentDropQrCodeActivity.this, new String[] {
                    Manifest.permission.CAMERA
            }, MY_PERMISSION_REQUEST_CAMERA);
        }
    }

    //Handle result of scanned QR code.
    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // Shows the raw text and marks the detected corner points on the overlay before any
        // parsing.
        resultTextView.setText(text);
        pointsOverlayView.setPoints(points);
        cardId = text;
        // a printed card holds the JSON of QrModel: its cardId, as QRCodeActivity reads it
        if (text.contains("{")) {
            try {
                cardId = new Gson().fromJson(text, QrModel.class).getCardId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Decoding stays off after this scan until enableDecoding(true) runs, which happens when
        // the timed dialog hides or Disallow is pressed; this stops the same card from being read
        // again and again while it is still in view.
        enableDecoding(false);
        if (getIntent().getExtras() != null && from != null) {
            switch (from) {
                case DRIVER_PICK_UP:
                    break;
                case DRIVER_DROP:
                    // All trip context is reloaded from the intent on each drop scan, so these
                    // fields always reflect the extras and never an earlier scan.
                    routeEntity = getIntent().getParcelableExtra(ROUTE_DETAILS);
                    driverId = getIntent().getStringExtra(DRIVER_ID);
                    tripId = getIntent().getStringExtra(TRIP_ID);
                    // The given defaults are used only when the caller left out the coordinates;
                    // both values are kept as strings because the distance checks parse them back
                    // and the save request sends them as text.
                    latitude = String.valueOf(getIntent().getDoubleExtra(LATITUDE, 28.5355));
                    longitude = String.valueOf(getIntent().getDoubleExtra(LONGITUDE, 77.3910));
                    stopbeans = (List<BustStopBean>) getIntent().getSerializableExtra(STOPBEANS);
                    latlonModel = (ArrayList<MapModel>) getIntent().getSerializableExtra(LAT_LONG_MODEL);
                    stopTripbeans = getIntent().getParcelableArrayListExtra(STOPTRIPBEANS);
                    stopIdList = getIntent().getStringArrayListExtra(STOPID_LIST);
                    tripType = getIntent().getStringExtra(TRIP_TYPE);
                    if(allStudentsInfo!=null) {
                        // Linear search by card id where the first match wins; each non-matching
                        // entry before a match sets selectedStudentBean to null, so with no match
                        // it ends as null and the invalid-student dialog follows.
                        for (OnBoardStudentListResponse.ResultBean data : allStudentsInfo.getResult()) {
                            if (cardId.equals(data.getCardId())) {
                                selectedStudentBean = data;
                                processDropInformation(selectedStudentBean);
                                break;
                            } else {
                                selectedStudentBean = null;
                            }
                        }
                        if(selectedStudentBean == null){
                            startFailurePlayer();
                            getErrorDialog(getString(R.string.invalid_qrcode), getString(R.string.invalid_student));

                        }

                    } else {
                        startFailurePlayer();
                        getErrorDialog(getString(R.string.alert), getString(R.string.student_list_not_found));
                    }

                    break;
            }
        }
    }

    /**
     * Checks, in order, that the student's route matches the trip route and then that the bus is
     * close enough to the right stop; only after both pass does the drop get recorded.
     */
    private void processDropInformation(OnBoardStudentListResponse.ResultBean data) {
        stopId = data.getStopId();
        Log.e("", stopId);
        // A student from a different route is rejected at once, before any distance check.
        if (routeEntity.getId().equals(data.getRouteId())) {
            // On a DROPOFF trip the bus must be within DISTANCE of the student's own stop, found
            // by stopId in isValidStop.
            if(tripType != null && tripType.equalsIgnoreCase("DROPOFF")) {

                if (isValidStop()) {
                    setDropOffValues();
                } else {
                    startFailurePlayer();
                    getErrorDialogWithAllowedOption(getString(R.string.unauthorized_entry), getString(R.string.not_allowed_to_deboard, disInMeter), DRIVER_DROP);

                }
            } else if(tripType != null && tripType.equalsIgnoreCase("PICKUP")){
                if (isValidDropPoint()) {
                    setDropOffValues();
                } else {
                    startFailurePlayer();
                    getErrorDialogWithAllowedOption(getString(R.string.unauthorized_entry), getString(R.string.not_allowed_to_deboard, disInMeter), DRIVER_DROP);
                }

            } else {
                // Any other or null trip type skips the distance check, the bean update and the
                // dialog, and only sends the save request.
                saveBoardingDetails();
            }
        } else{
            startFailurePlayer();
            getErrorDialog(getString(R.string.invalid_qrcode), getString(R.string.route_not_assigned));
        }

    }

    /**
     * Lets the driver override a failed distance check; the DriverApp flag marks the dialog as
     * open while it is shown.
     */
    private void getErrorDialogWithAllowedOption(String title, String message, final String type) {
        DriverApp.getInstance().setIsErrorDialogWithAllowShowing(true);
        ErroralertDialogWithAllowOption = new AlertDialog.Builder(StudentDropQrCodeActivity.this).create();

        ErroralertDialogWithAllowOption.setTitle(title);
        ErroralertDialogWithAllowOption.setCancelable(false);
        ErroralertDialogWithAllowOption.setMessage(message);
        // The positive button is labelled Disallow: it rejects the drop and only turns scanning
        // back on.
        ErroralertDialogWithAllowOption.setButton(AlertDialog.BUTTON_POSITIVE, "Disallow",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DriverApp.getInstance().setIsErrorDialogWithAllowShowing(false);
                        dialog.dismiss();
                        enableDecoding(true);
                    }
                });

        // Allow records the drop anyway. Both calls in this class pass DRIVER_DROP, so it goes to
        // setDropOffValues, whose own timed dialog turns scanning back on.
        ErroralertDialogWithAllowOption.setButton(AlertDialog.BUTTON_NEGATIVE, "Allow",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        DriverApp.getInstance().setIsErrorDialogWithAllowShowing(false);
                        dialog.dismiss();

                        if (type.equals(DRIVER_PICK_UP)) {
                            if(tripType != null && tripType.equalsIgnoreCase("PICKUP")) {

                            }
                        } else {
                            setDropOffValues();
                        }
                    }
                });
        // Button colors are set in onShow because AlertDialog creates its buttons only when it is
        // shown, and getButton returns null before that.
        ErroralertDialogWithAllowOption.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                ErroralertDialogWithAllowOption.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                        ContextCompat.getColor(StudentDropQrCodeActivity.this, R.color.colorPrimaryDark));

                ErroralertDialogWithAllowOption.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                        ContextCompat.getColor(StudentDropQrCodeActivity.this, R.color.colorPrimaryDark));

            }
        });
        ErroralertDialogWithAllowOption.show();
    }

    /**
     * Records a drop for selectedStudentBean, which must be non-null. There are three outcomes:
     * not picked up yet, already dropped off, or a successful drop. Only the last one changes
     * local state and calls the server.
     */
    private void setDropOffValues() {
        if (selectedStudentBean.isPickedUp()) {
            if (selectedStudentBean.isDroppedOff()) {
                startFailurePlayer();
                getErrorDialog(getString(R.string.alert), getString(R.string.student_already_deboard_successful));

            } else {
                startSuccessPlayer();
                getErrorDialog(getString(R.string.successful), getString(R.string.student_deboard_successful));
                selectedStudentBean.setIsDroppedOff(true);
                // The count is lowered only when it is above zero, so it never becomes negative;
                // for example, 3 becomes 2, and 0 stays 0.
                if (allStudentsInfo.getOnBoardStudentCount() != 0) {
                    int onBoard = allStudentsInfo.getOnBoardStudentCount() - 1;
                    allStudentsInfo.setOnBoardStudentCount(onBoard);
                }
                // The local bean and count are updated before the request, so the screen's state
                // shows the drop whether or not the network call succeeds.
                saveBoardingDetails();
            }
        } else {
            startFailurePlayer();
            getErrorDialog(getString(R.string.alert), getString(R.string.student_not_onboard_yet));
        }
    }

    /**
     * Returns the stop id list and the updated student list, including dropped-off flags and the
     * on-board count, to the calling activity, then closes the screen.
     */
    private void setIntent() {
        Intent in = new Intent();

        in.putExtra("stopIdList", stopIdList);
        in.putExtra("studentInfo", allStudentsInfo);
        setResult(RESULT_OK, in);
        finish();
    }

    /**
     * Builds the boarding record from the fields loaded in onQRCodeRead and sends it
     * asynchronously; a record that fails is added to DriverApp's pending list instead of being
     * retried here.
     */
    private void saveBoardingDetails() {

        final SaveMultipleBoardingDetails params = new SaveMultipleBoardingDetails();

        params.setBoardingDate(DriverApp.getInstance().currentDate());
        params.setCardId(cardId);
        params.setDriverId(driverId);
        params.setLatitude(latitude);
        params.setLongitude(longitude);
        // Every path in this class reaches here from a drop scan, so the status sent is DISEMBARK.
        if (from.equals(DRIVER_PICK_UP)) {
            params.setOnboardStatus("EMBARK");
        } else if (from.equals(DRIVER_DROP)) {
            params.setOnboardStatus("DISEMBARK");
        }
        params.setRouteId(routeEntity.getId());
        params.setBoardingTime(Utility.getCurrentDate());
        params.setTripId(tripId);

        SaveBoardingApi = DriverApp.getInstance().getApi().saveBoardinDeatails(params);
        SaveBoardingApi.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // a save the server answers with an error status is kept for the sync, as a failed one is
                if (!response.isSuccessful())
                    onFailure(call, new HttpException(response));
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // Notes whether the failure came from a cancelled call; the record is queued
                // either way.
                isSaveBoardingApiCancelled = call.isCanceled();

                // Keep the failed record locally so it can be sent later
                ArrayList<SaveMultipleBoardingDetails> saveBoardingDetails =
                        DriverApp.getInstance().getStudentBoardingDetails();
                // A null or empty stored list is replaced by a new one. A non-empty list has the
                // record appended in place and is then stored back below.
                if (saveBoardingDetails != null && saveBoardingDetails.size() > 0) {
                    //stored list already has entries
                    saveBoardingDetails.add(params);
                } else {
                    //no stored entries yet, start a new list
                    saveBoardingDetails = new ArrayList<SaveMultipleBoardingDetails>();
                    saveBoardingDetails.add(params);
                }

                for (SaveMultipleBoardingDetails data : saveBoardingDetails) {
                    Log.e("CardId", "" + data.getCardId());

                }

                // Writes the list back to DriverApp, which also covers the case where a new list
                // was created above.
                DriverApp.getInstance().setStudentBoardingDetails(saveBoardingDetails);
            }
        });

    }

    /**
     * Checks the bus position against only the final stop of the chosen list. The loop does
     * nothing until its last index, so an empty or missing list returns false. When the trip was
     * resumed, the stops come from stopTripbeans; otherwise they come from stopbeans.
     */
    private boolean isValidDropPoint() {

            if (!DriverApp.getInstance().isTripResumed()) {
                if (stopbeans != null) {
                    for (int i = 0; i < stopbeans.size(); i++) {
                        if (i == stopbeans.size() - 1) {
                            double distance = CalculationByDistance(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)),
                                    new LatLng(Double.parseDouble(stopbeans.get(i).getLatitude()), Double.parseDouble(stopbeans.get(i).getLongitude())));
                            Log.e("DISTANCE IN KM QR", "" + distance);

                            Log.e("isValidDropPoint LAT", "" + stopbeans.get(i).getLatitude());
                            Log.e("isValidDropPoint LON", "" + stopbeans.get(i).getLongitude());
                            // US symbols force a '.' decimal separator, so parseDouble can read
                            // the formatted text even in locales that write a comma. For example,
                            // 0.04237 km becomes 42.37 m.
                            DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                            disInMeter = Double.parseDouble(df.format(distance * 1000));
                            Log.e("DISTANCE IN METERS QR", "" + disInMeter);

                            if (disInMeter < DISTANCE) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            } else if(stopTripbeans != null){
                for (int i = 0; i < stopTripbeans.size(); i++) {
                    if (i == stopTripbeans.size() - 1) {
                        double distance = CalculationByDistance(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)),
                                new LatLng(Double.parseDouble(stopTripbeans.get(i).getLatitude()), Double.parseDouble(stopTripbeans.get(i).getLongitude())));
                        Log.e("DISTANCE IN KM QR", "" + distance);
                        Log.e("LAST Res LAT IN QR", "" + stopTripbeans.get(i).getLatitude());
                        Log.e("LAST Res LON IN QR", "" + stopTripbeans.get(i).getLongitude());
                        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                        disInMeter = Double.parseDouble(df.format(distance * 1000));
                        Log.e("DISTANCE IN METERS QR", "" + disInMeter);

                        if (disInMeter < DISTANCE) { //50 meter
                            return true;
                        } else {
                            return false;
                        }

                    }
                }
            }

        // Reached when the chosen stop list is missing or empty; in that case the drop is treated
        // as being away from the drop point.
        return false;
    }

    /**
     * Finds the student's stop by stopId in the list chosen by the trip-resumed flag. The first
     * matching stop decides the result, and when no stop matches, or the list is null, the check
     * fails.
     */
    private boolean isValidStop() {

        if (!DriverApp.getInstance().isTripResumed()) {
            if (stopbeans == null) {
                return false;
            }
            for (BustStopBean data : stopbeans) {
                // Compares each stop's id with the student's stop id and measures the distance
                // only for the first stop that matches.
                if (stopId.equals(data.getStopId())) {
                    double distance = CalculationByDistance(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)),
                            new LatLng(Double.parseDouble(data.getLatitude()), Double.parseDouble(data.getLongitude())));
                    Log.e("DISTANCE IN KM QR", "" + distance);

                    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                    // Worked example: a distance of 0.0501 km is 50.1 m, which is not below 50, so
                    // this returns false and the Allow/Disallow dialog appears.
                    disInMeter = Double.parseDouble(df.format(distance * 1000));

                    Log.e("DISTANCE IN METERS QR", "" + disInMeter);

                    if (disInMeter < DISTANCE) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        } else {
            if (stopTripbeans == null) {
                return false;
            }
            for (TripInfoResponse.ResultBean.StopageBean data : stopTripbeans) {
                if (stopId.equals(data.getStopId())) {
                    double distance = CalculationByDistance(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)),
                            new LatLng(Double.parseDouble(data.getLatitude()), Double.parseDouble(data.getLongitude())));
                    Log.e("DISTANCE IN KM QR", "" + distance);

                    DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                    disInMeter = Double.parseDouble(df.format(distance * 1000));
                    Log.e("DISTANCE IN METERS QR", "" + disInMeter);

                    if (disInMeter < DISTANCE) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the great-circle distance in kilometers between the two points, without rounding;
     * the rounded values below are used only in the log line.
     */
    public double CalculationByDistance(LatLng StartP, LatLng EndP) {
        // haversine distance in km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        // Latitude and longitude differences must be in radians for the trigonometric functions
        // below.
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // c is the central angle between the points in radians; multiplying it by the earth radius
        // in km gives the distance along the surface.
        double c = 2 * Math.asin(Math.sqrt(a));
        int radius_of_earth = 6371; // Km

        double valueResult = radius_of_earth * c;
        double km = valueResult / 1;
        // The "####" pattern rounds to a whole number, and the two integers built with it are used
        // only in the log message.
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        Log.i("Radius Value", "" + valueResult + "   KM  " + kmInDec
                + " Meter   " + meterInDec);
        return valueResult;
    }

    /**
     * The dialog cannot be cancelled and closes itself after 1500 ms, which also turns scanning
     * back on.
     */
    private void getErrorDialog(String title, String message) {
        // Sets a DriverApp flag so that other code can see a timed dialog is open; hideErrorDialog
        // clears it.
        DriverApp.getInstance().setIsErrorDialogShowing(true);
        ErroralertDialog = new AlertDialog.Builder(StudentDropQrCodeActivity.this).create();
        ErroralertDialog.setTitle(title);
        ErroralertDialog.setCancelable(false);
        ErroralertDialog.setMessage(message);
        ErroralertDialog.show();

        // The handler is created on the UI thread, so the hide runs there about 1500 ms after
        // show.
        Handler handlerErrorMsg = new Handler();
        handlerErrorMsg.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideErrorDialog();
            }
        }, 1500);

    }

    /**
     * The isShowing check keeps scanning from being turned back on for a dialog that is already
     * gone.
     */
    private void hideErrorDialog() {
        if(ErroralertDialog!=null) {
            if (ErroralertDialog.isShowing()) {
                DriverApp.getInstance().setIsErrorDialogShowing(false);
                ErroralertDialog.dismiss();
                enableDecoding(true);
            }
        }
    }

    /**
     * Plays the success sound once; calls made while it is still playing are ignored because the
     * player is still non-null.
     */
    private void startSuccessPlayer() {
        try {
            if (mediaPlayerSuccess == null) {
                // MediaPlayer.create returns null when the sound cannot be prepared. The catch
                // then absorbs the resulting exception, the player stays null, and the next call
                // tries again.
                mediaPlayerSuccess = MediaPlayer.create(StudentDropQrCodeActivity.this, R.raw.correct);
                mediaPlayerSuccess.start();
                // On completion the player is stopped, reset and released, then set back to null
                // so that the next success builds a fresh player.
                mediaPlayerSuccess.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayerSuccess.stop();
                        mediaPlayerSuccess.reset();
                        mediaPlayerSuccess.release();
                        mediaPlayerSuccess = null;
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }
    /**
     * Failure-sound version of startSuccessPlayer. It uses its own player, so a failure sound can
     * overlap a success sound but never another failure sound.
     */
    private void startFailurePlayer() {
        try {
            if (mediaPlayerFailure == null) {
                mediaPlayerFailure = MediaPlayer.create(StudentDropQrCodeActivity.this, R.raw.incorrect);
                mediaPlayerFailure.start();
                mediaPlayerFailure.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayerFailure.stop();
                        mediaPlayerFailure.reset();
                        mediaPlayerFailure.release();
                        mediaPlayerFailure = null;
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
