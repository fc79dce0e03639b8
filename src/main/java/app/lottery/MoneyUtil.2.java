package app.lottery;

import android.util.Log;

import java.util.ArrayList;

import app.model.ValuesRecord;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyUtil {
    /**
     * Applies only when both "tu" and "den" appear. It joins each keyword to the two-digit number
     * that follows it. Example: "tu 05 den 09" becomes " tu05 den09".
     */
    public static String normaliseTuDen(String text) {
        if(text.contains("tu") && text.contains("den")) {
            for(int i = 0; i < 10; i++) {
                for(int j = 0; j < 10; j++) {
                    text = text.replace("tu "+i+j, " tu"+i+j);
                    text = text.replace("den "+i+j, "den"+i+j);
                    text = text.replace((i+j)+" den", (i + j) + "den");
                }
            }
        }
        return text;
    }

    public static ArrayList<String> formatXien(String sms) {
        Log.d("formatXien", "sms: " + sms);

        sms = normalizeThousands(sms);
        Log.d("formatXien", "replateGiaTriTien: " + sms);

        ArrayList<String> list = new ArrayList<>();

        // Inputs that already start with a xien keyword are passed through with only punctuation
        // stripped.
        if (!sms.startsWith("xien2") &&
                !sms.startsWith("xien3") &&
                !sms.startsWith("xien4") &&
                !sms.startsWith("xienquay")) {
            String xienText = removeXienKeywords(sms);

            Log.d("formatXien", "replateXien: " + xienText);
            final String originalSms = normalizeDecimalCommas(xienText);
            Log.d("formatXien", "replateGiaTriTienXien: " + originalSms);

            String tien = extractAmountToken(originalSms);
            Log.d("formatXien", "tien: " + tien);
            if (tien.isEmpty()) {
                // Without an amount, the input is returned as one element, after thousands
                // normalisation.
                list.add(sms);
                return list;
            }

            // String.replace removes every occurrence of the amount text, not only its last
            // position.
            String numbers = originalSms.replace(tien, "");
            int xien = countXienPairs(numbers);
            Log.d("formatXien", "xien: " + xien);

            if (xien == 2 || xien == 3) {
                list.add("xien" + xien + " " + stripPunctuation(numbers) + " " + tien);
                return list;
            }

            // Try to find xien format if missing
            if (startsWithDigit(originalSms.trim()) || originalSms.trim().startsWith("(") || originalSms.trim().startsWith(".")) {

                numbers = originalSms
                        .replace("phay", ",")
                        .replace(tien, "")
                        .replace(" . ", ".")
                ;

                xien = countXienPairs(numbers);
                // A count of 4 is accepted here only when the remaining text is a single
                // space-free token.
                if (xien == 2 || xien == 3 || (numbers.split(" ").length == 1 && xien == 4 )) {
                    Log.d("formatXien", "checkXien: " + xien);
                    list.add("xien" + xien + " " + stripPunctuation(numbers) + " " + tien);
                    return list;
                }

                Log.d("formatXien", "sms: " + originalSms);

                String[] chars = originalSms.trim().split(" ");
                Boolean collectXien = false;
                Boolean forceCreateXien = false;

                Log.d("formatXien", "chars: " + chars.length);

                String xienStr = "";
                for (int i = 0; i < chars.length; i++) {
                    String item = String.valueOf(chars[i]);
                    // Scanning stops at tc=, x or =. The amount was already taken from the whole
                    // text, so the tokens that follow only affect grouping.
                    if(
                            item.equals("tc=") ||
                                    item.equals("x") ||
                                    item.equals("=")
                    ) {
                        break;
                    }

                    // An opening "(" starts a group. A second "(" while a group is open closes the
                    // open group instead of nesting. A single token like "(12.34)" opens and
                    // closes on the same step.
                    if (item.startsWith("(")) {
                        if(!collectXien) {
                            collectXien = true;
                            forceCreateXien = false;
                        } else {
                            collectXien = false;
                            forceCreateXien = true;
                        }
                    }

                    // A token ending in ")" inside a group, or a lone "." outside one, closes the
                    // group. The token is appended before the flush, so it belongs to the group it
                    // closes. Example: "(12 34 56)" closes on "56)".
                    if((collectXien && item.endsWith(")")) || (!collectXien && item.equals("."))) {
                        forceCreateXien = true;
                        collectXien = false;
                        Log.d("getXien", "value: " + xienStr);
                    }
                    Log.d("formatXien", "item: " + item + " " + forceCreateXien);
                    xienStr += item + " ";
                    // A group is emitted only once its stripped text is non-empty. Otherwise
                    // forceCreateXien stays set, and the next token triggers the flush.
                    if(forceCreateXien && !stripPunctuation(xienStr).isEmpty()) {
                        int x = countXienPairs(xienStr);
                        Log.d("formatXien", "xien: " + x);
                        if(x == 2 || x == 3 || x == 4) {
                            list.add("xien" + x + " " + stripPunctuation(xienStr) + " " + tien);
                            xienStr = "";
                            collectXien = false;
                            forceCreateXien = false;
                        } else {
                            // An invalid group discards every group found so far
                            ArrayList<String> fallback = new ArrayList<>();
                            fallback.add(sms);
                            return fallback;
                        }
                    }
                }
                // Text after the last closing marker forms a final group and must also have 2 to 4
                // pairs. The list is empty when no group had any content.
                if(!stripPunctuation(xienStr).isEmpty()) {
                    int x = countXienPairs(xienStr);
                    if(x == 2 || x == 3 || x == 4) {
                        list.add("xien" + x + " " + stripPunctuation(xienStr) + " " + tien);
                    } else {
                        ArrayList<String> fallback = new ArrayList<>();
                        fallback.add(sms);
                        return fallback;
                    }
                }
                return list;
            }
            else {
                // Text that starts with none of a digit, "(" or "." falls through and is returned
                // unchanged as one element.
                Log.d("formatXien", "startWitchIsNumber");
            }
        }
        else {
            sms = stripPunctuation(sms);
        }
        list.add(sms);
        return list;
    }

    public static ArrayList<String> formatXienGhep(String sms) {
        Log.d("formatXienGhep", "sms: " + sms);

        sms = normalizeThousands(sms);

        String prefix = "";

        // The three prefixes cannot overlap. When none matches, the prefix is empty and each group
        // is emitted without a keyword.
        if (sms.startsWith("xienghep2")) {
            prefix = "xienghep2 ";
        }

        if (sms.startsWith("xienghep3")) {
            prefix = "xienghep3 ";
        }

        if (sms.startsWith("xienghep4")) {
            prefix = "xienghep4 ";
        }

        Log.d("formatXienGhep", "replateGiaTriTien: " + sms);

        ArrayList<String> list = new ArrayList<>();
        String xienText = removeXienGhepKeywords(sms);

        Log.d("formatXienGhep", "replateXien: " + xienText);
        xienText = normalizeDecimalCommas(xienText);
        Log.d("formatXienGhep", "replateGiaTriTienXien: " + xienText);

        String tien = extractAmountToken(xienText);
        Log.d("formatXienGhep", "tien: " + tien);
        if (tien.isEmpty()) {
            list.add(sms);
            return list;
        }

        if (startsWithDigit(xienText.trim()) || xienText.trim().startsWith("(") || xienText.trim().startsWith(".")) {
            Log.d("formatXienGhep", "sms: " + xienText);

            String[] chars = xienText.trim().split(" ");
            Boolean collectXien = false;
            Boolean forceCreateXien = false;

            Log.d("formatXienGhep", "chars: " + chars.length);

            String xienStr = "";
            for (int i = 0; i < chars.length; i++) {
                String item = String.valueOf(chars[i]);
                if(
                        item.equals("tc=") ||
                        item.equals("x") ||
                        item.equals("=")
                ) {
                    break;
                }

                if (item.startsWith("(")) {
                    if(!collectXien) {
                        collectXien = true;
                        forceCreateXien = true;
                    } else {
                        collectXien = false;
                        forceCreateXien = true;
                    }
                }

                if((collectXien && item.endsWith(")")) || (!collectXien && item.equals("."))) {
                    forceCreateXien = true;
                    collectXien = false;
                    Log.d("formatXienGhep", "value: " + xienStr);
                }
                Log.d("formatXienGhep", "item: " + item + " " + forceCreateXien);
                xienStr += item + " ";
                // Unlike formatXien, groups are not checked for a pair count here, and one group
                // never discards the others.
                if(forceCreateXien && !stripPunctuation(xienStr).isEmpty()) {
                    list.add(prefix + stripPunctuation(xienStr) + " " + tien);
                    xienStr = "";
                    collectXien = false;
                    forceCreateXien = false;
                }
            }
            if(!stripPunctuation(xienStr).isEmpty()) {
                list.add(prefix + stripPunctuation(xienStr) + " " + tien);
            }
        }
        else {
            Log.d("formatXienGhep", "startWitchIsNumber");
            list.add(sms);
            return list;
        }
        return list;
    }

    public static ArrayList<String> formatXienQuay(String sms) {
        Log.d("formatXienQuay", "sms: " + sms);

        sms = normalizeThousands(sms);

        String prefix = "xienquay";

        String xienText = removeXienKeywords(sms);
        Log.d("formatXienQuay", "replateGiaTriTien: " + xienText);

        ArrayList<String> list = new ArrayList<>();
        xienText = normalizeDecimalCommas(xienText);
        Log.d("formatXienQuay", "replateGiaTriTienXien: " + xienText);

        String tien = extractAmountToken(xienText);
        Log.d("formatXienQuay", "tien: " + tien);
        if (tien.isEmpty()) {
            list.add(sms);
            return list;
        }

        String numbers = xienText.replace(tien, "");
        int xien = countXienPairs(numbers);
        Log.d("formatXienQuay", "xien: " + xien);

        // The quick path accepts only 3 or 4 pairs; 2 goes on to grouping.
        if (xien == 3 || xien == 4) {
            list.add("xienquay " + stripPunctuation(numbers) + " " + tien);
            return list;
        }

        if (startsWithDigit(xienText.trim()) || xienText.trim().startsWith("(") || xienText.trim().startsWith(".")) {

            Log.d("formatXienQuay", "sms: " + xienText);

            String[] chars = xienText.trim().split(" ");
            Boolean collectXien = false;
            Boolean forceCreateXien = false;

            Log.d("formatXienQuay", "chars: " + chars.length);

            String xienStr = "";
            for (int i = 0; i < chars.length; i++) {
                String item = String.valueOf(chars[i]);
                if(
                        item.equals("tc=") ||
                                item.equals("x") ||
                                item.equals("=")
                ) {
                    break;
                }

                if (item.startsWith("(")) {
                    if(!collectXien) {
                        collectXien = true;
                        forceCreateXien = false;
                    } else {
                        collectXien = false;
                        forceCreateXien = true;
                    }
                }

                if((collectXien && item.endsWith(")")) || (!collectXien && item.equals("."))) {
                    forceCreateXien = true;
                    collectXien = false;
                    Log.d("formatXienQuay", "value: " + xienStr);
                }
                Log.d("formatXienQuay", "item: " + item + " " + forceCreateXien);
                xienStr += item + " ";
                // Every non-empty group is emitted whatever its pair count; the count is only
                // logged.
                if(forceCreateXien && !stripPunctuation(xienStr).isEmpty()) {
                    Log.d("formatXienQuay", "xien: " + countXienPairs(xienStr));
                    list.add(prefix + " " + stripPunctuation(xienStr) + " " + tien);
                    xienStr = "";
                    collectXien = false;
                    forceCreateXien = false;
                }
            }
            if(!stripPunctuation(xienStr).isEmpty()) {
                list.add(prefix + " " + stripPunctuation(xienStr) + " " + tien);
            }
        }
        else {
            Log.d("formatXienQuay", "startWitchIsNumber");
            list.add(sms);
            return list;
        }
        return list;
    }

    /**
     * Returns "00" to "99" in ascending order, 100 entries.
     */
    public static ArrayList<String> allTwoDigitNumbers() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++){
            for(int j = 0; j < 10; j++){
                list.add("" + i + j);
            }
        }
        return list;
    }

    /**
     * Splits on single spaces. Repeated spaces yield empty entries, and an empty input yields one
     * empty string.
     */
    public static ArrayList<String> splitNumbers(String boso) {
        Log.d("genBoSo", "boso: " + boso);
        ArrayList<String> list = new ArrayList<>();
        String[] elements = boso.split(" ");
        for (int i = 0; i < elements.length; i++){
            String num = elements[i];
            list.add(num);
        }
        Log.d("genBoSo", "size: " + list.size());
        return list;
    }

    public static ArrayList<String> expandNumberGroups(String boso) {
        Log.d("genBoSo", "boso: " + boso);
        // Each row holds the numbers whose two digits, taken mod 5, form the same unordered pair.
        // The fifteen rows hold each of 00 to 99 exactly once: ten rows of 8 and five of 4.
        String[] listBoLo = {
                "01 10 06 60 51 15 56 65",
                "02 20 07 70 52 25 57 75",
                "03 30 08 80 53 35 58 85",
                "04 40 09 90 54 45 59 95",
                "12 21 17 71 62 26 67 76",
                "13 31 18 81 63 36 68 86",
                "14 41 19 91 64 46 69 96",
                "23 32 28 82 73 37 78 87",
                "24 42 29 92 74 47 79 97",
                "34 43 39 93 84 48 89 98",
                "00 55 05 50",
                "11 66 16 61",
                "22 77 27 72",
                "33 88 38 83",
                "44 99 49 94"
        };
        ArrayList<String> list = new ArrayList<>();
        // Input made only of dots splits into no elements. The guard falls back to the whole
        // input, whose digits-only form is empty, so nothing is added.
        String[] boSoArr = boso.split("\\.");
        if(boSoArr.length == 0) {
            boSoArr = new String[] {boso};
        }
        for (int i = 0; i < boSoArr.length; i++) {
            String so = boSoArr[i].replaceAll("[\\D]", "").trim();
            for (int j = 0; j < listBoLo.length; j++) {
                String boLo = listBoLo[j];
                // This is a substring test on the row text. A two-digit code matches only its own
                // entry, and the first matching row wins. Codes that hit the same row add it
                // again, so "12.21" yields that row twice.
                if(boLo.contains(so) && !so.isEmpty()) {
                    Log.d("genBoSo", "so: " + so);
                    list.addAll(splitNumbers(boLo));
                    break;
                }
            }
        }
        Log.d("genBoSo", "size: " + list.size());
        return list;
    }

    /**
     * Keeps (100 - coPhan) percent of tien. Example: tien 1000 with coPhan 20 gives 1000 * 80 /
     * 100.0 = 800. The share is not range-checked, so a share of 100 gives 0.
     */
    public static double applyDiscount(double tien, ValuesRecord config, int type) {
        if (config == null) {
            return tien;
        }
        // With no config, or a status that is missing or "KHONG", the amount is returned as is.
        if (config.getStringOrDefault("coPhanStatus", "KHONG").equals("KHONG")) {
            return tien;
        }

        int coPhan = 0;
        if (type == 2 || type == 9) {
            coPhan = config.getIntegerOrDefault("coPhanDe", 0);
        }
        // Types 5, 6, 7 and any unlisted type keep coPhan at 0, so they are never reduced.
        if (type == 0 || type == 10 || type == 11 || type == 8 || type == 4) {
            coPhan = config.getIntegerOrDefault("coPhanLo", 0);
        }
        if (type == 1) {
            coPhan = config.getIntegerOrDefault("coPhanXien", 0);
        }
        if (type == 3) {
            coPhan = config.getIntegerOrDefault("coPhanBaCang", 0);
        }

        if (coPhan != 0 && tien != 0) {
            return tien * (100 - coPhan) / 100.0;
        }
        return tien;
    }

    public static String buildSummaryJson(ArrayList<ValuesRecord> data) {
        JSONArray deArray = new JSONArray();
        JSONArray loArray = new JSONArray();
        JSONArray loVariantArray = new JSONArray();
        JSONArray duoiArray = new JSONArray();
        JSONArray xiArray = new JSONArray();
        JSONArray baCangArray = new JSONArray();
        JSONArray bonCangArray = new JSONArray();
        JSONArray dauArray = new JSONArray();
        JSONArray daoArray = new JSONArray();
        JSONArray bdArray = new JSONArray();
        JSONArray dataProcessed = new JSONArray();

        int totalDeCap = 0;
        int totalLoCap = 0;
        int totalXiCap = 0;
        int totalLoVariantCap = 0;
        int totalBaCangCap = 0;
        int totalBonCangCap = 0;
        int totalDauCap = 0;
        int totalDuoiCap = 0;
        int totalDaoCap = 0;
        int totalBdCap = 0;

        double totalDeTien = 0;
        double totalLoTien = 0;
        double totalXiTien = 0;
        double totalLoVariantTien = 0;
        double totalBaCangTien = 0;
        double totalBonCangTien = 0;
        double totalDauTien = 0;
        double totalDuoiTien = 0;
        double totalDaoTien = 0;
        double totalBdTien = 0;

        try {
            for (int i = 0; i < data.size(); i++) {
                ValuesRecord item = data.get(i);
                Log.d("dataProcessed", "item: " + item.toJson());

                if (item.getBooleanOrDefault("is_error", false) == true) {
                    // A single record flagged is_error discards the whole batch: the result is an
                    // empty JSON array string, not the other records' summary.
                    return new JSONArray().toString();
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("tien", item.getDoubleOrDefault("tien", 0L));
                // For every type except 1, ketqua stays the raw string stored on the record; it is
                // not parsed into an array.
                jsonObject.put("ketqua", item.getStringOrDefault("ketqua", new JSONArray().toString()));

                int type = item.getIntegerOrDefault("type", -1);
                // Kiểm tra loại đặt và thêm vào JSONArray tương ứng
                switch (type) {
                    case 0: // lô
                        totalLoCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalLoTien+=item.getDoubleOrDefault("total_tien", 0L);
                        loArray.put(jsonObject);
                        break;
                    case 1: // xi
                        totalXiCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalXiTien+=item.getDoubleOrDefault("total_tien", 0L);

                        int xiCount = item.getIntegerOrDefault("xien", 0);

                        String result1 = item.getStringOrDefault("ketqua", "");
                        // If ketqua is missing, the default "" is not valid JSON, so this throws
                        // and the catch below returns an empty array for the whole batch.
                        JSONArray xienArr = new JSONArray(result1);
                        JSONArray chonXienArr = new JSONArray();
                        JSONArray chonXienArrTmp = new JSONArray();
                        int count = 0;
                        // Group the flat result list into combinations of xiCount numbers
                        for (int x = 0; x < xienArr.length(); x++) {
                            chonXienArr.put(xienArr.get(x));
                            count++;
                            if(count == xiCount) {
                                chonXienArrTmp.put(sortNumericArray(chonXienArr));
                                chonXienArr = new JSONArray();
                                count = 0;
                            }
                        }

                        jsonObject.put("ketqua", chonXienArrTmp);
                        jsonObject.put("xien", xiCount);

                        xiArray.put(jsonObject);
                        break;
                    case 2: // đề
                        totalDeCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalDeTien+=item.getDoubleOrDefault("total_tien", 0L);
                        deArray.put(jsonObject);
                        break;
                    case 3: // 3 càng
                        totalBaCangCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalBaCangTien+=item.getDoubleOrDefault("total_tien", 0L);
                        baCangArray.put(jsonObject);
                        break;
                    case 4:
                        totalBonCangCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalBonCangTien+=item.getDoubleOrDefault("total_tien", 0L);
                        bonCangArray.put(jsonObject);
                        break;
                    case 5:
                        totalDauCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalDauTien+=item.getDoubleOrDefault("total_tien", 0L);
                        dauArray.put(jsonObject);
                        break;
                    case 6:
                    case 7:
                        totalXiCap += item.getIntegerOrDefault("total_cap", 0);
                        totalXiTien+=item.getDoubleOrDefault("total_tien", 0L);

                        String strConfigXGXQ = item.getStringOrDefault("ketqua", "");
                        JSONArray arrayXGXQ = new JSONArray(strConfigXGXQ);

                         // Types 6 and 7 do not use jsonObject. Each inner array becomes its own
                         // xien entry whose xien is that array's length. Example: [[3,1],[5,4,2]]
                         // gives two entries, with xien 2 and 3. Each ketqua is wrapped in one
                         // more array to match the list-of-combinations shape of type 1.
                         for(int arr = 0; arr < arrayXGXQ.length(); arr++) {
                             JSONObject tempJsonOjTmp = new JSONObject();
                             JSONArray tempXGXQArr = sortNumericArray(arrayXGXQ.getJSONArray(arr));
                             JSONArray temp = new JSONArray();
                             temp.put(tempXGXQArr);
                             tempJsonOjTmp.put("ketqua", temp);
                             tempJsonOjTmp.put("xien", tempXGXQArr.length());
                             tempJsonOjTmp.put("tien", item.getDoubleOrDefault("tien", 0L));
                             xiArray.put(tempJsonOjTmp);
                         }
                        break;
                    case 8:
                        totalDaoCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalDaoTien+=item.getDoubleOrDefault("total_tien", 0L);
                        daoArray.put(jsonObject);
                        break;
                    case 9:
                        totalBdCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalBdTien+=item.getDoubleOrDefault("total_tien", 0L);
                        bdArray.put(jsonObject);
                        break;
                    case 10:
                        totalDuoiCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalDuoiTien+=item.getDoubleOrDefault("total_tien", 0L);
                        duoiArray.put(jsonObject);
                        break;
                    case 11:
                        totalLoVariantCap+=item.getIntegerOrDefault("total_cap", 0);
                        totalLoVariantTien+=item.getDoubleOrDefault("total_tien", 0L);
                        loVariantArray.put(jsonObject);
                        break;
                }
            }

            JSONObject deObject = new JSONObject();
            JSONObject loObject = new JSONObject();
            JSONObject loVariantObject = new JSONObject();
            JSONObject duoiObject = new JSONObject();
            JSONObject xienObject = new JSONObject();
            JSONObject baCangObject = new JSONObject();
            JSONObject bonCangObject = new JSONObject();
            JSONObject dauObject = new JSONObject();
            JSONObject bdObject = new JSONObject();
            JSONObject daoObject = new JSONObject();

            deObject.put("type", 2);
            deObject.put("tongCap", totalDeCap);
            deObject.put("tongTien", totalDeTien);
            deObject.put("ketQua", deArray);

            loObject.put("type", 0);
            loObject.put("tongCap", totalLoCap);
            loObject.put("tongTien", totalLoTien);
            loObject.put("ketQua", loArray);

            loVariantObject.put("type", 11);
            loVariantObject.put("tongCap", totalLoVariantCap);
            loVariantObject.put("tongTien", totalLoVariantTien);
            loVariantObject.put("ketQua", loVariantArray);

            duoiObject.put("type", 10);
            duoiObject.put("tongCap", totalDuoiCap);
            duoiObject.put("tongTien", totalDuoiTien);
            duoiObject.put("ketQua", duoiArray);

            xienObject.put("type", 1);
            xienObject.put("tongCap", totalXiCap);
            xienObject.put("tongTien", totalXiTien);
            xienObject.put("ketQua", xiArray);

            baCangObject.put("type", 3);
            baCangObject.put("tongCap", totalBaCangCap);
            baCangObject.put("tongTien", totalBaCangTien);
            baCangObject.put("ketQua", baCangArray);

            bonCangObject.put("type", 4);
            bonCangObject.put("tongCap", totalBonCangCap);
            bonCangObject.put("tongTien", totalBonCangTien);
            bonCangObject.put("ketQua", bonCangArray);

            dauObject.put("type", 5);
            dauObject.put("tongCap", totalDauCap);
            dauObject.put("tongTien", totalDauTien);
            dauObject.put("ketQua", dauArray);

            bdObject.put("type", 9);
            bdObject.put("tongCap", totalBdCap);
            bdObject.put("tongTien", totalBdTien);
            bdObject.put("ketQua", bdArray);

            daoObject.put("type", 8);
            daoObject.put("tongCap", totalDaoCap);
            daoObject.put("tongTien", totalDaoTien);
            daoObject.put("ketQua", daoArray);

            // Kiểm tra và thêm jsonObject vào dataProcessed nếu cần
            if (totalDeCap > 0) dataProcessed.put(deObject);
            if (totalLoCap > 0) dataProcessed.put(loObject);
            if (totalLoVariantCap > 0) dataProcessed.put(loVariantObject);
            if (totalDuoiCap > 0) dataProcessed.put(duoiObject);
            if (totalXiCap > 0) dataProcessed.put(xienObject);
            if (totalBaCangCap > 0) dataProcessed.put(baCangObject);
            if (totalBonCangCap > 0) dataProcessed.put(bonCangObject);
            if (totalDauCap > 0) dataProcessed.put(dauObject);
            if (totalBdCap > 0) dataProcessed.put(bdObject);
            if (totalDaoCap > 0) dataProcessed.put(daoObject);

            Log.d("dataProcessed", "dataProcessed: " + dataProcessed.toString());
        } catch (JSONException e) {
            Log.d("dataProcessed", "JSONException: " + e.getMessage());
            // Any JSON error, including a non-array element inside a type 6 or 7 result, also
            // yields an empty array for the whole batch.
            dataProcessed = new JSONArray();
        }

        return dataProcessed.toString();
    }
}
