/*
 * Shows a list of pickup stops as checkable rows and lets the driver pick one. addItem replaces
 * the whole list and redraws it. Each bound row shows the stop id with the stop's name or address,
 * and a check box that mirrors the model's selected flag. A row click flips that flag on the
 * shared model, clears every other model and redraws. The getters then scan the list for the first
 * selected model and report its stop id, address or school flag.
 */
package ca.elvenix.SmartBus.driverscreen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.server.PickupStopModel;

import java.util.ArrayList;
import java.util.List;

public class PickUpStopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<PickupStopModel> beans;
    Context context;

    public PickUpStopAdapter(Context context) {
        this.context = context;
        beans = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PickUpStopViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_dialog_pick_up_stop, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        final PickupStopModel bean = beans.get(position);


        if (holder instanceof PickUpStopViewHolder) {
            // Falls back to the address when the name is null or empty; e.g. stop id 12 with an
            // empty name and address Main St shows 12-Main St.
            if (bean.getName() != null && !bean.getName().isEmpty()) {
                ((PickUpStopViewHolder) holder).txtAddress.setText(bean.getStopId()+"-"+(bean.getName()));
            }else {
                ((PickUpStopViewHolder) holder).txtAddress.setText(bean.getStopId()+"-"+(bean.getAddress()));
            }

            // The check box is set on every bind because a recycled row still shows the state of
            // the row it last displayed.
            if (bean.isSelected()) {
                ((PickUpStopViewHolder) holder).chk.setChecked(true);
            } else {
                ((PickUpStopViewHolder) holder).chk.setChecked(false);
            }

            ((PickUpStopViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bean.setSelected(!bean.isSelected());

                    // The holder's current adapter position, not the captured bind position,
                    // decides which row keeps its state; the full refresh then redraws every check
                    // box.
                    makeOtherUnChecked(holder.getAdapterPosition());

                }
            });
        }

    }

    private void makeOtherUnChecked(int selectedPostion){
        for (int i = 0 ; i <beans.size() ; i++){
            if (i != selectedPostion){
                beans.get(i).setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the stop id of the first selected model, or null when none is selected or the list
     * is empty.
     */
    public String getSelectedStop(){
        for (int i = 0 ; i <beans.size() ; i++){
            if (beans.get(i).isSelected()){
                return beans.get(i).getStopId();
            }
        }
        return null;
    }

    public String getSelectedStopName(){
        for (int i = 0 ; i <beans.size() ; i++){
            if (beans.get(i).isSelected()){
                return beans.get(i).getAddress();
            }
        }
        return null;
    }
    @Override
    public int getItemCount() {
        return (beans == null) ? 0 : beans.size();
    }

    public void addItem(ArrayList<PickupStopModel> beans) {
        this.beans.clear();
        this.beans.addAll(beans);
        notifyDataSetChanged();
    }

    /**
     * Reports the school flag of the first selected stop, and false when none is selected.
     */
    public boolean getisSchool() {
        for(int i =0 ;i <beans.size();i++) {
            if (beans.get(i).isSelected()) {
                return beans.get(i).isSchool();
            }
        }
        return false;
    }

    class PickUpStopViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.txt_address)
        TextView txtAddress;

        @BindView(R.id.chk)
        CheckBox chk;

        public PickUpStopViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
