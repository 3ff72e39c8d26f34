/*
 * Stands in for the news side: each static handler answers one kind of request, mostly from the
 * data files. articles() is the shared source: it re-reads articles.json, adds the in-memory page
 * views to each article's hits and sorts newest first, and the feed, rankings, search, article
 * pages and images all go through it. pages is the only handler whose state another one reads,
 * because its view counts feed the most-read ranking; sign-ups, audience hits and push tokens are
 * only written here. reset empties all four collections.
 */
package com.gartatia.stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the news servers: the feed API under /news/ (HTTP Basic), top videos, the quotes
 * and search SOAP services, the web pages, the sign-up form, the audience hit and the push token
 * registration. Sections, articles, videos and quotes come from the data files; article page views
 * (counted as hits), sign-ups, audience hits and push tokens are held while the server runs.
 */
class NewsApi {

    /**
     * The whole header string must match exactly, so any difference in scheme case, spacing or
     * credentials is refused with 401.
     */
    private static final String AUTHORIZATION = "Basic "
            + Base64.getEncoder().encodeToString("lecteur:motdepasse".getBytes(StandardCharsets.UTF_8));
    private static final int PAGE_SIZE = 15;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String XML = "text/xml; charset=utf-8";

    /** Article id -> page views since the start. */
    static final Map<String, Integer> sViews = new ConcurrentHashMap<>();
    /**
     * Each sign-up is kept as its whole query map, in arrival order; copy-on-write lists let a
     * reader iterate a snapshot while a request adds.
     */
    static final List<Map<String, String>> sSignUps = new CopyOnWriteArrayList<>();
    static final List<String> sAudienceHits = new CopyOnWriteArrayList<>();
    /** Push token -> its registration query. */
    static final Map<String, Map<String, String>> sPushTokens = new ConcurrentHashMap<>();

    static void reset() {
        sViews.clear();
        sSignUps.clear();
        sAudienceHits.clear();
        sPushTokens.clear();
    }

    /**
     * Re-parsing the file on each call keeps the hits added here from piling up across calls: hits
     * = stored hits + views since the start. DateTime is in epoch seconds, as search reads it, and
     * the sort puts the newest first.
     */
    private static List<JSONObject> articles() throws Exception {
        JSONArray array = StubServer.readArray("articles.json");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject article = array.getJSONObject(i);
            article.put("hits", article.optInt("hits") + sViews.getOrDefault(article.getString("Id"), 0));
            list.add(article);
        }
        list.sort((a, b) -> Long.compare(b.optLong("DateTime"), a.optLong("DateTime")));
        return list;
    }

    /** The article as the feed serves it, without the server's own counters. */
    private static JSONObject feedArticle(JSONObject article) throws Exception {
        // Copying through toString leaves the objects in the caller's list untouched while hits,
        // shares and une are removed.
        JSONObject copy = new JSONObject(article.toString());
        copy.remove("hits");
        copy.remove("shares");
        copy.remove("une");
        return copy;
    }

    static void news(HttpExchange exchange) throws Exception {
        // A missing header reads as null and fails the same way, with a Basic challenge header
        // sent alongside the 401.
        if (!AUTHORIZATION.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"news\"");
            StubServer.send(exchange, 401, JSON, "{\"error\":\"unauthorized\"}");
            return;
        }
        String path = exchange.getRequestURI().getPath().substring("/news/".length());
        Map<String, String> query = StubServer.query(exchange);
        // The section lookup does not stop at a match, so the last section with that titreParam
        // wins. An unknown titreParam leaves categoryId null and gives an empty list. The value
        // "une" instead selects articles flagged une, whatever their category, newest first.
        if ("rubriques".equals(path) && query.containsKey("rubrique")) {
            String titreParam = query.get("rubrique");
            String categoryId = null;
            JSONArray sections = new JSONObject(StubServer.readData("sections.json")).getJSONArray("Rubrique");
            for (int i = 0; i < sections.length(); i++) {
                if (sections.getJSONObject(i).getString("titreParam").equals(titreParam)) {
                    categoryId = sections.getJSONObject(i).getString("Id");
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject article : articles()) {
                if ("une".equals(titreParam) ? article.optBoolean("une")
                        : article.getJSONObject("Category").getString("Id").equals(categoryId)) {
                    list.put(feedArticle(article));
                }
            }
            StubServer.send(exchange, 200, JSON, new JSONObject().put("Article", list).toString());
        } else if ("rubriques".equals(path) && query.containsKey("liste")) {
            StubServer.send(exchange, 200, JSON, StubServer.readData("sections.json"));
        } else if ("plus-lus".equals(path) || "plus-partages".equals(path)) {
            // Ranks the top 10 by hits, with page views included, or by shares. List.sort is
            // stable, so ties keep the newest-first order from articles(). Rank is 1-based from
            // the entries already added, and the count's key is Hits or Shares to match the list.
            // full=1 adds Content.
            String counter = "plus-lus".equals(path) ? "hits" : "shares";
            List<JSONObject> list = articles();
            list.sort((a, b) -> b.optInt(counter) - a.optInt(counter));
            JSONArray ranked = new JSONArray();
            for (JSONObject article : list.subList(0, Math.min(10, list.size()))) {
                JSONObject entry = new JSONObject()
                        .put("Id", article.getString("Id"))
                        .put("Title", article.getString("Title"))
                        .put("Rank", ranked.length() + 1)
                        .put("hits".equals(counter) ? "Hits" : "Shares", article.optInt(counter))
                        .put("DateTime", article.getLong("DateTime"))
                        .put("UpdateDateTime", article.optLong("UpdateDateTime"))
                        .put("Header", article.optString("Header"))
                        .put("Category", article.opt("Category"))
                        .put("Authors", article.opt("Authors"))
                        .put("Image", article.opt("Image"));
                if ("1".equals(query.get("full"))) {
                    entry.put("Content", article.optString("Content"));
                }
                ranked.put(entry);
            }
            StubServer.send(exchange, 200, JSON, ranked.toString());
        } else {
            StubServer.send(exchange, 404, JSON, "{\"error\":\"unknown request\"}");
        }
    }

    static void videos(HttpExchange exchange) throws Exception {
        StubServer.send(exchange, 200, JSON, StubServer.readData("videos.json"));
    }

    /**
     * Escapes & but drops < and > instead of escaping them, and leaves quotes alone; e.g. "A<B &
     * C" becomes "AB &amp; C".
     */
    private static String xmlText(String text) {
        return text.replace("&", "&amp;").replace("<", "").replace(">", "");
    }

    private static String soap(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    /** Quotes: the variation is worked out from the last price and the previous close. */
    static void bourse(HttpExchange exchange) throws Exception {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        StubServer.readBody(exchange);
        JSONArray quotes = StubServer.readArray("quotes.json");
        StringBuilder xml = new StringBuilder("<GetQuotesResponse><Quotes>");
        for (int i = 0; i < quotes.length(); i++) {
            JSONObject quote = quotes.getJSONObject(i);
            double last = quote.getDouble("Last");
            double previous = quote.getDouble("PreviousClose");
            xml.append("<Quote><Name>").append(xmlText(quote.getString("Name"))).append("</Name>")
                    .append("<LastPrice>").append(String.format(Locale.US, "%.2f", last)).append("</LastPrice>")
                    .append("<Variation>").append(String.format(Locale.US, "%.2f", (last - previous) * 100 / previous)).append("</Variation>")
                    .append("<DayMin>").append(String.format(Locale.US, "%.2f", quote.getDouble("DayMin"))).append("</DayMin>")
                    .append("<DayMax>").append(String.format(Locale.US, "%.2f", quote.getDouble("DayMax"))).append("</DayMax>")
                    .append("<Date>").append(quote.getString("Time")).append("</Date></Quote>");
        }
        StubServer.send(exchange, 200, XML, soap(xml.append("</Quotes></GetQuotesResponse>").toString()));
    }

    /**
     * Returns the first element with that local name, under any namespace prefix, matched
     * case-insensitively across lines; \b keeps "Query" from matching "QueryText". CDATA is
     * unwrapped and &amp; is unescaped last, so "&amp;lt;" becomes "&lt;" rather than "<". The
     * result is null when the element is absent.
     */
    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "\\b[^>]*>(.*?)</(?:\\w+:)?" + name + ">",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).replaceAll("(?s)<!\\[CDATA\\[(.*?)]]>", "$1").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&").trim() : null;
    }

    /**
     * Tags become spaces and runs of whitespace collapse to one, so "<p>a</p><p>b</p>" gives "a
     * b".
     */
    private static String plain(String html) {
        return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    /** Full-text search: every word of the query in the title, header or text; newest first, 15 a page. */
    static void search(HttpExchange exchange) throws Exception {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", "POST only");
            return;
        }
        String body = StubServer.readBody(exchange);
        String text = element(body, "Query");
        String page = element(body, "Page");
        // Both a non-empty Query and a positive whole Page are required, or a SOAP Client fault
        // goes out with HTTP 500.
        if (text == null || text.isEmpty() || page == null || !page.matches("[1-9][0-9]*")) {
            StubServer.send(exchange, 500, XML, soap("<soap:Fault><faultcode>soap:Client</faultcode>"
                    + "<faultstring>Query and Page (from 1) are required</faultstring></soap:Fault>"));
            return;
        }
        // Splitting on non-letters and non-digits can leave an empty first piece after leading
        // punctuation, and empty pieces match everything below; a query of punctuation alone
        // therefore matches every article.
        String[] words = text.toLowerCase(Locale.FRENCH).split("[^\\p{L}\\p{N}]+");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject article : articles()) {
            String content = (article.getString("Title") + " " + article.optString("Header") + " "
                    + plain(article.optString("Content"))).toLowerCase(Locale.FRENCH);
            boolean all = true;
            for (String word : words) {
                all &= word.isEmpty() || content.contains(word);
            }
            if (all) {
                found.add(article);
            }
        }
        // Page 3 covers matches 30 to 44. A page past the end gives no documents while
        // TotalResults still counts every match.
        int from = (Integer.parseInt(page) - 1) * PAGE_SIZE;
        StringBuilder archives = new StringBuilder("<Archives><Page>").append(page).append("</Page><TotalResults>")
                .append(found.size()).append("</TotalResults>");
        // Date is the UTC day of DateTime. Words counts space-separated pieces of the plain text,
        // so empty content counts 1. Segment is the category title in lower case with spaces
        // turned into underscores.
        for (JSONObject article : found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size()))) {
            archives.append("<Document><Reference>").append(StubServer.BASE).append("/pages/article/")
                    .append(article.getString("Id")).append(".html</Reference>")
                    .append("<Date>").append(Instant.ofEpochSecond(article.getLong("DateTime")).atZone(ZoneOffset.UTC).toLocalDate()).append("</Date>")
                    .append("<Headline>").append(xmlText(article.getString("Title"))).append("</Headline>")
                    .append("<Head>").append(xmlText(article.optString("Header"))).append("</Head>")
                    .append("<Source>GartaTia</Source>")
                    .append("<Words>").append(plain(article.optString("Content")).split(" ").length).append("</Words>")
                    .append("<Segment>").append(xmlText(article.getJSONObject("Category").getString("Title")
                            .toLowerCase(Locale.FRENCH).replace(' ', '_'))).append("</Segment></Document>");
        }
        archives.append("</Archives>");
        // The whole Archives document is escaped again and sent as text inside SearchResult, so
        // the client must unescape and parse it a second time.
        StubServer.send(exchange, 200, XML, soap("<SearchResponse><SearchResult>"
                + archives.toString().replace("<", "&lt;").replace(">", "&gt;") + "</SearchResult></SearchResponse>"));
    }

    /** Article pages (each view counts as a hit for the most-read list) and the site's other pages. */
    static void pages(HttpExchange exchange) throws Exception {
        // The article id may hold only word characters and dashes. A view is counted only when the
        // article exists, and its title, header and content go into the page unescaped.
        String path = exchange.getRequestURI().getPath().substring("/pages/".length());
        Matcher m = Pattern.compile("article/([\\w-]+)\\.html").matcher(path);
        if (m.matches()) {
            for (JSONObject article : articles()) {
                if (article.getString("Id").equals(m.group(1))) {
                    sViews.merge(m.group(1), 1, Integer::sum);
                    StubServer.send(exchange, 200, HTML, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>"
                            + article.getString("Title") + "</title></head>\n<body><h1>" + article.getString("Title")
                            + "</h1><p><b>" + article.optString("Header") + "</b></p>" + article.optString("Content")
                            + "</body></html>\n");
                    return;
                }
            }
        } else if (path.matches("[\\w-]+\\.html") && new File(StubServer.dataDir(), "pages/" + path).isFile()) {
            StubServer.send(exchange, 200, HTML, Files.readAllBytes(new File(StubServer.dataDir(), "pages/" + path).toPath()));
            return;
        }
        StubServer.send(exchange, 404, HTML, "<html><body>Page not found</body></html>");
    }

    /** Pictures of the articles and videos named in the feeds. */
    static void images(HttpExchange exchange) throws Exception {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        // An id is known if it appears quoted anywhere in videos.json, in any field, or equals an
        // article Id; the PNG is then drawn from the id at 320×200.
        String id = name.endsWith(".png") ? name.substring(0, name.length() - 4) : "";
        boolean known = StubServer.readData("videos.json").contains("\"" + id + "\"");
        for (JSONObject article : articles()) {
            known |= article.getString("Id").equals(id);
        }
        if (!known) {
            StubServer.send(exchange, 404, "text/plain", "no such image");
            return;
        }
        StubServer.send(exchange, 200, "image/png", StubServer.png(id, 320, 200));
    }

    /** The sign-up form: "0" when a field is missing, else the sign-up is kept and "1" answered. */
    static void signin(HttpExchange exchange) throws Exception {
        // The answer is always HTTP 200. nom, prenom and email must be non-blank after trimming,
        // and the whole query, extra fields included, is kept.
        Map<String, String> query = StubServer.query(exchange);
        for (String field : new String[]{"nom", "prenom", "email"}) {
            if (query.getOrDefault(field, "").trim().isEmpty()) {
                StubServer.send(exchange, 200, "text/plain; charset=utf-8", "0");
                return;
            }
        }
        sSignUps.add(query);
        StubServer.send(exchange, 200, "text/plain; charset=utf-8", "1");
    }

    static void audience(HttpExchange exchange) throws Exception {
        // Only names ending in .htm count; each hit is stored as the name without .htm followed by
        // an ISO instant.
        String name = exchange.getRequestURI().getPath().substring("/mobiles/".length());
        if (!name.endsWith(".htm")) {
            StubServer.send(exchange, 404, "text/plain", "unknown hit");
            return;
        }
        sAudienceHits.add(name.substring(0, name.length() - 4) + " " + Instant.now());
        StubServer.send(exchange, 200, HTML, "<html></html>");
    }

    /**
     * A path starting with /register adds the token or replaces its stored query; any other path
     * removes it, and removing an unknown token still answers OK.
     */
    static void register(HttpExchange exchange) throws Exception {
        Map<String, String> query = StubServer.query(exchange);
        String token = query.get("push_token");
        if (token == null || token.isEmpty()) {
            StubServer.send(exchange, 400, "text/plain", "push_token missing");
            return;
        }
        if (exchange.getRequestURI().getPath().startsWith("/register")) {
            sPushTokens.put(token, query);
        } else {
            sPushTokens.remove(token);
        }
        StubServer.send(exchange, 200, "text/plain", "OK");
    }
}
