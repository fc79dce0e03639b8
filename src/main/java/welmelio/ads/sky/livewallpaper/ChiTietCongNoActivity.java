/*
 * Shows one customer's debt ledger for the period from DebtFragment.getDate, and lets the user add
 * to two running amounts or close the debt by SMS. The customer record arrives as the "data"
 * parcelable extra, and its "id" keys every database call. Each add button loads the stored detail
 * row, adds the typed whole number to one field, saves it, and then calls reloadList. reloadList
 * redraws the rows and rebuilds messageSMS. The close button sends messageSMS and, on success,
 * marks the row closed, so reloadList must have run before that button is usable.
 */
package welmelio.ads.sky.livewallpaper;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startup.lotovip.R;

import request.RequestCallback;

import tabs.BaseActivity;

import app.sms.DbSupport;

import app.debt.DebtFragment;

import app.ui.ConfirmDialog;
import app.ui.ConfirmListener;
import listener.SendCallback;

import app.keys.CongNoKeys;

import app.model.ValuesRecord;

import service.ServiceHelper;

import app.lottery.DebtCloser;
import app.lottery.MoneyRounding;
import app.lottery.PermissionHelper;
import app.lottery.SettingsUtils;
import app.lottery.SmsHelper;
import app.lottery.SmsLoader;

import java.util.ArrayList;
import java.util.Calendar;

public class ChiTietCongNoActivity extends BaseActivity {
    LinearLayout listLayout;
    View chotButton, addThuButton, addChiButton;
    EditText thuInput, chiInput;
    TextView statusText, nameText;
    ValuesRecord congNoUser;
    /**
     * Holds the text the close button sends. reloadList rewrites it on every redraw, and an empty
     * value disables that button.
     */
    String messageSMS = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chitiet_congno);
        chotButton = findViewById(R.id.btnChotCongNo);
        addThuButton = findViewById(R.id.btnAddThu);
        addChiButton = findViewById(R.id.btnAddChi);
        statusText = findViewById(R.id.tvStatus);
        nameText = findViewById(R.id.tvName);
        listLayout = findViewById(R.id.layoutRoot);
        thuInput = findViewById(R.id.edtThu);
        chiInput = findViewById(R.id.edtChi);
        chiInput.addTextChangedListener(SettingsUtils.createSuffixWatcher(chiInput, ""));
        thuInput.addTextChangedListener(SettingsUtils.createSuffixWatcher(thuInput, ""));
        // A missing "data" extra leaves congNoUser null, and the getStringOrDefault calls below
        // then throw, so the caller must always supply it.
        congNoUser = getIntent().getParcelableExtra("data");
        setTitle("Tổng hợp công nợ");
        nameText.setText("Khách hàng: " + congNoUser.getStringOrDefault("name", ""));
        // userId is captured once and used by all three click handlers, so they always act on the
        // customer this screen opened with.
        final String userId = congNoUser.getStringOrDefault("id", "");

        addChiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the helper yields "0", the click ends here with no dialog and nothing
                // saved.
                final String value = SettingsUtils.digitsOrDefault(chiInput.getText().toString(), "0");
                if(value.equals("0")){
                    return;
                }
                ConfirmDialog.show(ChiTietCongNoActivity.this, "Lưu", "Hủy", "Thêm thu chi", "Hãy xem lại số liệu bạn vừa nhập đả đúng chưa? Nếu đúng thì chọn LƯU còn không chọn HỦY để thực hiện lại", new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Starting the service may throw. Any exception is swallowed, so the save
                        // below still runs.
                        try {
                            ServiceHelper.start(ChiTietCongNoActivity.this);
                        }catch (Exception e){}
                        // The row is read fresh from the database on each confirm, so the sum
                        // builds on the stored value rather than on a cached one. For example, a
                        // stored 500000 plus an input of 200000 saves 700000 under keyTheAo.
                        ValuesRecord congNo = DbSupport.loadCongNoDetail(userId, DebtFragment.getDate());
                        // The input must fit a long, up to 9223372036854775807. Long.valueOf throws
                        // on a longer digit string.
                        congNo.putDouble(CongNoKeys.keyTheAo, congNo.getDoubleOrDefault(CongNoKeys.keyTheAo, 0L) + Long.valueOf(value));
                        DbSupport.saveCongNo(congNo);
                        // The input is cleared and the list redrawn only after the save, so the
                        // new row shows the stored sum.
                        chiInput.setText("");
                        reloadList();
                        notifyChange("reload_cong_no");
                        // RESULT_OK tells the screen that started this one that data changed. It
                        // is set on each confirmed add, not on every exit.
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        addThuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String value = SettingsUtils.digitsOrDefault(thuInput.getText().toString(), "0");
                if(value.equals("0")){
                    return;
                }
                ConfirmDialog.show(ChiTietCongNoActivity.this, "Lưu", "Hủy", "Thêm thu chi", "Hãy xem lại số liệu bạn vừa nhập đả đúng chưa? Nếu đúng thì chọn LƯU còn không chọn HỦY để thực hiện lại", new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        try {
                            ServiceHelper.start(ChiTietCongNoActivity.this);
                        }catch (Exception e){}
                        ValuesRecord congNo = DbSupport.loadCongNoDetail(userId, DebtFragment.getDate());
                        // This is the same load, add and save as the other button, but on
                        // keyThuChi, and the same long limit on the typed value applies.
                        congNo.putDouble(CongNoKeys.keyThuChi, congNo.getDoubleOrDefault(CongNoKeys.keyThuChi, 0L) + Long.valueOf(value));
                        DbSupport.saveCongNo(congNo);
                        thuInput.setText("");
                        reloadList();
                        notifyChange("reload_cong_no");
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
        });

        chotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without SMS permission the click ends here.
                if (!PermissionHelper.getInstance(ChiTietCongNoActivity.this).requestSmsPermissions()) return;
                // messageSMS is read at tap time, so it holds whatever the latest reloadList
                // built.
                SmsHelper.showSendConfirmDialog(ChiTietCongNoActivity.this, userId, messageSMS, new SendCallback() {
                    @Override
                    public void onSuccess() {
                        // On success the stored row gets keyChot set to true, the same flag
                        // onCreate checks to show the status text when the screen reopens.
                        ValuesRecord congNo = DbSupport.loadCongNoDetail(userId, DebtFragment.getDate());
                        congNo.putBoolean(CongNoKeys.keyChot, true);
                        DbSupport.saveCongNo(congNo);
                        statusText.setVisibility(View.VISIBLE);
                        showToast("Gửi tin nhắn chốt công nợ thành công");
                        SmsLoader.reload(getApplicationContext(), userId, 7, new RequestCallback());
                    }

                    @Override
                    public void onFailure() {
                        showToast("Gửi tin nhắn chốt công nợ thất bại. Vui lòng thử lại");
                    }
                });
            }
        });
        // The closed flag is read once at start. This screen only ever makes the status text
        // visible and never hides it.
        ValuesRecord congNo = DbSupport.loadCongNoDetail(userId, DebtFragment.getDate());
        if (congNo.getBooleanOrDefault(CongNoKeys.keyChot, false))
            statusText.setVisibility(View.VISIBLE);
        // refreshChotState enables the button first and reloadList runs after it, so the
        // empty-message check in reloadList decides the final state.
        refreshChotState();
        reloadList();
    }

    /**
     * Inflates one ledger row without a parent and fills six text views, with missing keys read as
     * zero or an empty date. Each amount is rounded with MoneyRounding before formatting. chi is
     * read from keyTheAo, the field the first add button raises.
     */
    public View buildRow(ValuesRecord record) {
        View view = getLayoutInflater().inflate(R.layout.item_chitiet_congno, null, false);
        TextView tvNgay = view.findViewById(R.id.tvNgay);
        TextView tvThu = view.findViewById(R.id.tvThu);
        TextView tvNoCu = view.findViewById(R.id.tvNoCu);
        TextView tvPhatSinh = view.findViewById(R.id.tvPhatSinh);
        TextView tvChi = view.findViewById(R.id.tvChi);
        TextView tvConLai = view.findViewById(R.id.tvConLai);
        double no_cu = record.getDoubleOrDefault(CongNoKeys.keyDauKi, 0L);
        double thu = record.getDoubleOrDefault(CongNoKeys.keyThuChi, 0L);
        double chi = record.getDoubleOrDefault(CongNoKeys.keyTheAo, 0L);
        double phat_sinh = record.getDoubleOrDefault(CongNoKeys.keyPhatSinh, 0L);
        double con_lai = record.getDoubleOrDefault(CongNoKeys.keyCuoiKi, 0L);
        tvNgay.setText(record.getStringOrDefault(CongNoKeys.keyDate, ""));
        // Expenses are shown as negative amounts
        tvChi.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(-chi), ""));
        tvThu.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(thu), ""));
        tvNoCu.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(no_cu), ""));
        tvConLai.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(con_lai), ""));
        tvPhatSinh.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(phat_sinh), ""));
        return view;
    }

    /**
     * Clears and rebuilds the rows for the current customer and period, then rebuilds the closing
     * message. The close button is enabled only when that message is non-empty.
     */
    public void reloadList() {
        listLayout.removeAllViews();
        ArrayList<ValuesRecord> items = DbSupport.getChotCongNoByPeriod(congNoUser.getStringOrDefault("id", ""), DebtFragment.getDate());
        for (int i = 0; i < items.size(); i++) {
            View view = buildRow(items.get(i));
            listLayout.addView(view);
        }
        messageSMS = DebtCloser.buildMessage(congNoUser.getStringOrDefault("id", ""), this);
        if(messageSMS.isEmpty()){
            chotButton.setEnabled(false);
        }else{
            chotButton.setEnabled(true);
        }
    }

    /**
     * Enables the close button whatever the time of day. A later reloadList can still disable it.
     */
    public void refreshChotState() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        chotButton.setEnabled(true);
    }
}
