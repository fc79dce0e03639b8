/*
 * Computes, for today's recorded bets, how much of each number's stake exceeds the configured
 * per-type limits, and formats those excess amounts into numbered outgoing text messages. It also
 * holds the settings accessors and time-window checks that this calculation uses.
 * buildTicketMessages is the main path: it loads today's type-1 and type-2 messages through
 * DbSupport and parses each message's data_processed JSON into entries. It sums stakes per number
 * with the accumulate methods, subtracts the limit plus the type-2 total, and hands the remainders
 * to buildMessages. Settings live in SettingsStore, many under keys suffixed with today's date so
 * each day starts from the default.
 */
package app.lottery;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

import app.json.JsonListParser;
import storage.SettingsStore;
import app.model.ValuesRecord;
import app.sms.DbSupport;

public class LotteryUtils {
    public static boolean enabled = false;

    /**
     * Reads the undated key, which keeps the last percent set on any day; the dated variant below
     * returns 0 on a day when no setter has run yet.
     */
    public static int getPercentDe(Context context)
    {
        return SettingsStore.getInt("PERCENT_DE", context, 0);
    }

    /**
     * Today's copy of the De percent, written by setPercentDe together with the undated key; the
     * date suffix comes from SettingsUtils.getTodayDateDash.
     */
    public static int getDailyPercentDe(Context context)
    {
        return SettingsStore.getInt("PERCENT_DE" + SettingsUtils.getTodayDateDash(), context, 0);
    }

    public static int getPercentGiaiNhat(Context context)
    {
        return SettingsStore.getInt("PERCENT_GIAINHAT", context, 0);
    }

    public static int getDailyPercentGiaiNhat(Context context)
    {
        return SettingsStore.getInt("PERCENT_GIAINHAT" + SettingsUtils.getTodayDateDash(), context, 0);
    }

    public static int getPercentLo(Context context)
    {
        return SettingsStore.getInt("PERCENT_LO", context, 0);
    }

    public static int getDailyPercentLo(Context context)
    {
        return SettingsStore.getInt("PERCENT_LO" + SettingsUtils.getTodayDateDash(), context, 0);
    }

    public static int getPercentXien(Context context)
    {
        return SettingsStore.getInt("PERCENT_XIEN", context, 0);
    }

    public static int getDailyPercentXien(Context context)
    {
        return SettingsStore.getInt("PERCENT_XIEN" + SettingsUtils.getTodayDateDash(), context, 0);
    }

    /**
     * Returns one string per outgoing message, each prefixed "Tin<n>: ", holding the amounts by
     * which today's type-1 stakes exceed the per-type limit plus the matching type-2 total.
     * Nothing is stored or sent here, and the transfer counter is only read, so calling it twice
     * gives the same numbering.
     */
    public static ArrayList<String> buildTicketMessages(Context context)
    {
        // Both queries use today's date and an empty second argument; the third argument picks the
        // message type, so type-1 rows feed the ttl totals and type-2 rows feed the tri totals.
        ArrayList<ValuesRecord> ttls = DbSupport.getMessagesByDate(SettingsUtils.getTodayDateDash(), "", 1);
        ArrayList<ValuesRecord> tris = DbSupport.getMessagesByDate(SettingsUtils.getTodayDateDash(), "", 2);

        // The limits are read once per call. The De limit also applies to DauDb, the Lo limit to
        // Lo and Loa, the GiaiNhat limit to DauG1 and DuoiG1, and the Xien2/3/4 limits to Xien by
        // combination size.
        int triMax2d = SettingsUtils.getDeLimit(context);
        int ttlMax2d = SettingsUtils.getLoLimit(context);
        int triMax3d = SettingsUtils.getGiaiNhatLimit(context);
        int triMax4d = SettingsUtils.getXien2Limit(context);
        int triMax5d = SettingsUtils.getXien3Limit(context);
        int triMax6d = SettingsUtils.getXien4Limit(context);
        int triMaxBaCang = SettingsUtils.getBaCangLimit(context);

        // Totals of the type-2 messages, per bet type
        ValuesRecord triDe = new ValuesRecord();
        ValuesRecord triLo = new ValuesRecord();
        ValuesRecord triLoa = new ValuesRecord();
        ValuesRecord triXien = new ValuesRecord();
        ValuesRecord triBaCang = new ValuesRecord();
        ValuesRecord triDauDb = new ValuesRecord();
        ValuesRecord triDauG1 = new ValuesRecord();
        ValuesRecord triDuoiG1 = new ValuesRecord();

        // Amounts left over after the limits, per bet type
        ValuesRecord remainDe = new ValuesRecord();
        ValuesRecord remainLo = new ValuesRecord();
        ValuesRecord remainLoa = new ValuesRecord();
        ValuesRecord remainXien = new ValuesRecord();
        ValuesRecord remainBaCang = new ValuesRecord();
        ValuesRecord remainDauDb = new ValuesRecord();
        ValuesRecord remainDauG1 = new ValuesRecord();
        ValuesRecord remainDuoiG1 = new ValuesRecord();

        // Sums type-2 stakes as integers with no time-window check, so every type-2 message of the
        // day counts toward what is subtracted later.
        for (int i = 0, triMessagesSize = tris.size(); i < triMessagesSize; i++)
        {
            ValuesRecord tri = tris.get(i);
            ArrayList<ValuesRecord> nums;
            try {
                // A message whose data_processed does not parse is logged and skipped whole; an
                // empty string falls into the same branch.
                nums = JsonListParser.parse(tri.getStringOrDefault("data_processed", ""));
            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }
            for (int j = 0, numSize = nums.size(); j < numSize; j++)
            {
                ValuesRecord num = nums.get(j);
                // Entries without a type get -1, which matches no case below and is ignored along
                // with every code not listed in the switch.
                int type = num.getIntegerOrDefault("type", -1);
                ArrayList<ValuesRecord> ketQua;
                try
                {
                    ketQua = JsonListParser.parse(num.getStringOrDefault("ketQua", ""));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    continue;
                }
                // The mapping from type code to total here must match the one in the type-1 loop,
                // or the later subtraction would compare mismatched totals.
                switch (type)
                {
                    // Codes 0 and 11 both add into the Lo total, so a number bet under either code
                    // is limited as one combined amount.
                    case 0:
                    case 11:
                        triLo = accumulateIntegerBets(ketQua, triLo);
                        break;
                    case 1:
                        triXien = accumulateIntegerBets(ketQua, triXien);
                        break;
                    case 2:
                        triDe = accumulateIntegerBets(ketQua, triDe);
                        break;
                    case 3:
                        triBaCang = accumulateIntegerBets(ketQua, triBaCang);
                        break;
                    case 4:
                        triDuoiG1 = accumulateIntegerBets(ketQua, triDuoiG1);
                        break;
                    case 8:
                        triDauG1 = accumulateIntegerBets(ketQua, triDauG1);
                        break;
                    case 9:
                        triDauDb = accumulateIntegerBets(ketQua, triDauDb);
                        break;
                    case 10:
                        triLoa = accumulateIntegerBets(ketQua, triLoa);
                        break;
                    default:
                        break;
                }
            }
        }

        // Totals of the type-1 messages, per bet type
        ValuesRecord ttlDe = new ValuesRecord();
        ValuesRecord ttlLo = new ValuesRecord();
        ValuesRecord ttlLoa = new ValuesRecord();
        ValuesRecord ttlXien = new ValuesRecord();
        ValuesRecord ttlBaCang = new ValuesRecord();
        ValuesRecord ttlDauDb = new ValuesRecord();
        ValuesRecord ttlDauG1 = new ValuesRecord();
        ValuesRecord ttlDuoiG1 = new ValuesRecord();

        // Sums type-1 stakes as rounded doubles, keeping an entry only while the session check for
        // its bet type holds for the message time.
        for (int i = 0; i < ttls.size(); i++)
        {
            ValuesRecord ttl = ttls.get(i);
            // A message with no stored time is treated as sent now, so it passes whenever the
            // current time is inside the window.
            long time = ttl.getLongOrDefault("time", Calendar.getInstance().getTimeInMillis());
            // deIsSet is the result of the Lo window check and gates codes 0, 11, 1, 4, 8 and 10;
            // loIsSet comes from the De window check and gates codes 2, 3 and 9.
            boolean deIsSet = isBeforeLoClose(context, time);
            boolean loIsSet = isBeforeDeClose(context, time);
            ArrayList<ValuesRecord> nums;
            try {
                // Unlike the type-2 loop, a failing ketQua parse below drops only that entry,
                // while a failing data_processed parse drops the whole message.
                nums = JsonListParser.parse(ttl.getStringOrDefault("data_processed", ""));
                for (int j = 0, numSize = nums.size(); j < numSize; j++)
                {
                    ValuesRecord num = nums.get(j);
                    int type = num.getIntegerOrDefault("type", -1);
                    try
                    {
                        // Any code outside the listed cases is skipped, since this switch has no
                        // default branch.
                        ArrayList<ValuesRecord> ketQua = JsonListParser.parse(num.getStringOrDefault("ketQua", ""));
                        switch (type)
                        {
                            case 0:
                            case 11:
                                if (deIsSet) ttlLo = accumulateBets(ketQua, ttlLo);
                                break;
                            case 1:
                                if (deIsSet) ttlXien = accumulateBets(ketQua, ttlXien);
                                break;
                            case 2:
                                if (loIsSet) ttlDe = accumulateBets(ketQua, ttlDe);
                                break;
                            case 3:
                                if (loIsSet) ttlBaCang = accumulateBets(ketQua, ttlBaCang);
                                break;
                            case 4:
                                if (deIsSet) ttlDuoiG1 = accumulateBets(ketQua, ttlDuoiG1);
                                break;
                            case 8:
                                if (deIsSet) ttlDauG1 = accumulateBets(ketQua, ttlDauG1);
                                break;
                            case 9:
                                if (loIsSet) ttlDauDb = accumulateBets(ketQua, ttlDauDb);
                                break;
                            case 10:
                                if (deIsSet) ttlLoa = accumulateBets(ketQua, ttlLoa);
                                break;
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Walks every two-digit key "00" to "99" and writes a remainder only for keys present in
        // either total, so numbers never bet stay absent from the remainder records.
        for (int first = 0; first < 10; first++)
        {
            for (int last = 0; last < 10; last++)
            {
                String twoDigit = "" + first + last;

                // toJson is rebuilt for each of the 100 keys and each bet type; the remainder is
                // written even when it comes out zero.
                if (ttlDe.toJson().has(twoDigit) || triDe.toJson().has(twoDigit))
                {
                    // Negative type-2 totals are clamped to 0 so they cannot raise the allowance
                    // above the limit.
                    int total = triDe.getIntegerOrDefault(twoDigit, 0);
                    if (total < 0) total = 0;
                    // Example: type-1 total 150.0, limit 100, type-2 total 20 gives extra = 150 -
                    // 120 = 30; a type-1 total of 100 gives -20, which is clamped to 0.
                    int extra = (int) (ttlDe.getDoubleOrDefault(twoDigit, 0) - (triMax2d + total));
                    if (extra < 0) extra = 0;
                    remainDe.putInt(twoDigit, extra);
                }
                if (ttlLo.toJson().has(twoDigit) || triLo.toJson().has(twoDigit))
                {
                    int total = triLo.getIntegerOrDefault(twoDigit, 0);
                    if (total < 0) total = 0;
                    // Lo and Loa are both measured against the Lo limit, each with its own type-2
                    // total.
                    int extra = (int) (ttlLo.getDoubleOrDefault(twoDigit, 0) - (ttlMax2d + total));
                    if (extra < 0) extra = 0;
                    remainLo.putInt(twoDigit, extra);
                }
                if (ttlLoa.toJson().has(twoDigit) || triLoa.toJson().has(twoDigit))
                {
                    int total = triLoa.getIntegerOrDefault(twoDigit, 0);
                    if (total < 0) total = 0;
                    int extra = (int) (ttlLoa.getDoubleOrDefault(twoDigit, 0) - (ttlMax2d + total));
                    if (extra < 0) extra = 0;
                    remainLoa.putInt(twoDigit, extra);
                }
                if (ttlDauDb.toJson().has(twoDigit) || triDauDb.toJson().has(twoDigit))
                {
                    int total = triDauDb.getIntegerOrDefault(twoDigit, 0);
                    if (total < 0) total = 0;
                    // DauDb is measured against the De limit, while DauG1 and DuoiG1 below use the
                    // GiaiNhat limit.
                    int extra = (int) (ttlDauDb.getDoubleOrDefault(twoDigit, 0) - (triMax2d + total));
                    if (extra < 0) extra = 0;
                    remainDauDb.putInt(twoDigit, extra);
                }
                if (ttlDauG1.toJson().has(twoDigit) || triDauG1.toJson().has(twoDigit))
                {
                    int total = triDauG1.getIntegerOrDefault(twoDigit, 0);
                    if (total < 0) total = 0;
                    int extra = (int) (ttlDauG1.getDoubleOrDefault(twoDigit, 0) - (triMax3d + total));
                    if (extra < 0) extra = 0;
                    remainDauG1.putInt(twoDigit, extra);
                }
                if (ttlDuoiG1.toJson().has(twoDigit) || triDuoiG1.toJson().has(twoDigit))
                {
                    int total = triDuoiG1.getIntegerOrDefault(twoDigit, 0);
                    if (total < 0) total = 0;
                    int extra = (int) (ttlDuoiG1.getDoubleOrDefault(twoDigit, 0) - (triMax3d + total));
                    if (extra < 0) extra = 0;
                    remainDuoiG1.putInt(twoDigit, extra);
                }
            }
        }

        // The same remainder rule is applied over all 1000 keys "000" to "999" for the three-digit
        // BaCang bets, using the BaCang limit.
        for (int first = 0; first < 10; first++)
        {
            for (int middle = 0; middle < 10; middle++)
            {
                for (int last = 0; last < 10; last++)
                {
                    String threeDigit = "" + first + middle + last;
                    if (ttlBaCang.toJson().has(threeDigit) || triBaCang.toJson().has(threeDigit))
                    {
                        int total = triBaCang.getIntegerOrDefault(threeDigit, 0);
                        if (total < 0) total = 0;
                        int extra = (int) (ttlBaCang.getDoubleOrDefault(threeDigit, 0) - (triMaxBaCang + total));
                        if (extra < 0) extra = 0;
                        remainBaCang.putInt(threeDigit, extra);
                    }
                }
            }
        }

        // Xien keys are JSON arrays; their length selects the limit
        ArrayList<String> xienKeys = ttlXien.keys();
        // Only keys present in the type-1 Xien total are visited, so a combination seen only in
        // type-2 messages produces no remainder entry.
        for (int i = 0; i < xienKeys.size(); i++)
        {
            String xienKey = xienKeys.get(i);
            // A type-2 total is found only when its key string matches the type-1 key exactly,
            // including element order and formatting.
            int total = triXien.getIntegerOrDefault(xienKey, 0);
            if (total < 0) total = 0;
            double amount = ttlXien.getDoubleOrDefault(xienKey, 0);
            // The extra amount starts from the Xien2 limit, which stays in place for two-element
            // keys, any other length, or a key that fails to parse as a JSON array.
            int extra = (int) (amount - (triMax4d + total));
            if (extra < 0) extra = 0;
            try
            {
                // Example: key ["12","34","56"] has length 3, so an amount of 80 with Xien3 limit
                // 50 and type-2 total 10 leaves 80 - 60 = 20.
                int length = new JSONArray(xienKey).length();
                if (length == 3)
                {
                    extra = (int) (amount - (triMax5d + total));
                    if (extra < 0) extra = 0;
                }
                else if (length == 4)
                {
                    extra = (int) (amount - (triMax6d + total));
                    if (extra < 0) extra = 0;
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // The key is stored unchanged, so the formatting step receives the same JSON-array
            // strings.
            remainXien.putInt(xienKey, extra);
        }

        // Remainders are passed in a fixed order, and buildMessages emits them Lo first and Ba
        // cang last, not in this argument order.
        ArrayList<String> messages = buildMessages(remainDe, remainLo, remainLoa, remainXien, remainBaCang, remainDauDb,
                remainDauG1, remainDuoiG1, context);
        // The transfer contact comes from the user id kept in settings; its source field decides
        // which identifier keys the daily transfer counter.
        ValuesRecord contact = DbSupport.getContactById(SettingsUtils.getTransferUser(context));
        String phone = SettingsUtils.normalizePhone(contact.getStringOrDefault("phone_number", ""));
        // Contacts whose source is not NGUON_SMS are identified by name; SMS contacts by their
        // normalized phone number.
        String sender = !contact.getStringOrDefault("nguon", "").equals("NGUON_SMS") ? contact.getString("name") : phone;
        // Telegram contacts use their id as the counter key instead, which must match the sender
        // string given to incrementTransferCount for numbering to continue.
        int count = getTransferCount(context,
                contact.getStringOrDefault("nguon", "").equals("org.telegram.messenger") ? contact.getString("id") : sender);
        ArrayList<String> result = new ArrayList<>();
        // Numbering continues from today's counter. Example: a stored count of 2 and three
        // messages yields "Tin3", "Tin4" and "Tin5".
        for (int i = 0; i < messages.size(); i++)
        {
            count++;
            result.add("Tin" + count + ": " + messages.get(i));
        }
        return result;
    }

    /**
     * Per-day flag; it reads false on any day for which setTon has not stored a value.
     */
    public static boolean isTon(Context context)
    {
        return SettingsStore.getBoolean("IS_TON" + SettingsUtils.getTodayDateDash(), context, Boolean.FALSE);
    }

    /**
     * Returns an empty string when nothing is pending, so callers can test the result with isEmpty
     * before blocking a transfer.
     */
    public static String getPendingWarning(Context context)
    {
        ArrayList<ValuesRecord> list = DbSupport.getSentMessagesToday(context);
        int pending = 0;
        for (int i = 0; i < list.size(); i++)
        {
            // A sent message counts as pending only when both is_tintrong and processed are false.
            if (!list.get(i).getBoolean("is_tintrong") && !list.get(i).getBoolean("processed"))
            {
                pending++;
            }
        }
        // The returned text embeds the pending count between two fixed Vietnamese fragments.
        if (pending != 0)
        {
            return "\u0110ang c\u00f3 " + pending
                    + " tin \u0111i ch\u01b0a x\u1eed l\u00fd th\u00e0nh c\u00f4ng n\u00ean kh\u00f4ng th\u1ec3 th\u1ef1c hi\u1ec7n \u0111\u01b0\u1ee3c c\u00e2n chuy\u1ec3n. Vui l\u00f2ng v\u00e0o x\u1eed l\u00fd (ho\u1eb7c x\u00f3a) c\u00e1c tin n\u00e0y!";
        }
        return "";
    }

    /**
     * Holds only while the De session, with its grace minutes, is open at the current time, and
     * the given time, shifted back 30 seconds, is no later than the end minute.
     */
    public static boolean isBeforeDeClose(Context context, long time)
    {
        // The session check uses the clock now, not the time argument, so an old message fails
        // once the window has closed today.
        if (!isDeSessionWithGrace(context))
        {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        // Shifting back 30 seconds lets a message stamped up to 30 seconds into the following
        // minute still count. With end 18:15, 18:16:20 becomes 18:15:50 and passes, while 18:16:40
        // becomes 18:16:10 and fails.
        calendar.setTimeInMillis(time - 30000L);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String end = SettingsUtils.getDeEndTime(context);
        if (end.isEmpty())
        {
            return false;
        }
        // The end time is read as "HH:mm": hours from characters 0–1 and minutes from 3–4.
        int endHour = Integer.valueOf(end.substring(0, 2));
        int endMinute = Integer.valueOf(end.substring(3, 5));
        // Any earlier hour passes outright, and the start time is not checked against the given
        // time here.
        if (hour > endHour)
        {
            return false;
        }
        // Within the end hour, the minute must not exceed the end minute; no grace minutes apply
        // to the message time.
        return hour != endHour || minute <= endMinute;
    }

    /**
     * Same rule as isBeforeDeClose, but it uses the Lo session and Lo end time.
     */
    public static boolean isBeforeLoClose(Context context, long time)
    {
        if (!isLoSessionWithGrace(context))
        {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time - 30000L);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String end = SettingsUtils.getLoEndTime(context);
        if (end.isEmpty())
        {
            return false;
        }
        int endHour = Integer.valueOf(end.substring(0, 2));
        int endMinute = Integer.valueOf(end.substring(3, 5));
        if (hour > endHour)
        {
            return false;
        }
        return hour != endHour || minute <= endMinute;
    }

    /**
     * Advances the same dated, per-sender key that getTransferCount reads, so the next
     * buildTicketMessages call numbers its messages after the ones already counted.
     */
    public static void incrementTransferCount(Context context, String sender)
    {
        SettingsStore.putInt("COUNT_CANCHUYEN" + SettingsUtils.getTodayDateDash() + sender,
                getTransferCount(context, sender) + 1, context);
    }

    /**
     * Stored under today's dated key, so the flag resets to false the next day.
     */
    public static void setTon(boolean ton, Context context)
    {
        SettingsStore.putBoolean("IS_TON" + SettingsUtils.getTodayDateDash(), ton, context);
    }

    /**
     * The Max setters store raw strings; the matching get...Value methods turn anything that does
     * not parse as an integer into 0.
     */
    public static void setMaxBaCang(String value, Context context)
    {
        SettingsStore.putString("MAX_BACANG", value, context);
    }

    public static void setMaxDe(String value, Context context)
    {
        SettingsStore.putString("MAX_DE", value, context);
    }

    public static void setMaxGiaiNhat(String value, Context context)
    {
        SettingsStore.putString("MAX_GIAINHAT", value, context);
    }

    public static void setMaxLo(String value, Context context)
    {
        SettingsStore.putString("MAX_LO", value, context);
    }

    public static void setMaxXien2(String value, Context context)
    {
        SettingsStore.putString("MAX_XIEN2", value, context);
    }

    public static void setMaxXien3(String value, Context context)
    {
        SettingsStore.putString("MAX_XIEN3", value, context);
    }

    public static void setMaxXien4(String value, Context context)
    {
        SettingsStore.putString("MAX_XIEN4", value, context);
    }

    /**
     * Unlike the Max values, this string is kept per day and reads empty on a day it was not set.
     */
    public static void setNgoaiLe(String value, Context context)
    {
        SettingsStore.putString("NGOAI_LE" + SettingsUtils.getTodayDateDash(), value, context);
    }

    /**
     * Each percent setter writes both the undated key and today's dated key, so the daily getter
     * reflects the change at once.
     */
    public static void setPercentBaCang(int percent, Context context)
    {
        SettingsStore.putInt("PERCENT_BACANG", percent, context);
        SettingsStore.putInt("PERCENT_BACANG" + SettingsUtils.getTodayDateDash(), percent, context);
    }

    /**
     * After this call, getPercentDe and getDailyPercentDe both return percent until the date
     * changes.
     */
    public static void setPercentDe(int percent, Context context)
    {
        SettingsStore.putInt("PERCENT_DE", percent, context);
        SettingsStore.putInt("PERCENT_DE" + SettingsUtils.getTodayDateDash(), percent, context);
    }

    public static void setPercentGiaiNhat(int percent, Context context)
    {
        SettingsStore.putInt("PERCENT_GIAINHAT", percent, context);
        SettingsStore.putInt("PERCENT_GIAINHAT" + SettingsUtils.getTodayDateDash(), percent, context);
    }

    /**
     * Turns the remainder records into message strings, appending labelled sections in the order
     * Lo, Loa, Xien2, Xien3, Xien4, De, DauDb, DauG1, DuoiG1, Ba cang. Each section is added to
     * the text still open and passed to SmsHelper.splitIntoChunks together with the shared list.
     * The string it returns is the text that later sections extend.
     */
    public static ArrayList<String> buildMessages(ValuesRecord de, ValuesRecord lo, ValuesRecord loa, ValuesRecord xien,
            ValuesRecord baCang, ValuesRecord dauDb, ValuesRecord dauG1, ValuesRecord duoiG1, Context context)
    {
        ArrayList<String> list = new ArrayList<>();
        // Each record goes through SmsHelper.mergeCounts before any text is built; the results are
        // the only inputs to the text builders below.
        ValuesRecord normalizedDe = SmsHelper.mergeCounts(de);
        ValuesRecord normalizedLo = SmsHelper.mergeCounts(lo);
        ValuesRecord normalizedLoa = SmsHelper.mergeCounts(loa);
        ValuesRecord normalizedXien = SmsHelper.mergeCounts(xien);
        ValuesRecord normalizedBaCang = SmsHelper.mergeCounts(baCang);
        ValuesRecord normalizedDauDb = SmsHelper.mergeCounts(dauDb);
        ValuesRecord normalizedDauG1 = SmsHelper.mergeCounts(dauG1);
        ValuesRecord normalizedDuoiG1 = SmsHelper.mergeCounts(duoiG1);
        // The De, BaCang, DauDb, DauG1 and DuoiG1 detail texts use the suffix "n", while Lo and
        // Loa use "d".
        String deText = SmsHelper.buildDetailText(normalizedDe, "n");
        String loText = SmsHelper.buildDetailText(normalizedLo, "d");
        String loaText = SmsHelper.buildDetailText(normalizedLoa, "d");
        // All three Xien texts come from the same map. The digit passed to buildSummaryText picks the
        // combination size.
        String xien2Text = SmsHelper.buildSummaryText(normalizedXien, 2, context);
        String xien3Text = SmsHelper.buildSummaryText(normalizedXien, 3, context);
        String xien4Text = SmsHelper.buildSummaryText(normalizedXien, 4, context);
        String baCangText = SmsHelper.buildDetailText(normalizedBaCang, "n");
        String dauDbText = SmsHelper.buildDetailText(normalizedDauDb, "n");
        String dauG1Text = SmsHelper.buildDetailText(normalizedDauG1, "n");
        String duoiG1Text = SmsHelper.buildDetailText(normalizedDuoiG1, "n");
        String message;
        // A section with empty text is skipped entirely, so it adds no label.
        if (!loText.isEmpty())
        {
            message = SmsHelper.splitIntoChunks(list, "Lo " + loText, "Lo ", context);
        }
        else
        {
            message = "";
        }
        if (!loaText.isEmpty())
        {
            String label;
            // The label starts with a space only when earlier text is still open, so two sections
            // never run together and a message never starts with a space.
            if (!message.isEmpty())
            {
                label = " Loa ";
            }
            else
            {
                label = "Loa ";
            }
            // The label is also passed as the third argument to splitIntoChunks, on its own, apart
            // from the combined text.
            message = SmsHelper.splitIntoChunks(list, message + label + loaText, label, context);
        }
        if (!xien2Text.isEmpty())
        {
            String label;
            if (!message.isEmpty())
            {
                label = " Xien2 ";
            }
            else
            {
                label = "Xien2 ";
            }
            message = SmsHelper.splitIntoChunks(list, message + label + xien2Text, label, context);
        }
        if (!xien3Text.isEmpty())
        {
            String label;
            if (!message.isEmpty())
            {
                label = " Xien3 ";
            }
            else
            {
                label = "Xien3 ";
            }
            message = SmsHelper.splitIntoChunks(list, message + label + xien3Text, label, context);
        }
        if (!xien4Text.isEmpty())
        {
            String label;
            if (!message.isEmpty())
            {
                label = " Xien4 ";
            }
            else
            {
                label = "Xien4 ";
            }
            message = SmsHelper.splitIntoChunks(list, message + label + xien4Text, label, context);
        }
        if (!deText.isEmpty())
        {
            String label;
            if (!message.isEmpty())
            {
                label = " De ";
            }
            else
            {
                label = "De ";
            }
            message = SmsHelper.splitIntoChunks(list, message + label + deText, label, context);
        }
        if (!dauDbText.isEmpty())
        {
            String label;
            if (!message.isEmpty())
            {
                label = " DauDb ";
            }
            else
            {
                label = "DauDb ";
            }
            message = SmsHelper.splitIntoChunks(list, message + label + dauDbText, label, context);
        }
        if (!dauG1Text.isEmpty())
        {
            String label;
            if (!message.isEmpty())
            {
                label = " DauG1 ";
            }
            else
            {
                label = "DauG1 ";
            }
            message = SmsHelper.splitIntoChunks(list, message + label + dauG1Text, label, context);
        }
        if (!duoiG1Text.isEmpty())
        {
            String label;
            if (!message.isEmpty())
            {
                label = " DuoiG1 ";
            }
            else
            {
                label = "DuoiG1 ";
            }
            message = SmsHelper.splitIntoChunks(list, message + label + duoiG1Text, label, context);
        }
        if (!baCangText.isEmpty())
        {
            String label;
            if (!message.isEmpty())
            {
                label = " Ba cang ";
            }
            else
            {
                label = "Ba cang ";
            }
            message = SmsHelper.splitIntoChunks(list, message + label + baCangText, label, context);
        }
        // Whatever splitIntoChunks left in message is added as the last entry. With no sections at
        // all, the list is empty.
        if (!message.isEmpty())
        {
            list.add(message);
        }
        return list;
    }

    /**
     * Writes the undated and today's Lo percent keys together, like the other percent setters.
     */
    public static void setPercentLo(int percent, Context context)
    {
        SettingsStore.putInt("PERCENT_LO", percent, context);
        SettingsStore.putInt("PERCENT_LO" + SettingsUtils.getTodayDateDash(), percent, context);
    }

    // Allows two extra minutes after the closing time
    public static boolean isDeSessionWithGrace(Context context)
    {
        // Checks the current clock against the De start and end times, which are read as "HH:mm";
        // an empty start or end means closed.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String start = SettingsUtils.getDeStartTime(context);
        String end = SettingsUtils.getDeEndTime(context);
        if (!start.isEmpty() && !end.isEmpty())
        {
            int startHour = Integer.valueOf(start.substring(0, 2));
            int startMinute = Integer.valueOf(start.substring(3, 5));
            int endHour = Integer.valueOf(end.substring(0, 2));
            int endMinute = Integer.valueOf(end.substring(3, 5));
            // The hour range is inclusive at both ends, and only the boundary hours compare
            // minutes, so a window must not cross midnight.
            if (hour >= startHour && hour <= endHour)
            {
                // In the start hour, minutes before the start minute are still closed.
                if (hour == startHour && minute < startMinute)
                {
                    return false;
                }
                // In the end hour, two extra minutes are allowed. With end 18:15, 18:17 is open
                // and 18:18 is closed. The extra minutes never reach the next hour, since any
                // later hour fails the range check.
                return hour != endHour || minute <= endMinute + 2;
            }
        }
        return false;
    }

    /**
     * Writes the undated and today's Xien percent keys together.
     */
    public static void setPercentXien(int percent, Context context)
    {
        SettingsStore.putInt("PERCENT_XIEN", percent, context);
        SettingsStore.putInt("PERCENT_XIEN" + SettingsUtils.getTodayDateDash(), percent, context);
    }

    /**
     * Same window test as isDeSessionWithGrace but without the extra minutes: with end 18:15,
     * 18:16 is closed.
     */
    public static boolean isDeSession(Context context)
    {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String start = SettingsUtils.getDeStartTime(context);
        String end = SettingsUtils.getDeEndTime(context);
        if (!start.isEmpty() && !end.isEmpty())
        {
            int startHour = Integer.valueOf(start.substring(0, 2));
            int startMinute = Integer.valueOf(start.substring(3, 5));
            int endHour = Integer.valueOf(end.substring(0, 2));
            int endMinute = Integer.valueOf(end.substring(3, 5));
            if (hour >= startHour && hour <= endHour)
            {
                if (hour == startHour && minute < startMinute)
                {
                    return false;
                }
                return hour != endHour || minute <= endMinute;
            }
        }
        return false;
    }

    // Allows two extra minutes after the closing time
    public static boolean isLoSessionWithGrace(Context context)
    {
        // Same computation as isDeSessionWithGrace, using the Lo start and end times.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String start = SettingsUtils.getLoStartTime(context);
        String end = SettingsUtils.getLoEndTime(context);
        if (!start.isEmpty() && !end.isEmpty())
        {
            int startHour = Integer.valueOf(start.substring(0, 2));
            int startMinute = Integer.valueOf(start.substring(3, 5));
            int endHour = Integer.valueOf(end.substring(0, 2));
            int endMinute = Integer.valueOf(end.substring(3, 5));
            if (hour >= startHour && hour <= endHour)
            {
                if (hour == startHour && minute < startMinute)
                {
                    return false;
                }
                return hour != endHour || minute <= endMinute + 2;
            }
        }
        return false;
    }

    /**
     * Lo window with no grace; in the end hour only minutes up to the end minute count as open.
     */
    public static boolean isLoSession(Context context)
    {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        String start = SettingsUtils.getLoStartTime(context);
        String end = SettingsUtils.getLoEndTime(context);
        if (!start.isEmpty() && !end.isEmpty())
        {
            int startHour = Integer.valueOf(start.substring(0, 2));
            int startMinute = Integer.valueOf(start.substring(3, 5));
            int endHour = Integer.valueOf(end.substring(0, 2));
            int endMinute = Integer.valueOf(end.substring(3, 5));
            if (hour >= startHour && hour <= endHour)
            {
                if (hour == startHour && minute < startMinute)
                {
                    return false;
                }
                return hour != endHour || minute <= endMinute;
            }
        }
        return false;
    }

    /**
     * Counts are kept per day and per sender string, so a new day or a different identifier starts
     * from 0.
     */
    public static int getTransferCount(Context context, String sender)
    {
        return SettingsStore.getInt("COUNT_CANCHUYEN" + SettingsUtils.getTodayDateDash() + sender, context, 0);
    }

    /**
     * Same as accumulateBets, but each amount is converted through SmsFormatter.applyRateFactor with the given
     * rates before it is added.
     */
    public static ValuesRecord accumulateConvertedBets(ArrayList<ValuesRecord> list, ValuesRecord totals, ValuesRecord rates)
    {
        // Mutates and returns the given totals record, so callers may keep using their own
        // reference or the returned one.
        for (int i = 0; i < list.size(); i++)
        {
            ValuesRecord item = list.get(i);
            // Each item's amount is converted once and then added to every number in its list.
            double points = SmsFormatter.applyRateFactor(item.getDoubleOrDefault("tien", 0L), rates, 2);
            try
            {
                JSONArray numbers = new JSONArray(item.getStringOrDefault("ketqua", ""));
                for (int j = 0; j < numbers.length(); j++)
                {
                    String number = numbers.getString(j);
                    totals.putString(number, String.valueOf(MoneyRounding.roundToOneDecimal(totals.getDoubleOrDefault(number, 0L) + points)));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        Log.d("tongAn", "getDiemAnDe: " + totals.toJson());
        return totals;
    }

    /**
     * Adds each item's "tien" amount to every number in its "ketqua" JSON array, mutating and
     * returning totals. Example: tien 10 with ketqua ["12","34"] raises both 12 and 34 by 10.
     */
    public static ValuesRecord accumulateBets(ArrayList<ValuesRecord> list, ValuesRecord totals)
    {
        for (int i = 0; i < list.size(); i++)
        {
            ValuesRecord item = list.get(i);
            // A missing amount counts as 0, so the item's numbers still get keys in totals.
            double amount = item.getDoubleOrDefault("tien", 0L);
            try
            {
                // A missing or malformed ketqua is logged and the item is skipped. An empty string
                // also fails here, since it is not a JSON array.
                JSONArray numbers = new JSONArray(item.getStringOrDefault("ketqua", ""));
                for (int j = 0; j < numbers.length(); j++)
                {
                    String number = numbers.getString(j);
                    // Sums are kept as doubles and rounded through MoneyRounding.roundToOneDecimal before being stored
                    // as strings.
                    totals.putString(number, String.valueOf(MoneyRounding.roundToOneDecimal(totals.getDoubleOrDefault(number, 0L) + amount)));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        Log.d("tongAn", "getDiemAnDe: " + totals.toJson());
        return totals;
    }

    /**
     * Integer version of accumulateBets, used for type-2 totals. Sums are exact and not rounded,
     * but are still stored as strings.
     */
    public static ValuesRecord accumulateIntegerBets(ArrayList<ValuesRecord> list, ValuesRecord totals)
    {
        Integer zero = 0;
        for (int i = 0; i < list.size(); i++)
        {
            ValuesRecord item = list.get(i);
            // A fractional amount would be read through getIntegerOrDefault, unlike the
            // double-based accumulators.
            int amount = item.getIntegerOrDefault("tien", zero);
            try
            {
                JSONArray numbers = new JSONArray(item.getStringOrDefault("ketqua", ""));
                for (int j = 0; j < numbers.length(); j++)
                {
                    String number = numbers.getString(j);
                    // Sums are plain int additions, so very large totals could wrap around.
                    totals.putString(number, String.valueOf(totals.getIntegerOrDefault(number, zero).intValue() + amount));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        Log.d("CanChuyen", "getDiemAnDe: " + totals.toJson());
        return totals;
    }

    /**
     * Returns the raw stored string, "0" when unset; use getMaxBaCangValue when a number is
     * needed.
     */
    public static String getMaxBaCang(Context context)
    {
        return SettingsStore.getString("MAX_BACANG", context, "0");
    }

    /**
     * Any parse failure, such as empty or non-numeric text, gives 0 instead of an exception; the
     * other get...Value methods follow the same rule.
     */
    public static int getMaxBaCangValue(Context context)
    {
        try
        {
            return Integer.valueOf(getMaxBaCang(context));
        }
        catch (Exception e)
        {
            // The catch is for any Exception, so an empty or out-of-range stored value is reported
            // as 0 as well.
            return 0;
        }
    }

    public static String getMaxDe(Context context)
    {
        return SettingsStore.getString("MAX_DE", context, "0");
    }

    public static int getMaxDeValue(Context context)
    {
        try
        {
            return Integer.valueOf(getMaxDe(context));
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static String getMaxGiaiNhat(Context context)
    {
        return SettingsStore.getString("MAX_GIAINHAT", context, "0");
    }

    public static int getMaxGiaiNhatValue(Context context)
    {
        try
        {
            return Integer.valueOf(getMaxGiaiNhat(context));
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static String getMaxLo(Context context)
    {
        return SettingsStore.getString("MAX_LO", context, "0");
    }

    public static int getMaxLoValue(Context context)
    {
        try
        {
            return Integer.valueOf(getMaxLo(context));
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static String getMaxXien2(Context context)
    {
        return SettingsStore.getString("MAX_XIEN2", context, "0");
    }

    public static int getMaxXien2Value(Context context)
    {
        try
        {
            return Integer.valueOf(getMaxXien2(context));
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static String getMaxXien3(Context context)
    {
        return SettingsStore.getString("MAX_XIEN3", context, "0");
    }

    public static int getMaxXien3Value(Context context)
    {
        try
        {
            return Integer.valueOf(getMaxXien3(context));
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static String getMaxXien4(Context context)
    {
        return SettingsStore.getString("MAX_XIEN4", context, "0");
    }

    public static int getMaxXien4Value(Context context)
    {
        try
        {
            return Integer.valueOf(getMaxXien4(context));
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Empty on any day for which setNgoaiLe has not stored a value.
     */
    public static String getNgoaiLe(Context context)
    {
        return SettingsStore.getString("NGOAI_LE" + SettingsUtils.getTodayDateDash(), context, "");
    }

    /**
     * Undated BaCang percent: the last value written by setPercentBaCang on any day, or 0.
     */
    public static int getPercentBaCang(Context context)
    {
        return SettingsStore.getInt("PERCENT_BACANG", context, 0);
    }

    /**
     * Today's BaCang percent, 0 until setPercentBaCang runs on the current date.
     */
    public static int getDailyPercentBaCang(Context context)
    {
        return SettingsStore.getInt("PERCENT_BACANG" + SettingsUtils.getTodayDateDash(), context, 0);
    }
}
