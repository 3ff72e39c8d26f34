/*
 * Serves the issue side of the app as JSON-RPC: rpc joins the path segment after /api/4.0/ with
 * the request's method to pick a handler, and each handler returns a result or error object that
 * reply stamps with jsonrpc and the request id. The data files are re-read through StubServer on
 * each call, while three static concurrent collections carry state between calls: coupon and
 * purchase record what hasRight later reads for issue listings and tickets, and ticket stores the
 * tickets that access then serves. The thumbnail handler only checks that the issue exists before
 * drawing a generated cover.
 */
package com.gartatia.stubserver;

import com.gartatia.android.providers.GartaTiaJournalContract.IssuesTable;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the issue API (JSON-RPC POSTs under /api/4.0/), the issue content host
 * (GET /access/ticket) and the cover host (GET /thumbnail/issue/mid/front/...). Publications,
 * issues, members and coupons come from the data files; purchases, coupon uses and tickets are
 * held while the server runs.
 */
class IssueApi {

    /**
     * The only release format: ticket refuses any other with 415, and issueValue lists only this
     * one.
     */
    private static final String FORMAT = "x-ml-pdf";
    /**
     * Ticket lifetime in seconds; ticket stores the expiry as now plus 3600 * 1000 ms, and access
     * refuses the ticket after that moment.
     */
    private static final int TICKET_LIFETIME = 3600;

    /** "issue|buyer" for each purchase, buyer = member mid or device id. */
    private static final Set<String> sPurchases = ConcurrentHashMap.newKeySet();
    /** "coupon|device" -> {day of use, end of the access it gives in ms} for each coupon used. */
    private static final Map<String, Object[]> sCouponUses = new ConcurrentHashMap<>();
    /** ticket mid -> {issue mid, expiry in ms}. */
    private static final Map<String, Object[]> sTickets = new ConcurrentHashMap<>();

    /**
     * Clears only the in-memory state; purchases, coupon uses and tickets are lost, while the data
     * files stay as they are.
     */
    static void reset() {
        sPurchases.clear();
        sCouponUses.clear();
        sTickets.clear();
    }

    /**
     * A non-POST gets a plain-text 405; every other outcome, including a JSON-RPC error, goes out
     * through reply with HTTP 200.
     */
    static void rpc(HttpExchange exchange) throws Exception {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        // The path must start with /api/4.0/; for /api/4.0/issue with method "retrieve" the switch
        // key below is "issue/retrieve".
        String ws = exchange.getRequestURI().getPath().substring("/api/4.0/".length());
        JSONObject request;
        try {
            request = new JSONObject(StubServer.readBody(exchange));
        } catch (JSONException e) {
            // An unparseable body has no readable id, so the error goes out with a null id.
            reply(exchange, null, error(-32700, "parse error"));
            return;
        }
        // Missing or non-object params become an empty object, so handlers read empty strings and
        // defaults through the opt getters.
        JSONObject params = request.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        // A missing method gives an empty name, e.g. "issue/", which falls to the -32601 default.
        String call = ws + "/" + request.optString("method");
        JSONObject answer;
        switch (call) {
            case "catalog/retrieve":
                answer = catalog();
                break;
            case "issue/retrieve":
                answer = issues(params);
                break;
            case "ticket/create":
                answer = ticket(params);
                break;
            case "member/authenticate":
                answer = authenticate(params);
                break;
            case "coupon/use":
                answer = coupon(params);
                break;
            case "purchase/purchase_issue":
                answer = purchase(params);
                break;
            default:
                answer = error(-32601, "unknown method " + call);
        }
        reply(exchange, request.opt("id"), answer);
    }

    /**
     * Adds jsonrpc and id to the handler's object in place; an absent id is written as JSON null.
     */
    private static void reply(HttpExchange exchange, Object id, JSONObject answer) throws Exception {
        answer.put("jsonrpc", "2.0");
        answer.put("id", id == null ? JSONObject.NULL : id);
        StubServer.send(exchange, 200, "application/json-rpc; charset=utf-8", answer.toString());
    }

    /**
     * Wraps a value as {"result":{"value":...}}; e.g. result(true) gives
     * {"result":{"value":true}}.
     */
    private static JSONObject result(Object value) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("value", value));
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
    }

    /** The version names are the titles that the app's own SQL compares issue names with. */
    static String title(String role) {
        // Roles ENJEUX and SERIE_LIMITEE pick their own constants; any other role, or none, falls
        // back to ECHOS. The text between the first and last single quote is kept, so a selection
        // such as "name = 'Abc'" gives Abc; the constant must contain a quote, or substring
        // throws.
        String sel = "ENJEUX".equals(role) ? IssuesTable.SEL.ENJEUX
                : "SERIE_LIMITEE".equals(role) ? IssuesTable.SEL.SERIE_LIMITEE : IssuesTable.SEL.ECHOS;
        return sel.substring(sel.indexOf('\'') + 1, sel.lastIndexOf('\''));
    }

    /**
     * Each version's name is title(role) rather than the stored role, so the names match what the
     * app's SQL selects on.
     */
    private static JSONObject catalog() throws Exception {
        JSONArray publications = StubServer.readArray("publications.json");
        JSONArray value = new JSONArray();
        for (int i = 0; i < publications.length(); i++) {
            JSONObject publication = publications.getJSONObject(i);
            JSONArray versions = new JSONArray();
            JSONArray stored = publication.getJSONArray("versions");
            for (int j = 0; j < stored.length(); j++) {
                versions.put(new JSONObject()
                        .put("mid", stored.getJSONObject(j).getString("mid"))
                        .put("name", title(stored.getJSONObject(j).getString("title"))));
            }
            value.put(new JSONObject().put("mid", publication.getString("mid")).put("versions", versions));
        }
        return result(value);
    }

    /** Version mid -> title role, from publications.json. */
    static String versionTitle(String versionMid) throws Exception {
        // The first version with that mid wins; null for an unknown mid, which issues turns into a
        // -32602 error.
        JSONArray publications = StubServer.readArray("publications.json");
        for (int i = 0; i < publications.length(); i++) {
            JSONArray versions = publications.getJSONObject(i).getJSONArray("versions");
            for (int j = 0; j < versions.length(); j++) {
                if (versions.getJSONObject(j).getString("mid").equals(versionMid)) {
                    return title(versions.getJSONObject(j).getString("title"));
                }
            }
        }
        return null;
    }

    /** Member mids (members: [{mid}] or [mid]) or else the device id: who the caller is. */
    private static List<String> buyers(JSONObject params) throws JSONException {
        // Order is the members array entries, then "member", then the device id only when no
        // member was given. E.g. {members:[{mid:"m1"},"m2"], device_id:"d"} gives [m1, m2], while
        // {device_id:"d"} gives [d]. A member object without mid adds an empty string.
        List<String> buyers = new ArrayList<>();
        JSONArray members = params.optJSONArray("members");
        if (members != null) {
            for (int i = 0; i < members.length(); i++) {
                Object member = members.get(i);
                buyers.add(member instanceof JSONObject ? ((JSONObject) member).optString("mid") : String.valueOf(member));
            }
        }
        if (params.has("member")) {
            buyers.add(params.getString("member"));
        }
        if (buyers.isEmpty() && params.optString("device_id").length() > 0) {
            buyers.add(params.getString("device_id"));
        }
        return buyers;
    }

    /**
     * A right comes from a purchase of the issue (or of the issue it comes with), from a member's
     * subscription, or from a coupon used by the device: issues from the day of use on, while it lasts.
     */
    private static boolean hasRight(JSONObject issue, JSONObject parent, List<String> buyers) throws Exception {
        // Checks purchases, then coupon uses, then subscriptions for each buyer in turn; the first
        // match returns true. members.json is read once per call.
        JSONArray members = StubServer.readArray("members.json");
        for (String buyer : buyers) {
            // Checking the parent's mid lets a purchase of an issue cover its add-ins; purchase
            // refuses add-in mids, so add-ins are reached only this way.
            if (sPurchases.contains(issue.getString("mid") + "|" + buyer)
                    || parent != null && sPurchases.contains(parent.getString("mid") + "|" + buyer)) {
                return true;
            }
            // Coupon keys end in "|device", so a use counts only when buyers fell back to the
            // device id. It is valid while its end is in the future and its day of use is on or
            // before the issue date; the dates are compared as strings, so both must use the same
            // yyyy-MM-dd form.
            for (Map.Entry<String, Object[]> use : sCouponUses.entrySet()) {
                if (use.getKey().endsWith("|" + buyer) && (Long) use.getValue()[1] > System.currentTimeMillis()
                        && use.getValue()[0].toString().compareTo(issue.getString("date")) <= 0) {
                    return true;
                }
            }
            // The subscription range is inclusive at both ends, again by string comparison of
            // dates.
            for (int i = 0; i < members.length(); i++) {
                JSONObject member = members.getJSONObject(i);
                if (member.getString("mid").equals(buyer)
                        && member.getString("subscription_start").compareTo(issue.getString("date")) <= 0
                        && member.getString("subscription_end").compareTo(issue.getString("date")) >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** {issue, parent or null} for an issue or add-in mid, or null. */
    static JSONObject[] findIssue(String mid) throws Exception {
        // Issues are scanned in file order, each before its own add-ins, and the first mid match
        // wins; a top-level issue returns {issue, null}, an add-in returns {addIn, parentIssue}.
        JSONArray issues = StubServer.readArray("issues.json");
        for (int i = 0; i < issues.length(); i++) {
            JSONObject issue = issues.getJSONObject(i);
            if (issue.getString("mid").equals(mid)) {
                return new JSONObject[]{issue, null};
            }
            JSONArray addIns = issue.optJSONArray("add_ins");
            for (int j = 0; addIns != null && j < addIns.length(); j++) {
                if (addIns.getJSONObject(j).getString("mid").equals(mid)) {
                    return new JSONObject[]{addIns.getJSONObject(j), issue};
                }
            }
        }
        return null;
    }

    /**
     * Only top-level issues carry price and product_ids; only add-ins carry version. A missing
     * is_free reads as false, and has_right is computed even for free issues.
     */
    private static JSONObject issueValue(JSONObject issue, JSONObject parent, List<String> buyers) throws Exception {
        JSONObject value = new JSONObject()
                .put("mid", issue.getString("mid"))
                .put("date", issue.getString("date"));
        if (parent == null) {
            value.put("price", issue.getString("price"))
                    .put("product_ids", new JSONArray().put(issue.getString("product_id")));
        }
        if (issue.has("number")) {
            value.put("number", issue.getInt("number"));
        }
        if (parent != null && issue.has("version")) {
            value.put("version", issue.getString("version"));
        }
        value.put("is_free", issue.optBoolean("is_free"))
                .put("has_right", hasRight(issue, parent, buyers))
                .put("releases", new JSONArray().put(new JSONObject().put("format", FORMAT)
                        .put("size", ReleaseArchive.size(issue.getString("mid")))));
        return value;
    }

    /**
     * An unknown version is refused before any buyer is read. Issues whose version equals the mid
     * are sorted newest first by their date strings and cut to max_issues, 20 by default; e.g. 25
     * matching issues and no max_issues give the 20 newest, and max_issues 0 gives an empty list.
     */
    private static JSONObject issues(JSONObject params) throws Exception {
        String version = params.optString("version");
        if (versionTitle(version) == null) {
            return error(-32602, "unknown version " + version);
        }
        List<String> buyers = buyers(params);
        JSONArray issues = StubServer.readArray("issues.json");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < issues.length(); i++) {
            if (issues.getJSONObject(i).getString("version").equals(version)) {
                found.add(issues.getJSONObject(i));
            }
        }
        found.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        JSONArray value = new JSONArray();
        for (JSONObject issue : found.subList(0, Math.min(found.size(), params.optInt("max_issues", 20)))) {
            JSONObject item = issueValue(issue, null, buyers);
            JSONArray addIns = issue.optJSONArray("add_ins");
            if (addIns != null) {
                JSONArray items = new JSONArray();
                for (int j = 0; j < addIns.length(); j++) {
                    items.put(issueValue(addIns.getJSONObject(j), issue, buyers));
                }
                item.put("add_ins", items);
            }
            value.put(item);
        }
        return result(value);
    }

    /**
     * Checks run in order: unknown issue 404, then wrong format 415, then no right 403. Free
     * issues skip the right check, so they need no buyer. The stored mid is the add-in's own mid
     * when an add-in was asked for.
     */
    private static JSONObject ticket(JSONObject params) throws Exception {
        JSONObject[] found = findIssue(params.optString("issue"));
        if (found == null) {
            return error(404, "unknown issue " + params.optString("issue"));
        }
        if (!FORMAT.equals(params.optString("format"))) {
            return error(415, "format not available: " + params.optString("format"));
        }
        if (!found[0].optBoolean("is_free") && !hasRight(found[0], found[1], buyers(params))) {
            return error(403, "no right on issue " + found[0].getString("mid"));
        }
        String mid = "tkt-" + UUID.randomUUID();
        // The expiry is held in milliseconds, the unit access compares it against.
        sTickets.put(mid, new Object[]{found[0].getString("mid"), System.currentTimeMillis() + TICKET_LIFETIME * 1000L});
        return result(new JSONObject()
                .put("mid", mid)
                .put("issue", found[0].getString("mid"))
                .put("format", FORMAT)
                .put("lifetime", TICKET_LIFETIME)
                .put("message", ""));
    }

    /**
     * Credentials sit in params.sync.params. The login matches case-insensitively and the password
     * exactly, and the first member to match decides. The end date is compared with today's ISO
     * date, so the last day of a subscription still passes; success returns the stored spelling of
     * the login.
     */
    private static JSONObject authenticate(JSONObject params) throws Exception {
        JSONObject sync = params.optJSONObject("sync");
        JSONObject credentials = sync == null ? null : sync.optJSONObject("params");
        if (credentials == null) {
            return error(400, "missing sync.params");
        }
        JSONArray members = StubServer.readArray("members.json");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (member.getString("login").equalsIgnoreCase(credentials.optString("login"))
                    && member.getString("password").equals(credentials.optString("password"))) {
                if (member.getString("subscription_end").compareTo(LocalDate.now().toString()) < 0) {
                    return error(402, "subscription ended on " + member.getString("subscription_end"));
                }
                return result(new JSONObject().put("mid", member.getString("mid")).put("login", member.getString("login")));
            }
        }
        return error(401, "authentication failed");
    }

    /**
     * The coupon name must match exactly. The first use per coupon and device is stored and
     * answers true; a later use answers false and keeps the first day of use and end. The end is
     * now plus days × 86400000 ms; e.g. 7 days adds 604800000 ms.
     */
    private static JSONObject coupon(JSONObject params) throws Exception {
        String device = params.optString("device_id");
        if (device.isEmpty()) {
            return error(400, "missing device_id");
        }
        JSONArray coupons = StubServer.readArray("coupons.json");
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject coupon = coupons.getJSONObject(i);
            if (coupon.getString("name").equals(params.optString("name"))) {
                // LocalDate.now() uses the server's default time zone; hasRight compares it as a
                // string against issue dates.
                Object[] use = {LocalDate.now(), System.currentTimeMillis() + coupon.getInt("days") * 86400000L};
                return result(sCouponUses.putIfAbsent(coupon.getString("name") + "|" + device, use) == null);
            }
        }
        return error(404, "unknown coupon " + params.optString("name"));
    }

    /**
     * The receipt is only required to be non-empty; its content is not read.
     */
    private static JSONObject purchase(JSONObject params) throws Exception {
        if (params.optString("receipt").isEmpty()) {
            return error(402, "no receipt");
        }
        JSONObject[] found = findIssue(params.optString("issue"));
        // found[1] is set for add-ins, so only top-level issues can be bought here.
        if (found == null || found[1] != null) {
            return error(404, "unknown issue " + params.optString("issue"));
        }
        if (!found[0].getString("product_id").equals(params.optString("product_id"))) {
            return error(409, "product " + params.optString("product_id") + " is not issue " + found[0].getString("mid"));
        }
        List<String> buyers = buyers(params);
        if (buyers.isEmpty()) {
            return error(400, "missing member or device_id");
        }
        // Only the first buyer is recorded: members [m1, m2] give m1 the purchase. Buying again
        // leaves the set unchanged and still answers true.
        sPurchases.add(found[0].getString("mid") + "|" + buyers.get(0));
        return result(true);
    }

    static void access(HttpExchange exchange) throws Exception {
        // The ticket stays in the map after a download, so it can be fetched any number of times
        // until its expiry.
        String ticket = exchange.getRequestURI().getPath().substring("/access/".length());
        Object[] held = sTickets.get(ticket);
        if (held == null || (Long) held[1] < System.currentTimeMillis()) {
            StubServer.send(exchange, 404, "text/plain", "unknown or expired ticket");
            return;
        }
        StubServer.send(exchange, 200, "application/x-gzip", ReleaseArchive.build((String) held[0]));
    }

    /**
     * The only cover file names served; each maps to a width in thumbnail.
     */
    private static final Set<String> COVERS = new HashSet<>(java.util.Arrays.asList(
            "catalog-cover.png", "catalog-cover-icon.png", "catalog-cover-large.png"));

    static void thumbnail(HttpExchange exchange) throws Exception {
        // The path after /thumbnail/issue/ must be mid/front/name; the mid may be an issue or an
        // add-in, since findIssue finds both.
        String[] parts = exchange.getRequestURI().getPath().substring("/thumbnail/issue/".length()).split("/");
        if (parts.length != 3 || !"front".equals(parts[1]) || !COVERS.contains(parts[2]) || findIssue(parts[0]) == null) {
            StubServer.send(exchange, 404, "text/plain", "no such cover");
            return;
        }
        // "icon" is tested first: icon 60×80, large 480×640, other 240×320, with height = width *
        // 4 / 3.
        int width = parts[2].contains("icon") ? 60 : parts[2].contains("large") ? 480 : 240;
        StubServer.send(exchange, 200, "image/png", StubServer.png(parts[0], width, width * 4 / 3));
    }
}
