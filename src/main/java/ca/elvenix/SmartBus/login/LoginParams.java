package ca.elvenix.SmartBus.login;

import lombok.Data;

/**
 * Body of login (email and password) and of forgotPassword (email only).
 */
@Data
public class LoginParams {
    private String emailId;
    private String password;
}
