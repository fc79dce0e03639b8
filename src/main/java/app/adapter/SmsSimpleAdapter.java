/*
 * Shows a plain-text message thread using two layouts chosen per record by its type_sms field. A
 * value of 2 selects item_sms_di, and any other value, including a missing field, selects
 * item_sms_den. Rows have no click handling. setItems replaces the thread and addItem appends one
 * message, and each is followed by a full refresh.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.startup.lotovip.R;

import app.model.ValuesRecord;

import java.util.ArrayList;

public class SmsSimpleAdapter extends RecyclerView.Adapter<SmsSimpleAdapter.SimpleHolder> {

    LayoutInflater inflater;
    private ArrayList<ValuesRecord> items = new ArrayList<>();

    @Override
    public int getItemViewType(int position)
    {
        return items.get(position).getIntegerOrDefault("type_sms", 1);
    }

    public SmsSimpleAdapter(Activity context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public SimpleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= inflater.inflate(R.layout.item_sms_den, parent, false);
        if(viewType == 2)
            view = inflater.inflate(R.layout.item_sms_di, parent, false);

        return new SimpleHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleHolder holder, int position) {
        ValuesRecord item = items.get(position);
        holder.timeView.setText(item.getStringOrDefault("hour", ""));
        // The text is set as is, without HTML parsing, unlike the other message adapters.
        String text = item.getStringOrDefault("value", "");
        holder.messageView.setText(text);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * The whole list is redrawn rather than only the new last row.
     */
    public void addItem(ValuesRecord item) {
        items.add(item);
        notifyDataSetChanged();
    }


    public void setItems(ArrayList<ValuesRecord> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Both layouts need tvSms and tvTime views, because onBindViewHolder writes to both.
     */
    public class SimpleHolder extends RecyclerView.ViewHolder {
        TextView messageView, timeView;
        public SimpleHolder(View itemView) {
            super(itemView);
            this.messageView = itemView.findViewById(R.id.tvSms);
            this.timeView = itemView.findViewById(R.id.tvTime);
        }
    }



}
