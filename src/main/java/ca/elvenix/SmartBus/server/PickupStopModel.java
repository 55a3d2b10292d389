package ca.elvenix.SmartBus.server;

import lombok.Data;

/**
 * One stop offered in the stop picker. Lombok names the accessors isSelected()/setSelected() and
 * isSchool()/setSchool().
 */
@Data
public class PickupStopModel {

    private String stopId;
    private String name;
    private String address;
    private boolean selected;
    private boolean isSchool;
}
