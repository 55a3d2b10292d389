/*
 * Application object that screens reach through the static getInstance. It builds the Retrofit
 * clients on first use and persists session data, trip progress and pending boarding queues in one
 * private preferences file. Every stored object goes through write and read as Gson JSON, so a
 * value read back is a new object, not the one that was saved. Both API clients share one Gson and
 * post their callbacks to the main thread, so callers may touch views in onResponse and onFailure.
 * The dialog flags live only in memory and start false in each new process.
 */
package ca.elvenix.SmartBus;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import ca.elvenix.SmartBus.app.MyAppController;
import ca.elvenix.SmartBus.login.CREDENTIAL;
import ca.elvenix.SmartBus.server.AppApi;
import ca.elvenix.SmartBus.server.AssignPassangerParams;
import ca.elvenix.SmartBus.server.ConfigResponse;
import ca.elvenix.SmartBus.server.OnBoardAcademicStudentListResponse;
import ca.elvenix.SmartBus.server.ProfileResponse;
import ca.elvenix.SmartBus.server.SaveMultipleBoardingWithHandoverParams;
import ca.elvenix.SmartBus.server.StopCountModel;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingDetails;
import ca.elvenix.SmartBus.utils.Utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: the server API, and the session and offline queues kept across restarts in
 * shared preferences.
 */
public class DriverApp extends MyAppController {

    /**
     * Preference keys, one entry each; the object-valued entries hold Gson JSON written by write.
     */
    private static final String AUTH_TOKEN = "auth_token";
    private static final String CONFIGS = "configs";
    private static final String CREDENTIAL_KEY = "credential";
    private static final String DRIVER_LOGIN_INFO = "driver_login_info";
    private static final String ALL_STUDENT_INFO = "all_student_info";
    private static final String STOP_NAME = "stop_name";
    private static final String STOP_COUNT = "stop_count";
    private static final String TRIP_RESUMED = "trip_resumed";
    private static final String STUDENT_BOARDING_DETAILS = "student_boarding_details";
    private static final String MULTIPLE_STUDENT_BOARDING_DETAILS = "multiple_student_boarding_details";
    private static final String HANDOVER_BOARDING_DETAILS = "handover_boarding_details";
    private static final String STUDENT_ASSIGNMENT_DETAILS = "student_assignment_details";

    /**
     * Set in onCreate, so getInstance returns null to any code that runs before the application
     * has been created.
     */
    private static DriverApp instance;
    private final Gson gson = new Gson();
    /**
     * Opened in onCreate; every getter and setter below reads or writes it, so none may be called
     * before then.
     */
    private SharedPreferences preferences;
    /**
     * Built on first use and cached; getApi shares it, while getScanQRApi builds its own client
     * without the token header.
     */
    private Retrofit retrofit;
    private AppApi api;
    private AppApi scanQRApi;
    /**
     * Plain fields, not persisted, so all of them are false again after a process restart.
     */
    private boolean isAdminGPSDialogShowing;
    private boolean isStudentBoardingAdminDialogShowing;
    private boolean isErrorDialogShowing;
    private boolean isErrorDialogWithAllowShowing;
    private boolean isProfileDialogShowing;

    public static DriverApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Both are assigned before super.onCreate, so code the superclass runs during its own
        // onCreate can already use getInstance and the preferences.
        instance = this;
        preferences = getSharedPreferences("driver_app", MODE_PRIVATE);
        super.onCreate();
    }

    public String getApiUrl() {
        return getString(R.string.api_url);
    }

    public Retrofit getRetrofit() {
        // Created on the first call; every later call returns the same instance.
        if (retrofit == null) {
            retrofit = buildRetrofit(true);
        }
        return retrofit;
    }

    /**
     * Calls made for the signed-in user: each carries the stored token in the AuthToken header.
     */
    public AppApi getApi() {
        if (api == null) {
            // Retrofit generates the AppApi implementation once, and the cached proxy serves every
            // later call.
            api = getRetrofit().create(AppApi.class);
        }
        return api;
    }

    /**
     * Calls made to read a scanned card before anybody is signed in: no AuthToken header.
     */
    public AppApi getScanQRApi() {
        if (scanQRApi == null) {
            scanQRApi = buildRetrofit(false).create(AppApi.class);
        }
        return scanQRApi;
    }

    /**
     * With withToken the interceptor reads the token when each request is sent, so a token saved
     * after the client was built is still used without rebuilding anything.
     */
    private Retrofit buildRetrofit(boolean withToken) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (withToken) {
            client.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Read from preferences on every request, so a new sign-in or a logout takes
                    // effect at the next call.
                    String token = AuthToken();
                    // Without a stored token the request goes out unchanged; otherwise a copy
                    // carries the AuthToken header, replacing any header of that name.
                    return chain.proceed(token == null || token.isEmpty() ? request
                            : request.newBuilder().header("AuthToken", token).build());
                }
            });
        }
        // Retrofit requires the base URL to end with a slash, hence the appended "/".
        return new Retrofit.Builder()
                .baseUrl(getApiUrl() + "/")
                .client(client.build())
                // Callbacks on the main thread, as Retrofit does by itself only on a Dalvik VM
                .callbackExecutor(new Executor() {
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        // Posting to a Handler on the main Looper runs every onResponse and
                        // onFailure on the UI thread.
                        handler.post(command);
                    }
                })
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * Falls back to the default given here when nothing was saved or logout removed the entry.
     */
    public String AuthToken() {
        return preferences.getString(AUTH_TOKEN, "");
    }

    public void saveAuthToken(String token) {
        preferences.edit().putString(AUTH_TOKEN, token).apply();
    }

    /**
     * Writes the same key as the driver token, so an admin token and a driver token overwrite each
     * other.
     */
    public void saveAdminAuthToken(String token) {
        saveAuthToken(token);
    }

    public String currentDate() {
        return Utility.getshortCurrentDate();
    }

    public int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Current instant in UTC to the second with a literal Z suffix, whatever the device time zone.
     * The locale is fixed so the digits are always ASCII.
     */
    public String UTCDatenTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * Null when no configs were ever saved, for example when SplashActivity's config call did not
     * succeed.
     */
    public ConfigResponse getConfigs() {
        return read(CONFIGS, ConfigResponse.class);
    }

    public void saveConfigs(ConfigResponse configs) {
        write(CONFIGS, configs);
    }

    public CREDENTIAL getCredential() {
        return read(CREDENTIAL_KEY, CREDENTIAL.class);
    }

    /**
     * Also makes the credential's token the current AuthToken; credential must not be null.
     */
    public void saveCredential(CREDENTIAL credential) {
        write(CREDENTIAL_KEY, credential);
        saveAuthToken(credential.getAuthToken());
    }

    public ProfileResponse getDriverLoginInfo() {
        return read(DRIVER_LOGIN_INFO, ProfileResponse.class);
    }

    public void saveDriverLoginInfo(ProfileResponse driverLoginInfo) {
        write(DRIVER_LOGIN_INFO, driverLoginInfo);
        // The profile's token replaces the stored one; a null token is passed to putString, which
        // the preferences editor treats as removing the entry.
        saveAuthToken(driverLoginInfo.getAuthtoken());
    }

    public OnBoardAcademicStudentListResponse getAllStudentInfo() {
        return read(ALL_STUDENT_INFO, OnBoardAcademicStudentListResponse.class);
    }

    public void saveAllStudentInfo(OnBoardAcademicStudentListResponse allStudentInfo) {
        write(ALL_STUDENT_INFO, allStudentInfo);
    }

    public String getStopName() {
        // Null when nothing is stored, including after saveStopName(null).
        return preferences.getString(STOP_NAME, null);
    }

    public void saveStopName(String stopName) {
        preferences.edit().putString(STOP_NAME, stopName).apply();
    }

    public StopCountModel getStopCount() {
        return read(STOP_COUNT, StopCountModel.class);
    }

    public void saveStopCount(StopCountModel stopCount) {
        write(STOP_COUNT, stopCount);
    }

    public boolean isTripResumed() {
        // False when the flag was never set.
        return preferences.getBoolean(TRIP_RESUMED, false);
    }

    public void setTripResumed(boolean tripResumed) {
        preferences.edit().putBoolean(TRIP_RESUMED, tripResumed).apply();
    }

    public ArrayList<SaveMultipleBoardingDetails> getStudentBoardingDetails() {
        // The TypeToken keeps the element type that erasure would drop, so Gson builds
        // SaveMultipleBoardingDetails objects rather than maps. Returns null, not an empty list,
        // when nothing is stored.
        return read(STUDENT_BOARDING_DETAILS, new TypeToken<ArrayList<SaveMultipleBoardingDetails>>() {}.getType());
    }

    public void setStudentBoardingDetails(List<SaveMultipleBoardingDetails> details) {
        write(STUDENT_BOARDING_DETAILS, details);
    }

    public List<SaveMultipleBoardingDetails> getMultipleStudentBoardingDetails() {
        return read(MULTIPLE_STUDENT_BOARDING_DETAILS, new TypeToken<ArrayList<SaveMultipleBoardingDetails>>() {}.getType());
    }

    public void setMultipleStudentBoardingDetails(List<SaveMultipleBoardingDetails> details) {
        // Kept under its own key, so this list and the one from setStudentBoardingDetails never
        // overwrite each other.
        write(MULTIPLE_STUDENT_BOARDING_DETAILS, details);
    }

    public ArrayList<SaveMultipleBoardingWithHandoverParams> getMultipleStudentBoardingDetailsWithHandOver() {
        return read(HANDOVER_BOARDING_DETAILS, new TypeToken<ArrayList<SaveMultipleBoardingWithHandoverParams>>() {}.getType());
    }

    public void setMultipleStudentBoardingDetailsWithHandOver(List<SaveMultipleBoardingWithHandoverParams> details) {
        // An empty list is stored as "[]" and reads back as an empty list, not null.
        write(HANDOVER_BOARDING_DETAILS, details);
    }

    public List<AssignPassangerParams.PassengerListBean> getStudentAssignmentDetails() {
        return read(STUDENT_ASSIGNMENT_DETAILS, new TypeToken<ArrayList<AssignPassangerParams.PassengerListBean>>() {}.getType());
    }

    public void setStudentAssignmentDetails(List<AssignPassangerParams.PassengerListBean> details) {
        write(STUDENT_ASSIGNMENT_DETAILS, details);
    }

    public boolean isAdminGPSDialogShowing() {
        return isAdminGPSDialogShowing;
    }

    public void setIsAdminGPSDialogShowing(boolean showing) {
        isAdminGPSDialogShowing = showing;
    }

    public boolean isStudentBoardingAdminDialogShowing() {
        return isStudentBoardingAdminDialogShowing;
    }

    public void setIsStudentBoardingAdminDialogShowing(boolean showing) {
        isStudentBoardingAdminDialogShowing = showing;
    }

    public void setIsErrorDialogShowing(boolean showing) {
        isErrorDialogShowing = showing;
    }

    public void setIsErrorDialogWithAllowShowing(boolean showing) {
        isErrorDialogWithAllowShowing = showing;
    }

    public void setIsProfileDialogShowing(boolean showing) {
        isProfileDialogShowing = showing;
    }

    /**
     * Clears the signed-in session (token, credential, login info, trip data); the offline queues
     * and the configs stay.
     */
    public void logout() {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after logout already finds these entries gone.
        preferences.edit().remove(AUTH_TOKEN).remove(CREDENTIAL_KEY).remove(DRIVER_LOGIN_INFO)
                .remove(ALL_STUDENT_INFO).remove(STOP_NAME).remove(STOP_COUNT).remove(TRIP_RESUMED).apply();
    }

    /**
     * Null when the key is absent. T is whatever the caller asks for, and Gson throws if the
     * stored JSON cannot be parsed into that type.
     */
    private <T> T read(String key, Type type) {
        String json = preferences.getString(key, null);
        return json == null ? null : gson.fromJson(json, type);
    }

    private void write(String key, Object value) {
        // A null value goes to putString as null, which removes the entry, so a later read returns
        // null.
        preferences.edit().putString(key, value == null ? null : gson.toJson(value)).apply();
    }
}
