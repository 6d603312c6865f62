package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the app's backend (the real server is not part of this repository). A small HTTP
 * server on 127.0.0.1 (default port 18080) serving exactly the operations of NextaApiService and
 * UserApiService, holding users, tokens, verification codes, events, chat messages, feedback and
 * devices in memory, in the JSON shapes the app parses:
 * ApiResponse {success, message, data, error}; a bare User for users/me; FastAPI's
 * {"detail":[{"loc","msg","type"}]} for a rejected request (422 bad input, 400 wrong code,
 * 401 missing / bad / expired token, 404 unknown event); event times in epoch seconds,
 * expires_at in milliseconds; null fields are left out.
 * The SMS gateway is this server's log: "[sms-gateway] code for PHONE: CODE". A one-key login
 * access token (from the SDK stand-in in stubs/com/mobile/auth/gatewayauth) is "onekey:PHONE".
 * Parsing, advices and chat replies are plain rules in EventAi.
 * Run: StandInServer.start(port) / stop(), or main [port].
 */
public final class StandInServer {
    public static final int DEFAULT_PORT = 18080;
    static final long TOKEN_TTL_MS = 7L * 24 * 3600 * 1000;
    static final long CODE_TTL_MS = 5 * 60 * 1000;
    static final long ADVICE_DELAY_MS = 1500;
    static final int CHAT_PAGE_SIZE = 20;
    static final int DEFAULT_REMINDER = 15;
    static final String[] TASK_STEPS = {"pending", "parsing_events", "events_ready", "generating_advice", "completed"};
    static final List<String> FIRMS = List.of("huawei", "honor", "xiaomi", "vivo", "oppo", "apple");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, UserRow> usersByPhone = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, EventRow> events = new LinkedHashMap<>();
    private final Map<String, List<ChatRow>> chats = new HashMap<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final List<Map<String, String>> deviceUpdates = new ArrayList<>();
    private long lastStamp;

    static final class UserRow {
        String id;
        String phone;
        String nickname;
        String avatar;
        long created_at;
        Long last_login;
        transient String password;
    }

    static final class Session {
        String phone;
        long expiresAt;
    }

    static final class Code {
        String code;
        long expiresAt;
    }

    static final class EventRow {
        String id;
        String user_id;
        String type;
        String title;
        long time_start;
        Long time_end;
        String place;
        String vendor;
        Map<String, Object> payload = new LinkedHashMap<>();
        int importance;
        float confidence;
        Integer reminder_minutes;
        List<String> source_message_ids = new ArrayList<>();
        List<String> reasons = new ArrayList<>();
        String advices_brief;
        List<Map<String, Object>> advices;
        String source_type;
        String source_content;
        Map<String, Object> source_metadata;
        String source_task_id;
        String source_task_status;
        String status = "pending";
        Long completed_at;
        long created_at;
        long updated_at;
        transient String zone;
        transient long createdMs;
        transient boolean served;
        transient boolean stepShown;
    }

    static final class ChatRow {
        String role;
        String content;
        long created_at;
    }

    /** An error answer: HTTP status plus FastAPI's detail list. */
    static final class Rejected extends RuntimeException {
        final int status;
        final String loc;

        Rejected(int status, String loc, String msg) {
            super(msg);
            this.status = status;
            this.loc = loc;
        }
    }

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.http.start();
            System.out.println("[stand-in] server on http://127.0.0.1:" + server.port() + "/");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    // ---- helpers for tests ----

    /** The last verification code "sent" to this phone, or null. */
    public synchronized String lastCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.code;
    }

    /** Expires every token of this phone's user, as if its sessions had run out. */
    public synchronized void expireSessions(String phone) {
        sessions.values().stream().filter(s -> s.phone.equals(phone)).forEach(s -> s.expiresAt = 0);
    }

    /** Every device registration received: phone, model, firm, push_token, device_id. */
    public synchronized List<Map<String, String>> deviceUpdates() {
        return new ArrayList<>(deviceUpdates);
    }

    /** Every feedback received: id, user_id, phone, content, status, created_at, updated_at. */
    public synchronized List<Map<String, Object>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Marks this async task's row failed (source_task_status "failed"), as a failed parse would. */
    public synchronized void failTask(String taskId) {
        events.values().stream().filter(e -> taskId.equals(e.source_task_id)).forEach(e -> {
            e.source_task_status = "failed";
            e.updated_at = stamp();
        });
    }

    /** Ids of the events stored for this phone's user. */
    public synchronized List<String> eventIds(String phone) {
        UserRow u = usersByPhone.get(phone);
        List<String> ids = new ArrayList<>();
        if (u != null) {
            events.values().stream().filter(e -> e.user_id.equals(u.id)).forEach(e -> ids.add(e.id));
        }
        return ids;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status;
        Object body;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] raw = ex.getRequestBody().readAllBytes();
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                body = route(ex.getRequestMethod(), path, query, new String(raw, StandardCharsets.UTF_8), auth);
            }
            status = 200;
        } catch (Rejected r) {
            status = r.status;
            body = Map.of("detail", List.of(Map.of("loc", List.of("body", r.loc), "msg", r.getMessage(), "type", "value_error")));
        } catch (RuntimeException e) {
            status = 500;
            body = Map.of("detail", List.of(Map.of("loc", List.of("server"), "msg", "服务器错误: " + e, "type", "server_error")));
        }
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        byte[] out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String method, String path, Map<String, String> q, String raw, String auth) {
        String[] p = path.split("/");
        String op = method + " " + path;
        switch (op) {
            case "POST /auth/send-code": return sendCode(json(raw));
            case "POST /auth/login/code": return codeLogin(json(raw));
            case "POST /auth/login/onekey": return oneKeyLogin(json(raw));
            case "POST /auth/login": return passwordLogin(json(raw));
            case "POST /auth/register": return register(json(raw));
            case "POST /auth/refresh": return refresh(auth);
            case "POST /auth/logout": user(auth); sessions.remove(token(auth)); return ok(null, "已退出登录");
            case "GET /users/me": return user(auth);
            case "PUT /users/me": return updateUser(user(auth), json(raw));
            case "POST /feedback": return submitFeedback(json(raw));
            case "PUT /devices": return updateDevice(user(auth), json(raw));
            case "GET /events": return listEvents(user(auth), q);
            case "GET /events/history": return historyEvents(user(auth), q);
            case "POST /events/parse": return parse(user(auth), json(raw));
            case "POST /events/parse-async": return parseAsync(user(auth), json(raw));
            default: break;
        }
        if (p.length >= 3 && p[1].equals("events")) {
            UserRow u = user(auth);
            EventRow e = events.get(p[2]);
            if (p.length == 5 && method.equals("GET") && p[3].equals("chat") && p[4].equals("history")) {
                return chatHistory(u, e, q);
            }
            if (e == null || !e.user_id.equals(u.id)) throw new Rejected(404, "id", "事件不存在");
            if (p.length == 3 && method.equals("GET")) return ok(serve(e), null);
            if (p.length == 3 && method.equals("DELETE")) {
                events.remove(e.id);
                chats.remove(e.id);
                return ok(null, "事件已删除");
            }
            if (p.length == 4 && method.equals("POST") && p[3].equals("complete")) {
                e.status = "completed";
                e.completed_at = nowSec();
                e.updated_at = stamp();
                return ok(e, "事件已完成");
            }
            if (p.length == 4 && method.equals("POST") && p[3].equals("chat")) return chat(e, json(raw));
        }
        throw new Rejected(404, "path", "Not Found");
    }

    // ---- users and sign-in ----

    private Object sendCode(JsonObject b) {
        String phone = phone(b);
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1_000_000));
        c.expiresAt = System.currentTimeMillis() + CODE_TTL_MS;
        codes.put(phone, c);
        System.out.println("[sms-gateway] code for " + phone + ": " + c.code);
        return ok("验证码已发送", "验证码已发送");
    }

    private void checkCode(String phone, String code) {
        Code c = codes.get(phone);
        if (c == null || c.expiresAt < System.currentTimeMillis() || !c.code.equals(code)) {
            throw new Rejected(400, "verification_code", "验证码错误或已过期");
        }
        codes.remove(phone);
    }

    private Object codeLogin(JsonObject b) {
        String phone = phone(b);
        checkCode(phone, str(b, "verification_code"));
        return ok(signIn(userFor(phone)), "登录成功");
    }

    private Object oneKeyLogin(JsonObject b) {
        String token = str(b, "access_token");
        String phone = token == null || !token.startsWith("onekey:") ? null : token.substring(7);
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) throw new Rejected(401, "access_token", "一键登录凭证无效");
        return ok(signIn(userFor(phone)), "登录成功");
    }

    private Object passwordLogin(JsonObject b) {
        UserRow u = usersByPhone.get(phone(b));
        if (u == null) return fail("用户不存在");
        if (u.password == null || !u.password.equals(str(b, "password"))) return fail("密码错误");
        return ok(signIn(u), "登录成功");
    }

    private Object register(JsonObject b) {
        String phone = phone(b);
        checkCode(phone, str(b, "verification_code"));
        if (usersByPhone.containsKey(phone)) return fail("用户已存在");
        UserRow u = userFor(phone);
        u.password = str(b, "password");
        return ok(signIn(u), "注册成功");
    }

    private Object refresh(String auth) {
        UserRow u = user(auth);
        sessions.remove(token(auth));
        return ok(signIn(u), "已刷新");
    }

    private UserRow userFor(String phone) {
        return usersByPhone.computeIfAbsent(phone, k -> {
            UserRow u = new UserRow();
            u.id = "u_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            u.phone = phone;
            u.nickname = "用户" + phone.substring(phone.length() - 4);
            u.created_at = nowSec();
            return u;
        });
    }

    private Map<String, Object> signIn(UserRow u) {
        u.last_login = nowSec();
        String token = UUID.randomUUID().toString().replace("-", "");
        Session s = new Session();
        s.phone = u.phone;
        s.expiresAt = System.currentTimeMillis() + TOKEN_TTL_MS;
        sessions.put(token, s);
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("user", u);
        auth.put("token", token);
        auth.put("expires_at", s.expiresAt);
        return auth;
    }

    private static String token(String auth) {
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    /** The signed-in user of the request; 401 when the token is missing, unknown or expired. */
    private UserRow user(String auth) {
        String token = token(auth);
        if (token == null || token.isEmpty()) throw new Rejected(401, "Authorization", "未登录");
        Session s = sessions.get(token);
        if (s == null || s.expiresAt < System.currentTimeMillis()) {
            throw new Rejected(401, "Authorization", "登录已过期，请重新登录");
        }
        return usersByPhone.get(s.phone);
    }

    private Object updateUser(UserRow u, JsonObject b) {
        if (str(b, "nickname") != null) u.nickname = str(b, "nickname");
        if (str(b, "avatar") != null) u.avatar = str(b, "avatar");
        return "更新成功";
    }

    private Object submitFeedback(JsonObject b) {
        String content = str(b, "content");
        if (content == null || content.isBlank()) throw new Rejected(422, "content", "反馈内容不能为空");
        String userId = str(b, "user_id");
        String phone = usersByPhone.values().stream().filter(u -> u.id.equals(userId)).map(u -> u.phone)
                .findFirst().orElse("");
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", "fb_" + (feedback.size() + 1));
        f.put("user_id", userId);
        f.put("phone", phone);
        f.put("content", content);
        f.put("status", "pending");
        f.put("created_at", nowSec());
        f.put("updated_at", nowSec());
        f.values().removeIf(v -> v == null);
        feedback.add(f);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", true);
        r.put("feedback", f);
        return r;
    }

    private Object updateDevice(UserRow u, JsonObject b) {
        String firm = str(b, "firm");
        if (firm == null || !FIRMS.contains(firm)) throw new Rejected(422, "firm", "不支持的设备厂商");
        String token = str(b, "push_token");
        if (token == null || token.isBlank()) throw new Rejected(422, "push_token", "push_token 不能为空");
        Map<String, String> d = new LinkedHashMap<>();
        d.put("phone", u.phone);
        d.put("model", str(b, "model"));
        d.put("firm", firm);
        d.put("push_token", token);
        d.put("device_id", str(b, "device_id"));
        deviceUpdates.add(d);
        return ok(null, "设备信息已更新");
    }

    // ---- events ----

    private Object listEvents(UserRow u, Map<String, String> q) {
        Long since = q.containsKey("since") ? Long.valueOf(q.get("since")) : null;
        int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : 500;
        List<EventRow> mine = new ArrayList<>();
        for (EventRow e : events.values()) {
            if (!e.user_id.equals(u.id)) continue;
            if (e.stepShown) advanceTask(e);
            serve(e);
            if (since == null || e.updated_at > since) {
                mine.add(e);
                e.stepShown = true;
            }
        }
        return eventsPage(mine, limit);
    }

    private Object historyEvents(UserRow u, Map<String, String> q) {
        long before = q.containsKey("before") ? Long.parseLong(q.get("before")) : nowSec();
        List<EventRow> mine = new ArrayList<>();
        for (EventRow e : events.values()) {
            if (e.user_id.equals(u.id) && !e.type.equals("not_event") && e.time_start < before) mine.add(serve(e));
        }
        return eventsPage(mine, 500);
    }

    private Object eventsPage(List<EventRow> rows, int limit) {
        rows.sort(Comparator.comparingLong((EventRow e) -> e.updated_at).thenComparingLong(e -> e.time_start));
        List<EventRow> page = new ArrayList<>(rows.subList(0, Math.min(limit, rows.size())));
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("count", page.size());
        meta.put("has_more", rows.size() > page.size());
        if (!page.isEmpty()) {
            meta.put("first_updated_at", page.get(0).updated_at);
            meta.put("last_updated_at", page.get(page.size() - 1).updated_at);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("events", page);
        data.put("meta", meta);
        return ok(data, null);
    }

    /** A parsed event gets its advices on a read once a short while has passed, or on its second read. */
    private EventRow serve(EventRow e) {
        boolean due = e.served || System.currentTimeMillis() - e.createdMs >= ADVICE_DELAY_MS;
        if (e.advices == null && e.source_task_id == null && !e.type.equals("not_event") && due) {
            addAdvices(e);
        }
        e.served = true;
        return e;
    }

    private void addAdvices(EventRow e) {
        ZoneId zone = ZoneId.of(e.zone);
        e.advices = EventAi.advices(e.title, e.time_start, e.place, e.type,
                e.reminder_minutes == null ? DEFAULT_REMINDER : e.reminder_minutes, zone);
        e.advices_brief = e.advices.get(e.advices.size() - 1).get("content").toString();
        e.updated_at = stamp();
    }

    /** Each list call after the one that showed its state moves a task's row one step: pending → … → completed. */
    private void advanceTask(EventRow e) {
        if (e.source_task_id == null || e.source_task_status.equals("completed") || e.source_task_status.equals("failed")) return;
        int i = List.of(TASK_STEPS).indexOf(e.source_task_status);
        // A not_event row has no events or advices to produce: parsing ends it.
        String next = e.type.equals("not_event") && i >= 1 ? "completed" : TASK_STEPS[i + 1];
        e.source_task_status = next;
        e.stepShown = false;
        if (next.equals("completed") && !e.type.equals("not_event")) {
            addAdvices(e);
        }
        e.updated_at = stamp();
    }

    private EventRow newEvent(UserRow u, String text, String sourceType, String sourceContent,
                              Map<String, Object> metadata, ZoneId zone, long now) {
        EventAi.Parsed parsed = EventAi.parse(text, zone, now);
        EventRow e = new EventRow();
        e.id = "ev_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        e.user_id = u.id;
        e.type = parsed.type;
        e.title = parsed.title;
        e.time_start = parsed.start;
        e.place = parsed.place;
        e.importance = EventAi.importance(parsed.type);
        e.confidence = parsed.time.found() && parsed.keyword != null ? 0.9f : 0.6f;
        e.reasons.add(parsed.time.found() ? "文本中的时间：" + String.join("", parsed.time.pieces) : "文本未写明时间，取下一个整点");
        if (parsed.keyword != null) e.reasons.add("关键词：" + parsed.keyword);
        if (parsed.isEvent) {
            e.time_end = parsed.start + 3600;
            e.reminder_minutes = DEFAULT_REMINDER;
        }
        e.source_type = sourceType;
        e.source_content = sourceContent != null ? sourceContent : text;
        e.source_metadata = metadata;
        e.created_at = nowSec();
        e.createdMs = System.currentTimeMillis();
        e.updated_at = stamp();
        e.zone = zone.getId();
        events.put(e.id, e);
        return e;
    }

    private Object parse(UserRow u, JsonObject b) {
        // As parse-async: the source content is read (an SMS body, not the app's annotated text), dated from its receive time.
        String text = str(b, "source_content") != null ? str(b, "source_content") : str(b, "text");
        if (text == null || text.isBlank()) return fail("解析内容不能为空");
        ZoneId zone = zone(b);
        Map<String, Object> metadata = map(b, "source_metadata");
        long now = metadata != null && metadata.get("timestamp") instanceof Number t ? t.longValue()
                : b.has("now") && !b.get("now").isJsonNull() ? b.get("now").getAsLong() : nowSec();
        if (now > 100_000_000_000L) now /= 1000;
        String messageId = "msg_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        EventAi.Parsed probe = EventAi.parse(text, zone, now);
        List<EventRow> found = new ArrayList<>();
        List<String> summaries = new ArrayList<>();
        if (probe.isEvent) {
            EventRow e = newEvent(u, text, str(b, "source_type"), text, metadata, zone, now);
            e.source_message_ids.add(messageId);
            found.add(e);
            summaries.add("识别到1个事件：" + e.title + "，" + EventAi.show(e.time_start, zone));
        } else {
            summaries.add("未从文本中识别到事件");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("events", found);
        data.put("summaries", summaries);
        data.put("message_id", messageId);
        return ok(data, null);
    }

    private Object parseAsync(UserRow u, JsonObject b) {
        String text = str(b, "source_content");
        if (text == null || text.isBlank()) throw new Rejected(422, "source_content", "解析内容不能为空");
        String taskId = "task_" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        EventRow e = newEvent(u, text, str(b, "source_type"), text, map(b, "source_metadata"), zone(b), nowSec());
        e.source_task_id = taskId;
        e.source_task_status = "pending";
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", true);
        r.put("task_id", taskId);
        r.put("message", "解析任务已提交");
        return r;
    }

    // ---- chat ----

    private Object chat(EventRow e, JsonObject b) {
        String message = str(b, "message");
        if (message == null || message.isBlank()) throw new Rejected(422, "message", "消息不能为空");
        ZoneId zone = ZoneId.of(e.zone);
        String reply;
        EventRow updated = null;
        if ("edit_event".equals(str(b, "editing_mode"))) {
            EventAi.Edit edit = EventAi.edit(message, e.title, e.time_start, zone, nowSec());
            if (edit.changes.isEmpty()) {
                reply = "没能从「" + message + "」里找到要修改的内容，可以说“改到明天下午3点”、“标题改为…”或“地点改为…”。";
            } else {
                if (edit.start != null) {
                    if (e.time_end != null) e.time_end = edit.start + (e.time_end - e.time_start);
                    e.time_start = edit.start;
                }
                if (edit.title != null) e.title = edit.title;
                if (edit.place != null) e.place = edit.place;
                if (edit.reminder != null) e.reminder_minutes = edit.reminder;
                if (e.advices != null) addAdvices(e);
                e.updated_at = stamp();
                updated = e;
                reply = "好的，已按「" + message + "」更新：" + String.join("；", edit.changes) + "。";
            }
        } else {
            reply = EventAi.reply(message, e.title, e.time_start, e.place, e.reminder_minutes, zone);
        }
        addChat(e.id, "user", message);
        addChat(e.id, "assistant", reply);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("reply", reply);
        data.put("suggestions", EventAi.suggestions(e.title, e.time_start, e.place, e.reminder_minutes, zone));
        data.put("updated_event", updated);
        return ok(data, null);
    }

    private void addChat(String eventId, String role, String content) {
        ChatRow c = new ChatRow();
        c.role = role;
        c.content = content;
        c.created_at = nowSec();
        chats.computeIfAbsent(eventId, k -> new ArrayList<>()).add(c);
    }

    private Object chatHistory(UserRow u, EventRow e, Map<String, String> q) {
        Map<String, Object> r = new LinkedHashMap<>();
        if (e == null || !e.user_id.equals(u.id)) {
            r.put("success", false);
            r.put("error", "事件不存在");
            return r;
        }
        int page = Math.max(1, q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1);
        List<ChatRow> all = new ArrayList<>(chats.getOrDefault(e.id, List.of()));
        java.util.Collections.reverse(all); // newest first
        int from = Math.min((page - 1) * CHAT_PAGE_SIZE, all.size());
        int to = Math.min(from + CHAT_PAGE_SIZE, all.size());
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("page", page);
        pagination.put("page_size", CHAT_PAGE_SIZE);
        pagination.put("total", all.size());
        pagination.put("has_next", to < all.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("messages", all.subList(from, to));
        data.put("pagination", pagination);
        r.put("success", true);
        r.put("data", data);
        return r;
    }

    // ---- plumbing ----

    private static Map<String, Object> ok(Object data, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", true);
        if (message != null) r.put("message", message);
        if (data != null) r.put("data", data);
        return r;
    }

    private static Map<String, Object> fail(String error) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", false);
        r.put("error", error);
        return r;
    }

    private static long nowSec() {
        return System.currentTimeMillis() / 1000;
    }

    /** updated_at: seconds, strictly increasing, so a poll with since = the last seen value never misses a change. */
    private long stamp() {
        lastStamp = Math.max(nowSec(), lastStamp + 1);
        return lastStamp;
    }

    private static JsonObject json(String raw) {
        try {
            JsonElement el = JsonParser.parseString(raw);
            if (el.isJsonObject()) return el.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Rejected(422, "body", "请求体不是有效的 JSON 对象");
    }

    private static String str(JsonObject b, String key) {
        JsonElement v = b.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private Map<String, Object> map(JsonObject b, String key) {
        JsonElement v = b.get(key);
        return v == null || !v.isJsonObject() ? null : gson.fromJson(v, new TypeToken<Map<String, Object>>() {}.getType());
    }

    private static String phone(JsonObject b) {
        String phone = str(b, "phone");
        if (phone == null || !phone.matches("1[3-9]\\d{9}")) throw new Rejected(422, "phone", "手机号格式不正确");
        return phone;
    }

    private static ZoneId zone(JsonObject b) {
        try {
            return ZoneId.of(str(b, "timezone"));
        } catch (RuntimeException e) {
            return ZoneId.of("Asia/Shanghai");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
