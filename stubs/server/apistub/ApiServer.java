// Stand-in for the app's API server (consumerC, androidC, paymentC, allservices/..., auth),
// for local runs and tests only. It is not the real server: data lives in memory, loaded from
// stubs/server/data.json, and SMS and mails are only recorded and printed.
package apistub;

import com.google.gson.*;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers every request the app makes (login, consumer data, bills, OTPs, accounts, linking,
 * tickets, payments, paper bills) from an in-memory copy of data.json. Every
 * request is handled under the class lock, so changes are seen by later requests in order.
 */
public final class ApiServer {

    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final DateTimeFormatter BILL_MONTH = DateTimeFormatter.ofPattern("MMM-yyyy", Locale.ENGLISH);
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] CONSUMER_FIELDS = {"Consumer_Name", "Mobile", "Installation_No", "Platform",
            "Parentage", "Bill_Address", "Sanctioned_Load", "Rate_Category", "Feeder", "Recieving_Station", "Bank_Account"};

    private static final List<String[]> SMS = new CopyOnWriteArrayList<>();
    private static final List<String[]> MAILS = new CopyOnWriteArrayList<>();
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static volatile JsonObject data;
    private static ServerSocket server;

    private record Reply(int status, String type, String body) {}

    // ---------------------------------------------------------------- static API

    /** Starts the server once per JVM on api.base.url (default http://127.0.0.1:8765/). */
    public static synchronized void start() {
        if (server != null) return;
        if (data == null) reset();
        URI base = baseUrl();
        int port = base.getPort() == -1 ? 80 : base.getPort();
        try {
            server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new UncheckedIOException("API stand-in cannot listen on 127.0.0.1:" + port, e);
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        // Daemon threads: a running server never keeps a test JVM alive (main() waits itself).
        pool.execute(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    pool.execute(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    /** Reloads data.json (system property api.data) and clears the recorded SMS, mails and requests. */
    public static synchronized void reset() {
        Path file = Path.of(System.getProperty("api.data", "stubs/server/data.json"));
        try {
            data = parse(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read " + file.toAbsolutePath(), e);
        }
        SMS.clear();
        MAILS.clear();
        REQUESTS.clear();
    }

    public static JsonObject data() { return data; }

    /** Each {phoneno, text}. */
    public static List<String[]> sms() { return SMS; }

    /** Each {email, subject, text}. */
    public static List<String[]> mails() { return MAILS; }

    /** Each "path?raw query" for GETs, "path body" for POSTs, in order of arrival. */
    public static List<String> requests() { return REQUESTS; }

    public static void main(String[] args) throws InterruptedException {
        reset();
        start();
        System.out.println("API stand-in listening on " + baseUrl());
        System.out.println("SMS and mails are printed here");
        Thread.currentThread().join();
    }

    @SuppressWarnings("deprecation") // gson 2.8.5 has no static JsonParser.parseString
    private static JsonElement parse(String json) { return new JsonParser().parse(json); }

    private static URI baseUrl() {
        String b = System.getProperty("api.base.url", "http://127.0.0.1:8765/");
        return URI.create(b.endsWith("/") ? b : b + "/");
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /**
     * One HTTP/1.1 exchange on a plain socket. The app sends characters such as '<' unencoded in
     * its URLs, which the JDK's HttpServer refuses, so the request line is read as it comes.
     */
    private static void serve(Socket socket) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = line(in);
            // A request line with no space ends the exchange with no reply at all, where an HTTP
            // server answers a malformed request with 400.
            if (requestLine == null || requestLine.indexOf(' ') < 0) return;
            Map<String, String> headers = new HashMap<>();
            for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
            }
            // Only Content-Length sizes the body. A chunked body, which HTTP/1.1 also allows, is
            // not decoded here, so such a request is handled as if its body were empty.
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            int first = requestLine.indexOf(' '), last = requestLine.lastIndexOf(' ');
            String method = requestLine.substring(0, first);
            String target = last > first ? requestLine.substring(first + 1, last) : requestLine.substring(first + 1);
            Reply r;
            try {
                synchronized (ApiServer.class) {
                    r = route(method, target, headers.get("authorization"), new String(body, StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                e.printStackTrace();
                r = new Reply(500, TEXT, "stand-in error: " + e);
            }
            byte[] bytes = r.body().getBytes(StandardCharsets.UTF_8);
            // Every status other than 200 gets the reason phrase "Error", where HTTP names each
            // status, such as 404 Not Found. Each socket also carries one exchange and is closed,
            // not kept open as HTTP/1.1 persistent connections are by default.
            String head = "HTTP/1.1 " + r.status() + (r.status() == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type()
                    + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n"
                    + (r.status() == 401 ? "WWW-Authenticate: Basic realm=\"api\"\r\n" : "") + "\r\n";
            OutputStream out = socket.getOutputStream();
            out.write(head.getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            System.err.println("API stand-in: exchange failed: " + e);
        }
    }

    /** One header line without its CRLF, or null at the end of the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
    }

    private static Reply route(String method, String target, String authorization, String body) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String rawQuery = q < 0 ? null : target.substring(q + 1);
        boolean post = "POST".equals(method);
        REQUESTS.add(post ? path + " " + body : rawQuery == null ? path : path + "?" + rawQuery);

        String basePath = baseUrl().getPath();
        if (!path.startsWith(basePath)) return notFound();
        String cmd = path.substring(basePath.length());

        if (post) {
            JsonObject json;
            try {
                json = parse(body).getAsJsonObject();
            } catch (RuntimeException e) {
                return new Reply(400, TEXT, "body must be a JSON object");
            }
            switch (cmd) {
                case "allservices/UpdatePaperBillOption": return paperUpdate(json);
                case "allservices/GetPaperBillStatus": return paperStatus(json);
                default: return notFound();
            }
        }
        if (!"GET".equals(method)) return notFound();

        String[] cred = basicAuth(authorization);
        if (cmd.equals("auth")) return auth(cred);
        if (!Set.of("consumerC", "androidC", "paymentC").contains(cmd)) return notFound();
        JsonObject api = data.getAsJsonObject("api");
        if (cred == null || !cred[0].equals(str(api, "user")) || !cred[1].equals(str(api, "password"))) {
            return new Reply(401, TEXT, "unauthorized");
        }
        Map<String, String> p = params(rawQuery);
        Reply r = cmd.equals("consumerC") ? consumerC(p) : cmd.equals("androidC") ? androidC(p) : paymentC(p);
        return r == null ? notFound() : r;
    }

    /** {user, password} from a Basic Authorization header, or null. */
    private static String[] basicAuth(String h) {
        if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        try {
            String s = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            int i = s.indexOf(':');
            return i < 0 ? null : new String[]{s.substring(0, i), s.substring(i + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Query parameters, leniently decoded. A piece without '=' belongs to the previous value ("a & b"). */
    private static Map<String, String> params(String raw) {
        Map<String, String> rawMap = new LinkedHashMap<>();
        String last = null;
        if (raw != null && !raw.isEmpty()) {
            for (String piece : raw.split("&", -1)) {
                int i = piece.indexOf('=');
                if (i < 0 && last != null) {
                    rawMap.put(last, rawMap.get(last) + "&" + piece);
                } else if (!piece.isEmpty()) {
                    last = i < 0 ? piece : piece.substring(0, i);
                    rawMap.put(last, i < 0 ? "" : piece.substring(i + 1));
                }
            }
        }
        Map<String, String> p = new LinkedHashMap<>();
        rawMap.forEach((k, v) -> p.put(decode(k), decode(v)));
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static boolean is(Map<String, String> p, String... names) { return p.keySet().equals(Set.of(names)); }

    private static Reply text(String s) { return new Reply(200, TEXT, s); }

    private static Reply json(JsonElement e) { return new Reply(200, JSON, GSON.toJson(e)); }

    private static Reply notFound() { return new Reply(404, TEXT, "not found"); }

    // ---------------------------------------------------------------- commands

    private static Reply auth(String[] cred) {
        JsonObject a = cred == null ? null : account(cred[0]);
        if (a == null || !str(a, "password").equals(cred[1])) return new Reply(401, TEXT, "invalid credentials");
        JsonArray linked = linked(a);
        return json(obj("primary_code", linked.size() > 0 ? linked.get(0).getAsString() : "",
                "account_email", str(a, "email"), "primary_mobile", str(a, "mobile")));
    }

    private static Reply consumerC(Map<String, String> p) {
        if (is(p, "code")) {
            String code = p.get("code").trim();
            JsonObject c = consumer(code);
            if (c == null) return json(obj("Message", "FAILURE: consumer not found"));
            JsonObject o = obj("Message", "SUCCESS", "Consumer_Code", code);
            for (String f : CONSUMER_FIELDS) o.addProperty(f, str(c, f));
            return json(o);
        }
        if (is(p, "consumercode", "installation_no")) {
            JsonObject c = consumer(p.get("consumercode"));
            return sameInstallation(c, p.get("installation_no"))
                    ? json(new JsonPrimitive(str(c, "Installation_No"))) : json(new JsonPrimitive(false));
        }
        return null;
    }

    private static Reply androidC(Map<String, String> p) {
        if (is(p, "consumercode")) return lastBill(p.get("consumercode"));
        if (is(p, "consumercode", "mobile")) {
            JsonObject c = consumer(p.get("consumercode"));
            if (c == null) return text("false");
            c.addProperty("Mobile", p.get("mobile"));
            return text("true");
        }
        if (is(p, "phoneno", "text", "email", "title", "body")) {
            recordSms(p.get("phoneno"), p.get("text"));
            recordMail(p.get("email"), p.get("title"), p.get("body"));
            return text("true");
        }
        if (is(p, "phoneno", "text")) {
            recordSms(p.get("phoneno"), p.get("text"));
            return text("true");
        }
        if (is(p, "emailid", "subject", "text")) {
            recordMail(p.get("emailid"), p.get("subject"), p.get("text"));
            return text("true");
        }
        if (is(p, "username", "version")) {
            JsonObject a = account(p.get("username"));
            JsonObject app = data.getAsJsonObject("app");
            int version = toInt(p.get("version"));
            int force = version < app.get("minVersion").getAsInt() ? 1 : version < app.get("latestVersion").getAsInt() ? 2 : 0;
            return json(obj("isRoamer", a != null && bool(a, "roamer"), "forceUpdate", force));
        }
        if (is(p, "username", "token", "deviceAppUID")) {
            JsonObject a = account(p.get("username"));
            if (a == null) return text("failure: user not found");
            if (!a.has("tokens")) a.add("tokens", new JsonObject());
            JsonObject tokens = a.getAsJsonObject("tokens");
            boolean known = tokens.has(p.get("deviceAppUID"));
            tokens.addProperty(p.get("deviceAppUID"), p.get("token"));
            return text(known ? "updated" : "inserted");
        }
        if (is(p, "username", "consumercode")) {
            JsonObject a = account(p.get("username"));
            if (a == null || !linked(a).contains(new JsonPrimitive(p.get("consumercode").trim()))) return text("false");
            String pw = randomPassword();
            a.addProperty("password", pw);
            recordMail(str(a, "email"), "Password Reset",
                    "Your new password for username " + str(a, "username") + " is " + pw);
            return text("true");
        }
        if (is(p, "username", "oldPassword", "newPassword")) {
            JsonObject a = account(p.get("username"));
            if (a == null || !str(a, "password").equals(p.get("oldPassword"))) return text("false");
            a.addProperty("password", p.get("newPassword"));
            return text("true");
        }
        if (is(p, "username")) {
            JsonObject a = account(p.get("username"));
            return text(a != null && bool(a, "roamer") ? "true" : "false");
        }
        if (is(p, "username", "consumercode", "desc", "email", "mobile")) {
            JsonArray tickets = array(data, "tickets");
            int number = tickets.size() + 1;
            JsonObject t = obj("number", number);
            for (String k : new String[]{"username", "consumercode", "desc", "email", "mobile"}) t.addProperty(k, p.get(k));
            tickets.add(t);
            return text("Ticket " + number + " saved");
        }
        if (is(p, "email", "consumercode", "installation_no", "mobile")) return usernames(p);
        if (is(p, "consumercode", "installationno", "username")) {
            JsonObject a = account(p.get("username"));
            String code = p.get("consumercode").trim();
            if (a == null) return text("user account not found");
            if (!sameInstallation(consumer(code), p.get("installationno"))) return text("no match found");
            if (linked(a).contains(new JsonPrimitive(code))) return text("already linked");
            linked(a).add(code);
            return text("success");
        }
        if (is(p, "user_name")) {
            JsonObject a = account(p.get("user_name"));
            if (a == null) return json(obj("message", "failure: user not found"));
            return json(obj("message", "success", "email", str(a, "email"), "Linkages", linked(a).deepCopy()));
        }
        if (is(p, "username", "delinkcode")) {
            JsonObject a = account(p.get("username"));
            String code = p.get("delinkcode").trim();
            if (a == null || linked(a).size() < 2 || !linked(a).remove(new JsonPrimitive(code))) return text("Failure");
            return text("Delinked " + code);
        }
        if (is(p, "consumercode", "month", "year")) return billDetail(p);
        if (is(p, "code")) {
            JsonArray out = new JsonArray();
            JsonObject c = consumer(p.get("code"));
            if (c != null) {
                for (JsonObject b : bills(c)) {
                    out.add(obj("billmonth", label(b), "unitsconsumed", str(b, "units"), "openingbal", amount(b, "opening"),
                            "curamount", amount(b, "current"), "totalbill", amount(b, "total"), "Payment", amount(b, "paid")));
                }
            }
            return json(out);
        }
        if (is(p, "dailypayment_consumercode")) {
            JsonObject c = consumer(p.get("dailypayment_consumercode"));
            return json(c == null ? new JsonArray() : array(c, "payments").deepCopy());
        }
        return null;
    }

    private static Reply lastBill(String code) {
        JsonObject c = consumer(code);
        if (c == null) return json(obj("MSG", "Consumer not found"));
        List<JsonObject> bills = bills(c);
        if (bills.isEmpty()) {
            return json(obj("BILL_MONTH", "", "BILL_AMOUNT", "0", "PAYABLE_AMOUNT", "0", "PAID_AMOUNT", "0",
                    "BANK_ACCOUNT", str(c, "Bank_Account"), "MSG", "No bill found"));
        }
        JsonObject b = bills.get(0);
        BigDecimal payable = num(b, "total").subtract(num(b, "paid")).max(BigDecimal.ZERO);
        return json(obj("BILL_MONTH", label(b), "BILL_AMOUNT", orNull(b, "total", amount(b, "total")),
                "PAYABLE_AMOUNT", orNull(b, "total", plain(payable)), "PAID_AMOUNT", orNull(b, "paid", amount(b, "paid")),
                "BANK_ACCOUNT", str(c, "Bank_Account"), "MSG", "Success"));
    }

    /** JSON null where the bill holds null under key (an amount not known yet), else value. */
    private static Object orNull(JsonObject bill, String key, Object value) {
        return bill.has(key) && bill.get(key).isJsonNull() ? JsonNull.INSTANCE : value;
    }

    private static Reply billDetail(Map<String, String> p) {
        String code = p.get("consumercode").trim();
        JsonObject c = consumer(code);
        int month = toInt(p.get("month")), year = toInt(p.get("year"));
        if (c != null) {
            for (JsonObject b : bills(c)) {
                if (toInt(str(b, "month")) != month || toInt(str(b, "year")) != year) continue;
                return json(obj("message", "SUCCESS", "Consumer_ID", code, "Name", str(c, "Consumer_Name"),
                        "Flat_Rate", bool(b, "flatRate") ? "1" : "0", "Close_Meter_Read", str(b, "closeRead"),
                        "Usage", str(b, "units"), "Opening_Balance", amount(b, "opening"),
                        "Current_Charges", amount(b, "current"), "Total_Bill", amount(b, "total"),
                        "Amount_Paid", amount(b, "paid"), "Sanction_Load", str(b, "sanctionLoad"),
                        "Schedule_Name", str(b, "schedule"), "Meter_Serial", str(b, "meterSerial")));
            }
        }
        return json(obj("message", "NO DATA"));
    }

    private static Reply usernames(Map<String, String> p) {
        String code = p.get("consumercode").trim();
        String email = p.get("email").trim();
        if (!sameInstallation(consumer(code), p.get("installation_no"))) {
            return json(obj("Result", "failure: consumer and installation no do not match", "Usernames", new JsonArray()));
        }
        if (email.isEmpty()) return json(obj("Result", "failure: email is missing", "Usernames", new JsonArray()));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : array(data, "accounts")) {
            if (str(e.getAsJsonObject(), "email").trim().equalsIgnoreCase(email)) found.add(e.getAsJsonObject());
        }
        JsonArray names = new JsonArray();
        found.forEach(a -> names.add(str(a, "username")));
        if (found.size() > 1) return json(obj("Result", "Multiple accounts found", "Usernames", names));
        if (found.size() == 1) {
            JsonObject a = found.get(0);
            if (!linked(a).contains(new JsonPrimitive(code))) linked(a).add(code);
            return json(obj("Result", "One account found", "Usernames", names));
        }
        String base = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        base = base.replaceAll("[^A-Za-z0-9._-]", "").toLowerCase(Locale.ROOT);
        if (base.isEmpty()) base = "user";
        String username = base;
        for (int n = 2; account(username) != null; n++) username = base + n;
        String password = randomPassword();
        JsonArray linked = new JsonArray();
        linked.add(code);
        array(data, "accounts").add(obj("username", username, "password", password, "email", email,
                "mobile", p.get("mobile"), "roamer", false, "linked", linked, "tokens", new JsonObject()));
        String creds = "Your BillSahuliyat Go username is " + username + " and password is " + password;
        recordMail(email, "BillSahuliyat Go account", creds);
        recordSms(p.get("mobile"), creds);
        names.add(username);
        return json(obj("Result", "New account created", "Usernames", names, "Password", password));
    }

    private static Reply paymentC(Map<String, String> p) {
        Set<String> keys = new HashSet<>(p.keySet());
        keys.removeAll(Set.of("cname", "bankaccount"));
        if (!keys.equals(Set.of("consumercode", "amount", "username"))) return null;
        String code = p.get("consumercode").trim();
        JsonObject c = consumer(code);
        if (c == null) return json(obj("msg", "Consumer not found"));
        if (str(c, "Bank_Account").length() != 16) return json(obj("msg", "Invalid AEE Account"));
        String amount = p.get("amount").trim();
        try {
            if (new BigDecimal(amount).signum() <= 0) return json(obj("msg", "Amount must be greater than zero"));
        } catch (NumberFormatException e) {
            return json(obj("msg", "Invalid amount"));
        }
        JsonArray pending = array(data, "paymentRequests");
        String txn = "T" + (pending.size() + 1);
        pending.add(obj("txn", txn, "consumercode", code, "amount", amount, "username", p.get("username"), "status", "PENDING"));
        String msg = String.join("|", "BELBELIA", code, txn, amount, "INR", p.get("username"));
        return json(obj("msg", msg, "cname", str(c, "Consumer_Name")));
    }

    private static Reply paperUpdate(JsonObject body) {
        JsonObject c = consumer(str(body, "consumercode"));
        String option = str(body, "receivepaperbill").trim();
        if (c == null) return text("Failure: consumer not found");
        if (!option.equals("0") && !option.equals("1")) return new Reply(400, TEXT, "receivepaperbill must be 0 or 1");
        c.addProperty("paperBill", option.equals("1"));
        return text("Updated");
    }

    private static Reply paperStatus(JsonObject body) {
        JsonObject c = consumer(str(body, "consumercode"));
        if (c == null) return text("Failure: consumer not found");
        return text(bool(c, "paperBill") ? "True" : "False");
    }

    // ---------------------------------------------------------------- data helpers

    private static JsonObject consumer(String code) {
        JsonElement e = code == null ? null : data.getAsJsonObject("consumers").get(code.trim());
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonObject account(String username) {
        if (username == null) return null;
        for (JsonElement e : array(data, "accounts")) {
            if (str(e.getAsJsonObject(), "username").equals(username)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray linked(JsonObject account) { return array(account, "linked"); }

    /** The array under key, created empty when missing. */
    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) o.add(key, new JsonArray());
        return o.getAsJsonArray(key);
    }

    /** Installation numbers compared without spaces, ignoring case. */
    private static boolean sameInstallation(JsonObject consumer, String installationNo) {
        if (consumer == null || installationNo == null) return false;
        String stored = str(consumer, "Installation_No").replaceAll("\\s+", "");
        return !stored.isEmpty() && stored.equalsIgnoreCase(installationNo.replaceAll("\\s+", ""));
    }

    /** The consumer's bills, newest first. */
    private static List<JsonObject> bills(JsonObject consumer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(consumer, "bills")) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparingInt((JsonObject b) -> toInt(str(b, "year")) * 12 + toInt(str(b, "month"))).reversed());
        return list;
    }

    /** "MMM-yyyy" in English, e.g. "Jan-2024". */
    private static String label(JsonObject bill) {
        return YearMonth.of(toInt(str(bill, "year")), toInt(str(bill, "month"))).format(BILL_MONTH);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonPrimitive()) return false;
        if (e.getAsJsonPrimitive().isBoolean()) return e.getAsBoolean();
        String s = e.getAsString().trim();
        return s.equals("1") || s.equalsIgnoreCase("true");
    }

    private static BigDecimal num(JsonObject o, String key) {
        try {
            return new BigDecimal(str(o, key).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** An amount as plain text without trailing zeros; zero is exactly "0". */
    private static String amount(JsonObject o, String key) { return plain(num(o, key)); }

    private static String plain(BigDecimal d) { return d.signum() == 0 ? "0" : d.stripTrailingZeros().toPlainString(); }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A JSON object from key, value pairs (String, Number, Boolean or JsonElement values). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    private static String randomPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private static void recordSms(String phoneno, String text) {
        SMS.add(new String[]{phoneno, text});
        System.out.println("[API stand-in] SMS to " + phoneno + ": " + text);
    }

    private static void recordMail(String email, String subject, String text) {
        MAILS.add(new String[]{email, subject, text});
        System.out.println("[API stand-in] Mail to " + email + " | " + subject + " | " + text);
    }
}
