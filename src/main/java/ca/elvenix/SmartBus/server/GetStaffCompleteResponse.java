package ca.elvenix.SmartBus.server;

/**
 * Answer of getDriverbyStaffId, which the app does not call.
 */
public class GetStaffCompleteResponse {
}
