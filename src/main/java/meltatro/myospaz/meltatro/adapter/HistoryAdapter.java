/*
 * Feeds a RecyclerView with history entries: onCreateViewHolder inflates one structure_history
 * row, MyViewHolder looks up its four text views once, and onBindViewHolder copies the model,
 * date, details and amount of the entry at the given position into them. getItemCount reports the
 * list size, and the list passed to the constructor is read directly at bind time, so any change
 * to it shows only after the adapter is notified.
 */
package meltatro.myospaz.meltatro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import meltatro.myospaz.meltatro.R;
import meltatro.myospaz.meltatro.pojo.HistoryPojo;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {

    private List<HistoryPojo> historyPojoList;
    Context context;

    /**
     * Caches the row's text views so that rebinding a recycled row skips repeated findViewById
     * lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView model,date,details,amount;

        public MyViewHolder(View view) {
            super(view);
            model = (TextView) view.findViewById(R.id.structureHistory_modelName);
            date = (TextView) view.findViewById(R.id.structureHistory_date);
            details = (TextView) view.findViewById(R.id.structureHistory_details);
            amount = (TextView) view.findViewById(R.id.structureHistory_amount);

        }
    }


    public HistoryAdapter(List<HistoryPojo> historyPojoList, Context context) {
        this.context=context;
        this.historyPojoList = historyPojoList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself, while the parent
        // still supplies the layout parameters.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.structure_history, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
       HistoryPojo historyPojo = historyPojoList.get(position);
        holder. model.setText(historyPojo.getModel());
        holder. date.setText(historyPojo.getDate());
        holder. details.setText(historyPojo.getDetails());
        holder. amount.setText(historyPojo.getAmount());
    }

    @Override
    public int getItemCount() {
        return historyPojoList.size();
    }
}
