/*
 * Lists what DbSupport.getLatestVangLaiByDate returns for today's date, with a sample message
 * always placed first, in a tab that reuses the home layout. Each item's actions come through a
 * ChatActionListener. Delete passes the name and number to markVangLaiAdded and reloads. Open goes
 * to ListSmsVanglaiActivity, or to ListSmsActivity for records without a phone number. Add opens
 * ThemLienHeActivity with the record and a "vanglai" flag. The add and success buttons from the
 * shared layout are hidden.
 */
package sms.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startup.lotovip.R;

import welmelio.ads.sky.livewallpaper.ListSmsActivity;
import welmelio.ads.sky.livewallpaper.ListSmsVanglaiActivity;
import welmelio.ads.sky.livewallpaper.ThemLienHeActivity;

import app.adapter.ChatAdapter;

import listener.ChatActionListener;

import app.debt.PickerFragment;

import app.lottery.ReceiverUtils;
import app.lottery.SettingsUtils;

import app.model.ValuesRecord;

import app.sms.DbSupport;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class UnsavedContactsFragment extends PickerFragment {

    TextView emptyLabel;
    ChatAdapter adapter;
    View addButton, successButton;
    RecyclerView recyclerView;
    /**
     * Reloads the list when its broadcast arrives.
     */
    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    public void refreshList() {
        // Sample message that is always shown first
        ValuesRecord smsExample = new ValuesRecord();
        // The empty phone number is what sends the sample to ListSmsActivity in onOpen.
        smsExample.putString("phoneNumber", "");
        smsExample.putString("name", "Tin nhắn mẫu");
        smsExample.putString("value", "De 67 76 88 x 100n. Lo 20 45 68 88 x 1000d");
        ArrayList<ValuesRecord> items = DbSupport.getLatestVangLaiByDate(getActivity(), SettingsUtils.getTodayDateDash());
        // Checked before the sample is inserted, so the empty label shows when the database has no
        // rows even though the list then holds one item.
        if (items.size() == 0) {
            emptyLabel.setVisibility(View.VISIBLE);
        } else {
            emptyLabel.setVisibility(View.GONE);
        }
        // Index 0 keeps the sample at the top; the list returned by DbSupport must accept
        // insertion.
        items.add(0, smsExample);
        adapter.setItems(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // onCreateView refreshes the list and holds the receiver only when the tab was already made
        // visible (a pager marks the page it opens on before creating its view); otherwise the list
        // stays empty until setUserVisibleHint(true).
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        emptyLabel = rootView.findViewById(R.id.viewNodata);
        addButton  = rootView.findViewById(R.id.btnAdd);
        successButton  = rootView.findViewById(R.id.btnSuccess);
        // This tab has no date to reset, so the success button from the shared layout stays
        // hidden.
        successButton.setVisibility(View.GONE);

        adapter = new ChatAdapter(getActivity());
        adapter.setActionListener(new ChatActionListener() {
            @Override
            public void onUpdateContact(ValuesRecord value) {

            }

            @Override
            public void onDelete(ValuesRecord value) {
                // A missing name or number is passed as an empty string rather than null.
                DbSupport.markVangLaiAdded(getActivity(),
                        value.getStringOrDefault("name", ""),
                        value.getStringOrDefault("phoneNumber", ""));
                refreshList();
            }

            @Override
            public void onOpen(ValuesRecord value) {
                Intent intent = new Intent(getActivity(), ListSmsVanglaiActivity.class);
                // Records with no phone number, such as the sample, open in ListSmsActivity
                // instead.
                if (value.getStringOrDefault("phoneNumber", "").isEmpty()) {
                    intent = new Intent(getActivity(), ListSmsActivity.class);
                }
                intent.putExtra("data", value);
                startActivity(intent);
            }

            @Override
            public void onAdd(ValuesRecord value) {
                Intent intent = new Intent(getActivity(), ThemLienHeActivity.class);
                intent.putExtra("data", value);
                intent.putExtra("vanglai", true);
                startActivity(intent);
            }
        });
        // Initialise RecyclerView
        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        addButton.setVisibility(View.GONE);
        // Replaces the shared layout's empty text with this tab's own message.
        emptyLabel.setText(R.string.sms_sms_vanglai);
        if (getUserVisibleHint()) {
            refreshList();
            ReceiverUtils.registerReceiver(getTabActivity(), reloadReceiver, "reload_sms_vanglai");
        }

        return rootView;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // refreshList needs emptyLabel and adapter from onCreateView, which refreshes the list
        // itself when this comes first. The "reload_sms_vanglai" receiver is held only while this
        // tab is visible.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (rootView != null)
                refreshList();
            ReceiverUtils.registerReceiver(getTabActivity(), reloadReceiver, "reload_sms_vanglai");
        } else {
            ReceiverUtils.unregisterReceiver(getActivity(), reloadReceiver);
        }

    }
}
