/*
 * Turns a Retrofit error response into an APIError with a status code and message, and reacts to
 * the session state. parseError converts the error body with the app's Retrofit converter. If no
 * driver login info is stored, it restarts the app at the splash screen; if the status equals
 * UPDATE_TOKEN, it asks UpdateTokenManager for a new token, one request at a time through the
 * static status flag. An exception while converting or reacting yields an empty APIError instead.
 */
package ca.elvenix.SmartBus.server;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.SplashActivity;
import ca.elvenix.SmartBus.updatetoken.UpdateTokenManager;

import java.lang.annotation.Annotation;

import retrofit2.Response;

public class APIError
{

    /**
     * Server status meaning the auth token must be renewed.
     */
    public static final Integer UPDATE_TOKEN = 285;

    private int statusCode;
    private String message;


    public APIError()
    {
    }


    public int status()
    {
        return statusCode;
    }

    public String message()
    {
        return message;
    }


    public static APIError parseError(Response<?> response, Activity activity, String apiName)
    {
        APIError error =null;
        try
        {
           // Uses the converter registered on the app's Retrofit instance to map the error body
           // onto this class.
           error  = (APIError) DriverApp.getInstance().getRetrofit().responseBodyConverter(APIError.class, new Annotation[0]).convert(response.errorBody());

            Log.e("error","zero");

            Context c=DriverApp.getInstance().getApplicationContext();
            if (c != null)
            {
                Log.e("error","one");
                // No logged-in driver: restart from the splash screen, otherwise refresh the token
                // when the server asks for it
                if ((DriverApp.getInstance().getDriverLoginInfo() == null))
                    {
                        Log.e("error","two");
                        restartFromSplash(c);
                    }

                else if (error.status() == UPDATE_TOKEN)
                {


                    Log.e("error","three");
                    requestTokenUpdate(activity, apiName);
                }


            }
        }
        catch (Exception e)
        {
            // Holds the defaults, statusCode 0 and message null, so a failed conversion still
            // returns an object.
            error =  new APIError();
        }

        return error;
    }


    private static void restartFromSplash(Context context)
    {
        Intent newIntent = new Intent(context, SplashActivity.class);
        // NEW_TASK allows starting from the application context, and CLEAR_TASK removes the
        // existing activities so the splash screen starts a fresh task.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(newIntent);
    }



    /**
     * Set while a token update is under way, so errors meanwhile start no second one;
     * UpdateTokenManager clears it when the update ends.
     */
    public static boolean status;

    /**
     * Starts an update only when none is running and passes apiName on to UpdateTokenManager.
     */
    public static void requestTokenUpdate(Activity activity, String apiName)
    {

          if (!status)
          {
            status = true;
            UpdateTokenManager.getInstance().updateToken(activity, apiName);
          }
    }



}
