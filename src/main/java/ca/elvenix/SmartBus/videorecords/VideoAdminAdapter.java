/*
 * Lists VideoRecord entries for an admin screen in raw_admin_video rows showing name, size and a
 * third field, and forwards a row tap to ViewVideo on the hosting VideoListActivity. The adapter
 * keeps the list reference it was given, so changes the caller makes to that list show up after a
 * notify call. The context must be that activity, or the cast in the tap handler fails.
 */
package ca.elvenix.SmartBus.videorecords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.R;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import java.util.ArrayList;

public class VideoAdminAdapter extends RecyclerView.Adapter<VideoAdminAdapter.VideoViewHolder> {
    private Context context;
    private ArrayList<VideoRecord> beans;

    private final ViewBinderHelper binderHelper = new ViewBinderHelper();

    public VideoAdminAdapter(Context context, ArrayList<VideoRecord> beans) {
        this.context = context;
        this.beans = beans;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_admin_video, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, int position) {
        final VideoRecord bean = beans.get(position);
        videoViewHolder.txtName.setText(bean.getMvideoName());
        videoViewHolder.txtSize.setText(bean.getMvideoSize());
        // The third text view, txt_date, is filled from getMvideoDuration.
        videoViewHolder.txtDate.setText(bean.getMvideoDuration());

        videoViewHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoListActivity) context).ViewVideo(bean.getRealVideoName(), bean.getMvideoName());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called and beans.get is never
        // reached.
        return beans == null ? 0 : beans.size();
    }

    /**
     * Looks up the three text views once when the row is inflated, so each bind only sets their
     * text.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        View mView;
        TextView txtName, txtSize, txtDate;

        VideoViewHolder(View v) {
            super(v);
            this.mView = v;
            txtName = v.findViewById(R.id.txt_name);
            txtSize = v.findViewById(R.id.txt_size);
            txtDate = v.findViewById(R.id.txt_date);
        }
    }
}
