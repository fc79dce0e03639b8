/*
 * Read-only list of SMS log entries, each showing its text and a relative time. getItemViewType
 * returns the record's "type_sms" (default 1). onCreateViewHolder uses the outgoing layout for
 * type 2 and the incoming layout for every other value. setItems replaces the whole list and
 * redraws.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.startup.lotovip.R;

import java.util.ArrayList;

import app.lottery.RelativeTime;
import app.model.ValuesRecord;

public class SmsLogAdapter extends RecyclerView.Adapter<SmsLogAdapter.SmsLogViewHolder> {
    private ArrayList<ValuesRecord> items = new ArrayList<>();
    LayoutInflater inflater;
    public SmsLogAdapter(Activity context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(ArrayList<ValuesRecord> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, type_sms 2 selects item_sms_di, while 1, a missing value or any other
        // number selects item_sms_den.
        return items.get(position).getIntegerOrDefault("type_sms", 1);
    }

    @NonNull
    @Override
    public SmsLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The incoming layout is inflated first and swapped only for type 2, so an unknown type
        // still gets a view.
        View view = inflater.inflate(R.layout.item_sms_den, parent, false);
        if (viewType == 2) {
            view = inflater.inflate(R.layout.item_sms_di, parent, false);
        }
        return new SmsLogViewHolder(view);
    }

    public class SmsLogViewHolder extends RecyclerView.ViewHolder{

        TextView smsView, timeView;

        public SmsLogViewHolder(@NonNull View itemView) {
            super(itemView);
            smsView = itemView.findViewById(R.id.tvSms);
            timeView = itemView.findViewById(R.id.tvTime);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SmsLogViewHolder holder, int position) {
        // Reads the list directly without a bounds fallback; RecyclerView only passes positions
        // below getItemCount.
        final ValuesRecord item = items.get(position);

        // A missing time is formatted from 0.
        holder.timeView.setText(RelativeTime.formatTimeAgo(item.getLongOrDefault("time", 0L)));
        String value = item.getStringOrDefault("value", "");

        holder.smsView.setText(value);
    }

}
