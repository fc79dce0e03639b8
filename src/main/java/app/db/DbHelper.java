package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;

import app.model.ValuesRecord;

/**
 * The app database: tables of TEXT columns, rows read and written as ValuesRecord.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static SQLiteDatabase db;
    private final String[] tables;
    private final String[][] tableKeys;

    private DbHelper(String[] tables, String[][] tableKeys, Context context, String name, int version) {
        super(context, name, null, version);
        this.tables = tables;
        this.tableKeys = tableKeys;
    }

    public static void init(String[] tables, String[][] tableKeys, Context context, String name, int version) {
        db = new DbHelper(tables, tableKeys, context, name, version).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (int i = 0; i < tables.length; i++) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tables[i] + " (" + TextUtils.join(" TEXT, ", tableKeys[i]) + " TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public static void addColumn(String table, String column) {
        for (ValuesRecord info : query("PRAGMA table_info(" + table + ")")) {
            if (column.equals(info.getString("name"))) {
                return;
            }
        }
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " TEXT");
    }

    public static boolean insert(ArrayList<ValuesRecord> records, String table) {
        boolean success = true;
        db.beginTransaction();
        try {
            for (ValuesRecord record : records) {
                success &= db.insert(table, null, record.getValues()) != -1;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return success;
    }

    public static boolean update(ValuesRecord record, String table, String keyColumn) {
        return db.update(table, record.getValues(), keyColumn + " = ?", new String[]{record.getString(keyColumn)}) > 0;
    }

    public static boolean delete(String table, String column, String value) {
        return db.delete(table, column + " = ?", new String[]{value}) > 0;
    }

    public static void clearTable(String table) {
        db.delete(table, null, null);
    }

    public static ArrayList<ValuesRecord> findBy(String table, String column, String value) {
        return read(db.rawQuery("select * from " + table + " WHERE " + column + " = ?", new String[]{value}));
    }

    public static ArrayList<ValuesRecord> getAll(String table) {
        return query("select * from " + table);
    }

    /**
     * Runs any statement; DbSupport also sends DELETE and UPDATE through here.
     */
    public static ArrayList<ValuesRecord> query(String sql) {
        return read(db.rawQuery(sql, null));
    }

    static ArrayList<ValuesRecord> read(Cursor cursor) {
        ArrayList<ValuesRecord> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                ValuesRecord record = new ValuesRecord();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A NULL column is left out, so the record's getters give their defaults.
                    if (!cursor.isNull(i)) {
                        record.putString(cursor.getColumnName(i), cursor.getString(i));
                    }
                }
                list.add(record);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
