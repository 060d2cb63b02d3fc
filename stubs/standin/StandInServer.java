// Stand-in for the project's backend web service, for tests and local runs: HTTP server on 127.0.0.1 (REST, SOAP, uploads, files, payment pages, directions, S3-style storage),
// and on a second (TLS) port the AWS endpoints the AWS SDK calls: Cognito Identity, Rekognition face collections, S3.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.w3c.dom.Element;

public final class StandInServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store st;
    private final Rest rest;

    private StandInServer(HttpServer http, Path data) throws IOException {
        this.http = http;
        this.st = new Store(data, http.getAddress().getPort());
        this.rest = new Rest(st);
        Path fd = st.file("faces");
        if (Files.isDirectory(fd)) try (DirectoryStream<Path> cs = Files.newDirectoryStream(fd)) {
            for (Path c : cs) try (DirectoryStream<Path> fs = Files.newDirectoryStream(c)) {
                List<Face> l = new ArrayList<>();
                faces.put(c.getFileName().toString(), l);
                for (Path f : fs) { double[] g = sig(Files.readAllBytes(f)); if (g != null && g.length > 0) l.add(new Face(f.getFileName().toString().replaceAll("\\.[^.]*$", ""), g)); }
            }
        }
        this.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static StandInServer start(int port) throws IOException { return start(port, Store.findData()); }
    public static StandInServer start(int port, Path dataDir) throws IOException {
        return new StandInServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), dataDir);
    }
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return st.base; }
    public void stop() { http.stop(0); if (aws != null) aws.stop(0); pool.shutdownNow(); }
    public String lastOtp(String mobile) { synchronized (rest) { return st.lastOtp.get(mobile); } }
    public String userId(String mobile) { synchronized (rest) { Store.User u = rest.byMobile(mobile); return u == null ? null : u.id; } }
    public int uploadedRecordCount() { synchronized (rest) { return st.records.size(); } }
    public List<String> uploadedRecords() { synchronized (rest) { return new ArrayList<>(st.records); } }
    public List<String> uploadedFiles() { synchronized (rest) { return new ArrayList<>(st.uploaded); } }
    public List<String> dataRequests() { synchronized (rest) { return new ArrayList<>(st.dataRequests); } }
    public List<String> indexedFaces(String collection) { synchronized (rest) { List<String> l = new ArrayList<>(); for (Face f : faces.getOrDefault(collection, List.of())) l.add(f.ext); return l; } }
    public Set<String> storedObjects() { synchronized (rest) { return new TreeSet<>(st.objects.keySet()); } }
    public String paymentStatus(String orderId) { synchronized (rest) { Map<String, String> o = st.orders.get(orderId); return o == null ? null : o.get("STATUS"); } }

    public static void main(String[] a) throws Exception {
        StandInServer s = a.length > 1 ? start(Integer.parseInt(a[0]), Path.of(a[1])) : start(a.length > 0 ? Integer.parseInt(a[0]) : 0);
        System.out.println("Stand-in server at " + s.baseUrl() + " (data " + s.st.data + "), AWS SDK region override " + s.awsRegions());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().replaceAll("/+", "/"), m = x.getRequestMethod();
            String low = path.toLowerCase(Locale.ROOT);
            if (m.equals("POST") && low.startsWith("/api/appsavyservices/")) rest(x, path.substring(21));
            else if (m.equals("POST") && path.startsWith("/api/v1/")) rest(x, path);
            else if (m.equals("POST") && low.equals("/services.asmx")) soap(x);
            else if (low.equals("/file_handler")) fileHandler(x);
            else if (m.equals("POST") && path.equals("/payment/gateway")) gateway(x);
            else if (path.equals("/payment/return")) paymentReturn(x);
            else if (path.equals("/maps/api/directions/json")) send(x, 200, "application/json; charset=utf-8", directions(query(x)));
            else if (x.getRequestHeaders().containsKey("X-Amz-Target")) amz(x);
            else s3(x, path, m);
        } catch (Exception e) {
            e.printStackTrace();
            send(x, 500, "text/plain", "Server error: " + e);
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int code, String type, String body) throws IOException {
        send(x, code, type, body.getBytes(StandardCharsets.UTF_8));
    }
    private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        boolean none = x.getRequestMethod().equals("HEAD") || body.length == 0;
        x.sendResponseHeaders(code, none ? -1 : body.length);
        if (!none) try (OutputStream o = x.getResponseBody()) { o.write(body); }
    }
    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }
    private static Map<String, String> query(HttpExchange x) { return form(x.getRequestURI().getRawQuery()); }

    // ---- REST (JSON body) and the multipart upload
    private void rest(HttpExchange x, String method) throws Exception {
        byte[] raw = x.getRequestBody().readAllBytes();
        Rest.Req r = new Rest.Req();
        x.getRequestHeaders().forEach((k, v) -> r.hdr.put(k, v.isEmpty() ? "" : v.get(0)));
        String type = r.h("Content-Type");
        Rest.Reply rep;
        try {
            String doc = method.startsWith("/api/v1/") ? method.substring(8) : null; // the document server
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) rep = upload(r, raw, type, doc);
            else {
                String body = new String(raw, StandardCharsets.UTF_8).trim();
                if (body.startsWith("{")) {
                    @SuppressWarnings("unchecked") Map<String, Object> j = (Map<String, Object>) Store.json(body);
                    r.body.putAll(j);
                }
                rep = doc != null ? rest.docs(r, doc, null, null) : rest.call(method, r);
            }
        } catch (Rest.Unauthorized u) {
            rep = new Rest.Reply(401, "Unauthorized", "text/plain");
        }
        send(x, rep.code, rep.type, rep.body);
    }
    private static final String[][] PARTS = {{"FORM_ID", "FORMID"}, {"CONTROL_ID", "CONTROLID"}, {"UNIQUEID", "UNIQUE_ID"}, {"TAG_VALUE", "TAGVALUE"}, {"FILENAME", "FILE_NAME"}};
    private Rest.Reply upload(Rest.Req r, byte[] raw, String type, String doc) throws Exception {
        String boundary = type.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        Map<String, String> fields = new HashMap<>();
        List<String> texts = new ArrayList<>();
        String fileName = null;
        byte[] file = null;
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        for (int i = indexOf(raw, d, 0); i >= 0; ) {
            int start = i + d.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            int next = indexOf(raw, d, start), he = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || he < 0 || he > next) break;
            String headers = new String(raw, start, he - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(raw, he + 4, Math.max(he + 4, next - 2));
            String name = headers.replaceAll("(?is).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.matches("(?is).*filename=\".*")) { file = content; fileName = headers.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1"); }
            else {
                String v = new String(content, StandardCharsets.UTF_8).trim();
                texts.add(v);
                for (String[] p : PARTS) if (p[0].equalsIgnoreCase(name) || p[1].equalsIgnoreCase(name)) fields.put(p[0], v);
            }
            i = next;
        }
        if (doc != null) return rest.docs(r, doc, fileName, file);
        if (fields.isEmpty()) for (int k = 0; k < texts.size() && k < PARTS.length; k++) fields.put(PARTS[k][0], texts.get(k));
        return rest.upload(r, fields, fileName, file);
    }
    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- SOAP 1.1 (tempuri.org)
    private void soap(HttpExchange x) throws Exception {
        Element env = Store.parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Rest.Req r = new Rest.Req();
        Element call = null;
        for (Element part : Store.kids(env, null)) {
            for (Element e : Store.kids(part, null)) {
                if (part.getLocalName().equals("Header") && e.getLocalName().equals("UserCredentials"))
                    for (Element c : Store.kids(e, null)) r.hdr.put(c.getLocalName().equalsIgnoreCase("formid") ? "formId" : c.getLocalName(), c.getTextContent().trim());
                if (part.getLocalName().equals("Body") && call == null) call = e;
            }
        }
        if (call == null) { send(x, 400, "text/plain", "No SOAP body"); return; }
        for (Element p : Store.kids(call, null)) r.body.put(p.getLocalName(), p.getTextContent());
        String m = call.getLocalName(), inner;
        try {
            inner = rest.soap(m, r);
            if (inner == null) {
                Rest.Reply rep = rest.call(m, r);
                if (rep.code != 200) { send(x, rep.code, "text/plain", rep.body); return; }
                inner = rep.type.contains("xml") ? rep.body.replaceFirst("^<\\?xml[^>]*\\?>", "") : Store.esc(rep.body);
            }
        } catch (Rest.Unauthorized u) {
            send(x, 401, "text/plain", "Unauthorized");
            return;
        }
        send(x, 200, "text/xml; charset=utf-8", "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><" + m
                + "Response xmlns=\"http://tempuri.org/\"><" + m + "Result>" + inner + "</" + m + "Result></" + m + "Response></soap:Body></soap:Envelope>");
    }

    // ---- GET File_Handler?FILE=name: uploaded files first, then data/files/
    private void fileHandler(HttpExchange x) throws IOException {
        String name = query(x).getOrDefault("FILE", "").replaceAll(".*[/\\\\]", "");
        Path p = st.files.resolve(name);
        if (name.isEmpty() || !Files.isRegularFile(p)) p = st.file("files").resolve(name);
        if (name.isEmpty() || name.startsWith(".") || !Files.isRegularFile(p)) { send(x, 404, "text/plain", "File not found"); return; }
        String type = Files.probeContentType(p);
        x.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        send(x, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(p));
    }

    // ---- payment gateway stand-in (billing): checks the signed form, never takes money, always ends UNPAID
    private void gateway(HttpExchange x) throws Exception {
        Map<String, String> f = form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String order = f.getOrDefault("order_no", ""), reason;
        synchronized (rest) {
            Element s = rest.server();
            String data = String.join("|", f.get("email"), f.get("phone"), f.get("firstname"), f.get("service_code"), order, f.get("amount"), f.get("MID"));
            Map<String, String> o = st.orders.get(order);
            if (!Store.child(s, "MERCHANTID").equals(f.get("MID")) || !Store.child(s, "ACCESSCODE").equals(f.get("service_code"))
                    || !hmac(Store.child(s, "WORKINGKEY"), data).equalsIgnoreCase(f.getOrDefault("hash", ""))) reason = "Invalid payment request";
            else if (o == null) reason = "Unknown order";
            else if (Double.parseDouble(o.get("TOTAL_AMOUNT")) != Double.parseDouble(f.getOrDefault("amount", "-1"))) reason = "Amount does not match the order";
            else reason = "Payment not completed";
            if (o != null) o.put("STATUS", "UNPAID");
        }
        x.getResponseHeaders().set("Location", st.base + "payment/return?order_no=" + URLEncoder.encode(order, StandardCharsets.UTF_8)
                + "&status=UNPAID&reason=" + URLEncoder.encode(reason, StandardCharsets.UTF_8));
        send(x, 302, "text/plain", "");
    }
    static String hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder b = new StringBuilder();
        for (byte v : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", v));
        return b.toString();
    }
    private void paymentReturn(HttpExchange x) throws IOException {
        Map<String, String> q = query(x);
        String order = q.getOrDefault("order_no", ""), status;
        synchronized (rest) { Map<String, String> o = st.orders.get(order); status = o == null ? "UNPAID" : o.get("STATUS"); }
        send(x, 200, "text/html; charset=utf-8", "<html><head><title>Payment " + status + "</title></head><body><h3>Payment status: " + status
                + "</h3><p>Order " + Store.esc(order) + ": " + Store.esc(q.getOrDefault("reason", "")) + "</p></body></html>");
    }

    // ---- directions (Google Directions JSON shape): a straight driving line between the two points
    static String directions(Map<String, String> q) {
        try {
            String[] o = q.get("origin").split(","), d = q.get("destination").split(",");
            double la1 = Double.parseDouble(o[0]), lo1 = Double.parseDouble(o[1]), la2 = Double.parseDouble(d[0]), lo2 = Double.parseDouble(d[1]);
            double r = Math.toRadians(1), h = Math.pow(Math.sin((la2 - la1) * r / 2), 2) + Math.cos(la1 * r) * Math.cos(la2 * r) * Math.pow(Math.sin((lo2 - lo1) * r / 2), 2);
            long m = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))), s = Math.round(m / (40 / 3.6));
            double[][] pts = new double[11][];
            for (int i = 0; i <= 10; i++) pts[i] = new double[]{la1 + (la2 - la1) * i / 10, lo1 + (lo2 - lo1) * i / 10};
            String start = "{\"lat\":" + la1 + ",\"lng\":" + lo1 + "}", end = "{\"lat\":" + la2 + ",\"lng\":" + lo2 + "}", line = Store.js(polyline(pts));
            String dist = "{\"text\":\"" + String.format(Locale.US, "%.1f km", m / 1000.0) + "\",\"value\":" + m + "}", dur = "{\"text\":\"" + Math.max(1, s / 60) + " mins\",\"value\":" + s + "}";
            return "{\"status\":\"OK\",\"routes\":[{\"summary\":\"Direct\",\"overview_polyline\":{\"points\":" + line + "},\"legs\":[{\"distance\":" + dist
                    + ",\"duration\":" + dur + ",\"start_location\":" + start + ",\"end_location\":" + end + ",\"steps\":[{\"distance\":" + dist
                    + ",\"duration\":" + dur + ",\"start_location\":" + start + ",\"end_location\":" + end + ",\"html_instructions\":\"Head to destination\",\"polyline\":{\"points\":"
                    + line + "},\"travel_mode\":\"DRIVING\"}]}]}]}";
        } catch (Exception e) {
            return "{\"status\":\"INVALID_REQUEST\",\"routes\":[]}";
        }
    }
    static String polyline(double[][] pts) {
        StringBuilder b = new StringBuilder();
        long plat = 0, plng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long v : new long[]{lat - plat, lng - plng}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) { b.append((char) ((0x20 | (v & 0x1f)) + 63)); v >>= 5; }
                b.append((char) (v + 63));
            }
            plat = lat; plng = lng;
        }
        return b.toString();
    }

    // ---- S3-style object storage (path style /bucket/key)
    private void s3(HttpExchange x, String path, String m) throws Exception {
        if (path.length() < 2 || !m.matches("PUT|GET|HEAD|DELETE")) { send(x, 404, "text/plain", "Not found"); return; }
        byte[] body = x.getRequestBody().readAllBytes();
        synchronized (rest) {
            if (m.equals("PUT")) {
                String sha = x.getRequestHeaders().getFirst("x-amz-content-sha256");
                if (sha != null && sha.startsWith("STREAMING-")) body = unchunk(body);
                st.objects.put(path, body);
                x.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
                send(x, 200, "text/plain", "");
            } else if (m.equals("DELETE")) { st.objects.remove(path); send(x, 204, "text/plain", ""); }
            else if (!st.objects.containsKey(path)) send(x, 404, "application/xml", "<Error><Code>NoSuchKey</Code><Message>The specified key does not exist.</Message></Error>");
            else { x.getResponseHeaders().set("ETag", "\"" + md5(st.objects.get(path)) + "\""); send(x, 200, "application/octet-stream", st.objects.get(path)); }
        }
    }
    private static byte[] unchunk(byte[] b) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int i = 0;
        while (i < b.length) {
            int eol = indexOf(b, new byte[]{'\r', '\n'}, i);
            if (eol < 0) break;
            int n = Integer.parseInt(new String(b, i, eol - i, StandardCharsets.ISO_8859_1).split(";")[0].trim(), 16);
            if (n == 0) break;
            out.write(b, eol + 2, n);
            i = eol + 2 + n + 2;
        }
        return out.toByteArray();
    }
    private static String md5(byte[] b) throws Exception {
        StringBuilder s = new StringBuilder();
        for (byte v : MessageDigest.getInstance("MD5").digest(b)) s.append(String.format("%02x", v));
        return s.toString();
    }

    // ---- AWS endpoints over TLS (the SDK speaks https only) on a second loopback port, named to the SDK by a region override file
    private HttpsServer aws;
    private SSLContext ssl;
    private final Map<String, String> identities = new HashMap<>();
    private final Map<String, Long> keys = new HashMap<>();
    private final Map<String, List<Face>> faces = new HashMap<>();
    private static final class Face {
        final String id = UUID.randomUUID().toString(), image = UUID.randomUUID().toString(), ext;
        final double[] sig;
        Face(String ext, double[] sig) { this.ext = ext; this.sig = sig; }
    }

    /** The file for the system property com.amazonaws.regions.RegionUtils.fileOverride; starts the TLS port (a fresh self-signed key) once. */
    public synchronized Path awsRegions() throws Exception {
        Path dir = Files.createTempDirectory("standin-aws"), ks = dir.resolve("tls.p12");
        if (aws == null) {
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-keystore", ks.toString(), "-storetype", "PKCS12",
                    "-storepass", "standin", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2").redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore k = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(ks)) { k.load(in, "standin".toCharArray()); }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(k, "standin".toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(k);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            aws = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            aws.setHttpsConfigurator(new HttpsConfigurator(ssl));
            aws.setExecutor(pool);
            aws.createContext("/", this::handle);
            aws.start();
        }
        Files.writeString(dir.resolve("aws-regions.xml"), st.text("aws-regions.xml").replaceAll("(?s)<!--.*?-->\\s*", "").replace("{AWS}", "127.0.0.1:" + aws.getAddress().getPort()));
        return dir.resolve("aws-regions.xml");
    }
    /** Trusts the TLS port's key (for the client side). */
    public SSLContext tls() { return ssl; }

    private void amz(HttpExchange x) throws Exception {
        String target = x.getRequestHeaders().getFirst("X-Amz-Target"), op = target.substring(target.indexOf('.') + 1), auth = x.getRequestHeaders().getFirst("Authorization");
        @SuppressWarnings("unchecked") Map<String, Object> in = (Map<String, Object>) Store.json(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String[] r;
        synchronized (rest) {
            String key = auth == null ? "" : auth.replaceAll(".*Credential=([^/]*)/.*", "$1");
            if (target.startsWith("AWSCognitoIdentityService.")) r = cognito(op, in);
            else if (!target.startsWith("RekognitionService.")) r = new String[]{"UnknownOperationException", "Unknown operation " + target};
            else if (keys.getOrDefault(key, 0L) < System.currentTimeMillis()) r = new String[]{"UnrecognizedClientException", "The security token included in the request is invalid."};
            else r = rekognition(op, in);
        }
        x.getResponseHeaders().set("x-amzn-RequestId", UUID.randomUUID().toString());
        send(x, r[0] == null ? 200 : 400, "application/x-amz-json-1.1", r[0] == null ? r[1] : "{\"__type\":" + Store.js(r[0]) + ",\"message\":" + Store.js(r[1]) + "}");
    }
    // Cognito Identity: an identity id per GetId, short-lived made-up keys per GetCredentialsForIdentity; {error, message} or {null, reply}
    private String[] cognito(String op, Map<String, Object> in) {
        if (op.equals("GetId")) {
            String pool = String.valueOf(in.get("IdentityPoolId")), id = (pool.contains(":") ? pool.substring(0, pool.indexOf(':')) : "local") + ":" + UUID.randomUUID();
            identities.put(id, pool);
            return new String[]{null, "{\"IdentityId\":" + Store.js(id) + "}"};
        }
        if (!op.equals("GetCredentialsForIdentity")) return new String[]{"UnknownOperationException", "Unknown operation " + op};
        String id = String.valueOf(in.get("IdentityId")), key = "ASIA" + Long.toHexString(st.rnd.nextLong()).toUpperCase(Locale.ROOT);
        if (!identities.containsKey(id)) return new String[]{"ResourceNotFoundException", "Identity '" + id + "' not found."};
        long until = System.currentTimeMillis() + 3_600_000;
        keys.put(key, until);
        return new String[]{null, "{\"IdentityId\":" + Store.js(id) + ",\"Credentials\":{\"AccessKeyId\":\"" + key + "\",\"SecretKey\":\"" + UUID.randomUUID()
                + "\",\"SessionToken\":\"" + UUID.randomUUID() + UUID.randomUUID() + "\",\"Expiration\":" + until / 1000 + "}}"};
    }
    // Rekognition: IndexFaces stores the picture's face in the collection, SearchFacesByImage ranks the stored faces by likeness to it
    private String[] rekognition(String op, Map<String, Object> in) throws IOException {
        String c = String.valueOf(in.get("CollectionId"));
        if (!op.equals("IndexFaces") && !op.equals("SearchFacesByImage")) return new String[]{"UnknownOperationException", "Unknown operation " + op};
        if (!faces.containsKey(c)) return new String[]{"ResourceNotFoundException", "The collection id: " + c + " does not exist"};
        Object img = in.get("Image") instanceof Map ? ((Map<?, ?>) in.get("Image")).get("Bytes") : null;
        double[] sig = img == null ? null : sig(Base64.getDecoder().decode(img.toString()));
        if (sig == null) return new String[]{"InvalidImageFormatException", "Request has invalid image format"};
        if (op.equals("IndexFaces")) {
            if (sig.length == 0) return new String[]{null, "{\"FaceRecords\":[],\"UnindexedFaces\":[],\"FaceModelVersion\":\"6.0\"}"};
            Face f = new Face(in.get("ExternalImageId") == null ? null : in.get("ExternalImageId").toString(), sig);
            faces.get(c).add(f);
            return new String[]{null, "{\"FaceRecords\":[{\"Face\":" + face(f) + "}],\"UnindexedFaces\":[],\"FaceModelVersion\":\"6.0\"}"};
        }
        double min = Double.parseDouble(String.valueOf(in.getOrDefault("FaceMatchThreshold", "80")));
        List<String[]> hits = new ArrayList<>();
        for (Face f : faces.get(c)) {
            double s = 0;
            for (int i = 0; i < sig.length; i++) s += sig[i] * f.sig[i];
            s = s > 0 ? Math.min(100, s * s * 100) : 0; // r squared: the share of the brightness pattern the two pictures have in common
            if (s > 0 && s >= min) hits.add(new String[]{String.valueOf(s), face(f)});
        }
        hits.sort(Comparator.comparingDouble(a -> -Double.parseDouble(a[0])));
        StringJoiner j = new StringJoiner(",", "{\"FaceMatches\":[", "],\"FaceModelVersion\":\"6.0\"}");
        for (String[] m : hits.subList(0, Math.min(hits.size(), Integer.parseInt(String.valueOf(in.getOrDefault("MaxFaces", "4096"))))))
            j.add("{\"Similarity\":" + m[0] + ",\"Face\":" + m[1] + "}");
        return new String[]{null, j.toString()};
    }
    private static String face(Face f) {
        return "{\"FaceId\":\"" + f.id + "\",\"ImageId\":\"" + f.image + "\"" + (f.ext == null ? "" : ",\"ExternalImageId\":" + Store.js(f.ext)) + ",\"Confidence\":99.9}";
    }
    // a picture's likeness key: 16x16 mean brightness, centred and scaled to length 1 (dot product = correlation); empty when the picture is even (no face); null when unreadable
    static double[] sig(byte[] img) throws IOException {
        BufferedImage b = ImageIO.read(new ByteArrayInputStream(img));
        if (b == null) return null;
        int w = b.getWidth(), h = b.getHeight();
        return sig(b.getRGB(0, 0, w, h, null, 0, w), w, h);
    }
    // the same key of w x h ARGB pixels, row by row (the ML Kit stand-in decides face or none by it too)
    public static double[] sig(int[] px, int w, int h) {
        double[] v = new double[256];
        int[] n = new int[256];
        for (int i = 0; i < px.length; i++) {
            int p = px[i], k = i / w * 16 / h * 16 + i % w * 16 / w;
            v[k] += 0.299 * (p >> 16 & 255) + 0.587 * (p >> 8 & 255) + 0.114 * (p & 255);
            n[k]++;
        }
        double mean = 0, len = 0;
        for (int k = 0; k < 256; k++) mean += (v[k] /= Math.max(1, n[k])) / 256;
        for (int k = 0; k < 256; k++) len += (v[k] -= mean) * v[k];
        if (Math.sqrt(len / 256) < 4) return new double[0];
        for (int k = 0; k < 256; k++) v[k] /= Math.sqrt(len);
        return v;
    }
}
