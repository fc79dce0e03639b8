package constants;

public class AppConstants {
    public static final String KEY_DATE = "date";
    public static final String KEY_MAX_DE = "maxDe";
    public static final String KEY_MAX_LO = "maxLo";
    public static final String KEY_MAX_XIEN2 = "maxXien2";
    public static final String KEY_MAX_XIEN3 = "maxXien3";
    public static final String KEY_MAX_XIEN4 = "maxXien4";
    public static final String KEY_MAX_BACANG = "maxBacang";
    public static final String KEY_MAX_GIAI_NHAT = "maxGiaiNhat";
}
