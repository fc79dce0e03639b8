package app.lottery;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.model.ValuesRecord;
import app.sms.DbSupport;

/**
 * Incoming messages waiting for review ("duyệt tin"). The list is read from the Message table
 * (DbSupport.getUnprocessedMessages) when first needed and after each add or clear; every change
 * is announced with "reload_sms_chuaduyet" so the badges refresh.
 */
public class PendingSmsCache {
    private static PendingSmsCache instance;
    private final Context context;
    private ArrayList<ValuesRecord> pending;

    private PendingSmsCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PendingSmsCache getInstance(Context context) {
        if (instance == null) {
            instance = new PendingSmsCache(context);
        }
        return instance;
    }

    private ArrayList<ValuesRecord> list() {
        if (pending == null) {
            pending = DbSupport.getUnprocessedMessages(context);
        }
        return pending;
    }

    public synchronized int count() {
        return list().size();
    }

    /** The newest pending message, or null when none is left. */
    public synchronized ValuesRecord next() {
        return list().isEmpty() ? null : list().get(0);
    }

    /** The message is already stored; the list is read again so it follows the review filter. */
    public synchronized void add(ValuesRecord sms, ValuesRecord contact) {
        pending = null;
        context.sendBroadcast(new Intent("reload_sms_chuaduyet"));
    }

    public synchronized void remove(String id) {
        ArrayList<ValuesRecord> items = list();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getStringOrDefault("id", "").equals(id)) {
                items.remove(i);
            }
        }
        context.sendBroadcast(new Intent("reload_sms_chuaduyet"));
    }

    /** Drops the list, e.g. when the working date changes; it is read again on next use. */
    public synchronized void clear() {
        pending = null;
        context.sendBroadcast(new Intent("reload_sms_chuaduyet"));
    }
}
