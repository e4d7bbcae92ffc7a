// Stands in for the SDK's account server (accounts, guests, settings, roles, questions, events, purchase reports).
package com.obmevio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * An in-process HTTP server on 127.0.0.1 that answers the SDK's account-server calls from the
 * state it keeps. Answers are {"code":0,"message":"","data":{..}}; a refusal has a non-zero code:
 * 1001 wrong account/password, 1002 account exists, 1159 guest already bound, 1404 unknown role,
 * 1400 missing field.
 */
public class AccountServer {

    private static final long TOKEN_SECONDS = 3600;

    private final Gson gson = new Gson();
    private final HttpServer server;

    private final List<String> paths = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, Map<String, String>> forms = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> memberIds = new HashMap<>();
    private final Map<String, String> socialIds = new HashMap<>();
    private final Map<String, String> guestIds = new HashMap<>();
    private final Set<String> boundGuests = new HashSet<>();
    private final Map<String, String> roles = new HashMap<>();
    private final Set<String> purchases = new LinkedHashSet<>();
    private final List<String> events = new ArrayList<>();
    private int nextId = 1000;

    // Settings, as the caller sets them.
    private List<Integer> menu = new ArrayList<>();
    private String env = "";
    private long roleMapTime;
    private long purchaseTime;
    private boolean log;
    private int policyVersion;
    private boolean multiRole;
    private String shareUrl = "";

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AccountServer start() {
        return start(0);
    }

    public static AccountServer start(int port) {
        try {
            return new AccountServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> paths() {
        synchronized (paths) {
            return new ArrayList<>(paths);
        }
    }

    public synchronized void menu(Integer... flags) {
        menu = new ArrayList<>(Arrays.asList(flags));
    }

    public synchronized void env(String env) {
        this.env = env;
    }

    public synchronized void roleMapTime(long seconds) {
        roleMapTime = seconds;
    }

    public synchronized void purchaseTime(long seconds) {
        purchaseTime = seconds;
    }

    public synchronized void log(boolean log) {
        this.log = log;
    }

    public synchronized void policyVersion(int version) {
        policyVersion = version;
    }

    public synchronized void multiRole(boolean multiRole) {
        this.multiRole = multiRole;
    }

    public synchronized void shareUrl(String url) {
        shareUrl = url;
    }

    public synchronized void putRole(String serverGroup, String roleId, String serverCode) {
        roles.put(serverGroup + "|" + roleId, serverCode);
    }

    public synchronized void addAccount(String account, String md5password) {
        passwords.put(account, md5password);
        memberIds.put(account, newId("M"));
    }

    public synchronized Map<String, String> lastForm(String path) {
        return forms.get(path);
    }

    public synchronized List<String> purchases() {
        return new ArrayList<>(purchases);
    }

    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        paths.add(path);
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));

        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        synchronized (this) {
            forms.put(path, form);
            if (path.equals("password/forget")) {
                type = "text/html; charset=utf-8";
                body = "<html><body><form method=\"post\">Account: <input name=\"account\"></form></body></html>";
            } else if (path.startsWith("settings/")) {
                body = settings();
            } else {
                JsonObject answer = answer(path, form);
                if (answer == null) {
                    status = 404;
                    body = fail(404, "unknown path " + path);
                } else {
                    body = answer.toString();
                }
            }
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // The JSON answer of a form endpoint, or null for an unknown path.
    private JsonObject answer(String path, Map<String, String> form) {
        JsonObject data = new JsonObject();
        switch (path) {
            case "auth/register":
                if (missing(form, "account", "password")) return refuse(1400, "missing field");
                if (passwords.containsKey(form.get("account"))) return refuse(1002, "account exists");
                addAccount(form.get("account"), form.get("password"));
                data.addProperty("platformUid", memberIds.get(form.get("account")));
                break;
            case "auth/login":
                if (missing(form, "account", "password")) return refuse(1400, "missing field");
                if (!form.get("password").equals(passwords.get(form.get("account")))) {
                    return refuse(1001, "wrong account or password");
                }
                data.addProperty("platformUid", memberIds.get(form.get("account")));
                tokens(data);
                break;
            case "auth/social":
                if (missing(form, "type", "name")) return refuse(1400, "missing field");
                String key = form.get("type") + ":" + (isEmpty(form.get("email")) ? form.get("name") : form.get("email"));
                data.addProperty("firstLogin", !socialIds.containsKey(key));
                if (!socialIds.containsKey(key)) socialIds.put(key, newId("S"));
                data.addProperty("platformUid", socialIds.get(key));
                tokens(data);
                break;
            case "auth/bind":
                if (missing(form, "guestId", "account", "password")) return refuse(1400, "missing field");
                if (boundGuests.contains(form.get("guestId"))) return refuse(1159, "guest already bound");
                if (passwords.containsKey(form.get("account"))) return refuse(1002, "account exists");
                addAccount(form.get("account"), form.get("password"));
                boundGuests.add(form.get("guestId"));
                data.addProperty("platformUid", memberIds.get(form.get("account")));
                tokens(data);
                break;
            case "guest/login":
                String playerId = null;
                try {
                    playerId = gson.fromJson(form.get("data"), JsonObject.class).get("playerId").getAsString();
                } catch (RuntimeException ignored) {
                    // Handled as a missing field below.
                }
                if (isEmpty(playerId)) return refuse(1400, "missing field");
                String guestId = guestIds.get(playerId);
                if (guestId != null && boundGuests.contains(guestId)) return refuse(1159, "guest already bound");
                data.addProperty("firstLogin", guestId == null);
                if (guestId == null) guestIds.put(playerId, guestId = newId("G"));
                data.addProperty("guestId", guestId);
                break;
            case "role/serverCode":
            case "role/guestServerCode":
                String serverCode = roles.get(form.get("serverGroup") + "|" + form.get("roleId"));
                if (serverCode == null) return refuse(1404, "unknown role");
                data.addProperty("serverCode", serverCode);
                break;
            case "question/submit":
                if (missing(form, "questionId", "content")) return refuse(1400, "missing field");
                data.addProperty("unfreezeTime", System.currentTimeMillis() / 1000 + 24 * 3600);
                break;
            case "event":
                if (missing(form, "name")) return refuse(1400, "missing field");
                events.add(form.get("name"));
                break;
            case "purchase/report":
                if (missing(form, "orderId")) return refuse(1400, "missing field");
                // A report sent again (from the SDK's request cache) is accepted again.
                purchases.add(form.get("orderId"));
                break;
            default:
                return null;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("message", "");
        answer.add("data", data);
        return answer;
    }

    private String settings() {
        Map<String, Object> cache = new LinkedHashMap<>();
        cache.put("roleIdMap", roleMapTime);
        cache.put("purchase", purchaseTime);
        Map<String, Object> settings = new LinkedHashMap<>();
        settings.put("menu", menu);
        settings.put("env", env);
        settings.put("cache", cache);
        settings.put("log", log);
        settings.put("policyVersion", policyVersion);
        settings.put("multiRole", multiRole);
        settings.put("facebookShareUrl", shareUrl);
        return gson.toJson(settings);
    }

    private void tokens(JsonObject data) {
        data.addProperty("accessToken", UUID.randomUUID().toString());
        data.addProperty("refreshToken", UUID.randomUUID().toString());
        // Seconds left, as UserContext.updateToken reads it.
        data.addProperty("accessTokenExpired", TOKEN_SECONDS);
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private JsonObject refuse(int code, String message) {
        return gson.fromJson(fail(code, message), JsonObject.class);
    }

    private String fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer.toString();
    }

    private static boolean missing(Map<String, String> form, String... names) {
        for (String name : names) {
            if (isEmpty(form.get(name))) return true;
        }
        return false;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return form;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
