package app.debt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.startup.lotovip.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.lottery.SettingsUtils;
import app.lottery.SmsFormatter;
import app.lottery.SmsHelper;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import com.startup.lotovip.TestSupport;
import settings.AdvancedSettingsFragment;
import static com.startup.lotovip.TestSupport.*;
import settings.DefaultSettingsFragment;
import welmelio.ads.sky.livewallpaper.CaiDatBaoMatActivity;
import welmelio.ads.sky.livewallpaper.CaiDatDoDaiSmsActivity;
import welmelio.ads.sky.livewallpaper.CaiDatXienActivity;
import welmelio.ads.sky.livewallpaper.DoiMatKhauActivity;
import welmelio.ads.sky.livewallpaper.LoginActivity;
import welmelio.ads.sky.livewallpaper.MainActivity;

/** Settings (SettingFragment and its screens), substitute characters and the login passwords. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    View open(int drawerRow, String tag) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(drawerRow).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    <T extends Activity> T started(Class<T> cls) {
        return Robolectric.buildActivity(cls, TestSupport.started(main, cls)).setup().get();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void settingsAreSavedWhereTheirReadersLook() {
        View screen = open(R.id.layoutCaiDat, "CaiDat");
        ((CompoundButton) screen.findViewById(R.id.swTinNhanTrung)).setChecked(true);
        ((CompoundButton) screen.findViewById(R.id.swChot)).setChecked(true);
        ((CompoundButton) screen.findViewById(R.id.swTuDongCanChuyen)).setChecked(true);
        type(screen, R.id.edtCanChuyenDe, "500");
        screen.findViewById(R.id.btnSave).performClick();
        // auto-transfer on without its times: nothing is saved
        assertEquals("Bạn cần phải cài đặt thời gian bắt đầu tự động cân chuyển Lô và Xiên", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsUtils.isSmsTrungEnabled(main));

        ((CompoundButton) screen.findViewById(R.id.swTuDongCanChuyen)).setChecked(false);
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Cập nhật thành công", ShadowToast.getTextOfLatestToast());
        assertEquals(500, SettingsUtils.getDeLimit(main));            // LotteryUtils' limit
        assertTrue(SettingsUtils.isDebtSmsEnabled(main));
        assertFalse(SettingsUtils.isAutoTransferEnabled(main));       // CanChuyenTuDongService

        // duplicate filter on: the same text from the same customer today is not stored twice
        ValuesRecord sms = new ValuesRecord();
        sms.putString("uid", "5");
        sms.putString("value", "de 12 x 10n");
        sms.putString("date", SettingsUtils.getTodayDateDash());
        DbSupport.saveSmsOne(sms, main);
        assertTrue(DbSupport.isDuplicateMessage(sms, main));

        screen = open(R.id.layoutCaiDat, "CaiDat");
        assertTrue(((CompoundButton) screen.findViewById(R.id.swChot)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutChot).getVisibility());
    }

    @Test
    public void closingTimeBeforeTenIsStoredAsTheCutoffCheckReadsIt() {
        View screen = open(R.id.layoutCaiDat, "CaiDat");
        screen.findViewById(R.id.btnChonGioGuiTinNhanLo).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.findViewById(R.id.btnSave).performClick();
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 45);
        assertTrue(SmsHelper.isAfterReceiveCutoff(main, at.getTimeInMillis()));  // DbSupport.processIncomingSms
    }

    static void time(View screen, int id, int h, int m) {
        screen.findViewById(id).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(h, m);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void sendTimesStayAfterTheEndTimes() {
        View screen = open(R.id.layoutCaiDat, "CaiDat");
        time(screen, R.id.btnChonGioCanChuyenLoDen, 18, 0);      // lo send time 18:12
        time(screen, R.id.btnChonGioGuiTinNhanLo, 17, 0);
        assertEquals("Thời gian đến phải nhỏ hơn thời gian nhận lô", ShadowToast.getTextOfLatestToast());
        time(screen, R.id.btnChonGioCanChuyenDeDen, 18, 20);     // de send time 18:25
        time(screen, R.id.btnChonGioGuiTinNhanDe, 18, 15);
        assertEquals("Thời gian đến phải nhỏ hơn thời gian nhận đề", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("18:12", SettingsUtils.getLoReceiveSmsTime(main));
        assertEquals("18:25", SettingsUtils.getDeReceiveSmsTime(main));
    }

    @Test
    public void xienAndSmsLengthScreensFeedTheirReaders() {
        View screen = open(R.id.layoutCaiDat, "CaiDat");
        screen.findViewById(R.id.btnCaiDatXien).performClick();
        CaiDatXienActivity xien = started(CaiDatXienActivity.class);
        assertTrue(((RadioButton) xien.findViewById(R.id.radio10n)).isChecked());
        ((RadioButton) xien.findViewById(R.id.radio1n)).setChecked(true);
        ((RadioButton) xien.findViewById(R.id.radioChuyenDiN)).setChecked(true);
        xien.findViewById(R.id.btnSave).performClick();
        assertEquals("Thành công!", dialogMessage());
        assertEquals(1, SettingsUtils.getTiGiaDiem(main));
        assertFalse(SettingsUtils.isXienChuyenDiBangDiem(main));

        screen.findViewById(R.id.btnCaiDatDoDaiSms).performClick();
        CaiDatDoDaiSmsActivity length = started(CaiDatDoDaiSmsActivity.class);
        ((RadioButton) length.findViewById(R.id.radioCat160)).setChecked(true);
        length.findViewById(R.id.btnSave).performClick();
        assertEquals(160, SettingsUtils.getMaxWidthByType(main));
    }

    static int kind(String bet) {
        ValuesRecord customer = new ValuesRecord();
        customer.putString("deDiem", "KHONG_CHAPNHAN");
        customer.putString("loNghin", "KHONG_CHAPNHAN");
        ValuesRecord item = SmsFormatter.processMessages(bet, customer, RuntimeEnvironment.getApplication()).get(0);
        return item.getBooleanOrDefault("is_error", false) ? -1 : item.getIntegerOrDefault("type", -1);
    }

    @Test
    public void substituteCharactersAreAppliedByTheParser() {
        open(R.id.layoutKTTT, "KyTuThayThe");
        Fragment tabs = main.getSupportFragmentManager().findFragmentByTag("KyTuThayThe");
        View basic = null, advanced = null;
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (page instanceof AdvancedSettingsFragment) advanced = page.getView();
            else if (page instanceof DefaultSettingsFragment) basic = page.getView();
        }
        assertEquals(-1, kind("dd 12 x 10n"));

        type(basic, R.id.edtThayThe, "dd");
        basic.findViewById(R.id.btnAdd).performClick();
        assertEquals("Bạn cần chọn ký tự", ShadowToast.getTextOfLatestToast());
        basic.findViewById(R.id.btnChonKyTu).performClick();
        pick("Đề");
        type(basic, R.id.edtThayThe, "ĐĐ ");
        basic.findViewById(R.id.btnAdd).performClick();
        LinearLayout rows = basic.findViewById(R.id.layoutList);
        assertEquals(1, rows.getChildCount());
        assertEquals("dd  →  de", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals(2, kind("dd 12 x 10n"));                       // read as đề

        type(advanced, R.id.edtKyTu, "lo");
        type(advanced, R.id.edtThayThe, "bl");
        advanced.findViewById(R.id.btnAdd).performClick();
        assertEquals(0, kind("bl 12 34 x 5d"));                     // read as lô
        type(advanced, R.id.edtThayThe, "bl");
        advanced.findViewById(R.id.btnAdd).performClick();
        assertEquals("'bl' đã có", ShadowToast.getTextOfLatestToast());

        rows.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, basic.findViewById(R.id.viewNodata).getVisibility());
        assertEquals(-1, kind("dd 12 x 10n"));
    }

    @Test
    public void firstPasswordsFromTheStartThenLoginAndChange() {
        LoginActivity login = started(LoginActivity.class);             // no password yet
        Intent next = shadowOf(login).getNextStartedActivity();
        DoiMatKhauActivity first = Robolectric.buildActivity(DoiMatKhauActivity.class, next).setup().get();
        type(first.getWindow().getDecorView(), R.id.edtPassword, "1234");
        type(first.getWindow().getDecorView(), R.id.edtRePassword, "1243");
        first.findViewById(R.id.btnDoiMatKhau).performClick();
        assertEquals("Mật khẩu đăng nhập buộc phải giống nhau", ShadowToast.getTextOfLatestToast());
        type(first.getWindow().getDecorView(), R.id.edtRePassword, "1234");
        type(first.getWindow().getDecorView(), R.id.edtPassword2, "1234");
        type(first.getWindow().getDecorView(), R.id.edtRePassword2, "1234");
        first.findViewById(R.id.btnDoiMatKhau).performClick();
        assertEquals("Mật khẩu đăng nhập và mật khẩu xóa dữ liệu không được giống nhau", ShadowToast.getTextOfLatestToast());
        type(first.getWindow().getDecorView(), R.id.edtPassword2, "9999");
        type(first.getWindow().getDecorView(), R.id.edtRePassword2, "9999");
        first.findViewById(R.id.btnDoiMatKhau).performClick();
        assertTrue(first.isFinishing());
        assertEquals("1234", SettingsUtils.getPassCap1(main));
        assertEquals("9999", SettingsUtils.getPassCap2(main));

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.edtPassword, "12345");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Mật khẩu không đúng", ShadowToast.getTextOfLatestToast());
        type(login.getWindow().getDecorView(), R.id.edtPassword, "1234");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(login.isFinishing());

        CaiDatBaoMatActivity security = Robolectric.buildActivity(CaiDatBaoMatActivity.class).setup().get();
        View root = security.getWindow().getDecorView();
        assertEquals("1234", ((EditText) root.findViewById(R.id.edtPassword)).getText().toString());
        type(root, R.id.edtPasswordXoa, "5555");
        security.findViewById(R.id.btnSave).performClick();
        assertEquals("Mật khẩu xóa dữ liệu buộc phải giống nhau", dialogMessage());
        type(root, R.id.edtRePasswordXoa, "5555");
        security.findViewById(R.id.btnSave).performClick();
        assertEquals("Thành công!", dialogMessage());
        assertEquals("5555", SettingsUtils.getPassCap2(main));
    }
}
