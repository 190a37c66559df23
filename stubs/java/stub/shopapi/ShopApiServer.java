/*
 * Stand-in for the shop's HTTP API server (not the real backend): one small generic server on
 * loopback. It keeps collections of JSON records in memory, loaded at start from a data file that
 * the run or test gives it, and changed by the app's requests. A route table (routes.json beside
 * this stand-in) maps each path the app calls to one generic operation on a collection:
 *   list   filter by the request's params that are fields of the records, page with pageIndex/pageSize
 *   get    one record by its id param          save   add or update a record from the params
 *   remove delete a record by its id param      count  count the records that match the params
 *   login  match account and password, hand out a ticket (sent back by the app as "tiket")
 *   sms    send a code to a phone (kept here, see code(phone))   check  compare a sent code
 *   accept take the request and change nothing
 * Answers use the envelope CallResponse reads: {"Statu":1,"StatusReson":"...","BaseModle":...};
 * a route marked "login" answers Statu -1 to an unknown ticket. Every answer is computed from the
 * stored records and the request. The host names the app uses reach it through the JVM's hosts
 * file setting (-Djdk.net.hosts.file=stubs/shopapi/hosts), with the server on port 80, and for
 * the https hosts on 443 (startHttps) with a certificate naming them, made by the build's keytool
 * and trusted through the trust store the run gives the JVM (javax.net.ssl.trustStore).
 */
package stub.shopapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopApiServer {
    private static final String[] RESERVED = {"tiket", "ticket", "token", "pageIndex", "pageSize", "pageindex", "pagesize"};

    private final JSONObject routes;
    private final Map<String, JSONArray> collections = new HashMap<>();
    private final Map<String, JSONObject> tickets = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final List<HttpServer> servers = new ArrayList<>();
    private long nextId = 100000;

    public ShopApiServer(File dataFile, File routeFile) throws IOException {
        routes = JSON.parseObject(new String(Files.readAllBytes(routeFile.toPath()), StandardCharsets.UTF_8));
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        for (String name : data.keySet()) {
            collections.put(name, data.getJSONArray(name));
        }
    }

    public synchronized void start(int port) throws IOException {
        listen(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50));
    }

    /**
     * Answers the same routes over https on this port, with the key and certificate of the PKCS12
     * key store named by the system property shopapi.keyStore (password: shopapi.keyStorePassword).
     */
    public synchronized void startHttps(int port) throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("shopapi.keyStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("shopapi.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        listen(server);
    }

    private void listen(HttpServer server) {
        server.createContext("/", this::handle);
        server.start();
        servers.add(server);
    }

    public synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
    }

    /** The records of a collection, as the app's requests left them. */
    public synchronized JSONArray records(String collection) {
        return collection(collection);
    }

    /** The last code sent to a phone, as the phone's owner would read it from the SMS. */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    private JSONArray collection(String name) {
        JSONArray list = collections.get(name);
        if (list == null) {
            list = new JSONArray();
            collections.put(name, list);
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(exchange.getRequestBody());
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
        } else {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        synchronized (this) {
            answer = answer(path, params);
        }
        byte[] out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.getIntValue("Statu") == 404 ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    JSONObject answer(String path, Map<String, String> params) {
        JSONObject route = routes.getJSONObject(path);
        if (route == null) {
            return envelope(404, "no route " + path, null);
        }
        JSONObject user = null;
        String ticket = first(params, "tiket", "ticket", "token");
        if (ticket != null) {
            user = tickets.get(ticket);
        }
        if (route.getBooleanValue("login") && user == null) {
            return envelope(-1, "登录已失效，请重新登录", null);
        }
        JSONArray records = collection(route.getString("collection"));
        String idField = route.getString("idField") == null ? "id" : route.getString("idField");
        String idParam = route.getString("idParam") == null ? idField : route.getString("idParam");
        switch (route.getString("op")) {
            case "list": {
                List<Object> found = match(records, params, route);
                int size = intParam(params, "pageSize", 10);
                int index = Math.max(1, intParam(params, "pageIndex", 1));
                JSONArray page = new JSONArray();
                for (int i = (index - 1) * size; i < found.size() && i < index * size; i++) {
                    page.add(found.get(i));
                }
                JSONObject result = new JSONObject(true);
                result.put(route.getString("key") == null ? "list" : route.getString("key"), page);
                result.put("pageIndex", index);
                result.put("pageSize", size);
                result.put("totalCount", found.size());
                result.put("totalPage", (found.size() + size - 1) / size);
                return envelope(1, "成功", result);
            }
            case "get": {
                JSONObject record = find(records, idField, params.get(idParam));
                return record == null ? envelope(0, "记录不存在", null) : envelope(1, "成功", record);
            }
            case "save": {
                JSONObject record = find(records, idField, params.get(idParam));
                if (record == null) {
                    record = new JSONObject(true);
                    record.put(idField, nextId++);
                    records.add(record);
                }
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (!reserved(e.getKey()) && !e.getKey().equals(idParam)) {
                        record.put(e.getKey(), e.getValue());
                    }
                }
                if (user != null && route.getString("owner") != null) {
                    record.put(route.getString("owner"), user.get(route.getString("ownerField") == null ? "id" : route.getString("ownerField")));
                }
                return envelope(1, "保存成功", record);
            }
            case "remove": {
                JSONObject record = find(records, idField, params.get(idParam));
                if (record == null) {
                    return envelope(0, "记录不存在", null);
                }
                records.remove(record);
                return envelope(1, "删除成功", record);
            }
            case "count": {
                JSONObject result = new JSONObject();
                result.put(route.getString("key") == null ? "count" : route.getString("key"), match(records, params, route).size());
                return envelope(1, "成功", result);
            }
            case "login": {
                String account = params.get(route.getString("accountParam"));
                String password = params.get(route.getString("passwordParam"));
                for (Object o : records) {
                    JSONObject u = (JSONObject) o;
                    if (account != null && account.equals(u.getString(route.getString("accountField")))
                            && password != null && password.equals(u.getString(route.getString("passwordField")))) {
                        String newTicket = UUID.randomUUID().toString().replace("-", "");
                        tickets.put(newTicket, u);
                        JSONObject result = new JSONObject(true);
                        result.putAll(u);
                        result.remove(route.getString("passwordField"));
                        result.put(route.getString("ticketKey") == null ? "Tiket" : route.getString("ticketKey"), newTicket);
                        return envelope(1, "登录成功", result);
                    }
                }
                return envelope(0, "用户名或密码错误", null);
            }
            case "sms": {
                String phone = params.get(route.getString("phoneParam"));
                if (phone == null || phone.isEmpty()) {
                    return envelope(0, "请输入手机号", null);
                }
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return envelope(1, "验证码已发送", null);
            }
            case "check": {
                String sent = codes.get(params.get(route.getString("phoneParam")));
                if (sent == null || !sent.equals(params.get(route.getString("codeParam")))) {
                    return envelope(0, "验证码错误", null);
                }
                return envelope(1, "验证成功", null);
            }
            case "accept":
                return envelope(1, "成功", null);
            default:
                return envelope(500, "bad route " + path, null);
        }
    }

    private List<Object> match(JSONArray records, Map<String, String> params, JSONObject route) {
        List<Object> found = new ArrayList<>();
        for (Object o : records) {
            JSONObject record = (JSONObject) o;
            boolean ok = true;
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (!reserved(e.getKey()) && record.containsKey(e.getKey())
                        && !String.valueOf(record.get(e.getKey())).equals(e.getValue())) {
                    ok = false;
                }
            }
            if (ok) {
                found.add(record);
            }
        }
        return found;
    }

    private static JSONObject find(JSONArray records, String field, String value) {
        if (value == null) {
            return null;
        }
        for (Object o : records) {
            JSONObject record = (JSONObject) o;
            if (value.equals(String.valueOf(record.get(field)))) {
                return record;
            }
        }
        return null;
    }

    private static JSONObject envelope(int status, String reason, Object result) {
        JSONObject envelope = new JSONObject(true);
        envelope.put("Statu", status);
        envelope.put("StatusReson", reason);
        envelope.put("BaseModle", result);
        return envelope;
    }

    private static boolean reserved(String key) {
        for (String r : RESERVED) {
            if (r.equals(key)) {
                return true;
            }
        }
        return false;
    }

    private static String first(Map<String, String> params, String... keys) {
        for (String k : keys) {
            if (params.get(k) != null) {
                return params.get(k);
            }
        }
        return null;
    }

    private static int intParam(Map<String, String> params, String key, int def) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Text parts become params; a file part is kept as its file name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            int file = part.indexOf("filename=\"");
            String value = file >= 0 && file < head
                    ? part.substring(file + 10, part.indexOf('"', file + 10))
                    : new String(part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length())
                    .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            params.put(key, value);
        }
    }

    /** Usage: ShopApiServer DATA_FILE [ROUTE_FILE] [PORT]; with -Dshopapi.keyStore also https on 443. */
    public static void main(String[] args) throws Exception {
        File routes = new File(args.length > 1 ? args[1] : "stubs/shopapi/routes.json");
        ShopApiServer server = new ShopApiServer(new File(args[0]), routes);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
        server.start(port);
        System.out.println("shop API stand-in on 127.0.0.1:" + port);
        if (System.getProperty("shopapi.keyStore") != null) {
            server.startHttps(443);
            System.out.println("shop API stand-in on https 127.0.0.1:443");
        }
    }
}
