package ca.elvenix.SmartBus.server;

import lombok.Data;

@Data
public class OnBoardCountResponse {

    private String message;
    private boolean status;
    private String authToken;
    private String authTokenExpires;
    private int result;
}
