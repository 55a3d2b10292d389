package ca.elvenix.SmartBus.server;

import lombok.Data;

/**
 * Data structure to hold a configuration response from the server.
 */
@Data
public class ConfigResponse {
    private String message;
    /**
     * Primitive boolean, so Lombok names the getter isStatus and the value is false until set.
     */
    private boolean status;
    private String authToken;
    private ConfigParams result;
    private String authTokenExpires;
}
