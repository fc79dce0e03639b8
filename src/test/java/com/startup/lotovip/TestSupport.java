package com.startup.lotovip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.telephony.ISms;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.lottery.PendingSmsCache;
import app.lottery.SettingsUtils;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import storage.SettingsStore;
import stubs.server.AppServer;

/** What the test classes share: the server stand-in, the phone, customers and bets, the clock, the main looper, screens. */
public class TestSupport {
    private static int seq;

    /** Starts the app-server stand-in and points the app at it; the pending-SMS cache (a process-wide singleton holding an earlier test's application) is dropped. */
    public static AppServer startServer(Context ctx) throws Exception {
        AppServer server = new AppServer(0).start();
        SettingsStore.putString("SERVER_URL", server.getUrl(), ctx);
        Field cache = PendingSmsCache.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        return server;
    }

    /** A phone: SmsManager asks its SMS service for the subscription. */
    public static void phone() {
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", ReflectionHelpers.createNullProxy(ISms.class));
    }

    /** A zone in which the clock now reads h:m (bets before closing time, services at their hour). */
    public static TimeZone zoneAt(int h, int m) {
        long day = 86400000L;
        long off = ((h * 3600000L + m * 60000L - System.currentTimeMillis() % day) % day + day) % day;
        return new SimpleTimeZone((int) (off >= day / 2 ? off - day : off), "test");
    }

    /** An SMS customer (typeSms 1 sends bets, 2 is a dealer, 3 both) with the parser's settings. */
    public static ValuesRecord contact(String id, String name, String phone, int typeSms) {
        ValuesRecord c = new ValuesRecord();
        c.putString("id", id);
        c.putString("name", name);
        c.putString("phone_number", "[\"" + phone + "\"]");
        c.putString("nguon", "NGUON_SMS");
        c.putInt("typeSms", typeSms);
        c.putString("phanTich", "PHANTICH_TUDONG");
        c.putString("deDiem", "KHONG_CHAPNHAN");
        c.putString("loNghin", "KHONG_CHAPNHAN");
        c.putString("chuyenDe78", "HESO70");
        c.putString("coPhanStatus", "KHONG");
        return c;
    }

    /** A customer whose texts are processed by hand, with đề and lô prices. */
    public static ValuesRecord customer(String id, String name, String phone, int typeSms) {
        ValuesRecord c = contact(id, name, phone, typeSms);
        c.putString("phanTich", "PHANTICH_KHONG_TUDONG");
        c.putString("deDanh", "730");
        c.putString("deAn", "70000");
        c.putString("loDanh", "21800");
        c.putString("loAn", "80000");
        return c;
    }

    /** A bet received today, processed by DbSupport as it is saved. */
    public static void bet(Context ctx, String uid, String text) {
        ValuesRecord m = new ValuesRecord();
        m.putString("id", "m" + (++seq));
        m.putString("uid", uid);
        m.putInt("type", 1);
        m.putString("value", text);
        m.putString("date", SettingsUtils.getTodayDateDash());
        m.putLong("time", System.currentTimeMillis());
        m.putBoolean("processed", false);
        DbSupport.saveSms(m, ctx);
    }

    public static void idle() {
        idleFor(600);
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets an AsyncTask's background work finish and its result reach the main looper. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Idles the main looper until done holds (server calls run on AsyncTask threads). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The intent with which the activity started cls (others skipped). */
    public static Intent started(Activity activity, Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null)
            if (intent.getComponent().getClassName().equals(cls.getName()))
                return intent;
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    public static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /** The entries of the popup menu just shown. */
    public static ListView popupItems() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return content instanceof ListView ? (ListView) content : (ListView) content.findViewById(android.R.id.list);
    }

    /** Picks the entry with this title in the popup menu just shown. */
    public static void pick(String title) {
        idle();
        ListView items = popupItems();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        throw new AssertionError("no menu entry " + title);
    }

    /** Checks the n-th radio button of a recipient dialog and presses its send button. */
    public static void chooseRadio(Dialog dialog, int n) {
        RadioGroup group = dialog.findViewById(R.id.radio_group);
        ((RadioButton) group.getChildAt(n)).setChecked(true);
        dialog.findViewById(R.id.btnSend).performClick();
    }

    /** The message of the latest dialog. */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
