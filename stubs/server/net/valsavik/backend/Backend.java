// Stand-in replacement for the app's backend: a local HTTP server whose answers are computed from JSON content files.
package net.valsavik.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;
import org.json.*;

public class Backend implements HttpHandler {
    static final String IMG = "http://img.valsavik.example/images/", WEB = "http://www.valsavik.example/";
    final File dir;
    HttpServer srv;
    ExecutorService pool;
    /** Path and query of each request, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Query strings of the statistics counter hits. */
    public final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    /** Push token to its subscriptions ("type:id"). */
    public final Map<String, Set<String>> pushes = new ConcurrentHashMap<String, Set<String>>();
    final Map<String, Integer> fail = new ConcurrentHashMap<String, Integer>();
    final ZoneId z = ZoneId.systemDefault();
    JSONObject c;
    long now;

    Backend(File dir) { this.dir = dir; }

    public static Backend start(File contentDir) throws IOException {
        Backend b = new Backend(contentDir);
        b.srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        b.srv.createContext("/", b);
        b.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        b.srv.setExecutor(b.pool);
        b.srv.start();
        return b;
    }

    public int port() { return srv.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { srv.stop(0); pool.shutdownNow(); }
    /** The next request for this path answers this status; 200 means a body that is not JSON. */
    public void failNext(String path, int status) { fail.put(path, status); }

    public static void main(String[] a) throws Exception {
        Backend b = start(new File(a.length > 0 ? a[0] : "stubs/content"));
        Redirect.install(b.port());
        System.out.println(b.url());
    }

    public void handle(HttpExchange h) throws IOException {
        String p = h.getRequestURI().getRawPath(), q = h.getRequestURI().getRawQuery(), type = "application/json; charset=utf-8";
        requests.add(q == null ? p : p + "?" + q);
        int st = 200;
        Object r;
        try {
            Integer f = fail.remove(p);
            if (f != null) { st = f; r = f == 200 ? "{\"bad json" : "error"; }
            else if (p.endsWith("/compteur.php")) { hits.add(q); r = "OK"; }
            else if (p.startsWith("/images/") || p.matches(".*\\.(png|jpe?g|gif)")) { r = png(p.hashCode() | 0x808080); type = "image/png"; }
            else synchronized (this) { r = p.startsWith("/api/") ? api(p.substring(5), params(q)) : null; }
            if (r == null) { st = 404; r = "not found"; }
            if (r instanceof String && ((String) r).startsWith("<")) type = "text/html; charset=utf-8";
        } catch (Exception e) { st = 500; r = String.valueOf(e); }
        byte[] b = r instanceof byte[] ? (byte[]) r : r.toString().getBytes("UTF-8");
        h.getResponseHeaders().set("Content-Type", type);
        h.sendResponseHeaders(st, b.length);
        OutputStream o = h.getResponseBody();
        o.write(b);
        o.close();
    }

    static Map<String, String> params(String q) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        if (q != null) for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    Object api(String name, Map<String, String> a) throws Exception {
        c = new JSONObject();
        File[] fs = dir.listFiles();
        Arrays.sort(fs);
        for (File f : fs) if (f.getName().endsWith(".json")) {
            JSONObject o = new JSONObject(new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8"));
            for (Iterator<String> k = o.keys(); k.hasNext(); ) { String s = k.next(); c.put(s, o.get(s)); }
        }
        now = Instant.now().getEpochSecond();
        long id = String.valueOf(a.get("id")).matches("\\d+") ? Long.parseLong(a.get("id")) : 0;
        if (name.startsWith("mobile_apps/")) return new JSONObject(); // the RevMob ad server's posts (install, impressions) are accepted
        switch (name) {
            case "AppConfig": return appConfig();
            case "HomeContent": return home(a);
            case "ListClubs": return new JSONObject().put("baseurl", base("countryimg", "teamimg", "teamimgtn"))
                    .put("championships", map("championships")).put("countries", map("countries")).put("teams", map("teams"));
            case "Article": {
                JSONObject t = find("articles", id == 0 ? top() : id);
                return t == null ? null : new JSONObject().put("misc", new JSONObject().put("top_news_id", top()))
                        .put("baseurl", base("articleurl", "articleimg", "articleimgtn", "playerimg")).put("item", aj(t));
            }
            case "Club": return club(id);
            case "Player": return player(id);
            case "Match": {
                JSONObject m = find("matches", id);
                return m == null ? null : new JSONObject().put("match", mj(m, true));
            }
            case "Live": {
                int off = a.containsKey("date") ? (int) ChronoUnit.DAYS.between(LocalDate.now(z), LocalDate.parse(a.get("date"))) : 0;
                Map<Long, JSONArray> g = new LinkedHashMap<Long, JSONArray>();
                for (JSONObject m : list("matches")) if (m.optInt("day") == off) {
                    if (!g.containsKey(m.getLong("cha"))) g.put(m.getLong("cha"), new JSONArray());
                    g.get(m.getLong("cha")).put(mj(m, false));
                }
                JSONArray it = new JSONArray();
                for (Map.Entry<Long, JSONArray> e : g.entrySet()) it.put(new JSONObject().put("cha", e.getKey()).put("mat", e.getValue()));
                return new JSONObject().put("items", it);
            }
            case "Championship": return championship(id, a.containsKey("round_id") ? Long.parseLong(a.get("round_id")) : 0);
            case "Search": return search(a);
            case "ListVideos": {
                JSONArray out = new JSONArray();
                for (JSONObject v : page(a, list("videos"), c.getJSONObject("misc").optInt("videos_pagesize", 10))) out.put(vj(v));
                return new JSONObject().put("parameters", pg).put("videos", out);
            }
            case "InfoVideo": {
                for (JSONObject v : list("videos")) if (v.getString("id").equals(a.get("id"))) return new JSONObject().put("video", vj(v));
                return null;
            }
            case "RegisterPush":
            case "UnregisterPush": {
                String t = a.get("token"), s = a.get("type") + ":" + a.get("id");
                if (t == null) return new JSONObject().put("success", false);
                if (name.startsWith("R")) { pushes.putIfAbsent(t, new ConcurrentSkipListSet<String>()); pushes.get(t).add(s); }
                else if ("1".equals(a.get("delete"))) pushes.remove(t);
                else if (pushes.containsKey(t)) pushes.get(t).remove(s);
                return new JSONObject().put("success", true);
            }
            case "WebView": return web(a.get("view"), id);
        }
        return null;
    }

    // ---- content helpers

    List<JSONObject> list(String k) throws JSONException {
        List<JSONObject> l = new ArrayList<JSONObject>();
        JSONArray a = c.optJSONArray(k);
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.getJSONObject(i));
        if (k.equals("articles") || k.equals("videos")) Collections.sort(l, (x, y) -> Double.compare(x.optDouble("h", 0), y.optDouble("h", 0)));
        return l;
    }

    JSONObject find(String k, long id) throws JSONException {
        for (JSONObject o : list(k)) if (o.optLong("id") == id) return o;
        return null;
    }

    static boolean has(JSONArray a, long v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optLong(i) == v) return true;
        return false;
    }

    static boolean any(JSONArray a, String ids) {
        if (ids != null) for (String s : ids.split(",")) if (!s.isEmpty() && has(a, Long.parseLong(s.trim()))) return true;
        return false;
    }

    static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }

    static String slug(String s) { return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"); }

    long top() throws JSONException { return c.getJSONObject("misc").getLong("top_news_id"); }

    long day(int off) { return LocalDate.now(z).plusDays(off).atStartOfDay(z).toEpochSecond(); }

    /** Base URLs: articleurl is the site, "xxximg" and "xxximgtn" are image folders (big and small). */
    static JSONObject base(String... k) throws JSONException {
        JSONObject o = new JSONObject();
        for (String s : k) o.put(s, s.endsWith("url") ? WEB : IMG + s.replaceAll("img(tn)?$", "") + (s.endsWith("tn") ? "/small/" : "/big/"));
        return o;
    }

    JSONArray map(String k) throws JSONException {
        JSONArray out = new JSONArray();
        int i = 0;
        for (JSONObject o : list(k)) {
            JSONObject x = copy(o);
            x.remove("rounds");
            x.put("ord", o.optInt("ord", ++i)).put("img", o.optString("img", o.getLong("id") + ".png"));
            if (k.equals("teams")) x.put("std", arr(o, "cha").optLong(0));
            out.put(x);
        }
        return out;
    }

    static JSONArray arr(JSONObject o, String k) { JSONArray a = o.optJSONArray(k); return a == null ? new JSONArray() : a; }

    String nam(JSONObject p) { return p == null ? "" : p.optString("nam", p.optString("naf") + " " + p.optString("nal")); }

    JSONObject pj(JSONObject p) throws JSONException {
        JSONObject o = copy(p).put("nam", nam(p)).put("ord", p.optInt("num")).put("img", p.getLong("id") + ".jpg");
        o.remove("sta");
        o.remove("tra");
        return o;
    }

    JSONObject aj(JSONObject a) throws JSONException {
        JSONObject o = copy(a);
        long id = a.getLong("id");
        String typ = id == top() ? "news" : a.optString("typ", "news");
        o.put("typ", typ).put("dt", now - (long) (3600 * a.optDouble("h", 0))).put("url", typ + "/" + slug(a.getString("tit")) + "_" + id)
                .put("img", a.optString("img", id + ".jpg")).put("tea", arr(a, "tea")).remove("h");
        JSONArray ps = new JSONArray();
        for (int i = 0; i < arr(a, "pla").length(); i++) { JSONObject p = find("players", arr(a, "pla").getLong(i)); if (p != null) ps.put(pj(p)); }
        return o.put("pla", ps);
    }

    JSONObject vj(JSONObject v) throws JSONException {
        return new JSONObject().put("id", v.getString("id")).put("created_time", now - (long) (3600 * v.optDouble("h", 0)))
                .put("title", v.getString("title")).put("description", v.optString("description"))
                .put("thumbnail_240_url", IMG + "video/" + v.getString("id") + ".jpg").put("views_total", v.optLong("views"));
    }

    JSONObject pg;

    /** The requested page of l; sets pg to its "parameters". */
    List<JSONObject> page(Map<String, String> a, List<JSONObject> l, int size) throws JSONException {
        int n = a.containsKey("page") ? Integer.parseInt(a.get("page")) : 1, i = Math.min(l.size(), (n - 1) * size);
        pg = new JSONObject().put("pagesize", size).put("pagemax", Math.max(1, (l.size() + size - 1) / size)).put("pagenum", n);
        return l.subList(i, Math.min(l.size(), i + size));
    }

    // ---- matches and championships

    long mdt(JSONObject m) {
        int d = m.optInt("day");
        return m.optInt("sta") == 1 ? Math.max(day(d), Math.min(now - 60L * m.optInt("min"), day(d + 1) - 1))
                : day(d) + (long) (3600 * m.optDouble("hour", 12));
    }

    String round(JSONObject m) throws JSONException {
        JSONObject ch = find("championships", m.getLong("cha"));
        return ch == null ? "" : arr(ch, "rounds").optString(m.optInt("jou") - 1);
    }

    JSONObject mj(JSONObject m, boolean full) throws JSONException {
        long id = m.getLong("id"), t1 = m.optLong("te1"), t2 = m.optLong("te2"), dt = mdt(m), last = 0;
        int sta = m.optInt("sta"), min = m.optInt("min");
        JSONArray s = arr(m, "s"), sp = arr(m, "sp"), act = new JSONArray();
        JSONObject te1 = find("teams", t1), te2 = find("teams", t2);
        JSONObject o = new JSONObject().put("id", id).put("cha", m.getLong("cha")).put("sta", sta)
                .put("per", m.optString("per", sta != 1 ? "" : min <= 45 ? "1st half" : min <= 90 ? "2nd half" : "Extra time"))
                .put("te1", t1).put("te2", t2).put("sc1", s.optInt(0)).put("sc2", s.optInt(1)).put("sp1", sp.optInt(0)).put("sp2", sp.optInt(1))
                .put("pro", m.optInt("pro")).put("pen", m.optInt("pen")).put("dt", dt).put("min", min).put("mex", m.optInt("mex"))
                .put("nco", 0).put("jou", round(m)).put("men", arr(m, "men")).put("stn", te1 == null ? "" : te1.optString("stn"))
                .put("url", WEB + "match/m" + id + "_" + slug(nam(te1) + "-" + nam(te2)));
        int[] n = new int[4];
        String[] dg = {"", ""};
        for (int i = 0; i < arr(m, "act").length(); i++) {
            JSONArray x = arr(m, "act").getJSONArray(i);
            String typ = x.getString(2);
            JSONObject p1 = find("players", x.getLong(3));
            int side = p1 != null && p1.optLong("tea") == t2 ? 1 : 0, mi = x.getInt(0);
            JSONObject e = new JSONObject().put("id", id * 100 + i).put("min", mi).put("mex", x.getInt(1)).put("typ", typ)
                    .put("txt", typ.equals("goal") ? "Goal" : typ.equals("player_change") ? "Substitution" : typ.equals("card_red") ? "Red card" : "Yellow card");
            if (p1 != null) e.put("pl1", new JSONObject().put("id", x.getLong(3)).put("nam", nam(p1)).put("tea", p1.optLong("tea")));
            JSONObject p2 = x.length() > 4 ? find("players", x.getLong(4)) : null;
            if (p2 != null) e.put("pl2", new JSONObject().put("id", x.getLong(4)).put("nam", nam(p2)).put("tea", p2.optLong("tea")));
            act.put(e);
            if (typ.equals("goal")) dg[side] += (dg[side].isEmpty() ? "" : ", ") + nam(p1) + " " + mi + "'";
            if (typ.startsWith("card")) n[side + (typ.endsWith("red") ? 0 : 2)]++;
            last = dt + 60L * (mi + x.getInt(1));
        }
        o.put("act", act).put("dg1", dg[0]).put("dg2", dg[1]).put("cr1", n[0]).put("cr2", n[1]).put("cy1", n[2]).put("cy2", n[3]);
        if (last > 0) o.put("dta", last);
        if (!full) return o;
        JSONArray b = m.optJSONArray("bet"), comp = new JSONArray();
        if (b != null) o.put("bet", new JSONObject().put("ct1", b.getDouble(0)).put("ctN", b.getDouble(1)).put("ct2", b.getDouble(2))
                .put("url", "http://www.bets.example/match/" + id));
        for (long t : new long[]{t1, t2}) {
            JSONObject side = new JSONObject().put("tea", t);
            for (int pos = 0; pos < 4; pos++) for (int sub = 0; sub < 2; sub++) {
                JSONArray g = new JSONArray();
                for (JSONObject p : list("players")) if (p.optLong("tea") == t && p.optInt("pos") == pos && (p.optInt("num") > 11 ? 1 : 0) == sub)
                    g.put(pj(p).put("img", IMG + "player/big/" + p.getLong("id") + ".jpg"));
                if (g.length() > 0) side.append(sub == 0 ? "titular" : "substitute", new JSONObject().put("pos", pos).put("pla", g));
            }
            comp.put(side);
        }
        return o.put("pla", comp).put("std", standings(m.getLong("cha")));
    }

    JSONArray standings(long cid) throws JSONException {
        final Map<Long, int[]> t = new HashMap<Long, int[]>(); // pts, played, won, drawn, lost, diff
        List<Long> ids = new ArrayList<Long>();
        for (JSONObject o : list("teams")) if (has(arr(o, "cha"), cid)) { ids.add(o.getLong("id")); t.put(o.getLong("id"), new int[6]); }
        for (JSONObject m : list("matches")) if (m.optLong("cha") == cid && m.optInt("sta") == 2) {
            int g1 = arr(m, "s").optInt(0), g2 = arr(m, "s").optInt(1);
            for (int k = 0; k < 2; k++) {
                int[] r = t.get(m.optLong(k == 0 ? "te1" : "te2"));
                int d = k == 0 ? g1 - g2 : g2 - g1;
                if (r == null) continue;
                r[0] += d > 0 ? 3 : d == 0 ? 1 : 0; r[1]++; r[d > 0 ? 2 : d == 0 ? 3 : 4]++; r[5] += d;
            }
        }
        Collections.sort(ids, (x, y) -> t.get(x)[0] != t.get(y)[0] ? t.get(y)[0] - t.get(x)[0] : t.get(y)[5] - t.get(x)[5]);
        JSONArray out = new JSONArray();
        JSONObject ch = find("championships", cid);
        for (int i = 0; i < ids.size(); i++) {
            int[] r = t.get(ids.get(i));
            out.put(new JSONObject().put("id", cid * 1000 + ids.get(i)).put("tea", ids.get(i)).put("grp", nam(ch)).put("rnk", i + 1)
                    .put("pts", r[0]).put("j", r[1]).put("v", r[2]).put("n", r[3]).put("d", r[4]).put("dif", r[5]));
        }
        return out;
    }

    Object championship(long id, long roundId) throws JSONException {
        JSONObject ch = find("championships", id);
        if (ch == null) return null;
        JSONObject o = null;
        JSONArray all = map("championships"), jou = new JSONArray(), res = new JSONArray();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getLong("id") == id) o = all.getJSONObject(i);
        int cur = 1, n = arr(ch, "rounds").length();
        for (int i = 0; i < n; i++) jou.put(new JSONObject().put("id", id * 100 + i + 1).put("txt", arr(ch, "rounds").getString(i)));
        // the current round is the last one that has begun; it comes last, after the rounds before it
        for (JSONObject m : list("matches")) if (m.optLong("cha") == id && m.optInt("day") <= 0) cur = Math.max(cur, m.optInt("jou"));
        for (int r = roundId > 0 ? (int) (roundId - id * 100) : 1; r <= (roundId > 0 ? roundId - id * 100 : cur); r++) {
            TreeMap<Integer, JSONArray> days = new TreeMap<Integer, JSONArray>();
            for (JSONObject m : list("matches")) if (m.optLong("cha") == id && m.optInt("jou") == r) {
                if (!days.containsKey(m.optInt("day"))) days.put(m.optInt("day"), new JSONArray());
                days.get(m.optInt("day")).put(mj(m, false));
            }
            for (Map.Entry<Integer, JSONArray> e : days.entrySet())
                res.put(new JSONObject().put("jou", id * 100 + r).put("dt", day(e.getKey())).put("mat", e.getValue())
                        .put("txt", LocalDate.now(z).plusDays(e.getKey()).format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.ENGLISH))));
        }
        return new JSONObject().put("championship", o.put("jou", jou).put("res", res).put("std", standings(id)));
    }

    // ---- screens

    Object appConfig() throws JSONException {
        JSONObject o = new JSONObject(), h;
        for (String k : new String[]{"misc", "rubriques", "pictos", "menus", "playlists", "pubs", "partners"}) o.put(k, c.get(k));
        o.put("baseurl", new JSONObject().put("picto", IMG + "picto/").put("highlightimg", IMG + "highlight/"));
        for (int i = 0; i < arr(o, "pictos").length(); i++) { h = arr(o, "pictos").getJSONObject(i); h.put("img", h.optString("img", h.get("id") + ".png")); }
        for (int i = 0; i < arr(o, "menus").length(); i++) {
            JSONObject m = arr(o, "menus").getJSONObject(i);
            m.put("hig", arr(m, "hig"));
            for (int j = 0; j < arr(m, "hig").length(); j++) {
                h = arr(m, "hig").getJSONObject(j);
                h.put("dts", h.optLong("dts", now - 86400)).put("dte", h.optLong("dte", now + 30 * 86400L));
                JSONObject t = h.getJSONObject("tar"), a = find("articles", t.optLong("id"));
                if (a != null) t.put("tit", t.optString("tit", a.getString("tit"))).put("sub", a.optString("sub")).put("img", a.getLong("id") + ".jpg");
                for (JSONObject v : list("videos")) if (v.getString("id").equals(t.optString("cod"))) t.put("tit", v.getString("title")).put("img", v.getString("id") + ".jpg");
            }
        }
        JSONObject p = c.getJSONObject("partners");
        for (Iterator<String> k = p.keys(); k.hasNext(); ) {
            h = p.getJSONObject(k.next());
            h.put("start", h.optLong("start", now - 86400)).put("end", h.optLong("end", now + 365 * 86400L));
        }
        return o;
    }

    Object home(Map<String, String> a) throws JSONException {
        JSONObject misc = c.getJSONObject("misc");
        List<JSONObject> l = new ArrayList<JSONObject>();
        String tag = a.get("tag_id"), teams = a.get("teams"), pls = a.get("players"), key = a.get("cachekey");
        for (JSONObject x : list("articles"))
            if ((tag == null || x.optString("rub").equals(tag)) && (teams == null && pls == null || any(arr(x, "tea"), teams) || any(arr(x, "pla"), pls))) l.add(x);
        JSONArray arts = new JSONArray(), ms = new JSONArray();
        Set<Long> seen = new HashSet<Long>();
        for (JSONObject x : page(a, l, misc.getInt("pagesize"))) { arts.put(aj(x)); seen.add(x.getLong("id")); }
        JSONObject k = key == null || !key.matches("(news|flash)-\\d+") ? null : find("articles", Long.parseLong(key.replaceAll("\\D", "")));
        if (k != null && !seen.contains(k.getLong("id"))) arts.put(aj(k));
        for (JSONObject m : list("matches"))
            if (m.optInt("day") == 0 && (teams == null || any(new JSONArray().put(m.optLong("te1")).put(m.optLong("te2")), teams))) ms.put(mj(m, false));
        return new JSONObject().put("baseurl", base("articleurl", "articleimg", "articleimgtn", "playerimg")).put("parameters", pg)
                .put("misc", new JSONObject().put("top_news_id", top())
                        .put("appconfig_last_update", Math.min(now, misc.getLong("appconfig_last_update")))
                        .put("listclubs_last_update", Math.min(now, misc.getLong("listclubs_last_update")))
                        .put("current_android_app_version", misc.getString("current_android_app_version"))
                        .put("popup_update_frequency", misc.get("popup_update_frequency")))
                .put("articles", arts).put("matches", ms);
    }

    Object club(long id) throws JSONException {
        JSONObject t = null;
        JSONArray ts = map("teams");
        for (int i = 0; i < ts.length(); i++) if (ts.getJSONObject(i).getLong("id") == id) t = ts.getJSONObject(i);
        if (t == null) return null;
        JSONArray art = new JSONArray(), chr = new JSONArray();
        for (int pos = 0; pos < 4; pos++) {
            JSONArray g = new JSONArray();
            for (JSONObject p : list("players")) if (p.optLong("tea") == id && p.optInt("pos") == pos) g.put(pj(p));
            if (g.length() > 0) t.append("pla", new JSONObject().put("pos", pos).put("pla", g));
        }
        for (JSONObject x : list("articles")) if (has(arr(x, "tea"), id)) art.put(aj(x));
        for (int i = 0; i < arr(t, "cha").length(); i++) {
            JSONArray mat = new JSONArray();
            for (JSONObject m : list("matches")) if (m.optLong("cha") == arr(t, "cha").getLong(i) && (m.optLong("te1") == id || m.optLong("te2") == id)) mat.put(mj(m, false));
            chr.put(new JSONObject().put("id", arr(t, "cha").getLong(i)).put("mat", mat));
        }
        return new JSONObject().put("baseurl", base("teamimgtn", "playerimg", "articleurl", "articleimg", "articleimgtn"))
                .put("item", t.put("pla", arr(t, "pla")).put("art", art).put("chr", chr));
    }

    Object player(long id) throws JSONException {
        JSONObject p = find("players", id);
        if (p == null) return null;
        JSONObject o = pj(p);
        JSONArray art = new JSONArray(), stq = new JSONArray();
        for (JSONObject x : list("articles")) if (has(arr(x, "pla"), id)) art.put(aj(x));
        JSONObject team = find("teams", p.optLong("tea"));
        JSONArray st = p.optJSONArray("sta");
        if (st == null) st = new JSONArray().put(new JSONObject().put("cha", team == null ? 0 : arr(team, "cha").optLong(0))
                .put("nma", p.optInt("nma")).put("ngo", p.optInt("ngo")).put("min", 80 * p.optInt("nma")));
        for (int i = 0; i < st.length(); i++) {
            JSONObject s = st.getJSONObject(i), q = new JSONObject().put("hsh", id + "-" + s.optLong("cha")).put("cha", s.optLong("cha"))
                    .put("nam", nam(find("championships", s.optLong("cha")))).put("num", p.optInt("num"));
            for (String k : new String[]{"ngo", "pen", "nma", "in", "out", "cr", "cy", "min"}) q.put(k, s.optInt(k));
            stq.put(q);
        }
        LocalDate d = LocalDate.now(z);
        int y = d.getYear() - (d.getMonthValue() < 7 ? 1 : 0);
        String season = y + "/" + (y + 1);
        return new JSONObject().put("baseurl", base("teamimg", "teamimgtn", "playerimg", "articleurl", "articleimg", "articleimgtn"))
                .put("item", o.put("tra", tra(p)).put("art", art).put("yea", new JSONArray().put(new JSONObject()
                        .put("hsh", id + "-" + y).put("tea", p.optLong("tea")).put("nam", season).put("stq", stq))));
    }

    JSONArray tra(JSONObject p) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < arr(p, "tra").length(); i++) {
            JSONObject t = arr(p, "tra").getJSONObject(i);
            out.put(copy(t).put("hsh", p.get("id") + "-t" + i).put("typ", t.optString("typ", "transfer")).put("amo", t.optInt("amo"))
                    .put("dev", t.optString("dev", "EUR")).put("dt", now + 86400L * t.optInt("d")));
        }
        return out;
    }

    Object search(Map<String, String> a) throws JSONException {
        String q = a.containsKey("q") ? a.get("q").toLowerCase(Locale.ROOT) : "", t = a.get("type");
        int lim = a.containsKey("limit") ? Integer.parseInt(a.get("limit")) : 5;
        if (t != null) t = t.startsWith("pl") ? "players" : t.startsWith("ch") || t.startsWith("co") ? "championships" : "teams";
        JSONObject o = new JSONObject().put("baseurl", base("playerimg", "teamimg"));
        for (String k : new String[]{"teams", "championships", "players"}) {
            if (t != null && !t.equals(k)) continue;
            JSONArray src = k.equals("players") ? new JSONArray() : map(k), it = new JSONArray();
            if (k.equals("players")) for (JSONObject p : list("players")) src.put(pj(p));
            int n = 0;
            for (int i = 0; i < src.length(); i++)
                if (src.getJSONObject(i).getString("nam").toLowerCase(Locale.ROOT).contains(q) && n++ < lim) it.put(src.getJSONObject(i));
            o.put(k, new JSONObject().put("count", n).put("items", it));
        }
        return o;
    }

    Object web(String view, long id) throws JSONException {
        StringBuilder b = new StringBuilder();
        String title;
        if ("help".equals(view) || "info".equals(view)) {
            title = view.equals("help") ? "Help" : "Infos";
            b.append("<p>").append(c.optString(view)).append("</p>");
        } else if ("standing_championship".equals(view)) {
            JSONObject ch = find("championships", id);
            if (ch == null) return null;
            title = nam(ch);
            b.append("<table><tr><th>#</th><th>Team</th><th>Pts</th><th>P</th><th>W</th><th>D</th><th>L</th><th>GD</th></tr>");
            JSONArray s = standings(id);
            for (int i = 0; i < s.length(); i++) {
                JSONObject r = s.getJSONObject(i);
                b.append("<tr><td>").append(r.get("rnk")).append("</td><td>").append(nam(find("teams", r.getLong("tea"))));
                for (String k : new String[]{"pts", "j", "v", "n", "d", "dif"}) b.append("</td><td>").append(r.get(k));
                b.append("</td></tr>");
            }
            b.append("</table>");
        } else if ("live_transfer".equals(view)) {
            title = "Live transfers";
            TreeMap<Long, String> l = new TreeMap<Long, String>(Collections.<Long>reverseOrder());
            for (JSONObject p : list("players")) {
                JSONArray t = tra(p);
                for (int i = 0; i < t.length(); i++) {
                    JSONObject x = t.getJSONObject(i);
                    l.put(x.getLong("dt") * 1000 + i, "<li>" + Instant.ofEpochSecond(x.getLong("dt")).atZone(z).toLocalDate() + ": " + nam(p) + ", "
                            + nam(find("teams", x.getLong("te1"))) + " to " + nam(find("teams", x.getLong("te2"))) + " (" + x.getString("typ")
                            + (x.getInt("amo") > 0 ? ", " + x.getInt("amo") + " " + x.getString("dev") : "") + ")</li>");
                }
            }
            b.append("<ul>");
            for (String s : l.values()) b.append(s);
            b.append("</ul>");
        } else return null;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + b + "</body></html>";
    }

    // ---- placeholder image: a solid 32x32 PNG of the given colour

    static byte[] png(int rgb) throws IOException {
        int w = 32;
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int i = 0; i < raw.length; i++) { int x = i % (1 + 3 * w); if (x > 0) raw[i] = (byte) (rgb >> (8 * (2 - (x - 1) % 3))); }
        ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw);
        d.close();
        DataOutputStream o = new DataOutputStream(out);
        o.writeLong(0x89504E470D0A1A0AL);
        chunk(o, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(DataOutputStream o, String t, byte[] b) throws IOException {
        CRC32 c = new CRC32();
        c.update(t.getBytes("US-ASCII"));
        c.update(b);
        o.writeInt(b.length);
        o.writeBytes(t);
        o.write(b);
        o.writeInt((int) c.getValue());
    }
}
