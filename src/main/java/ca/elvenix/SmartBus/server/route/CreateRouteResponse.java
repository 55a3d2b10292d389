/*
 * Carries a message, a status flag, an auth token with its expiry, and one SimpleRouteBean as the
 * result.
 */
package ca.elvenix.SmartBus.server.route;

import lombok.Data;

@Data
public class CreateRouteResponse {

	private String message;
	private boolean status;
	private String authToken;
	private SimpleRouteBean result;
	private String authTokenExpires;
}
