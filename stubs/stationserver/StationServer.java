/*
 * Local replacement of the station directory HTTP API that app/station/model/StationApi.kt calls
 * (the real directory is not reachable here). Plain JDK code (com.sun.net.httpserver), no
 * dependencies, so it also runs on its own:
 *
 *     java stubs/stationserver/StationServer.java [port]      (default port 8080)
 *
 * then start the app with -Dstation.api.url=http://127.0.0.1:<port>/ . Tests start it with
 * StationServer.start() (port 0 = any free port); url is the base URL, ending in "/".
 *
 * Stations come from stations.json next to this file (classpath resource stationserver/stations.json,
 * else the file named by -Dstationserver.data, else stubs/stationserver/stations.json). Every answer
 * is computed from that list and is a bare JSON array:
 *   GET  json/stations/{topvote|topclick|lastclick|lastchange}/{count}
 *   POST json/stations/{byname|bycountrycodeexact|byuuid}/{query}?offset=&limit=
 *        body {"order": "votes"|"clickcount"|"name", "reverse": "true"|"false", "hidebroken": "true"|"false"}
 *   GET  json/countrycodes                     [{"name": "<code>", "stationcount": n}]
 *   GET  stream/{stationuuid}.wav[?seconds=n]  a generated 8 kHz 16-bit mono PCM WAV sine tone, 30 s
 *        long unless told (seconds=0: endless, like a live stream); 404 unknown, 503 offline
 * Relative url / url_resolved / homepage values in the data file are answered as absolute URLs on
 * this server.
 */
package stationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StationServer {
    private static final int SAMPLE_RATE = 8000;
    private static final int STREAM_SECONDS = 30;

    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Map<String, Object>> stations;
    /** Base URL of this server, ending in "/". */
    public final String url;

    private StationServer(int port, List<Map<String, Object>> stations) throws IOException {
        this.stations = stations;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "station-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static StationServer start() {
        return start(0);
    }

    /** Starts a server on the port (0: any free port) with the shipped stations. */
    public static StationServer start(int port) {
        try {
            return new StationServer(port, loadStations());
        } catch (IOException e) {
            throw new IllegalStateException("station server could not start", e);
        }
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StationServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Station server at " + s.url + " (" + s.stations.size() + " stations)");
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> loadStations() throws IOException {
        String text;
        try (InputStream in = StationServer.class.getResourceAsStream("stations.json")) {
            if (in != null) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } else {
                String file = System.getProperty("stationserver.data", "stubs/stationserver/stations.json");
                text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            }
        }
        return (List<Map<String, Object>>) new JsonReader(text).value();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] seg = ex.getRequestURI().getPath().replaceAll("^/+", "").split("/");
            Map<String, String> params = params(ex);
            if (seg.length == 2 && seg[0].equals("json") && seg[1].equals("countrycodes")) {
                send(ex, 200, "application/json", Json.write(countryCodes()).getBytes(StandardCharsets.UTF_8));
            } else if (seg.length == 4 && seg[0].equals("json") && seg[1].equals("stations")) {
                List<Map<String, Object>> list = stations(seg[2], seg[3], params);
                if (list == null) {
                    send(ex, 404, "text/plain", ("unknown list " + seg[2]).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json", Json.write(absolute(list, base(ex))).getBytes(StandardCharsets.UTF_8));
                }
            } else if (seg.length == 2 && seg[0].equals("stream") && seg[1].endsWith(".wav")) {
                Map<String, Object> station = byUuid(seg[1].substring(0, seg[1].length() - 4));
                if (station == null) {
                    send(ex, 404, "text/plain", "no such station".getBytes(StandardCharsets.UTF_8));
                } else if (num(station.get("lastcheckok")) != 1) {
                    send(ex, 503, "text/plain", "station offline".getBytes(StandardCharsets.UTF_8));
                } else {
                    int seconds = Integer.parseInt(params.getOrDefault("seconds", String.valueOf(STREAM_SECONDS)));
                    // Every online station streams a generated tone, not its broadcaster's audio;
                    // the pitch, from 440 to 879 Hz, depends only on the uuid's hash, so one
                    // station always gives the same pitch.
                    stream(ex, 440 + Math.floorMod(str(station.get("stationuuid")).hashCode(), 440), seconds);
                }
            } else if (seg.length == 1 && seg[0].isEmpty()) {
                send(ex, 200, "text/plain", "station server".getBytes(StandardCharsets.UTF_8));
            } else {
                // There are no vote or click-count endpoints here; those paths and any other
                // unknown path answer 404.
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("audio") ? "" : "; charset=utf-8"));
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
    }

    /** Query parameters, then the JSON (object of strings) or form body, later ones winning. */
    @SuppressWarnings("unchecked")
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) new JsonReader(body).value()).entrySet()) {
                p.put(e.getKey(), String.valueOf(e.getValue()));
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---- answers ----

    private List<Map<String, Object>> stations(String mode, String arg, Map<String, String> p) {
        List<Map<String, Object>> out = new ArrayList<>();
        String order;
        boolean reverse;
        int offset = 0;
        int limit;
        switch (mode) {
            case "topvote": order = "votes"; break;
            case "topclick": order = "clickcount"; break;
            case "lastclick": order = "clicktimestamp"; break;
            case "lastchange": order = "lastchangetime"; break;
            default: order = null;
        }
        if (order != null) {
            // top lists: the path's last segment is the count, highest first
            out.addAll(stations);
            reverse = true;
            limit = Integer.parseInt(arg);
        } else {
            String q = arg.toLowerCase(Locale.ROOT);
            for (Map<String, Object> s : stations) {
                boolean match;
                switch (mode) {
                    case "byname": match = str(s.get("name")).toLowerCase(Locale.ROOT).contains(q); break;
                    case "bynameexact": match = str(s.get("name")).equalsIgnoreCase(arg); break;
                    case "bycountrycodeexact": match = str(s.get("countrycode")).equalsIgnoreCase(arg); break;
                    case "bytag": match = (", " + str(s.get("tags")).toLowerCase(Locale.ROOT).replace(",", ", ") + ",").contains(" " + q + ","); break;
                    case "byuuid": match = str(s.get("stationuuid")).equalsIgnoreCase(arg); break;
                    default: return null;
                }
                if (match && !(bool(p.get("hidebroken")) && num(s.get("lastcheckok")) != 1)) out.add(s);
            }
            order = p.getOrDefault("order", "name");
            reverse = bool(p.get("reverse"));
            offset = Integer.parseInt(p.getOrDefault("offset", "0"));
            limit = Integer.parseInt(p.getOrDefault("limit", "100000"));
        }
        final String key = order;
        Comparator<Map<String, Object>> cmp = (a, b) -> {
            Object x = a.get(key), y = b.get(key);
            if (x instanceof Number || y instanceof Number) return Long.compare(num(x), num(y));
            return str(x).compareToIgnoreCase(str(y));
        };
        out.sort(reverse ? cmp.reversed() : cmp);
        int from = Math.min(Math.max(offset, 0), out.size());
        int to = Math.min(from + Math.max(limit, 0), out.size());
        return new ArrayList<>(out.subList(from, to));
    }

    private List<Map<String, Object>> countryCodes() {
        Map<String, Long> counts = new TreeMap<>();
        for (Map<String, Object> s : stations) {
            String code = str(s.get("countrycode"));
            if (!code.isEmpty()) counts.merge(code, 1L, Long::sum);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : counts.entrySet()) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("name", e.getKey());
            c.put("stationcount", e.getValue());
            out.add(c);
        }
        return out;
    }

    private Map<String, Object> byUuid(String uuid) {
        for (Map<String, Object> s : stations) {
            if (str(s.get("stationuuid")).equalsIgnoreCase(uuid)) return s;
        }
        return null;
    }

    /** Copies with relative url, url_resolved and homepage made absolute on this server. */
    private static List<Map<String, Object>> absolute(List<Map<String, Object>> list, String base) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : list) {
            Map<String, Object> c = new LinkedHashMap<>(s);
            for (String k : new String[] {"url", "url_resolved", "homepage"}) {
                String v = str(c.get(k));
                if (!v.isEmpty() && !v.contains("://")) c.put(k, base + v);
            }
            out.add(c);
        }
        return out;
    }

    /** Streams a 16-bit mono PCM WAV sine tone of the given length (0: endless, until the client goes). */
    private static void stream(HttpExchange ex, double hz, int seconds) throws IOException {
        long samples = seconds > 0 ? (long) SAMPLE_RATE * seconds : Long.MAX_VALUE;
        long dataSize = seconds > 0 ? samples * 2 : 0xFFFFFFFFL;
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, seconds > 0 ? 44 + dataSize : 0);
        if (ex.getRequestMethod().equalsIgnoreCase("HEAD")) {
            ex.close();
            return;
        }
        try (OutputStream out = ex.getResponseBody()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
            le(b, (int) (36 + dataSize), 4);
            b.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
            le(b, 16, 4);
            le(b, 1, 2);                 // PCM
            le(b, 1, 2);                 // mono
            le(b, SAMPLE_RATE, 4);
            le(b, SAMPLE_RATE * 2, 4);   // byte rate
            le(b, 2, 2);                 // block align
            le(b, 16, 2);                // bits per sample
            b.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
            le(b, (int) dataSize, 4);
            for (long i = 0; i < samples; i++) {
                le(b, (int) (Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE) * 8000), 2);
                if (b.size() >= 16384) {
                    b.writeTo(out);
                    b.reset();
                }
            }
            b.writeTo(out);
        } catch (IOException e) {
            // the client stopped listening
        }
    }

    private static void le(ByteArrayOutputStream b, int v, int bytes) {
        for (int i = 0; i < bytes; i++) b.write((v >> (8 * i)) & 0xff);
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    private static long num(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0L;
    }

    private static boolean bool(String s) {
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    // ---- JSON ----

    /** Minimal JSON reader: objects (LinkedHashMap), arrays, strings, numbers (Long/Double), booleans, null. */
    static final class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object value() {
            ws();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                ws();
                if (s.charAt(i) == '}') { i++; return m; }
                while (true) {
                    ws();
                    String k = string();
                    ws();
                    expect(':');
                    m.put(k, value());
                    ws();
                    if (s.charAt(i++) == '}') return m;
                }
            } else if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                ws();
                if (s.charAt(i) == ']') { i++; return l; }
                while (true) {
                    l.add(value());
                    ws();
                    if (s.charAt(i++) == ']') return l;
                }
            } else if (c == '"') {
                return string();
            } else if (s.startsWith("true", i)) {
                i += 4; return Boolean.TRUE;
            } else if (s.startsWith("false", i)) {
                i += 5; return Boolean.FALSE;
            } else if (s.startsWith("null", i)) {
                i += 4; return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw new IllegalArgumentException("bad JSON at " + start);
            return n.matches("-?\\d+") ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c == '\\') {
                    char e = s.charAt(i++);
                    switch (e) {
                        case 'n': b.append('\n'); break;
                        case 't': b.append('\t'); break;
                        case 'r': b.append('\r'); break;
                        case 'b': b.append('\b'); break;
                        case 'f': b.append('\f'); break;
                        case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                        default: b.append(e);
                    }
                } else {
                    b.append(c);
                }
            }
        }

        private void expect(char c) {
            if (s.charAt(i++) != c) throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }
    }

    static final class Json {
        static String write(Object o) {
            StringBuilder b = new StringBuilder();
            write(o, b);
            return b.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(Object o, StringBuilder b) {
            if (o instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    quote(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (o instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object v : (List<Object>) o) {
                    if (!first) b.append(',');
                    first = false;
                    write(v, b);
                }
                b.append(']');
            } else if (o instanceof String) {
                quote((String) o, b);
            } else {
                b.append(o);
            }
        }

        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
