/*
 * Scans QR codes with the back camera to get a card id, then asks the server for that card's
 * profile and routes on the profile type. The reader depends on camera permission: onCreate builds
 * it when permission is already granted, and otherwise it is built after the permission request or
 * in onResume. onResume starts it and onPause releases it. A detection extracts the card id and,
 * when the activity was opened with FROM set to SPLASH, stops scanning and calls getProfileData. A
 * driver profile saves the login and opens DriverActivity; any other outcome plays a failure
 * sound, shows a message and returns to SplashActivity. Non-successful responses go to APIError
 * under the name api_get_profile, and onTokenUpdated reruns the request when that name is
 * reported.
 */
package ca.elvenix.SmartBus.qrcode;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.SplashActivity;
import ca.elvenix.SmartBus.driver.DriverActivity;
import ca.elvenix.SmartBus.listener.NetworkChangeListener;
import ca.elvenix.SmartBus.server.APIError;
import ca.elvenix.SmartBus.server.ProfileResponse;
import ca.elvenix.SmartBus.server.QrModel;
import ca.elvenix.SmartBus.updatetoken.UpdateTokenCallbacks;
import ca.elvenix.SmartBus.updatetoken.UpdateTokenManager;
import ca.elvenix.SmartBus.utils.RPResultListener;
import ca.elvenix.SmartBus.utils.RuntimePermissionUtil;

import com.google.gson.Gson;

import github.nisrulz.qreader.QRDataListener;
import github.nisrulz.qreader.QREader;

import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StaffQRCodeActivity extends AppCompatActivity implements UpdateTokenCallbacks {

    /**
     * The only FROM value that triggers a profile lookup after a scan.
     */
    public static final String SPLASH = "splash";
    private SurfaceView mSurfaceView;
    private QREader qrEader;
    boolean hasCameraPermission = false;
    int count = 0;
    private static final int PERMISSION_REQUEST_CAMERA = 101;
    private static final String cameraPerm = android.Manifest.permission.CAMERA;
    private MediaPlayer mediaPlayerSuccess;
    private MediaPlayer mediaPlayerFailure;
    private String profileType;
    public static final String DRIVER = "driver";
    /**
     * A profile of this type is rejected in the same way as an unknown type.
     */
    private static final String ADMIN = "teacher";
    private ProgressDialog progressDialog;
    private String cardId;
    /**
     * Kept so onStop can cancel it. onFailure then finds call.isCanceled() true and does nothing.
     */
    private Call<ProfileResponse> ProfileAppApi;
    private NetworkChangeListener networkChangeListener;
    public static final String FROM = "from";
    /**
     * Read from the FROM extra in onCreate. When it is null, detections are parsed but scanning
     * continues and no request is sent.
     */
    private String from;
    private ProfileResponse.ResultBean results;
    /**
     * Holds the last parsed payload, or null when the last parse threw.
     */
    private QrModel qrModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_qrcode);

        // The permission check decides whether the reader is built now or a permission request is
        // shown instead.
        hasCameraPermission = RuntimePermissionUtil.checkPermissonGranted(this, cameraPerm);
        mSurfaceView = findViewById(R.id.camera_view);
        // Registers this activity to receive the token-update callback that onTokenUpdated
        // handles.
        UpdateTokenManager.getInstance().setUpdateTokenCallbacks(this);

        if (getIntent().getExtras() != null)
            from = getIntent().getStringExtra(FROM);

        if (hasCameraPermission)
            setupQREader();
        else
            RuntimePermissionUtil.requestPermission(StaffQRCodeActivity.this, cameraPerm, PERMISSION_REQUEST_CAMERA);

    }

    /**
     * Builds the reader for the back camera with autofocus, sized to whatever dimensions the
     * surface view has at the moment of the call. It does not start scanning by itself.
     */
    void setupQREader() {
        qrEader = new QREader.Builder(this, mSurfaceView, new QRDataListener() {
            @Override
            public void onDetected(final String value) {

                System.out.println("QREader " + value);
                Log.e("QREader", "Value : " + value);

                // A payload containing "{" is parsed as a QrModel, and its card id is used when
                // present. Any other payload, or one without a readable card id, is used as the
                // card id as is.
                if (value != null && value.contains("{")) {

                    // The raw payload is assigned first, so it remains the card id when parsing
                    // throws or yields no card id. For example, a JSON payload whose card id is
                    // null keeps the whole JSON string as the card id.
                    cardId = value;
                    try {
                        Gson gson = new Gson();
                        qrModel = gson.fromJson(value, QrModel.class);

                    } catch (Exception e) {
                        // Reset so that a model from an earlier scan is not reused after a failed
                        // parse.
                        qrModel = null;
                        e.printStackTrace();
                    }

                    if (qrModel != null && qrModel.getCardId() != null) {
                        cardId = qrModel.getCardId();
                    }

                } else
                    cardId = value;

                // The follow-up work is posted to the UI thread, where scanner control, toasts and
                // activity starts run.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The isCameraRunning check lets only the first detection after a start go
                        // on, because that detection stops the camera.
                        if (getIntent().getExtras() != null && from != null && qrEader.isCameraRunning()) {

                            // Scanning stops before the request is sent, so a card held in view is
                            // not submitted again: a detection already queued behind it finds the
                            // scanner stopped. Any other FROM value also just stops the scanner.
                            enableQRScan(false);

                            switch (from) {

                                case SPLASH:

                                    getProfileData(true);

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

    @Override
    protected void onResume() {
        super.onResume();

        hasCameraPermission = RuntimePermissionUtil.checkPermissonGranted(StaffQRCodeActivity.this, cameraPerm);

        if (hasCameraPermission) {

            // Stopped by releaseAndCleanup in onPause under the same permission check. Built here
            // when the permission was granted in the settings after onCreate.
            if (qrEader == null)
                setupQREader();
            // Attaches the reader to the surface, and the check below starts the camera if it is
            // still not running.
            qrEader.initAndStart(mSurfaceView);

            if (!qrEader.isCameraRunning())
                qrEader.start();

        } else {
            Toast.makeText(this, "dd", Toast.LENGTH_SHORT).show();
        }

        // A fresh receiver is registered on each resume and unregistered in onPause, so
        // registrations stay paired with the visible period.
        networkChangeListener = new NetworkChangeListener();
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkChangeListener, intentFilter);

    }

    @Override
    protected void onPause() {
        super.onPause();

        hasCameraPermission = RuntimePermissionUtil.checkPermissonGranted(StaffQRCodeActivity.this, cameraPerm);

        // Releases the camera under the same permission check that started it in onResume.
        if (hasCameraPermission)
            qrEader.releaseAndCleanup();

        if (networkChangeListener != null)
            unregisterReceiver(networkChangeListener);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels an in-flight profile request so its callbacks do nothing after the activity
        // stops.
        if (ProfileAppApi != null)
            ProfileAppApi.cancel();
    }

    /**
     * Starts or stops the camera only when the reader exists and its state differs, so repeating a
     * call with the same value has no further effect.
     */
    private void enableQRScan(boolean isEnable) {

        if (isEnable) {

            if (qrEader != null && !qrEader.isCameraRunning())
                qrEader.start();
        } else {

            if (qrEader != null && qrEader.isCameraRunning())
                qrEader.stop();

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Results for any other request code are ignored.
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            RuntimePermissionUtil.onRequestPermissionsResult(grantResults, new RPResultListener() {
                @Override
                public void onPermissionGranted() {

                    if (RuntimePermissionUtil.checkPermissonGranted(StaffQRCodeActivity.this, cameraPerm)) {

                        hasCameraPermission = RuntimePermissionUtil.checkPermissonGranted(StaffQRCodeActivity.this, cameraPerm);

                        if (hasCameraPermission) {
                            // the reader is only built in onCreate when the permission was already granted
                            if (qrEader == null)
                                setupQREader();
                            // Starts the camera right after the grant, without waiting for
                            // onResume.
                            qrEader.initAndStart(mSurfaceView);
                        }
                    }
                }

                @Override
                public void onPermissionDenied() {
                    Toast.makeText(StaffQRCodeActivity.this, "Please grant camera permission to access additional functionality.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Stops scanning again because onTokenUpdated calls this method directly, not through a
     * detection.
     */
    private void getProfileData(boolean showProgress) {

        enableQRScan(false);

        // Requests the profile for the current cardId, which may be the raw payload when no card
        // id was parsed.
        ProfileAppApi = DriverApp.getInstance().getScanQRApi().getProfile(cardId);
        ProfileAppApi.enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {

                try {

                    if (response.isSuccessful()) {

                        // A null body throws here and falls to the catch below, which handles it
                        // like any other failure.
                        if (response.body().isStatus()) {

                            results = response.body().getResult();

                            if (results != null) {

                                profileType = results.getProfileType();

                                // A null profile type throws in this switch and is handled by the
                                // catch block as well.
                                switch (profileType) {

                                    case ADMIN:

                                        startFailurePlayer();
                                        Toast.makeText(StaffQRCodeActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                        startSplashActivity();


                                        break;

                                    case DRIVER:

                                        startSuccessPlayer();

                                        // Stores the whole response before DriverActivity starts,
                                        // then passes the card id, the result and the driver pin
                                        // under the keys card_id, driver_object and authtoken.
                                        DriverApp.getInstance().saveDriverLoginInfo(response.body());

                                        startActivity(new Intent(StaffQRCodeActivity.this, DriverActivity.class)
                                                .putExtra("card_id", cardId)
                                                .putExtra("driver_object", results)
                                                .putExtra("authtoken", response.body().getResult().getDriverPin()));

                                        overridePendingTransition(R.anim.enter, R.anim.leave);
                                        // Finishing removes the scanner from the back stack.
                                        finish();

                                        break;

                                    default:

                                        startFailurePlayer();
                                        Toast.makeText(StaffQRCodeActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                        startSplashActivity();

                                }

                            } else {

                                startFailurePlayer();
                                Toast.makeText(StaffQRCodeActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                startSplashActivity();
                            }
                        } else {
                            startFailurePlayer();
                            Toast.makeText(StaffQRCodeActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                            startSplashActivity();
                        }
                    } else {

                        // Only the APIError call is made here: no sound plays and the activity
                        // stays open. The name api_get_profile is the one onTokenUpdated matches
                        // to retry.
                        APIError.parseError(response, StaffQRCodeActivity.this, "api_get_profile");
                    }
                } catch (Exception e) {
                    startFailurePlayer();
                    Toast.makeText(StaffQRCodeActivity.this, getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
                    startSplashActivity();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {

                // Cancelled calls, such as those cancelled in onStop, skip the error sound, toast
                // and navigation.
                if (!call.isCanceled()) {
                    Log.e("ERROR STAFFQR", "" + t.getMessage());
                    startFailurePlayer();
                    ToastError(t);
                    startSplashActivity();
                }
            }
        });

    }

    /**
     * Returns to SplashActivity and finishes this activity. The zero transition arguments turn off
     * the switch animation.
     */
    private void startSplashActivity() {
        startActivity(new Intent(this, SplashActivity.class));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Plays the success sound only when no success player is active, so a second call during
     * playback plays nothing. The completion listener releases the player and nulls the field, so
     * the next call creates a new one.
     */
    private void startSuccessPlayer() {

        try {

            if (mediaPlayerSuccess == null) {

                // MediaPlayer.create returns null when it cannot create the player. The start call
                // then throws, and the catch below absorbs it without sound.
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
     * Follows the same one-at-a-time and release-on-completion rules as startSuccessPlayer, using
     * the failure sound.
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
     * Chooses the message from the throwable's cause, not the throwable itself. For example, a
     * SocketTimeoutException passed with no cause leaves getCause() null, so the noInternet
     * message is shown.
     */
    private void ToastError(Throwable t) {

        if (t.getCause() instanceof SocketTimeoutException) {
            Toast.makeText(StaffQRCodeActivity.this, getString(R.string.time_out), Toast.LENGTH_SHORT).show();

        } else if (t.getCause() instanceof IllegalStateException)
            Toast.makeText(StaffQRCodeActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(StaffQRCodeActivity.this, getString(R.string.noInternet), Toast.LENGTH_SHORT).show();

    }


    /**
     * Reruns the profile request only for api_get_profile. Other names and null are ignored.
     */
    @Override
    public void onTokenUpdated(String apiName) {

        if (apiName != null)
            if (apiName.equals("api_get_profile"))
                getProfileData(false);
    }
}
