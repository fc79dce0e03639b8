/*
 * Shows message records with their time, and with value and detail rendered as HTML, choosing
 * between two layouts by the type field, where 2 selects item_sms_chitiet_di. Taps go to an
 * optional ItemClickListener with the menu view and the bound position. removeItem lets a caller
 * drop a row after acting on it, and setItems replaces the whole list.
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

public class SmsListAdapter extends RecyclerView.Adapter<SmsListAdapter.SmsListHolder> {

    LayoutInflater inflater;
    private ArrayList<ValuesRecord> items = new ArrayList<>();
    ItemClickListener clickListener;

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getIntegerOrDefault("type", 1);
    }

    public SmsListAdapter(Activity context) {
        this.inflater = LayoutInflater.from(context);
    }

    public ValuesRecord getItem(int position) {
        if (position < items.size() && position >= 0) {
            return items.get(position);
        }
        return new ValuesRecord();
    }

    @Override
    public SmsListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= inflater.inflate(R.layout.item_sms_chitiet, parent, false);
        if(viewType == 2)
            view = inflater.inflate(R.layout.item_sms_chitiet_di, parent, false);

        return new SmsListHolder(view);
    }

    @Override
    public void onBindViewHolder(SmsListHolder holder, final int position) {
        // getItem keeps a stale or out-of-range position from throwing, and such a row binds as
        // empty text.
        ValuesRecord item = getItem(position);
        holder.timeView.setText(item.getStringOrDefault("hour", ""));
        holder.messageView.setText(Html.fromHtml(item.getStringOrDefault("value", "")));
        // Detail text is always visible here, because the holder shows it once and nothing hides
        // it.
        holder.detailView.setText(Html.fromHtml(item.getStringOrDefault("detail", "")));

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onItemClick(holder.menuView, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(ArrayList<ValuesRecord> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * ArrayList.remove throws for a position outside 0..size()-1. The full refresh rebinds every
     * row so that the click handlers pick up the shifted positions, which a single-item removal
     * notice would leave holding old positions.
     */
    public void removeItem(int position) {
        this.items.remove(position);
        notifyDataSetChanged();
    }

    public class SmsListHolder extends RecyclerView.ViewHolder {
        TextView messageView, detailView, timeView;
        View rootView, menuView;
        public SmsListHolder(View itemView) {
            super(itemView);
            this.messageView = itemView.findViewById(R.id.tvSms);
            this.detailView = itemView.findViewById(R.id.tvSmsChiTiet);
            this.timeView = itemView.findViewById(R.id.tvTime);
            this.menuView = itemView.findViewById(R.id.viewMenu);
            itemView.findViewById(R.id.viewLine);

            detailView.setVisibility(View.VISIBLE);
            rootView = itemView;
        }
    }

    /**
     * Passing null turns tap handling off, since the click handler checks for it.
     */
    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
