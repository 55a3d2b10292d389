package ca.elvenix.SmartBus.server.shared_models;

import java.io.Serializable;

import lombok.Data;

/**
 * A student's pickup or drop-off stop on a route.
 */
@Data
public class StopDetailsBean implements Serializable {
    private String routeId;
    private String routeName;
    private String stopId;
    private String stopName;
}
