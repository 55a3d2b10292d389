/*
 * Carries a message, a status flag, an auth token with its expiry, and one full route.
 */
package ca.elvenix.SmartBus.server.route;

import lombok.Data;

@Data
public class GetFullRouteResponse {

	private String message;
	private boolean status;
	private String authToken;
	private FullRouteBean result;
	private String authTokenExpires;
}
