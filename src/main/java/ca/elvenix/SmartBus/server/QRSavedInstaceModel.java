/*
 * Serializable Lombok @Data holder for route and stop lists, trip and student data, card and
 * coordinate text, a title and message, and flags for cancelled profile and boarding calls.
 */
package ca.elvenix.SmartBus.server;

import ca.elvenix.SmartBus.server.route.BustStopBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class QRSavedInstaceModel implements Serializable {

    String from;
    int counter;
    ProfileResponse.ResultBean.RouteDetailsBean routeEntity;
    String driverId;
    String tripId;
    /**
     * Coordinates are held as text here, unlike the double latitude and longitude in
     * PickDropModel.
     */
    String latitude;
    String longitude;
    List<BustStopBean> stopbeans;
    ArrayList<TripInfoResponse.ResultBean.StopageBean> stopTripbeans;
    boolean isProfileApiCancelled;
    String cardId;
    ProfileResponse.ResultBean results;
    String title;
    String message;
    boolean isSaveBoardingApiCancelled;
    ArrayList<String> stopIdList;
    String tripType;
    String type;
    OnBoardStudentListResponse allStudentsInfo;
    OnBoardStudentListResponse.ResultBean selectedStudentBean;
}
