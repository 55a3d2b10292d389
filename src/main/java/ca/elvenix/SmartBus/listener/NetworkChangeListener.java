/*
 * Uploads boarding, handover and passenger-assignment records that were stored while offline, once
 * a broadcast arrives and the device reports a connected network. onReceive loads four queues from
 * DriverApp and starts a one-second timer that serves them in a fixed priority order; a later
 * queue is reached only when every earlier one is empty. Volatile flags, shared by the timer
 * thread and the Retrofit callbacks, stop a new request for a queue while that queue's request is
 * pending. A success removes the sent item, writes the remaining list back to DriverApp and
 * reopens the flag. A failure or non-2xx reply cancels the timer and leaves the item queued.
 */
package ca.elvenix.SmartBus.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.server.AssignPassangerParams;
import ca.elvenix.SmartBus.server.CommonResponse;
import ca.elvenix.SmartBus.server.SaveMultipleBoardingDetailsResponse;
import ca.elvenix.SmartBus.server.SaveMultipleBoardingWithHandoverParams;
import ca.elvenix.SmartBus.server.boarding_models.SaveMultipleBoardingDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class NetworkChangeListener extends BroadcastReceiver {

    /**
     * Pending single boarding records, sent one per request, oldest first.
     */
    List<SaveMultipleBoardingDetails> boardingParamses;
    /**
     * Pending boarding records that go out together as one batch request.
     */
    List<SaveMultipleBoardingDetails> multipleBoardingParamses;
    /**
     * Pending handover records, sent one per request.
     */
    List<SaveMultipleBoardingWithHandoverParams> multipleBoardingWithHandOverParamses;
    /**
     * Pending passenger-to-stop assignments, sent one per request.
     */
    List<AssignPassangerParams.PassengerListBean> assignPassangerParams;
    /**
     * Drives the draining loop; cancelled by the loop itself when all queues are empty, or by any
     * failed upload.
     */
    Timer timer;
    /**
     * True when no single-boarding upload is pending, so the next tick may send the head item.
     */
    volatile boolean isRetrofitCallCompleted = true;
    volatile boolean isMultipleRetrofitCallInFlight = false;
    volatile boolean isHandOverRetrofitCallInFlight = false;
    /**
     * Same gate as isRetrofitCallCompleted, for the assignment queue.
     */
    volatile boolean isAssignRetrifitCallCompleted = true;
    /**
     * Rebuilt on each assignment upload to wrap one bean, because the assignment API takes a list.
     */
    List<AssignPassangerParams.PassengerListBean> passangerList =  new ArrayList<>();
    String boardingParamsesString ="";

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            if (isOnline(context)) {

                Log.e("onReceive", "Online : Connected To Internet ");
                Log.e("FROM", context.getClass().getSimpleName());

                // The getters below replace these lists; if a getter returns null, the timer's
                // null checks treat that queue as empty.
                boardingParamses = new ArrayList<>();
                multipleBoardingParamses = new ArrayList<>();
                multipleBoardingWithHandOverParamses = new ArrayList<>();

                // Each success writes the list held in these fields back through the matching
                // DriverApp setter.
                boardingParamses = DriverApp.getInstance().getStudentBoardingDetails();
                multipleBoardingParamses = DriverApp.getInstance().getMultipleStudentBoardingDetails();
                multipleBoardingWithHandOverParamses = DriverApp.getInstance().getMultipleStudentBoardingDetailsWithHandOver();
                assignPassangerParams = DriverApp.getInstance().getStudentAssignmentDetails();

                // Upload pending offline data one request at a time, checking every second
                timer = new Timer();
                // Delay 0 runs the first check at once on the Timer's own thread. Example with two
                // boarding records and one assignment: the first tick sends boarding record 0.
                // Ticks do nothing until its reply. After it succeeds, the next tick sends the
                // remaining record, then the assignment. The tick after that finds all queues
                // empty and stops.
                timer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // Earlier branches win: while any single boarding record remains, the
                        // other queues wait even if nothing is currently being sent.
                        if (boardingParamses != null && boardingParamses.size() > 0) {
                            if (isRetrofitCallCompleted) {
                                isRetrofitCallCompleted = false;
                                Log.e("NETWORK_SAVEBOARDING","NETWORK_SAVEBOARDING");
                                // Sends the head item; its success removes it, so the next tick
                                // sees a new head.
                                saveBoardingDetails(boardingParamses.get(0));
                            }

                        } else if ((multipleBoardingParamses != null && multipleBoardingParamses.size() > 0)) {

                            // True while the batch is in flight; onResponse sets it back to false
                            // once the batch is sent.
                            if (!isMultipleRetrofitCallInFlight) {
                                isMultipleRetrofitCallInFlight = true;
                                Log.e("NETWORK_TIMER","NETWORK_TIMER");
                                // Passes the field's list itself, so the whole batch travels in
                                // one request.
                                saveMultipleBoardingDetails(multipleBoardingParamses);
                            }
                        } else if (multipleBoardingWithHandOverParamses != null && multipleBoardingWithHandOverParamses.size() > 0) {
                            // True while the handover is in flight; onResponse clears it, so the next
                            // handover goes out on a later tick.
                            if (!isHandOverRetrofitCallInFlight) {
                                Log.e("NETWORK_HANDOVER","NETWORK_HANDOVER");
                                isHandOverRetrofitCallInFlight = true;
                                saveMultipleBoardingDetailsWithHandOver(multipleBoardingWithHandOverParamses.get(0));
                            }
                        } else if(assignPassangerParams != null && assignPassangerParams.size() > 0){
                            if(isAssignRetrifitCallCompleted) {
                                isAssignRetrifitCallCompleted = false;
                                Log.e("NETWORK_ASSIGNTOSTOP","NETWORK_ASSIGNTOSTOP");
                                assignStudentToStop(assignPassangerParams.get(0));
                            }
                        } else {
                            // All four queues are empty; cancelling from inside the task ends the
                            // loop for this connection.
                            if (timer != null) {
                                timer.cancel();
                            }
                        }
                    }
                }, 0, 1000);//put here time 1000 milliseconds=1 second


            }


        } catch (Exception e) {
            // Exceptions are only printed; the stored queues are untouched and wait for the next
            // broadcast.
            e.printStackTrace();
        }

    }

    /**
     * Returns true only when an active network exists and reports itself connected; a
     * NullPointerException while asking yields false.
     */
    private boolean isOnline(Context context) {
        boolean isConected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Null when there is no active network, which the check below treats as offline.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            isConected = activeNetwork != null && activeNetwork.isConnected();

        } catch (NullPointerException e) {
            e.printStackTrace();

        }

        return isConected;
    }

    /**
     * Builds a fresh request from ten fields of the queued bean and keeps the bean itself, so the
     * success path can remove exactly the entry that was sent.
     */
    private void saveBoardingDetails(final SaveMultipleBoardingDetails bean) {

        SaveMultipleBoardingDetails param = new SaveMultipleBoardingDetails();
        param.setBoardingDate(bean.getBoardingDate());
        param.setCardId(bean.getCardId());
        param.setDriverId(bean.getDriverId());
        param.setLatitude(bean.getLatitude());
        param.setLongitude(bean.getLongitude());
        param.setOnboardStatus(bean.getOnboardStatus());
        param.setRouteId(bean.getRouteId());
        param.setBoardingTime(bean.getBoardingTime());
        param.setTripId(bean.getTripId());
        param.setStopId(bean.getStopId());

        DriverApp.getInstance().getApi().saveBoardinDeatails(param)
                 .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        if(!response.isSuccessful()) {
                            // Refused: the item stays queued for the next connection, as on a failure.
                            onFailure(call, new HttpException(response));
                        } else if(boardingParamses!=null && boardingParamses.size()>0) {
                            // Removes the sent bean rather than index 0, then persists the
                            // shortened list.
                            boardingParamses.remove(bean);
                            DriverApp.getInstance().setStudentBoardingDetails(boardingParamses);
                            // Reopens the gate so the next tick can send the new head.
                            isRetrofitCallCompleted = true;
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        // Stops all draining for this connection; the record stays in the list and
                        // in storage for the next broadcast.
                        if(timer!=null) {
                            timer.cancel();
                        }
                    }
                });
    }

    /**
     * Sends the given list as a single request; on success the whole batch is dropped at once, not
     * item by item.
     */
    private void saveMultipleBoardingDetails(List<SaveMultipleBoardingDetails> params) {

        DriverApp.getInstance().getApi().saveMultipleBoardingDetails(params)
                .enqueue(new Callback<SaveMultipleBoardingDetailsResponse>() {
                    @Override
                    public void onResponse(Call<SaveMultipleBoardingDetailsResponse> call, Response<SaveMultipleBoardingDetailsResponse> response) {
                        if(!response.isSuccessful()) {
                            // Refused: the batch stays stored for the next connection, as on a failure.
                            onFailure(call, new HttpException(response));
                        } else if(multipleBoardingParamses!=null && multipleBoardingParamses.size()>0) {
                            // The batch is sent: the stored copy and this one are emptied, so the
                            // queues after it are reached.
                            DriverApp.getInstance().setMultipleStudentBoardingDetails(null);
                            multipleBoardingParamses.clear();
                            isMultipleRetrofitCallInFlight = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveMultipleBoardingDetailsResponse> call, Throwable t) {
                        // A failed batch stays whole and stored; nothing is partly removed.
                        if(timer!=null) {
                            timer.cancel();
                        }
                    }
                });
    }

    /**
     * Copies ten fields of the queued handover into a new request object; the original bean is
     * kept to identify the entry to remove.
     */
    private void saveMultipleBoardingDetailsWithHandOver(final SaveMultipleBoardingWithHandoverParams bean) {

        SaveMultipleBoardingWithHandoverParams param = new SaveMultipleBoardingWithHandoverParams();
        param.setBoardingDate(bean.getBoardingDate());
        param.setHandoverList(bean.getHandoverList());
        param.setDriverId(bean.getDriverId());
        param.setLatitude(bean.getLatitude());
        param.setLongitude(bean.getLongitude());
        param.setStopId(bean.getStopId());
        param.setOnboard(bean.getOnboard());
        param.setRouteId(bean.getRouteId());
        param.setScanTime(bean.getScanTime());
        param.setTripId(bean.getTripId());

        DriverApp.getInstance().getApi().saveMultipleBoardingDetailsWithHandOver(param)
                .enqueue(new Callback<SaveMultipleBoardingDetailsResponse>() {
                    @Override
                    public void onResponse(Call<SaveMultipleBoardingDetailsResponse> call, Response<SaveMultipleBoardingDetailsResponse> response) {
                        if(!response.isSuccessful()) {
                            onFailure(call, new HttpException(response));
                        } else if(multipleBoardingWithHandOverParamses!=null && multipleBoardingWithHandOverParamses.size()>0) {
                            // Logs the handover list of the record about to be removed.
                            Log.e("Deleted ID ",""+bean.getHandoverList().toString());
                            multipleBoardingWithHandOverParamses.remove(bean);
                            // Persists the remaining handovers, so a restart of draining resumes
                            // after this one.
                            DriverApp.getInstance().setMultipleStudentBoardingDetailsWithHandOver(multipleBoardingWithHandOverParamses);
                            isHandOverRetrofitCallInFlight = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<SaveMultipleBoardingDetailsResponse> call, Throwable t) {
                        // Cancelling stops the other queues too, since they share this timer.
                        if(timer!=null) {
                            timer.cancel();
                        }
                    }
                });
    }


    /**
     * Sends one assignment per request by wrapping it in a fresh one-element list.
     */
    private void assignStudentToStop(final AssignPassangerParams.PassengerListBean assignBean) {

        passangerList = new ArrayList<>();
        passangerList.add(assignBean);
        DriverApp.getInstance().getApi().assignPassanger(passangerList)
                .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        if(!response.isSuccessful()) {
                            onFailure(call, new HttpException(response));
                        } else if(assignPassangerParams!=null && assignPassangerParams.size()>0) {
                            // Removes only the bean that was sent, then persists the rest of the
                            // queue.
                            assignPassangerParams.remove(assignBean);
                            DriverApp.getInstance().setStudentAssignmentDetails(assignPassangerParams);
                            // Reopens the assignment gate for the next tick.
                            isAssignRetrifitCallCompleted = true;
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        // The assignment stays queued and stored; draining resumes on the next
                        // connectivity broadcast.
                        if(timer!=null) {
                            timer.cancel();
                        }
                    }
                });
    }
}
