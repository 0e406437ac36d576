/*
 * Stand-in for the shop's API server (the app's WebService.API_URL), which cannot be had here.
 * A small HTTP server on the JDK's com.sun.net.httpserver over shop-data.json beside this file,
 * answering the requests that WebService.httpGet builds:
 *   GET /req/{F}/{method}/?...&req=&...&req=<url-encoded JSON>   (the last req= holds the payload)
 * with {"R": "<count>", "V": ...}; R "0" means nothing found. It also serves the placeholder images
 * (/img/<name>.png), the update download (/files/feizhu.apk, not a valid package) and tiny HTML pages
 * for every link (/page/...). All URLs point back at http://127.0.0.1:<port>.
 * In the data each good's "day" is the start of its coupon in days from today (0 today, 1 tomorrow),
 * so the today/Tomorrow cases keep working on any date.
 * Run alone from the project root: java stubs/server/com/dorbelio/server/ShopServer.java [port]
 */
package com.dorbelio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class ShopServer {

    public static final String DEFAULT_DATA = "stubs/server/com/dorbelio/server/shop-data.json";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final Map<String, Object> data;
    private final List<Map<String, Object>> goods;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    /** Loads the data file and starts serving on 127.0.0.1:port (0 picks a free port). */
    public ShopServer(int port) throws IOException {
        this(port, DEFAULT_DATA);
    }

    @SuppressWarnings("unchecked")
    public ShopServer(int port, String dataFile) throws IOException {
        data = (Map<String, Object>) new Json(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).value();
        goods = (List<Map<String, Object>>) (List<?>) data.get("goods");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ShopServer shop = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server stand-in at " + shop.base);
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/");
            if (path.startsWith("/req/") && parts.length >= 4) {
                Object answer = request(parts[2], parts[3], payload(ex.getRequestURI().getRawQuery()));
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", images.computeIfAbsent(path.substring(5, path.length() - 4), this::png));
            } else if (path.equals("/files/feizhu.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", "not an android package, a test download".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/page/")) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>样例页面</title></head>"
                        + "<body><h3>样例页面</h3><p>" + path.substring(6) + "</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The payload of the last req= of the query: an empty one gives an empty map, an unreadable one null. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> payload(String rawQuery) {
        String req = "";
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("req=")) req = pair.substring(4);
            }
        }
        if (req.isEmpty()) return new LinkedHashMap<>();
        try {
            Object v = new Json(URLDecoder.decode(req, "UTF-8")).value();
            return v instanceof Map ? (Map<String, Object>) v : null;
        } catch (Exception e) {
            return null;
        }
    }

    private Object request(String f, String method, Map<String, Object> p) {
        String name = f + "/" + method;
        if (p == null) return answer("0", "请求格式错误");
        if (name.equals("oss/fz_page_config")) return answer("1", pageConfig());
        if (name.equals("goods/fz_get_goods_list")) return goodsList(p);
        if (name.equals("goods/fz_get_goods_info")) return goodsInfo(p);
        return answer("0", "unknown method " + name);
    }

    private static Map<String, Object> answer(String r, Object v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("R", r);
        m.put("V", v);
        return m;
    }

    // ---------------------------------------------------------------- methods

    @SuppressWarnings("unchecked")
    private Map<String, Object> pageConfig() {
        Map<String, Object> v = new LinkedHashMap<>();
        List<Object> cates = new ArrayList<>();
        for (Object o : (List<Object>) data.get("cates")) {
            Map<String, Object> c = new LinkedHashMap<>((Map<String, Object>) o);
            c.put("selected", false);
            cates.add(c);
        }
        v.put("cate_list", cates);
        v.put("slides", adverts((List<Object>) data.get("slides")));
        v.put("floor_1", adverts((List<Object>) data.get("floor_1")));
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("case", "today");
        v.put("item_list", page(select(home), 1, 20));
        List<Object> hot = new ArrayList<>();
        for (Object id : (List<Object>) data.get("hot")) hot.add(out(find(String.valueOf(id))));
        v.put("hot_list", hot);
        Map<String, Object> version = new LinkedHashMap<>((Map<String, Object>) data.get("version"));
        version.put("url", base + "/page/version");
        version.put("file", base + "/files/feizhu.apk");
        v.put("version", version);
        return v;
    }

    private List<Object> adverts(List<Object> names) {
        List<Object> list = new ArrayList<>();
        for (Object n : names) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("image_url", base + "/img/" + n + ".png");
            a.put("link_url", base + "/page/" + n);
            list.add(a);
        }
        return list;
    }

    private Map<String, Object> goodsList(Map<String, Object> p) {
        String itemId = str(p, "item_id");
        if (!itemId.isEmpty()) {
            Map<String, Object> g = find(itemId);
            return g == null ? answer("0", new ArrayList<>()) : answer("1", List.of(out(g)));
        }
        List<Object> list = page(select(p), num(str(p, "pageindex"), 1), num(str(p, "pagesize"), 20));
        return answer(String.valueOf(list.size()), list);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> goodsInfo(Map<String, Object> p) {
        Map<String, Object> g = find(str(p, "numiids"));
        if (g == null) return answer("0", "没有找到商品");
        String id = String.valueOf(g.get("id"));
        Map<String, Object> fz = new LinkedHashMap<>();
        fz.put("shop_type", g.get("shop_type"));
        fz.put("quan", d(g, "qprice") > 0 ? "1" : "0");
        fz.put("coupon_price", plain(d(g, "coupon_price")));
        fz.put("qprice", plain(d(g, "qprice")));
        fz.put("price", plain(d(g, "price")));
        fz.put("volume", String.valueOf(g.get("volume")));
        fz.put("click_url", base + "/page/click/" + id);
        fz.put("num_iid", numIid(g));
        List<Object> likes = new ArrayList<>();
        for (Map<String, Object> o : goods) {
            if (o != g && o.get("cate_id").equals(g.get("cate_id"))) likes.add(out(o));
        }
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("title", g.get("title"));
        v.put("small_images", List.of(base + "/img/goods_" + id + ".png", base + "/img/goods_" + id + "_2.png", base + "/img/goods_" + id + "_3.png"));
        v.put("fzgoods", fz);
        v.put("likes", likes);
        return answer("1", v);
    }

    // ---------------------------------------------------------------- filtering, sorting, paging

    /** The goods that cate_id, case and keywords keep, in the case's order or the order asked for. */
    private List<Map<String, Object>> select(Map<String, Object> p) {
        long cate = num(str(p, "cate_id"), 0);
        String[] words = str(p, "keywords").trim().split("\\s+");
        Predicate<Map<String, Object>> keep = g -> cate == 0 || ((Number) g.get("cate_id")).longValue() == cate;
        Comparator<Map<String, Object>> order = Comparator.comparingLong(g -> ((Number) g.get("id")).longValue());
        Comparator<Map<String, Object>> newest = Comparator.<Map<String, Object>>comparingDouble(g -> d(g, "day")).thenComparing(order).reversed();
        switch (str(p, "case")) {
            case "today":      // on sale now: started today or earlier, the latest start first
                keep = keep.and(g -> d(g, "day") <= 0);
                order = newest;
                break;
            case "Tomorrow":   // starting after today, the soonest first
                keep = keep.and(g -> d(g, "day") > 0);
                order = Comparator.<Map<String, Object>>comparingDouble(g -> d(g, "day")).thenComparing(order);
                break;
            case "quan":       // goods with a coupon, the biggest coupon first
                keep = keep.and(g -> d(g, "qprice") > 0);
                order = by("qprice").reversed().thenComparing(order);
                break;
            case "nine":       // price after coupon up to 9.9
                keep = keep.and(g -> d(g, "coupon_price") <= 9.9);
                order = by("coupon_price").thenComparing(order);
                break;
            case "new":
                order = newest;
                break;
            case "rec":        // recommended goods, the best sellers first
                keep = keep.and(g -> d(g, "rec") > 0);
                order = by("volume").reversed().thenComparing(order);
                break;
            case "tao":
                keep = keep.and(g -> "C".equals(g.get("shop_type")));
                break;
            default:           // def: no filter
        }
        for (String w : words) keep = keep.and(g -> ((String) g.get("title")).contains(w));
        String[] asked = str(p, "order").split("_");
        if (asked.length == 2 && List.of("price", "volume", "rate", "quan").contains(asked[0])) {
            Comparator<Map<String, Object>> c = by(asked[0].equals("price") ? "coupon_price" : asked[0].equals("quan") ? "qprice" : asked[0]);
            order = ("desc".equals(asked[1]) ? c.reversed() : c).thenComparing(Comparator.comparingLong(g -> ((Number) g.get("id")).longValue()));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> g : goods) if (keep.test(g)) list.add(g);
        list.sort(order);
        return list;
    }

    private List<Object> page(List<Map<String, Object>> list, long index, long size) {
        List<Object> page = new ArrayList<>();
        for (long i = (Math.max(index, 1) - 1) * size; i < list.size() && page.size() < size; i++) page.add(out(list.get((int) i)));
        return page;
    }

    private static Comparator<Map<String, Object>> by(String key) {
        return Comparator.comparingDouble(g -> d(g, key));
    }

    private Map<String, Object> find(String id) {
        for (Map<String, Object> g : goods) if (String.valueOf(g.get("id")).equals(id)) return g;
        return null;
    }

    /** One good with every key that ItemService.getItemList and getItem read, in the types they parse. */
    private Map<String, Object> out(Map<String, Object> g) {
        String id = String.valueOf(g.get("id"));
        LocalDate start = LocalDate.now().plusDays((long) d(g, "day"));
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("id", ((Number) g.get("id")).longValue());
        o.put("ordid", id);
        o.put("cate_id", String.valueOf(g.get("cate_id")));
        o.put("orig_id", "1");
        o.put("num_iid", numIid(g));
        o.put("title", g.get("title"));
        o.put("intro", g.get("title"));
        o.put("tags", catName(g.get("cate_id")));
        o.put("nick", g.get("nick"));
        o.put("sellerId", String.valueOf(2000000000L + ((Number) g.get("id")).longValue()));
        o.put("pic_url", base + "/img/goods_" + id + ".png");
        o.put("price", d(g, "price"));
        o.put("coupon_price", d(g, "coupon_price"));
        o.put("click_url", base + "/page/click/" + id);
        o.put("volume", String.valueOf(g.get("volume")));
        o.put("rate", d(g, "rate"));
        o.put("coupon_start_time", start.toString());
        o.put("coupon_end_time", start.plusDays(30).toString());
        o.put("pass", "1");
        o.put("shop_type", g.get("shop_type"));
        o.put("item_url", base + "/page/item/" + numIid(g));
        o.put("qprice", d(g, "qprice"));
        o.put("quan_url", base + "/page/quan/" + id);
        o.put("ems", g.get("ems"));
        o.put("add_time", start + String.format(" 08:%02d:00", ((Number) g.get("id")).longValue() % 60));
        o.put("user_id", ((Number) g.get("user_id")).longValue());
        return o;
    }

    @SuppressWarnings("unchecked")
    private String catName(Object cateId) {
        for (Object c : (List<Object>) data.get("cates")) {
            if (((Map<String, Object>) c).get("cate_id").equals(cateId)) return (String) ((Map<String, Object>) c).get("cate_name");
        }
        return "";
    }

    private static String numIid(Map<String, Object> g) {
        return String.valueOf(520000000000L + ((Number) g.get("id")).longValue());
    }

    private static double d(Map<String, Object> g, String key) {
        return ((Number) g.get(key)).doubleValue();
    }

    private static String plain(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    /** A payload value as text: strings as they are, raw nested JSON written back, absent as "". */
    private static String str(Map<String, Object> p, String key) {
        Object v = p.get(key);
        return v == null ? "" : v instanceof String ? (String) v : Json.write(v);
    }

    private static long num(String s, long dflt) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** A solid placeholder PNG whose colour follows from the name. */
    private byte[] png(String name) {
        boolean wide = name.startsWith("slide");
        BufferedImage img = new BufferedImage(wide ? 720 : 240, wide ? 300 : 240, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.95f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- JSON

    /** A small recursive-descent JSON reader (objects, arrays, strings, numbers, true/false/null) and writer. */
    static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            Object v = read();
            skip();
            if (i != s.length()) throw error();
            return v;
        }

        private Object read() {
            skip();
            if (i >= s.length()) throw error();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                skip();
                if (peek('}')) return m;
                do {
                    skip();
                    if (s.charAt(i) != '"') throw error();
                    String k = string();
                    skip();
                    expect(':');
                    m.put(k, read());
                    skip();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> l = new ArrayList<>();
                i++;
                skip();
                if (peek(']')) return l;
                do {
                    l.add(read());
                    skip();
                } while (peek(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String w : new String[]{"true", "false", "null"}) {
                if (s.startsWith(w, i)) {
                    i += w.length();
                    return w.equals("null") ? null : Boolean.valueOf(w);
                }
            }
            int st = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(st, i);
            if (n.isEmpty()) throw error();
            return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
        }

        private String string() {
            StringBuilder b = new StringBuilder();
            i++;
            while (true) {
                if (i >= s.length()) throw error();
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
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
            }
        }

        private void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) throw error();
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(v, b);
            return b.toString();
        }

        @SuppressWarnings("unchecked")
        private static void write(Object v, StringBuilder b) {
            if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                    b.append(sep);
                    write(e.getKey(), b);
                    b.append(':');
                    write(e.getValue(), b);
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object o : (List<Object>) v) {
                    b.append(sep);
                    write(o, b);
                    sep = ",";
                }
                b.append(']');
            } else if (v instanceof String) {
                b.append('"');
                for (char c : ((String) v).toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c == '\n') b.append("\\n");
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else {
                b.append(v);   // numbers, booleans, null
            }
        }
    }
}
