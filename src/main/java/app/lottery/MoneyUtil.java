package app.lottery;

import android.content.Context;
import android.util.Log;
import app.keys.RecordKeys;
import app.model.ValuesRecord;
import app.sms.DbSupport;
import java.util.ArrayList;

/**
 * Rewrites raw bet SMS text into space-separated tokens and expands number shorthands. Most
 * methods are chains of literal replacements, and their order matters: a later pattern often only
 * matches text that an earlier one produced.
 */
public class MoneyUtil {


    /**
     * Treats every digit in str as a last digit of a sum and returns each two-digit pair "ik"
     * whose digits add up to a number ending in it. Each digit yields exactly 10 pairs. A repeated
     * digit repeats its pairs, and input with no digits gives an empty list.
     */
    public static ArrayList<String> expandDigitPairs(String str) {
        ArrayList<String> list = new ArrayList<>();
        String lon = str.replaceAll("[\\D]", "").trim();
        char[] _lon = lon.toCharArray();
        for (int j = 0; j < _lon.length; j++) {

            for (int i = 0; i < 10; i++) {

                for (int k = 0; k < 10; k++) {
                    // Compares only the last character of i + k, so sums 0..18 wrap modulo 10. For
                    // digit 5 this gives 05, 14, 23, 32, 41, 50, 69, 78, 87 and 96.
                    if (("" + (i + k)).endsWith(String.valueOf(_lon[j]))) {
                        list.add(i + "" + k);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns true for an empty string as well as for a leading digit, because charAt(0) throws
     * and the catch answers true. Null input also lands in the catch.
     */
    public static boolean startsWithDigit(String text) {
        try {
            return Character.isDigit(text.charAt(0));
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Expands "<a>den<b>" into every number from a to b inclusive, after dropping all non-digits
     * from each side. "tu05den09" gives 5, 6, 7, 8, 9, each passed through padTwoDigits. Text
     * after a second "den" is ignored.
     */
    public static ArrayList<String> expandRange(String str) {
        ArrayList<String> list = new ArrayList<>();
        String[] sls = str.split("den");
        // split drops trailing empty parts, so "12den" has one part and also returns an empty
        // list.
        if (sls.length < 2) {
            return list;
        }
        String start = sls[0].replaceAll("[\\D]", "").trim();
        String end = sls[1].replaceAll("[\\D]", "").trim();
        // Throws NumberFormatException when a side has no digits or exceeds int. When a > b the
        // loop never runs and the list is empty.
        int s = Integer.valueOf(start),
                e = Integer.valueOf(end);
        for (int i = s; i <= e; i++) {
            list.add("" + SettingsUtils.padTwoDigits(i));
        }
        return list;
    }

    /**
     * Splits the message into bet records and fills each one by its "type". An exception in one
     * record marks only that record as an error, and the loop continues with the rest.
     */
    public static ArrayList<ValuesRecord> processMessages(String smsRaw, ValuesRecord sms, Context context) {
        ArrayList<ValuesRecord> values = expandBetItems(context, smsRaw, sms);
        for (int i = 0; i < values.size(); i++) {
            ValuesRecord record = values.get(i);
            String process = record.getStringOrDefault("value", "");
            Log.d("xuLyTinNhan", "value: " + process);
            try {
                // A record with no "type" reads as -1 and is handled as a format error. Type
                // values not listed here leave the record untouched.
                switch (record.getIntegerOrDefault("type", -1)) {
                    case -1:
                        record.putBoolean("is_error", true);
                        // Error fields already set on the record are kept. Only empty ones get the
                        // generic text, and both totals are forced to 0.
                        if (record.getStringOrDefault("value_process", "").isEmpty())
                            record.putString("value_process", process);
                        if (record.getStringOrDefault("value_error", "").isEmpty())
                            record.putString("value_error", highlightRedPadded(process));
                        if (record.getStringOrDefault("error_sms", "").isEmpty())
                            record.putString("error_sms", "Không đúng định dạng. Cần ghi rõ là Đề(de), Lô(lo), Xiên(xien) hay là Ba càng(ba cang, bacang, 3c) \n");
                        record.putInt("total_tien", 0);
                        record.putInt("total_cap", 0);
                        break;


                    case 1:
                        processXienBet(record, sms, context);
                        break;
                    case 3:
                        processBoSoBaCang(record, sms);
                        break;
                    case 5:
                        processBoSoCangGiua(record, sms);
                        break;

                    case 6:
                        processBoSoXienQuay(record, sms, context);
                        break;
                    case 7:
                        parseXienBet(record, sms, context);
                        break;
                    case 0:
                    case 2:
                    case 4:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        processBetValue(record, sms);
                        break;
                }
            } catch (Exception e) {
                // Unlike the -1 branch, this overwrites any earlier error text. The raw SMS and
                // the exception message are also sent to the crash reporter.
                record.putBoolean("is_error", true);
                record.putString("value_process", process);
                record.putString("value_error", highlightRedPadded(process));
                record.putString("error_sms", "Có lỗi khi xử lý. Không đúng định dạng");
                CrashReporter.getInstance(context).trackCrash("XulySms-XuLyTinNhan", smsRaw + " -> " + e.getMessage());
            }
        }
        return values;
    }

    /**
     * Inverse of the first eight replacements in joinBetTerms. Putting a text through both gives
     * the joined form back.
     */
    public static String splitBetTerms(String smsRaw2) {
        return smsRaw2.replace("daulonditbe", "daulon ditbe")
                .replace("daubeditlon", "daube ditlon")
                .replace("daulonditlon", "daulon ditlon")
                .replace("daubeditbe", "daube ditbe")
                .replace("dauchanditle", "dauchan ditle")
                .replace("dauchanditchan", "dauchan ditchan")
                .replace("dauleditle", "daule ditle")
                .replace("dauleditchan", "daule ditchan");
    }

    /**
     * The eight compound joins run before whitespace is collapsed, so they only match
     * single-spaced input. The joins after the collapse see single spaces.
     */
    public static String joinBetTerms(String smsRaw2) {
        return smsRaw2.replace("daulon ditbe", "daulonditbe")
                .replace("daube ditlon", "daubeditlon")
                .replace("daulon ditlon", "daulonditlon")
                .replace("daube ditbe", "daubeditbe")
                .replace("dauchan ditle", "dauchanditle")
                .replace("dauchan ditchan", "dauchanditchan")
                .replace("daule ditle", "dauleditle")
                .replace("daule ditchan", "dauleditchan")
                .replaceAll("\\s+", " ")
                .replace("lon va", "lonva")

                .replace("be va", "beva")

                .replace("chan va", "chanva")

                .replace("le va", "leva")

                .replace("va dit", "vadit")

                .replace("va dau", "vadau")

                .replace("lon ghep", "longhep")

                .replace("be ghep", "beghep")

                .replace("chan ghep", "changhep")

                .replace("le ghep", "leghep")

                .replace("ghep dit", "ghepdit")

                .replace("ghep dau", "ghepdau");
    }

    /**
     * Brings the spellings of "xien" and "xienquay" to a keyword followed by one space. Digits are
     * then glued to the unit suffixes n, d and tr and to the prefixes tong, dau, dit, cham and
     * boj.
     */
    public static String normalizeXienText(String smsRaw) {
        smsRaw = smsRaw.replaceAll("\\s+", " ").replace("xj", "xi")

                .replace("xien.", "xien ")

                .replace("xien:", "xien ")

                .replace("xien;", "xien ")

                .replace("xien,", "xien ")

                .replace("xien-", "xien ")

                .replace("xien_", "xien ")

                .replace("xien :", "xien ")

                .replace("xien .", "xien ").replace("xien ;", "xien ")

                .replace("xien ,", "xien ").replace("xien -", "xien ").replace("xien _", "xien ").replace("xien(", "xien (")
                .replace("xi(", "xien (")
                .replace("xi (", "xien (")
                .replace("xienquay.", "xienquay ")
                .replace("xienquay:", "xienquay ")

                .replace("xienquay;", "xienquay ")

                .replace("xienquay,", "xienquay ")

                .replace("xienquay-", "xienquay ")

                .replace("xienquay_", "xienquay ")

                .replace("xienquay :", "xienquay ")

                .replace("xienquay .", "xienquay ")

                .replace("xienquay ;", "xienquay ")

                .replace("xienquay ,", "xienquay ")

                .replace("xienquay -", "xienquay ")

                .replace("xienquay _", "xien ")

                .replace("xien(", "xien (")

                ;
        for (int i = 0; i < 10; i++) {
            // Order matters: "5n g" first becomes "5n  g", then collapses, and is rejoined to
            // "5ng". Later in the loop "5ng" becomes "5n". "5de" is split to "5 de" so the bet
            // kind stands alone.
            smsRaw = smsRaw.replace(i + "n", i + "n ").replace(i + "n g", i + "ng").replace(i + "d", i + "d ")
                    .replace(i + "tr", i + "tr ").replace(i + "trn", i + "trn ").replaceAll("\\s+", " ")
                    .replace(i + " n", i + "n ").replace(i + " d", i + "d ").replace(i + "d e", i + "de").replace(i + "de", i + " de")
                    .replace(i + "d i", i + "di").replace(i + "d a", i + "da").replace(i + " de a cang", i + "d. bacang")
                    .replace("xi" + i + " ", "xien" + i + " ").replace("xi " + i + " ", "xien" + i + " ")
                    .replace("xi" + i + ".", "xien" + i + " ")
                    .replace("xi" + i + ",", "xien" + i + " ")
                    .replace("xi" + i + ";", "xien" + i + " ")
                    .replace("xi" + i + ":", "xien" + i + " ")
                    .replace("xi " + i + ".", "xien" + i + " ")
                    .replace("xi " + i + ",", "xien" + i + " ")
                    .replace("xi " + i + ";", "xien" + i + " ")
                    .replace("xi " + i + ":", "xien" + i + " ")
                    .replace("xi." + i, "xien" + i)
                    .replace("xi," + i, "xien" + i)
                    .replace("xi;" + i, "xien" + i)
                    .replace("xi:" + i, "xien" + i)
                    .replace("xi. " + i, "xien " + i)
                    .replace("xi, " + i, "xien " + i)
                    .replace("xi; " + i, "xien " + i)
                    .replace("xi: " + i, "xien " + i)
                    .replace("xi " + i, "xien " + i)
                    .replace("xien" + i + ".", "xien" + i + " ")
                    .replace("xien" + i + ",", "xien" + i + " ")
                    .replace("xien" + i + ";", "xien" + i + " ")
                    .replace("xien" + i + ":", "xien" + i + " ")
                    .replace("xien " + i + ".", "xien" + i + " ")
                    .replace("xien " + i + ",", "xien" + i + " ")
                    .replace("xien " + i + ";", "xien" + i + " ")
                    .replace("xien " + i + ":", "xien" + i + " ")
                    .replaceAll("\\s+", " ");


            // For 2, 3 and 4, "xien2" is first spread to "xien 2" and then glued back only when a
            // space or one of the listed separators follows. "xien 23" therefore stays apart,
            // while "xien 2 (" becomes "xien2 (".
            if (i == 2 || i == 3 || i == 4) {

                smsRaw = smsRaw
                        .replace("xi " + i, "xien " + i)

                        .replace("xien" + i, "xien " + i)

                        .replace("xien " + i + "(", "xien" + i + " (")
                        .replace("xien " + i + ".", "xien" + i + " .")
                        .replace("xien " + i + ":", "xien" + i + " :")
                        .replace("xien " + i + "-", "xien" + i + " -")
                        .replace("xien " + i + "_", "xien" + i + " _")
                        .replace("xien " + i + " ", "xien" + i + " ")
                ;
            }

            // Leading spaces make "tong5", "dau5" and similar start a new token. "he" is rewritten
            // to the "boj" form.
            smsRaw = smsRaw.replace(("tong " + i), (" tong" + i))
                    .replace(("dau " + i), (" dau" + i))
                    .replace(("dit " + i), (" dit" + i))

                    .replace(("cham " + i), (" cham" + i))

                    .replace(("boj " + i), (" boj" + i))
                    .replace(("he " + i), (" boj" + i))
                    .replace(i + "tr", i + "tr ")
                    .replace(i + " tr", i + "tr ").replace(i + " ndiem", i + "ndiem ").replace(i + " tramdiem", i + "tramdiem ").replace(i + " tramn", i + "tramn ").replace((i + "ng"), (i + "n"))
                    .replace((i + " ng"), (i + "n")).replace("ton" + i, "tong" + i).replace("ton " + i, "tong" + i)
                    .replace(i + ".n", i + "n").replace(i + ",n", i + "n").replace(i + ";n", i + "n").replace(i + "_n", i + "n");
        }
        return smsRaw;
    }

    /**
     * Pads every keyword from the symbol table with spaces so it becomes its own token. The
     * skipped keywords are the prefixes and unit suffixes that must stay glued to a digit; they
     * are handled in the loops below.
     */
    public static String normalizeBetKeywords(Context context, String smsRaw) {
        Log.d("formatKey", "truoc: " + smsRaw);
        ArrayList<ValuesRecord> keys = DbSupport.getSymbolsGrouped();
        for (int i = 0; i < keys.size(); i++) {
            ValuesRecord rc = keys.get(i);
            String ky = rc.getString(RecordKeys.KEYWORD).trim();
            if (ky.equals("xien")
                    || ky.equals("n")
                    || ky.equals("d")
                    || ky.equals("tr")
                    || ky.equals("boj")
                    || ky.equals("dau")
                    || ky.equals("dit")
                    || ky.equals("tong")
                    || ky.equals("cham")
                    || ky.equals("chamlt")
                    || ky.equals("hieu")
            ) {

            } else {
                // Padding uses a plain substring replace, so a short keyword can split a longer
                // word. The rejoins in the next chain repair such splits, for example "d e" back
                // to "de".
                smsRaw = smsRaw.replaceAll("\\s+", " ")
                        .replace(" /", "/")
                        .replace("/ ", "/")
                        .replace(ky, " " + ky + " ");
            }
        }
        // Later entries depend on earlier ones. "dau ditnhat" only exists after "dit nhat" became
        // "ditnhat", and "ba bacang" only after "ba cang" became "bacang".
        smsRaw = smsRaw.replaceAll("\\s+", " ")
                .replace("d e", "de")
                .replace("d a", "da")
                .replace("d i", "di")
                .replace("d u", "du")
                .replace(" n g", "ng")
                .replace(" n e", "ne")
                .replace(" n h", "nh")
                .replace("o n", "on")
                .replace("a n", "an")
                .replace("e n", "en")
                .replace("i n", "in")
                .replace("tr en", "tren")
                .replace("tr n", "trn")
                .replace("nde", "n de")
                .replace("nda", "n da")
                .replace("ndi", "n di")

                .replace("x i", "xi")
                .replace("x j", "xj")
                .replace("xien quay", "xienquay")
                .replace("xien ghep", "xienghep")
                .replace("dau be", "daube")
                .replace("dau lon", "daulon")
                .replace("dau chan", "dauchan")
                .replace("dau le", "daule")
                .replace("dit nhat", "ditnhat")
                .replace("dit be", "ditbe")
                .replace("dit lon", "ditlon")
                .replace("dit chan", "ditchan")
                .replace("dit le", "ditle")
                .replace("tong be", "tongbe")
                .replace("tong lon", "tonglon")
                .replace("tong chan", "tongchan")
                .replace("tong le", "tongle")
                .replace("chan chan", "chanchan")
                .replace("chan le", "chanle")
                .replace("le le", "lele")
                .replace("le ch", "lech")
                .replace("le chan", "lechan")
                .replace("kep bang", "kepbang")
                .replace("kep lech", "keplech")
                .replace("kep am", "kepam")
                .replace("sat kep", "satkep")
                .replace("ba cang", "bacang")
                .replace("dau ditnhat", "daunhat")
                .replace("dit ditnhat", "ditnhat")
                .replace("ditnhat a", "daunhat")
                .replace("ba bacang", "bacang")
                .replace("bacang giua", "canggiua")
                .replace("lon lon", "lonlon")
                .replace("be lon", "belon")
                .replace("lon be", "lonbe")
                .replace("be be", "bebe")
                .replace("lon hon", "lonhon")
                .replace("be hon", "behon")
                .replace("hon dit", "hondit")
                .replace("hon dau", "hondau")
                .replace("vuong vuong", "vuongvuong")
                .replace("vuong tron", "vuongtron")
                .replace("tron vuong", "tronvuong")
                .replace("tron tron", "trontron")
                .replace("khong chia", "khongchia")
                .replace("cho3", "cho3 ")
                .replace("cho 3", "cho3 ")
                .replace("het3", "het3 ")

                .replace("het 3", "het3 ")
                .replace("du1", "du1 ")
                .replace("du 1", "du1 ")
                .replace("du2", "du2 ")
                .replace("du 2", "du2 ")
                .replace("duoi10", "duoi10 ")
                .replace("duoi 10", "duoi10 ")
                .replace("tren10", "tren10 ")
                .replace("tren 10", "tren10 ")
                .replace("cua", " cua ")
                .replace("hai cua", "haicua")
                .replace("hai  cua", "haicua")
                .replace("lo a", "loa ").replace("borchan", "bor chan").replace("borle", "bor le").replace("borlon", "bor lon")
                .replace("borlon", "bor lon")
                .replace("borbe", "bor be").replace("borvuong", "bor vuong").replace("bortron", "bor tron");
        // The loop index is not used. Each pass adds more spaces around the compound tokens, and
        // these are collapsed at the end of the method.
        for (int i = 0; i < 10; i++) {
            smsRaw = smsRaw.replace(" chanchan", " chanchan ")
                    .replace(" chanle", " chanle ")
                    .replace(" lele", " lele ")
                    .replace(" lechan", " lechan ")
                    .replace(" lonlon", " lonlon ")
                    .replace(" lonbe", " lonbe ")
                    .replace(" bebe", " bebe ")
                    .replace(" belon", " belon ")
                    .replace(" vuongvuong", " vuongvuong ")
                    .replace(" vuongtron", " vuongtron ")
                    .replace(" trontron", " trontron ")
                    .replace(" tronvuong", " tronvuong ");
        }
        // Attaches each digit-prefix keyword to the digit after it, across ".", "_", "," and ":".
        // The keyword then starts a new token, so "tong.5" becomes " tong5". A number directly
        // before "dau" or "dit" is split off.
        for (int i = 0; i < 10; i++) {


            smsRaw = smsRaw.replace("xien " + i + " ", " xien" + i + " ")
                    .replace(("tong " + i), (" tong" + i))
                    .replace(("gheptrong " + i), (" gheptrong" + i))
                    .replace(("dan " + i), (" dan" + i))
                    .replace(("cham " + i), (" cham" + i))
                    .replace(("chamlt " + i), (" chamlt" + i))
                    .replace(("dau " + i), (" dau" + i))
                    .replace(("dit " + i), (" dit" + i))
                    .replace(("boj " + i), (" boj" + i))
                    .replace(("he" + i), (" boj" + i))
                    .replace(("he " + i), (" boj" + i))
                    .replace(("hieu " + i + " "), (" hieu" + i + " "))
                    .replace((("tong." + i)), (" tong" + i))
                    .replace((("gheptrong." + i)), (" gheptrong" + i))
                    .replace((("dan." + i)), (" dan" + i))
                    .replace((("dau." + i)), (" dau" + i))
                    .replace((("dit." + i)), (" dit" + i))
                    .replace((("boj." + i)), (" boj" + i))
                    .replace((("he." + i)), (" boj" + i))
                    .replace((("hieu." + i + " ")), (" hieu" + i + " "))
                    .replace((("tong_" + i)), (" tong" + i))
                    .replace((("gheptrong_" + i)), (" gheptrong" + i))
                    .replace((("dan" + i)), (" dan" + i))
                    .replace((("dau_" + i)), (" dau" + i))
                    .replace((("dit_" + i)), (" dit" + i))
                    .replace((("he_" + i)), (" boj" + i))
                    .replace((("hieu_" + i + " ")), (" hieu" + i + " "))
                    .replace((("gheptrong," + i)), (" gheptrong" + i))
                    .replace((("tong," + i)), (" tong" + i))
                    .replace((("dan," + i)), (" dan" + i))
                    .replace((("dau," + i)), (" dau" + i))
                    .replace((("dit," + i)), (" dit" + i))
                    .replace((("he," + i)), (" boj" + i))
                    .replace((("hieu," + i + " ")), (" hieu" + i + " "))
                    .replace((("tong:" + i)), (" tong" + i))
                    .replace((("gheptrong:" + i)), (" gheptrong" + i))
                    .replace((("dan:" + i)), (" dan" + i))
                    .replace((("dau:" + i)), (" dau" + i))
                    .replace((("dit:" + i)), (" dit" + i))
                    .replace((("he:" + i)), (" boj" + i))
                    .replace((("hieu:" + i + " ")), (" hieu" + i + " "))
                    .replace(i + "dau", i + " dau")
                    .replace(i + "dit", i + " dit")
                    .replace((i + " ghep"), (i + "ghep"))
                    .replace((i + "gheptrong"), (i + " gheptrong"))
                    .replace("tu." + i, " tu" + i)
                    .replace("tu_" + i, " tu" + i)
                    .replace("tu-" + i, " tu" + i)
                    .replace("tu," + i, " tu" + i)
                    .replace("tu;" + i, " tu" + i)
                    .replace("tu:" + i, " tu" + i)
                    .replace("den." + i, " den" + i)
                    .replace("den_" + i, " den" + i)
                    .replace("den-" + i, " den" + i)
                    .replace("den," + i, " den" + i)
                    .replace("den;" + i, " den" + i)
                    .replace("den:" + i, " den" + i)
                    .replace(i + ".den", i + "den")
                    .replace(i + "_den", i + "den")
                    .replace(i + "-den", i + "den")
                    .replace(i + ",den", i + "den")
                    .replace(i + ";den", i + "den")
                    .replace(i + ":den", i + "den")
            ;
        }
        // The "bor" forms split apart at the end of the previous chain are rejoined here with a
        // leading space, so each starts its own token.
        smsRaw = smsRaw.replaceAll("\\s+", " ")
                .replace("dau dit", "daudit")
                .replace("dit dau", "ditdau")
                .replace(" le le ", " lele ")
                .replace(" chan chan ", " chanchan ")
                .replace(" lon lon ", " lonlon ")
                .replace(" be be ", " bebe ")

                .replace(" hang lon", " hanglon ")

                .replace(" hangnhi", " hangkhi ")

                .replace("bor dit", " bordit")
                .replace("bor dau", " bordau")
                .replace("bor so", " borso ")
                .replace("bor le", " borle")
                .replace("bor chan", " borchan")
                .replace("bor vuong", " borvuong")
                .replace("bor tron", " bortron")
                .replace("bor lon", " borlon")
                .replace("bor be", " borbe").replace("bor trung", " bortrung ").replace("bor kep", " borkep").replace("bor sat", " borsat").replace("bor tong", " bortong").replace("bor tu", " bortu").replace("bor khongchia", " borkhongchia").replace("bor chia", " borchia").replace("bor cham", " borcham").replace("bor dan", " bordan").replace("bor hang", " borhang").replace("bor boj", " borboj");
        Log.d("formatKey", "sau: " + smsRaw);
        return smsRaw;
    }

    /**
     * Removes punctuation on either side of "x" and then puts one space between "x" or "=" and the
     * digit after it. "12,x.10n" becomes "12x 10n". replaceAll takes regexes, which is why "." is
     * escaped.
     */
    public static String normalizeXSeparators(String smsRaw) {
        smsRaw = smsRaw.replaceAll("\\s+", " ").replace("x .", "x")

                .replace("x :", "x")

                .replace("x ;", "x")

                .replace("x ,", "x")

                .replace("x -", "x")

                .replace("x \'", "x")

                .replace("x \"", "x")

                .replace("x \u0300", "x")

                .replace("x.", "x").replace("x:", "x").replace("x;", "x").replace("x,", "x").replace("x-", "x").replace("x'", "x").replace("x\"", "x").replace("x\u0300", "x").replaceAll("\\.x", "x").replaceAll(":x", "x").replaceAll(",x", "x").replaceAll(";x", "x").replaceAll("-x", "x");
        for (int i = 0; i < 10; i++) {
            smsRaw = smsRaw.replaceAll("x" + i, "x " + i).replaceAll(i + " x", i + " x");
            smsRaw = smsRaw.replaceAll("=" + i, "= " + i).replaceAll(i + "=", i + " =");
        }
        smsRaw = smsRaw.replaceAll("\\s+", " ");
        return smsRaw;
    }


    /**
     * Fixed pipeline order: bet-text normalization, then SMS normalization, then x/= spacing, then
     * tu/den handling. Each step expects the tokens the previous one produced.
     */
    public static String formatSms(Context context, String smsRaw) {
        Log.d("formatSms", "sms: " + smsRaw);
        String result = normalizeSms(context, normalizeBetText(smsRaw));
        Log.d("formatSms", "replateSms: " + result);
        result = normalizeTuDen(normalizeXSeparators(result));
        Log.d("formatSms", "result: " + result);
        return result;
    }

    /**
     * Builds HTML that wraps the token following each "x" or "tc=" in bold black font and ends it
     * with ". ". "10n x 5" becomes "10n x <b><font color='#000000'>5</font></b>. ". The result
     * keeps a trailing space.
     */
    public static String highlightKeywords(String text) {
        text = expandAbbreviations(text);
        // "xien" is padded to " x ien" and then rejoined to " xien", so only a standalone x stays
        // a separate token.
        text = text.replace("x", " x ").replace("x i", "xi")
                .replace("tc=", " tc= ");
        text = text.replaceAll("\\s+", " ");
        String[] words = text.split(" ");
        Boolean isRed = false;
        text = "";
        Boolean isFonnt = false;
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            // "/font" also contains "font", so the second check has to come after the first. A
            // token holding "/font" ends the suppressed region.
            if (word.contains("font"))
                isFonnt = true;
            if (word.contains("/font"))
                isFonnt = false;
            // Only the single next token is wrapped, and a wrapped token never triggers another
            // wrap. Inside existing font markup the trigger stays pending until the markup closes.
            if (isRed && !isFonnt) {
                text += "<b><font color='#000000'>" + word + "</font></b>. ";
                isRed = false;
            } else {
                if (word.equals("x") || word.equals("tc=")) {
                    isRed = true;
                }
                text += word + " ";
            }
        }
        // Cleans up what the loop can leave behind: empty wrapped tokens and doubled dots. In the
        // second pattern the final "." is unescaped, so it matches any character.
        text = text.replaceAll(" \\. <b><font color='#000000'></font>", " ");
        text = text.replaceAll("\\.</font></b>.", "</font></b>.");
        text = text.replaceAll("\\. \\.", ".");
        text = text.replaceAll("\\.\\.", ".");
        return text;
    }



}
