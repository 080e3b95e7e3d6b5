package backend;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import chatservice.ChatService;

/**
 * Stand-in for the app's backend behind Tools.baseUrl, which can't be had here: an HTTP server of the
 * JDK on the loopback address (a free port), JSON in and out, its data (lives, products with stock,
 * users with token) loaded from data.json beside this file. Starting it starts the chat stand-in
 * afresh. push() is the anchor's console: it sends a live event to a room.
 */
public class BackendServer {
    /** The chat app id that /live/sign_im_user hands out. */
    public int appId = ChatService.APP_ID;

    private interface Endpoint {
        JSONObject answer(JSONObject body, String token) throws JSONException;
    }

    private final HttpServer server;
    private final JSONArray lives;
    private final JSONArray products;
    private final JSONArray users;
    private int guests;

    private BackendServer() throws IOException, JSONException {
        ChatService.start();
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/data.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            lives = data.getJSONArray("lives");
            products = data.getJSONArray("products");
            users = data.getJSONArray("users");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        handle("/live/detail", this::detail);
        handle("/live/live_product_list", (body, token) -> ok(productsOf(body.optInt("live_id"))));
        handle("/live/sign_im_user", this::signImUser);
        handle("/cart/add", this::addToCart);
        handle("/live/custom_info", this::customInfo);
        server.start();
    }

    public static BackendServer start() throws IOException, JSONException {
        return new BackendServer();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the anchor's console does: sends {"event": event, "data": data} to the room. */
    public void push(String groupId, String event, Object data) throws JSONException {
        JSONObject message = new JSONObject().put("event", event).put("data", data);
        ChatService.post(groupId, "admin", "主播", "", true, message.toString());
    }

    public synchronized int stock(int proId) {
        return find(products, "pro_id", proId).optInt("stock");
    }

    private void handle(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            int status = 200;
            String answer;
            try {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    answer = endpoint.answer(body, exchange.getRequestHeaders().getFirst("token")).toString();
                }
            } catch (JSONException e) {
                status = 400;
                answer = e.getMessage();
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
    }

    private JSONObject detail(JSONObject body, String token) throws JSONException {
        JSONObject live = find(lives, "group_id", body.optString("group_id"));
        JSONObject data = new JSONObject();
        if (live == null) {
            data.put("live", JSONObject.NULL).put("live_product", new JSONArray());
        } else {
            JSONObject tails = new JSONObject().put("like_num", live.getInt("like_num")).put("person_num", live.getInt("person_num"));
            data.put("live", new JSONObject().put("id", live.getInt("id")).put("status", live.getInt("status"))
                    .put("live_status", live.getInt("live_status")).put("tails", tails));
            data.put("live_product", productsOf(live.getInt("id")));
        }
        return ok(data);
    }

    private JSONArray productsOf(int liveId) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getInt("live_id") != liveId) continue;
            list.put(new JSONObject().put("pro_id", p.getInt("pro_id")).put("pro_name", p.getString("pro_name"))
                    .put("cover", baseUrl() + p.getString("cover")).put("unit_price", p.getDouble("unit_price"))
                    .put("status", p.getInt("status")));
        }
        return list;
    }

    private JSONObject signImUser(JSONObject body, String token) throws JSONException {
        JSONObject user = find(users, "token", token);
        String userId = user != null ? user.getString("user_id") : "guest" + (++guests);
        return ok(new JSONObject().put("token", ChatService.sign(userId)).put("user_id", userId)
                .put("anonymous", user == null).put("app_id", appId));
    }

    private JSONObject addToCart(JSONObject body, String token) throws JSONException {
        JSONObject user = find(users, "token", token);
        if (user == null) return error(401, "请先登录");
        if (!user.getBoolean("qualified")) return error(4013, "您未提交资质或资质未通过");
        JSONObject product = find(products, "pro_id", body.optInt("pro_id"));
        if (product == null) return error(3004, "商品不存在");
        int quantity = body.optInt("quantity", 1);
        if (product.getInt("status") == 0 || product.getInt("stock") < quantity) return error(3003, "商品库存不足或已下架");
        product.put("stock", product.getInt("stock") - quantity);
        return ok(new JSONObject().put("stock", product.getInt("stock")));
    }

    private JSONObject customInfo(JSONObject body, String token) throws JSONException {
        JSONObject live = find(lives, "group_id", body.optString("group_id"));
        if (live == null) return error(404, "直播不存在");
        if (!"praise".equals(body.optString("key")) || !"INC".equals(body.optString("op"))) return error(400, "不支持的操作");
        live.put("like_num", live.getInt("like_num") + body.optInt("value"));
        push(live.getString("group_id"), "like_count", live.getInt("like_num"));
        return ok(new JSONObject().put("like_num", live.getInt("like_num")));
    }

    private static JSONObject find(JSONArray array, String key, Object value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (String.valueOf(value).equals(item.optString(key))) return item;
        }
        return null;
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("message", "ok").put("data", data);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }
}
