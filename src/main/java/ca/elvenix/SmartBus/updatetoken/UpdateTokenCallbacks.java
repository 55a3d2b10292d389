package ca.elvenix.SmartBus.updatetoken;

/**
 * A screen that repeats its failed call, named by apiName, once the token has been renewed.
 */
public interface UpdateTokenCallbacks {
    void onTokenUpdated(String apiName);
}
