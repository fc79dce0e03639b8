package app.json;

import java.util.ArrayList;
import java.util.Iterator;

import app.model.ValuesRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonListParser {
    /**
     * Reads a JSON array of objects; each value is kept as its text, nested arrays and objects
     * included.
     */
    public static ArrayList<ValuesRecord> parse(String json) throws JSONException {
        ArrayList<ValuesRecord> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ValuesRecord record = new ValuesRecord();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                record.putString(key, object.getString(key));
            }
            list.add(record);
        }
        return list;
    }
}
