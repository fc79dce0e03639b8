package app.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.lottery.SettingsUtils;
import app.model.ValuesRecord;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import welmelio.ads.sky.livewallpaper.MainActivity;

/** Customers and their messages stored and read back through DbSupport, as the message screens query them. */
@RunWith(RobolectricTestRunner.class)
public class DbSupportTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final String today = SettingsUtils.getTodayDateDash();

    static ValuesRecord contact(String id, String name, String phone, int typeSms) {
        ValuesRecord c = new ValuesRecord();
        c.putString("id", id);
        c.putString("name", name);
        c.putString("phone_number", "[\"" + phone + "\"]");
        c.putString("nguon", "NGUON_SMS");
        c.putInt("typeSms", typeSms);
        return c;
    }

    private ValuesRecord message(String id, String uid, String value) {
        ValuesRecord m = new ValuesRecord();
        m.putString("id", id);
        m.putString("uid", uid);
        m.putInt("type", 1);
        m.putString("value", value);
        m.putString("date", today);
        m.putLong("time", System.currentTimeMillis());
        m.putBoolean("processed", false);
        return m;
    }

    @Test
    public void customerAndMessagesRoundTrip() {
        MainActivity.currentDate = today;
        DbSupport.saveContact(ctx, contact("1001", "An", "0912345678", 1));
        DbSupport.saveContact(ctx, contact("1002", "Binh", "0987654321", 1));
        assertEquals("An", DbSupport.getContactById("1001").getString("name"));
        assertEquals("Binh", DbSupport.findContactByPhone("0987654321").getString("name"));

        DbSupport.saveSms(message("5001", "1001", "de 12 x 10n"), ctx);
        DbSupport.saveSms(message("5002", "1001", "lo 34 x 5d"), ctx);
        DbSupport.saveSms(message("5003", "1002", "de 56 x 1n"), ctx);
        DbSupport.saveSms(message("5001", "1001", "de 12 x 10n"), ctx); // same id: kept once

        assertEquals(2, DbSupport.getMessagesByUidTypeDate("1001", 3, today).size());
        assertEquals(0, DbSupport.getMessagesByUidTypeDate("1001", 2, today).size());
        assertEquals(3, DbSupport.getUnprocessedMessages(ctx).size());

        ValuesRecord m = DbSupport.getMessagesByUidTypeDate("1002", 1, today).get(0);
        m.putBoolean("processed", true);
        DbSupport.updateMessage(ctx, m);
        assertEquals(2, DbSupport.getUnprocessedMessages(ctx).size());
        assertEquals(1, DbSupport.getMessagesByUidProcessed("1002", true, 1, today).size());

        DbSupport.deleteContact("1001");
        assertTrue(DbSupport.getMessagesByUidTypeDate("1001", 3, today).isEmpty());
        ArrayList<ValuesRecord> left = DbSupport.getUnprocessedMessages(ctx);
        assertEquals(0, left.size());
    }
}
