package welmelio.ads.sky.livewallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.adapter.SmsLogAdapter;
import app.lottery.ChatRecords;
import app.lottery.ReceiverUtils;
import app.lottery.TdlibClient;
import app.model.ValuesRecord;
import app.sms.DbSupport;

import com.startup.lotovip.R;

import action.ActionSender;
import tabs.BaseActivity;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;

/**
 * Shows a conversation with a contact in another messaging app, keyed by the record's "name" and
 * "type" (a package name). It reloads on "reload_chatbox" rather than "reload_sms".
 */
public class ListSmsChatBoxActivity extends BaseActivity {

    RecyclerView recyclerView;
    SmsLogAdapter adapter;
    View sendButton,noDataView;

    EditText inputField;

    ValuesRecord smsItem;

    /**
     * Refreshes on each "reload_chatbox" broadcast. It is registered in onCreate and unregistered
     * in onDestroy.
     */
    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData();
            Log.d("ServiceNotification","onReceive deNhan sms ");

        }
    };

    // region [ Handler ]

    public void reloadData(){
        // Kept so that the scroll below runs only when the reload produced more rows than before.
        int oldCount = adapter.getItemCount();
        adapter.setItems(DbSupport.getChatBoxByNameType(this, smsItem.getString("name"), smsItem.getString("type")));

        if(adapter.getItemCount() == 0 )
            noDataView.setVisibility(View.VISIBLE);
        else
        {
            noDataView.setVisibility (View.GONE);

            if(adapter.getItemCount() > oldCount)
                recyclerView.smoothScrollToPosition(adapter.getItemCount() -1);
        }

    }

    /**
     * For Telegram, the record's "uid" is used as the chat id, and the input is cleared only after
     * TDLib answers. Every other type uses an action found under a key joined from type and name.
     */
    public void sendMessage() {
        if (smsItem.getStringOrDefault("type", "").equals("org.telegram.messenger")) {
            TdlibClient.sendButtonMessage(ListSmsChatBoxActivity.this, smsItem.getLong("uid"), inputField.getText().toString(), new Client.ResultHandler() {
                @Override
                public void onResult(TdApi.Object object) {
                    Log.d("MinhTr", "sendMessage: " + object);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            inputField.setText("");
                        }
                    });
                }
            });
        } else {

            String actionName = ChatRecords.joinWithDash(smsItem.getString("type"), smsItem.getString("name"));
            Log.d("ServiceNotification", "actionId: " + actionName);

            ActionSender actionSender = ChatRecords.lookup(actionName);
            // When no sender is found, the method returns before the input is cleared, so the text
            // stays for another try.
            if (actionSender == null) {
                showError();
                return;
            } else {
                try {
                    actionSender.send(this, inputField.getText().toString());
                    Log.d("ServiceNotification", "ok");
                    // The sent text is saved as a type 2 record. This method does not add it to
                    // the adapter.
                    ChatRecords.saveRecord(smsItem.getString("name"), inputField.getText().toString(), smsItem.getString("type"), 2, this);

                } catch (Exception e) {
                    Log.d("ServiceNotification", "Exception: " + e.getMessage());
                    e.printStackTrace();
                    showError();
                }
            }

            inputField.setText("");

        }

    }

    // endregion

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_sms_chatbox);

        adapter = new SmsLogAdapter(this);
        noDataView = findViewById(R.id.viewNodata);
        sendButton = findViewById(R.id.btnSend);
        inputField = findViewById(R.id.edtSms);

        // region [ recycler view ]

        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);

        // endregion

        // region [ Events ]

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setBackgroundResource(count > 0? R.drawable.bg_button_vang:R.drawable.bg_button_vang_nhat);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        smsItem = getIntent().getParcelableExtra("data");
        setTitle(smsItem.getStringOrDefault("name", ""));
        // Each later line overrides the label only when its type matches. Any other type,
        // including a missing one, keeps the default from this first line.
        String appLabel = smsItem.getStringOrDefault("type", "").equals("com.facebook.orca") ? "Facebook Message" : "Zalo";
        appLabel = smsItem.getStringOrDefault("type", "").equals("com.whatsapp.bo") ? "WhatsApp Message" : appLabel;
        appLabel = smsItem.getStringOrDefault("type", "").equals("com.viber.voip") ? "Viber Message" : appLabel;
        appLabel = smsItem.getStringOrDefault("type", "").equals("org.telegram.messenger") ? "Telegram Message" : appLabel;

        getSupportActionBar().setSubtitle(appLabel);
        ReceiverUtils.registerReceiver(this, reloadReceiver, "reload_chatbox");

        // endregion
        reloadData();
    }

    @Override
    protected void onDestroy() {
        ReceiverUtils.unregisterReceiver(this, reloadReceiver);
        super.onDestroy();
    }
}
