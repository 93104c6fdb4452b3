/*
 * Builds, in the constructor, what a route handler reads from one exchange: the raw query is split
 * on "&" and "=" and URL-decoded into a map, and the body stream is read to its end and kept as
 * UTF-8 text. Path groups come from the server's Matcher and are decoded only when asked for.
 */
package com.altario.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;

/** One request as a route sees it: method, path (with "//" made "/"), the path regex's groups, query, headers, body. */
public class Call {
    private final HttpExchange exchange;
    private final String path;
    private final Matcher matcher;
    /**
     * Keeps parameters in request order; a repeated name keeps its last value.
     */
    private final Map<String, String> query = new LinkedHashMap<>();
    private final String body;
    private final StubServer server;

    Call(StubServer server, HttpExchange exchange, String path, Matcher matcher) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.path = path;
        this.matcher = matcher;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                // Skips the empty pairs left by "&&" or a trailing "&".
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                // A pair with no "=" maps to an empty value, so "a=1&debug" gives a to "1" and
                // debug to "".
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(decode(k), decode(v));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        body = new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        try {
            // Malformed escapes such as "%zz" throw IllegalArgumentException, so the raw text is
            // returned instead.
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return path;
    }

    /** Group i of the route's path regex (URL-decoded). */
    public String group(int i) {
        String g = matcher.group(i);
        // A "+" in a path is literal, so it is escaped before decoding turns it into a space:
        // "a+b%20c" gives "a+b c".
        return g == null ? null : decode(g.replace("+", "%2B"));
    }

    /** A query parameter's value, or null. */
    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String body() {
        return body;
    }

    /** The server that took the call (its base URL, shared state). */
    public StubServer server() {
        return server;
    }
}
