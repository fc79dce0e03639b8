/*
 * Shows contact rows built from ValuesRecord maps and passes user actions to a ChatActionListener.
 * setItems replaces the backing list and refreshes it, and onBindViewHolder fills each row with
 * its name and value fields. The row menu appears only when a phoneNumber is present and opens a
 * popup whose DELETE or ADD choice goes to onDelete or onAdd. setActionListener must be called
 * before any row or menu is tapped, because the click handlers call the listener without a null
 * check.
 */
package app.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.startup.lotovip.R;

import app.lottery.PopupMenus;
import app.model.ValuesRecord;
import listener.ActionListener;
import listener.ChatActionListener;

import java.util.ArrayList;

/**
 * Contact list. A row click goes to onOpen, and the row menu offers DELETE and ADD for rows that
 * have a phone number.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatHolder> {

    LayoutInflater inflater;
    private ArrayList<ValuesRecord> items = new ArrayList<>();
    /**
     * Receives onOpen, onDelete and onAdd, and stays null until setActionListener is called.
     */
    ChatActionListener actionListener;

    Activity activity;

    public ChatAdapter(Activity context) {
        this.activity = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Out-of-range positions, such as -1 or size(), yield a fresh empty ValuesRecord instead of
     * throwing, so this never returns null.
     */
    public ValuesRecord getItem(int position) {
        if (position < items.size() && position >= 0) {
            return items.get(position);
        }
        return new ValuesRecord();
    }

    @Override
    public ChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= inflater.inflate(R.layout.item_chatbox, parent, false);
        return new ChatHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatHolder holder, final int position) {
        final ValuesRecord item = getItem(position);
        holder.nameView.setText(item.getStringOrDefault("name", ""));
        holder.messageView.setText(item.getStringOrDefault("value", ""));

        holder.avatarView.setImageResource(R.drawable.sms);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onOpen(item);
            }
        });

        // Visibility is set in both branches because holders are recycled, so a row without a
        // phoneNumber must hide a menu that an earlier row showed.
        if (item.getStringOrDefault("phoneNumber", "").isEmpty()) {
            holder.menuView.setVisibility(View.GONE);
        } else {
            holder.menuView.setVisibility(View.VISIBLE);
        }

        holder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is passed on, and the record is looked up
                // again only when a menu action is chosen.
                showPopupMenu(holder.menuView, position);

            }
        });

    }

    public void showPopupMenu(View anchorView, final int position) {
        PopupMenus.getInstance(activity).showKeysMenu(anchorView, PopupMenus.contactOptions(), new ActionListener() {
            @Override
            public void onAction(String action) {
                // If the list changed after binding, this reads whatever now sits at that
                // position, or an empty record when the position is out of range.
                ValuesRecord item = getItem(position);
                if (item == null)
                    return;

                // Actions other than DELETE and ADD have no effect.
                switch (action) {
                    case "DELETE":
                        actionListener.onDelete(item);
                        break;
                    case "ADD":

                        actionListener.onAdd(item);

                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.d("AppDebug", "size: " + items.size());

        return items.size();
    }

    public void setItems(ArrayList<ValuesRecord> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Each position reports its own view type, so a holder is only reused for that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ChatHolder extends RecyclerView.ViewHolder {
        TextView nameView, timeView, messageView;
        ImageView avatarView;
        View rootView, menuView;
        public ChatHolder(View itemView) {
            super(itemView);
            menuView = itemView.findViewById(R.id.viewMenu);
            avatarView = itemView.findViewById(R.id.imgAvatar);
            nameView = itemView.findViewById(R.id.tvName);
            timeView = itemView.findViewById(R.id.tvTime);
            messageView = itemView.findViewById(R.id.tvMessage);

            // Contacts never fill the time field, so it is hidden once when the holder is created.
            timeView.setVisibility(View.GONE);
            rootView = itemView;
        }
    }

    public void setActionListener(ChatActionListener listener) {
        this.actionListener = listener;
    }

}
