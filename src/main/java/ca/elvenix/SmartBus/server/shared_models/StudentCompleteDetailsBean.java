/*
 * Holds a student's full record as one serializable bean, grouping plain profile fields with
 * nested address, parent, medical, file and past-school beans; Lombok's @Data generates the
 * accessors, equals, hashCode and toString.
 */
package ca.elvenix.SmartBus.server.shared_models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class StudentCompleteDetailsBean implements Serializable {
	AddressBean address;
	/**
	 * Starts as an empty list, so callers can add entries without a null check unless a setter
	 * replaces it with null.
	 */
	List<MedicalInfoBean> allergies = new ArrayList<>();
	private String birthPlace, countryPhoneCode, createdBy, createdOn, dateOfJoining, dob, emailId;
	ParentDetailsBean father;
	List<FilesBean> files = new ArrayList<>();
	private String firstName, gender;
	ParentDetailsBean guardian;
	private String id;
	/**
	 * Because this primitive boolean already starts with "is", Lombok names its accessors
	 * isDeleted() and setDeleted().
	 */
	private boolean isDeleted;
	private String lastName;
	ParentDetailsBean mother;
	private String motherTongue, nationality;
	NotesBean notes;
	List<MedicalInfoBean> otherMedicalConditions = new ArrayList<>();
	PastSchoolDetailsBean pastSchoolDetails;
	private String phoneNo;
	PhysicianDetailsBean physicianDetails;
	private String primaryContact, profilePic, profileStatus, religion;
	private boolean requiresTransportation;
	private String schoolId, schoolRefId, studentId;
	private boolean studentWithMedicalCondition;
	private String updatedBy, updatedOn, yearOfAdmission;

	@Data
	public static class PastSchoolDetailsBean implements Serializable {
		private String gradeId, classId;
		private AddressBean address;
		private String yearOfPassing, schoolName;
		/**
		 * Unlike the outer class's lists, this one has no initializer, so it is null until set.
		 */
		private List<FilesBean> files;
	}
}
