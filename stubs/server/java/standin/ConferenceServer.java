/*
 * Stand-in for the conference's registration and content server (the "mobile" API the app calls:
 * accounts, registrations, group members, invoices, members, sessions, speakers, papers,
 * attendance, push tokens, and the feed pages, documents and photos it serves). It keeps its
 * state in memory, seeded at start from stubs/server/data/seed.json, and builds every reply from
 * that state and the request. Mail it would send is written to its log (and stdout).
 * The payment gateway's answer (postPay) stands in for a billing service: it always declines.
 * Only a subclass overriding gatewayApproves, which only tests write, can have an order paid:
 * new ConferenceServer() { protected boolean gatewayApproves(String id) { return true; } }.listen(0).
 * Listens on 127.0.0.1 only. Start: java standin.ConferenceServer [port] (default 8080).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConferenceServer {

    private static final String ORIGIN = "{origin}";
    private static final String[] KINDS = {"branches", "speakers", "sessions", "papers", "members",
            "accounts", "registrations", "invoices", "attendance", "tokens", "payments"};
    /** String fields of a registration; those the client did not send read as "". */
    private static final String[] REG_STRINGS = {"prefix", "surname", "middleName", "firstName", "suffix",
            "address", "mobile", "phone", "email", "registrationType", "material", "yearCalled", "branch",
            "designation", "company", "court", "state", "division", "country", "nbaId", "member", "owner",
            "regCode", "registrationCode", "TransactionRef", "PaymentRef", "Status", "ResponseCode",
            "ResponseDescription", "DateTime", "Amount"};
    private static final String[] REG_BOOLEANS = {"isGroup", "paymentSuccessful", "international", "formFilled",
            "completed", "webpay", "bankpay"};
    /** Keys only the server sets on a registration. */
    private static final List<String> PROTECTED = java.util.Arrays.asList("_id", "regCode", "conferenceFee",
            "paymentSuccessful", "registrationCode", "owner", "isGroup");
    private static final Pattern REG_PUT = Pattern.compile("/mobile/api/registrations/([^/]*)");
    private static final Pattern ATTEND = Pattern.compile("/mobile/api/sessions/([^/]+)/(attend|unattend)");

    private final Map<String, List<JSONObject>> state = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final File files;
    private JSONObject config;
    private HttpServer http;
    private int seq;

    /** Loads the seed from the data folder (system property standin.data, else stubs/server/data). */
    protected ConferenceServer() throws IOException {
        File dataDir = new File(System.getProperty("standin.data", "stubs/server/data"));
        files = new File(dataDir, "files");
        String text = new String(Files.readAllBytes(new File(dataDir, "seed.json").toPath()), StandardCharsets.UTF_8);
        try {
            config = new JSONObject(text);
            for (String kind : KINDS) {
                List<JSONObject> list = new ArrayList<>();
                JSONArray a = config.optJSONArray(kind);
                for (int i = 0; a != null && i < a.length(); i++) {
                    list.add(a.getJSONObject(i));
                }
                state.put(kind, list);
            }
            for (JSONObject r : state.get("registrations")) {
                r.put("conferenceFee", fee(r));
                normalize(r);
                seq++;
            }
        } catch (JSONException | Failure e) {
            throw new IOException("bad seed.json: " + e.getMessage(), e);
        }
    }

    public static ConferenceServer start(int port) throws IOException {
        return new ConferenceServer().listen(port);
    }

    /** Binds 127.0.0.1:port (0 = a free port) and starts answering. */
    public ConferenceServer listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public String origin() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ConferenceServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Conference stand-in server at " + server.origin());
        Thread.currentThread().join();
    }

    /** The records of one kind (registrations, accounts, members, invoices, attendance, tokens, ...). */
    public synchronized List<JSONObject> records(String kind) {
        List<JSONObject> list = state.get(kind);
        return list == null ? Collections.<JSONObject>emptyList() : new ArrayList<>(list);
    }

    /** The lines logged so far, mail included. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    /** The payment gateway's verdict on an order. The stand-in declines every order. */
    protected boolean gatewayApproves(String orderId) {
        return false;
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println(line);
    }

    private void mail(String to, String subject, String body) {
        log("MAIL to " + to + " | " + subject + " | " + body);
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown to answer with an error reply {message}. */
    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            String body = read(ex.getRequestBody());
            synchronized (this) {
                reply = route(method, path, body);
            }
        } catch (Failure f) {
            reply = json(f.status, message(f.getMessage()));
        } catch (Exception e) {
            reply = json(500, message("Server error: " + e));
        }
        log(method + " " + path + " -> " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, String body) throws Exception {
        if (!path.startsWith("/mobile/")) {
            if (!method.equals("GET")) {
                throw new Failure(405, "Method not allowed");
            }
            return file(path);
        }
        switch (method + " " + path) {
            case "GET /mobile/api/registrations/branch":
                return json(200, new JSONObject().put("data", array(sorted("branches"))));
            case "POST /mobile/auth/login":
                return login(body(body));
            case "POST /mobile/auth/recoverPassword":
                return recoverPassword(body(body));
            case "POST /mobile/auth/signup":
                return signup(body(body));
            case "POST /mobile/conferenceFee":
                return conferenceFee(body(body));
            case "POST /mobile/api/registrations":
                return register(body(body));
            case "POST /mobile/api/registrations/postPay":
                return postPay(body(body));
            case "POST /mobile/api/registrations/groupDetails":
                return groupDetails(body(body));
            case "POST /mobile/api/registrations/deleteGroupReg":
                return deleteGroupReg(body(body));
            case "POST /mobile/api/invoices":
                return invoice(body(body));
            case "POST /mobile/api/invoices/delete":
                return deleteInvoice(body(body));
            case "POST /mobile/api/members/getMember":
                return getMember(body(body));
            case "POST /mobile/api/members/saveMember":
                return saveMember(body(body));
            case "POST /mobile/api/tokens":
                return token(body(body));
            case "GET /mobile/api/sessions":
                return json(200, array(state.get("sessions")));
            case "GET /mobile/api/speakers":
                return json(200, array(state.get("speakers")));
            case "GET /mobile/api/sessions/papers":
                return papers();
            default:
                break;
        }
        Matcher m = REG_PUT.matcher(path);
        if (method.equals("PUT") && m.matches()) {
            return updateRegistration(m.group(1), body(body));
        }
        m = ATTEND.matcher(path);
        if (method.equals("POST") && m.matches()) {
            return attend(m.group(1), m.group(2).equals("attend"), body(body));
        }
        throw new Failure(404, "Not found: " + method + " " + path);
    }

    // ---------------------------------------------------------------- accounts

    private Reply login(JSONObject req) throws Exception {
        if (req.has("code")) {
            String code = req.optString("code");
            JSONObject reg = code.isEmpty() ? null : find("registrations", "registrationCode", code);
            if (reg == null) {
                throw new Failure(401, "Unknown registration code");
            }
            return json(200, new JSONObject().put("data", new JSONArray().put(reg)));
        }
        JSONObject acc = account(req.optString("email"));
        if (acc == null || !acc.optString("password").equals(req.optString("password"))) {
            throw new Failure(401, "Invalid email or password");
        }
        if (acc.optBoolean("isGroup")) {
            return json(200, new JSONObject().put("isGroup", true).put("groupId", acc.getString("_id")));
        }
        JSONObject reg = find("registrations", "_id", acc.optString("registration"));
        if (reg == null) {
            throw new Failure(404, "No registration for this account");
        }
        return json(200, new JSONObject().put("isGroup", false).put("data", new JSONArray().put(reg)));
    }

    private Reply recoverPassword(JSONObject req) throws Exception {
        JSONObject acc = account(req.optString("email"));
        if (acc == null) {
            throw new Failure(404, "The email address you entered does not exist in our records.");
        }
        mail(acc.getString("email"), "Password recovery", "Your password is: " + acc.getString("password"));
        return json(200, message("Your password has been sent to " + acc.getString("email")));
    }

    private Reply signup(JSONObject req) throws Exception {
        JSONObject reg = find("registrations", "_id", req.optString("_id"));
        if (reg == null) {
            throw new Failure(404, "Unknown registration");
        }
        String email = reg.optString("email").trim();
        if (email.isEmpty()) {
            throw new Failure(400, "The registration has no email address");
        }
        if (account(email) != null) {
            throw new Failure(409, "An account with this email already exists");
        }
        reg.put("completed", req.optBoolean("completed", true));
        reg.put("webpay", req.optBoolean("webpay"));
        reg.put("bankpay", req.optBoolean("bankpay"));
        String password = secret(8);
        JSONObject acc = new JSONObject().put("_id", newId()).put("email", email).put("password", password)
                .put("isGroup", false).put("registration", reg.getString("_id")).put("token", secret(32));
        state.get("accounts").add(acc);
        mail(email, "Your conference login details", "Email: " + email + " Password: " + password);
        return json(200, new JSONObject().put("data", new JSONObject().put("token", acc.getString("token"))));
    }

    private JSONObject account(String email) {
        for (JSONObject a : state.get("accounts")) {
            if (a.optString("email").equalsIgnoreCase(email.trim())) {
                return a;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- registration

    private Reply conferenceFee(JSONObject req) throws Exception {
        String type = config.getJSONObject("categories").optString(req.optString("category"), null);
        if (type == null) {
            throw new Failure(400, "Unknown category");
        }
        return json(200, new JSONObject().put("statusCode", 200).put("conferenceFee", fee(new JSONObject().put("registrationType", type))));
    }

    /** The fee of a registration: by its type; a legal practitioner's by years since the call to the bar. */
    private int fee(JSONObject reg) throws Failure, JSONException {
        String type = reg.optString("registrationType");
        if (type.equals("legalPractitioner")) {
            int years;
            try {
                years = config.getInt("conferenceYear") - Integer.parseInt(reg.optString("yearCalled").trim());
            } catch (NumberFormatException e) {
                throw new Failure(400, "yearCalled must be a year");
            }
            JSONArray bands = config.getJSONArray("practitionerFees");
            for (int i = 0; i < bands.length(); i++) {
                if (years >= bands.getJSONObject(i).getInt("minYears")) {
                    return bands.getJSONObject(i).getInt("fee");
                }
            }
            throw new Failure(400, "yearCalled is after the conference year");
        }
        JSONObject fees = config.getJSONObject("fees");
        if (!fees.has(type)) {
            throw new Failure(400, "Unknown registrationType: " + type);
        }
        return fees.getInt(type);
    }

    private Reply register(JSONObject req) throws Exception {
        JSONObject reg = new JSONObject();
        copy(req, reg);
        if (req.optBoolean("isGroup")) {
            JSONObject group = group(req.optString("owner"));
            reg.put("isGroup", true).put("owner", group.getString("_id"));
        }
        if (!req.has("company") && req.has("firm")) {
            reg.put("company", req.optString("firm"));
        }
        reg.put("conferenceFee", fee(reg));
        reg.put("_id", newId());
        reg.put("regCode", "AGC" + (1000 + ++seq));
        normalize(reg);
        state.get("registrations").add(reg);
        return json(200, new JSONObject().put("data", reg));
    }

    private Reply updateRegistration(String id, JSONObject req) throws Exception {
        JSONObject reg = find("registrations", "_id", id);
        if (reg == null) {
            throw new Failure(404, "Unknown registration");
        }
        copy(req, reg);
        normalize(reg);
        return json(200, new JSONObject().put("statusCode", 200).put("data", reg));
    }

    /** Copies the client's fields, leaving the ones only the server sets. */
    private static void copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!PROTECTED.contains(k)) {
                to.put(k, from.get(k));
            }
        }
    }

    private static void normalize(JSONObject reg) throws JSONException {
        for (String k : REG_STRINGS) {
            if (!reg.has(k) || reg.isNull(k)) {
                reg.put(k, "");
            }
        }
        for (String k : REG_BOOLEANS) {
            reg.put(k, reg.optBoolean(k));
        }
    }

    private Reply getMember(JSONObject req) throws Exception {
        String surname = req.optString("surname").trim().toLowerCase(Locale.ROOT);
        String first = req.optString("firstName").trim().toLowerCase(Locale.ROOT);
        JSONArray found = new JSONArray();
        for (JSONObject m : state.get("members")) {
            String name = m.optString("name").toLowerCase(Locale.ROOT);
            if ((!surname.isEmpty() || !first.isEmpty()) && name.contains(surname) && name.contains(first)) {
                found.put(m);
            }
        }
        return json(200, new JSONObject().put("statusCode", 200).put("data", found));
    }

    private Reply saveMember(JSONObject req) throws Exception {
        String name = req.optString("name").trim();
        if (name.isEmpty()) {
            throw new Failure(400, "name is required");
        }
        int year;
        try {
            year = Integer.parseInt(req.optString("year").trim());
        } catch (NumberFormatException e) {
            throw new Failure(400, "year must be a year");
        }
        JSONObject m = new JSONObject().put("_id", newId()).put("name", name)
                .put("nbaId", req.optString("nbaId")).put("yearCalled", year);
        state.get("members").add(m);
        return json(200, m);
    }

    // ---------------------------------------------------------------- payment and groups

    private Reply postPay(JSONObject req) throws Exception {
        String orderId = req.optString("orderID");
        List<JSONObject> regs = new ArrayList<>();
        JSONObject invoice = null;
        for (JSONObject r : state.get("registrations")) {
            if (orderId.equals(r.optString("regCode") + "-" + r.optInt("conferenceFee"))) {
                regs.add(r);
            }
        }
        for (JSONObject i : state.get("invoices")) {
            if (orderId.equals(i.optString("code") + "-" + i.optInt("invoiceAmount"))) {
                invoice = i;
                for (Object id : list(i.getJSONArray("registrations"))) {
                    regs.add(find("registrations", "_id", (String) id));
                }
            }
        }
        boolean known = !regs.isEmpty();
        boolean approved = known && gatewayApproves(orderId);
        String amount = known ? String.valueOf(invoice != null ? invoice.getInt("invoiceAmount") : regs.get(0).getInt("conferenceFee")) : req.optString("amount");
        String date = now();
        JSONObject pay = new JSONObject().put("MerchantID", "STANDIN").put("OrderID", orderId)
                .put("Status", approved ? "Approved" : "Declined").put("StatusCode", approved ? "00" : "Z6")
                .put("Amount", amount).put("Date", date).put("TransactionRef", "TX" + secret(10))
                .put("PaymentRef", approved ? "PR" + secret(10) : "").put("PaymentGateway", "STANDIN")
                .put("ResponseCode", approved ? "00" : "Z6")
                .put("ResponseDescription", approved ? "Approved" : "Transaction declined")
                .put("CurrencyCode", "566").put("AmountIntegrityCode", approved ? "00" : "")
                .put("Error", known ? "" : "Unknown order");
        state.get("payments").add(pay);
        if (approved) {
            if (invoice != null) {
                invoice.put("paid", true);
            }
            for (JSONObject r : regs) {
                r.put("paymentSuccessful", true).put("registrationCode", "NBA16-" + secret(6).toUpperCase(Locale.ROOT))
                        .put("Status", "Approved").put("ResponseCode", "00").put("ResponseDescription", "Approved")
                        .put("TransactionRef", pay.getString("TransactionRef")).put("PaymentRef", pay.getString("PaymentRef"))
                        .put("DateTime", date).put("Amount", amount);
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<PaymentResponse>");
        for (Iterator<String> it = pay.keys(); it.hasNext(); ) {
            String k = it.next();
            xml.append('<').append(k).append('>').append(escape(pay.getString(k))).append("</").append(k).append('>');
        }
        xml.append("</PaymentResponse>\n");
        return new Reply(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject group(String groupId) throws Failure {
        JSONObject g = find("accounts", "_id", groupId);
        if (g == null || !g.optBoolean("isGroup")) {
            throw new Failure(404, "Unknown group");
        }
        return g;
    }

    private Reply groupDetails(JSONObject req) throws Exception {
        String groupId = group(req.optString("groupId")).getString("_id");
        return json(200, new JSONObject().put("data", array(filter("registrations", "owner", groupId))));
    }

    private Reply deleteGroupReg(JSONObject req) throws Exception {
        String groupId = group(req.optString("groupId")).getString("_id");
        JSONObject reg = find("registrations", "_id", req.optString("_id"));
        if (reg == null || !reg.optString("owner").equals(groupId)) {
            throw new Failure(404, "Unknown registration");
        }
        if (reg.optBoolean("paymentSuccessful")) {
            throw new Failure(400, "A paid registration cannot be deleted");
        }
        // An unpaid invoice that lists it no longer holds: it goes with it.
        for (JSONObject i : filter("invoices", "group", groupId)) {
            if (list(i.getJSONArray("registrations")).contains(reg.getString("_id"))) {
                state.get("invoices").remove(i);
            }
        }
        state.get("registrations").remove(reg);
        return json(200, message("Registration deleted"));
    }

    private Reply invoice(JSONObject req) throws Exception {
        JSONObject group = group(req.optString("groupId"));
        JSONArray ids = req.optJSONArray("registrations");
        if (ids == null || ids.length() == 0) {
            throw new Failure(400, "No registrations to invoice");
        }
        JSONArray regs = new JSONArray();
        int amount = 0;
        for (Object id : list(ids)) {
            JSONObject r = find("registrations", "_id", String.valueOf(id));
            if (r == null || !r.optString("owner").equals(group.getString("_id")) || r.optBoolean("paymentSuccessful")) {
                throw new Failure(400, "Not an unpaid registration of this group: " + id);
            }
            regs.put(r);
            amount += r.getInt("conferenceFee");
        }
        JSONObject inv = new JSONObject().put("_id", newId()).put("code", "GRP" + (1000 + ++seq))
                .put("group", group.getString("_id")).put("registrations", ids).put("invoiceAmount", amount)
                .put("finalized", req.optBoolean("finalized")).put("paid", false);
        state.get("invoices").add(inv);
        JSONObject view = new JSONObject(inv.toString()).put("registrations", regs)
                .put("_group", new JSONObject().put("_id", group.getString("_id")).put("groupName", group.optString("groupName")));
        return json(200, new JSONObject().put("data", new JSONArray().put(view)));
    }

    private Reply deleteInvoice(JSONObject req) throws Exception {
        String groupId = group(req.optString("groupId")).getString("_id");
        JSONObject inv = find("invoices", "_id", req.optString("invoiceId"));
        if (inv == null || !inv.optString("group").equals(groupId)) {
            throw new Failure(404, "Unknown invoice");
        }
        if (inv.optBoolean("paid")) {
            throw new Failure(400, "A paid invoice cannot be deleted");
        }
        state.get("invoices").remove(inv);
        return json(200, message("Invoice deleted"));
    }

    // ---------------------------------------------------------------- content

    private Reply papers() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject p : state.get("papers")) {
            JSONObject s = find("speakers", "_id", p.optString("speaker"));
            JSONObject view = new JSONObject(p.toString()).put("speaker", new JSONObject()
                    .put("name", s == null ? "" : s.optString("name")).put("suffix", s == null ? "" : s.optString("suffix")));
            out.put(view);
        }
        return json(200, out);
    }

    private Reply attend(String sessionId, boolean attend, JSONObject req) throws Exception {
        if (find("sessions", "_id", sessionId) == null) {
            throw new Failure(404, "Unknown session");
        }
        String userId = req.optString("userId");
        if (find("registrations", "_id", userId) == null) {
            throw new Failure(401, "Unknown user");
        }
        JSONObject rec = null;
        for (JSONObject a : filter("attendance", "session", sessionId)) {
            if (a.optString("userId").equals(userId)) {
                rec = a;
            }
        }
        if (attend) {
            if (rec != null) {
                throw new Failure(401, "You have already registered for this session");
            }
            rec = new JSONObject().put("_id", newId()).put("userId", userId).put("session", sessionId).put("createdAt", now());
            state.get("attendance").add(rec);
        } else {
            if (rec == null) {
                throw new Failure(401, "You are not registered for this session");
            }
            state.get("attendance").remove(rec);
        }
        return json(200, rec);
    }

    private Reply token(JSONObject req) throws Exception {
        String token = req.optString("token");
        if (token.isEmpty()) {
            throw new Failure(400, "token is required");
        }
        JSONObject rec = find("tokens", "token", token);
        if (rec == null) {
            rec = new JSONObject().put("_id", newId()).put("token", token).put("createdAt", now());
            state.get("tokens").add(rec);
        }
        return json(200, rec);
    }

    private Reply file(String path) throws Exception {
        File f = new File(files, path).getCanonicalFile();
        if (!f.getPath().startsWith(files.getCanonicalPath() + File.separator) || !f.isFile()) {
            throw new Failure(404, "Not found: " + path);
        }
        String n = f.getName();
        String type = n.endsWith(".html") ? "text/html; charset=utf-8" : n.endsWith(".pdf") ? "application/pdf"
                : n.endsWith(".png") ? "image/png" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(f.toPath()));
    }

    // ---------------------------------------------------------------- helpers

    private Reply json(int status, Object value) {
        String text = value.toString().replace(ORIGIN, origin());
        return new Reply(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject body(String body) throws Failure {
        try {
            return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
        } catch (JSONException e) {
            throw new Failure(400, "Invalid JSON body");
        }
    }

    private JSONObject find(String kind, String key, String value) {
        List<JSONObject> found = filter(kind, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JSONObject> filter(String kind, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : state.get(kind)) {
            if (o.optString(key).equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    private List<JSONObject> sorted(String kind) {
        List<JSONObject> list = new ArrayList<>(state.get(kind));
        Collections.sort(list, (a, b) -> Integer.compare(a.optInt("order"), b.optInt("order")));
        return list;
    }

    private static JSONArray array(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) {
            a.put(o);
        }
        return a;
    }

    private static List<Object> list(JSONArray a) throws JSONException {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.get(i));
        }
        return out;
    }

    private String newId() {
        return String.format(Locale.ROOT, "%08x%016x", System.currentTimeMillis() / 1000, ++seq);
    }

    private String secret(int length) {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
