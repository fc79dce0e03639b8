/*
 * Shows a numbered list of transfer messages handed over in the starting Intent and sends them to
 * one recipient: a Telegram chat, a chat-app contact reached through an ActionSender, or an SMS
 * number. onCreate turns each string into a record with status 0 and numbers it after the stored
 * transfer count. The menu button opens showMenu, whose SEND_ALL action calls sendAll. Each send
 * marks its record 1, then 2 on success or 3 on failure, and updateSendStatus recomputes progress
 * from the adapter after every outcome. Telegram outcomes arrive through SendResultHandler on
 * another thread and are applied on the UI thread.
 */
package welmelio.ads.sky.livewallpaper.canchuyen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startup.lotovip.R;

import java.util.ArrayList;

import app.adapter.SendItemAdapter;
import app.lottery.ChatRecords;
import app.lottery.LotteryUtils;
import app.lottery.PopupMenus;
import app.lottery.SmsHelper;
import app.lottery.TdlibClient;
import app.model.ValuesRecord;

import action.ActionSender;

import listener.ActionListener;
import listener.SendCallback;

import tabs.BaseActivity;

public class SendSmsCanChuyenActivity extends BaseActivity {
    RecyclerView recyclerView;
    SendItemAdapter messageAdapter;
    ArrayList<ValuesRecord> messages = new ArrayList<>();
    /**
     * Prior transfer count for this recipient. Item i is labeled "Tin (startIndex + i + 1)", so
     * with 5 earlier transfers the first new item reads "Tin 6: ...".
     */
    int startIndex = 0;
    String phoneNumber = "";
    /**
     * When present, contact overrides phoneNumber both for numbering in onCreate and for routing
     * in sendAll.
     */
    ValuesRecord contact;
    /**
     * Every labeled message with a newline after each one; the COPPY menu action copies it to the
     * clipboard.
     */
    String copyText = "";
    /**
     * Set by sendAll to the number of items it picked up and used only as the progress
     * denominator.
     */
    int totalCount = 1;
    View menuButton;

    /**
     * Reports progress after each result. Sending counts as finished only when every adapter item
     * is 2 or 3. The menu is hidden only when none failed, and hideProgress runs in both cases.
     */
    public void updateSendStatus() {
        int total = messageAdapter.getItemCount();
        int success = 0;
        int fail = 0;
        for (int i = 0; i < total; i++) {
            int status = messageAdapter.getItem(i).getInteger("status");
            if (status == 2) success++;
            if (status == 3) fail++;
        }
        // Compares against all adapter items, not totalCount, so any item still at 0 or 1 keeps
        // the progress dialog open. Example: 4 items with 3 sent and 1 failed gives 3 + 1 == 4 and
        // the error toast for 1 message.
        if (success + fail == total) {
            if (fail != 0) {
                showToast("Gửi lỗi " + fail + " tin nhắn cân chuyển!");
            } else {
                showToast("Gửi tin nhắn cân chuyển thành công!");
                menuButton.setVisibility(View.GONE);             // 👈 ẩn nút khi xong
            }
            hideProgress();
        } else {
            // The numerator counts every status-2 item in the adapter, including ones sent in an
            // earlier round.
            showProgress("Đang gửi " + success + "/" + totalCount + " tin nhắn...");
        }
    }

    /**
     * Sends only the items the adapter reports as pending. It chooses the Telegram, chat-app or
     * SMS route from contact and its "nguon" value, with SMS used when there is no contact.
     */
    public void sendAll() {
        ArrayList<ValuesRecord> pendingMessages = messageAdapter.getPendingItems();
        totalCount = pendingMessages.size();
        if (pendingMessages.size() == 0) {
            showToast("Tất cả các tin đã được gửi thành công!");
            // With nothing left to send, the menu is disabled at once and no progress dialog is
            // shown.
            menuButton.setEnabled(false);                        // 👈 disable ngay khi check sớm
            return;
        }
        showProgress("Đang gửi 1/" + totalCount + " tin nhắn...");
        if (contact != null) {
            String nguon = contact.getStringOrDefault("nguon", "");
            if (nguon.equals("org.telegram.messenger")) {
                // Telegram results arrive later on another thread. SendResultHandler then marks
                // the item sent, or failed on an error answer, on the UI thread.
                for (int i = 0; i < totalCount; i++) {
                    ValuesRecord item = pendingMessages.get(i);
                    String msg = item.getString("value");
                    // Only queues the message. The record's status and transfer count change
                    // later, when SendResultHandler receives the answer.
                    TdlibClient.sendButtonMessage(this, contact.getLong("id_telegram"), msg, new SendResultHandler(this, item));
                    item.putInt("status", 1);
                    messageAdapter.updateItem(item);
                }
            } else {
                // Chat-app contacts are keyed by "name", both for the sender lookup and for the
                // transfer count, which is the key onCreate reads for them.
                String actionId = contact.getString("name");
                Log.d("ServiceNotification", "actionId: " + actionId);
                ActionSender sender = ChatRecords.lookup(actionId);
                for (int i = 0; i < totalCount; i++) {
                    ValuesRecord item = pendingMessages.get(i);
                    String msg = item.getString("value");
                    item.putInt("status", 1);
                    messageAdapter.updateItem(item);
                    // The send is synchronous, so each item ends as 2 or 3 before the loop moves
                    // on. If lookup returned no sender, the NullPointerException lands in this
                    // catch and the item is marked 3.
                    try {
                        sender.send(this, msg);
                        Log.d("ServiceNotification", "ok");
                        ChatRecords.saveSendRecord(msg, contact, 2, this);
                        LotteryUtils.incrementTransferCount(this, actionId);
                        item.putInt("status", 2);
                        messageAdapter.updateItem(item);
                        // RESULT_OK is set as soon as any single message succeeds, even if others
                        // fail.
                        setResult(RESULT_OK);
                        updateSendStatus();
                    } catch (Exception e) {
                        Log.d("ServiceNotification", "Exception: " + e.getMessage());
                        e.printStackTrace();
                        item.putInt("status", 3);
                        messageAdapter.updateItem(item);
                        updateSendStatus();
                    }
                }
            }
        } else {
            // SMS transfers are counted under phoneNumber, the same key onCreate reads when there
            // is no contact.
            for (int i = 0; i < totalCount; i++) {
                ValuesRecord item = pendingMessages.get(i);
                SmsHelper.sendSms(this, phoneNumber, item.getString("value"), new SendCallback() {
                    @Override
                    public void onSuccess() {
                        LotteryUtils.incrementTransferCount(SendSmsCanChuyenActivity.this, phoneNumber);
                        item.putInt("status", 2);
                        messageAdapter.updateItem(item);
                        setResult(RESULT_OK);
                        updateSendStatus();
                    }
                    @Override
                    public void onFailure() {
                        item.putInt("status", 3);
                        messageAdapter.updateItem(item);
                        updateSendStatus();
                    }
                });
                // Status 1 is set after sendSms has been handed the callback. The callback later
                // moves the item to 2 or 3 and refreshes progress.
                item.putInt("status", 1);
                messageAdapter.updateItem(item);
            }
        }
    }

    public void showMenu() {
        PopupMenus.getInstance(this).showKeysMenu(menuButton, PopupMenus.bulkSmsOptions(), new ActionListener() {
            @Override
            public void onAction(String identifier) {
                // Identifiers other than SEND_ALL and COPPY are ignored.
                switch (identifier) {
                    case "SEND_ALL":
                        sendAll();
                        break;
                    case "COPPY":
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Coppy sms", copyText);
                        clipboard.setPrimaryClip(clip);
                        showToast("Đã coppy toàn bộ nội dung tin nhắn vào bộ nhớ tamj");
                        break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_more);
        menuButton = findViewById(R.id.btnMenuRight);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        contact = getIntent().getParcelableExtra("contact");
        // The contact block below runs second, so its transfer count replaces the phone-based one
        // when both extras are present.
        if (phoneNumber != null) {
            setSubtitle("Gửi đến SĐT: " + phoneNumber);
            startIndex = LotteryUtils.getTransferCount(this, phoneNumber);
        }
        if (contact != null) {
            setSubtitle("Gửi đến: " + contact.getString("name"));
            startIndex = LotteryUtils.getTransferCount(this, contact.getString("name"));
            // Telegram contacts are counted under "id" rather than "name", matching the key
            // SendResultHandler increments.
            if (contact.getStringOrDefault("nguon", "").equals("org.telegram.messenger"))
                startIndex = LotteryUtils.getTransferCount(this, contact.getString("id"));
        }
        ArrayList<String> data = getIntent().getStringArrayListExtra("data");
        for (int i = 0; i < data.size(); i++) {
            ValuesRecord record = new ValuesRecord();
            // Example: startIndex 5 and i 0 give the label "Tin 6: " followed by the text.
            record.putString("value", "Tin " + (startIndex + i + 1) + ": " + data.get(i));
            record.putInt("status", 0);
            record.putInt("position", i);
            messages.add(record);
            copyText += record.getString("value") + "\n";
        }
        // The adapter gets startIndex too, so it can work with the same numbering.
        messageAdapter = new SendItemAdapter(this, messages, phoneNumber, contact, startIndex);
        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(messageAdapter);
        setTitle("Gửi tin nhắn cân chuyển");
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu();
            }
        });
    }
}
