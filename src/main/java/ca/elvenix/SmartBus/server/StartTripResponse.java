/*
 * Response sent when a trip starts, carrying a status, message, auth token details and the started
 * Trip, with Lombok-generated accessors.
 */
package ca.elvenix.SmartBus.server;

import ca.elvenix.SmartBus.server.route.Trip;

import java.io.Serializable;

import lombok.Data;

@Data
public class StartTripResponse implements Serializable {

    private String message;
    private boolean status;
    private String authToken;
    private Trip result;

    private String authTokenExpires;

}
