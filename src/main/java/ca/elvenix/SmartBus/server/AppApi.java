/*
 * Declares the backend HTTP endpoints as a Retrofit interface. Each abstract method pairs an HTTP
 * verb and path with arguments that become query parameters, a JSON body or a multipart part. Each
 * method returns a Call that the caller runs with execute() or enqueue(). The constants hold base
 * URLs and a shared empty JSON body, and the two URL fields are read from DriverApp when the
 * interface is first initialized.
 */
package ca.elvenix.SmartBus.server;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.login.CREDENTIAL;
import ca.elvenix.SmartBus.login.LoginParams;
import ca.elvenix.SmartBus.profile.AdminProfileActivity;
import ca.elvenix.SmartBus.profile.DriverProfileActivity;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingDetails;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingResponse;
import ca.elvenix.SmartBus.server.route.ActiveTripResponse;
import ca.elvenix.SmartBus.server.route.CreateRouteResponse;
import ca.elvenix.SmartBus.server.route.GetAllCompleteRoutesResponse;
import ca.elvenix.SmartBus.server.route.GetAllSimpleRoutesResponse;
import ca.elvenix.SmartBus.server.route.SavePositionParams;
import ca.elvenix.SmartBus.server.route.SimpleRouteBean;
import ca.elvenix.SmartBus.server.route.Trip;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface AppApi {
    /**
     * This is a compile-time constant, but the versioned paths below write the same version text
     * literally, so changing it does not change any request path.
     */
    public static final String VERSION_NO="1.2.0";
    /**
     * Evaluated once, when a non-constant field of this interface is first read, through
     * DriverApp.getInstance(), so an instance must be available then. Later changes to getApiUrl()
     * are not seen.
     */
    public static final String BASE_URL = DriverApp.getInstance().getApiUrl();
    public static final String GOOGLE = "http://maps.googleapis.com/maps/api/directions/";
    public static final String REGION_API = "http://ip-api.com/";
    /**
     * Holds the same value as BASE_URL, read by a separate getApiUrl() call during the same
     * initialization.
     */
    public static final String CHILD_PIC_URL = DriverApp.getInstance().getApiUrl();
    public static final JSONArray json = new JSONArray();
    /**
     * Built once and shared, this body carries the text "[]", because an empty JSONArray prints as
     * that, tagged with a UTF-8 JSON media type.
     */
    public static final RequestBody body=  RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(json));

    /**
     * The relative path "json" has no leading slash, so it is appended to the base URL of the
     * Retrofit instance this is called through. The paths that start with "/" below replace the
     * base URL's path and keep only its host.
     */
    @GET("json")
    Call<GetRegionResponse> getRegion();

    @GET("/staffservices/rest/getdriver/")
    Call<GetStaffCompleteResponse> getDriverbyStaffId(@Query("schoolId") String schoolId, @Query("staffId") String staffId);

    @POST("/staffservices/rest/forgotpassword/")
    Call<CommonResponse> forgotPassword(@Body LoginParams loginParams);

    /**
     * A returned Call can be executed only once; use clone() to send the same login again.
     */
    @POST("/staffservices/rest/driver/login/")
    Call<CREDENTIAL> login(@Body LoginParams loginParams);

    @GET("/ParentRegistrationServices/1.2.0/rest/updatetoken/")
    Call<UpdateTokenResponse> updatetoken(@Query("emailId") String emailId, @Query("authToken") String authToken, @Query("authTokenExpires") String authTokenExpires);


    @Multipart
    @POST("/CommonServices/1.2.0/rest/fileupload/")
    Call<UploadFile> upload(@Part MultipartBody.Part file);

    @POST("/SchoolRegistrationServices/1.2.0/rest/updateuser/")
    Call<UpdateProfileResponse> updateAdminProfile(@Body AdminProfileActivity.AdminProfileModel model);

    @POST("/DriverServices/1.2.0/rest/updatedriver/")
    Call<UpdateProfileResponse> updateProfile(@Body DriverProfileActivity.DriverProfileModel model);

    /**
     * The busCardId argument is sent under the query name cardId.
     */
    @GET("/SchoolBusServices/1.2.0/rest/getprofileinfo/")
    Call<ProfileResponse> getProfile(@Query("cardId") String busCardId);

    @GET("/CommonServices/1.2.0/rest/questionlistbyapptype/")
    Call<HelpResponse> getQuestions(@Query("appType") String appType);

    @GET("/SchoolBusServices/1.2.0/rest/gettripinfo/")
    Call<TripInfoResponse> getTripInfo(@Query("routeId") String routeId,@Query("recordDate") String recordDate);

    /**
     * The recordDate argument is sent under the query name boardingDate.
     */
    @GET("/SchoolBusServices/1.2.0/rest/getboardingcount/")
    Call<OnBoardCountResponse> getOnBoardCount(@Query("routeId") String routeId, @Query("driverId") String driverId, @Query("tripId")
            String tripId,@Query("boardingDate") String recordDate);

    /**
     * The argument order here is schoolId then year, while getOnBoardedStudentsList takes year
     * then schoolId. Both are Strings, so a swap still compiles.
     */
    @GET("/SchoolBusServices/1.2.0/rest/gettotalboarding/")
    Call<OnBoardStudentListResponse> getOnBoardStudentList(@Query("schoolId") String schoolId, @Query("schoolYear") String year, @Query("routeId") String routeId, @Query("tripId")
            String tripId, @Query("tripType") String tripType);

    @GET("/routeservice/rest/findtotalboarding/")
    Call<SaveMultipleBoardingResponse> getOnBoardedStudentsList(@Query("schoolYear") String year, @Query("schoolId") String schoolId, @Query("routeId") String routeId, @Query("tripId") String tripId);

    @GET("/routeservice/rest/getstudentsbyrouteid/")
    Call<OnBoardAcademicStudentListResponse> getStudentsbyRoute(@Query("routeId") String routeId, @Query("schoolId") String schoolId, @Query("schoolYear") String year);

    @POST("/routeservice/rest/saveboardingdetails/")
    Call<CommonResponse> saveBoardinDeatails(@Body SaveMultipleBoardingDetails saveMultipleBoardingDetails);

    /**
     * The whole list is serialized as a single JSON array body in one request.
     */
    @POST("/routeservice/rest/savemultipleboardings/")
    Call<SaveMultipleBoardingDetailsResponse> saveMultipleBoardingDetails(@Body List<SaveMultipleBoardingDetails> boardingDetails);

    @POST("/SchoolBusServices/1.2.0/rest/savemultipleboardingwithhandover/")
    Call<SaveMultipleBoardingDetailsResponse> saveMultipleBoardingDetailsWithHandOver(@Body SaveMultipleBoardingWithHandoverParams savemultipleRequest);

    @POST("/routeservice/rest/savepositions/")
    Call<SaveCurrentPositionResponse> saveCurrentPosition(@Body SavePositionParams savePositionParams);

    @POST("/routeservice/rest/savemultiplepositions/")
    Call<SaveCurrentPositionResponse> saveMultiplePosition(@Body List<SavePositionParams> savePositionParams);

    @POST("/routeservice/rest/createroute/")
    Call<CreateRouteResponse> createRoute(@Body SimpleRouteBean simpleRouteBean);

    /**
     * Unlike createRoute, which uses POST with the same bean type, this endpoint uses PUT.
     */
    @PUT("/routeservice/rest/updateroute/")
    Call<CreateRouteResponse> updateRoute(@Body SimpleRouteBean simpleRouteBean);

    @POST("/routeservice/rest/starttrip/")
    Call<StartTripResponse> startTrip(@Body Trip trip);

    @POST("/routeservice/rest/endtrip/")
    Call<EndTripResponse> endTrip(@Body Trip trip);

    /**
     * It sends the same Trip body as endTrip, and only the path differs.
     */
    @POST("/routeservice/rest/endtripwithforce/")
    Call<EndTripResponse> endTripWithForceClose(@Body Trip trip);

    @POST("/routeservice/rest/updatetrip/")
    Call<StartTripResponse> updateActiveTrip(@Body Trip trip);

    @GET("/routeservice/rest/getroutesbydriver/")
    Call<GetAllSimpleRoutesResponse> getAllDriverRoutes(@Query("schoolId") String schoolId, @Query("driverId") String driverId, @Query("schoolYear") String year);

    @GET("/routeservice/rest/routedetails/completedetailsbyschool/")
    Call<GetAllCompleteRoutesResponse> getAllSchoolRoutes(@Query("schoolId") String schoolId, @Query("schoolYear") String year);


    @GET("/schoolservices/rest/getschoolbyid/")
    Call<GetSchoolInfo> getSchoolInfo(@Query("schoolId") String schoolId);

    @GET("/routeservice/rest/getactivetripinfofordriver/")
    Call<ActiveTripResponse> getActiveTripInfo(@Query("tripDate") String tripDate, @Query("schoolId") String schoolId, @Query("schoolYear") String schoolYear, @Query("driverId") String driverId);

    @GET("/routeservice/rest/gettripinfobyid/")
    Call<StartTripResponse> getTripInfoById(@Query("tripId") String tripId);

    /**
     * The request body is the bare list of PassengerListBean, not an AssignPassangerParams
     * wrapper.
     */
    @POST("/routeservice/rest/addpassengerstoroute/")
    Call<CommonResponse> assignPassanger(@Body List<AssignPassangerParams.PassengerListBean> assignPassangerParams);

    @POST("/routeservice/rest/addroutetodriver/")
    Call<CommonResponse> assignDriverToRoute(@Body AssignDriverToRouteParams assignDriverToRouteParams);

    @POST("/schoolservices/rest/createalert/")
    Call<SaveAlertCurrentResponse> createRouteAlerts(@Body RouteAlertResponse routeAlerts);

    /**
     * This endpoint is a POST that sends configParams as its JSON body.
     */
    @POST("/configurationservices/rest/addconfiguration/")
    Call<ConfigResponse> getConfig(@Body ConfigParams configParams);

}
