package app.lottery;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import action.ActionSender;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import welmelio.ads.sky.livewallpaper.ThemLienHeActivity;

/**
 * Reply actions captured from chat-app notifications, kept per conversation key, and the records
 * of what the app sent through them.
 */
public class ChatRecords {
    private static final HashMap<String, ActionSender> senders = new HashMap<>();

    /** The last reply action seen for the key, or null when the conversation has none yet. */
    public static synchronized ActionSender lookup(String key) {
        return senders.get(key);
    }

    public static synchronized void put(String key, ActionSender sender) {
        senders.put(key, sender);
    }

    /** The key of a chat: the app label and the chat name, as a saved contact's name is built. */
    public static String joinWithDash(String packageName, String name) {
        return ThemLienHeActivity.getAppLabel(packageName, "-") + name;
    }

    /** Stores a message sent to a contact as a Message row of the given type (2 = sent). */
    public static ValuesRecord saveSendRecord(String text, ValuesRecord contact, int type, Context context) {
        long time = System.currentTimeMillis();
        return saveMessage(time + "", contact, text, type, time, context);
    }

    /** Stores a customer's message (id, text, type 1 received / 2 sent, time) through DbSupport.saveSms. */
    static ValuesRecord saveMessage(String id, ValuesRecord contact, String text, int type, long time, Context context) {
        ValuesRecord sms = new ValuesRecord();
        sms.putString("id", id);
        sms.putString("uid", contact.getStringOrDefault("id", ""));
        sms.putString("name", contact.getStringOrDefault("name", ""));
        sms.putString("phone_number", contact.getStringOrDefault("phone_number", "[]"));
        sms.putString("value", text);
        sms.putInt("type", type);
        sms.putBoolean("processed", false);
        sms.putLong("time", time);
        sms.putString("date", SettingsUtils.formatDateDashFromMillis(time));
        sms.putString("hour", SettingsUtils.formatTimeFromMillis(time));
        DbSupport.saveSms(sms, context);
        return sms;
    }

    /**
     * Stores a message sent in a chat that has no contact yet as a ChatBox row. A Telegram chat is
     * named by its chat id, kept as the box's uid.
     */
    public static void saveRecord(String name, String text, String packageName, int typeSms, Context context) {
        long time = System.currentTimeMillis();
        ValuesRecord chat = new ValuesRecord();
        chat.putString("id", time + "");
        chat.putString("name", name);
        chat.putString("type", packageName);
        chat.putInt("type_sms", typeSms);
        chat.putString("value", text);
        chat.putLong("time", time);
        chat.putBoolean("added", false);
        if (packageName.equals("org.telegram.messenger"))
            chat.putString("uid", name);
        DbSupport.saveChatBox(context, chat);
        context.sendBroadcast(new Intent("reload_chatbox"));
    }
}
