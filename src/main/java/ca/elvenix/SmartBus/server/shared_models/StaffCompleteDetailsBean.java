/*
 * Holds one staff member's full record, including nested emergency, experience, qualification and
 * certificate details, and lets Android pass it between components as a Parcel. writeToParcel
 * flattens the fields in a fixed order and the private Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two must change together. Nested Parcelable
 * beans travel through writeParcelable or writeTypedList and their own CREATORs. Address,
 * permission and file beans go through Java serialization. Lombok's @Data supplies the getters,
 * setters, equals, hashCode and toString for every class here.
 */
package ca.elvenix.SmartBus.server.shared_models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Lombok generates accessors for every field; for the boolean fields named isActive and isDeleted
 * it generates isActive() and setActive() rather than isIsActive(), so callers must use those
 * names.
 */
@Data
public class StaffCompleteDetailsBean implements Parcelable {

    /**
     * Starts as an empty list so a bean built with the no-arg constructor never hands out a null
     * list; the Parcel constructor replaces it with whatever createTypedArrayList returns.
     */
    private List<CertificatesBean> certificates = new ArrayList<>();
    private EmergencyDetailsBean emergencyDetails;
    private ExperienceDetailsBean experienceDetails;
    private List<FilesBean> files = new ArrayList<>();
    private NotesBean notes;
    private AddressBean permanentAddress;
    private PhysicianDetailsBean physicianDetails;
    private QualificationDetailsBean qualificationDetails;
    private UserPermissionsBean userPermissions;
    private String countryCode;
    private String countryPhoneCode;
    private String createdDate;
    private String department;
    private String dob;
    private String emailId;
    private String firstName;
    private String gender;
    private String geopoint;
    private String groupType;
    private String id;
    private boolean isActive;
    private boolean isDeleted;
    private String joiningDate;
    private String lastName;
    private String maritalStatus;
    private String modifiedDate;
    private String password;
    private String phoneNo;
    private String position;
    private String profilePic;
    private String qrcode;
    private boolean requiresTransportation;
    private String role;
    private String schoolId;
    private String staffId;
    private String staffPin;
    private String userId;
    private String userType;
    private AddressBean address;
    private String createdBy;
    private String createdOn;
    private String updatedBy;
    private String updatedOn;

    /**
     * Android finds this public static final field by its exact name when it rebuilds the bean
     * from a Parcel, so it must keep that name and modifiers.
     */
    public static final Creator<StaffCompleteDetailsBean> CREATOR = new Creator<StaffCompleteDetailsBean>() {
        @Override
        public StaffCompleteDetailsBean createFromParcel(Parcel in) {
            return new StaffCompleteDetailsBean(in);
        }

        @Override
        public StaffCompleteDetailsBean[] newArray(int size) {
            // Returns an array of the requested size with every slot null; Android fills the slots
            // itself.
            return new StaffCompleteDetailsBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the element count and then each element's own writeToParcel, with
        // -1 for a null list, which createTypedArrayList reads back as null.
        dest.writeTypedList(certificates);
        // writeParcelable records the nested bean's class name before its fields, or a null marker
        // if the bean is null, so a missing emergency record comes back as null.
        dest.writeParcelable(emergencyDetails, flags);
        dest.writeParcelable(experienceDetails, flags);
        dest.writeParcelable(notes, flags);
        dest.writeParcelable(physicianDetails, flags);
        dest.writeParcelable(qualificationDetails, flags);
        dest.writeString(countryCode);
        dest.writeString(countryPhoneCode);
        dest.writeString(createdDate);
        dest.writeString(department);
        dest.writeString(dob);
        dest.writeString(emailId);
        dest.writeString(firstName);
        dest.writeString(gender);
        dest.writeString(geopoint);
        dest.writeString(groupType);
        dest.writeString(id);
        // Booleans travel as one byte, 1 for true and 0 for false; the constructor turns any
        // non-zero byte back into true.
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeString(joiningDate);
        dest.writeString(lastName);
        dest.writeString(maritalStatus);
        dest.writeString(modifiedDate);
        dest.writeString(password);
        dest.writeString(phoneNo);
        dest.writeString(position);
        dest.writeString(profilePic);
        dest.writeString(qrcode);
        dest.writeByte((byte) (requiresTransportation ? 1 : 0));
        dest.writeString(role);
        dest.writeString(schoolId);
        dest.writeString(staffId);
        dest.writeString(staffPin);
        dest.writeString(userId);
        dest.writeString(userType);
        // AddressBean, UserPermissionsBean and FilesBean are Serializable, not Parcelable.
        dest.writeSerializable(address);
        dest.writeSerializable(permanentAddress);
        dest.writeSerializable(userPermissions);
        // writeList tags each element with its type before writing it, which lets Serializable
        // FilesBean entries go through without a CREATOR.
        dest.writeList(files);
        dest.writeString(createdBy);
        dest.writeString(createdOn);
        dest.writeString(updatedBy);
        dest.writeString(updatedOn);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Leaves the lists empty, the booleans false and every other field null.
     */
    public StaffCompleteDetailsBean() {
    }

    /**
     * Mirror of writeToParcel; keep the two in step. Fields with initializers, such as files, are
     * set before this body runs; readList adds the parcelled files to that new empty list.
     */
    private StaffCompleteDetailsBean(Parcel in) {
        certificates = in.createTypedArrayList(CertificatesBean.CREATOR);
        // The class loader lets readParcelable resolve the class name written by writeParcelable;
        // passing a loader that cannot see EmergencyDetailsBean would fail the read.
        emergencyDetails = in.readParcelable(EmergencyDetailsBean.class.getClassLoader());
        experienceDetails = in.readParcelable(ExperienceDetailsBean.class.getClassLoader());
        notes = in.readParcelable(NotesBean.class.getClassLoader());
        physicianDetails = in.readParcelable(PhysicianDetailsBean.class.getClassLoader());
        qualificationDetails = in.readParcelable(QualificationDetailsBean.class.getClassLoader());
        countryCode = in.readString();
        countryPhoneCode = in.readString();
        createdDate = in.readString();
        department = in.readString();
        dob = in.readString();
        emailId = in.readString();
        firstName = in.readString();
        gender = in.readString();
        geopoint = in.readString();
        groupType = in.readString();
        id = in.readString();
        isActive = in.readByte() != 0;
        isDeleted = in.readByte() != 0;
        joiningDate = in.readString();
        lastName = in.readString();
        maritalStatus = in.readString();
        modifiedDate = in.readString();
        password = in.readString();
        phoneNo = in.readString();
        position = in.readString();
        profilePic = in.readString();
        qrcode = in.readString();
        requiresTransportation = in.readByte() != 0;
        role = in.readString();
        schoolId = in.readString();
        staffId = in.readString();
        staffPin = in.readString();
        userId = in.readString();
        userType = in.readString();
        // readSerializable returns a plain Object, so the cast must match the type written at the
        // same position; a null written there reads back as null.
        address = (AddressBean) in.readSerializable();
        permanentAddress = (AddressBean) in.readSerializable();
        userPermissions = (UserPermissionsBean) in.readSerializable();
        // files is not reassigned, so any entry already in the list before the read would stay
        // ahead of the parcelled ones.
        in.readList(files, FilesBean.class.getClassLoader());
        createdBy = in.readString();
        createdOn = in.readString();
        updatedBy = in.readString();
        updatedOn = in.readString();
    }

    /**
     * Emergency contact details for a staff member, carried inside the outer bean through
     * writeParcelable and its own CREATOR.
     */
    @Data
    public static class EmergencyDetailsBean implements Parcelable {

        /**
         * address and files have package access rather than private, but Lombok still generates
         * their getters and setters.
         */
        AddressBean address;
        List<FilesBean> files = new ArrayList<>();
        private String dob;
        private String education;
        private String emailId;
        private String firstName;
        private String lastName;
        private String occupation;
        private String phoneCountryCode;
        private String phoneNo;
        private String relation;

        public static final Creator<EmergencyDetailsBean> CREATOR = new Creator<EmergencyDetailsBean>() {
            @Override
            public EmergencyDetailsBean createFromParcel(Parcel in) {
                return new EmergencyDetailsBean(in);
            }

            @Override
            public EmergencyDetailsBean[] newArray(int size) {
                return new EmergencyDetailsBean[size];
            }
        };

        public EmergencyDetailsBean() {
        }

        /**
         * Reads the nine strings, the address and the files in the same order writeToParcel writes
         * them.
         */
        protected EmergencyDetailsBean(Parcel in) {
            dob = in.readString();
            education = in.readString();
            emailId = in.readString();
            firstName = in.readString();
            lastName = in.readString();
            occupation = in.readString();
            phoneCountryCode = in.readString();
            phoneNo = in.readString();
            relation = in.readString();
            address = (AddressBean) in.readSerializable();
            // Appends to the list created by the field initializer, as the outer bean does with
            // its own files.
            in.readList(files, FilesBean.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(dob);
            dest.writeString(education);
            dest.writeString(emailId);
            dest.writeString(firstName);
            dest.writeString(lastName);
            dest.writeString(occupation);
            dest.writeString(phoneCountryCode);
            dest.writeString(phoneNo);
            dest.writeString(relation);
            // The address goes through Java serialization, so AddressBean must stay Serializable
            // for this write to succeed.
            dest.writeSerializable(address);
            dest.writeList(files);
        }
    }

    /**
     * Groups a staff member's past jobs and related files; the outer bean carries it through
     * writeParcelable.
     */
    @Data
    public static class ExperienceDetailsBean implements Parcelable {

        List<ExperienceBean> experiences = new ArrayList<>();
        List<FilesBean> files = new ArrayList<>();

        public static final Creator<ExperienceDetailsBean> CREATOR = new Creator<ExperienceDetailsBean>() {
            @Override
            public ExperienceDetailsBean createFromParcel(Parcel in) {
                return new ExperienceDetailsBean(in);
            }

            @Override
            public ExperienceDetailsBean[] newArray(int size) {
                return new ExperienceDetailsBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel form is the typed experiences list by itself, and the Parcel constructor
            // reads back exactly that one list; a field added here must also be read there, in the
            // same position.
            dest.writeTypedList(experiences);
        }

        public ExperienceDetailsBean() {
        }

        protected ExperienceDetailsBean(Parcel in) {
            // The field initializer's list is replaced by a new list of ExperienceBean objects,
            // each rebuilt through ExperienceBean.CREATOR.
            experiences = in.createTypedArrayList(ExperienceBean.CREATOR);
        }

        /**
         * One past job, written as fromYear, organizationName and toYear, in that order, as one
         * element of the typed list in ExperienceDetailsBean.
         */
        @Data
        public static class ExperienceBean implements Parcelable {

            AddressBean address;
            private String fromYear;
            private String organizationName;
            private String toYear;

            public static final Creator<ExperienceBean> CREATOR = new Creator<ExperienceBean>() {
                @Override
                public ExperienceBean createFromParcel(Parcel in) {
                    return new ExperienceBean(in);
                }

                @Override
                public ExperienceBean[] newArray(int size) {
                    return new ExperienceBean[size];
                }
            };

            public ExperienceBean() {
            }

            /**
             * The three strings are read in the order writeToParcel writes them; changing either
             * order swaps values between fields without any error.
             */
            protected ExperienceBean(Parcel in) {
                fromYear = in.readString();
                organizationName = in.readString();
                toYear = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(fromYear);
                dest.writeString(organizationName);
                dest.writeString(toYear);
            }
        }
    }

    @Data
    public static class QualificationDetailsBean implements Parcelable {

        List<FilesBean> files = new ArrayList<>();
        List<QualificationBean> qualifications = new ArrayList<>();

        public static final Creator<QualificationDetailsBean> CREATOR = new Creator<QualificationDetailsBean>() {
            @Override
            public QualificationDetailsBean createFromParcel(Parcel in) {
                return new QualificationDetailsBean(in);
            }

            @Override
            public QualificationDetailsBean[] newArray(int size) {
                return new QualificationDetailsBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }

        public QualificationDetailsBean() {
        }

        protected QualificationDetailsBean(Parcel in) {
        }

        /**
         * A plain Lombok holder with three strings; it does not implement Parcelable, so it cannot
         * go through writeTypedList.
         */
        @Data
        public static class QualificationBean {

            private String passedYear;
            private String qualificationName;
            private String university;
        }
    }

    /**
     * One licence or certificate record; the outer bean writes a list of these with writeTypedList
     * and rebuilds it with createTypedArrayList and this CREATOR.
     */
    @Data
    public static class CertificatesBean implements Parcelable {

        AddressBean address;
        private String certificateNo;
        private String expiryDate;
        private String issuedBy;
        private String issuedCountry;
        private String issuedDate;
        private String issuedState;
        private String licenseClassification;
        private String licenseNo;
        private String licenseType;
        private String restrictions;

        public static final Creator<CertificatesBean> CREATOR = new Creator<CertificatesBean>() {
            @Override
            public CertificatesBean createFromParcel(Parcel in) {
                return new CertificatesBean(in);
            }

            @Override
            public CertificatesBean[] newArray(int size) {
                return new CertificatesBean[size];
            }
        };

        public CertificatesBean() {
        }

        /**
         * Reads the ten strings in the same order writeToParcel writes them; any mismatch would
         * put, for example, the expiry date into certificateNo.
         */
        protected CertificatesBean(Parcel in) {
            certificateNo = in.readString();
            expiryDate = in.readString();
            issuedBy = in.readString();
            issuedCountry = in.readString();
            issuedDate = in.readString();
            issuedState = in.readString();
            licenseClassification = in.readString();
            licenseNo = in.readString();
            licenseType = in.readString();
            restrictions = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The elements of a typed list are written back to back with no field names, so position
         * alone identifies each value.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(certificateNo);
            dest.writeString(expiryDate);
            dest.writeString(issuedBy);
            dest.writeString(issuedCountry);
            dest.writeString(issuedDate);
            dest.writeString(issuedState);
            dest.writeString(licenseClassification);
            dest.writeString(licenseNo);
            dest.writeString(licenseType);
            dest.writeString(restrictions);
        }
    }
}
