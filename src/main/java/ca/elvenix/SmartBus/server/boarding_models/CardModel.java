/*
 * Passenger card record; Lombok @Data supplies getters, setters, equals, hashCode and toString.
 */
package ca.elvenix.SmartBus.server.boarding_models;

import lombok.Data;

@Data
public class CardModel {
    private String cardId;
    private String firstName;
    private String lastName;
    private String passengerId;
    private String profilePic;
    private String profileType;
}
