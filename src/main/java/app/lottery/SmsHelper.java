/*
 * Sends messages to contacts and builds the text of those messages. A confirmation dialog lets the
 * user edit the text, then sends it through TDLib, SMS or a ChatRecords sender, depending on the
 * contact's source. sendSms tracks each message through a one-off broadcast receiver, and
 * sendSmsBatch fans out to it and collects the results in static lists shared by all calls. The
 * remaining methods turn records into totals per number, group the numbers by total, format the
 * groups as text, split text into length-limited chunks and test message times against daily time
 * windows.
 */
package app.lottery;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.startup.lotovip.R;

import java.util.ArrayList;
import java.util.Calendar;

import action.ActionSender;
import app.callback.BulkSmsCallback;
import listener.SendCallback;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import app.smssender.SmsRequest;
import app.smssender.SmsTask;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;
import org.json.JSONArray;
import org.json.JSONException;

public class SmsHelper {
    /**
     * Messages of the current batch whose send reported failure. It is replaced with a new list
     * when a batch starts and after the batch finishes.
     */
    static ArrayList<String> soLoiConNo = new ArrayList<>();
    /**
     * Every message of the current batch that has reported a result, success or failure. When its
     * size reaches the batch size, the batch ends. Being static, it is shared by any batches
     * running at the same time.
     */
    static ArrayList<String> soDaGui = new ArrayList<>();
    /** Counts sendSms calls, so each call's sent action differs even within one millisecond. */
    static int soLanGui = 0;
    /**
     * Looks up the contact first, because its "nguon" value picks the route and its name fills the
     * title. The dialog is not cancelable, so only its three buttons close it.
     */
    public static void showSendConfirmDialog(final Context context, String id, final String message, final SendCallback sendMsgCallback) {
        final ValuesRecord contactInfo = DbSupport.getContactById(id);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = inflater.inflate(R.layout.dialog_conno, null);
        final EditText edt_conno = v.findViewById(R.id.edtConNo);
        // Pre-filled with message; whatever the field holds when a button is pressed is what gets
        // sent or copied.
        edt_conno.setText(message);
        builder.setView(v)
                .setTitle("Tin nhắn sẽ gửi cho " + contactInfo.getStringOrDefault("name", ""))
                .setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setPositiveButton("Gửi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The route depends on the contact's "nguon" value. Every route sends the text as
                // edited in the field.
                if (contactInfo.getStringOrDefault("nguon", "").equals("org.telegram.messenger")) {
                    // The result arrives asynchronously from TDLib: a TdApi.Error maps to
                    // onFailure, and any other object maps to onSuccess.
                    TdlibClient.sendButtonMessage(context, contactInfo.getLong("id_telegram"), edt_conno.getText().toString(), new Client.ResultHandler() {
                        @Override
                        public void onResult(TdApi.Object object) {
                            Log.d("SonLv", "sendMessage: " + object);
                            if (object instanceof TdApi.Error)
                                sendMsgCallback.onFailure();
                            else
                                sendMsgCallback.onSuccess();
                        }
                    });
                } else if (contactInfo.getStringOrDefault("nguon", "").equals("NGUON_SMS")) {
                    // The recipient is the first entry of the contact's phone_number value, as
                    // picked by SettingsUtils.getFirstJsonItem. The result reaches sendMsgCallback
                    // later, through sendSms.
                    sendSms(context, SettingsUtils.getFirstJsonItem(contactInfo.getString("phone_number")), edt_conno.getText().toString(), sendMsgCallback);
                    dialog.cancel();
                } else {
                    // For other sources the contact's name is used as the sender id for
                    // ChatRecords.
                    String actionId = contactInfo.getString("name");
                    Log.d("ServiceNotification", "actionId: " + actionId);
                    ActionSender sender = ChatRecords.lookup(actionId);
                    try {
                        sender.send(context, edt_conno.getText().toString());
                        Log.d("ServiceNotification", "ok");
                        // The send is recorded with type 2 only after sender.send returns
                        // normally. An exception from either the send or the save reaches
                        // onFailure, so a recording failure also reports as a failed send.
                        ChatRecords.saveSendRecord(edt_conno.getText().toString(), contactInfo, 2, context);
                        sendMsgCallback.onSuccess();
                    } catch (Exception e) {
                        Log.d("ServiceNotification", "Exception: " + e.getMessage());
                        e.printStackTrace();
                        sendMsgCallback.onFailure();
                    }
                }
            }
        });
        // Copies the current text of the edit field, including any edits, not the message
        // originally passed in.
        builder.setNeutralButton("Coppy Tin", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

                ClipData clip = ClipData.newPlainText("Coppy sms", edt_conno.getText().toString());
                clipboard.setPrimaryClip(clip);
            }
        });
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * For each record, amount = tien × rate / 100 is added to every number in its ketqua JSON
     * array. The running total is cut to an int after each addition. For example, a number in two
     * records with tien 10 and 5 at rate 50 becomes (int)(0+5.0)=5, then (int)(5+2.5)=7. A record
     * whose ketqua is not valid JSON, including an empty string, is logged and skipped.
     * mergeCounts then regroups the totals by amount.
     */
    public static ValuesRecord calculateAmountByRate(ArrayList<ValuesRecord> boSoList, int rate){
        ValuesRecord valuesRecord = new ValuesRecord();

        for (int boSoi = 0; boSoi < boSoList.size(); boSoi++) {
            ValuesRecord boSoInfo = boSoList.get(boSoi);
            double money = boSoInfo.getDoubleOrDefault("tien", 0L) * rate / 100.0;
            try {
                JSONArray jsonArray = new JSONArray(boSoInfo.getStringOrDefault("ketqua", ""));
                for (int i = 0; i < jsonArray.length(); i++) {
                    String number = jsonArray.getString(i);
                    valuesRecord.putString(number, (int) (valuesRecord.getLongOrDefault(number, 0L) + money) + "");
                }
                Log.d("createSmsChuyenDi", "objectData: " + valuesRecord.toJson());
            } catch (JSONException e) {
                Log.d("createSmsChuyenDi", "JSONException: " + e.getMessage());
                e.printStackTrace();
            }
        }
        valuesRecord = SmsHelper.mergeCounts(valuesRecord);
        return valuesRecord;
    }

    /**
     * maxRate and the fixed factor 2 only shape each record's amount; grouping, truncation and the
     * skipping of bad records work as in calculateAmountByRate.
     */
    public static ValuesRecord calculateAmountWithRate(ArrayList<ValuesRecord> boSoList, int rate, ValuesRecord maxRate){
        ValuesRecord valuesRecord = new ValuesRecord();
        for (int boSoi = 0; boSoi < boSoList.size(); boSoi++) {
            ValuesRecord boSoInfo = boSoList.get(boSoi);
            // Same as calculateAmountByRate, except the amount first goes through
            // SmsFormatter.applyRateFactor with maxRate before the rate is applied.
            double money = SmsFormatter.applyRateFactor(boSoInfo.getDoubleOrDefault("tien", 0L), maxRate, 2) * rate / 100.0;
            try {
                JSONArray jsonArray = new JSONArray(boSoInfo.getStringOrDefault("ketqua", ""));
                for (int i = 0; i < jsonArray.length(); i++) {
                    String number = jsonArray.getString(i);
                    valuesRecord.putString(number, (int) (valuesRecord.getLongOrDefault(number, 0L) + money) + "");
                }
                Log.d("createSmsChuyenDi", "objectData: " + valuesRecord.toJson());
            } catch (JSONException e) {
                Log.d("createSmsChuyenDi", "JSONException: " + e.getMessage());
                e.printStackTrace();
            }
        }
        valuesRecord = SmsHelper.mergeCounts(valuesRecord);
        return valuesRecord;
    }

    /**
     * True only when the time falls on today's day of month and month (the year is not compared).
     * The hour must be 6 or later and before the cutoff from getDeReceiveSmsTime. For example,
     * with a cutoff of 18:15, 18:14 is true, while 18:15 and 05:59 are false.
     */
    public static boolean isInMorningWindow(Context context, long timeMillis){
        String hetGioNhanLoSang = SettingsUtils.getDeReceiveSmsTime(context);
        Calendar calendar = Calendar.getInstance();
        // Today's day and month must be read before setTimeInMillis, which overwrites the calendar
        // with the message time.
        int homnay = calendar.get(Calendar.DATE);
        int thangnay = calendar.get(Calendar.MONTH) + 1;
        calendar.setTimeInMillis(timeMillis);
        int ngayNhanTin = calendar.get(Calendar.DATE);
        int gioNhanTin = calendar.get(Calendar.HOUR_OF_DAY);
        int phutNhanTin = calendar.get(Calendar.MINUTE);
        int thangNhanTin = calendar.get(Calendar.MONTH) + 1;
        Log.d("tuDongXuLy", ngayNhanTin + " : " + gioNhanTin + " : " + phutNhanTin);
        if (homnay != ngayNhanTin) {
            return false;
        }
        if (thangnay != thangNhanTin) {
            return false;
        }
        // The cutoff is split on ':' and needs at least two numeric parts. Otherwise parsing
        // throws, and the exception is not caught here.
        String[] strings = hetGioNhanLoSang.split(":");
        int gioHetGioNhan = Integer.valueOf(strings[0]);
        Integer phutHetGioNhan = Integer.valueOf(strings[1]);
        if (gioNhanTin >= 6
                && gioNhanTin <= gioHetGioNhan
                && !(gioNhanTin == gioHetGioNhan && phutNhanTin >= phutHetGioNhan)) {
            return true;
        }
        return false;
    }
    /**
     * Uses a fixed window from 15:00 through 18:44 on today's day and month. For example, 18:44 is
     * true, while 18:45 and 14:59 are false.
     */
    public static boolean isInEveningWindow(long timeMillis){
        Calendar calendar = Calendar.getInstance();
        int thisDate = calendar.get(Calendar.DATE);
        int thisMonth = calendar.get(Calendar.MONTH) + 1;
        calendar.setTimeInMillis(timeMillis);
        int smsDate = calendar.get(Calendar.DATE);
        int smsHour = calendar.get(Calendar.HOUR_OF_DAY);
        int smsMinute = calendar.get(Calendar.MINUTE);
        int smsMonth = calendar.get(Calendar.MONTH) + 1;
        if (thisDate != smsDate) {
            return false;
        }
        if (thisMonth != smsMonth) {
            return false;
        }
        if (smsHour >= 15
                && smsHour <= 18
                && !(smsHour == 18 && smsMinute >= 45)) {
            return true;
        }
        return false;
    }

    /**
     * Each key is an amount, and its value is a space-separated list of numbers. Spaces become
     * commas, giving "numbers x amount unit. " for each key in keys() order. For example, "5" → "
     * 12 34" yields "12,34 x 5" + dvtLo + ". ". Repeated spaces would become repeated commas.
     */
    public static String buildDetailText(ValuesRecord boSoVR, String dvtLo){
        ArrayList<String> ketQua = boSoVR.keys();
        String tinNhan = "";
        for (int i = 0; i < ketQua.size(); i++) {
            String tienCuoc = ketQua.get(i);
            String dayLoRow = boSoVR.getString(tienCuoc).trim();
            dayLoRow = dayLoRow.replace(" ", ",");
            tinNhan += dayLoRow + " x " + tienCuoc + dvtLo + ". ";
        }
        return tinNhan;
    }


    /**
     * Each value holds space-separated JSON arrays, and only arrays with exactly songuso elements
     * are kept, each followed by "; ". For example, with key "10", value "[1,2] [3,4,5]" and
     * songuso 2, the row is "1,2; " (assuming joinJsonArray joins with ","). That becomes "1,2;  x
     * 10,0n. ", and the replacements at the end reduce it to "1,2 x 10n. ". A key with no matching
     * arrays adds nothing.
     */
    public static String buildSummaryText(ValuesRecord boSoVR, int songuso, Context context){
        ArrayList<String> ketQua = boSoVR.keys();
        String tinNhan = "";
        for (int i = 0; i < ketQua.size(); i++) {
            String tienCuoc = ketQua.get(i);
            String dayloRow = "";
            String dayloList = boSoVR.getString(tienCuoc).trim();
            String[] danhSachLo = dayloList.split(" ");
            for (int dsLo = 0; dsLo < danhSachLo.length; dsLo++) {
                try {
                    JSONArray jsonArray = new JSONArray(danhSachLo[dsLo]);
                    if (jsonArray.length() == songuso) dayloRow += SettingsUtils.joinJsonArray(jsonArray, ",") + "; ";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            if (!dayloRow.isEmpty()) {
                // The key is parsed as a float, so a key that is not numeric throws
                // NumberFormatException, which is not caught.
                float tienCuocChuHangNgan = Float.parseFloat(tienCuoc);
                String dvt = "n. ";
                if (SettingsUtils.isXienChuyenDiBangDiem(context)) {
                    tienCuocChuHangNgan = tienCuocChuHangNgan / SettingsUtils.getTiGiaDiem(context);
                    dvt = "d. ";
                }
                // Float text uses a dot, which is turned into a comma. A whole amount such as 10.0
                // becomes "10,0", and the ",0n" and ",0d" replacements below trim it.
                tienCuoc = ("" + tienCuocChuHangNgan).replaceAll("\\.", ",");
                tinNhan += dayloRow + " x " + tienCuoc + dvt;
            }
        }
        // Each row ends in "; " and is followed by " x ", which leaves a double space. This
        // pattern removes the last separator of each row.
        tinNhan = tinNhan.replaceAll(";  x ", " x ");
        tinNhan = tinNhan.replace(",0n", "n");
        tinNhan = tinNhan.replace(",0d", "d");
        return tinNhan;
    }

    /**
     * Compares only the day of month, not the month. The cutoff is read at fixed positions, so
     * getDeReceiveSmsTime must be zero-padded "HH:MM". For example, with "18:15", the times 18:15
     * and 19:00 give true and 18:14 gives false.
     */
    public static boolean isAfterCutoffTime(Context context, long timeMillis) {
        Calendar calendar = Calendar.getInstance();

        int homnay = calendar.get(Calendar.DATE);
        calendar.setTimeInMillis(timeMillis);
        int gioNhanTin = calendar.get(Calendar.HOUR_OF_DAY);
        int phutNhanTin = calendar.get(Calendar.MINUTE);
        int ngayNhanTin = calendar.get(Calendar.DATE);
        if (homnay != ngayNhanTin) {
            return false;
        }

        String hetGioNhanLoSang = SettingsUtils.getDeReceiveSmsTime(context);
        int gioHetGio = Integer.valueOf(hetGioNhanLoSang.substring(0, 2));
        int pHetGio = Integer.valueOf(hetGioNhanLoSang.substring(3, 5)) ;
        if (gioNhanTin > gioHetGio) {
            return true;
        }
        return gioNhanTin == gioHetGio && phutNhanTin >= pHetGio;
    }

    /**
     * Uses the same rule as isAfterCutoffTime, with the cutoff from getLoReceiveSmsTime. For
     * example, with "12:30", 12:30 gives true, 12:29 gives false, and a message from another day
     * of month always gives false.
     */
    public static boolean isAfterReceiveCutoff(Context context, long timeMillis) {
        Calendar currentCalendar = Calendar.getInstance();
        Log.d("CheckHetGio", "hetGioNhanLo: ");
        int thoiNgay = currentCalendar.get(Calendar.DATE);
        currentCalendar.setTimeInMillis(timeMillis);
        int gioNhanTin = currentCalendar.get(Calendar.HOUR_OF_DAY);
        int phutNhanTin = currentCalendar.get(Calendar.MINUTE);
        int ngayNhanTin = currentCalendar.get(Calendar.DATE);
        if (thoiNgay != ngayNhanTin) {
            return false;
        }

        String hetGioNhanLoTrua = SettingsUtils.getLoReceiveSmsTime(context);
        int gioHetGio = Integer.valueOf(hetGioNhanLoTrua.substring(0, 2));
        Integer pHetGio = Integer.valueOf(hetGioNhanLoTrua.substring(3, 5));
        if(gioNhanTin > gioHetGio){
            return true;
        }
        if (gioNhanTin == gioHetGio) {
            if (phutNhanTin < pHetGio) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Without SEND_SMS, onFailure is called before anything is sent.
     */
    public static void sendSms(final Context context, final String phoneNumber,String text, SendCallback sendMsgCallback) {
        if (!PermissionHelper.isPermissionGranted(context, Manifest.permission.SEND_SMS)) {
            sendMsgCallback.onFailure();
            return;
        }
        // As the default SMS app, send through the app's own sender
        if ("com.startup.lotovip".equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            // Returns straight away, so on this path SmsTask alone drives the callback and no
            // broadcast receiver is registered.
            sendSmsViaService(context, 0, phoneNumber, text, sendMsgCallback);
            return;
        }
        // A per-call action keeps each receiver from seeing another send's result. The call count
        // keeps it apart for calls in the same millisecond.
        final String SENT = "sent" + Calendar.getInstance().getTimeInMillis() + "." + soLanGui++;
        final SendCallback callback = sendMsgCallback;
        Log.d("sendSms", "phoneNumber: " + phoneNumber);
        Log.d("sendSms", "body: " + text);
        BroadcastReceiver sentReceiver = null;
        try {
            // setPackage keeps the broadcast inside this app. Because the action differs per call,
            // the fixed request code 0 with FLAG_UPDATE_CURRENT still yields a separate
            // PendingIntent for each message.
            final PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(SENT).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  //When the SMS has been sent
            sentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Every result other than RESULT_OK, including the listed error codes, falls
                    // through to onFailure.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            callback.onSuccess();
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                        default:
                            callback.onFailure();
                            break;
                    }
                    // Removes itself after the first broadcast, so each callback fires at most
                    // once. The application context must match the one used for registering.
                    context.getApplicationContext().unregisterReceiver(this);
                    Log.d("sendSms", "SENT :" + getResultCode());
                }
            };
            ReceiverUtils.registerReceiver(context.getApplicationContext(), sentReceiver, SENT);

            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<PendingIntent> pendingIntent = new ArrayList<>();
            pendingIntent.add(sentPI);
            // Long text is split into parts. Delivery intents are null, so only the sent status is
            // ever reported.
            ArrayList<String> parts = smsManager.divideMessage(text);
            smsManager.sendMultipartTextMessage(phoneNumber, null, parts, pendingIntent, null);
        } catch (Exception e) {
            // Nothing was sent: the receiver is dropped and the failure reported.
            Log.d("sendSms", "Exception" + e.getMessage());
            // If the exception came before the receiver was created, sentReceiver is still null,
            // and ReceiverUtils swallows whatever unregistering throws.
            ReceiverUtils.unregisterReceiver(context.getApplicationContext(), sentReceiver);
            callback.onFailure();
        }
    }

    /**
     * Each entry of messages is sent to phoneNumber. Without permission every entry is reported as
     * failed at once.
     */
    public static void sendSmsBatch(final Context context, final String phoneNumber,final ArrayList<String> messages, BulkSmsCallback callback) {
        if (!PermissionHelper.isPermissionGranted(context, Manifest.permission.SEND_SMS)) {
            soLoiConNo = new ArrayList<>();
            soLoiConNo.addAll(messages);
            callback.onFailedMessages(soLoiConNo);
            return;
        }
        // Lists are reset before sending. Each message goes out in turn, but its result arrives
        // asynchronously through its own sendCallback. With an empty list, no send runs and none
        // of the batch callbacks is called.
        soLoiConNo = new ArrayList<>();
        soDaGui = new ArrayList<>();
              for (int i = 0; i < messages.size(); i++) {
            final String message = messages.get(i);
            SendCallback sendCallback = new SendCallback() {
                @Override
                public void onSuccess() {
                    // Both outcomes add to soDaGui, so progress counts finished messages of either
                    // kind. For example, with three messages where the second fails, the reports
                    // are "1/3" sent, "1/3" failed, then "3/3" sent, followed by onFailedMessages
                    // with that one message.
                    soDaGui.add(message);
                    callback.onSendProgress("Đã gửi thành công " + soDaGui.size() + "/" + messages.size() + " tin nhắn");
                    // Only the last result of the batch reports the final outcome and resets the
                    // shared lists.
                    if (soDaGui.size() < messages.size()) return;
                    if (soLoiConNo.size() > 0) {
                        callback.onFailedMessages(soLoiConNo);
                    } else {
                        callback.onAllSent();
                    }
                    soLoiConNo = new ArrayList<>();
                    soDaGui = new ArrayList<>();
            }
                @Override
                public void onFailure() {
                    soLoiConNo.add(message);
                    soDaGui.add(message);
                    callback.onSendError("Gửi lỗi " + soLoiConNo.size() + "/" + messages.size() + " tin nhắn");
                    if (soDaGui.size() < messages.size()) return;
                    if (soLoiConNo.size() > 0) {
                        callback.onFailedMessages(soLoiConNo);
                    } else {
                        callback.onAllSent();
                    }
                    soLoiConNo = new ArrayList<>();
                    soDaGui = new ArrayList<>();
                }
            };

            SmsHelper.sendSms(context, phoneNumber, message, sendCallback);
        }

    }

    /**
     * Wraps the single number in a recipient array and hands the request and callback to SmsTask.
     * scheduleTime is passed through unchanged; sendSms passes 0.
     */
    public static void sendSmsViaService(Context context, long scheduleTime,  String number, String messagePost, SendCallback callback) {
        String[] recipients = { number };
        SmsRequest smsRequest = new SmsRequest(messagePost, recipients);
        SmsTask smsTask = new SmsTask(context, callback);
        smsTask.send(smsRequest, scheduleTime);
    }

    /**
     * Splits the text on '.', skips blank pieces and puts the '.' back on each remaining piece.
     * Pieces are packed into chunks no longer than getMaxWidthByType. Full chunks are appended to
     * smsTexts, and the last chunk is returned rather than added. For example, with max 10, header
     * "H " and text "abcd.efgh.ij", "abcd.efgh." is added and "H ij." is returned.
     */
    public static String splitIntoChunks(ArrayList<String> smsTexts, String tinnhan, String smsHeader, Context context){
        String[] cacDong = tinnhan.split("\\.");
        String chuoiCanGui = "";
        for (int lineNum = 0; lineNum < cacDong.length; lineNum++) {
            if (cacDong[lineNum].trim().isEmpty()) continue;
            String dong = cacDong[lineNum] + ".";
            if ((chuoiCanGui + dong).length() > SettingsUtils.getMaxWidthByType(context)) {
                smsTexts.add(chuoiCanGui);
                Log.d("sendSms", "add ok: " + smsHeader);
                chuoiCanGui = smsHeader;
            }
            // At the start the chunk is empty, and after a flush it holds only the header. A piece
            // that already begins with that text replaces it rather than being appended, so the
            // header is not doubled.
            if (dong.startsWith(chuoiCanGui)) {
                chuoiCanGui = dong;
            } else {
                chuoiCanGui += dong;
            }
        }
        Log.d("sendSms", "data: " + tinnhan);
        Log.d("sendSms", "type: " + smsHeader);
        Log.d("sendSms", "value: " + chuoiCanGui);
        return chuoiCanGui;
    }

    /**
     * Inverts number→amount into amount→numbers. Each number with a positive integer amount is
     * appended, after a space, to the entry keyed by that amount, and zero or missing amounts are
     * dropped. For example, {"12":"5","34":"5","56":"0"} gives {"5":" 12 34"}. The leading space
     * is trimmed by buildDetailText and buildSummaryText.
     */
    public static ValuesRecord mergeCounts(ValuesRecord valuesRecord) {
        ValuesRecord valuesRecordReverse = new ValuesRecord();
        ArrayList<String> ketQua = valuesRecord.keys();
        for (int i = 0; i < ketQua.size(); i++) {
            String lotoNumber = ketQua.get(i);
            int quantity = valuesRecord.getIntegerOrDefault(lotoNumber, 0);
            if (quantity > 0) {
                String oldLvl = valuesRecordReverse.getStringOrDefault(quantity + "", "");
                valuesRecordReverse.putString(quantity + "", oldLvl + " " + lotoNumber);
            }
        }
        return valuesRecordReverse;
    }

}
