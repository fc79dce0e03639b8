/*
 * Shows the contacts that have messages on the date held in the static MainActivity.currentDate;
 * tapping a contact opens its message detail. refresh rebuilds the list and shows the success
 * button only when that date is not today. It runs on creation, on each "reload_sms" broadcast,
 * and after the success button moves the shared date to today and broadcasts "update_date". The
 * receiver is registered in onCreateView and removed in onDestroyView.
 */
package app.debt;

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

import app.adapter.CustomerAdapter;
import app.lottery.ReceiverUtils;
import app.lottery.SettingsUtils;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import app.ui.ContactCallback;

import com.startup.lotovip.R;

import welmelio.ads.sky.livewallpaper.ListSmsChiTietActivity;
import welmelio.ads.sky.livewallpaper.MainActivity;

public class HomeFragment extends PickerFragment {
    RecyclerView list;
    View addButton, successButton;
    TextView emptyView;
    CustomerAdapter adapter;

    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @SuppressLint("ValidFragment")
    public HomeFragment() {
    }

    /**
     * Needs successButton, adapter and emptyView from onCreateView. Example: when currentDate is
     * an earlier day, the success button shows and that day's contacts load. Once currentDate
     * equals getTodayDateDash, the button hides.
     */
    public void refresh() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        emptyView = rootView.findViewById(R.id.viewNodata);
        addButton = rootView.findViewById(R.id.btnAdd);
        addButton.setVisibility(View.GONE);
        successButton = rootView.findViewById(R.id.btnSuccess);
        adapter = new CustomerAdapter(getActivity());
        adapter.setStatsMode(true);
        list = rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setItemAnimator(new DefaultItemAnimator());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        adapter.setItemListener(new ContactCallback() {
            @Override
            public void onSelected(ValuesRecord customer) {
                Intent intent = new Intent(getActivity(), ListSmsChiTietActivity.class);
                intent.putExtra("data", customer);
                startActivity(intent);
            }
        });
        // Resets the shared date to today and tells other components through "update_date". It
        // then refreshes this list, which also hides this button.
        this.successButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.currentDate = SettingsUtils.getTodayDateDash();
                HomeFragment.this.sendBroadcastAction("update_date");
                refresh();
            }
        });
        emptyView.setText(R.string.sms_chitiet_sms);
        // The first refresh runs after every field it touches is assigned and before the receiver
        // is registered.
        refresh();
        ReceiverUtils.registerReceiver(getActivity(), reloadReceiver, "reload_sms");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ReceiverUtils.unregisterReceiver(getActivity(), reloadReceiver);
    }
}
