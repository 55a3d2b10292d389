/*
 * One instance for the whole process remembers a single callback, which is replaced whenever a
 * screen registers, as DriverProfileActivity does in onResume. updateToken sends the stored email,
 * the current token and the stored expiry to updatetoken; on a successful reply it saves the new
 * token through DriverApp and then tells the registered screen which call to repeat. A failed or
 * refused renewal calls nothing back.
 */
package ca.elvenix.SmartBus.updatetoken;

import android.app.Activity;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.server.APIError;
import ca.elvenix.SmartBus.server.ProfileResponse;
import ca.elvenix.SmartBus.server.UpdateTokenResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Renews the signed-in driver's token and hands the failed call's name back to the screen that
 * registered last.
 */
public class UpdateTokenManager {

    private static UpdateTokenManager instance;
    /**
     * Only the last registered screen is called back; an earlier one is replaced, not queued.
     */
    private UpdateTokenCallbacks updateTokenCallbacks;

    public static UpdateTokenManager getInstance() {
        if (instance == null) {
            instance = new UpdateTokenManager();
        }
        return instance;
    }

    public void setUpdateTokenCallbacks(UpdateTokenCallbacks updateTokenCallbacks) {
        this.updateTokenCallbacks = updateTokenCallbacks;
    }

    public void updateToken(Activity activity, final String apiName) {
        ProfileResponse loginInfo = DriverApp.getInstance().getDriverLoginInfo();
        // Email and expiry come from the saved login reply, while the token comes from DriverApp's
        // current value.
        DriverApp.getInstance().getApi().updatetoken(loginInfo.getResult().getEmailId(), DriverApp.getInstance().AuthToken(), loginInfo.getAuthTokenExpires())
                .enqueue(new Callback<UpdateTokenResponse>() {
                    @Override
                    public void onResponse(Call<UpdateTokenResponse> call, Response<UpdateTokenResponse> response) {
                        // Cleared whichever way the call ends, before the reply is checked.
                        APIError.status = false;
                        if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                            DriverApp.getInstance().saveAuthToken(response.body().getAuthToken());
                            // With no screen registered, the token is still saved but no call is
                            // repeated.
                            if (updateTokenCallbacks != null) {
                                updateTokenCallbacks.onTokenUpdated(apiName);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateTokenResponse> call, Throwable t) {
                        APIError.status = false;
                    }
                });
    }
}
