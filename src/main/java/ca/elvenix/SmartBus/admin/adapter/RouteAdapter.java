/*
 * Adapter over a private list that addData replaces wholesale. Each row's view type is the Trip's
 * own type, so a heading is any bean the caller gives type 0, at whatever position. Selection
 * lives in the Trip beans themselves: a tap clears every flag, sets one, rebinds all rows and then
 * calls back into the activity.
 */
package ca.elvenix.SmartBus.admin.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.admin.AdminActivity;
import ca.elvenix.SmartBus.server.route.Trip;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's list of today's active trips. A Trip of type 0 is the heading row; every other row
 * is a trip, and tapping one marks it as the only selected row and hands it to
 * AdminActivity.selectRoute with its position (which counts the heading).
 */
public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADING = 0;

    /**
     * Used both to inflate rows and to receive selectRoute, so this adapter can only be hosted by
     * AdminActivity.
     */
    private AdminActivity context;
    private List<Trip> trips = new ArrayList<>();

    public RouteAdapter(AdminActivity context) {
        this.context = context;
    }

    /**
     * Replaces the rows. The Trip beans are shared with the caller, so their selected flags are too.
     */
    public void addData(List<Trip> list) {
        trips.clear();
        if (list != null)
            trips.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder treats any type other than 0 as a trip row, so only two layouts
        // exist.
        return trips.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADING)
            return new HeadingViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_active_route_heading, parent, false));
        return new TripViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_active_route, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Trip trip = trips.get(position);
        // Tells rows apart by holder class rather than by position, so a heading can sit anywhere
        // in the list.
        if (holder instanceof HeadingViewHolder) {
            ((HeadingViewHolder) holder).txtHeading.setText(trip.getName());
            return;
        }
        final TripViewHolder tripHolder = (TripViewHolder) holder;
        tripHolder.txtName.setText(trip.getName());
        tripHolder.txtTripType.setText(trip.getTripType());
        // Set on every bind because holders are recycled.
        if (trip.isSelected())
            tripHolder.ivSelected.setImageResource(R.drawable.ic_selected);
        else
            tripHolder.ivSelected.setImageDrawable(null);
        tripHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than captured at bind, so it is current. NO_POSITION
                // means the row is being removed, and the tap is ignored. For rows [heading, A,
                // B], tapping B passes 2.
                int adapterPosition = tripHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION)
                    return;
                // Clears every bean, the heading included, so at most one row shows the tick.
                for (Trip t : trips) {
                    t.setSelected(false);
                }
                trip.setSelected(true);
                // Rebinds every row, so the old tick disappears as the new one appears.
                notifyDataSetChanged();
                context.selectRoute(trip, adapterPosition);
            }
        });
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    static class HeadingViewHolder extends RecyclerView.ViewHolder {
        TextView txtHeading;

        HeadingViewHolder(View v) {
            super(v);
            txtHeading = v.findViewById(R.id.txt_route_heading);
        }
    }

    static class TripViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;
        TextView txtTripType;
        ImageView ivSelected;

        TripViewHolder(View v) {
            super(v);
            txtName = v.findViewById(R.id.txt_route_name);
            txtTripType = v.findViewById(R.id.txt_trip_type);
            ivSelected = v.findViewById(R.id.iv_route_selected);
        }
    }
}
