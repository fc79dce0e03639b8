package app.keys;

/**
 * Key column of the VuotMax table.
 */
public class DataKeys {
    public static final String keyId = "id";
}
