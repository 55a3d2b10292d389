/*
 * Lists help entries in a RecyclerView, each row showing a question with its answer under it.
 * Entries arrive through addItems, and the adapter then redraws the whole list. RecyclerView
 * inflates rows in onCreateViewHolder and fills them in onBindViewHolder.
 */
package ca.elvenix.SmartBus.help.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.elvenix.SmartBus.R;
import ca.elvenix.SmartBus.server.HelpResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Help questions, one row per question with its answer below it.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.HelpViewHolder> {
    private Context context;
    private List<HelpResponse.ResultBean> beans = new ArrayList<>();

    public HelpAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends rather than replaces, so earlier rows stay: calling it twice with the same five
     * entries gives ten rows.
     */
    public void addItems(List<HelpResponse.ResultBean> items) {
        beans.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public HelpViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new HelpViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_help, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(HelpViewHolder holder, int position) {
        // The position indexes straight into beans, whose size getItemCount reports.
        HelpResponse.ResultBean bean = beans.get(position);
        holder.txtQuestion.setText(bean.getQuestion());
        holder.txtAnswer.setText(bean.getAnswer());
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    class HelpViewHolder extends RecyclerView.ViewHolder {
        TextView txtQuestion, txtAnswer;

        HelpViewHolder(View v) {
            super(v);
            txtQuestion = v.findViewById(R.id.txt_question);
            txtAnswer = v.findViewById(R.id.txt_answer);
        }
    }
}
