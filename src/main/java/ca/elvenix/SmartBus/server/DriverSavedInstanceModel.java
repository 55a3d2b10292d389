/*
 * Bundles route, trip, stop, passenger, camera and dialog state into one Serializable value, with
 * Lombok generating accessors, equals, hashCode and toString.
 */
package ca.elvenix.SmartBus.server;

import ca.elvenix.SmartBus.login.CREDENTIAL;
import ca.elvenix.SmartBus.model.MapModel;
import ca.elvenix.SmartBus.server.route.BustStopBean;
import ca.elvenix.SmartBus.server.route.SimpleRouteBean;
import ca.elvenix.SmartBus.server.route.Trip;
import ca.elvenix.SmartBus.server.shared_models.SchoolPermissionsBean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.ToString;

/**
 * Lombok builds getters and setters for every field; for boolean fields named with an is prefix,
 * such as isPathDrawn, it yields isPathDrawn() and setPathDrawn().
 */
@Data
@ToString
public class DriverSavedInstanceModel implements Serializable {

    CREDENTIAL.ResultBean resultbean;
    SimpleRouteBean routeEntity;
    SchoolPermissionsBean.DrivermodulesBean drivermodulesBean;
    String passangerCount;
    String totalPassenger;
    String speed;
    String tripType;

    boolean isPathDrawn;
    boolean isStartTripCancelled;
    boolean isEndTripDialogShowing;
    boolean isUploadVideoDialogShowing;

    long time;
    String tripId;
    int recordingCounter;
    boolean isConfirmNewTripDialogShowing;
    List<BustStopBean> stopBeans;
    List<MapModel> latlongModel;
    boolean isTripInfoApiCancelled;
    boolean isEndTripApiCancelled;
    boolean endTripAction;
    boolean isReocrding;
    boolean isOnBoardApiCancelled;
    List<String> stopIdList;
    List<BustStopBean> stopTripBeans;
    int remainingStudent;
    int totalStudent;
    boolean isSelectRouteCancelled;
    boolean isSelectTripTypeCancelled;
    OnBoardAcademicStudentListResponse allStudentsInfo;
    String dialogId;
    int currentCameraId;
    /**
     * Although public, this field still receives Lombok accessors and takes part in equals and
     * hashCode.
     */
    public Trip activeTripInfo;
    private String pickupRouteDialogType;
    private String routeDocumentId;
    private String intentAction;
    List<SimpleRouteBean> tempList;
    List<SimpleRouteBean> routeList;

}
