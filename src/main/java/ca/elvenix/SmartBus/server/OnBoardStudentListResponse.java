package ca.elvenix.SmartBus.server;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Answer of getOnBoardStudentList: the students of a route with their boarding times on a trip.
 * Serializable only, since it travels in putExtra.
 */
@Data
public class OnBoardStudentListResponse implements Serializable {

    private String message;
    private boolean status;
    private String authToken;
    private String authTokenExpires;
    private int onBoardStudentCount = 0;
    private List<ResultBean> result;

    @Data
    public static class ResultBean implements Serializable {

        private String passengerId;
        private String cardId;
        private String firstName;
        private String lastName;
        private String profilePic;
        private String routeId;
        private String stopId;
        /**
         * Null until the student boards or leaves the bus.
         */
        private String intime;
        private String outtime;
        /**
         * Lombok names these isPickedUp()/setPickedUp() and isDroppedOff()/setDroppedOff().
         */
        private boolean isPickedUp;
        private boolean isDroppedOff;

        /**
         * The drop screen calls this name, which Lombok does not generate for an "is" field.
         */
        public void setIsDroppedOff(boolean isDroppedOff) {
            this.isDroppedOff = isDroppedOff;
        }
    }
}
