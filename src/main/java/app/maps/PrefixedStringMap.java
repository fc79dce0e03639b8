/*
 * Wraps a private string-to-string map and hands out renamed copies. withPrefix returns a new
 * HashMap whose keys carry the prefix, with entries left unchanged.
 */
package app.maps;

import java.util.HashMap;
import java.util.Map;

public class PrefixedStringMap
{
    private Map<String, String> entries = new HashMap<>();

    /**
     * Example: entries {k=v} with prefix "p." returns {p.k=v}. Distinct keys stay distinct under
     * one prefix, so every entry survives.
     */
    public final Map<String, String> withPrefix(String prefix) {
        Map<String, String> newEntries = new HashMap<>();
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            String oldKey = entry.getKey();
            String newKey = prefix + oldKey;
            String value = entry.getValue();
            newEntries.put(newKey, value);
        }
        return newEntries;
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
