package app.lottery;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import app.model.ValuesRecord;
import storage.SettingsStore;
import welmelio.ads.sky.livewallpaper.MainActivity;
import org.json.JSONArray;
import org.json.JSONException;

public class SettingsUtils {

    /**
     * Returns -1 when the value has never been stored.
     */
    public static int getEnabled(Context context) {
        return SettingsStore.getInt("ENABLE", context, -1);
    }

    public static void setEnabled(int ENABLE, Context context) {
        SettingsStore.putInt("ENABLE", ENABLE, context);
    }

    /**
     * The date is stored as yyyy-MM-dd under "HSD" and returned as dd/MM/yyyy. Returns "" when the
     * key is missing or the text does not parse.
     */
    public static String getExpiryDate(Context context) {
        String d = SettingsStore.getString("HSD", context, "");
        SimpleDateFormat sourceFormat =
                new SimpleDateFormat("yyyy-MM-dd");
        Date date;
        try {
            date = sourceFormat.parse(d);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // target format
        SimpleDateFormat targetFormat =
                new SimpleDateFormat("dd/MM/yyyy");
        return targetFormat
                .format(date);
    }

    /**
     * Returns 10 both when no expiry date is stored and when it cannot be parsed, the same as a
     * date ten days away. The parsed date is midnight at the start of the expiry day, measured
     * against the current time.
     */
    public static int getDaysUntilExpiry(Context context) {
        String dateStr = getExpiryDate(context);
        if (dateStr.isEmpty()) return 10;
        long diff;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            Calendar target = Calendar.getInstance();
            target.setTime(sdf.parse(dateStr));
            diff = target.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
            return 10;
        }
        // 86,400,000 ms per day, and the division truncates toward zero. Example: 36 hours left
        // gives 1, while 20 hours left and 20 hours past both give 0.
        return (int) (diff / (1000L * 60 * 60 * 24));
    }

    public static void setExpiryDate(String EXPIRY_DATE, Context context) {
        SettingsStore.putString("HSD", EXPIRY_DATE, context);
    }

    public static String getImeiDisplay(Context context) {
        return SettingsStore.getString("IMEI_DISPLAY", context, "");
    }

    public static void setImeiDisplay(Context context, String IMEI) {
        SettingsStore.putString("IMEI_DISPLAY", IMEI, context);
    }

    public static String getPassCap1(Context context) {
        return SettingsStore.getString("PASS_CAP1", context, "");
    }

    public static void setPassCap1(String PASS, Context context) {
        SettingsStore.putString("PASS_CAP1", PASS, context);
    }

    public static String getPassCap2(Context context) {
        return SettingsStore.getString("PASS_CAP2", context, "");
    }

    public static void setPassCap2(String PASS, Context context) {
        SettingsStore.putString("PASS_CAP2", PASS, context);
    }

    public static boolean isCanChuyenBaCang(Context context) {
        return SettingsStore.getBoolean("CB_CANCHUYEN_BACANG", context, true);
    }

    public static void setCanChuyenBaCang(boolean CAN_CHUYEN_BACANG, Context context) {
        SettingsStore.putBoolean("CB_CANCHUYEN_BACANG", CAN_CHUYEN_BACANG, context);
    }

    public static boolean isDeEnabled(Context context) {
        return SettingsStore.getBoolean("CB_CANCHUYEN_DE", context, true);
    }

    public static void setCanChuyenDe(boolean CAN_CHUYEN_DE, Context context) {
        SettingsStore.putBoolean("CB_CANCHUYEN_DE", CAN_CHUYEN_DE, context);
    }

    public static boolean isLoEnabled(Context context) {
        return SettingsStore.getBoolean("CB_CANCHUYEN_LO", context, true);
    }

    public static void setCanChuyenLo(boolean CAN_CHUYEN_LO, Context context) {
        SettingsStore.putBoolean("CB_CANCHUYEN_LO", CAN_CHUYEN_LO, context);
    }

    public static boolean isCanChuyenXien(Context context) {
        return SettingsStore.getBoolean("CB_CANCHUYEN_XIEN", context, true);
    }

    public static void setCanChuyenXien(boolean CAN_CHUYEN_XIEN, Context context) {
        SettingsStore.putBoolean("CB_CANCHUYEN_XIEN", CAN_CHUYEN_XIEN, context);
    }

    public static int getTiGiaDiem(Context context) {
        return SettingsStore.getInt("TIGIADIEM", context, 10);
    }

    public static void setTiGiaDiem(int TIGIADIEM, Context context) {
        SettingsStore.putInt("TIGIADIEM", TIGIADIEM, context);
    }

    public static void setMaxLo(String MAX_LO, Context context) {
        SettingsStore.putString("SETTING_MAX_LO", MAX_LO, context);
    }

    public static String getMaxLo(Context context) {
        return SettingsStore.getString("SETTING_MAX_LO", context, "");
    }

    /**
     * Integer.valueOf rejects "", separators such as "1.000", and values outside int range, all of
     * which give 0. The other getMax…Int methods follow the same rule.
     */
    public static int getLoLimit(Context context) {
        try {
            return Integer.valueOf(getMaxLo(context));
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setMaxGiaiNhat(String MAX_GIAINHAT, Context context) {
        SettingsStore.putString("SETTING_MAX_GIAINHAT", MAX_GIAINHAT, context);
    }

    public static String getMaxGiaiNhat(Context context) {
        return SettingsStore.getString("SETTING_MAX_GIAINHAT", context, "");
    }

    public static int getGiaiNhatLimit(Context context) {
        try {
            return Integer.valueOf(getMaxGiaiNhat(context));
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setMaxDe(String MAX_DE, Context context) {
        SettingsStore.putString("SETTING_MAX_DE", MAX_DE, context);
    }

    public static String getMaxDe(Context context) {
        return SettingsStore.getString("SETTING_MAX_DE", context, "");
    }

    public static int getDeLimit(Context context) {
        try {
            return Integer.valueOf(getMaxDe(context));
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setMaxBaCang(String MAX_BACANG, Context context) {
        SettingsStore.putString("SETTING_MAX_BACANG", MAX_BACANG, context);
    }

    public static String getMaxBaCang(Context context) {
        return SettingsStore.getString("SETTING_MAX_BACANG", context, "");
    }

    public static int getBaCangLimit(Context context) {
        try {
            return Integer.valueOf(getMaxBaCang(context));
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setMaxXien2(String MAX_XIEN2, Context context) {
        SettingsStore.putString("SETTING_MAX_XIEN2", MAX_XIEN2, context);
    }

    public static String getMaxXien2(Context context) {
        return SettingsStore.getString("SETTING_MAX_XIEN2", context, "");
    }

    public static int getXien2Limit(Context context) {
        try {
            return Integer.valueOf(getMaxXien2(context));
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setMaxXien3(String MAX_XIEN3, Context context) {
        SettingsStore.putString("SETTING_MAX_XIEN3", MAX_XIEN3, context);
    }

    public static String getMaxXien3(Context context) {
        return SettingsStore.getString("SETTING_MAX_XIEN3", context, "");
    }

    public static int getXien3Limit(Context context) {
        try {
            return Integer.valueOf(getMaxXien3(context));
        } catch (Exception e) {
            return 0;
        }
    }

    public static void setMaxXien4(String MAX_XIEN4, Context context) {
        SettingsStore.putString("SETTING_MAX_XIEN4", MAX_XIEN4, context);
    }

    public static String getMaxXien4(Context context) {
        return SettingsStore.getString("SETTING_MAX_XIEN4", context, "");
    }

    public static int getXien4Limit(Context context) {
        try {
            return Integer.valueOf(getMaxXien4(context));
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isXienChuyenDiBangDiem(Context context) {
        return SettingsStore.getBoolean("XIENCHUYENDIBANGDIEM", context, false);
    }

    public static void setXienChuyenDiBangDiem(Boolean XIENCHUYENDIBANGDIEM, Context context) {
        SettingsStore.putBoolean("XIENCHUYENDIBANGDIEM", XIENCHUYENDIBANGDIEM, context);
    }

    public static boolean isSavePassword(Context context) {
        return SettingsStore.getBoolean("SAVE_PASS", context, false);
    }

    public static void setSavePassword(Context context, boolean SAVE_PASS) {
        SettingsStore.putBoolean("SAVE_PASS", SAVE_PASS, context);
    }

    public static String getTransferUser(Context context) {
        return SettingsStore.getString("USER_GUI_CANCHUYEN", context, "");
    }

    public static void setTransferUser(String USER_GUI_CANCHUYEN, Context context) {
        SettingsStore.putString("USER_GUI_CANCHUYEN", USER_GUI_CANCHUYEN, context);
    }

    public static void setLoReceiveSmsTime(String TIME_NHAN_SMSDEN, Context context) {
        SettingsStore.putString("LO_TIME_NHAN_SMSDEN", TIME_NHAN_SMSDEN, context);
    }

    public static String getLoReceiveSmsTime(Context context) {
        return SettingsStore.getString("LO_TIME_NHAN_SMSDEN", context, "18:12");
    }

    public static void setDeReceiveSmsTime(String TIME_NHAN_SMSDEN, Context context) {
        SettingsStore.putString("DE_TIME_NHAN_SMSDEN", TIME_NHAN_SMSDEN, context);
    }

    public static String getDeReceiveSmsTime(Context context) {
        return SettingsStore.getString("DE_TIME_NHAN_SMSDEN", context, "18:25");
    }

    public static void setDeDebtSmsTime(String TIME_SMS_CONGNO, Context context) {
        SettingsStore.putString("DE_TIME_SMS_CONGNO", TIME_SMS_CONGNO, context);
    }

    public static String getDeDebtSmsTime(Context context) {
        return SettingsStore.getString("DE_TIME_SMS_CONGNO", context, "23:35");
    }

    public static Boolean isDebtSmsEnabled(Context context) {
        return SettingsStore.getBoolean("ENABLE_SMSCONGNO", context, false);
    }

    public static void setDebtSmsEnabled(Boolean ENABLE_SMSCONGNO, Context context) {
        SettingsStore.putBoolean("ENABLE_SMSCONGNO", ENABLE_SMSCONGNO, context);
    }

    public static Boolean isSmsTrungEnabled(Context context) {
        return SettingsStore.getBoolean("ENABLE_SMSTRUNG", context, false);
    }

    public static void setSmsTrungEnabled(Boolean ENABLE_SMSTRUNG, Context context) {
        SettingsStore.putBoolean("ENABLE_SMSTRUNG", ENABLE_SMSTRUNG, context);
    }

    public static void setLoAutoTransferSendTime(String TUDONG_CANCHUYENDEN, Context context) {
        SettingsStore.putString("LO_TUDONG_CANCHUYENDEN", TUDONG_CANCHUYENDEN, context);
    }

    public static String getLoEndTime(Context context) {
        return SettingsStore.getString("LO_TUDONG_CANCHUYENDEN", context, "");
    }

    public static void setLoAutoTransferReceiveTime(String TUDONG_CANCHUYENTU, Context context) {
        SettingsStore.putString("LO_TUDONG_CANCHUYENTU", TUDONG_CANCHUYENTU, context);
    }

    public static String getLoStartTime(Context context) {
        return SettingsStore.getString("LO_TUDONG_CANCHUYENTU", context, "");
    }

    public static void setDeAutoTransferSendTime(String TUDONG_CANCHUYENDEN, Context context) {
        SettingsStore.putString("DE_TUDONG_CANCHUYENDEN", TUDONG_CANCHUYENDEN, context);
    }

    public static String getDeEndTime(Context context) {
        return SettingsStore.getString("DE_TUDONG_CANCHUYENDEN", context, "");
    }

    public static void setDeAutoTransferReceiveTime(String TUDONG_CANCHUYENTU, Context context) {
        SettingsStore.putString("DE_TUDONG_CANCHUYENTU", TUDONG_CANCHUYENTU, context);
    }

    public static String getDeStartTime(Context context) {
        return SettingsStore.getString("DE_TUDONG_CANCHUYENTU", context, "");
    }

    public static Boolean isAutoTransferEnabled(Context context) {
        return SettingsStore.getBoolean("ENABLE_TUDONG_CANCHUYEN", context, false);
    }

    public static void setAutoTransferEnabled(Boolean TUDONG_CANCHUYEN, Context context) {
        SettingsStore.putBoolean("ENABLE_TUDONG_CANCHUYEN", TUDONG_CANCHUYEN, context);
    }

    public static void setAutoLoadSmsDuyet(boolean AUTO_LOAD_SMS_DUYET, Context context) {
        SettingsStore.putBoolean("AUTO_LOADSMS_DUYET", AUTO_LOAD_SMS_DUYET, context);
    }

    public static boolean isAutoLoadSmsDuyet(Context context) {
        boolean result = SettingsStore.getBoolean("AUTO_LOADSMS_DUYET", context, true);
        return result;
    }

    public static int getDuyetTinType(Context context) {
        return SettingsStore.getInt("TYPE_DUYETTIN", context, 1);
    }

    public static void setDuyetTinType(int DUYETTINTYPE, Context context) {
        SettingsStore.putInt("TYPE_DUYETTIN", DUYETTINTYPE, context);
    }

    public static void setDuyetTinUid(String DUYETTINUID, Context context) {
        SettingsStore.putString("UID_DUYETTIN", DUYETTINUID, context);
    }

    public static String getOwnContactId(Context context) {
        return SettingsStore.getString("UID_DUYETTIN", context, "");
    }

    public static void setCatSmsType(int CATSMSTYPE, Context context) {
        SettingsStore.putInt("TYPE_CATSMS", CATSMSTYPE, context);
    }

    /**
     * Defaults to 2, which getMaxWidthByType maps to 320.
     */
    public static int getCatSmsType(Context context) {
        return SettingsStore.getInt("TYPE_CATSMS", context, 2);
    }

    /**
     * The key ends with today's dd-MM-yyyy, so each day reads and writes its own value.
     */
    public static void setVangLaiSmsTime(Context context, long VANGLAI_TIME_SMS) {
        SettingsStore.putLong("TIME_SMS_VANGLAI" + getTodayDateDash(), VANGLAI_TIME_SMS, context);
    }

    /**
     * The key is prefixed with today's dd-MM-yyyy, so the flag reads false again each new day.
     */
    public static void markTrackingToday(Context context) {
        SettingsStore.putBoolean(getTodayDateDash() + "isTrackingToDay", true, context);
    }

    public static boolean isTrackingToday(Context context) {
        return SettingsStore.getBoolean(getTodayDateDash() + "isTrackingToDay", context, false);
    }

    /**
     * With nothing stored for today, returns today's local midnight.
     */
    public static long getVangLaiSmsTime(Context context) {
        return SettingsStore.getLong("TIME_SMS_VANGLAI" + getTodayDateDash(), context, getTodayStartMillis());
    }

    /**
     * The key combines the caller's key with today's dd/MM/yyyy, so a mark holds for one key on
     * one day. A mark made before midnight is not seen after it.
     */
    public static Boolean getDeCutoffSent(Context context, String key) {
        return SettingsStore.getBoolean("SEND_HETGIO_DE" + key + getTodayDateSlash(), context, false);
    }

    public static void markDeCutoffSent(Context context, String key) {
        SettingsStore.putBoolean("SEND_HETGIO_DE" + key + getTodayDateSlash(), true, context);
    }

    public static Boolean getLoCutoffSent(Context context, String key) {
        return SettingsStore.getBoolean("SEND_HETGIO_LO" + key + getTodayDateSlash(), context, false);
    }

    public static void markLoCutoffSent(Context context, String key) {
        SettingsStore.putBoolean("SEND_HETGIO_LO" + key + getTodayDateSlash(), true, context);
    }

    /**
     * Maps getCatSmsType as 1 to 160, 2 to 320 and 3 to 480, and any other value to
     * Integer.MAX_VALUE. With the stored default of 2 this gives 320.
     */
    public static int getMaxWidthByType(Context context) {
        switch (getCatSmsType(context)) {
            case 3:
                return 480;
            case 2:
                return 320;
            case 1:
                return 160;
            default:
                return Integer.MAX_VALUE;
        }
    }

    /**
     * Returns "" for malformed JSON, an empty array, or any parse exception. A non-string first
     * element is converted to text by optString.
     */
    public static String getFirstJsonItem(String json) {
        try {
            JSONArray arr = new JSONArray(json);
            return arr.optString(0, ""); // nếu rỗng -> ""
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Lấy ngày hôm nay dạng dd/MM/yyyy
    public static String getTodayDateSlash() {
        Calendar cal = Calendar.getInstance();
        String day = padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
        String month = padTwoDigits(cal.get(Calendar.MONTH) + 1);
        String year = String.valueOf(cal.get(Calendar.YEAR));
        return day + "/" + month + "/" + year;
    }

    // Lấy ngày hôm nay dạng dd-MM-yyyy
    public static String getTodayDateDash() {
        Calendar cal = Calendar.getInstance();
        String day = padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
        String month = padTwoDigits(cal.get(Calendar.MONTH) + 1);
        String year = String.valueOf(cal.get(Calendar.YEAR));
        return day + "-" + month + "-" + year;
    }

    // Lấy ngày làm việc (MainActivity.currentDate, chọn ở thanh ngày) dạng dd-MM-yyyy
    public static String getCurrentDate() {
        return MainActivity.currentDate;
    }

    // Lấy ngày hôm qua dạng dd-MM-yyyy
    public static String getYesterdayDateDash() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        String day = padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
        String month = padTwoDigits(cal.get(Calendar.MONTH) + 1);
        String year = String.valueOf(cal.get(Calendar.YEAR));
        return day + "-" + month + "-" + year;
    }

    // Ngày của thời điểm truyền vào dạng dd-MM-yyyy
    public static String formatDateDashFromMillis(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        String day = padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
        String month = padTwoDigits(cal.get(Calendar.MONTH) + 1);
        String year = String.valueOf(cal.get(Calendar.YEAR));
        return day + "-" + month + "-" + year;
    }

    // Giờ của thời điểm truyền vào dạng H:mm
    public static String formatTimeFromMillis(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return cal.get(Calendar.HOUR_OF_DAY) + ":" + padTwoDigits(cal.get(Calendar.MINUTE));
    }

    // Ngày dạng dd-MM-yyyy sang millis lúc 00:00 của ngày đó; 0 khi không đọc được
    public static long dateToMillis(String date) {
        try {
            return new SimpleDateFormat("dd-MM-yyyy").parse(date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // Ngày sau hôm nay 10 ngày dạng yyyy-MM-dd
    public static String getDatePlusTenDays(Context context) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 10);
        String day = padTwoDigits(cal.get(Calendar.DAY_OF_MONTH));
        String month = padTwoDigits(cal.get(Calendar.MONTH) + 1);
        return cal.get(Calendar.YEAR) + "-" + month + "-" + day;
    }

    // So sánh ngày và giờ với date truyền vào (dd-MM-yyyy)
    public static boolean isTodayInWindow(String targetDate) {
        String today = getTodayDateSlash().replace("/", "-"); // đổi thành dạng dd-MM-yyyy
        if (!targetDate.equals(today)) {
            return false;
        }

        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        return (hour == 18 && minute >= 15 && minute < 31);
    }

    // Đã qua 18:30
    public static boolean isAfter1830() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        if (hour > 18) {
            return true;
        }
        return hour == 18 && minute > 30;
    }

    // Từ 18:15 trở đi
    public static boolean isAfter1815() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        if (hour < 18) {
            return false;
        }
        return hour != 18 || minute >= 15;
    }

    // Đảm bảo int luôn có 2 chữ số
    public static String padTwoDigits(int number) {
        try {
            return String.format("%02d", number);
        } catch (Exception e) {
            return number + ""; // dự phòng nếu có lỗi
        }
    }

    public static String getFirstPhoneNumber(ValuesRecord data) {
        try {
            JSONArray arr = new JSONArray(data.getStringOrDefault("phone_number", ""));
            return arr.optString(0, "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    // Hàm xóa tất cả ký tự không phải số
    public static String extractDigits(CharSequence s) {
        return s.toString().replaceAll("[^0-9]", "");
    }


    /**
     * Empty or null input returns " đ". Otherwise only the digits are kept, then grouped and
     * followed by " ₫". Example: "1234567" gives "1.234.567 ₫", and "abc" gives " ₫".
     */
    public static String formatCurrencyVnd(String s) {
        if (s == null || s.isEmpty()) return " đ";
        String digits = extractDigits(s);
        return addThousandSeparators(digits) + " ₫";
    }

    /**
     * The suffix is appended with no space unless the input is empty. Example: "12345" with "k"
     * gives "12.345k".
     */
    public static String formatDigitsWithSuffix(String s, String suffix) {
        if (s == null || s.isEmpty()) return " " + suffix;
        String digits = extractDigits(s);
        return addThousandSeparators(digits) + suffix;
    }


    // Hàm thêm dấu . ngăn cách hàng nghìn
    public static String addThousandSeparators(CharSequence s) {
        if (s == null) return "";
        String result = "";
        int count = 0;
        try {
            for (int i = s.length() - 1; i >= 0; i--) {
                result = s.charAt(i) + result;
                count++;
                if (count == 3 && i > 0) {
                    result = "." + result;
                    count = 0;
                }
            }
        } catch (Exception ignored) {
            return s.toString(); // fallback không format
        }
        return result;
    }

    /**
     * The counter is incremented on every true result, so counts 0 to 5 return true. That gives
     * six prompts, after which this always returns false.
     */
    public static boolean shouldShowPermissionPrompt(Context context) {
        int currentCount = SettingsStore.getInt("count_show_permission", context, 0);
        if (currentCount > 5) {
            return false;
        }
        SettingsStore.putInt("count_show_permission", currentCount + 1, context);
        return true;
    }

    /**
     * The key depends only on LETIN_SO, not on the date, so a mark persists until it is
     * overwritten.
     */
    public static void setResultFinalized(Context context, String LETIN_SO, boolean isDone) {
        String keyDachot = LETIN_SO + "DaChotKQ";
        SettingsStore.putBoolean(keyDachot, isDone, context);
    }

    public static boolean isResultFinalized(Context context, String LETIN_SO) {
        String keyDachot = LETIN_SO + "DaChotKQ";
        return SettingsStore.getBoolean(keyDachot, context, false);
    }

    /**
     * Compares the first two characters of prefix with today's zero-padded day of month, so it
     * expects a day-first string such as getTodayDateDash produces. A match gives today's
     * midnight. Anything else, including a prefix shorter than two characters or "7-" for the 7th,
     * gives yesterday's midnight. The month is not checked.
     */
    public static long getStartOfDayForPrefix(String prefix) {
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        if (prefix.length() >= 2 && prefix.substring(0, 2).equals(padTwoDigits(currentDay))) {
            return getTodayStartMillis();
        } else {
            return getYesterdayStartMillis();
        }
    }

    /**
     * Same day-prefix rule as getStartOfDayForPrefix, returning end-of-day values instead.
     */
    public static long getEndOfDayForPrefix(String prefix) {
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        if (prefix.length() >= 2 && prefix.substring(0, 2).equals(padTwoDigits(currentDay))) {
            return getTodayEndMillis();
        } else {
            return getYesterdayEndMillis();
        }
    }

    /**
     * The same calendar date one year back at local midnight; Calendar.add clamps day 29 of
     * February to day 28.
     */
    public static long getLastYearStartMillis() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, -1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static long getTodayStartMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static long getYesterdayStartMillis() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    public static long getTodayEndMillis() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    public static long getYesterdayEndMillis() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTimeInMillis();
    }

    /**
     * Keeps the current time of day and moves one calendar day back, which is not always 24 hours.
     */
    public static long getYesterdayMillis() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTimeInMillis();
    }

    /**
     * Today's fields must be read before setTimeInMillis reuses the same Calendar, which
     * overwrites them. The comparison uses the local calendar date, not a 24-hour span.
     */
    public static boolean isValidTime(long time) {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        int thisYear = now.get(Calendar.YEAR);

        now.setTimeInMillis(time); // gán lại thời gian cần so sánh
        int day = now.get(Calendar.DAY_OF_MONTH);
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR);

        return year == thisYear && month == thisMonth && day == today;
    }


    public static String formatMoney(double number, String suffix) {
        return formatNumber(number) + suffix;
    }

    public static String formatPoint(double number) {
        return formatNumber(number) + "d";
    }

    public static String formatAmount(double number) {
        return formatNumber(number) + "n";
    }

    public static String formatNumberWithSuffix(double number, String suffix) {
        return formatNumber(number) + suffix;
    }

    /**
     * Formats with "." between thousands and "," before at most one decimal digit, keeping the
     * sign. Examples: 1234567.0 gives "1.234.567", 1234.5 gives "1.234,5", 2.25 gives "2,3", 2.24
     * gives "2,2". Any exception returns String.valueOf(number) unformatted.
     */
    public static String formatNumber(double number) {
        String NumResult = "";
        try {
            String sign = number < 0 ? "-" : "";
            // The plain form has no exponent: 1.0E7 gives "10000000", which has no fraction part.
            String plain = BigDecimal.valueOf(Math.abs(number)).toPlainString();
            String[] NumberArray = plain.split("\\.");
            String intPart = NumberArray[0];
            // The appended "0" guarantees two fraction characters, so 1.5 becomes "50" and both
            // substring calls below stay in range.
            String fraction = (NumberArray.length > 1 ? NumberArray[1] : "0") + "0";

            String firstDecimal = fraction.substring(0, 1);

            String secondDecimal = fraction.substring(1, 2);

            int count = 0;

            for (int i = intPart.length() - 1; i >= 0; i--) {
                NumResult = intPart.charAt(i)
                        + NumResult;
                count++;

                if (count == 3 && i > 0) {
                    NumResult = "." + NumResult;
                    count = 0;
                }
            }

            // Only the first decimal digit decides whether a fraction is shown, so 3.04 prints as
            // "3".
            if (firstDecimal.equals("0")) {
                return sign + NumResult;
            } else if (secondDecimal.equals("0")) {
                return sign + NumResult + "," + firstDecimal;
            } else {
                // Math.round of "0.d" is 1 for d from 5 to 9 and 0 otherwise, so the second
                // decimal digit rounds the first. A 9 rounded up carries into the integer part.
                double secondRounding = Double.valueOf("0." + secondDecimal);
                long rounded = Integer.valueOf(firstDecimal) + Math.round(secondRounding);
                if (rounded == 10) {
                    return sign + formatNumber(Long.parseLong(intPart) + 1);
                }

                return sign + NumResult + "," + rounded;
            }
        } catch (Exception e) {
            return String.valueOf(number);
        }
    }


    /**
     * Returns a watcher that rewrites the field as grouped digits plus " ₫" on every edit. The
     * listener is removed before setText so its own change does not fire it again, and added back
     * before the caret is placed. Any exception is swallowed and the watcher keeps running.
     */
    public static TextWatcher createCurrencyWatcher(EditText editText) {
        return new TextWatcher() {
            int cursorOffset = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stores the caret's distance from the end of the text, not from the start.
                // Inserted or removed separators to its left then do not move it. Example: a caret
                // just before " ₫" has offset 2 and stays before the suffix after reformatting.
                cursorOffset = editText.getText().toString().length() - editText.getSelectionEnd();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    editText.removeTextChangedListener(this);
                    String formatted = formatCurrencyVnd(s.toString());
                    editText.setText(formatted);
                    editText.addTextChangedListener(this);
                    // Clamped at 0 so that an offset larger than the new text still gives a valid
                    // caret position.
                    int length = formatted.length() - cursorOffset;
                    editText.setSelection(length < 0 ? 0 : length);
                } catch (Exception e) {
                }
            }
        };
    }

    /**
     * Same caret and re-entry handling as createCurrencyWatcher, but formats with
     * formatDigitsWithSuffix and the given suffix.
     */
    public static TextWatcher createSuffixWatcher(EditText editText, String suffix) {
        return new TextWatcher() {
            int cursorOffset = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cursorOffset = editText.getText().toString().length() - editText.getSelectionEnd();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    editText.removeTextChangedListener(this);
                    String formatted = formatDigitsWithSuffix(s.toString(), suffix);
                    editText.setText(formatted);
                    editText.addTextChangedListener(this);
                    int length = formatted.length() - cursorOffset;
                    editText.setSelection(length < 0 ? 0 : length);
                } catch (Exception e) {
                }
            }
        };
    }

    public static String keepDigits(String s) {
        return s.replaceAll("[\\D]", "").trim();
    }

    /**
     * Returns def when s has no digit at all.
     */
    public static String digitsOrDefault(String s, String def) {
        String digits = s.replaceAll("[\\D]", "").trim();
        return digits.isEmpty() ? def : digits;
    }

    /**
     * "+84" is replaced with "0" before non-digits are stripped; in the opposite order the "+"
     * would go first and leave "84". Every occurrence is replaced, not just a leading one.
     * Example: "+84 9xx" gives "09xx".
     */
    public static String normalizePhone(String phoneNumber) {
        if (phoneNumber == null) return "";
        return phoneNumber.replace("+84", "0").replaceAll("\\D", "").trim();
    }

    /**
     * An empty array gives "". Each element is read with optString, falling back to "".
     */
    public static String joinJsonArray(JSONArray arr, String separator) {
        String result = "";
        for (int i = 0; i < arr.length(); i++) {
            if (i == 0) {
                result += arr.optString(i, "");
            } else {
                result += separator + arr.optString(i, "");
            }
        }
        return result;
    }

    /**
     * ["a","b"] with "-" gives "a-b". On JSONException the input is returned unchanged, so
     * non-JSON text passes through.
     */
    public static String joinJsonWithSeparator(String jsonString, String separator) {
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            String result = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i == 0) {
                    result += jsonArray.getString(i);
                } else {
                    result += separator + jsonArray.getString(i);
                }
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonString;
        }
    }

    /**
     * Same as joinJsonWithSeparator with the separator fixed to "-".
     */
    public static String joinJsonWithDash(String jsonString) {
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            String result = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                if (i == 0) {
                    result += jsonArray.getString(i);
                } else {
                    result += "-" + jsonArray.getString(i);
                }
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonString;
        }
    }

    /**
     * Non-numeric elements become 0. Values are sorted ascending with duplicates kept, then
     * zero-padded to two digits. Example: [7,12,3] with "," gives "03,07,12", and 123 stays "123".
     */
    public static String sortAndJoinNumbers(JSONArray arr, String separator) {
        ArrayList<ValuesRecord> list = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            ValuesRecord record = new ValuesRecord();
            record.putInt("so", arr.optInt(i, 0));
            list.add(record);
        }
        Collections.sort(list, new Comparator<ValuesRecord>() {
            @Override
            public int compare(ValuesRecord record1, ValuesRecord record2) {

                double a = record1.getIntegerOrDefault("so", 0);
                double b = record2.getIntegerOrDefault("so", 0);
                if (a > b) return 1;
                if (a < b) return -1;
                return 0;
            }
        });

        String result = "";
        for (int i = 0; i < list.size(); i++) {
            String value = padTwoDigits(list.get(i).getIntegerOrDefault("so", 0));
            if (i == 0) {
                result += value;
            } else {
                result += separator + value;
            }
        }
        return result;
    }
}
