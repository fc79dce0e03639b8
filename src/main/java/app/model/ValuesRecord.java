/*
 * Wraps an Android ContentValues map so a record can be filled with typed values, read back with
 * defaults, copied, turned into JSON and passed between components as a Parcelable. Every put
 * stores the value as its string form. Every typed getter reads that string back and parses it,
 * and returns the caller's default when the map or key is absent or parsing fails. The map is
 * created on the first put, so a fresh record has null values, and every reader treats that as
 * empty.
 */
package app.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

import log.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class ValuesRecord implements Parcelable {
    /**
     * Rebuilds a record through the Parcel constructor, which reads the same single Parcelable
     * that writeToParcel writes.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){

        public ValuesRecord createFromParcel(Parcel source) {
            return new ValuesRecord(source);
        }

        public ValuesRecord[] newArray(int size) {
            return new ValuesRecord[size];
        }
    };
    /**
     * Null until the first put or setValues.
     */
    protected ContentValues values = null;

    public ValuesRecord() {
    }

    public ValuesRecord(Parcel in) {
        this.values = in.readParcelable(ValuesRecord.class.getClassLoader());
    }

    public void putLong(String key, long value) {
        // Stores the decimal text, so 42L becomes "42", which getLong parses back to 42.
        this.putString(key, value + "");
    }

    public void putString(String key, String value) {
        if (this.values == null) {
            this.values = new ContentValues();
        }
        this.values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        this.putString(key, value + "");
    }

    /**
     * Keeps the given map itself rather than a copy, so later changes on either side are shared.
     */
    public void setValues(ContentValues contentValues) {
        this.values = contentValues;
    }

    /**
     * A key whose value is null ends up absent from the object, because JSONObject.put with a null
     * value removes the name. If a JSONException is thrown, the object is returned with the keys
     * added before the failure.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            for (String key : this.keys()) {
                object.put(key, this.getString(key));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            AppLogger.log("toJson " + e);
        }
        return object;
    }

    public int describeContents() {
        return 0;
    }

    public ValuesRecord clone() {
        ValuesRecord newObject = new ValuesRecord();
        // Copies through the ContentValues copy constructor so the clone's entries can change
        // without affecting this record; a record with no map gives a clone with no map.
        if (this.values != null) {
            newObject.setValues(new ContentValues(this.values));
        }
        return newObject;
    }

    public boolean has(String key) {
        if (this.values == null) {
            return false;
        }
        return this.values.containsKey(key);
    }

    public String getString(String key) {
        if (this.values == null || !this.values.containsKey(key)) {
            return null;
        }
        return this.values.getAsString(key);
    }

    public String getStringOrDefault(String key, String defaultValue) {
        if (this.values == null || !this.values.containsKey(key)) {
            return defaultValue;
        }
        String value = this.values.getAsString(key);
        // A key that is present but holds null also yields the default.
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String key) {
        return this.getBooleanOrDefault(key, false);
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        if (this.values == null || !this.values.containsKey(key)) {
            return defaultValue;
        }
        try {
            // Boolean.valueOf does not throw, and any text other than "true" in any letter case
            // gives false, so a stored "yes" returns false rather than the default.
            return Boolean.valueOf(this.getString(key));
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    public double getDouble(String key) {
        // The 0L default is widened, so a missing key gives 0.0.
        return this.getDoubleOrDefault(key, 0L);
    }

    public double getDoubleOrDefault(String key, long defaultValue) {
        if (this.values == null || !this.values.containsKey(key)) {
            return defaultValue;
        }
        try {
            // A stored "3" gives 3.0, while "abc" throws NumberFormatException, which is caught
            // and turned into the default.
            return Double.valueOf(this.getString(key));
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    public Integer getInteger(String key) {
        return this.getIntegerOrDefault(key, 0);
    }

    public Integer getIntegerOrDefault(String key, Integer defaultValue) {
        if (this.values == null || !this.values.containsKey(key)) {
            return defaultValue;
        }
        try {
            // A stored "1.5" fails Integer parsing and returns the default.
            return Integer.valueOf(this.getString(key));
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Builds a new list on each call, in the map's iteration order; with no map it is empty.
     */
    public ArrayList<String> keys() {
        ArrayList<String> ret = new ArrayList<String>();
        if (this.values == null) {
            return ret;
        }
        for (Map.Entry<String, Object> v : this.values.valueSet()) {
            ret.add(v.getKey());
        }
        return ret;
    }

    public long getLong(String key) {
        return this.getLongOrDefault(key, 0L);
    }

    public long getLongOrDefault(String key, long defaultValue) {
        if (this.values == null || !this.values.containsKey(key)) {
            return defaultValue;
        }
        try {
            return Long.valueOf(this.getString(key));
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns the live map, or null, not a copy.
     */
    public ContentValues getValues() {
        return this.values;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The map is written as one Parcelable, null included, matching the single read in the
        // Parcel constructor.
        dest.writeParcelable(this.values, flags);
    }

    public void remove(String key) {
        if (this.values != null) {
            this.values.remove(key);
        }
    }

    public void putDouble(String key, double value) {
        this.putString(key, String.valueOf(value));
    }

    public void putInt(String key, int value) {
        this.putString(key, String.valueOf(value));
    }
}
