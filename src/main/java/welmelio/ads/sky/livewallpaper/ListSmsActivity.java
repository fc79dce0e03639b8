package welmelio.ads.sky.livewallpaper;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.adapter.SmsRowAdapter;
import app.lottery.ChatRecords;
import app.lottery.JsonAssetImporter;
import app.lottery.PendingSmsCache;
import app.lottery.PermissionHelper;
import app.lottery.ReceiverUtils;
import app.lottery.SettingsUtils;
import app.lottery.SmsHelper;
import app.lottery.SmsLoader;
import app.lottery.TdlibClient;
import app.model.ValuesRecord;
import app.sms.DbSupport;

import com.startup.lotovip.R;

import action.ActionSender;
import listener.ItemClickListener;
import app.listener.OnSelectionChangeListener;
import app.ui.RadioButtonFactory;
import listener.SendCallback;
import app.json.JsonListParser;
import tabs.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one customer's conversation, using the record passed in the "data" extra. Messages go out
 * by SMS, Telegram or a looked-up action, depending on the record's "nguon" field. The list shows
 * type 3 messages for MainActivity.currentDate, or the asset templates if the record has no phone
 * number.
 */
public class ListSmsActivity extends BaseActivity {

    RecyclerView recyclerView;
    SmsRowAdapter smsAdapter;
    View sendButton, noDataView;
    TextView selectButton; // Include delete
    EditText inputField;
    ValuesRecord smsItem;

    /**
     * Every "reload_sms" broadcast re-runs reloadData, including the ones this screen sends itself
     * after deleting. It is registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData();
            Log.d("MinhTr", "onReceive deNhan sms ");
        }
    };

    /**
     * Empty input is ignored. A "nguon" equal to the Telegram package goes through TDLib, and only
     * "NGUON_SMS" sends real SMS. Any other value goes through sendViaAction, including a missing
     * field, which defaults to "".
     */
    public void sendSms() {
        final String content = inputField.getText().toString();
        if (content.isEmpty()) {
            return;
        }

        if (smsItem.getStringOrDefault("nguon", "").equals("org.telegram.messenger")) {
            // The input is cleared whatever object TDLib returns. The clear is posted to the UI
            // thread because the result handler is not called on it.
            TdlibClient.sendButtonMessage(ListSmsActivity.this, smsItem.getLong("id_telegram"), inputField.getText().toString(), new Client.ResultHandler() {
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
        } else if (!smsItem.getStringOrDefault("nguon", "").equals("NGUON_SMS")) // not sms
        {
            sendViaAction(content);

        } else {
            try {
                // "phone_number" holds a JSON array of numbers. Malformed JSON is only logged, so
                // the user sees nothing and the input keeps its text.
                JSONArray jsonArray = new JSONArray(smsItem.getString("phone_number"));
                if (jsonArray.length() == 0) { // neu khong co sdt nguoi nhan thi bo qua
                    showToast("Cần thêm số điện thoại cho khách hàng này!");
                } else if (jsonArray.length() == 1) {
                    sendSmsTo(jsonArray.getString(0), content);
                } else { // lua chon soá dien thoai de gui

                    // With two or more numbers the user picks one. Checking a radio button sends
                    // at once and closes the dialog, so there is no separate confirm step.
                    final Dialog dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.radiobutton_dialog);

                    RadioGroup group = dialog.findViewById(R.id.radio_group);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String phone = jsonArray.getString(i);
                        RadioButton radioButton = RadioButtonFactory.create(this);
                        // Ids follow the child count: 0 for the first button, 1 for the second,
                        // and so on, starting from whatever the layout group already holds.
                        radioButton.setId(group.getChildCount());
                        radioButton.setText(phone);
                        group.addView(radioButton);

                        radioButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    sendSmsTo(phone, content);
                                    dialog.dismiss();

                                }
                            }
                        });
                    }

                    dialog.show();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // region [ Selection ]

    int selectionMode = 0; // 0: none, 1: selecting 2: deleting

    /**
     * Any returning activity triggers a reload, including the processing screen started with
     * request code 1 from the row menu.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        reloadData();

    }

    /**
     * Checked rows are soft-deleted: "enable" becomes false, the row is written back, and its id
     * is dropped from the pending cache. The adapter is not touched here. The broadcast's
     * reloadData rebuilds it, which only works because selectionMode is reset to 0 first.
     */
    public void deleteSelected() {
        for (int i = 0; i < smsAdapter.getItemCount(); i++) {
            ValuesRecord itm = smsAdapter.getItem(i);
            if (itm.getBooleanOrDefault("checked", false) == true) {
                itm.putBoolean("enable", false);
                itm.remove("checked");
                itm.remove("show");
                PendingSmsCache.getInstance(ListSmsActivity.this).remove(itm.getStringOrDefault("id", ""));
                DbSupport.updateMessage(ListSmsActivity.this, itm);
            }
        }
        selectButton.setText("CHỌN");
        selectionMode = 0;
        sendBroadcast(new Intent("reload_sms"));
    }

    // endregion

    // region [ Handler ]

    public void loadTemplates() {
        try {
            // Each template is renamed by its position, so the third becomes "Mẫu 3". A parse
            // failure leaves the current list unchanged.
            ArrayList<ValuesRecord> templates = JsonListParser.parse(JsonAssetImporter.readAsset(this, "data.json"));
            int i = 0;
            for (ValuesRecord line : templates) {
                line.putString("name", "Mẫu " + (i + 1));
                i++;
            }
            smsAdapter.setItems(templates);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * While selectionMode is not 0 the reload is skipped, so setItems cannot replace rows that
     * hold checkbox state. Template mode bypasses that guard and never changes noDataView.
     */
    public void reloadData() {

        if (smsItem.getStringOrDefault("phone_number", "").isEmpty()) {
            loadTemplates();
        } else {
            if(selectionMode != 0) return;
            int oldCount = smsAdapter.getItemCount();
            // The detail screen runs this same query, type 3 for the shared current date.
            smsAdapter.setItems(DbSupport.getMessagesByUidTypeDate(smsItem.getString("id"), 3, MainActivity.currentDate));

            if (smsAdapter.getItemCount() == 0)
                noDataView.setVisibility(View.VISIBLE);
            else {
                noDataView.setVisibility(View.GONE);

                // The scroll runs only when the reload produced more rows than before. With the same count
                // or fewer it is not called.
                if (smsAdapter.getItemCount() > oldCount)
                    recyclerView.smoothScrollToPosition(smsAdapter.getItemCount() - 1);
            }
        }
    }

    public void showItemMenu(final View view, final int position) {
        String[] menu;

        // MenuItemClickListener switches on this order: 0 process, 1 delete, 2 copy, 3 restore.
        // Reordering the array changes which action each entry runs.
        menu = new String[]{
                "Xử lý tin nhắn này",
                "Xóa",
                "Sao chép tin nhắn",
                "Phục hồi lại tin gốc"
        };

        PopupMenu popup = new PopupMenu(this, view);
        for (int i = 0; i < menu.length; i++) {
            // Each item's id and order are both its index in the array.
            popup.getMenu().add(Menu.FIRST, i, i, menu[i]);
        }
        // One dialog builder per popup, handed to the listener for the delete and restore
        // confirmations.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        popup.setOnMenuItemClickListener(new MenuItemClickListener(this, position, dialog));

        popup.show();

    }

    /**
     * The sender is looked up by the record's "name". On success the text is stored as a type 2
     * record and appended to the list. The input is cleared after an exception too, but not when
     * no sender is found, because that branch returns first.
     */
    public void sendViaAction(String content) {
        String actionName = smsItem.getString("name");
        Log.d("ServiceNotification", "actionId: " + actionName);

        ActionSender actionSender = ChatRecords.lookup(actionName);
        if (actionSender == null) {
            showError();
            return;
        } else {
            try {
                actionSender.send(this, content);
                Log.d("ServiceNotification", "ok");
                ValuesRecord record = ChatRecords.saveSendRecord(content, smsItem, 2, this);
                smsAdapter.addItem(record);
                noDataView.setVisibility(View.GONE);
                recyclerView.smoothScrollToPosition(smsAdapter.getItemCount() - 1);
            } catch (Exception e) {
                Log.d("ServiceNotification", "Exception: " + e.getMessage());
                e.printStackTrace();
                showError();
            }
        }

        inputField.setText("");
    }

    /**
     * Without SMS permission nothing happens and the input keeps its text. Otherwise the input is
     * cleared and a row is added before the send result is known.
     */
    public void sendSmsTo(final String phone, final String content) {
        if (PermissionHelper.getInstance(ListSmsActivity.this).requestSmsPermissions() == false)
            return;

        showProgress(this, "Đang gửi tin nhắn..");
        inputField.setText("");

        long now = Calendar.getInstance().getTimeInMillis();
        ValuesRecord record = new ValuesRecord();
        record.putString("value", content);
        record.putString("phone_number", phone);
        record.putString("name", smsItem.getString("name"));
        record.putString("uid", smsItem.getString("id"));
        record.putInt("type", 2);
        record.putInt("id", 1);
        record.putBoolean("enable", true);
        record.putLong("time", now);
        record.putString("date", MainActivity.currentDate);
        record.putString("hour", SettingsUtils.formatTimeFromMillis(now));

        // This row exists only in the adapter here. The next reloadData rebuilds the list from the
        // database.
        smsAdapter.addItem(record);
        noDataView.setVisibility(View.GONE);
        recyclerView.smoothScrollToPosition(smsAdapter.getItemCount() - 1);

        // On failure the text goes back into the input so it can be resent, and the added row
        // stays in the list. On success SmsLoader.processSms is given the number.
        SmsHelper.sendSms(getApplicationContext(), phone, content, new SendCallback() {
            @Override
            public void onSuccess() {
                showToast("Đã gửi!");
                hideProgress();
                SmsLoader.processSms(getApplicationContext(), phone);
            }

            @Override
            public void onFailure() {
                showToast("Gửi tin nhắn không thành công. Vui lòng gửi lại!");
                inputField.setText(content);
                hideProgress();
            }
        });
    }


    //endregion

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_sms);

        smsAdapter = new SmsRowAdapter(this);
        noDataView = findViewById(R.id.viewNodata);
        sendButton = findViewById(R.id.btnSend);
        selectButton = findViewById(R.id.btnMenuRight);
        inputField = findViewById(R.id.edtSms);

        // region [ recycler view ]

        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(animator);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(smsAdapter);
        smsAdapter.setRowListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showItemMenu(view, position);
            }
        });

        // Any checked row moves to mode 2 (delete). None checked returns to mode 1, never to 0.
        smsAdapter.setSelectionListener(new OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(boolean selecting) {
                if (selecting) {
                    selectButton.setText("XÓA");
                    selectionMode = 2;
                } else {
                    selectButton.setText("CHỌN TẤT CẢ");
                    selectionMode = 1;
                }
            }
        });

        // endregion

        // region [ Events ]

        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                sendButton.setBackgroundResource(count > 0 ? R.drawable.bg_button_vang : R.drawable.bg_button_vang_nhat);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The button cycles through the modes: 0 shows checkboxes, 1 checks every row, 2 asks
        // before deleting. Choosing "Đóng" stays in mode 2.
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (selectionMode == 2) {

                    final AlertDialog.Builder dialog = new AlertDialog.Builder(ListSmsActivity.this);
                    dialog.setTitle("Xác nhận");
                    dialog.setMessage("Hành động của bạn sẽ ảnh hưởng đến dữ liệu và công nợ ngày hiện tại. Bạn có chắc chắn muốn xóa những tin nhắn này?");
                    dialog.setNegativeButton("Đồng ý", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int j) {
                            deleteSelected();
                        }
                    });

                    dialog.setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int j) {
                        }
                    });
                    dialog.show();

                } else if (selectionMode == 0) {
                    smsAdapter.showAllCheckboxes();
                    selectButton.setText("CHỌN TẤT CẢ");
                    selectionMode = 1;
                } else if (selectionMode == 1) {
                    smsAdapter.showAndCheckAll();
                    selectButton.setText("XÓA");
                    selectionMode = 2;
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSms();
            }
        });

        // A missing "data" extra leaves smsItem null, and the next line throws. This is read after
        // the listeners are set and before reloadData, which needs it.
        smsItem = getIntent().getParcelableExtra("data");
        setTitle(smsItem.getStringOrDefault("name", ""));
        getSupportActionBar().setSubtitle(SettingsUtils.joinJsonWithSeparator(smsItem.getStringOrDefault("phone_number", ""), ","));

        ReceiverUtils.registerReceiver(this, reloadReceiver, "reload_sms");
        // Task id 7 is registered for this record's id. onServerResponse reloads only for 7.
        SmsLoader.reload(this, smsItem.getStringOrDefault("id", ""), 7, requestCallback);

        // endregion
        reloadData();
    }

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
