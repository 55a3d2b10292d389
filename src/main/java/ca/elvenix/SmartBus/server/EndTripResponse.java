/*
 * Server reply whose result is a Trip, with status, message and token fields.
 */
package ca.elvenix.SmartBus.server;

import ca.elvenix.SmartBus.server.route.Trip;

import lombok.Data;

@Data
public class EndTripResponse {

    private String message;
    private boolean status;
    private String authToken;
    private String authTokenExpires;
    private Trip result;
}
