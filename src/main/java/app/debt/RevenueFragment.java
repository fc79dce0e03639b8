/*
 * Builds a revenue table with one row per contact. Each row holds four amounts (de, lo, xien,
 * bacang) that DbSupport sums over the tuNgay–toiNgay range, and a footer holds the column totals
 * and a grand total. Loading shows progress, waits 500 ms, then requests today's data through
 * RequestTask. On success or error alike it calls loadData, which settles debts, rebuilds the rows
 * and dismisses progress. The sum fields are shared state: createDoanhThuRow adds to them and
 * loadData resets them. The date pickers only change the range, which is applied on the next
 * refresh.
 */
package app.debt;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import welmelio.ads.sky.livewallpaper.ChiTietDoanhThuActivity;

import com.startup.lotovip.R;

import app.lottery.DebtSettler;
import app.lottery.MoneyRounding;
import app.lottery.SettingsUtils;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import app.task.RequestTask;

import app.api.ApiRequest;
import request.RequestCallback;

import app.ui.EndDateCallback;
import app.ui.StartDateCallback;

import java.util.ArrayList;

public class RevenueFragment extends PickerFragment {
    LinearLayout rootLayout;
    LayoutInflater layoutInflater;
    /**
     * Running column totals; they are correct only after a full loadData pass.
     */
    double sumDe = 0;
    double sumLo = 0;
    double sumXien = 0;
    double sumBaCang = 0;
    TextView totalBaCangView, totalDeView, totalLoView, totalXienView, totalAllView;

    View buttonRefresh;
    // lấy từ ngày đến ngày

    TextView tuNgayView, toiNgayView;
    /**
     * Range in milliseconds. onCreateView sets it to getLastYearStartMillis through
     * getTodayEndMillis, and the pickers overwrite it.
     */
    long tuNgay = 0, toiNgay = 0;

    @SuppressLint("ValidFragment")
    public RevenueFragment() {

    }

    /**
     * Besides building the row, this adds the contact's amounts to the sum fields, so calling it
     * outside loadData skews the footer. Two contacts with de 100 and 250 leave sumDe at 350.
     */
    public View createDoanhThuRow(final ValuesRecord valuesRecord, int position) {
        String customerId = valuesRecord.getStringOrDefault("id", "");


        ValuesRecord doanhThu = DbSupport.getDoanhThuSum(getActivity(), customerId, tuNgay, toiNgay);
        View view = layoutInflater.inflate(R.layout.item_doanhthu, null, false);
        TextView tvStt = view.findViewById(R.id.tvStt);
        TextView tvName = view.findViewById(R.id.tvName);
        TextView tvDe = view.findViewById(R.id.tvDe);
        TextView tvLo = view.findViewById(R.id.tvLo);
        TextView tvXien = view.findViewById(R.id.tvXien);
        TextView tvBaCang = view.findViewById(R.id.tvBaCang);
        TextView tvSocuoi = view.findViewById(R.id.tvSoCuoi);

        // A missing key counts as 0, so a contact with no data adds nothing to the sums.
        double de = doanhThu.getDoubleOrDefault("de", 0L);
        double lo = doanhThu.getDoubleOrDefault("lo", 0L);
        double xien = doanhThu.getDoubleOrDefault("xien", 0L);
        double baCang = doanhThu.getDoubleOrDefault("bacang", 0L);

        sumDe += de;
        sumLo += lo;
        sumXien += xien;
        sumBaCang += baCang;

        // Evaluated left to right: position + 1 is integer addition, then + "" makes a string, so
        // position 0 shows "1".
        tvStt.setText(position + 1 + "");
        tvName.setText(valuesRecord.getStringOrDefault("name", ""));
        tvDe.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(de), ""));
        tvLo.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(lo), ""));

        tvXien.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(xien), ""));

        tvBaCang.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(baCang), ""));
        // The row total is summed from the unrounded amounts and passed through roundToWhole once.
        // It is not built from the four displayed cells, so the two can differ.
        tvSocuoi.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(de + lo + xien + baCang), ""));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChiTietDoanhThuActivity.class);
                // The range fields are read at click time, so a picker change made after loading
                // reaches the detail screen even though the row still shows the old range.
                intent.putExtra("data", valuesRecord);
                intent.putExtra("tungay", tuNgay);
                intent.putExtra("denngay", toiNgay);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * The order matters. Clear the old rows and zero the sums, settle, rebuild the rows, and only
     * then write the footer from the fresh sums. DebtSettler.settleDebts runs before any row query.
     */
    public void loadData() {
        rootLayout.removeAllViews();
        sumDe = 0;
        sumLo = 0;
        sumXien = 0;
        sumBaCang = 0;

        // Debts are settled for today's date before any contact is queried, so the rows read the
        // settled data.
        DebtSettler.settleDebts(getActivity(), SettingsUtils.getTodayDateDash());
        ArrayList<ValuesRecord> contacts = DbSupport.getContacts();
        for (int i = 0; i < contacts.size(); i++) {
            View view = createDoanhThuRow(contacts.get(i), i);
            rootLayout.addView(view);
        }

        totalDeView.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(sumDe), ""));
        totalLoView.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(sumLo), ""));
        totalXienView.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(sumXien), ""));
        totalBaCangView.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(sumBaCang), ""));
        totalAllView.setText(SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole((sumDe + sumLo + sumXien + sumBaCang)), ""));
        dismissProgress();
    }


    public void loadLotteryResults() {
        // Request type 0. Both callbacks call loadData after the default handling in super, so the
        // table is rebuilt and progress dismissed even when the request fails.
        ApiRequest requestTask = new RequestTask(new RequestCallback() {
            @Override
            public void onResponse(int requestType, Object result, String message) {
                super.onResponse(requestType, result, message);
                loadData();
            }

            @Override
            public void onError(int requestType, String error) {
                super.onError(requestType, error);
                loadData();
            }
        }, 0, getActivity());
        requestTask.addParam("date", SettingsUtils.getTodayDateDash());
        requestTask.execute();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        layoutInflater = inflater;

        // When rootView already exists, the old view tree is returned with its listeners and rows,
        // and no reload starts. layoutInflater is still updated first.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_doanhthu, group, false);

        rootLayout = rootView.findViewById(R.id.layoutRoot);
        totalDeView = rootView.findViewById(R.id.tvTongDe);
        totalLoView = rootView.findViewById(R.id.tvTongLo);
        totalXienView = rootView.findViewById(R.id.tvTongXien);
        totalBaCangView = rootView.findViewById(R.id.tvTongBaCang);
        totalAllView = rootView.findViewById(R.id.tvTongTatCa);

        tuNgayView = rootView.findViewById(R.id.tvTuNgay);
        toiNgayView = rootView.findViewById(R.id.tvDenNgay);
        buttonRefresh = rootView.findViewById(R.id.btnLoc);

        buttonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                // Waits 500 ms after showing progress before the request starts.
                rootLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadLotteryResults();
                    }
                }, 500);
            }
        });

        tuNgayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartDatePicker(tuNgayView, new StartDateCallback() {
                    @Override
                    public void onDateSelected(long millis) {
                        // Only stores the start; the table changes on the next refresh.
                        tuNgay = millis;
                    }
                });
            }
        });

        toiNgayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndDatePicker(toiNgayView, new EndDateCallback() {
                    @Override
                    public void onDateSelected(long millis) {
                        // Only stores the end; the table changes on the next refresh.
                        toiNgay = millis;
                    }
                });
            }
        });

        tuNgay = SettingsUtils.getLastYearStartMillis();
        toiNgay = SettingsUtils.getTodayEndMillis();

        tuNgayView.setText(SettingsUtils.formatDateDashFromMillis(tuNgay));
        toiNgayView.setText(SettingsUtils.formatDateDashFromMillis(toiNgay));

        // The first load follows the same path as the refresh button: progress, a 500 ms delay,
        // then the request.
        showLoading();
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLotteryResults();
            }
        }, 500);
        return rootView;
    }


}
