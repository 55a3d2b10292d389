/*
 * Wires three buttons, each of which starts a separate login screen, then sends one asynchronous
 * config request. Its result is only stored, never awaited, so the buttons work whether or not it
 * returns. The pending call is kept in a field so onDestroy can cancel it.
 */
package ca.elvenix.SmartBus;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import ca.elvenix.SmartBus.login.LoginActivity;
import ca.elvenix.SmartBus.qrcode.QRCodeActivity;
import ca.elvenix.SmartBus.qrcode.StaffQRCodeActivity;
import ca.elvenix.SmartBus.server.AppApi;
import ca.elvenix.SmartBus.server.ConfigParams;
import ca.elvenix.SmartBus.server.ConfigResponse;
import ca.elvenix.SmartBus.server.PickDropModel;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher, and where the app returns after logout, a failed card login or a lapsed session.
 * It sends this app's ConfigParams to the server and keeps the answer in DriverApp (Help and Login
 * show version, environment and region from it), then offers the three ways in.
 */
public class SplashActivity extends AppCompatActivity {

    private Call<ConfigResponse> configApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        findViewById(R.id.btn_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            }
        });
        findViewById(R.id.btn_card_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card login reuses QRCodeActivity; the PickDropModel tells it the scan starts
                // from the splash screen and is a QR scan.
                PickDropModel model = new PickDropModel();
                model.setFrom(QRCodeActivity.SPLASH);
                model.setQrScan(true);
                startActivity(new Intent(SplashActivity.this, QRCodeActivity.class).putExtra(QRCodeActivity.PICK_DROP_INFO, model));
            }
        });
        findViewById(R.id.btn_staff_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SplashActivity.this, StaffQRCodeActivity.class).putExtra(StaffQRCodeActivity.FROM, StaffQRCodeActivity.SPLASH));
            }
        });

        getConfig();
    }

    private void getConfig() {
        ConfigParams params = new ConfigParams();
        // Reads this app's own package info; if it throws, version and build number stay unset and
        // the request is still sent.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            params.setAppVersion(info.versionName);
            // The integer build number is sent as text.
            params.setAppBuildNumber(String.valueOf(info.versionCode));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.setOsType("ANDROID");
        params.setOsVersion(Build.VERSION.RELEASE);
        params.setAppType("DRIVER");
        params.setApiurl(DriverApp.getInstance().getApiUrl());
        params.setApiVersion(AppApi.VERSION_NO);
        // The device's Settings.Secure ANDROID_ID goes out as the device id.
        params.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        params.setDeviceVendor(Build.MANUFACTURER);
        params.setLanguage(Locale.getDefault().getLanguage());

        // Sent through getApi, which adds the AuthToken header only when a token is still stored
        // from an earlier session.
        configApi = DriverApp.getInstance().getApi().getConfig(params);
        configApi.enqueue(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Call<ConfigResponse> call, Response<ConfigResponse> response) {
                // The ways in stay offered either way; without configs the headers stay empty.
                if (response.isSuccessful() && response.body() != null && response.body().isStatus())
                    DriverApp.getInstance().saveConfigs(response.body());
            }

            @Override
            public void onFailure(Call<ConfigResponse> call, Throwable t) {
                // Concatenation turns a null message into the text "null", so Log.e always gets a
                // string.
                Log.e("SPLASH CONFIG", "" + t.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling a call still in flight makes Retrofit report it to onFailure, which only
        // logs, so nothing is saved once the screen is gone.
        if (configApi != null)
            configApi.cancel();
        super.onDestroy();
    }
}
