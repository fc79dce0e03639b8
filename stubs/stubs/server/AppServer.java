package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's server (the calls of app.net.ServerApi): lottery results per date from
 * the results given to putResults, backup kept per device and handed back on restore, the
 * register/track/settings calls answered, the licence call always refused, the update call answered
 * with the configured version. Start: new AppServer(port).start().
 */
public class AppServer {
    private final HttpServer server;
    private final Map<String, JSONObject> results = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> backups = new ConcurrentHashMap<>();
    private volatile JSONObject update = new JSONObject();

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        setUpdate(1803, false, "", "");
    }

    public AppServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL to store under ServerApi.KEY_SERVER_URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The KetQuaXoSo row for date (dd-MM-yyyy): de, bacang, lo, lodau, data ... */
    public void putResults(String date, JSONObject row) {
        results.put(date, row);
    }

    public void setUpdate(int version, boolean required, String url, String message) {
        JSONObject data = new JSONObject();
        try {
            data.put("AppVersionNumber", version).put("Required", required).put("AppUrl", url).put("Message", message);
        } catch (JSONException ignored) {
        }
        update = data;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            String device = body.optString("device", "");
            switch (path) {
                case "results":
                    JSONObject row = results.get(body.optString("date"));
                    answer.put("status", row == null ? 0 : 1).put("data", row);
                    if (row == null) answer.put("message", "Chưa có kết quả ngày " + body.optString("date"));
                    break;
                case "license":
                    answer.put("status", 0).put("message", "Thiết bị chưa được cấp phép sử dụng")
                            .put("data", new JSONObject().put("IMEI_DISPLAY", device));
                    break;
                case "backup":
                    backups.put(device, new JSONObject().put("contacts", body.optJSONArray("contacts"))
                            .put("chotCongNo", body.optJSONArray("chotCongNo")));
                    answer.put("status", 1);
                    break;
                case "restore":
                    JSONObject backup = backups.get(device);
                    answer.put("status", backup == null ? 0 : 1).put("data", backup);
                    if (backup == null) answer.put("message", "Không có dữ liệu sao lưu");
                    break;
                case "register":
                case "track":
                case "settings/text":
                case "settings/text-alt":
                case "settings/flag":
                    answer.put("status", 1);
                    break;
                case "update":
                    answer.put("status", 1).put("data", update);
                    break;
                default:
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
            }
        } catch (JSONException e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }
}
