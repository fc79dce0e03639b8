package app.lottery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

import app.model.ValuesRecord;
import app.sms.DbSupport;
import request.RequestCallback;
import storage.SettingsStore;

/**
 * Brings messages from the phone's SMS store (content://sms) into the app: a customer's messages
 * become Message rows (DbSupport.saveSms, which also processes them), and with the daily scan
 * the texts of unknown senders become VangLai rows.
 */
public class SmsLoader {

    /** Reads today's SMS of one customer, then reports taskId to the callback. */
    public static void reload(Context context, String contactId, int taskId, RequestCallback callback) {
        importSms(context, contactList(DbSupport.getContactById(contactId)), SettingsUtils.getTodayStartMillis(), false);
        callback.onResponse(taskId, null, "");
    }

    /** Scans today's SMS of all customers; inbox texts from other numbers are kept as VangLai. */
    public static void load(Context context, boolean fromStartOfDay, int taskId, RequestCallback callback) {
        long since = fromStartOfDay ? SettingsUtils.getTodayStartMillis() : SettingsUtils.getVangLaiSmsTime(context);
        long now = System.currentTimeMillis();
        importSms(context, DbSupport.getContacts(), since, true);
        SettingsUtils.setVangLaiSmsTime(context, now);
        callback.onResponse(taskId, null, "");
    }

    /** After sending to a number: today's SMS of the customer who has it. */
    public static void processSms(Context context, String phone) {
        ValuesRecord contact = DbSupport.findContactByPhone(phone);
        if (contact == null) return;
        importSms(context, contactList(contact), SettingsUtils.getTodayStartMillis(), false);
    }

    /** Every SMS of the customer that the store holds (restore). */
    public static void loadAllSms(Context context, String contactId) {
        importSms(context, contactList(DbSupport.getContactById(contactId)), 0, false);
    }

    private static ArrayList<ValuesRecord> contactList(ValuesRecord contact) {
        ArrayList<ValuesRecord> list = new ArrayList<>();
        if (contact.has("id")) list.add(contact);
        return list;
    }

    private static void importSms(Context context, ArrayList<ValuesRecord> contacts, long since, boolean keepUnknown) {
        String[] projection = {Telephony.Sms._ID, Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE, Telephony.Sms.TYPE};
        Cursor cursor;
        try {
            cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, projection,
                    Telephony.Sms.DATE + " >= ?", new String[]{since + ""}, Telephony.Sms.DATE + " ASC");
        } catch (SecurityException e) {
            Log.d("SmsLoader", "No READ_SMS: " + e.getMessage());
            return;
        }
        if (cursor == null) return;
        try {
            while (cursor.moveToNext()) {
                String id = "sms" + cursor.getLong(0);
                String address = cursor.getString(1);
                String body = cursor.getString(2);
                long time = cursor.getLong(3);
                int type = cursor.getInt(4);
                if (type != 1 && type != 2) continue;
                ValuesRecord contact = findContact(contacts, address);
                if (contact != null) {
                    // typeSms 1 takes only incoming texts, 2 only outgoing, 3 both
                    int typeSms = contact.getIntegerOrDefault("typeSms", 3);
                    if (typeSms != 3 && typeSms != type) continue;
                    ChatRecords.saveMessage(id, contact, body, type, time, context);
                } else if (keepUnknown && type == 1 && !DbSupport.vangLaiExists(context, id)) {
                    String name = lookupContactName(address, context);
                    ValuesRecord vangLai = new ValuesRecord();
                    vangLai.putString("id", id);
                    vangLai.putString("name", name.isEmpty() ? address : name);
                    vangLai.putString("phoneNumber", address);
                    vangLai.putString("value", body);
                    vangLai.putLong("time", time);
                    vangLai.putString("date", SettingsUtils.formatDateDashFromMillis(time));
                    vangLai.putBoolean("added", false);
                    DbSupport.saveVangLai(context, vangLai);
                }
            }
        } finally {
            cursor.close();
        }
        if (keepUnknown) {
            context.sendBroadcast(new Intent("reload_sms_vanglai"));
        }
    }

    private static ValuesRecord findContact(ArrayList<ValuesRecord> contacts, String address) {
        String phone = SettingsUtils.normalizePhone(address);
        if (phone.isEmpty()) return null;
        for (ValuesRecord contact : contacts) {
            try {
                JSONArray phones = new JSONArray(contact.getStringOrDefault("phone_number", "[]"));
                for (int i = 0; i < phones.length(); i++) {
                    if (phone.equals(SettingsUtils.normalizePhone(phones.getString(i)))) return contact;
                }
            } catch (JSONException e) {
                Log.d("SmsLoader", "phone_number: " + e.getMessage());
            }
        }
        return null;
    }

    /** The name the phone's address book gives the number, or "". */
    public static String lookupContactName(String phone, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.d("SmsLoader", "lookupContactName: " + e.getMessage());
        }
        return "";
    }

    // Per customer and day: how many texts the "Da Nhan N tin" replies have counted.
    public static void resetCounter(String uid, Context context) {
        SettingsStore.putInt("COUNT_SMS" + uid + SettingsUtils.getTodayDateDash(), 0, context);
    }

    public static void incrementCounter(String uid, Context context) {
        SettingsStore.putInt("COUNT_SMS" + uid + SettingsUtils.getTodayDateDash(), getCounter(uid, context) + 1, context);
    }

    public static int getCounter(String uid, Context context) {
        return SettingsStore.getInt("COUNT_SMS" + uid + SettingsUtils.getTodayDateDash(), context, 0);
    }
}
