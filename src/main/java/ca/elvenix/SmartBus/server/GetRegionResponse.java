package ca.elvenix.SmartBus.server;

import lombok.Data;

/**
 * Answer of the IP region lookup (REGION_API); status is the text "success" or "fail".
 */
@Data
public class GetRegionResponse {

    private String status;
    private String country;
    private String countryCode;
    private String region;
    private String regionName;
    private String city;
    private String timezone;
    private String query;
}
