/*
 * Stands in for the app's backend (the token service, the REST API under api/, the web-view pages
 * and the attachment files), which can't be had here. It keeps its data in memory, loaded from
 * stubs/server/seed.json (relative to the working directory, the project root), and does the work
 * on it: checks passwords, issues and checks tokens, records notes, status changes, assignments,
 * replies and guest updates as change records with increasing row numbers, returns them on the
 * next api/Sync, and counts the insight matrices from its data.
 *
 * Seeded logins (access id 7001):
 *   dmoore / Harbor#101  employee 101 Daniel Moore, General Manager, case admin (caseAdminUser),
 *                        daniel.moore@harborview.example, locations 11 and 12
 *   pshah  / Harbor#102  employee 102 Priya Shah, Front Office Manager (colleague),
 *                        priya.shah@harborview.example, locations 11 and 12
 *   admin:  hvadmin / Admin#900 / admin access id 9900 (then the user id and access id of a user above)
 * Notable cases: 1001 open with 2 attachments, 1002 in progress, 1003 initial resolution,
 * 1004 closed with 1 attachment, 1005 escalated, 1006 FYI, 1009 in progress with 3 attachments,
 * 1010 at a location neither user sees, 1012 closed 45 days ago.
 *
 * StubServer.start(0) for tests, getBaseUrl(), stop(); main(args) runs it on 8080 (or args[0]).
 */
package com.welvozo.workpulse.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request goes through one handler that normalises the path and reads the body. It then
 * routes the request while holding a single lock, so the in-memory tables, sessions and change log
 * are touched by one request at a time, even though the executor is a cached thread pool. Routing
 * matches the token, files, forgot-password and support paths before it asks for a Bearer session,
 * so those four work without a login. An ApiError becomes a JSON reply with its own status, and
 * any other exception becomes a 500. Each write action edits the row in place and ends in addNote,
 * which checks the parent case or feedback is at one of the caller's locations, then uses put and
 * touch to append Change records with increasing row numbers. Sync keeps only the newest change
 * per table and id above the client's lastRowNum and skips rows the caller cannot see. It reports
 * Insert when the row's first change is past that number and Update otherwise, and always ends
 * with a LastSyncRecNumber bookmark.
 */
public class StubServer {

    static final String SEED_FILE = "stubs/server/seed.json";
    static final String FILES_DIR = "stubs/server/files";
    static final long TOKEN_SECONDS = 3600;
    static final DateTimeFormatter GMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);
    static final Pattern SEED_DATE = Pattern.compile("now(?:([+-])(?:(\\d+)d)?(?:(\\d+)h)?(?:(\\d+)m)?)?");

    // Sync tables in load order: name, then the columns col1, col2... (col1 is the key)
    static final String[][] TABLES = {
            {"MstCaseStatus", "iID", "status", "sequence", "colorCode"},
            {"MstNoteType", "iID", "noteName", "noteColor", "sequence"},
            {"MstIcon", "iID", "name", "sequence"},
            {"MstPlanType", "iID", "planTypeName"},
            {"MstReplyType", "iID", "replyType"},
            {"MstReplyTemplates", "iID", "accessID", "replyTypeID", "replyBody", "name"},
            {"MstOrganization", "iID", "accessID", "orgName", "contactPerson", "address1", "address2", "city",
                    "state", "zip", "workPhone", "cellPhone", "fax", "email", "status", "secondaryEmail", "caseAdminUser"},
            {"MstRegion", "iID", "regionName"},
            {"MstLocation", "iID", "locationName", "pcNumber", "locationAbbr", "locationDesc", "email", "address1",
                    "city", "state", "isActive"},
            {"MstRegionLocation", "iID", "regionId", "locationId"},
            {"MstEmpTitle", "iID", "title"},
            {"MstEmployee", "iID", "userName", "firstName", "lastName", "address", "city", "state", "zip",
                    "homePhone", "email", "homeLocationID", "title", "managerID", "titleID"},
            {"MstEmpLocation", "iID", "empID", "locationID"},
            {"MstFeedbackType", "iID", "sequence", "showDirectReportLink", "shareFeedback", "feedbackName",
                    "shareType", "feedbackType", "feedbackFor", "shareFeedbackName", "appAccess"},
            {"MstGuestFeedbackQuestion", "iID", "questionName"},
            {"MstAppendix", "iID", "AppId", "AppendixName", "Url", "Sequence", "Status"},
            {"MstAppDynaReports", "iID", "AppId", "ReportName", "ReportPath", "MobileOS", "ReportFormFactor",
                    "Sequence", "Status"},
            {"TrnCase", "iID", "planTypeID", "locationID", "empID", "accessID", "actionItem", "resUserID",
                    "createdDate", "dueDate", "initialResolution", "statusID", "tktHtmlBody", "tktCustEmail",
                    "tktCustHomePhone", "tktCustWorkPhone", "tktCustCellPhone", "tktCustName", "priority", "comments",
                    "tktAssignedTo", "tktEmailFrom", "tktCaseNumber", "tktSubject", "tktEmailTo", "tktEmailCC", "fyi",
                    "lastModified", "attachmentCount"},
            {"TrnFeedback", "id", "accessID", "feedbackTypeID", "createdEmpID", "locationID", "feedbackQuestionID",
                    "shareFeedback", "feedback", "feedbackOSAT", "feedbackDate", "lastModified"},
            {"TrnNotes", "iID", "noteID", "noteActivityID", "empID", "notes", "notesDate", "accessID", "empName", "iconID"},
    };
    // TrnCase columns the app reads with getInt
    static final String[] CASE_INT_COLUMNS = {"accessID", "initialResolution", "statusID", "fyi"};

    static final int ICON_USER_NOTE = 1, ICON_ASSIGN = 2, ICON_PICKUP = 3, ICON_CHANGE_STATUS = 4, ICON_REPLY = 5, ICON_CALL = 6;

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final Object mLock = new Object();
    private final Instant mSeedTime = Instant.now();
    private final Map<String, String[]> mColumns = new LinkedHashMap<>();
    private final Map<String, Map<Long, JsonObject>> mTables = new LinkedHashMap<>();
    private final List<Change> mChanges = new ArrayList<>();
    private final Map<String, Long> mInsertedAt = new HashMap<>();
    private long mRowNum;
    private final JsonArray mLogins;
    private final JsonObject mAdmin;
    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<Long, JsonObject> mDevices = new HashMap<>();
    private final List<JsonObject> mSupportReports = new ArrayList<>();
    private final List<JsonObject> mResetRequests = new ArrayList<>();
    private final List<JsonObject> mSentEmails = new ArrayList<>();
    private HttpServer mServer;
    private ExecutorService mExecutor;

    static class Change {
        final long rowNum;
        final String table;
        final long id;

        Change(long rowNum, String table, long id) {
            this.rowNum = rowNum;
            this.table = table;
            this.id = id;
        }

        String key() {
            return table + "#" + id;
        }
    }

    static class Session {
        long empId;
        String userName;
        String accessId;
        Instant expires;
    }

    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        ApiError(int status, String message) {
            this(status, obj("message", message));
        }

        ApiError(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private StubServer() throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED_FILE)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        mLogins = seed.getAsJsonArray("logins");
        mAdmin = seed.getAsJsonObject("admin");
        JsonObject tables = seed.getAsJsonObject("tables");
        for (String[] t : TABLES) {
            String[] cols = new String[t.length - 1];
            System.arraycopy(t, 1, cols, 0, cols.length);
            mColumns.put(t[0], cols);
            mTables.put(t[0], new LinkedHashMap<>());
        }
        for (String table : mColumns.keySet()) {
            JsonArray rows = tables.has(table) ? tables.getAsJsonArray(table) : new JsonArray();
            for (JsonElement e : rows) {
                JsonObject row = e.getAsJsonObject();
                for (String f : new ArrayList<>(row.keySet())) {
                    JsonElement v = row.get(f);
                    if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                        String s = seedDate(v.getAsString());
                        if (s != null) row.addProperty(f, s);
                    }
                }
                fillComputed(table, row);
                put(table, row);
            }
        }
    }

    // "now-3d4h" etc. relative to the seed time, or null when the text is not such a value
    private String seedDate(String text) {
        Matcher m = SEED_DATE.matcher(text);
        if (!m.matches()) return null;
        Duration d = Duration.ZERO;
        if (m.group(1) != null) {
            d = Duration.ofDays(m.group(2) == null ? 0 : Long.parseLong(m.group(2)))
                    .plusHours(m.group(3) == null ? 0 : Long.parseLong(m.group(3)))
                    .plusMinutes(m.group(4) == null ? 0 : Long.parseLong(m.group(4)));
            if (m.group(1).equals("-")) d = d.negated();
        }
        return GMT.format(mSeedTime.plus(d));
    }

    private void fillComputed(String table, JsonObject row) {
        switch (table) {
            case "TrnCase":
                for (String c : CASE_INT_COLUMNS) if (!row.has(c)) row.addProperty(c, 0);
                if (!row.has("tktAssignedTo")) row.addProperty("tktAssignedTo", fullName(lng(row, "resUserID")));
                row.addProperty("attachmentCount", row.has("attachments") ? row.getAsJsonArray("attachments").size() : 0);
                break;
            case "TrnNotes":
                if (!row.has("empName")) row.addProperty("empName", fullName(lng(row, "empID")));
                break;
            case "MstEmployee":
                if (!row.has("title")) {
                    JsonObject t = get("MstEmpTitle", lng(row, "titleID"));
                    row.addProperty("title", t == null ? "" : str(t, "title"));
                }
                break;
            default:
                break;
        }
    }

    // ---- public API ----

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.mServer = HttpServer.create(new InetSocketAddress(port), 0);
        s.mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        s.mServer.setExecutor(s.mExecutor);
        s.mServer.createContext("/", s::handle);
        s.mServer.start();
        return s;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server running at http://localhost:" + s.mServer.getAddress().getPort() + "/");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        URI uri = ex.getRequestURI();
        // "//api/x" parses as authority "api" + path "/x"
        String raw = uri.getScheme() == null && uri.getRawAuthority() != null
                ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
        String path = raw.replaceAll("/{2,}", "/");
        if (path.startsWith("/")) path = path.substring(1);
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (mLock) {
                reply = route(ex, method, path, query(uri.getRawQuery()),
                        new String(body, StandardCharsets.UTF_8));
            }
        } catch (ApiError e) {
            reply = json(e.status, e.body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, obj("message", "Server error: " + e));
        }
        System.out.println("[stub-server] " + method + " /" + path + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex, String method, String path, Map<String, String> q, String body) throws IOException {
        String p = path.toLowerCase();
        if (p.equals("core/connect/token")) {
            need(method, "POST");
            return json(200, token(form(body)));
        }
        if (p.startsWith("files/")) {
            need(method, "GET");
            return file(path.substring("files/".length()));
        }
        if (p.equals("api/account/forgotpassword")) {
            need(method, "POST");
            return json(200, forgotPassword(jsonBody(body)));
        }
        if (p.equals("api/support/email")) {
            need(method, "POST");
            JsonObject report = jsonBody(body);
            mSupportReports.add(report);
            System.out.println("[stub-server] support report: " + report);
            return json(200, new JsonObject());
        }

        Session s = session(ex.getRequestHeaders().getFirst("Authorization"));
        Matcher attachments = Pattern.compile("api/complaint/([^/]+)/attachments").matcher(p);
        switch (p) {
            case "api/employee/info":
                need(method, "GET");
                return json(200, employeeInfo(s));
            case "api/device/register":
                need(method, "POST");
                JsonObject device = jsonBody(body);
                mDevices.put(s.empId, device);
                return json(200, new JsonObject());
            case "api/sync":
                need(method, "POST");
                return json(200, sync(s, jsonBody(body)));
            case "api/complaint/casematrix":
                need(method, "GET");
                return json(200, caseMatrix(s, q));
            case "api/feedback/feedbackmatrix":
                need(method, "GET");
                return json(200, feedbackMatrix(s, q));
            case "api/note":
                need(method, "POST");
                note(s, jsonBody(body));
                return json(200, new JsonObject());
            case "api/complaint/status":
                need(method, "POST");
                status(s, jsonBody(body));
                return json(200, new JsonObject());
            case "api/complaint/phonecall":
                need(method, "POST");
                phoneCall(s, jsonBody(body));
                return json(200, new JsonObject());
            case "api/complaint/replyemail":
                need(method, "POST");
                replyEmail(s, jsonBody(body));
                return json(200, new JsonObject());
            case "api/complaint/assignpickup":
                need(method, "POST");
                assignPickup(s, jsonBody(body));
                return json(200, new JsonObject());
            case "api/complaint/updateguest":
                need(method, "POST");
                updateGuest(s, jsonBody(body));
                return json(200, new JsonObject());
            case "employee/notification":
                need(method, "GET");
                return html(notificationPage(s));
            default:
                break;
        }
        if (attachments.matches()) {
            need(method, "GET");
            return json(200, attachments(s, attachments.group(1), ex.getRequestHeaders().getFirst("Host")));
        }
        Matcher appendix = Pattern.compile("appendix/view/(\\d+)").matcher(p);
        if (appendix.matches()) {
            need(method, "GET");
            JsonObject a = get("MstAppendix", Long.parseLong(appendix.group(1)));
            if (a == null) throw new ApiError(404, "Appendix not found");
            return html(page(str(a, "AppendixName"), a.has("content") ? str(a, "content") : ""));
        }
        for (JsonObject r : mTables.get("MstAppDynaReports").values()) {
            if (str(r, "ReportPath").replaceAll("^/+", "").equalsIgnoreCase(path)) {
                need(method, "GET");
                return html(report(s, r));
            }
        }
        throw new ApiError(404, "No such resource: /" + path);
    }

    private static void need(String method, String expected) {
        if (!method.equals(expected)) throw new ApiError(405, "Method " + method + " not allowed");
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static Map<String, String> form(String body) {
        return query(body.trim());
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static JsonObject jsonBody(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            throw new ApiError(400, "The request body must be a JSON object");
        }
    }

    // ---- tokens ----

    private JsonObject token(Map<String, String> f) {
        String grant = f.getOrDefault("grant_type", "");
        JsonObject login;
        if (grant.equals("password")) {
            login = findLogin(f.get("username"), f.get("access_id"));
            if (login == null || !str(login, "password").equals(f.get("password"))) {
                throw invalidGrant("The user id, password or access id is incorrect.");
            }
        } else if (grant.equals("admin")) {
            if (!str(mAdmin, "adminId").equalsIgnoreCase(f.getOrDefault("admin_id", ""))
                    || !str(mAdmin, "password").equals(f.get("admin_password"))
                    || !str(mAdmin, "accessId").equalsIgnoreCase(f.getOrDefault("admin_access_id", ""))) {
                throw invalidGrant("The admin id, password or admin access id is incorrect.");
            }
            login = findLogin(f.get("username"), f.get("access_id"));
            if (login == null) throw invalidGrant("No user with that user id and access id.");
        } else {
            JsonObject e = obj("error", "unsupported_grant_type");
            e.addProperty("error_description", "grant_type must be password or admin");
            throw new ApiError(400, e);
        }
        Session s = new Session();
        s.empId = lng(login, "empId");
        s.userName = f.get("username");
        s.accessId = f.get("access_id");
        s.expires = Instant.now().plusSeconds(TOKEN_SECONDS);
        String token = UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
        mSessions.put(token, s);
        JsonObject r = obj("access_token", token);
        r.addProperty("token_type", "Bearer");
        r.addProperty("expires_in", TOKEN_SECONDS);
        return r;
    }

    private static ApiError invalidGrant(String description) {
        JsonObject e = obj("error", "invalid_grant");
        e.addProperty("error_description", description);
        return new ApiError(400, e);
    }

    private JsonObject findLogin(String userId, String accessId) {
        for (JsonElement e : mLogins) {
            JsonObject l = e.getAsJsonObject();
            if (str(l, "userId").equalsIgnoreCase(userId == null ? "" : userId)
                    && str(l, "accessId").equalsIgnoreCase(accessId == null ? "" : accessId)) return l;
        }
        return null;
    }

    private Session session(String authorization) {
        if (authorization != null && authorization.startsWith("Bearer ")) {
            Session s = mSessions.get(authorization.substring("Bearer ".length()).trim());
            if (s != null && Instant.now().isBefore(s.expires)) return s;
            if (s != null) throw new ApiError(401, "The access token has expired.");
        }
        throw new ApiError(401, "Authorization has been denied for this request.");
    }

    // ---- account, device ----

    private JsonObject employeeInfo(Session s) {
        JsonObject emp = get("MstEmployee", s.empId);
        JsonObject device = mDevices.get(s.empId);
        JsonObject r = new JsonObject();
        r.addProperty("empID", s.empId);
        r.addProperty("accessID", s.accessId);
        r.addProperty("userName", s.userName);
        r.addProperty("firstName", emp == null ? "" : str(emp, "firstName"));
        r.addProperty("lastName", emp == null ? "" : str(emp, "lastName"));
        r.addProperty("deviceName", device == null ? "" : str(device, "deviceName"));
        r.addProperty("deviceID", device == null ? "" : str(device, "deviceID"));
        r.addProperty("deviceToken", device == null ? "" : str(device, "token"));
        return r;
    }

    private JsonObject forgotPassword(JsonObject req) {
        String email = str(req, "email").trim();
        for (JsonElement e : mLogins) {
            JsonObject emp = get("MstEmployee", lng(e.getAsJsonObject(), "empId"));
            if (emp != null && !email.isEmpty() && str(emp, "email").equalsIgnoreCase(email)) {
                mResetRequests.add(req);
                return obj("message", "A password reset link has been sent to " + email + ".");
            }
        }
        throw new ApiError(400, "No user is registered with the email address '" + email + "'.");
    }

    // ---- data ----

    private JsonObject get(String table, long id) {
        return mTables.get(table).get(id);
    }

    private void put(String table, JsonObject row) {
        long id = lng(row, mColumns.get(table)[0]);
        mTables.get(table).put(id, row);
        touch(table, id);
    }

    // records a change of the row (a new row number); the first one is its insert
    private void touch(String table, long id) {
        Change c = new Change(++mRowNum, table, id);
        mChanges.add(c);
        mInsertedAt.putIfAbsent(c.key(), c.rowNum);
    }

    private long nextId(String table) {
        long max = 0;
        for (long id : mTables.get(table).keySet()) max = Math.max(max, id);
        return max + 1;
    }

    private Set<Long> locationsOf(long empId) {
        Set<Long> locations = new TreeSet<>();
        for (JsonObject el : mTables.get("MstEmpLocation").values()) {
            if (lng(el, "empID") == empId) locations.add(lng(el, "locationID"));
        }
        return locations;
    }

    private boolean visible(String table, JsonObject row, Set<Long> locations) {
        switch (table) {
            case "TrnCase":
            case "TrnFeedback":
            case "MstEmpLocation":
                return locations.contains(lng(row, "locationID"));
            case "MstRegionLocation":
                return locations.contains(lng(row, "locationId"));
            case "TrnNotes":
                long activity = lng(row, "noteActivityID");
                JsonObject parent = lng(row, "noteID") == noteTypeId("GuestFeedback")
                        ? get("TrnFeedback", activity) : get("TrnCase", activity);
                return parent != null && locations.contains(lng(parent, "locationID"));
            default:
                return true;
        }
    }

    private JsonArray sync(Session s, JsonObject req) {
        long last = (long) num(req, "lastRowNum", 0);
        Set<Long> locations = locationsOf(s.empId);
        Map<String, Change> latest = new LinkedHashMap<>();
        for (Change c : mChanges) {
            if (c.rowNum > last) {
                latest.remove(c.key());
                latest.put(c.key(), c);
            }
        }
        JsonArray out = new JsonArray();
        for (Change c : latest.values()) {
            JsonObject row = get(c.table, c.id);
            if (row == null || !visible(c.table, row, locations)) continue;
            JsonObject rec = new JsonObject();
            rec.addProperty("tableName", c.table);
            rec.addProperty("action", mInsertedAt.get(c.key()) > last ? "Insert" : "Update");
            String[] cols = mColumns.get(c.table);
            for (int i = 0; i < cols.length; i++) {
                JsonElement v = row.get(cols[i]);
                rec.add("col" + (i + 1), v == null || v.isJsonNull() ? new JsonPrimitive("") : v);
            }
            out.add(rec);
        }
        JsonObject bookmark = new JsonObject();
        bookmark.addProperty("tableName", "LastSyncRecNumber");
        bookmark.addProperty("action", "Sync");
        bookmark.addProperty("col1", String.valueOf(Math.max(mRowNum, last)));
        out.add(bookmark);
        return out;
    }

    // ---- insight matrices ----

    private Instant windowStart(Map<String, String> q) {
        String days = q.get("syncDays");
        try {
            return Instant.now().minus(Duration.ofDays(days == null ? 30 : Long.parseLong(days.trim())));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "syncDays must be a whole number of days");
        }
    }

    private List<JsonObject> casesInWindow(Session s, Instant from) {
        Set<Long> locations = locationsOf(s.empId);
        List<JsonObject> cases = new ArrayList<>();
        for (JsonObject c : mTables.get("TrnCase").values()) {
            if (locations.contains(lng(c, "locationID")) && !time(str(c, "createdDate")).isBefore(from)) cases.add(c);
        }
        return cases;
    }

    private JsonArray caseMatrix(Session s, Map<String, String> q) {
        String type = q.getOrDefault("matrixType", "");
        List<JsonObject> cases = casesInWindow(s, windowStart(q));
        JsonArray out = new JsonArray();
        if (type.equalsIgnoreCase("ByEmployee")) {
            out.add(counts(s.empId, fullName(s.empId), cases));
        } else if (type.equalsIgnoreCase("ByLocation")) {
            for (long loc : locationsOf(s.empId)) {
                JsonObject l = get("MstLocation", loc);
                if (l == null || lng(l, "isActive") != 1) continue;
                List<JsonObject> at = new ArrayList<>();
                for (JsonObject c : cases) if (lng(c, "locationID") == loc) at.add(c);
                out.add(counts(loc, str(l, "locationName"), at));
            }
        } else if (type.equalsIgnoreCase("ByTitle")) {
            long title = (long) parseNumber(q.get("titleId"), "titleId");
            for (JsonObject e : mTables.get("MstEmployee").values()) {
                if (lng(e, "titleID") != title) continue;
                long emp = lng(e, "iID");
                List<JsonObject> of = new ArrayList<>();
                for (JsonObject c : cases) if (lng(c, "resUserID") == emp) of.add(c);
                out.add(counts(emp, fullName(emp), of));
            }
        } else {
            throw new ApiError(400, "matrixType must be ByEmployee, ByLocation or ByTitle");
        }
        return out;
    }

    private JsonObject counts(long id, String name, List<JsonObject> cases) {
        int open = 0, progress = 0, initial = 0, closed = 0;
        long initialSum = 0, closeSum = 0;
        int initialN = 0, closeN = 0;
        for (JsonObject c : cases) {
            String status = statusName(lng(c, "statusID"));
            if (status.equals("Open")) open++;
            else if (status.equals("In Progress")) progress++;
            else if (status.equals("Initial Resolution")) initial++;
            else if (status.equals("Closed")) closed++;
            Instant created = time(str(c, "createdDate"));
            if (c.has("initialResolutionDate")) {
                initialSum += Duration.between(created, time(str(c, "initialResolutionDate"))).toMinutes();
                initialN++;
            }
            if (status.equals("Closed") && c.has("closedDate")) {
                closeSum += Duration.between(created, time(str(c, "closedDate"))).toMinutes();
                closeN++;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("name", name);
        r.addProperty("openCase", open);
        r.addProperty("progressCase", progress);
        r.addProperty("initialResolution", initial);
        r.addProperty("closeCase", closed);
        r.addProperty("avgInitialTime", hours(initialN == 0 ? 0 : initialSum / initialN));
        r.addProperty("avgCloseTime", hours(closeN == 0 ? 0 : closeSum / closeN));
        return r;
    }

    // minutes as "hh:mm" (hours may pass 24)
    private static String hours(long minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }

    private JsonArray feedbackMatrix(Session s, Map<String, String> q) {
        Instant from = windowStart(q);
        JsonArray out = new JsonArray();
        for (long loc : locationsOf(s.empId)) {
            JsonObject l = get("MstLocation", loc);
            if (l == null || lng(l, "isActive") != 1) continue;
            int[] stars = new int[6];
            for (JsonObject f : mTables.get("TrnFeedback").values()) {
                if (lng(f, "locationID") != loc || time(str(f, "feedbackDate")).isBefore(from)) continue;
                int osat = (int) lng(f, "feedbackOSAT");
                if (osat >= 1 && osat <= 5) stars[osat]++;
            }
            JsonObject r = new JsonObject();
            r.addProperty("id", loc);
            r.addProperty("name", str(l, "locationName"));
            r.addProperty("fiveStar", stars[5]);
            r.addProperty("fourStar", stars[4]);
            r.addProperty("threeStar", stars[3]);
            r.addProperty("twoStar", stars[2]);
            r.addProperty("oneStar", stars[1]);
            out.add(r);
        }
        return out;
    }

    // ---- case actions ----

    private JsonObject visibleCase(Session s, long id) {
        JsonObject c = get("TrnCase", id);
        if (c == null || !locationsOf(s.empId).contains(lng(c, "locationID"))) {
            throw new ApiError(404, "Case " + id + " not found");
        }
        return c;
    }

    private long noteTypeId(String name) {
        for (JsonObject t : mTables.get("MstNoteType").values()) {
            if (str(t, "noteName").equals(name)) return lng(t, "iID");
        }
        return -1;
    }

    private long icon(JsonObject req, long fallback) {
        long icon = (long) num(req, "iconId", fallback);
        if (get("MstIcon", icon) == null) throw new ApiError(400, "Unknown iconId " + icon);
        return icon;
    }

    // adds a TrnNotes row on a case (GuestComplaint) or a feedback (GuestFeedback) and marks the
    // case or feedback modified
    private void addNote(Session s, long noteType, long activityId, long icon, String text) {
        String now = GMT.format(Instant.now());
        boolean feedback = noteType == noteTypeId("GuestFeedback");
        String parentTable = feedback ? "TrnFeedback" : "TrnCase";
        JsonObject parent = get(parentTable, activityId);
        if (parent == null || !locationsOf(s.empId).contains(lng(parent, "locationID"))) {
            throw new ApiError(404, (feedback ? "Feedback " : "Case ") + activityId + " not found");
        }
        JsonObject n = new JsonObject();
        n.addProperty("iID", nextId("TrnNotes"));
        n.addProperty("noteID", noteType);
        n.addProperty("noteActivityID", activityId);
        n.addProperty("empID", s.empId);
        n.addProperty("notes", text);
        n.addProperty("notesDate", now);
        n.addProperty("accessID", 0);
        n.addProperty("empName", fullName(s.empId));
        n.addProperty("iconID", icon);
        put("TrnNotes", n);
        parent.addProperty("lastModified", now);
        touch(parentTable, activityId);
    }

    // the note type named by noteId, else the type of the record the id belongs to
    private long noteType(JsonObject req, long activityId) {
        long t = (long) num(req, "noteId", 0);
        if (get("MstNoteType", t) != null) return t;
        return get("TrnCase", activityId) != null ? noteTypeId("GuestComplaint") : noteTypeId("GuestFeedback");
    }

    private void note(Session s, JsonObject req) {
        long activity = (long) num(req, "noteActivityId", Double.NaN);
        String text = str(req, "notes");
        if (text.trim().isEmpty()) throw new ApiError(400, "notes must not be empty");
        addNote(s, noteType(req, activity), activity, icon(req, ICON_USER_NOTE), text);
    }

    private void status(Session s, JsonObject req) {
        long id = (long) num(req, "caseId", Double.NaN);
        JsonObject c = visibleCase(s, id);
        long newStatus = (long) num(req, "newStatus", Double.NaN);
        if (get("MstCaseStatus", newStatus) == null) throw new ApiError(400, "Unknown status " + newStatus);
        String from = statusName(lng(c, "statusID"));
        setStatus(c, newStatus);
        String text = str(req, "notes").trim();
        addNote(s, noteType(req, id), id, icon(req, ICON_CHANGE_STATUS),
                (text.isEmpty() ? "Status changed" : text) + " from " + from + " to " + statusName(newStatus));
    }

    private void setStatus(JsonObject c, long status) {
        c.addProperty("statusID", status);
        if (statusName(status).equals("Closed")) c.addProperty("closedDate", GMT.format(Instant.now()));
    }

    private void phoneCall(Session s, JsonObject req) {
        long id = (long) num(req, "noteActivityId", Double.NaN);
        visibleCase(s, id);
        addNote(s, noteType(req, id), id, icon(req, ICON_CALL), "Called guest at " + str(req, "phoneNumber"));
    }

    private void replyEmail(Session s, JsonObject req) {
        long id = (long) num(req, "caseId", Double.NaN);
        JsonObject c = visibleCase(s, id);
        String type = str(req, "replyType");
        boolean known = false;
        for (JsonObject t : mTables.get("MstReplyType").values()) known |= str(t, "replyType").equalsIgnoreCase(type);
        if (!known) throw new ApiError(400, "Unknown replyType '" + type + "'");
        String text = str(req, "notes");
        if (text.trim().isEmpty()) text = str(req, "message").replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
        if (type.equalsIgnoreCase("brand")) {
            c.addProperty("initialResolution", 1);
            if (!c.has("initialResolutionDate")) c.addProperty("initialResolutionDate", GMT.format(Instant.now()));
            if (!statusName(lng(c, "statusID")).equals("Closed")) setStatus(c, statusId("Initial Resolution"));
        } else if (type.equalsIgnoreCase("closed")) {
            setStatus(c, statusId("Closed"));
        }
        mSentEmails.add(req);   // recorded, not sent
        addNote(s, noteType(req, id), id, icon(req, ICON_REPLY), text);
    }

    private void assignPickup(Session s, JsonObject req) {
        String key = req.has("caseId") ? "caseId" : req.has("planId") ? "planId" : "noteActivityId";
        long id = (long) num(req, key, Double.NaN);
        JsonObject c = visibleCase(s, id);
        String action = str(req, "actionType");
        boolean pickup = action.equalsIgnoreCase("Pickup");
        if (!pickup && !action.equalsIgnoreCase("Assign")) throw new ApiError(400, "actionType must be Assign or Pickup");
        long newUser = (long) num(req, "newResUser", pickup ? s.empId : Double.NaN);
        if (get("MstEmployee", newUser) == null) throw new ApiError(400, "Unknown employee " + newUser);
        long oldUser = lng(c, "resUserID");
        c.addProperty("resUserID", newUser);
        c.addProperty("tktAssignedTo", fullName(newUser));
        addNote(s, noteType(req, id), id, icon(req, pickup ? ICON_PICKUP : ICON_ASSIGN),
                pickup ? "Picked up by " + fullName(newUser)
                        : "Assigned from " + fullName(oldUser) + " to " + fullName(newUser));
    }

    private void updateGuest(Session s, JsonObject req) {
        long id = (long) num(req, "caseId", Double.NaN);
        JsonObject c = visibleCase(s, id);
        String[][] fields = {{"guestName", "tktCustName"}, {"guestHomePhone", "tktCustHomePhone"},
                {"guestWorkPhone", "tktCustWorkPhone"}, {"guestCellPhone", "tktCustCellPhone"}, {"guestEmail", "tktCustEmail"}};
        List<String> values = new ArrayList<>();
        for (String[] f : fields) {
            if (req.has(f[0])) c.addProperty(f[1], str(req, f[0]));
            if (!str(c, f[1]).isEmpty()) values.add(str(c, f[1]));
        }
        if (!str(req, "guestComment").trim().isEmpty()) c.addProperty("comments", str(req, "guestComment"));
        addNote(s, noteType(req, id), id, ICON_USER_NOTE, "Guest details updated: " + String.join(", ", values));
    }

    private JsonObject attachments(Session s, String idText, String host) {
        JsonArray list = new JsonArray();
        JsonObject c = null;
        try {
            c = get("TrnCase", (long) Double.parseDouble(idText));
        } catch (NumberFormatException e) {
            // not a case id: no attachments
        }
        if (c != null && c.has("attachments") && locationsOf(s.empId).contains(lng(c, "locationID"))) {
            String base = host == null ? getBaseUrl() : "http://" + host + "/";
            for (JsonElement e : c.getAsJsonArray("attachments")) {
                JsonObject a = new JsonObject();
                a.addProperty("attachmentUrl", base + "files/" + str(e.getAsJsonObject(), "file"));
                a.addProperty("contentType", str(e.getAsJsonObject(), "contentType"));
                list.add(a);
            }
        }
        JsonObject r = new JsonObject();
        r.add("attachments", list);
        return r;
    }

    private Reply file(String name) throws IOException {
        Path f = Paths.get(FILES_DIR, name);
        if (name.contains("/") || name.contains("..") || !Files.isRegularFile(f)) throw new ApiError(404, "File not found");
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? "image/jpeg" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f));
    }

    // ---- pages ----

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + content + "</body></html>";
    }

    private String notificationPage(Session s) {
        JsonObject device = mDevices.get(s.empId);
        return page("Notification Settings", "<p>Notifications for " + esc(fullName(s.empId)) + "</p>"
                + "<p>Registered device: " + (device == null ? "none" : esc(str(device, "deviceName") + " ("
                + str(device, "deviceOS") + ")")) + "</p>"
                + "<ul><li>New case assigned to me: on</li><li>Case escalated: on</li><li>New guest feedback: on</li></ul>");
    }

    private String report(Session s, JsonObject r) {
        StringBuilder sb = new StringBuilder("<table border=\"1\">");
        Set<Long> locations = locationsOf(s.empId);
        if (str(r, "kind").equals("feedback")) {
            sb.append("<tr><th>Rating</th><th>Feedback</th></tr>");
            for (int star = 5; star >= 1; star--) {
                int n = 0;
                for (JsonObject f : mTables.get("TrnFeedback").values()) {
                    if (locations.contains(lng(f, "locationID")) && lng(f, "feedbackOSAT") == star) n++;
                }
                sb.append("<tr><td>").append(star).append(" star</td><td>").append(n).append("</td></tr>");
            }
        } else {
            sb.append("<tr><th>Status</th><th>Cases</th></tr>");
            for (JsonObject st : mTables.get("MstCaseStatus").values()) {
                int n = 0;
                for (JsonObject c : mTables.get("TrnCase").values()) {
                    if (locations.contains(lng(c, "locationID")) && lng(c, "statusID") == lng(st, "iID")) n++;
                }
                sb.append("<tr><td>").append(esc(str(st, "status"))).append("</td><td>").append(n).append("</td></tr>");
            }
        }
        return page(str(r, "ReportName"), sb.append("</table>").toString());
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- helpers ----

    private String fullName(long empId) {
        JsonObject e = get("MstEmployee", empId);
        return e == null ? "" : (str(e, "firstName") + " " + str(e, "lastName")).trim();
    }

    private String statusName(long id) {
        JsonObject st = get("MstCaseStatus", id);
        return st == null ? "" : str(st, "status");
    }

    private long statusId(String name) {
        for (JsonObject st : mTables.get("MstCaseStatus").values()) {
            if (str(st, "status").equals(name)) return lng(st, "iID");
        }
        throw new ApiError(500, "Status " + name + " is missing");
    }

    private static Instant time(String gmt) {
        return LocalDateTime.parse(gmt, GMT).toInstant(ZoneOffset.UTC);
    }

    static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long lng(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return 0;
        try {
            return (long) Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    // a number from a request (JSON number or numeric text); NaN fallback = required
    static double num(JsonObject req, String key, double fallback) {
        JsonElement e = req.get(key);
        if (e == null || e.isJsonNull()) {
            if (Double.isNaN(fallback)) throw new ApiError(400, key + " is required");
            return fallback;
        }
        return parseNumber(e.isJsonPrimitive() ? e.getAsString() : null, key);
    }

    static double parseNumber(String text, String key) {
        try {
            return Double.parseDouble(text.trim());
        } catch (RuntimeException ex) {
            throw new ApiError(400, key + " must be a number");
        }
    }
}
