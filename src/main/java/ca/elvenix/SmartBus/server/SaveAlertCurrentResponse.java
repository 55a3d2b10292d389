/*
 * Reply to saving an alert: status flag, message, an auth token with its expiry, and the saved
 * alert.
 */
package ca.elvenix.SmartBus.server;

import lombok.Data;
import lombok.Getter;

@Data
public class SaveAlertCurrentResponse {

    @Getter
    private String message;
    @Getter
    private boolean status;
    @Getter
    private String authToken;
    @Getter
    private RouteAlertResponse result;
    @Getter
    private String authTokenExpires;


}
