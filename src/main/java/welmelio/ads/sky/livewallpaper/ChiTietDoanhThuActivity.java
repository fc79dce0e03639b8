/*
 * Lists a customer's per-day win and loss amounts in four categories between two dates, and shows
 * the sum of each category and of all four. The dates come from the "tungay" and "denngay" long
 * extras, which default to the start of last year and the end of today. reloadList resets the four
 * running totals, and buildRow then both draws each row and adds that row's amounts into them. The
 * totals are therefore only right when rows are built through reloadList, and they are printed
 * after its loop.
 */
package welmelio.ads.sky.livewallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.startup.lotovip.R;

import tabs.BaseActivity;

import app.sms.DbSupport;

import app.model.ValuesRecord;

import java.util.ArrayList;

import app.lottery.MoneyRounding;
import app.lottery.SettingsUtils;

public class ChiTietDoanhThuActivity extends BaseActivity {
    LinearLayout listLayout;
    TextView totalDeText, totalLoText, totalXienText, totalBaCangText, totalAllText, nameText, dateText;
    /**
     * Running sums filled by buildRow. reloadList zeroes them before each rebuild, so a second
     * load does not double them.
     */
    double totalDe = 0, totalLo = 0, totalXien = 0, totalBaCang = 0;
    ValuesRecord userValues;
    LayoutInflater inflater;
    long fromDate, toDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chitiet_doanhthu);
        inflater = LayoutInflater.from(this);
        userValues = getIntent().getParcelableExtra("data");
        fromDate = getIntent().getLongExtra("tungay", SettingsUtils.getLastYearStartMillis());
        toDate = getIntent().getLongExtra("denngay", SettingsUtils.getTodayEndMillis());
        setTitle("Chi tiết lãi lỗ");
        listLayout = findViewById(R.id.layoutRoot);
        totalDeText = findViewById(R.id.tvTongDe);
        totalLoText = findViewById(R.id.tvTongLo);
        totalXienText = findViewById(R.id.tvTongXien);
        totalBaCangText = findViewById(R.id.tvTongBaCang);
        totalAllText = findViewById(R.id.tvTongTatCa);
        nameText = findViewById(R.id.tvName);
        dateText = findViewById(R.id.tvNgay);
        nameText.setText("KHÁCH HÀNG: " + userValues.getStringOrDefault("name", ""));
        dateText.setText("Dữ liệu tính toán từ ngày " + SettingsUtils.formatDateDashFromMillis(fromDate) + " đến ngày " + SettingsUtils.formatDateDashFromMillis(toDate));
        showLoading();
        // The query runs on the main thread 500 ms after showLoading. hideProgress at the end
        // of reloadList closes the indicator.
        listLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadList();
            }
        }, 500);
    }

    public void reloadList() {
        listLayout.removeAllViews();
        totalDe = 0;
        totalLo = 0;
        totalXien = 0;
        totalBaCang = 0;
        // Rows appear in the order DbSupport returns them. A null from buildRow marks a day with
        // no amounts, and that day is skipped.
        ArrayList<ValuesRecord> items = DbSupport.getDoanhThuList(ChiTietDoanhThuActivity.this, userValues.getStringOrDefault("id", ""), fromDate, toDate);
        for (int i = 0; i < items.size(); i++) {
            View view = buildRow(items.get(i));
            if (view != null)
                listLayout.addView(view);
        }
        totalDeText.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(totalDe), ""));
        totalLoText.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(totalLo), ""));
        totalXienText.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(totalXien), ""));
        totalBaCangText.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(totalBaCang), ""));
        // The grand total is the sum of the four category totals, rounded once here rather than
        // per category. For example, 300 + (-100) + 0 + 50 gives 250.
        totalAllText.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(totalDe + totalLo + totalXien + totalBaCang), ""));
       hideProgress();
    }

    /**
     * Returns null for an all-zero day before touching the totals. Otherwise it adds the day's
     * four amounts to the running sums and fills the row, with the last column as their sum; for
     * example, de 200 and lo -80 give 120.
     */
    public View buildRow(ValuesRecord record) {
        View view = inflater.inflate(R.layout.item_doanhthu_chitiet, null, false);
        TextView tvDate = view.findViewById(R.id.tvDate);
        TextView tvDe = view.findViewById(R.id.tvDe);
        TextView tvLo = view.findViewById(R.id.tvLo);
        TextView tvXien = view.findViewById(R.id.tvXien);
        TextView tvBaCang = view.findViewById(R.id.tvBaCang);
        TextView tvSoCuoi = view.findViewById(R.id.tvSoCuoi);
        // Missing keys read as zero, so a record with none of the four keys counts as an empty
        // day.
        double de = record.getDoubleOrDefault("de", 0L);
        double lo = record.getDoubleOrDefault("lo", 0L);
        double xien = record.getDoubleOrDefault("xien", 0L);
        double bacang = record.getDoubleOrDefault("bacang", 0L);
        double total = de + lo + xien + bacang;
        // Days without any amount get no row
        if (de == 0 && lo == 0 && xien == 0 && bacang == 0)
            return null;
        totalDe += de;
        totalLo += lo;
        totalXien += xien;
        totalBaCang += bacang;
        tvDate.setText(record.getStringOrDefault("date", ""));
        tvDe.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(de), ""));
        tvLo.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(lo), ""));
        tvXien.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(xien), ""));
        tvBaCang.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(bacang), ""));
        tvSoCuoi.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(total), ""));
        return view;
    }
}
