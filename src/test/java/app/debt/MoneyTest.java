package app.debt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.startup.lotovip.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.drinkless.tdlib.TdApi;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;


import android.telephony.SmsManager;

import java.util.TimeZone;


import app.json.JsonListParser;
import app.keys.CongNoKeys;
import app.lottery.DebtCloser;
import app.lottery.SettingsUtils;
import app.lottery.SmsFormatter;
import app.lottery.TdlibClient;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import stubs.server.AppServer;
import com.startup.lotovip.TestSupport;
import static com.startup.lotovip.TestSupport.*;
import stubs.sms.SmsProvider;
import welmelio.ads.sky.livewallpaper.ChiTietCongNoActivity;
import welmelio.ads.sky.livewallpaper.ChiTietDoanhThuActivity;
import welmelio.ads.sky.livewallpaper.MainActivity;
import welmelio.ads.sky.livewallpaper.XuLyActivity;

/** Results, summary, debts, profit and loss, backup: from the drawer of the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoneyTest {
    static final String DAY = "15-11-2024";
    Context ctx;
    AppServer server;
    String today = SettingsUtils.getTodayDateDash();
    String yesterday = SettingsUtils.formatDateDashFromMillis(System.currentTimeMillis() - 86400000L);

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = startServer(ctx);
        phone();
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** đề 12, ba càng 512, lô with 34 twice. */
    static JSONObject results() throws Exception {
        JSONArray lo = new JSONArray().put("12").put("34").put("34");
        for (int i = 40; i < 64; i++) lo.put(i + "");
        JSONObject prizes = new JSONObject().put("GDB", "98512").put("G1", "12345").put("G2a", "11111").put("G2b", "22222")
                .put("G3a", "33333").put("G7a", "34").put("G7b", "55");
        return new JSONObject().put("de", "12").put("bacang", "512").put("lo", lo).put("lodau", new JSONArray())
                .put("data", new JSONArray().put(prizes));
    }

    ValuesRecord customer(String id, String name, String phone) {
        ValuesRecord c = TestSupport.customer(id, name, phone, 1);
        c.putString("xienDanh2", "800");
        c.putString("xienAn2", "10000");
        c.putString("baCangDanh", "800");
        c.putString("baCangAn", "400000");
        DbSupport.saveContact(ctx, c);
        return c;
    }

    /** A received message processed the way XuLyActivity stores it. */
    void bet(String id, ValuesRecord customer, String text, String date) {
        ValuesRecord m = new ValuesRecord();
        m.putString("id", id);
        m.putString("uid", customer.getString("id"));
        m.putString("name", customer.getString("name"));
        m.putInt("type", 1);
        m.putString("value", text);
        m.putString("date", date);
        m.putString("hour", "10:00");
        m.putLong("time", SettingsUtils.dateToMillis(date) + 36000000L);
        m.putBoolean("processed", true);
        m.putString("sms_processed", text);
        m.putString("data_processed", SmsFormatter.buildSummaryJson(SmsFormatter.processMessages(XuLyActivity.normalizeSms(text), customer, ctx)));
        DbSupport.saveSms(m, ctx);
    }

    MainActivity open(int row) {
        return opened(row).get();
    }

    ActivityController<MainActivity> opened(int row) {
        ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) run.get().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(row).performClick();
        idleFor(100);
        return run;
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return cls.cast(f);
        throw new AssertionError("no " + cls.getSimpleName());
    }

    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }

    static void pickDate(View field, String ddMMyyyy) {
        field.performClick();
        String[] d = ddMMyyyy.split("-");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultsForADateFromTheServer() throws Exception {
        server.putResults(DAY, results());
        ActivityController<MainActivity> run = opened(R.id.layoutLayKQXSMB);
        MainActivity main = run.get();
        ResultFragment screen = fragment(main, ResultFragment.class);
        pickDate(screen.dateText, DAY);
        idleUntil(() -> texts(screen.rootLayout).contains("98512"));
        String table = texts(screen.rootLayout);
        assertTrue(table.contains("Đặc Biệt|98512|Giải Nhất|12345|Giải Nhì|11111|22222|Giải Ba|33333|"));
        assertTrue(table.contains("Giải Bảy|34|55|"));
        assertEquals("12", DbSupport.getKetQuaXoSoByDate(DAY).getString("de"));

        // a date the server has no results for: the old table goes, the user is told
        ShadowToast.reset();
        pickDate(screen.dateText, "16-11-2024");
        idleUntil(() -> "Dữ liệu đang cập nhật".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", texts(screen.rootLayout));

        // home and back: a reload broadcast still refreshes the table
        settle();
        server.putResults("16-11-2024", results());
        run.pause().stop().start().resume();
        main.sendBroadcast(new Intent("reload_xsmb"));
        idleUntil(() -> texts(screen.rootLayout).contains("98512"));
    }

    @Test
    public void summaryOfTwoCustomers() throws Exception {
        server.putResults(DAY, results());
        ValuesRecord an = customer("1001", "An", "0912345678"), binh = customer("1002", "Binh", "0987654321");
        bet("m1", an, "de 12 x 10n", DAY);
        bet("m2", an, "lo 34 x 5d", DAY);
        bet("m3", binh, "de 56 x 20n", DAY);
        bet("m4", binh, "de 12 x 1n", today);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.currentDate = DAY;
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.layoutTongHopSoLieu).performClick();
        idleFor(100);
        SummaryFragment screen = fragment(main, SummaryFragment.class);
        // bet / hit per kind (Đề, Lô, Xiên, Ba càng); the hits come with the fetched results
        idleUntil(() -> texts(screen.rootLayout).contains("An|10 / 10|5 / 10|"));
        assertTrue(texts(screen.rootLayout).startsWith("Nhận về|Đề|Lô|Xiên|Ba càng|An|10 / 10|5 / 10|0 / 0|0 / 0|Binh|20 / 0|0 / 0|0 / 0|0 / 0|Tổng|30 / 10|5 / 10|"));
        assertTrue(texts(screen.rootLayout).contains("Chuyển đi|Đề|Lô|Xiên|Ba càng|Tổng|0 / 0|"));

        // one message per row
        screen.detailRadio.setChecked(true);
        screen.filterButton.performClick();
        idleUntil(() -> texts(screen.rootLayout).startsWith("Chi tiết " + DAY));
        assertTrue(texts(screen.rootLayout).contains("3. Binh 10:00 (nhận)|20 / 0|"));

        // kept: the screen's date, not the app's
        MainActivity.currentDate = today;
        screen.keepRadio.setChecked(true);
        screen.filterButton.performClick();
        idleUntil(() -> texts(screen.rootLayout).startsWith("Giữ lại"));
        assertTrue(texts(screen.rootLayout).startsWith("Giữ lại|Đề|Lô|Xiên|Ba càng|An|10 / 10|5 / 10|"));
    }

    /** Before 18:15, a past date picked on the summary still has its results fetched. */
    @Test
    public void summaryOfAPastDateBeforeTheDraw() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(zoneAt(10, 0));
        try {
            server.putResults(DAY, results());
            bet("m1", customer("1001", "An", "0912345678"), "de 12 x 10n", DAY);
            MainActivity.currentDate = SettingsUtils.getTodayDateDash();
            SummaryFragment screen = fragment(open(R.id.layoutTongHopSoLieu), SummaryFragment.class);
            pickDate(screen.dateText, DAY);
            screen.filterButton.performClick();
            idleUntil(() -> texts(screen.rootLayout).contains("An|10 / 10|"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void debtAfterBetsThuChiAndClosing() throws Exception {
        server.putResults(today, results());
        ValuesRecord an = customer("1001", "An", "0912345678"), binh = customer("1002", "Binh", "0987654321");
        bet("m1", an, "de 99 x 100n", today);   // missed: 100 x 730 = 73n owed
        bet("m2", binh, "lo 34 x 10d", today);  // two hits: 10 x (21800 - 2 x 80000) = -1382n
        MainActivity main = open(R.id.layoutQuanLyCongNo);
        DebtFragment debts = fragment(main, DebtFragment.class);
        idleUntil(() -> debts.rootLayout.getChildCount() == 2 && debts.btnSendDebt.isEnabled());
        assertEquals("1|An|0|73|73|", texts(debts.rootLayout.getChildAt(0)));
        assertEquals("2|Binh|0|-1.382|-1.382|", texts(debts.rootLayout.getChildAt(1)));
        assertEquals("-1.309", debts.totalLastView.getText().toString());

        debts.rootLayout.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ChiTietCongNoActivity detail = Robolectric.buildActivity(ChiTietCongNoActivity.class, intent).setup().get();
        ((EditText) detail.findViewById(R.id.edtThu)).setText("50");
        detail.findViewById(R.id.btnAddThu).performClick();
        confirm();
        ((EditText) detail.findViewById(R.id.edtChi)).setText("20");
        detail.findViewById(R.id.btnAddChi).performClick();
        confirm();
        ValuesRecord congNo = DbSupport.loadCongNoDetail("1001", today);
        assertEquals(43, congNo.getDouble(CongNoKeys.keyCuoiKi), 0.001);  // 73 - 50 + 20
        assertTrue(texts(detail.findViewById(R.id.layoutRoot)).contains("|50|0|73|-20|43|"));

        detail.findViewById(R.id.btnChotCongNo).performClick();
        confirm();
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("0912345678", sms.getDestinationAddress());
        assertTrue(String.join("", sms.getParts()).contains("Con lai: 43n"));
        sms.getSentIntents().get(0).send(ctx, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DbSupport.loadCongNoDetail("1001", today).getBoolean(CongNoKeys.keyChot));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvStatus).getVisibility());

        // An is closed, Binh still waits for the closing message
        debts.reloadData();
        assertEquals(1, debts.pendingCustomerIds.size());
        assertEquals("1002", debts.pendingCustomerIds.get(0));

        // amounts beyond the int range
        ((EditText) detail.findViewById(R.id.edtThu)).setText("3000000000");
        detail.findViewById(R.id.btnAddThu).performClick();
        confirm();
        ((EditText) detail.findViewById(R.id.edtChi)).setText("3000000000");
        detail.findViewById(R.id.btnAddChi).performClick();
        confirm();
        congNo = DbSupport.loadCongNoDetail("1001", today);
        assertEquals(3000000050.0, congNo.getDouble(CongNoKeys.keyThuChi), 0.001);
        assertEquals(3000000020.0, congNo.getDouble(CongNoKeys.keyTheAo), 0.001);
    }

    /** Telegram not logged in, a chat customer with no stored sender: neither is marked sent, the progress still closes. */
    @Test
    public void failedClosingSendsStillFinish() throws Exception {
        server.putResults(today, results());
        TdlibClient.getClient(ctx).send(new TdApi.LogOut(), null);
        ValuesRecord an = TestSupport.customer("1001", "An", "0912345678", 1), binh = TestSupport.customer("1002", "Binh", "0987654321", 1);
        an.putString("nguon", "org.telegram.messenger");
        an.putLong("id_telegram", 987654);
        binh.putString("nguon", "com.facebook.orca");               // no stored sender for it
        DbSupport.saveContact(ctx, an);
        DbSupport.saveContact(ctx, binh);
        bet("m1", an, "de 99 x 100n", today);
        bet("m2", binh, "de 99 x 100n", today);
        MainActivity main = open(R.id.layoutQuanLyCongNo);
        DebtFragment debts = fragment(main, DebtFragment.class);
        idleUntil(() -> debts.rootLayout.getChildCount() == 2 && debts.btnSendDebt.isEnabled());
        settle();
        debts.btnSendDebt.performClick();
        confirm();
        idleFor(6000);
        assertFalse(DbSupport.loadCongNoDetail("1001", today).getBooleanOrDefault(CongNoKeys.keyChot, false));
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog)
                assertFalse(String.valueOf(shadowOf((ProgressDialog) d).getMessage()).startsWith("Đã gửi"));
        assertNull(debts.progressDialog);
        assertEquals(2, debts.pendingCustomerIds.size());
    }

    @Test
    public void profitAndLossForARange() throws Exception {
        server.putResults(today, results());
        server.putResults(yesterday, results());
        ValuesRecord an = customer("1001", "An", "0912345678"), binh = customer("1002", "Binh", "0987654321");
        bet("m0", an, "de 12 x 10n", yesterday);  // hit: 10 x (730 - 70000) = -692.7n
        bet("m1", an, "de 99 x 100n", today);     // 73n
        bet("m2", binh, "lo 34 x 10d", today);    // -1382n
        MainActivity main = open(R.id.layoutQuanLyCongNo);
        DebtFragment debts = fragment(main, DebtFragment.class);
        idleUntil(() -> debts.rootLayout.getChildCount() == 2);
        // closing yesterday's debts writes yesterday's revenue
        pickDate(debts.dateView, yesterday);
        idleUntil(() -> DbSupport.getOrCreateDoanhThu(ctx, "1001", yesterday).has("time"));

        RevenueFragment revenue = fragment(main, RevenueFragment.class);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        revenue.buttonRefresh.performClick();
        idleUntil(() -> texts(revenue.rootLayout).startsWith("1|An|-620|0|0|0|-620|"));
        assertTrue(texts(revenue.rootLayout).contains("2|Binh|0|-1.382|0|0|-1.382|"));
        assertEquals("-2.002", revenue.totalAllView.getText().toString());

        revenue.rootLayout.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ChiTietDoanhThuActivity detail = Robolectric.buildActivity(ChiTietDoanhThuActivity.class, intent).setup().get();
        idleUntil(() -> ((ViewGroup) detail.findViewById(R.id.layoutRoot)).getChildCount() == 2);
        assertEquals(today + "|73|0|0|0|73|" + yesterday + "|-693|0|0|0|-693|", texts(detail.findViewById(R.id.layoutRoot)));

        // today only
        pickDate(revenue.tuNgayView, today);
        revenue.buttonRefresh.performClick();
        idleUntil(() -> texts(revenue.rootLayout).startsWith("1|An|73|"));
        assertEquals("-1.309", revenue.totalAllView.getText().toString());
    }

    /** Xiên and ba càng at the customer's prices, no settling without results, the balance carried to the next day. */
    @Test
    public void settlementKindsAndCarriedBalance() throws Exception {
        for (String date : new String[]{yesterday, today}) {
            ValuesRecord row = JsonListParser.parse("[" + results() + "]").get(0);
            row.putString("date", date);
            DbSupport.saveKetQuaXoSo(row);
        }
        ValuesRecord an = customer("1001", "An", "0912345678");
        bet("m0", an, "Xien 12 34, 56 78 x 10n. Bacang 512 x 1n", yesterday);
        bet("m1", an, "de 99 x 100n", today);
        bet("m2", an, "de 12 x 10n", "14-11-2024");
        DebtCloser.closeDebts(ctx, "14-11-2024");
        assertFalse(DbSupport.getOrCreateDoanhThu(ctx, "1001", "14-11-2024").has("de"));

        DebtCloser.closeDebts(ctx, yesterday);
        ValuesRecord revenue = DbSupport.getOrCreateDoanhThu(ctx, "1001", yesterday);
        assertEquals(-84, revenue.getDouble("xien"), 0.001);      // 12-34 hit: 10 x (800 - 10000); 56-78: 10 x 800
        assertEquals(-399.2, revenue.getDouble("bacang"), 0.001); // 1 x (800 - 400000)
        DebtCloser.closeDebts(ctx, today);
        ValuesRecord congNo = DbSupport.loadCongNoDetail("1001", today);
        assertEquals(-483.2, congNo.getDouble(CongNoKeys.keyDauKi), 0.001);
        assertEquals(-410.2, congNo.getDouble(CongNoKeys.keyCuoiKi), 0.001);
    }

    @Test
    public void backupClearRestore() throws Exception {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        ContentValues sms = new ContentValues();
        sms.put("address", "0912345678");
        sms.put("body", "de 12 x 10n");
        ctx.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        customer("1001", "An", "0912345678");
        customer("1002", "Binh", "0987654321");
        MainActivity main = open(R.id.layoutSaoLuu);
        BackupFragment screen = fragment(main, BackupFragment.class);
        main.findViewById(R.id.btnSaoLuu).performClick();
        idleUntil(() -> "Sao lưu dữ liệu thành công".equals(screen.statusText.getText().toString()));

        DbSupport.clearTables();
        assertEquals(0, DbSupport.getContacts().size());
        main.findViewById(R.id.btnPhucHoi).performClick();
        confirm();
        idleUntil(() -> "Phục hồi dữ liệu thành công".equals(screen.statusText.getText().toString()));
        assertEquals(2, DbSupport.getContacts().size());
        assertEquals("Binh", DbSupport.getContactById("1002").getString("name"));
        assertEquals("de 12 x 10n", DbSupport.getMessagesByUidTypeDate("1001", 3, today).get(0).getString("value"));
        assertEquals(0, DbSupport.getMessagesByUidTypeDate("1002", 3, today).size());
    }
}
