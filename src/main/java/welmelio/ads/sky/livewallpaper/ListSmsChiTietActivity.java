package welmelio.ads.sky.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SmsDetailAdapter;
import app.lottery.ReceiverUtils;
import app.lottery.SettingsUtils;
import app.lottery.SmsDetailFormatter;
import app.lottery.SmsLoader;
import app.model.ValuesRecord;
import app.sms.DbSupport;

import com.startup.lotovip.R;

import listener.ItemClickListener;
import tabs.BaseActivity;

import java.util.ArrayList;

/**
 * A read-only view of the same type 3 messages for the current date as ListSmsActivity. Tapping a
 * row opens ChiTietSmsActivity with that record.
 */
public class ListSmsChiTietActivity extends BaseActivity {

	RecyclerView recyclerView;
	SmsDetailAdapter adapter;
	View noDataView;

	ValuesRecord smsItem;

	BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadData();
			Log.d("MinhTr","onReceive deNhan sms ");
		}
	};

	// region [ Handler ]

	public void reloadData() {
		// The list is rebuilt in full on each call, with no selection guard and no check for added
		// rows. Every record gets a "detail" string from SmsDetailFormatter before display.
		ArrayList<ValuesRecord> list = DbSupport.getMessagesByUidTypeDate(smsItem.getString("id"), 3, MainActivity.currentDate);
		for (int i = 0; i < list.size(); i++) {
			ValuesRecord record = list.get(i);
			String detail = SmsDetailFormatter.formatDetail(this, record);
			record.putString("detail", detail);
		}
		adapter.setItems(list);
		noDataView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
	}

	// endregion

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_sms_chitiet);

		adapter = new SmsDetailAdapter(this);
		noDataView = findViewById(R.id.viewNodata);

		// region [ recycler view ]

		recyclerView = findViewById(R.id.list);
		recyclerView.setHasFixedSize(true);

		// use a linear layout manager
		RecyclerView.ItemAnimator animator = new androidx.recyclerview.widget.DefaultItemAnimator();
		recyclerView.setItemAnimator(animator);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setAdapter(adapter);
		adapter.setClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent i = new Intent(ListSmsChiTietActivity.this, ChiTietSmsActivity.class);
				i.putExtra("data", adapter.getItem(position));
				startActivity(i);
			}
		});

		// endregion

		smsItem = getIntent().getParcelableExtra("data");
		setTitle(smsItem.getStringOrDefault("name", ""));
		// The subtitle joins the JSON phone list with ",". A missing field is passed on as "".
		getSupportActionBar().setSubtitle(SettingsUtils.joinJsonWithSeparator(smsItem.getStringOrDefault("phone_number", ""),","));

		ReceiverUtils.registerReceiver(this, reloadReceiver, "reload_sms");
		// Registers task id 7 for this record's id, the same registration that ListSmsActivity
		// makes.
		SmsLoader.reload(this, smsItem.getStringOrDefault("id", ""), 7, requestCallback);

		reloadData();
	}

	/**
	 * Only task 7, the one registered in onCreate, triggers a reload.
	 */
	@Override
	public void onServerResponse(int taskId, Object data, String callbackId) {
		super.onServerResponse(taskId, data, callbackId);

		if (taskId == 7)
			reloadData();
	}

	@Override
	protected void onDestroy() {
		ReceiverUtils.unregisterReceiver(this, reloadReceiver);
		super.onDestroy();
	}


}
