/*
 * Signs a driver in with email and password, or asks the server to send a password reset for the
 * typed email. Both actions validate the fields first, switch the ViewAnimator to its busy child
 * while the Retrofit call runs, and restore it when an answer arrives; messages go to a Snackbar.
 * A successful sign-in stores the credential and a matching driver login record in DriverApp. It
 * also updates the remembered email in private preferences and replaces this screen with the
 * driver screen. Calls still running at onStop are cancelled.
 */
package ca.elvenix.SmartBus.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.ButterKnife;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.app.AppConstant;
import ca.elvenix.SmartBus.driver.DriverActivity;
import ca.elvenix.SmartBus.server.APIError;
import ca.elvenix.SmartBus.server.CommonResponse;
import ca.elvenix.SmartBus.server.ConfigResponse;
import ca.elvenix.SmartBus.server.ProfileResponse;

import com.google.android.material.snackbar.Snackbar;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Email sign-in for drivers. The credential is kept in DriverApp and the driver screen opens;
 * with remember me ticked the email is kept and filled in next time. Forgot password sends the
 * email to the server and shows its answer. The footer shows version, environment and region
 * from the configs the splash screen loaded.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Name of the preferences file; REMEMBERED_EMAIL is its only key here, and its presence alone
     * decides whether the checkbox starts ticked.
     */
    private static final String PREFS = "login";
    private static final String REMEMBERED_EMAIL = "remembered_email";

    EditText etEmail;
    ShowHidePasswordEditText etPassword;
    CheckBox cbRemember;
    TextView txtForgotPass;
    Button txtSignIn;
    TextView txtVersion;
    TextView txtEnv;
    TextView txtRegion;
    CoordinatorLayout coordinatorLayout;
    ViewAnimator veiwanim_login;

    /**
     * Kept so onStop can cancel the request still in flight.
     */
    private Call<CREDENTIAL> loginApi;
    private Call<CommonResponse> forgotPasswordApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        ButterKnife.bind(this);

        String email = prefs().getString(REMEMBERED_EMAIL, null);
        if (email != null) {
            etEmail.setText(email);
            cbRemember.setChecked(true);
        }

        // When configs or their result are null, the footer keeps whatever the layout holds. A
        // version V with build B shows as V(B).
        ConfigResponse configs = DriverApp.getInstance().getConfigs();
        if (configs != null && configs.getResult() != null) {
            txtVersion.setText(configs.getResult().getAppVersion() + "(" + configs.getResult().getAppBuildNumber() + ")");
            txtEnv.setText(configs.getResult().getEnv());
            txtRegion.setText(configs.getResult().getRegion());
        }
    }

    /**
     * Dispatches the three clickable views by id. Sign-in needs both checks to pass, and the &&
     * stops at the first failure, so only one message shows.
     */
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cb_Remember:
                // Unticking forgets the kept email at once; ticking keeps it at the next sign-in.
                if (!cbRemember.isChecked())
                    prefs().edit().remove(REMEMBERED_EMAIL).apply();
                break;
            case R.id.txt_ForgotPass:
                if (isValidEmail())
                    forgotPassword();
                break;
            case R.id.txt_SignIn:
                if (isValidEmail() && isValidPassword())
                    signIn();
                break;
        }
    }

    private boolean isValidEmail() {
        // The address is trimmed here and again when sent, so leading or trailing spaces never
        // reach the pattern check or the server.
        String email = etEmail.getText().toString().trim();
        if (email.isEmpty()) {
            showMessage(getString(R.string.login_enter_email));
            return false;
        }
        if (!email.matches(AppConstant.emailPattern)) {
            showMessage(getString(R.string.login_invalid_email));
            return false;
        }
        return true;
    }

    private boolean isValidPassword() {
        // The password is not trimmed: a password of only spaces counts as entered and is sent as
        // typed.
        if (etPassword.getText().toString().isEmpty()) {
            showMessage(getString(R.string.login_enter_password));
            return false;
        }
        return true;
    }

    private void signIn() {
        LoginParams params = new LoginParams();
        params.setEmailId(etEmail.getText().toString().trim());
        params.setPassword(etPassword.getText().toString());
        // Child 1 is shown while the request runs; each answer path puts child 0 back, except a
        // cancelled call.
        veiwanim_login.setDisplayedChild(1);

        loginApi = DriverApp.getInstance().getApi().login(params);
        loginApi.enqueue(new Callback<CREDENTIAL>() {
            @Override
            public void onResponse(Call<CREDENTIAL> call, Response<CREDENTIAL> response) {
                veiwanim_login.setDisplayedChild(0);
                // There are two failure layers: a 2xx answer with status false shows the server's
                // message, while a non-2xx body is parsed by APIError, falling back to a generic
                // text when it has no message.
                if (response.isSuccessful() && response.body() != null) {
                    if (response.body().isStatus()) {
                        DriverApp.getInstance().saveCredential(response.body());
                        // the token renewal reads the driver's login info, as after a card login
                        ProfileResponse loginInfo = new ProfileResponse();
                        // Only the id, the email and the token pair are filled; other profile
                        // fields stay unset.
                        loginInfo.setResult(new ProfileResponse.ResultBean());
                        loginInfo.getResult().setId(response.body().getResult().getId());
                        loginInfo.getResult().setEmailId(response.body().getResult().getEmailId());
                        loginInfo.setAuthtoken(response.body().getAuthToken());
                        loginInfo.setAuthTokenExpires(response.body().getAuthTokenExpires());
                        DriverApp.getInstance().saveDriverLoginInfo(loginInfo);
                        // The email is written only after a successful sign-in, so ticking the box
                        // and then failing keeps the previous value.
                        if (cbRemember.isChecked())
                            prefs().edit().putString(REMEMBERED_EMAIL, etEmail.getText().toString().trim()).apply();
                        else
                            prefs().edit().remove(REMEMBERED_EMAIL).apply();
                        startActivity(new Intent(LoginActivity.this, DriverActivity.class));
                        overridePendingTransition(R.anim.enter, R.anim.leave);
                        // finish removes the login screen, so Back from the driver screen does not
                        // return here.
                        finish();
                    } else {
                        showMessage(response.body().getMessage());
                    }
                } else {
                    APIError error = APIError.parseError(response, LoginActivity.this, AppConstant.API_LOGIN);
                    showMessage(error.message() != null ? error.message() : getString(R.string.somethingwrong));
                }
            }

            @Override
            public void onFailure(Call<CREDENTIAL> call, Throwable t) {
                if (!call.isCanceled()) {
                    veiwanim_login.setDisplayedChild(0);
                    showMessage(getString(R.string.noInternet));
                }
            }
        });
    }

    /**
     * Sends only the email; whatever message the server returns, success or not, is shown as is.
     */
    private void forgotPassword() {
        LoginParams params = new LoginParams();
        params.setEmailId(etEmail.getText().toString().trim());
        veiwanim_login.setDisplayedChild(1);

        forgotPasswordApi = DriverApp.getInstance().getApi().forgotPassword(params);
        forgotPasswordApi.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                veiwanim_login.setDisplayedChild(0);
                if (response.isSuccessful() && response.body() != null) {
                    showMessage(response.body().getMessage());
                } else {
                    // Errors are parsed under the login API's key, the same as for sign-in.
                    APIError error = APIError.parseError(response, LoginActivity.this, AppConstant.API_LOGIN);
                    showMessage(error.message() != null ? error.message() : getString(R.string.somethingwrong));
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    veiwanim_login.setDisplayedChild(0);
                    showMessage(getString(R.string.noInternet));
                }
            }
        });
    }

    private void showMessage(String message) {
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }

    private SharedPreferences prefs() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A cancelled call reaches onFailure with isCanceled() true and shows nothing.
        if (loginApi != null)
            loginApi.cancel();
        if (forgotPasswordApi != null)
            forgotPasswordApi.cancel();
    }
}
