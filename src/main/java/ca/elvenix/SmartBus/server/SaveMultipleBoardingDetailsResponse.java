/*
 * Reply to saving several boarding details: status flag, message, an auth token with its expiry,
 * and an integer result.
 */
package ca.elvenix.SmartBus.server;

import lombok.Data;
import lombok.Getter;

@Data
public class SaveMultipleBoardingDetailsResponse {

    @Getter
    private String message;
    @Getter
    private boolean status;
    @Getter
    private String authToken;
    @Getter
    private int result;
    @Getter
    private String authTokenExpires;

}
