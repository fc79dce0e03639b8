package app.lottery;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import app.model.ValuesRecord;
import app.sms.DbSupport;

/**
 * Incoming messages waiting for review ("duyệt tin"). The list is read from the Message table
 * (DbSupport.getUnprocessedMessages, the working date's rows) on each use; every change is
 * announced with "reload_sms_chuaduyet" so the badges refresh.
 */
public class PendingSmsCache {
    private static PendingSmsCache instance;
    private final Context context;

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
        return DbSupport.getUnprocessedMessages(context);
    }

    public synchronized int count() {
        return list().size();
    }

    /** The newest pending message, or null when none is left. */
    public synchronized ValuesRecord next() {
        return list().isEmpty() ? null : list().get(0);
    }

    /** The message is already stored; the next read holds it if the review filter takes it. */
    public synchronized void add(ValuesRecord sms, ValuesRecord contact) {
        context.sendBroadcast(new Intent("reload_sms_chuaduyet"));
    }

    /** The caller writes the row as processed, empty or deleted; the next read leaves it out. */
    public synchronized void remove(String id) {
        context.sendBroadcast(new Intent("reload_sms_chuaduyet"));
    }

    /** Announces a new list, e.g. when the working date changes. */
    public synchronized void clear() {
        context.sendBroadcast(new Intent("reload_sms_chuaduyet"));
    }
}
