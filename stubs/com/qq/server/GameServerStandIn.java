// Stand-in for the game's own server and the GrowthBook features API: not rebuilt; a plain local HTTP server.
package com.qq.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The game's server and GrowthBook on http://127.0.0.1:18080, the host sdk_config names. It serves
 * one game, holds its users, tokens, bindings, assets and orders in memory, and forgets them on
 * stop(). Business answers use the client's envelope {"code":6000,"msg":...,"records":...}.
 */
public final class GameServerStandIn {
    public static final int PORT = 18080;
    private static final String PACKAGE_NAME = "com.dream.house.design.makeover.match";
    private static final String CLIENT_KEY = "sdk-dreamhouse-local";
    /** The secret HmacUserAuthSigner signs with by default. */
    private static final String SIGNING_SECRET = "REPLACE_WITH_SIGNING_SECRET";
    private static final Path SEED = Paths.get("src/main/res/raw/icon_dk_ar.json");
    private static final long ACCESS_TTL_MS = 2 * 3600_000L;
    private static final long REFRESH_TTL_MS = 30 * 24 * 3600_000L;
    /** Region of each caller address, and eCPM estimates in micros per country. */
    private static final Map<String, String[]> REGIONS = Map.of("127.0.0.1", new String[]{"Local", "Loopback"});
    private static final Map<String, Long> ECPM_MICROS = Map.of("us", 12_000_000L, "default", 3_000_000L);

    /** The A/B document served as cg.json; start() loads the bundled seed when it is unset. */
    public static volatile String abConfig;

    /**
     * Purchase tokens (as the app sends them) that the store confirmed as paid. The store is not
     * rebuilt, so it is empty and every purchase is answered unpaid; only tests add to it.
     */
    public static final java.util.Set<String> paidTokens = java.util.concurrent.ConcurrentHashMap.newKeySet();

    private static HttpServer server;
    private static final Map<String, User> users = new HashMap<>();
    private static final Map<String, Token> tokens = new HashMap<>();
    private static final Map<String, JsonObject> bindings = new HashMap<>();
    private static final Map<String, JsonObject> deviceLogins = new TreeMap<>();
    private static final Map<String, JsonObject> orders = new HashMap<>();

    private GameServerStandIn() {
    }

    private static final class User {
        final String id;
        final long registeredAt = System.currentTimeMillis();
        int logins;
        final JsonObject push = new JsonObject();
        final Map<Long, Long> assets = new TreeMap<>();
        final Map<String, JsonObject> operations = new HashMap<>();

        User(String id) {
            this.id = id;
        }
    }

    private static final class Reply {
        final int status;
        final String body;

        Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class Token {
        final String userId;
        final boolean refresh;
        final long expiresAt;
        String pair;

        Token(String userId, boolean refresh, long ttl) {
            this.userId = userId;
            this.refresh = refresh;
            this.expiresAt = System.currentTimeMillis() + ttl;
        }
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            if (abConfig == null && Files.exists(SEED)) {
                abConfig = new String(Files.readAllBytes(SEED), StandardCharsets.UTF_8);
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", GameServerStandIn::handle);
        server.start();
    }

    public static void stop() {
        HttpServer s;
        synchronized (GameServerStandIn.class) {
            s = server;
            server = null;
        }
        if (s != null) {
            s.stop(0);
        }
        synchronized (GameServerStandIn.class) {
            users.clear();
            tokens.clear();
            bindings.clear();
            deviceLogins.clear();
            orders.clear();
            abConfig = null;
        }
    }

    private static synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        Reply reply;
        try {
            if (method.equals("GET") && path.matches("/ab/[0-9a-f]{6}/cg(_test)?\\.json")) {
                boolean ours = path.substring(4, 10).equals(appId(PACKAGE_NAME)) && abConfig != null;
                reply = ours ? new Reply(200, json(abConfig).toString()) : new Reply(404, "{}");
            } else if (method.equals("GET") && path.startsWith("/api/features/")) {
                reply = path.substring(14).equals(CLIENT_KEY) && abConfig != null
                        ? new Reply(200, features(json(abConfig)).toString())
                        : new Reply(400, "{\"status\":400,\"message\":\"Invalid API key\"}");
            } else if (method.equals("GET") && path.matches("/tools/ip/region/info(V2)?")) {
                String[] region = REGIONS.get(ex.getRemoteAddress().getAddress().getHostAddress());
                JsonObject records = new JsonObject();
                if (region != null) {
                    records.addProperty("provinceName", region[0]);
                    records.addProperty("cityName", region[1]);
                }
                reply = region != null ? ok(records) : fail(6001, "region unknown");
            } else if (method.equals("POST") && path.equals("/gv/order/post")) {
                reply = verifyOrder(json(body));
            } else if (method.equals("POST") && path.equals("/admob/priceEstimateWithoutAdSource")) {
                reply = priceEstimate(json(body));
            } else if (path.startsWith("/us-")) {
                reply = userSystem(method, path, query, body, ex.getRequestHeaders());
            } else {
                reply = new Reply(404, "{}");
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, "{\"msg\":\"bad request\"}");
        }
        System.out.println("GameServerStandIn " + method + " " + path + " -> " + reply.status + " " + reply.body);
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** One GrowthBook feature per A/B key: experiments split by their arg shares, configs as values. */
    private static JsonObject features(JsonObject doc) {
        JsonObject features = new JsonObject();
        for (JsonElement e : array(doc, "abTest")) {
            JsonObject test = e.getAsJsonObject();
            JsonObject feature = new JsonObject();
            feature.addProperty("defaultValue", "a");
            String[] shares = str(test, "arg").split(",");
            if (test.has("open") && test.get("open").getAsInt() == 1 && !shares[0].isEmpty()) {
                double total = 0;
                for (String share : shares) {
                    total += Double.parseDouble(share.trim());
                }
                JsonObject rule = new JsonObject();
                JsonArray variations = new JsonArray();
                JsonArray weights = new JsonArray();
                for (int i = 0; i < shares.length; i++) {
                    variations.add(String.valueOf((char) ('a' + i)));
                    weights.add(Double.parseDouble(shares[i].trim()) / total);
                }
                rule.addProperty("key", str(test, "exName"));
                rule.add("variations", variations);
                rule.add("weights", weights);
                rule.addProperty("hashAttribute", "id");
                JsonArray rules = new JsonArray();
                rules.add(rule);
                feature.add("rules", rules);
            }
            features.add(str(test, "exName"), feature);
        }
        for (JsonElement e : array(doc, "config")) {
            JsonObject feature = new JsonObject();
            feature.add("defaultValue", e.getAsJsonObject().get("default_value"));
            features.add(str(e.getAsJsonObject(), "key"), feature);
        }
        // Only the features object is sent; the GrowthBook API also returns a status and an update
        // time beside it.
        JsonObject root = new JsonObject();
        root.add("features", features);
        return root;
    }

    /** Keeps the first report of each purchase token; later reports get the stored order. */
    private static Reply verifyOrder(JsonObject req) {
        if (str(req, "productId").isEmpty() || str(req, "token").isEmpty()
                || !PACKAGE_NAME.equals(str(req, "packageName"))) {
            return new Reply(400, "{\"msg\":\"productId, token and a known packageName are required\"}");
        }
        if (!paidTokens.contains(str(req, "token"))) {
            return new Reply(402, "{\"msg\":\"purchase not paid\"}");
        }
        JsonObject order = orders.computeIfAbsent(str(req, "token"), k -> {
            JsonObject o = new JsonObject();
            o.addProperty("productId", str(req, "productId"));
            o.addProperty("orderType", str(req, "orderType"));
            o.addProperty("userId", str(req, "userId"));
            o.addProperty("verifiedAt", System.currentTimeMillis());
            return o;
        });
        return ok(order);
    }

    /** Answers per requested ad unit, keyed by the full unit id the app looks estimates up by. */
    private static Reply priceEstimate(JsonObject req) {
        String account = decodeAccount(str(req, "account"));
        if (account == null || !req.has("adUnitId")) {
            return new Reply(400, "{\"message\":\"invalid account\"}");
        }
        long micros = ECPM_MICROS.getOrDefault(str(req, "country").toLowerCase(Locale.ROOT), ECPM_MICROS.get("default"));
        JsonObject ecpm = new JsonObject();
        for (JsonElement unit : req.getAsJsonArray("adUnitId")) {
            JsonObject sources = new JsonObject();
            sources.addProperty("AdMob Network", micros);
            ecpm.add("ca-app-" + account + "/" + unit.getAsString(), sources);
        }
        JsonObject data = new JsonObject();
        data.add("ecpm", ecpm);
        JsonObject root = new JsonObject();
        root.addProperty("message", "success");
        root.add("data", data);
        return new Reply(200, root.toString());
    }

    /**
     * Undoes EcpmTracker.encodeAccountId: the account comes after "(positions xor key)" and a
     * four-digit key, with four random digits inserted at each of the two positions.
     */
    private static String decodeAccount(String s) {
        for (int w = 1; w <= 4 && s.length() > w + 4; w++) {
            try {
                int key = Integer.parseInt(s.substring(w, w + 4));
                int positions = Integer.parseInt(s.substring(0, w)) ^ key;
                int p0 = positions / 100;
                int p1 = positions % 100;
                String rest = s.substring(w + 4);
                if (key < 2000 || p0 < 1 || p0 > p1 || p1 > 15 || rest.length() < p1 + 8) {
                    continue;
                }
                String account = rest.substring(0, p0) + rest.substring(p0 + 4, p1 + 4) + rest.substring(p1 + 8);
                if (account.startsWith("pub-")) {
                    return account;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    private static Reply userSystem(String method, String path, Map<String, String> query, String body, Headers headers) {
        String sign = headers.getFirst("X-Signature");
        if (sign != null) {
            String target = method + "\n" + path + "\n" + canonicalQuery(query) + "\n"
                    + headers.getFirst("X-Nonce") + "\n" + headers.getFirst("X-Timestamp") + "\n" + body;
            if (!sign.equals(hmac(target))) {
                return fail(4003, "signature mismatch");
            }
        }
        JsonObject req = method.equals("GET") ? new JsonObject() : json(body);
        query.forEach(req::addProperty);
        if (path.equals("/us-server/auth/loginInit")) {
            if (str(req, "deviceId").isEmpty() || !PACKAGE_NAME.equals(str(req, "packageName"))) {
                return fail(4000, "deviceId and a known packageName are required");
            }
            String id = str(req, "originalUserId").isEmpty() ? UUID.randomUUID().toString() : str(req, "originalUserId");
            return session(users.computeIfAbsent(id, User::new), req);
        }
        String auth = headers.getFirst("Authorization");
        String bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
        Token token = tokens.get(bearer);
        boolean refreshing = path.equals("/us-server/auth/refreshToken");
        if (token == null || token.refresh != refreshing || token.expiresAt <= System.currentTimeMillis()) {
            return fail(4001, "token invalid or expired");
        }
        User user = users.get(token.userId);
        if (!str(req, "originalUserId").isEmpty() && !str(req, "originalUserId").equals(user.id)) {
            return fail(4004, "originalUserId does not match the token");
        }
        String bindingKey = str(req, "authType") + "\n" + str(req, "identifier");
        JsonObject binding = bindings.get(bindingKey);
        switch (path) {
            case "/us-server/auth/refreshToken":
                revoke(bearer);
                return ok(tokenPair(user.id));
            case "/us-server/auth/logout":
                revoke(bearer);
                return ok(null);
            case "/us-server/auth/cancelUser":
                users.remove(user.id);
                tokens.values().removeIf(t -> t.userId.equals(user.id));
                bindings.values().removeIf(b -> str(b, "userId").equals(user.id));
                deviceLogins.values().removeIf(d -> str(d, "originalUserId").equals(user.id));
                return ok(null);
            case "/us-server/auth/deviceInfo/upload":
                for (String k : new String[]{"pushToken", "pushPermissionStatus", "pushProvider"}) {
                    if (req.has(k)) {
                        user.push.add(k, req.get(k));
                    }
                }
                return ok(null);
            case "/us-server/external/user/device-init-users": {
                JsonArray records = new JsonArray();
                for (JsonObject d : deviceLogins.values()) {
                    if (str(d, "deviceId").equals(str(req, "deviceId")) && str(d, "packageName").equals(str(req, "packageName"))) {
                        records.add(d);
                    }
                }
                return ok(records);
            }
            case "/us-server/external/user/third-auths":
                return ok(bindingsOf(user.id));
            case "/us-server/external/user/third-bind":
                if (str(req, "authType").isEmpty() || str(req, "identifier").isEmpty()) {
                    return fail(4000, "authType and identifier are required");
                }
                if (binding != null && !str(binding, "userId").equals(user.id)) {
                    // The account is another user's: the caller's session moves to that user.
                    revoke(bearer);
                    return session(users.get(str(binding, "userId")), req);
                }
                if (binding == null) {
                    for (JsonElement b : bindingsOf(user.id)) {
                        if (str(b.getAsJsonObject(), "authType").equals(str(req, "authType"))) {
                            return fail(4009, "authType already bound to another identifier");
                        }
                    }
                    binding = new JsonObject();
                    binding.addProperty("authType", str(req, "authType"));
                    binding.addProperty("identifier", str(req, "identifier"));
                    binding.addProperty("bindTime", String.valueOf(System.currentTimeMillis()));
                    binding.addProperty("authExt", str(req, "authExt"));
                    binding.addProperty("userId", user.id);
                    bindings.put(bindingKey, binding);
                }
                return ok(withoutUserId(binding));
            case "/us-server/external/user/third-unbind":
                if (binding == null || !str(binding, "userId").equals(user.id)) {
                    return fail(4004, "binding not found");
                }
                bindings.remove(bindingKey);
                return ok(null);
            case "/us-tag/tag/query": {
                JsonObject tags = new JsonObject();
                tags.addProperty("registerTime", user.registeredAt);
                tags.addProperty("loginCount", user.logins);
                tags.addProperty("thirdAuthCount", bindingsOf(user.id).size());
                user.push.entrySet().forEach(e -> tags.add(e.getKey(), e.getValue()));
                return ok(tags);
            }
            case "/us-asset/asset/query": {
                List<Long> ids = new ArrayList<>(user.assets.keySet());
                if (req.has("assetIds")) {
                    ids.clear();
                    req.getAsJsonArray("assetIds").forEach(id -> ids.add(id.getAsLong()));
                }
                JsonArray records = new JsonArray();
                for (Long id : ids) {
                    JsonObject asset = new JsonObject();
                    asset.addProperty("assetId", id);
                    asset.addProperty("value", user.assets.getOrDefault(id, 0L));
                    records.add(asset);
                }
                return ok(records);
            }
            case "/us-asset/asset/operate":
                return operateAsset(user, req);
            default:
                return new Reply(404, "{}");
        }
    }

    /** An operationId is applied once; repeating it returns the first result. */
    private static Reply operateAsset(User user, JsonObject req) {
        String operationId = str(req, "operationId");
        if (user.operations.containsKey(operationId)) {
            return ok(user.operations.get(operationId));
        }
        String opType = str(req, "opType").toLowerCase(Locale.ROOT);
        long value = req.has("value") ? req.get("value").getAsLong() : 0;
        if (operationId.isEmpty() || !req.has("assetId") || value <= 0
                || !(opType.equals("increase") || opType.equals("decrease"))) {
            return fail(4000, "operationId, assetId, a positive value and opType increase/decrease are required");
        }
        long assetId = req.get("assetId").getAsLong();
        long balance = user.assets.getOrDefault(assetId, 0L) + (opType.equals("increase") ? value : -value);
        if (balance < 0) {
            return fail(4005, "insufficient asset balance");
        }
        user.assets.put(assetId, balance);
        JsonObject result = new JsonObject();
        result.addProperty("operationId", operationId);
        result.addProperty("assetId", assetId);
        result.addProperty("opType", opType);
        result.addProperty("value", value);
        result.addProperty("balance", balance);
        user.operations.put(operationId, result);
        return ok(result);
    }

    /** Logs the user in on the request's device and answers in loginInit's shape. */
    private static Reply session(User user, JsonObject req) {
        user.logins++;
        String deviceType = str(req, "deviceType").isEmpty() ? "custom" : str(req, "deviceType");
        JsonObject device = new JsonObject();
        device.addProperty("originalUserId", user.id);
        device.addProperty("deviceId", str(req, "deviceId"));
        device.addProperty("deviceType", deviceType);
        device.addProperty("normalizedDeviceId", deviceType + ":" + str(req, "deviceId").toLowerCase(Locale.ROOT));
        device.addProperty("osType", str(req, "osType").isEmpty() ? "android" : str(req, "osType"));
        device.addProperty("packageName", str(req, "packageName"));
        JsonObject seen = device.deepCopy();
        seen.addProperty("lastUserDeviceTime", String.valueOf(System.currentTimeMillis()));
        deviceLogins.put(str(req, "deviceId") + "\n" + user.id, seen);
        JsonObject records = tokenPair(user.id);
        records.addProperty("normalizedDeviceId", str(device, "normalizedDeviceId"));
        records.add("loginInitResponse", device);
        return ok(records);
    }

    private static JsonObject tokenPair(String userId) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        Token a = new Token(userId, false, ACCESS_TTL_MS);
        Token r = new Token(userId, true, REFRESH_TTL_MS);
        a.pair = refresh;
        r.pair = access;
        tokens.put(access, a);
        tokens.put(refresh, r);
        JsonObject pair = new JsonObject();
        pair.add("accessToken", tokenJson(access, a));
        pair.add("refreshToken", tokenJson(refresh, r));
        return pair;
    }

    private static JsonObject tokenJson(String value, Token token) {
        JsonObject o = new JsonObject();
        o.addProperty("token", value);
        o.addProperty("expiredAt", token.expiresAt);
        return o;
    }

    private static void revoke(String value) {
        Token token = tokens.remove(value);
        if (token != null) {
            tokens.remove(token.pair);
        }
    }

    private static JsonArray bindingsOf(String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject b : bindings.values()) {
            if (str(b, "userId").equals(userId)) {
                out.add(withoutUserId(b));
            }
        }
        return out;
    }

    private static JsonObject withoutUserId(JsonObject binding) {
        JsonObject copy = binding.deepCopy();
        copy.remove("userId");
        return copy;
    }

    /** The same six characters Util_Hash.generateUniqueId makes from the package name. */
    private static String appId(String packageName) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(packageName.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(new BigInteger(1, md5).toString(16));
            while (hex.length() < 6) {
                hex.insert(0, '0');
            }
            return hex.substring(0, 6);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** HmacUserAuthSigner's canonical query: sorted keys, values encoded as android.net.Uri.encode does. */
    private static String canonicalQuery(Map<String, String> query) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(query).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)
                    .replace("+", "%20").replace("%21", "!").replace("%27", "'")
                    .replace("%28", "(").replace("%29", ")").replace("%7E", "~"));
        }
        return sb.toString();
    }

    private static String hmac(String target) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(target.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                String key = eq < 0 ? part : part.substring(0, eq);
                String value = eq < 0 ? "" : part.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static JsonObject json(String text) {
        return text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString().trim() : "";
    }

    private static Reply ok(JsonElement records) {
        JsonObject root = new JsonObject();
        root.addProperty("code", 6000);
        root.addProperty("msg", "success");
        if (records != null) {
            root.add("records", records);
        }
        return new Reply(200, root.toString());
    }

    private static Reply fail(int code, String msg) {
        JsonObject root = new JsonObject();
        root.addProperty("code", code);
        root.addProperty("msg", msg);
        return new Reply(200, root.toString());
    }
}
