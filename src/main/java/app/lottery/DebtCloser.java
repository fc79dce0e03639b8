package app.lottery;

import android.content.Context;

import java.util.ArrayList;

import app.keys.CongNoKeys;
import app.model.ValuesRecord;
import app.sms.DbSupport;

/**
 * Debt closing (chốt công nợ): each customer's day record in ChotCongNoWorker takes the day's
 * revenue (DoanhThus) as its incurred amount; DbSupport.saveCongNo carries the balance forward.
 */
public class DebtCloser {

    public static void closeDebts(Context context, String date) {
        DebtSettler.settleDebts(context, date);
        long time = SettingsUtils.dateToMillis(date);
        ArrayList<ValuesRecord> contacts = DbSupport.getContacts();
        for (ValuesRecord contact : contacts) {
            String uid = contact.getStringOrDefault("id", "");
            ValuesRecord doanhThu = DbSupport.getDoanhThuSum(context, uid, time, time);
            double phatSinh = doanhThu.getDoubleOrDefault("de", 0L) + doanhThu.getDoubleOrDefault("lo", 0L)
                    + doanhThu.getDoubleOrDefault("xien", 0L) + doanhThu.getDoubleOrDefault("bacang", 0L);
            ValuesRecord congNo = DbSupport.loadCongNoDetail(uid, date);
            congNo.putDouble(CongNoKeys.keyPhatSinh, phatSinh);
            DbSupport.saveCongNo(congNo);
        }
    }

    /** The closing text for one customer on the debt screen's date. */
    public static String buildMessage(String customerId, Context context) {
        String date = app.debt.DebtFragment.getDate();
        ValuesRecord congNo = DbSupport.loadCongNoDetail(customerId, date);
        double dauKi = congNo.getDoubleOrDefault(CongNoKeys.keyDauKi, 0L);
        double phatSinh = congNo.getDoubleOrDefault(CongNoKeys.keyPhatSinh, 0L);
        double thuChi = congNo.getDoubleOrDefault(CongNoKeys.keyThuChi, 0L);
        double theAo = congNo.getDoubleOrDefault(CongNoKeys.keyTheAo, 0L);
        double cuoiKi = congNo.getDoubleOrDefault(CongNoKeys.keyCuoiKi, 0L);
        return "Chot cong no ngay " + date
                + "\nNo cu: " + SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(dauKi + theAo - thuChi), "n")
                + "\nPhat sinh: " + SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(phatSinh), "n")
                + "\nCon lai: " + SettingsUtils.formatNumberWithSuffix(MoneyRounding.roundToWhole(cuoiKi), "n");
    }
}
