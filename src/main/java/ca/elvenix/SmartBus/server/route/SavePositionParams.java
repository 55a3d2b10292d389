/*
 * Bundles one vehicle position report as string fields, with Lombok supplying accessors and
 * value-based equals and hashCode.
 */
package ca.elvenix.SmartBus.server.route;

import java.io.Serializable;

import lombok.Data;

@Data
public class SavePositionParams implements Serializable {
    private String currentDate ;
    private String currentTime ;
    private String direction ;
    private String driverId ;
    private String latitude ;
    private String longitude ;
    private String name ;
    private String routeId ;
    /**
     * Speed, like latitude and longitude, is plain text, so any unit or format passes through
     * unchecked.
     */
    private String speed;
    private String stopId;
    private String uniqueId;
    private String tripId;
    private String id ;
    private String serverTime ;
    private String vehicleId ;
}
