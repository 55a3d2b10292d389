/*
 * Response for saving several boardings at once, wrapping status, message and auth token details
 * around the saved boarding records.
 */
package ca.elvenix.SmartBus.server.boarding_models;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class SaveMultipleBoardingResponse {

        private String message;
        private boolean status;
        private String authToken;
        private String authTokenExpires;
        /**
         * Starts as an empty list, so a response with no records still holds an empty list rather
         * than null.
         */
        List<SaveMultipleBoardingDetails> result = new ArrayList<>();

}
