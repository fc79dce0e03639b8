package app.smssender;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;

import app.lottery.ReceiverUtils;
import listener.SendCallback;

/**
 * Sends an SmsRequest when the app is the default SMS app: the system then leaves it to the app
 * to write sent messages into the SMS store, which this task does after a successful send.
 */
public class SmsTask {
    private final Context context;
    private final SendCallback callback;

    public SmsTask(Context context, SendCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /** scheduleTime is a wall-clock time in millis; 0 or a past time sends now. */
    public void send(final SmsRequest request, long scheduleTime) {
        long delay = Math.max(0, scheduleTime - System.currentTimeMillis());
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                for (String number : request.recipients) {
                    sendOne(number, request.text);
                }
            }
        }, delay);
    }

    private void sendOne(final String number, final String text) {
        final String action = "smstask_sent" + System.nanoTime();
        try {
            PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, new Intent(action).setPackage(context.getPackageName()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            ReceiverUtils.registerReceiver(context, new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    ReceiverUtils.unregisterReceiver(context, this);
                    if (getResultCode() == Activity.RESULT_OK) {
                        ContentValues values = new ContentValues();
                        values.put(Telephony.Sms.ADDRESS, number);
                        values.put(Telephony.Sms.BODY, text);
                        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
                        values.put(Telephony.Sms.TYPE, Telephony.Sms.MESSAGE_TYPE_SENT);
                        values.put(Telephony.Sms.READ, 1);
                        context.getContentResolver().insert(Telephony.Sms.Sent.CONTENT_URI, values);
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
                }
            }, action);
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList<String> parts = smsManager.divideMessage(text);
            ArrayList<PendingIntent> sentIntents = new ArrayList<>();
            sentIntents.add(sentPI);
            smsManager.sendMultipartTextMessage(number, null, parts, sentIntents, null);
        } catch (Exception e) {
            Log.d("SmsTask", "Exception: " + e.getMessage());
            callback.onFailure();
        }
    }
}
