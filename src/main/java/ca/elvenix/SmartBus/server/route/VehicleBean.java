/*
 * Holds one vehicle's identity, registration, make and mileage data as a serializable value;
 * Lombok @Data generates accessors, equals, hashCode and toString.
 */
package ca.elvenix.SmartBus.server.route;

import java.io.Serializable;

import lombok.Data;

@Data
public class VehicleBean implements Serializable {
	
	private String createdBy;
	private String createdOn;
	private double currentMileage;
	private String id;
	/**
	 * Lombok drops the is prefix for this boolean, so the accessors are isDeleted() and
	 * setDeleted(boolean).
	 */
	private boolean isDeleted;
	private String make;
	private String makeModel;
	private String makeYear;
	private double mileageServiceStartDate;
	private double numWheels;
	private String plateNumber;
	private String plateRegistrationCountry;
	private String plateRegistrationDate;
	private String plateRegistrationDistrict;
	private String plateRegistrationState;
	private String schoolId;
	private String serviceStartDate;
	private String serviceStartYear;
	private String updatedBy;
	private String updatedOn;
	private String vehicleClassification;
	private String vehicleId;
	private String vin;

}
