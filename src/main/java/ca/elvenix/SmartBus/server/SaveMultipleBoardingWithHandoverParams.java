package ca.elvenix.SmartBus.server;

import java.util.List;

import lombok.Data;

/**
 * Body of saveMultipleBoardingDetailsWithHandOver: several cards boarding ("IN") or leaving
 * ("OUT") at one stop, each with the parent a young student is handed over to.
 */
@Data
public class SaveMultipleBoardingWithHandoverParams {

    private String boardingDate;
    private String driverId;
    private String latitude;
    private String longitude;
    private String stopId;
    private String onboard;
    private String routeId;
    private String scanTime;
    private String tripId;
    private List<HandoverListBean> handoverList;

    @Data
    public static class HandoverListBean {
        private String cardId;
        private String parentFirstName;
        private String parentLastName;
        private String parentProfilePic;
    }
}
