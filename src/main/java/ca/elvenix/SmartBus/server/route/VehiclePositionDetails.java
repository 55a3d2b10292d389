/*
 * One position report linking vehicle, driver, trip, route and stop to a location, speed and
 * times.
 */
package ca.elvenix.SmartBus.server.route;

import java.io.Serializable;

import lombok.Data;

@Data
public class VehiclePositionDetails implements Serializable {
	
	private String currentDate;
	private String currentTime;
	private String direction;
	private String driverId;
	private String id;
	/**
	 * Coordinates are strings, so parse them before doing arithmetic.
	 */
	private String latitude;
	private String longitude;
	private String name;
	private String routeId;
	private String serverTime;
	private double speed;
	private String stopId;
	private String tripId;
	private String vehicleId;

}
