/*
 * Stand-in for the game's account (sign-in) server, login-convert server, pay-order server and
 * promoter server, which can't be had. It is one small HTTP server that runs in-process on
 * 127.0.0.1 (a free port), serves all four under one base URL, and keeps all of its state in
 * memory: accounts, auth codes, SMS codes, image captchas and change-mobile keys. Nothing is
 * canned: every answer is computed from the request and that state.
 *
 * Paths (relative to baseUrl()):
 *   account server:   ztgame/auth/{login,register,mobile-register,guest,auth}, sms-captchas,
 *                     image-captchas, password-resetters, ztgame/users/{uid}/{action}
 *   login-convert:    login/convert (GET)
 *   pay-order:        pay/service/create (GET)
 *   promoter:         promoter/api/user/{uid}/referer/, promoter/api/user/{uid}/info/
 *
 * Tests read what would have gone out by SMS or in a captcha image with smsCode() and
 * captchaAnswer(); both are also printed to standard output.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.ztgame.mobileappsdk.sdk.Md5Util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServers {

    public static final int TYPE_GUEST = 0;
    public static final int TYPE_PASSPORT = 1;
    public static final int TYPE_MOBILE = 2;

    /** Bit of Account.flag meaning "real name registered". */
    private static final int FLAG_REALNAME = 1;

    private static final Pattern MOBILE_PATTERN = Pattern.compile("[1][34578]\\d{9}");

    private static final String SMS_REGISTER = "register";
    private static final String SMS_RESET_PASSWORD = "reset-password";
    private static final String SMS_BIND_MOBILE = "bind-mobile";
    private static final String SMS_REALINFO = "reg-realinfo";
    private static final String SMS_CHANGE_MOBILE = "change-mobile";

    /** Seven-segment patterns for 0-9; bit 0 is the top bar (a), then b, c, d, e, f, g. */
    private static final int[] SEVEN_SEGMENTS = {
            0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private static final class Account {
        String uid;
        int type;
        String account;
        String viewName;
        String password;          // null when none has been set
        String mobile = "";
        String referer = "";
        int flag;
        String token;             // the token handed out with the last login answer
        String changeMobileKey;   // from change-mobile-keys, used once by mobile-changes
        String promoterReferer;   // what the promoter server was told
        String nickname;
    }

    /** One HTTP answer: status, JSON body, and the auth code for Set-Authentication if any. */
    private static final class Reply {
        final int status;
        final JSONObject body;
        final String authCode;

        Reply(int status, JSONObject body, String authCode) {
            this.status = status;
            this.body = body;
            this.authCode = authCode;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accountsByUid = new LinkedHashMap<>();
    private final Map<String, String> uidByAuthCode = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();         // mobile + "|" + type
    private final Map<String, String> lastSmsCodeByMobile = new HashMap<>();
    private final Map<String, String> captchaAnswers = new HashMap<>();   // every captcha made
    private final Set<String> unusedCaptchas = new HashSet<>();
    private final Set<String> namesNeedingCaptcha = new HashSet<>();
    private int nextUid = 10001;
    private long nextOrderId = 100000001L;

    private StandInServers() throws IOException {
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-servers");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---------------------------------------------------------------- public API

    public static StandInServers start() {
        try {
            return new StandInServers();
        } catch (IOException e) {
            throw new RuntimeException("stand-in servers could not start", e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last SMS code made for this mobile, whatever its type, or null if none. */
    public synchronized String smsCode(String mobile) {
        return lastSmsCodeByMobile.get(mobile);
    }

    /** The answer of an image captcha (used or not), or null if there is no such captcha. */
    public synchronized String captchaAnswer(String captchaId) {
        return captchaAnswers.get(captchaId);
    }

    /**
     * Creates an account directly, to seed state for a test. For a guest or mobile account the
     * name may be null, and the server's own name for it is used. Returns the new uid.
     */
    public synchronized String addAccount(int type, String account, String password, String mobile) {
        String name = account;
        if (isEmpty(name) && type == TYPE_MOBILE) {
            name = "m" + mobile;
        }
        Account a = newAccount(type, name, mobile == null ? "" : mobile);
        a.password = password;
        return a.uid;
    }

    /** The public JSON of an account, as it appears in responses, or null for an unknown uid. */
    public synchronized JSONObject account(String uid) {
        Account a = accountsByUid.get(uid);
        return a == null ? null : publicJson(a);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String method = exchange.getRequestMethod().toUpperCase();
            String path = trimSlashes(exchange.getRequestURI().getPath());
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if (method.equals("POST")) {
                params.putAll(readBody(exchange));
            }
            String auth = exchange.getRequestHeaders().getFirst("Authentication");
            reply = route(path, params, auth);
        } catch (IllegalArgumentException e) {
            reply = error(400, "请求格式错误");
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, "服务器内部错误");
        }
        send(exchange, reply);
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (reply.authCode != null) {
            exchange.getResponseHeaders().set("Set-Authentication", reply.authCode);
        }
        byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private static Map<String, String> readBody(HttpExchange exchange) throws IOException {
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        return parseForm(new String(bytes, StandardCharsets.UTF_8));
    }

    /** Parses "a=1&b=2" (URL-encoded keys and values) into a map; later keys win. */
    private static Map<String, String> parseForm(String text) {
        Map<String, String> map = new HashMap<>();
        if (isEmpty(text)) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    // ---------------------------------------------------------------- routing

    private synchronized Reply route(String path, Map<String, String> p, String auth) {
        String[] seg = path.split("/");

        if (seg.length == 4 && seg[0].equals("ztgame") && seg[1].equals("users")) {
            return userCall(seg[2], seg[3], p, auth);
        }
        if (seg.length == 5 && seg[0].equals("promoter") && seg[1].equals("api")
                && seg[2].equals("user") && (seg[4].equals("referer") || seg[4].equals("info"))) {
            return promoterCall(seg[3], seg[4], p);
        }
        switch (path) {
            case "login/convert":
                return loginConvert(p);
            case "pay/service/create":
                return createPayOrder(p);
            case "ztgame/auth/login":
                return login(p);
            case "ztgame/auth/register":
                return register(p);
            case "ztgame/auth/mobile-register":
                return mobileRegister(p);
            case "ztgame/auth/guest":
                return guest(p);
            case "ztgame/auth/auth":
                return authByCode(p, auth);
            case "sms-captchas":
                return sendSms(p.get("mobile"), p.get("type"));
            case "image-captchas":
                return imageCaptcha();
            case "password-resetters":
                return resetPassword(p);
            default:
                return error(404, "not found");
        }
    }

    private Reply userCall(String uid, String action, Map<String, String> p, String auth) {
        Account a = accountsByUid.get(uid);
        if (a == null) {
            return error(404, "用户不存在");
        }
        if (auth == null || !uid.equals(uidByAuthCode.get(auth))) {
            return error(401, "登录已失效，请重新登录");
        }
        switch (action) {
            case "sms-captchas":
                return sendSmsToBoundMobile(a, p);
            case "password-changes":
                return changePassword(a, p);
            case "mobile-password-setters":
                return setPasswordByMobile(a, p);
            case "realname-regist":
                return registerRealname(a, p);
            case "mobile-bindings":
                return bindMobile(a, p);
            case "change-mobile-keys":
                return makeChangeMobileKey(a, p);
            case "mobile-changes":
                return changeMobile(a, p);
            case "name-bindings":
                return bindName(a, p);
            case "referer-setter":
                return setReferer(a, p);
            default:
                return error(404, "not found");
        }
    }

    // ---------------------------------------------------------------- account server: sign-in

    private Reply login(Map<String, String> p) {
        String name = p.get("account");
        String password = p.get("password");
        if (isEmpty(name) || isEmpty(password)) {
            return error(400, "请输入账号和密码");
        }
        if (!captchaPasses(name, p)) {
            return captchaRequired();
        }
        Account a = findByName(name);
        if (a == null) {
            a = findMobileAccount(name);
        }
        if (a == null || a.password == null || !a.password.equals(password)) {
            namesNeedingCaptcha.add(name);
            return error(400, "账号或密码错误");
        }
        namesNeedingCaptcha.remove(name);
        return loginAnswer(a);
    }

    /** Why a new account name and password can't be taken (registration, name binding), or null. */
    private Reply refuseNewName(String name, String password, Map<String, String> p) {
        if (isEmpty(name)) {
            return error(400, "账号不能为空");
        }
        if (!passwordLengthOk(password)) {
            return error(400, "密码长度须为6-16位");
        }
        if (!captchaPasses(name, p)) {
            return captchaRequired();
        }
        if (findByName(name) != null) {
            namesNeedingCaptcha.add(name);
            return error(400, "账号已存在");
        }
        return null;
    }

    private Reply register(Map<String, String> p) {
        String name = p.get("account");
        String password = p.get("password");
        Reply refused = refuseNewName(name, password, p);
        if (refused != null) {
            return refused;
        }
        Account a = newAccount(TYPE_PASSPORT, name, "");
        a.password = password;
        namesNeedingCaptcha.remove(name);
        return loginAnswer(a);
    }

    private Reply mobileRegister(Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!isMobile(mobile)) {
            return error(400, "手机号格式错误");
        }
        if (!takeSmsCode(mobile, SMS_REGISTER, p.get("captcha"))) {
            return error(400, "验证码错误");
        }
        Account a = findMobileAccount(mobile);
        if (a == null) {
            a = newAccount(TYPE_MOBILE, "m" + mobile, mobile);
        }
        return loginAnswer(a);
    }

    private Reply guest(Map<String, String> p) {
        String name = p.get("account");
        String captchaName = isEmpty(name) ? "" : name;
        if (!captchaPasses(captchaName, p)) {
            return captchaRequired();
        }
        if (isEmpty(name)) {
            // No stored guest: a new one, whether or not a device_udid came along.
            return loginAnswer(newAccount(TYPE_GUEST, null, ""));
        }
        Account a = findByName(name);
        if (a == null) {
            namesNeedingCaptcha.add(name);
            return error(400, "游客账号不存在");
        }
        if (a.type != TYPE_GUEST) {
            return error(400, "该账号不是游客账号");
        }
        namesNeedingCaptcha.remove(name);
        return loginAnswer(a);
    }

    private Reply authByCode(Map<String, String> p, String auth) {
        if (!"auth".equals(p.get("type"))) {
            return error(400, "不支持的验证类型");
        }
        String uid = auth == null ? null : uidByAuthCode.get(auth);
        Account a = uid == null ? null : accountsByUid.get(uid);
        if (a == null) {
            return error(401, "登录已过期，请重新验证");
        }
        return loginAnswer(a);
    }

    // ---------------------------------------------------------------- account server: codes

    private Reply sendSms(String mobile, String type) {
        if (!isMobile(mobile)) {
            return error(400, "手机号格式错误");
        }
        if (isEmpty(type)) {
            return error(400, "验证码类型错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile + "|" + type, code);
        lastSmsCodeByMobile.put(mobile, code);
        System.out.println("[stand-in sms] " + mobile + " (" + type + "): " + code);
        return ok(json("lock_time", 60));
    }

    private Reply sendSmsToBoundMobile(Account a, Map<String, String> p) {
        if (isEmpty(a.mobile)) {
            return error(400, "未绑定手机");
        }
        return sendSms(a.mobile, p.get("type"));
    }

    /** Checks an SMS code against the stored one for (mobile, type); a right code is used up. */
    private boolean takeSmsCode(String mobile, String type, String code) {
        String key = mobile + "|" + type;
        String expected = smsCodes.get(key);
        if (expected == null || code == null || !expected.equals(code.trim())) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    private Reply imageCaptcha() {
        String id = randomHex(32);
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            answer.append(random.nextInt(10));
        }
        String text = answer.toString();
        captchaAnswers.put(id, text);
        unusedCaptchas.add(id);
        System.out.println("[stand-in captcha] " + id + ": " + text);
        String image = "data:image/png;base64,"
                + Base64.getEncoder().encodeToString(drawDigits(text));
        return ok(json("captcha_id", id,
                "image_data", image,
                "valid_hash", Md5Util.strMD5(id + text.toLowerCase())));
    }

    /**
     * Whether a name-based call may go on. It may not when the name needs a captcha and the
     * request carries none, or when the request carries a captcha that is wrong or used. A
     * carried captcha is used up either way.
     */
    private boolean captchaPasses(String name, Map<String, String> p) {
        String id = p.get("captcha[id]");
        String input = p.get("captcha[input]");
        boolean carried = !isEmpty(id) && !isEmpty(input);
        if (!carried) {
            return !namesNeedingCaptcha.contains(name);
        }
        String answer = unusedCaptchas.remove(id) ? captchaAnswers.get(id) : null;
        return answer != null && answer.equalsIgnoreCase(input.trim());
    }

    private static Reply captchaRequired() {
        return new Reply(403, json("captcha_required", true, "detail", "请输入图片验证码"), null);
    }

    // ---------------------------------------------------------------- account server: passwords

    private Reply resetPassword(Map<String, String> p) {
        String name = p.get("account");
        String mobile = p.get("mobile");
        String password = p.get("password");
        if (!isMobile(mobile)) {
            return error(400, "手机号格式错误");
        }
        Account a = isEmpty(name) ? null : findByName(name);
        if (a == null && !isEmpty(name)) {
            a = findMobileAccount(name);
        }
        if (a == null) {
            return error(400, "账号不存在");
        }
        if (!mobile.equals(a.mobile)) {
            return error(400, "该账号未绑定此手机号");
        }
        if (!passwordLengthOk(password)) {
            return error(400, "密码长度须为6-16位");
        }
        if (!takeSmsCode(mobile, SMS_RESET_PASSWORD, p.get("captcha"))) {
            return error(400, "验证码错误");
        }
        a.password = password;
        return ok(new JSONObject());
    }

    private Reply changePassword(Account a, Map<String, String> p) {
        String oldPassword = p.get("old_password");
        String password = p.get("password");
        if (a.password == null || !a.password.equals(oldPassword)) {
            return error(400, "原密码错误");
        }
        if (!passwordLengthOk(password)) {
            return error(400, "密码长度须为6-16位");
        }
        a.password = password;
        return ok(new JSONObject());
    }

    private Reply setPasswordByMobile(Account a, Map<String, String> p) {
        String password = p.get("password");
        if (isEmpty(a.mobile)) {
            return error(400, "未绑定手机");
        }
        if (!passwordLengthOk(password)) {
            return error(400, "密码长度须为6-16位");
        }
        if (!takeSmsCode(a.mobile, SMS_RESET_PASSWORD, p.get("captcha"))) {
            return error(400, "验证码错误");
        }
        a.password = password;
        return loginAnswer(a);
    }

    // ---------------------------------------------------------------- account server: profile

    private Reply registerRealname(Account a, Map<String, String> p) {
        String realname = p.get("realname");
        String idcard = p.get("idcard");
        String mobile = p.get("mobile");
        if (isEmpty(realname) || isEmpty(idcard)) {
            return error(400, "请填写姓名和身份证号");
        }
        if (!isEmpty(mobile)) {
            if (!isMobile(mobile)) {
                return error(400, "手机号格式错误");
            }
            if (!takeSmsCode(mobile, SMS_REALINFO, p.get("captcha"))) {
                return error(400, "验证码错误");
            }
            if (isEmpty(a.mobile)) {
                a.mobile = mobile;
            }
        }
        a.flag |= FLAG_REALNAME;
        return loginAnswer(a);
    }

    private Reply bindMobile(Account a, Map<String, String> p) {
        String mobile = p.get("mobile");
        if (!isEmpty(a.mobile)) {
            return error(400, "已绑定手机");
        }
        if (!isMobile(mobile)) {
            return error(400, "手机号格式错误");
        }
        if (!takeSmsCode(mobile, SMS_BIND_MOBILE, p.get("captcha"))) {
            return error(400, "验证码错误");
        }
        a.mobile = mobile;
        return loginAnswer(a);
    }

    private Reply makeChangeMobileKey(Account a, Map<String, String> p) {
        if (isEmpty(a.mobile)) {
            return error(400, "未绑定手机");
        }
        if (!takeSmsCode(a.mobile, SMS_CHANGE_MOBILE, p.get("captcha"))) {
            return error(400, "验证码错误");
        }
        a.changeMobileKey = randomHex(32);
        return ok(json("change_mobile_key", a.changeMobileKey));
    }

    private Reply changeMobile(Account a, Map<String, String> p) {
        String key = p.get("change_mobile_key");
        String mobile = p.get("mobile");
        if (a.changeMobileKey == null || !a.changeMobileKey.equals(key)) {
            return error(400, "请先验证原手机");
        }
        if (!isMobile(mobile)) {
            return error(400, "手机号格式错误");
        }
        if (a.type == TYPE_MOBILE) {
            Account other = findMobileAccount(mobile);
            if (other != null && other != a) {
                return error(400, "该手机号已注册");
            }
        }
        if (!takeSmsCode(mobile, SMS_BIND_MOBILE, p.get("captcha"))) {
            return error(400, "验证码错误");
        }
        a.changeMobileKey = null;
        a.mobile = mobile;
        if (a.type == TYPE_MOBILE) {
            a.viewName = mobile;
        }
        return loginAnswer(a);
    }

    private Reply bindName(Account a, Map<String, String> p) {
        String name = p.get("account");
        String password = p.get("password");
        if (a.type != TYPE_GUEST) {
            return error(400, "只有游客账号可以绑定账号");
        }
        Reply refused = refuseNewName(name, password, p);
        if (refused != null) {
            return refused;
        }
        a.type = TYPE_PASSPORT;
        a.account = name;
        a.viewName = name;
        a.password = password;
        namesNeedingCaptcha.remove(name);
        return loginAnswer(a);
    }

    private Reply setReferer(Account a, Map<String, String> p) {
        String referer = p.get("referer");
        a.referer = referer == null ? "" : referer;
        return loginAnswer(a);
    }

    // ---------------------------------------------------------------- login-convert server

    private Reply loginConvert(Map<String, String> p) {
        String openid = p.get("openid");
        String token = p.get("token");
        Account a = openid == null ? null : accountsByUid.get(openid);
        if (a == null || a.token == null || !a.token.equals(token)) {
            return ok(json("code", 1001, "message", "token invalid"));
        }
        String convertToken = randomHex(32);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return ok(json("code", 0,
                "token", convertToken,
                "timestamp", timestamp,
                "sign", Md5Util.strMD5(a.uid + convertToken + timestamp),
                "entity", json("openid", a.uid, "account", a.account)));
    }

    // ---------------------------------------------------------------- pay-order server

    private Reply createPayOrder(Map<String, String> p) {
        String openid = p.get("openid");
        String amount = p.get("amount");
        String productId = p.get("product_id");

        if (!accountsByUid.containsKey(openid) || isEmpty(amount) || isEmpty(productId)) {
            return ok(json("code", 2, "message", "bad openid, amount or product_id"));
        }

        String orderId = String.valueOf(nextOrderId++);
        String appid = nonNull(p.get("game_id"));
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String notify = baseUrl() + "pay/service/notify";
        String viewtype = "1";
        String version = "1.0";
        String sign = Md5Util.strMD5(appid + productId + timestamp + notify + openid + amount
                + orderId + viewtype + version);
        JSONObject extra = json("appid", appid,
                "pid", productId,
                "timestamp", timestamp,
                "notify", notify,
                "uid", openid,
                "fee", amount,
                "order3rd", orderId,
                "viewtype", 1,
                "v", version,
                "sign", sign,
                "subject", nonNull(p.get("product_name")));
        return ok(json("code", 0, "order_id", orderId, "extra", extra));
    }

    // ---------------------------------------------------------------- promoter server

    private Reply promoterCall(String uid, String action, Map<String, String> p) {
        Account a = accountsByUid.get(uid);
        if (a == null) {
            return error(404, "用户不存在");
        }
        if (action.equals("referer")) {
            a.promoterReferer = nonNull(p.get("referer"));
            a.nickname = nonNull(p.get("nickname"));
            return ok(json("uid", a.uid, "referer", a.promoterReferer, "nickname", a.nickname));
        }
        a.nickname = nonNull(p.get("nickname"));
        return ok(json("uid", a.uid, "nickname", a.nickname));
    }

    // ---------------------------------------------------------------- accounts

    private Account newAccount(int type, String name, String mobile) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.type = type;
        a.mobile = mobile;
        if (type == TYPE_GUEST) {
            a.account = isEmpty(name) ? "guest" + a.uid : name;
            a.viewName = a.account;
        } else if (type == TYPE_MOBILE) {
            a.account = name;
            a.viewName = mobile;
        } else {
            a.account = name;
            a.viewName = name;
        }
        accountsByUid.put(a.uid, a);
        return a;
    }

    private Account findByName(String name) {
        for (Account a : accountsByUid.values()) {
            if (a.account.equals(name)) {
                return a;
            }
        }
        return null;
    }

    /** The mobile account (type 2) registered with this number, if any. */
    private Account findMobileAccount(String mobile) {
        for (Account a : accountsByUid.values()) {
            if (a.type == TYPE_MOBILE && a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    /** New token and new auth code for the account; earlier auth codes stay valid. */
    private Reply loginAnswer(Account a) {
        a.token = randomHex(32);
        String authCode = "auth-" + randomHex(32);
        uidByAuthCode.put(authCode, a.uid);
        return new Reply(200, json("account", publicJson(a), "token", a.token), authCode);
    }

    private static JSONObject publicJson(Account a) {
        return json("uid", a.uid,
                "view_name", a.viewName,
                "type", a.type,
                "account", a.account,
                "mobile", a.mobile,
                "referer", a.referer,
                "flag", a.flag);
    }

    // ---------------------------------------------------------------- captcha image

    /** A 120x48 PNG with the digits as seven-segment bars, so no fonts are needed. */
    private byte[] drawDigits(String digits) {
        int width = 120;
        int height = 48;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.BLUE);
        int cell = width / digits.length();
        for (int i = 0; i < digits.length(); i++) {
            drawSevenSegmentDigit(g, digits.charAt(i) - '0', i * cell + 8, 9, 16, 30, 4);
        }
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException("could not write PNG", e);
        }
    }

    private static void drawSevenSegmentDigit(Graphics2D g, int digit, int x, int y,
                                              int w, int h, int t) {
        int bits = SEVEN_SEGMENTS[digit];
        int half = h / 2;
        if ((bits & 0x01) != 0) g.fillRect(x, y, w, t);                        // a: top
        if ((bits & 0x02) != 0) g.fillRect(x + w - t, y, t, half + t / 2);     // b: upper right
        if ((bits & 0x04) != 0) g.fillRect(x + w - t, y + half - t / 2, t, h - half + t / 2); // c
        if ((bits & 0x08) != 0) g.fillRect(x, y + h - t, w, t);                // d: bottom
        if ((bits & 0x10) != 0) g.fillRect(x, y + half - t / 2, t, h - half + t / 2); // e
        if ((bits & 0x20) != 0) g.fillRect(x, y, t, half + t / 2);             // f: upper left
        if ((bits & 0x40) != 0) g.fillRect(x, y + half - t / 2, w, t);         // g: middle
    }

    // ---------------------------------------------------------------- small helpers

    private static Reply ok(JSONObject body) {
        return new Reply(200, body, null);
    }

    private static Reply error(int status, String detail) {
        return new Reply(status, json("detail", detail), null);
    }

    /** Builds a JSONObject from key, value, key, value, ... */
    private static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object;
    }

    /** A random string of the given number of lower-case hex digits. */
    private String randomHex(int digits) {
        StringBuilder sb = new StringBuilder(digits);
        for (int i = 0; i < digits; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    private static boolean passwordLengthOk(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    private static boolean isMobile(String mobile) {
        return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String trimSlashes(String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }
}
