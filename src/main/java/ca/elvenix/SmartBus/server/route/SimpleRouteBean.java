/*
 * Holds one route's descriptive data (place, contact numbers, schedule times, audit strings) with
 * its stops, as a Serializable bean whose accessors, equals, hashCode and toString are generated
 * by Lombok's @Data.
 */
package ca.elvenix.SmartBus.server.route;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class SimpleRouteBean implements Serializable{

    private String city;
    private String country;
    private String countryPhoneCode;
    private String createdBy;
    private String createdOn;
    private String district;
    private String endTime;
    private String id;
    /**
     * For a primitive boolean named with "is", Lombok generates isDeleted() and setDeleted()
     * rather than getIsDeleted().
     */
    private boolean isDeleted;
    private String routeDeviceToken;
    private String routeId;
    private String routeName;
    private String routePhoneNo;
    private String routeSMSNo;
    private String routeType;
    private String schoolId;
    private String startTime;
    private String state;
    private String schoolYear;

    /**
     * Starts empty, so a new bean returns an empty list rather than null until a setter replaces
     * it.
     */
    private List<BustStopBean> stops=new ArrayList<BustStopBean>();

    private String updatedBy;
    private String updatedOn;
}
