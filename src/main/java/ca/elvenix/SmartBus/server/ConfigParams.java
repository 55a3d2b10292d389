/*
 * Holds device, app and environment settings as plain strings; Lombok's @Data generates the
 * getters, setters, equals, hashCode and toString, and ConfigResponse carries an instance in its
 * result field.
 */
package ca.elvenix.SmartBus.server;

import lombok.Data;

/**
 * Defines the system configuration parameters, retrieved from the server.
 */
@Data
public class ConfigParams {
    private String  id;
    private String  appVersion;
    private String  appBuildNumber;
    private String  osType;
    private String  osVersion;
    private String  appType;
    private String  apiurl;
    private String  apiVersion;
    private String  region;
    private String  env;               //Environment.
    private String  deviceId;
    private String  deviceVendor;
    private String  language;
    /**
     * Both dates are kept as unparsed strings, so callers must handle any date parsing or
     * comparison themselves.
     */
    private String  creationDate;
    private String  lastUpdatedDate;
}
