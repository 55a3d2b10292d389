/*
 * Serializable address holder whose fields start as empty strings, with Lombok generating
 * accessors, equals and hashCode; getFullAddress joins the non-empty parts into one
 * comma-separated line.
 */
package ca.elvenix.SmartBus.server.shared_models;

import java.io.Serializable;

import lombok.Data;

@Data
public class AddressBean implements Serializable {
    private String addressLine1="";
    private String addressLine2="";
    private String addressLine3="";
    private String city="";
    private String country="";
    private String district="";
    private String geoPoint="";
    private boolean isPrimaryAddress;
    private String pin="";
    private String state="";

    public String getFullAddress() {
        String stAddress ="";
        try{
            if(getAddressLine1().length()>0) {
                stAddress = getAddressLine1();
            }
            if (getAddressLine2().length() > 0) {
                stAddress = stAddress + "," +getAddressLine2();
            }
            if(getAddressLine3().length()>0){
                stAddress = stAddress + "," +getAddressLine3();
            }
            if(getCity().length()>0){
                stAddress = stAddress +","+getCity();
            }
            if(getDistrict().length()>0){
                stAddress = stAddress +","+getDistrict();
            }
            if(getCountry().length()>0){
                stAddress = stAddress +","+getCountry();
            }
            if(getPin().length()>0){
                stAddress = stAddress +","+getPin();
            }


        }catch (Exception e){
            // A field set to null through its setter makes length() throw here, and the whole
            // result becomes empty.
            e.printStackTrace();
            return "";
        }

        // Without a first line the joined parts begin with a comma.
        return stAddress.startsWith(",") ? stAddress.substring(1) : stAddress;
    }
}
