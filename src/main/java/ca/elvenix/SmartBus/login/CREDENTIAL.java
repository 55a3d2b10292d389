/*
 * Holds one user's session data: a message, a status flag, an auth token with its expiry text, and
 * a nested ResultBean with profile, school, stop and permission details. Lombok's @Data generates
 * accessors, equals, hashCode and toString for both classes, and both implement Serializable.
 */
package ca.elvenix.SmartBus.login;

import ca.elvenix.SmartBus.server.route.SimpleRouteBean;
import ca.elvenix.SmartBus.server.shared_models.AddressBean;
import ca.elvenix.SmartBus.server.shared_models.SchoolPermissionsBean;
import ca.elvenix.SmartBus.server.shared_models.StopDetailsBean;
import ca.elvenix.SmartBus.server.shared_models.UserPermissionsBean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/*
 * Scope: public
 * 
 * User current app data
 */
@Data
public class CREDENTIAL implements Serializable {

    private String message;
    /**
     * Lombok names this getter isStatus() because the field is a primitive boolean.
     */
    private boolean status;
    private String authToken;
    private String authTokenExpires;
    private ResultBean result;


    /**
     * Being static, it serializes without an enclosing CREDENTIAL instance.
     */
    @Data
    public static class ResultBean implements Serializable {

        private String id;
        private String schoolId;
        private String staffId;
        private String userId;
        private String emailId;
        private String phoneNo;
        private String firstName;
        private String lastName;
        private String profilePic;
        private String role;
        private String password;
        private String groupType;
        private String userType;
        private String deviceTokenId;
        private String countryPhoneCode;
        /**
         * For a boolean field named isDeleted, Lombok drops the prefix and generates isDeleted()
         * and setDeleted().
         */
        private boolean isDeleted;
        private String qrcode;
        private boolean requiresTransportation;
        private StopDetailsBean pickupDetails;
        private StopDetailsBean dropoffDetails;
        private String schoolYear;
        private String schoolName;
        private String schoolProfilePic;
        private UserPermissionsBean userPermissions;
        private SchoolPermissionsBean schoolPermissions;
        private AddressBean schoolAddress;
        private String gender;

        // transient: not serialized and left out of equals/hashCode
        private transient List<SimpleRouteBean> routeDetails;
    }
}
