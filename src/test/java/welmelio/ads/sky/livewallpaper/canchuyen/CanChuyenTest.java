package welmelio.ads.sky.livewallpaper.canchuyen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.startup.lotovip.R;

import org.drinkless.tdlib.TdApi;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.TimeZone;

import app.lottery.LotteryUtils;
import app.lottery.SettingsUtils;
import app.lottery.TdlibClient;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import storage.SettingsStore;
import stubs.server.AppServer;
import stubs.sms.SmsProvider;
import welmelio.ads.sky.livewallpaper.MainActivity;
import static com.startup.lotovip.TestSupport.*;

/** Cân chuyển: the five screens, the detail, the recipient dialog and the send screen. */
@RunWith(RobolectricTestRunner.class)
public class CanChuyenTest {
    Context ctx;
    TimeZone zone;
    String today;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(zoneAt(10, 0));
        ctx = RuntimeEnvironment.getApplication();
        today = SettingsUtils.getTodayDateDash();
        MainActivity.currentDate = today; // the working date, as the app's start sets it
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        // a phone: SmsManager asks its SMS service for the subscription
        phone();
        DbSupport.saveContact(ctx, contact("2001", "Dai ly A", "0909000111", 2));
        DbSupport.saveContact(ctx, contact("2002", "Dai ly B", "0909000222", 2));
        DbSupport.saveContact(ctx, contact("1001", "An", "0912345678", 1));
        DbSupport.saveContact(ctx, contact("1002", "Binh", "0987654321", 1));
        bet(ctx, "1001", "đề 12,34 x 10n lô 56 78 x 5d");
        bet(ctx, "1002", "đề 12 x 20n lô 56 x 10d");
        bet(ctx, "1002", "Xien 12 34, 56 78 x 10n");
        assertEquals(3, DbSupport.getMessagesByDate(today, "", 1).size());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Number -> amount to pass on, from the rows of a section. */
    static TreeMap<String, String> rows(ViewGroup container) {
        TreeMap<String, String> map = new TreeMap<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            TextView so = row.findViewById(R.id.tvSo);
            if (so != null) map.put(so.getText().toString(), ((TextView) row.findViewById(R.id.tvChuyen)).getText().toString());
        }
        return map;
    }

    /** The next cân chuyển screen the activity started (other screens skipped), or null. */
    static String nextScreen(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().contains(".canchuyen.")) return intent.getComponent().getClassName();
        return null;
    }

    /** Picks the n-th recipient in the dialog opened by the menu button and returns the send request. */
    static Intent chooseRecipient(Activity screen, int n) {
        screen.findViewById(R.id.btnMenuRight).performClick();
        chooseRadio(ShadowDialog.getLatestDialog(), n);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    /** Opens the send screen, sends all, and lets the phone report each SMS as sent. */
    SendSmsCanChuyenActivity sendAll(Intent request) throws Exception {
        SendSmsCanChuyenActivity send = Robolectric.buildActivity(SendSmsCanChuyenActivity.class, request).setup().get();
        send.sendAll();
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        sms.getSentIntents().get(0).send(ctx, Activity.RESULT_OK, null);
        idleFor(1200);
        return send;
    }

    @Test
    public void menuRowOpensTheFiveScreensPastTheWarning() throws Exception {
        AppServer server = new AppServer(0).start();
        SettingsStore.putString("SERVER_URL", server.getUrl(), ctx);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idleFor(1200);
            ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.layoutCanChuyen).performClick();
            idleFor(1200);
            View page = main.getSupportFragmentManager().findFragmentByTag("CanChuyen").getView();
            int[] buttons = {R.id.btnCanChuyenMax, R.id.btnCanChuyenPhanTram, R.id.btnCanChuyen100So, R.id.btnCanChuyenGiuLaiMax, R.id.btnCanChuyenGiuLaiPhanTram};
            Class<?>[] screens = {CanChuyenMaxActivity.class, CanChuyenPhanTramActivity.class, CanChuyen100SoActivity.class, CanChuyenKhucMaxActivity.class, CanChuyenKhucPhanTramActivity.class};
            for (int i = 0; i < buttons.length; i++) {
                page.findViewById(buttons[i]).performClick();
                assertEquals(screens[i].getName(), nextScreen(main));
            }

            // A text to a dealer that could not be processed: warned first, then on if the user says so.
            sentToDealer("out1", "xin chao");
            page.findViewById(R.id.btnCanChuyenMax).performClick();
            assertTrue(dialogMessage(), dialogMessage().contains("1 tin đi chưa xử lý"));
            assertNull(nextScreen(main));
            Button goOn = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
            assertEquals("Vẫn Thực hiện cân chuyển", goOn.getText().toString());
            goOn.performClick();
            idleFor(1200);
            assertEquals(CanChuyenMaxActivity.class.getName(), nextScreen(main));
        } finally {
            server.stop();
        }
    }

    @Test
    public void keepMaxPassesOnTheExcessAndSendsItBySms() throws Exception {
        CanChuyenMaxActivity max = Robolectric.buildActivity(CanChuyenMaxActivity.class).setup().get();
        ((EditText) max.findViewById(R.id.edtCanChuyenDe)).setText("15");
        ((EditText) max.findViewById(R.id.edtCanChuyenLo)).setText("10");
        ((EditText) max.findViewById(R.id.edtCanChuyenXien2)).setText("100");
        max.findViewById(R.id.btnCanChuyen).performClick();
        Intent open = shadowOf(max).getNextStartedActivity();
        assertEquals(ChiTietCanChuyenActivity.class.getName(), open.getComponent().getClassName());

        ChiTietCanChuyenActivity detail = Robolectric.buildActivity(ChiTietCanChuyenActivity.class, open).setup().get();
        idleFor(1200);
        // đề 12: 10 + 20 = 30 over 15; 34 stays under; lô 56: 5 + 10 = 15 over 10
        assertEquals("{12=15n}", rows(detail.findViewById(R.id.layoutDe)).toString());
        assertEquals("{56=5d}", rows(detail.findViewById(R.id.layoutLo)).toString());
        assertEquals(1, detail.selectedItems.size());
        String text = detail.selectedItems.get(0);
        assertTrue(text, text.contains("Lo 56 x 5d") && text.contains("De 12 x 15n") && !text.contains("Xien"));

        Intent request = chooseRecipient(detail, 0);
        assertEquals("0909000111", request.getStringExtra("phoneNumber"));
        SendSmsCanChuyenActivity send = sendAll(request);
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("0909000111", sms.getDestinationAddress());
        assertEquals("Tin 1: " + text, String.join("", sms.getParts()));
        assertEquals(2, (int) send.messages.get(0).getInteger("status"));
        assertEquals(1, LotteryUtils.getTransferCount(ctx, "0909000111"));
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertEquals("Gửi tin nhắn cân chuyển thành công!", ShadowToast.getTextOfLatestToast());

        // Back on the detail: it is drawn again without piling up rows, and a section hidden before
        // (xiên, under its cap) shows once a new bet puts it over.
        assertEquals(View.GONE, detail.findViewById(R.id.layoutXien).getVisibility());
        bet(ctx, "1001", "Xien 12 34 x 200n");
        shadowOf(detail).receiveResult(request, Activity.RESULT_OK, null);
        idleFor(1200);
        assertEquals(1, rows(detail.findViewById(R.id.layoutDe)).size());
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.layoutDe)).getChildCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutXien).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layoutTongXien).getVisibility());
    }

    @Test
    public void percentPassesOnItsShareOfEachNumber() {
        CanChuyenPhanTramActivity percent = Robolectric.buildActivity(CanChuyenPhanTramActivity.class).setup().get();
        ((SeekBar) percent.findViewById(R.id.seeBarDe)).setProgress(50);
        ((SeekBar) percent.findViewById(R.id.seeBarLo)).setProgress(40);
        assertEquals("50%", ((TextView) percent.findViewById(R.id.tvPercentDe)).getText().toString());
        percent.findViewById(R.id.btnCanChuyen).performClick();
        Intent open = shadowOf(percent).getNextStartedActivityForResult().intent;
        assertEquals(1, open.getIntExtra("type", 0));

        ChiTietCanChuyenActivity detail = Robolectric.buildActivity(ChiTietCanChuyenActivity.class, open).setup().get();
        idleFor(1200);
        assertEquals("{12=15n, 34=5n}", rows(detail.findViewById(R.id.layoutDe)).toString());
        assertEquals("{56=6d, 78=2d}", rows(detail.findViewById(R.id.layoutLo)).toString());
        String text = String.join("", detail.selectedItems);
        assertTrue(text, text.contains("56 x 6d") && text.contains("12 x 15n") && text.contains("34 x 5n"));
    }

    @Test
    public void hundredNumbersPassesOnAndCountsWhatTheChosenDealerGot() throws Exception {
        CanChuyen100SoActivity hundred = Robolectric.buildActivity(CanChuyen100SoActivity.class).setup().get();
        idleFor(1200);
        assertEquals("2", ((TextView) hundred.findViewById(R.id.tvTongNhanVeDe)).getText().toString());
        assertEquals("30n", ((TextView) hundred.findViewById(R.id.tvSoLonNhatDe)).getText().toString());
        assertEquals("Không đủ số để cân", ((TextView) hundred.findViewById(R.id.tvKetQuaDe)).getText().toString());
        // Under 100 numbers nothing is kept: all of đề goes on.
        assertEquals("{12=30n, 34=10n}", rows(hundred.findViewById(R.id.layoutChiTiet)).toString());

        Intent request = chooseRecipient(hundred, 0);
        sendAll(request);
        // The phone keeps the sent text; the screen reloads the chosen dealer's SMS.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        ContentValues sent = new ContentValues();
        sent.put("address", sms.getDestinationAddress());
        sent.put("body", String.join("", sms.getParts()));
        ctx.getContentResolver().insert(Uri.parse("content://sms/sent"), sent);
        shadowOf(hundred).receiveResult(request, Activity.RESULT_OK, null);
        idleFor(1200);
        assertEquals(1, DbSupport.getMessagesByDate(today, "2001", 2).size());
        assertEquals("{12=0n, 34=0n}", rows(hundred.findViewById(R.id.layoutChiTiet)).toString());
        assertEquals(View.GONE, hundred.findViewById(R.id.btnMenuRight).getVisibility());
    }

    @Test
    public void bandScreensKeepPerRankAndPassOnXien() {
        CanChuyenKhucMaxActivity bands = Robolectric.buildActivity(CanChuyenKhucMaxActivity.class).setup().get();
        ((EditText) bands.findViewById(R.id.edtDen1)).setText("2");
        ((EditText) bands.findViewById(R.id.edtMax1)).setText("5");
        bands.findViewById(R.id.btnCan).performClick();
        idleFor(1200);
        assertEquals("{12=25n, 34=5n}", rows(bands.findViewById(R.id.layoutChiTiet)).toString());
        bands.selectedType = 1;
        bands.findViewById(R.id.btnCan).performClick();
        idleFor(1200);
        assertEquals(2, rows(bands.findViewById(R.id.layoutChiTiet)).size());
        assertEquals(View.VISIBLE, bands.findViewById(R.id.btnMenuRight).getVisibility());
        assertTrue(bands.sendData.toString(), String.join("", bands.sendData).contains("Xien2"));
        assertEquals(bands.sendData, chooseRecipient(bands, 1).getStringArrayListExtra("data"));

        // A xiên already passed on to a dealer counts once, however often the percent screen weighs.
        sentToDealer("out2", "Xien 12 34 x 2n");
        CanChuyenKhucPhanTramActivity percent = Robolectric.buildActivity(CanChuyenKhucPhanTramActivity.class).setup().get();
        ((EditText) percent.findViewById(R.id.edtDen1)).setText("2");
        ((EditText) percent.findViewById(R.id.edtMax1)).setText("50");
        percent.findViewById(R.id.btnCan).performClick();
        idleFor(1200);
        assertEquals("{12=15n, 34=5n}", rows(percent.findViewById(R.id.layoutChiTiet)).toString());
        percent.lotteryType = 1;
        percent.findViewById(R.id.btnCan).performClick();
        idleFor(1200);
        assertTrue(percent.pendingList.toString(), String.join("", percent.pendingList).contains("Xien2"));
        assertFalse(String.join("", percent.pendingList).contains("De "));
        String once = String.join("", percent.pendingList);
        percent.findViewById(R.id.btnCan).performClick();
        idleFor(1200);
        assertEquals(once, String.join("", percent.pendingList));
    }

    @Test
    public void failedTelegramSendIsNotCountedAsSent() {
        // Not logged in to Telegram: TDLib answers the send with an error.
        TdlibClient.getClient(ctx).send(new TdApi.LogOut(), null);
        ValuesRecord tele = contact("2003", "Dai ly Tele", "0909000333", 2);
        tele.putString("nguon", "org.telegram.messenger");
        tele.putLong("id_telegram", 555);
        Intent request = new Intent(ctx, SendSmsCanChuyenActivity.class).putExtra("contact", tele)
                .putStringArrayListExtra("data", new ArrayList<>(Arrays.asList("De 12 x 15n")));
        SendSmsCanChuyenActivity send = Robolectric.buildActivity(SendSmsCanChuyenActivity.class, request).setup().get();
        send.sendAll();
        idleFor(1200);
        assertEquals(0, LotteryUtils.getTransferCount(ctx, "2003"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(send).getResultCode());
        assertEquals("Gửi lỗi 1 tin nhắn cân chuyển!", ShadowToast.getTextOfLatestToast());
        // The row's own button gets the same answer: not counted, the row left failed.
        send.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnSend).performClick();
        idleFor(1200);
        assertEquals(0, LotteryUtils.getTransferCount(ctx, "2003"));
        assertEquals(3, (int) send.messageAdapter.getItem(0).getInteger("status"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(send).getResultCode());
    }

    @Test
    public void mistakesAreShownAndNothingIsComputed() {
        CanChuyenMaxActivity max = Robolectric.buildActivity(CanChuyenMaxActivity.class).setup().get();
        ((EditText) max.findViewById(R.id.edtCanChuyenDe)).setText("15");
        ((EditText) max.findViewById(R.id.edtCanChuyenNgoaiLe)).setText("de 12 x");
        max.findViewById(R.id.btnCanChuyen).performClick();
        assertEquals(ctx.getString(R.string.sms_ngoaile), dialogMessage());
        assertNull(shadowOf(max).getNextStartedActivity());
        assertEquals("0", LotteryUtils.getMaxDe(ctx));

        CanChuyenKhucMaxActivity bands = Robolectric.buildActivity(CanChuyenKhucMaxActivity.class).setup().get();
        idleFor(1200);
        ((EditText) bands.findViewById(R.id.edtDen1)).setText("150");
        bands.findViewById(R.id.btnCan).performClick();
        assertEquals("Khúc không được vượt quá 100 cho Đặc Biệt và Lô!", dialogMessage());
        ((EditText) bands.findViewById(R.id.edtDen1)).setText("5");
        ((EditText) bands.findViewById(R.id.edtTu2)).setText("4");
        ((EditText) bands.findViewById(R.id.edtDen2)).setText("9");
        bands.findViewById(R.id.btnCan).performClick();
        assertEquals("Khúc 2 không được trùng với khúc 1!", dialogMessage());
    }

    /** A text sent today to dealer 2001. */
    private void sentToDealer(String id, String value) {
        ValuesRecord out = new ValuesRecord();
        out.putString("id", id);
        out.putString("uid", "2001");
        out.putInt("type", 2);
        out.putString("value", value);
        out.putString("date", today);
        out.putLong("time", System.currentTimeMillis());
        DbSupport.saveSms(out, ctx);
    }
}
