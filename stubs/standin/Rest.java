// Stand-in for the project's backend web service, for tests and local runs: the service methods (REST api/AppSavyServices/{Method}, also reached from SOAP).
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import standin.Store.Otp;
import standin.Store.User;
import static standin.Store.results;

final class Rest {
    static final class Req {
        final Map<String, Object> body = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> hdr = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String s(String... keys) {
            for (String k : keys) { Object v = body.get(k); if (v != null && !v.toString().trim().isEmpty()) return v.toString().trim(); }
            return "";
        }
        String h(String k) { String v = hdr.get(k); return v == null ? "" : v; }
    }
    static final class Reply {
        final int code; final String body, type;
        Reply(int code, String body, String type) { this.code = code; this.body = body; this.type = type; }
    }
    static final class Unauthorized extends Exception { private static final long serialVersionUID = 1L; }
    static final Set<String> INPUTS = new HashSet<>(Arrays.asList("TEXTBOX", "MULTILINE TEXTBOX", "DROPDOWNLIST", "CHECKBOX", "RADIOBUTTON", "DATESELECTOR"));

    final Store st;
    Rest(Store st) { this.st = st; }

    static Reply xml(String s) { return new Reply(200, s, "application/xml; charset=utf-8"); }
    static Reply json(String s) { return new Reply(200, s, "application/json; charset=utf-8"); }

    synchronized Reply call(String method, Req r) throws Exception {
        switch (method.toUpperCase(Locale.ROOT)) {
            case "CHECK_MOBILEREGISTRATIONA": return xml(checkMobile(r));
            case "VALIDATEOTPA": return xml(validateOtp(r));
            case "REGISTERUSERWITHIMEIAPPSAVYANDOTPA": return xml(register(r));
            case "REGISTERUSERWITHIMEIA": return xml(registerLegacy(r));
            case "CHECK_APPASAVYLOGINREGISTRATIONA": return xml(login(r));
            case "DEVICEUNIQUEIDREGISTRATIONA": {
                User u = session(r, r.s("UserId"));
                boolean ok = !r.s("DeviceUniqueId").isEmpty() && u.id.equals(r.s("UserId"));
                if (ok) st.devices.put(u.id, r.s("DeviceUniqueId"));
                return xml(results("RESULTS", String.valueOf(ok)));
            }
            case "APPSAVY_LOGOUTA": {
                User u = session(r, tag(r.s("LOGOUTXML"), "APPSAVY_LOGIN"));
                u.token = null;
                return xml(results("STATUS", "1", "MESSAGE", "Logged out"));
            }
            case "GET_PROFILEA": { User u = owner(r); return xml(u == null ? results("RESULTMESSAGE", "User not found") : profile(u)); }
            case "UPDATE_PROFILEA": return xml(updateProfile(r));
            case "GET_OTPA": return xml(mobileOtp(r, false));
            case "SENDUPDATEMOBILEOTP": return xml(mobileOtp(r, true));
            case "VERIFYUPDATEMOBILEOTP": return xml(verifyMobile(r));
            case "CONTACT_TO_ADMINA": {
                if (r.s("REQUESTMESSAGE").isEmpty()) return xml(results("STATUS", "0", "MESSAGE", "Message is required"));
                st.adminMessages.add(r.s("PROJECTID") + "|" + r.s("MOBILENO") + "|" + r.s("REQUESTMESSAGE"));
                System.out.println("Admin request from " + r.s("MOBILENO") + ": " + r.s("REQUESTMESSAGE"));
                return xml(results("STATUS", "1", "MESSAGE", "Your request has been sent to the administrator (ref " + st.adminMessages.size() + ")"));
            }
            case "GET_HIERARCHYPROJECTSA": {
                User u = owner(r);
                String p = u == null || roles(u).isEmpty() ? "" : "<PROJECT><PROJECT_ID>" + pid() + "</PROJECT_ID><APPLICATION_NAME>"
                        + Store.esc(Store.child(st.xml("project.xml"), "APPLICATIONNAME")) + "</APPLICATION_NAME></PROJECT>";
                return xml("<RESULT>" + p + "</RESULT>");
            }
            case "FORGOT_PASSWORDA": return xml(forgotPassword(r));
            case "RESET_PASSWORDA": return xml(resetPassword(r));
            case "PINGENERATEDA": {
                String[] pin = session(r).pins.get(r.s("PROJECTID"));
                return xml(results("PIN", pin == null ? "0" : pin[0]));
            }
            case "GENERATEPINA": case "UPDATEPINREQUESTA": return xml(pin(session(r), r, method.toUpperCase(Locale.ROOT).startsWith("GEN")));
            case "GETPROJECTDETAILSA": return xml(project(r));
            case "GETPROJECTLANGUAGES": session(r); return xml(Files.exists(st.file("languages.xml")) ? st.min(st.xml("languages.xml")) : "<ROOT></ROOT>");
            case "VALIDATEPROJECTLOGINA": return xml(projectLogin(r));
            case "GETFORMSBYAPPSAYLOGINA": return xml(forms(session(r), r.s("PROJECTID")));
            case "GETCONTROLSBYAPPSAVYLOGINA": return xml(controls(session(r), r.s("PROJECTID")));
            case "GETRELATIONALDATAA": {
                String in = new String(Base64.getMimeDecoder().decode(r.s("inputxml")), StandardCharsets.UTF_8);
                st.dataRequests.add(in);
                Element q = Store.parse(in);
                session(r, attr(q, "IUVLogin", "IUVLogin_Id"));
                return xml(relational(q));
            }
            case "UPLOADSURVEYDATANEWA": return xml(submit(r));
            case "GETSESSIONINFOA": {
                User u = session(r);
                String jwt = "jwt" + st.newToken().substring(3);
                st.jwts.put(jwt, u);
                return xml(results("access_token", jwt));
            }
            case "UPLOADFILECONFIRM": { // the document becomes a file of the record, as an upload does
                User u = session(r);
                Object[] d = st.documents.get(r.s("UID"));
                if (d == null || !formIds(u).contains(r.s("FORM_ID"))) return xml(results("STATUS", "0", "MESSAGE", "Unknown document"));
                String n = r.s("FILENAME").replaceAll(".*[/\\\\]", "");
                Files.write(st.files.resolve(n), (byte[]) d[1]);
                st.uploaded.add(n);
                return xml(results("STATUS", "1", "MESSAGE", "File confirmed"));
            }
            case "GETOFFLINETABLESTRUCTUREA": session(r); return xml(tableStructure());
            case "GETPOSTPROCESSA": session(r); return xml(Files.exists(st.file("postprocess.xml")) ? st.min(st.xml("postprocess.xml")) : "<RESULT></RESULT>");
            case "GETOFFLINEMASTERDATAA": session(r); return json(masterData());
            case "GETOFFLINETRANSACTIONMASTERA": return json(syncMaster(session(r), r.s("LAST_SYNC_TIME")));
            case "GETOFFLINETRANSACTIONDETAILA": return json(syncDetail(session(r), r.s("FILE_NAME")));
            case "OFFLINEFILEDOWNLOADCONFIRMATIONWITHCOUNTA": {
                User u = session(r);
                if (syncFiles().containsKey(r.s("FILE_NAME"))) {
                    st.confirmed.computeIfAbsent(u.id, k -> new HashSet<>()).add(r.s("FILE_NAME"));
                    return xml(results("STATUS", "1", "MESSAGE", "Success"));
                }
                return xml(results("STATUS", "0", "MESSAGE", "Unknown file"));
            }
            case "GETPAYMENYGETWAYAUTHENTICATION": {
                session(r);
                if (!pid().equals(r.s("PROJECT_ID"))) return xml(results("STATUS", "0", "MESSAGE", "Payment not configured"));
                Element s = server();
                return xml(results("MARCHENTID", Store.child(s, "MERCHANTID"), "WORKINGKEY", Store.child(s, "WORKINGKEY"),
                        "ACCESSCODE", Store.child(s, "ACCESSCODE"), "REDIRECT_URL", st.base + "payment/gateway"));
            }
            case "SAVECHECKOUTDATAA": session(r); return xml(saveCheckout(r));
            case "UPDATECHECKOUTDATA": return xml(results("STATUS", "1", "MESSAGE", updateCheckout(r)));
            case "GETCONTROLVERIFICATIONCODEA": case "RESENDCONTROLVERIFICATIONCODEA": case "VERIFYCONTROLVERIFICATIONCODEA":
                session(r); return xml(controlOtp(method.toUpperCase(Locale.ROOT).substring(0, 3), r));
            default: return new Reply(404, "Unknown method " + method, "text/plain");
        }
    }

    /** SOAP-only methods; null means "same as the REST method". Returns the inner XML of {M}Result. */
    synchronized String soap(String method, Req r) throws Exception {
        switch (method) {
            case "ResetPasswordA": {
                User u = st.find(r.s("loginId"));
                if (u == null || u.password.isEmpty() || !u.password.equals(r.s("OldPassword"))) return "Invalid login id or old password";
                if (r.s("NewPassword").length() < 8) return "New password must have at least 8 characters";
                u.password = r.s("NewPassword");
                return "Password changed successfully";
            }
            case "ForgetPasswordA": {
                String k = r.s("EmailId");
                User u = st.find(k);
                for (User x : st.users.values()) if (u == null && !k.isEmpty() && k.equalsIgnoreCase(x.email)) u = x;
                if (u == null) return "User not found";
                u.password = "Tmp@" + st.digits(5) + "a";
                System.out.println("Password for " + u.login + ": " + u.password);
                return "A new password has been sent to your registered email id";
            }
            case "GetRelationalDataA": {
                Element q = Store.parse(r.s("inputxml"));
                session(r, attr(q, "IUVLogin", "IUVLogin_Id"));
                StringBuilder b = new StringBuilder("<NewDataSet>");
                for (Element c : Store.kids(q, "Child")) {
                    for (Map<String, String> row : query(c)) {
                        b.append("<Table>");
                        row.forEach((k, v) -> b.append('<').append(k).append(fileCell(v, " TYPE=\"TEXT\"")).append('>').append(Store.esc(v)).append("</").append(k).append('>'));
                        b.append("</Table>");
                    }
                    break;
                }
                return b.append("</NewDataSet>").toString();
            }
            case "GetContainingPolygonWithUserA": session(r, r.s("userID")); return polygon(r.s("latitude"), r.s("longitude"));
            case "UpdateCheckOutData": return Store.esc(updateCheckout(r));
            case "UPDATE_APP_VERSION": st.appVersions.add(r.s("PREVIOUS_VERSION") + ">" + r.s("CURRENT_VERSION")); return "<STATUS>1</STATUS>";
            default: return null;
        }
    }

    // ---- sessions
    static List<String> cands(String s) {
        List<String> l = new ArrayList<>();
        if (s == null || s.isEmpty()) return l;
        l.add(s.trim());
        try {
            String d = new String(Base64.getMimeDecoder().decode(s.trim()), StandardCharsets.UTF_8);
            if (!d.isEmpty() && d.chars().allMatch(c -> c >= 32 && c < 127)) l.add(d);
        } catch (IllegalArgumentException ignored) { }
        return l;
    }
    /** The caller's live session: by the issued token (header, plain or Base64), else by the user ids in headers/body. */
    User session(Req r, String... ids) throws Unauthorized {
        for (String t : cands(r.h("token")))
            if (Store.TOKEN.matcher(t).matches()) {
                User u = st.byToken.get(t);
                if (u != null && t.equals(u.token)) return u;
                throw new Unauthorized();
            }
        List<String> keys = new ArrayList<>(cands(r.h("appsavylogin")));
        keys.addAll(Arrays.asList(r.s("MOBILENO"), r.s("APPSAVYLOGIN"), r.s("USER"), r.s("USERID")));
        keys.addAll(Arrays.asList(ids));
        for (String k : keys) {
            User u = st.users.get(k);
            if (u != null) { if (u.token != null) return u; throw new Unauthorized(); }
        }
        throw new Unauthorized();
    }
    User byMobile(String m) {
        for (User u : st.users.values()) if (u.mobile.equals(m)) return u;
        return null;
    }
    /** The account a LoginApi call is about: by login/id keys, else by any registered mobile in the body. */
    User owner(Req r) {
        User u = st.find(r.s("APPSAVYLOGIN", "LOGINID", "USERID", "APPSAVYLOGINID"));
        for (Object v : r.body.values()) if (u == null && v != null) u = byMobile(v.toString().trim());
        return u;
    }
    static String tag(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }
    static String attr(Element e, String tag, String a) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() > 0 ? ((Element) l.item(0)).getAttribute(a).trim() : "";
    }

    // ---- registration, OTP, login
    String checkMobile(Req r) {
        String m = r.s("MOBILENO", "MOBILE", "MOBILE_NO", "MOBNO"), imei = r.s("IMEINO", "IMEI", "DEVICEID", "UNIQEID");
        if (!m.matches("\\d{10}")) return results("STATUS", "0", "MESSAGE", "Invalid mobile number");
        int b = st.blocked(m);
        if (b == 0 && st.tooManyRequests(m)) b = 8;
        if (b != 0) return results("STATUS", "" + b, "MESSAGE", b == 8 ? "Too many OTP requests, mobile blocked for one hour"
                : "Too many wrong OTPs, mobile blocked for one minute");
        User u = byMobile(m);
        if (u == null) {
            Otp o = st.sendOtp("REG:" + m, m);
            o.token = st.newToken();
            return results("STATUS", "1", "MESSAGE", "OPEN REGISTRATION", "TOKEN", o.token);
        }
        if (!u.password.isEmpty() && !imei.isEmpty() && imei.equals(u.imei))
            return results("STATUS", "3", "MESSAGE", "Device registered, please login", "QUESTIONID", u.questionId);
        st.sendOtp("REG:" + m, m);
        if (!u.password.isEmpty()) return results("STATUS", "6", "MESSAGE", u.id, "QUESTIONID", u.questionId);
        u.pendingToken = st.newToken();
        return results("STATUS", "7", "MESSAGE", u.id, "TOKEN", u.pendingToken, "QUESTIONID", u.questionId);
    }
    String validateOtp(Req r) {
        User u = st.find(r.s("MOBILENO"));
        if (u == null) return results("STATUS", "1", "MESSAGE", "Mobile number not registered");
        String err = st.checkOtp("REG:" + u.mobile, r.s("OTP"), u.mobile);
        if (err != null) return results("STATUS", "1", "MESSAGE", err);
        if (!r.s("IMEINO").isEmpty()) u.imei = r.s("IMEINO");
        String tok = null;
        if (u.pendingToken != null) { u.token = tok = u.pendingToken; u.pendingToken = null; st.byToken.put(tok, u); }
        else if (u.password.isEmpty()) tok = st.grant(u);
        return results("STATUS", "0", "MESSAGE", "OTP verified", "USERID", u.id, "TOKEN", tok);
    }
    String register(Req r) {
        String m = r.s("MOBILENO"), login = r.s("APPSAVYLOGIN"), pw = r.s("PASSWORD");
        if (!m.matches("\\d{10}")) return results("STATUS", "2", "MESSAGE", "Invalid mobile number");
        if (byMobile(m) != null || (!login.isEmpty() && st.find(login) != null)) return results("STATUS", "4", "MESSAGE", "User already exists");
        if (pw.length() < 8) return results("STATUS", "2", "MESSAGE", "Password must have at least 8 characters");
        Otp o = st.otps.get("REG:" + m);
        if (o == null || o.token == null || !o.token.equals(r.s("OTPTOKEN"))) return results("STATUS", "2", "MESSAGE", "OTP session expired, request a new OTP");
        String err = st.checkOtp("REG:" + m, r.s("OTP"), m);
        if (err != null) return results("STATUS", "2", "MESSAGE", err);
        User u = st.newUser(m);
        u.login = login.isEmpty() ? m : login; u.password = pw; u.name = r.s("USERNAME"); u.email = r.s("EMAILID"); u.imei = r.s("IMEINO");
        return results("STATUS", "0", "MESSAGE", "User registered", "USERID", u.id, "TOKEN", st.grant(u));
    }
    String registerLegacy(Req r) {
        String m = r.s("MOBILENO");
        if (!m.matches("\\d{10}")) return results("STATUS", "2", "MESSAGE", "Invalid mobile number");
        if (byMobile(m) != null) return results("STATUS", "4", "MESSAGE", "User already exists", "USERID", byMobile(m).id);
        User u = st.newUser(m);
        u.login = r.s("USERNAME").isEmpty() ? m : r.s("USERNAME"); u.name = r.s("USERNAME"); u.password = r.s("PASSWORD");
        u.email = r.s("EMAILID"); u.imei = r.s("IMEINO");
        st.sendOtp("REG:" + m, m);
        return results("STATUS", "1", "MESSAGE", "OTP sent", "USERID", u.id);
    }
    String login(Req r) {
        String id = r.s("APPSAVYLOGIN", "LOGINID", "USERNAME", "ID", "USERID"), m = r.s("MOBILENO", "MOBILE"), dev = r.s("IMEINO", "IMEI", "DEVICEID", "DEVICE_ID");
        User u = st.find(id);
        if (u == null) u = byMobile(m);
        if (u == null) return results("STATUS", "0", "MESSAGE", "Invalid user id or password", "COUNT", "0");
        long now = System.currentTimeMillis();
        if (u.lockedUntil > now) return results("STATUS", "5", "MESSAGE", "Account locked, try again in 2 minutes", "COUNT", "" + u.failedLogins);
        if (u.password.isEmpty() || !cands(r.s("PASSWORD")).contains(u.password) || (!m.isEmpty() && !m.equals(u.mobile))) {
            if (++u.failedLogins >= 5) u.lockedUntil = now + 120_000;
            return results("STATUS", "0", "MESSAGE", "Invalid user id or password", "COUNT", "" + u.failedLogins);
        }
        u.failedLogins = 0;
        if (!dev.isEmpty()) u.imei = dev;
        return results("STATUS", "4", "MESSAGE", "Login successful", "TOKEN", st.grant(u), "APPSAVYLOGIN", u.id, "USERID", u.id, "COUNT", "0");
    }

    // ---- profile, mobile change, passwords, PIN
    static String profile(User u) {
        return results("USERID", u.id, "APPSAVYLOGIN", u.login, "NAME", u.name, "MOBILENO", u.mobile, "EMAILID", u.email,
                "QUESTIONID", u.questionId, "ANSWER", u.answer, "AADHAARNO", u.aadhaar, "UNIQUEKEY", u.uniqueKey);
    }
    String updateProfile(Req r) {
        User u = st.find(r.s("APPSAVYLOGIN"));
        if (u == null) return results("RESULTMESSAGE", "User not found");
        String m = r.s("MOBILENO");
        if (!m.isEmpty() && !m.equals(u.mobile)) {
            if (!m.equals(u.pendingMobile) || byMobile(m) != null) return results("STATUS", "2", "MESSAGE", "New mobile number not verified");
            u.mobile = m; u.pendingMobile = null;
        }
        if (!r.s("NAME").isEmpty()) u.name = r.s("NAME");
        if (!r.s("EMAILID").isEmpty()) u.email = r.s("EMAILID");
        if (!r.s("QUESTIONID").isEmpty()) u.questionId = r.s("QUESTIONID");
        if (r.body.containsKey("ANSWER")) u.answer = r.s("ANSWER");
        if (r.body.containsKey("AADHAARNO")) u.aadhaar = r.s("AADHAARNO");
        if (r.body.containsKey("UNIQUEKEY")) u.uniqueKey = r.s("UNIQUEKEY");
        return results("STATUS", "1", "MESSAGE", "Profile updated");
    }
    String newMobile(Req r, User u) {
        String m = r.s("NEWMOBILENO", "NEW_MOBILENO", "NEWMOBILE");
        for (Object v : r.body.values()) if (m.isEmpty() && v != null && v.toString().trim().matches("\\d{10}") && !v.toString().trim().equals(u.mobile)) m = v.toString().trim();
        return m;
    }
    String mobileOtp(Req r, boolean send) {
        User u = owner(r);
        if (u == null) return results("STATUS", "2", "MESSAGE", "User not found");
        String m = newMobile(r, u);
        if (!m.matches("\\d{10}")) return results("STATUS", "2", "MESSAGE", "Invalid mobile number");
        if (byMobile(m) != null) return results("STATUS", "2", "MESSAGE", "Mobile number already registered");
        Otp o = st.sendOtp("MOB:" + m, m);
        u.pendingMobile = m;
        return results("STATUS", "1", "MESSAGE", send ? "OTP SEND" : o.code);
    }
    String verifyMobile(Req r) {
        User u = owner(r);
        if (u == null) return results("STATUS", "2", "MESSAGE", "User not found");
        String m = newMobile(r, u), err = st.checkOtp("MOB:" + m, r.s("OTP"), m);
        if (err != null) return results("STATUS", "1", "MESSAGE", err);
        u.mobile = m; u.pendingMobile = null;
        return results("STATUS", "4", "MESSAGE", "Mobile number changed");
    }
    String forgotPassword(Req r) {
        User u = st.find(r.s("APPSAVYLOGIN"));
        if (u == null) return results("STATUS", "0", "MESSAGE", "User not found");
        String c = r.s("CONTACT"), flag = r.s("CONTACT_FLAG");
        boolean ok = flag.equalsIgnoreCase("E") ? c.equalsIgnoreCase(u.email) : flag.equalsIgnoreCase("M") ? c.equals(u.mobile) : r.s("MOBILENO").equals(u.mobile);
        if (!ok) return results("STATUS", "0", "MESSAGE", "Contact details do not match");
        st.sendOtp("PWD:" + u.mobile, u.mobile);
        return results("STATUS", "1", "MESSAGE", "OTP SEND");
    }
    String resetPassword(Req r) {
        User u = st.find(r.s("MOBILENO", "APPSAVYLOGIN"));
        if (u == null) return results("STATUS", "1", "MESSAGE", "User not found");
        if (r.s("PASSWORD").length() < 8) return results("STATUS", "1", "MESSAGE", "Password must have at least 8 characters");
        if (r.s("OTP").isEmpty() && r.s("OLDPASSWORD").isEmpty()) return results("STATUS", "1", "MESSAGE", "OTP or current password required");
        if (!r.s("OLDPASSWORD").isEmpty() && !r.s("OLDPASSWORD").equals(u.password)) return results("STATUS", "1", "MESSAGE", "Current password is incorrect");
        String err = r.s("OTP").isEmpty() ? null : st.checkOtp("PWD:" + u.mobile, r.s("OTP"), u.mobile);
        if (err != null) return results("STATUS", "1", "MESSAGE", err);
        u.password = r.s("PASSWORD"); u.failedLogins = 0; u.lockedUntil = 0;
        return results("STATUS", "4", "MESSAGE", "Password changed successfully");
    }
    static String pin(User u, Req r, boolean generate) {
        String p = r.s("PROJECTID"), nw = generate ? r.s("PIN") : r.s("NEWPIN");
        String[] cur = u.pins.get(p);
        if (!nw.matches("\\d{4}")) return results("STATUS", "0", "MESSAGE", "PIN must be 4 digits");
        if (generate && cur != null) return results("STATUS", "0", "MESSAGE", "PIN already generated, use change PIN");
        if (!generate) {
            if (cur == null) return results("STATUS", "0", "MESSAGE", "PIN not generated");
            boolean ok = r.s("OPERATION").equalsIgnoreCase("FORGOT")
                    ? cur[1].equals(r.s("QUESTIONID")) && cur[2].equalsIgnoreCase(r.s("ANSWER")) && !cur[2].isEmpty()
                    : cur[0].equals(r.s("OLDPIN"));
            if (!ok) return results("STATUS", "0", "MESSAGE", "Invalid current PIN or security answer");
        }
        u.pins.put(p, new String[]{nw, generate ? r.s("QUESTIONID") : cur[1], generate ? r.s("ANSWER") : cur[2]});
        return results("STATUS", "1", "MESSAGE", "PIN saved");
    }

    // ---- project, roles, forms, controls
    String pid() throws Exception { return Store.child(st.xml("project.xml"), "PROJECTID"); }
    Element server() throws Exception {
        for (Element e : Store.kids(st.xml("project.xml"), "SERVER")) return e;
        return Store.parse("<SERVER/>");
    }
    /** roles.txt: roleId|roleName|companyId|members ("*" or mobiles/logins/ids)|role a member moves to once a record of this role's form is accepted. */
    List<String[]> roles(User u) throws Exception {
        List<String[]> out = new ArrayList<>(), all = st.rows("roles.txt");
        Set<String> joined = new HashSet<>();
        for (String[] f : all) if (u.passed.contains(f[0].trim())) joined.add(Store.at(f, 4).trim());
        for (String[] f : all) {
            List<String> mem = Arrays.asList(Store.at(f, 3).trim().split("\\s*,\\s*"));
            if (u.passed.contains(f[0].trim())) continue;
            if (joined.contains(f[0].trim())) { out.add(f); continue; }
            if (mem.contains("-" + u.mobile)) continue;
            if (mem.contains("*") || mem.contains(u.mobile) || mem.contains(u.login) || mem.contains(u.id)) out.add(f);
        }
        return out;
    }
    Set<String> roleIds(User u) throws Exception {
        Set<String> s = new HashSet<>();
        for (String[] f : roles(u)) s.add(f[0].trim());
        return s;
    }
    String project(Req r) throws Exception {
        User u = session(r);
        if (u.imei != null && !r.s("UNIQEID").isEmpty() && !u.imei.equals(r.s("UNIQEID"))) throw new Unauthorized();
        Element p = st.xml("project.xml");
        String min = Store.child(server(), "MIN_APP_VERSION");
        if (!min.isEmpty() && Integer.parseInt("0" + r.s("APPVERSION").replaceAll("\\D", "")) < Integer.parseInt(min))
            return results("STATUS", "0", "MESSAGE", "App updation required");
        if (!pid().equals(r.s("PROJECTID")) || roles(u).isEmpty() && !st.text("roles.txt").contains("-" + u.mobile)) return "<RESULT></RESULT>";
        StringJoiner rl = new StringJoiner(",");
        for (String[] f : roles(u)) rl.add(f[0].trim() + "$" + f[1].trim() + "#" + u.id);
        StringBuilder b = new StringBuilder("<RESULT><PROJECT>");
        for (Element e : Store.kids(p, null)) {
            String tag = e.getTagName(), mine = own(u, tag);
            if (!tag.equals("SERVER") && !e.getTextContent().trim().isEmpty())
                b.append(tag.equals("LOGIN_MODE") ? "<LOGIN_MODE>" + loginMode(u) + "</LOGIN_MODE>" : mine != null
                        ? "<" + tag + ">" + Store.esc(mine) + "</" + tag + ">" : st.min(e));
        }
        return b.append("<ROLEID>").append(Store.esc(rl.toString())).append("</ROLEID></PROJECT></RESULT>").toString();
    }
    /** users.txt column 7 (TAG=value;...) overrides other project settings for that user; null when it names none for the tag. */
    static String own(User u, String tag) {
        for (String kv : u.settings.split(";")) if (kv.startsWith(tag + "=")) return kv.substring(tag.length() + 1);
        return null;
    }
    /** users.txt column 6 overrides the project's LOGIN_MODE for that user. */
    String loginMode(User u) throws Exception {
        return u.loginMode.isEmpty() ? Store.child(st.xml("project.xml"), "LOGIN_MODE") : u.loginMode;
    }
    String projectLogin(Req r) throws Exception {
        User u = session(r);
        String fail = results("STATUS", "0", "COMPANYID", "0", "MESSAGE", "Login/password incorrect");
        if (!pid().equals(r.s("PROJECTID")) || !u.id.equals(r.s("PROJECTLOGIN"))) return fail;
        if (loginMode(u).equalsIgnoreCase("PASSWORD")
                && (u.password.isEmpty() || !cands(r.s("PASSWORD")).contains(u.password))) return fail;
        for (String[] f : roles(u))
            if (f[0].trim().equals(r.s("ROLEID")))
                return results("STATUS", "1", "MESSAGE", "Login successful", "COMPANYID", Store.at(f, 2).trim(), "PROJECTID", pid(), "USERID", u.id, "ROLEID", f[0].trim());
        return fail;
    }
    List<Element> userForms(User u) throws Exception {
        Set<String> roles = roleIds(u);
        List<Element> out = new ArrayList<>();
        for (Element f : Store.kids(st.xml("forms.xml"), "Rowset"))
            for (String rid : Store.child(f, "ROLEID").split("\\s*,\\s*"))
                if (roles.contains(rid)) { out.add(f); break; }
        return out;
    }
    Set<String> formIds(User u) throws Exception {
        Set<String> s = new HashSet<>();
        for (Element f : userForms(u)) s.add(Store.child(f, "FORM_ID"));
        return s;
    }
    String forms(User u, String p) throws Exception {
        StringBuilder b = new StringBuilder("<RESULT>");
        if (pid().equals(p)) for (Element f : userForms(u)) b.append(st.min(f));
        return b.append("</RESULT>").toString();
    }
    String controls(User u, String p) throws Exception {
        StringBuilder b = new StringBuilder("<RESULT>");
        Set<String> ids = pid().equals(p) ? formIds(u) : Collections.emptySet();
        for (Element c : Store.kids(st.xml("controls.xml"), null))
            if (ids.contains(Store.child(c, "FORM_ID"))) b.append(st.min(c));
        return b.append("</RESULT>").toString();
    }

    // ---- GETDATA: getdata.txt lines AC_ID (or MAPCONTROL.CHILDCONTROL)|TABLE|parentControl=COLUMN,...|OUTCOL,... (or *)
    List<Map<String, String>> query(Element child) throws Exception {
        Map<String, String> parents = new HashMap<>();
        for (Element p : Store.kids(child, "Parent")) parents.put(p.getAttribute("Control_Id").trim(), p.getAttribute("Value"));
        String key = child.getAttribute("AC_ID").trim(); // a MAP child layer's request carries no AC_ID: the map and its child
        if (key.isEmpty()) key = child.getAttribute("Control_Id").trim() + "." + child.getAttribute("Child_Control_Id").trim();
        for (String[] q : st.rows("getdata.txt")) {
            if (!q[0].trim().equals(key)) continue;
            List<Map<String, String>> rows = Store.records(st.table(Store.at(q, 1).trim()));
            for (String pm : Store.at(q, 2).split(",")) {
                String[] kv = pm.split("=");
                String v = kv.length == 2 ? parents.get(kv[0].trim()) : null;
                if (v != null) rows.removeIf(row -> !v.trim().equalsIgnoreCase(row.getOrDefault(kv[1].trim(), "")));
            }
            List<Map<String, String>> out = new ArrayList<>();
            for (Map<String, String> row : rows) {
                if (Store.at(q, 3).trim().equals("*") || Store.at(q, 3).trim().isEmpty()) { out.add(row); continue; }
                Map<String, String> m = new LinkedHashMap<>();
                for (String c : Store.at(q, 3).split(",")) m.put(c.trim(), st.sub(row.getOrDefault(c.trim(), "")));
                out.add(m);
            }
            int size = parseInt(child.getAttribute("PAGESIZE")), page = Math.max(1, parseInt(child.getAttribute("PAGENO")));
            if (size > 0) out = out.subList(Math.min(out.size(), (page - 1) * size), Math.min(out.size(), page * size));
            return out;
        }
        return new ArrayList<>();
    }
    static int parseInt(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }
    static final Pattern FILE_LINK = Pattern.compile("File_Handler\\?FILE=([^&]+)");
    /** A link to File_Handler is a FILE cell named by its FILE parameter, as the server types attachment columns; other cells get the given type. */
    static String fileCell(String v, String otherType) {
        Matcher m = FILE_LINK.matcher(v);
        return m.find() ? " TYPE=\"FILE\" FILENAME=\"" + Store.esc(m.group(1)) + "\"" : otherType;
    }
    String relational(Element q) throws Exception {
        StringBuilder b = new StringBuilder("<RESULT EVENT_CONTROL=\"" + Store.esc(attr(q, "Event", "Control_Id")) + "\">");
        for (Element c : Store.kids(q, "Child")) {
            b.append("<RESULTS CHILDCONTROLID=\"").append(Store.esc(c.getAttribute("Control_Id").trim())).append("\" AC_ID=\"").append(Store.esc(c.getAttribute("AC_ID").trim()))
                    .append(c.hasAttribute("Child_Control_Id") ? "\" SECCONTROLID=\"" + Store.esc(c.getAttribute("Child_Control_Id").trim()) : "").append("\">");
            for (Map<String, String> row : query(c)) {
                b.append("<Rowset>");
                row.forEach((k, v) -> b.append('<').append(k).append(fileCell(v, "")).append('>').append(Store.esc(v)).append("</").append(k).append('>'));
                b.append("</Rowset>");
            }
            b.append("</RESULTS>");
        }
        return b.append("</RESULT>").toString();
    }

    // ---- form records and attachments
    String submit(Req r) throws Exception {
        String x = new String(Base64.getMimeDecoder().decode(r.s("xmlString")), StandardCharsets.UTF_8);
        Element f = Store.parse(x);
        User u = session(r, f.getAttribute("IUVLogin_Id"));
        String form = f.getAttribute("ID");
        if (!formIds(u).contains(form)) return results("RESULT", "0", "RESULTMESSAGE", "Form " + form + " is not assigned to you");
        Map<String, String> values = new HashMap<>();
        NodeList cs = f.getElementsByTagName("CONTROL");
        for (int i = 0; i < cs.getLength(); i++) values.put(((Element) cs.item(i)).getAttribute("ID"), ((Element) cs.item(i)).getAttribute("VALUE"));
        for (Element c : Store.kids(st.xml("controls.xml"), "Control_Rowset"))
            if (form.equals(Store.child(c, "FORM_ID")) && "Y".equalsIgnoreCase(Store.child(c, "MANDATORY")) && INPUTS.contains(Store.child(c, "CONTROL_TYPE"))
                    && !"N".equalsIgnoreCase(Store.child(c, "To_be_saved")) && !"N".equalsIgnoreCase(Store.child(c, "visibility"))
                    && values.getOrDefault(Store.child(c, "CONTROL_ID"), "").trim().isEmpty())
                return results("RESULT", "0", "RESULTMESSAGE", Store.child(c, "CAPTION") + " is mandatory");
        st.records.add(x);
        Set<String> formRoles = new HashSet<>();
        for (Element e : userForms(u)) if (form.equals(Store.child(e, "FORM_ID"))) formRoles.addAll(Arrays.asList(Store.child(e, "ROLEID").split("\\s*,\\s*")));
        for (String[] rl : roles(u)) if (!Store.at(rl, 4).trim().isEmpty() && formRoles.contains(rl[0].trim())) u.passed.add(rl[0].trim());
        return results("RESULT", "1", "RESULTMESSAGE", "Record saved (No. " + st.records.size() + ")");
    }
    synchronized Reply upload(Req r, Map<String, String> f, String name, byte[] data) throws Exception {
        User u = session(r);
        if (data == null) return xml(results("STATUS", "0", "MESSAGE", "No file"));
        if (data.length > 30_000_000) return xml(results("STATUS", "0", "MESSAGE", "File larger than 30 MB"));
        if (!formIds(u).contains(f.getOrDefault("FORM_ID", ""))) return xml(results("STATUS", "0", "MESSAGE", "Unknown form"));
        String n = f.getOrDefault("FILENAME", "");
        if (n.isEmpty()) n = name == null || name.isEmpty() ? "file" : name;
        n = n.replaceAll(".*[/\\\\]", "");
        Files.write(st.files.resolve(n), data);
        st.uploaded.add(n);
        return xml(results("STATUS", "1", "MESSAGE", "File uploaded"));
    }

    // ---- document server of STORAGE=Nuxeo projects (their DOC_SERVERURL is this server): api/v1/upload/ opens a batch,
    // upload/{batch}/{idx} takes a file, path/{path} makes the folder at that path (as the app names it) or, for a File body
    // naming a batch file, a document in that folder (404 while the folder is missing)
    synchronized Reply docs(Req r, String path, String fileName, byte[] file) throws Exception {
        User u = st.jwts.get(r.h("Authorization").replaceFirst("^Bearer ", ""));
        if (u == null || u.token == null) return new Reply(401, "{\"status\":401,\"message\":\"Unauthorized\"}", "application/json");
        Matcher m = Pattern.compile("upload/?([^/]*)/?(\\d*)").matcher(path);
        if (m.matches() && m.group(1).isEmpty()) {
            String id = "batchId-" + UUID.randomUUID();
            st.batches.put(id, new HashMap<>());
            return new Reply(201, "{\"batchId\":\"" + id + "\"}", "application/json");
        }
        if (m.matches() && st.batches.containsKey(m.group(1)) && file != null) {
            st.batches.get(m.group(1)).put(m.group(2), new Object[]{fileName, file});
            return new Reply(201, "{\"batchId\":\"" + m.group(1) + "\",\"fileIdx\":\"" + m.group(2) + "\",\"uploaded\":\"true\",\"uploadedSize\":\"" + file.length + "\"}", "application/json");
        }
        String at = path.replaceFirst("^path/", "").replaceAll("/$", ""), name = r.s("name");
        boolean folder = r.s("type").equals("Folder");
        Object c = r.body.get("properties") instanceof Map ? ((Map<?, ?>) r.body.get("properties")).get("file:content") : null;
        Map<String, Object[]> batch = c instanceof Map ? st.batches.get(String.valueOf(((Map<?, ?>) c).get("upload-batch"))) : null;
        Object[] blob = batch == null ? null : batch.get(String.valueOf(((Map<?, ?>) c).get("upload-fileId")));
        if (!path.startsWith("path/") || name.isEmpty() || !folder && !st.folders.contains(at))
            return new Reply(404, "{\"status\":404,\"message\":" + Store.js("No document at " + at) + "}", "application/json");
        if (!folder && blob == null) return new Reply(400, "{\"status\":400,\"message\":\"No uploaded file\"}", "application/json");
        String uid = UUID.randomUUID().toString();
        if (folder) st.folders.add(at);
        else st.documents.put(uid, new Object[]{at + "/" + name, blob[1]});
        return new Reply(201, "{\"entity-type\":\"document\",\"uid\":\"" + uid + "\",\"type\":" + Store.js(r.s("type")) + "}", "application/json");
    }

    // ---- offline sync: offline.xml (<OFFLINE TABLES="T1,T2"> + QUERY elements), tables/*.txt, sync/*.json
    List<String> offlineTables() throws Exception {
        List<String> l = new ArrayList<>();
        for (String t : st.xml("offline.xml").getAttribute("TABLES").split(",")) if (!t.trim().isEmpty()) l.add(t.trim());
        return l;
    }
    String tableStructure() throws Exception {
        StringBuilder b = new StringBuilder("<RESULT><OFFLINE_TABLES>");
        for (String t : offlineTables()) {
            if (st.table(t).isEmpty()) continue;
            b.append("<TABLE TABLE_NAME=\"").append(Store.esc(t)).append("\">");
            for (String c : st.table(t).get(0)) {
                String[] nt = c.trim().split(":");
                b.append("<COLUMN><NAME>").append(Store.esc(nt[0])).append("</NAME><DATATYPE_ID>").append(nt.length > 1 ? nt[1] : "2").append("</DATATYPE_ID></COLUMN>");
            }
            b.append("</TABLE>");
        }
        b.append("</OFFLINE_TABLES>");
        for (Element q : Store.kids(st.xml("offline.xml"), "QUERY")) b.append(st.min(q));
        return b.append("</RESULT>").toString();
    }
    String masterData() throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String t : offlineTables()) m.put(t, Store.records(st.table(t)));
        return Store.js(m);
    }
    Map<String, Map<String, Object>> syncFiles() throws Exception {
        Map<String, Map<String, Object>> m = new TreeMap<>();
        Path d = st.file("sync");
        if (!Files.isDirectory(d)) return m;
        try (Stream<Path> s = Files.list(d)) {
            for (Path p : (Iterable<Path>) s::iterator)
                if (p.toString().endsWith(".json")) {
                    @SuppressWarnings("unchecked") Map<String, Object> j = (Map<String, Object>) Store.json(new String(Files.readAllBytes(p), StandardCharsets.UTF_8));
                    j.putIfAbsent("TIME", Store.now(st.started));
                    m.put(p.getFileName().toString(), j);
                }
        }
        return m;
    }
    String syncMaster(User u, String since) throws Exception {
        Map<String, Map<String, Object>> byTable = new LinkedHashMap<>();
        Set<String> done = st.confirmed.getOrDefault(u.id, Collections.emptySet());
        for (Map.Entry<String, Map<String, Object>> e : syncFiles().entrySet()) {
            String time = String.valueOf(e.getValue().get("TIME")), table = String.valueOf(e.getValue().get("TABLE"));
            if (done.contains(e.getKey()) || time.compareTo(since) <= 0) continue;
            Map<String, Object> t = byTable.computeIfAbsent(table, k -> new LinkedHashMap<>(Map.of("ScheduleDateTime", "", "TableName", k, "FileName", new ArrayList<>())));
            if (time.compareTo((String) t.get("ScheduleDateTime")) > 0) t.put("ScheduleDateTime", time);
            @SuppressWarnings("unchecked") List<Object> names = (List<Object>) t.get("FileName");
            names.add(e.getKey());
        }
        return Store.js(byTable.values());
    }
    String syncDetail(User u, String name) throws Exception {
        Map<String, Object> f = syncFiles().get(name);
        if (f == null) return "{\"OPERATION\":\"ERROR\"}";
        if (st.confirmed.getOrDefault(u.id, Collections.emptySet()).contains(name)) return "{\"OPERATION\":\"DOWNLOADED\"}";
        return new String(Files.readAllBytes(st.file("sync").resolve(name)), StandardCharsets.UTF_8).trim();
    }

    // ---- checkout (billing stand-in: nothing is ever paid)
    String saveCheckout(Req r) throws Exception {
        Element c = Store.parse(r.s("CHECKOUTDATA"));
        Map<String, String> o = new LinkedHashMap<>();
        for (String k : new String[]{"ORDER_ID", "TOTAL_AMOUNT", "NAME", "MOBILENO", "EMAIL_ID", "FORM_ID"}) o.put(k, attrOrText(c, k));
        if (o.get("ORDER_ID").isEmpty() || !o.get("TOTAL_AMOUNT").matches("\\d+(\\.\\d+)?")) return results("STATUS", "0", "MESSAGE", "Order id and amount required");
        o.put("STATUS", "UNPAID");
        st.orders.put(o.get("ORDER_ID"), o);
        return results("STATUS", "1", "MESSAGE", "Order saved");
    }
    static String attrOrText(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() > 0 ? l.item(0).getTextContent().trim() : "";
    }
    String updateCheckout(Req r) {
        Map<String, String> o = st.orders.get(r.s("ORDER_ID"));
        if (o == null) return "Order not found";
        o.put("REPORTED", r.s("STATUS") + ":" + r.s("TRANSACTION_ID"));
        return "Order " + r.s("ORDER_ID") + " is " + o.get("STATUS");
    }

    // ---- control verification codes (OTP text control)
    String controlOtp(String op, Req r) {
        if (op.equals("GET")) {
            String v = r.s("CONTROL_VALUE"), type = r.s("OTP_TYPE");
            boolean ok = type.equalsIgnoreCase("E") ? v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : v.matches("\\d{10}");
            if (!ok) return results("STATUS", "0", "MESSAGE", "0,,Invalid " + (type.equalsIgnoreCase("E") ? "email id" : "mobile number"));
            String ref = "REF" + st.digits(8);
            st.sendOtp("CTL:" + ref, v).ref = ref;
            return results("STATUS", "1", "MESSAGE", "1," + ref + ",OTP sent to " + v, "REF_NO", ref);
        }
        String ref = r.s("REF_NO");
        Otp o = st.otps.get("CTL:" + ref);
        if (o == null) return results("STATUS", "0", "MESSAGE", "0," + ref + ",OTP expired, request a new one", "REF_NO", ref);
        if (op.equals("RES")) {
            if (o.tries >= 5) return results("STATUS", "0", "MESSAGE", "0," + ref + ",Too many attempts", "REF_NO", ref);
            st.sendOtp("CTL:" + ref, o.target).ref = ref;
            return results("STATUS", "1", "MESSAGE", "1," + ref + ",OTP sent again to " + o.target, "REF_NO", ref);
        }
        String err = st.checkOtp("CTL:" + ref, r.s("OTP"), o.target);
        return err == null ? results("STATUS", "1", "MESSAGE", "1," + ref + ",Verified", "REF_NO", ref)
                : results("STATUS", "0", "MESSAGE", "0," + ref + "," + err, "REF_NO", ref);
    }

    // ---- polygons.txt: NAME|MOBILENO|BEATOFFICER|POLICESTATION|SHOMOBILENO|BEAT|lat,lng;lat,lng;...
    String polygon(String lat, String lng) throws Exception {
        double y = Double.parseDouble(lat), x = Double.parseDouble(lng);
        for (String[] f : st.rows("polygons.txt")) {
            String[] pts = Store.at(f, 6).trim().split(";");
            double[][] p = new double[pts.length][];
            for (int i = 0; i < pts.length; i++) p[i] = Arrays.stream(pts[i].split(",")).mapToDouble(s -> Double.parseDouble(s.trim())).toArray();
            boolean in = false;
            double cy = 0, cx = 0;
            for (int i = 0, j = p.length - 1; i < p.length; j = i++) {
                if ((p[i][1] > x) != (p[j][1] > x) && y < (p[j][0] - p[i][0]) * (x - p[i][1]) / (p[j][1] - p[i][1]) + p[i][0]) in = !in;
                cy += p[i][0] / p.length; cx += p[i][1] / p.length;
            }
            if (!in) continue;
            StringBuilder b = new StringBuilder("<POLYGON STATUS=\"FOUND\"");
            String[] names = {"NAME", "MOBILENO", "BEATOFFICER", "POLICESTATION", "SHOMOBILENO", "BEAT"};
            for (int i = 0; i < names.length; i++) b.append(' ').append(names[i]).append("=\"").append(Store.esc(Store.at(f, i).trim())).append('"');
            b.append(" LATITUDE=\"").append(cy).append("\" LONGITUDE=\"").append(cx).append("\">");
            for (double[] q : p) b.append("<P LAT=\"").append(q[0]).append("\" LNG=\"").append(q[1]).append("\"></P>");
            return b.append("</POLYGON>").toString();
        }
        return "<POLYGON STATUS=\"NOT FOUND\"></POLYGON>";
    }
}
