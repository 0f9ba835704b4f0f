// Stand-in for the app's backend service (the charging platform's HTTP API), not the real server: data in memory, seeded from seed.json.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The backend as the app calls it. Every reply is HTTP 200 with the envelope
 * {"code":0|1,"msg":..,"head":{..},"body":..}; lists carry head.total and head.totalPage. Charge
 * sessions advance by the number of charge/status polls of an order, never by the clock.
 */
public class BackendServer implements HttpHandler {

    /** Status polls an order answers "starting" (0) before the pile reports 165. */
    private static final int START_POLLS = 2;
    /** Minutes of charging each status poll stands for; a "full" order is full after FULL_MINUTES. */
    private static final int POLL_MINUTES = 5;
    private static final int FULL_MINUTES = 30;
    /** Energy per poll in 1/100 kWh: DC 60 kW, AC 7 kW for POLL_MINUTES. */
    private static final int DC_ETP = 500;
    private static final int AC_ETP = 60;

    private static BackendServer instance;
    private static String url;

    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final List<JSONObject> stations = new ArrayList<JSONObject>();
    private final List<JSONObject> news = new ArrayList<JSONObject>();
    private final List<JSONObject> comments = new ArrayList<JSONObject>();
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private final List<JSONObject> flows = new ArrayList<JSONObject>();
    private final List<JSONObject> payments = new ArrayList<JSONObject>();
    private final Map<String, List<Long>> favourites = new HashMap<String, List<Long>>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private JSONArray regions;
    private int latestVersion;
    private String loadAddress;
    private int seq = 1;
    private KeyPair payKey;
    private final Random random = new Random();

    /**
     * Starts the server once per JVM on a free 127.0.0.1 port, sets the system property
     * "sunny.server" and returns the base URL (with a trailing slash).
     */
    public static synchronized String start() {
        if (url != null) {
            return url;
        }
        try {
            BackendServer backend = new BackendServer();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", backend);
            server.start();
            instance = backend;
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("sunny.server", url);
            return url;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        System.out.println("Backend stand-in at " + start());
        Thread.currentThread().join();
    }

    /** The last SMS code issued for the phone (null if none). Starts the server if needed. */
    public static String smsCode(String phone) {
        start();
        synchronized (BackendServer.class) {
            return instance.smsCodes.get(phone);
        }
    }

    /** Makes version/updateVersion offer this version, downloadable at BASE_URL + loadAddress. */
    public static void setLatestVersion(int code, String loadAddress) {
        start();
        synchronized (BackendServer.class) {
            instance.latestVersion = code;
            instance.loadAddress = loadAddress;
        }
    }

    /** Trade number of the latest recharge asked for (Alipay or WeChat), or null. */
    public static String lastTradeNo() {
        start();
        synchronized (BackendServer.class) {
            return instance.payments.isEmpty() ? null
                    : instance.payments.get(instance.payments.size() - 1).getString("out_trade_no");
        }
    }

    /**
     * Confirms a recharge as paid (what the payment provider's notification does), by trade
     * number or WeChat prepay id: the balance grows and a recharge flow is recorded.
     */
    public static boolean confirmPayment(String tradeNo) {
        start();
        synchronized (BackendServer.class) {
            return instance.confirm(tradeNo);
        }
    }

    private BackendServer() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/server/seed.json");
        JSONObject seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        in.close();
        for (JSONObject u : list(seed, "users")) {
            users.put(u.getString("mobile"), u);
            addImage(u.getString("headImage"));
        }
        for (JSONObject s : list(seed, "stations")) {
            stations.add(s);
            addImage(s.getString("photoPath"));
        }
        for (JSONObject n : list(seed, "news")) {
            news.add(n);
            addImage(n.getString("indexImage"));
            addImage(n.getString("thumImage"));
        }
        for (JSONObject c : list(seed, "comments")) {
            comments.add(c);
            addImage(c.getString("headImage"));
        }
        orders.addAll(list(seed, "orders"));
        flows.addAll(list(seed, "flows"));
        for (Object name : seed.getJSONArray("images")) {
            addImage((String) name);
        }
        regions = seed.getJSONArray("regions");
        latestVersion = seed.getJSONObject("version").getIntValue("versionNo");
        loadAddress = seed.getJSONObject("version").getString("loadAddress");
    }

    // ------------------------------------------------------------------ HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] reply;
        try {
            // The raw target, as "//member/alter" would otherwise be read as host "member".
            String[] target = exchange.getRequestURI().toString().split("\\?", 2);
            String path = URLDecoder.decode(target[0].replace("+", "%2B"), "UTF-8")
                    .replaceAll("/+", "/").replaceAll("^/|/$", "");
            byte[] in = readAll(exchange.getRequestBody());
            synchronized (BackendServer.class) {
                if (path.startsWith("images/")) {
                    reply = images.get(path.substring("images/".length()));
                    type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                } else if (path.equals(loadAddress)) {
                    // The download is a short UTF-8 text, not an installable package, although the
                    // reply is labelled as an Android package archive.
                    reply = ("Stand-in APK, version " + latestVersion).getBytes(StandardCharsets.UTF_8);
                    type = "application/vnd.android.package-archive";
                } else {
                    JSONObject result = route(path, query(target.length > 1 ? target[1] : null),
                            exchange.getRequestHeaders().getFirst("Content-Type"), in);
                    if (result == null) {
                        status = 404;
                        result = fail("接口不存在");
                    }
                    reply = JSON.toJSONString(result, SerializerFeature.WriteMapNullValue)
                            .getBytes(StandardCharsets.UTF_8);
                }
            }
            if (reply == null) {
                status = 404;
                type = "text/plain; charset=UTF-8";
                reply = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = JSON.toJSONString(fail("服务器错误"), SerializerFeature.WriteMapNullValue)
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /** Answers one API call; null for an unknown path. */
    private JSONObject route(String path, Map<String, String> query, String contentType, byte[] in)
            throws Exception {
        String[] s = path.split("/");
        Map<String, byte[]> files = new HashMap<String, byte[]>();
        JSONObject p;
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            p = multipart(in, contentType, files);
        } else {
            try {
                p = in.length == 0 ? new JSONObject() : JSON.parseObject(new String(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                return fail("请求格式错误");
            }
            if (p == null) {
                p = new JSONObject();
            }
        }
        if (path.equals("member/login")) {
            return login(p);
        } else if (path.equals("sms")) {
            return sms(p);
        } else if (path.equals("member/reg")) {
            return register(p);
        } else if (path.equals("member/alter")) {
            return alterPassword(p);
        } else if (path.equals("member/feedBack")) {
            return feedback(p);
        } else if (path.equals("member/query")) {
            JSONObject u = user(p.getString("token"));
            return u == null ? notLoggedIn() : ok("成功", publicUser(u));
        } else if (path.equals("member/infoChange")) {
            return infoChange(p);
        } else if (path.equals("member/imgChange")) {
            return imgChange(p, files);
        } else if (path.startsWith("member/detail/") && s.length == 6) {
            return accountFlows(s[2], s[3], s[4], s[5]);
        } else if (path.startsWith("news/appNewsList/") && s.length >= 4) {
            return page(news, s[2], s[3]);
        } else if (path.startsWith("pileStation/list/") && s.length >= 6) {
            return stationList(s, query.get("city"));
        } else if (path.equals("findPCA")) {
            return ok("成功", regions);
        } else if (path.startsWith("comment/list/") && s.length == 5) {
            return commentList(s[2], s[3], s[4]);
        } else if (path.startsWith("pile/listPile/") && s.length == 5) {
            return pileList(s[2], s[3], s[4]);
        } else if (path.equals("pileStation/collect")) {
            return collect(p);
        } else if (path.equals("pileStation/delete")) {
            return uncollect(p);
        } else if (path.startsWith("pileStation/collectList/") && s.length == 5) {
            return collectList(s[2], s[3], s[4]);
        } else if (path.equals("chargeOrder")) {
            return chargeOrder(p);
        } else if (path.equals("charge/startup")) {
            return startup(p);
        } else if (path.equals("charge/status")) {
            return chargeStatus(p);
        } else if (path.equals("charge/shutdown")) {
            return shutdown(p);
        } else if (path.startsWith("orderDetail/") && s.length == 2) {
            JSONObject o = order(s[1]);
            return o == null ? fail("订单不存在") : ok("成功", orderJson(o));
        } else if (path.startsWith("findOrderList/") && s.length == 5) {
            return orderList(s[1], s[2], s[3], s[4]);
        } else if (path.equals("comment/save")) {
            return saveComment(p);
        } else if (path.equals("version/updateVersion")) {
            if (latestVersion > p.getIntValue("versionNo")) {
                JSONObject body = new JSONObject(true);
                body.put("versionNo", latestVersion);
                body.put("loadAddress", loadAddress);
                return ok("有新版本", body);
            }
            return fail("已是最新版本");
        } else if (path.equals("alipay/getParams")) {
            return aliPayParams(p);
        } else if (path.equals("pay/weiXinPay")) {
            return weChatPay(p);
        } else if (path.equals("pay/queryWxOrder")) {
            return queryWxOrder(p);
        }
        return null;
    }

    // ------------------------------------------------------------------ members

    private JSONObject login(JSONObject p) {
        String mobile = p.getString("mobile");
        String pwd = p.getString("pwd");
        if (isEmpty(mobile) || isEmpty(pwd)) {
            return fail("请输入手机号和密码");
        }
        JSONObject u = users.get(mobile);
        if (u == null) {
            return fail("该手机号未注册");
        }
        if (!pwd.equals(u.getString("pwd"))) {
            return fail("密码错误");
        }
        if (u.getString("token") == null) {
            String token = "tk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            u.put("token", token);
            tokens.put(token, mobile);
        }
        return ok("登录成功", publicUser(u));
    }

    private JSONObject sms(JSONObject p) {
        String mobile = p.getString("mobile");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail("手机号格式不正确");
        }
        if ("1".equals(p.getString("flag")) && users.containsKey(mobile)) {
            return fail("该手机号已注册");
        }
        if ("2".equals(p.getString("flag")) && !users.containsKey(mobile)) {
            return fail("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        // The code only reaches standard output and the static smsCode method, which tests use to
        // read it; no text message goes to the phone, as it would from a live SMS service.
        System.out.println("[backend stand-in] SMS code for " + mobile + ": " + code);
        return ok("发送成功", null);
    }

    /** Checks mobile, SMS code and password; null when all are good. */
    private JSONObject checkCodeAndPassword(String mobile, String code, String pwd) {
        if (isEmpty(mobile) || isEmpty(code) || !code.equals(smsCodes.get(mobile))) {
            return fail("验证码错误");
        }
        if (pwd == null || pwd.length() < 6 || pwd.length() > 20) {
            return fail("密码为6-20字母或数字组合");
        }
        return null;
    }

    private JSONObject register(JSONObject p) {
        String mobile = p.getString("mobile");
        if (mobile != null && users.containsKey(mobile)) {
            return fail("该手机号已注册");
        }
        JSONObject refused = checkCodeAndPassword(mobile, p.getString("securityCode"), p.getString("pwd"));
        if (refused != null) {
            return refused;
        }
        smsCodes.remove(mobile);
        JSONObject u = new JSONObject(true);
        u.put("mobile", mobile);
        u.put("pwd", p.getString("pwd"));
        u.put("nickName", "用户" + mobile.substring(mobile.length() - 4));
        u.put("sex", "1");
        u.put("address", "");
        u.put("headImage", "head_default.png");
        u.put("money", 0);
        u.put("isRealName", false);
        u.put("status", "1");
        users.put(mobile, u);
        return ok("注册成功", null);
    }

    private JSONObject alterPassword(JSONObject p) {
        String mobile = p.getString("mobile");
        JSONObject u = mobile == null ? null : users.get(mobile);
        if (u == null) {
            return fail("该手机号未注册");
        }
        JSONObject refused = checkCodeAndPassword(mobile, p.getString("securityCode"), p.getString("newPwd"));
        if (refused != null) {
            return refused;
        }
        smsCodes.remove(mobile);
        u.put("pwd", p.getString("newPwd"));
        return ok("修改成功", null);
    }

    private JSONObject feedback(JSONObject p) {
        JSONObject u = user(p.getString("token"));
        if (u == null) {
            return notLoggedIn();
        }
        if (isEmpty(p.getString("msg"))) {
            return fail("反馈内容不能为空");
        }
        System.out.println("[backend stand-in] feedback from " + u.getString("mobile") + ": " + p.getString("msg"));
        return ok("反馈成功", null);
    }

    private JSONObject infoChange(JSONObject p) {
        JSONObject edited = p.getJSONObject("user");
        if (edited == null) {
            return fail("缺少用户资料");
        }
        JSONObject u = user(edited.getString("token"));
        if (u == null) {
            return notLoggedIn();
        }
        for (String key : new String[]{"nickName", "sex", "address"}) {
            if (edited.getString(key) != null) {
                u.put(key, edited.getString(key));
            }
        }
        return ok("修改成功", publicUser(u));
    }

    private JSONObject imgChange(JSONObject p, Map<String, byte[]> files) {
        JSONObject u = user(p.getString("token"));
        if (u == null) {
            return notLoggedIn();
        }
        byte[] img = files.get("img");
        if (img == null || img.length == 0) {
            return fail("请选择图片");
        }
        String name = "head_" + u.getString("mobile") + "_" + (seq++) + ".jpg";
        images.put(name, img);
        u.put("headImage", name);
        JSONObject body = new JSONObject(true);
        body.put("headImage", name);
        return ok("上传成功", body);
    }

    private JSONObject accountFlows(String token, String type, String size, String page) {
        JSONObject u = user(token);
        if (u == null) {
            return notLoggedIn();
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject f : flows) {
            if (f.getString("mobile").equals(u.getString("mobile")) && f.getString("type").equals(type)) {
                rows.add(0, pick(f, "name", "createDate", "beforMoney", "money", "costMoney"));
            }
        }
        return page(rows, size, page);
    }

    // ------------------------------------------------------------------ stations and piles

    private JSONObject stationList(String[] s, String city) {
        // {lng}/{lat}/{range or type}/{size}/{page}
        final double lng = number(s[2]);
        final double lat = number(s[3]);
        int range = s.length >= 7 ? (int) number(s[4]) : 0;
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject st : stations) {
            boolean inCity = isEmpty(city) || "null".equals(city) || city.equals(st.getString("city"));
            if (inCity && (range < 100 || distance(lat, lng, st) <= range)) {
                found.add(st);
            }
        }
        Collections.sort(found, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(distance(lat, lng, a), distance(lat, lng, b));
            }
        });
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject st : found) {
            rows.add(stationJson(st));
        }
        return page(rows, s[s.length - 2], s[s.length - 1]);
    }

    private JSONObject pileList(String stationId, String size, String page) {
        JSONObject st = station((long) number(stationId));
        if (st == null) {
            return fail("电站不存在");
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject pile : piles(st)) {
            JSONObject row = pick(pile, "Id", "gid", "type", "name", "hourPrice", "degreePrice", "status");
            row.put("stationId", st.getLongValue("id"));
            row.put("orgId", 1);
            rows.add(row);
        }
        return page(rows, size, page);
    }

    private JSONObject collect(JSONObject p) {
        JSONObject u = user(p.getString("token"));
        if (u == null) {
            return notLoggedIn();
        }
        long id = p.getLongValue("stationId");
        if (station(id) == null) {
            return fail("电站不存在");
        }
        List<Long> ids = favourites(u);
        if (ids.contains(id)) {
            return fail("已收藏该电站");
        }
        ids.add(0, id);
        return ok("收藏成功", null);
    }

    private JSONObject uncollect(JSONObject p) {
        JSONObject u = user(p.getString("token"));
        if (u == null) {
            return notLoggedIn();
        }
        if (!favourites(u).remove(Long.valueOf(p.getLongValue("stationId")))) {
            return fail("未收藏该电站");
        }
        return ok("删除成功", null);
    }

    private JSONObject collectList(String size, String page, String token) {
        JSONObject u = user(token);
        if (u == null) {
            return notLoggedIn();
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (Long id : favourites(u)) {
            rows.add(stationJson(station(id)));
        }
        return page(rows, size, page);
    }

    private JSONObject commentList(String stationId, String size, String page) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject c : comments) {
            if (c.getLongValue("stationId") == (long) number(stationId)) {
                rows.add(0, pick(c, "stationId", "orderNumber", "nickName", "headImage", "starCount", "updateDate", "msg"));
            }
        }
        return page(rows, size, page);
    }

    private JSONObject saveComment(JSONObject p) {
        JSONObject u = user(p.getString("token"));
        if (u == null) {
            return notLoggedIn();
        }
        JSONObject o = order(p.getString("orderNumber"));
        if (o == null || !o.getString("mobile").equals(u.getString("mobile"))) {
            return fail("订单不存在");
        }
        if (isEmpty(p.getString("msg"))) {
            return fail("评论内容不能为空");
        }
        JSONObject c = null;
        for (JSONObject old : comments) {
            if (old.getString("orderNumber").equals(o.getString("orderNumber"))) {
                c = old;
            }
        }
        if (c == null) {
            c = new JSONObject(true);
            comments.add(c);
        }
        c.put("stationId", p.getString("stationId") != null ? p.getLongValue("stationId") : o.getLongValue("stationId"));
        c.put("orderNumber", o.getString("orderNumber"));
        c.put("nickName", u.getString("nickName"));
        c.put("headImage", u.getString("headImage") == null ? "" : u.getString("headImage"));
        c.put("starCount", Math.max(0, Math.min(10, p.getIntValue("starCount"))));
        c.put("updateDate", System.currentTimeMillis());
        c.put("msg", p.getString("msg"));
        return ok("评论成功", null);
    }

    // ------------------------------------------------------------------ orders and charging

    private JSONObject chargeOrder(JSONObject p) {
        JSONObject u = user(p.getString("token"));
        if (u == null) {
            return notLoggedIn();
        }
        JSONObject pile = pile(p.getString("gid"));
        if (pile == null) {
            return fail("充电桩不存在");
        }
        if (pile.getIntValue("status") != 90) {
            return fail(pile.getIntValue("status") == 0 ? "充电桩已离线" : "充电桩正在使用中");
        }
        int cdWay = p.getIntValue("cdWay");
        if (cdWay < 1 || cdWay > 4) {
            return fail("请选择充电方式");
        }
        int money;
        try {
            money = (int) Math.round(Double.parseDouble(p.getString("orderMoney")) * 100);
        } catch (Exception e) {
            return fail("订单金额有误");
        }
        if (money <= 0) {
            return fail("订单金额有误");
        }
        if (u.getIntValue("money") < money) {
            return fail("账户余额不足，请充值");
        }
        JSONObject st = stationOf(pile.getString("gid"));
        long now = System.currentTimeMillis();
        int n = seq++;
        String number = "O" + new SimpleDateFormat("yyyyMMdd").format(new Date(now)) + String.format("%04d", n);
        JSONObject o = new JSONObject(true);
        o.put("orderId", String.valueOf(n));
        o.put("orderNumber", number);
        o.put("mobile", u.getString("mobile"));
        o.put("gid", pile.getString("gid"));
        o.put("stationId", st.getString("id"));
        o.put("stationName", st.getString("name"));
        o.put("stationAdress", st.getString("address"));
        o.put("pileName", pile.getString("name"));
        o.put("photoPath", st.getString("photoPath"));
        o.put("cdWay", cdWay);
        o.put("cdValue", (int) number(p.getString("cdValue")));
        o.put("paid", money);
        o.put("degreePrice", pile.getIntValue("degreePrice"));
        o.put("pileType", pile.getIntValue("type"));
        o.put("state", 0);
        o.put("polls", 0);
        o.put("minutes", 0);
        o.put("electricizeDuration", "0");
        o.put("electricizeCount", 0);
        o.put("orderMoney", money);
        o.put("etcCreateDate", 0);
        o.put("etcEndDate", 0);
        o.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
        orders.add(o);
        addFlow(u, 2, "充电消费 " + number, money);
        JSONObject result = ok("生成订单成功", pick(o, "orderNumber"));
        result.put("orderNumber", number);
        return result;
    }

    private JSONObject startup(JSONObject p) {
        JSONObject o = order(p.getString("orderNumber"));
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.getIntValue("state") == 3) {
            return fail("订单已结束");
        }
        if (o.getIntValue("state") == 0) {
            JSONObject pile = pile(o.getString("gid"));
            if (pile.getIntValue("status") != 90) {
                return fail(pile.getIntValue("status") == 0 ? "充电桩已离线" : "充电桩正在使用中");
            }
            pile.put("status", 165);
            o.put("state", 1);
        }
        return ok("启动指令已发送", pick(o, "gid", "orderNumber"));
    }

    /**
     * One poll: starting (0) for START_POLLS polls, then 165 with growing energy, until the order's
     * limit or charge/shutdown ends it (90; 170 when a "full" order fills up).
     */
    private JSONObject chargeStatus(JSONObject p) {
        JSONObject o = p.getString("orderNumber") != null ? order(p.getString("orderNumber")) : null;
        if (o == null && p.getString("gid") != null) {
            for (JSONObject each : orders) {
                if (each.getString("gid").equals(p.getString("gid"))) {
                    o = each;
                }
            }
        }
        if (o == null) {
            return fail("订单不存在");
        }
        String elecError = "0";
        int status;
        if (o.getIntValue("state") == 0) {
            status = 0;
        } else if (o.getIntValue("state") == 1) {
            status = 0;
            String fault = pile(o.getString("gid")).getString("elecError");
            o.put("polls", o.getIntValue("polls") + 1);
            if (fault != null && !"0".equals(fault)) {
                elecError = fault;
                finish(o);
            } else if (o.getIntValue("polls") > START_POLLS) {
                o.put("state", 2);
                o.put("etcCreateDate", System.currentTimeMillis());
                status = 165;
            }
        } else if (o.getIntValue("state") == 2) {
            status = charge(o);
        } else {
            status = 90;
        }
        boolean dc = o.getIntValue("pileType") == 1;
        JSONObject s = new JSONObject(true);
        s.put("status", status);
        s.put("elecError", elecError);
        s.put("error", 0);
        s.put("errorName", "");
        s.put("etp", o.getIntValue("electricizeCount"));
        s.put("vt", status == 165 ? (dc ? 7500 : 2200) : 0);
        s.put("et", status == 165 ? (dc ? 800 : 320) : 0);
        s.put("time", o.getIntValue("minutes"));
        s.put("degreePrice", o.getIntValue("degreePrice"));
        s.put("port", "1");
        JSONObject result = ok("成功", s);
        result.putAll(s);
        return result;
    }

    /** Adds one poll's worth of charging; returns 165, or 90 / 170 when the order's limit ends it. */
    private int charge(JSONObject o) {
        int minutes = o.getIntValue("minutes") + POLL_MINUTES;
        int etp = o.getIntValue("electricizeCount") + (o.getIntValue("pileType") == 1 ? DC_ETP : AC_ETP);
        int cdWay = o.getIntValue("cdWay");
        int cdValue = o.getIntValue("cdValue");
        int price = o.getIntValue("degreePrice");
        int status = 165;
        if (cdWay == 2 && minutes >= cdValue) {
            minutes = cdValue;
            status = 90;
        }
        if (cdWay == 3 && etp >= cdValue * 100) {
            etp = cdValue * 100;
            status = 90;
        }
        if (cdWay == 1 && minutes >= FULL_MINUTES) {
            status = 170;
        }
        if (price > 0 && (long) etp * price / 100 >= o.getIntValue("paid")) {
            etp = (int) ((long) o.getIntValue("paid") * 100 / price);
            status = status == 165 ? 90 : status;
        }
        o.put("minutes", minutes);
        o.put("electricizeDuration", String.valueOf(minutes));
        o.put("electricizeCount", etp);
        if (status != 165) {
            finish(o);
        }
        return status;
    }

    /** Ends an order: cost from the energy, the unused prepayment back to the balance, pile free. */
    private void finish(JSONObject o) {
        int cost = Math.min(o.getIntValue("paid"), o.getIntValue("electricizeCount") * o.getIntValue("degreePrice") / 100);
        o.put("state", 3);
        o.put("orderMoney", cost);
        o.put("etcEndDate", System.currentTimeMillis());
        if (o.getIntValue("paid") > cost) {
            addFlow(users.get(o.getString("mobile")), 1, "充电退款 " + o.getString("orderNumber"), o.getIntValue("paid") - cost);
        }
        pile(o.getString("gid")).put("status", 90);
    }

    private JSONObject shutdown(JSONObject p) {
        JSONObject o = order(p.getString("orderNumber"));
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.getIntValue("state") != 3) {
            finish(o);
        }
        return ok("已停止充电", null);
    }

    private JSONObject orderList(String token, String type, String size, String page) {
        JSONObject u = user(token);
        if (u == null) {
            return notLoggedIn();
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject o : orders) {
            boolean ended = o.getIntValue("state") == 3;
            if (o.getString("mobile").equals(u.getString("mobile"))
                    && ("3".equals(type) || ("1".equals(type) && !ended) || ("2".equals(type) && ended))) {
                rows.add(0, orderJson(o));
            }
        }
        return page(rows, size, page);
    }

    // ------------------------------------------------------------------ payments

    private JSONObject newPayment(JSONObject p, String channel) {
        JSONObject u = user(p.getString("userToken"));
        if (u == null || p.getIntValue("money") <= 0) {
            return null;
        }
        int n = seq++;
        JSONObject pay = new JSONObject(true);
        pay.put("out_trade_no", "R" + String.format("%08d", n));
        pay.put("prepayid", "wx" + String.format("%030d", n));
        pay.put("mobile", u.getString("mobile"));
        pay.put("money", p.getIntValue("money"));
        pay.put("channel", channel);
        pay.put("paid", false);
        payments.add(pay);
        return pay;
    }

    private JSONObject aliPayParams(JSONObject p) throws Exception {
        JSONObject pay = newPayment(p, "支付宝充值");
        if (pay == null) {
            return user(p.getString("userToken")) == null ? notLoggedIn() : fail("充值金额有误");
        }
        if (payKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            payKey = generator.generateKeyPair();
        }
        JSONObject body = new JSONObject(true);
        body.put("partner", "2088000000000000");
        body.put("seller", "pay@sunny.example");
        body.put("tradeNO", pay.getString("out_trade_no"));
        body.put("money", pay.getIntValue("money"));
        body.put("notifyURL", url + "pay/notify");
        body.put("private_key", Base64.getEncoder().encodeToString(payKey.getPrivate().getEncoded()));
        body.put("ali_public_key", Base64.getEncoder().encodeToString(payKey.getPublic().getEncoded()));
        return ok("成功", body);
    }

    private JSONObject weChatPay(JSONObject p) throws Exception {
        JSONObject pay = newPayment(p, "微信充值");
        if (pay == null) {
            return user(p.getString("userToken")) == null ? notLoggedIn() : fail("充值金额有误");
        }
        JSONObject body = new JSONObject(true);
        body.put("appid", "wx0000000000000000");
        body.put("mch_id", "1000000000");
        body.put("prepayid", pay.getString("prepayid"));
        body.put("packages", "Sign=WXPay");
        body.put("nonce_str", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
        body.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is MD5 over this body's JSON text, not WeChat Pay's signing of sorted key=value
        // pairs with a merchant key, so it passes only where nothing checks it, as with the
        // WXAPIFactory stub.
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format("%02X", b));
        }
        body.put("sign", sign.toString());
        body.put("out_trade_no", pay.getString("out_trade_no"));
        body.put("userToken", p.getString("userToken"));
        return ok("成功", body);
    }

    private JSONObject queryWxOrder(JSONObject p) {
        if (user(p.getString("userToken")) == null) {
            return notLoggedIn();
        }
        JSONObject pay = payment(p.getString("prepay_id"));
        if (pay == null) {
            return fail("订单不存在");
        }
        if (!pay.getBooleanValue("paid")) {
            return fail("订单未支付");
        }
        return ok("成功", pick(pay, "out_trade_no", "money"));
    }

    private boolean confirm(String tradeNo) {
        JSONObject pay = payment(tradeNo);
        if (pay == null) {
            return false;
        }
        if (!pay.getBooleanValue("paid")) {
            pay.put("paid", true);
            addFlow(users.get(pay.getString("mobile")), 1, pay.getString("channel"), pay.getIntValue("money"));
        }
        return true;
    }

    // ------------------------------------------------------------------ store helpers

    private JSONObject user(String token) {
        String mobile = token == null ? null : tokens.get(token);
        return mobile == null ? null : users.get(mobile);
    }

    private JSONObject publicUser(JSONObject u) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(u);
        copy.remove("pwd");
        return copy;
    }

    /** Type 1 adds money to the balance (recharge, refund), type 2 takes it (spending). */
    private void addFlow(JSONObject u, int type, String name, int amount) {
        int before = u.getIntValue("money");
        u.put("money", type == 1 ? before + amount : before - amount);
        JSONObject f = new JSONObject(true);
        f.put("mobile", u.getString("mobile"));
        f.put("type", type);
        f.put("name", name);
        f.put("createDate", System.currentTimeMillis());
        f.put("beforMoney", before);
        f.put("money", amount);
        f.put("costMoney", type == 2 ? amount : 0);
        flows.add(f);
    }

    private List<Long> favourites(JSONObject u) {
        List<Long> ids = favourites.get(u.getString("mobile"));
        if (ids == null) {
            ids = new ArrayList<Long>();
            favourites.put(u.getString("mobile"), ids);
        }
        return ids;
    }

    private JSONObject station(long id) {
        for (JSONObject st : stations) {
            if (st.getLongValue("id") == id) {
                return st;
            }
        }
        return null;
    }

    private List<JSONObject> piles(JSONObject st) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (Object pile : st.getJSONArray("piles")) {
            result.add((JSONObject) pile);
        }
        return result;
    }

    private JSONObject pile(String gid) {
        JSONObject st = stationOf(gid);
        if (st != null) {
            for (JSONObject pile : piles(st)) {
                if (gid.equals(pile.getString("gid"))) {
                    return pile;
                }
            }
        }
        return null;
    }

    private JSONObject stationOf(String gid) {
        for (JSONObject st : stations) {
            for (JSONObject pile : piles(st)) {
                if (pile.getString("gid").equals(gid)) {
                    return st;
                }
            }
        }
        return null;
    }

    /** A station as PileStation reads it, with pile counts ("Nouse" = free) from its piles. */
    private JSONObject stationJson(JSONObject st) {
        JSONObject row = pick(st, "id", "name", "address", "lat", "lon", "contactTel", "photoPath");
        int dc = 0, dcFree = 0, ac = 0, acFree = 0;
        for (JSONObject pile : piles(st)) {
            boolean free = pile.getIntValue("status") == 90;
            if (pile.getIntValue("type") == 1) {
                dc++;
                dcFree += free ? 1 : 0;
            } else {
                ac++;
                acFree += free ? 1 : 0;
            }
        }
        row.put("dcSum", dc);
        row.put("dcNouseSum", dcFree);
        row.put("acSum", ac);
        row.put("acNouseSum", acFree);
        return row;
    }

    private JSONObject order(String number) {
        for (JSONObject o : orders) {
            if (o.getString("orderNumber").equals(number)) {
                return o;
            }
        }
        return null;
    }

    private JSONObject orderJson(JSONObject o) {
        return pick(o, "orderId", "orderNumber", "stationId", "stationName", "stationAdress", "pileName", "photoPath",
                "electricizeDuration", "electricizeCount", "orderMoney", "etcCreateDate", "etcEndDate", "createDate");
    }

    private JSONObject payment(String tradeNoOrPrepayId) {
        for (JSONObject pay : payments) {
            if (pay.getString("out_trade_no").equals(tradeNoOrPrepayId) || pay.getString("prepayid").equals(tradeNoOrPrepayId)) {
                return pay;
            }
        }
        return null;
    }

    private void addImage(String name) throws IOException {
        if (!isEmpty(name) && !images.containsKey(name)) {
            images.put(name, png(name.hashCode() & 0xffffff));
        }
    }

    private static double distance(double lat, double lng, JSONObject st) {
        double dLat = Math.toRadians(st.getDoubleValue("lat") - lat);
        double dLng = Math.toRadians(st.getDoubleValue("lon") - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(st.getDoubleValue("lat"))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ envelope

    private static JSONObject ok(String msg, Object body) {
        JSONObject r = new JSONObject(true);
        r.put("code", 0);
        r.put("msg", msg);
        r.put("head", new JSONObject(true));
        r.put("body", body);
        return r;
    }

    private static JSONObject fail(String msg) {
        JSONObject r = ok(msg, null);
        r.put("code", 1);
        return r;
    }

    private static JSONObject notLoggedIn() {
        return fail("登录已失效，请重新登录");
    }

    /** One page of rows, with head.total (rows) and head.totalPage (pages). */
    private static JSONObject page(List<JSONObject> rows, String size, String page) {
        int pageSize = Math.max(1, (int) number(size));
        int index = Math.max(1, (int) number(page));
        int from = Math.min(rows.size(), (index - 1) * pageSize);
        JSONObject r = ok("成功", new JSONArray(new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + pageSize)))));
        r.getJSONObject("head").put("total", rows.size());
        r.getJSONObject("head").put("totalPage", (rows.size() + pageSize - 1) / pageSize);
        return r;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject to = new JSONObject(true);
        for (String key : keys) {
            to.put(key, from.get(key));
        }
        return to;
    }

    // ------------------------------------------------------------------ parsing

    private static List<JSONObject> list(JSONObject seed, String key) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (Object o : seed.getJSONArray(key)) {
            result.add((JSONObject) o);
        }
        return result;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** The number in a path segment or field; 0 for "null" and other non-numbers. */
    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    /** Text fields of a multipart/form-data body; file parts go into files by field name. */
    private static JSONObject multipart(byte[] in, String contentType, Map<String, byte[]> files) {
        JSONObject p = new JSONObject();
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""))
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        int at = indexOf(in, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length + 2;
            int next = indexOf(in, boundary, start);
            int headEnd = indexOf(in, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(in, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(in, headEnd + 4, next - 2);
            Matcher m = name.matcher(head);
            if (m.find()) {
                if (head.contains("filename=")) {
                    files.put(m.group(1), data);
                } else {
                    p.put(m.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
        return p;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** A 16x16 PNG of one colour (placeholder for station photos, banners and heads). */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(packed);
        deflater.write(raw.toByteArray());
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
