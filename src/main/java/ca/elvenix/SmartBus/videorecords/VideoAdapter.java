/*
 * Lists VideoRecord entries in raw_video rows that show name and size, with an upload button and a
 * tappable row. Both actions cast the context to VideoListActivity: the button sends the video
 * path and the holder's current position to UploadVideo, and the row tap sends the path to
 * openVideo. removeFile deletes an entry from the list the adapter shares with its creator and
 * tells the RecyclerView which rows moved.
 */
package ca.elvenix.SmartBus.videorecords;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.R;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    private Context context;
    private ArrayList<VideoRecord> beans;

    public VideoAdapter(Context context, ArrayList<VideoRecord> beans) {
        this.context = context;
        this.beans = beans;
    }


    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_video, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder videoViewHolder, int position) {
        final VideoRecord bean = beans.get(position);
        videoViewHolder.txtName.setText(bean.getMvideoName());
        videoViewHolder.txtSize.setText(bean.getMvideoSize());
        videoViewHolder.btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoListActivity) context).UploadVideo(bean.getMvideoPath(), videoViewHolder.getAdapterPosition());
            }
        });
        // A tap on the row opens the video.
        videoViewHolder.bind(beans);
    }

    @Override
    public int getItemCount() {
        return beans == null ? 0 : beans.size();
    }

    /**
     * Precondition: position must lie in 0..size-1, or ArrayList.remove throws. Example: with five
     * entries, removing 2 leaves four, and the old entry 3 becomes entry 2.
     */
    void removeFile(int position) {
        beans.remove(position);
        notifyItemRemoved(position);
        // Asks the rows from position onward to rebind, so their text and click handlers match the
        // entries that shifted up.
        notifyItemRangeChanged(position, beans.size());
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        View mView;
        Button btnUpload;
        TextView txtName, txtSize;

        public VideoViewHolder(View v) {
            super(v);
            this.mView = v;
            btnUpload = v.findViewById(R.id.btn_upload);
            txtName = v.findViewById(R.id.txt_name);
            txtSize = v.findViewById(R.id.txt_size);
        }

        public void bind(ArrayList<VideoRecord> records) {
            // Reads the record at the holder's own adapter position from the adapter's list,
            // rewrites name and size, then points the row tap at that record's path.
            final VideoRecord record = beans.get(getAdapterPosition());
            txtName.setText(record.getMvideoName());
            txtSize.setText(record.getMvideoSize());
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((VideoListActivity) context).openVideo(record.getMvideoPath());
                }
            });
        }
    }

}
