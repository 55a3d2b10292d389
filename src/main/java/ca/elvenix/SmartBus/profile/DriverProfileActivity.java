/*
 * Reads the driver from the launching intent once in onCreate; without it the error panel shows
 * and the form is never filled. A save builds a DriverProfileModel from the trimmed fields plus
 * the driver's stored id, email and picture name, posts it, and on success copies the returned
 * values into driver before redrawing. Picking an image turns it into pendingPicture, uploads it,
 * stores the returned file name on driver and then chains into a save. The screen registers for
 * token renewal on every resume, and onTokenUpdated repeats whichever of the two calls the renewal
 * was for.
 */
package ca.elvenix.SmartBus.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.app.AppConstant;
import ca.elvenix.SmartBus.login.CREDENTIAL;
import ca.elvenix.SmartBus.server.APIError;
import ca.elvenix.SmartBus.server.AppApi;
import ca.elvenix.SmartBus.server.ProfileResponse;
import ca.elvenix.SmartBus.server.UpdateProfileResponse;
import ca.elvenix.SmartBus.server.UploadFile;
import ca.elvenix.SmartBus.updatetoken.UpdateTokenCallbacks;
import ca.elvenix.SmartBus.updatetoken.UpdateTokenManager;
import ca.elvenix.SmartBus.utils.Utility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;

import lombok.Data;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the driver handed over in DRIVER_OBJECT (CREDENTIAL.ResultBean), saves edits of first
 * name, last name and contact with updateProfile and changes the picture by upload. The saved
 * driver goes back to the caller under DRIVER_OBJECT. viewAnimator: 0 form, 1 loading, 2 error.
 */
public class DriverProfileActivity extends AppCompatActivity implements UpdateTokenCallbacks {

    /**
     * The same key is read from the launching intent and written into the result intent.
     */
    public static final String DRIVER_OBJECT = "driver_object";

    /**
     * These view fields are never assigned in this class; they are read right after
     * ButterKnife.bind, which must fill them.
     */
    Toolbar toolbar;
    SimpleDraweeView myImageView;
    EditText etFirstName;
    EditText etLastName;
    EditText etContact;
    Button btnSave;
    ViewAnimator viewAnimator;
    TextView txtEmpty;
    FloatingActionButton fabAddImage;

    /**
     * Released in onDestroy.
     */
    Unbinder unbinder;
    /**
     * Updated in place after each successful save or upload, then returned to the caller as the
     * result.
     */
    CREDENTIAL.ResultBean driver;
    /**
     * Holds the picked image until an upload succeeds, so a token renewal can resend the same
     * part; cleared only on success.
     */
    private MultipartBody.Part pendingPicture;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_profile);
        // Must follow setContentView so that the views exist when they are looked up.
        unbinder = ButterKnife.bind(this);
        // toolbar has to be bound before it can become the action bar.
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.profile));
        // Null when the extra is absent; a different stored type would fail the cast.
        driver = (CREDENTIAL.ResultBean) getIntent().getSerializableExtra(DRIVER_OBJECT);
        if (driver == null) {
            showError(getString(R.string.required_info_not_found));
        } else {
            showDriver();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering again on every resume makes this screen the one UpdateTokenManager calls
        // back, replacing any screen that registered before.
        UpdateTokenManager.getInstance().setUpdateTokenCallbacks(this);
    }

    private void showDriver() {
        etFirstName.setText(driver.getFirstName());
        etLastName.setText(driver.getLastName());
        etContact.setText(driver.getPhoneNo());
        // A null or empty picture name shows the default drawable without any request.
        if (driver.getProfilePic() != null && !driver.getProfilePic().isEmpty()) {
            // For a picture name p.jpg the URL is CHILD_PIC_URL + "/p.jpg"; the token is sent as
            // an AuthToken header, and a failed load falls back to the default drawable.
            Glide.with(this).load(new GlideUrl(AppApi.CHILD_PIC_URL + "/" + driver.getProfilePic(),
                            new LazyHeaders.Builder().addHeader("AuthToken", DriverApp.getInstance().AuthToken()).build()))
                    .error(R.drawable.ic_delivery_man).into(myImageView);
        } else {
            myImageView.setImageResource(R.drawable.ic_delivery_man);
        }
        // Also takes the screen off the loading panel after a successful save.
        viewAnimator.setDisplayedChild(0);
    }

    private void showError(String message) {
        txtEmpty.setText(message);
        viewAnimator.setDisplayedChild(2);
    }

    /**
     * Dispatches by view id; any other id falls through and does nothing.
     */
    void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                saveProfile();
                break;
            case R.id.my_image_view:
            case R.id.fab_add_image:
                // The upload's file name needs the driver's id, so picking is skipped without a
                // driver.
                if (driver != null) {
                    // The chosen image comes back in onActivityResult under PHOTOS_SELECT.
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), AppConstant.PHOTOS_SELECT);
                }
                break;
        }
    }

    private void saveProfile() {
        // Final so that the callback can fall back to the values that were sent.
        final DriverProfileModel model = new DriverProfileModel();
        model.setId(driver.getId());
        model.setFirstName(etFirstName.getText().toString().trim());
        model.setLastName(etLastName.getText().toString().trim());
        model.setPhoneNo(etContact.getText().toString().trim());
        // Email and picture name are not editable here, so the stored values are sent unchanged;
        // after an upload the picture name is already the new one.
        model.setEmailId(driver.getEmailId());
        model.setProfilePic(driver.getProfilePic());
        // The loading panel stays until one of the callbacks shows the form or an error.
        viewAnimator.setDisplayedChild(1);
        DriverApp.getInstance().getApi().updateProfile(model).enqueue(new Callback<UpdateProfileResponse>() {
            @Override
            public void onResponse(Call<UpdateProfileResponse> call, Response<UpdateProfileResponse> response) {
                // There are three outcomes: HTTP success with status true, HTTP success with
                // status false (the server's message is shown), and any other reply, which is
                // parsed under this call's name.
                if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                    ProfileResponse.ResultBean saved = response.body().getResult();
                    // Each field prefers the server's stored value, and a null result keeps what
                    // was sent; email is not copied back.
                    driver.setFirstName(saved != null ? saved.getFirstName() : model.getFirstName());
                    driver.setLastName(saved != null ? saved.getLastName() : model.getLastName());
                    driver.setPhoneNo(saved != null ? saved.getPhoneNo() : model.getPhoneNo());
                    driver.setProfilePic(saved != null ? saved.getProfilePic() : model.getProfilePic());
                    // Set on every success, so the caller receives the driver as of the last save.
                    setResult(RESULT_OK, new Intent().putExtra(DRIVER_OBJECT, driver));
                    showDriver();
                    Toast.makeText(DriverProfileActivity.this, getString(R.string.profile_updated), Toast.LENGTH_SHORT).show();
                } else if (response.isSuccessful() && response.body() != null) {
                    showError(response.body().getMessage());
                } else {
                    showError(errorMessage(APIError.parseError(response, DriverProfileActivity.this, AppConstant.API_UPDATE_DRIVER_PROFILE)));
                }
            }

            @Override
            public void onFailure(Call<UpdateProfileResponse> call, Throwable t) {
                // Any transport failure is reported as no connection.
                showError(getString(R.string.noInternet));
            }
        });
    }

    private String errorMessage(APIError error) {
        // Falls back to the generic server error when there is no parsed error or it has no
        // message.
        return error != null && error.message() != null ? error.message() : getString(R.string.server_error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without a URI are ignored.
        if (requestCode == AppConstant.PHOTOS_SELECT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // Driver id 42 gives driver_42.jpg; a read failure lands in the catch and nothing
                // is uploaded.
                pendingPicture = Utility.picturePart(this, data.getData(), "driver_" + driver.getId() + ".jpg");
                uploadPicture();
            } catch (IOException e) {
                showError(getString(R.string.somethingwrong));
            }
        }
    }

    /**
     * The uploaded file's name becomes the profile picture, saved at once with the form's values.
     */
    private void uploadPicture() {
        viewAnimator.setDisplayedChild(1);
        DriverApp.getInstance().getApi().upload(pendingPicture).enqueue(new Callback<UploadFile>() {
            @Override
            public void onResponse(Call<UploadFile> call, Response<UploadFile> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isStatus()) {
                    // Cleared before the save so that a later renewal for API_UPLOAD does not send
                    // the same file again.
                    pendingPicture = null;
                    driver.setProfilePic(response.body().getResult());
                    // The new name is held only in driver until this save stores it on the server
                    // profile.
                    saveProfile();
                } else if (response.isSuccessful() && response.body() != null) {
                    showError(response.body().getMessage());
                } else {
                    showError(errorMessage(APIError.parseError(response, DriverProfileActivity.this, AppConstant.API_UPLOAD)));
                }
            }

            @Override
            public void onFailure(Call<UploadFile> call, Throwable t) {
                showError(getString(R.string.noInternet));
            }
        });
    }

    @Override
    public void onTokenUpdated(String apiName) {
        // Only the two call names this screen uses are acted on; any other name is ignored.
        if (AppConstant.API_UPDATE_DRIVER_PROFILE.equals(apiName)) {
            saveProfile();
        } else if (AppConstant.API_UPLOAD.equals(apiName) && pendingPicture != null) {
            uploadPicture();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * Body of updateProfile.
     */
    @Data
    public static class DriverProfileModel {
        /**
         * id, email and picture are filled from driver, the other three from the form.
         */
        private String id;
        private String firstName;
        private String lastName;
        private String phoneNo;
        private String emailId;
        private String profilePic;
    }
}
