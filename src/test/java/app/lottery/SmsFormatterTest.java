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

    @Test
    public void amountsRoundingAndFormat() {
        // Ten million prints with an exponent as a double; 0.95 rounds up into the integer part.
        assertEquals("10.000.000", SettingsUtils.formatNumber(1.0E7));
        assertEquals("3", SettingsUtils.formatNumber(2.95));
        assertEquals(1.0E7, MoneyRounding.roundToOneDecimal(1.0E7), 0);
        assertEquals(1.0E7, MoneyRounding.truncateToOneDecimal(1.0E7), 0);
        assertEquals(0.0, MoneyRounding.truncateToOneDecimal(0.0001), 0);
        // "phay" is the written comma: two digits after it are hundredths.
        ArrayList<ValuesRecord> items = SmsFormatter.processMessages("Bacang 123 x 1phay25n", customer("KHONG", "0"), ctx);
        assertEquals(1.25, items.get(0).getDouble("total_tien"), 0.001);
    }

    @Test
    public void betKinds() {
        ValuesRecord c = customer("KHONG", "0");
        assertEquals(6, (int) SmsFormatter.processMessages("xienquay _ 12 34 56 x 10n", c, ctx).get(0).getInteger("type"));
        assertEquals(25, (int) SmsFormatter.processMessages("de daube ghep ditbe x 10n", c, ctx).get(0).getIntegerOrDefault("total_cap", 0));
        ArrayList<ValuesRecord> items = SmsFormatter.processMessages("xienghep2 (12 34 56) x 10n", c, ctx);
        assertEquals(1, items.size());
        assertEquals(3, (int) items.get(0).getInteger("total_cap"));
        // 12 comes again in the second xien 2 group
        assertFalse(SmsFormatter.processMessages("xien2 1234 1256 x 10n", c, ctx).get(0).getBooleanOrDefault("is_error", false));
        // The pair-count limits hold when another token is bad too.
        items = SmsFormatter.processMessages("xienghep4 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25 zz x 10n", c, ctx);
        assertTrue(items.get(0).getString("error_sms").contains("Xiên ghép 4 chỉ chấp nhận"));
        items = SmsFormatter.processMessages("xienquay 10 11 12 13 14 15 16 17 18 zz x 10n", c, ctx);
        assertTrue(items.get(0).getString("error_sms").startsWith("Mỗi bộ xiên quay"));
    }
}
