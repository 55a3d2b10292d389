/*
 * Holds one route alert: school, year, grade and section identifiers, the alert date and event,
 * named attribute pairs, the staff member involved, cancellation state and create/update audit
 * fields. Lombok's @Data generates accessors, equals, hashCode and toString from every field.
 */
package ca.elvenix.SmartBus.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Data
public class RouteAlertResponse implements Serializable {

    @Getter
    private String id;
    @Getter
    private String schoolId;
    @Getter
    private String schoolYear;
    @Getter
    private String gradeId;
    @Getter
    private String section;
    @Getter
    private String alertDate;
    @Getter
    private String event;
    /**
     * Starts as an empty list, so a new instance yields an empty list rather than null until
     * replaced.
     */
    @Getter
    List<AlertObject> alertAttributes = new ArrayList<>();

    /// Staff Data
    @Getter
    private String staffId;
    @Getter
    private String staffFirstName;
    @Getter
    private String staffLastName;
    @Getter
    private String staffProfilePic;

    /**
     * A primitive, so it is false unless set; Lombok names its getter isCanceled.
     */
    @Getter
    private boolean canceled;

    @Getter
    private String canceledOn;
    @Getter
    private String canceledBy;
    @Getter
    private String createdOn;
    @Getter
    private String createdBy;
    @Getter
    private String updatedOn;
    @Getter
    private String updatedBy;


    /**
     * One name/value pair of an alert.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class AlertObject implements Serializable{
        @Getter
        private String attributeName;
        @Getter
        private String attributeValue;
    }

}
