/*
 * Stand-in for the company's SFA server (the app's Globals.hostUrl, "https://sfa.example") and for
 * the vendor's version-file site (http://m.vendor.example/download/app/Appinfo.JSON), for
 * development and tests only. It keeps its data in memory, loaded from a JSON data file
 * (stubs/server/data.json), answers the calls the app makes from that data and from what the app
 * sent, and keeps the app's changes for as long as it runs. When used as an HTTP proxy it also
 * answers the vendor's version file.
 *
 * Start: java -cp <dir>:<org.json jar> stubserver.StubServer <port> [dataFile]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    static final String DEVICE_URL = "/sys/member/appDeviceInfoSave.do";
    static final String PHOTO_SUBMIT_URL = "/sys/attach/appFileSubmit.do";
    static final String DOWNLOAD_URL = "/sys/attach/admin/fileDownload.do";
    static final String NOTICE_URL = "/project/sfaNotice/mobile/sfaNoticeDetail.do";
    static final String VERSION_PATH = "/download/app/Appinfo.JSON";
    static final String COOKIE = "JSESSIONID";
    /** Free-text fields the app URL-encodes before sending. */
    static final Set<String> ENCODED = Set.of("memo", "name", "ceo_name", "scale", "now_customer", "terms", "needs", "address");
    /** Target customer fields: request parameter -> stored key. */
    static final String[][] TARGET_FIELDS = {{"sales_area", "SALES_AREA"}, {"name", "NAME"}, {"ceo_name", "CEO_NAME"},
        {"scale", "SCALE"}, {"now_customer", "NOW_CUSTOMER"}, {"terms", "TERMS"}, {"date_t", "DATE_T"},
        {"sales_proc", "SALES_PROC"}, {"needs", "NEEDS"}, {"address", "ADDRESS"}, {"tel", "TEL"}, {"phone", "PHONE"},
        {"fax", "FAX"}, {"email", "EMAIL"}};

    private final HttpServer server;
    private final ExecutorService pool;
    private final JSONObject data;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    /** A parsed request: text parameters, file parts and the session's user. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final List<Part> files = new ArrayList<>();
        String sessionId, sessionUser, newSession;

        String get(String k) { String v = p.get(k); return v == null ? "" : v; }
    }

    static final class Part {
        String field, name;
        byte[] bytes;
    }

    /** An error answer: resCd other than "0000" and a Korean resMsg. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Fail(String code, String msg) { super(msg); this.code = code; }
    }

    private StubServer(int port, JSONObject data) throws IOException {
        this.data = data;
        prepare();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
    }

    public static StubServer start(int port, File dataFile) throws IOException {
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        try {
            return new StubServer(port, new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The live in-memory data; tests may change it (e.g. appInfo.version) while the server runs. */
    public JSONObject data() { return data; }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubServer <port> [dataFile]");
            System.exit(2);
        }
        File f = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        StubServer s = start(Integer.parseInt(args[0]), f);
        System.out.println("StubServer on http://127.0.0.1:" + s.getPort() + " data " + f);
    }

    /** Turns activity DAY_OFFSETs into ACT_DAYs relative to today and decodes the shipped files. */
    private void prepare() {
        LocalDate today = LocalDate.now();
        JSONArray acts = arr("activities");
        for (int i = 0; i < acts.length(); i++) {
            JSONObject a = acts.optJSONObject(i);
            if (a.has("DAY_OFFSET")) {
                put(a, "ACT_DAY", today.plusDays(a.optInt("DAY_OFFSET")).format(DateTimeFormatter.BASIC_ISO_DATE));
                a.remove("DAY_OFFSET");
            }
        }
        JSONArray att = arr("attachments");
        for (int i = 0; i < att.length(); i++) {
            JSONObject a = att.optJSONObject(i);
            files.put(a.optString("SEQ"), Base64.getDecoder().decode(a.optString("BASE64")));
            a.remove("BASE64");
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            Req r = parse(ex);
            synchronized (this) {
                r.sessionUser = r.sessionId == null ? null : sessions.get(r.sessionId);
                if (path.equals(VERSION_PATH)) {
                    JSONObject android = new JSONObject().put("version", data.getJSONObject("appInfo").optString("version"))
                            .put("updateUrl", data.getJSONObject("appInfo").optString("updateUrl"));
                    send(ex, 200, "application/json; charset=UTF-8",
                            new JSONObject().put("sunjincnsfa", new JSONObject().put("android", android)).toString().getBytes(StandardCharsets.UTF_8), null);
                } else if (path.equals(DOWNLOAD_URL)) {
                    download(ex, r);
                } else {
                    JSONObject out;
                    try {
                        out = route(path, r);
                    } catch (Fail f) {
                        out = new JSONObject().put("resCd", f.code).put("resMsg", f.getMessage());
                    }
                    if (out != null) {
                        send(ex, 200, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8), r.newSession);
                    } else if (path.endsWith(".do") && "GET".equals(ex.getRequestMethod())) {
                        send(ex, 200, "text/html; charset=UTF-8", page(path, r).getBytes(StandardCharsets.UTF_8), null);
                    } else {
                        send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8), null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "{\"resCd\":\"9000\",\"resMsg\":\"서버 오류가 발생했습니다.\"}";
            try { send(ex, 500, "application/json; charset=UTF-8", msg.getBytes(StandardCharsets.UTF_8), null); } catch (IOException ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, String session) throws IOException {
        if (session != null) ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Query string, url-encoded form or multipart/form-data (UTF-8 text parts, file parts). */
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body;
        try (InputStream in = ex.getRequestBody()) { body = in.readAllBytes(); }
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
            if (m.find()) multipart(body, m.group(1), r);
        } else if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.p);
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) for (String c : cookies) for (String kv : c.split(";")) {
            String[] t = kv.trim().split("=", 2);
            if (t.length == 2 && t[0].equals(COOKIE)) r.sessionId = t[1];
        }
        return r;
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            String[] t = kv.split("=", 2);
            p.put(decode(t[0]), t.length > 1 ? decode(t[1]) : "");
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\""), file = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            int hdrEnd = indexOf(body, crlf2, start);
            if (hdrEnd >= 0 && hdrEnd <= end) {
                String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, end));
                Matcher n = name.matcher(headers), f = file.matcher(headers);
                String field = n.find() ? n.group(1) : "";
                if (f.find()) {
                    Part part = new Part();
                    part.field = field;
                    part.name = new File(f.group(1).replace('\\', '/')).getName();
                    part.bytes = content;
                    r.files.add(part);
                } else {
                    r.p.put(field, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String encode(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    /** A parameter, URL-decoded when it is one of the fields the app URL-encodes. */
    private static String text(Req r, String k) { return ENCODED.contains(k) ? decode(r.get(k)) : r.get(k); }

    // ---------------------------------------------------------------- routing

    private JSONObject route(String path, Req r) {
        switch (path) {
            case "/sys/member/appSfaAllLogin.do":
            case "/sys/member/appSfaLogin.do":
            case "/sys/member/appSfaCustLogin.do": return login(r);
            case DEVICE_URL: {
                JSONObject u = user(first(r.sessionUser, r.get("MEMBER")));
                if (u == null) throw new Fail("9999", "로그인 정보가 없습니다. 다시 로그인해 주세요.");
                JSONObject dev = new JSONObject();
                for (String k : new String[]{"DEVICE_NM", "DEVICE_VER", "PUSH_ID", "APP_VER", "CD_PLATFORM"}) put(dev, k, r.get(k));
                put(u, "DEVICE", dev);
                return ok();
            }
            case "/project/sfaNotice/mobile/sfaNoticeInfoAjax.do": {
                JSONObject n = newestNotice();
                return put(put(ok(), "title", n == null ? "" : n.optString("TITLE")), "url", n == null ? "" : NOTICE_URL + "?notice=" + n.optString("NOTICE"));
            }
            case "/sys/member/keepAliveLogin.do": {
                String id = first(r.get("user_id"), r.sessionUser);
                if (user(id) == null) throw new Fail("9002", "사용자 정보가 없습니다. 다시 로그인해 주세요.");
                if (!id.equals(r.sessionUser)) r.newSession = newSession(id);
                return ok();
            }
            case "/sys/member/appCustPwChngAjax.do": {
                JSONObject u = actor(r);
                String pw = r.get("user_pwd");
                if (pw.trim().isEmpty()) throw new Fail("4001", "새 비밀번호를 입력해 주세요.");
                put(u, "PASSWORD", pw);
                if (u.has("PW_CHNG")) put(u, "PW_CHNG", "0");
                return ok();
            }
            case "/sys/member/appCustSalesGroup.do": {
                JSONObject u = actor(r);
                String g = r.get("sales_group");
                JSONArray mine = u.optJSONArray("SALES_GROUPS");
                if (mine == null) throw new Fail("4002", "거래처 담당자만 영업조직을 변경할 수 있습니다.");
                if (!contains(mine, g) || salesGroup(g) == null) throw new Fail("4003", "선택할 수 없는 영업조직입니다.");
                put(u, "SAELS_GROUP", g);
                return put(ok(), "menuList", menus(salesGroup(g).optJSONArray("MENUS")));
            }
            case "/sys/member/appDeptUserEhr.do": return put(ok(), "deptUserEhrList", orgRows(false));
            case "/project/customer/mobile/customerList.do": return customerList();
            case "/project/customer/mobile/customerTargetInsert.do": return saveTarget(r, null);
            case "/project/customer/mobile/customerTargetUpdate.do": {
                JSONObject t = findTarget(r.get("custno"), r.get("customer"));
                if (t == null) throw new Fail("5001", "고객 정보를 찾을 수 없습니다.");
                return saveTarget(r, t);
            }
            case "/project/customer/mobile/customerDeferUpdate.do": {
                JSONObject t = findTarget("", r.get("customer"));
                if (t == null) throw new Fail("5001", "고객 정보를 찾을 수 없습니다.");
                String cd = r.get("cd_defer"), date = r.get("date_defer");
                if (!cd.equals("0") && !cd.equals("1")) throw new Fail("5002", "영업 정지 구분이 올바르지 않습니다.");
                if (cd.equals("1") && !date.matches("\\d{8}")) throw new Fail("5003", "영업 정지 일자를 선택해 주세요.");
                put(put(t, "CD_DEFER", cd), "DATE_DEFER", cd.equals("1") ? date : "");
                return ok();
            }
            case "/project/sfaActivity/mobile/sfaActivityList.do": {
                String who = first(r.get("user_id"), r.sessionUser), ym = r.get("yearMonth");
                if (!ym.matches("\\d{6}")) throw new Fail("6001", "조회 년월이 올바르지 않습니다.");
                return put(ok(), "sfaActivityList", activities(who, ym, null));
            }
            case "/project/sfaActivity/mobile/sfaActivityPlanList.do":
                return put(ok(), "sfaActivityPlanList", activities(first(r.get("user_id"), r.sessionUser), "", "1"));
            case "/project/sfaActivity/mobile/purposeList.do": return put(ok(), "purposeList", purposes());
            case "/project/sfaActivity/mobile/sfaActivityInsert.do": return saveActivity(r, null);
            case "/project/sfaActivity/mobile/sfaActivityUpdate.do": return saveActivity(r, ownActivity(r));
            case "/project/sfaActivity/mobile/sfaActivityDelete.do": {
                JSONObject a = ownActivity(r);
                dropFiles(a.optString("ATTACH_GRP_NO"), null);
                remove(arr("activities"), a);
                return ok();
            }
            case "/sys/attach/AppUserFile.do": {
                JSONObject u = actor(r);
                if (r.files.isEmpty()) throw new Fail("7001", "업로드할 사진이 없습니다.");
                String grp = storeFiles("", r.files.subList(r.files.size() - 1, r.files.size()), r.get("MODULE"));
                String url = fileUrls(grp);
                put(u, "FILE_URL", url);
                return put(ok(), "fileUrl", url);
            }
            case PHOTO_SUBMIT_URL: {
                String grp = r.get("ATTACH_GRP_NO");
                dropFiles(grp, r.get("DEL_SEQ"));
                grp = storeFiles(grp, r.files, r.get("MODULE"));
                return put(put(ok(), "attachGrpNo", grp), "fileUrl", fileUrls(grp));
            }
            default: return null;
        }
    }

    // ---------------------------------------------------------------- users and sessions

    private JSONObject login(Req r) {
        String id = r.get("user_id").trim();
        JSONObject emp = find(arr("employees"), "USER_ID", id), u = emp != null ? emp : find(arr("customers"), "USER_ID", id);
        if (id.isEmpty() || u == null || !u.optString("PASSWORD").equals(r.get("user_pwd")))
            throw new Fail("1001", "아이디 또는 비밀번호가 일치하지 않습니다.");
        r.newSession = newSession(id);
        JSONObject o = put(put(put(ok(), "loginId", id), "resUrl", DEVICE_URL), "user_div", emp != null ? "sfa" : "cust");
        if (emp != null) return put(put(put(o, "addUserList", orgRows(true)), "menuList", menus(arr("employeeMenus"))), "salesList", new JSONArray());
        JSONObject c = new JSONObject();
        for (String k : new String[]{"NAME", "POST", "ADDRESS", "TEL", "PHONE", "FAX", "EMAIL", "CORPERATION_NO", "SAELS_GROUP", "PW_CHNG"})
            put(c, k, u.optString(k));
        JSONObject g = salesGroup(u.optString("SAELS_GROUP"));
        put(c, "SAELS_GROUP_NM", g == null ? "" : g.optString("NAME"));
        JSONArray sales = new JSONArray(), mine = u.optJSONArray("SALES_GROUPS");
        for (int i = 0; mine != null && i < mine.length(); i++) {
            JSONObject sg = salesGroup(mine.optString(i));
            if (sg != null) sales.put(put(put(new JSONObject(), "SAELS_GROUP", sg.optString("SALES_GROUP")), "SAELS_GROUP_NM", sg.optString("NAME")));
        }
        return put(put(put(o, "addUserList", new JSONArray().put(c)), "salesList", sales), "menuList", menus(g == null ? null : g.optJSONArray("MENUS")));
    }

    private String newSession(String userId) {
        String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(sid, userId);
        return sid;
    }

    private JSONObject user(String id) {
        JSONObject u = find(arr("employees"), "USER_ID", id);
        return u != null ? u : find(arr("customers"), "USER_ID", id);
    }

    /** The session's user, or else the user named by user_id; an error when neither is known. */
    private JSONObject actor(Req r) {
        JSONObject u = user(first(r.sessionUser, r.get("user_id")));
        if (u == null) throw new Fail("9999", "세션이 만료되었습니다. 다시 로그인해 주세요.");
        return u;
    }

    // ---------------------------------------------------------------- organisation

    /** Departments in depth-first order with LVL (root 0) and TREE ("/1000/1100/"). */
    private List<JSONObject> deptTree() {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ds = arr("departments");
        for (int i = 0; i < ds.length(); i++) {
            JSONObject d = ds.optJSONObject(i);
            if (dept(d.optString("PARENT_DIVISION")) == null) walk(d, 0, "/", out);
        }
        return out;
    }

    private void walk(JSONObject d, int lvl, String tree, List<JSONObject> out) {
        String t = tree + d.optString("DIVISION") + "/";
        out.add(put(put(copy(d), "LVL", String.valueOf(lvl)), "TREE", t));
        JSONArray ds = arr("departments");
        for (int i = 0; i < ds.length(); i++) {
            JSONObject c = ds.optJSONObject(i);
            if (c.optString("PARENT_DIVISION").equals(d.optString("DIVISION")) && !c.optString("DIVISION").isEmpty()) walk(c, lvl + 1, t, out);
        }
    }

    private JSONObject dept(String division) {
        return division.isEmpty() ? null : find(arr("departments"), "DIVISION", division);
    }

    /**
     * Department rows then person rows. salesOnly (the login's org chart): only sales areas (departments
     * with a SALES_GROUP) and their ancestors, and the people in them; otherwise the whole company.
     */
    private JSONArray orgRows(boolean salesOnly) {
        List<JSONObject> tree = deptTree();
        Set<String> keep = new HashSet<>();
        Map<String, JSONObject> byDiv = new HashMap<>();
        for (JSONObject d : tree) {
            byDiv.put(d.optString("DIVISION"), d);
            if (!salesOnly || !d.optString("SALES_GROUP").isEmpty())
                for (JSONObject x = d; x != null && keep.add(x.optString("DIVISION")); x = dept(x.optString("PARENT_DIVISION"))) { }
        }
        JSONArray out = new JSONArray();
        for (JSONObject d : tree) {
            if (!keep.contains(d.optString("DIVISION"))) continue;
            JSONObject row = new JSONObject();
            for (String k : new String[]{"DIVISION", "NAME", "LVL", "PARENT_DIVISION", "TREE", "DATE_C", "DATE_E"}) put(row, k, d.optString(k));
            out.put(put(put(row, "MEMBER_SEQ", "0"), "CATEGORY", "0"));
        }
        JSONArray emps = arr("employees");
        for (int i = 0; i < emps.length(); i++) {
            JSONObject e = emps.optJSONObject(i), d = byDiv.get(e.optString("DIVISION"));
            if (d == null || !keep.contains(d.optString("DIVISION"))) continue;
            JSONObject row = new JSONObject();
            for (String k : new String[]{"MEMBER_SEQ", "USER_ID", "USER_NM", "DIVISION", "JOB_GRADE", "JOB_POSITION", "PHONE", "TELEPHONE", "EMAIL", "FILE_URL", "KEYWORD"})
                put(row, k, e.optString(k));
            JSONObject top = d;
            while (top != null && !"1".equals(top.optString("LVL")) && !"0".equals(top.optString("LVL"))) top = byDiv.get(top.optString("PARENT_DIVISION"));
            put(row, "GROUP_DIVISION", top == null ? d.optString("DIVISION") : top.optString("DIVISION"));
            put(row, "NAME", d.optString("NAME"));
            put(row, "LVL", String.valueOf(Integer.parseInt(d.optString("LVL")) + 1));
            put(row, "PARENT_DIVISION", d.optString("DIVISION"));
            for (String k : new String[]{"TREE", "DATE_C", "DATE_E"}) put(row, k, d.optString(k));
            out.put(put(row, "CATEGORY", "1"));
        }
        return out;
    }

    private JSONObject salesGroup(String code) { return find(arr("salesGroups"), "SALES_GROUP", code); }

    private JSONArray menus(JSONArray ids) {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject m = find(arr("menus"), "MENU", ids.optString(i));
            if (m == null) continue;
            JSONObject row = new JSONObject();
            for (String k : new String[]{"MENU", "NAME", "SEQ_DSP", "MENU_URL", "MENU_PATH"}) put(row, k, m.optString(k));
            out.put(row);
        }
        return out;
    }

    private JSONObject newestNotice() {
        JSONObject best = null;
        JSONArray ns = arr("notices");
        for (int i = 0; i < ns.length(); i++) {
            JSONObject n = ns.optJSONObject(i);
            if (best == null || (n.optString("DATE") + "|" + pad(n.optString("NOTICE"))).compareTo(best.optString("DATE") + "|" + pad(best.optString("NOTICE"))) > 0)
                best = n;
        }
        return best;
    }

    // ---------------------------------------------------------------- customers

    private JSONObject customerList() {
        JSONObject o = ok();
        JSONArray areas = new JSONArray();
        List<JSONObject> tree = deptTree();
        for (JSONObject d : tree) {
            if (d.optString("SALES_GROUP").isEmpty()) continue;
            JSONObject grp = dept(d.optString("PARENT_DIVISION")), top = d, sg = salesGroup(d.optString("SALES_GROUP"));
            while (dept(top.optString("PARENT_DIVISION")) != null) top = dept(top.optString("PARENT_DIVISION"));
            JSONObject a = put(new JSONObject(), "TREE", d.optString("TREE"));
            put(put(a, "SALES_GROUP", d.optString("SALES_GROUP")), "SALES_GROUP_NAME", sg == null ? "" : sg.optString("NAME"));
            put(put(a, "WORKPLACE", top.optString("DIVISION")), "WORKPLACE_NAME", top.optString("NAME"));
            put(put(a, "SALES_GRP", grp == null ? "" : grp.optString("DIVISION")), "SALES_GRP_NAME", grp == null ? "" : grp.optString("NAME"));
            areas.put(put(put(a, "SALES_AREA", d.optString("DIVISION")), "SALES_AREA_NAME", d.optString("NAME")));
        }
        put(o, "salesAreaList", areas);
        JSONObject codes = data.optJSONObject("codes");
        put(o, "gradeCodeList", codes.optJSONArray("grade"));
        put(o, "processCodeList", codes.optJSONArray("process"));
        put(o, "buyMentalCodeList", codes.optJSONArray("buyMental"));
        put(o, "salesProcCodeList", codes.optJSONArray("salesProc"));
        put(o, "customerOrgList", withAreaNames(arr("customerOrgs")));
        return put(o, "customerTargetList", withAreaNames(arr("customerTargets")));
    }

    private JSONArray withAreaNames(JSONArray src) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            JSONObject c = copy(src.optJSONObject(i)), d = dept(c.optString("SALES_AREA"));
            out.put(put(c, "SALES_AREA_NAME", d == null ? "" : d.optString("NAME")));
        }
        return out;
    }

    private JSONObject findTarget(String custNo, String customer) {
        JSONObject t = custNo.isEmpty() ? null : find(arr("customerTargets"), "CUSTNO", custNo);
        return t != null || customer.isEmpty() ? t : find(arr("customerTargets"), "CUSTOMER", customer);
    }

    private JSONObject saveTarget(Req r, JSONObject t) {
        JSONObject u = actor(r);
        String name = text(r, "name").trim(), area = r.get("sales_area"), date = r.get("date_t");
        if (name.isEmpty()) throw new Fail("5004", "고객명을 입력해 주세요.");
        if (!area.isEmpty() && (dept(area) == null || dept(area).optString("SALES_GROUP").isEmpty()))
            throw new Fail("5005", "영업지역이 올바르지 않습니다.");
        if (!date.isEmpty() && !date.matches("\\d{8}")) throw new Fail("5006", "매출 예상일이 올바르지 않습니다.");
        if (t == null) {
            JSONArray ts = arr("customerTargets");
            t = new JSONObject();
            put(t, "CUSTOMER", nextId(ts, "CUSTOMER", "P", 5));
            put(t, "CORGNO", nextId(ts, "CORGNO", "O", 4));
            put(t, "CUSTNO", nextId(ts, "CUSTNO", "N", 4));
            put(put(put(put(t, "CD_STOP", "3"), "CD_DEFER", "0"), "DATE_DEFER", ""), "BUY_MENTAL", "");
            put(t, "MEMBER", u.optString("USER_ID"));
            ts.put(t);
        }
        for (String[] f : TARGET_FIELDS) if (r.p.containsKey(f[0])) put(t, f[1], text(r, f[0]));
        return put(ok(), "customer", t.optString("CUSTOMER"));
    }

    // ---------------------------------------------------------------- activities

    private JSONArray activities(String who, String yearMonth, String type) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray acts = arr("activities");
        for (int i = 0; i < acts.length(); i++) {
            JSONObject a = acts.optJSONObject(i);
            if (a.optString("MEMBER").equals(who) && a.optString("ACT_DAY").startsWith(yearMonth)
                    && (type == null || type.equals(a.optString("ACT_TYPE")))) list.add(a);
        }
        list.sort((x, y) -> (x.optString("ACT_DAY") + pad(x.optString("SFA_ACTIVITY"))).compareTo(y.optString("ACT_DAY") + pad(y.optString("SFA_ACTIVITY"))));
        JSONArray out = new JSONArray();
        for (JSONObject a : list) {
            JSONObject row = copy(a), c = find(arr("customerOrgs"), "CUSTOMER", a.optString("CUSTOMER"));
            if (c == null) c = find(arr("customerTargets"), "CUSTOMER", a.optString("CUSTOMER"));
            // the app's client picker sends a customer's CORGNO or a target's CUSTNO as customer
            if (c == null) c = find(arr("customerOrgs"), "CORGNO", a.optString("CUSTOMER"));
            if (c == null) c = find(arr("customerTargets"), "CUSTNO", a.optString("CUSTOMER"));
            JSONObject area = c == null ? null : dept(c.optString("SALES_AREA")), u = user(a.optString("MEMBER"));
            put(row, "NAME", c == null ? a.optString("CUSTOMER") : c.optString("NAME"));
            put(row, "CEO_NAME", c == null ? "" : c.optString("CEO_NAME"));
            put(row, "SALES_AREA", c == null ? "" : c.optString("SALES_AREA"));
            put(row, "SALES_AREA_NAME", area == null ? "" : area.optString("NAME"));
            put(row, "MEMBER_NAME", u == null ? "" : u.optString("USER_NM"));
            out.put(put(row, "FILE_URL", fileUrls(a.optString("ATTACH_GRP_NO"))));
        }
        return out;
    }

    /** The activity named by sfa_activity, which must belong to the caller. */
    private JSONObject ownActivity(Req r) {
        JSONObject u = actor(r), a = find(arr("activities"), "SFA_ACTIVITY", r.get("sfa_activity"));
        if (a == null) throw new Fail("6002", "활동 정보를 찾을 수 없습니다.");
        if (!a.optString("MEMBER").equals(u.optString("USER_ID"))) throw new Fail("6003", "본인의 활동만 수정하거나 삭제할 수 있습니다.");
        return a;
    }

    private JSONObject saveActivity(Req r, JSONObject a) {
        JSONObject u = actor(r);
        if (r.get("customer").isEmpty()) throw new Fail("6004", "거래처를 선택해 주세요.");
        if (!r.get("act_day").matches("\\d{8}")) throw new Fail("6005", "활동 일자가 올바르지 않습니다.");
        if (r.get("purpose1").isEmpty()) throw new Fail("6006", "활동 목적을 선택해 주세요.");
        if (!r.get("act_type").equals("1") && !r.get("act_type").equals("2")) throw new Fail("6007", "계획/기록 구분이 올바르지 않습니다.");
        if (a == null) {
            a = new JSONObject();
            put(put(put(a, "SFA_ACTIVITY", nextId(arr("activities"), "SFA_ACTIVITY", "", 4)), "MEMBER", u.optString("USER_ID")), "ATTACH_GRP_NO", "");
            arr("activities").put(a);
        }
        for (String k : new String[]{"customer", "corgno", "custno", "cd_customer", "purpose1", "purpose2", "purpose3", "act_day", "act_type", "memo"})
            put(a, k.toUpperCase(), text(r, k));
        String grp = first(a.optString("ATTACH_GRP_NO"), r.get("attach_grp_no"));
        dropFiles(grp, r.get("DEL_SEQ"));
        put(a, "ATTACH_GRP_NO", storeFiles(grp, r.files, first(r.get("MODULE"), "20")));
        return put(ok(), "sfa_activity", a.optString("SFA_ACTIVITY"));
    }

    private JSONArray purposes() {
        JSONArray out = new JSONArray();
        addPurposes("", "/", 3, out);
        return out;
    }

    private void addPurposes(String parent, String tree, int depth, JSONArray out) {
        JSONArray ps = arr("purposes");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.optJSONObject(i);
            if (!p.optString("PARENT").equals(parent) || depth > 5) continue;
            String t = tree + p.optString("PURPOSE") + "/";
            out.put(put(put(put(put(new JSONObject(), "PURPOSE", p.optString("PURPOSE")), "NAME", p.optString("NAME")), "TREE", t), "DEPTH", String.valueOf(depth)));
            addPurposes(p.optString("PURPOSE"), t, depth + 1, out);
        }
    }

    // ---------------------------------------------------------------- attachments

    /** Stores the file parts in the attachment group (a new one when grp is empty); returns the group. */
    private String storeFiles(String grp, List<Part> parts, String module) {
        JSONArray att = arr("attachments");
        for (Part p : parts) {
            if (grp.isEmpty()) grp = nextId(att, "GRP", "AG", 4);
            String seq = nextId(att, "SEQ", "", 1), name = p.name.isEmpty() ? "file" + seq : p.name;
            int dot = name.lastIndexOf('.');
            JSONObject meta = put(put(new JSONObject(), "SEQ", seq), "GRP", grp);
            put(put(put(meta, "NAME", name), "FORMAT", dot < 0 ? "" : name.substring(dot + 1).toLowerCase()), "MODULE", module);
            att.put(meta);
            files.put(seq, p.bytes);
        }
        return grp;
    }

    /** Drops the attachments whose SEQ is listed in delSeq ("3, 5"), or the whole group when delSeq is null. */
    private void dropFiles(String grp, String delSeq) {
        if (grp.isEmpty() || (delSeq != null && delSeq.trim().isEmpty())) return;
        Set<String> del = delSeq == null ? null : new HashSet<>(java.util.Arrays.asList(delSeq.trim().split("[,\\s]+")));
        JSONArray att = arr("attachments");
        for (int i = att.length() - 1; i >= 0; i--) {
            JSONObject a = att.optJSONObject(i);
            if (a.optString("GRP").equals(grp) && (del == null || del.contains(a.optString("SEQ")))) {
                files.remove(a.optString("SEQ"));
                att.remove(i);
            }
        }
    }

    /** Comma-separated download URLs of a group: ...fileDownload.do?attach_grp_no=G&name=N&format=F&attach=SEQ */
    private String fileUrls(String grp) {
        StringBuilder sb = new StringBuilder();
        JSONArray att = arr("attachments");
        for (int i = 0; !grp.isEmpty() && i < att.length(); i++) {
            JSONObject a = att.optJSONObject(i);
            if (!a.optString("GRP").equals(grp)) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(DOWNLOAD_URL).append("?attach_grp_no=").append(grp).append("&name=").append(encode(a.optString("NAME")))
                    .append("&format=").append(a.optString("FORMAT")).append("&attach=").append(a.optString("SEQ"));
        }
        return sb.toString();
    }

    private void download(HttpExchange ex, Req r) throws IOException {
        JSONArray att = arr("attachments");
        JSONObject hit = null;
        for (int i = 0; i < att.length(); i++) {
            JSONObject a = att.optJSONObject(i);
            if (r.p.containsKey("attach") ? a.optString("SEQ").equals(r.get("attach")) : a.optString("NAME").equals(r.get("name"))) hit = a;
        }
        byte[] b = hit == null ? null : files.get(hit.optString("SEQ"));
        if (b == null) {
            send(ex, 404, "text/plain; charset=UTF-8", "파일이 없습니다.".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        String f = hit.optString("FORMAT");
        String type = f.equals("png") || f.equals("gif") || f.equals("bmp") ? "image/" + f : f.equals("jpg") || f.equals("jpeg") ? "image/jpeg"
                : f.equals("txt") ? "text/plain; charset=UTF-8" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''" + encode(hit.optString("NAME")).replace("+", "%20"));
        send(ex, 200, type, b, null);
    }

    // ---------------------------------------------------------------- web pages

    /** A tiny page for the web menus' and notices' GETs: a title, some text and a link or two. */
    private String page(String path, Req r) {
        String title = path.substring(path.lastIndexOf('/') + 1), body = "";
        JSONArray ms = arr("menus"), ns = arr("notices");
        for (int i = 0; i < ms.length(); i++) if (ms.optJSONObject(i).optString("MENU_URL").equals(path)) title = ms.optJSONObject(i).optString("NAME");
        if (path.equals(NOTICE_URL)) {
            JSONObject n = find(ns, "NOTICE", r.get("notice"));
            title = n == null ? "공지사항" : n.optString("TITLE");
            body = n == null ? "등록된 공지사항이 없습니다." : n.optString("CONTENT");
        } else if (path.equals("/project/sfaNotice/mobile/sfaNoticeList.do")) {
            StringBuilder sb = new StringBuilder("<ul>");
            for (int i = 0; i < ns.length(); i++)
                sb.append("<li><a href=\"").append(NOTICE_URL).append("?notice=").append(ns.optJSONObject(i).optString("NOTICE")).append("\">")
                        .append(html(ns.optJSONObject(i).optString("TITLE"))).append("</a></li>");
            body = sb.append("</ul>").toString();
        } else {
            body = "<a id=\"photo\" href=\"aspn://photo?count=3\">사진 첨부</a> <a id=\"photoSubmit\" href=\"aspn://photoSubmit?MODULE=30&amp;ATTACH_GRP_NO=&amp;DEL_SEQ=&amp;actionUrl="
                    + PHOTO_SUBMIT_URL + "\">사진 등록</a>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + html(title) + "</title></head><body><h1>" + html(title)
                + "</h1><div>" + (body.startsWith("<") ? body : html(body)) + "</div></body></html>";
    }

    private static String html(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    // ---------------------------------------------------------------- JSON helpers

    private JSONArray arr(String key) {
        JSONArray a = data.optJSONArray(key);
        if (a == null) put(data, key, a = new JSONArray());
        return a;
    }

    private static JSONObject find(JSONArray a, String key, String value) {
        if (value == null || a == null) return null;
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && value.equals(o.optString(key, null))) return o;
        }
        return null;
    }

    private static boolean contains(JSONArray a, String v) {
        for (int i = 0; i < a.length(); i++) if (a.optString(i).equals(v)) return true;
        return false;
    }

    private static void remove(JSONArray a, JSONObject o) {
        for (int i = a.length() - 1; i >= 0; i--) if (a.opt(i) == o) a.remove(i);
    }

    /** The next free number after any used so far (deleted ids are not given out again). */
    private String nextId(JSONArray a, String key, String prefix, int width) {
        int max = counters.getOrDefault(key + prefix, 0);
        for (int i = 0; i < a.length(); i++) {
            String v = a.optJSONObject(i).optString(key);
            if (v.startsWith(prefix)) max = Math.max(max, num(v.substring(prefix.length())));
        }
        counters.put(key + prefix, max + 1);
        return prefix + String.format("%0" + width + "d", max + 1);
    }

    private static int num(String s) {
        try { return Integer.parseInt(s); } catch (NumberFormatException e) { return 0; }
    }

    private static String pad(String s) { return String.format("%12s", s); }

    private static String first(String a, String b) { return a != null && !a.isEmpty() ? a : b == null ? "" : b; }

    private static JSONObject ok() { return put(put(new JSONObject(), "resCd", "0000"), "resMsg", ""); }

    private static JSONObject copy(JSONObject o) {
        try { return new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    private static JSONObject put(JSONObject o, String k, Object v) {
        try { return o.put(k, v); } catch (JSONException e) { throw new IllegalStateException(e); }
    }
}
