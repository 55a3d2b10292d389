/*
 * Carries a message, a status flag, an auth token with its expiry, and a list of trips; Lombok
 * @Data generates the accessors.
 */
package ca.elvenix.SmartBus.server.route;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class ActiveTripResponse implements Serializable {

	private String message;
	private boolean status;
	private String authToken;
	private String authTokenExpires;
	private List<Trip> result;
}
