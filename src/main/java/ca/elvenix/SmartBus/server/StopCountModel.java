/*
 * Pairs a list of stop names with a total stop count that is set separately, so the count need not
 * equal the list size.
 */
package ca.elvenix.SmartBus.server;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
public class StopCountModel {

    List<String> stopName;
    @Setter
    int totalStopCount;

    public StopCountModel(List<String> stopName, int totalStopCount) {
        this.stopName = stopName;
        this.totalStopCount = totalStopCount;
    }

    public void setStopName(ArrayList<String> stopName) {
        this.stopName = stopName;
    }
}
