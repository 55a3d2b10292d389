/*
 * Links one trip to its driver, device, vehicle, route and school by id, with start and end times,
 * status and stops, and uses Lombok's @Data for accessors and equality.
 */
package ca.elvenix.SmartBus.server.route;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Trip  implements Serializable  {


    private String counselorId ;

    private String deviceId ;
    private String driverId ;
    private String endTripTime ;

    private String id ;

    private String lastUpdated ;

    private String name ;

    private String routeId ;

    private String schoolId ;

    private String schoolYear ;

    private String startTripTime ;

    private String status ;

    private String tripEndDate ;

    private String tripStartDate ;

    private String tripType ;

    private String vehicleId ;

    /**
     * Initialised empty, so a new Trip never yields null stops unless set to null.
     */
    private List<BustStopBean> stops=new ArrayList<BustStopBean>();

    /**
     * Being transient, these are skipped by Java serialization and by Lombok's equals/hashCode, so
     * deserialized trips read false and 0, not these initial values.
     */
    private transient boolean isSelected = false;
    private transient int type = 1;

}
