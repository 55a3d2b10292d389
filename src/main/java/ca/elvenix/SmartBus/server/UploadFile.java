package ca.elvenix.SmartBus.server;

import lombok.Data;

/**
 * Answer of upload: result is the stored file's name, a path the app prefixes with its API URL.
 */
@Data
public class UploadFile {

    private String message;
    private boolean status;
    private String authToken;
    private String authTokenExpires;
    private String result;
}
