/*
 * Stand-in for the maker's account server (a sign-in service, not rebuilt): a small HTTP server
 * on 127.0.0.1 that answers the paths and actions the login code sends, in its
 * {resultCode, resultInfo, datum} shape. Accounts, tokens and phone codes live in memory; every
 * answer is computed from the request and that state. An SMS code is printed instead of sent.
 * Its billing part keeps the orders asked for; each stays unpaid unless a test's own call marks it
 * paid (markPaid). Its customer-service part exchanges a session's token for a service token,
 * serves the service page and keeps the pictures and files uploaded with that token. Its media part keeps each attribution report (JSON bodies) and tells the
 * client whether to report to the media itself.
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public final class AccountServer {
    private static final int OK = 10000;

    private final HttpServer server;
    private final KeyPair keyPair;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();   // by account id
    private final Map<String, String> names = new HashMap<>();       // name -> account id
    private final Map<String, String> guests = new HashMap<>();      // device -> account id
    private final Map<String, String> phones = new HashMap<>();      // phone -> account id
    private final Map<String, String> codes = new HashMap<>();       // phone or name -> sms code
    private final Map<String, String> resetTokens = new HashMap<>(); // name -> reset token
    private int nextId = 100001;
    private int realNameLevel;
    private int heartbeatValue;
    private final Map<String, Integer> heartbeats = new HashMap<>(); // account id -> reports
    private final Map<String, String> activation = new HashMap<>(); // account id -> activation code
    private final Set<String> leaving = new HashSet<>();           // account ids pending deletion
    private final Set<String> restricted = new HashSet<>();        // account ids whose play is restricted
    private final Map<String, String> emails = new HashMap<>();     // account id -> e-mail address
    private final Map<String, String> boundPhones = new HashMap<>();   // account id -> bound phone
    private final Map<String, String> securityPhones = new HashMap<>(); // account id -> security phone
    private int bindPhonePopLevel;
    private final Map<String, long[]> vips = new HashMap<>();       // account id -> experience, points, points expiring
    private static final long[] VIP_BANDS = {0, 100, 500};         // the least experience of VIP 1, 2, 3
    private int bindPhonePopValue;
    private static final Set<String> WEB_KEYS = new HashSet<>(Arrays.asList("questionnaire", "personalInformation", "serviceCenter"));
    private final Map<String, String> channelUsers = new HashMap<>(); // "channel/user" -> account id
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>(); // dh_order -> posted fields
    private final Set<String> paid = new HashSet<>();              // dh_orders paid
    private final Map<String, Integer> requests = new HashMap<>();  // path -> requests
    private final Map<String, String> nextAnswers = new HashMap<>();  // "path#action" -> the next body
    private final List<Map<String, String>> mediaReports = new ArrayList<>();
    private final Map<String, String> serviceTokens = new HashMap<>();   // exchanged token -> account id
    private final Map<String, String> policies = new HashMap<>();        // upload policy -> account id
    private final Map<String, Map<String, byte[]>> uploads = new HashMap<>(); // account id -> files by name
    private final Map<String, Integer> replies = new HashMap<>();        // "account/role" -> unread replies
    private final Set<String> selfReportingMedia = new HashSet<>();

    private static final class Account {
        String id;
        String name;
        String passwordMd5 = "";
        String token = "";
        int loginType;
        boolean realName;
    }

    private AccountServer(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 picks a free one). */
    public static AccountServer start(int port) throws Exception {
        AccountServer accountServer = new AccountServer(port);
        accountServer.server.start();
        return accountServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        AccountServer accountServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 18380);
        System.out.println("account server on 127.0.0.1:" + accountServer.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            byte[] raw = read(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                if (path.equals("/service/")) {
                    answer = SERVICE_PAGE;
                } else if (path.equals(OSS_UPLOAD)) {
                    answer = ossUpload(exchange.getRequestHeaders().getFirst("Content-Type"), raw);
                } else {
                    Map<String, String> params = params(exchange.getRequestURI().getRawQuery(), raw);
                    String page = PAGES.get(path);
                    String next = nextAnswers.remove(path + "#" + params.getOrDefault("action", ""));
                    answer = next != null ? next : page != null && params.getOrDefault("action", "").isEmpty() ? page
                            : path.matches("/api/(common|order|auth)/.*") ? service(path, params, auth == null ? "" : auth) : route(path, params);
                }
            }
        } catch (Exception e) {
            JSONObject error = new JSONObject();
            try {
                error.put("resultCode", 500).put("resultInfo", "server error: " + e);
            } catch (JSONException ignored) {
                // both keys are non-null
            }
            answer = error;
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The customer-service page: keeps the URL's token for the uploads, and links their actions. */
    private static final String SERVICE_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Service</title>"
            + "<script>localStorage.setItem('token', new URLSearchParams(location.search).get('token') || '');</script>"
            + "</head><body><a href=\"?action=uploadImg\">Picture</a> <a href=\"?action=uploadVideo\">Video</a> "
            + "<a href=\"?action=close\">Close</a></body></html>";
    private static final String OSS_UPLOAD = "/oss/upload";
    /**
     * The account pages: each form posts its action to its own address with the URL's userid and
     * token, and on success the page goes to "?action=result&code=0", which the SDK's window reads.
     */
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        String query = "var q=new URLSearchParams(location.search);";
        String post = "fetch(location.pathname,{method:'POST',headers:{'Content-Type':'application/x-www-form-urlencoded'},"
                + "body:new URLSearchParams(f)}).then(r=>r.json()).then(j=>location.href='?action=result&code='+j.code+'&msg='+encodeURIComponent(j.msg||''))";
        PAGES.put("/usercenter/unregist.aspx", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>注销账号</title></head><body>"
                + "<p>注销后账号将进入审核，期间登录可撤销。</p><button onclick=\"" + query
                + "var f={action:'confirm',userid:q.get('userid'),token:q.get('token')};" + post + "\">确认注销</button>"
                + "<a href=\"?action=result&code=1&msg=cancel\">取消</a></body></html>");
        PAGES.put("/usercenter/jump.aspx", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>实名认证</title></head><body>"
                + "<input id=\"idcard\" placeholder=\"身份证号\"><button onclick=\"" + query
                + "var f={action:'idcard',userid:q.get('userid'),token:q.get('token'),idcard:document.getElementById('idcard').value};"
                + post + "\">提交</button></body></html>");
    }

    /** The customer-service API: picture upload, upload signature, unread replies. */
    private JSONObject service(String path, Map<String, String> p, String auth) throws Exception {
        String account = serviceTokens.get(auth);
        if (path.equals("/api/common/user/unread")) {
            if (p.getOrDefault("roleId", "").isEmpty()) {
                return new JSONObject().put("code", 400).put("message", "roleId is required");
            }
            int unread = replies.getOrDefault(p.get("accountId") + "/" + p.get("roleId"), 0);
            return new JSONObject().put("code", 0).put("data", new JSONObject().put("unread", unread));
        }
        if (account == null) {
            return new JSONObject().put("code", 401).put("message", "unauthorized");
        }
        if (path.equals("/api/order/uploadPicture/")) {
            String content = p.getOrDefault("content", "");
            int comma = content.indexOf(',');
            if (!content.startsWith("data:image/") || comma < 0) {
                return new JSONObject().put("code", 400).put("message", "no picture");
            }
            byte[] picture = Base64.getDecoder().decode(content.substring(comma + 1));
            String name = "p" + System.nanoTime();
            uploads.computeIfAbsent(account, k -> new LinkedHashMap<>()).put(name, picture);
            return new JSONObject().put("code", 0).put("data", new JSONObject().put("url", "http://127.0.0.1:" + port() + "/files/" + name));
        }
        if (path.equals("/api/auth/user/oss/signature/")) {
            String policy = UUID.randomUUID().toString();
            policies.put(policy, account);
            return new JSONObject().put("code", 0).put("data", new JSONObject()
                    .put("host", "http://127.0.0.1:" + port() + OSS_UPLOAD).put("accessId", "service-access")
                    .put("dir", "uploads/" + account + "/").put("policy", policy).put("signature", md5(policy))
                    .put("callback", "").put("size", p.getOrDefault("size", "")));
        }
        return new JSONObject().put("code", 404).put("message", "unknown path " + path);
    }

    /** A multipart upload to the storage host: kept for the account whose signed policy it carries. */
    private JSONObject ossUpload(String contentType, byte[] raw) throws Exception {
        String boundary = contentType == null ? "" : contentType.replaceFirst(".*boundary=", "");
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            if (name.group(1).equals("file")) {
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name.group(1), value);
            }
        }
        String policy = fields.getOrDefault("policy", "");
        String account = policies.remove(policy);
        // A real object storage host verifies the signature as an HMAC of the policy under the
        // access key's secret, and it enforces the expiry and conditions written inside the
        // policy. This stub only compares an MD5 of the policy, which is a UUID it issued from the
        // signature path, and it checks no expiry or conditions.
        if (account == null || file == null || !md5(policy).equals(fields.get("signature"))) {
            return new JSONObject().put("code", 403).put("message", "bad policy");
        }
        // A real storage host names the stored object by the key field alone, with any ${filename}
        // in it replaced by the uploaded file's name. This stub instead stores the file under the
        // key text followed by the separate name field.
        uploads.computeIfAbsent(account, k -> new LinkedHashMap<>()).put(fields.get("key") + fields.get("name"), file);
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("name", fields.get("name")).put("size", file.length));
    }

    private JSONObject route(String path, Map<String, String> p) throws Exception {
        String action = p.getOrDefault("action", "");
        requests.merge(path, 1, Integer::sum);
        requests.merge(path + "#" + action, 1, Integer::sum);
        if (path.equals("/Wbsrv/ExchangeToken.aspx")) {
            Account account = "exchangetoken".equals(action) ? byToken(p.get("userid"), p.get("token")) : null;
            if (account == null) {
                return new JSONObject().put("result", 0);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            serviceTokens.put(token, account.id);
            return new JSONObject().put("result", 1).put("data", new JSONObject().put("token", token));
        }
        if (path.equals("/media/upload_judge")) {
            mediaReports.add(new HashMap<>(p));
            return new JSONObject().put("reportType", selfReportingMedia.contains(p.get("media")) ? "server" : "client");
        }
        if (path.equals("/sdk/requestorder.aspx")) {
            if (byToken(p.get("userid"), p.get("token")) == null) {
                return new JSONObject().put("result", -1).put("msg", "登录已失效");
            }
            String order = "DH" + System.nanoTime();
            orders.put(order, new HashMap<>(p));
            return new JSONObject().put("result", 1).put("dh_order", order);
        }
        if (path.equals("/sdk/order.aspx")) {
            String order = p.getOrDefault("dhorder", "");
            Map<String, String> fields = orders.get(order);
            if (fields != null && paid.contains(order) && fields.get("userid").equals(p.get("userid"))) {
                return new JSONObject().put("result", 1).put("dh_order", order);
            }
            return new JSONObject().put("result", -200).put("dh_order", order).put("msg", "unpaid");
        }
        if (path.startsWith("/api/SDKInits/GetVoucher")) {
            return result(OK, "ok", null);
        }
        if (path.equals("/api/Sign/GetRSANE")) {
            RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
            return result(OK, "ok", new JSONObject().put("modulusKey", key.getModulus().toString(16))
                    .put("exponentKey", key.getPublicExponent().toString(16)));
        }
        if (path.equals("/Native/AjaxLoginHandler_v3.ashx")) {
            return passwordLogin(p.get("username"), decrypt(p.get("userpwd")));
        }
        if (path.equals("/Wbsrv/Check_Login_RealNameAuth.aspx")) {
            if (action.equals("gettokenauth")) {
                Account account = byToken(p.get("userid"), p.get("token"));
                return account == null ? new JSONObject().put("result", 0).put("msg", "登录已失效")
                        : new JSONObject().put("result", 1).put("data", login(account).put("isRealNameAuth", account.realName ? 1 : 0));
            }
            Account account = byToken(p.get("accountid"), p.get("token"));
            return account == null ? result(11006, "登录已失效", null) : result(OK, "ok", login(account));
        }
        if (path.equals("/Wbsrv/AccountType.aspx")) {
            Account account = accounts.get(p.getOrDefault("userid", ""));
            return account == null ? new JSONObject().put("result", 0)
                    : new JSONObject().put("result", 1).put("accountType", account.loginType == 10 ? 3 : 1);
        }
        if (path.equals("/sdk/weburl.aspx")) {
            String key = p.getOrDefault("key", "");
            if (byToken(p.get("userid"), p.get("token")) == null || !WEB_KEYS.contains(key)) {
                return new JSONObject().put("code", 0).put("msg", "没有该页面: " + key);
            }
            StringBuilder url = new StringBuilder("http://127.0.0.1:" + port() + "/web/" + key + ".html?userid=" + p.get("userid"));
            JSONObject role = new JSONObject(p.getOrDefault("jsonstring", "{}"));
            for (Iterator<String> keys = role.keys(); keys.hasNext(); ) {
                String name = keys.next();
                url.append('&').append(name).append('=').append(URLEncoder.encode(role.optString(name), "UTF-8"));
            }
            return new JSONObject().put("code", 1).put("msg", url.toString());
        }
        if (path.equals("/sdk/vip.aspx")) {
            Account account = byToken(p.get("userid"), p.get("token"));
            if (account == null) {
                return new JSONObject().put("code", 0).put("msg", "登录已失效");
            }
            long[] vip = vips.getOrDefault(account.id, new long[3]);
            JSONArray bands = new JSONArray();
            int level = 0;
            for (int i = 0; i < VIP_BANDS.length; i++) {
                long min = VIP_BANDS[i];
                long max = i + 1 < VIP_BANDS.length ? VIP_BANDS[i + 1] - 1 : Long.MAX_VALUE;
                bands.put(new JSONObject().put("label", i + 1).put("min", min).put("max", max));
                if (vip[0] >= min) {
                    level = i + 1;
                }
            }
            String base = "http://127.0.0.1:" + port();
            return new JSONObject().put("code", 1).put("data", new JSONObject()
                    .put("user", new JSONObject().put("accountId", account.id).put("svipLevel", level).put("experience", vip[0])
                            .put("integral", String.valueOf(vip[1])).put("expireTomorrowIntegral", String.valueOf(vip[2])))
                    .put("experience", bands)
                    .put("normalText", new JSONArray().put(new JSONObject().put("textId", "VA01").put("content", "积分可在积分商城兑换礼包")))
                    .put("jumpUrl", base + "/vip/").put("serviceUrl", base + "/service/")
                    .put("switch", new JSONObject().put("functions", new JSONArray().put("redeem"))));
        }
        if (path.equals("/sdk/bindphone.aspx")) {
            return bindPhone(action, p);
        }
        if (path.equals("/sdk/bindemail.aspx")) {
            Account account = byToken(p.get("userid"), p.get("token"));
            String address = p.getOrDefault("email", "");
            if (account == null || !address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return new JSONObject().put("code", 0).put("msg", account == null ? "登录已失效" : "邮箱格式错误");
            }
            emails.put(account.id, address);
            return new JSONObject().put("code", 1).put("msg", "邮箱已绑定");
        }
        if (path.equals("/usercenter/unregist.aspx")) {
            Account account = byToken(p.get("userid"), p.get("token"));
            if (account == null) {
                return new JSONObject().put("code", 1).put("msg", "登录已失效");
            }
            leaving.add(account.id);
            return new JSONObject().put("code", 0).put("msg", "注销申请已提交");
        }
        if (path.equals("/usercenter/jump.aspx")) {
            Account account = byToken(p.get("userid"), p.get("token"));
            if (account == null || !p.getOrDefault("idcard", "").matches("\\d{17}[\\dXx]")) {
                return new JSONObject().put("code", 1).put("msg", account == null ? "登录已失效" : "身份证号码错误");
            }
            account.realName = true;
            return new JSONObject().put("code", 0).put("msg", "认证成功");
        }
        if (path.equals("/Native/AjaxQuickLoginSDK.ashx")) {
            return quickLogin(action, p);
        }
        if (path.equals("/DALVADEX/Action_UserLogin.aspx")) {
            return channelLogin(action, p);
        }
        if (path.equals("/Native/AjaxRegSDKHandler.ashx")) {
            return register(action, p);
        }
        return result(404, "unknown path " + path, null);
    }

    /**
     * A sign-in through another channel (QQ 1126, WeChat 1127, TapTap 3029): its user is the
     * cpdata's openid, else its code (no server here exchanges a WeChat code).
     */
    private JSONObject channelLogin(String action, Map<String, String> p) throws Exception {
        int channel = Integer.parseInt(p.getOrDefault("channel", "0"));
        JSONObject cpdata = new JSONObject(p.getOrDefault("cpdata", "{}"));
        String user = cpdata.optString("openid", cpdata.optString("code"));
        if (user.isEmpty()) {
            return result(11001, "授权信息无效", null);
        }
        String key = channel + "/" + user;
        String id = channelUsers.get(key);
        if (action.equals("oauthbindaccount")) {
            Account guest = byToken(p.get("guestid"), p.get("token"));
            if (guest == null) {
                return result(11006, "登录已失效", null);
            }
            if (id != null) {
                return result(12004, "该账号已绑定其他账号", null);
            }
            channelUsers.put(key, guest.id);
            guest.loginType = channel;
            return loggedIn(guest);
        }
        if (!action.isEmpty()) {
            return result(404, "unknown action " + action, null);
        }
        Account account = id == null ? create(channel + "_" + user, channel) : accounts.get(id);
        channelUsers.put(key, account.id);
        return loggedIn(account);
    }

    /**
     * The phone (action query/send/bind) or security phone (querySecurity/bindSecurity) of the
     * session's account; codes through the SMS codes. A phone bound to another account moves the
     * login there (bindChange 1 and that account's login).
     */
    private JSONObject bindPhone(String action, Map<String, String> p) throws Exception {
        Account account = byToken(p.get("userid"), p.get("token"));
        if (account == null) {
            return new JSONObject().put("code", 0).put("msg", "登录已失效");
        }
        boolean security = action.endsWith("Security");
        Map<String, String> bound = security ? securityPhones : boundPhones;
        String phone = p.getOrDefault("phone", "");
        switch (action) {
            case "query":
            case "querySecurity":
                return new JSONObject().put("code", 1).put("data", new JSONObject()
                        .put("bound", bound.containsKey(account.id)).put("phone", bound.getOrDefault(account.id, "")));
            case "send":
                if (!phone.matches("\\d{11}")) {
                    return new JSONObject().put("code", 0).put("msg", "手机号错误");
                }
                sendCode(phone);
                return new JSONObject().put("code", 1).put("data", new JSONObject().put("phone", phone));
            case "bind":
            case "bindSecurity": {
                if (!checkCode(phone, p.get("code"))) {
                    return new JSONObject().put("code", 0).put("msg", "验证码错误");
                }
                String owner = null;
                for (Map.Entry<String, String> entry : bound.entrySet()) {
                    if (entry.getValue().equals(phone) && !entry.getKey().equals(account.id)) {
                        owner = entry.getKey();
                    }
                }
                Account target = owner == null ? account : accounts.get(owner);
                bound.put(target.id, phone);
                return new JSONObject().put("code", 1).put("data", new JSONObject().put("bindChange", owner == null ? "0" : "1")
                        .put("bindAccount", (owner == null ? login(account) : loggedIn(target).getJSONObject("datum")).toString()));
            }
            default:
                return new JSONObject().put("code", 0).put("msg", "unknown action " + action);
        }
    }

    private static String channelName(int loginType) {
        switch (loginType) {
            case 901:
                return "phone";
            case 1126:
                return "qq";
            case 1127:
                return "wechat";
            case 3029:
                return "taptap";
            default:
                return "account";
        }
    }

    private JSONObject quickLogin(String action, Map<String, String> p) throws Exception {
        switch (action) {
            case "authgotqrcode":
                return result(OK, "ok", UUID.randomUUID().toString().replace("-", ""));
            case "flashlogin": {
                String token = p.getOrDefault("flashtoken", "");
                String phone = "";
                try {
                    phone = token.startsWith("flash.") ? new String(Base64.getDecoder().decode(token.substring(6)), StandardCharsets.UTF_8) : "";
                } catch (IllegalArgumentException e) {
                    // not a token the one-tap service issued
                }
                if (!phone.matches("\\d{11}")) {
                    return result(11001, "一键登录失败", null);
                }
                String id = phones.get(phone);
                Account account = id == null ? create(phone, 901) : accounts.get(id);
                phones.put(phone, account.id);
                return loggedIn(account);
            }
            case "mobileuserlogin": {
                String device = p.getOrDefault("mobileinfo", "");
                String id = guests.get(device);
                Account guest = id == null ? create("guest" + nextId, 10) : accounts.get(id);
                guests.put(device, guest.id);
                if (guest.loginType != 10) {
                    // The device's guest has been bound: it logs in through the bound account now.
                    JSONObject bound = new JSONObject().put("channel", channelName(guest.loginType))
                            .put("account", guest.name).put("accountid", guest.id);
                    return result(11007, "该游客已绑定账号，请用绑定的账号登录",
                            new JSONObject().put("accountid", guest.id).put("bindChannel", new JSONArray().put(bound)));
                }
                return loggedIn(guest);
            }
            case "valitoken": {
                Account account = byToken(p.get("accountid"), p.get("token"));
                return account == null ? result(11006, "登录已失效，请重新登录", null) : loggedIn(account);
            }
            case "sendphonecode":
                return sendCode(p.getOrDefault("mobile", ""));
            case "phonecodelogin": {
                String phone = p.getOrDefault("mobile", "");
                if (!checkCode(phone, p.get("phonecode"))) {
                    return result(11001, "验证码错误", null);
                }
                String id = phones.get(phone);
                Account account = id == null ? create(phone, 901) : accounts.get(id);
                phones.put(phone, account.id);
                return loggedIn(account);
            }
            case "getbindchannel":
                return byToken(p.get("guestid"), p.get("token")) == null
                        ? result(20001, "登录已失效", null) : result(OK, "ok", new JSONArray());
            case "mobileuserbind": {
                Account guest = byToken(p.get("guestid"), p.get("token"));
                if (guest == null) {
                    return result(11006, "登录已失效", null);
                }
                String name = p.getOrDefault("username", "");
                if (names.containsKey(name)) {
                    return result(12004, "账号已存在", null);
                }
                names.remove(guest.name);
                guest.name = name;
                guest.passwordMd5 = md5(decrypt(p.get("userpwd")));
                guest.loginType = 1;
                names.put(name, guest.id);
                return loggedIn(guest);
            }
            case "mobilecodebind": {
                Account guest = byToken(p.get("guestid"), p.get("token"));
                String phone = p.getOrDefault("mobile", "");
                if (guest == null) {
                    return result(11006, "登录已失效", null);
                }
                if (!checkCode(phone, p.get("phonecode"))) {
                    return result(11001, "验证码错误", null);
                }
                if (phones.containsKey(phone)) {
                    return result(12004, "手机号已绑定", null);
                }
                phones.put(phone, guest.id);
                guest.name = phone;
                guest.loginType = 901;
                return loggedIn(guest);
            }
            case "activateaccount": {
                String id = p.getOrDefault("accountid", "");
                if (!activation.containsKey(id) || !activation.get(id).equals(p.get("seq"))) {
                    return result(11001, "激活码错误", null);
                }
                activation.remove(id);
                return result(OK, "ok", null);
            }
            case "heartbeat": {
                Account account = byToken(p.get("accountid"), p.get("token"));
                if (account == null) {
                    return result(11006, "登录已失效", null);
                }
                heartbeats.merge(account.id, 1, Integer::sum);
                return result(OK, "ok", null);
            }
            case "cancellogoff":
                if (byToken(p.get("accountid"), p.get("token")) == null) {
                    return result(11006, "登录已失效", null);
                }
                leaving.remove(p.get("accountid"));
                return result(OK, "ok", null);
            default:
                return result(404, "unknown action " + action, null);
        }
    }

    private JSONObject register(String action, Map<String, String> p) throws Exception {
        String name = p.getOrDefault("account", "");
        switch (action) {
            case "accountreg": {
                String username = p.getOrDefault("username", "");
                if (names.containsKey(username)) {
                    return result(12004, "账号已存在", null);
                }
                Account account = create(username, 1);
                account.passwordMd5 = p.getOrDefault("userpwd", "");
                names.put(username, account.id);
                return result(OK, "注册成功", null);
            }
            case "sendphonecode": {
                // A name of 11 digits is its own phone number; other accounts have no phone here.
                if (!names.containsKey(name) || !name.matches("\\d{11}")) {
                    return result(12010, "该账号未绑定手机", null);
                }
                sendCode(name);
                return result(OK, "ok", name);
            }
            case "vailphonecode": {
                if (!checkCode(name, p.get("phonecode"))) {
                    return result(11001, "验证码错误", null);
                }
                String token = UUID.randomUUID().toString();
                resetTokens.put(name, token);
                return result(OK, "ok", token);
            }
            case "resetpwd": {
                String token = p.getOrDefault("token", "");
                if (!token.equals(resetTokens.get(name)) || !names.containsKey(name)) {
                    return result(11001, "验证已失效", null);
                }
                resetTokens.remove(name);
                accounts.get(names.get(name)).passwordMd5 = md5(p.getOrDefault("userpwd", ""));
                return result(OK, "ok", null);
            }
            case "idcard": {
                Account account = byToken(p.get("userid"), p.get("token"));
                if (account == null) {
                    return result(11006, "登录已失效", null);
                }
                if (!p.getOrDefault("acCard", "").matches("\\d{17}[\\dXx]")) {
                    return result(11001, "身份证号码错误", null);
                }
                account.realName = true;
                return result(OK, "ok", null);
            }
            default:
                return result(404, "unknown action " + action, null);
        }
    }

    private JSONObject passwordLogin(String name, String password) throws Exception {
        String id = names.get(name == null ? "" : name);
        if (id == null) {
            return result(11001, "账号不存在", null);
        }
        Account account = accounts.get(id);
        if (password == null || !account.passwordMd5.equals(md5(password))) {
            return result(11001, "密码错误", null);
        }
        return loggedIn(account);
    }

    private JSONObject sendCode(String phone) throws JSONException {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[sms] " + phone + " code " + code);
        return result(OK, "ok", null);
    }

    /** The order is paid, as the billing service would record it after a payment. */
    public synchronized void markPaid(String dhOrder) {
        paid.add(dhOrder);
    }

    /** The orders asked for, oldest first: each one's posted fields by its dh_order. */
    public synchronized Map<String, Map<String, String>> orders() {
        return new LinkedHashMap<>(orders);
    }

    /** How many requests the path (or "path#action") has had. */
    public synchronized int requests(String path) {
        return requests.getOrDefault(path, 0);
    }

    /** The files the account uploaded to customer service, by name. */
    public synchronized Map<String, byte[]> uploads(String accountId) {
        return new LinkedHashMap<>(uploads.getOrDefault(accountId, new HashMap<>()));
    }

    /** The account a customer-service token was issued for, or null. */
    public synchronized String serviceAccount(String token) {
        return serviceTokens.get(token);
    }

    /** Customer service answers the role of the account once more. */
    public synchronized void addReply(String accountId, String roleId) {
        replies.merge(accountId + "/" + roleId, 1, Integer::sum);
    }

    /** The media reports received, oldest first. */
    public synchronized List<Map<String, String>> mediaReports() {
        return new ArrayList<>(mediaReports);
    }

    /** Whether the server reports the media's events itself ("server") or leaves them to the client. */
    public synchronized void setSelfReporting(String media, boolean self) {
        if (self) {
            selfReportingMedia.add(media);
        } else {
            selfReportingMedia.remove(media);
        }
    }

    /** The next request to "path#action" gets this body instead, as a failing gateway or a changed server would answer. */
    public synchronized void answerNext(String request, String body) {
        nextAnswers.put(request, body);
    }

    /** The account logs in only after it is activated with this code. */
    public synchronized void requireActivation(String name, String code) {
        activation.put(names.get(name), code);
    }

    /** The account has asked to be deleted; a login is answered 11035 until it cancels that. */
    public synchronized void requestDeletion(String name) {
        leaving.add(names.get(name));
    }

    /** The account is a real-named minor whose play is restricted now (indulge 1), or no longer. */
    public synchronized void restrict(String name, boolean on) {
        if (on) {
            accounts.get(names.get(name)).realName = true;
            restricted.add(names.get(name));
        } else {
            restricted.remove(names.get(name));
        }
    }

    /** The account's VIP experience and points (and those expiring tomorrow). */
    public synchronized void setVip(String accountId, long experience, long points, long expiring) {
        vips.put(accountId, new long[]{experience, points, expiring});
    }

    /** Whether logins of accounts without a bound phone ask for one: level 1 once, 2 asked, 3 forced. */
    public synchronized void setBindPhonePop(int level, int value) {
        bindPhonePopLevel = level;
        bindPhonePopValue = value;
    }

    /** The e-mail address stored for the account, or null. */
    public synchronized String email(String accountId) {
        return emails.get(accountId);
    }

    /** Whether the account's deletion is pending (its logins are answered 11035). */
    public synchronized boolean pendingDeletion(String name) {
        return leaving.contains(names.get(name));
    }

    /** The account's session ends, as when it expires on the server. */
    public synchronized void expireToken(String name) {
        accounts.get(names.get(name)).token = "";
    }

    /** Whether logins ask the client for the anti-addiction heartbeat (1) or not (0). */
    public synchronized void setHeartbeatValue(int value) {
        heartbeatValue = value;
    }

    /** How many heartbeats the account's sessions have reported. */
    public synchronized int heartbeats(String name) {
        return heartbeats.getOrDefault(names.get(name), 0);
    }

    /** How the accounts not yet real-named are asked for it: 0 not, 1 may skip, 2 must. */
    public synchronized void setRealNameLevel(int level) {
        realNameLevel = level;
    }

    /** The last code sent to the phone (or account), as its SMS would show it. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    private boolean checkCode(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    private Account create(String name, int loginType) {
        Account account = new Account();
        account.id = String.valueOf(nextId++);
        account.name = name;
        account.loginType = loginType;
        accounts.put(account.id, account);
        return account;
    }

    private Account byToken(String id, String token) {
        Account account = id == null ? null : accounts.get(id);
        return account != null && !account.token.isEmpty() && account.token.equals(token) ? account : null;
    }

    private JSONObject loggedIn(Account account) throws Exception {
        account.token = UUID.randomUUID().toString().replace("-", "");
        if (activation.containsKey(account.id)) {
            return result(11004, "账号未激活", login(account));
        }
        if (leaving.contains(account.id)) {
            return result(11035, "账号注销审核中", login(account));
        }
        return result(OK, "登录成功", login(account));
    }

    private JSONObject login(Account account) throws Exception {
        JSONObject indulge = new JSONObject().put("isRealNameAuth", account.realName ? 1 : 0)
                .put("realNameAuthLevel", realNameLevel).put("indulge", restricted.contains(account.id) ? 1 : 0).put("indulgeLevel", 0)
                .put("heartbeatValue", heartbeatValue).put("isAdult", account.realName ? 1 : 0).put("age", account.realName ? 18 : 0)
                .put("sdkInfo", account.realName ? "" : "请先完成实名认证");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        return new JSONObject().put("accountid", account.id).put("account", account.name)
                .put("token", account.token).put("timestamp", timestamp).put("sign", md5(account.id + timestamp + account.token))
                .put("logintype", account.loginType).put("showaccount", account.name)
                .put("userinfo", new JSONObject().put("nickname", account.name).put("indulge", indulge)
                        .put("roleBindPhonePopLevel", boundPhones.containsKey(account.id) ? 0 : bindPhonePopLevel)
                        .put("roleBindPhonePopValue", boundPhones.containsKey(account.id) ? 0 : bindPhonePopValue));
    }

    private static JSONObject result(int code, String info, Object datum) throws JSONException {
        JSONObject json = new JSONObject().put("resultCode", code).put("resultInfo", info);
        return datum == null ? json : json.put("datum", datum);
    }

    private String decrypt(String hex) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            byte[] bytes = new BigInteger(hex, 16).toByteArray();
            int size = (((RSAPublicKey) keyPair.getPublic()).getModulus().bitLength() + 7) / 8;
            byte[] block = new byte[size];
            int copy = Math.min(bytes.length, size);
            System.arraycopy(bytes, bytes.length - copy, block, size - copy, copy);
            return new String(cipher.doFinal(block), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int r; (r = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, r);
        }
        return out.toByteArray();
    }

    private static Map<String, String> params(String query, byte[] raw) throws IOException {
        Map<String, String> params = new HashMap<>();
        String body = new String(raw, StandardCharsets.UTF_8);
        if (body.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    params.put(key, json.optString(key));
                }
            } catch (JSONException e) {
                throw new IOException("bad JSON body", e);
            }
            body = "";
        }
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }
}
