/*
 * Bundles a trip with its passenger boardings and vehicle positions; Lombok generates accessors,
 * equals and hashCode.
 */
package ca.elvenix.SmartBus.server.route;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class TripHistory implements Serializable {
	 private Trip trip;
	 private List<PassengerBoardingDetails> boardingList;
	 private List<VehiclePositionDetails> positionList;
}
