package ca.elvenix.SmartBus.server;

import lombok.Data;

/**
 * Answer of updateProfile and updateAdminProfile: the profile as stored after the update.
 */
@Data
public class UpdateProfileResponse {

    private String message;
    private boolean status;
    private String authToken;
    private String authTokenExpires;
    private ProfileResponse.ResultBean result;
}
