/*
 * Stands in for the app's backend: a small working replacement of POST <base>api.php, run on this
 * machine with the JDK's HTTP server. Each request carries form field "info" = Base64 (line breaks
 * tolerated) of a JSON object; the image upload of the chat is a multipart form with the part
 * "info" and the file part "image". The request names its method under the key "method" and the
 * account under "user_id" + "token", the literals of com.fennerix.app.include.AppConstant:
 *   appSplash (config; also the periodic update poll), updateCheck, appConfig / ratePrompt,
 *   login, register, googleLogin, forgotPassword, resetPassword, getProfile, updatePassword,
 *   updateEmail, deleteAccount, sendMessage (chat text and the profile's message form), getChat,
 *   sendImage, deleteChat (chat_id, chat_uid), getServers, connectionLog (server_id, date),
 *   moreApps, installApp, referralInfo, referralClaim, redeemCode, verifyPurchase (product_id,
 *   purchase_token, product_type), getSettings, saveSettings, deviceSessions, revokeDevice,
 *   sessionStart, popupEvent, beginAdReward, getAdRewardStatus, renewVpnAccess,
 *   getVpnAccessStatus, disconnectVpnAccess, registerPushToken, submitDiagnostics.
 * Success is status "1", refusal "0". Accounts, sessions (64-hex tokens), reset codes, chats,
 * uploads (served back by GET <base>uploads/<name>), settings, referrals, leases, reward
 * challenges, push tokens, diagnostics and popup events live in memory. The server list, the
 * promoted apps, popups and config come from servers.json beside this class; for every server
 * entry the server opens a plain TCP listener on 127.0.0.1 that accepts and holds connections.
 * Mail: a password reset code goes where the real server would mail it: into an outbox
 * (mailbox(email)) and a stdout line "mail to <email>: code NNNNNN".
 * It grants nothing of its own accord: no premium, no-ads or extra time; purchase verification
 * and redeem codes refuse, reward challenges are never confirmed (no ad network calls back),
 * install claims cannot be verified, and the config keeps ads on. Google login takes the ID
 * token's account (its email claim, else the email sent with it) as given.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Serves every request from a cached pool of daemon threads: POSTs to a path ending in api.php are
 * decoded (form or multipart), then passed to dispatch while holding this instance's lock, so the
 * account, session, chat and other maps are changed by one request at a time; GET only serves
 * uploads, generated flag images and a short text at the root. Handlers find the caller through
 * session(), which accepts a token only when its user_id matches and the account still exists, and
 * which updates that session's lastSeen. The public accessors used by tests take the same lock
 * before reading this state. stop() closes the HTTP server, the per-server listeners and the held
 * sockets, then stops the pool.
 */
public final class LocalApiServer {

    static final String KEY_METHOD = "method", KEY_USER = "user_id", KEY_TOKEN = "token";
    static final String OK = "1", NO = "0", SUPPORT_UID = "0";
    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final Pattern IP = Pattern.compile("(\\d{1,3}\\.){3}\\d{1,3}|[0-9a-fA-F:]*:[0-9a-fA-F:]+");

    static final class Account {
        String id, name, email, passHash = "", salt, image = "", refCode, refBy = "";
        boolean premium, noAds; // never set by this server: only a verified purchase could
        final long created = System.currentTimeMillis();
        final List<String> referrals = new ArrayList<>();
        int referralsClaimed, rewardDays, redeemTries, connects;
        final Map<String, String> settings = new LinkedHashMap<>();
        final List<JsonObject> logs = new ArrayList<>();
        boolean rated;
        long rateLaterUntil;
        Lease lease;
        String meteredDay = "";
        long meteredUsed;
    }

    static final class Session {
        String token, userId, deviceId, deviceName, platform, appVersion;
        long created = System.currentTimeMillis(), lastSeen = created;
    }

    static final class Lease {
        String credential;
        long revision, issuedAt, expiresAt, chargedUntil;
    }

    static final class ResetCode {
        String code;
        long expires;
        int tries;
    }

    static final class Upload {
        String name, type;
        byte[] bytes;
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final JsonObject data;
    private final Map<Integer, Integer> serverPorts = new HashMap<>();
    private final List<ServerSocket> endpoints = new ArrayList<>();
    private final List<Socket> held = Collections.synchronizedList(new ArrayList<>());
    private final SecureRandom random = new SecureRandom();

    final Map<String, Account> accounts = new LinkedHashMap<>(); // tests record verified purchases (PaidAccount)
    private final Map<String, String> accountByEmail = new HashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, ResetCode> resetCodes = new HashMap<>();
    private final Map<String, List<String>> outbox = new HashMap<>();
    private final Map<String, List<JsonObject>> chats = new HashMap<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, JsonObject> rewards = new HashMap<>();
    private final Map<String, JsonObject> pushTokens = new LinkedHashMap<>();
    private final List<JsonObject> diagnostics = new ArrayList<>();
    private final List<JsonObject> popupEvents = new ArrayList<>();
    private final Map<String, JsonObject> appSessions = new LinkedHashMap<>();
    private final Map<String, Set<String>> installClaims = new HashMap<>();
    private final List<JsonObject> purchaseAttempts = new ArrayList<>();
    private long nextUserId = 1001, nextChatId = 1;
    private volatile boolean stopped;

    private LocalApiServer(int port, JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-api");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        for (JsonElement e : arr(data, "servers")) openEndpoint(e.getAsJsonObject());
    }

    public static LocalApiServer start(int port) throws IOException {
        return start(port, null);
    }

    /** dataFile null: servers.json from the class path (server/servers.json), else stubs/server/servers.json. */
    public static LocalApiServer start(int port, Path dataFile) throws IOException {
        LocalApiServer s = new LocalApiServer(port, loadData(dataFile));
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        stopped = true;
        http.stop(0);
        for (ServerSocket ss : endpoints) close(ss);
        synchronized (held) {
            for (Socket s : held) close(s);
        }
        pool.shutdownNow();
    }

    /** The mails the server sent to this address (reset codes), oldest first. */
    public synchronized List<String> mailbox(String email) {
        return new ArrayList<>(outbox.getOrDefault(norm(email), Collections.emptyList()));
    }

    /** The purchase verifications the app sent (user_id, product_id, purchase_token, ...), oldest first. */
    public synchronized List<JsonObject> purchaseAttempts() {
        return new ArrayList<>(purchaseAttempts);
    }

    /** Support's side of the chat: a reply from the support team to this account. */
    public synchronized void supportReply(String userId, String text) {
        addChat(userId, SUPPORT_UID, "Support", "text", text, "", "");
    }

    /**
     * What the server received for ads, rewards, popups, push and diagnostics, as copies: "rewards" (challenge ->
     * user_id, kind, verified), "pushTokens" (device -> push_token, user_id), "diagnostics", "popupEvents", "rate"
     * (email -> rated, later_until), "logs" (email -> connection records, oldest first), "leases" (email -> the VPN
     * access lease held, or null).
     */
    public synchronized JsonElement received(String what) {
        switch (what) {
            case "rewards": return new com.google.gson.Gson().toJsonTree(rewards);
            case "pushTokens": return new com.google.gson.Gson().toJsonTree(pushTokens);
            case "diagnostics": return new com.google.gson.Gson().toJsonTree(diagnostics);
            case "popupEvents": return new com.google.gson.Gson().toJsonTree(popupEvents);
            case "rate":
                JsonObject o = new JsonObject();
                for (Account a : accounts.values()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("rated", a.rated);
                    r.addProperty("later_until", a.rateLaterUntil);
                    o.add(a.email, r);
                }
                return o;
            case "logs":
            case "leases":
                JsonObject m = new JsonObject();
                for (Account a : accounts.values()) {
                    m.add(a.email, new com.google.gson.Gson().toJsonTree(what.equals("logs") ? a.logs : a.lease));
                }
                return m;
            default: throw new IllegalArgumentException(what);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8750;
        LocalApiServer s = start(port);
        System.out.println(s.baseUrl());
    }

    // ---- Transport ----

    private static JsonObject loadData(Path file) throws IOException {
        String text = null;
        if (file == null) {
            try (InputStream in = LocalApiServer.class.getResourceAsStream("servers.json")) {
                if (in != null) text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Not on the class path (javac and Maven leave it in stubs/): look in the working
            // directory, then upwards from where this class was loaded (e.g. target/classes).
            file = Paths.get("stubs", "server", "servers.json");
            try {
                for (Path d = Paths.get(LocalApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                     text == null && !Files.exists(file) && d != null; d = d.getParent())
                    if (Files.exists(d.resolve(file))) file = d.resolve(file);
            } catch (Exception ignored) {
            }
        }
        if (text == null) text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private void openEndpoint(JsonObject entry) throws IOException {
        ServerSocket ss = new ServerSocket(entry.has("port") ? entry.get("port").getAsInt() : 0, 50,
                InetAddress.getLoopbackAddress());
        endpoints.add(ss);
        serverPorts.put(entry.get("id").getAsInt(), ss.getLocalPort());
        pool.execute(() -> {
            while (!stopped) {
                try {
                    Socket s = ss.accept();
                    held.add(s);
                    pool.execute(() -> { // hold the connection, discarding what the client sends
                        try (InputStream in = s.getInputStream()) {
                            byte[] buf = new byte[4096];
                            while (in.read(buf) >= 0) { }
                        } catch (IOException ignored) {
                        } finally {
                            held.remove(s);
                            close(s);
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !path.endsWith("/api.php")) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String info;
            Upload file = null;
            if (type.startsWith("multipart/form-data")) {
                Map<String, Upload> parts = multipart(body, type);
                info = parts.containsKey("info") ? new String(parts.get("info").bytes, StandardCharsets.UTF_8) : null;
                for (Upload u : parts.values()) if (u.name != null) file = u;
            } else {
                info = form(new String(body, StandardCharsets.UTF_8)).get("info");
            }
            JsonObject out;
            JsonObject req = decodeInfo(info);
            if (req == null) {
                out = reply(NO, "Bad request: field info must be Base64 of a JSON object");
            } else {
                synchronized (this) {
                    out = dispatch(req, file);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    reply(NO, "Server error").toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        Upload u = null;
        synchronized (this) {
            if (path.startsWith("/uploads/")) u = uploads.get(path.substring(9));
        }
        if (u != null) {
            send(ex, 200, u.type, u.bytes);
        } else if (path.matches("/flags/[a-z]+\\.png")) {
            send(ex, 200, "image/png", flag(path.substring(7, path.length() - 4)));
        } else if (path.equals("/")) {
            send(ex, 200, "text/plain", "FenneRix local API: POST api.php".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A small three-band picture standing for a flag, coloured from the code. */
    private static byte[] flag(String code) throws IOException {
        BufferedImage img = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        int h = code.hashCode();
        for (int band = 0; band < 3; band++) {
            int rgb = Color.HSBtoRGB(((h >>> (band * 8)) & 0xff) / 255f, 0.7f, 0.9f);
            for (int y = band * 11; y < Math.min(32, band * 11 + 11); y++)
                for (int x = 0; x < 48; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Parts by name; a file part keeps its file name in Upload.name (null for plain fields). */
    static Map<String, Upload> multipart(byte[] body, String type) {
        Map<String, Upload> parts = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return parts;
        String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + bm.group(1);
        int pos = all.indexOf(sep);
        while (pos >= 0) {
            int start = pos + sep.length();
            if (all.startsWith("--", start)) break;
            int headEnd = all.indexOf("\r\n\r\n", start);
            int next = all.indexOf("\r\n" + sep, headEnd < 0 ? start : headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = all.substring(start, headEnd);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            Matcher tm = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(head);
            if (nm.find()) {
                Upload u = new Upload();
                u.name = fm.find() ? fm.group(1) : null;
                u.type = tm.find() ? tm.group(1).trim() : "application/octet-stream";
                u.bytes = all.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
                parts.put(nm.group(1), u);
            }
            pos = next + 2;
        }
        return parts;
    }

    static JsonObject decodeInfo(String info) {
        if (info == null) return null;
        try {
            String b64 = info.replace(' ', '+').replaceAll("\\s", "");
            JsonElement e = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- Dispatch ----

    private JsonObject dispatch(JsonObject r, Upload file) {
        String method = s(r, KEY_METHOD);
        switch (method) {
            case "appSplash": return config(r);
            case "updateCheck": return updateCheck(r);
            case "appConfig":
            case "ratePrompt": return ratePrompt(r);
            case "login": return login(r);
            case "register": return register(r);
            case "googleLogin": return googleLogin(r);
            case "forgotPassword": return forgotPassword(r);
            case "resetPassword": return resetPassword(r);
            case "getProfile": return profile(r);
            case "updatePassword": return updatePassword(r);
            case "updateEmail": return updateEmail(r);
            case "deleteAccount": return deleteAccount(r);
            case "sendMessage": return sendMessage(r);
            case "getChat": return chatList(r);
            case "sendImage": return sendImage(r, file);
            case "deleteChat": return deleteChat(r);
            case "getServers": return serverList(r);
            case "connectionLog": return connectionLog(r);
            case "moreApps": return moreApps(r);
            case "installApp": return installApp(r);
            case "referralInfo": return referralInfo(r);
            case "referralClaim": return referralClaim(r);
            case "redeemCode": return redeemCode(r);
            case "verifyPurchase": return verifyPurchase(r);
            case "getSettings": return getSettings(r);
            case "saveSettings": return saveSettings(r);
            case "deviceSessions": return deviceSessions(r);
            case "revokeDevice": return revokeDevice(r);
            case "sessionStart": return sessionStart(r);
            case "popupEvent": return popupEvent(r);
            case "beginAdReward": return beginAdReward(r);
            case "getAdRewardStatus": return adRewardStatus(r);
            case "renewVpnAccess":
            case "getVpnAccessStatus":
            case "disconnectVpnAccess": return vpnAccess(method, r);
            case "registerPushToken": return registerPushToken(r);
            case "submitDiagnostics": return submitDiagnostics(r);
            default: return reply(NO, method.isEmpty() ? "No method named" : "Unknown method: " + method);
        }
    }

    // ---- Config and update ----

    private JsonObject config(JsonObject r) {
        JsonObject c = obj(data, "config"), o = reply(OK, "");
        int latest = c.get("latest_version_code").getAsInt();
        // On when the published version is newer than the one the request names (the periodic
        // poll names none and compares app_new_version itself).
        int have = r.has("app_version_code") ? intOf(r.get("app_version_code")) : 0;
        o.addProperty("app_update_status", latest > have ? OK : NO);
        o.addProperty("app_new_version", latest);
        o.addProperty("app_update_desc", s(c, "update_desc"));
        o.addProperty("app_redirect_url", s(c, "update_url"));
        o.addProperty("cancel_update_status", c.get("update_forced").getAsBoolean() ? NO : OK);
        o.addProperty("ads_enabled", c.get("ads_enabled").getAsBoolean() ? OK : NO);
        o.addProperty("reward_ads_enabled", c.get("reward_ads_enabled").getAsBoolean() ? OK : NO);
        for (String k : new String[]{"admob_inter_ad", "admob_banner_ad", "admob_video_ad", "admob_native_id",
                "share_title", "upload_instruction", "privacy_policy", "ip_page"}) o.addProperty(k, s(c, k));
        o.addProperty("ad_click", c.get("ad_click").getAsInt());
        o.addProperty("connect_api", "");
        o.addProperty("live_app", OK);
        JsonArray products = arr(data.getAsJsonObject("config"), "products");
        String[] names = {"product_id_one", "product_id_two", "product_id_three", "product_id_four"};
        for (int i = 0; i < names.length; i++) o.addProperty(names[i], i < products.size() ? products.get(i).getAsString() : "");
        o.addProperty("billing_verification_ready", c.get("billing_verification_ready").getAsBoolean());
        Session se = session(r);
        if (se != null) entitlement(o, accounts.get(se.userId));
        return o;
    }

    private JsonObject updateCheck(JsonObject r) {
        JsonObject o = reply(OK, "");
        Session se = session(r);
        entitlement(o, se == null ? null : accounts.get(se.userId));
        JsonObject c = obj(data, "config");
        String current = s(r, "current_version");
        o.addProperty("latest_version_code", c.get("latest_version_code").getAsInt());
        o.addProperty("current_version", current);
        return o;
    }

    private static void entitlement(JsonObject o, Account a) {
        o.addProperty("is_premium", a != null && a.premium ? OK : NO);
        o.addProperty("no_ads", a != null && a.noAds ? OK : NO);
    }

    private JsonObject ratePrompt(JsonObject r) {
        Account a = account(r);
        if (a == null) return reply(NO, "Please sign in");
        JsonObject rate = obj(data, "rate");
        String action = s(r, "action");
        long now = System.currentTimeMillis();
        if ("rated".equals(action)) a.rated = true;
        else if ("later".equals(action)) a.rateLaterUntil = now + rate.get("later_days").getAsLong() * 86_400_000L;
        JsonObject o = reply(OK, "");
        boolean prompt = !a.rated && now >= a.rateLaterUntil && a.connects >= rate.get("min_connections").getAsInt();
        o.addProperty("should_prompt", prompt ? OK : NO);
        String pkg = s(r, "app").isEmpty() ? "com.fennerix.app" : s(r, "app");
        o.addProperty("url", "https://play.google.com/store/apps/details?id=" + pkg);
        for (String k : new String[]{"title", "text", "cta_text", "later_text"}) o.addProperty(k, s(rate, k));
        return o;
    }

    // ---- Accounts ----

    private JsonObject login(JsonObject r) {
        String email = norm(s(r, "email"));
        Account a = accounts.get(accountByEmail.get(email));
        if (a == null || a.passHash.isEmpty() || !a.passHash.equals(hash(a.salt, s(r, "password"))))
            return reply(NO, a != null && a.passHash.isEmpty() ? "This account uses Google sign-in" : "Wrong email or password");
        return signedIn(a, r, "Welcome back, " + a.name);
    }

    private JsonObject register(JsonObject r) {
        String email = norm(s(r, "email")), name = s(r, "name").trim(), password = s(r, "password");
        if (!EMAIL.matcher(email).matches()) return reply(NO, "Please enter a valid email");
        if (password.length() < 6) return reply(NO, "The password needs at least 6 characters");
        if (accountByEmail.containsKey(email)) return reply(NO, "An account with this email already exists");
        Account a = newAccount(name.isEmpty() ? email.substring(0, email.indexOf('@')) : name, email, s(r, "refBy"));
        setPassword(a, password);
        return signedIn(a, r, "Account created");
    }

    private JsonObject googleLogin(JsonObject r) {
        String idToken = s(r, "id_token");
        if (idToken.isEmpty()) return reply(NO, "Google sign-in failed");
        JsonObject claims = jwtClaims(idToken);
        String email = norm(claims != null && claims.has("email") ? s(claims, "email") : s(r, "email"));
        if (!EMAIL.matcher(email).matches()) return reply(NO, "Google sign-in gave no email");
        Account a = accounts.get(accountByEmail.get(email));
        boolean created = a == null;
        if (created) {
            String name = claims != null && claims.has("name") ? s(claims, "name") : s(r, "name");
            a = newAccount(name.isEmpty() ? email.substring(0, email.indexOf('@')) : name, email, s(r, "refBy"));
        }
        if (!s(r, "image").isEmpty()) a.image = s(r, "image");
        return signedIn(a, r, created ? "Account created" : "Welcome back, " + a.name);
    }

    private static JsonObject jwtClaims(String token) {
        String[] p = token.split("\\.");
        if (p.length != 3) return null;
        try {
            JsonElement e = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(p[1].replace("=", "")), StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Account newAccount(String name, String email, String refBy) {
        Account a = new Account();
        a.id = String.valueOf(nextUserId++);
        a.name = name;
        a.email = email;
        a.salt = hex(8);
        a.refCode = ("FX" + Long.toString(Long.parseLong(a.id) * 7919 + 104729, 36)).toUpperCase(Locale.ROOT);
        for (Account ref : accounts.values()) {
            if (refBy != null && ref.refCode.equalsIgnoreCase(refBy.trim())) {
                a.refBy = ref.refCode;
                ref.referrals.add(a.id);
            }
        }
        accounts.put(a.id, a);
        accountByEmail.put(email, a.id);
        return a;
    }

    private JsonObject signedIn(Account a, JsonObject r, String message) {
        String device = s(r, "device");
        // A new sign-in replaces this account's earlier session on the same device.
        boolean known = !device.isEmpty() && !device.equals("NotFound");
        sessions.values().removeIf(x -> known && x.userId.equals(a.id) && device.equals(x.deviceId));
        Session se = new Session();
        se.token = hex(32);
        se.userId = a.id;
        se.deviceId = device;
        se.deviceName = s(r, "device_name");
        se.platform = s(r, "platform");
        se.appVersion = s(r, "app_version");
        sessions.put(se.token, se);
        JsonObject o = profileReply(a, message);
        o.addProperty("token", se.token);
        return o;
    }

    private JsonObject profileReply(Account a, String message) {
        JsonObject o = reply(OK, message);
        o.addProperty("user_id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("email", a.email);
        o.addProperty("image", a.image);
        o.addProperty("has_password", a.passHash.isEmpty() ? NO : OK);
        o.addProperty("is_premium", a.premium ? OK : NO);
        return o;
    }

    private JsonObject forgotPassword(JsonObject r) {
        String email = norm(s(r, "email"));
        if (!EMAIL.matcher(email).matches()) return reply(NO, "Please enter a valid email");
        if (!accountByEmail.containsKey(email)) return reply(NO, "No account uses this email");
        ResetCode rc = new ResetCode();
        rc.code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        rc.expires = System.currentTimeMillis() + 15 * 60_000L;
        resetCodes.put(email, rc);
        mail(email, "code " + rc.code);
        return reply(OK, "We sent a 6-digit code to " + email);
    }

    private void mail(String email, String text) {
        outbox.computeIfAbsent(email, k -> new ArrayList<>()).add(text);
        System.out.println("mail to " + email + ": " + text);
    }

    private JsonObject resetPassword(JsonObject r) {
        String email = norm(s(r, "email")), code = s(r, "code").trim(), password = s(r, "password");
        ResetCode rc = resetCodes.get(email);
        Account a = accounts.get(accountByEmail.get(email));
        if (rc == null || a == null || System.currentTimeMillis() > rc.expires) return reply(NO, "The code has expired. Please ask for a new one");
        if (!rc.code.equals(code)) {
            if (++rc.tries >= 5) resetCodes.remove(email);
            return reply(NO, "Wrong code");
        }
        if (password.length() < 6) return reply(NO, "The password needs at least 6 characters");
        resetCodes.remove(email);
        setPassword(a, password);
        sessions.values().removeIf(x -> x.userId.equals(a.id));
        return reply(OK, "Your password was changed. Please sign in");
    }

    private JsonObject profile(JsonObject r) {
        Account a = account(r);
        return a == null ? signInAgain() : profileReply(a, "");
    }

    private JsonObject updatePassword(JsonObject r) {
        Session se = session(r);
        if (se == null) return signInAgain();
        Account a = accounts.get(se.userId);
        String old = s(r, "old_password"), pw = s(r, "new_password");
        if (!a.passHash.isEmpty() && !a.passHash.equals(hash(a.salt, old))) return reply(NO, "The current password is wrong");
        if (pw.length() < 6) return reply(NO, "The password needs at least 6 characters");
        setPassword(a, pw);
        // A new password ends every other session and renews this one's token.
        sessions.values().removeIf(x -> x.userId.equals(a.id) && x != se);
        sessions.remove(se.token);
        se.token = hex(32);
        sessions.put(se.token, se);
        JsonObject o = profileReply(a, "Password changed");
        o.addProperty("token", se.token);
        return o;
    }

    private JsonObject updateEmail(JsonObject r) {
        Account a = account(r);
        if (a == null) return signInAgain();
        String email = norm(s(r, "email"));
        if (!a.passHash.isEmpty() && !a.passHash.equals(hash(a.salt, s(r, "password")))) return reply(NO, "The password is wrong");
        if (!EMAIL.matcher(email).matches()) return reply(NO, "Please enter a valid email");
        String owner = accountByEmail.get(email);
        if (owner != null && !owner.equals(a.id)) return reply(NO, "An account with this email already exists");
        accountByEmail.remove(a.email);
        a.email = email;
        accountByEmail.put(email, a.id);
        return profileReply(a, "Email changed");
    }

    private JsonObject deleteAccount(JsonObject r) {
        Account a = account(r);
        if (a == null) return signInAgain();
        if (!a.passHash.isEmpty() && !a.passHash.equals(hash(a.salt, s(r, "password")))) return reply(NO, "The password is wrong");
        accounts.remove(a.id);
        accountByEmail.remove(a.email);
        sessions.values().removeIf(x -> x.userId.equals(a.id));
        List<JsonObject> gone = chats.remove(a.id);
        if (gone != null) for (JsonObject c : gone) uploads.remove(s(c, "chat_media"));
        resetCodes.remove(a.email);
        return reply(OK, "Your account was deleted");
    }

    private void setPassword(Account a, String password) {
        a.salt = hex(8);
        a.passHash = hash(a.salt, password);
    }

    // ---- Chat ----

    private JsonObject sendMessage(JsonObject r) {
        Account a = account(r);
        if (a == null) return signInAgain();
        String text = s(r, "message");
        if (text.trim().isEmpty()) return reply(NO, "Please write a message");
        String extra = s(r, "email").isEmpty() ? "" : "\n(" + s(r, "email") + ", " + s(r, "device") + ", " + s(r, "app_version") + ")";
        addChat(a.id, a.id, a.name, "text", text + extra, "", a.image);
        return reply(OK, "Message sent");
    }

    private JsonObject chatList(JsonObject r) {
        Account a = account(r);
        if (a == null) return signInAgain();
        JsonObject o = reply(OK, "");
        JsonArray list = new JsonArray();
        // Newest first: the chat list draws position 0 at its bottom (reverse layout).
        List<JsonObject> mine = new ArrayList<>(chats.getOrDefault(a.id, Collections.emptyList()));
        Collections.reverse(mine);
        for (JsonObject c : mine) {
            JsonObject row = c.deepCopy();
            if (!s(row, "chat_media").isEmpty()) row.addProperty("chat_media", baseUrl() + "uploads/" + s(row, "chat_media"));
            list.add(row);
        }
        o.add("server_data", list);
        return o;
    }

    private JsonObject sendImage(JsonObject r, Upload file) {
        Account a = account(r);
        if (a == null) return signInAgain();
        if (file == null || file.bytes.length == 0) return reply(NO, "No image received");
        if (file.bytes.length > 5 * 1024 * 1024) return reply(NO, "The image is larger than 5 MB");
        String ext = file.name.contains(".") ? file.name.substring(file.name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        if (!ext.matches("\\.[a-z0-9]{1,5}")) ext = ".jpg";
        Upload u = new Upload();
        u.name = a.id + "_" + hex(6) + ext;
        u.type = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : ext.equals(".webp") ? "image/webp" : "image/jpeg";
        u.bytes = file.bytes;
        uploads.put(u.name, u);
        addChat(a.id, a.id, a.name, "image", "", u.name, a.image);
        return reply(OK, "Image sent");
    }

    private JsonObject deleteChat(JsonObject r) {
        Account a = account(r);
        if (a == null) return signInAgain();
        String id = s(r, "chat_id"), uid = s(r, "chat_uid");
        List<JsonObject> list = chats.getOrDefault(a.id, new ArrayList<>());
        for (JsonObject c : list) {
            if (s(c, "id").equals(id)) {
                if (!s(c, "uid").equals(a.id) || (!uid.isEmpty() && !uid.equals(a.id))) return reply(NO, "You can only delete your own messages");
                list.remove(c);
                uploads.remove(s(c, "chat_media"));
                return reply(OK, "Message deleted");
            }
        }
        return reply(NO, "Message not found");
    }

    private void addChat(String owner, String uid, String name, String type, String text, String media, String image) {
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(nextChatId++));
        c.addProperty("uid", uid);
        c.addProperty("chat_type", type);
        c.addProperty("name", name);
        c.addProperty("chat_message", text);
        c.addProperty("chat_media", media);
        c.addProperty("user_image", image == null ? "" : image);
        c.addProperty("chat_date", new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US).format(new Date()));
        chats.computeIfAbsent(owner, k -> new ArrayList<>()).add(c);
    }

    // ---- Servers, logs, leases ----

    private JsonObject serverList(JsonObject r) {
        JsonObject o = reply(OK, "");
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(data, "servers")) {
            JsonObject d = e.getAsJsonObject(), row = new JsonObject();
            int id = d.get("id").getAsInt();
            row.addProperty("id", id);
            row.addProperty("name", s(d, "name"));
            row.addProperty("image", baseUrl() + "flags/" + s(d, "flag") + ".png");
            row.addProperty("premium", s(d, "premium"));
            row.addProperty("vpn", s(d, "vpn").replace("{port}", String.valueOf(serverPorts.get(id))));
            row.addProperty("uname", s(d, "uname"));
            row.addProperty("upass", s(d, "upass"));
            row.addProperty("protocol", s(d, "protocol"));
            list.add(row);
        }
        o.add("server_data", list);
        return o;
    }

    private JsonObject connectionLog(JsonObject r) {
        Account a = account(r);
        if (a == null) return signInAgain();
        JsonObject log = new JsonObject();
        for (String k : new String[]{"server_id", "date", "name", "image", "mins"}) log.addProperty(k, s(r, k));
        if (OK.equals(s(r, "no_history"))) {
            for (int i = a.logs.size() - 1; i >= 0; i--) { // the disconnect closes the open record
                JsonObject l = a.logs.get(i);
                if (s(l, "server_id").equals(s(r, "server_id")) && s(l, "mins").isEmpty()) {
                    l.addProperty("mins", s(r, "mins"));
                    break;
                }
            }
        } else {
            a.connects++;
            a.logs.add(log);
        }
        return reply(OK, "Logged");
    }

    private JsonObject vpnAccess(String method, JsonObject r) {
        Account a = account(r);
        if (a == null) return signInAgain();
        JsonObject c = obj(data, "config");
        long now = System.currentTimeMillis() / 1000L;
        chargeLease(a, now);
        if (method.equals("disconnectVpnAccess")) {
            a.lease = null;
            return reply(OK, "Access released");
        }
        Lease l = a.lease;
        if (method.equals("getVpnAccessStatus") && l == null) return reply(NO, "No active access");
        long remaining = a.premium ? 0 : Math.max(0, c.get("free_lease_seconds_per_day").getAsLong() - a.meteredUsed);
        if (!a.premium && remaining <= 0) {
            a.lease = null;
            return reply(NO, "Today's free access time is used up");
        }
        if (method.equals("renewVpnAccess")) {
            if (l == null) {
                l = a.lease = new Lease();
                l.credential = UUID.randomUUID().toString();
                l.issuedAt = l.chargedUntil = now;
            }
            l.revision++;
            l.expiresAt = now + c.get("lease_ttl_seconds").getAsLong();
        }
        JsonObject o = reply(OK, ""), access = new JsonObject();
        access.addProperty("state", "ready");
        access.addProperty("credential", l.credential);
        access.addProperty("revision", l.revision);
        access.addProperty("issued_at", l.issuedAt);
        access.addProperty("expires_at", l.expiresAt);
        access.addProperty("remaining_seconds", remaining);
        access.addProperty("metered", !a.premium);
        o.add("access", access);
        o.addProperty("server_time", now);
        return o;
    }

    /** Counts lease time against the day's free allowance; an expired lease ends at its expiry. */
    private void chargeLease(Account a, long now) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(now * 1000L));
        if (!day.equals(a.meteredDay)) {
            a.meteredDay = day;
            a.meteredUsed = 0;
        }
        Lease l = a.lease;
        if (l == null) return;
        long until = Math.min(now, l.expiresAt);
        if (until > l.chargedUntil) {
            if (!a.premium) a.meteredUsed += until - l.chargedUntil;
            l.chargedUntil = until;
        }
        if (now >= l.expiresAt) a.lease = null;
    }

    // ---- More apps, referrals, codes, purchases ----

    private JsonObject moreApps(JsonObject r) {
        Account a = account(r);
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(data, "apps")) {
            JsonObject d = e.getAsJsonObject(), row = new JsonObject();
            String pkg = s(d, "package_name");
            row.addProperty("id", d.get("id").getAsInt());
            row.addProperty("name", s(d, "name"));
            row.addProperty("image", baseUrl() + "flags/" + s(d, "flag") + ".png");
            row.addProperty("link", s(d, "link"));
            row.addProperty("package_name", pkg);
            row.addProperty("reward_days", s(d, "reward_days"));
            row.addProperty("claimed", NO); // no install claim is ever verified (see installApp)
            row.addProperty("signature", signature(a == null ? "" : a.id, pkg));
            list.add(row);
        }
        JsonObject o = reply(OK, "");
        o.add("apps", list);
        o.add("server_data", list.deepCopy());
        return o;
    }

    private JsonObject installApp(JsonObject r) {
        Account a = account(r);
        if (a == null) return reply(NO, "Please sign in to claim install rewards");
        String pkg = s(r, "package_name");
        boolean known = false;
        for (JsonElement e : arr(data, "apps")) known |= pkg.equals(s(e.getAsJsonObject(), "package_name"));
        if (!known || !signature(a.id, pkg).equals(s(r, "signature"))) return reply(NO, "This app is not part of the offer");
        installClaims.computeIfAbsent(a.id, k -> new HashSet<>()).add(pkg);
        // Installs are confirmed by the store's install referrer, which never reaches this server.
        return reply(NO, "We could not verify this install yet. Please try again later");
    }

    private String signature(String userId, String pkg) {
        return sha256("install:" + userId + ":" + pkg).substring(0, 32);
    }

    private JsonObject referralInfo(JsonObject r) {
        Account a = account(r);
        if (a == null) return signInAgain();
        JsonObject ref = obj(data, "referral"), o = reply(OK, "");
        int batch = ref.get("batch").getAsInt();
        o.addProperty("referral_code", a.refCode);
        o.addProperty("share_text", s(ref, "share_text").replace("{code}", a.refCode));
        o.addProperty("total_referrals", a.referrals.size());
        o.addProperty("total_reward_days", a.rewardDays);
        o.addProperty("how_it_works", s(ref, "how_it_works"));
        o.addProperty("claimable", a.referrals.size() - a.referralsClaimed >= batch ? OK : NO);
        return o;
    }

    private JsonObject referralClaim(JsonObject r) {
        Account a = account(r);
        if (a == null) return signInAgain();
        JsonObject ref = obj(data, "referral");
        int batch = ref.get("batch").getAsInt(), batches = (a.referrals.size() - a.referralsClaimed) / batch;
        if (batches <= 0) return reply(NO, "Invite " + (batch - (a.referrals.size() - a.referralsClaimed)) + " more friends to claim a reward");
        a.referralsClaimed += batches * batch;
        int days = batches * ref.get("days_per_batch").getAsInt();
        a.rewardDays += days; // recorded for the account; it does not switch on premium here
        return reply(OK, days + " reward days recorded");
    }

    private JsonObject redeemCode(JsonObject r) {
        Account a = account(r);
        if (a == null) return signInAgain();
        if (s(r, "code").trim().isEmpty()) return reply(NO, "Please enter a code");
        if (++a.redeemTries > 5) return reply(NO, "Too many attempts. Please try again later");
        return reply(NO, "This code is not valid");
    }

    private JsonObject verifyPurchase(JsonObject r) {
        JsonObject attempt = new JsonObject();
        for (String k : new String[]{"user_id", "product_id", "purchase_token", "product_type", "packageName"}) attempt.addProperty(k, s(r, k));
        purchaseAttempts.add(attempt);
        Account a = account(r);
        JsonObject o = reply(NO, a == null ? "Please sign in again" : "The purchase could not be verified with the store");
        o.addProperty("purchase_verified", false);
        o.addProperty("user_id", a == null ? "" : a.id);
        o.addProperty("entitlement", "none");
        o.addProperty("premium_expiry", "");
        o.addProperty("renewal_cancelled", false);
        return o;
    }

    // ---- Settings and devices ----

    private JsonObject getSettings(JsonObject r) {
        Account a = account(r);
        if (a == null) return signInAgain();
        JsonObject o = reply(OK, "");
        o.addProperty("custom_dns", a.settings.getOrDefault("custom_dns", ""));
        o.addProperty("dns_allowed", OK);
        o.addProperty("wifi_warn", a.settings.getOrDefault("wifi_warn", OK));
        o.addProperty("split_mode", a.settings.getOrDefault("split_mode", "off"));
        o.addProperty("split_apps", a.settings.getOrDefault("split_apps", ""));
        return o;
    }

    private JsonObject saveSettings(JsonObject r) {
        Account a = account(r);
        if (a == null) return signInAgain();
        String dns = s(r, "custom_dns").trim(), wifi = s(r, "wifi_warn"), mode = s(r, "split_mode"), apps = s(r, "split_apps");
        for (String ip : dns.isEmpty() ? new String[0] : dns.split(","))
            if (!IP.matcher(ip.trim()).matches()) return reply(NO, "The DNS address is not valid: " + ip.trim());
        if (!wifi.equals(OK) && !wifi.equals(NO)) return reply(NO, "The Wi-Fi warning must be on or off");
        if (!mode.equals("off") && !mode.equals("allow") && !mode.equals("block")) return reply(NO, "Unknown split mode");
        StringBuilder clean = new StringBuilder();
        for (String p : apps.split("\n")) {
            if (p.trim().isEmpty()) continue;
            if (!p.trim().matches("[A-Za-z0-9_]+(\\.[A-Za-z0-9_]+)+")) return reply(NO, "Not an app package: " + p.trim());
            clean.append(clean.length() == 0 ? "" : "\n").append(p.trim());
        }
        a.settings.put("custom_dns", dns);
        a.settings.put("wifi_warn", wifi);
        a.settings.put("split_mode", mode);
        a.settings.put("split_apps", clean.toString());
        return reply(OK, "Settings saved");
    }

    private JsonObject deviceSessions(JsonObject r) {
        Session me = session(r);
        if (me == null) return signInAgain();
        JsonArray list = new JsonArray();
        for (Session x : sessions.values()) {
            if (!x.userId.equals(me.userId)) continue;
            JsonObject row = new JsonObject();
            row.addProperty("device_id", x.deviceId);
            row.addProperty("device_name", x.deviceName.isEmpty() ? "Device" : x.deviceName);
            row.addProperty("platform", x.platform);
            row.addProperty("is_current", x == me ? OK : NO);
            row.addProperty("last_seen", x.lastSeen / 1000L);
            list.add(row);
        }
        JsonObject o = reply(OK, "");
        o.add("sessions", list);
        return o;
    }

    private JsonObject revokeDevice(JsonObject r) {
        Session me = session(r);
        if (me == null) return signInAgain();
        String target = s(r, "revoke_device_id");
        if (target.isEmpty()) return reply(NO, "No device named");
        if (target.equals(me.deviceId)) return reply(NO, "Use Log out to sign out this device");
        boolean removed = sessions.values().removeIf(x -> x.userId.equals(me.userId) && x.deviceId.equals(target));
        return removed ? reply(OK, "The device was signed out") : reply(NO, "No session for this device");
    }

    // ---- Popups, rewards, push, diagnostics ----

    private JsonObject sessionStart(JsonObject r) {
        Session se = session(r);
        Account a = se == null ? null : accounts.get(se.userId);
        String sid = s(r, "session_id"), trigger = s(r, "trigger");
        JsonObject rec = new JsonObject();
        rec.addProperty("user_id", a == null ? "" : a.id);
        rec.addProperty("trigger", trigger);
        rec.addProperty("app_version", s(r, "app_version"));
        if (!sid.isEmpty()) appSessions.put(sid, rec);
        JsonArray popups = new JsonArray();
        boolean shownThisSession = false; // at most one popup per app session
        for (JsonObject ev : popupEvents)
            shownThisSession |= !sid.isEmpty() && s(ev, "session_id").equals(sid) && s(ev, "event_type").equals("shown");
        for (JsonElement e : shownThisSession ? new JsonArray() : arr(data, "popups")) {
            JsonObject p = e.getAsJsonObject();
            String audience = s(p, "audience");
            boolean fits = audience.equals("any") || (audience.equals("guest") ? a == null
                    : a != null && (audience.equals("user") || (audience.equals("free") && !a.premium)));
            if (!fits || !s(p, "trigger").equals(trigger)) continue;
            String subject = a != null ? "u:" + a.id : "s:" + sid;
            int shown = 0;
            boolean acted = false;
            for (JsonObject ev : popupEvents) {
                if (!s(ev, "popup_id").equals(s(p, "id"))) continue;
                boolean mine = s(ev, "subject").equals(subject);
                if (mine && s(ev, "event_type").equals("shown")) shown++;
                if (mine && s(ev, "event_type").equals("cta_clicked")) acted = true;
            }
            if (acted || shown >= p.get("max_shows").getAsInt()) continue;
            JsonObject out = p.deepCopy();
            out.remove("trigger");
            out.remove("audience");
            out.remove("max_shows");
            popups.add(out);
        }
        JsonObject o = reply(OK, "");
        o.add("popups", popups);
        return o;
    }

    private JsonObject popupEvent(JsonObject r) {
        Account a = account(r);
        JsonObject ev = new JsonObject();
        ev.addProperty("popup_id", s(r, "popup_id"));
        ev.addProperty("event_type", s(r, "event_type"));
        ev.addProperty("session_id", s(r, "session_id"));
        ev.addProperty("subject", a != null ? "u:" + a.id : "s:" + s(r, "session_id"));
        ev.addProperty("time", System.currentTimeMillis());
        popupEvents.add(ev);
        return reply(OK, "");
    }

    private JsonObject beginAdReward(JsonObject r) {
        Account a = account(r);
        if (a == null) return reply(NO, "Please sign in to earn verified rewards");
        String kind = s(r, "kind");
        if (!kind.equals("time") && !kind.equals("booster")) return reply(NO, "Unknown reward kind");
        JsonObject c = new JsonObject();
        String challenge = hex(32);
        c.addProperty("user_id", a.id);
        c.addProperty("kind", kind);
        c.addProperty("created", System.currentTimeMillis());
        c.addProperty("verified", false); // set only by the ad network's server-side callback
        rewards.put(challenge, c);
        JsonObject o = reply(OK, "");
        o.addProperty("challenge", challenge);
        o.addProperty("kind", kind);
        return o;
    }

    private JsonObject adRewardStatus(JsonObject r) {
        Account a = account(r);
        if (a == null) return signInAgain();
        JsonObject c = rewards.get(s(r, "challenge"));
        if (c == null || !s(c, "user_id").equals(a.id)) return reply(NO, "Unknown reward");
        if (System.currentTimeMillis() - c.get("created").getAsLong() > 30 * 60_000L) {
            rewards.remove(s(r, "challenge"));
            return reply(NO, "This reward has expired");
        }
        boolean verified = c.get("verified").getAsBoolean();
        JsonObject o = reply(OK, verified ? "Reward verified." : "Waiting for the ad network to confirm the reward");
        o.addProperty("verified", verified ? OK : NO);
        o.addProperty("seconds", 0);
        o.addProperty("kind", s(c, "kind"));
        return o;
    }

    private JsonObject registerPushToken(JsonObject r) {
        String push = s(r, "push_token"), device = s(r, "device_id");
        if (push.isEmpty()) return reply(NO, "No push token");
        Account a = account(r);
        JsonObject rec = new JsonObject();
        rec.addProperty("push_token", push);
        rec.addProperty("user_id", a == null ? "" : a.id);
        rec.addProperty("platform", s(r, "platform"));
        rec.addProperty("app_version", s(r, "app_version"));
        pushTokens.put(device.isEmpty() ? push : device, rec);
        return reply(OK, "Push token registered");
    }

    private JsonObject submitDiagnostics(JsonObject r) {
        Account a = account(r);
        JsonObject rec = r.deepCopy();
        for (String k : new String[]{"apiKey", "key", KEY_TOKEN, KEY_METHOD}) rec.remove(k);
        rec.addProperty("account", a == null ? "" : a.id);
        rec.addProperty("received", System.currentTimeMillis());
        diagnostics.add(rec);
        return reply(OK, "Diagnostics received");
    }

    // ---- Helpers ----

    /** The session named by user_id + token, or null. */
    private Session session(JsonObject r) {
        Session se = sessions.get(s(r, KEY_TOKEN));
        if (se == null || !se.userId.equals(s(r, KEY_USER)) || !accounts.containsKey(se.userId)) return null;
        se.lastSeen = System.currentTimeMillis();
        return se;
    }

    private Account account(JsonObject r) {
        Session se = session(r);
        return se == null ? null : accounts.get(se.userId);
    }

    private static JsonObject signInAgain() {
        return reply(NO, "Your session has ended. Please sign in again");
    }

    static JsonObject reply(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static int intOf(JsonElement e) {
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static JsonObject obj(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonObject(key) : new JsonObject();
    }

    static JsonArray arr(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    static String norm(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String hash(String salt, String password) {
        return sha256(salt + ":" + password);
    }

    static String sha256(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
