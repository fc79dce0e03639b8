/*
 * Shows outgoing messages, each row an editable text field plus a send button whose label and
 * enabled state follow the record's "status" code. Each bind attaches a SendClickListener for that
 * position. That listener, with SmsSendCallback, TdSendResultHandler and SendSuccessRunnable,
 * writes status changes back into the records here and refreshes the list. getPendingItems
 * collects rows still to be sent, and updateItem applies an outside status and text to the row
 * named by a record's "position".
 */
package app.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.startup.lotovip.R;

import java.util.ArrayList;

import app.model.ValuesRecord;

public class SendItemAdapter extends RecyclerView.Adapter<SendItemAdapter.SendViewHolder> {
    private ArrayList<ValuesRecord> items = new ArrayList<>();
    Activity activity;
    LayoutInflater inflater;
    String recipient;
    ValuesRecord sourceItem;

    public SendItemAdapter(
            Activity context, ArrayList<ValuesRecord> values, String phone,
            ValuesRecord sourceItem, int  status) {
        activity = context;
        inflater = LayoutInflater.from(activity);
        // The caller's list is kept as is, not copied, so status changes made by the send handlers
        // are visible to whoever passed it in.
        items = values;
        recipient = phone;
        this.sourceItem = sourceItem;
    }

    /**
     * Status 0 (waiting) and 3 (failed) count as pending; 1 and 2 do not. For example, statuses 0,
     * 2, 3, 1 return the first and third records.
     */
    public ArrayList<ValuesRecord> getPendingItems() {
        ArrayList<ValuesRecord> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ValuesRecord item = items.get(i);
            int status = item.getInteger("status");

            if (status == 0|| status == 3) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * An out-of-range index returns a throwaway empty record, so writes through it change nothing
     * in the list.
     */
    public ValuesRecord getItem(int i){
        if(i<items.size()&&i>=0) {
            return items.get(i);
        }
        return new ValuesRecord();
    }

    @NonNull
    @Override
    public SendViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_send_canchuyen, parent, false);
        return new SendViewHolder(view);
    }

    public class SendViewHolder extends RecyclerView.ViewHolder{

        EditText inputField;
        AppCompatButton sendButton;

        public SendViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.findViewById(R.id.viewMenu);
            inputField = itemView.findViewById(R.id.tvSms);
            sendButton = itemView.findViewById(R.id.btnSend);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SendViewHolder holder, int position) {

        // The field is reset from the record on every bind, so text typed but not yet sent is
        // replaced by the stored value.
        holder.inputField.setText(getItem(position).getString("value"));

        // A missing status reads as 0, which means waiting.
        int status = getItem(position).getIntegerOrDefault("status", 0);

        // Statuses 1 and 2 disable the button, so a row cannot be sent again while sending or
        // after success. Status 3 re-enables it with a retry label.
        switch (status) {
            case 0:  // chờ gửi
                holder.sendButton.setEnabled(true);
                holder.sendButton.setText("Gửi");
                break;
            case 1: // đang gửi
                holder.sendButton.setEnabled(false);
                holder.sendButton.setText("Đang gửi...");
                break;
            case 2: // thành công
                holder.sendButton.setEnabled(false);
                holder.sendButton.setText("Đã gửi");
                break;
            case 3: // thất bại
                holder.sendButton.setEnabled(true);
                holder.sendButton.setText("Gửi lại");
                break;
        }

        // The listener keeps this bind's position and targets that row until the holder is bound
        // again.
        holder.sendButton.setOnClickListener(new SendClickListener(this, holder, position));
    }

    @Override
    public int getItemCount() {
        Log.d("AppLog", "size: " + items.size());
        return items.size();
    }

    /**
     * Copies status and value onto the row at the record's "position". If that position is out of
     * range, the writes land on the throwaway record getItem returns.
     */
    public void updateItem(ValuesRecord item){
        int index = item.getInteger("position");
        getItem(index).putString("status", item.getString("status"));
        getItem(index).putString("value", item.getString("value"));
        notifyItemChanged(index);
    }
}
