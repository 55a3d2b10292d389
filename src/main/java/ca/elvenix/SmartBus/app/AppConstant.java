/*
 * Gathers the app's shared values in one class with no methods, instances or logic: string tags
 * grouped by name prefix such as API_, keys and tags for dialogs, status and category words,
 * request codes, date patterns, geofence and location settings, and two regular expressions.
 * Callers compare incoming text with these values or pass them on, so a value can change only if
 * every place that writes it and every place that reads it agree. The unnumbered LATLONG_PATTERN
 * accepts a latitude up to 90 and a longitude up to 180, each with optional sign and decimals,
 * where 90 and 180 may carry only zero decimals, so "90.5, 10" fails while "-45.25 , 179.9"
 * matches.
 */
package ca.elvenix.SmartBus.app;

/**
 * Each public static final String, int, long, float or double here set from a literal or constant
 * expression is a compile-time constant, which javac copies into every class that reads it; after
 * changing one, all dependent classes must be rebuilt or they keep the old value. CHANNEL_NAME,
 * TRUE, FALSE, emailPattern and REQ_LOCATION are not constant variables, so they are read at run
 * time and cannot be switch case labels.
 */
public class AppConstant {

    /**
     * Boolean.valueOf(String) ignores case and returns the shared Boolean.TRUE instance for
     * "TRUE", so this field is Boolean.TRUE itself and an identity check with == against it holds.
     */
    public static final Boolean TRUE = Boolean.valueOf("TRUE");
    /**
     * Any string other than a case-insensitive "true" parses to false, so this is the cached
     * Boolean.FALSE; it is never null, so unboxing it never throws.
     */
    public static final Boolean FALSE = Boolean.valueOf("FALSE");
    /**
     * The six COMMON_DIALOG_ values are distinct keys; a value stored under one is found again
     * only with the same string, so renaming the key on one side alone loses the data.
     */
    public static final String COMMON_DIALOG_TITLE = "title";
    public static final String COMMON_DIALOG_MESSAGE = "message";
    public static final String COMMON_DIALOG_POSITVE_BUTTON_TEXT = "positive_button_text";
    public static final String COMMON_DIALOG_NEGATIVE_BUTTON_TEXT = "negative_button_text";
    public static final String COMMON_DIALOG_NEUTRAL_BUTTON_TEXT = "neutral_button_text";
    public static final String COMMON_DIALOG_WHICH = "which";

    /**
     * These two tags and the other *_DIALOG_TAG values are all distinct strings; where a tag is
     * used to look up a dialog already shown, two equal tags would find the same one.
     */
    public static final String COMMON_DIALOG_TAG = "commonDialog";
    public static final String ALERT_WITH_TWO_BUTTONS_DIALOG_TAG = "alertDialogWithTwoButton";

    public static final String TYPE = "type";
    public static final String POSITION = "position";
    /**
     * VIEW_MORE and VIEW_LESS are display text with spaces and capitals rather than keys;
     * comparing a label against them matches only while the shown text is exactly this English
     * wording.
     */
    public static final String VIEW_MORE = "View More";
    public static final String VIEW_LESS = "View Less";
    public static final String EMPTY = "";

    /**
     * Typed CharSequence, the type NotificationChannel takes for its visible name, while
     * CHANNEL_ID is a String; if these feed a channel, the id is what identifies it, so changing
     * CHANNEL_ID creates a new channel rather than renaming the existing one.
     */
    public static final CharSequence CHANNEL_NAME = "SmartAdmin";
    public static final String CHANNEL_ID = "channel-admin";

    public static final String EMERGENCY_CONTACT = "emergency_contact";
    /**
     * Case is mixed in this group: FATHER, MOTHER, GUARDIAN, OTHER and NOTSPECIFIED are uppercase
     * while MALE, FEMALE, SINGLE and MARRIED are lowercase, and String.equals is case-sensitive,
     * so each must be matched exactly as written.
     */
    public static final String FATHER = "FATHER";
    public static final String MOTHER = "MOTHER";
    public static final String GUARDIAN = "GUARDIAN";
    public static final String MALE = "male";
    public static final String FEMALE = "female";
    public static final String OTHER = "OTHER";
    public static final String SINGLE = "single";
    public static final String MARRIED = "married";
    public static final String NOTSPECIFIED = "NOT_SPECIFIED";
    /**
     * GRADE differs from GRADE_LEVEL only by case, so a comparison using equalsIgnoreCase would
     * treat "grade" and "GRADE" as the same value.
     */
    public static final String GRADE = "grade";
    public static final String CLASS = "class";
    public static final String STAFF = "staff";
    /**
     * Unlike the lowercase STAFF, TEACHER and STUDENT values, ADMIN is capitalised, so an equals
     * check against lowercased input never matches it.
     */
    public static final String ADMIN = "Admin";

    public static final String ALL_APPOINTMENT_LIST = "all_appointment_list";
    public static final String PAST_APPOINTMENT_LIST = "past_appointment_list";
    public static final String UPCOMING_APPOINTMENT_LIST = "upcoming_appointment_list";
    public static final String USER_TYPE = "user_type";

    /**
     * PAST, UPCOMING, CANCELLED, CONFIRMED and PENDING are lowercase, unlike the uppercase trip
     * and payment words further down, so status text arriving in another case must be normalised
     * before comparing.
     */
    public static final String APPOINTMENT_ID = "appointment_id";
    public static final String PAST = "past";
    public static final String UPCOMING = "upcoming";
    public static final String CANCELLED = "cancelled";
    public static final String CONFIRMED = "confirmed";
    public static final String PENDING = "pending";

    /**
     * The *_ATTACHMENT values are distinct lowercase keys, but COURSESKILLSET in this group is
     * capitalised "Courseskillset" and must be matched with that exact case.
     */
    public static final String PROFILE_ATTACHMENT = "profile_attachment";
    public static final String PAST_SCHOOL_ATTACHMENT = "past_school_attachment";
    public static final String PARENT_ATTACHMENT = "parent_attachment";
    public static final String EMERGENCY_ATTACHMENT = "emergency_attachment";
    public static final String COURSESKILLSET = "Courseskillset";
    public static final String EXPERIENCE_ATTCHEMTENT = "experience_attachment";
    public static final String QUALIFICATION_ATTACHMENT = "qualification_attachment";
    public static final String OTHER_ATTACHMENT = "other_attachment";
    public static final String ORIENTATION = "orientation";

    public static final String SELECTED_DATE = "selected_date";
    public static final String WEEK_DAY = "week_day";
    public static final String TIME_SLOT = "time_slot";

    /**
     * Spelled exactly like the java.time.DayOfWeek constant names, so DayOfWeek.valueOf accepts
     * each of these seven strings, while a lowercase day name would throw
     * IllegalArgumentException.
     */
    public static final String MONDAY = "MONDAY";
    public static final String TUESDAY = "TUESDAY";
    public static final String WEDNESDAY = "WEDNESDAY";
    public static final String THURSDAY = "THURSDAY";
    public static final String FRIDAY = "FRIDAY";
    public static final String SATURDAY = "SATURDAY";
    public static final String SUNDAY = "SUNDAY";

    /**
     * API_ tags are compared as whole strings; before adding one, check its value is not already
     * held by another field, since two fields with one value cannot be told apart at run time.
     */
    public static final String API_LOGIN = "login";
    public static final String API_REGISTER_STUDENT = "register_student";
    public static final String API_UPDATE_STUDENT = "update_student";
    public static final String API_REGISTER_TEACHER = "register_teacher";
    public static final String API_UPDATE_TEACHER = "update_teacher";
    public static final String API_GET_TEACHER_INFO = "get_teacher_info";
    public static final String API_GET_STUDENT_INFO = "get_student_info";
    public static final String API_SAVED_BOARDING_DETAILS = "api_saved_boarding_details";
    public static final String API_GET_TEACHER_QR_CODE = "api_get_teacher_qr_code";
    public static final String API_GET_STUDENT_QR_CODE = "api_get_student_qr_code";
    public static final String API_GET_DRIVER_QR_CODE = "api_get_driver_qr_code";
    public static final String API_GET_ALL_DRIVERS = "get_all_drivers";
    public static final String API_GET_ALL_ROUTES = "api_get_all_routes";
    public static final String API_GET_ACTIVE_ROUTES = "api_get_active_routes";
    public static final String API_GET_ALL_TEACHERS = "get_all_teachers";
    public static final String API_ADMIN_ACTIVE_ROUTES = "api_admin_active_routes";
    public static final String API_SAVE_POSITION = "api_save_position";
    public static final String API_DRIVER_ACTIVE_TRIP = "api_driver_active_trip";
    public static final String API_PREVIOUS_TRIP = "api_previous_trip";
    public static final String API_STUDENT_INFO = "api_student_info";

    public static final String API_UPDATE_ATTENDANCE = "update_attendance";
    public static final String API_TRANSPORTATION_DETAILS = "api_transportation_details";
    public static final String API_ATTENDANCE_DETAILS = "api_attendance_details";
    public static final String API_GET_TRIPS_OF_ROUTES = "api_get_trips_of_route";
    public static final String API_MULTIPLE_FILE_UPLOAD = "api_multiple_file_upload";
    public static final String API_TEACHER_COMMUNICATION = "teacher_communication";
    public static final String API_SEND_COMMUNICATION_MESSAGE = "send_comm_message";
    public static final String API_SUBMIT_HOMEWORK = "submit_homework";
    public static final String API_PREVIOUS_HOMEWORK = "previous_homework";
    public static final String API_SUBMIT_ATTENDANCE = "submit_attendance";
    public static final String API_PREVIOUS_ATTENDANCE = "previous_attendance";
    public static final String API_STAFF_HISTORY_ATTENDANCE = "history_attendance";
    public static final String API_TEACHER_LIST = "teacher_list";
    public static final String API_STUDENT_LIST = "student_list";
    public static final String API_ASSIGNED_TEACHER_LIST = "api_assigned_teacher_list";
    public static final String API_DELETE_ASSIGNED_TEACHER = "api_delete_assigned_teacher";
    public static final String API_UPDATE_ASSIGNED_TEACHER = "api_update_assigned_student";
    public static final String API_ASSIGN_TEACHER = "api_assign_student";

    public static final String API_ACCEPT_INVITATION = "accept_invitation";
    public static final String API_SIMPLE_LOGOUT = "simplelogout";
    public static final String API_FORGOT_PASS = "login";


    public static final String API_CLASS_CHANNEL_DATA = "class_channel_data";
    public static final String API_GET_COMMUNICATION_LIST = "teacher_communication_list";
    public static final String API_COMMUNICATION_THREAD = "communication_thread";
    public static final String API_REPLY_COMMUNICATION = "reply_communication_thread";
    public static final String API_CLASS_ACTIVITY_DATA = "class_Activity";
    public static final String API_CREATE_CLASS_ACTIVITY = "create_class_activity";

    public static final String API_SCHOOL_ACTIVITY_DATA = "school_Activity";
    public static final String API_SCHOOL_CHANNEL_DATA = "school_channel_data";
    public static final String API_CREATE_SCHOOL_CHANNEL_MESSAGE = "create_school_channel_message";

    public static final String API_APPOINTMENT_BY_ID = "appointment_by_id";
    public static final String API_PAST_APPOINMENT = "past_appointment";
    public static final String API_UPCOMING_APPOINMENT = "upcoming_appointment";
    public static final String API_CONFIRM_APPOINMENT = "confirm_appointment";
    public static final String API_CANCEL_APPOINTMENT = "cancel_appointment";

    public static final String API_CREATE_CLASS_CHANNEL_MESSAGE = "create_class_channel_message";

    public static final String API_PENDING_STUDENTS = "pending_students_list";
    public static final String API_CONFIRM_STUDENTS = "confirm_students_list";

    public static final String API_GET_SCHOOL_INFO = "api_get_school_info";
    public static final String API_UPDATE_SCHOOL_INFO = "api_update_school_info";

    public static final String API_ADD_FEEDBACK = "add_feedback";
    public static final String API_FEEDBACK_LIST = "feedback_list";
    public static final String API_FEEDBACK_LIST_STUDENT_WISE = "feedback_list_student_wise";
    public static final String API_ADD_ACADEMIC_YEAR = "api_add_academic_year";
    public static final String API_GET_YEAR_LIST = "get_year_list";
    /**
     * YEAR_ACTIVE and YEAR_COMPLETED are the only year status words here, both lowercase; any
     * other status text matches neither.
     */
    public static final String YEAR_ACTIVE = "active";
    public static final String YEAR_COMPLETED = "completed";
    public static final String API_END_YEAR = "api_end_year";
    public static final String API_UPDATE_ACADEMIC_YEAR = "api_update_academic_year";
    public static final String API_SET_ACTIVE_YEAR = "api_set_active_year";

    public static final String API_ADD_GRADE_LIST = "api_add_grade_list";
    public static final String API_GET_GRADE_LIST = "api_grade_list";
    public static final String API_DELETE_GRADE_LIST = "api_delete_grade_list";
    public static final String API_UPDATE_GRADE_LIST = "api_update_grade_list";
    public static final String API_ADD_CLASS_LIST = "api_add_class_list";
    public static final String API_GET_FULL_ROUTE_INFO = "api_get_full_route_info";
    public static final String API_DELETE_CLASS_LIST = "api_delete_class_list";
    public static final String API_UPDATE_CLASS_LIST = "api_update_class_list";

    public static final String API_ASSIGN_PASSANGER = "api_assign_passanger";
    public static final String API_UNASSIGN_PASSANGER = "api_unassign_passanger";
    public static final String API_ASSIGN_DRIVER = "api_assign_driver";
    public static final String API_UN_ASSIGN_DRIVER = "api_un_assign_driver_from_route";
    public static final String API_ADMIN_SELECTED_ROUTE_INFO = "api_admin_selected_route_info";

    public static final String API_GET_PROFILE_IN_QR = "api_get_profile_in_qr";
    public static final String API_GET_PROFILE = "api_get_profile";
    public static final String API_GET_QR = "api_get_qr";
    public static final String API_DRIVER_PROFILE = "api_driver_profile";
    public static final String API_UPDATE_DRIVER_PROFILE = "api_driver_update_profile";
    public static final String API_ADMIN_PROFILE = "api_admin_profile";
    public static final String API_UPDATE_ADMIN_PROFILE = "api_driver_admin_profile";
    /**
     * The two emergency tags share every word except the last, so code choosing between them must
     * compare the full string, not a prefix.
     */
    public static final String API_SEND_EMERGENCY_COMMUNICATION_TO_ACTIVE_TRIP = "api_send_emergency_communication_to_active_trip";
    public static final String API_SEND_EMERGENCY_COMMUNICATION_TO_ROUTE = "api_send_emergency_communication_to_route";
    public static final String API_SEND_SMS = "api_send_sms";
    public static final String API_START_TRIP = "api_start_trip";
    public static final String API_END_TRIP = "api_end_trip";
    public static final String API_PENDING_STUDENTS_DIALOG = "api_pending_students_dialog";
    public static final String API_ADMIN_PICK_UP_STUDENTS_COUNT = "api_admin_pickup_student_count";
    public static final String API_HELP = "api_help";
    public static final String API_ADD_SUBJECT = "api_add_subject";
    public static final String API_DELETE_SUBJECT = "api_delete_subject";
    public static final String API_UPDATE_SUBJECT = "api_update_subject";
    public static final String API_GET_SUBJECT_LIST = "api_get_subject_list";
    public static final String APPOINTMENT = "Appointment";
    public static final String PAYMENT = "PAYMENT";
    /**
     * Request and result codes in this class (7, 677, 1588, 4656, 5869, 665, 245, 7898, 2022, 110,
     * 369 and 153) are all distinct and below 65536; AndroidX activity and fragment code rejects
     * request codes using more than the lower 16 bits, and distinct values let one result handler
     * tell the requests apart.
     */
    public static final int REQ_PICK_FILE_FOR_ASSIGNMENT = 7;
    public static final String API_SEND_NOTIFICATION_TO_CLASS = "send_notification_to_class";
    public static final String API_SEND_INVITATION = "send_invitation_to_teacher";
    public static final String API_ADD_TEACHER_TO_GROUP = "add_teacher_to_group";
    public static final String API_DECLINE_INVITATION = "decline_invitation";
    public static final String API_TEACHER_CLASS_SCHEDULE = "teacher_class_schedule";
    public static final String API_TEACHER_APPOINTMENT = "teacher_appointment";
    public static final String API_ADD_SCHOOL_TIMING = "api_school_timing";
    public static final String API_UPDATE_SCHOOL_TIMING = "api_update_school_timing";
    public static final String API_GET_SCHOOL_TIMING = "api_get_school_timing";
    public static final String API_ADD_EVENT = "add_event";
    public static final String API_UPDATE_EVENT = "update_event";
    public static final String API_UPDATE_EVENT_TO_CLASS = "update_event_class";
    public static final String API_GET_CLASS_TIME_TABLE = "api_get_class_time_table";
    public static final String API_DELETE_EVENTS = "api_delete_events";
    public static final String API_GET_TOTAL_BOARDING = "api_total_boarding";

    /**
     * A result handler sees only the number, so any new code must avoid every value already listed
     * here or its results would be taken for another request's.
     */
    public final static int FILE_SELECT = 677;
    public static final int PHOTOS_SELECT = 1588;
    public static final int STORAGE_REQUEST_CODE = 4656;
    public static final int REQUEST_CODE = 5869;
    public static final String TEACHER = "teacher";
    public static final String DRIVERS = "drivers";
    public static final String ROUTE = "route";
    public static final String STUDENT = "student";
    public static final String ATTENDAR = "attendar";
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    public static final String EDIT = "Edit";
    public static final String UPLOAD_VIDEO_DIALOG_TAG = "upload_video_dialog";
    public static final int GALLERY_VIDEO_INTENT_REQUEST_CODE = 665;
    public static final int TRIM_VIDEO_REQUEST_CODE = 245;
    public static final int CAMERA_REQUEST_CODE = 7898;
    public static final int UPDATE_LISTING = 2022;

    public static final String INSUFFIECNT_STORAGE_DIALOG_TAG = "insuffiecnt_storage_dialog";
    public static final String NO_INTERNET_CONNECTION = "No Internet Connection";
    public static final String NO_INTERNET = "Not Connected! Please check your internet connection.";
    public static final String SERVER_CONNECTION_TIME_OUT = "Server Connection Time Out";
    public static final String TOKEN_EXPIRED_MESSAGE = "Auth token is expired";
    public static final int CAMERA_ATTACHMENT_RESULT_CODE = 110;

    public static final String NOTIFICATION_ID = "notification_id";
    public static final String DROPOFF_TRIP_END_EVENT = "DROPOFF_TRIP_END_EVENT";
    public static final String PICKUP_TRIP_END_EVENT = "PICKUP_TRIP_END_EVENT";
    public static final String STUDENT_DROPOFF_EVENT = "STUDENT_DROPOFF_EVENT";
    public static final String STUDENT_PICKUP_EVENT = "STUDENT_PICKUP_EVENT";

    public static final String PREFS_TEACHER_DETAIL = "teacher_detail";
    /**
     * The short key "id" is easy to reuse by accident; any other preference written under "id" in
     * the same preferences file would overwrite this one.
     */
    public static final String PREFS_USER_ID = "id";
    public static final String API_UPLOAD = "upload";

    public static final String UPDATE = "Update";
    public static final String TEACHER_CLASS_SCHEDULE_OBJECT = "teacher_class_schedule_object";

    /**
     * These action values are lowercase with underscores, unlike UPDATE and EDIT, which are
     * capitalised words; UPDATE_CLASS and UPDATE are therefore separate values despite the
     * overlapping names.
     */
    public static final String ADD_ACADAMIC_YEAR = "add_acadamic_year";
    public static final String UPDATE_ACADAMIC_YEAR = "update_acadamic_year";
    public static final String UPDATE_CLASS = "update_class";
    public static final String ADD_CLASS = "add_class";
    public static final String ADD_GRADE = "add_grade";
    public static final String UPDATE_GRADE = "upgrade_grade";
    public static final String GRADE_ID = "grade_id";
    public static final String GRADE_NAME = "grade_name";
    public static final String CLASS_ID = "class_id";
    public static final String CLASS_NAME = "class_name";
    public static final String SUBJECT_NAME = "subject_name";
    /**
     * OBJECT and ACTION are generic keys; another value stored under "object" or "action" in the
     * same container would replace the first.
     */
    public static final String OBJECT = "object";
    public static final String ACTION = "action";

    public static final String GRADE_LEVEL = "GRADE";
    public static final String SCHOOL = "SCHOOL";
    public static final String INDIVIDUAL = "INDIVIDUAL";
    public static final int SCHEDULED_TIME = 10000;
    public static final String TEACHER_ID = "teacher_id";
    public static final String TEACHER_NAME = "teacher_name";
    public static final String RELATION = "RELATION";
    public static final String FATHER_PROFILE_IMAGE = "father_profile_image";
    public static final String MOTHER_PROFILE_IMAGE = "mother_profile_image";
    public static final String PROFILE_IMAGE = "profile_image";
    public static final String CHECKED_ITEM = "checked_item";
    public static final String PROFILE_VIEW = "profile_view";

    public static final String CASH = "CASH";
    public static final String CHEQUE = "CHEQUE";
    public static final String HISTORY = "History";
    /**
     * PICK_UP and DROP_OFF hold "PICKUP" and "DROPOFF" without the underscore their field names
     * have, so text derived from a field name does not match the value; DISEMBARK and EMBARK match
     * their names exactly.
     */
    public static final String DISEMBARK = "DISEMBARK";
    public static final String EMBARK = "EMBARK";
    public static final String PICK_UP = "PICKUP";
    public static final String DROP_OFF = "DROPOFF";
    public static final String API_READER_INFO = "api_reader_info";
    public static final String API_GET_TRIP_HISTORY = "api_get_trip_history";

    public static final double CIRCLE_RADIUS = 25.0;


    public static final String CHANGE_ASSIGNMENT = "change_assignment";

    public static final String STUDENT_LIST_TYPE = "student_list_type";

    public static final String TRIP_IDS = "trip_ids";
    public static final String SCHOOL_CHANNEL = "school_channel";
    public static final String SCHOOL_YEAR = "School Year";
    public static final String SELECT_GRADE = "Select Grade";
    public static final String SELECT_CLASS = "Select Class";
    public static final String SELECT_TIME = "Select Time";
    public static final String BROADCAST_STOP_COUNT_UPDATED = "broadcast_stop_count_updated";

    public static final String SUBTITLE = "sub_title";
    public static final String THUMBNAIL_PATH = "FilePick";
    public static final String CONFIRM = "confirm";
    /**
     * In both SimpleDateFormat and DateTimeFormatter patterns, MM is month while mm would be
     * minutes, dd is a two-digit day and d an unpadded one, and MMM is an abbreviated month name
     * whose text depends on the formatter's locale, so parsing with another locale can fail.
     */
    public static final String DATE_FORMAT_YYYY_MM_DD_HYPHEN = "yyyy-MM-dd";
    public static final String DATE_FORMAT_DD_MM_YYYY_HYPHEN = "dd-MM-yyyy";
    public static final String DATE_FORMAT_D_MMM_YYYY_SPACE = "d MMM yyyy";
    /**
     * SHORTDATE holds the same pattern as DATE_FORMAT_YYYY_MM_DD_HYPHEN, so the two give identical
     * output and accept identical input.
     */
    public static final String SHORTDATE = "yyyy-MM-dd";
    /**
     * The quoted 'T' is a literal letter, and the pattern has no zone or fraction fields: with
     * SimpleDateFormat.parse(String) any trailing milliseconds or offset are left unread and the
     * time is taken in the formatter's own zone, while DateTimeFormatter.parse rejects such
     * trailing text.
     */
    public static final String LONGDATE = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Two separate radius values exist, this float of 100 and GEOFENCE_RADIUS, an int of 50;
     * changing one leaves the other unchanged.
     */
    public static final float GEOFENCE_RADIUS_IN_METERS = 100;
    /**
     * The product is computed in int: 12 * 60 * 60 * 1000 = 43,200,000, well under
     * Integer.MAX_VALUE (2,147,483,647), then widened to long; a factor that pushed it past that
     * limit would overflow before widening unless one operand were a long literal such as 1000L.
     */
    public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = 12 * 60 * 60 * 1000;
    public static final int GEOFENCE_RADIUS = 50;
    public static final String EXIT_EVENT = "exit_from_geo_fence";
    /**
     * If used as Intent actions, these broadcast strings reach a receiver only when the sender's
     * action equals the one in the receiver's IntentFilter, so both sides must use the same
     * constant.
     */
    public static final String QRCODE_BROADCAST_EVENT = "QRCODE_BROADCAST_EVENT";
    public static final String UPDATE_FRAGEMENT_BROADCAST = "update_fragment_broadcast";
    public static final String START_LOCATIONS = "start_locations";
    public static final String END_LOCATIONS = "end_locations";
    public static final String SCHEDULE_NAME = "schedule_list";
    public static final String START_NEW_TRIP_CONFIRMATION_DIALOG_TAG = "start_new_trip_confirmation";
    public static final String COMPLETE_TRIP_DIALOG_TAG = "complete_trip_dialog";
    public static final String GPS_DIALOG_TAG = "gps_dialog";
    public static final String ADD_STOP_DIALOG_TAG = "add_stop_dialog";
    public static final String STOP_EXIS_DIALOG_TAG = "stop_already_exits_dialog";
    public static final String ADD_ROUTE_DIALOG_TAG = "add_route_dialog_tag";
    public static final String ADD_ROUTE_ADDED_DIALOG_TAG = "add_route_added_dialog_tag";
    // Matches a "latitude, longitude" pair
    public static final String LATLONG_PATTERN = "^[-+]?([1-8]?\\d(\\.\\d+)?|90(\\.0+)?)\\s*,\\s*[-+]?(180(\\.0+)?|((1[0-7]\\d)|([1-9]?\\d))(\\.\\d+)?)$";
    /**
     * Both refresh values are zero; if given as the minimum time and distance of a LocationManager
     * update request, zero means updates arrive as often as the provider produces them, with no
     * spacing by time or movement.
     */
    public static final long LOCATION_REFRESH_TIME = 0L;
    public static final float LOCATION_REFRESH_DISTANCE = 0.0F;
    public static final String DURATION = "duration";
    private static final int REFRESH_TIME = 10;
    private static final int TIME = 10;


    public static final String API_CREATE_ROUTE = "api_create_route";
    public static final String API_ASSIGN_PERIOD = "api_assign_period";
    public static final String API_UPDATE_PERIOD = "api_update_period";
    public static final String API_SEARCH_DRIVER = "search_driver";
    public static final String API_REGISTER_DRIVERS = "register_driver";
    public static final String API_UPDATE_DRIVERS = "update_driver";
    public static final String API_SEARCH_STUDENT = "search_student";
    public static final String API_REGISTER_STUDENT_ADMIN_PROCESS = "register_student_admin_process";
    public static final String API_UPDATE_STUDENT_ADMIN_PROCESS = "update_student_admin_process";
    public static final String API_SEARCH_TEACHER = "search_teacher";
    public static final String API_SEARCH_ROUTE = "api_search_route";
    public static final String API_UPDATE_ROUTE = "api_update_route";
    public static final String API_UPDATE_SCHOOL_PERMISSION = "api_update_school_permission";
    public static final String API_GET_ALL_ALBUMS = "api_get_all_albums";
    public static final String API_ADD_ALBUM = "api_add_album";
    public static final String API_PHOTO_OF_ALBUM_LIST = "api_photos_of_album_list";
    public static final String API_ASSIGN_STUDENTS = "api_assign_students";
    public static final String API_UPDATE_USER_LEVEL_PERMISSION = "api_user_level_permission";

    public static final String ALBUM_ID = "album_id";

    /**
     * STUDENT_FEE contains a space and TRANSPORTFEE holds just "TRANSPORT"; both are matched
     * whole, so trimming or replacing spaces in incoming text would stop a match with STUDENT_FEE.
     */
    public static final String TRANSPORTFEE = "TRANSPORT";
    public static final String STUDENT_FEE = "STUDENT FEE";
    public static final int REQ_CODE_SPEECH_INPUT = 369;
    public static final String MANDATORY = "MANDATORY";
    public static final String LATEFEE = "LATEFEE";
    public static final String AMOUNT = "AMOUNT";
    public static final String OPTIONAL = "OPTIONAL";
    public static final String PERCENTAGE = "PERCENTAGE";
    public static final String GRADING = "Grading";

    /**
     * With String.matches or Matcher.matches the whole input must fit: a local part of letters,
     * digits, dots, underscores and hyphens, an @, domain labels of letters, digits and hyphens,
     * and a final dot-separated label of letters only, so a plus sign in the local part, a domain
     * with no dot, or a last label containing a digit all fail.
     */
    public static String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+";
    /**
     * The value 153 is distinct from every other code in this class; being non-final, it cannot be
     * a switch case label in a result handler.
     */
    public static int REQ_LOCATION = 153;
}
