/*
 * Turns typed text into bet items, shows each item's result with per-group totals, and lets the
 * user save the message for a contact or forward scaled messages to a number. The process button
 * runs readInput, which builds a fresh smsRecord, then processInput, which parses without a
 * contact, renders through xuLyTinNhan and offers the save dialog. Saving parses again for the
 * chosen contact and stores a summary JSON in smsRecord. Forwarding reads that JSON, scales it by
 * the seek bar value and sends it as a batch. The "processed" flag gates both, and sentCount
 * numbers messages across resends.
 */
package welmelio.ads.sky.livewallpaper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.startup.lotovip.R;

import androidx.appcompat.app.AlertDialog;

import app.lottery.AnalyticsTracker;
import app.lottery.PercentHelper;
import app.lottery.SettingsUtils;
import app.lottery.SmsFormatter;
import app.lottery.SmsHelper;
import app.lottery.SmsLoader;
import app.model.ValuesRecord;
import app.sms.DbSupport;

import java.util.ArrayList;
import java.util.Calendar;

import app.callback.BulkSmsCallback;
import app.ui.RadioButtonFactory;

import app.json.JsonListParser;
import service.ServiceHelper;

import tabs.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;

public class CreateNewSmsActivity extends BaseActivity {
    /**
     * btChuyendi is the forward button; saveSms sets whether it is enabled, and xuLyTinNhan
     * disables it on any error.
     */
    View btXuLy, btChuyendi;
    EditText edtInput;
    /**
     * tinNhan holds the lowercased, normalized input that parsing uses; tinNhanGoc keeps the raw
     * text as typed, for crash reports.
     */
    String tinNhan = "";
    String tinNhanGoc = "";
    TextView tvHuongDan;
    LinearLayout layoutSmsXuLy;
    LayoutInflater inflater;
    /**
     * Record of the message being edited. readInput replaces it on each process click, so flags
     * and data from the previous run are dropped.
     */
    ValuesRecord smsRecord = new ValuesRecord();
    /**
     * Parsed items of the current message, set by processInput or saveSms and read by xuLyTinNhan;
     * the local string list in showSendDialog shadows this name.
     */
    ArrayList<ValuesRecord> smsList;
    /**
     * Number of send-progress callbacks so far. It offsets the "Tin n" numbers in the preview and
     * resend dialogs; after 3 callbacks, two failed texts show as Tin 4 and Tin 5 (3 + 0 + 1, 3 +
     * 1 + 1).
     */
    int sentCount = 0;

    /**
     * Reuses one inherited ProgressDialog, so repeated calls from send callbacks only change its
     * message instead of stacking dialogs; touches outside it don't close it.
     */
    @Override
    public void showProgress(String content) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(content);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * On empty input this shows a toast and returns with smsRecord untouched. processInput still
     * runs after it, and xuLyTinNhan then reports the empty message.
     */
    public void readInput() {
        // One timestamp serves as both the record id and its time, and is formatted for the hour
        // field.
        long id = Calendar.getInstance().getTimeInMillis();
        tinNhan = edtInput.getText().toString().toLowerCase();
        if (tinNhan.isEmpty()) {
            showToast("Tin nhắn không được để trống!");
            return;
        }
        tinNhan = edtInput.getText().toString().toLowerCase();
        tinNhan = XuLyActivity.normalizeSms(tinNhan);
        // A fresh record starts with blank contact fields and type 1; saveSms fills the contact
        // fields and may switch the type to 2.
        smsRecord = new ValuesRecord();
        smsRecord.putString("sms_processed", tinNhan);
        smsRecord.putString("value", tinNhan);
        smsRecord.putString("phone_number", "");
        smsRecord.putString("name", "");
        smsRecord.putString("uid", "");
        smsRecord.putInt("type", 1);
        smsRecord.putLong("id", id);
        smsRecord.putBoolean("enable", true);
        smsRecord.putLong("time", id);
        smsRecord.putString("date", MainActivity.currentDate);
        smsRecord.putString("hour", SettingsUtils.formatTimeFromMillis(id));
        // The normalized text goes back into the input with keywords highlighted.
        edtInput.setText(Html.fromHtml(SmsFormatter.highlightKeywords(tinNhan)));
    }

    /**
     * Builds the outgoing messages from the saved "data_processed", scaled by donVi (the dialog's
     * seek bar value). If parsing fails, no messages are built.
     */
    public void showSendDialog(int donVi, String sdt) {
        // Holds the outgoing message texts for this preview, separate from the field of the same
        // name.
        ArrayList<String> smsList = new ArrayList<>();
        ValuesRecord tongHaiCang = new ValuesRecord();
        ValuesRecord tongLo = new ValuesRecord();
        ArrayList<ValuesRecord> danhSachLo = new ArrayList<>();
        ValuesRecord tongLoDau = new ValuesRecord();
        ValuesRecord tongBaCang = new ValuesRecord();
        ValuesRecord tongXien = new ValuesRecord();
        ValuesRecord tongDauGiaiNhat = new ValuesRecord();
        ValuesRecord tongDauGiaiDacBiet = new ValuesRecord();
        ValuesRecord tongDuoiGiaiNhat = new ValuesRecord();
        ValuesRecord tongCangGiua = new ValuesRecord();
        ArrayList<ValuesRecord> ketQua = new ArrayList<>();
        try {
            ketQua = JsonListParser.parse(smsRecord.getString("data_processed"));
            Log.d("createSmsChuyenDi", "ketQuaXuLy: " + smsRecord.getString("data_processed"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // data_processed holds one entry per type, so each slot is assigned once. Types 0 and 11
        // share the "Lo" slot, so their bets are pooled before the amounts are summed.
        for (int i = 0; i < ketQua.size(); i++) {
            ValuesRecord values = ketQua.get(i);
            ArrayList<ValuesRecord> mangDanhSach = new ArrayList<>();
            try {
                // A malformed "ketQua" leaves this item's list empty, so the item contributes no
                // bets.
                mangDanhSach = JsonListParser.parse(values.getStringOrDefault("ketQua", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A type with no case here is ignored and adds nothing to the outgoing text.
            switch (values.getIntegerOrDefault("type", -1)) {
                case 1:
                    tongXien = SmsHelper.calculateAmountByRate(mangDanhSach, donVi);
                    break;
                case 0:
                case 11:
                    danhSachLo.addAll(mangDanhSach);
                    // The total is recomputed over the whole growing list each time, so the final
                    // tongLo covers every type 0 and 11 entry, whichever arrives last.
                    tongLo = SmsHelper.calculateAmountByRate(danhSachLo, donVi);
                    break;
                case 2:
                    tongHaiCang = SmsHelper.calculateAmountByRate(mangDanhSach, donVi);
                    break;
                case 10:
                    tongLoDau = SmsHelper.calculateAmountByRate(mangDanhSach, donVi);
                    break;
                case 3:
                    tongBaCang = SmsHelper.calculateAmountByRate(mangDanhSach, donVi);
                    break;
                case 8:
                    tongDauGiaiNhat = SmsHelper.calculateAmountByRate(mangDanhSach, donVi);
                    break;
                case 9:
                    tongDauGiaiDacBiet = SmsHelper.calculateAmountByRate(mangDanhSach, donVi);
                    break;
                case 4:
                    tongDuoiGiaiNhat = SmsHelper.calculateAmountByRate(mangDanhSach, donVi);
                    break;
                case 5:
                    tongCangGiua = SmsHelper.calculateAmountByRate(mangDanhSach, donVi);
                    break;
            }
        }
        String smsCangDe = SmsHelper.buildDetailText(tongHaiCang, "n");
        String smsLo = SmsHelper.buildDetailText(tongLo, "d");
        String smsLoDau = SmsHelper.buildDetailText(tongLoDau, "d");
        // One xien total yields three texts, built with 2, 3 and 4 as the second argument; any
        // empty result drops its section below.
        String smsCanXien2 = SmsHelper.buildSummaryText(tongXien, 2, this);
        String smsCanXien3 = SmsHelper.buildSummaryText(tongXien, 3, this);
        String smsCanXien4 = SmsHelper.buildSummaryText(tongXien, 4, this);
        String smsCangBa = SmsHelper.buildDetailText(tongBaCang, "n");
        String smsDauGiaiDacBiet = SmsHelper.buildDetailText(tongDauGiaiDacBiet, "n");
        String smsDauGiaiNhat = SmsHelper.buildDetailText(tongDauGiaiNhat, "n");
        String smsDuoiGiaiNhat = SmsHelper.buildDetailText(tongDuoiGiaiNhat, "n");
        String smsCangGiua = SmsHelper.buildDetailText(tongCangGiua, "n");

        // Sections are appended in a fixed order, each behind its own prefix. splitIntoChunks gets
        // the list and the running text and returns the text to carry on, so the next section
        // continues from what it left.
        String sms = "";
        if (!smsLo.isEmpty()) {
            sms = sms + "Lo " + smsLo;
            sms = SmsHelper.splitIntoChunks(smsList, sms, "Lo ", this);
        }
        if (!smsLoDau.isEmpty()) {
            sms = sms + "Loa " + smsLoDau;
            sms = SmsHelper.splitIntoChunks(smsList, sms, "Loa ", this);
        }
        if (!smsCanXien2.isEmpty()) {
            sms = sms + "Xien2 " + smsCanXien2;
            sms = SmsHelper.splitIntoChunks(smsList, sms, "Xien2 ", this);
        }
        if (!smsCanXien3.isEmpty()) {
            sms = sms + "Xien3 " + smsCanXien3;
            sms = SmsHelper.splitIntoChunks(smsList, sms, "Xien3 ", this);
        }
        if (!smsCanXien4.isEmpty()) {
            sms = sms + "Xien4 " + smsCanXien4;
            sms = SmsHelper.splitIntoChunks(smsList, sms, "Xien4 ", this);
        }
        if (!smsCangDe.isEmpty()) {
            sms = sms + "De " + smsCangDe;
            sms = SmsHelper.splitIntoChunks(smsList, sms, "De ", this);
        }
        if (!smsDauGiaiDacBiet.isEmpty()) {
            sms = sms + "Dau db " + smsDauGiaiDacBiet;
            sms = SmsHelper.splitIntoChunks(smsList, sms, "Dau db ", this);
        }
        if (!smsDauGiaiNhat.isEmpty()) {
            sms = sms + "Dau G1 " + smsDauGiaiNhat;
            sms = SmsHelper.splitIntoChunks(smsList, sms, "Dau G1 ", this);
        }
        if (!smsDuoiGiaiNhat.isEmpty()) {
            sms = sms + "Duoi G1 " + smsDuoiGiaiNhat;
            sms = SmsHelper.splitIntoChunks(smsList, sms, "Duoi G1 ", this);
        }
        if (!smsCangBa.isEmpty()) {
            sms = sms + "Ba cang " + smsCangBa;
            sms = SmsHelper.splitIntoChunks(smsList, sms, "Ba cang ", this);
        }
        if (!smsCangGiua.isEmpty()) {
            sms = sms + "Cang giua " + smsCangGiua;
            sms = SmsHelper.splitIntoChunks(smsList, sms, "Cang giua ", this);
        }
        // The text left after the last section becomes the final message. If every section was
        // empty, the list stays empty and the dialog lists no messages.
        if (!sms.isEmpty()) {
            smsList.add(sms);
        }
        String tinNhanDay = "";
        // Preview numbers continue from sentCount; with sentCount 0 and two texts, the lines read
        // Tin 1 and Tin 2.
        for (int i = 0; i < smsList.size(); i++) {
            tinNhanDay = tinNhanDay + "Tin " + (sentCount + i + 1) + ": " + smsList.get(i) + "\n\n";
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Tin nhắn sẽ chuyển");
        dialog.setMessage(tinNhanDay);
        // Send starts the batch with exactly the previewed texts; the close button only dismisses
        // the dialog.
        dialog.setPositiveButton("Gửi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendSms(smsList, sdt);
                dialogInterface.dismiss();
            }
        });
        dialog.setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) { }
        });
        dialog.show();
    }

    /**
     * Re-parses the current text for the chosen contact and re-renders the rows, which also sets
     * or clears "processed". The summary JSON written to "data_processed" is what showSendDialog
     * later reads. The contact's id and name and the given phone fill the record's blank fields. A
     * contact whose "typeSms" is 2 turns the record into type 2; any other value keeps type 1.
     */
    public void saveSms(ValuesRecord contact, String sdt) {
        smsList = SmsFormatter.processMessages(tinNhan, contact, this);
        xuLyTinNhan();
        smsRecord.putString("data_processed", SmsFormatter.buildSummaryJson(smsList));
        smsRecord.putString("uid", contact.getStringOrDefault("id", ""));
        smsRecord.putString("name", contact.getStringOrDefault("name", ""));
        smsRecord.putString("phone_number", sdt);
        if (contact.getInteger("typeSms").intValue() == 2) {
            smsRecord.putInt("type", 2);
        }
        // Forwarding stays disabled until a save has filled the contact fields, and stays so when
        // the contact's run has errors.
        btChuyendi.setEnabled(smsRecord.getBooleanOrDefault("processed", false));
    }

    /**
     * Progress is shown before the batch is started, so an answer given at once still closes it.
     * Per-item callbacks then replace the text in the same dialog.
     */
    public void sendSms(ArrayList<String> smsList, String sdt) {
        showProgress("Đang gửi tin nhắn đi...");
        SmsHelper.sendSmsBatch(this, sdt, smsList, new BulkSmsCallback() {
            @Override
            public void onAllSent() {
                // On full success the progress is closed, SmsLoader processes the messages for
                // that number, and the activity finishes.
                showToast("Gửi tin nhắn thành công!");
                hideProgress();
                SmsLoader.processSms(getApplicationContext(), sdt);
                finish();
            }

            @Override
            public void onSendError(String message) {
                // An error replaces the progress text without closing the dialog.
                showProgress(message);
            }

            @Override
            public void onFailedMessages(ArrayList<String> failedMessages) {
                // Only the failed texts are offered again, numbered after those already counted in
                // sentCount.
                hideProgress();
                showResendDialog(failedMessages, sdt);
            }

            @Override
            public void onSendProgress(String message) {
                showProgress(message);
                Log.d("DevUser", "onSendItemSuccess: " + sentCount);
                // Each progress callback counts one more message, which shifts the numbering in
                // any later resend dialog.
                sentCount++;
            }
        });
    }

    /**
     * Shows one radio button per phone number of each contact from getNonSmsContacts, where
     * "phone_number" is a JSON array string. The send button stays inactive until a button is
     * checked; CheckedSendListener then arms it with that number and the seek bar.
     */
    public void showRecipientDialog() {
        ArrayList<ValuesRecord> people = DbSupport.getNonSmsContacts();
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chuyen_di_dialog);
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        TextView title = dialog.findViewById(R.id.title);
        SeekBar seekBar = dialog.findViewById(R.id.seeBar);
        TextView tvPercent = dialog.findViewById(R.id.tvPercent);
        // The seek bar value labels the percent text here. At send time it becomes the scaling
        // unit passed to showSendDialog.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PercentHelper.updatePercentText(progress, tvPercent, seekBar);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        View btSend = dialog.findViewById(R.id.btnSend);
        title.setText("Lựa chọn người nhận tin nhắn này");
        for (int i = 0; i < people.size(); i++) {
            ValuesRecord values = people.get(i);
            try {
                // If a contact's numbers don't parse, the catch skips that contact, and buttons
                // already added for earlier contacts stay.
                JSONArray jsPhoneNumber = new JSONArray(values.getStringOrDefault("phone_number", ""));
                for (int j = 0; j < jsPhoneNumber.length(); j++) {
                    String phone = jsPhoneNumber.getString(j);
                    String msg = values.getStringOrDefault("name", "") + ": " + phone;
                    RadioButton radioButton = RadioButtonFactory.create(this);
                    // Ids follow the order of adding (0, 1, 2 and so on), so each button in the
                    // group has a distinct id.
                    radioButton.setId(radioGroup.getChildCount());
                    radioButton.setText(msg);
                    // Dimming and clearing the send button for each added row keeps it inactive
                    // until a check arms it.
                    btSend.setBackgroundResource(R.drawable.bg_button_vang_nhat);
                    btSend.setOnClickListener(null);
                    radioButton.setOnCheckedChangeListener(new CheckedSendListener(this, btSend, seekBar, phone, dialog));
                    radioGroup.addView(radioButton);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // With no numbers at all, the dialog is not shown and a toast says there is no recipient.
        if (radioGroup.getChildCount() == 0) {
            showToast("Không có người nhận!");
        } else {
            dialog.show();
        }
    }

    /**
     * Lists the failed texts numbered after sentCount. It can't be cancelled, so it closes only
     * through its resend button, which starts a new batch with just those texts.
     */
    public void showResendDialog(ArrayList<String> sms, String phone) {
        Log.d("DevUser", "showDialogGuiLaiSms: " + sentCount);
        String tinNhanDay = "";
        for (int i = 0; i < sms.size(); i++) {
            tinNhanDay = tinNhanDay + "Tin " + (sentCount + i + 1) + ": " + sms.get(i) + "\n\n";
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Có lỗi.Gửi lại tin nhắn");
        dialog.setCancelable(false);
        dialog.setMessage(tinNhanDay);
        dialog.setPositiveButton("Gửi lại", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendSms(sms, phone);
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs only after a run without errors. Each contact's numbers become radio buttons, and
     * checking one arms the save button through CheckedSaveListener with that contact and number.
     */
    public void showSaveDialog() {
        if (!smsRecord.getBooleanOrDefault("processed", false)) {
            return;
        }
        ArrayList<ValuesRecord> people = DbSupport.getContacts();
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chuyen_cho_nguoikhac_dialog);
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);
        TextView title = dialog.findViewById(R.id.title);
        TextView btSend = dialog.findViewById(R.id.btnSend);
        btSend.setText("LƯU");
        title.setText("Bạn muốn lưu tin nhắn ảo này cho ai?\n- Lưu cho khách được hiểu là tin đến\n- Lưu cho chủ được hiểu là tin đi.");
        for (int i = 0; i < people.size(); i++) {
            ValuesRecord values = people.get(i);
            try {
                JSONArray jsPhoneNumber = new JSONArray(values.getStringOrDefault("phone_number", ""));
                String nguon = values.getStringOrDefault("nguon", "");
                // Contacts not from "NGUON_SMS" get an extra empty number, so they can also be
                // picked without a phone, and that row shows only the name. A contact with one
                // number thus gives two rows: name with number, and name alone.
                if (!nguon.equals("NGUON_SMS")) {
                    jsPhoneNumber.put("");
                }
                for (int j = 0; j < jsPhoneNumber.length(); j++) {
                    String phone = jsPhoneNumber.getString(j);
                    String msg = values.getStringOrDefault("name", "");
                    if (!phone.isEmpty()) {
                        msg = msg + ": " + phone;
                    }
                    RadioButton radioButton = RadioButtonFactory.create(this);
                    radioButton.setId(radioGroup.getChildCount());
                    radioButton.setText(msg);
                    btSend.setBackgroundResource(R.drawable.bg_button_vang_nhat);
                    btSend.setOnClickListener(null);
                    radioButton.setOnCheckedChangeListener(new CheckedSaveListener(this, btSend, values, phone, dialog));
                    radioGroup.addView(radioButton);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        if (radioGroup.getChildCount() == 0) {
            showToast("Không có người nhận!");
        } else {
            dialog.show();
        }
    }

    /**
     * Shows the collected, numbered error text; its only button closes the dialog.
     */
    public void showSyntaxError(String errorSyntax) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(errorSyntax);
        dialog.setTitle("Tin nhắn sai cú pháp");
        String positiveText = "Đóng";
        dialog.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Rebuilds the result view from smsList: one expandable row per item, then a totals row, then
     * the input replaced by the joined display text. Errors are gathered along the way; if any
     * exist they are shown and the rows cleared, otherwise "processed" is set.
     */
    public void xuLyTinNhan() {
        layoutSmsXuLy.removeAllViews();
        double tongTienDe = 0;
        double tongTienLo = 0, tongTienXien = 0, tongTienBaCang = 0, tongTienDauGiaiNhat = 0, tongTienDuoiGiaiNhat = 0, tongTienDacBiet = 0, tongTienLoDauGiua = 0, tongTienCangGiua = 0;
        String tinNhanHienThi = "", errorSyntax = "";
        // dem numbers distinct errors from 1. Each cap counter counts pairs for one group, and
        // each tongTien counter sums that group's money.
        int dem = 1, capDe = 0, capLo = 0, capXien = 0, capBaCang = 0, capDauGiaiNhat = 0, capDuoiGiaiNhat = 0, capDacBiet = 0, capLoDauGiua = 0, capCangGiua = 0;
        for (int i = 0; i < smsList.size(); i++) {
            View view = inflater.inflate(R.layout.item_sms_xuly, null, false);
            ValuesRecord values = smsList.get(i);
            String hienThiValueProcess;
            if (values.getBooleanOrDefault("is_error", false)) {
                hienThiValueProcess = values.getStringOrDefault("value_error", "");
                // An error text already contained in the collected string is not added again. Two
                // items both failing with text E give "1. E" once, and dem ends at 2.
                if (!errorSyntax.contains(values.getStringOrDefault("error_sms", ""))) {
                    errorSyntax = errorSyntax + dem++ + ". " + values.getStringOrDefault("error_sms", "");
                }
                tinNhanHienThi = tinNhanHienThi + hienThiValueProcess + " ";
            } else {
                // A valid row shows its value followed by its processed detail, while the input
                // text later gets only the value.
                hienThiValueProcess = values.getStringOrDefault("value", "") + values.getStringOrDefault("value_process", "");
                tinNhanHienThi = tinNhanHienThi + values.getStringOrDefault("value", "") + " ";
                // Types 1, 6 and 7 pool into the xien totals, and 0 and 11 into the lo totals. Any
                // other type still gets a row but adds to no total.
                switch (values.getIntegerOrDefault("type", -1)) {
                    case 1:
                    case 6:
                    case 7:
                        capXien += values.getIntegerOrDefault("total_cap", 0);
                        tongTienXien += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 0:
                    case 11:
                        capLo += values.getIntegerOrDefault("total_cap", 0);
                        tongTienLo += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 2:
                        capDe += values.getIntegerOrDefault("total_cap", 0);
                        tongTienDe += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 10:
                        capLoDauGiua += values.getIntegerOrDefault("total_cap", 0);
                        tongTienLoDauGiua += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 3:
                        capBaCang += values.getIntegerOrDefault("total_cap", 0);
                        tongTienBaCang += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 8:
                        capDauGiaiNhat += values.getIntegerOrDefault("total_cap", 0);
                        tongTienDauGiaiNhat += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 4:
                        capDuoiGiaiNhat += values.getIntegerOrDefault("total_cap", 0);
                        tongTienDuoiGiaiNhat += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 9:
                        capDacBiet += values.getIntegerOrDefault("total_cap", 0);
                        tongTienDacBiet += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 5:
                        capCangGiua += values.getIntegerOrDefault("total_cap", 0);
                        tongTienCangGiua += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    default:
                        break;
                }
            }
            TextView tvSms = view.findViewById(R.id.tvSms);
            LinearLayout ketqua = view.findViewById(R.id.layoutKetQua);
            tvSms.setText(Html.fromHtml(SmsFormatter.highlightKeywords(hienThiValueProcess)));
            // The result panel is filled from the item's "ketqua", "tien", "type" and "xien";
            // tapping the row toggles the panel between visible and gone.
            SmsFormatter.addResultView(values.getStringOrDefault("ketqua", ""), values.getDoubleOrDefault("tien", 0L), values.getIntegerOrDefault("type", -1), values.getIntegerOrDefault("xien", 0), ketqua, inflater, this);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ketqua.getVisibility() == View.VISIBLE) {
                        ketqua.setVisibility(View.GONE);
                    } else {
                        ketqua.setVisibility(View.VISIBLE);
                    }
                }
            });
            layoutSmsXuLy.addView(view);
        }
        // Only groups with at least one pair get a line. Lô groups are labelled in points, the
        // rest in thousands.
        String chiTietTong = "Toàn bộ: ";
        if (capDe > 0) {
            chiTietTong = chiTietTong + "\n- Đề " + capDe + " cặp: " + SettingsUtils.formatNumberWithSuffix(tongTienDe, " Nghìn") + ".";
        }
        if (capLo > 0) {
            chiTietTong = chiTietTong + "\n- Lô " + capLo + " cặp: " + SettingsUtils.formatNumberWithSuffix(tongTienLo, " Điểm") + ".";
        }
        if (capXien > 0) {
            chiTietTong = chiTietTong + "\n- Xiên " + capXien + " cặp: " + SettingsUtils.formatNumberWithSuffix(tongTienXien, " Nghìn") + ". ";
        }
        if (capBaCang > 0) {
            chiTietTong = chiTietTong + "\n- Ba càng " + capBaCang + " cặp: " + SettingsUtils.formatNumberWithSuffix(tongTienBaCang, " Nghìn") + ". ";
        }
        if (capDacBiet > 0) {
            chiTietTong = chiTietTong + "\n- Đầu ĐB " + capDacBiet + " cặp: " + SettingsUtils.formatNumberWithSuffix(tongTienDacBiet, " Nghìn") + ". ";
        }
        if (capLoDauGiua > 0) {
            chiTietTong = chiTietTong + "\n- Lô đầu " + capLoDauGiua + " cặp: " + SettingsUtils.formatNumberWithSuffix(tongTienLoDauGiua, " Điểm") + ". ";
        }
        if (capDauGiaiNhat > 0) {
            chiTietTong = chiTietTong + "\n- Đầu G1 " + capDauGiaiNhat + " cặp: " + SettingsUtils.formatNumberWithSuffix(tongTienDauGiaiNhat, " Nghìn") + ". ";
        }
        if (capDuoiGiaiNhat > 0) {
            chiTietTong = chiTietTong + "\n- Đuôi G1 " + capDuoiGiaiNhat + " cặp: " + SettingsUtils.formatNumberWithSuffix(tongTienDuoiGiaiNhat, " Nghìn") + ". ";
        }
        if (capCangGiua > 0) {
            chiTietTong = chiTietTong + "\n- Càng giữa " + capCangGiua + " cặp: " + SettingsUtils.formatNumberWithSuffix(tongTienCangGiua, " Nghìn") + ". ";
        }
        View view = inflater.inflate(R.layout.item_sms_ketqua, null, false);
        TextView tongSms = view.findViewById(R.id.tvSms);
        tongSms.setText(chiTietTong);
        layoutSmsXuLy.addView(view);
        // The input now shows each item's value or error text, joined by spaces and highlighted.
        edtInput.setText(Html.fromHtml(SmsFormatter.highlightKeywords(tinNhanHienThi)));
        // An empty input replaces any other error text with the empty-message error.
        if (tinNhan.isEmpty()) {
            errorSyntax = "Tin nhắn rỗng";
        }
        // Any error clears every row, disables forwarding and clears "processed", so no save
        // prompt follows, even for a record an earlier run had processed.
        if (!errorSyntax.isEmpty()) {
            smsRecord.putBoolean("processed", false);
            layoutSmsXuLy.removeAllViews();
            showSyntaxError(errorSyntax);
            btChuyendi.setEnabled(false);
            tvHuongDan.setText(R.string.sms_xuly);
        } else {
            tvHuongDan.setText(Html.fromHtml("<b><font color='#000000'>Kết quả xử lý: </font></b>"));
            smsRecord.putBoolean("processed", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createsms);
        setTitle("Soạn thảo tin nhắn");
        btXuLy = findViewById(R.id.btnProcess);
        btChuyendi = findViewById(R.id.btnChuyendi);
        edtInput = findViewById(R.id.edtInput);
        tvHuongDan = findViewById(R.id.tvHuongDan);
        layoutSmsXuLy = findViewById(R.id.layoutSmsXuLy);
        // The raw text is kept first so a crash report can include it. readInput must run before
        // processInput, since it sets tinNhan and the fresh record that parsing and rendering use.
        btXuLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tinNhanGoc = edtInput.getText().toString();
                try {
                    readInput();
                    processInput();
                    ServiceHelper.start(CreateNewSmsActivity.this);
                } catch (Exception ex) {
                    AnalyticsTracker.getInstance(CreateNewSmsActivity.this).trackCrash("CreateNewSmsActivity-XuLyTinNhan", tinNhanGoc + " -> " + ex.getMessage());
                }
            }
        });
        btChuyendi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRecipientDialog();
            }
        });
        // The inflater is set here, before any click can reach xuLyTinNhan, which inflates rows
        // with it.
        inflater = LayoutInflater.from(this);
        // tinNhan is still empty at this point, so the input starts blank.
        edtInput.setText(tinNhan);
        tinNhanGoc = tinNhan;
    }

    /**
     * Parses without a contact for preview; the save dialog opens only if this run left
     * "processed" set.
     */
    public void processInput() {
        smsList = SmsFormatter.processMessages(tinNhan, null, this);
        xuLyTinNhan();
        showSaveDialog();
    }
}
