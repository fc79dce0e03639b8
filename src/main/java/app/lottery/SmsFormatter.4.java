package app.lottery;

import android.content.Context;
import android.util.Log;
import app.model.ValuesRecord;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;

// Turns lottery bet text from SMS into totals and error messages.
public class SmsFormatter {

    /**
     * Parses a rotating xien (xien quay) bet from the record's "value" text and stores the
     * number pairs, all their combinations, the amount per combination and any errors in the record.
     */
    public static void processBoSoXienQuay(ValuesRecord record, ValuesRecord recordConfig, Context context) {
        String str_error = "";
        String str_process = "";
        boolean is_error = false;
        String str_sms = record.getStringOrDefault("value", "");
        ArrayList<String> listcap = new ArrayList<>();
        HashMap<String, Boolean> map = new HashMap<>();

        int TYGIADIEM = SettingsUtils.getTiGiaDiem(context);
        double tienvemin = 0;
        boolean sms_event = false;
        boolean is_all = false;

        // Tokens are split on single spaces only, so each word, pair group or amount must be
        // space-separated.
        String arrStrs[] = str_sms.split(" ");
        for (String value : arrStrs) {

            // Keeps only the digits, so "2,5n" gives "25" and "121" stays "121"; the original
            // token is still used for suffix and comma checks.
            String value_check = value.replaceAll("[\\D]", "").trim();

            // "x" starts the amount section: from here on every token goes to the amount branch
            // below, including further pair numbers.
            if (value.equals("x")) {
                str_process = str_process + value + " ";
                sms_event = true;
                continue;
            }

            // "tc=" also starts the amount section, but the amount is a total to be shared across
            // all combinations rather than paid per combination.
            if (value.equals("tc=")) {
                str_process = str_process + value + " ";
                is_all = true;
                sms_event = true;
                continue;
            }

            if (value.equals("=")) {
                if (!str_error.contains("Nh\u1eadp nh\u1eb1ng. Vui l\u00f2ng ch\u1ec9 r\u00f5.\n - N\u1ebfu m\u1ed7i con(m\u1ed7i s\u1ed1) b\u1eb1ng th\u00ec ghi: \"ms=\" ho\u1eb7c \"mc=\"\n - N\u1ebfu t\u1ea5t c\u1ea3 b\u1eb1ng th\u00ec ghi: \"tc=\" ho\u1eb7c \"tat ca =\"\n")) {
                    str_error = str_error + "Nh\u1eadp nh\u1eb1ng. Vui l\u00f2ng ch\u1ec9 r\u00f5.\n - N\u1ebfu m\u1ed7i con(m\u1ed7i s\u1ed1) b\u1eb1ng th\u00ec ghi: \"ms=\" ho\u1eb7c \"mc=\"\n - N\u1ebfu t\u1ea5t c\u1ea3 b\u1eb1ng th\u00ec ghi: \"tc=\" ho\u1eb7c \"tat ca =\"\n";
                }
                str_process = str_process + highlightRedPadded(value);
                sms_event = true;
                is_error = true;
                continue;
            }

            if (matchesBetType(6, value)) {
                // a lo/de/xien/bacang keyword inside a xien quay bet is ambiguous
                if (!str_error.contains("Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 de(\u0110\u1ec1), lo(L\u00f4), xien(Xi\u00ean), bacang(Ba C\u00e0ng)...\n")) {
                    str_error = str_error + "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. C\u1ea7n ghi r\u00f5 de(\u0110\u1ec1), lo(L\u00f4), xien(Xi\u00ean), bacang(Ba C\u00e0ng)...\n";
                }
                str_process = str_process + highlightRedPadded(value);
                is_error = true;
                continue;
            }


            // Each amount token overwrites tienvemin, so the last one parsed is the one used.
            if (sms_event) {
                Log.d("processBoSoXienQuay", "item: " + value);

                if (!startsWithDigit(value) || value_check.isEmpty() || !isPlainAmount(value)) {
                    if (!str_error.contains("Kh\u00f4ng hi\u1ec3u \u0111\u01b0\u1ee3c gi\u00e1 tr\u1ecb ti\u1ec1n\n")) {
                        str_error = str_error + "Kh\u00f4ng hi\u1ec3u \u0111\u01b0\u1ee3c gi\u00e1 tr\u1ecb ti\u1ec1n\n";
                    }
                    str_process = str_process + highlightRedPadded(value);
                    // -1 keeps tienvemin non-zero, so the missing-amount check after the loop does
                    // not replace this message.
                    tienvemin = -1;
                } else {
                    tienvemin = Float.parseFloat(value_check);

                    // "tr" is scaled by 1000 and converted with the rate; with a rate of 25, "2tr"
                    // gives 2 * 1000 / 25 = 80.
                    if (value.endsWith("tr")) {
                        tienvemin = tienvemin * 1000 / TYGIADIEM;
                    }

                    // "trn" does not end with "tr", so it is only multiplied by 100 here and then
                    // divided by the rate below, because it ends with "n": with a rate of 25,
                    // "2trn" gives 200 / 25 = 8.
                    if (value.endsWith("trn")) {
                        tienvemin = tienvemin * 100;
                    }


                    if (value.endsWith("n") || value.endsWith("tr")
                        || value.endsWith("d")) {
                        if (value.endsWith("n")) {
                            tienvemin = tienvemin / TYGIADIEM;
                        }

                        // A "d" amount with "tc=" is rejected; "n" and "tr" amounts are accepted
                        // with it.
                        if (value.endsWith("d") && is_all) {
                            if (!str_error.contains("T\u1ea5t c\u1ea3 b\u1eb1ng ph\u1ea3i \u0111i c\u00f9ng gi\u00e1 tr\u1ecb ti\u1ec1n\n")) {
                                str_error = str_error + "T\u1ea5t c\u1ea3 b\u1eb1ng ph\u1ea3i \u0111i c\u00f9ng gi\u00e1 tr\u1ecb ti\u1ec1n\n";
                            }

                            str_process = str_process + highlightRedPadded(value);
                            is_error = true;
                            continue;
                        }

                        // The comma is stripped from value_check, so one decimal digit is restored
                        // by dividing by 10: "2,5n" becomes 25 / 10 = 2.5 before any unit
                        // conversion.
                        if (value.contains(",")) {
                            tienvemin = tienvemin / 10;
                        }
                        str_process = str_process + value + " ";
                        continue;
                    } else {
                        if (!str_error.contains("Xi\u00ean ph\u1ea3i k\u1ebft th\u00fac b\u1eb1ng n ho\u1eb7c d\n")) {
                            str_error = str_error + "Xi\u00ean ph\u1ea3i k\u1ebft th\u00fac b\u1eb1ng n ho\u1eb7c d\n";
                        }

                        str_process = str_process + highlightRedPadded(value);

                    }

                }
            } else if (value.equals("xienquay")) {
                str_process = str_process + value + " ";
                continue;

            } else
            if (!startsWithDigit(value)) {
                str_process = str_process + highlightRedPadded(value);

                String NOT_UNDERSTAND = "Kh\u00f4ng hi\u1ec3u \"" + value + "\"\n";
                if (!str_error.contains(NOT_UNDERSTAND)) {
                    str_error = str_error + NOT_UNDERSTAND;
                }
            } else { // value starts with a digit: a pair, 3 digits like 121 or 4 digits like 2345

                // Only 2, 3 or 4 digits are valid pair groups.
                if (value_check.length() == 1 || value_check.length() > 4) {
                    if (!str_error.contains("Xi\u00ean ph\u1ea3i l\u00e0 c\u00e1c c\u1eb7p s\u1ed1: 01 02 03...232 s\u1ebd hi\u1ec3u l\u00e0 23 v\u00e0 32. 2345 s\u1ebd hi\u1ec3u l\u00e0 23 v\u00e0 45.\n")) {
                        str_error = str_error + "Xi\u00ean ph\u1ea3i l\u00e0 c\u00e1c c\u1eb7p s\u1ed1: 01 02 03...232 s\u1ebd hi\u1ec3u l\u00e0 23 v\u00e0 32. 2345 s\u1ebd hi\u1ec3u l\u00e0 23 v\u00e0 45.\n";
                    }

                    str_process = str_process + highlightRedPadded(value);
                    is_error = true;
                    continue;

                } else if (value_check.length() == 2) {
                    listcap.add(value_check);

                    if (map.containsKey(value_check)) {
                        if (!str_error.contains("C\u00e1c c\u1eb7p s\u1ed1 c\u1ee7a xi\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng nhau.\n")) {
                            str_error = str_error + "C\u00e1c c\u1eb7p s\u1ed1 c\u1ee7a xi\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng nhau.\n";
                        }

                        str_process = str_process + highlightRedPadded(value);
                        is_error = true;
                        continue;
                    }

                    map.put(value_check, true);
                }

                if (value_check.length() == 3) {
                    // A 3-digit group must have the form aba with a different from b, for example
                    // "121" -> 12 and 21; "123" and "111" are rejected.
                    if (!(value_check.substring(0, 1)).equals(value_check.substring(2, 3))
                            || (value_check.substring(0, 1)).equals(value_check.substring(1, 2))) {
                        if (!str_error.contains("Kh\u00f4ng x\u00e1c \u0111\u1ecbnh \u0111\u01b0\u1ee3c c\u00e1c c\u1eb7p li\u1ec1n nhau.\n - C\u00e1c c\u1eb7p 3 s\u1ed1 li\u1ec1n nhau ph\u1ea3i c\u00f3 \u0111\u1ecbnh d\u1ea1ng 121 343\n")) {
                            str_error = str_error + "Kh\u00f4ng x\u00e1c \u0111\u1ecbnh \u0111\u01b0\u1ee3c c\u00e1c c\u1eb7p li\u1ec1n nhau.\n - C\u00e1c c\u1eb7p 3 s\u1ed1 li\u1ec1n nhau ph\u1ea3i c\u00f3 \u0111\u1ecbnh d\u1ea1ng 121 343\n";
                        }
                        str_process = str_process + highlightRedPadded(value);
                        is_error = true;
                        continue;

                    } else {
                        // The two pairs overlap on the middle digit.
                        String cap_so_1 = value_check.substring(0, 2);
                        String cap_so_2 = value_check.substring(1, 3);
                        listcap.add(cap_so_1);
                        listcap.add(cap_so_2);

                        if (map.containsKey(cap_so_1) || map.containsKey(cap_so_2)
                                || cap_so_1.equals(cap_so_2)) {
                            if (!str_error.contains("C\u00e1c c\u1eb7p s\u1ed1 c\u1ee7a xi\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng nhau.\n")) {
                                str_error = str_error + "C\u00e1c c\u1eb7p s\u1ed1 c\u1ee7a xi\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng nhau.\n";
                            }

                            str_process = str_process + highlightRedPadded(value);
                            is_error = true;
                            continue;
                        }

                        map.put(cap_so_1, true);
                        map.put(cap_so_2, true);
                    }
                }

                if (value_check.length() == 4) {
                    // Four digits are split into two separate pairs: "2345" -> 23 and 45.
                    String cap_so_1 = value_check.substring(0, 2);
                    String cap_so_2 = value_check.substring(2, 4);
                    listcap.add(cap_so_1);
                    listcap.add(cap_so_2);

                    if (map.containsKey(cap_so_1) || map.containsKey(cap_so_2)
                    || cap_so_1.equals(cap_so_2)) {
                        if (!str_error.contains("C\u00e1c c\u1eb7p s\u1ed1 c\u1ee7a xi\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng nhau.\n")) {
                            str_error = str_error + "C\u00e1c c\u1eb7p s\u1ed1 c\u1ee7a xi\u00ean kh\u00f4ng \u0111\u01b0\u1ee3c tr\u00f9ng nhau.\n";
                        }
                        str_process = str_process + highlightRedPadded(value);
                        is_error = true;
                        continue;
                    }

                    map.put(cap_so_1, true);
                    map.put(cap_so_2, true);
                }

                str_process = str_process + value + " ";
                continue;

            }

            is_error = true;
        }


        // No amount at all rejects the whole message: earlier errors are replaced and the full
        // text is highlighted.
        if (tienvemin == 0) {
            if (sms_event) {
                str_error = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. Thi\u1ebfu gi\u00e1 tr\u1ecb ti\u1ec1n. \n";
            } else {
                str_error = "Kh\u00f4ng \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng. \n";
            }

            record.putBoolean("is_error", true);
            record.putString("value_process", str_sms);

            record.putString("value_error", highlightRedPadded(str_sms));
            record.putString("error_sms", str_error);
            return;
        }


        int npairs = listcap.size();
        // The 3 to 8 pair limit is only enforced when no earlier token error was found. Otherwise
        // the totals are still computed and is_error stays true.
        if ((npairs < 3 || npairs > 8) && !is_error) {

            record.putBoolean("is_error", true);

            str_error = "M\u1ed7i b\u1ed9 xi\u00ean quay ch\u1ec9 h\u1ee3p l\u1ec7 v\u1edbi 3, 4, 5, 6, 7 ho\u1eb7c 8 c\u1eb7p s\u1ed1 kh\u00e1c nhau. s\u1eed d\u1ee5ng d\u1ea5u ngo\u1eb7c ho\u1eb7c d\u1ea5u . \u0111\u1ec3 ph\u00e2n bi\u1ec7t c\u00e1c b\u1ed9 xi\u00ean quay kh\u00e1c nhau";

            record.putString("value_process", str_sms);

            record.putString("value_error", highlightRedPadded(str_sms));
            record.putString("error_sms", str_error);
            return;

        }


        // every combination of 2, 3 and 4 pairs
        JSONArray ketquas = new JSONArray();

        // Combinations follow the input order of listcap. For n pairs there are C(n,2) + C(n,3) +
        // C(n,4) combinations: 3 pairs give 3 + 1 = 4, 4 pairs give 6 + 4 + 1 = 11, and 8 pairs
        // give 28 + 56 + 70 = 154.
        for (int i = 0; i < listcap.size(); i++) {
            for (int j = i + 1; j < listcap.size(); j++) {
                Log.d("XienPairs", listcap.get(i) + "-" + listcap.get(j));
                JSONArray caps = new JSONArray();
                caps.put(listcap.get(i));
                caps.put(listcap.get(j));
                ketquas.put(caps);

                for (int z = j + 1; z < listcap.size(); z++) {
                    JSONArray capss = new JSONArray();
                    capss.put(listcap.get(i));
                    capss.put(listcap.get(j));
                    capss.put(listcap.get(z));
                    ketquas.put(capss);

                    for (int y = z + 1; y < listcap.size(); y++) {
                        JSONArray capsss = new JSONArray();
                        capsss.put(listcap.get(i));
                        capsss.put(listcap.get(j));
                        capsss.put(listcap.get(z));
                        capsss.put(listcap.get(y));
                        ketquas.put(capsss);
                    }

                }

            }
        }

        Log.d("processBoSoXienQuay", "ketquas: " + ketquas.toString());


        int total_cap = ketquas.length();
        // With "tc=" the amount is split evenly over the combinations: 44 points over 11
        // combinations gives 4 each. Without "tc=" it is already the amount per combination. The
        // result is multiplied by the rate before applyDiscount.
        double value_x = applyDiscount((is_all ? (double) tienvemin / (double) total_cap : tienvemin) * TYGIADIEM, recordConfig, 1);


        // The total is the discounted per-combination value times the number of combinations.
        double total_tien = ((double) value_x * (double) total_cap);

        String total_tien_sms = String.valueOf(total_tien);

        String str_value = " [" + getTypeLabel(6) + " " + total_cap + " c\u1eb7p: " + SettingsUtils.formatNumberWithSuffix(total_tien, "") + " \u0111i\u1ec3m]";

        record.putString("value_process", str_value);
        record.putInt("total_cap", total_cap);
        record.putString("total_tien", total_tien_sms);
        record.putString("ketqua", ketquas.toString());

        record.putBoolean("is_error", is_error);
        record.putString("value_error", str_process);
        record.putString("error_sms", str_error);
        // "tien" holds the per-combination value; "total_tien" holds the sum over all
        // combinations.
        record.putDouble("tien", value_x);
    }

}
