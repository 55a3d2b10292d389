package ca.elvenix.SmartBus.server.shared_models;

import java.io.Serializable;

/**
 * The staff member (driver) named on a route; the app reads none of its fields.
 */
public class StaffDetailsBean implements Serializable {
}
