/*
 * Names the three record keys in one array and exposes each one as its own constant by index.
 */
package app.model;

public class RecordFields
{
    public static final String[] keyNames = {"url", "time_update", "net_response"};
    public static final String urlKey = keyNames[0];
    public static final String timeUpdateKey = keyNames[1];
    public static final String netResponseKey = keyNames[2];
}
