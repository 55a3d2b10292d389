/*
 * Request body for AppApi.assignDriverToRoute. Lombok @Data generates getters, setters, equals,
 * hashCode and toString for these String fields.
 */
package ca.elvenix.SmartBus.server;

import lombok.Data;

@Data
public class AssignDriverToRouteParams {

    private String counselorId;
    private String createdBy;
    private String createdOn;
    private String driverId;
    private String id;
    private String routeId;
    private String schoolId;
    private String schoolYear;
    private String updatedBy;
    private String updatedOn;
    private String vehicleId;
}
