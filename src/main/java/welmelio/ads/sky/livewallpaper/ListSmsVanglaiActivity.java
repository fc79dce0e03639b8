package welmelio.ads.sky.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startup.lotovip.R;

import app.adapter.SmsLogAdapter;
import app.lottery.ReceiverUtils;
import app.lottery.SettingsUtils;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import tabs.BaseActivity;

/**
 * Today's texts of one unsaved sender (a VangLai record passed in "data"), opened from
 * UnsavedContactsFragment.
 */
public class ListSmsVanglaiActivity extends BaseActivity {

    RecyclerView recyclerView;
    SmsLogAdapter adapter;
    View noDataView;
    ValuesRecord smsItem;

    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData();
        }
    };

    public void reloadData() {
        adapter.setItems(DbSupport.getVangLaiByPhoneDate(this, smsItem.getStringOrDefault("name", ""),
                smsItem.getStringOrDefault("phoneNumber", ""), SettingsUtils.getTodayDateDash()));
        noDataView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_sms_chitiet);

        adapter = new SmsLogAdapter(this);
        noDataView = findViewById(R.id.viewNodata);
        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        smsItem = getIntent().getParcelableExtra("data");
        setTitle(smsItem.getStringOrDefault("name", ""));
        getSupportActionBar().setSubtitle(smsItem.getStringOrDefault("phoneNumber", ""));

        ReceiverUtils.registerReceiver(this, reloadReceiver, "reload_sms_vanglai");
        reloadData();
    }

    @Override
    protected void onDestroy() {
        ReceiverUtils.unregisterReceiver(this, reloadReceiver);
        super.onDestroy();
    }
}
