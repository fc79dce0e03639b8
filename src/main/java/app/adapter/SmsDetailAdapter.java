/*
 * Lists message records as rows, choosing one of two layouts from each record's type field and
 * rendering the text as HTML. onBindViewHolder picks one of three display states from the
 * processed and is_tintrong flags. Row taps go to an optional ItemClickListener with the row's
 * menu view and position, and setItems replaces the whole list and redraws it.
 */
package app.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.startup.lotovip.R;

import app.model.ValuesRecord;
import listener.ItemClickListener;

import java.util.ArrayList;

public class SmsDetailAdapter extends RecyclerView.Adapter<SmsDetailAdapter.SmsDetailHolder> {


    LayoutInflater inflater;
    private ArrayList<ValuesRecord> items = new ArrayList<>();
    ItemClickListener clickListener;

    /**
     * A type of 2 selects item_sms_chitiet_di in onCreateViewHolder, and a missing type defaults
     * to 1, which, like any value other than 2, uses item_sms_chitiet.
     */
    @Override
    public int getItemViewType(int position)
    {
        return items.get(position).getIntegerOrDefault("type", 1);
    }

    public SmsDetailAdapter(Activity context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Out-of-range positions return a new empty record rather than throwing.
     */
    public ValuesRecord getItem(int position) {
        if (position < items.size() && position >= 0) {
            return items.get(position);
        }
        return new ValuesRecord();
    }

    @Override
    public SmsDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= inflater.inflate(R.layout.item_sms_chitiet, parent, false);

        if(viewType == 2)
            view = inflater.inflate(R.layout.item_sms_chitiet_di, parent, false);

        return new SmsDetailHolder(view);
    }

    @Override
    public void onBindViewHolder(SmsDetailHolder holder, final int position) {
        // Unlike getItem, this indexes the list directly and has no fallback for an out-of-range
        // position.
        ValuesRecord item = items.get(position);
        holder.timeView.setText(item.getStringOrDefault("hour", ""));

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional, and a tap with none set does nothing.
                if (clickListener != null)
                    clickListener.onItemClick(holder.menuView, position);

            }
        });


        // processed is checked before is_tintrong, so a record with both flags shows its own
        // detail text. Each branch sets the detail and line visibility itself, because recycled
        // holders keep the previous row's state.
        if (item.getBooleanOrDefault("processed", false)) {
            holder.messageView.setText(Html.fromHtml(item.getStringOrDefault("value", "")));

            holder.detailView.setText(Html.fromHtml(item.getStringOrDefault("detail", "")));
            holder.detailView.setVisibility(View.VISIBLE);

            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            if (item.getBooleanOrDefault("is_tintrong", false)) {
                holder.messageView.setText(Html.fromHtml(item.getStringOrDefault("value", "")));

                // Empty messages show a fixed detail label instead of the record's detail field.
                holder.detailView.setText("Tin trống");
                holder.detailView.setVisibility(View.VISIBLE);

                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                holder.detailView.setVisibility(View.GONE);

                holder.lineView.setVisibility(View.GONE);
                String text = item.getStringOrDefault("value", "");
                // Plain messages are shown bold in black, and the value goes into the markup as
                // is, so any HTML inside it is rendered.
                String html = "<b><font color='#000000'>" + text + "</font></b>";

                // the overdue marker is moved to the end and shown in red
                if (text.contains("(tin quá giờ)")) {
                    // Every copy of the marker is removed and a single red copy is appended, so
                    // 'abc (tin quá giờ)' becomes black 'abc ' followed by red '(tin quá giờ)'.
                    html = "<b><font color='#000000'>" + text.replace("(tin quá giờ)", "")
                            + "</font><font color='#FF0000'>(tin quá giờ)</font></b>";
                }
                holder.messageView.setText(Html.fromHtml(html));
            }


        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * The caller's elements are copied into the adapter's own list, so later changes to the
     * caller's list are not seen until setItems is called again.
     */
    public void setItems(ArrayList<ValuesRecord> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public class SmsDetailHolder extends RecyclerView.ViewHolder {
        TextView messageView, detailView, timeView;
        View rootView, menuView, lineView;
        public SmsDetailHolder(View itemView) {
            super(itemView);
            this.messageView = itemView.findViewById(R.id.tvSms);
            this.detailView = itemView.findViewById(R.id.tvSmsChiTiet);
            this.timeView = itemView.findViewById(R.id.tvTime);
            this.menuView = itemView.findViewById(R.id.viewMenu);
            this.lineView = itemView.findViewById(R.id.viewLine);
            rootView = itemView;
        }
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
