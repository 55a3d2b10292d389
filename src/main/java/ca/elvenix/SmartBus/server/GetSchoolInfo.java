package ca.elvenix.SmartBus.server;

/**
 * Answer of getSchoolInfo, which the app does not call.
 */
public class GetSchoolInfo {
}
