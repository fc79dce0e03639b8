/*
 * Lists customers as RecyclerView rows, with two display modes per row. In the default mode, where
 * neither actionMode nor statsMode is set, a row shows how many of the customer's messages for
 * MainActivity.currentDate were processed, queried from DbSupport on each bind. In either flag
 * mode it shows phone numbers and a 1-based index instead. Row taps go to
 * CustomerItemClickListener, which reads actionMode, activity, itemListener and deleteListener
 * directly from this adapter. The mode setters only store flags, so callers need setItems or a
 * notify call before a change appears.
 */
package app.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.startup.lotovip.R;

import welmelio.ads.sky.livewallpaper.MainActivity;

import java.util.ArrayList;

import app.ui.ContactCallback;
import app.ui.CustomerDeleteListener;
import app.ui.CustomerEmptyListener;
import app.lottery.SettingsUtils;
import app.model.ValuesRecord;
import app.sms.DbSupport;

public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.CustomerViewHolder> {
    private ArrayList<ValuesRecord> items = new ArrayList<>();
    Activity activity;
    ContactCallback itemListener;
    CustomerDeleteListener deleteListener;
    LayoutInflater inflater;
    /**
     * These are boxed Booleans that start false. They are unboxed here in onBindViewHolder and by
     * CustomerItemClickListener.
     */
    Boolean actionMode=false, statsMode=false;

    public CustomerAdapter(Activity context) {
        activity = context;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Copies into the adapter's own list and rebinds every visible row.
     */
    public void setItems(ArrayList<ValuesRecord> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setDeleteListener(CustomerDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setEmptyListener(CustomerEmptyListener emptyListener) {
    }

    public void setItemListener(ContactCallback itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * An out-of-range index yields a new empty record, so binding reads default values instead of
     * throwing.
     */
    public ValuesRecord getItem(int i){
        if(i<items.size()&&i>=0) {
            return items.get(i);
        }
        return new ValuesRecord();
    }
    @NonNull
    @Override
    public CustomerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_khachhang, parent, false);
        return new CustomerViewHolder(view);
    }

    /**
     * Only stores the flag; rows already bound keep their old display until they are rebound.
     */
    public void setStatsMode(boolean statsMode) {
        this.statsMode = statsMode;
    }

    public void setActionMode(boolean actionMode) {
        this.actionMode = actionMode;
    }

    public class CustomerViewHolder extends RecyclerView.ViewHolder{

        TextView nameView, phoneView, pendingCountView, indexView;
        View menuButton;
        View rootView;

        public CustomerViewHolder(@NonNull View itemView) {
            super(itemView);
            menuButton = itemView.findViewById(R.id.viewMenu);
            nameView = itemView.findViewById(R.id.tvName);
            pendingCountView = itemView.findViewById(R.id.tvChuaXuLy);
            phoneView = itemView.findViewById(R.id.tvPhoneNumber);
            indexView= itemView.findViewById(R.id.tvSTT);
            this.rootView = itemView;
        }
    }
    /**
     * Each position gets its own view type, so holders are not shared between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomerViewHolder holder, int position) {
        ValuesRecord item = getItem(position);
        String name = item.getStringOrDefault("name", "");
        holder.nameView.setText(name);
        // A new listener is made per bind, capturing this holder and record for the action-mode
        // popup or the selection callback.
        holder.rootView.setOnClickListener(new CustomerItemClickListener(this, holder, item));

        // The default mode runs two database queries on every bind of every row.
        if(!actionMode && !statsMode) {
            // Both counts are list sizes for the customer id, its typeSms (default 1) and
            // MainActivity.currentDate. The processed query also passes true.
            int processedCount = DbSupport.getMessagesByUidProcessed(
                    item.getStringOrDefault("id", ""),
                    true,
                    item.getIntegerOrDefault("typeSms", 1),
                    MainActivity.currentDate).size();
            int totalCount = DbSupport.getMessagesByUidTypeDate(
                    item.getStringOrDefault("id", ""),
                    item.getIntegerOrDefault("typeSms", 1),
                    MainActivity.currentDate).size();

            // For example, a total of 10 with 7 processed gives 3 pending, shown in the badge. A
            // count of 0 or less hides the badge with GONE, so it takes no space.
            int unprocessedCount = totalCount - processedCount;

            holder.phoneView.setText("Đã xử lý thành công " + processedCount + "/" + totalCount + " tin nhắn");
            holder.pendingCountView.setText(""+unprocessedCount);

            if(unprocessedCount>0){
                holder.pendingCountView.setVisibility(View.VISIBLE);
            }else {
                holder.pendingCountView.setVisibility(View.GONE);
            }
        }else {
            // Only records whose nguon is NGUON_SMS have their phone_number shown, joined by
            // SettingsUtils.joinJsonWithSeparator with a comma. Other sources get a placeholder
            // text.
            if(item.getStringOrDefault("nguon", "").equals("NGUON_SMS")){
                holder.phoneView.setText("Số điện thoại: " + SettingsUtils.joinJsonWithSeparator(item.getStringOrDefault("phone_number", ""), ","));
            }else {
                holder.phoneView.setText("Số điện thoại: Đang cập nhật");
            }
            // The index is 1-based, so position 0 shows 1.
            holder.indexView.setText((position+1)+"");
            holder.indexView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public int getItemCount() {
        Log.d("AppLog", "size: " + items.size());
        return items.size();
    }

}
