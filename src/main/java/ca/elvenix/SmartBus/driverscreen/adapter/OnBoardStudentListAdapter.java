/*
 * Shows the students currently on the bus in a RecyclerView, one row per student with the full
 * name. A caller hands a fresh server list to addItems, which replaces the rows and redraws.
 * RecyclerView then asks getItemCount, inflates rows through onCreateViewHolder and fills each one
 * in onBindViewHolder.
 */
package ca.elvenix.SmartBus.driverscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.server.OnBoardStudentListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The students on the bus: a name per row.
 */
public class OnBoardStudentListAdapter extends RecyclerView.Adapter<OnBoardStudentListAdapter.StudentViewHolder> {

    private Context context;
    /**
     * Rows in display order; only addItems changes it, and the position in onBindViewHolder
     * indexes straight into it.
     */
    private List<OnBoardStudentListResponse.ResultBean> beans = new ArrayList<>();

    public OnBoardStudentListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows with the given students.
     */
    public void addItems(List<OnBoardStudentListResponse.ResultBean> list) {
        // Clearing first makes each call a full replacement: a list of three after a list of five
        // leaves three rows, and an empty list empties the view.
        beans.clear();
        beans.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StudentViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_on_board_student, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StudentViewHolder holder, int position) {
        OnBoardStudentListResponse.ResultBean bean = beans.get(position);
        // First and last name are joined by one space; a null part prints as "null" through string
        // concatenation.
        holder.txtName.setText(bean.getFirstName() + " " + bean.getLastName());
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    static class StudentViewHolder extends RecyclerView.ViewHolder {
        TextView txtName;

        StudentViewHolder(View v) {
            super(v);
            txtName = v.findViewById(R.id.txt_student_name);
        }
    }
}
