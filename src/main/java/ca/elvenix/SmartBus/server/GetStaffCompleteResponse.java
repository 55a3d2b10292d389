package ca.elvenix.SmartBus.server;

import ca.elvenix.SmartBus.server.shared_models.StaffCompleteDetailsBean;

import lombok.Data;

@Data
public class GetStaffCompleteResponse {

    private String message;
    private boolean status;
    private String authToken;
    private String authTokenExpires;
    private StaffCompleteDetailsBean result;
}
