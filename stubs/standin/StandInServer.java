// Stand-in for the merge server and the platform account server (a game's server, which is not
// rebuilt): one small HTTP process that answers the SDK's calls from the request and its own state
// (accounts, sessions, tokens, orders). Run it by itself with `main` (port: the argument, else the
// SERVER_URL of src/main/assets/merge_config.properties), or start it in-process with `start`.
// Only a test's own call marks an order paid.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {
    /** The game of the example and the SDK's tests. */
    public static final String APP_ID = "1001";
    /** The games this server knows; a call for another one is refused. */
    public final Set<String> games = ConcurrentHashMap.newKeySet();
    /**
     * The game's settings, put into the init answer's data (sdkChannelID, isUpdate, isUpdateGame,
     * updateURL (sent in Base64), isCheckAccountPwd, user, pwd); paySdkChannelID is the channel
     * of its orders (the request's channel by default).
     */
    public final Map<String, String> gameConfig = new ConcurrentHashMap<>();
    /** Balance in fen by merge userID: a user with one gets turn "1" and it in his orders. */
    public final Map<String, Integer> balances = new ConcurrentHashMap<>();
    /** The day each merge account was made: a login on the next day is a next-day login. */
    public final Map<String, LocalDate> created = new ConcurrentHashMap<>();
    /** The merge accounts: account to password. */
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> platformAccounts = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> roles = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    private final HttpServer server;

    private StandInServer(int port) throws IOException {
        games.add(APP_ID);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public static void main(String[] args) throws IOException {
        int port;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            Properties config = new Properties();
            try (InputStream in = new FileInputStream("src/main/assets/merge_config.properties")) {
                config.load(in);
            }
            port = URI.create(config.getProperty("SERVER_URL")).getPort();
        }
        start(port);
        System.out.println("stand-in server on 127.0.0.1:" + port);
    }

    public void stop() {
        server.stop(0);
    }

    /** A test's own call: the order is paid. */
    public void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /** A test's own call: every token is void, as after their time ran out. */
    public void expireTokens() {
        tokens.clear();
    }

    /** The role data last submitted for a merge userID. */
    public JSONObject role(String userId) {
        return roles.get(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String path = exchange.getRequestURI().getPath();
        String body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("/platform/web")) {
                type = "text/html; charset=utf-8";
                body = webPage(p);
            } else {
                body = answer(path, p).toString();
            }
        } catch (JSONException e) {
            body = fail("请求错误:" + e.getMessage()).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        if (path.startsWith("/merge/") && !games.contains(String.valueOf(p.get("appID")))) {
            return fail("游戏不存在");
        }
        switch (path) {
            case "/merge/init":
                return init(p);
            case "/merge/verify":
                return verify(p);
            case "/merge/login":
                return login(p);
            case "/merge/order":
                return checkToken(p) ? createOrder(p) : fail("令牌校验失败");
            case "/merge/mergeOrder":
                return checkToken(p) ? mergeOrder(p) : fail("令牌校验失败");
            case "/merge/queryOrder":
                return queryOrder(p);
            case "/merge/role":
                if (!checkToken(p)) {
                    return fail("令牌校验失败");
                }
                roles.put(p.get("userID"), new JSONObject(p));
                return ok("提交成功", null);
            case "/game/mergeOrder":
                return gameMergeOrder(p);
            case "/platform/register":
                return register(p);
            case "/platform/login":
                return platformLogin(p);
            default:
                return fail("未知请求:" + path);
        }
    }

    private JSONObject init(Map<String, String> p) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("sdkChannelID", p.get("channel"));
        data.put("subChannelId", p.get("subChannelId"));
        data.put("extension", base64(cpKeys().toString()));
        for (Map.Entry<String, String> entry : gameConfig.entrySet()) {
            boolean encoded = entry.getKey().equals("updateURL");
            data.put(entry.getKey(), encoded ? base64(entry.getValue()) : entry.getValue());
        }
        return ok("初始化成功", data);
    }

    /** Login data of the platform (its session) or of YSDK (open_id and accessToken). */
    private JSONObject verify(Map<String, String> p) throws JSONException {
        JSONObject login = new JSONObject(p.get("loginData"));
        String sdkUser;
        String account;
        if (login.has("session")) {
            sdkUser = sessions.get(login.getString("session"));
            account = "p_" + sdkUser;
        } else {
            sdkUser = login.optString("open_id");
            account = "ysdk_" + sdkUser;
            if (login.optString("accessToken").isEmpty()) {
                sdkUser = null;
            }
        }
        if (sdkUser == null || sdkUser.isEmpty()) {
            return fail("登录校验失败");
        }
        int isReg = 0;
        if (!passwords.containsKey(account)) {
            passwords.put(account, UUID.randomUUID().toString().substring(0, 8));
            isReg = 1;
        }
        return token(p, account, sdkUser, isReg);
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String user = p.get("user");
        if (user == null || p.get("pwd") == null || !p.get("pwd").equals(passwords.get(user))) {
            return fail("账号或密码错误");
        }
        return token(p, user, user, 0);
    }

    private JSONObject token(Map<String, String> p, String account, String sdkUser, int isReg)
            throws JSONException {
        userIds.computeIfAbsent(account, a -> String.valueOf(ids.incrementAndGet()));
        created.putIfAbsent(account, LocalDate.now());
        String userId = userIds.get(account);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(userId, token);
        JSONObject extension = new JSONObject();
        extension.put("user", account);
        extension.put("pwd", passwords.get(account));
        extension.put("sdkChannelID", p.get("channel"));
        extension.put("subChannelId", p.get("subChannelId"));
        extension.put("param", base64(cpKeys().toString()));
        JSONObject data = new JSONObject();
        data.put("userID", userId);
        data.put("sdkUserID", sdkUser);
        data.put("username", sdkUser);
        data.put("token", token);
        data.put("isReg", isReg);
        data.put("isNextDayLogin", created.get(account).plusDays(1).equals(LocalDate.now()) ? 1 : 0);
        data.put("extension", extension);
        return ok("登录成功", data);
    }

    private JSONObject createOrder(Map<String, String> p) throws JSONException {
        JSONObject order = new JSONObject(p);
        order.put("orderID", "M" + ids.incrementAndGet());
        return orderAnswer(p, order);
    }

    private JSONObject gameMergeOrder(Map<String, String> p) throws JSONException {
        JSONObject order = new JSONObject(p);
        order.put("orderID", "G" + ids.incrementAndGet());
        orders.put(order.getString("orderID"), order);
        JSONObject data = new JSONObject();
        data.put("mergeOrderID", order.getString("orderID"));
        return ok("下单成功", data);
    }

    private JSONObject mergeOrder(Map<String, String> p) throws JSONException {
        JSONObject order = orders.get(String.valueOf(p.get("mergeOrderID")));
        if (order == null) {
            return fail("订单不存在");
        }
        return orderAnswer(p, order);
    }

    /** Keeps the order and answers with it, its pay extensions and the channel that takes it. */
    private JSONObject orderAnswer(Map<String, String> p, JSONObject order) throws JSONException {
        String orderId = order.getString("orderID");
        orders.put(orderId, order);
        String channel = gameConfig.getOrDefault("paySdkChannelID", p.get("channel"));
        String usExtension;
        if ("15".equals(p.get("channel")) && !"15".equals(channel)) {
            usExtension = base64(cpKeys().toString());
        } else {
            Integer balance = balances.get(p.get("userID"));
            JSONObject balanceInfo = new JSONObject();
            balanceInfo.put("money", balance == null ? 0 : balance);
            balanceInfo.put("turn", balance == null ? "0" : "1");
            usExtension = balanceInfo.toString();
        }
        JSONObject data = new JSONObject(order.toString());
        data.put("extension", base64(cpKeys().toString()));
        data.put("usExtension", usExtension);
        data.put("notifyUrl", base64(order.optString("notifyUrl")));
        data.put("sdkChannelID", channel);
        data.put("subChannelId", p.get("subChannelId"));
        return ok("下单成功", data);
    }

    private JSONObject queryOrder(Map<String, String> p) throws JSONException {
        JSONObject order = orders.get(String.valueOf(p.get("orderID")));
        if (order == null) {
            return fail("订单不存在");
        }
        boolean paid = paidOrders.contains(order.getString("orderID"));
        JSONObject data = new JSONObject();
        data.put("orderID", order.getString("orderID"));
        data.put("payResult", paid ? 1 : 0);
        data.put("total", order.optString("total", order.optString("money")));
        JSONObject answer = ok(paid ? "支付成功" : "订单未支付", data);
        answer.put("code", paid ? 1 : 0);
        return answer;
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String username = p.getOrDefault("username", "");
        String password = p.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) {
            return fail("账号和密码不能为空");
        }
        if (platformAccounts.putIfAbsent(username, password) != null) {
            return fail("账号已存在");
        }
        return ok("注册成功", null);
    }

    private JSONObject platformLogin(Map<String, String> p) throws JSONException {
        String username = p.get("username");
        if (username == null || !platformAccounts.getOrDefault(username, "").equals(p.get("password"))) {
            return fail("账号或密码错误");
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, username);
        JSONObject data = new JSONObject();
        data.put("session", session);
        data.put("username", username);
        return ok("登录成功", data);
    }

    private String webPage(Map<String, String> p) {
        String username = sessions.get(p.getOrDefault("session", ""));
        return "<html><body><h1>" + p.get("type") + "</h1><p>"
                + (username == null ? "未登录" : "账号：" + username) + "</p></body></html>";
    }

    private static JSONObject cpKeys() throws JSONException {
        JSONObject keys = new JSONObject();
        keys.put("appid", "cp" + APP_ID);
        keys.put("cpLoginKey", "login-key-" + APP_ID);
        keys.put("cpPayKey", "pay-key-" + APP_ID);
        return keys;
    }

    private boolean checkToken(Map<String, String> p) {
        String token = tokens.get(String.valueOf(p.get("userID")));
        return token != null && token.equals(p.get("token"));
    }

    private static JSONObject ok(String msg, JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("code", 1);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static JSONObject fail(String msg) {
        try {
            return new JSONObject().put("code", 0).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
