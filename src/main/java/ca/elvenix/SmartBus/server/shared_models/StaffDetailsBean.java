package ca.elvenix.SmartBus.server.shared_models;

import java.io.Serializable;

import lombok.Data;

/**
 * The staff member (driver) named on a route.
 */
@Data
public class StaffDetailsBean implements Serializable {
    private String id;
    private String firstName;
    private String lastName;
    private String profilePic;
}
