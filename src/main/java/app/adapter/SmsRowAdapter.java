/*
 * Lists SMS rows as incoming or outgoing bubbles, with the layout chosen by the record's "type" (2
 * means outgoing) and an optional delete checkbox. Selection state lives in each record's "show"
 * and "checked" flags, so it survives rebinding and recycling. The bulk methods set these flags
 * and redraw. A checkbox tap writes "checked" and calls notifySelectionChanged, which tells the
 * OnSelectionChangeListener whether any row is checked. Processed rows show their stored
 * "sms_processed" HTML, and other rows show their escaped raw text in bold. setSelectionListener
 * must be called before a checkbox can be tapped.
 */
package app.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.startup.lotovip.R;

import java.util.ArrayList;

import listener.ItemClickListener;
import app.listener.OnSelectionChangeListener;
import app.model.ValuesRecord;

public class SmsRowAdapter extends RecyclerView.Adapter<SmsRowAdapter.SmsRowViewHolder> {
    private ArrayList<ValuesRecord> items = new ArrayList<>();
    LayoutInflater inflater;
    OnSelectionChangeListener selectionListener;
    ItemClickListener rowListener;
    public SmsRowAdapter(Activity context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Indexes at or past the end are ignored. The whole list is redrawn because rows after the
     * removed one shift up.
     */
    public void removeItem(int index){
        if(index >= getItemCount())
            return;
        items.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Puts every row into selection mode with all boxes ticked. The selection listener is not
     * told, so callers report the new state themselves if needed.
     */
    public void showAndCheckAll(){
        for(int i=0; i<items.size(); i++){
            getItem(i).putBoolean("show", true);
            getItem(i).putBoolean("checked", true);
        }
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<ValuesRecord> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setSelectionListener(OnSelectionChangeListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setRowListener(ItemClickListener rowListener) {
        this.rowListener = rowListener;
    }

    /**
     * Shows the checkboxes without changing "checked", so earlier ticks stay.
     */
    public void showAllCheckboxes(){
        for(int i=0; i<items.size(); i++){
            getItem(i).putBoolean("show", true);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A missing type reads as 1, which means incoming.
        return items.get(position).getIntegerOrDefault("type", 1);
    }

    public void addItem(ValuesRecord item){
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * Stops at the first checked row, and an empty list reports false. For example, flags false,
     * true, false report true after two reads.
     */
    public void notifySelectionChanged(){
        boolean anyChecked = false;
        for(int i=0; i<items.size(); i++){
            if(getItem(i).getBooleanOrDefault("checked", false)){ anyChecked = true; break;}
        }
        selectionListener.onSelectionChanged(anyChecked);
    }

    public ValuesRecord getItem(int i){
        if(i<items.size()&&i>=0) {
            return items.get(i);
        }
        return new ValuesRecord();
    }

    @NonNull
    @Override
    public SmsRowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Every type other than 2, including a missing one, uses the incoming layout.
        View view = inflater.inflate(R.layout.item_sms_den, parent, false);
        if (viewType == 2) {
            view = inflater.inflate(R.layout.item_sms_di, parent, false);
        }
        return new SmsRowViewHolder(view);
    }

    public class SmsRowViewHolder extends RecyclerView.ViewHolder{

        TextView smsView, timeView;
        CheckBox deleteCheckBox;

        public SmsRowViewHolder(@NonNull View itemView) {
            super(itemView);
            smsView = itemView.findViewById(R.id.tvSms);
            timeView = itemView.findViewById(R.id.tvTime);
            deleteCheckBox = itemView.findViewById(R.id.cbDelete);
            itemView.findViewById(R.id.viewMenu);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SmsRowViewHolder holder, int position) {
        final ValuesRecord item = items.get(position);

        holder.timeView.setText(item.getStringOrDefault("hour", ""));

        // Visibility is set both ways because a recycled holder may still carry the previous row's
        // state.
        if(item.getBooleanOrDefault("show", false)) {
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
        }else {
            holder.deleteCheckBox.setVisibility(View.GONE);
        }

        // The box is set before its click listener is attached. An OnClickListener, unlike a
        // checked-change listener, does not fire for this programmatic setChecked, so binding
        // never writes back into a record.
        holder.deleteCheckBox.setChecked(item.getBooleanOrDefault("checked", false));
        holder.deleteCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled by the time onClick runs, so isChecked gives the new
                // state.
                item.putBoolean("checked", holder.deleteCheckBox.isChecked());
                notifySelectionChanged();
            }
        });

        holder.smsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rowListener!=null){
                    // Reports the position captured at bind time, not a freshly looked-up one.
                    rowListener.onItemClick(holder.smsView, position);
                }
            }
        });

        // Processed rows render their stored HTML as is. Raw text is escaped with htmlEncode, so
        // characters such as < in a message display literally instead of being read as markup.
        if(item.getBooleanOrDefault("processed", false)){

            holder.smsView.setText(Html.fromHtml(item.getStringOrDefault("sms_processed", "")));
        } else {
            String value = item.getStringOrDefault("value", "");
            String htmlString = "<b><font color='#000000'>" + TextUtils.htmlEncode(value) + "</font></b>";
            // Tin quá giờ: phần ghi chú được tô đỏ
            if(value.contains("(tin quá giờ)")){
                htmlString = "<b>"
                        + "<font color='#000000'>" + TextUtils.htmlEncode(value.replace("(tin quá giờ)", "")) + "</font>"
                        + "<font color='#FF0000'>(tin quá giờ)</font>"
                        + "</b>";
            }
            holder.smsView.setText(Html.fromHtml(htmlString));
        }
    }

}
