package app.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.model.ValuesRecord;
import java.util.ArrayList;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The bet parser with a customer's prices, as the message screens and DbSupport call it. */
@RunWith(RobolectricTestRunner.class)
public class SmsFormatterTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    static ValuesRecord customer(String coPhanStatus, String coPhanDe) {
        ValuesRecord c = new ValuesRecord();
        c.putString("deDiem", "KHONG_CHAPNHAN");
        c.putString("loNghin", "KHONG_CHAPNHAN");
        c.putString("chuyenDe78", "HESO70");
        c.putString("coPhanStatus", coPhanStatus);
        c.putString("coPhanDe", coPhanDe);
        return c;
    }

    @Test
    public void xienAndBaCangAndShare() throws Exception {
        ArrayList<ValuesRecord> items = SmsFormatter.processMessages("Xien 12 34, 56 78 x 10n. Bacang 123 456 x 5n", customer("KHONG", "0"), ctx);
        JSONArray summary = new JSONArray(SmsFormatter.buildSummaryJson(items));
        assertEquals(1, summary.getJSONObject(0).getInt("type"));
        assertEquals(20, summary.getJSONObject(0).getInt("tongTien"));
        assertEquals(3, summary.getJSONObject(1).getInt("type"));
        assertEquals(10, summary.getJSONObject(1).getInt("tongTien"));

        // A 10% share taken off the đề amount; "56x10n" (no space) still splits.
        items = SmsFormatter.processMessages("De 12.34.56x10n", customer("CO", "10"), ctx);
        assertEquals(27.0, items.get(0).getDouble("total_tien"), 0.001);
    }

    @Test
    public void syntaxMistakeIsFlaggedNotThrown() {
        ArrayList<ValuesRecord> items = SmsFormatter.processMessages("de 12 34 x 10n lo 56 x", customer("KHONG", "0"), ctx);
        assertFalse(items.get(0).getBooleanOrDefault("is_error", false));
        assertTrue(items.get(1).getBooleanOrDefault("is_error", false));
        assertTrue(items.get(1).getString("error_sms").contains("Thiếu giá trị tiền"));
        assertEquals("[]", SmsFormatter.buildSummaryJson(items));

        items = SmsFormatter.processMessages("lo 12 x 10n", customer("KHONG", "0"), ctx);
        assertTrue(items.get(0).getString("error_sms").startsWith("Lô phải kết thúc bằng điểm"));
    }
}
