package app.keys;

/**
 * Columns of the ChotCongNoWorker table (one debt closing per customer per day).
 */
public class CongNoKeys {
    public static final String keyId = "id";
    public static final String keyUidWorker = "uidWorker";
    public static final String keyDate = "date";
    public static final String keyTime = "time";
    public static final String keyPhatSinh = "phatSinh";
    public static final String keyThuChi = "thuChi";
    public static final String keyTheAo = "theAo";
    public static final String keyDauKi = "dauKi";
    public static final String keyCuoiKi = "cuoiKi";
    public static final String keyChot = "chot";
}
