// Stand-in for the project's backend web service, for tests and local runs: in-memory state, data files, XML/JSON helpers.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

final class Store {
    static final class User {
        String id, mobile, login, password = "", name = "", email = "", imei, token, pendingToken, loginMode = "", settings = "";
        String questionId = "0", answer = "", aadhaar = "", uniqueKey = "", pendingMobile;
        int failedLogins; long lockedUntil;
        final Map<String, String[]> pins = new HashMap<>(); // project -> {pin, questionId, answer}
        final Set<String> passed = new HashSet<>(); // roles left once a record of their form was accepted (roles.txt column 5)
    }
    static final class Otp {
        final String code, target; final long expires; String token, ref; int tries;
        Otp(String code, String target) { this.code = code; this.target = target; expires = System.currentTimeMillis() + 600_000; }
    }
    static final Pattern TOKEN = Pattern.compile("tok[0-9a-f]{32}");

    final Path data, files;
    final String base, host;
    final long started = System.currentTimeMillis();
    final SecureRandom rnd = new SecureRandom();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, User> byToken = new HashMap<>();
    final Map<String, Otp> otps = new HashMap<>();
    final Map<String, String> lastOtp = new HashMap<>();
    final Map<String, Deque<Long>> otpRequests = new HashMap<>();
    final Map<String, long[]> blocks = new HashMap<>(); // mobile -> {until, status}
    final Map<String, Integer> wrongOtps = new HashMap<>();
    final List<String> records = new ArrayList<>();
    final List<String> uploaded = new ArrayList<>();
    final List<String> dataRequests = new ArrayList<>(); // GETDATA request XML as received
    final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    final List<String> adminMessages = new ArrayList<>();
    final List<String> appVersions = new ArrayList<>(); // app updates reported by devices: "previous>current"
    final Map<String, Set<String>> confirmed = new HashMap<>();
    final Map<String, String> devices = new HashMap<>();
    final Map<String, byte[]> objects = new HashMap<>();
    final Map<String, User> jwts = new HashMap<>(); // document server (STORAGE=Nuxeo): sign-in tokens, upload batches (index -> {name, bytes}), folders, documents (uid -> {path, bytes})
    final Map<String, Map<String, Object[]>> batches = new HashMap<>();
    final Set<String> folders = new HashSet<>();
    final Map<String, Object[]> documents = new HashMap<>();
    int nextId = 1001;

    Store(Path data, int port) throws IOException {
        this.data = data;
        this.files = Files.createTempDirectory("standin-files");
        this.host = "http://127.0.0.1:" + port;
        this.base = host + "/";
        for (String[] f : rows("users.txt")) {
            User u = newUser(f[0]);
            u.login = f[1]; u.password = at(f, 2); u.name = at(f, 3); u.email = at(f, 4); u.loginMode = at(f, 5).trim(); u.settings = at(f, 6).trim();
        }
    }

    static Path findData() {
        String p = System.getProperty("standin.data");
        if (p != null) return Paths.get(p);
        URL u = Store.class.getResource("data/project.xml");
        if (u != null && "file".equals(u.getProtocol())) return Paths.get(u.getPath()).getParent();
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent())
            for (String s : new String[]{"stubs/standin/data", "main/stubs/standin/data"})
                if (Files.isDirectory(d.resolve(s))) return d.resolve(s);
        throw new IllegalStateException("stand-in data folder not found; set -Dstandin.data=<dir>");
    }

    // ---- users, tokens, OTPs
    User newUser(String mobile) {
        User u = new User();
        u.id = String.valueOf(nextId++); u.mobile = mobile; u.login = mobile;
        users.put(u.id, u);
        return u;
    }
    User find(String key) {
        if (key == null || key.isEmpty()) return null;
        User u = users.get(key);
        if (u != null) return u;
        for (User x : users.values()) if (key.equals(x.mobile)) return x;
        for (User x : users.values()) if (key.equalsIgnoreCase(x.login)) return x;
        return null;
    }
    String newToken() {
        byte[] b = new byte[16]; rnd.nextBytes(b);
        StringBuilder s = new StringBuilder("tok");
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
    String grant(User u) { // a new live session ends every earlier one of this user
        u.token = newToken(); byToken.put(u.token, u); return u.token;
    }
    String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(i == 0 ? 1 + rnd.nextInt(9) : rnd.nextInt(10));
        return s.toString();
    }
    Otp sendOtp(String key, String target) {
        Otp o = new Otp(digits(6), target);
        otps.put(key, o); lastOtp.put(target, o.code);
        System.out.println("OTP for " + target + ": " + o.code);
        return o;
    }
    /** null = right; else the reason. Counts wrong tries; 5 wrong block the mobile for a minute. */
    String checkOtp(String key, String given, String mobile) {
        if (blocked(mobile) != 0) return "Too many attempts, try again later";
        Otp o = otps.get(key);
        if (o == null || o.expires < System.currentTimeMillis()) return "OTP expired, request a new one";
        if (o.code.equals(given)) { otps.remove(key); wrongOtps.remove(mobile); return null; }
        int n = wrongOtps.merge(mobile, 1, Integer::sum);
        if (++o.tries >= 5 || n >= 5) { otps.remove(key); block(mobile, 60_000, 9); wrongOtps.remove(mobile); }
        return "Invalid OTP";
    }
    int blocked(String mobile) {
        long[] b = blocks.get(mobile);
        if (b == null) return 0;
        if (b[0] < System.currentTimeMillis()) { blocks.remove(mobile); return 0; }
        return (int) b[1];
    }
    void block(String mobile, long ms, int status) { blocks.put(mobile, new long[]{System.currentTimeMillis() + ms, status}); }
    /** Counts OTP requests; more than 5 within an hour blocks the mobile for an hour. */
    boolean tooManyRequests(String mobile) {
        long now = System.currentTimeMillis();
        Deque<Long> q = otpRequests.computeIfAbsent(mobile, k -> new ArrayDeque<>());
        while (!q.isEmpty() && q.peekFirst() < now - 3_600_000) q.pollFirst();
        q.addLast(now);
        if (q.size() <= 5) return false;
        q.clear(); block(mobile, 3_600_000, 8);
        return true;
    }

    // ---- data files (read on every use, so a tester's edits apply at once)
    Path file(String name) { return data.resolve(name); }
    String text(String name) throws IOException { return new String(Files.readAllBytes(file(name)), StandardCharsets.UTF_8); }
    List<String[]> rows(String name) throws IOException {
        List<String[]> out = new ArrayList<>();
        if (!Files.exists(file(name))) return out;
        for (String l : Files.readAllLines(file(name), StandardCharsets.UTF_8))
            if (!l.trim().isEmpty() && !l.startsWith("#")) out.add(l.split("\\|", -1));
        return out;
    }
    Element xml(String name) throws IOException { return parse(text(name)); }
    /** data/tables/NAME.txt: header "COL[:DATATYPE_ID]|...", then rows. Returns header (with types) first. */
    List<String[]> table(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_]+")) return new ArrayList<>();
        return rows("tables/" + name + ".txt");
    }
    static List<Map<String, String>> records(List<String[]> t) {
        List<Map<String, String>> out = new ArrayList<>();
        for (int r = 1; r < t.size(); r++) {
            Map<String, String> m = new LinkedHashMap<>();
            for (int c = 0; c < t.get(0).length; c++) m.put(t.get(0)[c].split(":")[0].trim(), at(t.get(r), c).trim());
            out.add(m);
        }
        return out;
    }
    String sub(String s) { return s.replace("{BASE}", base).replace("{HOST}", host); }
    static String at(String[] a, int i) { return i < a.length ? a[i] : ""; }
    static String now(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t)); }

    // ---- XML
    static Element parse(String xml) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) { throw new IOException("bad XML: " + e.getMessage(), e); }
    }
    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    /** Minified copy of an element: no whitespace-only text, no comments, placeholders filled. */
    String min(Node n) {
        StringBuilder b = new StringBuilder();
        min(n, b);
        return b.toString();
    }
    private void min(Node n, StringBuilder b) {
        if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
            if (!n.getNodeValue().trim().isEmpty()) b.append(esc(sub(n.getNodeValue().trim())));
            return;
        }
        if (n.getNodeType() != Node.ELEMENT_NODE) return;
        String tag = n.getNodeName();
        b.append('<').append(tag);
        NamedNodeMap a = n.getAttributes();
        for (int i = 0; i < a.getLength(); i++)
            b.append(' ').append(a.item(i).getNodeName()).append("=\"").append(esc(sub(a.item(i).getNodeValue()))).append('"');
        b.append('>');
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) min(c, b);
        b.append("</").append(tag).append('>');
    }
    static List<Element> kids(Element e, String tag) {
        List<Element> out = new ArrayList<>();
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element && (tag == null || tag.equals(c.getLocalName() != null ? c.getLocalName() : c.getNodeName()))) out.add((Element) c);
        return out;
    }
    static String child(Element e, String tag) {
        for (Element c : kids(e, tag)) return c.getTextContent().trim();
        return "";
    }
    /** Flat reply the app's parsers read as tag -> text; empty values are left out. */
    static String results(String... kv) {
        StringBuilder b = new StringBuilder("<Results>");
        for (int i = 0; i + 1 < kv.length; i += 2)
            if (kv[i + 1] != null && !kv[i + 1].isEmpty()) b.append('<').append(kv[i]).append('>').append(esc(kv[i + 1])).append("</").append(kv[i]).append('>');
        return b.append("</Results>").toString();
    }

    // ---- JSON (request bodies and sync files are small)
    static Object json(String s) { return new Json(s).val(); }
    static String js(Object o) {
        if (o == null) return "null";
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(js(e.getKey()) + ":" + js(e.getValue()));
            return j.toString();
        }
        if (o instanceof Collection) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object x : (Collection<?>) o) j.add(js(x));
            return j.toString();
        }
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        return b.append('"').toString();
    }
    private static final class Json {
        final String s; int i;
        Json(String s) { this.s = s; }
        void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        Object val() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++; ws();
                if (s.charAt(i) == '}') { i++; return m; }
                do { String k = (String) val(); ws(); i++; m.put(k, val()); ws(); } while (s.charAt(i++) == ',');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++; ws();
                if (s.charAt(i) == ']') { i++; return l; }
                do { l.add(val()); ws(); } while (s.charAt(i++) == ',');
                return l;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; ; ) {
                    char d = s.charAt(i++);
                    if (d == '"') return b.toString();
                    if (d != '\\') { b.append(d); continue; }
                    d = s.charAt(i++);
                    if (d == 'u') { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    else b.append(d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d);
                }
            }
            int st = i;
            while (i < s.length() && ",}] \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String t = s.substring(st, i);
            return t.equals("null") ? null : t.equals("true") ? Boolean.TRUE : t.equals("false") ? Boolean.FALSE : t;
        }
    }
}
