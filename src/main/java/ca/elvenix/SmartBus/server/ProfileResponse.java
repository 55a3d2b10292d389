/*
 * The profile reply is modelled as nested Lombok data classes: the outer reply holds status, the
 * token and one ResultBean, and the bean holds identity, contact and school fields, driver module
 * permissions two levels down, and a list of routes. Only the route class is Parcelable. It writes
 * its five strings in one fixed order, which its Parcel constructor mirrors; every other class
 * relies on Java serialization alone.
 */
package ca.elvenix.SmartBus.server;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Answer of getProfile (card login): the card owner's profile and a token. The token field is
 * spelled authtoken, so its getter is getAuthtoken().
 */
@Data
public class ProfileResponse {

    private String message;
    private boolean status;
    private String authtoken;
    private String authTokenExpires;
    private ResultBean result;

    /**
     * Serializable only: it travels in putExtra, which is ambiguous for a class that is both.
     */
    @Data
    public static class ResultBean implements Serializable {

        private String id;
        private String profileId;
        private String profileType;
        private String firstName;
        private String lastName;
        private String emailId;
        private String phoneNo;
        private String countryPhoneCode;
        private String profilePic;
        private String driverPin;
        private String schoolId;
        private String schoolYear;
        private String schoolName;
        private SchoolpermissionsBean schoolpermissions;
        private List<RouteDetailsBean> routeDetails;

        @Data
        public static class SchoolpermissionsBean implements Serializable {
            private DrivermodulesBean drivermodules;

            @Data
            public static class DrivermodulesBean implements Serializable {
                private boolean pickupdropoff;
                private boolean video;
                private boolean handoff;
                private int handoffage;
            }
        }

        /**
         * Read back with getParcelableExtra and kept in Serializable saved state, hence both.
         */
        @Data
        public static class RouteDetailsBean implements Parcelable, Serializable {
            private String id;
            private String routeName;
            private String routeType;
            private String startTime;
            private String endTime;

            /**
             * Declaring the Parcel constructor removes the implicit no-argument one, so it is
             * written out for plain creation.
             */
            public RouteDetailsBean() {
            }

            /**
             * Reads the fields in the order writeToParcel writes them.
             */
            protected RouteDetailsBean(Parcel in) {
                id = in.readString();
                routeName = in.readString();
                routeType = in.readString();
                startTime = in.readString();
                endTime = in.readString();
            }

            @Override
            public int describeContents() {
                // 0 means the parcel holds no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // This order must match the Parcel constructor's reads; a field added at one place
                // but not the other shifts every later string into the wrong field.
                dest.writeString(id);
                dest.writeString(routeName);
                dest.writeString(routeType);
                dest.writeString(startTime);
                dest.writeString(endTime);
            }

            /**
             * Android finds this field by the name CREATOR to rebuild the class from a Parcel, so
             * it must stay public, static and named this way.
             */
            public static final Creator<RouteDetailsBean> CREATOR = new Creator<RouteDetailsBean>() {
                @Override
                public RouteDetailsBean createFromParcel(Parcel in) {
                    return new RouteDetailsBean(in);
                }

                @Override
                public RouteDetailsBean[] newArray(int size) {
                    // Only allocates; the elements stay null until they are filled.
                    return new RouteDetailsBean[size];
                }
            };
        }
    }
}
