/*
 * Stand-in for the cloud servers the app talks to, which cannot be had here: the REST API under
 * AppValue.endpoint() (password login, /me, cameras, organization switch, two-factor codes,
 * logout, upload, live support, GPS location, multi-party meetings), the firmware download server
 * (model database, display version, firmware lists, firmware binaries), the permission file server
 * and the notice file server. One process serves all four on loopback, plain HTTP on one port and
 * HTTPS on another (the permission files are read through HttpsURLConnection).
 *
 * It serves from a data folder it is pointed at:
 *   cloud.json  {"file_users": ["user:password", ...],          Basic credentials for /apps/...
 *                "organizations": [{"id", "name", "plan_type",   the organization object of /me
 *                                   "login_option_type", ...}],
 *                "users": [{"username", "password", "organization_ids": [..], "uid", "name",
 *                           "roles", "all_permissions", "login_option_type", ...}],
 *                "cameras": [{"id", "camera_serial", "organization_id", ..., "live_support": {..},
 *                             "vod_license": {..}}]}     the live support channel the config hands out
 *                                                        with fresh credentials, the Live & VOD license
 *                                                        /api/iot/token hands out with fresh stream
 *                                                        credentials
 *   apps/...    files served by path, e.g. apps/firmware/Model_DataBase.txt,
 *               apps/cloud/users/permissions/orgid_000001.json, apps/cloud/users/info-en.json.
 *               In a firmware list (firmware_info*.txt) an entry's "FILE" (a binary next to the
 *               list) is replaced by its URL, SIZE and SHA1.
 * Uploads are stored under the store folder as <organization id>/<camera serial>/<file name> with
 * the .inf beside the file.
 * The signaling stand-in (SignalingServer) runs with it: in a camera's live support the channel's
 * endpoints name the host SIGNALING_HOST, which is served as the signaling stand-in's address.
 */
package com.dordeza.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class CloudServer {
    /** The firmware lists name binaries under this host; the app swaps it for the download base. */
    static final String FIRMWARE_HOST = "https://firmware-host.example/";
    static final long TOKEN_LIFETIME_SECONDS = 7 * 24 * 3600;
    static final String REGION = "ap-northeast-1";
    /** The live support endpoints name the signaling service under this host; it is served as the stand-in's. */
    static final String SIGNALING_HOST = "signaling-host.example";

    private final Path data;
    private final Path store;
    private final JsonObject cloud;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> sessions = new HashMap<>();
    /** The last two-factor code sent to each user name (what the user would read in the mail or SMS). */
    private final Map<String, String> outbox = new HashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, String> channelStatus = new HashMap<>();
    private final Map<String, String> meetings = new HashMap<>();
    private final Map<String, String> attendees = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private org.glassfish.tyrus.server.Server signaling;
    private SSLContext clientTls;
    private ExecutorService executor;

    private static class Session {
        JsonObject user;
        int organizationId;
        boolean checked;
        String code;
        long expiresAt;
    }

    private static class Reply extends Exception {
        final int status;
        final String body;

        Reply(int status, JsonObject body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body.toString();
        }
    }

    public CloudServer(File dataDir, File storeDir) throws IOException {
        data = dataDir.toPath().toAbsolutePath().normalize();
        store = storeDir.toPath();
        cloud = JsonParser.parseString(Files.readString(data.resolve("cloud.json"))).getAsJsonObject();
    }

    /** Starts both listeners on free loopback ports. */
    public CloudServer start() throws Exception {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(executor);
            s.start();
        }
        signaling = SignalingServer.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        signaling.stop();
        executor.shutdownNow();
    }

    public String httpBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String httpsBase() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    /** Points the app's address settings at this server and lets HttpsURLConnection trust it. */
    public void pointAppHere() {
        System.setProperty("uvccameraxacti.api.base", httpBase());
        System.setProperty("uvccameraxacti.firmware.base", httpBase() + "/");
        System.setProperty("uvccameraxacti.permissions.base", httpsBase());
        System.setProperty("uvccameraxacti.notices.base", httpBase());
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
    }

    /** The last two-factor code sent to this user, or null. */
    public synchronized String sentCode(String username) {
        return outbox.get(username);
    }

    /** A key pair made by the JDK's keytool for 127.0.0.1; the client side trusts its certificate. */
    private SSLContext tls() throws Exception {
        File ks = File.createTempFile("cloud-stand-in", ".p12");
        ks.delete();
        ks.deleteOnExit();
        char[] pw = "stand-in".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "cloud", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "30", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "stand-in", "-keypass", "stand-in")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            keys.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pw);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("cloud", keys.getCertificate("cloud"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, tmf.getTrustManagers(), null);
        // The JDK's TLS builds its tables of named groups once, from the first security provider
        // then in place; a host that puts Conscrypt first later (Robolectric) lacks some of them.
        clientTls.createSSLEngine();
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            if (path.startsWith("/apps/")) {
                type = path.endsWith(".json") || path.endsWith(".txt") ? "application/json" : "application/octet-stream";
                body = file(ex, path);
            } else {
                byte[] in = ex.getRequestBody().readAllBytes();
                JsonObject reply;
                synchronized (this) {
                    reply = path.equals("/oauth/token") ? login(json(in)) : api(ex, path, in);
                }
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Reply r) {
            status = r.status;
            body = r.body.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = message("Server Error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- the file servers (firmware, permissions, notices) ----

    private byte[] file(HttpExchange ex, String path) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String credential = auth != null && auth.startsWith("Basic ")
                ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8) : null;
        if (credential == null || !contains(cloud.getAsJsonArray("file_users"), credential)) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"files\"");
            throw new Reply(401, message("Unauthorized"));
        }
        Path f = data.resolve(path.substring(1)).normalize();
        if (!f.startsWith(data.resolve("apps")) || !Files.isRegularFile(f)) throw new Reply(404, message("Not Found"));
        if (!f.getFileName().toString().startsWith("firmware_info")) return Files.readAllBytes(f);
        JsonArray list = JsonParser.parseString(Files.readString(f)).getAsJsonArray();
        for (JsonElement e : list) {
            JsonObject item = e.getAsJsonObject();
            if (!item.has("FILE")) continue;
            Path bin = f.resolveSibling(item.remove("FILE").getAsString());
            byte[] bytes = Files.readAllBytes(bin);
            item.addProperty("URL", FIRMWARE_HOST + data.relativize(bin).toString().replace(File.separatorChar, '/'));
            item.addProperty("SIZE", bytes.length);
            item.addProperty("SHA1", hex(MessageDigest.getInstance("SHA-1").digest(bytes)));
        }
        return list.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- the REST API ----

    private JsonObject login(JsonObject req) throws Reply {
        if (!"password".equals(str(req, "grant_type"))) throw new Reply(400, error("unsupported_grant_type"));
        for (JsonElement e : cloud.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, "username").equals(str(req, "username")) && str(user, "password").equals(str(req, "password"))) {
                return issue(user, user.getAsJsonArray("organization_ids").get(0).getAsInt());
            }
        }
        throw new Reply(401, error("invalid_credentials"));
    }

    /** A new token for the user in the organization; it waits for a code when the login option asks for one. */
    private JsonObject issue(JsonObject user, int organizationId) {
        Session s = new Session();
        s.user = user;
        s.organizationId = organizationId;
        s.checked = loginOption(s).equals("NONE");
        s.expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000;
        if (!s.checked) sendCode(s);
        String access = randomHex(20);
        sessions.put(access, s);
        JsonObject token = new JsonObject();
        token.addProperty("token_type", "Bearer");
        token.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
        token.addProperty("access_token", access);
        token.addProperty("refresh_token", randomHex(20));
        return token;
    }

    /**
     * The user's own login option, or the organization's when the user's is INHERIT; NONE on the plans
     * for which the app reads no login option (01.00, 01.01, 02.00, 02.01, 03.00: UserInformationDataSource).
     */
    private String loginOption(Session s) {
        if (str(organization(s.organizationId), "plan_type").matches("(0[12]\\.0[01]|03\\.00)(\\..*)?")) return "NONE";
        String own = str(s.user, "login_option_type");
        if (own.equals("INHERIT")) own = str(organization(s.organizationId), "login_option_type");
        return own.isEmpty() ? "NONE" : own;
    }

    private void sendCode(Session s) {
        s.code = String.format("%06d", random.nextInt(1000000));
        outbox.put(str(s.user, "username"), s.code);
    }

    private JsonObject api(HttpExchange ex, String path, byte[] in) throws Exception {
        String method = ex.getRequestMethod();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Session s = auth != null && auth.startsWith("Bearer ") ? sessions.get(auth.substring(7)) : null;
        if (s != null && s.expiresAt < System.currentTimeMillis()) {
            sessions.remove(auth.substring(7));
            s = null;
        }
        boolean codeStep = path.equals("/api/mobile/me") || path.startsWith("/api/mobile/otp/") || path.equals("/api/user/logout");
        if (s == null || (!s.checked && !codeStep)) throw new Reply(401, message("Unauthenticated."));
        Matcher m;
        if (method.equals("POST") && path.equals("/api/user/logout")) {
            sessions.remove(auth.substring(7));
            return message("Logged out.");
        }
        if (method.equals("GET") && path.equals("/api/mobile/me")) return me(s);
        if (method.equals("POST") && path.equals("/api/mobile/otp/send")) {
            if (loginOption(s).equals("NONE")) throw new Reply(400, message("No code is needed for this login."));
            sendCode(s);
            return message("The code has been sent.");
        }
        if (method.equals("POST") && path.equals("/api/mobile/otp/validate")) {
            if (s.code == null || !s.code.equals(str(json(in), "code"))) throw new Reply(400, message("The code is invalid."));
            s.code = null;
            s.checked = true;
            return me(s);
        }
        if (method.equals("GET") && path.equals("/api/mobile/cameras")) {
            JsonArray list = new JsonArray();
            for (JsonObject camera : cameras(s)) {
                JsonObject item = camera.deepCopy();
                item.remove("live_support");
                item.add("organization", organization(s.organizationId));
                list.add(item);
            }
            return data(list);
        }
        if (method.equals("PUT") && (m = match("/api/mobile/organizations/(\\d+)/switch", path)) != null) {
            int id = Integer.parseInt(m.group(1));
            if (!contains(s.user.getAsJsonArray("organization_ids"), id)) throw new Reply(403, message("Not a member of this organization."));
            sessions.remove(auth.substring(7));
            return issue(s.user, id);
        }
        if (method.equals("POST") && path.equals("/api/mobile/upload")) return upload(s, ex, in);
        if (method.equals("GET") && path.equals("/api/mobile/live_support/config")) {
            String query = ex.getRequestURI().getQuery();
            String serial = query != null && query.startsWith("camera_serial=") ? query.substring(14) : "";
            JsonObject camera = camera(s, "camera_serial", serial);
            if (!camera.has("live_support")) throw new Reply(404, message("No live support for this camera."));
            JsonObject live = camera.getAsJsonObject("live_support").deepCopy();
            for (JsonElement e : live.getAsJsonObject("ChannelInfo").getAsJsonArray("ResourceEndpointList")) {
                JsonObject endpoint = e.getAsJsonObject();
                endpoint.addProperty("ResourceEndpoint", str(endpoint, "ResourceEndpoint")
                        .replace(SIGNALING_HOST, "127.0.0.1:" + signaling.getPort()));
            }
            live.addProperty("AccessKeyId", "ASIA" + randomHex(8).toUpperCase());
            live.addProperty("SecretAccessKey", randomHex(20));
            live.addProperty("SessionToken", randomHex(32));
            return live;
        }
        if (method.equals("POST") && path.equals("/api/iot/token")) {
            JsonObject camera = camera(s, "camera_serial", str(json(in), "camera_serial"));
            if (!camera.has("vod_license")) throw new Reply(404, message("No Live & VOD license for this camera."));
            JsonObject license = camera.getAsJsonObject("vod_license").deepCopy();
            license.add("organization_id", camera.get("organization_id"));
            license.add("camera_id", camera.get("id"));
            license.add("camera_serial", camera.get("camera_serial"));
            license.add("camera_name", camera.get("name"));
            JsonObject token = new JsonObject();
            token.addProperty("AccessKeyId", "ASIA" + randomHex(8).toUpperCase());
            token.addProperty("Expiration", Instant.now().plusSeconds(3600).truncatedTo(ChronoUnit.SECONDS).toString());
            token.addProperty("SecretKey", randomHex(20));
            token.addProperty("SessionToken", randomHex(32));
            JsonObject reply = new JsonObject();
            reply.add("token", token);
            reply.add("license", license);
            return reply;
        }
        if (method.equals("PUT") && path.equals("/api/mobile/live_support/status")) {
            JsonObject req = json(in);
            // No channel: the app's own status, kept for the device by its uuid.
            String name = str(req, "live_support_channel_name");
            String channel = name.isEmpty() ? "" : channel(s, name);
            String status = str(req, "status");
            if (!status.matches("READY|CONNECTING|CONNECTED|DISCONNECTED")) throw new Reply(400, message("Unknown status."));
            if (name.isEmpty() && str(req, "uuid").isEmpty()) throw new Reply(400, message("uuid is required."));
            channelStatus.put(name.isEmpty() ? str(req, "uuid") : channel, status);
            JsonObject d = new JsonObject();
            d.addProperty("live_support_channel_name", channel);
            d.addProperty("master_status", status);
            return data(d);
        }
        if (method.equals("PUT") && path.equals("/api/mobile/live_support/token")) {
            JsonObject req = json(in);
            if (str(req, "uuid").isEmpty() || str(req, "token").isEmpty()) throw new Reply(400, message("uuid and token are required."));
            req.addProperty("user", str(s.user, "uid"));
            devices.put(str(req, "uuid"), req);
            JsonObject d = new JsonObject();
            d.addProperty("token", str(req, "token"));
            d.addProperty("sns_endpoint_arn", "endpoint/" + str(req, "os") + "/" + str(req, "bundle_id") + "/" + str(req, "uuid"));
            d.addProperty("os", str(req, "os"));
            return data(d);
        }
        if (method.equals("PUT") && path.equals("/api/mobile/live_support/unset")) {
            JsonObject req = json(in);
            String channel = str(req, "live_support_channel_name");
            if (!channel.isEmpty()) channelStatus.remove(channel(s, channel));
            else if (devices.remove(str(req, "uuid")) == null) throw new Reply(404, message("Unknown device."));
            return message("Unset.");
        }
        if (method.equals("PUT") && (m = match("/api/mobile/cameras/([^/]+)/location", path)) != null) {
            JsonObject camera = camera(s, "id", m.group(1));
            JsonObject req = json(in);
            JsonObject location = new JsonObject();
            location.addProperty("latitude", str(req, "latitude"));
            location.addProperty("longitude", str(req, "longitude"));
            camera.add("location", location);
            JsonObject d = new JsonObject();
            d.add("location", location);
            return data(d);
        }
        if (method.equals("POST") && (m = match("/api/mobile/multi_access/meeting/new/([^/]+)", path)) != null) {
            String serial = str(camera(s, "camera_serial", m.group(1)), "camera_serial");
            String id = UUID.randomUUID().toString();
            meetings.put(id, serial);
            JsonObject meeting = new JsonObject();
            meeting.addProperty("MeetingId", id);
            meeting.addProperty("ExternalMeetingId", serial);
            meeting.addProperty("MediaRegion", REGION);
            meeting.addProperty("MeetingArn", "meeting/" + id);
            meeting.addProperty("DefaultTopicName", "meeting-" + id);
            JsonObject placement = new JsonObject();
            for (String name : new String[]{"AudioHost", "AudioFallback", "Signaling", "TurnControl", "ScreenData", "ScreenViewing", "ScreenSharing", "EventIngestion"}) {
                placement.addProperty(name + "Url", httpBase() + "/multi_access/" + id + "/" + name.toLowerCase());
            }
            meeting.add("MediaPlacement", placement);
            return meeting;
        }
        if (method.equals("POST") && (m = match("/api/mobile/multi_access/meeting/leave/([^/]+)", path)) != null) {
            if (attendees.remove(m.group(1)) == null) throw new Reply(404, message("Unknown attendee."));
            return message("Left the meeting.");
        }
        if (method.equals("POST") && (m = match("/api/mobile/multi_access/meeting/([^/]+)/join", path)) != null) {
            if (!meetings.containsKey(m.group(1))) throw new Reply(404, message("Unknown meeting."));
            String attendee = UUID.randomUUID().toString();
            attendees.put(attendee, m.group(1));
            JsonObject join = new JsonObject();
            join.addProperty("ExternalUserId", str(s.user, "uid"));
            join.addProperty("AttendeeId", attendee);
            join.addProperty("JoinToken", randomHex(24));
            JsonObject capabilities = new JsonObject();
            for (String name : new String[]{"Audio", "Video", "Content"}) capabilities.addProperty(name, "SendReceive");
            join.add("Capabilities", capabilities);
            return join;
        }
        throw new Reply(404, message("Not Found"));
    }

    /** The user as /me and a validated code give it: the user's fields, organization and switch list. */
    private JsonObject me(Session s) {
        JsonObject d = s.user.deepCopy();
        d.remove("username");
        d.remove("password");
        d.remove("organization_ids");
        d.addProperty("organization_id", s.organizationId);
        d.add("organization", organization(s.organizationId));
        JsonArray switchList = new JsonArray();
        for (JsonElement id : s.user.getAsJsonArray("organization_ids")) {
            JsonObject o = new JsonObject();
            o.addProperty("name", str(organization(id.getAsInt()), "name"));
            o.addProperty("id", id.getAsInt());
            switchList.add(o);
        }
        d.add("switch_organizations", switchList);
        d.addProperty("actual_login_option_type", loginOption(s));
        d.addProperty("is_checked", s.checked);
        return data(d);
    }

    /** Stores the media file and its .inf under the camera named in the .inf and adds its size to the totals. */
    private JsonObject upload(Session s, HttpExchange ex, byte[] in) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher b = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (b == null || !b.find()) throw new Reply(400, message("A multipart form is required."));
        Map<String, String> names = new HashMap<>();
        Map<String, byte[]> parts = multipart(in, b.group(1), names);
        if (!parts.containsKey("file") || !parts.containsKey("inf") || names.get("file") == null) {
            throw new Reply(400, message("file and inf are required."));
        }
        JsonObject inf;
        try {
            inf = json(parts.get("inf"));
        } catch (RuntimeException e) {
            throw new Reply(400, message("The inf is not readable."));
        }
        String serial = inf.has("CAMERA") ? str(inf.getAsJsonObject("CAMERA"), "SERIAL") : "";
        JsonObject camera;
        try {
            camera = camera(s, "camera_serial", serial);
        } catch (Reply r) {
            throw new Reply(400, message("The camera is not registered in this organization."));
        }
        String name = new File(names.get("file")).getName();
        Path dir = store.resolve(String.valueOf(s.organizationId)).resolve(serial);
        if (Files.exists(dir.resolve(name))) return message("Uploaded Item.");
        Files.createDirectories(dir);
        Files.write(dir.resolve(name), parts.get("file"));
        Files.write(dir.resolve(names.get("inf") == null ? name + ".inf" : new File(names.get("inf")).getName()), parts.get("inf"));
        long size = parts.get("file").length;
        for (JsonObject o : new JsonObject[]{camera, organization(s.organizationId)}) {
            o.addProperty("item_filesize_total", (o.has("item_filesize_total") ? o.get("item_filesize_total").getAsLong() : 0) + size);
        }
        JsonObject reply = message("Upload completed.");
        JsonObject d = new JsonObject();
        d.addProperty("name", name);
        d.addProperty("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        reply.add("data", d);
        return reply;
    }

    /** Splits a multipart/form-data body into its parts by name; file names go to fileNames. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary, Map<String, String> fileNames) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                byte[] content = new byte[next - headersEnd - 4];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                parts.put(name.group(1), content);
                if (file.find()) fileNames.put(name.group(1), file.group(1));
            }
            at = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- data look-ups ----

    private JsonObject organization(int id) {
        for (JsonElement e : cloud.getAsJsonArray("organizations")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return new JsonObject();
    }

    private Iterable<JsonObject> cameras(Session s) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : cloud.getAsJsonArray("cameras")) {
            JsonObject camera = e.getAsJsonObject();
            if (camera.get("organization_id").getAsInt() == s.organizationId) list.add(camera);
        }
        return list;
    }

    /** The camera of the session's organization whose key holds the value, else a 404 reply. */
    private JsonObject camera(Session s, String key, String value) throws Reply {
        for (JsonObject camera : cameras(s)) {
            if (str(camera, key).equals(value)) return camera;
        }
        throw new Reply(404, message("No such camera in this organization."));
    }

    /** The channel name if one of the organization's cameras has it, else a 404 reply. */
    private String channel(Session s, String name) throws Reply {
        for (JsonObject camera : cameras(s)) {
            JsonObject live = camera.getAsJsonObject("live_support");
            if (live != null && str(live.getAsJsonObject("ChannelInfo"), "ChannelName").equals(name)) return name;
        }
        throw new Reply(404, message("No such channel."));
    }

    // ---- small JSON helpers ----

    private static JsonObject json(byte[] in) {
        String text = new String(in, StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean contains(JsonArray array, Object value) {
        return array != null && array.contains(new Gson().toJsonTree(value));
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static JsonObject error(String code) {
        JsonObject o = message(code.equals("invalid_credentials") ? "The user credentials were incorrect." : "The grant type is not supported.");
        o.addProperty("error", code);
        return o;
    }

    private static JsonObject data(JsonElement d) {
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
