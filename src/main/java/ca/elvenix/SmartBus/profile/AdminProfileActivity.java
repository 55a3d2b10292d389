package ca.elvenix.SmartBus.profile;

import androidx.appcompat.app.AppCompatActivity;

import lombok.Data;

public class AdminProfileActivity extends AppCompatActivity {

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
