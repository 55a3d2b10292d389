/*
 * Ties a simple route to its school, school year, driver, counselor and vehicle under one id.
 * Lombok @Data generates accessors, equals, hashCode and toString.
 */
package ca.elvenix.SmartBus.server.route;

import ca.elvenix.SmartBus.server.shared_models.StaffDetailsBean;
import lombok.Data;

import java.io.Serializable;

@Data
public class FullRouteBean implements Serializable {

	private String schoolId;
	private String schoolYear;
	private StaffDetailsBean driver;
	private String counselor;
	private SimpleRouteBean route;
	private VehicleBean vehicle;
	private String id;
}
