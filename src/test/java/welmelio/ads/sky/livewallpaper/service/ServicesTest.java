package welmelio.ads.sky.livewallpaper.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.startup.lotovip.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.HashSet;
import java.util.TimeZone;

import app.keys.CongNoKeys;
import app.lottery.LotteryUtils;
import app.lottery.SettingsUtils;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import storage.SettingsStore;
import stubs.sms.SmsProvider;
import welmelio.ads.sky.livewallpaper.MainActivity;
import welmelio.ads.sky.livewallpaper.canchuyen.CanChuyenMaxActivity;
import static com.startup.lotovip.TestSupport.*;

/** The background jobs: closing-time notice, automatic transfer, daily debt closing. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    Context ctx;
    TimeZone zone;

    ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(zoneAt(10, 0));
        MainActivity.currentDate = SettingsUtils.getTodayDateDash(); // the working date, as the app's start sets it
        ctx = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        shadowOf((Application) ctx).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS);
        // a phone: SmsManager asks its SMS service for the subscription
        phone();
        LotteryUtils.enabled = false;
        DbSupport.saveContact(ctx, contact("2001", "Dai ly A", "0909000111", 2));
        DbSupport.saveContact(ctx, contact("1001", "An", "0912345678", 1));
        DbSupport.saveContact(ctx, contact("1002", "Binh", "0987654321", 1));
        bet(ctx, "1001", "đề 12,34 x 10n lô 56 78 x 5d");
        bet(ctx, "1002", "đề 12 x 20n lô 56 x 10d");
        sms().clearLastSentMultipartTextMessageParams();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void submittingATransferStartsTheJobs() {
        CanChuyenMaxActivity max = Robolectric.buildActivity(CanChuyenMaxActivity.class).setup().get();
        max.findViewById(R.id.btnCanChuyen).performClick();
        HashSet<String> started = new HashSet<>();
        Intent intent;
        while ((intent = shadowOf((Application) ctx).getNextStartedService()) != null)
            started.add(intent.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(BaoHetGioDeService.class.getName()) && started.contains(ChotCongNoService.class.getName()));
        assertEquals(5, started.size());
        assertEquals(5, shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void closingNoticeGoesToTheCustomersWhoBetToday() {
        ValuesRecord tele = contact("1000", "Tele", "0900000000", 1);
        tele.putString("nguon", "org.telegram.messenger");
        tele.putLong("id_telegram", 777);
        DbSupport.saveContact(ctx, tele);
        ValuesRecord off = contact("1003", "Cuong", "0933333333", 1);
        off.putString("tuDongBao", "KHONG");
        DbSupport.saveContact(ctx, off);
        DbSupport.saveContact(ctx, contact("1004", "Dung", "0944444444", 1));
        DbSupport.saveContact(ctx, contact("1005", "Em", "0955555555", 1));
        bet(ctx, "1000", "de 99 x 1n");
        bet(ctx, "1003", "de 98 x 1n");
        bet(ctx, "1005", "de 97 x 1n");
        BaoHetGioDeService service = Robolectric.buildService(BaoHetGioDeService.class).create().get();

        SettingsUtils.setDeReceiveSmsTime("10:30", ctx);
        service.onHandleIntent(new Intent());
        assertNull(sms().getLastSentMultipartTextMessageParams());

        SettingsUtils.setDeReceiveSmsTime("09:30", ctx);
        service.onHandleIntent(new Intent());
        // One run reaches the customers listed after the Telegram one too.
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals("0955555555", sent.getDestinationAddress());
        assertEquals("HET GIO NHAN DB & BA CANG", String.join("", sent.getParts()));
        for (String id : new String[]{"1000", "1001", "1002", "1005"})
            assertTrue(id, SettingsUtils.getDeCutoffSent(ctx, id));
        assertFalse(SettingsUtils.getDeCutoffSent(ctx, "1003"));
        assertFalse(SettingsUtils.getDeCutoffSent(ctx, "1004"));
        assertFalse(SettingsUtils.getDeCutoffSent(ctx, "2001"));

        sms().clearLastSentMultipartTextMessageParams();
        service.onHandleIntent(new Intent());
        assertNull(sms().getLastSentMultipartTextMessageParams());

        // The lô notice likewise, in one run.
        SettingsUtils.setLoReceiveSmsTime("09:30", ctx);
        Robolectric.buildService(BaoHetGioLoService.class).create().get().onHandleIntent(new Intent());
        sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals("0955555555", sent.getDestinationAddress());
        assertEquals("HET GIO NHAN LO, XIEN & GIAI NHAT", String.join("", sent.getParts()));
    }

    @Test
    public void autoTransferRunsOnlyInsideItsWindow() throws Exception {
        SettingsUtils.setMaxDe("15", ctx);
        SettingsUtils.setMaxLo("10", ctx);
        SettingsUtils.setAutoTransferEnabled(true, ctx);
        SettingsUtils.setTransferUser("2001", ctx);
        CanChuyenTuDongService service = Robolectric.buildService(CanChuyenTuDongService.class).create().get();

        for (String from : new String[]{"11:00", "09:00"}) {
            SettingsUtils.setLoAutoTransferReceiveTime(from, ctx);
            SettingsUtils.setLoAutoTransferSendTime("11:30", ctx);
            SettingsUtils.setDeAutoTransferReceiveTime(from, ctx);
            SettingsUtils.setDeAutoTransferSendTime("11:30", ctx);
            SettingsStore.putLong("last_canchuyen", System.currentTimeMillis() - 120000, ctx);
            service.onHandleIntent(new Intent());
        }
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals("0909000111", sent.getDestinationAddress());
        String text = String.join("", sent.getParts());
        assertTrue(text, text.startsWith("Tin1: ") && text.contains("Lo 56 x 5d") && text.contains("De 12 x 15n"));
        sent.getSentIntents().get(0).send(ctx, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, LotteryUtils.getTransferCount(ctx, "0909000111"));

        // Within the minute after a run nothing goes out again.
        sms().clearLastSentMultipartTextMessageParams();
        service.onHandleIntent(new Intent());
        assertNull(sms().getLastSentMultipartTextMessageParams());
    }

    @Test
    public void debtClosingRunsAtItsTime() throws Exception {
        ChotCongNoService service = Robolectric.buildService(ChotCongNoService.class).create().get();
        service.onHandleIntent(new Intent());
        assertEquals("[]", DbSupport.getChotCongNoWorkerJson());

        TimeZone.setDefault(zoneAt(23, 58));
        service.onHandleIntent(new Intent());
        JSONArray closed = new JSONArray(DbSupport.getChotCongNoWorkerJson());
        assertEquals(3, closed.length());
        for (int i = 0; i < closed.length(); i++)
            assertEquals(SettingsUtils.getYesterdayDateDash(), closed.getJSONObject(i).getString(CongNoKeys.keyDate));
    }
}
