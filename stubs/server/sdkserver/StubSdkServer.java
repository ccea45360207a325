// Stand-in for the SDK's account, sign-in and billing server and its push socket (in memory, loopback only).
package sdkserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * In-memory stand-in of the SDK's server. Every endpoint path answers the SDK's form posts with
 * {state, msg, data} JSON computed from the request and what it keeps in memory (accounts, tokens,
 * verification codes, gifts received, roles, orders). Orders stay unpaid unless a test calls
 * {@link #markPaid}. The push socket takes a token as a client's first line and sends that client
 * one line when the same account signs in again.
 */
public class StubSdkServer {

    public static final String KICK_MESSAGE = "您的账号已在其他设备登录";
    private static final int PAGE_SIZE = 10;

    /** An account as the stand-in keeps it. */
    public static class Account {
        public final String uid;
        public final String username;
        public String password, token, verifyToken, phone, realName, idNo, openid, server;
        public final Map<Integer, String> giftCodes = new LinkedHashMap<>();
        public final Map<String, Map<String, String>> roles = new LinkedHashMap<>();

        Account(String uid, String username, String password) {
            this.uid = uid;
            this.username = username;
            this.password = password;
        }
    }

    /** An order as the stand-in keeps it: created unpaid. */
    public static class Order {
        public final String orderId, uid, money, cpOrderNum, ext, time;
        public final Map<String, String> request;
        public boolean paid;

        Order(String orderId, String uid, Map<String, String> p, String time) {
            this.orderId = orderId;
            this.uid = uid;
            this.money = p.get("total_fee");
            this.cpOrderNum = p.get("cp_order_num");
            this.ext = p.get("ext");
            this.request = p;
            this.time = time;
        }
    }

    private final JSONObject store;
    private final HttpServer http;
    private final ServerSocket push;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-sdk-server");
        t.setDaemon(true);
        return t;
    });
    private final Random random = new Random();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Set<String> usedWxCodes = new HashSet<>();
    private final Set<String> activated = new HashSet<>();
    private final Map<Integer, Integer> giftStock = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> lastRequests = new ConcurrentHashMap<>();
    private final Map<String, PrintWriter> pushClients = new ConcurrentHashMap<>();
    private final List<Socket> pushSockets = Collections.synchronizedList(new ArrayList<>());
    private int nextUid = 10001;
    private int nextOrder = 1;

    public StubSdkServer(int port) throws IOException {
        try (InputStream in = StubSdkServer.class.getResourceAsStream("stub-data.json")) {
            store = JSON.parseObject(new String(in.readAllBytes(), UTF_8));
        }
        for (Object g : store.getJSONArray("gifts")) {
            giftStock.put(((JSONObject) g).getInteger("type_id"), ((JSONObject) g).getInteger("stock"));
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.setExecutor(pool);
        push = new ServerSocket(0, 50, loopback);
        routes();
    }

    public StubSdkServer start() {
        http.start();
        pool.execute(this::acceptPush);
        return this;
    }

    public void stop() {
        http.stop(0);
        try {
            push.close();
            for (Socket s : new ArrayList<>(pushSockets)) {
                s.close();
            }
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** host:port of the push socket, the socket_ip of every sign-in reply. */
    public String socketAddress() {
        return "127.0.0.1:" + push.getLocalPort();
    }

    /** The data file's first game: the tests' game (game_id, game_key, package_name, versions...). */
    public JSONObject testGame() {
        return store.getJSONArray("games").getJSONObject(0);
    }

    /** Form fields of the last request to that endpoint path, or null. */
    public Map<String, String> lastRequest(String path) {
        return lastRequests.get(path);
    }

    /** The last verification code issued for that phone, whatever its type. */
    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized Account createAccount(String username, String password) {
        Account a = new Account(String.valueOf(nextUid++), username, password);
        accounts.put(a.uid, a);
        return a;
    }

    /** The account with that uid or username, or null. */
    public synchronized Account account(String uidOrName) {
        Account a = accounts.get(uidOrName);
        return a != null ? a : find(x -> uidOrName.equals(x.username));
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized List<Order> orders(String uid) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.uid.equals(uid)) {
                list.add(o);
            }
        }
        return list;
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    public boolean pushConnected(String token) {
        return token != null && pushClients.containsKey(token);
    }

    /** Sends one line to the push client of that token; false when none is connected. */
    public boolean push(String token, String line) {
        PrintWriter out = token == null ? null : pushClients.remove(token);
        if (out != null) {
            out.println(line);
        }
        return out != null;
    }

    public static void main(String[] args) throws IOException {
        StubSdkServer server = new StubSdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println(server.baseUrl());
        System.out.println("push socket " + server.socketAddress());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        route("/sdk/init", p -> {
            JSONObject g = game(p);
            if (g == null) {
                return refuse("游戏不存在或未上线");
            }
            return ok("初始化成功", map("game_id", g.get("game_id"), "package_version", g.get("package_version"),
                    "sdk_version", g.get("sdk_version"), "game_key", g.get("game_key"), "channel_id", g.get("channel_id"),
                    "package_name", g.get("package_name"), "is_adult", g.getIntValue("is_adult"), "gameUrl", g.get("gameUrl")));
        });
        route("/sdk/active", p -> {
            if (game(p) == null) {
                return refuse("游戏不存在或未上线");
            }
            boolean first = activated.add(p.get("game_id") + "/" + p.get("device_id") + "/" + p.get("uuid"));
            return ok(first ? "激活成功" : "设备已激活", null);
        });
        route("/sdk/update", p -> {
            JSONObject g = game(p);
            if (g == null) {
                return refuse("游戏不存在或未上线");
            }
            JSONObject latest = g.getJSONObject("latest");
            if (compareVersions(p.get("package_version"), latest.getString("package_version")) >= 0) {
                return refuse("当前已是最新版本");
            }
            return ok("发现新版本 " + latest.getString("package_version"), latest);
        });
        route("/user/login", p -> {
            String name = p.get("username");
            Account a = find(x -> x.username.equals(name) || name != null && name.equals(x.phone));
            if (a == null || !a.password.equals(p.get("password"))) {
                return refuse("账号或密码错误");
            }
            return signIn(a, "登录成功");
        });
        userRoute("/user/autologin", (a, p) -> signIn(a, "登录成功"));
        route("/user/register", p -> {
            if (blank(p.get("username")) || blank(p.get("password"))) {
                return refuse("用户名和密码不能为空");
            }
            if (account(p.get("username")) != null) {
                return refuse("用户名已存在");
            }
            return signIn(createAccount(p.get("username"), p.get("password")), "注册成功");
        });
        route("/user/random", p -> {
            String name;
            do {
                name = "ql" + (100000 + random.nextInt(900000));
            } while (account(name) != null);
            return ok("获取成功", map("username", name, "password", hex(4)));
        });
        route("/user/code", p -> {
            String phone = p.get("phone");
            if (!"reg".equals(p.get("type")) && !"find".equals(p.get("type"))) {
                return refuse("验证码类型错误");
            }
            if ("find".equals(p.get("type")) && byPhone(phone) == null) {
                return refuse("该手机号未绑定账号");
            }
            return sendCode(phone, p.get("type"));
        });
        userRoute("/user/bindcode", (a, p) -> {
            String phone = p.get("phone");
            String type = "unbind".equals(p.get("type")) ? "unbind" : "bind";
            if (type.equals("bind") && byPhone(phone) != null) {
                return refuse("该手机号已被绑定");
            }
            if (type.equals("unbind") && (phone == null || !phone.equals(a.phone))) {
                return refuse("该手机号不是当前绑定的手机");
            }
            return sendCode(phone, type);
        });
        route("/user/mobilelogin", p -> {
            String phone = p.get("username");
            if (!useCode(phone, "reg", p.get("verity"))) {
                return refuse("验证码错误或已过期");
            }
            Account a = byPhone(phone);
            if (a == null) {
                a = account(phone) == null ? createAccount(phone, p.get("password")) : createAccount("m" + phone, p.get("password"));
                a.phone = phone;
            }
            return signIn(a, "登录成功");
        });
        route("/user/findpwd", p -> {
            Account a = byPhone(p.get("phone"));
            if (a == null || !useCode(p.get("phone"), "find", p.get("verity"))) {
                return refuse("验证码错误或已过期");
            }
            a.password = p.get("password");
            return phoneReply("密码重置成功", a.phone);
        });
        userRoute("/user/bindphone", (a, p) -> {
            if (!useCode(p.get("phone"), "bind", p.get("code"))) {
                return refuse("验证码错误或已过期");
            }
            a.phone = p.get("phone");
            return phoneReply("手机绑定成功", a.phone);
        });
        userRoute("/user/unbindphone", (a, p) -> {
            if (!a.password.equals(p.get("password"))) {
                return refuse("密码错误");
            }
            if (!useCode(p.get("phone"), "unbind", p.get("code"))) {
                return refuse("验证码错误或已过期");
            }
            a.phone = null;
            return phoneReply("手机解绑成功", p.get("phone"));
        });
        userRoute("/user/changepwd", (a, p) -> {
            if (!a.password.equals(p.get("old_pwd"))) {
                return refuse("原密码错误");
            }
            if (blank(p.get("new_pwd"))) {
                return refuse("新密码不能为空");
            }
            a.password = p.get("new_pwd");
            return phoneReply("密码修改成功", a.phone);
        });
        userRoute("/user/bindid", (a, p) -> {
            String idNo = p.get("id_no");
            if (blank(p.get("name")) || idNo == null || !idNo.matches("\\d{17}[\\dXx]")) {
                return refuse("请填写真实姓名和18位身份证号码");
            }
            a.realName = p.get("name");
            a.idNo = idNo;
            return phoneReply("身份证绑定成功", a.phone);
        });
        userRoute("/user/info", (a, p) -> ok("获取成功", map("phone_hint", a.phone == null ? "1" : "0")));
        userRoute("/user/logout", (a, p) -> {
            a.token = null;
            return ok("注销成功", null);
        });
        route("/combine/login", p -> {
            String code = p.get("data") == null ? null : JSON.parseObject(p.get("data")).getString("code");
            if (code == null || !code.matches("[A-Za-z0-9_-]{4,64}")) {
                return refuse("授权code无效");
            }
            if (!usedWxCodes.add(code)) {
                return refuse("授权code已被使用");
            }
            // This stub makes the openid locally from the MD5 of the code's part before the first
            // "-". So "player-3" and "player-7" give the same openid and the same account.
            // WeChat's OAuth flow instead gets the openid by trading the code with WeChat's own
            // service.
            String openid = "o" + md5(code.split("-")[0]).substring(0, 27);
            Account a = find(x -> openid.equals(x.openid));
            if (a == null) {
                a = createAccount("wx" + openid.substring(1, 11), hex(4));
                a.openid = openid;
            }
            return signIn(a, "登录成功");
        });
        route("/combine/order", p -> {
            Account a = accounts.get(p.get("uid"));
            if (a == null) {
                return refuse("用户不存在");
            }
            Order o = newOrder(a, p);
            String thirdData = a.openid == null ? "" : JSON.toJSONString(map("openid", a.openid));
            return ok("下单成功", map("order_id", o.orderId, "money", o.money, "ext", o.ext,
                    "notify_url", baseUrl() + "/combine/paycallback",
                    "sign", md5(o.orderId + o.money + o.ext + gameKey(p)), "third_data", thirdData));
        });
        route("/combine/paycallback", p -> {
            Order o = orders.get(p.get("order_id"));
            if (o == null) {
                return refuse("订单不存在");
            }
            return reply(o.paid ? "1" : "0", o.paid ? "订单已支付" : "订单未支付", map("order_id", o.orderId,
                    "money", o.money, "ext", o.ext, "notify_url", baseUrl() + "/combine/paycallback", "sign", "", "third_data", ""));
        });
        route("/role/server", p -> {
            Account a = accounts.get(p.get("uid"));
            if (a == null) {
                return refuse("用户不存在");
            }
            a.server = p.get("server_id") + " " + p.get("server_name");
            return ok("选服成功", null);
        });
        route("/role/data", p -> {
            Account a = accounts.get(p.get("uid"));
            if (a == null) {
                return refuse("用户不存在");
            }
            a.roles.put(p.get("server_id") + "/" + p.get("role_id"), p);
            return ok("上报成功", map("is_vip", isVip(a) ? 1 : 0));
        });
        userRoute("/gift/list", (a, p) -> {
            List<Object> list = new ArrayList<>();
            for (Object o : store.getJSONArray("gifts")) {
                JSONObject g = (JSONObject) o;
                int id = g.getIntValue("type_id");
                int received = a.giftCodes.containsKey(id) ? 2 : giftStock.get(id) <= 0 ? 1 : 0;
                list.add(map("type_id", id, "type_name", g.get("type_name"), "explain", g.get("explain"), "received", received));
            }
            return ok("获取成功", list);
        });
        userRoute("/gift/receive", (a, p) -> {
            int id = p.get("type_id") == null ? -1 : Integer.parseInt(p.get("type_id"));
            if (!giftStock.containsKey(id)) {
                return refuse("礼包不存在");
            }
            if (a.giftCodes.containsKey(id)) {
                return refuse("您已领取过该礼包");
            }
            if (giftStock.get(id) <= 0) {
                return refuse("礼包已领完");
            }
            if (id == 12 && a.realName == null) {
                return refuse("请先完成实名认证");
            }
            giftStock.put(id, giftStock.get(id) - 1);
            a.giftCodes.put(id, hex(6).toUpperCase());
            return ok("领取成功", null);
        });
        userRoute("/gift/received", (a, p) -> {
            List<Object> list = new ArrayList<>();
            for (Object o : store.getJSONArray("gifts")) {
                JSONObject g = (JSONObject) o;
                String code = a.giftCodes.get(g.getIntValue("type_id"));
                if (code != null) {
                    list.add(map("type_name", g.get("type_name"), "code", code));
                }
            }
            return ok("获取成功", list);
        });
        userRoute("/pay/list", (a, p) -> {
            List<Object> rows = new ArrayList<>();
            List<Order> mine = orders(a.uid);
            Collections.reverse(mine);
            for (Order o : mine) {
                rows.add(map("order_id", o.orderId, "money", o.money, "status", o.paid ? "已支付" : "未支付", "time", o.time));
            }
            return ok("获取成功", page(rows, p));
        });
        route("/pay/page", p -> {
            Account a = accounts.get(p.get("uid"));
            if (a == null) {
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head>"
                        + "<body><p>下单失败：用户不存在</p></body></html>";
            }
            Order o = newOrder(a, p);
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
                    + "<h3>订单 " + o.orderId + "</h3><p>游戏订单：" + o.cpOrderNum + "</p><p>角色：" + p.get("role_name")
                    + "</p><p>金额：" + o.money + "</p><p>状态：未支付</p></body></html>";
        });
        route("/article/list", p -> {
            List<Object> rows = new ArrayList<>();
            for (Object o : store.getJSONArray("articles")) {
                JSONObject art = (JSONObject) o;
                if (art.getString("type").equals(p.get("type"))) {
                    rows.add(map("title", art.get("title"), "url", art.get("url")));
                }
            }
            return ok("获取成功", page(rows, p));
        });
        route("/service/data", p -> game(p) == null ? refuse("游戏不存在或未上线") : ok("获取成功", store.get("service")));
        userRoute("/service/vip", (a, p) -> isVip(a) ? ok("获取成功", store.get("vip_service")) : refuse("仅限VIP用户"));
    }

    // ---------------------------------------------------------------- helpers

    private void route(String path, Function<Map<String, String>, Object> answer) {
        http.createContext(path, ex -> {
            try {
                Map<String, String> p = params(ex);
                lastRequests.put(path, p);
                Object reply;
                synchronized (this) {
                    reply = answer.apply(p);
                }
                boolean html = reply instanceof String;
                byte[] body = (html ? (String) reply : JSON.toJSONString(reply)).getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
    }

    /** A route for requests carrying uid + token: refused unless they match an account. */
    private void userRoute(String path, BiFunction<Account, Map<String, String>, Object> answer) {
        route(path, p -> {
            Account a = user(p);
            return a == null ? refuse("登录已失效，请重新登录") : answer.apply(a, p);
        });
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return p;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> reply(String state, String msg, Object data) {
        return map("state", state, "msg", msg, "data", data);
    }

    private static Map<String, Object> ok(String msg, Object data) {
        return reply("1", msg, data);
    }

    private static Map<String, Object> refuse(String msg) {
        return reply("0", msg, null);
    }

    private static Map<String, Object> phoneReply(String msg, String phone) {
        Map<String, Object> m = ok(msg, null);
        m.put("phone", phone);
        return m;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private JSONObject game(Map<String, String> p) {
        for (Object o : store.getJSONArray("games")) {
            JSONObject g = (JSONObject) o;
            if (g.getString("game_id").equals(p.get("game_id")) || g.getString("package_name").equals(p.get("package_name"))) {
                return g;
            }
        }
        return null;
    }

    private String gameKey(Map<String, String> p) {
        JSONObject g = game(p);
        return g == null ? "" : g.getString("game_key");
    }

    private Account find(java.util.function.Predicate<Account> test) {
        for (Account a : accounts.values()) {
            if (test.test(a)) {
                return a;
            }
        }
        return null;
    }

    private Account byPhone(String phone) {
        return phone == null ? null : find(a -> phone.equals(a.phone));
    }

    /** The account whose uid and token were both sent, or null. */
    private Account user(Map<String, String> p) {
        Account a = accounts.get(p.get("uid"));
        return a != null && a.token != null && a.token.equals(p.get("token")) ? a : null;
    }

    private boolean isVip(Account a) {
        long paid = 0;
        for (Order o : orders(a.uid)) {
            paid += o.paid ? Long.parseLong(o.money) : 0;
        }
        return paid >= store.getLongValue("vip_fee");
    }

    /** Issues a new token; the push client of the account's earlier token is told so. */
    private Map<String, Object> signIn(Account a, String msg) {
        push(a.token, KICK_MESSAGE);
        a.token = hex(16);
        a.verifyToken = hex(16);
        return ok(msg, map("uid", a.uid, "username", a.username, "token", a.token, "verify_token", a.verifyToken,
                "socket_ip", socketAddress(), "phone", a.phone == null ? "false" : "true",
                "phone_hint", a.phone == null ? "true" : "false", "auth", a.realName == null ? "false" : "true",
                "auth_close", "0", "vip", isVip(a), "openid", a.openid, "password", a.openid == null ? null : a.password));
    }

    private Map<String, Object> sendCode(String phone, String type) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return refuse("手机号格式不正确");
        }
        // This stub only keeps the code in memory, where tests read it back through lastCode, and
        // never delivers it to the phone, unlike an SMS verification service, which sends the code
        // to the number.
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone + "/" + type, code);
        lastCodes.put(phone, code);
        return phoneReply("验证码已发送", phone);
    }

    private boolean useCode(String phone, String type, String code) {
        return code != null && codes.remove(phone + "/" + type, code);
    }

    private Order newOrder(Account a, Map<String, String> p) {
        String id = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", nextOrder++);
        Order o = new Order(id, a.uid, p, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        orders.put(id, o);
        return o;
    }

    private static Map<String, Object> page(List<Object> rows, Map<String, String> p) {
        int page = Math.max(1, p.get("page") == null ? 1 : Integer.parseInt(p.get("page")));
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        return map("pagecount", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE,
                "data", rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return String.format("%0" + bytes * 2 + "x", new BigInteger(1, b));
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- push socket

    private void acceptPush() {
        while (!push.isClosed()) {
            try {
                Socket s = push.accept();
                pushSockets.add(s);
                pool.execute(() -> servePush(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void servePush(Socket s) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8))) {
            String token = in.readLine();
            if (token != null) {
                pushClients.put(token.trim(), new PrintWriter(new OutputStreamWriter(s.getOutputStream(), UTF_8), true));
                while (in.readLine() != null) {
                    // the client may send anything after its token; nothing is answered
                }
            }
        } catch (IOException ignored) {
        }
    }
}
