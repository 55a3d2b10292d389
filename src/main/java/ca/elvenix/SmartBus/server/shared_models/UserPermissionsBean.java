/*
 * Holds per-role feature flags and numeric settings in one serializable object, with one nested
 * bean each for teacher, admin and driver modules; Lombok @Data generates accessors, equals,
 * hashCode and toString.
 */
package ca.elvenix.SmartBus.server.shared_models;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserPermissionsBean implements Serializable {

    /**
     * These three fields have no initializer, so each stays null until it is set.
     */
    private TeachermodulesBean teacherModules;
    private AdminmodulesBean adminModules;
    private DrivermodulesBean driverModules;

    @Data
    public static class TeachermodulesBean implements Serializable {
        private boolean homework, t2t, appointment, login, communication, attendance, album, channel, events, teacherDiary;
    }

    @Data
    public static class AdminmodulesBean implements Serializable {
        private boolean route, driver, student, fee, channel, appointment, staff, login, communication,
                events, academicYear, album, configuration, downloadQrcode, grades, smsEmail;
    }

    @Data
    public static class DrivermodulesBean implements Serializable {
        /**
         * Only assignStopsToStudent starts true; the other flags on this line default to false.
         */
        private boolean assignStopsToStudent = true, createRoute, fileUpload, handoff;
        private double handoffage;
        private boolean pickupdropoff, qrscan;
        private double refreshFrequency, speedlimit, tripDelayThreshold;
        private boolean tripDelayThresholdEnabled;
        private String version;
        private boolean video, login, addStop;
        private int mapRadius, schoolStopRadius, stopRadius;
    }

}
