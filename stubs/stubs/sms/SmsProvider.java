package stubs.sms;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;

/**
 * Stand-in for the phone's SMS store (content://sms), which the app reads (SmsLoader) and writes
 * sent texts to (SmsTask). Register it with Robolectric.setupContentProvider(SmsProvider.class, "sms").
 * Rows live in an in-memory table with the columns the app uses; content://sms/inbox and
 * content://sms/sent set the type when the values don't.
 */
public class SmsProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(Telephony.Sms.TYPE)) {
            row.put(Telephony.Sms.TYPE, "sent".equals(uri.getLastPathSegment()) ? Telephony.Sms.MESSAGE_TYPE_SENT : Telephony.Sms.MESSAGE_TYPE_INBOX);
        }
        if (!row.containsKey(Telephony.Sms.DATE)) {
            row.put(Telephony.Sms.DATE, System.currentTimeMillis());
        }
        return ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, db.insert("sms", null, row));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("sms", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("sms", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
