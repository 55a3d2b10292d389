/*
 * Carries one passenger boarding record as string fields, with Lombok generating accessors,
 * equals, hashCode and toString.
 */
package ca.elvenix.SmartBus.server.route;

import java.io.Serializable;

import lombok.Data;

@Data
public class PassengerBoardingDetails implements Serializable {
    private String boardingDate ;
    private String boardingTime ;
    private String cardId ;
    private String driverId ;
    private String firstName ;
    private String id ;
    private String lastName ;
    /**
     * Coordinates, like the dates and times, stay text here, so nothing parses or range-checks
     * them.
     */
    private String latitude ;
    private String longitude ;
    private String onboardStatus ;
    private String passengerId ;
    private String profilePic ;
    private String profileType ;
    private String routeId ;
    private String schoolId ;
    private String schoolYear ;
    private String stopId ;
    private String tripId ;
}
