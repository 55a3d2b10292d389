package ca.elvenix.SmartBus.server;

/**
 * Answer of getOnBoardCount, which the app does not call.
 */
public class OnBoardCountResponse {
}
