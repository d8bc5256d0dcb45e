// Stand-in for the seller web API (http://203.0.113.10:8010/webapi/Seller/<Name>), a server that can't be had
// here. It keeps sellers, sessions and SMS codes in memory (Register, FindPwdResetPwd and ChangePhone take the
// code back as MessageCode and check it), reads the app version, banners, news, the notice page
// and the sale records from data.json beside it, and serves the files that data points at from files/.
// Start: java -cp <classes and gson> sellerapi.SellerApiServer [port, default 8010] [folder, default stubs/sellerapi]
package sellerapi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SellerApiServer {

    /** The endpoints in the order of their request codes, 701 to 720. */
    private static final List<String> ENDPOINTS = Arrays.asList(
            "RegisterMessageCode", "Register", "LoginMessageCode", "PwdLogin", "FindPwdMessageCode",
            "FindPwdResetPwd", "ChangePwd", "ChangePhoneMessageCode", "ChangePhone", "GetSellerID",
            "GetVersion", "GetAdImageText", "GetNews", "GetControlText", "GetMedicineStatistics",
            "GetInstrumentStatistics", "GetGeneStatistics", "GetMedicineSaleData", "GetInstrumentSaleData",
            "GetGeneSaleData");
    /** The endpoints the app calls without a token: the Authorization header then hashes no token. */
    private static final List<String> WITHOUT_TOKEN = Arrays.asList(
            "RegisterMessageCode", "Register", "LoginMessageCode", "PwdLogin", "FindPwdMessageCode",
            "FindPwdResetPwd", "GetVersion");
    private static final String SALT = "YOUR_AUTH_SALT";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final File folder;
    /** The data file's content, with {base} replaced by this server's address. Tests may change it. */
    public final Data data;

    private final Map<String, Seller> sellers = new HashMap<>();
    /** Device code (PhoneCode) to its session. */
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private int lastSellerId = 10000;

    public SellerApiServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String json = new String(Files.readAllBytes(new File(folder, "data.json").toPath()), StandardCharsets.UTF_8);
        data = gson.fromJson(json.replace("{base}", getBaseUrl()), Data.class);
        server.createContext("/webapi/Seller/", this::handleApi);
        server.createContext("/files/", this::handleFile);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8010;
        File folder = new File(args.length > 1 ? args[1] : "stubs/sellerapi");
        SellerApiServer server = new SellerApiServer(port, folder);
        System.out.println("seller API stand-in listening on " + server.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handleApi(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/webapi/Seller/".length());
        int code = ENDPOINTS.indexOf(name) + 701;
        if (code == 700 || !"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        try {
            String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> body = gson.fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
            if (body == null) {
                body = new HashMap<>();
            }
            String phoneCode = String.valueOf(body.get("PhoneCode"));
            Session session = sessions.get(phoneCode);
            String token = WITHOUT_TOKEN.contains(name) ? "" : session == null ? null : session.token;
            if (token == null || !(md5(phoneCode + token + SALT) + code).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 400, "text/plain", "Authorization refused".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> reply = answer(name, body, phoneCode);
            session = sessions.get(phoneCode);
            reply.put("token", session == null ? "" : session.token);
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> answer(String name, Map<String, String> body, String phoneCode) {
        String phone = body.get("Phone");
        Seller seller = sellers.get(phone);
        switch (name) {
            case "RegisterMessageCode":
                return seller != null ? fail("该手机号已注册") : ok(newCode(phone));
            case "LoginMessageCode":
                if (seller == null) {
                    return fail("该手机号未注册");
                }
                newSession(phoneCode, phone);
                return ok(newCode(phone));
            case "FindPwdMessageCode":
                return seller == null ? fail("该手机号未注册") : ok(newCode(phone));
            case "ChangePhoneMessageCode":
                return seller != null ? fail("该手机号已被使用") : ok(newCode(phone));
            case "Register":
                if (seller != null) {
                    return fail("该手机号已注册");
                }
                if (!useCode(phone, body)) {
                    return fail("验证码错误");
                }
                seller = new Seller();
                seller.id = String.valueOf(++lastSellerId);
                seller.password = body.get("PassWord");
                sellers.put(phone, seller);
                newSession(phoneCode, phone);
                return ok(single("GrandCode", seller.id));
            case "PwdLogin":
                if (seller == null) {
                    return fail("该手机号未注册");
                }
                if (!seller.password.equals(body.get("PassWord"))) {
                    return fail("密码错误");
                }
                newSession(phoneCode, phone);
                return ok(single("SellerID", seller.id));
            case "FindPwdResetPwd":
                if (seller == null) {
                    return fail("该手机号未注册");
                }
                if (!useCode(phone, body)) {
                    return fail("验证码错误");
                }
                seller.password = body.get("NewPassWord");
                return ok(null);
            case "ChangePwd":
                if (seller == null) {
                    return fail("该手机号未注册");
                }
                if (!seller.password.equals(body.get("OldPassWord"))) {
                    return fail("旧密码错误");
                }
                seller.password = body.get("NewPassWord");
                return ok(null);
            case "ChangePhone":
                String newPhone = body.get("NewPhone");
                if (seller == null) {
                    return fail("该手机号未注册");
                }
                if (sellers.containsKey(newPhone)) {
                    return fail("该手机号已被使用");
                }
                if (!useCode(newPhone, body)) {
                    return fail("验证码错误");
                }
                sellers.put(newPhone, sellers.remove(phone));
                for (Session session : sessions.values()) {
                    if (phone.equals(session.phone)) {
                        session.phone = newPhone;
                    }
                }
                return ok(null);
            case "GetSellerID":
                return seller == null ? fail("该手机号未注册") : ok(seller.id);
            case "GetVersion":
                return ok(data.version);
            case "GetAdImageText":
                return ok(data.banners);
            case "GetNews":
                List<News> news = new ArrayList<>(data.news);
                news.sort(Comparator.comparing((News item) -> item.Date).reversed());
                return page(news, body);
            case "GetControlText":
                return ok(data.notice);
            case "GetMedicineStatistics":
            case "GetInstrumentStatistics":
            case "GetGeneStatistics":
                return page(totals(records(name, body, false)), body);
            default:
                return page(records(name, body, true), body);
        }
    }

    /** The records of the endpoint's kind dated BeginDate to EndDate, both included, whose name holds ProductName. */
    private List<Sale> records(String name, Map<String, String> body, boolean byDoctor) {
        List<Sale> kind = name.contains("Medicine") ? data.sales.medicine
                : name.contains("Instrument") ? data.sales.instrument : data.sales.gene;
        String begin = body.get("BeginDate");
        String end = body.get("EndDate");
        String keyword = body.get("ProductName") == null ? "" : body.get("ProductName");
        String doctor = body.get("DoctorCode") == null ? "" : body.get("DoctorCode").trim();
        if (begin == null || end == null) {
            throw new IllegalArgumentException("BeginDate and EndDate are needed");
        }
        List<Sale> found = new ArrayList<>();
        for (Sale sale : kind) {
            if (sale.Date.compareTo(begin) >= 0 && sale.Date.compareTo(end) <= 0 && sale.ProductName.contains(keyword)
                    && (!byDoctor || doctor.isEmpty() || doctor.equals(sale.DoctorCode))) {
                found.add(sale);
            }
        }
        return found;
    }

    /** One row per product, its SaleCount summed, in the order the products first appear. */
    private List<Sale> totals(List<Sale> records) {
        Map<String, Sale> rows = new LinkedHashMap<>();
        for (Sale sale : records) {
            Sale row = rows.get(sale.ProductName);
            if (row == null) {
                row = new Sale();
                row.ProductName = sale.ProductName;
                row.ApprovalNumber = sale.ApprovalNumber;
                row.CompanyName = sale.CompanyName;
                rows.put(sale.ProductName, row);
            }
            row.SaleCount += sale.SaleCount;
        }
        return new ArrayList<>(rows.values());
    }

    private Map<String, Object> page(List<?> items, Map<String, String> body) {
        int index = Integer.parseInt(body.get("PageIndex"));
        int rows = Integer.parseInt(body.get("PageRows"));
        int from = Math.min(items.size(), Math.max(0, (index - 1) * rows));
        return ok(items.subList(from, Math.min(items.size(), from + rows)));
    }

    private String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    /** True when MessageCode is the last code sent to the phone; a code serves once. */
    private boolean useCode(String phone, Map<String, String> body) {
        return codes.remove(phone, body.get("MessageCode"));
    }

    private void newSession(String phoneCode, String phone) {
        Session session = new Session();
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.phone = phone;
        sessions.put(phoneCode, session);
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    private static Map<String, Object> ok(Object messageJson) {
        Map<String, Object> reply = single("status", 1);
        reply.put("message", "");
        reply.put("messageJson", messageJson);
        return reply;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> reply = single("status", 0);
        reply.put("message", message);
        return reply;
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        File file = new File(new File(folder, "files"), name);
        if (name.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static class Seller {
        String id;
        String password;
    }

    private static class Session {
        String token;
        String phone;
    }

    public static class Data {
        public Version version;
        public List<Banner> banners;
        public List<News> news;
        public String notice;
        public Sales sales;
    }

    public static class Version {
        public int IsNeedUpdate;
        public String Remark;
        public String Url;
        public String VersionNo;
    }

    static class Banner {
        String Id;
        String Title;
        String TitleImage;
        String Url;
        int PageJump;
    }

    static class News {
        String Date;
        String Title;
        String TitleImage;
        String Url;
    }

    static class Sales {
        List<Sale> medicine;
        List<Sale> instrument;
        List<Sale> gene;
    }

    static class Sale {
        String Date;
        String ProductName;
        String ApprovalNumber;
        String CompanyName;
        int SaleCount;
        String DoctorCode;
    }
}
