/*
 * Reply to saving a position: status flag, message, an auth token with its expiry, and a string
 * result.
 */
package ca.elvenix.SmartBus.server;

import lombok.Data;
import lombok.Getter;

@Data
public class SaveCurrentPositionResponse {
    @Getter
    private String message;
    @Getter
    private boolean status;
    @Getter
    private String authToken;
    @Getter
    private String result;
    @Getter
    private String authTokenExpires;


}
