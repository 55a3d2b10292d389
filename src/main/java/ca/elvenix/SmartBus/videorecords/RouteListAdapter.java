/*
 * Shows route names in a RecyclerView, one raw_route_list row per string in the list it is given.
 * Tapping a row passes that row's string to ShowAllVideos on the hosting VideoListActivity, so the
 * context must be that activity or the cast fails on click.
 */
package ca.elvenix.SmartBus.videorecords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.R;

import java.util.ArrayList;

public class RouteListAdapter extends RecyclerView.Adapter<RouteListAdapter.VideoViewHolder> {
    private Context context;
    private ArrayList<String> beans;

    public RouteListAdapter(Context context, ArrayList<String> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_route_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int position) {
        final String bean = beans.get(position);
        videoViewHolder.txtName.setText(bean);

        // The listener captures this row's string at bind time and is replaced on every bind, so a
        // recycled holder reports the string it currently shows.
        videoViewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoListActivity) context).ShowAllVideos(bean);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is bound and get is never reached.
        return beans == null ? 0 : beans.size();
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView txtName;

        VideoViewHolder(View v) {
            super(v);
            this.mView = v;
            txtName = v.findViewById(R.id.txt_name);
        }
    }
}
