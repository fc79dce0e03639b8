package app.keys;

/**
 * Columns of the KyTuThayThe table: the text a customer writes (keyValue) is replaced by the
 * keyword (keySymbol); keyType orders the replacements.
 */
public class RecordKeys {
    public static final String keyId = "id";
    public static final String keyType = "type";
    public static final String keySymbol = "symbol";
    public static final String keyValue = "value";
}
