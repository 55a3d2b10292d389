/*
 * Shows help questions for the "driver" audience in a pull-to-refresh list, under a header with
 * app version, API version, environment and region taken from DriverApp's configs. onCreate binds
 * the views, sets up the toolbar, and then calls Init, which configures the list and starts
 * ApiCall. A swipe refresh, or a token callback tagged "api_help", runs the same request again.
 * Every outcome installs a fresh HelpAdapter: filled with results on success, otherwise left empty
 * with a message written into the list's empty view.
 */
package ca.elvenix.SmartBus.help;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.help.adapter.HelpAdapter;
import ca.elvenix.SmartBus.server.APIError;
import ca.elvenix.SmartBus.server.HelpResponse;
import ca.elvenix.SmartBus.updatetoken.UpdateTokenCallbacks;
import ca.elvenix.SmartBus.updatetoken.UpdateTokenManager;
import ca.elvenix.SmartBus.utils.PaddingItemDecoration;

import com.malinskiy.superrecyclerview.SuperRecyclerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HelpActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, UpdateTokenCallbacks {


    /**
     * Holds the most recent request, and each ApiCall overwrites it.
     */
    private Call<HelpResponse> appApi;

    @BindView(R.id.recyclerView)
    SuperRecyclerView recyclerView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.txt_app)
    TextView txtApp;

    @BindView(R.id.txt_api)
    TextView txtApi;

    @BindView(R.id.txt_env)
    TextView txtEnv;

    @BindView(R.id.txt_region)
    TextView txtRegion;

    private HelpAdapter adapter;

    Unbinder unbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_help);
        // Binding must come before setHeaderInfo and Init, because both use the bound view fields.
        ButterKnife.bind(this);
        setHeaderInfo();
        Init();

    }


    private void setHeaderInfo() {
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose android.R.id.home click is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void Init() {
        // Registers this activity so that a token update tagged "api_help" reaches onTokenUpdated.
        UpdateTokenManager.getInstance().setUpdateTokenCallbacks(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new PaddingItemDecoration(10));
        recyclerView.setRefreshListener(this);
        recyclerView.setRefreshingColorResources(R.color.colorPrimary,
                R.color.colorPrimary, R.color.colorPrimary,
                R.color.colorPrimary);
        // The request starts before the config checks, so the list still loads when configs or
        // their result are missing; the early returns skip only the header texts.
        ApiCall();
        if (DriverApp.getInstance().getConfigs() == null)
            return;
        if (DriverApp.getInstance().getConfigs().getResult() == null)
            return;
        // A version "2.1" with build 15 shows as "2.1(15)".
        txtApp.setText(DriverApp.getInstance().getConfigs().getResult().getAppVersion() + "(" + DriverApp.getInstance().getConfigs().getResult().getAppBuildNumber() + ")");
        txtApi.setText(DriverApp.getInstance().getConfigs().getResult().getApiVersion());
        txtEnv.setText(DriverApp.getInstance().getConfigs().getResult().getEnv());
        txtRegion.setText(DriverApp.getInstance().getConfigs().getResult().getRegion());
    }


    private void ApiCall() {
        appApi = DriverApp.getInstance().getApi().getQuestions("driver");
        appApi.enqueue(new Callback<HelpResponse>() {
            @Override
            public void onResponse(Call<HelpResponse> call, Response<HelpResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        // A successful HTTP response whose status flag is false shows the server's
                        // own message.
                        if (response.body().isStatus()) {
                            // A null or empty result list falls to the no_data message instead of
                            // an empty list with no explanation.
                            if (response.body().getResult() != null && response.body().getResult().size() > 0) {
                                adapter = new HelpAdapter(HelpActivity.this);
                                recyclerView.setAdapter(adapter);
                                adapter.addItems(response.body().getResult());
                            } else {
                                adapter = new HelpAdapter(HelpActivity.this);
                                recyclerView.setAdapter(adapter);
                                TextView txt_error = recyclerView.getEmptyView().findViewById(R.id.empty);
                                txt_error.setText(getString(R.string.no_data));
                            }
                        } else {
                            adapter = new HelpAdapter(HelpActivity.this);
                            recyclerView.setAdapter(adapter);
                            TextView txt_error = recyclerView.getEmptyView().findViewById(R.id.empty);
                            txt_error.setText(response.body().getMessage());

                        }
                    } else {
                        // For a non-2xx response the error is parsed with the tag "api_help", the
                        // same tag onTokenUpdated answers to.
                        APIError error = APIError.parseError(response, HelpActivity.this, "api_help");
                        adapter = new HelpAdapter(HelpActivity.this);
                        recyclerView.setAdapter(adapter);
                        TextView txt_error = recyclerView.getEmptyView().findViewById(R.id.empty);
                        txt_error.setText(error.message());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    adapter = new HelpAdapter(HelpActivity.this);
                    recyclerView.setAdapter(adapter);
                    TextView txt_error = recyclerView.getEmptyView().findViewById(R.id.empty);
                    txt_error.setText(getString(R.string.somethingwrong));
                }
            }

            @Override
            public void onFailure(Call<HelpResponse> call, Throwable t) {

                // Cancelled calls leave the screen untouched. Other failures are split into "no
                // connection" when no active network is connected, and "timeout" otherwise.
                if (!call.isCanceled()) {
                    adapter = new HelpAdapter(HelpActivity.this);
                    recyclerView.setAdapter(adapter);
                    TextView txt_error = recyclerView.getEmptyView().findViewById(R.id.empty);
                    if (!isOnline(HelpActivity.this))
                        txt_error.setText(getString(R.string.noInternet));
                    else
                        txt_error.setText(getString(R.string.time_out));

                }
            }
        });
    }


    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline
     * here.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes the activity, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        ApiCall();
    }

    @Override
    public void onTokenUpdated(String type) {
        // Only the "api_help" tag re-runs the request; any other tag is ignored.
        switch (type) {
            case "api_help":
                ApiCall();
                break;
        }
    }
}
