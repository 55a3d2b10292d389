/*
 * A Serializable point for a map. It holds coordinates, an address, and stop or school details.
 * The Lombok annotations add accessors, toString, equals and hashCode over every field, and a
 * no-argument constructor. Each constructor fills a different subset of fields, and the rest keep
 * their defaults (0, false, null), which also count in equality.
 */
package ca.elvenix.SmartBus.model;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class MapModel implements Serializable {

    private double lat;

    private double lon;

    private String address;

    private String stopId;

    private String stopName;

    /**
     * For a boolean named isSchool, Lombok names the getter isSchool() and the setter setSchool().
     */
    private boolean isSchool;

    private String title;

    private boolean isStartOrEnd;

    /**
     * Parameter order differs from field order, with stopName last. isStartOrEnd is left false.
     */
    public MapModel(double lat, double lon, String address, String stopId,boolean isSchool,String title,String stopName) {
        this.lat = lat;
        this.isSchool = isSchool;
        this.lon = lon;
        this.address = address;
        this.stopId = stopId;
        this.title = title;
        this.stopName = stopName;
    }



    /**
     * stopId, title and stopName stay null here.
     */
    public MapModel(double lat, double lon, String address, boolean isSchool, boolean isStartOrEnd) {
        this.lat = lat;
        this.lon = lon;
        this.address = address;
        this.isSchool = isSchool;
        this.isStartOrEnd = isStartOrEnd;
    }

    public MapModel(double lat, double lon, String address) {
        this.lat = lat;
        this.lon = lon;
        this.address = address;
    }
}
