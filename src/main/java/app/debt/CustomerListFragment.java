/*
 * Shows the contact list in a RecyclerView, with a placeholder when it is empty. Every refresh
 * goes through reloadData, which reads all contacts from DbSupport and hands them to
 * CustomerAdapter. A row delete runs only after the dialog is confirmed, then reloads and
 * broadcasts "reload_sms". The add button opens ThemLienHeActivity, whose changes show up through
 * the onStart reload or the broadcast.
 */
package app.debt;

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

import app.adapter.CustomerAdapter;
import app.lottery.ReceiverUtils;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import app.ui.ConfirmDialog;
import app.ui.ConfirmListener;
import app.ui.CustomerDeleteListener;
import app.ui.CustomerEmptyListener;

import com.startup.lotovip.R;

import welmelio.ads.sky.livewallpaper.ThemLienHeActivity;

import java.util.ArrayList;

/**
 * Lists contacts from DbSupport, with a confirmed delete per row and an add button. The whole list
 * is re-read on the "reload_khach_hang" broadcast and whenever onStart runs.
 */
public class CustomerListFragment extends PickerFragment {
    CustomerAdapter adapter;
    RecyclerView recyclerView;
    View viewNodata, btnThem;

    BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("AppDebug", "onReceive deNhan sms ");
            reloadData();
        }
    };


    @Override
    public void onStart() {
        super.onStart();
        reloadData();
    }

    /**
     * Needs adapter and viewNodata from onCreateView. The placeholder follows the adapter count: 0
     * contacts makes it VISIBLE, 5 makes it GONE.
     */
    public void reloadData(){
        ArrayList<ValuesRecord> items= DbSupport.getContacts();
        adapter.setItems(items);
        viewNodata.setVisibility(adapter.getItemCount()==0?View.VISIBLE:View.GONE);
    }

    @SuppressLint("ValidFragment")
    public CustomerListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Registered before the layout is inflated; onDestroyView unregisters it with the same
        // getActivity().
        ReceiverUtils.registerReceiver(getActivity(), smsReceiver, "reload_khach_hang");
        rootView = inflater.inflate(R.layout.fragment_danhsach_kh, group, false);
        btnThem = rootView.findViewById(R.id.btnAdd);
        viewNodata = rootView.findViewById(R.id.viewNodata);
        adapter = new CustomerAdapter(getActivity());

        adapter.setActionMode(true);
        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // An empty anonymous listener, so the adapter's empty-state callbacks do nothing on this
        // screen.
        adapter.setEmptyListener(new CustomerEmptyListener() {});

        adapter.setDeleteListener(new CustomerDeleteListener() {
            @Override
            public void onDelete(final ValuesRecord record) {
                // A missing name becomes "", so the dialog still shows the message with empty
                // quotes.
                String name = record.getStringOrDefault("name", "");
                ConfirmDialog.show(getActivity(), "Xóa", "Hủy", "Xóa khách hàng", "Bạn có muốn xóa khách hàng '" + name + "'\n Lưu ý: Tất cả các dữ liệu tin nhắn và công nợ của '" + name + "' sẽ bị mất", new ConfirmListener() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                // Deletes by the record's id ("" if absent), refreshes this list,
                                // then notifies receivers of "reload_sms" that contact data
                                // changed.
                                DbSupport.deleteContact(record.getStringOrDefault("id", ""));
                                reloadData();
                                getActivity().sendBroadcast(new Intent("reload_sms"));
                            }
                        }
                );
            }
        });

        btnThem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               startActivity(new Intent(getActivity(), ThemLienHeActivity.class));
            }
        });
        // Fills the list once at creation; onStart fills it again right after.
        reloadData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The receiver is removed before super.onDestroyView runs.
        ReceiverUtils.unregisterReceiver(getActivity(), smsReceiver);
        super.onDestroyView();
    }
}
