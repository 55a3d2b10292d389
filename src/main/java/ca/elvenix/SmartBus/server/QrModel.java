package ca.elvenix.SmartBus.server;

import lombok.Data;

/**
 * The JSON text printed on a QR card, parsed with Gson when scanned.
 */
@Data
public class QrModel {

    private String cardId;
    private String id;
    private String classId;
    private String gradeId;
    private String firstName;
    private String lastName;
    private String profileId;
    private String profilePic;
    private String profileType;
    private String schoolId;
}
