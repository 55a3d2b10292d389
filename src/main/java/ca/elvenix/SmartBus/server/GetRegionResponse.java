package ca.elvenix.SmartBus.server;

/**
 * Answer of getRegion (the IP region lookup), which the app does not call.
 */
public class GetRegionResponse {
}
