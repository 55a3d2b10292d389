/*
 * Bundles trip, route, map and passenger-count state into one Serializable object. Lombok's @Data
 * generates getters, setters, equals, hashCode and toString for every field, so callers read and
 * write state through those accessors. Because the whole object is serialized, every field except
 * lineOptions must itself be serializable.
 */
package ca.elvenix.SmartBus.server;

import ca.elvenix.SmartBus.model.MapModel;
import ca.elvenix.SmartBus.server.route.Trip;

import com.google.android.gms.maps.model.PolylineOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AdminSavedInstaceModel implements Serializable {
    String tripType;
    /**
     * Left out of Java serialization (PolylineOptions is Parcelable only); after a restore the route
     * line is fetched again.
     */
    transient PolylineOptions lineOptions;
    private List<Trip> results;
    private TripInfoResponse.ResultBean selctedResultBean;
    private ProfileResponse.ResultBean adminModel;
    private Trip routeEntity;
    private ArrayList<MapModel> latlongModel;

    private TripInfoResponse.ResultBean.CurrentPositionBean currentBean;

    private boolean isTripInfoAPICancelled;
    private boolean isPathDrawn;
    private int selectedRoutePostion;
    private boolean isSelectedRouteAPICancelled;

    private String tripId;
    private int remainingStudent;
    private int totalStudent;

    private String uniqueId;
    private int selectedPosition;
    private int totalPassanger;

    private int onBoardCount;
}
