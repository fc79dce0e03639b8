package app.zalrotra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startup.lotovip.R;

import java.util.ArrayList;

import app.adapter.SmsSimpleAdapter;
import app.debt.PickerFragment;
import app.lottery.ReceiverUtils;
import app.model.ValuesRecord;
import app.sms.DbSupport;

/**
 * "Tin Đã Xử Lý" tab of ApprovalFragment: today's processed messages of the chosen review type.
 * Reloads when messages, the type or the date change.
 */
public class ProcessedSmsFragment extends PickerFragment {
    static final String[] RELOAD_ACTIONS = {"reload_sms", "reload_sms_chuaduyet", "change_type", "change_date"};
    final BroadcastReceiver[] receivers = new BroadcastReceiver[RELOAD_ACTIONS.length];
    SmsSimpleAdapter adapter;

    protected ArrayList<ValuesRecord> getMessages() {
        return DbSupport.getProcessedMessages(getActivity());
    }

    @Override
    protected void loadData() {
        if (getActivity() == null) return;
        ArrayList<ValuesRecord> items = getMessages();
        adapter.setItems(items);
        if (items.isEmpty()) showEmptyView();
        else hideEmptyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_duyettin_list, container, false);
        RecyclerView list = rootView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SmsSimpleAdapter(getActivity());
        list.setAdapter(adapter);
        for (int i = 0; i < RELOAD_ACTIONS.length; i++) {
            receivers[i] = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    loadData();
                }
            };
            ReceiverUtils.registerReceiver(getActivity(), receivers[i], RELOAD_ACTIONS[i]);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (BroadcastReceiver receiver : receivers)
            ReceiverUtils.unregisterReceiver(getActivity(), receiver);
    }
}
