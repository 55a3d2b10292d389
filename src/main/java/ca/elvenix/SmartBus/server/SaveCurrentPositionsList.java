/*
 * Wraps a list of SavePositionParams so several positions travel as one object.
 */
package ca.elvenix.SmartBus.server;

import ca.elvenix.SmartBus.server.route.SavePositionParams;

import java.util.List;

public class SaveCurrentPositionsList {

    /**
     * Null until set; the setter keeps the caller's list, not a copy.
     */
    private List<SavePositionParams> saveMultipleList;

    public List<SavePositionParams> getSaveMultipleList() {
        return saveMultipleList;
    }

    public void setSaveMultipleList(List<SavePositionParams> saveMultipleList) {
        this.saveMultipleList = saveMultipleList;
    }
}
