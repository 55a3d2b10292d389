package ca.elvenix.SmartBus.server;

import ca.elvenix.SmartBus.server.shared_models.AddressBean;
import ca.elvenix.SmartBus.server.shared_models.SchoolPermissionsBean;

import lombok.Data;

@Data
public class GetSchoolInfo {

    private String message;
    private boolean status;
    private String authToken;
    private String authTokenExpires;
    private ResultBean result;

    @Data
    public static class ResultBean {
        private String id;
        private String schoolName;
        private String profilePic;
        private AddressBean address;
        private SchoolPermissionsBean schoolPermissions;
    }
}
