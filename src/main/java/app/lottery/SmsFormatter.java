package app.lottery;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;

import app.model.ValuesRecord;

/**
 * Turns a space-separated bet message into result fields on the given ValuesRecord. Each method
 * writes "is_error", "value_process", "value_error" and "error_sms", plus totals when it succeeds.
 */
public class SmsFormatter {

    /**
     * Three-digit ("bacang") bets. Every three-digit number is one entry. The last amount word in
     * the message sets the stake for all of them.
     */
    public static void processBoSoBaCang(ValuesRecord agr, ValuesRecord settings){
        ArrayList<String> lsCangResult = new ArrayList<>();

        String value = agr.getStringOrDefault("value","");
        Log.d("processBoSoBaCang", "value: "+value);
        String[] words = value.split(" ");
        String value_error = "";
        String error_sms = "";
        String word_process = "";
        // Set by "x", "tc=" or "=". Nothing in this loop clears it, so every word after the first
        // of these is parsed as an amount.
        boolean is_last_word_have_amount = false;
        boolean is_make_tc = false;
        boolean is_error = false;
        // 0 means "no amount seen yet" and is tested after the loop. -1 marks an amount word that
        // could not be read.
        double temp_tien = 0.0f;
        for (int i = 0 ; i < words.length ; i++){
            String word = words[i];
            String numbs = word.replaceAll("[^\\d]", "").trim();
            if (word.equals("x")){
                word_process+=word+" ";
                is_last_word_have_amount = true;
            }else if (word.equals("tc=")){
                word_process+=word+" ";
                is_last_word_have_amount = true;
                is_make_tc = true;
            }else if (word.equals("=")){
                // Each error text is added once, however many words trigger it.
                if (!error_sms.contains("Nh\u1eadp nh\u1eb1ng. Vui l\u00f2ng ch\u1ec9 r\u00f5.\n - N\u1ebfu m\u1ed7i con(m\u1ed7i s\u1ed1) b\u1eb1ng th\u00ec ghi: \"ms=\" ho\u1eb7c \"mc=\"\n - N\u1ebfu t\u1ea5t c\u1ea3 b\u1eb1ng th\u00ec ghi: \"tc=\" ho\u1eb7c \"tat ca =\"\n")){
                    error_sms += "Nh\u1eadp nh\u1eb1ng. Vui l\u00f2ng ch\u1ec9 r\u00f5.\n - N\u1ebfu m\u1ed7i con(m\u1ed7i s\u1ed1) b\u1eb1ng th\u00ec ghi: \"ms=\" ho\u1eb7c \"mc=\"\n - N\u1ebfu t\u1ea5t c\u1ea3 b\u1eb1ng th\u00ec ghi: \"tc=\" ho\u1eb7c \"tat ca =\"\n";
                }
                is_last_word_have_amount = true;
                is_error = true;
                word_process+=setColorWidthLeftRightSpacesRed(word);
            }else if (matchesBetType(3,word)){
                if (!error_sms.contains("Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 de(\u0110\u1ec1), lo(L\u00f4), xien(Xi\u00ean), bacang(Ba C\u00e0ng)...\n")){
                    error_sms += "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 de(\u0110\u1ec1), lo(L\u00f4), xien(Xi\u00ean), bacang(Ba C\u00e0ng)...\n";
                }
                word_process+=setColorWidthLeftRightSpacesRed(word);
                is_error = true;
            }else if (is_last_word_have_amount){
                if (startsWithDigit(word) && !numbs.isEmpty() && isPlainAmount(word)){
                    // Only the digits are parsed, so "1,5tr" reads as 15 before scaling. A later
                    // amount word overwrites this one.
                    temp_tien = Float.parseFloat(numbs);
                    // "trn" passes this test through its trailing "n".
                    if (word.endsWith("n") || word.endsWith("tr") || word.equals(numbs)){
                        if (word.endsWith("tr")){
                            temp_tien = temp_tien * 1000;
                        }
                        // Only "trn" gets x100, since a word ending in "trn" does not end in "tr".
                        // So "2trn" is 200 and "2tr" is 2000.
                        if (word.endsWith("trn")){
                            temp_tien = temp_tien * 100;
                        }
                        // Puts back the decimal comma that the digit stripping removed. For
                        // example, "1,5tr" gives 15 x 1000 / 10 = 1500.
                        if (word.contains(",")){
                            temp_tien = temp_tien/10;
                        }
                        // A bare number above 5000 must carry a unit suffix. The value is still
                        // kept as the stake.
                        if (word.equals(numbs) && temp_tien > 5000){
                            if (!error_sms.contains("Y\u00eau c\u1ea7u c\u00f3 k\u1ebft th\u00fac b\u1eb1ng ti\u1ec1n (n) v\u1edbi nh\u1eefng s\u1ed1 \u0111\u00e1nh l\u1edbn\n")){
                                error_sms += "Y\u00eau c\u1ea7u c\u00f3 k\u1ebft th\u00fac b\u1eb1ng ti\u1ec1n (n) v\u1edbi nh\u1eefng s\u1ed1 \u0111\u00e1nh l\u1edbn\n";
                            }
                            word_process+=setColorWidthLeftRightSpacesRed(word);
                            is_error = true;
                        }else {
                            word_process+=word+" ";
                        }
                    }else {
                        if (!error_sms.contains("Ba c\u00e0ng ph\u1ea3i \u0111\u01b0\u1ee3c k\u1ebft th\u00fac b\u1eb1ng n\n")){
                            error_sms += "Ba c\u00e0ng ph\u1ea3i \u0111\u01b0\u1ee3c k\u1ebft th\u00fac b\u1eb1ng n\n";
                        }
                        word_process+=setColorWidthLeftRightSpacesRed(word);
                        is_error = true;
                    }
                }else {
                    // Makes the later "missing amount" check skip this message, because -1 is not
                    // 0.
                    temp_tien = -1.0f;
                    if (!error_sms.contains("Kh\u00f4ng hi\u1ec3u \u0111\u01b0\u1ee3c gi\u00e1 tr\u1ecb ti\u1ec1n\n")){
                        error_sms += "Kh\u00f4ng hi\u1ec3u \u0111\u01b0\u1ee3c gi\u00e1 tr\u1ecb ti\u1ec1n\n";
                    }
                    word_process+=setColorWidthLeftRightSpacesRed(word);
                    is_error = true;
                }
            }else {
                if (word.equals("bacang")){
                    word_process+=word+" ";
                }else if(!startsWithDigit(word)){
                    String threeWordMustBeNumber = "Kh\u00f4ng hi\u1ec3u \""+word+"\"\n";
                    if (!error_sms.contains(threeWordMustBeNumber)) {
                        error_sms += threeWordMustBeNumber;
                    }
                    word_process+=setColorWidthLeftRightSpacesRed(word);
                    is_error = true;
                }else {
                    // Non-digit characters are ignored, so any word that starts with a digit and
                    // has exactly three digits in total is accepted.
                    if (numbs.length() == 3) {
                        if (numbs.length() == 3) {
                            lsCangResult.add(numbs);
                        }
                        word_process+=word+" ";
                    }else {
                        if (!error_sms.contains("Ba c\u00e0ng ph\u1ea3i l\u00e0 c\u00e1c c\u1eb7p s\u1ed1 c\u00f3 3 ch\u1eef s\u1ed1: 001, 012, 013...\n")) {
                            error_sms += "Ba c\u00e0ng ph\u1ea3i l\u00e0 c\u00e1c c\u1eb7p s\u1ed1 c\u00f3 3 ch\u1eef s\u1ed1: 001, 012, 013...\n";
                        }
                        word_process+=setColorWidthLeftRightSpacesRed(word);
                        is_error = true;
                    }
                }
            }
        }
        // An explicit "0n" also lands here. This branch replaces every error collected so far with
        // a single message.
        if (temp_tien == 0){
            if (is_last_word_have_amount){
                error_sms = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. Thi\u1ebfu gi\u00e1 tr\u1ecb ti\u1ec1n. \n";
            }else {
                error_sms = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. \n";
            }
            agr.putBoolean("is_error",true);
            agr.putString("value_process", value);
            value_error = setColorWidthLeftRightSpacesRed(value);
            agr.putString("value_error", value_error);
            agr.putString("error_sms", error_sms);
            return;
        }
        // Reached when an amount was read but no valid number was given, for example "x 10n"
        // alone.
        if (lsCangResult.size() ==0){
            agr.putBoolean("is_error",true);
            agr.putString("value_process", value);
            value_error = setColorWidthLeftRightSpacesRed(value);
            agr.putString("value_error", value_error);
            error_sms = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 c\u00e1c c\u1eb7p s\u1ed1";
            agr.putString("error_sms", error_sms);
            return;
        }
        JSONArray lo_arr = toJsonArray(lsCangResult);
        int total_cap = lo_arr.length();
        // With "tc=" the amount is a total, split evenly across the entries before the discount.
        // For example, two numbers with "tc= 100n" give 50 each, and total is 2 x
        // applyDiscount(50).
        temp_tien = applyDiscount(is_make_tc? temp_tien/total_cap : temp_tien,settings,3);
        double total = total_cap * temp_tien;
        String total_sai_diem = String.valueOf(total);

        String sb = " [" +
                getTypeLabel(3) + " " + total_cap
                + " c\u1eb7p: " +
                FormatUtils.formatNumberWithSuffix(total, "") +
                " \u0111i\u1ec3m]";

        agr.putString("value_process", sb);
        agr.putInt("total_cap", total_cap);
        agr.putString("total_tien", total_sai_diem);
        agr.putString("ketqua", lo_arr.toString());
        agr.putBoolean("is_error",is_error);
        agr.putString("value_error", word_process);
        agr.putString("error_sms", error_sms);
        agr.putDouble("tien",temp_tien);
    }

    /**
     * Marks in red a word that follows "x" or "=", contains a digit and lacks an amount suffix.
     * Returns "" when no word was marked, so callers can treat an empty result as "nothing to
     * flag".
     */
    public static String markAmountWords(String input) {
        String[] words = input.split(" ");
        boolean foundStartWithN = false;
        StringBuilder result = new StringBuilder();
        boolean is_last_word_have_amount = false;
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            boolean isStartWithN = containsDecimalDigit(word);
            // Unlike the parsers above, the amount flag lasts for exactly one word here.
            if (is_last_word_have_amount && !hasAmountSuffix(word) && isStartWithN) {
                result.append(setColorWidthLeftRightSpacesRed(word)).append(" ");
                foundStartWithN = true;
            } else {
                result.append(word).append(" ");
            }
            if (is_last_word_have_amount){
                is_last_word_have_amount = false;
            }
            if (word.equals("x") || word.equals("=")){
                is_last_word_have_amount = true;
            }
        }
        return foundStartWithN ? result.toString() : "";
    }

    /**
     * Middle-digit ("canggiua") bets. Each one- or two-digit number is split into single digits,
     * and each digit becomes one entry.
     */
    public static void processBoSoCangGiua(ValuesRecord agr, ValuesRecord settings){
        ArrayList<String> lsCangResult = new ArrayList<>();

        String value = agr.getStringOrDefault("value","");
        Log.d("processBoSoCangGiua", "value: "+value);
        String[] words = value.split(" ");
        String value_error = "";
        String error_sms = "";
        String word_process = "";
        boolean is_last_word_have_amount = false;
        boolean is_make_tc = false;
        boolean is_error = false;
        double temp_tien = 0.0f;
        for (int i = 0 ; i < words.length ; i++){
            String word = words[i];
            String numbs = word.replaceAll("[^\\d]", "").trim();
            if (word.equals("x")){
                word_process+=word+" ";
                is_last_word_have_amount = true;
            }else if (word.equals("tc=")){
                word_process+=word+" ";
                is_last_word_have_amount = true;
                is_make_tc = true;
            }else if (word.equals("=")){
                if (!error_sms.contains("Nh\u1eadp nh\u1eb1ng. Vui l\u00f2ng ch\u1ec9 r\u00f5.\n - N\u1ebfu m\u1ed7i con(m\u1ed7i s\u1ed1) b\u1eb1ng th\u00ec ghi: \"ms=\" ho\u1eb7c \"mc=\"\n - N\u1ebfu t\u1ea5t c\u1ea3 b\u1eb1ng th\u00ec ghi: \"tc=\" ho\u1eb7c \"tat ca =\"\n")){
                    error_sms += "Nh\u1eadp nh\u1eb1ng. Vui l\u00f2ng ch\u1ec9 r\u00f5.\n - N\u1ebfu m\u1ed7i con(m\u1ed7i s\u1ed1) b\u1eb1ng th\u00ec ghi: \"ms=\" ho\u1eb7c \"mc=\"\n - N\u1ebfu t\u1ea5t c\u1ea3 b\u1eb1ng th\u00ec ghi: \"tc=\" ho\u1eb7c \"tat ca =\"\n";
                }
                is_last_word_have_amount = true;
                is_error = true;
                word_process+=setColorWidthLeftRightSpacesRed(word);
            }else if (matchesBetType(5,word)){
                if (!error_sms.contains("Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 de(\u0110\u1ec1), lo(L\u00f4), xien(Xi\u00ean), bacang(Ba C\u00e0ng)...\n")){
                    error_sms += "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 de(\u0110\u1ec1), lo(L\u00f4), xien(Xi\u00ean), bacang(Ba C\u00e0ng)...\n";
                }
                word_process+=setColorWidthLeftRightSpacesRed(word);
                is_error = true;
            }else if (is_last_word_have_amount){
                if (startsWithDigit(word) && !numbs.isEmpty() && isPlainAmount(word)){
                    temp_tien = Float.parseFloat(numbs);
                    if (word.endsWith("n") || word.endsWith("tr") || word.equals(numbs)){
                        if (word.endsWith("tr")){
                            temp_tien = temp_tien * 1000;
                        }
                        if (word.endsWith("trn")){
                            temp_tien = temp_tien * 100;
                        }
                        if (word.contains(",")){
                            temp_tien = temp_tien/10;
                        }
                        if (word.equals(numbs) && temp_tien > 5000){
                            if (!error_sms.contains("Y\u00eau c\u1ea7u c\u00f3 k\u1ebft th\u00fac b\u1eb1ng ti\u1ec1n (n) v\u1edbi nh\u1eefng s\u1ed1 \u0111\u00e1nh l\u1edbn\n")){
                                error_sms +=  "Y\u00eau c\u1ea7u c\u00f3 k\u1ebft th\u00fac b\u1eb1ng ti\u1ec1n (n) v\u1edbi nh\u1eefng s\u1ed1 \u0111\u00e1nh l\u1edbn\n";
                            }
                            word_process+=setColorWidthLeftRightSpacesRed(word);
                            is_error = true;
                        }else {
                            word_process+=word+" ";
                        }
                    }else {
                        if (!error_sms.contains("Ba c\u00e0ng ph\u1ea3i \u0111\u01b0\u1ee3c k\u1ebft th\u00fac b\u1eb1ng n\n")){
                            error_sms += "Ba c\u00e0ng ph\u1ea3i \u0111\u01b0\u1ee3c k\u1ebft th\u00fac b\u1eb1ng n\n";
                        }
                        word_process+=setColorWidthLeftRightSpacesRed(word);
                        is_error = true;
                    }
                }else {
                    temp_tien = -1.0f;
                    if (!error_sms.contains("Kh\u00f4ng hi\u1ec3u \u0111\u01b0\u1ee3c gi\u00e1 tr\u1ecb ti\u1ec1n\n")){
                        error_sms += "Kh\u00f4ng hi\u1ec3u \u0111\u01b0\u1ee3c gi\u00e1 tr\u1ecb ti\u1ec1n\n";
                    }
                    word_process+=setColorWidthLeftRightSpacesRed(word);
                    is_error = true;
                }
            }else {
                if (word.equals("canggiua")){
                    word_process+=word+" ";
                }else if (!startsWithDigit(word)){
                    String threeWordMustBeNumber = "Kh\u00f4ng hi\u1ec3u \"" + word + "\"\n";
                    if (!error_sms.contains(threeWordMustBeNumber)) {
                        error_sms += threeWordMustBeNumber;
                    }
                    word_process+=setColorWidthLeftRightSpacesRed(word);
                    is_error = true;
                }else {
                    // For example, "34" adds "3" and "4", so total_cap counts digits, not words.
                    if (numbs.length() <= 2) {
                        char[] digits = numbs.toCharArray();
                        for (int i2 = 0; i2 < digits.length; i2++) {
                            lsCangResult.add(String.valueOf(digits[i2]));
                        }
                        word_process+=word+" ";
                    }else {
                        if (!error_sms.contains("Nh\u1eadp nh\u1eb1ng 3 c\u00e0ng v\u00e0 c\u00e0ng n\u00ean sau c\u00e0ng ch\u1ec9 ch\u1ea5p nh\u1eadn 2 \u0111\u01a1n v\u1ecb, thay v\u00ec c\u00e0ng 345 x 50n th\u00ec ph\u1ea3i s\u1eeda l\u1ea1i th\u00e0nh cang 34 x 50n cang 5 x 50n...\n")) {
                            error_sms += "Nh\u1eadp nh\u1eb1ng 3 c\u00e0ng v\u00e0 c\u00e0ng n\u00ean sau c\u00e0ng ch\u1ec9 ch\u1ea5p nh\u1eadn 2 \u0111\u01a1n v\u1ecb, thay v\u00ec c\u00e0ng 345 x 50n th\u00ec ph\u1ea3i s\u1eeda l\u1ea1i th\u00e0nh cang 34 x 50n cang 5 x 50n...\n";
                        }
                        word_process+=setColorWidthLeftRightSpacesRed(word);
                        // Longer numbers are still stored whole, so total_cap and "ketqua" include
                        // them even though is_error is set.
                        lsCangResult.add(numbs);
                        is_error = true;
                    }
                }
            }
        }
        if (temp_tien == 0){
            if (is_last_word_have_amount){
                error_sms = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. Thi\u1ebfu gi\u00e1 tr\u1ecb ti\u1ec1n. \n";
            }else {
                error_sms = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. \n";
            }
            agr.putBoolean("is_error",true);
            agr.putString("value_process", value);
            value_error = setColorWidthLeftRightSpacesRed(value);
            agr.putString("value_error", value_error);
            agr.putString("error_sms", error_sms);
            return;
        }
        if (lsCangResult.size() ==0){
            agr.putBoolean("is_error",true);
            agr.putString("value_process", value);
            value_error = setColorWidthLeftRightSpacesRed(value);
            agr.putString("value_error", value_error);
            error_sms = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 c\u00e1c c\u1eb7p s\u1ed1";
            agr.putString("error_sms", error_sms);
            return;
        }
        JSONArray lo_arr = toJsonArray(lsCangResult);
        int total_cap = lo_arr.length();
        // This uses discount type 3, while the label below uses type 5.
        temp_tien = applyDiscount(is_make_tc? temp_tien/total_cap : temp_tien,settings,3);
        double total = total_cap * temp_tien;
        String total_sai_diem = String.valueOf(total);

        String sb = " [" +
                getTypeLabel(5) + " " + total_cap
                + " c\u1eb7p: " +
                FormatUtils.formatNumberWithSuffix(total, "") +
                " \u0111i\u1ec3m]";

        agr.putString("value_process", sb);
        agr.putInt("total_cap", total_cap);
        agr.putString("total_tien", total_sai_diem);
        agr.putString("ketqua", lo_arr.toString());
        agr.putBoolean("is_error",is_error);
        agr.putString("value_error", word_process);
        agr.putString("error_sms", error_sms);
        agr.putDouble("tien",temp_tien);
    }

    // Checks whether a word names a bet type that does not belong to the given type.
    public static boolean matchesBetType(int betType, String word) {
        switch (betType) {
            case 0:
            case 2:
            case 4:
            case 8:
            case 9:
            case 10:
            case 11:
                // "ang" marks a cang-type word. Words that contain "ang" as part of "kepbang",
                // "hang" or "changhep" are excluded. "ien" marks a xien-type word.
                if (word.contains("ang") && !word.contains("kepbang") && !word.contains("hang") && !word.contains("changhep")) {
                    return true;
                }
                if (word.contains("ien")) {
                    return true;
                }
                break;
            case 1:
            case 6:
            case 7:
                if (word.contains("ang") && !word.contains("kepbang") && !word.contains("hang") && !word.contains("changhep")) {
                    return true;
                }
                break;
            // The cang types reject only xien words. Words containing "ang", such as "bacang" and
            // "canggiua", pass through to the caller's own keyword checks.
            case 3:
            case 5:
                if (word.contains("ien")) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

}
