package welmelio.ads.sky.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.startup.lotovip.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.debt.ApprovalFragment;
import app.debt.RegisterInfoFragment;
import app.lottery.PendingSmsCache;
import app.lottery.SettingsUtils;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import app.zalrotra.EmptySmsFragment;
import app.zalrotra.ProcessedSmsFragment;
import stubs.server.AppServer;
import static com.startup.lotovip.TestSupport.*;
import stubs.sms.SmsProvider;
import storage.SettingsStore;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    private AppServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = startServer(ctx);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String latestTitle() {
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        return title == null ? "" : title.getText().toString();
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(300);
        return activity;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Fragment page(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void appStartsToMainScreenWithLicenceDialog() {
        MainActivity activity = start();
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.layoutDSKH).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.layoutTrangChu).getVisibility());
        BottomNavigationView bottom = activity.findViewById(R.id.navViewBottom);
        assertNull(bottom.getBadge(R.id.bottom_xuly));
        assertEquals(SettingsUtils.getTodayDateDash(), ((TextView) activity.findViewById(R.id.btnDate)).getText().toString());
        assertTrue(page(activity, "TrangChu") instanceof ApprovalFragment);
        // startup steps: SMS permission asked, login screen opened
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // licence: nothing registered, so the non-cancelable "not registered" dialog
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Phần mềm chưa đăng kí", text(dialog, R.id.alertTitle));
        assertEquals("Đăng ký", ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void drawerRowsOpenTheirScreens() {
        MainActivity activity = start();
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        Object[][] rows = {
                {R.id.layoutDSKH, "DSKH", "Danh sách khách hàng"},
                {R.id.layoutCaiDat, "CaiDat", "Cài đặt"},
                {R.id.layoutLayKQXSMB, "KQXSMB", "Lấy kết quả XSMB"},
                {R.id.layoutQuanLyCongNo, "QuanLyCongNo", "Quản lý công nợ"},
                {R.id.layoutKTTT, "KyTuThayThe", "Ký tự thay thế"},
                {R.id.layoutChiTietSms, "ChiTietSms", "Chi tiết tin nhắn"},
                {R.id.layoutChatbox, "ChatBox", "Tin nhắn mạng xã hội"},
                {R.id.layoutSaoLuu, "SaoLuu", "Sao lưu và phục hồi dữ liệu"},
                {R.id.layoutDangKi, "DangKi", "Đăng ký sử dụng"},
        };
        for (Object[] row : rows) {
            header.findViewById((int) row[0]).performClick();
            idleFor(300);
            assertNotNull((String) row[1], page(activity, (String) row[1]));
            assertEquals(row[2], activity.getTitle().toString());
        }
        BottomNavigationView bottom = activity.findViewById(R.id.navViewBottom);
        Object[][] items = {
                {R.id.bottom_quanly, "TrangChu", "Quản lý tin nhắn"},
                {R.id.bottom_tonghop, "TongHopSoLieu", "Tổng hợp số liệu"},
                {R.id.bottom_canchuyen, "CanChuyen", "Cân Chuyển"},
                {R.id.bottom_xuly, "DuyetTin", "Xử lý tin nhắn"},
        };
        for (Object[] item : items) {
            bottom.setSelectedItemId((int) item[0]);
            idleFor(300);
            assertNotNull((String) item[1], page(activity, (String) item[1]));
            assertEquals(item[2], activity.getTitle().toString());
        }
        assertTrue(page(activity, "DuyetTin") instanceof ApprovalFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutDate).getVisibility());
    }

    private void saveCustomer() {
        ValuesRecord customer = new ValuesRecord();
        customer.putString("id", "1001");
        customer.putString("name", "Anh Ba");
        customer.putString("phone_number", "[\"0901234567\"]");
        customer.putInt("typeSms", 1);
        customer.putString("phanTich", "PHANTICH_KHONG_TUDONG");
        DbSupport.saveContact(ctx, customer);
    }

    private ValuesRecord message(String id, String value, String date, long time) {
        ValuesRecord sms = new ValuesRecord();
        sms.putString("id", id);
        sms.putString("uid", "1001");
        sms.putInt("type", 1);
        sms.putString("value", value);
        sms.putString("name", "Anh Ba");
        sms.putString("phone_number", "0901234567");
        sms.putString("date", date);
        sms.putString("hour", "08:00");
        sms.putLong("time", time);
        sms.putBoolean("processed", false);
        DbSupport.saveSmsOne(sms, ctx);
        return sms;
    }

    @Test
    public void pendingMessagesOfWorkingDateAreListedAndProcessed() throws Exception {
        saveCustomer();
        String today = SettingsUtils.getTodayDateDash();
        message("m1", "de 12 34 x 100n", today, 1000);
        message("m2", "lo 56 78 x 10d", today, 2000);
        message("m0", "de 99 x 50n", "01-01-2020", 500);

        MainActivity activity = start();
        BottomNavigationView bottom = activity.findViewById(R.id.navViewBottom);
        assertEquals(2, bottom.getBadge(R.id.bottom_xuly).getNumber());
        ApprovalFragment approval = (ApprovalFragment) page(activity, "TrangChu");
        View root = approval.getView();
        // newest first, with its customer
        assertEquals("lo 56 78 x 10d", ((TextView) root.findViewById(R.id.edtInput)).getText().toString());
        assertEquals("Anh Ba: 0901234567", ((TextView) root.findViewById(R.id.tvKhachHang)).getText().toString());
        assertEquals("2", ((TextView) root.findViewById(R.id.tvChuaXuLy)).getText().toString());

        root.findViewById(R.id.btnXuLy).performClick();
        idleFor(300);
        assertEquals("", ((TextView) root.findViewById(R.id.tvLoi)).getText().toString());
        ArrayList<ValuesRecord> processed = DbSupport.getProcessedMessages(ctx);
        assertEquals(1, processed.size());
        assertEquals("m2", processed.get(0).getString("id"));
        assertFalse(processed.get(0).getStringOrDefault("data_processed", "").isEmpty());
        assertEquals("de 12 34 x 100n", ((TextView) root.findViewById(R.id.edtInput)).getText().toString());
        assertEquals("1", ((TextView) root.findViewById(R.id.tvChuaXuLy)).getText().toString());
        assertEquals(1, bottom.getBadge(R.id.bottom_xuly).getNumber());
    }

    @Test
    public void withSmsPermissionStartReadsTodaysSmsOfCustomers() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        saveCustomer();
        ContentValues sms = new ContentValues();
        sms.put(Telephony.Sms.ADDRESS, "0901234567");
        sms.put(Telephony.Sms.BODY, "de 12 x 100n");
        ctx.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms);

        MainActivity activity = start();
        View root = page(activity, "TrangChu").getView();
        assertEquals("de 12 x 100n", ((TextView) root.findViewById(R.id.edtInput)).getText().toString());
        BottomNavigationView bottom = activity.findViewById(R.id.navViewBottom);
        assertEquals(1, bottom.getBadge(R.id.bottom_xuly).getNumber());
        // a later text, stored by saveSms when "Quản lý" opens, joins the count and both badges
        sms.put(Telephony.Sms.BODY, "lo 34 x 10d");
        ctx.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
        bottom.setSelectedItemId(R.id.bottom_quanly);
        idle();
        assertEquals(2, bottom.getBadge(R.id.bottom_xuly).getNumber());
        bottom.setSelectedItemId(R.id.bottom_xuly);
        idle();
        assertEquals("2", ((TextView) page(activity, "DuyetTin").getView().findViewById(R.id.tvChuaXuLy)).getText().toString());
    }

    @Test
    public void withNothingPendingATypedMessageIsSavedForTheChosenCustomer() {
        saveCustomer();
        SettingsUtils.setDuyetTinUid("1001", ctx);
        MainActivity activity = start();
        View root = page(activity, "TrangChu").getView();
        assertEquals("Anh Ba: 0901234567", ((TextView) root.findViewById(R.id.tvKhachHang)).getText().toString());
        ((TextView) root.findViewById(R.id.edtInput)).setText("de 12 34 x 100n");
        root.findViewById(R.id.btnXuLy).performClick();
        idleFor(300);
        assertEquals("Tạo mới thành công", ShadowToast.getTextOfLatestToast());
        ArrayList<ValuesRecord> processed = DbSupport.getProcessedMessages(ctx);
        assertEquals(1, processed.size());
        assertEquals(MainActivity.currentDate, processed.get(0).getString("date"));
    }

    @Test
    public void pickingAnotherDateShowsThatDaysPendingMessage() {
        saveCustomer();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, -1);
        String yesterday = SettingsUtils.padTwoDigits(day.get(java.util.Calendar.DAY_OF_MONTH)) + "-"
                + SettingsUtils.padTwoDigits(day.get(java.util.Calendar.MONTH) + 1) + "-" + day.get(java.util.Calendar.YEAR);
        message("m0", "de 99 x 50n", yesterday, 500);

        MainActivity activity = start();
        View root = page(activity, "TrangChu").getView();
        assertEquals("", ((TextView) root.findViewById(R.id.edtInput)).getText().toString());
        activity.findViewById(R.id.layoutDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(300);
        assertEquals(yesterday, MainActivity.currentDate);
        assertEquals(yesterday, ((TextView) activity.findViewById(R.id.btnDate)).getText().toString());
        assertEquals("de 99 x 50n", ((TextView) root.findViewById(R.id.edtInput)).getText().toString());
        // processed on the working date: the processed tab's query reads that date too
        root.findViewById(R.id.btnXuLy).performClick();
        idle();
        assertEquals(1, DbSupport.getProcessedMessages(ctx).size());
        // "Hôm nay" on "Quản lý": the badge follows the working date back to today's pending text
        message("m1", "de 12 x 10n", SettingsUtils.getTodayDateDash(), 1000);
        BottomNavigationView bottom = activity.findViewById(R.id.navViewBottom);
        bottom.setSelectedItemId(R.id.bottom_quanly);
        idle();
        activity.findViewById(R.id.btnSuccess).performClick();
        idle();
        assertEquals(1, bottom.getBadge(R.id.bottom_xuly).getNumber());
    }

    @Test
    public void updateCheckShowsServersNewVersionOnceADayUnlessAskedOrRequired() throws Exception {
        server.setUpdate(1900, false, server.getUrl() + "app.apk", "Đã có phiên bản 1.9.0");
        start();
        idleUntil(() -> "Cập nhật ứng dụng".equals(latestTitle()));
        assertEquals("Đã có phiên bản 1.9.0", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // a second start the same day: no update dialog, only the licence one
        MainActivity second = start();
        settle();
        assertEquals("Phần mềm chưa đăng kí", latestTitle());
        // asked from the drawer: shown anyway
        View checkUpdate = ((NavigationView) second.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.layoutCheckUpdate);
        checkUpdate.performClick();
        idleUntil(() -> "Cập nhật ứng dụng".equals(latestTitle()));
        // nothing newer than the installed 1803
        server.setUpdate(1803, false, "", "");
        checkUpdate.performClick();
        idleUntil(() -> "Không có bản cập nhật mới nào".equals(text(ShadowDialog.getLatestDialog(), android.R.id.message)));
        // a required update can't be dismissed: "Đóng" closes the app
        server.setUpdate(1900, true, server.getUrl() + "app.apk", "Bắt buộc cập nhật");
        MainActivity third = start();
        idleUntil(() -> "Cập nhật ứng dụng".equals(latestTitle()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(300);
        assertTrue(third.isFinishing());
    }

    @Test
    public void updateButtonDownloadsTheApkAndOpensTheInstaller() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File apk = File.createTempFile("app", ".apk");
        Files.write(apk.toPath(), "APK-BYTES".getBytes());
        server.setUpdate(1900, false, apk.toURI().toString(), "Đã có phiên bản 1.9.0");
        MainActivity activity = start();
        idleUntil(() -> "Cập nhật ứng dụng".equals(latestTitle()));
        long pools = poolThreads();
        download();
        Intent view;
        do view = shadowOf(activity).getNextStartedActivity(); while (!Intent.ACTION_VIEW.equals(view.getAction()));
        assertEquals("APK-BYTES", new String(Files.readAllBytes(new File(activity.getApkPath()).toPath())));
        assertEquals(activity.getApkPath(), view.getData().getPath());
        assertEquals("application/vnd.android.package-archive", view.getType());
        // kept in the app's own files, which the installer is given through the FileProvider
        assertTrue(activity.getApkPath().startsWith(activity.getFilesDir().getPath() + "/"));
        assertEquals("content", FileProvider.getUriForFile(activity, activity.getPackageName(), new File(activity.getApkPath())).getScheme());
        // no thread is left behind by the download
        assertEquals(pools, poolThreads());
    }

    /** Presses "Cập Nhật" on the update dialog and waits until the download's progress dialog closes. */
    private static void download() throws InterruptedException {
        int shown = ShadowDialog.getShownDialogs().size();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> ShadowDialog.getShownDialogs().size() > shown);
        Dialog progress = ShadowDialog.getShownDialogs().get(shown);
        assertTrue(progress instanceof android.app.ProgressDialog);
        idleUntil(() -> !progress.isShowing());
    }

    private static long poolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("pool-")).count();
    }

    @Test
    public void emptyOrFailedDownloadIsNotHandedToTheInstaller() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File empty = File.createTempFile("app", ".apk");
        server.setUpdate(1900, false, empty.toURI().toString(), "Đã có phiên bản 1.9.0");
        MainActivity activity = start();
        idleUntil(() -> "Cập nhật ứng dụng".equals(latestTitle()));
        download();
        assertEquals("Tải bản cập nhật không thành công", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // the file is gone from the server
        server.setUpdate(1900, false, empty.toURI() + ".gone", "Đã có phiên bản 1.9.0");
        Dialog failed = ShadowDialog.getLatestDialog();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.layoutCheckUpdate).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != failed && "Cập nhật ứng dụng".equals(latestTitle()));
        download();
        assertEquals("Tải bản cập nhật không thành công", text(ShadowDialog.getLatestDialog(), android.R.id.message));
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null)
            assertFalse(Intent.ACTION_VIEW.equals(started.getAction()));
    }

    @Test
    public void licenceButtonOpensRegistrationWhoseRefreshIsRefused() throws Exception {
        MainActivity activity = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(300);
        RegisterInfoFragment register = (RegisterInfoFragment) page(activity, "DangKi");
        assertEquals("Đăng ký sử dụng", activity.getTitle().toString());
        register.getView().findViewById(R.id.btnUpdateHsd).performClick();
        idleUntil(() -> "Thiết bị chưa được cấp phép sử dụng".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(register.progressDialog);
        assertEquals(-1, SettingsUtils.getEnabled(ctx));
    }

    @Test
    public void exitAndBackTwice() {
        MainActivity activity = start();
        MyApplication.setShowLogin(activity, false);
        activity.onBackPressed();
        assertEquals("Bấm lại lần nữa để thoát", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(MyApplication.isShowLogin(activity));

        MainActivity other = start();
        ((NavigationView) other.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.layoutThoat).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(300);
        assertTrue(other.isFinishing());
    }

    @Test
    public void expiredAndLockedLicenceDialogs() {
        SettingsStore.putInt("ENABLE", 0, ctx);
        MainActivity expired = start();
        assertEquals("Phần mềm hết hạn sử dụng", latestTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(300);
        assertTrue(page(expired, "DangKi") instanceof RegisterInfoFragment);

        SettingsStore.putInt("ENABLE", 2, ctx);
        MainActivity locked = start();
        assertEquals("Phần mềm đang tạm khóa", latestTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(300);
        assertTrue(locked.isFinishing());
    }

    @Test
    public void badMessageStaysPendingRestoreAndEmptyMarkMovesItToEmptyTab() {
        saveCustomer();
        message("m1", "abc xyz", SettingsUtils.getTodayDateDash(), 1000);
        MainActivity activity = start();
        ApprovalFragment approval = (ApprovalFragment) page(activity, "TrangChu");
        View root = approval.getView();
        root.findViewById(R.id.btnXuLy).performClick();
        idleFor(300);
        assertTrue(((TextView) root.findViewById(R.id.tvLoi)).getText().toString().startsWith("Chi tiết lỗi:"));
        assertEquals(0, DbSupport.getProcessedMessages(ctx).size());
        assertEquals(1, PendingSmsCache.getInstance(ctx).count());
        // "Phục hồi" puts the original text back in the box
        ((TextView) root.findViewById(R.id.edtInput)).setText("sửa tay");
        root.findViewById(R.id.btnPhucHoi).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(300);
        assertEquals("abc xyz", ((TextView) root.findViewById(R.id.edtInput)).getText().toString());

        root.findViewById(R.id.btnTinTrong).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(300);
        assertEquals(0, PendingSmsCache.getInstance(ctx).count());
        assertEquals(View.GONE, root.findViewById(R.id.tvChuaXuLy).getVisibility());
        for (Fragment tab : approval.getChildFragmentManager().getFragments()) {
            RecyclerView list = tab.getView().findViewById(R.id.list);
            if (tab instanceof EmptySmsFragment) assertEquals(1, list.getAdapter().getItemCount());
            else if (tab instanceof ProcessedSmsFragment) assertEquals(0, list.getAdapter().getItemCount());
        }
    }
}
