/*
 * Shows chat conversations in a RecyclerView, one row per ValuesRecord with sender name, last
 * message text, a relative time and an avatar chosen from the record's "type" package name.
 * setItems replaces the backing list and redraws. onBindViewHolder reads each record through
 * getItem and wires the row tap and the menu button to the ChatActionListener. showMenu maps the
 * popup keys ADD, DELETE and UPDATE_CONTACT to listener callbacks. setActionListener must be
 * called before any row or menu entry is tapped, because the click handlers call the listener
 * directly.
 */
package app.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.startup.lotovip.R;

import java.util.ArrayList;

import listener.ActionListener;
import listener.ChatActionListener;
import app.lottery.PopupMenus;
import app.lottery.RelativeTime;
import app.model.ValuesRecord;

public class ChatBoxAdapter extends RecyclerView.Adapter<ChatBoxAdapter.ChatBoxViewHolder> {
    /**
     * The adapter owns this list. setItems copies elements into it, so later adds or removes on
     * the caller's list do not affect it, although the records themselves are shared.
     */
    private ArrayList<ValuesRecord> items = new ArrayList<>();
    Activity activity;
    LayoutInflater inflater;
    ChatActionListener actionListener;
    public ChatBoxAdapter(Activity context) {
        activity = context;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * This is a full replace followed by notifyDataSetChanged, so every visible row is rebound and
     * no per-item animations run.
     */
    public void setItems(ArrayList<ValuesRecord> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
    /**
     * An out-of-range index returns a fresh empty ValuesRecord instead of throwing, so binding
     * falls back to defaults: time 0 and empty strings.
     */
    public ValuesRecord getItem(int i){
        if(i<items.size()&&i>=0) {
            return items.get(i);
        }
        return new ValuesRecord();
    }
    @NonNull
    @Override
    public ChatBoxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the layout params resolve.
        View view = inflater.inflate(R.layout.item_chatbox, parent, false);
        return new ChatBoxViewHolder(view);
    }

    public void setActionListener(ChatActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The holder looks up the row's subviews once, so binding does no findViewById calls.
     */
    public class ChatBoxViewHolder extends RecyclerView.ViewHolder{

        TextView nameView, messageView, timeView;
        ImageView avatar;
        View menuButton;
        View rootView;

        public ChatBoxViewHolder(@NonNull View itemView) {
            super(itemView);
            menuButton = itemView.findViewById(R.id.viewMenu);
            avatar = itemView.findViewById(R.id.imgAvatar);
            nameView = itemView.findViewById(R.id.tvName);
            timeView = itemView.findViewById(R.id.tvTime);
            messageView = itemView.findViewById(R.id.tvMessage);
            this.rootView = itemView;
        }
    }
    /**
     * Returning the position makes every row its own view type, so a holder is only ever reused
     * for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Popup keys other than the three handled ones are ignored.
     */
    public void showMenu(View anchor, ValuesRecord item){
        PopupMenus.getInstance(activity).showKeysMenu(anchor, PopupMenus.contactOptions(), new ActionListener() {
            @Override
            public void onAction(String key) {

                switch (key){
                    case "ADD":
                        actionListener.onAdd(item);
                        break;
                    case "DELETE":
                        actionListener.onDelete(item);
                        break;
                    case "UPDATE_CONTACT":
                        actionListener.onUpdateContact(item);
                        break;
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ChatBoxViewHolder holder, int position) {
        ValuesRecord item = getItem(position);
        // Missing fields fall back to 0 or empty strings, so a partial record still binds.
        long time = item.getLongOrDefault("time", 0L);
        String name = item.getStringOrDefault("name", "");
        String value = item.getStringOrDefault("value", "");

        holder.timeView.setText(RelativeTime.formatTimeAgo(time));
        holder.nameView.setText(name);
        holder.messageView.setText(value);
        // Zalo is the default icon, and each later check replaces it for its own package name. The
        // types are distinct, so at most one replacement applies. For example, "com.viber.voip"
        // ends with the viber drawable.
        holder.avatar.setImageResource(R.drawable.zalo);
        if(item.getStringOrDefault("type", "").equals("com.facebook.orca")){
            holder.avatar.setImageResource(R.drawable.facebook);
        }
        if(item.getStringOrDefault("type", "").equals("com.whatsapp.bo")){
            holder.avatar.setImageResource(R.drawable.whatsapp);
        }
        if(item.getStringOrDefault("type", "").equals("com.viber.voip")){
            holder.avatar.setImageResource(R.drawable.viber);
        }
        if(item.getStringOrDefault("type", "").equals("org.telegram.messenger")){
            holder.avatar.setImageResource(R.drawable.telegram);
        }

        // The click listeners capture this bind's record and are replaced on every bind, so a
        // rebound holder acts on its current record.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onOpen(item);
            }
        });

        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(holder.menuButton, item);
            }
        });
    }
    @Override
    public int getItemCount() {
        // This logs on every count query RecyclerView makes, not just when the list changes.
        Log.d("AppLog", "size: " + items.size());
        return items.size();
    }
}
