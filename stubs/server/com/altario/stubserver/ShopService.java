package com.altario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The online shop (s2g) of the stand-in server (see StubServer): the services entry, categories and
 * specials, product search, suggestions, barcode lookup, details and nutrition, past purchases, the
 * cart with its items, substitution policy and comments, checkout (fulfilment options, dates, time
 * slots, addresses, payment methods), orders and saved lists, plus the user service's address book
 * (XML). It does the work in memory: cart arithmetic, checkout state, orders kept per shopper. It
 * starts from stubdata/shop/catalog.json and checkout.json.
 *
 * Every shop call needs the session token (from the /auth/sessions routes) as Authorization: an
 * unknown token gets 401, an anonymous session or another shopper's token 403. Errors carry
 * {"Text":"…"}. Paths: /shop/users/{userId}/stores/{storeId}/… ("P" below); links are absolute.
 */
public final class ShopService {

    private static final String P = "/shop/users/([^/]+)/stores/([^/]+)";

    private final StubServer server;
    private final JsonObject catalog;
    private final JsonObject checkoutSeed;
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    private final Map<String, Shopper> shoppers = new LinkedHashMap<>();
    private final Map<String, List<Address>> addressBooks = new LinkedHashMap<>();
    private int nextId = 1000;

    /** What the shop keeps for one shopper at one store. */
    static final class Shopper {
        final Map<String, Line> cart = new LinkedHashMap<>();
        boolean substitutions = true;
        String comments = "";
        String slotId, fulfillmentType;
        JsonObject billing, delivery;
        final List<JsonObject> payments = new ArrayList<>();
        final Map<String, Order> orders = new LinkedHashMap<>();
        final Map<String, SavedList> lists = new LinkedHashMap<>();
    }

    /** One cart line; a user-defined item has no product, only a name and size. */
    static final class Line {
        String id, itemKey, itemType = "product", name, size, note = "";
        int quantity;
    }

    static final class Order {
        String id, status, window, date;
        double total;
        JsonArray invoices;
        final List<Line> lines = new ArrayList<>();
    }

    static final class SavedList {
        String id, name;
        final List<String> itemKeys = new ArrayList<>();
    }

    /** An address of the user service's address book. */
    static final class Address {
        final Map<String, String> fields = new LinkedHashMap<>();
    }

    private ShopService(StubServer server) {
        this.server = server;
        catalog = Seed.load("shop/catalog.json", server.base()).getAsJsonObject();
        checkoutSeed = Seed.load("shop/checkout.json", server.base()).getAsJsonObject();
        for (JsonElement e : catalog.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            products.put(P2gService.s(p, "ItemKey"), p);
        }
        JsonObject books = checkoutSeed.getAsJsonObject("addressBooks");
        for (Map.Entry<String, JsonElement> book : books.entrySet()) {
            List<Address> list = new ArrayList<>();
            for (JsonElement e : book.getValue().getAsJsonArray()) {
                Address a = new Address();
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) a.fields.put(f.getKey(), f.getValue().getAsString());
                list.add(a);
            }
            addressBooks.put(book.getKey(), list);
        }
    }

    public static void register(StubServer s) {
        new ShopService(s).routes();
    }

    private void routes() {
        StubServer s = server;
        s.route("GET", P, c -> shop(c, sh -> entry(c)));
        s.route("GET", P + "/categories", c -> shop(c, sh -> categories(c, null, false)));
        s.route("GET", P + "/categories/([^/]+)", c -> shop(c, sh -> categories(c, c.group(3), false)));
        s.route("GET", P + "/specials/categories", c -> shop(c, sh -> categories(c, null, true)));
        s.route("GET", P + "/specials/categories/([^/]+)", c -> shop(c, sh -> categories(c, c.group(3), true)));
        s.route("GET", P + "/products", c -> shop(c, sh -> search(c)));
        s.route("GET", P + "/products/suggest", c -> shop(c, sh -> suggest(c)));
        s.route("GET", P + "/products/sku/([^/]*)", c -> shop(c, sh -> bySku(c, sh)));
        s.route("GET", P + "/products/([^/]+)", c -> shop(c, sh -> productDetails(c, sh)));
        s.route("GET", P + "/products/([^/]+)/nutrition", c -> shop(c, sh -> nutrition(c)));
        s.route("GET", P + "/lists/past-purchases", c -> shop(c, sh -> pastPurchases(c, sh)));
        s.route("GET", P + "/cart", c -> shop(c, sh -> getCart(c, sh)));
        s.route("POST", P + "/cart", c -> shop(c, sh -> addItem(c, sh)));
        s.route("DELETE", P + "/cart", c -> shop(c, sh -> emptyCart(sh)));
        s.route("PUT", P + "/cart/items/([^/]+)", c -> shop(c, sh -> updateItem(c, sh)));
        s.route("DELETE", P + "/cart/items/([^/]+)", c -> shop(c, sh -> deleteItem(c, sh)));
        s.route("GET", P + "/cart/substitutions", c -> shop(c, sh -> getSubstitutions(sh)));
        s.route("PUT", P + "/cart/substitutions", c -> shop(c, sh -> putSubstitutions(c, sh)));
        s.route("GET", P + "/cart/comments", c -> shop(c, sh -> getComments(sh)));
        s.route("PUT", P + "/cart/comments", c -> shop(c, sh -> putComments(c, sh)));
        s.route("GET", P + "/checkout", c -> shop(c, sh -> getCheckout(c, sh)));
        s.route("PUT", P + "/checkout", c -> shop(c, sh -> prepareCheckout(sh)));
        s.route("PUT", P + "/checkout/fulfillment", c -> shop(c, sh -> putSlot(c, sh)));
        s.route("PUT", P + "/checkout/address/billing", c -> shop(c, sh -> putAddress(c, sh, true)));
        s.route("PUT", P + "/checkout/address/delivery", c -> shop(c, sh -> putAddress(c, sh, false)));
        s.route("PUT", P + "/checkout/payment", c -> shop(c, sh -> putPayment(c, sh)));
        s.route("POST", P + "/checkout/order", c -> shop(c, sh -> postOrder(c, sh)));
        s.route("GET", P + "/fulfillments", c -> shop(c, sh -> fulfillments(c)));
        s.route("GET", P + "/fulfillments/([^/]+)/([^/]*)", c -> shop(c, sh -> fulfillment(c)));
        s.route("GET", P + "/fulfillments/([^/]+)/([^/]*)/dates", c -> shop(c, sh -> dates(c)));
        s.route("GET", P + "/fulfillments/([^/]+)/([^/]*)/dates/([0-9-]+)/times", c -> shop(c, sh -> times(c)));
        s.route("GET", P + "/payments/([^/]+)", c -> shop(c, sh -> paymentMethods(c)));
        s.route("GET", P + "/orders", c -> shop(c, sh -> orders(c, sh)));
        s.route("GET", P + "/orders/([^/]+)", c -> shop(c, sh -> orderDetails(c, sh)));
        s.route("DELETE", P + "/orders/([^/]+)", c -> shop(c, sh -> changeOrder(c, sh)));
        s.route("GET", P + "/lists", c -> shop(c, sh -> lists(c, sh)));
        s.route("POST", P + "/lists", c -> shop(c, sh -> createList(c, sh)));
        s.route("GET", P + "/lists/([^/]+)", c -> shop(c, sh -> listProducts(c, sh)));
        s.route("POST", P + "/lists/([^/]+)", c -> shop(c, sh -> populateList(c, sh)));
        s.route("GET", "/shop/vendor", c -> vendorPage(c));
        // the scan kit's product lookup (app setting ScanProductServiceURL) under any session token
        s.route("GET", "/scan/stores/([^/]+)/products/([^/]+)", this::scanProduct);
        String user = "/users/userid/([^/]+)/chainId/([^/]+)";
        s.route("GET", user + "/addresses", this::addressBook);
        s.route("POST", user + "/address", this::addAddress);
    }

    private interface ShopRoute {
        Reply handle(Shopper shopper) throws Exception;
    }

    /** Checks the session token against the shopper of the path, then runs the route on that shopper's state. */
    private Reply shop(Call c, ShopRoute route) throws Exception {
        String user = server.userForToken(c.header("Authorization"));
        if (user == null) return error(401, "Your session has expired");
        if (user.isEmpty() || !user.equalsIgnoreCase(c.group(1))) return error(403, "Sign in to shop online");
        synchronized (this) {
            String key = c.group(1).toLowerCase(Locale.ROOT) + "|" + c.group(2);
            Shopper sh = shoppers.get(key);
            if (sh == null) shoppers.put(key, sh = new Shopper());
            return route.handle(sh);
        }
    }

    // ---------------------------------------------------------------- entry, categories, products

    private String base(Call c) {
        return server.base() + "/shop/users/" + c.group(1) + "/stores/" + c.group(2);
    }

    private Reply entry(Call c) {
        String b = base(c);
        String[][] rels = {{"products.search", b + "/products"}, {"products.suggest", b + "/products/suggest"},
                {"product.sku", b + "/products/sku/{sku}"}, {"categories", b + "/categories"},
                {"categories.special", b + "/specials/categories"}, {"cart", b + "/cart"}, {"cart.merge", b + "/cart/merge"},
                {"list.past-purchases", b + "/lists/past-purchases"}, {"list.lists", b + "/lists"}, {"orders", b + "/orders"},
                {"payments", b + "/payments/{slotId}"}, {"checkout", b + "/checkout"}, {"fulfillments", b + "/fulfillments"}};
        JsonObject o = new JsonObject();
        o.add("Links", links(rels));
        return Reply.json(200, o.toString());
    }

    /** A level of the category tree (top level for null); specials count and list only products on sale. */
    private Reply categories(Call c, String parentId, boolean specials) {
        JsonArray level = catalog.getAsJsonArray("categories");
        if (parentId != null) {
            JsonObject parent = findCategory(level, parentId);
            if (parent == null || !parent.has("Children")) return error(404, "No such category");
            level = parent.getAsJsonArray("Children");
        }
        String b = base(c);
        JsonArray out = new JsonArray();
        for (JsonElement e : level) {
            JsonObject cat = e.getAsJsonObject();
            String id = P2gService.s(cat, "Id");
            int count = productsIn(cat, specials).size();
            if (specials && count == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("Name", P2gService.s(cat, "Name"));
            o.addProperty("ProductCount", count);
            String[][] link = cat.has("Children")
                    ? new String[][] {{"Subcategories", b + (specials ? "/specials" : "") + "/categories/" + id}}
                    : new String[][] {{"Products", b + "/products?category=" + id + (specials ? "&specials=true" : "")}};
            o.add("Links", links(link));
            out.add(o);
        }
        return Reply.json(200, out.toString());
    }

    private static JsonObject findCategory(JsonArray level, String id) {
        for (JsonElement e : level) {
            JsonObject cat = e.getAsJsonObject();
            if (P2gService.s(cat, "Id").equalsIgnoreCase(id)) return cat;
            if (cat.has("Children")) {
                JsonObject found = findCategory(cat.getAsJsonArray("Children"), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private List<JsonObject> productsIn(JsonObject category, boolean specials) {
        List<String> ids = new ArrayList<>();
        collectIds(category, ids);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : products.values())
            if (ids.contains(P2gService.s(p, "Category")) && (!specials || onSale(p))) out.add(p);
        return out;
    }

    private static void collectIds(JsonObject category, List<String> ids) {
        ids.add(P2gService.s(category, "Id"));
        if (category.has("Children"))
            for (JsonElement e : category.getAsJsonArray("Children")) collectIds(e.getAsJsonObject(), ids);
    }

    private static boolean onSale(JsonObject p) {
        return p.get("Price").getAsDouble() < p.get("RegularPrice").getAsDouble();
    }

    /**
     * GET products: q (words matched in name, brand and category), category, specials, filter
     * (facet values, URL-ready as served, joined by an encoded "|"), sort (name, price_asc,
     * price_desc), take (10) and skip (0).
     */
    private Reply search(Call c) {
        String q = c.query("q"), category = c.query("category");
        if (q == null && category == null) return error(400, "A search term or a category is required");
        List<JsonObject> found = new ArrayList<>();
        if (category != null) {
            JsonObject cat = findCategory(catalog.getAsJsonArray("categories"), category);
            if (cat == null) return error(404, "No such category");
            found.addAll(productsIn(cat, "true".equals(c.query("specials"))));
        } else {
            for (JsonObject p : products.values()) if (matches(p, q)) found.add(p);
        }
        return productPage(c, found, null);
    }

    private boolean matches(JsonObject p, String q) {
        String text = (P2gService.s(p, "Name") + " " + P2gService.s(p, "Brand") + " " + P2gService.s(p, "Category")).toLowerCase(Locale.ROOT);
        for (String word : q.toLowerCase(Locale.ROOT).trim().split("\\s+"))
            if (!text.contains(word)) return false;
        return true;
    }

    /**
     * A page of products with facets (brand) and sort links; 204 when nothing matches. A product
     * family is listed once, as the first of its Sizes found: the app switches between the sizes.
     */
    private Reply productPage(Call c, List<JsonObject> found, Shopper sh) {
        List<JsonObject> families = new ArrayList<>();
        List<String> listed = new ArrayList<>();
        for (JsonObject p : found) {
            if (listed.contains(P2gService.s(p, "ItemKey"))) continue;
            families.add(p);
            if (p.has("Sizes")) for (JsonElement e : p.getAsJsonArray("Sizes")) listed.add(P2gService.s(e.getAsJsonObject(), "ItemKey"));
        }
        found = families;
        String filter = c.query("filter");
        if (filter != null && !filter.isEmpty()) {
            List<String> values = new ArrayList<>();
            for (String v : filter.split("\\|")) values.add(v.trim().toLowerCase(Locale.ROOT));
            List<JsonObject> kept = new ArrayList<>();
            for (JsonObject p : found) if (values.contains(("brand:" + P2gService.s(p, "Brand")).toLowerCase(Locale.ROOT))) kept.add(p);
            found = kept;
        }
        String sort = c.query("sort");
        if ("price_asc".equals(sort)) found.sort((a, b) -> Double.compare(a.get("Price").getAsDouble(), b.get("Price").getAsDouble()));
        else if ("price_desc".equals(sort)) found.sort((a, b) -> Double.compare(b.get("Price").getAsDouble(), a.get("Price").getAsDouble()));
        else if ("name".equals(sort)) found.sort((a, b) -> P2gService.s(a, "Name").compareToIgnoreCase(P2gService.s(b, "Name")));
        if (found.isEmpty()) return Reply.empty(204);
        int take = Math.max(1, intQuery(c, "take", 10)), skip = Math.max(0, intQuery(c, "skip", 0));
        JsonArray items = new JsonArray();
        for (int i = skip; i < Math.min(found.size(), skip + take); i++) items.add(productJson(c, found.get(i), sh));
        Map<String, Boolean> brands = new LinkedHashMap<>();
        for (JsonObject p : found) if (!P2gService.s(p, "Brand").isEmpty()) brands.put(P2gService.s(p, "Brand"), true);
        JsonArray options = new JsonArray();
        for (String brand : brands.keySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("Name", brand);
            o.addProperty("Value", URLEncoder.encode("brand:" + brand, StandardCharsets.UTF_8));
            options.add(o);
        }
        JsonObject facet = new JsonObject();
        facet.addProperty("Name", "Brand");
        facet.add("Options", options);
        JsonArray facets = new JsonArray();
        facets.add(facet);
        JsonArray sorts = new JsonArray();
        for (String[] s : new String[][] {{"Name", "name"}, {"Price: low to high", "price_asc"}, {"Price: high to low", "price_desc"}}) {
            JsonObject o = new JsonObject();
            o.addProperty("Label", s[0]);
            o.addProperty("Value", s[1]);
            sorts.add(o);
        }
        JsonObject page = new JsonObject();
        page.addProperty("TotalCount", found.size());
        page.addProperty("Page", skip / take + 1);
        page.add("Items", items);
        page.add("Facets", facets);
        page.add("SortLinks", sorts);
        return Reply.json(200, page.toString());
    }

    private Reply suggest(Call c) {
        String q = c.query("q");
        if (q == null || q.trim().isEmpty()) return error(400, "A search term is required");
        int take = intQuery(c, "take", 10);
        Map<String, Boolean> names = new LinkedHashMap<>();
        for (JsonObject p : products.values()) {
            String name = P2gService.s(p, "Name");
            if (name.toLowerCase(Locale.ROOT).contains(q.trim().toLowerCase(Locale.ROOT)) && names.size() < take) names.put(name, true);
        }
        JsonArray out = new JsonArray();
        for (String n : names.keySet()) out.add(n);
        return Reply.json(200, out.toString());
    }

    /** The barcode lookup: the app appends the scanned code to the product.sku link. */
    private Reply bySku(Call c, Shopper sh) {
        String code = c.group(3);
        for (JsonObject p : products.values())
            if (P2gService.s(p, "Sku").equals(code)) return Reply.json(200, productJson(c, p, sh).toString());
        return error(404, "No product matches the barcode " + code);
    }

    /** A scanned barcode's product in the scan kit's form, or 204 when no product has that SKU. */
    private Reply scanProduct(Call c) {
        if (server.userForToken(c.header("Authorization")) == null) return error(401, "Unknown session");
        for (JsonObject p : products.values()) {
            if (!P2gService.s(p, "Sku").equals(c.group(2))) continue;
            String key = P2gService.s(p, "ItemKey");
            JsonObject o = new JsonObject();
            o.addProperty("ProductId", key);
            o.addProperty("ProductName", P2gService.s(p, "Name"));
            for (String k : new String[] {"Brand", "Size", "Description"}) o.addProperty(k, P2gService.s(p, k));
            o.addProperty("SKU", P2gService.s(p, "Sku"));
            o.addProperty("SearchedSKU", c.group(2));
            o.add("ImageLinks", links(new String[][] {{"Large", server.base() + "/images/products/" + key + "_large.png"}}));
            return Reply.json(200, o.toString());
        }
        return Reply.empty(204);
    }

    private Reply productDetails(Call c, Shopper sh) {
        JsonObject p = products.get(c.group(3));
        if (p == null) return error(404, "No such product");
        return Reply.json(200, productJson(c, p, sh).toString());
    }

    private Reply nutrition(Call c) {
        JsonObject p = products.get(c.group(3));
        if (p == null) return error(404, "No such product");
        if (!p.has("Nutrition")) return error(404, "No nutrition facts for this product");
        return Reply.text(200, P2gService.s(p, "Nutrition")).header("Content-Type", "text/html; charset=utf-8");
    }

    private Reply pastPurchases(Call c, Shopper sh) {
        List<JsonObject> found = new ArrayList<>();
        for (Order o : sh.orders.values()) {
            if (o.status.equals("Pending")) continue;
            for (Line l : o.lines) {
                JsonObject p = products.get(l.itemKey);
                if (p != null && !found.contains(p)) found.add(p);
            }
        }
        return productPage(c, found, sh);
    }

    /** A catalogue product in the form the app's parsers read, with the quantity and note the cart holds of it. */
    private JsonObject productJson(Call c, JsonObject p, Shopper sh) {
        String key = P2gService.s(p, "ItemKey"), b = base(c);
        JsonObject o = new JsonObject();
        o.addProperty("Id", key);
        o.addProperty("ItemKey", key);
        o.addProperty("ItemType", "product");
        for (String k : new String[] {"Name", "Brand", "Size", "Description", "Sku"}) o.addProperty(k, P2gService.s(p, k));
        o.addProperty("CurrentPrice", money(p.get("Price").getAsDouble()));
        o.addProperty("RegularPrice", money(p.get("RegularPrice").getAsDouble()));
        o.addProperty("CurrentUnitPrice", money(p.get("Price").getAsDouble()) + "/ea");
        o.addProperty("OnSale", onSale(p));
        o.addProperty("InStock", "true");
        o.addProperty("Category", categoryName(P2gService.s(p, "Category")));
        if (sh != null) {
            Line l = lineFor(sh, key);
            if (l != null) {
                o.addProperty("Quantity", l.quantity);
                o.addProperty("Note", l.note);
            }
        }
        o.add("ImageLinks", links(new String[][] {{"large", server.base() + "/images/products/" + key + "_large.png"},
                {"small", server.base() + "/images/products/" + key + "_small.png"}}));
        o.add("Links", links(new String[][] {{"self", b + "/products/" + key}, {"product", b + "/products/" + key},
                {"nutrition", b + "/products/" + key + "/nutrition"}}));
        if (p.has("Sizes")) o.add("Sizes", p.get("Sizes"));
        return o;
    }

    private String categoryName(String id) {
        JsonObject cat = findCategory(catalog.getAsJsonArray("categories"), id);
        return cat == null ? id : P2gService.s(cat, "Name");
    }

    // ---------------------------------------------------------------- cart

    private static Line lineFor(Shopper sh, String itemKey) {
        for (Line l : sh.cart.values()) if (itemKey.equals(l.itemKey)) return l;
        return null;
    }

    private double price(Line l) {
        JsonObject p = l.itemKey == null ? null : products.get(l.itemKey);
        return p == null ? 0 : p.get("Price").getAsDouble();
    }

    private double subtotal(Iterable<Line> lines) {
        double sum = 0;
        for (Line l : lines) sum += price(l) * l.quantity;
        return Math.round(sum * 100) / 100.0;
    }

    private JsonObject lineJson(Call c, Line l) {
        JsonObject p = l.itemKey == null ? null : products.get(l.itemKey);
        JsonObject o = p != null ? productJson(c, p, null) : new JsonObject();
        o.addProperty("Id", l.id);
        o.addProperty("ItemType", l.itemType);
        if (p == null) {
            o.addProperty("ItemKey", l.id);
            o.addProperty("Name", l.name);
            o.addProperty("Size", l.size == null ? "" : l.size);
            o.addProperty("CurrentPrice", money(0));
            o.addProperty("Category", "Requested Items");
            o.add("ImageLinks", new JsonArray());
        }
        o.addProperty("Quantity", l.quantity);
        o.addProperty("Note", l.note);
        o.addProperty("LineTotal", money(price(l) * l.quantity));
        o.add("Links", links(new String[][] {{"self", base(c) + "/cart/items/" + l.id},
                {"product", p == null ? "" : base(c) + "/products/" + l.itemKey},
                {"nutrition", p == null ? "" : base(c) + "/products/" + l.itemKey + "/nutrition"}}));
        return o;
    }

    private JsonObject summary(Shopper sh) {
        int count = 0;
        for (Line l : sh.cart.values()) count += l.quantity;
        JsonObject o = new JsonObject();
        o.addProperty("Subtotal", money(subtotal(sh.cart.values())));
        o.addProperty("Total", money(subtotal(sh.cart.values())));
        o.addProperty("ItemCount", Integer.toString(count));
        return o;
    }

    /** The cart, or its summary when Accept names grocery-list-summary. */
    private Reply getCart(Call c, Shopper sh) {
        if (String.valueOf(c.header("Accept")).contains("summary")) return Reply.json(200, summary(sh).toString());
        Map<String, JsonArray> byCategory = new LinkedHashMap<>();
        for (Line l : sh.cart.values()) {
            JsonObject item = lineJson(c, l);
            String cat = P2gService.s(item, "Category");
            if (!byCategory.containsKey(cat)) byCategory.put(cat, new JsonArray());
            byCategory.get(cat).add(item);
        }
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byCategory.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("Name", e.getKey());
            o.add("Items", e.getValue());
            categories.add(o);
        }
        JsonObject cart = new JsonObject();
        cart.add("Links", links(new String[][] {{"self", base(c) + "/cart"}, {"substitutions", base(c) + "/cart/substitutions"},
                {"comments", base(c) + "/cart/comments"}}));
        cart.add("Summary", summary(sh));
        cart.add("Categories", categories);
        return Reply.json(200, cart.toString());
    }

    /**
     * POST cart: {"ItemType","ItemKey","Quantity","Notes"} (Name and Size for a user-defined item).
     * 201 with the new line; an item already in the cart gets the quantity added and 205 (no body, as
     * HTTP has it), since the app's copy of the cart is stale.
     */
    private Reply addItem(Call c, Shopper sh) {
        JsonObject body = json(c.body());
        if (body == null) return error(400, "Malformed item");
        int quantity = body.has("Quantity") ? body.get("Quantity").getAsInt() : 0;
        if (quantity < 1) return error(400, "The quantity must be at least 1");
        String type = P2gService.s(body, "ItemType");
        Line line;
        if ("userdefined".equalsIgnoreCase(type)) {
            if (P2gService.s(body, "Name").trim().isEmpty()) return error(400, "Describe the item you are looking for");
            line = new Line();
            line.itemType = "userdefined";
            line.name = P2gService.s(body, "Name").trim();
            line.size = P2gService.s(body, "Size").trim();
        } else {
            String key = P2gService.s(body, "ItemKey");
            if (!products.containsKey(key)) return error(404, "No such product: " + key);
            Line existing = lineFor(sh, key);
            if (existing != null) {
                existing.quantity += quantity;
                return Reply.empty(205);
            }
            line = new Line();
            line.itemKey = key;
        }
        line.id = "L" + (nextId++);
        line.quantity = quantity;
        line.note = P2gService.s(body, "Notes");
        sh.cart.put(line.id, line);
        return Reply.json(201, lineJson(c, line).toString());
    }

    /** PUT cart item: {"Quantity","Note"}; 200 with the line. */
    private Reply updateItem(Call c, Shopper sh) {
        Line line = sh.cart.get(c.group(3));
        if (line == null) return error(404, "This item is no longer in your cart");
        JsonObject body = json(c.body());
        if (body == null || !body.has("Quantity")) return error(400, "Malformed item");
        int quantity = body.get("Quantity").getAsInt();
        if (quantity < 1) return error(400, "The quantity must be at least 1");
        line.quantity = quantity;
        if (body.has("Note")) line.note = P2gService.s(body, "Note");
        return Reply.json(200, lineJson(c, line).toString());
    }

    private Reply deleteItem(Call c, Shopper sh) {
        if (sh.cart.remove(c.group(3)) == null) return error(404, "This item is no longer in your cart");
        return Reply.empty(204);
    }

    private Reply emptyCart(Shopper sh) {
        sh.cart.clear();
        return Reply.empty(204);
    }

    private Reply getSubstitutions(Shopper sh) {
        JsonObject o = new JsonObject();
        o.addProperty("AllowsSubstitutions", sh.substitutions);
        o.addProperty("Note", "If an item is out of stock we may replace it with a similar one of equal or greater value at the same price.");
        return Reply.json(200, o.toString());
    }

    private Reply putSubstitutions(Call c, Shopper sh) {
        JsonObject body = json(c.body());
        if (body == null || !body.has("AllowsSubstitutions") || !body.get("AllowsSubstitutions").isJsonPrimitive()
                || !body.get("AllowsSubstitutions").getAsJsonPrimitive().isBoolean())
            return error(400, "AllowsSubstitutions must be true or false");
        sh.substitutions = body.get("AllowsSubstitutions").getAsBoolean();
        return Reply.empty(204);
    }

    private Reply getComments(Shopper sh) {
        JsonObject o = new JsonObject();
        o.addProperty("Comments", sh.comments);
        return Reply.json(200, o.toString());
    }

    private Reply putComments(Call c, Shopper sh) {
        JsonObject body = json(c.body());
        if (body == null || !body.has("Comments")) return error(400, "Comments are required");
        String comments = P2gService.s(body, "Comments");
        if (comments.length() > 250) return error(400, "Comments may hold at most 250 characters");
        sh.comments = comments;
        return Reply.empty(204);
    }

    // ---------------------------------------------------------------- checkout

    private double fee(Shopper sh) {
        double fee = 0;
        if (subtotal(sh.cart.values()) < checkoutSeed.get("minimumOrder").getAsDouble()) fee += checkoutSeed.get("smallOrderFee").getAsDouble();
        if (sh.fulfillmentType != null)
            fee += checkoutSeed.getAsJsonObject("fulfillment").getAsJsonObject(sh.fulfillmentType).get("Fee").getAsDouble();
        return fee;
    }

    private JsonArray invoices(Shopper sh) {
        double sub = subtotal(sh.cart.values()), fee = fee(sh);
        JsonArray out = new JsonArray();
        JsonObject subtotal = new JsonObject();
        subtotal.addProperty("Name", "Subtotal");
        subtotal.addProperty("Value", money(sub));
        out.add(subtotal);
        JsonObject fees = new JsonObject();
        fees.addProperty("Name", "Fees");
        fees.addProperty("Value", money(fee));
        out.add(fees);
        JsonObject total = new JsonObject();
        total.addProperty("Name", "Estimated total");
        total.addProperty("Value", money(sub + fee));
        out.add(total);
        return out;
    }

    private Reply getCheckout(Call c, Shopper sh) {
        if (sh.cart.isEmpty()) return error(400, "Your cart is empty");
        String b = base(c);
        JsonObject o = new JsonObject();
        o.add("Options", links(new String[][] {{"fulfillment", b + "/checkout/fulfillment"}, {"address.billing", b + "/checkout/address/billing"},
                {"address.delivery", b + "/checkout/address/delivery"}, {"order", b + "/checkout/order"}}));
        o.add("Links", links(new String[][] {{"self", b + "/checkout"}, {"payment", b + "/checkout/payment"}}));
        o.add("Invoices", invoices(sh));
        return Reply.json(200, o.toString());
    }

    /** PUT checkout: starts a checkout from the cart; a small order passes a warning on with the 200. */
    private Reply prepareCheckout(Shopper sh) {
        if (sh.cart.isEmpty()) return error(400, "Your cart is empty");
        sh.slotId = null;
        sh.fulfillmentType = null;
        sh.payments.clear();
        double minimum = checkoutSeed.get("minimumOrder").getAsDouble();
        if (subtotal(sh.cart.values()) < minimum)
            return Reply.json(200, "{\"Text\":\"Orders under " + money(minimum) + " carry a " + money(checkoutSeed.get("smallOrderFee").getAsDouble()) + " fee\"}");
        return Reply.empty(200);
    }

    private Reply fulfillments(Call c) {
        String b = base(c);
        JsonObject o = new JsonObject();
        o.add("Links", links(new String[][] {{"delivery", b + "/fulfillments/delivery/{zip}"}, {"pickup", b + "/fulfillments/pickup/{zip}"}}));
        return Reply.json(200, o.toString());
    }

    private JsonObject fulfillmentSeed(Call c) {
        return checkoutSeed.getAsJsonObject("fulfillment").getAsJsonObject(c.group(3).toLowerCase(Locale.ROOT));
    }

    private boolean served(JsonObject f, String zip) {
        JsonArray zips = f.getAsJsonArray("Zips");
        if (zips.size() == 0) return true;
        for (JsonElement z : zips) if (z.getAsString().equals(zip)) return true;
        return false;
    }

    private Reply fulfillment(Call c) {
        JsonObject f = fulfillmentSeed(c);
        if (f == null) return error(404, "No such fulfillment type");
        // a zip out of reach is no content, which the app reads as "does not deliver"
        if (!served(f, c.group(4))) return Reply.empty(204);
        JsonArray options = new JsonArray();
        for (JsonElement d : f.getAsJsonArray("Districts")) {
            JsonObject o = new JsonObject();
            o.addProperty("Name", d.getAsString());
            o.addProperty("DatesAvailableUri", base(c) + "/fulfillments/" + c.group(3) + "/" + c.group(4) + "/dates");
            options.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("FulfillmentMessage", P2gService.s(f, "Message"));
        o.add("Options", options);
        return Reply.json(200, o.toString());
    }

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US);
    }

    private Reply dates(Call c) {
        JsonObject f = fulfillmentSeed(c);
        if (f == null || !served(f, c.group(4))) return error(404, "No dates for this fulfillment");
        JsonArray out = new JsonArray();
        Calendar day = Calendar.getInstance();
        for (int i = 1; i <= checkoutSeed.get("days").getAsInt(); i++) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            JsonObject o = new JsonObject();
            o.addProperty("Date", format("yyyy-MM-dd'T'00:00:00").format(day.getTime()));
            o.addProperty("TimesAvailableUri", base(c) + "/fulfillments/" + c.group(3) + "/" + c.group(4) + "/dates/"
                    + format("yyyy-MM-dd").format(day.getTime()) + "/times");
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("AvailableDates", out);
        return Reply.json(200, o.toString());
    }

    /** Time slots of a day; a slot id is yyyyMMdd followed by the slot's index. */
    private Reply times(Call c) throws Exception {
        JsonObject f = fulfillmentSeed(c);
        if (f == null || !served(f, c.group(4))) return error(404, "No times for this fulfillment");
        Date day = format("yyyy-MM-dd").parse(c.group(5));
        JsonArray out = new JsonArray();
        JsonArray slots = checkoutSeed.getAsJsonArray("slots");
        for (int i = 0; i < slots.size(); i++) {
            JsonObject slot = slots.get(i).getAsJsonObject();
            String d = c.group(5);
            JsonObject o = new JsonObject();
            o.addProperty("StartTime", d + "T" + P2gService.s(slot, "Start") + ":00");
            o.addProperty("EndTime", d + "T" + P2gService.s(slot, "End") + ":00");
            Calendar expires = Calendar.getInstance();
            expires.setTime(day);
            expires.add(Calendar.HOUR_OF_DAY, -4);
            o.addProperty("ExpiresTime", format("yyyy-MM-dd'T'HH:mm:ss").format(expires.getTime()));
            o.addProperty("TimeslotId", format("yyyyMMdd").format(day) + i);
            o.addProperty("FulfillmentType", c.group(3));
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("AvailableTimes", out);
        return Reply.json(200, o.toString());
    }

    /** The slot's window as "yyyy-MM-dd HH:mm-HH:mm", or null for an unknown slot id. */
    private String window(String slotId) {
        if (slotId == null || !slotId.matches("[0-9]{9,}")) return null;
        int index = Integer.parseInt(slotId.substring(8));
        JsonArray slots = checkoutSeed.getAsJsonArray("slots");
        if (index >= slots.size()) return null;
        JsonObject slot = slots.get(index).getAsJsonObject();
        String d = slotId.substring(0, 4) + "-" + slotId.substring(4, 6) + "-" + slotId.substring(6, 8);
        return d + " " + P2gService.s(slot, "Start") + "-" + P2gService.s(slot, "End");
    }

    private Reply putSlot(Call c, Shopper sh) {
        JsonObject body = json(c.body());
        if (body == null) return error(400, "Malformed time slot");
        String slotId = P2gService.s(body, "TimeslotId"), type = P2gService.s(body, "FulfillmentType").toLowerCase(Locale.ROOT);
        if (window(slotId) == null) return error(400, "This time slot is not offered");
        if (!checkoutSeed.getAsJsonObject("fulfillment").has(type)) return error(400, "Choose pickup or delivery");
        sh.slotId = slotId;
        sh.fulfillmentType = type;
        // The app reads the body of this 200 as an object of optional Messages.
        return Reply.json(200, "{}");
    }

    /** PUT billing (flat, 204) or delivery ({"Address":{…},"Instructions"}, 200) address. */
    private Reply putAddress(Call c, Shopper sh, boolean billing) {
        JsonObject body = json(c.body());
        JsonObject address = body == null ? null : billing ? body : body.getAsJsonObject("Address");
        if (address == null) return error(400, "Malformed address");
        for (String k : new String[] {"FirstName", "LastName", "Line1", "Zip"})
            if (P2gService.s(address, k).trim().isEmpty() || "null".equals(P2gService.s(address, k))) return error(400, k + " is required");
        if (billing) {
            sh.billing = address;
            return Reply.empty(204);
        }
        sh.delivery = body;
        return Reply.empty(200);
    }

    private Reply paymentMethods(Call c) {
        String slot = c.group(3).toLowerCase(Locale.ROOT);
        if (!checkoutSeed.getAsJsonObject("fulfillment").has(slot)) return error(404, "No payment methods for " + c.group(3));
        JsonArray out = new JsonArray();
        for (JsonElement e : checkoutSeed.getAsJsonArray("payments")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("Enabled", true);
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("PaymentMethods", out);
        return Reply.json(200, o.toString());
    }

    /**
     * PUT payment: {"PaymentMethods":[{"Id"[,"SuccessCallbackUri","CancelCallbackUri"][,"CardNumber"][,"Amount"]}]}.
     * A method that the card vendor handles gets its vendor page linked in the reply.
     */
    private Reply putPayment(Call c, Shopper sh) {
        JsonObject body = json(c.body());
        if (body == null || !body.has("PaymentMethods") || body.getAsJsonArray("PaymentMethods").size() == 0)
            return error(400, "Choose a payment method");
        List<JsonObject> chosen = new ArrayList<>();
        String vendor = null;
        for (JsonElement e : body.getAsJsonArray("PaymentMethods")) {
            JsonObject m = e.getAsJsonObject();
            JsonObject known = null;
            for (JsonElement p : checkoutSeed.getAsJsonArray("payments"))
                if (P2gService.s(p.getAsJsonObject(), "Id").equals(P2gService.s(m, "Id"))) known = p.getAsJsonObject();
            if (known == null) return error(400, "Unknown payment method " + P2gService.s(m, "Id"));
            if (known.get("RequiresCallback").getAsBoolean()) {
                if (P2gService.s(m, "SuccessCallbackUri").isEmpty()) return error(400, "The card vendor needs a return address");
                vendor = server.base() + "/shop/vendor?success=" + P2gService.s(m, "SuccessCallbackUri") + "&cancel=" + P2gService.s(m, "CancelCallbackUri");
            }
            chosen.add(m);
        }
        sh.payments.clear();
        sh.payments.addAll(chosen);
        if (vendor == null) return Reply.empty(200);
        JsonObject o = new JsonObject();
        o.add("Links", links(new String[][] {{"payment.vendor", vendor}}));
        return Reply.json(200, o.toString());
    }

    /** The card vendor's page: links back to the app's success and cancel addresses. */
    private Reply vendorPage(Call c) {
        String html = "<html><body><h1>Card payment</h1><a id=\"pay\" href=\"" + c.query("success") + "\">Pay</a> <a id=\"cancel\" href=\""
                + c.query("cancel") + "\">Cancel</a></body></html>";
        return Reply.text(200, html).header("Content-Type", "text/html; charset=utf-8");
    }

    // ---------------------------------------------------------------- orders

    private JsonObject orderJson(Call c, Order o, boolean items) {
        JsonObject j = new JsonObject();
        j.addProperty("Id", o.id);
        j.addProperty("Status", o.status);
        j.addProperty("OrderDate", o.date);
        j.addProperty("Total", money(o.total));
        j.addProperty("DeliveryWindow", o.window);
        j.add("Links", links(new String[][] {{"self", base(c) + "/orders/" + o.id}}));
        j.add("Invoices", o.invoices);
        if (items) {
            JsonArray lines = new JsonArray();
            for (Line l : o.lines) lines.add(lineJson(c, l));
            j.add("Items", lines);
        }
        return j;
    }

    /** POST checkout order: the order summary (status Pending) of the cart with the chosen slot; 201. */
    private Reply postOrder(Call c, Shopper sh) {
        if (sh.cart.isEmpty()) return error(400, "Your cart is empty");
        if (sh.slotId == null) return error(400, "Choose a time slot first");
        for (Order o : new ArrayList<>(sh.orders.values())) if (o.status.equals("Pending")) sh.orders.remove(o.id);
        Order o = new Order();
        o.id = Integer.toString(nextId++);
        o.status = "Pending";
        o.date = format("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        o.window = window(sh.slotId) + " (" + sh.fulfillmentType + ")";
        for (Line l : sh.cart.values()) {
            Line copy = new Line();
            copy.id = l.id;
            copy.itemKey = l.itemKey;
            copy.itemType = l.itemType;
            copy.name = l.name;
            copy.size = l.size;
            copy.note = l.note;
            copy.quantity = l.quantity;
            o.lines.add(copy);
        }
        o.total = subtotal(o.lines) + fee(sh);
        o.invoices = invoices(sh);
        sh.orders.put(o.id, o);
        return Reply.json(201, orderJson(c, o, false).toString());
    }

    /** GET orders: every placed order (the pending summary is left out). */
    private Reply orders(Call c, Shopper sh) {
        JsonArray out = new JsonArray();
        for (Order o : sh.orders.values()) if (!o.status.equals("Pending")) out.add(orderJson(c, o, false));
        return Reply.json(200, out.toString());
    }

    private Reply orderDetails(Call c, Shopper sh) {
        Order o = sh.orders.get(c.group(3));
        if (o == null) return error(404, "No such order");
        return Reply.json(200, orderJson(c, o, true).toString());
    }

    /**
     * DELETE on an order's self link, the app's one change to an order: the pending summary is
     * placed (New Order, and the cart is emptied); a New Order is cancelled; later ones can't change.
     */
    private Reply changeOrder(Call c, Shopper sh) {
        Order o = sh.orders.get(c.group(3));
        if (o == null) return error(404, "No such order");
        if (o.status.equals("Pending")) {
            o.status = "New Order";
            sh.cart.clear();
            sh.slotId = null;
            sh.fulfillmentType = null;
            return Reply.empty(204);
        }
        if (o.status.equals("New Order")) {
            o.status = "Cancelled";
            return Reply.empty(204);
        }
        return error(400, "This order can no longer be changed");
    }

    // ---------------------------------------------------------------- saved lists

    private JsonObject listJson(Call c, SavedList l) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", l.id);
        o.addProperty("Name", l.name);
        o.add("Links", links(new String[][] {{"self", base(c) + "/lists/" + l.id}}));
        return o;
    }

    private Reply lists(Call c, Shopper sh) {
        JsonArray out = new JsonArray();
        for (SavedList l : sh.lists.values()) out.add(listJson(c, l));
        return Reply.json(200, out.toString());
    }

    private Reply createList(Call c, Shopper sh) {
        JsonObject body = json(c.body());
        String name = body == null ? "" : P2gService.s(body, "Name").trim();
        if (name.isEmpty()) return error(400, "Name the list");
        for (SavedList l : sh.lists.values()) if (l.name.equalsIgnoreCase(name)) return error(400, "A list named " + name + " already exists");
        SavedList l = new SavedList();
        l.id = "SL" + (nextId++);
        l.name = name;
        sh.lists.put(l.id, l);
        return Reply.json(201, listJson(c, l).toString());
    }

    private Reply listProducts(Call c, Shopper sh) {
        SavedList l = sh.lists.get(c.group(3));
        if (l == null) return error(404, "No such list");
        List<JsonObject> found = new ArrayList<>();
        for (String key : l.itemKeys) if (products.containsKey(key)) found.add(products.get(key));
        return productPage(c, found, sh);
    }

    /**
     * POST on a list: fills it with the catalogue items of the cart (of the order just placed when
     * the cart is empty). The app sends the cart link unquoted, so the body is not read.
     */
    private Reply populateList(Call c, Shopper sh) {
        SavedList l = sh.lists.get(c.group(3));
        if (l == null) return error(404, "No such list");
        List<Line> lines = new ArrayList<>(sh.cart.values());
        if (lines.isEmpty()) {
            Order last = null;
            for (Order o : sh.orders.values()) if (!o.status.equals("Pending")) last = o;
            if (last != null) lines = last.lines;
        }
        for (Line line : lines) if (line.itemKey != null && !l.itemKeys.contains(line.itemKey)) l.itemKeys.add(line.itemKey);
        return Reply.empty(204);
    }

    // ---------------------------------------------------------------- user service address book (XML)

    private static final String[] ADDRESS_FIELDS = {"Street1", "Street2", "Street3", "City", "Region", "PostalCode", "CountryCode",
            "Phone1", "Phone2", "Phone1IsMobile", "Phone2IsMobile", "FirstName", "LastName"};

    private Reply addressBook(Call c) {
        if (blank(c.header("Authorization"))) return Reply.xml(401, "<Errors><Error>API key required</Error></Errors>");
        synchronized (this) {
            List<Address> book = addressBooks.get(c.group(1).toLowerCase(Locale.ROOT));
            StringBuilder b = new StringBuilder("<AddressBook>");
            String billing = "", shipping = "";
            if (book != null) for (Address a : book) {
                if ("true".equals(a.fields.get("DefaultBilling"))) billing = a.fields.get("Id");
                if ("true".equals(a.fields.get("DefaultShipping"))) shipping = a.fields.get("Id");
            }
            b.append("<DefaultBillingId>").append(x(billing)).append("</DefaultBillingId>");
            b.append("<DefaultShippingId>").append(x(shipping)).append("</DefaultShippingId><Addresses>");
            if (book != null) for (Address a : book) {
                b.append("<Address><Id>").append(x(a.fields.get("Id"))).append("</Id>");
                for (String f : ADDRESS_FIELDS) {
                    String v = a.fields.get(f);
                    b.append('<').append(f).append('>').append(x(v == null ? "" : v)).append("</").append(f).append('>');
                }
                b.append("</Address>");
            }
            return Reply.xml(200, b.append("</Addresses></AddressBook>").toString());
        }
    }

    /** POST address: the app's Address XML; 200 with the new address's Id. */
    private Reply addAddress(Call c) throws Exception {
        if (blank(c.header("Authorization"))) return Reply.xml(401, "<Errors><Error>API key required</Error></Errors>");
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(c.body().getBytes(StandardCharsets.UTF_8)));
            root = doc.getDocumentElement();
        } catch (Exception e) {
            return Reply.xml(400, "<Errors><Error>Malformed address</Error></Errors>");
        }
        Address a = new Address();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            a.fields.put(e.getTagName(), e.getTextContent().trim());
            if (e.hasAttribute("IsMobile")) a.fields.put(e.getTagName() + "IsMobile", e.getAttribute("IsMobile"));
        }
        for (String k : new String[] {"Street1", "FirstName", "LastName"})
            if (blank(a.fields.get(k)) || "null".equals(a.fields.get(k)))
                return Reply.xml(400, "<Errors><Error>" + k + " is required</Error></Errors>");
        synchronized (this) {
            a.fields.put("Id", "A-" + (nextId++));
            if ("true".equals(a.fields.remove("IsDefaultBilling"))) a.fields.put("DefaultBilling", "true");
            if ("true".equals(a.fields.remove("IsDefaultShipping"))) a.fields.put("DefaultShipping", "true");
            String user = c.group(1).toLowerCase(Locale.ROOT);
            if (!addressBooks.containsKey(user)) addressBooks.put(user, new ArrayList<>());
            List<Address> book = addressBooks.get(user);
            for (Address other : book) {
                if (a.fields.containsKey("DefaultBilling")) other.fields.remove("DefaultBilling");
                if (a.fields.containsKey("DefaultShipping")) other.fields.remove("DefaultShipping");
            }
            book.add(a);
            return Reply.xml(200, "<Address><Id>" + a.fields.get("Id") + "</Id></Address>");
        }
    }

    // ---------------------------------------------------------------- helpers

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    /** Text escaped for XML. */
    private static String x(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Reply error(int status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Text", text);
        return Reply.json(status, o.toString());
    }

    private static JsonArray links(String[][] rels) {
        JsonArray out = new JsonArray();
        for (String[] r : rels) {
            JsonObject o = new JsonObject();
            o.addProperty("Rel", r[0]);
            o.addProperty("Uri", r[1]);
            out.add(o);
        }
        return out;
    }

    private static JsonObject json(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String money(double value) {
        return String.format(Locale.US, "$%.2f", value);
    }

    private static int intQuery(Call c, String name, int fallback) {
        try {
            return Integer.parseInt(c.query(name));
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
