package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's recharge server (android_api) and for the offers service, which can't be
 * had here. It listens on loopback and does the work on in-memory data seeded from seed.txt:
 * sign-in, balances, operators, recharges, reports, complaints, retailers, transfers, passwords,
 * and plans or bill details per provider. JSON endpoints refuse with an HTTP error and a plain
 * text body; text endpoints answer their refusal as text.
 */
public class RechargeServer {

    public static class User {
        public String username, password, type, mobile, businessName, parent;
        public boolean active;
        public BigDecimal balance;
        public int id;
    }

    public static class Recharge {
        public int id;
        public String username, mobile, operatorCode, date, status, name;
        public BigDecimal amount, balanceAfter;
    }

    public static class Transfer {
        public String from, to, way, date;
        public BigDecimal amount;
    }

    public static class Complaint {
        public String username, status, response, date;
        public int rechargeId;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Recharge> recharges = new ArrayList<>();
    public final List<Transfer> transfers = new ArrayList<>();
    public final List<Complaint> complaints = new ArrayList<>();
    private final List<String[]> operators = new ArrayList<>();
    private final List<String[]> plans = new ArrayList<>();
    private final List<String[]> details = new ArrayList<>();
    private String message = "";
    private final HttpServer http;

    /** Starts on 127.0.0.1 at the given port (0: a free one), seeded from the given file. */
    public RechargeServer(int port, Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                seed(line.split("\\|", -1));
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/android_api/", this::api);
        http.createContext("/api", this::offers);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void seed(String[] f) {
        switch (f[0]) {
            case "message":
                message = f[1];
                break;
            case "user":
                User u = new User();
                u.username = f[1];
                u.password = f[2];
                u.type = f[3];
                u.active = Boolean.parseBoolean(f[4]);
                u.mobile = f[5];
                u.balance = new BigDecimal(f[6]);
                u.businessName = f[7];
                u.parent = f[8];
                u.id = users.size() + 1;
                users.put(u.username, u);
                break;
            case "operator":
                operators.add(f);
                break;
            case "plan":
                plans.add(f);
                break;
            case "bill":
            case "info":
                details.add(f);
                break;
            case "transfer":
                transfer(f[1], f[2], new BigDecimal(f[3]), f[4], f[5]);
                break;
            case "recharge":
                recharge(f[1], f[2], new BigDecimal(f[3]), f[4], f[5], f[6], new BigDecimal(f[7]));
                break;
            case "complaint":
                complaint(f[1], Integer.parseInt(f[2]), f[3], f[4], f[5]);
                break;
            default:
                throw new IllegalArgumentException("Unknown seed line: " + f[0]);
        }
    }

    private void transfer(String from, String to, BigDecimal amount, String way, String date) {
        Transfer t = new Transfer();
        t.from = from;
        t.to = to;
        t.amount = amount;
        t.way = way;
        t.date = date;
        transfers.add(t);
    }

    private Recharge recharge(String user, String mobile, BigDecimal amount, String code, String date, String status, BigDecimal after) {
        Recharge r = new Recharge();
        r.id = 10001 + recharges.size();
        r.username = user;
        r.mobile = mobile;
        r.amount = amount;
        r.operatorCode = code;
        r.date = date;
        r.status = status;
        r.balanceAfter = after;
        recharges.add(r);
        return r;
    }

    private void complaint(String user, int rechargeId, String status, String response, String date) {
        Complaint c = new Complaint();
        c.username = user;
        c.rechargeId = rechargeId;
        c.status = status;
        c.response = response;
        c.date = date;
        complaints.add(c);
    }

    /** An answer: HTTP status, content type and body. */
    private static final class Answer {
        final int status;
        final String type, body;

        Answer(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static Answer text(String body) {
        return new Answer(200, "text/plain", body);
    }

    private static Answer refuse(int status, String body) {
        return new Answer(status, "text/plain", body);
    }

    private static Answer json(Object value) {
        return new Answer(200, "application/json", toJson(value));
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String endpoint = exchange.getRequestURI().getPath().substring("/android_api/".length());
        Answer answer;
        synchronized (this) {
            answer = answer(endpoint, p);
        }
        send(exchange, answer);
    }

    private Answer answer(String endpoint, Map<String, String> p) {
        if (endpoint.equals("forget_password")) {
            for (User u : users.values()) {
                if (u.mobile.equals(p.get("mobile_no"))) {
                    return json(map("message", "Your password has been sent to " + u.mobile));
                }
            }
            return refuse(404, "Mobile No. not registered");
        }
        User user = users.get(p.get("username"));
        boolean valid = user != null && user.password.equals(p.get("pwd"));
        if (endpoint.equals("auth")) {
            return json(map("islogin", valid, "status", valid && user.active, "usertype", valid ? user.type : ""));
        }
        if (!valid || !user.active) {
            if (endpoint.equals("balance")) {
                return json(map("islogin", true));
            }
            return endpoint.startsWith("company_list") || endpoint.endsWith("history") || endpoint.equals("getRetailerDetail")
                    ? refuse(401, "Invalid Username or Password") : text("Invalid Username or Password");
        }
        switch (endpoint) {
            case "balance":
                return "true".equals(p.get("json"))
                        ? json(map("balance", user.balance.toPlainString(), "message", message))
                        : text("Hello " + user.businessName + ", your balance is <b>&#8377; " + user.balance.toPlainString() + "</b>");
            case "recharge":
                return recharge(user, p);
            case "recharge_history":
                return rechargeHistory(user, p.get("date"), p.get("mobile"));
            case "submit_complain":
                return submitComplaint(user, p.get("recharge_id"));
            case "complaint_history":
                List<Object> rows = new ArrayList<>();
                for (Complaint c : complaints) {
                    if (c.username.equals(user.username)) {
                        rows.add(map("mobile_no", find(c.rechargeId).mobile, "recharge_id", String.valueOf(c.rechargeId),
                                "complain_date", c.date, "response_message", c.response, "complain_status", c.status));
                    }
                }
                return json(rows);
            case "payment_history":
            case "transfer_history":
                return transferHistory(user, endpoint.equals("payment_history"));
            case "add_new_retailer":
                return addRetailer(user, p);
            case "getRetailerDetail":
                List<Object> retailers = new ArrayList<>();
                for (User r : users.values()) {
                    if (user.username.equals(r.parent)) {
                        retailers.add(map("user_id", String.valueOf(r.id), "username", r.username, "businessname", r.businessName));
                    }
                }
                return json(retailers);
            case "getRetailerBalance":
                for (User r : users.values()) {
                    if (user.username.equals(r.parent) && String.valueOf(r.id).equals(p.get("retailer_id"))) {
                        return text(r.balance.toPlainString());
                    }
                }
                return text("Invalid Retailer");
            case "transferbalance":
                return transferBalance(user, p);
            case "change_password":
                if (!user.password.equals(p.get("oldpass"))) {
                    return text("Old Password did not Match");
                }
                String pass = p.getOrDefault("newpass", "");
                if (!pass.equals(p.get("confirmpass")) || pass.length() < 6) {
                    return text("New Password is not valid");
                }
                user.password = pass;
                return text("Password Changed Successfully");
            default:
                if (endpoint.startsWith("company_list/")) {
                    String list = endpoint.substring("company_list/".length());
                    List<Object> companies = new ArrayList<>();
                    for (String[] o : operators) {
                        if (o[1].equals(list)) {
                            companies.add(map("company_code", o[2], "company_name", o[3], "provider", o[4]));
                        }
                    }
                    return companies.isEmpty() ? refuse(404, "Unknown operator list") : json(companies);
                }
                return refuse(404, "Unknown endpoint " + endpoint);
        }
    }

    private static BigDecimal amount(String value) {
        try {
            BigDecimal amount = new BigDecimal(value);
            return amount.signum() > 0 ? amount : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String[] operator(String code) {
        for (String[] o : operators) {
            if (o[2].equals(code)) {
                return o;
            }
        }
        return null;
    }

    private Answer recharge(User user, Map<String, String> p) {
        BigDecimal amount = amount(p.get("amount"));
        String number = p.getOrDefault("number", "");
        if (amount == null || number.isEmpty()) {
            return text("Recharge Failed : Invalid Number or Amount");
        }
        if (operator(p.get("operator")) == null) {
            return text("Recharge Failed : Invalid Operator");
        }
        boolean paid = user.balance.compareTo(amount) >= 0;
        if (paid) {
            user.balance = user.balance.subtract(amount);
        }
        Recharge r = recharge(user.username, number, amount, p.get("operator"), now(), paid ? "Success" : "Failure", user.balance);
        r.name = p.get("name");
        return text(paid ? "Recharge Success : " + number + " Rs." + amount.toPlainString() + " Recharge ID " + r.id
                : "Recharge Failed : Insufficient Balance");
    }

    private Recharge find(int id) {
        for (Recharge r : recharges) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    private Answer rechargeHistory(User user, String date, String mobile) {
        List<Object> rows = new ArrayList<>();
        for (Recharge r : recharges) {
            if (r.username.equals(user.username) && (date == null || r.date.startsWith(date))
                    && (mobile == null || r.mobile.contains(mobile))) {
                rows.add(map("mobile_no", r.mobile, "recharge_id", String.valueOf(r.id), "amount", r.amount.toPlainString(),
                        "company_name", operator(r.operatorCode)[3], "operator_id", "OP" + r.id, "add_date", r.date,
                        "balance", r.balanceAfter.toPlainString(), "recharge_status", r.status));
            }
        }
        return rows.isEmpty() ? json(map("message", "No Recharges Found")) : json(rows);
    }

    private Answer submitComplaint(User user, String id) {
        Recharge r;
        try {
            r = find(Integer.parseInt(id));
        } catch (RuntimeException e) {
            r = null;
        }
        if (r == null || !r.username.equals(user.username)) {
            return text("Invalid Recharge ID");
        }
        for (Complaint c : complaints) {
            if (c.rechargeId == r.id) {
                return text("Complaint already Submitted for Recharge ID " + r.id);
            }
        }
        complaint(user.username, r.id, "Unsolved", "", now());
        return text("Complaint Submitted for Recharge ID " + r.id);
    }

    private Answer transferHistory(User user, boolean received) {
        List<Object> rows = new ArrayList<>();
        for (Transfer t : transfers) {
            if ((received ? t.to : t.from).equals(user.username)) {
                User other = users.get(received ? t.from : t.to);
                rows.add(map("username", other.username, "amount", (t.way.equals("debit") ? "-" : "") + t.amount.toPlainString(),
                        "businessname", other.businessName, "add_date", t.date));
            }
        }
        return json(rows);
    }

    private Answer addRetailer(User user, Map<String, String> p) {
        if (user.type.equalsIgnoreCase("agent")) {
            return text("Only a Distributor can Add Retailers");
        }
        String mobile = p.getOrDefault("mobile", "");
        String name = p.getOrDefault("name", "");
        if (!mobile.matches("[0-9]{10}") || name.trim().isEmpty() || !p.getOrDefault("email", "").contains("@")) {
            return text("Invalid Retailer Details");
        }
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return text("Mobile No. already registered");
            }
        }
        String username = String.format("R%05d", users.size() + 1);
        seed(new String[]{"user", username, mobile.substring(4), "agent", "true", mobile, "0", name, user.username});
        User r = users.get(username);
        return text("Retailer Added : Username " + r.username + ", Password " + r.password);
    }

    private Answer transferBalance(User user, Map<String, String> p) {
        User retailer = users.get(p.get("transferto"));
        if (retailer == null || !user.username.equals(retailer.parent)) {
            return text("Invalid Retailer");
        }
        BigDecimal amount = amount(p.get("transferamt"));
        String way = p.getOrDefault("transfer_way", "");
        if (amount == null || !(way.equals("credit") || way.equals("debit"))) {
            return text("Invalid Amount or Transfer Type");
        }
        User payer = way.equals("credit") ? user : retailer;
        User payee = way.equals("credit") ? retailer : user;
        if (payer.balance.compareTo(amount) < 0) {
            return text("Insufficient Balance");
        }
        payer.balance = payer.balance.subtract(amount);
        payee.balance = payee.balance.add(amount);
        transfer(user.username, retailer.username, amount, way, now());
        return text("Balance Transfer Successful : Rs." + amount.toPlainString() + " " + way + "ed, "
                + retailer.username + " now holds Rs." + retailer.balance.toPlainString());
    }

    /** The offers service: plans, bill_info or user_info of the provider, or is_error. */
    private void offers(HttpExchange exchange) throws IOException {
        Map<String, String> p = params(exchange);
        String provider = p.getOrDefault("operator", "");
        String mobile = p.getOrDefault("mobile", "");
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (this) {
            List<Object> found = new ArrayList<>();
            for (String[] plan : plans) {
                if (plan[1].equals(provider)) {
                    found.add(map("plan_amount", plan[2], "plan_desc", plan[3], "validity", plan[4]));
                }
            }
            Map<String, Object> info = new LinkedHashMap<>();
            String kind = "bill_info";
            for (String[] d : details) {
                if (d[1].equals(provider)) {
                    kind = d[0].equals("bill") ? "bill_info" : "user_info";
                    info.put(d[2], d[3]);
                }
            }
            if (mobile.isEmpty()) {
                answer.put("is_error", true);
                answer.put("error_msg", "Mobile No. is missing");
            } else if (!found.isEmpty()) {
                answer.put("is_error", false);
                answer.put("plans", found);
            } else if (!info.isEmpty()) {
                info.put(kind.equals("bill_info") ? "consumer_no" : "customer_id", mobile);
                answer.put("is_error", false);
                answer.put(kind, info);
            } else {
                answer.put("is_error", true);
                answer.put("error_msg", "No Details for Operator " + provider);
            }
        }
        send(exchange, json(answer));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** The parameters of the query and of a form body. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void send(HttpExchange exchange, Answer answer) throws IOException {
        byte[] bytes = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer.type + "; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String toJson(Object value) {
        if (value instanceof Map) {
            StringBuilder s = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                s.append(s.length() > 1 ? "," : "").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
            }
            return s.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder s = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                s.append(s.length() > 1 ? "," : "").append(toJson(item));
            }
            return s.append(']').toString();
        }
        if (value instanceof Boolean) {
            return value.toString();
        }
        StringBuilder s = new StringBuilder("\"");
        for (char ch : String.valueOf(value).toCharArray()) {
            if (ch == '"' || ch == '\\') {
                s.append('\\').append(ch);
            } else if (ch < 0x20) {
                s.append(String.format("\\u%04x", (int) ch));
            } else {
                s.append(ch);
            }
        }
        return s.append('"').toString();
    }

    /** Runs alone: port (default 8080) and seed file (default stubs/stubserver/seed.txt). */
    public static void main(String[] args) throws IOException {
        RechargeServer server = new RechargeServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/stubserver/seed.txt"));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.port()
                + "/android_api/ and offers on http://127.0.0.1:" + server.port() + "/api");
    }
}
