package app.debt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cunoraz.tagview.TagView;
import com.google.android.material.navigation.NavigationView;
import com.startup.lotovip.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.lottery.SmsFormatter;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import stubs.sms.SmsProvider;
import static com.startup.lotovip.TestSupport.*;
import welmelio.ads.sky.livewallpaper.MainActivity;
import welmelio.ads.sky.livewallpaper.ThemLienHeActivity;

/** Customer list (CustomerListFragment) and the add/edit form (ThemLienHeActivity). */
@RunWith(RobolectricTestRunner.class)
public class CustomersTest {
    MainActivity main;

    /** The phone's contacts: one contact with one number, whatever is asked. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "display_name", "data1"});
            c.addRow(new Object[]{7, "Chi Lan", "+84 912 000 777"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.layoutDSKH).performClick();
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    View listView() {
        return main.getSupportFragmentManager().findFragmentByTag("DSKH").getView();
    }

    RecyclerView list() {
        return laidOut(listView().findViewById(R.id.list));
    }

    String name(int row) {
        return ((TextView) list().getChildAt(row).findViewById(R.id.tvName)).getText().toString();
    }

    ThemLienHeActivity openForm(Intent intent) {
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ThemLienHeActivity.class, intent != null ? intent : started).setup().get();
    }

    /** Fills the basic tab: name, forms of address and every price pair. */
    static void fill(ThemLienHeActivity form, String name) {
        type(form, R.id.edtName, name);
        type(form, R.id.edtBanGoi, "anh");
        type(form, R.id.edtGoiBan, "em");
        int[] danh = {R.id.edtDeDanh, R.id.edtLoDanh, R.id.edtBaCangDanh, R.id.edtXienDanh2, R.id.edtXienDanh3, R.id.edtXienDanh4, R.id.edtGiaiNhatDanh, R.id.edtCangGiuaDanh};
        int[] an = {R.id.edtDeAn, R.id.edtLoAn, R.id.edtBaCangAn, R.id.edtXienAn2, R.id.edtXienAn3, R.id.edtXienAn4, R.id.edtGiaiNhatAn, R.id.edtCangGiuaAn};
        for (int i = 0; i < danh.length; i++) {
            type(form, danh[i], "750");
            type(form, an[i], "70000");
        }
    }

    static void save(ThemLienHeActivity form) {
        form.findViewById(R.id.btnAdd).performClick();
        idle();
    }

    @Test
    public void addTwoCustomersSeeThemListedAndTheirTextsParsedWithTheirShares() {
        assertEquals(View.VISIBLE, listView().findViewById(R.id.viewNodata).getVisibility());

        listView().findViewById(R.id.btnAdd).performClick();
        ThemLienHeActivity form = openForm(null);
        fill(form, "Anh Ba");
        type(form, R.id.edtPhoneNumber, "091234567");            // one digit short
        form.findViewById(R.id.btnThemSoDt).performClick();
        assertEquals("Số điện thoại chưa đúng", dialogMessage());
        save(form);
        assertEquals("Chưa thêm số điện thoại", dialogMessage());
        type(form, R.id.edtPhoneNumber, "0912345678");
        form.findViewById(R.id.btnThemSoDt).performClick();
        form.findViewById(R.id.menuAdvance).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.layoutBasic).getVisibility());
        form.findViewById(R.id.btnCoPhan).performClick();
        pick("Có");
        type(form, R.id.edtCoPhanDe, "10");                      // keeps 10% of the đề bets
        save(form);
        assertEquals("Thêm mới khách hàng thành công!", dialogMessage());
        assertTrue(form.isFinishing());

        // the second one comes from the phone's contacts, with no share
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        listView().findViewById(R.id.btnAdd).performClick();
        form = openForm(null);
        form.findViewById(R.id.btnChonDanhBa).performClick();
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(form).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals("Chi Lan", ((EditText) form.findViewById(R.id.edtName)).getText().toString());
        fill(form, "Chi Lan");
        save(form);
        idle();

        assertEquals(View.GONE, listView().findViewById(R.id.viewNodata).getVisibility());
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Anh Ba", name(0));
        assertEquals("Chi Lan", name(1));
        ArrayList<ValuesRecord> saved = DbSupport.getContacts();
        assertEquals("[\"0912345678\"]", saved.get(0).getString("phone_number"));
        assertTrue(saved.get(1).getString("phone_number").contains("912000777"));
        assertEquals("70000", saved.get(0).getString("deAn"));

        String bet = "de 12 34 x 10n";
        assertEquals(18.0, SmsFormatter.processMessages(bet, saved.get(0), main).get(0).getDouble("total_tien"), 0.001);
        assertEquals(20.0, SmsFormatter.processMessages(bet, saved.get(1), main).get(0).getDouble("total_tien"), 0.001);

        // the same number cannot go to a second customer
        listView().findViewById(R.id.btnAdd).performClick();
        form = openForm(null);
        type(form, R.id.edtPhoneNumber, "0912345678");
        form.findViewById(R.id.btnThemSoDt).performClick();
        assertEquals("Số điện thoại này đã được sử dụng cho một khách hàng khác", dialogMessage());
    }

    @Test
    public void editThenDeleteACustomerFromItsMenu() {
        ValuesRecord c = new ValuesRecord();
        c.putLong("id", 11);
        c.putString("name", "Co Tu");
        c.putString("nguon", "NGUON_SMS");
        c.putString("phone_number", "[\"0911111111\"]");
        c.putString("deAn", "70000");
        DbSupport.saveContact(main, c);
        DbSupport.saveSmsOne(message(11, "de 12 x 10n"), main);
        main.sendBroadcast(new Intent("reload_khach_hang"));
        idle();

        list().getChildAt(0).performClick();
        pick("Sửa");
        ThemLienHeActivity form = openForm(null);
        assertEquals("Co Tu", ((EditText) form.findViewById(R.id.edtName)).getText().toString());
        assertTrue(((EditText) form.findViewById(R.id.edtDeDanh)).getText().toString().startsWith("730")); // default price
        TagView tags = form.findViewById(R.id.tag_group);
        ((ViewGroup) tags.getChildAt(0)).getChildAt(0).performClick();    // the number back into the input to edit
        form.findViewById(R.id.btnThemSoDt).performClick();               // and added again unchanged
        assertEquals(1, tags.getTags().size());
        assertEquals("0911111111", tags.getTags().get(0).label);
        type(form, R.id.edtName, "Co Tu Hai");
        type(form, R.id.edtBanGoi, "chi");
        type(form, R.id.edtGoiBan, "em");
        type(form, R.id.edtDeAn, "80000");
        save(form);
        assertEquals("Cập nhật thông tin khách hàng thành công!", dialogMessage());
        idle();
        assertEquals("Co Tu Hai", name(0));
        assertEquals("80000", DbSupport.getContactById("11").getString("deAn"));
        assertEquals(1, DbSupport.getContacts().size());

        list().getChildAt(0).performClick();
        pick("Xóa");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "Hủy"
        idle();
        assertEquals(1, list().getAdapter().getItemCount());

        list().getChildAt(0).performClick();
        pick("Xóa");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, listView().findViewById(R.id.viewNodata).getVisibility());
        assertFalse(DbSupport.getContactById("11").has("id"));
        assertEquals(0, DbSupport.getMessagesByType(1).size());
    }

    static ValuesRecord message(long uid, String text) {
        ValuesRecord m = new ValuesRecord();
        m.putString("id", "m" + uid);
        m.putLong("uid", uid);
        m.putInt("type", 1);
        m.putString("value", text);
        m.putString("date", MainActivity.currentDate);
        return m;
    }

    @Test
    public void autoForwardNeedsARealRecipient() {
        ValuesRecord boss = new ValuesRecord();
        boss.putLong("id", 21);
        boss.putString("name", "Zalo-Chu");
        boss.putString("nguon", "com.zing.zalo");
        boss.putInt("typeSms", 2);                               // receives forwarded texts
        DbSupport.saveContact(main, boss);

        listView().findViewById(R.id.btnAdd).performClick();
        ThemLienHeActivity form = openForm(null);
        fill(form, "Anh Nam");
        type(form, R.id.edtPhoneNumber, "0933333333");
        form.findViewById(R.id.btnThemSoDt).performClick();
        form.findViewById(R.id.btnTuDongChuyenDiTinDen).performClick();
        pick("Chuyển nguyên nội dung");
        assertEquals(View.VISIBLE, form.findViewById(R.id.layoutNguoiNhan).getVisibility());
        form.findViewById(R.id.btnNguoiNhan).performClick();
        pick("Chọn người nhận");                                   // the placeholder entry
        save(form);
        assertEquals("Chưa chọn người nhận tin chuyển đi tự động", dialogMessage());

        form.findViewById(R.id.btnNguoiNhan).performClick();
        pick("Zalo-Chu");
        save(form);
        assertEquals("Thêm mới khách hàng thành công!", dialogMessage());
        ValuesRecord saved = DbSupport.findContactByPhone("0933333333");
        assertEquals("21", saved.getString("idTuDongChuyen"));
        assertEquals("TUDONG_CHUYEN", saved.getString("kieuChuyenDiTinDen"));
    }

    @Test
    public void leavingTheListDropsItsReloadReceiver() {
        Intent reload = new Intent("reload_khach_hang");
        assertEquals(1, shadowOf(main.getApplication()).getReceiversForIntent(reload).size());
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.layoutCaiDat).performClick();
        idle();
        assertTrue(shadowOf(main.getApplication()).getReceiversForIntent(reload).isEmpty());
    }
}
