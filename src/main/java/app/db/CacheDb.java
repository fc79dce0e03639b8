package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import app.model.RecordFields;
import app.model.ValuesRecord;

/**
 * Key/value store with the time each value was written; rows have the RecordFields columns.
 */
public class CacheDb {
    private static final String TABLE = "Cache";
    private static SQLiteDatabase db;

    public static void init(Context context) {
        db = context.openOrCreateDatabase("cache", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + RecordFields.urlKey + " TEXT PRIMARY KEY, "
                + RecordFields.timeUpdateKey + " TEXT, " + RecordFields.netResponseKey + " TEXT)");
    }

    public static void put(String key, String value) {
        ValuesRecord record = new ValuesRecord();
        record.putString(RecordFields.urlKey, key);
        record.putLong(RecordFields.timeUpdateKey, System.currentTimeMillis());
        record.putString(RecordFields.netResponseKey, value);
        db.insertWithOnConflict(TABLE, null, record.getValues(), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The row stored under key, or null when there is none or it is older than maxAgeMillis.
     */
    public static ValuesRecord get(String key, long maxAgeMillis) {
        ArrayList<ValuesRecord> rows = DbHelper.read(db.rawQuery("select * from " + TABLE + " WHERE " + RecordFields.urlKey + " = ?", new String[]{key}));
        if (rows.size() == 0 || System.currentTimeMillis() - rows.get(0).getLong(RecordFields.timeUpdateKey) > maxAgeMillis) {
            return null;
        }
        return rows.get(0);
    }

    public static void remove(String key) {
        db.delete(TABLE, RecordFields.urlKey + " = ?", new String[]{key});
    }

    public static void clear() {
        db.delete(TABLE, null, null);
    }
}
