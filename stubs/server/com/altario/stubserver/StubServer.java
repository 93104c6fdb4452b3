package com.altario.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web services, which can't be had here: the retailer's p2g services (app
 * config, users and clubs, store locator, circular, coupons, shopping lists, recipes, receipts, fuel
 * rewards, ad landing products, barcode images), the session-token service, the logging service and
 * the proximity (beacon) API, and, through {@code ShopService}, the online shop (s2g). It listens on
 * 127.0.0.1 only, keeps all state in memory and starts from the seed data under {@code stubdata/}.
 * The app's settings (src/main/res/raw/app_config, retailer_config) point every service at
 * http://127.0.0.1:{@value #PORT}/.
 *
 * Paths: p2g routes live under /appconfig/ /users/ /clubs/ /stores/ /circular/ /coupons/
 * /shoppinglists/ /recipes/ /receipts/ /rewards/ /ads/ /content/ /images/ /auth/ /logging/
 * /proximity/ (P2gService); the online shop under /shop/, and the user service's address book under
 * /users/userid/ (ShopService). Paths are matched with
 * "//" made "/" and without regard to case.
 */
public class StubServer {

    /** The port that the app's settings name. */
    public static final int PORT = 8089;

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Entry> routes = new CopyOnWriteArrayList<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private P2gService p2g;

    private static final class Entry {
        final String method;
        final Pattern pattern;
        final Route route;

        Entry(String method, Pattern pattern, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.route = route;
        }
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
    }

    /** Starts a server on 127.0.0.1:port with every service's routes and a fresh copy of the seed data. */
    public static StubServer start(int port) {
        try {
            StubServer s = bind(port);
            try {
                s.p2g = P2gService.register(s);
                ShopService.register(s);
            } catch (RuntimeException e) {
                s.http.stop(0);
                s.executor.shutdownNow();
                throw e;
            }
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server could not bind 127.0.0.1:" + port, e);
        }
    }

    /** Binds the port, waiting up to 5 min while another run (another build's tests) still holds it. */
    private static StubServer bind(int port) throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                return new StubServer(port);
            } catch (java.net.BindException e) {
                if (tries >= 3000) throw e;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /**
     * Adds a route: method ("GET", ... or "*" for any) and a regex over the whole path (no query),
     * matched without regard to case. Earlier routes win.
     */
    public void route(String method, String pathRegex, Route r) {
        routes.add(new Entry(method, Pattern.compile(pathRegex, Pattern.CASE_INSENSITIVE), r));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base of every absolute link the server hands out: http://127.0.0.1:port */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    /** The entries the logging service received, oldest first: "logtype|id|body". */
    public List<String> logs() {
        return p2g.logs;
    }

    /** A new session token with its secret for a user id ("" for an anonymous session). */
    public String newToken(String userId) {
        String token = "tok-" + UUID.randomUUID();
        tokens.put(token, userId == null ? "" : userId);
        secrets.put(token, "sec-" + UUID.randomUUID());
        return token;
    }

    public String secretOf(String token) {
        return secrets.get(token);
    }

    /** The user id a session token was given for ("" when anonymous), or null for an unknown token. */
    public String userForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Binds a session token to a user (a sign-in on an existing session). */
    public void bindToken(String token, String userId) {
        if (tokens.containsKey(token)) tokens.put(token, userId);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            reply = null;
            for (Entry e : routes) {
                if (!e.method.equals("*") && !e.method.equalsIgnoreCase(ex.getRequestMethod())) continue;
                Matcher m = e.pattern.matcher(path);
                if (m.matches()) {
                    reply = e.route.handle(new Call(this, ex, path, m));
                    break;
                }
            }
            if (reply == null) reply = Reply.json(404, "{\"Text\":\"No such resource: " + path + "\"}");
        } catch (Exception e) {
            e.printStackTrace();
            com.google.gson.JsonObject text = new com.google.gson.JsonObject();
            text.addProperty("Text", String.valueOf(e));
            reply = Reply.json(500, text.toString());
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        boolean noBody = reply.body.length == 0 || reply.status == 204 || reply.status == 304 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    /** For manual runs: the port given, else the one the settings (src/main/res/raw/app_config) name. */
    public static void main(String[] args) throws IOException {
        int port = PORT;
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        } else {
            File cfg = new File("src/main/res/raw/app_config");
            if (cfg.exists()) {
                Properties p = new Properties();
                try (InputStream in = new FileInputStream(cfg)) {
                    p.load(in);
                }
                Matcher m = Pattern.compile("//127\\.0\\.0\\.1:(\\d+)/").matcher(p.getProperty("StoreLocatorServiceURL", ""));
                if (m.find()) port = Integer.parseInt(m.group(1));
            }
        }
        start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port + "/");
    }
}
