/*
 * Tests WebService.httpGet, which sends a GET under /req/<module>/<action>/ at the static API_URL,
 * with the request map as JSON in a req query parameter, and returns the answer as text. A local
 * HttpServer on a free loopback port records each raw path and query. The tests point API_URL at
 * that server and restore it in finally so later tests see the old value. Every result is a JSON
 * string with R and V; failures return such a string instead of throwing.
 */
package com.dorbelio.service;

import com.dorbelio.feizhu.AppTestSupport;
import com.dorbelio.model.ItemModel;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest extends AppTestSupport {

    /** As ItemActivity does it: one item by item_id from the server stand-in, parsed by ItemService.getItem. */
    @Test
    public void itemByIdComesBackFromTheServerAndParses() throws Exception {
        Map<String, Object> req = new HashMap<>();
        req.put("item_id", 3);
        // The first call passes the Robolectric application as Context and the second passes null,
        // so httpGet runs with or without one.
        JSONObject res = new JSONObject(WebService.httpGet("goods", "fz_get_goods_list", req, RuntimeEnvironment.getApplication()));
        // R "1" marks success, and V holds the item JSON that is handed to ItemService.getItem.
        assertEquals("1", res.getString("R"));

        ItemModel item = ItemService.getItem(res.getString("V"));
        assertEquals(3, item.getId());
        assertEquals("B", item.getShop_type());
        assertEquals("0", item.getEms());
        assertEquals(30.0, item.getQuan(), 0);

        req.put("item_id", 999);
        // An unknown id answers R "0" rather than throwing.
        assertEquals("0", new JSONObject(WebService.httpGet("goods", "fz_get_goods_list", req, null)).getString("R"));
    }

    /** The last req= carries the URL-encoded JSON: JSON arrays and objects go raw, others quoted and escaped; null or empty map sends {}. */
    @Test
    public void payloadIsTheLastReqWithPlainValuesQuoted() throws Exception {
        List<String> queries = new ArrayList<>();
        HttpServer capture = captureServer(queries);
        String saved = WebService.API_URL;
        // Port 0 at creation lets the system choose a free port, which getAddress reports back.
        WebService.API_URL = "http://127.0.0.1:" + capture.getAddress().getPort();
        try {
            // LinkedHashMap keeps insertion order, and the exact JSON string checked below depends
            // on that order.
            Map<String, Object> req = new LinkedHashMap<>();
            // The Long is sent as the quoted string "3", while the JSONArray and JSONObject values
            // are embedded unquoted.
            req.put("cate_id", 3L);
            req.put("keywords", "连衣裙 长裙&");
            req.put("ids", new org.json.JSONArray("[1,2]"));
            req.put("fz", new JSONObject("{\"a\":1}"));
            String result = WebService.httpGet("goods", "fz_get_goods_list", req, null);
            assertEquals("what the server answered", "ok", new JSONObject(result).getString("V"));
            // A null map and an empty map both have to send {}.
            WebService.httpGet("oss", "fz_page_config", null, null);
            WebService.httpGet("oss", "fz_page_config", Collections.emptyMap(), null);
            // Brackets, quotes, a backslash, a newline and a brace must survive JSON escaping and
            // URL encoding, and parse back unchanged.
            WebService.httpGet("goods", "fz_get_goods_list", Collections.singletonMap("keywords", "T恤[新款] \"夏\"\\\n{"), null);
        } finally {
            WebService.API_URL = saved;
            capture.stop(0);
        }

        // There is one recorded query per call, so each of the four calls reached the server
        // exactly once.
        assertEquals(4, queries.size());
        assertTrue(queries.get(0), queries.get(0).startsWith("/req/goods/fz_get_goods_list/?idevice=1&"));
        assertEquals("{\"cate_id\":\"3\",\"keywords\":\"连衣裙 长裙&\",\"ids\":[1,2],\"fz\":{\"a\":1}}", lastReq(queries.get(0)));
        assertTrue(queries.get(1).startsWith("/req/oss/fz_page_config/?"));
        assertEquals("{}", lastReq(queries.get(1)));
        assertEquals("{}", lastReq(queries.get(2)));
        assertEquals("T恤[新款] \"夏\"\\\n{", new JSONObject(lastReq(queries.get(3))).getString("keywords"));
    }

    /** Failures still answer a JSON string with R "0" and V "ERROR:...": a null value, an unreachable server. */
    @Test
    public void failuresAnswerAnErrorResult() throws Exception {
        List<String> queries = new ArrayList<>();
        HttpServer capture = captureServer(queries);
        int closed;
        // The socket binds a free loopback port and is closed at the end of the try, leaving a
        // port with nothing listening on it.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        String saved = WebService.API_URL;
        try {
            WebService.API_URL = "http://127.0.0.1:" + capture.getAddress().getPort();
            Map<String, Object> req = new HashMap<>();
            // A null value in the map fails before any request goes out, as the empty query list
            // below confirms.
            req.put("keywords", null);
            JSONObject nullValue = new JSONObject(WebService.httpGet("goods", "fz_get_goods_list", req, null));
            assertEquals("0", nullValue.getString("R"));
            assertTrue(nullValue.getString("V").startsWith("ERROR:"));
            assertEquals("no request is sent", 0, queries.size());

            WebService.API_URL = "http://127.0.0.1:" + closed;
            JSONObject down = new JSONObject(WebService.httpGet("oss", "fz_page_config", null, null));
            assertEquals("0", down.getString("R"));
            // The message must carry text after the six-character ERROR: prefix, not just the
            // prefix alone.
            assertTrue(down.getString("V"), down.getString("V").startsWith("ERROR:") && down.getString("V").length() > 6);
        } finally {
            WebService.API_URL = saved;
            capture.stop(0);
        }
    }

    /**
     * Each request is stored as raw path, a question mark, then raw query, so percent-encoding
     * stays as sent. The list is locked because requests are handled on the server's thread, not
     * the test's. Every request is answered 200 with R "1" and V "ok".
     */
    private static HttpServer captureServer(List<String> queries) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.createContext("/", ex -> {
            synchronized (queries) {
                queries.add(ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery());
            }
            byte[] body = "{\"R\":\"1\",\"V\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        return s;
    }

    /** The decoded value of the last req= of a raw path?query; there must be two req= in it. */
    private static String lastReq(String pathAndQuery) throws Exception {
        String last = null;
        int count = 0;
        // Only the query part is split. Values are still percent-encoded at this point, so the &
        // inside a keyword does not split a pair.
        for (String pair : pathAndQuery.substring(pathAndQuery.indexOf('?') + 1).split("&")) {
            if (pair.startsWith("req=")) {
                last = pair.substring(4);
                count++;
            }
        }
        assertEquals("req= twice", 2, count);
        // Decoding the last value turns + into spaces and %XX sequences into UTF-8 characters,
        // giving back the JSON text.
        return URLDecoder.decode(last, "UTF-8");
    }
}
