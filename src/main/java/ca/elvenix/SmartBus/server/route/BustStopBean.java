/*
 * Holds one stop's address, its coordinates as strings, its sequence, id and name, and a school
 * flag.
 */
package ca.elvenix.SmartBus.server.route;

import ca.elvenix.SmartBus.server.shared_models.AddressBean;
import lombok.Data;

import java.io.Serializable;

@Data
public class BustStopBean implements Serializable {

	AddressBean address;
	/**
	 * Lombok drops the "is" prefix for this boolean field, so its accessors are isSchool() and
	 * setSchool().
	 */
	private boolean isSchool;
	private String latitude;
	private String longitude;
	private String sequenceId;
	private String stopId;
	private String stopName;

}
