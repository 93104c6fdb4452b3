package com.altario.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The retailer's p2g services of the stand-in server (see StubServer): app config, accounts and
 * sign-in with session tokens, clubs and e-mail campaigns, store locator, circular, coupons and
 * clipping, shopping lists, recipes, receipts, fuel rewards, ad landing products, barcode and
 * placeholder images, the logging service and the proximity API. Answers take the forms that the
 * app's parsers read (JSON or compact XML), and all state is kept in memory.
 */
final class P2gService {

    /** Coupon states as the coupons service reports them (the app's WSConstants COUPON_AVAILABLE, COUPON_TAKEN). */
    static final String COUPON_AVAILABLE = "Available";
    static final String COUPON_ADDED = "taken";

    private final StubServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<JsonObject> stores = new ArrayList<>();
    private final JsonObject postalCodes;
    private final JsonObject cities;
    private final JsonObject circularSeed;
    private final List<JsonObject> coupons = new ArrayList<>();
    private final JsonObject recipeSeed;
    private final JsonObject misc;
    /** The online shop's catalogue products by item key: the products that the scan kit finds. */
    private final Map<String, JsonObject> products = new LinkedHashMap<>();
    /** Log entries the logging service received: "type|id|body". */
    final List<String> logs = new CopyOnWriteArrayList<>();
    private int nextId = 50000;

    /** One shopper's account and everything the services keep for it. */
    static final class Account {
        String id, email, password, firstName, lastName, fsn, adGuid, preferredStore, phone;
        String address1 = "", address2 = "", city = "", state = "", zip = "";
        /** Whether the shopper accepted the loyalty program's terms (the app asks those who did not). */
        boolean acceptTerms = true;
        final Set<String> clipped = new LinkedHashSet<>();
        final Map<String, String> externalTokens = new LinkedHashMap<>();
        final Map<String, ShoppingList> lists = new LinkedHashMap<>();
        final Map<String, String> clubEnrollment = new LinkedHashMap<>();
        final List<String> emailPrograms = new ArrayList<>();
        JsonObject fuelRewards;
        JsonArray points = new JsonArray();
        final List<JsonObject> receipts = new ArrayList<>();
    }

    static final class ShoppingList {
        String id, name;
        final Map<String, ListItem> items = new LinkedHashMap<>();
        final List<String> emails = new ArrayList<>();
    }

    static final class ListItem {
        String id, name, source, comments = "", sizeText = "", categoryId = "0", circularItemId, productId;
        int quantity = 1;
    }

    private P2gService(StubServer server) {
        this.server = server;
        JsonObject storeSeed = Seed.load("stores.json", server.base()).getAsJsonObject();
        postalCodes = storeSeed.getAsJsonObject("places").getAsJsonObject("postalCodes");
        cities = storeSeed.getAsJsonObject("places").getAsJsonObject("cities");
        for (JsonElement e : storeSeed.getAsJsonArray("stores")) stores.add(e.getAsJsonObject());
        circularSeed = Seed.load("circular.json", server.base()).getAsJsonObject();
        // a run's short end date ("Sat 12/19") is its end date, which the seed's load moved
        for (JsonElement e : circularSeed.getAsJsonArray("circulars"))
            e.getAsJsonObject().getAsJsonObject("RunDate").addProperty("DisplayEndDateShort", LocalDate.parse(s(e.getAsJsonObject(), "EndDate")
                    .substring(0, 10)).format(DateTimeFormatter.ofPattern("EEE M/d", Locale.US)));
        for (JsonElement e : Seed.load("coupons.json", server.base()).getAsJsonArray()) coupons.add(e.getAsJsonObject());
        recipeSeed = Seed.load("recipes.json", server.base()).getAsJsonObject();
        misc = Seed.load("misc.json", server.base()).getAsJsonObject();
        for (JsonElement e : Seed.load("shop/catalog.json", server.base()).getAsJsonObject().getAsJsonArray("products"))
            products.put(s(e.getAsJsonObject(), "ItemKey"), e.getAsJsonObject());
        for (JsonElement e : Seed.load("users.json", server.base()).getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            Account a = new Account();
            a.id = s(u, "Id");
            a.email = s(u, "Email");
            a.password = s(u, "Password");
            a.firstName = s(u, "FirstName");
            a.lastName = s(u, "LastName");
            a.fsn = s(u, "FSN");
            a.adGuid = s(u, "CustomerAdGuid");
            a.preferredStore = s(u, "PreferredStoreId");
            a.phone = s(u, "Phone");
            if (u.has("AcceptTerms")) a.acceptTerms = u.get("AcceptTerms").getAsBoolean();
            JsonObject ad = u.getAsJsonObject("Address");
            a.address1 = s(ad, "Address1");
            a.address2 = s(ad, "Address2");
            a.city = s(ad, "City");
            a.state = s(ad, "State");
            a.zip = s(ad, "ZipCode");
            for (JsonElement c : u.getAsJsonArray("Clipped")) a.clipped.add(c.getAsString());
            a.fuelRewards = u.getAsJsonObject("FuelRewards");
            a.points = u.getAsJsonArray("Points");
            for (JsonElement r : u.getAsJsonArray("Receipts")) a.receipts.add(r.getAsJsonObject());
            accounts.put(a.id, a);
        }
    }

    static P2gService register(StubServer s) {
        P2gService p = new P2gService(s);
        p.routes();
        return p;
    }

    // ---------------------------------------------------------------- routes

    private void routes() {
        StubServer s = server;
        String chain = "/chain/([^/]+)";
        // app config
        s.route("GET", "/appconfig/([^/]+)", this::appConfig);
        // session tokens
        s.route("POST", "/auth/sessions", this::postSession);
        s.route("POST", "/auth/sessions/authenticated", this::postAuthenticatedSession);
        s.route("PUT", "/auth/sessions/([^/]+)", this::putExistingSession);
        // accounts
        s.route("PUT", "/users/credentialsext", this::putCredentials);
        s.route("POST", "/users/registration", this::register);
        s.route("GET", "/users/id/([^/]+)/chainId/([^/]+)", this::getUser);
        s.route("PUT", "/users/id/([^/]+)", this::updateUser);
        s.route("GET", "/users/campaigns/([^/]+)", this::emailCampaigns);
        s.route("GET", "/users/forgotpassword/storeGroupId/([^/]+)", this::forgotPassword);
        // clubs
        s.route("GET", "/clubs/storeGroups/([^/]+)/configuration/clubs", this::clubsConfiguration);
        s.route("GET", "/clubs/storeGroups/([^/]+)/users/([^/]+)/clubs", this::clubsForUser);
        s.route("PUT", "/clubs/storeGroups/([^/]+)/users/([^/]+)/clubs", this::putClubs);
        // stores
        String page = "/radius/([^/]+)/unit/([^/]+)/page/([^/]+)/size/([^/]+)";
        s.route("GET", "/stores" + chain + "/postalCode/([^/]+)" + page, c -> findStores(c, place(postalCodes, c.group(2)), 3));
        s.route("GET", "/stores" + chain + "/region/([^/]+)/city/([^/]+)" + page,
                c -> findStores(c, place(cities, c.group(2) + "/" + c.group(3)), 4));
        s.route("GET", "/stores" + chain + "/latlong/([^/,]+),([^/]+)" + page, this::findStoresNear);
        s.route("GET", "/stores" + chain + "/storeid/([^/]+)", this::storeDetails);
        s.route("GET", "/stores/map" + chain + "/store/([^/]+)/user/([^/]*)", this::mapStoreToUser);
        // circular
        String store = "/circular" + chain + "/store/([^/]+)";
        s.route("GET", store, this::circulars);
        s.route("GET", store + "/categories", this::circularCategories);
        s.route("GET", store + "/category/([^/]+)/items", this::categoryItems);
        s.route("GET", store + "/([^/]+)/pages", this::circularPages);
        s.route("GET", store + "/([^/]+)/pages/([^/]+)/items", this::pageItems);
        s.route("GET", store + "/([^/]+)/items/([^/]+)", this::itemDetails);
        // coupons
        s.route("GET", "/coupons/([^/]+)", c -> coupons(c, null));
        s.route("GET", "/coupons/([^/]+)/fsn/([^/]*)", c -> coupons(c, c.group(2)));
        s.route("GET", "/coupons/([^/]+)/fsn/([^/]*)/value", this::couponsValue);
        s.route("PUT", "/coupons/([^/]+)/([^/]*)", this::clipCoupon);
        // shopping lists
        String user = "/shoppinglists/user/([^/]+)";
        String list = user + "/list/([^/]+)";
        s.route("POST", user, this::createList);
        s.route("GET", user, this::getLists);
        s.route("GET", list + "/storeid/([^/]*)", this::listByStore);
        s.route("PUT", list + "/items", this::syncItems);
        s.route("DELETE", list + "/items", this::deleteAllItems);
        s.route("PUT", list + "/email", this::emailList);
        s.route("PUT", list + "/items/([^/]+)", this::updateItem);
        s.route("DELETE", list + "/items/([^/]+)", this::deleteItem);
        s.route("POST", list, this::addItem);
        // recipes
        s.route("GET", "/recipes" + chain + "/categories", this::recipeCategories);
        s.route("GET", "/recipes" + chain + "/category/([^/]+)", this::categoryRecipes);
        s.route("GET", "/recipes" + chain, this::searchRecipes);
        s.route("GET", "/recipes" + chain + "/recipe/([^/]+)", this::recipeDetails);
        s.route("PUT", "/recipes" + chain + "/recipe/([^/]+)/email", this::emailRecipe);
        // receipts and rewards
        String receipts = "/receipts" + chain + "/userId/([^/]+)/receipts";
        s.route("GET", receipts, this::receipts);
        s.route("GET", receipts + "/([^/]+)", this::receiptDetails);
        s.route("POST", receipts + "/([^/]+)/email", this::emailReceipt);
        s.route("GET", "/rewards" + chain + "/user/([^/]+)", this::fuelRewards);
        // ads, images, logging, proximity
        s.route("GET", "/ads/products/storeid/([^/]+)/acid/([^/]+)", this::adProducts);
        s.route("GET", "/content/barcode/upca/([^/]+)/([0-9]+)/([0-9]+)", this::barcode);
        s.route("GET", "/images/.*", c -> Reply.bytes(200, "image/png", Images.placeholder(c.path())));
        s.route("POST", "/logging/logtype/([^/]+)", this::log);
        s.route("GET", "/proximity/1.0/beacon", this::beacon);
        s.route("GET", "/proximity/1.0/stores", this::proximityStores);
        s.route("GET", "/proximity/1.0/notification", this::notification);
    }

    // ---------------------------------------------------------------- app config

    private synchronized Reply appConfig(Call c) {
        if (blank(c.header("Authorization"))) return error(401, "API key required");
        JsonObject cfg = misc.getAsJsonObject("appConfigs").getAsJsonObject(c.group(1));
        if (cfg == null) return error(404, "No app config named " + c.group(1));
        return Reply.json(200, cfg.toString());
    }

    // ---------------------------------------------------------------- session tokens

    private Reply token(int status, String userId) {
        String token = server.newToken(userId);
        JsonObject o = new JsonObject();
        o.addProperty("Token", token);
        o.addProperty("Secret", server.secretOf(token));
        return Reply.json(status, o.toString());
    }

    /** POST AuthorizationTokenURL {"UserId":".."}: a session for that user, or an anonymous one for "". */
    private synchronized Reply postSession(Call c) {
        if (blank(c.header("Authorization"))) return error(401, "API key required");
        JsonObject body = jsonBody(c);
        if (body == null) return error(400, "Body must be {\"UserId\":...}");
        String userId = body.has("UserId") && !body.get("UserId").isJsonNull() ? body.get("UserId").getAsString() : "";
        if (!userId.isEmpty() && !accounts.containsKey(userId)) return error(404, "Unknown user");
        return token(201, userId);
    }

    /** POST AuthenticatedAuthorizationTokenURL: e-mail and password, or an external provider's token. */
    private synchronized Reply postAuthenticatedSession(Call c) {
        if (blank(c.header("Authorization"))) return error(401, "API key required");
        JsonObject body = jsonBody(c);
        if (body == null) return error(400, "Malformed body");
        Account a = body.has("ExternalAuthenticationToken")
                ? byExternal(js(body, "ExternalAuthenticationProvider"), js(body, "ExternalAuthenticationToken"))
                : byCredentials(js(body, "Email"), js(body, "Password"));
        if (a == null) return error(400, "The e-mail or password is incorrect");
        return token(201, a.id);
    }

    /** PUT AuthenticateExistingTokenURL with the session's secret: signs the session's user in. */
    private synchronized Reply putExistingSession(Call c) {
        String token = c.group(1);
        if (server.userForToken(token) == null || !String.valueOf(server.secretOf(token)).equals(c.header("Authorization")))
            return error(401, "Unknown session");
        JsonObject body = jsonBody(c);
        if (body == null) return error(400, "Malformed body");
        Account a = byCredentials(js(body, "Email"), js(body, "Password"));
        if (a == null) return error(400, "The e-mail or password is incorrect");
        server.bindToken(token, a.id);
        return Reply.empty(204);
    }

    private Account byCredentials(String email, String password) {
        for (Account a : accounts.values())
            if (a.email.equalsIgnoreCase(email == null ? "" : email.trim())) return a.password.equals(password) ? a : null;
        return null;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) if (email != null && a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    private Account byExternal(String provider, String token) {
        for (Account a : accounts.values())
            if (token != null && token.equals(a.externalTokens.get(provider))) return a;
        return null;
    }

    /** The account of a session token, or null. */
    private Account sessionAccount(Call c) {
        String id = server.userForToken(c.header("Authorization"));
        return id == null ? null : accounts.get(id);
    }

    // ---------------------------------------------------------------- accounts (XML)

    private static String userMessage(String code, String text) {
        return "<User><Messages><Message><Code>" + code + "</Code><Description>" + x(text)
                + "</Description></Message></Messages></User>";
    }

    /** The account's GUID and e-mail (the app keeps the GUID as UserGuid; the profile comes from getUser). */
    private static String userResponse(Account a) {
        return "<User><Id>" + x(a.id) + "</Id><Email>" + x(a.email) + "</Email></User>";
    }

    /**
     * PUT credentialsext: e-mail sign-in (User), or an external provider's token (auth), alone or
     * with the e-mail and password of the account to link it to.
     */
    private synchronized Reply putCredentials(Call c) {
        if (blank(c.header("Authorization"))) return Reply.xml(401, userMessage("10000", "API key required"));
        Element root = xmlBody(c);
        if (root == null) return Reply.xml(400, userMessage("10000", "Malformed request"));
        String email = text(root, "Email");
        String password = text(root, "Password");
        String provider = text(root, "ExternalAuthenticationProvider");
        String token = text(root, "ExternalAuthenticationToken");
        if (provider == null && token == null) {
            Account a = byEmail(email);
            if (a == null) return Reply.xml(404, userMessage("10340", "No account uses this e-mail address"));
            if (!a.password.equals(password)) return Reply.xml(400, userMessage("10340", "The e-mail or password is incorrect"));
            return Reply.xml(200, userResponse(a));
        }
        if (blank(token) || blank(provider)) return Reply.xml(400, userMessage("10430", "Missing external token"));
        Account linked = byExternal(provider, token);
        if (email == null) {
            if (linked != null) return Reply.xml(200, userResponse(linked));
            // not linked yet: the shopper chooses to link an account or register
            return Reply.xml(400, userMessage("10420", "This " + provider + " account is not linked yet"));
        }
        Account a = byEmail(email);
        if (a == null || !a.password.equals(password)) return Reply.xml(400, userMessage("10340", "The e-mail or password is incorrect"));
        if (linked != null && linked != a) return Reply.xml(400, userMessage("10440", "This " + provider + " account is linked to another account"));
        a.externalTokens.put(provider, token);
        return Reply.xml(200, userResponse(a));
    }

    private synchronized Reply register(Call c) {
        if (blank(c.header("Authorization"))) return Reply.xml(401, userMessage("10000", "API key required"));
        Element root = xmlBody(c);
        if (root == null) return Reply.xml(400, userMessage("10000", "Malformed request"));
        String email = trim(text(root, "Email"));
        String provider = text(root, "ExternalAuthenticationProvider");
        String token = text(root, "ExternalAuthenticationToken");
        boolean external = !blank(token) && !"null".equals(token);
        if (blank(email) || !email.contains("@")) return Reply.xml(400, userMessage("10300", "A valid e-mail address is required"));
        if (!external && blank(text(root, "Password"))) return Reply.xml(400, userMessage("10310", "A password is required"));
        if (byEmail(email) != null) return Reply.xml(400, userMessage("10410", "An account already uses this e-mail address"));
        Account a = new Account();
        a.id = UUID.randomUUID().toString();
        a.email = email;
        a.password = external ? UUID.randomUUID().toString() : text(root, "Password");
        a.fsn = "4" + (1000000000L + accounts.size() * 7919L);
        a.adGuid = "ad-" + a.id.substring(0, 8);
        if (external) a.externalTokens.put(provider, token);
        applyUser(a, root);
        a.fuelRewards = null;
        accounts.put(a.id, a);
        return Reply.xml(200, userResponse(a));
    }

    /** Copies the fields of a registration or update body onto the account. */
    private static void applyUser(Account a, Element root) {
        if (text(root, "FirstName") != null) a.firstName = trim(text(root, "FirstName"));
        if (text(root, "LastName") != null) a.lastName = trim(text(root, "LastName"));
        Element phone = child(root, "Phone1");
        if (phone != null && !blank(phone.getTextContent())) a.phone = phone.getTextContent();
        Element billing = child(child(root, "Addresses"), "Billing");
        if (billing != null) {
            a.address1 = or(text(billing, "Address1"), a.address1);
            a.address2 = or(text(billing, "Address2"), a.address2);
            a.city = or(text(billing, "City"), a.city);
            a.state = or(text(billing, "Region"), a.state);
            a.zip = or(text(billing, "PostalCode"), a.zip);
        }
        Element store = child(root, "PreferredStore");
        if (store != null && !blank(text(store, "Id"))) a.preferredStore = text(store, "Id");
        if (!blank(text(root, "FSN"))) a.fsn = text(root, "FSN");
        if (!blank(text(root, "AcceptTerms"))) a.acceptTerms = Boolean.parseBoolean(text(root, "AcceptTerms"));
        Element prefs = child(root, "EmailPreferences");
        if (prefs != null) {
            a.emailPrograms.clear();
            for (Element p : children(prefs)) a.emailPrograms.add(p.getTextContent());
        }
    }

    private synchronized Reply getUser(Call c) {
        Account a = accounts.get(c.group(1));
        if (a == null || (c.query("email") != null && !a.email.equalsIgnoreCase(c.query("email"))))
            return Reply.xml(404, "<Error><Message><Description>No such user</Description></Message></Error>");
        String address = "<ZipCode>" + x(a.zip) + "</ZipCode><State>" + x(a.state) + "</State><City>" + x(a.city)
                + "</City><Address1>" + x(a.address1) + "</Address1><Address2>" + x(a.address2) + "</Address2>";
        return Reply.xml(200, "<User><Id>" + x(a.id) + "</Id><Email>" + x(a.email) + "</Email><FirstName>" + x(a.firstName)
                + "</FirstName><LastName>" + x(a.lastName) + "</LastName><FSN>" + x(a.fsn) + "</FSN><CustomerAdGuid>"
                + x(a.adGuid) + "</CustomerAdGuid><AcceptTerms>" + a.acceptTerms + "</AcceptTerms><PhoneNumbers><Home></Home><Work></Work><Mobile>"
                + x(a.phone) + "</Mobile></PhoneNumbers><Addresses><Shipping>" + address + "</Shipping><Billing>" + address
                + "</Billing></Addresses><PreferredStore><Id>" + x(a.preferredStore) + "</Id></PreferredStore></User>");
    }

    private synchronized Reply updateUser(Call c) {
        Account a = accounts.get(c.group(1));
        if (a == null) return Reply.xml(404, "<Error><Message><Description>No such user</Description></Message></Error>");
        Element root = xmlBody(c);
        if (root == null) return Reply.xml(400, "<Error><Message><Description>Malformed request</Description></Message></Error>");
        String email = trim(text(root, "Email"));
        if (!blank(email) && !email.equalsIgnoreCase(a.email)) {
            if (byEmail(email) != null)
                return Reply.xml(400, "<Error><Message><Description>An account already uses this e-mail address</Description></Message></Error>");
            a.email = email;
        }
        applyUser(a, root);
        return Reply.xml(200, userResponse(a));
    }

    private Reply emailCampaigns(Call c) {
        StringBuilder sb = new StringBuilder("<EmailCampaigns xmlns:a=\"urn:altario:campaigns\">");
        for (JsonElement e : misc.getAsJsonArray("emailCampaigns")) {
            JsonObject o = e.getAsJsonObject();
            sb.append("<a:EmailCampaign>");
            for (String k : new String[]{"FrontEndDisplay", "Name", "DefaultOptIn", "Description", "DisplayName", "EditDisplay", "RegistrationDisplay", "Sort"})
                sb.append("<a:").append(k).append('>').append(x(s(o, k))).append("</a:").append(k).append('>');
            sb.append("</a:EmailCampaign>");
        }
        return Reply.xml(200, sb.append("</EmailCampaigns>").toString());
    }

    private synchronized Reply forgotPassword(Call c) {
        if (byEmail(c.query("email")) == null) return error(404, "No account uses this e-mail address");
        return Reply.empty(204);
    }

    // ---------------------------------------------------------------- clubs (XML)

    private Reply clubsConfiguration(Call c) {
        StringBuilder sb = new StringBuilder("<Clubs>");
        for (JsonElement e : misc.getAsJsonArray("clubs")) {
            JsonObject club = e.getAsJsonObject();
            sb.append("<Club").append(attrs(club, "Id", "Name", "ClubInfo", "DefaultEnrolledOnRegistration", "SortOrder")).append('>');
            for (JsonElement g : club.getAsJsonArray("Groups")) {
                JsonObject group = g.getAsJsonObject();
                sb.append("<Group").append(attrs(group, "Id", "Orientation", "MinOccurs", "MaxOccurs", "SortOrder", "Name")).append('>');
                for (JsonElement el : group.getAsJsonArray("Elements"))
                    sb.append("<Element").append(attrs(el.getAsJsonObject(), "Id", "Type", "Required", "Name", "SortOrder", "RegEx",
                            "RegExFailMessage", "DefaultValue", "Placeholder", "FloorLimit", "CeilingLimit")).append("/>");
                sb.append("</Group>");
            }
            sb.append("</Club>");
        }
        return Reply.xml(200, sb.append("</Clubs>").toString());
    }

    /** Enrollment entries in the order of the clubs configuration (the app merges them by position). */
    private String enrollment(Account a) {
        StringBuilder sb = new StringBuilder("<Clubs>");
        for (JsonElement e : misc.getAsJsonArray("clubs")) {
            String id = s(e.getAsJsonObject(), "Id");
            String stored = a.clubEnrollment.get(id);
            sb.append(stored != null ? stored : "<Club Id=\"" + id + "\" IsEnrolled=\"false\"/>");
        }
        return sb.append("</Clubs>").toString();
    }

    private synchronized Reply clubsForUser(Call c) {
        Account a = accounts.get(c.group(2));
        if (a == null) return Reply.xml(404, "<Clubs><Errors><Error Description=\"No such user\"/></Errors></Clubs>");
        return Reply.xml(200, enrollment(a));
    }

    private synchronized Reply putClubs(Call c) {
        Account session = sessionAccount(c);
        if (session == null) return Reply.xml(401, "<Clubs><Errors><Error Description=\"Session required\"/></Errors></Clubs>");
        Account a = accounts.get(c.group(2));
        if (a == null || a != session) return Reply.xml(403, "<Clubs><Errors><Error Description=\"Not this user's clubs\"/></Errors></Clubs>");
        Element root = xmlBody(c);
        if (root == null) return Reply.xml(400, "<Clubs><Errors><Error Description=\"Malformed request\"/></Errors></Clubs>");
        Map<String, String> accepted = new LinkedHashMap<>();
        for (Element club : children(root)) {
            String id = club.getAttribute("Id");
            JsonObject config = null;
            for (JsonElement e : misc.getAsJsonArray("clubs")) if (s(e.getAsJsonObject(), "Id").equals(id)) config = e.getAsJsonObject();
            if (config == null) return Reply.xml(400, "<Clubs><Errors><Error Description=\"Unknown club " + x(id) + "\"/></Errors></Clubs>");
            if ("true".equals(club.getAttribute("IsEnrolled"))) {
                String missing = missingRequired(config, club);
                if (missing != null) return Reply.xml(400, "<Clubs><Errors><Error Description=\"" + x(missing) + " is required\"/></Errors></Clubs>");
            }
            accepted.put(id, serialize(club));
        }
        a.clubEnrollment.putAll(accepted);
        return Reply.xml(200, enrollment(a));
    }

    /** The name of a required element left blank in an enrolled club's groups, or null. */
    private static String missingRequired(JsonObject config, Element club) {
        for (JsonElement g : config.getAsJsonArray("Groups")) {
            JsonObject group = g.getAsJsonObject();
            Element sentGroup = null;
            for (Element eg : children(club)) if (eg.getAttribute("Id").equals(s(group, "Id"))) sentGroup = eg;
            if (sentGroup == null) continue;
            for (JsonElement el : group.getAsJsonArray("Elements")) {
                JsonObject element = el.getAsJsonObject();
                if (!"true".equals(s(element, "Required"))) continue;
                boolean given = false;
                for (Element values : children(sentGroup))
                    for (Element value : children(values))
                        if (value.getAttribute("Id").equals(s(element, "Id")) && !blank(value.getTextContent())) given = true;
                if (!given) return s(element, "Name");
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- stores (JSON)

    private static double[] place(JsonObject places, String key) {
        for (Map.Entry<String, JsonElement> e : places.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key.trim())) {
                JsonArray ll = e.getValue().getAsJsonArray();
                return new double[]{ll.get(0).getAsDouble(), ll.get(1).getAsDouble()};
            }
        }
        return null;
    }

    private Reply findStoresNear(Call c) {
        try {
            return findStores(c, new double[]{Double.parseDouble(c.group(2)), Double.parseDouble(c.group(3))}, 4);
        } catch (NumberFormatException e) {
            return error(400, "Latitude and longitude must be numbers");
        }
    }

    /** Haversine distance in miles ("mi") or kilometres (anything else). */
    static double distance(double lat1, double lng1, double lat2, double lng2, String unit) {
        double r = "mi".equalsIgnoreCase(unit) ? 3958.8 : 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /**
     * Stores within the radius of a point that offer the service (mwgservice=Shop2Gro, Uma ...),
     * nearest first, one page of the given size; 404 when there are none.
     */
    private Reply findStores(Call c, double[] at, int radiusGroup) {
        if (blank(c.header("Authorization"))) return error(401, "API key required");
        double radius;
        int page, size;
        try {
            radius = Double.parseDouble(c.group(radiusGroup));
            page = Math.max(1, Integer.parseInt(c.group(radiusGroup + 2)));
            size = Integer.parseInt(c.group(radiusGroup + 3));
        } catch (NumberFormatException e) {
            return error(400, "Radius, page and size must be numbers");
        }
        String unit = c.group(radiusGroup + 1);
        String service = c.query("mwgservice");
        List<JsonObject> found = new ArrayList<>();
        if (at != null) {
            for (JsonObject st : stores) {
                if (!blank(service) && !offers(st, service)) continue;
                double d = distance(at[0], at[1], st.get("Latitude").getAsDouble(), st.get("Longitude").getAsDouble(), unit);
                if (d <= radius) {
                    JsonObject o = st.deepCopy();
                    o.addProperty("ChainId", c.group(1));
                    o.addProperty("Distance", Math.round(d * 100) / 100.0);
                    found.add(o);
                }
            }
        }
        found.sort(Comparator.comparingDouble(o -> o.get("Distance").getAsDouble()));
        JsonArray arr = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < (long) page * size; i++) arr.add(found.get(i));
        if (arr.size() == 0) return error(404, "No stores found");
        JsonObject out = new JsonObject();
        out.add("Stores", arr);
        return Reply.json(200, out.toString());
    }

    private static boolean offers(JsonObject store, String service) {
        for (JsonElement e : store.getAsJsonArray("MwgServices"))
            if (s(e.getAsJsonObject(), "ServiceName").equalsIgnoreCase(service)) return true;
        return false;
    }

    private JsonObject store(String id) {
        for (JsonObject st : stores) if (s(st, "StoreId").equals(id) || s(st, "PseudoStoreId").equals(id)) return st;
        return null;
    }

    private Reply storeDetails(Call c) {
        if (blank(c.header("Authorization"))) return error(401, "API key required");
        JsonObject st = store(c.group(2));
        if (st == null) return error(404, "No store " + c.group(2));
        JsonObject o = new JsonObject();
        o.addProperty("ChainId", c.group(1));
        o.add("StoreId", st.get("StoreId"));
        o.add("PseudoStoreId", st.get("PseudoStoreId"));
        o.add("MwgServices", st.get("MwgServices"));
        JsonObject section = new JsonObject();
        section.addProperty("TypeIdentifier", "Store");
        for (String k : new String[]{"Name", "Schedule", "Phone", "Address", "Latitude", "Longitude"}) section.add(k, st.get(k));
        JsonArray sections = new JsonArray();
        sections.add(section);
        o.add("Sections", sections);
        return Reply.json(200, o.toString());
    }

    private synchronized Reply mapStoreToUser(Call c) {
        JsonObject st = store(c.group(2));
        Account a = accounts.get(c.group(3));
        if (st == null || a == null) return error(404, "No such store or user");
        a.preferredStore = s(st, "StoreId");
        return Reply.empty(204);
    }

    // ---------------------------------------------------------------- circular (JSON)

    private JsonObject circular(String id) {
        for (JsonElement e : circularSeed.getAsJsonArray("circulars"))
            if (s(e.getAsJsonObject(), "Id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private Reply noStore(Call c) {
        if (blank(c.header("Authorization"))) return error(401, "API key required");
        if (store(c.group(2)) == null) return error(404, "No store " + c.group(2));
        return null;
    }

    private Reply circulars(Call c) {
        Reply r = noStore(c);
        if (r != null) return r;
        JsonArray arr = new JsonArray();
        for (JsonElement e : circularSeed.getAsJsonArray("circulars")) {
            JsonObject ci = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String k : new String[]{"Id", "Title", "ImageFile", "Thumbnail", "RunDate"}) o.add(k, ci.get(k));
            arr.add(o);
        }
        return Reply.json(200, arr.toString());
    }

    /** Every circular item as the app reads it, with the run dates of its circular. */
    private List<JsonObject> items(String circularId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : circularSeed.getAsJsonArray("circulars")) {
            JsonObject ci = e.getAsJsonObject();
            if (circularId != null && !s(ci, "Id").equals(circularId)) continue;
            for (JsonElement ie : ci.getAsJsonArray("Items")) {
                JsonObject o = ie.getAsJsonObject().deepCopy();
                o.addProperty("ItemType", "CircularItem");
                o.addProperty("StartDate", s(ci, "StartDate"));
                o.addProperty("EndDate", s(ci, "EndDate"));
                JsonObject run = ci.getAsJsonObject("RunDate");
                o.addProperty("DisplayEndDateShort", s(run, "DisplayEndDateShort"));
                o.addProperty("InternationalStartDate", s(run, "InternationalStartDate"));
                o.addProperty("InternationalEndDate", s(run, "InternationalEndDate"));
                o.addProperty("CategoryName", categoryName(o.get("CategoryId").getAsLong()));
                String img = server.base() + "/images/circular/items/" + s(o, "Id");
                o.addProperty("ImageFile", img + ".png");
                o.addProperty("ThumbnailFile", img + "_thumb.png");
                out.add(o);
            }
        }
        return out;
    }

    private String categoryName(long id) {
        for (JsonElement e : circularSeed.getAsJsonArray("categories"))
            if (e.getAsJsonObject().get("Id").getAsLong() == id) return s(e.getAsJsonObject(), "Name");
        return "";
    }

    private Reply circularCategories(Call c) {
        Reply r = noStore(c);
        if (r != null) return r;
        JsonArray arr = new JsonArray();
        List<JsonObject> all = items(null);
        for (JsonElement e : circularSeed.getAsJsonArray("categories")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            int count = 0;
            for (JsonObject it : all) if (it.get("CategoryId").getAsLong() == o.get("Id").getAsLong()) count++;
            o.addProperty("ItemCount", count);
            arr.add(o);
        }
        return Reply.json(200, arr.toString());
    }

    private Reply categoryItems(Call c) {
        Reply r = noStore(c);
        if (r != null) return r;
        JsonArray arr = new JsonArray();
        for (JsonObject it : items(null)) if (s(it, "CategoryId").equals(c.group(3))) arr.add(it);
        return Reply.json(200, arr.toString());
    }

    private Reply circularPages(Call c) {
        Reply r = noStore(c);
        if (r != null) return r;
        JsonObject ci = circular(c.group(3));
        if (ci == null) return error(404, "No circular " + c.group(3));
        JsonObject o = new JsonObject();
        o.add("Pages", ci.get("Pages"));
        return Reply.json(200, o.toString());
    }

    private Reply pageItems(Call c) {
        Reply r = noStore(c);
        if (r != null) return r;
        JsonObject ci = circular(c.group(3));
        if (ci == null) return error(404, "No circular " + c.group(3));
        JsonObject page = null;
        for (JsonElement p : ci.getAsJsonArray("Pages")) if (s(p.getAsJsonObject(), "Number").equals(c.group(4))) page = p.getAsJsonObject();
        if (page == null) return error(404, "No page " + c.group(4));
        JsonArray arr = new JsonArray();
        for (JsonObject it : items(c.group(3))) if (s(it, "Page").equals(c.group(4))) arr.add(it);
        JsonObject o = new JsonObject();
        // the index is labelled with the page's id, which the app keys a page's items by
        o.add("Id", page.get("Id"));
        o.add("Items", arr);
        return Reply.json(200, o.toString());
    }

    /** One item: its own fields, and the same item as the one entry of Items. */
    private Reply itemDetails(Call c) {
        Reply r = noStore(c);
        if (r != null) return r;
        for (JsonObject it : items(c.group(3))) {
            if (s(it, "Id").equals(c.group(4))) {
                JsonObject o = it.deepCopy();
                JsonArray arr = new JsonArray();
                arr.add(it);
                o.add("Items", arr);
                return Reply.json(200, o.toString());
            }
        }
        return error(404, "No item " + c.group(4));
    }

    private JsonObject circularItem(String id) {
        for (JsonObject it : items(null)) if (s(it, "Id").equals(id)) return it;
        return null;
    }

    // ---------------------------------------------------------------- coupons (XML)

    private Account byFsn(String fsn) {
        for (Account a : accounts.values()) if (a.fsn.equals(fsn)) return a;
        return null;
    }

    private static String couponXml(JsonObject co, String state, String categoryTag) {
        StringBuilder sb = new StringBuilder("<Coupon>");
        for (String k : new String[]{"Id", "Brand", "Description", "Disclaimer", "Image", "IsRemovable", "Name", "Summary", "Target", "Value", "Vendor", "ExpirationDate"})
            sb.append('<').append(k).append('>').append(x(s(co, k))).append("</").append(k).append('>');
        sb.append("<State>").append(state).append("</State>");
        JsonObject cat = co.getAsJsonObject("Category");
        sb.append('<').append(categoryTag).append("><Id>").append(s(cat, "Id")).append("</Id><Name>").append(x(s(cat, "Name")))
                .append("</Name></").append(categoryTag).append('>');
        return sb.append("</Coupon>").toString();
    }

    /** filterBy=all: every coupon with the shopper's state; available: the ones not clipped yet. */
    private synchronized Reply coupons(Call c, String fsn) {
        if (blank(c.header("Authorization"))) return Reply.xml(401, "<Error>API key required</Error>");
        Account a = null;
        if (fsn != null) {
            a = byFsn(fsn);
            if (a == null) return Reply.xml(404, "<Error>No loyalty card " + x(fsn) + "</Error>");
        }
        String filter = c.query("filterBy") == null ? "all" : c.query("filterBy");
        StringBuilder sb = new StringBuilder("<CouponsResponse><Coupons>");
        for (JsonObject co : coupons) {
            boolean clipped = a != null && a.clipped.contains(s(co, "Id"));
            if (filter.equalsIgnoreCase("available") && clipped) continue;
            if (filter.equalsIgnoreCase("oncard") && !clipped) continue;
            sb.append(couponXml(co, clipped ? COUPON_ADDED : COUPON_AVAILABLE, "Category"));
        }
        return Reply.xml(200, sb.append("</Coupons></CouponsResponse>").toString());
    }

    private synchronized Reply couponsValue(Call c) {
        Account a = byFsn(c.group(2));
        if (a == null) return Reply.xml(404, "<Error>No loyalty card " + x(c.group(2)) + "</Error>");
        double total = 0;
        for (JsonObject co : coupons) if (a.clipped.contains(s(co, "Id"))) total += co.get("Value").getAsDouble();
        return Reply.xml(200, "<CouponsValue><Value>" + String.format(Locale.US, "%.2f", total) + "</Value><ValueFormatted>"
                + money(total) + "</ValueFormatted></CouponsValue>");
    }

    private synchronized Reply clipCoupon(Call c) {
        if (blank(c.header("Authorization"))) return Reply.text(401, "API key required");
        Account a = byFsn(c.group(2));
        if (a == null) return Reply.text(404, "No loyalty card " + c.group(2));
        Element root = xmlBody(c);
        if (root == null) return Reply.text(400, "Malformed request");
        List<String> ids = new ArrayList<>();
        for (Element co : children(child(root, "Coupon") != null ? root : child(root, "Coupons"))) {
            String id = text(co, "CouponId");
            boolean known = false;
            for (JsonObject seed : coupons) known |= s(seed, "Id").equals(id);
            if (!known) return Reply.text(400, "No coupon " + id);
            ids.add(id);
        }
        a.clipped.addAll(ids);
        return Reply.text(200, "Added");
    }

    // ---------------------------------------------------------------- shopping lists (XML)

    private Account listOwner(Call c) {
        return accounts.get(c.group(1));
    }

    private ShoppingList list(Call c) {
        Account a = listOwner(c);
        return a == null ? null : a.lists.get(c.group(2));
    }

    private synchronized Reply createList(Call c) {
        Account a = listOwner(c);
        if (a == null) return Reply.xml(404, "<Error>No such user</Error>");
        Element root = xmlBody(c);
        String name = root == null ? null : trim(text(root, "Name"));
        if (blank(name)) return Reply.xml(400, "<Error>A list name is required</Error>");
        for (ShoppingList l : a.lists.values())
            if (l.name.equalsIgnoreCase(name)) return Reply.xml(409, "<Error>A list with this name exists</Error>");
        ShoppingList l = new ShoppingList();
        l.id = String.valueOf(++nextId);
        l.name = name;
        a.lists.put(l.id, l);
        return Reply.xml(201, "<ShoppingList><Id>" + l.id + "</Id><Name>" + x(l.name) + "</Name></ShoppingList>");
    }

    private synchronized Reply getLists(Call c) {
        Account a = listOwner(c);
        if (a == null) return Reply.xml(404, "<Error>No such user</Error>");
        StringBuilder sb = new StringBuilder("<ShoppingLists>");
        for (ShoppingList l : a.lists.values())
            sb.append("<ShoppingList><Id>").append(l.id).append("</Id><Name>").append(x(l.name)).append("</Name></ShoppingList>");
        return Reply.xml(200, sb.append("</ShoppingLists>").toString());
    }

    /** The list with its items, the shopper's clipped coupons and reward points. */
    private synchronized Reply listByStore(Call c) {
        ShoppingList l = list(c);
        if (l == null) return Reply.xml(404, "<Error>No such list</Error>");
        if (!blank(c.group(3)) && store(c.group(3)) == null) return Reply.xml(404, "<Error>No store " + x(c.group(3)) + "</Error>");
        Account a = listOwner(c);
        StringBuilder sb = new StringBuilder("<ShoppingList><Id>").append(l.id).append("</Id><Name>").append(x(l.name)).append("</Name>");
        sb.append("<Coupons>");
        for (JsonObject co : coupons) if (a.clipped.contains(s(co, "Id"))) sb.append(couponXml(co, COUPON_ADDED, "CouponCategory"));
        sb.append("</Coupons><Rewards><Points>");
        for (JsonElement e : a.points) {
            JsonObject r = e.getAsJsonObject();
            sb.append("<Reward>");
            for (String k : new String[]{"Name", "Image", "Description", "Message", "TextString", "ProgramLink", "ProgramLinkLabel", "CategoryID", "StartDate", "EndDate"})
                sb.append('<').append(k).append('>').append(x(s(r, k))).append("</").append(k).append('>');
            sb.append("<PointsValues>");
            for (JsonElement v : r.getAsJsonArray("PointsValues"))
                sb.append("<Points><Amount>").append(s(v.getAsJsonObject(), "Amount")).append("</Amount><Expires>")
                        .append(s(v.getAsJsonObject(), "Expires")).append("</Expires></Points>");
            sb.append("</PointsValues></Reward>");
        }
        sb.append("</Points></Rewards><ShoppingListItems>");
        for (ListItem it : l.items.values()) sb.append(itemXml(it));
        return Reply.xml(200, sb.append("</ShoppingListItems></ShoppingList>").toString());
    }

    private String itemXml(ListItem it) {
        StringBuilder sb = new StringBuilder("<Item><Source>").append(x(it.source)).append("</Source><Id>").append(it.id)
                .append("</Id><Quantity>").append(it.quantity).append("</Quantity><Comments>").append(x(it.comments)).append("</Comments>");
        JsonObject ci = "ShoppingApp".equals(it.source) || it.circularItemId == null ? null : circularItem(it.circularItemId);
        if (ci != null) {
            sb.append("<Circular>");
            for (String k : new String[]{"Id", "Title", "Description", "CategoryId", "ThumbnailFile", "ImageFile", "Brand", "PriceString",
                    "DisplayEndDateShort", "InternationalEndDate", "InternationalStartDate", "StartDate"})
                sb.append('<').append(k).append('>').append(x(s(ci, k))).append("</").append(k).append('>');
            sb.append("</Circular>");
        } else {
            sb.append("<Name>").append(x(it.name)).append("</Name><SizeText>").append(x(it.sizeText)).append("</SizeText><Description></Description>")
                    .append("<CategoryId>").append(x(it.categoryId)).append("</CategoryId>");
            // a scanned product as the list's parser reads it: brand and SKU of the shop's catalogue item of that id
            if ("ShoppingApp".equals(it.source) && it.productId != null) {
                JsonObject p = products.get(it.productId);
                sb.append("<Product><Id>").append(x(it.productId)).append("</Id><Name>").append(x(it.name)).append("</Name><Brand>")
                        .append(x(s(p, "Brand"))).append("</Brand><SKU>").append(x(s(p, "Sku"))).append("</SKU><Size>").append(x(it.sizeText))
                        .append("</Size></Product>");
            }
        }
        return sb.append("</Item>").toString();
    }

    private ListItem newItem(Element e) {
        ListItem it = new ListItem();
        it.id = String.valueOf(++nextId);
        updateItemFields(it, e);
        if (it.source == null) it.source = "CustomerDefined";
        return it;
    }

    private static void updateItemFields(ListItem it, Element e) {
        if (text(e, "Name") != null) it.name = text(e, "Name");
        if (text(e, "Source") != null) it.source = text(e, "Source");
        if (!blank(text(e, "CategoryId"))) it.categoryId = text(e, "CategoryId");
        if (text(e, "Comments") != null) it.comments = text(e, "Comments");
        if (!blank(text(e, "SizeText"))) it.sizeText = text(e, "SizeText");
        if (!blank(text(e, "CircularItemId"))) it.circularItemId = text(e, "CircularItemId");
        if (!blank(text(e, "ProductId"))) it.productId = text(e, "ProductId");
        if (!blank(text(e, "ProductItemId"))) it.productId = text(e, "ProductItemId");
        if (!blank(text(e, "Quantity"))) it.quantity = Integer.parseInt(text(e, "Quantity").trim());
    }

    /** Applies each Item's Action (Add, Update, Delete) and reports each one's result. */
    private synchronized Reply syncItems(Call c) {
        ShoppingList l = list(c);
        if (l == null) return Reply.xml(404, "<Error>No such list</Error>");
        Element root = xmlBody(c);
        if (root == null) return Reply.xml(400, "<Error>Malformed request</Error>");
        StringBuilder sb = new StringBuilder("<SyncList><Items>");
        NodeList nodes = root.getElementsByTagName("Item");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            String action = text(e, "Action");
            String id = text(e, "ListItemId");
            String result;
            try {
                if ("Add".equalsIgnoreCase(action)) {
                    if (blank(text(e, "Name")) && blank(text(e, "CircularItemId"))) throw new IllegalArgumentException();
                    ListItem it = newItem(e);
                    l.items.put(it.id, it);
                    id = it.id;
                    result = "Added";
                } else if ("Update".equalsIgnoreCase(action)) {
                    ListItem it = l.items.get(id);
                    if (it == null) throw new IllegalArgumentException();
                    updateItemFields(it, e);
                    result = "Updated";
                } else if ("Delete".equalsIgnoreCase(action)) {
                    l.items.remove(id);
                    result = "Deleted";
                } else {
                    result = "Rejected";
                }
            } catch (IllegalArgumentException ex) {
                result = "Error";
            }
            sb.append("<Item><ListItemId>").append(x(id)).append("</ListItemId><ClientId>").append(x(text(e, "ClientId")))
                    .append("</ClientId><Result>").append(result).append("</Result></Item>");
        }
        return Reply.xml(200, sb.append("</Items></SyncList>").toString());
    }

    private synchronized Reply deleteAllItems(Call c) {
        ShoppingList l = list(c);
        if (l == null) return Reply.xml(404, "<Error>No such list</Error>");
        l.items.clear();
        return Reply.text(200, "Deleted");
    }

    private synchronized Reply emailList(Call c) {
        ShoppingList l = list(c);
        if (l == null) return Reply.xml(404, "<Error>No such list</Error>");
        Element root = xmlBody(c);
        String to = root == null ? null : trim(text(root, "Recipient"));
        if (blank(to) || !to.contains("@")) return Reply.xml(400, "<Error>A recipient e-mail address is required</Error>");
        l.emails.add(to);
        return Reply.text(200, "Sent");
    }

    private synchronized Reply updateItem(Call c) {
        ShoppingList l = list(c);
        ListItem it = l == null ? null : l.items.get(c.group(3));
        if (it == null) return Reply.xml(404, "<Error>No such item</Error>");
        Element root = xmlBody(c);
        if (root == null) return Reply.xml(400, "<Error>Malformed request</Error>");
        try {
            updateItemFields(it, root);
        } catch (NumberFormatException e) {
            return Reply.xml(400, "<Error>Quantity must be a number</Error>");
        }
        return Reply.xml(200, itemXml(it));
    }

    private synchronized Reply deleteItem(Call c) {
        ShoppingList l = list(c);
        if (l == null || l.items.remove(c.group(3)) == null) return Reply.xml(404, "<Error>No such item</Error>");
        return Reply.text(200, "Deleted");
    }

    private synchronized Reply addItem(Call c) {
        ShoppingList l = list(c);
        if (l == null) return Reply.xml(404, "<Error>No such list</Error>");
        Element root = xmlBody(c);
        if (root == null || (blank(text(root, "Name")) && blank(text(root, "CircularItemId"))))
            return Reply.xml(400, "<Error>An item needs a name</Error>");
        ListItem it;
        try {
            it = newItem(root);
        } catch (NumberFormatException e) {
            return Reply.xml(400, "<Error>Quantity must be a number</Error>");
        }
        l.items.put(it.id, it);
        return Reply.xml(201, "<Item><Id>" + it.id + "</Id><ListItemId>" + it.id + "</ListItemId></Item>");
    }

    // ---------------------------------------------------------------- recipes (XML)

    private static String categoryXml(JsonObject cat, Map<Long, Integer> counts, boolean countedOnly) {
        long id = cat.get("Id").getAsLong();
        StringBuilder sb = new StringBuilder("<Category><Id>").append(id).append("</Id><Name>").append(x(s(cat, "Name")))
                .append("</Name><RecipeCount>").append(counts.getOrDefault(id, 0)).append("</RecipeCount>");
        if (cat.has("Subcategories")) {
            sb.append("<Subcategories>");
            for (JsonElement sub : cat.getAsJsonArray("Subcategories"))
                if (!countedOnly || counts.containsKey(sub.getAsJsonObject().get("Id").getAsLong()))
                    sb.append(categoryXml(sub.getAsJsonObject(), counts, countedOnly));
            sb.append("</Subcategories>");
        }
        return sb.append("</Category>").toString();
    }

    /** Recipe counts per category (of the recipes that match q, when given), a recipe counting for its category and that one's parent. */
    private Map<Long, Integer> recipeCounts(String q) {
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (JsonElement r : recipeSeed.getAsJsonArray("recipes")) {
            if (!blank(q) && !recipeMatches(r.getAsJsonObject(), q)) continue;
            long leaf = r.getAsJsonObject().get("CategoryId").getAsLong();
            counts.merge(leaf, 1, Integer::sum);
            JsonObject parent = parentCategory(leaf);
            if (parent != null) counts.merge(parent.get("Id").getAsLong(), 1, Integer::sum);
        }
        return counts;
    }

    private JsonObject parentCategory(long leaf) {
        for (JsonElement top : recipeSeed.getAsJsonArray("categories"))
            for (JsonElement sub : top.getAsJsonObject().getAsJsonArray("Subcategories"))
                if (sub.getAsJsonObject().get("Id").getAsLong() == leaf) return top.getAsJsonObject();
        return null;
    }

    private JsonObject recipeCategory(long id) {
        for (JsonElement top : recipeSeed.getAsJsonArray("categories")) {
            if (top.getAsJsonObject().get("Id").getAsLong() == id) return top.getAsJsonObject();
            for (JsonElement sub : top.getAsJsonObject().getAsJsonArray("Subcategories"))
                if (sub.getAsJsonObject().get("Id").getAsLong() == id) return sub.getAsJsonObject();
        }
        return null;
    }

    /** All categories, or with ?q= the ones holding recipes that match (see searchRecipes), with the counts of those. */
    private Reply recipeCategories(Call c) {
        if (blank(c.header("Authorization"))) return Reply.xml(401, "<Error>API key required</Error>");
        String q = c.query("q");
        Map<Long, Integer> counts = recipeCounts(q);
        StringBuilder sb = new StringBuilder("<Categories>");
        for (JsonElement top : recipeSeed.getAsJsonArray("categories")) {
            JsonObject cat = top.getAsJsonObject();
            if (blank(q) || counts.containsKey(cat.get("Id").getAsLong())) sb.append(categoryXml(cat, counts, !blank(q)));
        }
        return Reply.xml(200, sb.append("</Categories>").toString());
    }

    private static boolean matches(String text, String query) {
        String t = text.toLowerCase(Locale.US);
        for (String w : query.toLowerCase(Locale.US).trim().split("\\s+")) if (!t.contains(w)) return false;
        return true;
    }

    private String recipeEntry(JsonObject r) {
        long leaf = r.get("CategoryId").getAsLong();
        JsonObject cat = recipeCategory(leaf);
        JsonObject parent = parentCategory(leaf);
        return "<Recipe><Id>" + s(r, "Id") + "</Id><Name>" + x(s(r, "Name")) + "</Name><ThumbnailImage>" + x(s(r, "ThumbnailImage"))
                + "</ThumbnailImage><Categories><Category><Id>" + leaf + "</Id><Name>" + x(s(cat, "Name")) + "</Name>"
                + (parent == null ? "" : "<Parent><Id>" + s(parent, "Id") + "</Id><Name>" + x(s(parent, "Name")) + "</Name></Parent>")
                + "</Category></Categories></Recipe>";
    }

    /** Recipes of a category or of its subcategories. */
    private List<JsonObject> recipesIn(long categoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : recipeSeed.getAsJsonArray("recipes")) {
            JsonObject r = e.getAsJsonObject();
            long leaf = r.get("CategoryId").getAsLong();
            JsonObject parent = parentCategory(leaf);
            if (leaf == categoryId || (parent != null && parent.get("Id").getAsLong() == categoryId)) out.add(r);
        }
        return out;
    }

    private Reply categoryRecipes(Call c) {
        if (blank(c.header("Authorization"))) return Reply.xml(401, "<Error>API key required</Error>");
        long id;
        try {
            id = Long.parseLong(c.group(2));
        } catch (NumberFormatException e) {
            return Reply.xml(400, "<Error>Category ids are numbers</Error>");
        }
        if (recipeCategory(id) == null) return Reply.xml(404, "<Error>No category " + id + "</Error>");
        StringBuilder sb = new StringBuilder("<Recipes>");
        for (JsonObject r : recipesIn(id)) sb.append(recipeEntry(r));
        return Reply.xml(200, sb.append("</Recipes>").toString());
    }

    /** ?q= words in the name or ingredients, optional category=, one page from start= of items= recipes. */
    private Reply searchRecipes(Call c) {
        if (blank(c.header("Authorization"))) return Reply.xml(401, "<Error>API key required</Error>");
        String q = c.query("q") == null ? "" : c.query("q");
        List<JsonObject> pool = new ArrayList<>();
        if (!blank(c.query("category"))) {
            try {
                pool.addAll(recipesIn(Long.parseLong(c.query("category"))));
            } catch (NumberFormatException e) {
                return Reply.xml(400, "<Error>Category ids are numbers</Error>");
            }
        } else {
            for (JsonElement e : recipeSeed.getAsJsonArray("recipes")) pool.add(e.getAsJsonObject());
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : pool) if (blank(q) || recipeMatches(r, q)) found.add(r);
        int start = intQuery(c, "start", 0);
        int take = intQuery(c, "items", found.size());
        StringBuilder sb = new StringBuilder("<RecipeSearch><TotalCount>").append(found.size()).append("</TotalCount><Recipes>");
        for (int i = Math.max(0, start); i < found.size() && i < start + Math.max(take, 0); i++) sb.append(recipeEntry(found.get(i)));
        return Reply.xml(200, sb.append("</Recipes></RecipeSearch>").toString());
    }

    /** The words of q are all in the recipe's name or ingredients. */
    private static boolean recipeMatches(JsonObject r, String q) {
        StringBuilder text = new StringBuilder(s(r, "Name"));
        for (JsonElement in : r.getAsJsonArray("Ingredients")) text.append(' ').append(s(in.getAsJsonObject(), "Name"));
        return matches(text.toString(), q);
    }

    private JsonObject recipe(String id) {
        for (JsonElement e : recipeSeed.getAsJsonArray("recipes")) if (s(e.getAsJsonObject(), "Id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private Reply recipeDetails(Call c) {
        if (blank(c.header("Authorization"))) return Reply.xml(401, "<Error>API key required</Error>");
        JsonObject r = recipe(c.group(2));
        if (r == null) return Reply.xml(404, "<Error>No recipe " + x(c.group(2)) + "</Error>");
        StringBuilder sb = new StringBuilder("<Recipe><Id>").append(s(r, "Id")).append("</Id><Image>").append(x(s(r, "Image")))
                .append("</Image><Name>").append(x(s(r, "Name"))).append("</Name><Servings>").append(x(s(r, "Servings"))).append("</Servings>");
        sb.append("<Directions>");
        JsonArray directions = r.getAsJsonArray("Directions");
        for (int i = 0; i < directions.size(); i++)
            sb.append("<Step><Directions>").append(x(directions.get(i).getAsString())).append("</Directions><Number>").append(i + 1).append("</Number></Step>");
        sb.append("</Directions><Ingredients>");
        JsonArray ingredients = r.getAsJsonArray("Ingredients");
        for (int i = 0; i < ingredients.size(); i++) {
            JsonObject in = ingredients.get(i).getAsJsonObject();
            // the app records an ingredient under its Id as a product id: a number
            sb.append("<Ingredient><Id>").append(r.get("Id").getAsLong() * 100 + i + 1).append("</Id><Name>").append(x(s(in, "Name")))
                    .append("</Name><Measurement>").append(x(s(in, "Measurement"))).append("</Measurement><MeasurementType>")
                    .append(x(s(in, "MeasurementType"))).append("</MeasurementType><Order>").append(i + 1).append("</Order></Ingredient>");
        }
        sb.append("</Ingredients><NutritionalInfo><FactsHtml>").append(x(s(r, "FactsHtml"))).append("</FactsHtml></NutritionalInfo><Tags></Tags>");
        sb.append("<Time><CookTime>").append(x(s(r, "CookTime"))).append("</CookTime><PreparationTime>").append(x(s(r, "PreparationTime")))
                .append("</PreparationTime></Time>");
        return Reply.xml(200, sb.append("</Recipe>").toString());
    }

    private final List<String> recipeEmails = new CopyOnWriteArrayList<>();

    private Reply emailRecipe(Call c) {
        if (recipe(c.group(2)) == null) return Reply.xml(404, "<Error>No recipe " + x(c.group(2)) + "</Error>");
        Element root = xmlBody(c);
        String to = root == null ? null : trim(text(root, "Recipient"));
        if (blank(to) || !to.contains("@")) return Reply.xml(400, "<Error>A recipient e-mail address is required</Error>");
        recipeEmails.add(c.group(2) + "|" + to);
        return Reply.text(200, "Sent");
    }

    // ---------------------------------------------------------------- receipts and fuel rewards (JSON)

    /** The session's account when it may read the user's data: else the reply to give. */
    private Object receiptsAccount(Call c, String userId) {
        Account session = sessionAccount(c);
        if (server.userForToken(c.header("Authorization")) == null) return error(401, "Session token required");
        if (session == null || !session.id.equals(userId)) return error(403, "Sign in as this user");
        return session;
    }

    private static double receiptTotal(JsonObject r, boolean regular) {
        double t = 0;
        for (JsonElement e : r.getAsJsonArray("Items")) {
            JsonObject it = e.getAsJsonObject();
            t += it.get(regular ? "RegularPrice" : "PurchasedPrice").getAsDouble() * it.get("Quantity").getAsDouble();
        }
        return Math.round(t * 100) / 100.0;
    }

    private static int itemCount(JsonObject r) {
        int n = 0;
        for (JsonElement e : r.getAsJsonArray("Items")) n += e.getAsJsonObject().get("Quantity").getAsInt();
        return n;
    }

    private synchronized Reply receipts(Call c) {
        Object who = receiptsAccount(c, c.group(2));
        if (who instanceof Reply) return (Reply) who;
        Account a = (Account) who;
        String filter = c.query("filter") == null ? "days_all" : c.query("filter");
        List<JsonObject> chosen = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JsonObject r : a.receipts) {
            if (filter.startsWith("days_") && !filter.equals("days_all")) {
                long days;
                try {
                    days = Long.parseLong(filter.substring(5));
                } catch (NumberFormatException e) {
                    return error(400, "Unknown filter " + filter);
                }
                if (parseDate(s(r, "PurchaseDate")).getTime() < now - days * 86400000L) continue;
            }
            chosen.add(r);
        }
        String sort = c.query("sort") == null ? "date_desc" : c.query("sort");
        Comparator<JsonObject> cmp = sort.startsWith("total") ? Comparator.comparingDouble(r -> receiptTotal(r, false))
                : Comparator.comparing(r -> s(r, "PurchaseDate"));
        chosen.sort(sort.endsWith("desc") ? cmp.reversed() : cmp);
        String accept = c.header("Accept") == null ? "" : c.header("Accept");
        if (accept.contains("summary")) {
            double saved = 0;
            for (JsonObject r : chosen) saved += receiptTotal(r, true) - receiptTotal(r, false);
            return Reply.json(200, "{\"SavingsFormatted\":\"" + money(saved) + "\"}");
        }
        int skip = intQuery(c, "skip", 0);
        int take = intQuery(c, "take", chosen.size());
        JsonArray arr = new JsonArray();
        String base = server.base() + "/receipts/chain/" + c.group(1) + "/userId/" + a.id + "/receipts/";
        for (int i = Math.max(0, skip); i < chosen.size() && i < skip + take; i++) {
            JsonObject r = chosen.get(i);
            JsonObject o = new JsonObject();
            double total = receiptTotal(r, false), regular = receiptTotal(r, true);
            o.addProperty("Id", s(r, "Id"));
            o.addProperty("TotalAmountFormatted", money(total));
            o.addProperty("ItemCount", String.valueOf(itemCount(r)));
            o.addProperty("TotalSavingsAmountFormatted", money(regular - total));
            o.addProperty("TotalSavingsAmount", Math.round((regular - total) * 100) / 100.0);
            o.addProperty("PurchaseDate", s(r, "PurchaseDate") + "-0500");
            JsonArray links = new JsonArray();
            links.add(link("receipt", base + s(r, "Id")));
            links.add(link("receipt.email.request", base + s(r, "Id") + "/email"));
            o.add("Links", links);
            arr.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("Receipts", arr);
        return Reply.json(200, out.toString());
    }

    private static JsonObject link(String rel, String uri) {
        JsonObject l = new JsonObject();
        l.addProperty("Rel", rel);
        l.addProperty("Uri", uri);
        return l;
    }

    private JsonObject receipt(Account a, String id) {
        for (JsonObject r : a.receipts) if (s(r, "Id").equals(id)) return r;
        return null;
    }

    private synchronized Reply receiptDetails(Call c) {
        Object who = receiptsAccount(c, c.group(2));
        if (who instanceof Reply) return (Reply) who;
        JsonObject r = receipt((Account) who, c.group(3));
        if (r == null) return error(404, "No receipt " + c.group(3));
        double total = receiptTotal(r, false), regular = receiptTotal(r, true);
        JsonObject o = new JsonObject();
        o.addProperty("Id", s(r, "Id"));
        o.addProperty("ItemCount", String.valueOf(itemCount(r)));
        o.addProperty("TotalTaxFormatted", money(0));
        o.addProperty("TotalSavingsAmountFormatted", money(regular - total));
        o.addProperty("SubtotalFormatted", money(total));
        o.addProperty("TotalAmountFormatted", money(total));
        o.addProperty("PurchaseDate", s(r, "PurchaseDate"));
        JsonArray tenders = new JsonArray();
        JsonObject tender = new JsonObject();
        tender.addProperty("Method", s(r, "Tender"));
        tender.addProperty("PaidAmountFormatted", money(total));
        tenders.add(tender);
        o.add("Tenders", tenders);
        JsonArray items = new JsonArray();
        for (JsonElement e : r.getAsJsonArray("Items")) {
            JsonObject it = e.getAsJsonObject();
            double reg = it.get("RegularPrice").getAsDouble(), paid = it.get("PurchasedPrice").getAsDouble();
            int qty = it.get("Quantity").getAsInt();
            JsonObject out = new JsonObject();
            out.addProperty("Name", s(it, "Name"));
            out.addProperty("Description", s(it, "Name"));
            out.addProperty("Quantity", String.valueOf(qty));
            out.addProperty("RegularPrice", reg);
            out.addProperty("PurchasedPrice", paid);
            out.addProperty("RegularPriceFormatted", money(reg));
            out.addProperty("PurchasedPriceFormatted", money(paid));
            out.addProperty("AmountSaved", Math.round((reg - paid) * qty * 100) / 100.0);
            out.addProperty("AmountSavedFormatted", money((reg - paid) * qty));
            out.addProperty("CategoryName", s(it, "CategoryName"));
            out.add("CategoryId", it.get("CategoryId"));
            items.add(out);
        }
        o.add("Items", items);
        return Reply.json(200, o.toString());
    }

    final List<String> receiptEmails = new CopyOnWriteArrayList<>();

    private synchronized Reply emailReceipt(Call c) {
        Object who = receiptsAccount(c, c.group(2));
        if (who instanceof Reply) return (Reply) who;
        if (receipt((Account) who, c.group(3)) == null) return error(404, "No receipt " + c.group(3));
        JsonObject body = jsonBody(c);
        String to = body == null ? null : js(body, "EmailAddressTo");
        if (blank(to) || !to.contains("@")) return error(400, "EmailAddressTo must be an e-mail address");
        receiptEmails.add(c.group(3) + "|" + to);
        return Reply.json(202, "{}");
    }

    private synchronized Reply fuelRewards(Call c) {
        Object who = receiptsAccount(c, c.group(2));
        if (who instanceof Reply) return (Reply) who;
        Account a = (Account) who;
        if (a.fuelRewards == null) return error(404, "Not enrolled in fuel rewards");
        JsonObject f = a.fuelRewards;
        JsonObject o = new JsonObject();
        o.addProperty("LastUpdated", s(f, "LastUpdated"));
        o.addProperty("Name", s(f, "Name"));
        o.addProperty("TotalPoints", s(f, "TotalPoints"));
        o.addProperty("TotalPointsLabel", "Total points");
        o.addProperty("Available", s(f, "Available"));
        o.addProperty("AvailableLabel", "Available reward");
        o.addProperty("ExpiringThisMonth", s(f, "ExpiringThisMonth"));
        o.addProperty("ExpiringThisMonthLabel", "Points expiring this month");
        JsonArray arr = new JsonArray();
        arr.add(o);
        JsonObject out = new JsonObject();
        out.add("Rewards", arr);
        return Reply.json(200, out.toString());
    }

    // ---------------------------------------------------------------- ads, images, logging, proximity

    private Reply adProducts(Call c) {
        if (blank(c.header("Authorization"))) return Reply.xml(401, "<Error>API key required</Error>");
        if (store(c.group(1)) == null) return Reply.xml(404, "<Error>No store " + x(c.group(1)) + "</Error>");
        JsonArray products = misc.getAsJsonObject("adProducts").getAsJsonArray(c.group(2));
        if (products == null) return Reply.xml(404, "<Error>No ad " + x(c.group(2)) + "</Error>");
        StringBuilder sb = new StringBuilder("<Products>");
        for (JsonElement e : products) {
            JsonObject p = e.getAsJsonObject();
            String img = server.base() + "/images/products/" + s(p, "Id");
            sb.append("<Product><Id>").append(s(p, "Id")).append("</Id><Brand>").append(x(s(p, "Brand"))).append("</Brand><Name>")
                    .append(x(s(p, "Name"))).append("</Name><Description>").append(x(s(p, "Description"))).append("</Description><CategoryId>")
                    .append(s(p, "CategoryId")).append("</CategoryId><SImage>").append(img).append("_s.png</SImage><LImage>").append(img)
                    .append("_l.png</LImage></Product>");
        }
        return Reply.xml(200, sb.append("</Products>").toString());
    }

    private Reply barcode(Call c) {
        byte[] png = Images.upca(c.group(1), Integer.parseInt(c.group(2)), Integer.parseInt(c.group(3)));
        if (png == null) return Reply.text(400, "Not a UPC-A number: " + c.group(1));
        return Reply.bytes(200, "image/png", png);
    }

    private Reply log(Call c) {
        if (blank(c.header("Authorization"))) return Reply.text(401, "API key required");
        Element root = xmlBody(c);
        if (root == null || !root.getTagName().equals("Log")) return Reply.text(400, "Expected a Log document");
        logs.add(c.group(1) + "|" + (c.query("id") == null ? "" : c.query("id")) + "|" + c.body());
        return Reply.empty(200);
    }

    private JsonObject proximity() {
        return misc.getAsJsonObject("proximity");
    }

    private Reply beacon(Call c) {
        for (JsonElement e : proximity().getAsJsonArray("beacons")) {
            JsonObject b = e.getAsJsonObject();
            if (s(b, "storeId").equals(c.query("storeId")) && s(b, "chainId").equals(c.query("chainId"))) return Reply.json(200, b.toString());
        }
        return Reply.json(404, "{\"error\":\"No beacon in this store\"}");
    }

    /** The chain's stores within radius (metres) of the point. */
    private Reply proximityStores(Call c) {
        double lat, lng, radius;
        try {
            lat = Double.parseDouble(c.query("latitude"));
            lng = Double.parseDouble(c.query("longitude"));
            radius = Double.parseDouble(c.query("radius"));
        } catch (NullPointerException | NumberFormatException e) {
            return Reply.json(400, "{\"error\":\"latitude, longitude and radius must be numbers\"}");
        }
        JsonArray arr = new JsonArray();
        for (JsonObject st : stores) {
            double lat2 = st.get("Latitude").getAsDouble(), lng2 = st.get("Longitude").getAsDouble();
            if (distance(lat, lng, lat2, lng2, "km") * 1000 > radius) continue;
            boolean hasBeacon = false;
            for (JsonElement b : proximity().getAsJsonArray("beacons")) hasBeacon |= s(b.getAsJsonObject(), "storeId").equals(s(st, "StoreId"));
            JsonObject o = new JsonObject();
            o.addProperty("storeId", s(st, "StoreId"));
            o.addProperty("chainId", c.query("chainId"));
            o.addProperty("geoEnabled", true);
            o.addProperty("beaconEnabled", hasBeacon);
            o.addProperty("latitude", lat2);
            o.addProperty("longitude", lng2);
            o.addProperty("radius", proximity().get("radiusKm").getAsDouble() * 1000);
            JsonObject wrap = new JsonObject();
            wrap.add("store", o);
            arr.add(wrap);
        }
        JsonObject out = new JsonObject();
        out.add("stores", arr);
        return Reply.json(200, out.toString());
    }

    /** By beacon (major/minor/uuid) or by store (chainId/storeId). */
    private Reply notification(Call c) {
        String storeId = c.query("storeId");
        if (c.query("major") != null) {
            storeId = null;
            for (JsonElement e : proximity().getAsJsonArray("beacons")) {
                JsonObject b = e.getAsJsonObject();
                if (s(b, "major").equals(c.query("major")) && s(b, "minor").equals(c.query("minor"))
                        && s(b, "uuid").equalsIgnoreCase(String.valueOf(c.query("uuid")))) storeId = s(b, "storeId");
            }
        }
        for (JsonElement e : proximity().getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            if (s(n, "storeId").equals(storeId)) {
                JsonObject out = new JsonObject();
                out.add("notification", n);
                return Reply.json(200, out.toString());
            }
        }
        return Reply.json(404, "{\"error\":\"No notification\"}");
    }

    // ---------------------------------------------------------------- helpers

    /** An error answer as the app's JSON clients read it: {"Text":"..."}. */
    private static Reply error(int status, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Text", text);
        return Reply.json(status, o.toString());
    }

    static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String js(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static boolean blank(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String trim(String v) {
        return v == null ? null : v.trim();
    }

    private static String or(String v, String fallback) {
        return v == null ? fallback : v;
    }

    private static int intQuery(Call c, String name, int fallback) {
        try {
            return Integer.parseInt(c.query(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "$%.2f", v);
    }

    private static Date parseDate(String v) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            return f.parse(v);
        } catch (java.text.ParseException e) {
            return new Date(0);
        }
    }

    static String x(String v) {
        if (v == null) return "";
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String attrs(JsonObject o, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) if (o.has(k)) sb.append(' ').append(k).append("=\"").append(x(s(o, k))).append('"');
        return sb.toString();
    }

    private static JsonObject jsonBody(Call c) {
        try {
            JsonElement e = com.google.gson.JsonParser.parseString(c.body());
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The request body's root element, or null when the body is no XML document. */
    private static Element xmlBody(Call c) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setCoalescing(true);
            Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(c.body().trim().getBytes(StandardCharsets.UTF_8)));
            return d.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static Element child(Element e, String name) {
        if (e == null) return null;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) return (Element) n;
        return null;
    }

    private static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        if (e == null) return out;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
        return out;
    }

    private static String text(Element e, String name) {
        Element c = child(e, name);
        return c == null ? null : c.getTextContent();
    }

    /** An element written back as compact XML. */
    private static String serialize(Element e) {
        StringBuilder sb = new StringBuilder("<").append(e.getTagName());
        for (int i = 0; i < e.getAttributes().getLength(); i++) {
            Node a = e.getAttributes().item(i);
            sb.append(' ').append(a.getNodeName()).append("=\"").append(x(a.getNodeValue())).append('"');
        }
        List<Element> kids = children(e);
        if (kids.isEmpty() && blank(e.getTextContent())) return sb.append("/>").toString();
        sb.append('>');
        if (kids.isEmpty()) sb.append(x(e.getTextContent()));
        for (Element k : kids) sb.append(serialize(k));
        return sb.append("</").append(e.getTagName()).append('>').toString();
    }
}
