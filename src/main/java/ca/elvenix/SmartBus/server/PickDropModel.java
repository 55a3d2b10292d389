/*
 * Serializable data holder for a route, a login result, trip, driver and school identifiers, stop
 * lists and a coordinate. Lombok @Data generates its getters, setters, equals, hashCode and
 * toString.
 */
package ca.elvenix.SmartBus.server;

import ca.elvenix.SmartBus.login.CREDENTIAL;
import ca.elvenix.SmartBus.model.MapModel;
import ca.elvenix.SmartBus.server.route.BustStopBean;
import ca.elvenix.SmartBus.server.route.SimpleRouteBean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class PickDropModel implements Serializable {

    String from;
    SimpleRouteBean routeEntity;
    private CREDENTIAL.ResultBean result;
    String driverId;
    String tripId;
    String schoolId;
    String schoolYear;
    int counter;
    String stopId;
    String tripType;
    List<MapModel> latlongList;
    List<BustStopBean> stopBeans;
    List<BustStopBean> resumedStopBeans;
    double latitude;
    double longitude;
    /**
     * Lombok names this boolean's accessors isQrScan() and setQrScan(), dropping the "is" prefix
     * from the setter.
     */
    boolean isQrScan;
    String newlyAddedStopId;
    boolean isNewStop = false;

}
