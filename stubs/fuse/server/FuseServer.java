// Stand-in for the fuse server (the SDK's own back end, which cannot be had here): a small HTTP server on
// loopback, on a port the run chooses, that computes each answer from the request it gets.
package fuse.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class FuseServer {
    /** One request as received: its path and JSON body. */
    public static class Request {
        public final String path;
        public final JSONObject body;

        Request(String path, JSONObject body) {
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final String secret = UUID.randomUUID().toString();
    private final Map<String, String> issuedSigns = new ConcurrentHashMap<>();
    private final Map<String, String> orderStatus = new ConcurrentHashMap<>();
    private final AtomicInteger orderCount = new AtomicInteger();
    private final List<Request> requests = new ArrayList<>();

    /** Starts on 127.0.0.1 at the given port (0: any free port). */
    public FuseServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<Request> getRequests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("page/")) {
                String title = path.substring("page/".length());
                reply(exchange, "text/html", "<html><body><h1>" + title + "</h1><p>"
                        + exchange.getRequestURI().getQuery() + "</p></body></html>");
                return;
            }
            JSONObject body;
            try (InputStream in = exchange.getRequestBody()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            }
            synchronized (this) {
                requests.add(new Request(path, body));
            }
            reply(exchange, "application/json", answer(path, body, exchange).toString());
        } catch (JSONException e) {
            reply(exchange, "application/json", result(400, "bad request: " + e.getMessage(), null).toString());
        }
    }

    private JSONObject answer(String path, JSONObject body, HttpExchange exchange) throws JSONException {
        String base = getBaseUrl();
        switch (path) {
            case "init": {
                JSONObject privacy = new JSONObject().put("url", base + "page/agreement").put("age_level", 16).put("selected", 0);
                JSONObject qqGroup = new JSONObject().put("secret", md5("qq" + body.optString("package_id")).substring(0, 16));
                return result(0, "", new JSONObject().put("union", new JSONObject().put("privacy_cfg", privacy).put("qq_group", qqGroup)));
            }
            case "login": {
                JSONObject channelData = body.optJSONObject("channel_data");
                if (channelData == null || channelData.length() == 0) {
                    return result(1001, "渠道登录数据为空", null);
                }
                String userId = md5(body.optString("channel_name") + ":" + account(channelData)).substring(0, 16);
                String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                String sign = md5(userId + timestamp + secret);
                issuedSigns.put(userId, sign);
                return result(0, "", new JSONObject().put("user_id", userId).put("cp_user_id", userId)
                        .put("timestamp", timestamp).put("sign", sign).put("guid", md5(userId + "guid"))
                        .put("is_bind_phone", 0).put("age", 18));
            }
            case "user/check": {
                String sign = issuedSigns.get(body.optString("check_user_id"));
                if (sign == null || !sign.equals(body.optString("sign"))) {
                    return result(1002, "账号异常", null);
                }
                return result(0, "", new JSONObject().put("user_id", body.optString("check_user_id")));
            }
            case "order": {
                if (body.optInt("amount") <= 0 || body.optString("user_id").isEmpty()) {
                    return result(2001, "下单参数错误", null);
                }
                String orderId = "F" + System.currentTimeMillis() + orderCount.incrementAndGet();
                orderStatus.put(orderId, "unpaid");
                JSONObject ext = new JSONObject().put("order_id", orderId)
                        .put("notify_url", base + "notify/" + body.optString("channel"))
                        .put("currency_type", "CNY").put("extension", body.optString("cp_order_id"))
                        .put("user_ip", exchange.getRemoteAddress().getAddress().getHostAddress())
                        .put("sign", md5(orderId + body.optInt("amount") + secret));
                return result(0, "", new JSONObject().put("order_id", orderId).put("ext_channel_resp", ext));
            }
            case "order/notice": {
                String data = body.optString("data");
                if (data.isEmpty()) {
                    return result(-1, "通知数据为空", null);
                }
                String orderId = "N" + md5(data).substring(0, 16);
                orderStatus.put(orderId, "paid");
                return result(0, "", new JSONObject().put("order_id", orderId).put("status", "paid"));
            }
            case "order/status": {
                String status = orderStatus.get(body.optString("order_id"));
                return status == null ? result(2002, "订单不存在", null) : result(0, "", new JSONObject().put("status", status));
            }
            case "ysdk/balance":
                return result(0, "", new JSONObject().put("balance", 0));
            case "gm/url":
                return result(0, "", new JSONObject().put("gm_url", base + "page/gm?role_id=" + body.optString("role_id")
                        + "&server_id=" + body.optString("server_id")));
            case "realname":
                return result(0, "", new JSONObject().put("url", base + "page/realname?user_id=" + body.optString("user_id")));
            case "crash":
                return body.optString("report").isEmpty() ? result(-1, "空报告", null) : result(0, "", null);
            default:
                return result(404, "no such call: " + path, null);
        }
    }

    /** The channel account inside a channel's login data. */
    private static String account(JSONObject channelData) {
        for (String key : new String[]{"uid", "playerId", "game_id", "sid"}) {
            if (channelData.has(key)) {
                return key + "=" + channelData.optString(key);
            }
        }
        return channelData.toString();
    }

    private static JSONObject result(int code, String msg, JSONObject data) {
        try {
            return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the stand-in alone: java fuse.server.FuseServer [port] */
    public static void main(String[] args) throws IOException {
        FuseServer server = new FuseServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("fuse stand-in at " + server.getBaseUrl());
    }
}
