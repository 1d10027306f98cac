/*
 * Stand-in for the app's server (stubs/server), for runs and tests on this machine. It answers
 * what the app sends to the addresses of src/main/assets/server.properties (ipA..ipF) and the
 * customer portrait POST of CustomerMainActivity, from the data file it is given, and keeps what
 * it receives under its output folder: requests.log (one line a request, with its text body) and
 * the uploaded files (upfile/<prtNum>/, errorlog/).
 *
 *   java stubs/server/AppServer.java [--port 8090] [--data stubs/server/data.json] [--out target/appserver]
 *
 * The data file (JSON; paths in it are relative to it):
 *   appVersion, downloadUrl   latest app version: an older AppVersion gets Flag "1" and DownLoadUrl
 *   resourceVersion,          version of the www resources, and the zip of www/ (or the www folder,
 *   resourceZip               zipped when asked) served to an app whose resources are older
 *   desKey                    DES key of the customer files (default CHANGEME, the app's)
 *   customers                 Customer objects (the app's field names); a sync returns those of the
 *                             user (Operator) whose ModifyDate + " " + ModifyTime is after the time asked
 * The portrait URL's host (service.example) reaches this server when the run uses it as HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8090).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {

    private final HttpServer server;
    private final Map<String, Object> data;
    private final Path dataDir;
    private final Path out;

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new LinkedHashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        String data = options.get("--data");
        AppServer server = start(Integer.parseInt(options.getOrDefault("--port", "8090")),
                data == null ? null : new File(data), new File(options.getOrDefault("--out", "target/appserver")));
        System.out.println("AppServer on http://127.0.0.1:" + server.port() + ", keeping what it receives in "
                + server.out.toAbsolutePath());
    }

    /** Starts the server on 127.0.0.1:port (0: any free port); data may be null (no data). */
    public static AppServer start(int port, File data, File out) throws IOException {
        return new AppServer(port, data, out);
    }

    @SuppressWarnings("unchecked")
    private AppServer(int port, File dataFile, File outDir) throws IOException {
        data = dataFile == null ? new LinkedHashMap<>()
                : (Map<String, Object>) new Json(Files.readString(dataFile.toPath())).value();
        dataDir = dataFile == null ? Path.of(".") : dataFile.getAbsoluteFile().getParentFile().toPath();
        out = outDir.toPath();
        Files.createDirectories(out);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        List<String[]> parts = type.startsWith("multipart/") ? multipart(body, type) : List.of();
        log(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                + (parts.isEmpty() ? new String(body, StandardCharsets.UTF_8) : partNames(parts)));
        // The query's fields, and a form body's (the resource check sends ?Version= with an empty form).
        Map<String, String> form = form(query);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        try {
            if (path.equals("/resource")) {
                String version = str(data.get("resourceVersion"));
                reply(exchange, 200, newer(version, form.get("Version")) ? json(Map.of("url", "http://"
                        + exchange.getRequestHeaders().getFirst("Host") + "/resource/www.zip", "version", version)) : "0");
            } else if (path.equals("/resource/www.zip")) {
                reply(exchange, 200, resourceZip());
            } else if (path.equals("/app") && "CheckAppVer".equals(form.get("operator"))) {
                boolean older = newer(str(data.get("appVersion")), form.get("AppVersion"));
                reply(exchange, 200, json(Map.of("Flag", older ? "1" : "0", "DownLoadUrl", str(data.get("downloadUrl")))));
            } else if (path.equals("/app") && "SynCustomNew".equals(form.get("operator"))) {
                reply(exchange, 200, syncCustomers(str(form.get("userCode")), str(form.get("SynTime"))));
            } else if (path.equals("/upfile") || path.equals("/errorlog")) {
                Path folder = out.resolve(path.substring(1)).resolve(str(part(parts, "prtNum")));
                boolean saved = false;
                for (String[] part : parts) {
                    if (part[1] != null) {
                        Files.createDirectories(folder);
                        Files.write(folder.resolve(Path.of(part[1]).getFileName()), part[2].getBytes(StandardCharsets.ISO_8859_1));
                        saved = true;
                    }
                }
                reply(exchange, 200, String.valueOf(saved));
            } else if (path.startsWith("/customerfile/")) {
                reply(exchange, 200, encryptDES(json(customers()), str(data.getOrDefault("desKey", "CHANGEME"))));
            } else if (path.equals("/customerfile-stored")) {
                reply(exchange, 200, "true");
            } else if (path.equals("/sccapi/customer/customer/portrayInfomation")) {
                Object id = ((Map<?, ?>) new Json(new String(body, StandardCharsets.UTF_8)).value()).get("customerId");
                Object found = customers().stream().filter(c -> Objects.equals(id, c.get("CustomerNo"))).findFirst().orElse(null);
                reply(exchange, 200, json(found != null ? Map.of("success", true, "data", found)
                        : Map.of("success", false, "message", "没有该客户的画像数据")));
            } else {
                reply(exchange, 404, "no such address");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, String.valueOf(e));
        }
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> customers() {
        return (List<Map<String, Object>>) data.getOrDefault("customers", List.of());
    }

    private static String stamp(Map<String, Object> customer) {
        return (str(customer.get("ModifyDate")) + " " + str(customer.get("ModifyTime"))).trim();
    }

    private String syncCustomers(String userCode, String synTime) {
        List<Map<String, Object>> changed = new ArrayList<>();
        String last = synTime;
        for (Map<String, Object> customer : customers()) {
            if (userCode.equals(customer.get("Operator")) && stamp(customer).compareTo(synTime) > 0) {
                changed.add(customer);
                last = stamp(customer).compareTo(last) > 0 ? stamp(customer) : last;
            }
        }
        return json(changed.isEmpty() ? Map.of("HasData", false)
                : Map.of("HasData", true, "SynCustomTime", last, "CustomData", changed));
    }

    private byte[] resourceZip() throws IOException {
        Path zip = dataDir.resolve(str(data.get("resourceZip")));
        if (!Files.isDirectory(zip)) {
            return Files.readAllBytes(zip);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream stream = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(zip)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                stream.putNextEntry(new ZipEntry(zip.getParent().relativize(file).toString().replace('\\', '/')));
                stream.write(Files.readAllBytes(file));
            }
        }
        return bytes.toByteArray();
    }

    /** Same cipher as the app's CommonUtils.decryptDES: DES/CBC/PKCS5Padding, IV 1..8, Base64. */
    private static String encryptDES(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "DES"),
                new IvParameterSpec(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Whether dotted version a is newer than b. */
    private static boolean newer(String a, String b) {
        String[] x = str(a).split("\\."), y = str(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(number(x, i), number(y, i));
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
    }

    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    private void log(String line) throws IOException {
        Files.writeString(out.resolve("requests.log"), LocalDateTime.now() + " " + line + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(bytes);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : str(text).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** The parts of a multipart body, each {name, file name or null, content as ISO-8859-1 text}. */
    private static List<String[]> multipart(byte[] body, String type) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        List<String[]> parts = new ArrayList<>();
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int next = text.indexOf(boundary, start + boundary.length());
            if (next < 0) {
                break;
            }
            String part = text.substring(start + boundary.length() + 2, next - 2);
            int split = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, split);
            parts.add(new String[]{attribute(headers, "name"), attribute(headers, "filename"), part.substring(split + 4)});
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        return at < 0 ? null : headers.substring(at + name.length() + 3, headers.indexOf('"', at + name.length() + 3));
    }

    private static String part(List<String[]> parts, String name) {
        return parts.stream().filter(p -> name.equals(p[0])).map(p -> p[2]).findFirst().orElse("");
    }

    private static String partNames(List<String[]> parts) {
        StringBuilder names = new StringBuilder();
        for (String[] part : parts) {
            names.append(part[0]).append('=').append(part[1] != null ? "file " + part[1] : part[2]).append(' ');
        }
        return names.toString().trim();
    }

    static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                b.append(b.length() > 1 ? "," : "").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
            }
            return b.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                b.append(b.length() > 1 ? "," : "").append(json(item));
            }
            return b.append(']').toString();
        }
        if (value instanceof String) {
            StringBuilder b = new StringBuilder("\"");
            for (char c : ((String) value).toCharArray()) {
                b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            return b.append('"').toString();
        }
        return String.valueOf(value);
    }

    /** A small JSON reader: objects, arrays, strings, numbers, true, false, null. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            char c = next();
            if (c == '{' || c == '[') {
                Map<String, Object> map = new LinkedHashMap<>();
                List<Object> list = new ArrayList<>();
                i++;
                if (next() != (c == '{' ? '}' : ']')) {
                    do {
                        if (c == '{') {
                            String key = (String) value();
                            next();
                            i++;
                            map.put(key, value());
                        } else {
                            list.add(value());
                        }
                    } while (s.charAt(skip()) == ',');
                } else {
                    i++;
                }
                return c == '{' ? map : list;
            }
            if (c == '"') {
                StringBuilder b = new StringBuilder();
                for (i++; (c = s.charAt(i++)) != '"'; ) {
                    if (c == '\\') {
                        c = s.charAt(i++);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                            i += 4;
                        } else {
                            c = "bfnrt".indexOf(c) >= 0 ? "\b\f\n\r\t".charAt("bfnrt".indexOf(c)) : c;
                        }
                    }
                    b.append(c);
                }
                return b.toString();
            }
            int start = i;
            while (i < s.length() && "+-.0123456789Eaeflnrstu".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String word = s.substring(start, i);
            return word.equals("null") ? null : word.equals("true") || word.equals("false")
                    ? (Object) Boolean.valueOf(word) : new BigDecimal(word);
        }

        /** The next character that is not white space. */
        private char next() {
            while (Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            return s.charAt(i);
        }

        /** Steps over white space and the separator or end after a value; its index. */
        private int skip() {
            next();
            return i++;
        }
    }
}
