package welmelio.ads.sky.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.internal.telephony.ISms;
import com.google.android.material.navigation.NavigationView;
import com.startup.lotovip.R;

import org.drinkless.tdlib.Client;
import org.drinkless.tdlib.TdApi;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;


import java.util.ArrayList;

import app.lottery.SettingsUtils;
import app.lottery.SmsFormatter;
import app.lottery.SmsHelper;
import app.lottery.TdlibClient;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import listener.SendCallback;
import stubs.server.AppServer;
import com.startup.lotovip.TestSupport;
import static com.startup.lotovip.TestSupport.*;
import stubs.sms.SmsProvider;
import sms.ui.UnsavedContactsFragment;
import welmelio.ads.sky.livewallpaper.service.CheckMaxNhanService;

/** The message screens: customers' conversations, processing, composing, details, over-limit. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    static final String BET = "đề 12,34 x 10n lô 56 78 x 5d";
    Context ctx;
    AppServer server;
    String today;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = startServer(ctx);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        // a phone: SmsManager.getDefault() asks the SMS service for its subscription
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            final Binder binder = new Binder();

            @Override
            public IBinder asBinder() {
                return binder;
            }
        });
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        today = SettingsUtils.getTodayDateDash();
        MainActivity.currentDate = today;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void receive(String phone, String body) {
        ContentValues values = new ContentValues();
        values.put("address", phone);
        values.put("body", body);
        values.put("date", System.currentTimeMillis());
        ctx.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    /** A customer as ThemLienHeActivity saves one, with the parser helper's settings. */
    static ValuesRecord customer(String id, String name, String phone) {
        ValuesRecord c = TestSupport.customer(id, name, phone, 3);
        c.putString("kieuTraLoi", "TRALOI_KHONG");
        c.putString("kieuChuyenDiTinDen", "TUDONG_KHONG");
        c.putString("traLai", "KHONG");
        c.putString("maxNhanStatus", "KHONG");
        c.putString("tuDongBao", "KHONG");
        c.putString("kieuBaoCongNo", "CONGNO_TRONGNGAY_NOCU");
        return c;
    }

    ValuesRecord saveCustomer(String id, String name, String phone) {
        DbSupport.saveContact(ctx, customer(id, name, phone));
        return DbSupport.getContactById(id);
    }

    ValuesRecord saveMessage(String id, ValuesRecord contact, String text, boolean processed) {
        ValuesRecord m = new ValuesRecord();
        m.putString("id", id);
        m.putString("uid", contact.getString("id"));
        m.putString("name", contact.getString("name"));
        m.putString("phone_number", contact.getString("phone_number"));
        m.putInt("type", 1);
        m.putString("value", text);
        m.putString("date", today);
        m.putString("hour", "9:00");
        m.putLong("time", System.currentTimeMillis());
        m.putBoolean("enable", true);
        m.putBoolean("processed", processed);
        if (processed) {
            String normalized = XuLyActivity.normalizeSms(text.toLowerCase());
            m.putString("sms_processed", normalized);
            m.putString("data_processed", SmsFormatter.buildSummaryJson(SmsFormatter.processMessages(normalized, contact, ctx)));
        }
        DbSupport.saveSms(m, ctx);
        return m;
    }

    static ValuesRecord stored(String id) {
        return app.db.DbHelper.findBy("Message", "id", id).get(0);
    }

    ListSmsActivity conversation(ValuesRecord contact) {
        return Robolectric.buildActivity(ListSmsActivity.class, new Intent(ctx, ListSmsActivity.class).putExtra("data", contact)).setup().get();
    }

    /** Opens a message row's popup menu and picks an entry (0 process, 1 delete, 2 copy, 3 restore). */
    static void rowMenu(ListSmsActivity screen, int row, int entry) {
        laidOut(screen.recyclerView).getChildAt(row).findViewById(R.id.tvSms).performClick();
        idle();
        popupItems().performItemClick(null, entry, entry);
        idle();
    }

    static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title() {
        return text(alert().findViewById(R.id.alertTitle));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static ShadowSmsManager.TextMultipartParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /** The radio reports the send as done (what the phone does after sending). */
    static void smsSent() throws Exception {
        lastSms().getSentIntents().get(0).send(Activity.RESULT_OK);
        idle();
    }

    static void pick(Dialog dialog, int radio) {
        chooseRadio(dialog, radio);
        idle();
    }

    @Test
    public void smsOfTwoCustomersAndUnknownSendersAreLoadedAndListed() {
        saveCustomer("1001", "An", "0912345678");
        saveCustomer("1002", "Binh", "0987654321");
        receive("0912345678", "de 12 34 x 10n");
        receive("0912345678", "lo 56 78 x 5d");
        receive("0987654321", "de 99 x 1n");
        receive("0900000000", "Xin chao");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getHeaderView(0).findViewById(R.id.layoutTrangChu).performClick();
        idle();
        View page = main.getSupportFragmentManager().findFragmentByTag("TrangChu").getView();
        RecyclerView customers = laidOut(page.findViewById(R.id.list));
        assertEquals(2, customers.getAdapter().getItemCount());

        customers.getChildAt(0).performClick();
        ValuesRecord opened = started(main, ListSmsActivity.class).getParcelableExtra("data");
        ListSmsActivity screen = conversation(opened);
        assertEquals(opened.getString("id").equals("1001") ? 2 : 1, screen.smsAdapter.getItemCount());

        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1); // "Khác": unknown senders
        idle();
        RecyclerView others = laidOut(((ViewGroup) page.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.list));
        assertEquals(2, others.getAdapter().getItemCount()); // the sample, then 0900000000
        others.getChildAt(1).performClick();
        ListSmsVanglaiActivity other = Robolectric.buildActivity(ListSmsVanglaiActivity.class, started(main, ListSmsVanglaiActivity.class)).setup().get();
        assertEquals("0900000000", other.getSupportActionBar().getSubtitle().toString());
        assertEquals(1, other.adapter.getItemCount());

        others.getChildAt(0).performClick(); // the sample opens the templates of data.json
        ListSmsActivity samples = conversation(started(main, ListSmsActivity.class).getParcelableExtra("data"));
        assertEquals(5, samples.smsAdapter.getItemCount());
        assertEquals("Mẫu 1", samples.smsAdapter.getItem(0).getString("name"));

        // a pager marks the page it opens on visible before that page's view exists
        UnsavedContactsFragment opening = new UnsavedContactsFragment();
        opening.setUserVisibleHint(true);
        int held = shadowOf(main.getApplication()).getRegisteredReceivers().size();
        main.getSupportFragmentManager().beginTransaction().add(opening, null).commitNow();
        assertEquals(2, laidOut(opening.getView().findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(held + 1, shadowOf(main.getApplication()).getRegisteredReceivers().size()); // its reload receiver
    }

    @Test
    public void receivedBetIsProcessedSavedAndForwarded() throws Exception {
        ValuesRecord an = saveCustomer("1001", "An", "0912345678");
        saveCustomer("2001", "Dai ly", "0977000111");
        saveMessage("m1", an, BET, false);
        ListSmsActivity list = conversation(an);
        rowMenu(list, 0, 0);
        XuLyActivity screen = Robolectric.buildActivity(XuLyActivity.class, started(list, XuLyActivity.class)).setup().get();
        screen.findViewById(R.id.btnProcess).performClick();
        idle();

        ViewGroup rows = screen.findViewById(R.id.layoutSmsXuLy);
        String totals = text(rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.tvSms));
        assertTrue(totals, totals.contains("Đề 2 cặp: 20 Nghìn") && totals.contains("Lô 2 cặp: 10 Điểm"));
        ValuesRecord saved = DbSupport.getMessagesByUidTypeDate("1001", 3, today).get(0);
        assertTrue(saved.getBooleanOrDefault("processed", false));
        JSONArray groups = new JSONArray(saved.getString("data_processed"));
        assertEquals(2, groups.getJSONObject(0).getInt("type"));
        assertEquals(20, groups.getJSONObject(0).getDouble("tongTien"), 0.01);

        // forward to the dealer at 50%
        screen.findViewById(R.id.btnMenuRight).performClick();
        Dialog recipients = ShadowDialog.getLatestDialog();
        ((SeekBar) recipients.findViewById(R.id.seeBar)).setProgress(50);
        pick(recipients, 0);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Gửi"
        idle();
        assertEquals("0977000111", lastSms().getDestinationAddress());
        String forwarded = String.join("", lastSms().getParts());
        assertTrue(forwarded, forwarded.contains("De 12,34 x 5n") || forwarded.contains("De 12 34 x 5n"));
        lastSms().getSentIntents().get(0).send(SmsManager.RESULT_ERROR_NO_SERVICE); // no signal
        idle();
        assertEquals("Có lỗi.Gửi lại tin nhắn", title());
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Gửi lại"
        idle();
        assertEquals(forwarded, String.join("", lastSms().getParts()));
        smsSent();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forwardedLoKeepsBothKindsAndFailureOffersResend() {
        ValuesRecord an = customer("1001", "An", "0912345678");
        an.putString("loNghin", "CHAPNHAN"); // lô in nghìn taken: "lo 12 x 100n" is a second Lô entry
        DbSupport.saveContact(ctx, an);
        saveCustomer("2001", "Dai ly", "0977000111");
        ValuesRecord m = saveMessage("m1", DbSupport.getContactById("1001"), "lo 56 78 x 5d lo 12 x 100n", false);
        XuLyActivity screen = Robolectric.buildActivity(XuLyActivity.class,
                new Intent(ctx, XuLyActivity.class).putExtra("data", m)).setup().get();
        screen.findViewById(R.id.btnProcess).performClick();
        idle();
        screen.findViewById(R.id.btnMenuRight).performClick();
        Dialog recipients = ShadowDialog.getLatestDialog();
        ((SeekBar) recipients.findViewById(R.id.seeBar)).setProgress(100);
        pick(recipients, 0);
        assertTrue(dialogMessage(), dialogMessage().contains("Tin 1: Lo 12 x 4d. 56,78 x 5d."));
        shadowOf((Application) ctx).denyPermissions(Manifest.permission.SEND_SMS); // fails at once
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Gửi"
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog); // no progress left over it
        assertEquals("Có lỗi.Gửi lại tin nhắn", title());
    }

    @Test
    public void processingEmptyOrWrongTextSavesNothing() {
        ValuesRecord an = saveCustomer("1001", "An", "0912345678");
        ValuesRecord m = saveMessage("m1", an, BET, false);
        XuLyActivity screen = Robolectric.buildActivity(XuLyActivity.class,
                new Intent(ctx, XuLyActivity.class).putExtra("data", m)).setup().get();
        EditText input = screen.findViewById(R.id.edtInput);
        input.setText("de 12 34 x 10n lo 56 x");
        screen.findViewById(R.id.btnProcess).performClick();
        idle();
        assertEquals("Tin nhắn sai cú pháp", title());
        assertTrue(dialogMessage().contains("Thiếu giá trị tiền"));
        assertFalse(screen.findViewById(R.id.btnMenuRight).isEnabled());
        assertFalse(DbSupport.getMessagesByUidTypeDate("1001", 3, today).get(0).getBooleanOrDefault("processed", false));

        screen.findViewById(R.id.btnPhucHoi).performClick(); // restore the received text
        assertEquals(BET, input.getText().toString());
        input.setText("");
        screen.findViewById(R.id.btnProcess).performClick();
        idle();
        assertTrue(dialogMessage().contains("Tin nhắn rỗng"));
    }

    @Test
    public void composedBetIsSavedToCustomerAndForwarded() throws Exception {
        saveCustomer("1001", "An", "0912345678");
        saveCustomer("2001", "Dai ly", "0977000111");
        CreateNewSmsActivity screen = Robolectric.buildActivity(CreateNewSmsActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.edtInput);
        screen.findViewById(R.id.btnProcess).performClick();
        assertEquals("Tin nhắn không được để trống!", ShadowToast.getTextOfLatestToast());

        input.setText(BET);
        screen.findViewById(R.id.btnProcess).performClick();
        idle();
        ViewGroup rows = screen.findViewById(R.id.layoutSmsXuLy);
        String totals = text(rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.tvSms));
        assertTrue(totals, totals.contains("Đề 2 cặp: 20 Nghìn") && totals.contains("Lô 2 cặp: 10 Điểm"));
        Dialog save = ShadowDialog.getLatestDialog();
        pick(save, 0); // "LƯU" for An
        assertEquals("Đã lưu", ShadowToast.getTextOfLatestToast());

        ValuesRecord saved = DbSupport.getMessagesByUidTypeDate("1001", 3, today).get(0);
        assertEquals("An", saved.getString("name"));
        assertEquals(2, new JSONArray(saved.getString("data_processed")).length());

        screen.findViewById(R.id.btnChuyendi).performClick(); // forward to the dealer at 100%
        Dialog recipients = ShadowDialog.getLatestDialog();
        ((SeekBar) recipients.findViewById(R.id.seeBar)).setProgress(100);
        pick(recipients, 1);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Gửi"
        idle();
        assertEquals("0977000111", lastSms().getDestinationAddress());
        assertTrue(String.join("", lastSms().getParts()).startsWith("Lo 56,78 x 5d"));
        smsSent();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void composedTextWithSyntaxErrorOffersNoSave() {
        saveCustomer("1001", "An", "0912345678");
        CreateNewSmsActivity screen = Robolectric.buildActivity(CreateNewSmsActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.edtInput)).setText("de 12 34 x 10n lo 56 x");
        screen.findViewById(R.id.btnProcess).performClick();
        idle();
        assertEquals("Tin nhắn sai cú pháp", title());
        assertTrue(dialogMessage().contains("Thiếu giá trị tiền"));
        assertEquals(0, ((ViewGroup) screen.findViewById(R.id.layoutSmsXuLy)).getChildCount());
        assertTrue(DbSupport.getMessagesByUidTypeDate("1001", 3, today).isEmpty());
    }

    @Test
    public void composedTextOffersNoSaveOrForwardOnceItHasErrors() {
        ValuesRecord an = customer("1001", "An", "0912345678");
        an.putString("loNghin", "CHAPNHAN_NGHIN"); // for An a bare "x 10n" must name its bet type
        DbSupport.saveContact(ctx, an);
        CreateNewSmsActivity screen = Robolectric.buildActivity(CreateNewSmsActivity.class).setup().get();
        EditText input = screen.findViewById(R.id.edtInput);
        input.setText(BET);
        screen.findViewById(R.id.btnProcess).performClick();
        idle();
        ShadowDialog.getLatestDialog().dismiss(); // the save dialog, left
        input.setText("");
        screen.findViewById(R.id.btnProcess).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog); // "Tin nhắn rỗng", no save dialog
        assertTrue(dialogMessage().contains("Tin nhắn rỗng"));

        input.setText("12 34 x 10n"); // đề without An's prices
        screen.findViewById(R.id.btnProcess).performClick();
        idle();
        pick(ShadowDialog.getLatestDialog(), 0); // "LƯU" for An: with An's prices it is an error
        assertEquals("Tin nhắn sai cú pháp", title());
        assertFalse(screen.findViewById(R.id.btnChuyendi).isEnabled());
    }

    @Test
    public void replyIsSentBySms() throws Exception {
        ValuesRecord an = saveCustomer("1001", "An", "0912345678");
        ListSmsActivity screen = conversation(an);
        EditText input = screen.findViewById(R.id.edtSms);
        screen.findViewById(R.id.btnSend).performClick(); // empty: nothing goes out
        assertNull(lastSms());

        input.setText("Da nhan de 12");
        screen.findViewById(R.id.btnSend).performClick();
        idle();
        assertEquals("0912345678", lastSms().getDestinationAddress());
        assertEquals("Da nhan de 12", String.join("", lastSms().getParts()));
        assertEquals("", input.getText().toString());
        assertEquals(1, screen.smsAdapter.getItemCount());
        smsSent();
        assertEquals("Đã gửi!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messagesAreDeletedAndRestored() {
        ValuesRecord an = saveCustomer("1001", "An", "0912345678");
        saveMessage("m1", an, "de 12 x 10n", true);
        saveMessage("m2", an, "lo 56 x 5d", true);
        saveMessage("m3", an, "de 99 x 1n", false);
        ListSmsActivity screen = conversation(an);
        assertEquals(3, screen.smsAdapter.getItemCount());

        rowMenu(screen, 1, 3); // restore the original of m2
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Đồng ý"
        idle();
        ValuesRecord restored = stored("m2");
        assertFalse(restored.getBooleanOrDefault("processed", true));
        assertTrue(restored.getBooleanOrDefault("daPhucHoi", false));

        rowMenu(screen, 0, 1); // delete m1
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, screen.smsAdapter.getItemCount());
        assertEquals(2, DbSupport.getMessagesByUidTypeDate("1001", 3, today).size());

        TextView select = screen.findViewById(R.id.btnMenuRight); // CHỌN -> CHỌN TẤT CẢ -> XÓA
        select.performClick();
        select.performClick();
        select.performClick();
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, DbSupport.getMessagesByUidTypeDate("1001", 3, today).size());
        assertEquals("CHỌN", select.getText().toString());
    }

    JSONObject results(String de, String... lo) throws Exception {
        JSONArray loArray = new JSONArray();
        for (int i = 0; i < 27; i++) loArray.put(i < lo.length ? lo[i] : String.format("%02d", 80 + i % 10));
        return new JSONObject().put("de", de).put("bacang", "5" + de).put("lo", loArray.toString())
                .put("lodau", new JSONArray().put("05").toString()).put("dauDb", de.substring(0, 1))
                .put("daunhat", "3").put("ditnhat", "1").put("canggiua", "4").put("data", "[{\"GDB\":\"345" + de + "\"}]");
    }

    @Test
    public void messageDetailAgainstResultsIsReportedToCustomer() throws Exception {
        ValuesRecord an = saveCustomer("1001", "An", "0912345678");
        saveMessage("m1", an, BET, true);
        server.putResults(today, results("12", "56", "11"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.layoutChiTietSms).performClick();
        idle();
        RecyclerView customers = laidOut(main.getSupportFragmentManager().findFragmentByTag("ChiTietSms").getView().findViewById(R.id.list));
        customers.getChildAt(0).performClick();
        ListSmsChiTietActivity list = Robolectric.buildActivity(ListSmsChiTietActivity.class, started(main, ListSmsChiTietActivity.class)).setup().get();
        assertEquals(1, list.adapter.getItemCount());
        laidOut(list.recyclerView).getChildAt(0).performClick();

        ChiTietSmsActivity detail = Robolectric.buildActivity(ChiTietSmsActivity.class, started(list, ChiTietSmsActivity.class)).setup().get();
        settle();
        String items = text(detail.findViewById(R.id.edtTinXuLy));
        assertTrue(items, items.contains("Đề: 12,34 x 10n") && items.contains("Lô: 56,78 x 5d"));
        String summary = text(detail.findViewById(R.id.edtChiTiet));
        assertTrue(summary, summary.contains("De 2 cap: 20n - Trung: 12") && summary.contains("Lo 2 cap: 10d - Trung: 56"));

        detail.findViewById(R.id.btnBaoDaiLy).performClick();
        idle();
        assertEquals("0912345678", lastSms().getDestinationAddress());
        assertTrue(String.join("", lastSms().getParts()).contains("Chi tiet tin nhan nay: \n" + summary));
    }

    @Test
    public void detailWithoutResultsStillShowsTheBets() throws Exception {
        ValuesRecord an = saveCustomer("1001", "An", "0912345678");
        saveMessage("m1", an, BET, true);
        ChiTietSmsActivity detail = Robolectric.buildActivity(ChiTietSmsActivity.class,
                new Intent(ctx, ChiTietSmsActivity.class).putExtra("data", stored("m1"))).setup().get();
        settle();
        assertEquals("Dữ liệu đang cập nhật", ShadowToast.getTextOfLatestToast());
        assertTrue(text(detail.findViewById(R.id.edtTinXuLy)).contains("Đề: 12,34 x 10n"));
        assertEquals("De 2 cap: 20n\nLo 2 cap: 10d", text(detail.findViewById(R.id.edtChiTiet)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is closed
    }

    @Test
    public void failedDetailReportIsShownAsFailed() throws Exception {
        saveMessage("m1", saveCustomer("1001", "An", ""), BET, true); // no number to send to
        ValuesRecord lan = customer("1002", "Lan", "");
        lan.putString("nguon", "org.telegram.messenger");
        lan.putLong("id_telegram", 987654);
        DbSupport.saveContact(ctx, lan);
        saveMessage("m2", DbSupport.getContactById("1002"), BET, true);
        TdlibClient.getClient(ctx).send(new TdApi.LogOut(), null); // Telegram is not logged in
        for (String id : new String[]{"m1", "m2"}) {
            ChiTietSmsActivity detail = Robolectric.buildActivity(ChiTietSmsActivity.class,
                    new Intent(ctx, ChiTietSmsActivity.class).putExtra("data", stored(id))).setup().get();
            settle();
            detail.findViewById(R.id.btnBaoDaiLy).performClick();
            idleFor(1000);
            assertEquals(id, "Có lỗi vui lòng gửi lại", ShadowToast.getTextOfLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        for (ShadowApplication.Wrapper receiver : shadowOf((Application) ctx).getRegisteredReceivers())
            assertFalse(receiver.intentFilter.getAction(0).startsWith("sent"));
    }

    @Test
    public void editedConfirmTextGoesByTelegramAndFailureIsReported() {
        ValuesRecord lan = customer("1002", "Lan", "");
        lan.putString("nguon", "org.telegram.messenger");
        lan.putLong("id_telegram", 987654);
        DbSupport.saveContact(ctx, lan);
        Client client = TdlibClient.getClient(ctx);
        client.send(new TdApi.LogOut(), null);
        Client.sentMessages.clear();
        ArrayList<String> answers = new ArrayList<>();
        SendCallback callback = new SendCallback() {
            @Override
            public void onSuccess() {
                answers.add("sent");
            }

            @Override
            public void onFailure() {
                answers.add("failed");
            }
        };
        Activity host = Robolectric.buildActivity(CreateNewSmsActivity.class).setup().get(); // the debt closing asks this way
        SmsHelper.showSendConfirmDialog(host, "1002", "Con lai: 43n", callback);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // logged out: TDLib answers an error
        idle();
        client.send(new TdApi.SetAuthenticationPhoneNumber("+84912345678", null), null);
        client.send(new TdApi.CheckAuthenticationCode(Client.loginCode), null);
        SmsHelper.showSendConfirmDialog(host, "1002", "Con lai: 43n", callback);
        ((EditText) alert().findViewById(R.id.edtConNo)).setText("Con lai: 40n");
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        client.send(new TdApi.LogOut(), null);
        assertEquals("[failed, sent]", answers.toString());
        assertEquals("Con lai: 40n", ((TdApi.MessageText) Client.sentMessages.get(0).content).text.text);
    }

    @Test
    public void overLimitGivesDialogAndReturnSendsReply() throws Exception {
        ValuesRecord an = customer("1001", "An", "0912345678");
        an.putString("maxNhanStatus", "CO");
        an.putString("maxDe", "5");
        DbSupport.saveContact(ctx, an);
        saveMessage("m1", DbSupport.getContactById("1001"), "de 12 x 10n", true);
        Robolectric.buildActivity(MainActivity.class).setup(); // its "vuot_max" receiver shows the dialog
        idle();

        Robolectric.buildService(CheckMaxNhanService.class).create().get().checkMaxLimits(ctx);
        idle();
        assertEquals("Trả lại phần vượt max", title());
        assertTrue(dialogMessage().contains("De 12 x 5n."));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Trả lại"
        idle();
        assertEquals("0912345678", lastSms().getDestinationAddress());
        assertTrue(String.join("", lastSms().getParts()).startsWith("Tra lai: De 12 x 5n."));
    }

    @Test
    public void acceptedOverLimitIsNotAskedAgain() {
        ValuesRecord an = customer("1001", "An", "0912345678");
        an.putString("maxNhanStatus", "CO");
        an.putString("maxDe", "5");
        DbSupport.saveContact(ctx, an);
        saveMessage("m1", DbSupport.getContactById("1001"), "de 12 34 x 10n", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        CheckMaxNhanService service = Robolectric.buildService(CheckMaxNhanService.class).create().get();
        service.checkMaxLimits(ctx);
        idle();
        AlertDialog first = alert();
        service.checkMaxLimits(ctx); // asked again while the dialog is open: the one dialog stays
        idle();
        assertTrue(alert() == first);
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Chấp nhận"
        idle();

        service.checkMaxLimits(ctx);
        idle();
        assertTrue(alert() == first);
        assertNull(lastSms());
    }
}
