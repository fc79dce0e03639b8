/*
 * Shows one stored message and, if it has been processed, its parsed bets checked against the
 * lottery results for MainActivity.currentDate, plus a summary that can be sent back to the
 * contact. onCreate fills in the original text and starts a request with tag 0. Both
 * onServerResponse and onError pass tag 0 on to showProcessedSms, so the details are drawn from
 * whatever results are stored even when the request fails. showProcessedSms loads those results
 * into loSet, loDauSet and PercentHelper's static fields before formatting. It then wires the
 * report button, which picks Telegram, another chat sender or SMS by the contact's "nguon" value.
 */
package welmelio.ads.sky.livewallpaper;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.startup.lotovip.R;

import action.ActionSender;

import app.api.ApiRequest;

import tabs.BaseActivity;

import app.sms.DbSupport;

import listener.SendCallback;

import app.model.ValuesRecord;

import app.task.RequestTask;

import app.lottery.ChatRecords;
import app.lottery.PercentHelper;
import app.lottery.SettingsUtils;
import app.lottery.SmsDetailFormatter;
import app.lottery.SmsFormatter;
import app.lottery.SmsHelper;
import app.lottery.TdlibClient;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;

public class ChiTietSmsActivity extends BaseActivity {
    View reportButton;
    ValuesRecord sms;
    /**
     * Result numbers used as lookup sets by formatDetail. Entries are only added, never cleared,
     * so a repeat call of showProcessedSms merges into them.
     */
    HashMap<String, Boolean> loSet = new HashMap<>(), loDauSet = new HashMap<>();
    TextView originalText, processedText, detailText;
    /**
     * Summary text built by showProcessedSms and appended to the message the report button sends.
     */
    String detail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chitietsms);
        setTitle("Chi tiết tin nhắn");
        reportButton = findViewById(R.id.btnBaoDaiLy);
        originalText = findViewById(R.id.edtTinGoc);
        processedText = findViewById(R.id.edtTinXuLy);
        detailText = findViewById(R.id.edtChiTiet);
        sms = getIntent().getParcelableExtra("data");
        originalText.setText(sms.getStringOrDefault("value", ""));
        loadLotteryResults();
    }


    public void loadLotteryResults() {
        showLoading();
        // Tag 0 is the value onServerResponse and onError check before drawing the details.
        ApiRequest task = new RequestTask(requestCallback, 0, this);
        task.addParam("date", MainActivity.currentDate);
        task.execute();
        Log.d("AppDebug", "loadKetQuaXoSo: ");
    }


    @Override
    public void onServerResponse(int tag, Object response, String responseText) {
        super.onServerResponse(tag, response, responseText);
        // Only tag 0 triggers the redraw; other tags are left to the base class.
        if (tag == 0) {
            showProcessedSms();
        }
    }

    @Override
    public void onError(int tag, String error) {
        super.onError(tag, error);
        if (tag == 0)
            showProcessedSms();
    }

    public void showProcessedSms() {
        // An unprocessed message shows only its original text. The loader is hidden, and the
        // report button gets no listener here.
        if (!sms.getBooleanOrDefault("processed", false)) {
            hideProgress();
            return;
        }
        ValuesRecord ketQuaXoSo = DbSupport.getKetQuaXoSoByDate(MainActivity.currentDate);
        try {
            // A missing or malformed "lo" value fails parsing and leaves loSet as it was, so
            // formatting still runs with fewer matches.
            JSONArray lo_array = new JSONArray(ketQuaXoSo.getStringOrDefault("lo", ""));
            for (int i = 0; i < lo_array.length(); i++) {
                loSet.put(lo_array.getString(i), true);
            }
        } catch (JSONException e) {
        }
        try {
            JSONArray lo_array = new JSONArray(ketQuaXoSo.getStringOrDefault("lodau", ""));
            for (int i = 0; i < lo_array.length(); i++) {
                loDauSet.put(lo_array.getString(i), true);
            }
        } catch (JSONException e) {
        }
        // These are static fields, so the values written here stay visible to any other code that
        // reads PercentHelper after this screen.
        PercentHelper.de = ketQuaXoSo.getStringOrDefault("de", "");
        PercentHelper.baCang = ketQuaXoSo.getStringOrDefault("bacang", "");
        PercentHelper.dauDb = ketQuaXoSo.getStringOrDefault("dauDb", "");
        PercentHelper.dauNhat = ketQuaXoSo.getStringOrDefault("daunhat", "");
        PercentHelper.ditNhat = ketQuaXoSo.getStringOrDefault("ditnhat", "");
        PercentHelper.cangGiua = ketQuaXoSo.getStringOrDefault("canggiua", "");
        // An incomplete result only raises a warning, and formatting goes on with the partial
        // data.
        if (!DbSupport.isKetQuaComplete(ketQuaXoSo))
            showToast("Dữ liệu đang cập nhật");
        ValuesRecord contact = DbSupport.getContactById(sms.getStringOrDefault("uid", ""));
        ArrayList<ValuesRecord> messages = SmsFormatter.processMessages(sms.getStringOrDefault("sms_processed", ""), contact, this);
        String processed = "";
        for (int i = 0; i < messages.size(); i++) {
            ValuesRecord item = messages.get(i);
            Log.d("processSms", "item" + item.toJson());
            // Each parsed item becomes one HTML fragment followed by ". ", so two items give "A.
            // B. ". A missing type reads as -1 and a missing xien as 0.
            processed += SmsDetailFormatter.formatDetail(item.getStringOrDefault("ketqua", ""), item.getDoubleOrDefault("tien", 0L), item.getIntegerOrDefault("type", -1), item.getIntegerOrDefault("xien", 0), loSet, loDauSet) + ". ";
        }
        detail = SmsDetailFormatter.formatSummary(this, sms);
        processedText.setText(Html.fromHtml(processed));
        detailText.setText(detail);
        hideProgress();
        // The button is enabled and its listener attached only after the details are drawn, so a
        // report always carries the current detail text.
        reportButton.setEnabled(true);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(ChiTietSmsActivity.this, "Đang gửi tin nhắn báo chi tiết cho đại lý...");
                // The sent text is the original message, a fixed header line and the summary, and
                // the same text goes out over whichever channel is chosen.
                final String message = sms.getStringOrDefault("value", "") + "\nChi tiet tin nhan nay: \n" + detail;
                // The reply goes back through the channel the contact came from
                if (contact.getStringOrDefault("nguon", "").equals("org.telegram.messenger")) {
                    TdlibClient.sendButtonMessage(ChiTietSmsActivity.this, contact.getLong("id_telegram"), message, new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            Log.d("AppDebug", "sendMessage: " + object);
                            // Posting through the view brings the toast and dismissal onto the
                            // main thread, 1000 ms after any result arrives. An error result is
                            // reported as a failure.
                            reportButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showToast(object instanceof TdApi.Error ? "Có lỗi vui lòng gửi lại" : "Thành công");
                                    hideProgress();
                                }
                            }, 1000);
                        }
                    });
                } else if (!contact.getStringOrDefault("nguon", "").equals("NGUON_SMS")) {
                    // For other sources, the contact's name is the key ChatRecords.lookup uses to
                    // find the sender. Any exception from the send, including one from a null
                    // sender, ends in the error toast.
                    String actionId = contact.getString("name");
                    Log.d("ServiceNotification", "actionId: " + actionId);
                    ActionSender actionSender = ChatRecords.lookup(actionId);
                    try {
                        actionSender.send(ChiTietSmsActivity.this, message);
                        Log.d("ServiceNotification", "ok");
                        ChatRecords.saveSendRecord(message, contact, 2, ChiTietSmsActivity.this);
                        showToast("Thành công");
                        hideProgress();
                    } catch (Exception e) {
                        Log.d("ServiceNotification", "Exception: " + e.getMessage());
                        e.printStackTrace();
                        showToast("Có lỗi vui lòng gửi lại");
                        hideProgress();
                    }
                } else
                    SmsHelper.sendSms(ChiTietSmsActivity.this, SettingsUtils.getFirstJsonItem(contact.getString("phone_number")), message, new SendCallback() {
                        @Override
                        public void onSuccess() {
                            showToast("Thành công");
                            hideProgress();
                        }

                        @Override
                        public void onFailure() {
                            showToast("Có lỗi vui lòng gửi lại");
                            hideProgress();
                        }
                    });
            }
        });
    }
}
