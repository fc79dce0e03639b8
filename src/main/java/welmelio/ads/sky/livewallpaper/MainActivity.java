/*
 * Hosts the app's shell: a navigation drawer, a bottom bar and a fragment container. onCreate
 * builds the views, reloads stored messages for every contact, registers broadcast receivers, and
 * runs the login, license and update checks in that order. Drawer rows and bottom-bar items all
 * lead into onClick, which sets selectedMenu, repaints the drawer through resetMenuSelection and
 * swaps the fragment with showFragment. The static currentDate is shared state: the date picker
 * writes it and sends broadcasts so other screens reload. An update check returns through
 * onServerResponse under code 9 and can start DownloadTask and installApk, while over-limit
 * broadcasts open a dialog whose return button is handled by ReturnDialogListener.
 */
package welmelio.ads.sky.livewallpaper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.startup.lotovip.R;

import app.debt.ApprovalFragment;
import app.debt.BackupFragment;
import app.debt.CanChuyenFragment;
import app.debt.ChatBoxFragment;
import app.debt.CustomerListFragment;
import app.debt.DebtTabsFragment;
import app.debt.HomeFragment;
import app.debt.RegisterInfoFragment;
import app.debt.SettingFragment;
import app.debt.SubstituteTabsAltFragment;
import app.debt.CustomerTabsFragment;
import app.debt.SummaryFragment;
import app.debt.ResultFragment;

import app.model.ValuesRecord;
import app.lottery.PendingSmsCache;
import app.lottery.PermissionHelper;
import app.lottery.ReceiverUtils;
import app.lottery.SettingsUtils;
import app.lottery.SmsLoader;
import app.sms.DbSupport;
import app.task.RequestTask;

import request.RequestCallback;
import request.RequestParam;

import storage.SettingsStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import tabs.TabbedActivity;
import base.MainTabs;

import badge.BadgeUpdater;

public class MainActivity extends TabbedActivity implements View.OnClickListener {
    /**
     * Public and static, so any code can read the selected day. It starts as today's
     * dash-formatted date, initViews resets it, and the date picker replaces it; the "update_date"
     * receiver copies it into dateText.
     */
    public static String currentDate = SettingsUtils.getTodayDateDash();
    BottomNavigationView bottomNav;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    View trangChuLayout, qksmsLayout, chatboxLayout, tongHopLayout, dskhLayout, canChuyenLayout, kqxsmbLayout,
            congNoLayout, checkUpdateLayout;
    View lienHeLayout, caiDatLayout, kttLayout, chiTietSmsLayout,
            duyetTinLayout,
            dangKiLayout, hdsdLayout, quyDinhLayout, saoLuuLayout, thoatLayout, dateLayout;
    TextView dateText;
    TextView trangChuText, chatboxText, tongHopText, dskhText, canChuyenText, kqxsmbText, congNoText, smsTemplateText;
    TextView caiDatText, kttText, chiTietSmsText, duyetTinText, dangKiText, hdsdText, quyDinhText, saoLuuText, thoatText,
            versionText;
    /**
     * backPressedOnce arms the double-press exit for five seconds. manualUpdateCheck marks a check
     * the user started from the drawer, so the response handler skips the once-a-day throttle and
     * reports when no newer version exists.
     */
    Boolean backPressedOnce = false, manualUpdateCheck = false;
    /**
     * menuLayouts and menuTexts are parallel arrays built in initViews and indexed by
     * selectedMenu; for example selectedMenu 3 highlights tongHopLayout and tongHopText, and index
     * 0 is duyetTinLayout.
     */
    View[] menuLayouts;
    TextView[] menuTexts;
    int selectedMenu = 0;
    /**
     * Counts the reload callbacks that have finished in reprocessMessages, so the progress text
     * can show n out of total and the dialog closes after the last one.
     */
    int updatedCount = 0;
    /**
     * Set from the "AppUrl" field in onServerResponse and read by DownloadTask on a background
     * thread. It stays empty until an update response arrives.
     */
    String downloadUrl = "";

    /**
     * Contact ids that currently have an over-limit dialog open. A second broadcast for the same
     * id is ignored until either dialog button removes the id.
     */
    HashMap<String, Boolean> shownOverLimitIds = new HashMap<>();




    public MainActivity() {
        // Passes MainTabs.IDS, the layoutMain container id and an exit message up to
        // TabbedActivity.
        super(MainTabs.IDS, R.id.layoutMain, "Bấm lần nữa để thoát");

    }

    /**
     * Pushes the PendingSmsCache count to two places: the launcher icon through BadgeUpdater and
     * the bottom_xuly item. A zero count removes the bottom badge entirely instead of showing it
     * empty. Because it uses bottomNav, it can only run after initViews.
     */
    public void refreshUnreadBadge() {
        int unreadCount = PendingSmsCache.getInstance(this).count();
        BadgeUpdater.updateBadge(getApplicationContext(),unreadCount);
        bottomNav.getOrCreateBadge(R.id.bottom_xuly).setNumber(unreadCount);
        if (unreadCount == 0)
            bottomNav.removeBadge(R.id.bottom_xuly);

    }

    public void resetMenuSelection() {
        // The 10 ms post lets the current click finish before the drawer closes. The runnable
        // paints every row in the inactive colours and then highlights only the row at
        // selectedMenu, so the two arrays must stay the same length.
        drawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(Gravity.START);
                for (int i = 0; i < menuLayouts.length; i++) {
                    menuLayouts[i].setBackgroundColor(Color.parseColor("#24262E"));
                    menuTexts[i].setTextColor(Color.parseColor("#768c9c"));
                }
                menuTexts[selectedMenu].setTextColor(Color.WHITE);
                menuLayouts[selectedMenu].setBackgroundColor(Color.parseColor("#2A2D37"));
            }
        }, 10);

    }

    /**
     * Registered in onCreate for the "vuot_max" action. Each broadcast carries the contact, the
     * over-limit records and the message text that showOverLimitDialog reads.
     */
    BroadcastReceiver vuotMaxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showOverLimitDialog(intent);
        }
    };

    /**
     * Registered for "reload_sms_chuaduyet". It only recounts the pending messages shown on the
     * badges.
     */
    BroadcastReceiver reloadSmsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            refreshUnreadBadge();
        }
    };

    /**
     * Does nothing when PermissionHelper reports that SMS permission is not yet granted. Otherwise
     * it starts one SmsLoader.reload per stored contact, all at once, and tracks completion in
     * updatedCount.
     */
    public void reprocessMessages() {
        PermissionHelper permissionHelper = PermissionHelper.getInstance(this);
        if (!permissionHelper.requestSmsPermissionsDirectly()) {

            return;
        }
        final ArrayList<ValuesRecord> contacts = DbSupport.getContacts();
        // Reset before the empty check, so every run counts from zero. With 3 contacts the dialog
        // reads (1/3), (2/3), (3/3) and closes only when the third callback arrives.
        updatedCount = 0;
        if (contacts.size() == 0)
            return;
        showProgress(this, "Đang cập nhật lại tin nhắn. Quá trình này có thể mất vài phút. Bạn vui lòng đợi tiến trình xử lý hoàn tất!");
        // Each callback updates the shared counter. The dialog is hidden only once callbacks for
        // every contact have come back.
        for (int i = 0; i < contacts.size(); i++) {

            SmsLoader.reload(this, contacts.get(i).getString("id"), 7, new RequestCallback() {
                @Override
                public void onResponse(int responseCode, Object responseValues, String responseMessage) {
                    super.onResponse(responseCode, responseValues, responseMessage);
                    updatedCount++;
                    showProgress(MainActivity.this, "Đang cập nhật lại tin nhắn(" + updatedCount + "/" + contacts.size() + ")");
                    if (updatedCount == contacts.size()) {
                        hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void showProgress(Activity activity, String message) {
        ProgressDialog dialog = progressDialog;
        if (dialog == null || activity == null || message == null)
            return;

        try {
            if (dialog != null && dialog.isShowing()) {
                progressDialog.dismiss();
            }

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(message);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Always returns false, so the QKSMS branch in onClick and the delayed call in
     * onActivityResult have no further effect.
     */
    public boolean isDefaultSmsApp() {
        return false;
    }

    /**
     * Starts LoginActivity with request code 1000, but only when MyApplication's login flag is set
     * and no login screen is already showing. Clearing the flag afterwards keeps it from opening
     * again until a back-press exit or the exit dialog sets the flag back to true.
     */
    public void requestLogin() {
        if (!MyApplication.isShowLogin(this))
            return;
        if (LoginActivity.isShowingLogin(this))
            return;
        Intent it = new Intent(MainActivity.this, LoginActivity.class);
        startActivityForResult(it, 1000);
        MyApplication.setShowLogin(this, false);


    }

    /**
     * Status 1 means enabled: the user is warned when fewer than 4 days remain. For example, with
     * daysLeft 2 a dialog appears and closing it keeps the app open; with daysLeft 0, closing it
     * also finishes the activity. Other statuses fall through to the blocking dialog built below.
     */
    public void checkLicense() {
        int status = SettingsUtils.getEnabled(getAppContext());
        if (status == 1) {
            final int daysLeft = SettingsUtils.getDaysUntilExpiry(this);
            if (daysLeft < 4) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Gia hạn phần mềm").setMessage("Bạn còn " + daysLeft + " ngày sử dụng. Liên hệ để gia hạn trực tiếp")
                        .setPositiveButton("Đóng", (d, i) -> {
                            d.cancel();
                            if (daysLeft < 1)
                                finish();

                        }).setNegativeButton("Liên hệ", (d, i) -> {
                            // Reuses the drawer's registration row, so the normal onClick path
                            // opens the registration fragment.
                            dangKiLayout.performClick();
                        });
                dialog.create().show();
            }
            return;

        }
        // The default "locked" dialog cannot be cancelled and its close button finishes the
        // activity. This text is kept for any status other than -1 and 0.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);


        dialog.setMessage("Bạn vui lòng liên hệ bộ phận chăm sóc khách hàng để được hỗ trợ ......");
        dialog.setCancelable(false);
        dialog.setTitle("Phần mềm đang tạm khóa");
        dialog.setPositiveButton("Liên hệ", (d, i) -> {
            d.cancel();

        });
        dialog.setNegativeButton("Đóng", (d, i) -> {
            d.cancel();
            finish();

        });

        // Status -1 (not registered) and status 0 (expired) replace the title, the message and the
        // positive button; a later setPositiveButton overrides the earlier one. Both new buttons
        // open the registration screen.
        switch (status) {
            case -1:
                dialog.setTitle("Phần mềm chưa đăng kí");
                dialog.setMessage("Bạn vui lòng đăng kí để tiếp tục sử dụng sản phẩm");
                dialog.setPositiveButton("Đăng ký", (d, i) -> {
                    d.cancel();
                    dangKiLayout.performClick();

                });
                break;

            case 0:
                dialog.setTitle("Phần mềm hết hạn sử dụng");
                dialog.setMessage("Bạn vui lòng gia hạn để tiếp tục sử dụng sản phẩm");
                dialog.setPositiveButton("Liên hệ", (d, i) -> {
                    d.cancel();
                    dangKiLayout.performClick();

                });
                break;

        }
        // The dialog is held back while MyApplication still reports that the login screen should
        // be shown.
        if (!MyApplication.isShowLogin(this))
            dialog.show();

    }

    public String getApkPath() {
        // A single fixed file in internal storage, written by DownloadTask and handed to
        // installApk, so each download overwrites the previous one.
        return getFilesDir() + "/com.startup.lotovip.tmp";
    }

    public void checkForUpdate() {
        // Sends request type 9. The reply is handled in onServerResponse under code 9.
        new RequestTask(requestCallback, 9, getApplicationContext()).execute(new RequestParam[0]);
    }

    /**
     * Runs in three stages: onPreExecute shows a horizontal progress dialog, doInBackground
     * streams downloadUrl into getApkPath in 1024-byte chunks, and onPostExecute installs the file
     * or shows a failure message.
     */
    private class DownloadTask extends AsyncTask<Void, String, Boolean> {
        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(final Void... voids) {
            try {
                URL url = new URL(downloadUrl);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = urlConnection.getContentLength();
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                try (InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                     OutputStream outputStream = new FileOutputStream(getApkPath())) {
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        // Progress is published only when the server reports a length. For
                        // example, a length of 2048 gives 50 after the first full 1024-byte read.
                        // Because total is a long, total * 100 does not overflow on large files.
                        if (fileLength > 0)
                            publishProgress("" + (int) ((total * 100) / fileLength));
                        outputStream.write(data, 0, count);
                    }

                    outputStream.flush();
                }
                // systems before N give the installer the file itself, so it must be able to read it
                new File(getApkPath()).setReadable(true, false);
                // A download of zero bytes counts as a failure. Any exception, including an empty
                // or malformed downloadUrl, also returns false.
                return total > 0;
            } catch (final Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            // The dialog is dismissed after either branch, so it closes whether or not the install
            // screen opens.
            if (downloaded)
                installApk(getApkPath());
            else
                showMessage("Tải bản cập nhật không thành công");
            progressDialog.dismiss();
            Log.d("AppLog", "DownloadDone ");
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Progress arrives as a string and is parsed back into the 0–100 value.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Đang tải xuống...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void downloadApk() {
        // Returns when storage permission is not yet granted. onRequestPermissionsResult calls
        // this method again for request code 2.
        if (!PermissionHelper.getInstance(this).requestStoragePermission()) {

            return;
        }
        DownloadTask task = new DownloadTask();
        // Using the thread-pool executor keeps the download from waiting behind other AsyncTasks
        // on the default serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run first, because the later steps use the fields it assigns:
        // dangKiLayout inside checkLicense and bottomNav inside refreshUnreadBadge.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        reprocessMessages();
        // The receivers are registered before the login, license and update checks, so over-limit
        // and pending-count broadcasts are handled from startup on.
        ReceiverUtils.registerReceiver(this, vuotMaxReceiver, "vuot_max");
        ReceiverUtils.registerReceiver(this, reloadSmsReceiver, "reload_sms_chuaduyet");
        requestLogin();
        checkLicense();
        MyApplication.cancelNotification(this, 100);
        checkForUpdate();
        setRunning(this, true);
        refreshUnreadBadge();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            loadQuickSms();
        }
        if (requestCode == 2) {
            downloadApk();
        }
    }

    /**
     * Tries a plain file URI first. On newer systems startActivity throws for file URIs, so the
     * catch retries with a FileProvider content URI whose authority is the package name; the
     * read-permission flag lets the installer open it.
     */
    protected void installApk(String filePath) {
        Intent install = new Intent();
        install.setAction(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            install.setDataAndType(Uri.fromFile(new File(filePath)),
                    "application/vnd.android.package-archive");
            startActivity(install);
        } catch (Exception e) {
            install.setDataAndType(FileProvider.getUriForFile(this, getPackageName(), new File(filePath)),
                    "application/vnd.android.package-archive");
            startActivity(install);
        }
        Log.d("AppLog", filePath);

    }

    /**
     * Bound to the update button of the update dialog.
     */
    private void onUpdateConfirm(DialogInterface dialog, int which) {
        downloadApk();
    }

    @Override
    public void onServerResponse(int responseCode, Object responseValues, String responseMessage) {
        super.onServerResponse(responseCode, responseValues, responseMessage);

        // Code 9 is the update check started by checkForUpdate.
        switch (responseCode) {
            case 9:
                try {
                    ValuesRecord updateInfo = (ValuesRecord) responseValues;
                    // A missing "AppVersionNumber" defaults to 1803, so the comparison below
                    // treats it as no newer version.
                    boolean require = updateInfo.getBooleanOrDefault("Required", false);
                    int codeUpdate = updateInfo.getIntegerOrDefault("AppVersionNumber", 1803);
                    // Automatic checks for optional updates are throttled: once per day and at
                    // most three times per version number. Example: for version 1900 the stored
                    // count starts at 1 and becomes 2 with today's date; a second check the same
                    // day returns, and after three shown days the count reaches 4 and the prompt
                    // stops. This runs before the version comparison, so it also counts checks
                    // that find nothing new.
                    if (!manualUpdateCheck && !require) {
                        int count = SettingsStore.getInt("current_show_dialog_update_count_" + codeUpdate, this, 1);
                        String currentShowDialogUpdate = SettingsStore.getString("current_show_dialog_update", this, "");
                        if (count > 3)
                            return;
                        if (currentShowDialogUpdate.equals(SettingsUtils.getTodayDateDash())) {
                            return;
                        }

                        SettingsStore.putInt("current_show_dialog_update_count_" + codeUpdate, count + 1, this);
                        SettingsStore.putString("current_show_dialog_update", SettingsUtils.getTodayDateDash(), this);


                    }

                    downloadUrl = updateInfo.getStringOrDefault("AppUrl", "");
                    String message = updateInfo.getStringOrDefault("Message", "");

                    // 1803 is the installed version number
                    if (1803 >= codeUpdate) {
                        // Only a user-started check reports that there is no new version; the
                        // automatic check stays silent.
                        if (manualUpdateCheck)
                            showMessage("Không có bản cập nhật mới nào");
                        return;
                    }
                    // Cleared here so that a later automatic check is throttled again.
                    manualUpdateCheck = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(message);
                    builder.setTitle("Cập nhật ứng dụng");
                    // For a required update, the close button finishes the activity, and the
                    // dialog cannot be cancelled, so the user must either update or leave.
                    builder.setPositiveButton("Đóng", (d, i) -> {
                        if (require) finish();
                    }).setNegativeButton("Cập Nhật", (d, i) -> onUpdateConfirm(d, i));
                    if (require)
                        builder.setCancelable(false);

                    builder.show();
                } catch (Exception ignored) {
                }
                break;

        }

    }

    public void loadQuickSms() {
        // Only asks for contacts permission through PermissionHelper.
        PermissionHelper permissionHelper = PermissionHelper.getInstance(this);
        permissionHelper.requestContactsPermission();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1000 returns from LoginActivity. The 500 ms post runs after the login screen
            // has closed, and only when the login flag is clear and SettingsUtils allows the
            // permission prompt.
            case 1000:

                if (!MyApplication.isShowLogin(this) && SettingsUtils.shouldShowPermissionPrompt(this)) {
                    caiDatLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isDefaultSmsApp();
                        }
                    }, 500);
                }

                break;
            case 1001:
                "com.startup.lotovip".equals(Telephony.Sms.getDefaultSmsPackage(this));
                break;
        }


    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise the first press shows a toast and arms a
        // five-second window, and a second press inside that window exits. Exiting sets the login
        // flag so requestLogin asks again next time.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (!backPressedOnce) {
                backPressedOnce = true;

                Toast.makeText(this, "Bấm lại lần nữa để thoát", Toast.LENGTH_LONG).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 5000);
            } else {
                MyApplication.setShowLogin(this, true);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The date bar is hidden first and only the cases that need it show it again.
        // manualUpdateCheck is cleared, so only the update row sets it.
        dateLayout.setVisibility(View.GONE);
        manualUpdateCheck = false;
        // Except for the date bar and the four rows that bottom items lead to, every bottom item
        // is unchecked, so the bar shows no selection while a drawer-only screen is open.
        if (v.getId() != R.id.layoutDate && v.getId() != R.id.layoutTrangChu && v.getId() != R.id.layoutDuyetTin && v.getId() != R.id.layoutCanChuyen && v.getId() != R.id.layoutTongHopSoLieu) {
            Menu menu = bottomNav.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setChecked(false);
            }
        }

        switch (v.getId()) {
            case R.id.layoutDate:
                showDatePicker(dateText);
                dateLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.layoutTrangChu:
                // Each selectedMenu value is an index into menuLayouts and menuTexts, here 1 for
                // trangChuLayout. It must be set before resetMenuSelection runs.
                selectedMenu = 1;
                resetMenuSelection();
                showFragment("TrangChu", new CustomerTabsFragment(), false, "TrangChu");
                setTitle("Quản lý tin nhắn");
                dateLayout.setVisibility(View.VISIBLE);
                checkLicense();
                break;
            case R.id.layoutLienHe:

                selectedMenu = 8;
                resetMenuSelection();
                showMessage("Liên hệ");

                break;
            case R.id.layoutQuyDinh:
                selectedMenu = 14;
                resetMenuSelection();
                showMessage("Điều khoản sử dụng");
                break;
            case R.id.layoutCaiDat:
                selectedMenu = 9;
                resetMenuSelection();
                showFragment("CaiDat", new SettingFragment(), false, "CaiDat");
                setTitle("Cài đặt");

                break;
            case R.id.layoutTongHopSoLieu:
                selectedMenu = 3;
                resetMenuSelection();
                setTitle("Tổng hợp số liệu");
                showFragment("TongHopSoLieu", new SummaryFragment(), false, "TongHopSoLieu");
                checkLicense();
                break;
            case R.id.layoutDSKH:
                selectedMenu = 4;
                resetMenuSelection();
                setTitle("Danh sách khách hàng");
                showFragment("DSKH", new CustomerListFragment(), false, "DSKH");
                checkLicense();
                break;
            case R.id.layoutCanChuyen:
                selectedMenu = 5;
                resetMenuSelection();
                showFragment("CanChuyen", new CanChuyenFragment(), false, "CanChuyen");
                setTitle("Cân Chuyển");
                checkLicense();
                break;
            case R.id.layoutLayKQXSMB:
                selectedMenu = 6;
                resetMenuSelection();
                showFragment("KQXSMB", new ResultFragment(), false, "KQXSMB");
                setTitle("Lấy kết quả XSMB");
                checkLicense();
                break;
            case R.id.layoutQuanLyCongNo:
                selectedMenu = 7;
                resetMenuSelection();
                setTitle("Quản lý công nợ");
                showFragment("CaiDat", new DebtTabsFragment(), false, "QuanLyCongNo");
                checkLicense();
                break;
            case R.id.layoutKTTT:
                selectedMenu = 10;
                resetMenuSelection();
                setTitle("Ký tự thay thế");
                showFragment("KyTuThayThe", new SubstituteTabsAltFragment(), false, "KyTuThayThe");
                checkLicense();
                break;
            case R.id.layoutChiTietSms:
                selectedMenu = 11;
                resetMenuSelection();
                setTitle("Chi tiết tin nhắn");
                showFragment("ChiTietSms", new HomeFragment(), false, "ChiTietSms");
                dateLayout.setVisibility(View.VISIBLE);
                checkLicense();
                break;
            case R.id.layoutDuyetTin:
                dateLayout.setVisibility(View.VISIBLE);
                setTitle("Xử lý tin nhắn");
                selectedMenu = 0;
                resetMenuSelection();
                showFragment("DuyetTin", new ApprovalFragment(), false, "DuyetTin");
                checkLicense();
                break;
            case R.id.layoutDangKi:
                selectedMenu = 12;
                resetMenuSelection();
                showFragment("DangKi", new RegisterInfoFragment(), false, "DangKi");
                setTitle("Đăng ký sử dụng");
                break;
            case R.id.layoutSaoLuu:
                selectedMenu = 15;
                resetMenuSelection();
                showFragment("SaoLuu", new BackupFragment(), false, "SaoLuu");
                setTitle("Sao lưu và phục hồi dữ liệu");
                checkLicense();
                break;
            case R.id.layoutCheckUpdate:
                // The flag is set before the request, so the response skips the daily throttle and
                // reports when there is no newer version.
                manualUpdateCheck = true;
                checkForUpdate();
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.layoutThoat:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The "yes" button sets the login flag and finishes; the "no" button only closes
                // the dialog.
                builder.setMessage(getString(R.string.sms)).setTitle(R.string.closeapp).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.setShowLogin(MainActivity.this, true);
                        finish();
                    }
                }).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.layoutQKSMS:
                drawerLayout.closeDrawer(Gravity.START);
                // Waits 250 ms after closing the drawer, then loads only if isDefaultSmsApp
                // returns true.
                drawerLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDefaultSmsApp()) {
                            loadQuickSms();
                        }
                    }
                }, 250);
                break;
            case R.id.layoutChatbox:
                selectedMenu = 2;
                resetMenuSelection();
                showFragment("ChatBox", new ChatBoxFragment(), false, "ChatBox");
                setTitle("Tin nhắn mạng xã hội");

                break;
        }
    }

    public void clickTrangChu() {
        // Runs the drawer's home row through onClick, so the selection, title and fragment change
        // exactly as they do for a tap.
        trangChuLayout.performClick();
    }


    public void initViews() {
        // The drawer rows live in the NavigationView's header view rather than the activity
        // layout, so they are looked up through headerLayout.
        NavigationView navigationView = findViewById(R.id.nav_view);
        View headerLayout = navigationView.getHeaderView(0);

        toolbar = findViewById(R.id.toolbar);
        dateText = findViewById(R.id.btnDate);
        dateLayout = findViewById(R.id.layoutDate);


        TextView qksmsText = headerLayout.findViewById(R.id.tvQKSMS);

        trangChuText = headerLayout.findViewById(R.id.tvTrangChu);
        chatboxText = headerLayout.findViewById(R.id.tvChatbox);
        tongHopText = headerLayout.findViewById(R.id.tvTongHopSoLieu);
        dskhText = headerLayout.findViewById(R.id.tvDSKH);
        canChuyenText = headerLayout.findViewById(R.id.tvCanChuyen);
        kqxsmbText = headerLayout.findViewById(R.id.tvLayKQXSMB);
        congNoText = headerLayout.findViewById(R.id.tvQuanLyCongNo);
        smsTemplateText = headerLayout.findViewById(R.id.tvSmsMau);
        kttText = headerLayout.findViewById(R.id.tvKTTT);
        chiTietSmsText = headerLayout.findViewById(R.id.tvChiTietSms);
        duyetTinText = headerLayout.findViewById(R.id.tvDuyetTin);
        caiDatText = headerLayout.findViewById(R.id.tvCaiDat);
        dangKiText = headerLayout.findViewById(R.id.tvDangKi);
        hdsdText = headerLayout.findViewById(R.id.tvHDSD);
        quyDinhText = headerLayout.findViewById(R.id.tvQuyDinh);
        saoLuuText = headerLayout.findViewById(R.id.tvSaoLuu);
        thoatText = headerLayout.findViewById(R.id.tvThoat);
        versionText = headerLayout.findViewById(R.id.tvVersion);

        trangChuLayout = headerLayout.findViewById(R.id.layoutTrangChu);
        qksmsLayout = headerLayout.findViewById(R.id.layoutQKSMS);
        chatboxLayout = headerLayout.findViewById(R.id.layoutChatbox);
        tongHopLayout = headerLayout.findViewById(R.id.layoutTongHopSoLieu);
        dskhLayout = headerLayout.findViewById(R.id.layoutDSKH);
        canChuyenLayout = headerLayout.findViewById(R.id.layoutCanChuyen);
        kqxsmbLayout = headerLayout.findViewById(R.id.layoutLayKQXSMB);
        congNoLayout = headerLayout.findViewById(R.id.layoutQuanLyCongNo);

        lienHeLayout = headerLayout.findViewById(R.id.layoutLienHe);
        caiDatLayout = headerLayout.findViewById(R.id.layoutCaiDat);
        kttLayout = headerLayout.findViewById(R.id.layoutKTTT);

        duyetTinLayout = headerLayout.findViewById(R.id.layoutDuyetTin);
        chiTietSmsLayout = headerLayout.findViewById(R.id.layoutChiTietSms);
        dangKiLayout = headerLayout.findViewById(R.id.layoutDangKi);
        hdsdLayout = headerLayout.findViewById(R.id.layoutHDSD);
        quyDinhLayout = headerLayout.findViewById(R.id.layoutQuyDinh);
        saoLuuLayout = headerLayout.findViewById(R.id.layoutSaoLuu);
        checkUpdateLayout = headerLayout.findViewById(R.id.layoutCheckUpdate);

        thoatLayout = headerLayout.findViewById(R.id.layoutThoat);
        bottomNav = findViewById(R.id.navViewBottom);

        // bottomNav
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each of the four bottom items calls performClick on a drawer row, so onClick
                // handles them the same way; any other item returns false and the bar does not
                // select it.
                View v = null;

                switch (item.getItemId()) {
                    case R.id.bottom_quanly:
                        v = trangChuLayout;
                        break;
                    case R.id.bottom_canchuyen:
                        v = canChuyenLayout;
                        break;
                    case R.id.bottom_tonghop:
                        v = tongHopLayout;
                        break;
                    case R.id.bottom_xuly:
                        v = duyetTinLayout;
                        break;

                    default:
                        return false;
                }
                v.performClick();
                return true;
            }
        });

        setupToolbar(toolbar);
        setTitle("Xử lý tin nhắn");
        currentDate = SettingsUtils.getTodayDateDash();
        dateText.setText(currentDate);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's menu button, and syncState draws the icon
        // to match the drawer's current state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        trangChuLayout.setOnClickListener(this);
        qksmsLayout.setOnClickListener(this);
        chatboxLayout.setOnClickListener(this);
        tongHopLayout.setOnClickListener(this);
        dskhLayout.setOnClickListener(this);
        canChuyenLayout.setOnClickListener(this);
        kqxsmbLayout.setOnClickListener(this);
        congNoLayout.setOnClickListener(this);
        lienHeLayout.setOnClickListener(this);
        caiDatLayout.setOnClickListener(this);
        kttLayout.setOnClickListener(this);
        chiTietSmsLayout.setOnClickListener(this);
        duyetTinLayout.setOnClickListener(this);
        dangKiLayout.setOnClickListener(this);
        hdsdLayout.setOnClickListener(this);
        quyDinhLayout.setOnClickListener(this);
        saoLuuLayout.setOnClickListener(this);
        thoatLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        versionText.setText("Phiên bản: 1.8.3 [18102024]");

        // The order of this array sets the meaning of every selectedMenu number used in onClick.
        // The QKSMS and update rows are not included, so they are never highlighted.
        menuLayouts = new View[]{duyetTinLayout, trangChuLayout, chatboxLayout, tongHopLayout, dskhLayout, canChuyenLayout, kqxsmbLayout, congNoLayout, lienHeLayout, caiDatLayout, kttLayout, chiTietSmsLayout, dangKiLayout, hdsdLayout, quyDinhLayout, saoLuuLayout, thoatLayout};
        menuTexts = new TextView[]{duyetTinText, trangChuText, chatboxText, tongHopText, dskhText, canChuyenText, kqxsmbText, congNoText, smsTemplateText, caiDatText, kttText, chiTietSmsText, dangKiText, hdsdText, quyDinhText, saoLuuText, thoatText};
        // Paints the initial highlight at index 0, the message-processing row.
        resetMenuSelection();

        // Hides six rows. They still receive performClick from the bottom bar and clickTrangChu,
        // because performClick does not depend on visibility.
        hideMenuItems();

        // Registered under "update_date" so that any other component can make this screen show
        // currentDate again and refresh the badge.
        BroadcastReceiver dateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dateText.setText(currentDate);
                refreshUnreadBadge();

            }
        };
        ReceiverUtils.registerReceiver(this, dateReceiver, "update_date");
        // The first screen is ApprovalFragment, shown under the "TrangChu" tag, with the date bar
        // visible.
        showFragment("TrangChu", ApprovalFragment.newInstance(), true, "TrangChu");
        dateLayout.setVisibility(View.VISIBLE);
    }

    public void hideMenuItems() {
        lienHeLayout.setVisibility(View.GONE);
        quyDinhLayout.setVisibility(View.GONE);
        duyetTinLayout.setVisibility(View.GONE);
        trangChuLayout.setVisibility(View.GONE);
        tongHopLayout.setVisibility(View.GONE);
        canChuyenLayout.setVisibility(View.GONE);
    }

    public void showDatePicker(final TextView textView) {
        // The month gets +1 here and -1 when passed on, so the picker receives Calendar's
        // zero-based month.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Builds day-month-year with padding. For example, picking 5 March 2024 gives
                // monthOfYear 2 and the text "05-03-2024", the same format getTodayDateDash gives
                // initially.
                String text = SettingsUtils.padTwoDigits(dayOfMonth) + "-" + SettingsUtils.padTwoDigits(monthOfYear + 1) + "-" + year;
                currentDate = text;
                textView.setText(text);
                // After currentDate changes, "reload_sms" is sent, the pending cache is cleared
                // and "change_date" is sent, so listening screens reload for the new day.
                sendBroadcast(new Intent("reload_sms"));
                PendingSmsCache.getInstance(MainActivity.this).clear();

                sendBroadcast(new Intent("change_date"));


            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(MainActivity.this,
                onDateSet,

                mYear, mMonth - 1, mDay);

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            datePickerDialog = new DatePickerDialog(MainActivity.this, onDateSet,

                    mYear, mMonth - 1, mDay);

        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            Calendar now = Calendar.getInstance();
            DatePicker picker = datePickerDialog.getDatePicker();
            // The latest selectable date is now, so future days cannot be picked.
            picker.setMaxDate(now.getTimeInMillis());
        }
        datePickerDialog.show();
    }

    public void showOverLimitDialog(Intent intent) {

        // Expects the extras "contact" (a ValuesRecord), "map" (a serializable list of over-limit
        // records) and "sms". The guard below uses the contact's id, with an empty string when the
        // id is missing.
        ValuesRecord contact = intent.getParcelableExtra("contact");
        Log.d("checkMaxNhan", "showDialogVuotMax");

        final String id = contact.getStringOrDefault("id", "");
        if (shownOverLimitIds.containsKey(id))
            return;
        final ArrayList overLimitRecords = (ArrayList) intent.getSerializableExtra("map");
        shownOverLimitIds.put(id, true);
        // The dialog body is a fixed question followed by the incoming message text. sendMsg wraps
        // the same text in the reply that ReturnDialogListener sends.
        String msg = "Khách hàng " + contact.getString("name") + " hiện tại đã vượt quá số điểm được nhận. Bạn có muốn trả lại phần vượt max ?\n\n";
        String sms = intent.getStringExtra("sms");
        msg += sms;
        String sendMsg = "Tra lai: " + sms + "\n Ly do: Vuot quy dinh nhan / 1con";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle("Trả lại phần vượt max");
        builder.setPositiveButton("Trả lại", new ReturnDialogListener(this, id, contact, sendMsg));
        // Accepting removes the id and stores the over-limit records through
        // DbSupport.saveVuotMax; returning also removes the id in ReturnDialogListener.
        builder.setNegativeButton("Chấp nhận", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shownOverLimitIds.remove(id);
                DbSupport.saveVuotMax(MainActivity.this, overLimitRecords);
                dialog.cancel();

            }
        });
        // The dialog cannot be cancelled, so one of the two buttons always runs and removes the id
        // from shownOverLimitIds.
        builder.setCancelable(false);
        builder.show();
    }


}
