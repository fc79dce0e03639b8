/*
 * Edits, parses and forwards one bet message held in the ValuesRecord passed as the "data" intent
 * extra. The process button runs processInput to normalize the text, then renderResults to parse
 * it with SmsFormatter, show one row per parsed item plus totals and, when there are no errors,
 * save the result into data and the database. After a successful parse the right menu button opens
 * showRecipientDialog, and a checked recipient leads through RecipientCheckListener and
 * ProcessClickListener to showSendDialog. showSendDialog rebuilds the outgoing texts from the
 * stored "data_processed" JSON, and sendMessages delivers them.
 */
package welmelio.ads.sky.livewallpaper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;

import tabs.BaseActivity;
import app.sms.DbSupport;
import app.lottery.AnalyticsTracker;
import app.lottery.ChatRecords;
import app.lottery.PendingSmsCache;
import app.lottery.PercentHelper;
import app.lottery.SettingsUtils;
import app.lottery.SmsFormatter;
import app.lottery.SmsHelper;
import app.lottery.SmsLoader;
import app.lottery.TdlibClient;
import app.model.ValuesRecord;
import action.ActionSender;
import app.json.JsonListParser;
import service.ServiceHelper;
import app.callback.BulkSmsCallback;
import app.ui.RadioButtonFactory;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;
import org.json.JSONArray;
import org.json.JSONException;

public class XuLyActivity extends BaseActivity {

    EditText edtInput;
    TextView tvHuongDan;
    View btnProcess, btnMenuRight, btnPhucHoi;
    LinearLayout layoutSmsXuLy;
    ValuesRecord data;
    /**
     * Working text that renderResults parses: it starts as data's "value", is replaced by
     * processInput's normalized text, or by "sms_processed" when a processed message is reopened.
     */
    String contentSmsUnicode = "";
    /**
     * Holds the raw editor text as of the last process click, and is used only in that click's
     * crash report.
     */
    String smsGoc = "";
    /**
     * Also offsets the "Tin N" numbering in showSendDialog and showRetryDialog: with daGui = 2,
     * the next list starts at Tin 3.
     */
    int daGui = 0; //k khac 0 la da gui
    LayoutInflater layoutInflater;
    /**
     * Starts from data's "processed" flag; once it is true, renderResults skips
     * processIncomingSms, so that step runs at most once per screen.
     */
    boolean daDangTin;
    /**
     * Cleared in onCreate for messages tagged "(tin quá giờ)" or already holding "sms_processed";
     * while false, renderResults never calls processIncomingSms.
     */
    boolean duocTuGuiTin = true;

    /**
     * Normalizes the bet text through SmsFormatter and escapes it with Html.escapeHtml, so
     * non-ASCII characters become numeric entities. It then joins "x" or "=" to a following digit
     * from 1 to 9 and rewrites or strips specific entities. Example: "x 5" becomes "x5" and "= 3"
     * becomes "=3", but "x 0" stays apart because the loop stops at 9.
     */
    public static String normalizeSms(String smsGoc) {
        smsGoc = Html.escapeHtml(SmsFormatter.normalizeBetText(smsGoc));
        for (int i = 1; i < 10; i++) {
            smsGoc = smsGoc.replaceAll("x\\s+" + i, "x" + i).replaceAll("=\\s+" + i, "=" + i);
        }
        Log.d("processString", "smsGoc: " + smsGoc);
        // Order matters: "o&#777;" and "o&#803;" must be replaced before the bare "&#777;" and
        // "&#803;" removals, or the letter-specific forms would never match.
        smsGoc = smsGoc.replaceAll("&nbsp;", " ").replaceAll("o&#777;", "ỏ").replaceAll("&#777;", "").
                replaceAll("o&#803;", "oj").replaceAll("e&#803;", "e").replaceAll("&#803;", "").replaceAll("&#65279;", "").
                replaceAll("&#8237;", "").replaceAll("&#160;", " ").replaceAll("&#10;", " ").replaceAll("&#768;", "")
                .replaceAll("&#8363;", "d").replaceAll("&#215;", "x").replaceAll("bo&#803;", "boj").replaceAll("le&#777;", "le").replaceAll("&#257;", "a");
        Log.d("processString", "smsGoc: " + smsGoc);
        return smsGoc;
    }

    /**
     * Reuses one ProgressDialog, so the repeated calls from the SMS callbacks only change its
     * message instead of stacking dialogs; touching outside does not close it.
     */
    @Override
    public void showProgress(String content) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(content);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Lowercases before normalizeSms, so the "(tin qua gio)" tag is matched in lowercase. The
     * result is kept both in contentSmsUnicode and in data under "sms_processed".
     */
    public void processInput() {
        // Reads the editor rather than data's "value", so manual edits are what get processed.
        String smsGoc = edtInput.getText().toString().toLowerCase();
        smsGoc = normalizeSms(smsGoc);
        contentSmsUnicode = smsGoc;
        // The tag is stripped after normalization, so it is missing both from what is stored and
        // from what the editor shows next.
        contentSmsUnicode = contentSmsUnicode.replace("(tin qua gio)", "");
        data.putString("sms_processed", contentSmsUnicode);
        // Refills the editor with SmsFormatter's highlighted markup rendered through
        // Html.fromHtml.
        edtInput.setText(Html.fromHtml(SmsFormatter.highlightKeywords(contentSmsUnicode)));
    }

    /**
     * Rebuilds the outgoing texts from the "data_processed" JSON that renderResults stored, rating
     * amounts by donVi, the picker's seek bar value, then previews them with send, copy and close
     * buttons. Each parsed item's "ketQua" list is rated by its type. For most types a later item
     * of the same type replaces the earlier totals, while types 0 and 11 pool their items first.
     */
    public void showSendDialog(int donVi, String phone, ValuesRecord contactItem) {
        ArrayList<String> sendList = new ArrayList<>();
        ValuesRecord dauDe = new ValuesRecord();
        ValuesRecord dauLo = new ValuesRecord();
        ArrayList<ValuesRecord> dsLo = new ArrayList<>();
        ValuesRecord dauLoa = new ValuesRecord();
        ValuesRecord dauBaCang = new ValuesRecord();
        ValuesRecord dauXien = new ValuesRecord();
        ValuesRecord dauDBDauLo = new ValuesRecord();
        ValuesRecord dauG1 = new ValuesRecord();
        ValuesRecord duoiG1 = new ValuesRecord();
        ValuesRecord dauCangGiua = new ValuesRecord();
        ArrayList<ValuesRecord> ketQuaXuLy = new ArrayList<>();
        // A JSON error leaves the list empty, so the preview has no messages instead of the method
        // failing.
        try {
            ketQuaXuLy = JsonListParser.parse(data.getString("data_processed"));
            Log.d("createSmsChuyenDi", "ketQuaXuLy: " + data.getString("data_processed"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < ketQuaXuLy.size(); i++) {
            ValuesRecord values = ketQuaXuLy.get(i);
            ArrayList<ValuesRecord> ketQua = new ArrayList<>();
            try {
                // An item whose "ketQua" fails to parse contributes an empty list to its type.
                ketQua = JsonListParser.parse(values.getStringOrDefault("ketQua", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Items without "type" get -1 and fall through the switch unused, as does any type
            // with no case here, such as 6 or 7.
            int type = values.getIntegerOrDefault("type", -1);
            switch (type) {
                case 0:
                case 11:
                    // Types 0 and 11 are both Lô: their bets are pooled, so neither replaces the
                    // other.
                    dsLo.addAll(ketQua);
                    // Recomputed from the whole pooled list each time, so after two Lô items dauLo
                    // reflects both.
                    dauLo = SmsHelper.calculateAmountByRate(dsLo, donVi);
                    break;
                case 1:
                    dauXien = SmsHelper.calculateAmountByRate(ketQua, donVi);
                    break;
                case 3:
                    dauBaCang = SmsHelper.calculateAmountByRate(ketQua, donVi);
                    break;
                case 2:
                    // Type 2 alone uses calculateAmountWithRate, which also takes the sender's
                    // contact, looked up by data's "uid".
                    dauDe = SmsHelper.calculateAmountWithRate(ketQua, donVi, DbSupport.getContactById(data.getStringOrDefault("uid", "")));
                    break;
                case 10:
                    dauLoa = SmsHelper.calculateAmountByRate(ketQua, donVi);
                    break;
                case 9:
                    dauDBDauLo = SmsHelper.calculateAmountByRate(ketQua, donVi);
                    break;
                case 8:
                    dauG1 = SmsHelper.calculateAmountByRate(ketQua, donVi);
                    break;
                case 4:
                    duoiG1 = SmsHelper.calculateAmountByRate(ketQua, donVi);
                    break;
                case 5:
                    dauCangGiua = SmsHelper.calculateAmountByRate(ketQua, donVi);
                    break;
            }
        }

        // All three Xien strings come from the same type 1 totals, with 2, 3 or 4 passed to
        // buildSummaryText; the other sections use the "n" or "d" suffix fixed here.
        String de = SmsHelper.buildDetailText(dauDe, "n");
        String lo = SmsHelper.buildDetailText(dauLo, "d");
        String loa = SmsHelper.buildDetailText(dauLoa, "d");
        String baCang = SmsHelper.buildDetailText(dauBaCang, "n");
        String xien2 = SmsHelper.buildSummaryText(dauXien, 2, this);
        String xien3 = SmsHelper.buildSummaryText(dauXien, 3, this);
        String xien4 = SmsHelper.buildSummaryText(dauXien, 4, this);
        String dauDBDauLoStr = SmsHelper.buildDetailText(dauDBDauLo, "n");
        String dauG1Str = SmsHelper.buildDetailText(dauG1, "n");
        String duoiG1Str = SmsHelper.buildDetailText(duoiG1, "n");
        String dauCangGiuaStr = SmsHelper.buildDetailText(dauCangGiua, "n");
        // Sections are appended in a fixed order: Lo, Loa, Xien2, Xien3, Xien4, De, Dau db, Dau
        // G1, Duoi G1, Ba cang, Cang giua. Each call passes sendList, the grown text and its
        // header to SmsHelper.splitIntoChunks and keeps the return value as the text still being
        // built. A header gets a leading space only when text precedes it.
        String sms = "";
        if (!lo.isEmpty()) {
            sms = SmsHelper.splitIntoChunks(sendList, "Lo " + lo, "Lo ", this);
        }
        if (!loa.isEmpty()) {
            sms = SmsHelper.splitIntoChunks(sendList, sms + (!sms.isEmpty() ? " Loa " : "Loa ") + loa, (!sms.isEmpty() ? " Loa " : "Loa "), this);
        }
        if (!xien2.isEmpty()) {
            sms = SmsHelper.splitIntoChunks(sendList, sms + (!sms.isEmpty() ? " Xien2 " : "Xien2 ") + xien2, (!sms.isEmpty() ? " Xien2 " : "Xien2 "), this);
        }
        if (!xien3.isEmpty()) {
            sms = SmsHelper.splitIntoChunks(sendList, sms + (!sms.isEmpty() ? " Xien3 " : "Xien3 ") + xien3, (!sms.isEmpty() ? " Xien3 " : "Xien3 "), this);
        }
        if (!xien4.isEmpty()) {
            sms = SmsHelper.splitIntoChunks(sendList, sms + (!sms.isEmpty() ? " Xien4 " : "Xien4 ") + xien4, (!sms.isEmpty() ? " Xien4 " : "Xien4 "), this);
        }
        if (!de.isEmpty()) {
            sms = SmsHelper.splitIntoChunks(sendList, sms + (!sms.isEmpty() ? " De " : "De ") + de, (!sms.isEmpty() ? " De " : "De "), this);
        }
        if (!dauDBDauLoStr.isEmpty()) {
            sms = SmsHelper.splitIntoChunks(sendList, sms + (!sms.isEmpty() ? " Dau db " : "Dau db ") + dauDBDauLoStr, (!sms.isEmpty() ? " Dau db " : "Dau db "), this);
        }
        if (!dauG1Str.isEmpty()) {
            sms = SmsHelper.splitIntoChunks(sendList, sms + (!sms.isEmpty() ? " Dau G1 " : "Dau G1 ") + dauG1Str, (!sms.isEmpty() ? " Dau G1 " : "Dau G1 "), this);
        }
        if (!duoiG1Str.isEmpty()) {
            sms = SmsHelper.splitIntoChunks(sendList, sms + (!sms.isEmpty() ? " Duoi G1 " : "Duoi G1 ") + duoiG1Str, (!sms.isEmpty() ? " Duoi G1 " : "Duoi G1 "), this);
        }
        if (!baCang.isEmpty()) {
            sms = SmsHelper.splitIntoChunks(sendList, sms + (!sms.isEmpty() ? " Ba cang " : "Ba cang ") + baCang, (!sms.isEmpty() ? " Ba cang " : "Ba cang "), this);
        }
        if (!dauCangGiuaStr.isEmpty()) {
            sms = SmsHelper.splitIntoChunks(sendList, sms + (!sms.isEmpty() ? " Cang giua " : "Cang giua ") + dauCangGiuaStr, (!sms.isEmpty() ? " Cang giua " : "Cang giua "), this);
        }
        // Whatever text is left after the last section becomes the final message; if every section
        // is empty no call is made and the preview is blank.
        if (!sms.isEmpty()) {
            sendList.add(sms);
        }

        String smsConfirm = "";
        for (int i = 0; i < sendList.size(); i++) {
            // Numbering continues from daGui: with daGui = 0 and two messages, the preview reads
            // Tin 1 and Tin 2.
            smsConfirm += "Tin " + (daGui + (i + 1)) + ": " + sendList.get(i) + "\n\n";
        }
        // smsConfirm is reassigned in the loop, so this final copy is what the anonymous Coppy
        // listener can capture.
        String finalSmsConfirm = smsConfirm;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Tin nhắn sẽ chuyển");
        builder.setMessage(smsConfirm).setPositiveButton("Gửi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sends exactly the list previewed; the copy button instead puts the numbered
                // preview text, Tin labels included, on the clipboard.
                sendMessages(sendList, contactItem, phone);
                dialog.dismiss();
            }
        }).setNegativeButton("Coppy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Coppy sms", finalSmsConfirm);
                clipboard.setPrimaryClip(clip);
            }
        }).setNeutralButton("Đóng", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Chooses delivery by the contact's "nguon". "org.telegram.messenger" goes through TdlibClient
     * to the stored "id_telegram", "NGUON_SMS" goes through SmsHelper.sendSmsBatch to phone, and
     * any other value goes through the ActionSender that ChatRecords holds for the contact's name.
     * A missing "nguon" reads as "", which takes the ActionSender branch.
     */
    public void sendMessages(ArrayList<String> sendList, ValuesRecord contactItem, String phone) {
        if (contactItem.getStringOrDefault("nguon", "").equals("org.telegram.messenger")) {

            for (int i = 0; i < sendList.size(); i++) {
                String item = sendList.get(i);
                // Each piece is sent on its own; results are only logged, and neither daGui nor
                // any retry is touched on this path.
                TdlibClient.sendButtonMessage(this, contactItem.getLong("id_telegram"), item, new Client.ResultHandler() {
                    @Override
                    public void onResult(TdApi.Object object) {
                        Log.d("DevTag", "sendMessage: " + object);
                    }
                });
            }
        } else if (!contactItem.getStringOrDefault("nguon", "").equals("NGUON_SMS")) {
            ActionSender actionSender = ChatRecords.lookup(contactItem.getString("name"));
            // No sender means no active session for that name, so nothing is sent and the user is
            // told the session has ended.
            if (actionSender == null) {
                showToast("Phiên làm việc đã kết thúc. Yêu cầu phát sinh một tin nhắn đến của người này!");
            } else {
                for (int i = 0; i < sendList.size(); i++) {
                    String item = sendList.get(i);
                    // Each piece is tried separately; an exception is logged and the loop goes on,
                    // so only pieces that send without throwing are saved through
                    // ChatRecords.saveSendRecord.
                    try {
                        actionSender.send(this, item);

                        Log.d("LoadSmsToAppService", "ok");
                        ChatRecords.saveSendRecord(item, contactItem, 2, this);
                    } catch (Exception e) {
                        Log.d("LoadSmsToAppService", "Exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Shown before sendSms is started, so an answer given at once still closes it;
            // callbacks may replace this message with their own content.
            showProgress("Đang gửi tin nhắn đi...");
            SmsHelper.sendSmsBatch(this, phone, sendList, new BulkSmsCallback() {
                @Override
                public void onAllSent() {
                    // On full success it reloads SMS for this phone through SmsLoader and closes
                    // the screen.
                    showToast("Gửi tin nhắn thành công!");
                    hideProgress();
                    SmsLoader.processSms(getApplicationContext(), phone);

                    finish();
                }

                @Override
                public void onSendError(String content) {
                    // Errors only replace the progress text; the dialog stays open until onAllSent
                    // or onFailedMessages hides it.
                    showProgress(content);
                }

                @Override
                public void onFailedMessages(ArrayList<String> failedMessages) {
                    hideProgress();
                    // Passes the unsent pieces to showRetryDialog, whose only button resends them
                    // through this same method.
                    showRetryDialog(failedMessages, phone, contactItem);
                }

                @Override
                public void onSendProgress(String message) {
                    showProgress(message);
                    Log.d("DevTag", "onSendItemSuccess: " + daGui);
                    // Counted after each progress report, so retry numbering starts after the
                    // pieces already sent.
                    daGui++;
                }
            });
        }
    }

    /**
     * Builds a radio list from DbSupport.getNonSmsContacts, with one button per entry in each
     * contact's "phone_number" JSON array. It skips adding buttons for the contact whose "id"
     * equals data's "uid". The seek bar sets the value that ProcessClickListener later passes as
     * donVi, and the send view does nothing until RecipientCheckListener sees a checked button.
     */
    public void showRecipientDialog() {
        ArrayList<ValuesRecord> listContact = DbSupport.getNonSmsContacts();
        Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.chuyen_di_dialog);
        RadioGroup group = dialog.findViewById(R.id.radio_group);
        TextView title = dialog.findViewById(R.id.title);
        SeekBar seekBar = dialog.findViewById(R.id.seeBar);
        TextView tvPercent = dialog.findViewById(R.id.tvPercent);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PercentHelper.updatePercentText(progress, tvPercent, seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        View btnSend = dialog.findViewById(R.id.btnSend);
        title.setText("Lựa chọn người nhận tin nhắn này");
        for (int i = 0; i < listContact.size(); i++) {
            ValuesRecord contactItem = listContact.get(i);
            JSONArray phones;
            try {
                // A value that is not a JSON array throws here, and the catch below skips that
                // contact.
                phones = new JSONArray(contactItem.getStringOrDefault("phone_number", ""));
                // Contacts whose "nguon" is not "NGUON_SMS" get an extra empty entry, so they get
                // a button without a number; for example "[]" yields one button showing just the
                // name.
                if (!contactItem.getStringOrDefault("nguon", "").equals("NGUON_SMS"))
                    phones.put("");
                for (int j = 0; j < phones.length(); j++) {
                    String phone = phones.getString(j);
                    String nameContentRadioButton = contactItem.getStringOrDefault("name", "");
                    if (!phone.isEmpty())
                        nameContentRadioButton += ": " + phone;
                    //creating radio button
                    RadioButton button = RadioButtonFactory.create(this);
                    // Ids follow the group's child count at creation, so the buttons added get 0,
                    // 1, 2 in order.
                    button.setId(group.getChildCount());
                    button.setText(nameContentRadioButton);

                    if (!data.getStringOrDefault("uid", "").equals(contactItem.getString("id")))
                        group.addView(button);

                    // Runs for each button, leaving the send view with bg_button_vang_nhat and no
                    // click action until a check reactivates it.
                    btnSend.setBackgroundResource(R.drawable.bg_button_vang_nhat);
                    btnSend.setOnClickListener(null);
                    // Each listener captures its own phone and contact, so the preview uses
                    // whichever button was checked.
                    button.setOnCheckedChangeListener(new RecipientCheckListener(this, btnSend, seekBar, phone, contactItem, dialog));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If every contact was skipped or had no entries, the dialog is never shown.
        if (group.getChildCount() == 0) {
            showToast("Không có người nhận!");
        } else
            dialog.show();
    }

    /**
     * Lists the failed pieces numbered after daGui and offers only a resend, and it cannot be
     * cancelled. Example: with daGui = 3 and two failures, it shows Tin 4 and Tin 5.
     */
    public void showRetryDialog(ArrayList<String> failedMessages, String phone, ValuesRecord contactItem) {
        Log.d("DevTag", "showDialogGuiLaiSms: " + daGui);
        String smsConfirm = "";
        for (int i = 0; i < failedMessages.size(); i++) {
            smsConfirm += "Tin " + (daGui + (i + 1)) + ": " + failedMessages.get(i) + "\n\n";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Có lỗi.Gửi lại tin nhắn").setCancelable(false);
        builder.setMessage(smsConfirm).setPositiveButton("Gửi lại", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendMessages(failedMessages, contactItem, phone);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows the numbered error list built by renderResults under a syntax-error title, with a
     * single close button.
     */
    public void showErrorDialog(String smsConfirm) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(smsConfirm).setTitle("Tin nhắn sai cú pháp").setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Parses contentSmsUnicode with SmsFormatter.processMessages for the sender found by data's
     * "uid", adds one row per item with a result panel that a tap toggles, and appends a totals
     * row. Error items build a numbered error list without repeats. If that list is non-empty, or
     * the text is empty, the rows are cleared and the error dialog is shown. Otherwise the parse
     * is saved into data and the database.
     */
    public void renderResults() {
        layoutSmsXuLy.removeAllViews();

        String id_nguoi_dung = data.getStringOrDefault("uid", "");
        ValuesRecord nguoiDung = DbSupport.getContactById(id_nguoi_dung);
        ArrayList<ValuesRecord> ketQuaXuLy = SmsFormatter.processMessages(contentSmsUnicode, nguoiDung, this);

        // Per-type pair counts and money totals; types 0 and 11 add to Lô, and types 1, 6 and 7
        // add to Xiên.
        int lo_count = 0;
        double lo_tien = 0;
        int de_count = 0;
        double de_tien = 0;
        int xien_count = 0;
        double xien_tien = 0;

        int ba_cang_count = 0;
        double ba_cang_tien = 0;
        int cang_giua_count = 0;
        double cang_giua_tien = 0;
        int duoi_g1_count = 0;
        double duoi_g1_tien = 0;
        int dau_g1_count = 0;
        double dau_g1_tien = 0;
        int dau_db_count = 0;
        double dau_db_tien = 0;
        int dau_lo_count = 0;
        double dau_lo_tien = 0;

        String chuoiLoi = "";
        int iLoi = 1;
        String smsCoLoi = "";
        for (int i = 0; i < ketQuaXuLy.size(); i++) {
            // add view
            View view = layoutInflater.inflate(R.layout.item_sms_xuly, null, false);
            ValuesRecord values = ketQuaXuLy.get(i);
            String smsItem;
            int dataType = values.getIntegerOrDefault("type", -1);

            if (values.getBooleanOrDefault("is_error", false)) {
                //loi
                String loi= values.getStringOrDefault("value_error","");
                // An error text is added only if chuoiLoi does not already contain it, so two
                // items with the same error yield just "1. ...".
                if (!chuoiLoi.contains(values.getStringOrDefault("error_sms", ""))) {
                    chuoiLoi += iLoi + ". " + values.getStringOrDefault("error_sms", "");
                    iLoi++;
                }
                // The item's error text is shown in its row and also added to smsCoLoi, which
                // becomes the editor text after the loop.
                smsItem = loi;
                smsCoLoi += loi + " ";
            } else {
                // Rows show "value" followed by "value_process", while the editor text gets only
                // "value".
                smsItem = values.getStringOrDefault("value", "") + values.getStringOrDefault("value_process", "");
                smsCoLoi += values.getStringOrDefault("value", "") + " ";
                switch (dataType) {
                    case 2:
                        de_count += values.getIntegerOrDefault("total_cap", 0);
                        // Only the type 2 total goes through applyRateFactor with the sender's
                        // contact; the other types sum "total_tien" as stored.
                        de_tien += SmsFormatter.applyRateFactor(values.getDoubleOrDefault("total_tien", 0L), nguoiDung, 2);
                        break;
                    case 0:
                    case 11:
                        lo_count += values.getIntegerOrDefault("total_cap", 0);
                        lo_tien += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 1:
                    case 6:
                    case 7:
                        xien_count += values.getIntegerOrDefault("total_cap", 0);
                        xien_tien += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 3:
                        ba_cang_count += values.getIntegerOrDefault("total_cap", 0);
                        ba_cang_tien += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 5:
                        cang_giua_count += values.getIntegerOrDefault("total_cap", 0);
                        cang_giua_tien += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 8:
                        dau_g1_count += values.getIntegerOrDefault("total_cap", 0);
                        dau_g1_tien += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 4:
                        duoi_g1_count += values.getIntegerOrDefault("total_cap", 0);
                        duoi_g1_tien += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 9:
                        dau_db_count += values.getIntegerOrDefault("total_cap", 0);
                        dau_db_tien += values.getDoubleOrDefault("total_tien", 0L);
                        break;
                    case 10:
                        dau_lo_count += values.getIntegerOrDefault("total_cap", 0);
                        dau_lo_tien += values.getDoubleOrDefault("total_tien", 0L);
                        break;

                }
            }

            TextView tvSms = view.findViewById(R.id.tvSms);
            LinearLayout layoutKetQua = view.findViewById(R.id.layoutKetQua);
            String sms = SmsFormatter.highlightKeywords(smsItem);
            tvSms.setText(Html.fromHtml(sms));
            //xuly ket qua
            SmsFormatter.addResultView(values.getStringOrDefault("ketqua", ""), SmsFormatter.applyRateFactor(values.getDoubleOrDefault("tien", 0L), nguoiDung, dataType), values.getIntegerOrDefault("type", -1), values.getIntegerOrDefault("xien", 0), layoutKetQua, layoutInflater, this);

            // Tapping a row toggles its result panel between visible and gone.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    layoutKetQua.setVisibility(layoutKetQua.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
            layoutSmsXuLy.addView(view);
        }
        // Only types with a non-zero count get a line; Lô and Lô đầu use " Điểm" as the unit text,
        // and the rest use " Nghìn".
        String tong = "Toàn bộ: ";
        if (de_count > 0) {
            tong += "\n- Đề " + de_count + " cặp: " + SettingsUtils.formatMoney(de_tien, " Nghìn") + ".";
        }
        if (lo_count > 0) {
            tong += "\n- Lô " + lo_count + " cặp: " + SettingsUtils.formatMoney(lo_tien, " Điểm") + ".";
        }
        if (xien_count > 0) {
            tong += "\n- Xiên " + xien_count + " cặp: " + SettingsUtils.formatMoney(xien_tien, " Nghìn") + ". ";
        }
        if (ba_cang_count > 0) {
            tong += "\n- Ba càng " + ba_cang_count + " cặp: " + SettingsUtils.formatMoney(ba_cang_tien, " Nghìn") + ". ";
        }
        if (dau_db_count > 0) {
            tong += "\n- Đầu ĐB " + dau_db_count + " cặp: " + SettingsUtils.formatMoney(dau_db_tien, " Nghìn") + ". ";
        }
        if (dau_lo_count > 0) {
            tong += "\n- Lô đầu " + dau_lo_count + " cặp: " + SettingsUtils.formatMoney(dau_lo_tien, " Điểm") + ". ";
        }
        if (dau_g1_count > 0) {
            tong += "\n- Đầu G1 " + dau_g1_count + " cặp: " + SettingsUtils.formatMoney(dau_g1_tien, " Nghìn") + ". ";
        }
        if (duoi_g1_count > 0) {
            tong += "\n- Đuôi G1 " + duoi_g1_count + " cặp: " + SettingsUtils.formatMoney(duoi_g1_tien, " Nghìn") + ". ";
        }
        if (cang_giua_count > 0) {
            tong += "\n- Càng giữa " + cang_giua_count + " cặp: " + SettingsUtils.formatMoney(cang_giua_tien, " Nghìn") + ". ";
        }

        View ketQua = layoutInflater.inflate(R.layout.item_sms_ketqua, null, false);
        TextView tvSms = ketQua.findViewById(R.id.tvSms);
        tvSms.setText(tong);
        layoutSmsXuLy.addView(ketQua);

        // The editor is refilled with the parsed parts joined by spaces, error parts included, so
        // the user can fix them in place.
        edtInput.setText(Html.fromHtml(SmsFormatter.highlightKeywords(smsCoLoi)));
        // Empty input is reported as an error even when parsing found nothing wrong.
        if (contentSmsUnicode.isEmpty())
            chuoiLoi = "Tin nhắn rỗng";

        if (!chuoiLoi.isEmpty()) {
            //sai cu phap
            layoutSmsXuLy.removeAllViews();

            showErrorDialog(chuoiLoi);
            btnMenuRight.setEnabled(false);
            tvHuongDan.setText(R.string.sms_xuly);
            return;
        } else {
            data.putBoolean("processed", true);
            data.putBoolean("is_tintrong", false);
            // Stores the summary JSON that showSendDialog later parses for each item's "type" and
            // "ketQua".
            data.putString("data_processed", SmsFormatter.buildSummaryJson(ketQuaXuLy));
            btnMenuRight.setEnabled(true);
            tvHuongDan.setText(Html.fromHtml("<b><font color='#000000'>Kết quả xử lý: </font></b>"));
            //neu ok, save vao db
            DbSupport.updateMessage(this ,data);
            // Sent after the database update, so receivers of "reload_sms" see the saved state.
            sendBroadcast(new Intent("reload_sms"));
            showToast("Đã lưu");
            // processIncomingSms runs only on the first successful parse of a message not yet
            // processed, only when data's "type" is 1 (default 2), and only while duocTuGuiTin is
            // true.
            if (!daDangTin) {
                daDangTin = true;
                if (data.getIntegerOrDefault("type", 2) == 1)
                    if (duocTuGuiTin) {
                        DbSupport.processIncomingSms(data,DbSupport.getContactById(data.getStringOrDefault("uid", "")),this);
                        sendBroadcast(new Intent("reload_sms"));
                    }
            }
        }
        // Reached only on success: the message id is dropped from PendingSmsCache and
        // "xuly_tinnhan_xong" is broadcast.
        PendingSmsCache.getInstance(this).remove(data.getStringOrDefault("id", ""));
        sendBroadcast(new Intent("xuly_tinnhan_xong"));
    }

    /**
     * Reads the "data" extra, which must be present because its fields are read without a null
     * check, fills the editor with the raw "value" and wires the three buttons. For a message
     * already processed, it loads "sms_processed" and triggers the process click at once, so the
     * rows are rebuilt and sending is enabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xuly);
        setTitle("Xử lý tin nhắn");

        data = getIntent().getParcelableExtra("data");
        btnProcess = findViewById(R.id.btnProcess);
        btnMenuRight = findViewById(R.id.btnMenuRight);
        tvHuongDan = findViewById(R.id.tvHuongDan);
        btnPhucHoi = findViewById(R.id.btnPhucHoi);
        edtInput = findViewById(R.id.edtInput);
        layoutSmsXuLy = findViewById(R.id.layoutSmsXuLy);
        contentSmsUnicode = data.getStringOrDefault("value", "");
        layoutInflater = LayoutInflater.from(this);
        edtInput.setText(contentSmsUnicode);
        smsGoc = contentSmsUnicode;
        daDangTin = data.getBooleanOrDefault("processed", false);
        btnProcess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before processing, only for the crash report below.
                smsGoc = edtInput.getText().toString();
                // Any exception from parsing or rendering is reported to AnalyticsTracker with the
                // raw text instead of being thrown, leaving the screen as far as it got.
                try {
                    processInput();
                    renderResults();
                    // ServiceHelper.start runs only when processing and rendering finished without
                    // throwing.
                    ServiceHelper.start(XuLyActivity.this);
                } catch (Exception e) {
                    AnalyticsTracker.getInstance(XuLyActivity.this).trackCrash("XuLyActivity-XuLyTinNhan", smsGoc + " -> " + e.getMessage());
                }
            }
        });

        btnMenuRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecipientDialog();
            }
        });

        btnPhucHoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the original received text, which is not reprocessed until the process
                // button is pressed.
                edtInput.setText(data.getString("value"));
            }
        });

        // Sending stays disabled until renderResults succeeds or a processed message is reloaded
        // below.
        btnMenuRight.setEnabled(false);

        if (daDangTin) {
            contentSmsUnicode = data.getString("sms_processed");
            edtInput.setText(contentSmsUnicode);
            // performClick runs processInput and renderResults synchronously, and the next line
            // then enables sending.
            btnProcess.performClick();
            btnMenuRight.setEnabled(true);
        }

        // Set after the automatic reprocessing above, so it only affects later process clicks on
        // this screen.
        if (contentSmsUnicode.contains("(tin quá giờ)") || !data.getStringOrDefault("sms_processed", "").isEmpty()) {
            duocTuGuiTin = false;
        }
    }
}
