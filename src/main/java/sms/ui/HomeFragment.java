/*
 * Shows, in a list tab, the contacts who have messages on the date held in
 * MainActivity.currentDate. refreshList reloads the contacts from DbSupport, shows the success
 * button only when that date is not today, and shows the empty view when no contacts come back.
 * Tapping a contact opens ListSmsActivity with that record, and the add button opens
 * CreateNewSmsActivity. The success button resets the shared date to today, broadcasts
 * "update_date" and reloads. A "reload_sms" broadcast also reloads the list; its receiver is
 * registered when the view is built and again whenever the tab becomes visible.
 */
package sms.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startup.lotovip.R;

import welmelio.ads.sky.livewallpaper.CreateNewSmsActivity;
import welmelio.ads.sky.livewallpaper.ListSmsActivity;
import welmelio.ads.sky.livewallpaper.MainActivity;

import app.adapter.CustomerAdapter;

import app.ui.ContactCallback;

import app.debt.PickerFragment;

import app.lottery.ReceiverUtils;
import app.lottery.SettingsUtils;

import app.model.ValuesRecord;

import app.sms.DbSupport;

@SuppressLint("ValidFragment")
public class HomeFragment extends PickerFragment {

    CustomerAdapter adapter;

    View addButton, successButton;
    View emptyView;

    RecyclerView recyclerView;


    /**
     * Lets other screens force this list to reload by broadcasting "reload_sms".
     */
    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d("reloadInbox", "reload_sms home");
            refreshList();
        }
    };


    /**
     * setUserVisibleHint can arrive before onCreateView, and this flag keeps it from touching
     * views that do not exist yet.
     */
    boolean viewCreated = false;

    /**
     * Needs onCreateView to have run first, since it uses successButton, adapter and emptyView.
     */
    public void refreshList() {
        // When currentDate already equals today's dashed date, the button is hidden, because there
        // is no other date to return from.
        if (MainActivity.currentDate.equals(SettingsUtils.getTodayDateDash())) {
            successButton.setVisibility(View.GONE);
        } else {
            successButton.setVisibility(View.VISIBLE);
        }

        adapter.setItems(DbSupport.getContactsByMessagesDate(MainActivity.currentDate));
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Returns the view built earlier so the views, adapter and receiver are not set up a
        // second time.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        emptyView = rootView.findViewById(R.id.viewNodata);
        addButton = rootView.findViewById(R.id.btnAdd);
        successButton = rootView.findViewById(R.id.btnSuccess);

        adapter = new CustomerAdapter(getActivity());
        // Initialise RecyclerView
        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        // Setup layout manager
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
                getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        adapter.setItemListener(new ContactCallback() {
            @Override
            public void onSelected(ValuesRecord record) {
                Intent intent = new Intent(getActivity(),
                        ListSmsActivity.class);
                // ValuesRecord is Parcelable, so the whole record travels as the "data" extra.
                intent.putExtra("data", record);
                startActivity(intent);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        CreateNewSmsActivity.class);
                startActivity(intent);
            }
        });

        successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared date is set before the broadcast and the reload, so the reload below
                // lists today's contacts.
                MainActivity.currentDate = SettingsUtils.getTodayDateDash();
                sendBroadcastAction("update_date");
                refreshList();
            }
        });

        refreshList();


        ReceiverUtils.registerReceiver(getActivity(), reloadReceiver, "reload_sms");
        viewCreated = true;

        return rootView;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists there is nothing to refresh, and onCreateView refreshes the list
        // itself.
        if (!viewCreated) return;

        if (isVisibleToUser) {
            refreshList();
            // Registered again each time the tab becomes visible and unregistered when it is
            // hidden.
            ReceiverUtils.registerReceiver(getTabActivity(), reloadReceiver, "reload_sms");
        } else {
            ReceiverUtils.unregisterReceiver(getActivity(), reloadReceiver);
        }
    }

}
