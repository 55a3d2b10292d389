/*
 * Response payload carrying a status, message, auth token details, on-board and remaining counts,
 * and a list of student records; Lombok's @Data generates accessors, equals, hashCode and toString
 * for both classes.
 */
package ca.elvenix.SmartBus.server;

import ca.elvenix.SmartBus.server.shared_models.ParentDetailsBean;
import ca.elvenix.SmartBus.server.shared_models.StopDetailsBean;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class OnBoardAcademicStudentListResponse implements Serializable {

    private String message;
    private boolean status;
    private String authToken;
    private String authTokenExpires;
    /**
     * Both counts start at zero until set.
     */
    private int onBoardStudentCount = 0;
    private int remainingStudentCount = 0;
    private List<ResultBean> result;

    @Data
    public static class ResultBean implements Serializable {

        StopDetailsBean dropoffDetails;
        StopDetailsBean pickupDetails;
        ParentDetailsBean primaryContactInfo;
        private String id;
        private String schoolId;
        private String profileId;
        private String firstName;
        private String lastName;
        private String profileType;
        private String profilePic;
        private String gradeId;
        private String classId;
        private String countryPhoneCode;
        private String createdBy;
        private String createdOn;
        private String dob;
        private String emailId;
        private String gender;
        /**
         * Lombok drops the "is" prefix from boolean accessor names, so this gives isDeleted() and
         * setDeleted().
         */
        private boolean isDeleted;
        private String phoneNo;
        private String primaryContact;
        private String qrCode;
        private boolean requiresTransportation;
        private String rollNumber;
        private String schoolYear;
        private String studentId;
        private boolean studentWithMedicalCondition;
        private String updatedBy;
        private String updatedOn;
        /**
         * These package-private flags still get Lombok accessors; each new record starts not
         * picked up, not dropped off, selected, and not needing a parent.
         */
        boolean isPickedUp = false;
        boolean isDroppedOff = false;
        boolean isSelected = true;
        boolean needParent = false;
        private String intime;
        private String outtime;
        private String cardId;

        // The card id reported is the student id.
        public String getCardId() {
            // Lombok generates no getter for cardId here, so setCardId stores a value this method
            // ignores.
            return studentId;
        }
    }
}
