/*
 * Registers and removes the app's stored geofences with Google Play services through one shared
 * singleton. registerGeofences builds a request from every SimpleGeofenceStore entry and targets
 * GeofenceReceiver through a cached PendingIntent. unRegisterGeofences removes whatever is tied to
 * that same PendingIntent. Both methods read and write
 * DriverActivity.isGeofencesAlreadyRegistered, setting it right after issuing the call and
 * restoring it in the result callback if Play services reports failure. A registered
 * GeofenceCallbacks listener hears only about successful registration.
 */
package ca.elvenix.SmartBus.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.driver.DriverActivity;
import ca.elvenix.SmartBus.geofence.model.SimpleGeofence;
import ca.elvenix.SmartBus.geofence.model.SimpleGeofenceStore;
import ca.elvenix.SmartBus.geofence.service.GeofenceReceiver;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GeofenceManager {

    private static final String TAG = GeofenceManager.class.getSimpleName();

    /**
     * Cached after first creation so register and unregister use the same PendingIntent, which
     * removal relies on to find the geofences.
     */
    private PendingIntent mPendingIntent;

    private GeofenceManager() {
    }

    /**
     * Eagerly created single instance; the private constructor prevents any other.
     */
    private static GeofenceManager instance = new GeofenceManager();

    public static GeofenceManager getInstance() {
        return instance;
    }

    /**
     * Optional; when null, a successful registration is not reported.
     */
    GeofenceCallbacks geofenceCallbacks;

    public void setGeofenceCallbacks(GeofenceCallbacks geofenceCallbacks) {
        this.geofenceCallbacks = geofenceCallbacks;
    }

    /**
     * Guarded by a static flag on DriverActivity that is shared with unRegisterGeofences.
     */
    public void registerGeofences(final Context context, GoogleApiClient googleApiClient){

        if(DriverActivity.isGeofencesAlreadyRegistered){
            return;
        }


        Log.d(TAG,"Registering Geofences");

        // Every stored geofence is registered; GeofencingRequest.Builder.build() rejects an empty
        // list, so an empty store registers nothing and leaves the flag false.
        HashMap<String, SimpleGeofence> geofenceHashMap = SimpleGeofenceStore.getInstance().getSimpleGeofences();
        if(geofenceHashMap.isEmpty()){
            return;
        }
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        Set<Map.Entry<String,SimpleGeofence>> stringSimpleGeofenceSet = geofenceHashMap.entrySet();

        for(Map.Entry<String,SimpleGeofence> current: stringSimpleGeofenceSet){
            builder.addGeofence(current.getValue().toGeofence());
        }
        GeofencingRequest request = builder.build();
        mPendingIntent = requestPendingIntent(context);

        // Without fine location permission the method returns before calling Play services and the
        // flag stays false, so a later call tries again.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        PendingResult<Status> result = LocationServices.GeofencingApi.addGeofences(
                googleApiClient, request, mPendingIntent);
        result.setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                // Runs later, after the flag below has already been set to true; a failure resets
                // it so registration can be retried, and shows the mapped error.
                if(status.isSuccess()){
                    if(geofenceCallbacks != null){
                        geofenceCallbacks.onRegisterGeofence();
                    }
                }else{
                    DriverActivity.isGeofencesAlreadyRegistered = false;
                    String errorMessage = getErrorString(context, status.getStatusCode());
                    Toast.makeText(context,errorMessage,Toast.LENGTH_LONG).show();
                }
            }
        });

        // Set as soon as the request is issued, so a second call before the result arrives returns
        // at the top instead of registering twice.
        DriverActivity.isGeofencesAlreadyRegistered = true;
    }

    public void unRegisterGeofences(final Context context, GoogleApiClient googleApiClient){

        // Does nothing unless registration is flagged, so a second call after the flag is cleared
        // below does not remove again.
        if(DriverActivity.isGeofencesAlreadyRegistered){
            Log.d(TAG,"unRegistering Geofences");
            mPendingIntent = requestPendingIntent(context);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            PendingResult<Status> result = LocationServices.GeofencingApi.removeGeofences(googleApiClient, mPendingIntent);
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    if (status.isSuccess()) {
                        Toast.makeText(context, DriverApp.getInstance().getString(R.string.geofences_removed), Toast.LENGTH_SHORT).show();
                    } else {
                        // A failed removal marks the geofences as registered again, undoing the
                        // flag cleared below.
                        DriverActivity.isGeofencesAlreadyRegistered = true;
                        String errorMessage = getErrorString(context, status.getStatusCode());
                        Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                    }
                }
            });
            DriverActivity.isGeofencesAlreadyRegistered = false;
        }

    }

    /**
     * Maps the three known GeofenceStatusCodes to their own messages and any other code to a
     * generic unknown-error string.
     */
    public static String getErrorString(Context context, int errorCode) {
        Resources resources = context.getResources();
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return resources.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return resources.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return resources.getString(R.string.geofence_too_many_pending_intents);
            default:
                return resources.getString(R.string.unknown_geofence_error);
        }
    }


    private PendingIntent requestPendingIntent(Context context) {

        // Returns the cached intent when present; otherwise builds a service PendingIntent for
        // GeofenceReceiver with request code 0 and FLAG_UPDATE_CURRENT, leaving caching to the
        // callers.
        if (null != mPendingIntent)
            return mPendingIntent;
        else {
            Intent intent = new Intent(context, GeofenceReceiver.class);
            return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }



}
