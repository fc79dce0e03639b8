package app.sms;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.lottery.SettingsUtils;
import app.model.ValuesRecord;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.startup.lotovip.TestSupport;

/** A message saved again under its id (the phone's store read twice) is kept once. */
@RunWith(RobolectricTestRunner.class)
public class DbSupportTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private ValuesRecord message(String id, String value) {
        ValuesRecord m = new ValuesRecord();
        m.putString("id", id);
        m.putString("uid", "1001");
        m.putInt("type", 1);
        m.putString("value", value);
        m.putString("date", SettingsUtils.getTodayDateDash());
        m.putBoolean("processed", false);
        return m;
    }

    @Test
    public void messageSavedAgainUnderItsIdIsKeptOnce() {
        DbSupport.saveContact(ctx, TestSupport.contact("1001", "An", "0912345678", 1));
        DbSupport.saveSms(message("5001", "de 12 x 10n"), ctx);
        DbSupport.saveSms(message("5001", "lo 34 x 5d"), ctx);
        ArrayList<ValuesRecord> saved = DbSupport.getMessagesByUidTypeDate("1001", 3, SettingsUtils.getTodayDateDash());
        assertEquals(1, saved.size());
        assertEquals("de 12 x 10n", saved.get(0).getString("value"));
    }
}
