/*
 * Holds passenger-to-route assignments. Lombok @Data generates accessors for the outer list and
 * for each bean.
 */
package ca.elvenix.SmartBus.server;

import java.util.List;

import lombok.Data;

@Data
public class AssignPassangerParams {

    private List<PassengerListBean> passengerList;

    /**
     * AppApi.assignPassanger posts a list of these beans directly as its JSON body.
     */
    @Data
    public static class PassengerListBean {

        private String passengerId;
        private String passengerProfileType;
        private String routeId;
        private String routeName;
        private String routeType;
        private String stopId;
        private String stopName;
        private String schoolId;
    }
}
