/*
 * Carries a message, a status flag, an auth token with its expiry, and a list of full routes.
 */
package ca.elvenix.SmartBus.server.route;

import lombok.Data;

import java.util.List;

@Data
public class GetAllCompleteRoutesResponse {

	private String message;
	private boolean status;
	private String authToken;
	private String authTokenExpires;
	private List<FullRouteBean> result;
}
