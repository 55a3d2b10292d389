/*
 * Shows and edits the signed-in admin's profile from the object passed in the intent, or an
 * empty-state message when none came. Saving builds an AdminProfileModel from the trimmed fields
 * plus the stored email and picture, then calls updateAdminProfile. Only on a true status does it
 * copy the new values back into adminModel and broadcast them. Picking a picture starts the system
 * chooser; the returned Uri is uploaded, the stored name becomes adminModel's picture, and the
 * picture is redrawn before saveProfile runs, so one pick makes two requests. A modal progress
 * dialog covers each request.
 */
package ca.elvenix.SmartBus.profile;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.admin.AdminActivity;
import ca.elvenix.SmartBus.app.AppConstant;
import ca.elvenix.SmartBus.server.APIError;
import ca.elvenix.SmartBus.server.AppApi;
import ca.elvenix.SmartBus.server.ProfileResponse;
import ca.elvenix.SmartBus.server.UpdateProfileResponse;
import ca.elvenix.SmartBus.server.UploadFile;
import ca.elvenix.SmartBus.utils.Utility;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;


import lombok.Data;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The admin's own profile, opened from the dashboard's drawer with the admin under ADMIN_OBJECT.
 * First name, last name and phone are edited and saved with updateAdminProfile; a new picture is
 * chosen, uploaded, and saved the same way. Each save tells the dashboard's drawer header through
 * the "updateNavHeaderAdmin" local broadcast.
 */
public class AdminProfileActivity extends AppCompatActivity {

    /**
     * Request code matched in onActivityResult to recognise the picker's answer.
     */
    public static final int PICK_IMAGE = 301;
    /**
     * Local broadcast action; receivers register for this exact string.
     */
    public static final String UPDATE_NAV_HEADER_ADMIN = "updateNavHeaderAdmin";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.my_image_view)
    SimpleDraweeView myImageView;
    @BindView(R.id.et_firstName)
    EditText etFirstName;
    @BindView(R.id.et_lastName)
    EditText etLastName;
    @BindView(R.id.et_contact)
    EditText etContact;
    @BindView(R.id.txt_email)
    TextView txtEmail;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.viewAnimator)
    ViewAnimator viewAnimator;
    @BindView(R.id.txt_empty)
    TextView txtEmpty;
    @BindView(R.id.fab_add_image)
    FloatingActionButton fabAddImage;

    /**
     * The admin being edited. It is updated after each successful save or upload, so later saves
     * and broadcasts carry the latest values.
     */
    ProfileResponse.ResultBean adminModel;
    /**
     * Only the latest dialog is held, and hideDialog dismisses that one.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_profile);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.profile));

        adminModel = (ProfileResponse.ResultBean) getIntent().getSerializableExtra(AdminActivity.ADMIN_OBJECT);
        // Child 0 holds the form, and child 1 holds the empty-state text shown when no admin was
        // passed.
        if (adminModel != null) {
            etFirstName.setText(adminModel.getFirstName());
            etLastName.setText(adminModel.getLastName());
            etContact.setText(adminModel.getPhoneNo());
            txtEmail.setText(adminModel.getEmailId());
            showPicture();
            viewAnimator.setDisplayedChild(0);
        } else {
            txtEmpty.setText(getString(R.string.required_info_not_found));
            viewAnimator.setDisplayedChild(1);
        }
    }

    private void showPicture() {
        // A null or empty picture name loads the no_image drawable. Otherwise the image URL is
        // CHILD_PIC_URL followed by the stored name, fetched with the AuthToken header and cached
        // on disk in both original and transformed forms; no_image is shown if loading fails.
        if (adminModel.getProfilePic() != null && !adminModel.getProfilePic().isEmpty()) {
            GlideUrl glideUrl = new GlideUrl(AppApi.CHILD_PIC_URL + adminModel.getProfilePic(), new LazyHeaders.Builder()
                    .addHeader("AuthToken", DriverApp.getInstance().AuthToken())
                    .build());
            Glide.with(this).load(glideUrl).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.no_image).into(myImageView);
        } else {
            Glide.with(this).load(R.drawable.no_image).into(myImageView);
        }
    }

    @OnClick({R.id.my_image_view, R.id.btn_save, R.id.fab_add_image})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                saveProfile();
                break;
            case R.id.my_image_view:
            case R.id.fab_add_image:
                // The chosen picture comes back in onActivityResult as a content Uri.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // createChooser lets the user pick which app supplies the image.
                startActivityForResult(Intent.createChooser(intent, getString(R.string.admin_choose_picture)), PICK_IMAGE);
                break;
        }
    }

    /**
     * The e-mail and picture are sent as they are.
     */
    private void saveProfile() {
        AdminProfileModel model = new AdminProfileModel();
        // The id, email and picture come from adminModel, not the form; the picture is the one set
        // by the last upload.
        model.setId(adminModel.getId());
        model.setFirstName(etFirstName.getText().toString().trim());
        model.setLastName(etLastName.getText().toString().trim());
        model.setPhoneNo(etContact.getText().toString().trim());
        model.setEmailId(adminModel.getEmailId());
        model.setProfilePic(adminModel.getProfilePic());

        // Shown before enqueue so save cannot be tapped again while waiting; the dialog is not
        // cancelable.
        showDialog(getString(R.string.please_wait));
        DriverApp.getInstance().getApi().updateAdminProfile(model).enqueue(new Callback<UpdateProfileResponse>() {
            @Override
            public void onResponse(Call<UpdateProfileResponse> call, Response<UpdateProfileResponse> response) {
                hideDialog();
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        // Values are copied back only when status is true, so a rejected save
                        // leaves adminModel and the drawer unchanged.
                        adminModel.setFirstName(model.getFirstName());
                        adminModel.setLastName(model.getLastName());
                        adminModel.setPhoneNo(model.getPhoneNo());
                        updateNavHeader();
                        Toast.makeText(AdminProfileActivity.this, getString(R.string.profile_updated), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AdminProfileActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    APIError apiError = APIError.parseError(response, AdminProfileActivity.this, AppConstant.API_UPDATE_ADMIN_PROFILE);
                    // Error bodies are parsed under the update-profile API key.
                    Toast.makeText(AdminProfileActivity.this, "" + apiError.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UpdateProfileResponse> call, Throwable t) {
                hideDialog();
                // Any Throwable here shows the same no-internet text.
                Toast.makeText(AdminProfileActivity.this, getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Tells the dashboard's drawer header the new names and picture, and hands the dashboard the
     * saved admin for the next time it opens this screen.
     */
    private void updateNavHeader() {
        Intent intent = new Intent(UPDATE_NAV_HEADER_ADMIN);
        intent.putExtra("firstname", adminModel.getFirstName());
        intent.putExtra("lastname", adminModel.getLastName());
        intent.putExtra("email", adminModel.getProfileId());
        intent.putExtra("proPic", adminModel.getProfilePic());
        intent.putExtra(AdminActivity.ADMIN_OBJECT, adminModel);
        // LocalBroadcastManager delivers only inside this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must hold: a cancelled picker returns RESULT_CANCELED and no data, and
        // then nothing is uploaded.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadPicture(data.getData());
        }
    }

    /**
     * Sends the picture as the multipart part "file"; the stored name that comes back becomes the
     * profile picture, which is then saved with the profile.
     */
    private void uploadPicture(Uri uri) {
        MultipartBody.Part part;
        try {
            // The upload name is built from the admin id, so admin 7 sends admin_7.jpg. Any
            // exception while reading the picture stops here with a generic message.
            part = Utility.picturePart(this, uri, "admin_" + adminModel.getId() + ".jpg");
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.somethingwrong), Toast.LENGTH_SHORT).show();
            return;
        }
        showDialog(getString(R.string.please_wait));
        DriverApp.getInstance().getApi().upload(part).enqueue(new Callback<UploadFile>() {
            @Override
            public void onResponse(Call<UploadFile> call, Response<UploadFile> response) {
                // The upload's dialog is hidden before saveProfile shows its own, so only one
                // dialog is on screen at a time.
                hideDialog();
                if (response.isSuccessful()) {
                    if (response.body().isStatus()) {
                        // The picture is changed in adminModel before the save, so if the save
                        // then fails, adminModel still holds the new name and a later save sends
                        // it.
                        adminModel.setProfilePic(response.body().getResult());
                        showPicture();
                        saveProfile();
                    } else {
                        Toast.makeText(AdminProfileActivity.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    APIError apiError = APIError.parseError(response, AdminProfileActivity.this, AppConstant.API_UPLOAD);
                    Toast.makeText(AdminProfileActivity.this, "" + apiError.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UploadFile> call, Throwable t) {
                hideDialog();
                Toast.makeText(AdminProfileActivity.this, getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow just closes the screen; unsaved edits are dropped.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDialog(String msg) {
        // A new dialog is made on each call, replacing the reference to the previous one.
        progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Body of updateAdminProfile.
     */
    @Data
    public static class AdminProfileModel {
        private String id;
        private String firstName;
        private String lastName;
        private String phoneNo;
        private String emailId;
        private String profilePic;
    }
}
