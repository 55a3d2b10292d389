/*
 * Shows students as rows with photo, full name and a selection mark, lets the user toggle a
 * student by tapping the photo, and returns the chosen ones. addItems sorts an incoming list by
 * first name, replaces the whole backing list and redraws all rows. onBindViewHolder reads from
 * that list, and the click listener writes the flipped selected flag back into it, so
 * getSelectedStudents sees what the user tapped. Photos are loaded from the child picture URL with
 * the driver's AuthToken header, with a default drawable when no picture name is set or loading
 * fails.
 */
package ca.elvenix.SmartBus.qrcode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.elvenix.SmartBus.DriverApp;
import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.server.AppApi;
import ca.elvenix.SmartBus.server.OnBoardAcademicStudentListResponse;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StudentToPickupListAdapter extends RecyclerView.Adapter
{



    /**
     * Used both to inflate rows and as the context for Glide requests.
     */
    private Context context;

    /**
     * Backing list read by getItemCount, onBindViewHolder and getSelectedStudents; addItems
     * replaces its contents while keeping the same list object.
     */
    List<OnBoardAcademicStudentListResponse.ResultBean> beans;

    public StudentToPickupListAdapter(Context context)
    {
        this.context = context;
        beans = new ArrayList<>();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the row's layout params apply.
        return new StudentDataViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_student_to_pick_up, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
    {
        final OnBoardAcademicStudentListResponse.ResultBean bean = beans.get(position);


        if (holder instanceof StudentDataViewHolder)
        {
            // A null or empty picture name shows the default icon; a name such as "a.jpg" gives
            // CHILD_PIC_URL + "/a.jpg".
            if (bean.getProfilePic() != null && !bean.getProfilePic().isEmpty()) {
                String url = AppApi.CHILD_PIC_URL + "/" + bean.getProfilePic();


                // Attaches the driver's AuthToken as a request header on the picture download.
                GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder()
                        .addHeader("AuthToken", DriverApp.getInstance().AuthToken())
                        .build());

                // RESOURCE caches the decoded image on disk, and the default icon replaces it if
                // the download fails.
                Glide.with(context).load(glideUrl).
                        diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.drawable.ic_delivery_man)
                        .into(((StudentDataViewHolder) holder).myImageView);
            }


            else
                Glide.with(context).
                        load(R.drawable.ic_delivery_man)
                        .into(((StudentDataViewHolder) holder).myImageView);


            ((StudentDataViewHolder) holder).txtStudentName.setText(bean.getFirstName()+" "+bean.getLastName());


            // The icon is set on every bind so a recycled row never keeps the previous student's
            // mark.
            if ( bean.isSelected())
                ((StudentDataViewHolder) holder).ivSelection.setImageResource(R.drawable.ic_selected);
            else
                ((StudentDataViewHolder) holder).ivSelection.setImageResource(R.drawable.ic_normal);


            // Tapping the photo toggles the student's selection
            ((StudentDataViewHolder) holder).myImageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The flag is flipped on the bean itself, so the change persists when the row
                    // is bound again; the icon is updated directly without notifying the adapter.
                    bean.setSelected(!bean.isSelected());
                    beans.set(position,bean);

                    if ( bean.isSelected())
                        ((StudentDataViewHolder) holder).ivSelection.setImageResource(R.drawable.ic_selected);
                    else
                        ((StudentDataViewHolder) holder).ivSelection.setImageResource(R.drawable.ic_normal);



                }
            });

        }
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as zero rows.
        return beans ==null?0: beans.size();
    }

    /**
     * Walks beans in list order, so the result follows the sorted order and is empty when nothing
     * is selected.
     */
    public List<OnBoardAcademicStudentListResponse.ResultBean> getSelectedStudents() {
        List<OnBoardAcademicStudentListResponse.ResultBean> beanList = new ArrayList<>();
        for (int i=0;i<beans.size();i++){
            if ( beans.get(i).isSelected())
                beanList.add(beans.get(i));
        }
        return beanList;
    }

    class StudentDataViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.my_image_view)
        CircleImageView myImageView;
        @BindView(R.id.iv_Selection)
        ImageView ivSelection;
        @BindView(R.id.txt_StudentName)
        TextView txtStudentName;
        @BindView(R.id.main_Linear)
        LinearLayout mainLinear;

        public StudentDataViewHolder(View itemView)
        {
            super(itemView);
            // Fills the @BindView fields through
            // StudentToPickupListAdapter$StudentDataViewHolder_ViewBinding.
            ButterKnife.bind(this, itemView);

        }
    }


    /**
     * Sorts the caller's list in place, then copies its elements into beans. The list must not be
     * null, and an empty list clears the adapter.
     */
    public void addItems(List<OnBoardAcademicStudentListResponse.ResultBean> list)
    {
        if ( list.size()>0)
        {
            // Compares first names case-insensitively, so "anna" sorts before "Ben".
            Collections.sort(list, new Comparator<OnBoardAcademicStudentListResponse.ResultBean>() {
                @Override
                public int compare(OnBoardAcademicStudentListResponse.ResultBean beanA, OnBoardAcademicStudentListResponse.ResultBean beanB) {
                    if ( beanA.getFirstName()!=null  && beanB.getFirstName()!=null)
                        return beanA.getFirstName().compareToIgnoreCase(beanB.getFirstName());
                    // students without a first name come first, in the order given
                    else if (beanA.getFirstName() == null && beanB.getFirstName() == null) return 0;
                    else return beanA.getFirstName() == null ? -1 : 1;
                }
            });
        }


        // Clearing and refilling keeps the list object that the other methods read.
        this.beans.clear();
        this.beans.addAll(list);
        notifyDataSetChanged();
    }


}
