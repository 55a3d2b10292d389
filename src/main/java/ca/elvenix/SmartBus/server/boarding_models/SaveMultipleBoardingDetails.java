/*
 * One passenger's boarding event for a trip, with card, passenger, driver, route, stop, school and
 * position details. Every field is a String, including the date, time, coordinates and status, so
 * parsing and validation happen wherever these values are used.
 */
package ca.elvenix.SmartBus.server.boarding_models;

import lombok.Data;

@Data
public class SaveMultipleBoardingDetails {
        private String boardingDate;
        private String boardingTime;
        private String cardId;
        private String driverId;
        private String firstName;
        private String id;
        private String lastName;
        private String latitude;
        private String longitude;
        private String onboardStatus;
        private String passengerId;
        private String profilePic;
        private String profileType;
        private String routeId;
        private String schoolId;
        private String schoolYear;
        private String stopId;
        private String tripId;
}
