/*
 * Serializable Lombok holder for one parent's personal, contact and address details and attached
 * files.
 */
package ca.elvenix.SmartBus.server.shared_models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ParentDetailsBean implements Serializable {
    AddressBean address;
    private String countryPhoneCode;
    private String dob;
    private String education;
    private String emailId;
    /**
     * Starts as an empty list, while address has no default and starts null.
     */
    List<FilesBean> files = new ArrayList<>();
    private String firstName;
    private String lastName;
    private String occupation;
    private String phoneNo;
    private String profilePic;
    private String relation;
}
