/*
 * Holds a school's permission settings as a plain serializable data object: one nested bean per
 * user role groups that role's on/off module flags, a version string and a few numeric settings,
 * while AppsBean records which role apps are switched on. Lombok @Data generates the getters,
 * setters, equals, hashCode and toString, so two instances compare equal field by field, nested
 * beans included. The audit fields keep their timestamps as plain strings, with no parsing or
 * checking here.
 */
package ca.elvenix.SmartBus.server.shared_models;

import java.io.Serializable;

import lombok.Data;

@Data
public class SchoolPermissionsBean implements Serializable {

    private ParentmodulesBean parentModules;
    private TeachermodulesBean teacherModules;
    private AdminmodulesBean adminModules;
    private AppsBean apps;
    private DrivermodulesBean driverModules;

    private String createdBy;
    private String createdOn;
    private String id;
    /**
     * Lombok drops the "is" prefix for a boolean named like this, so the generated accessors are
     * isDeleted() and setDeleted(boolean), not getIsDeleted().
     */
    private boolean isDeleted;
    private String schoolId;
    private String updatedBy;
    private String updatedOn;

    /**
     * Admin module switches; unlike the other role beans it also carries a decimal media size
     * limit.
     */
    @Data
    public static class AdminmodulesBean implements Serializable {
        private boolean route;
        private boolean driver;
        private boolean student;
        private boolean fee;
        private boolean channels;
        private boolean appointments;
        private boolean staff;
        private boolean communication;
        private String version;
        private boolean events;
        private boolean academicYear;
        private boolean album;
        private boolean configuration;
        private boolean downloadQrCode;
        private boolean grades;
        private boolean smsEmail;
        private double mediaSizeLimit;
    }

    @Data
    public static class ParentmodulesBean implements Serializable {
        private boolean route;
        private boolean homework;
        private boolean fee;
        private boolean channel;
        private boolean appointment;
        private boolean communication;
        private String version;
        private boolean events;
        private boolean attendance;
        private boolean p2p;
        private boolean album;
        /**
         * Unset int fields such as this one default to 0, and unset booleans default to false,
         * when a bean is built without setting them.
         */
        private int refreshFrequency;
    }

    @Data
    public static class TeachermodulesBean implements Serializable {
        private boolean homework;
        private boolean t2t;
        private boolean appointment;
        private boolean communication;
        private String version;
        private boolean attendance;
        private boolean album;
        private boolean channel;
        private boolean events;
        private boolean teacherDiary;
    }

    @Data
    public static class AppsBean implements Serializable {
        private boolean parent;
        private boolean teacher;
        private boolean driver;
        private boolean admin;
    }

    @Data
    public static class DrivermodulesBean implements Serializable {

        private String version;
        private boolean video;
        private boolean login;
        private boolean pickupdropoff;
        private boolean qrscan;
        private boolean fileUpload;
        private int refreshFrequency;
        private boolean handoff;
        private int handoffage;
        private int speedlimit;
        private boolean addStop;
        private int mapRadius;
        private int tripDelayThreshold;
        private boolean tripDelayThresholdEnabled;
        /**
         * This is the only field with an initializer, so a new DrivermodulesBean starts with it
         * true while every other boolean in these beans starts false.
         */
        private boolean assignStopsToStudent = true;
        private boolean createRoute;
        private int schoolStopRadius;
        private int stopRadius;
    }

}
