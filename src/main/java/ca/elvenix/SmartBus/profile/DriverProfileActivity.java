package ca.elvenix.SmartBus.profile;

import androidx.appcompat.app.AppCompatActivity;

import lombok.Data;

public class DriverProfileActivity extends AppCompatActivity {

    /**
     * Body of updateProfile.
     */
    @Data
    public static class DriverProfileModel {
        private String id;
        private String firstName;
        private String lastName;
        private String phoneNo;
        private String emailId;
        private String profilePic;
    }
}
