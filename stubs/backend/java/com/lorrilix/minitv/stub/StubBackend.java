// Stand-in for the app's backend server, which can't be had. It serves the five paths of
// ApiConstants.API_ADDRESS (menu_tabs, content, video_url, update_profile, languages) from
// stubs/backend/data.json, computing each answer from the request and the data; nothing is canned.
package com.lorrilix.minitv.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class StubBackend {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String DATA_FILE = "stubs/backend/data.json";

    private final HttpServer server;
    private final JsonNode data;
    private final ObjectNode profile;

    private StubBackend(HttpServer server, JsonNode data) {
        this.server = server;
        this.data = data;
        this.profile = data.get("profile").deepCopy();
    }

    /** Loads stubs/backend/data.json (relative to the working directory) and serves it on a free loopback port. */
    public static StubBackend start() throws IOException {
        JsonNode data = JSON.readTree(new File(DATA_FILE));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        StubBackend backend = new StubBackend(server, data);
        server.createContext("/", backend::handle);
        server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        ObjectNode answer;
        try {
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                q.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            answer = route(ex.getRequestURI().getPath(), q);
        } catch (IllegalArgumentException e) {
            answer = error(400, "Bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            answer = error(500, "Stand-in backend failure: " + e);
        }
        byte[] body = JSON.writeValueAsBytes(answer);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private ObjectNode route(String path, Map<String, String> q) {
        switch (path.replaceAll("^/+|/+$", "")) {
            case "menu_tabs": return menuTabs(q);
            case "content": return content(q);
            case "video_url": return videoUrl(q);
            case "update_profile": return updateProfile(q);
            case "languages": return languages(q);
            default: return error(404, "Unknown path " + path);
        }
    }

    private ObjectNode menuTabs(Map<String, String> q) {
        String list = firstOf(q, "mtype", "type", "content_type");
        if (list == null) return error(400, "One of mtype, type or content_type is required");
        ArrayNode result = JSON.createArrayNode();
        for (JsonNode tab : data.get("tabs")) {
            if (list.equals(tab.path("list").asText())) result.add(without(tab, "list"));
        }
        return ok().set("result", result);
    }

    private ObjectNode content(Map<String, String> q) {
        String menuId = q.get("menu_id");
        Predicate<JsonNode> scope;
        if (present(menuId)) scope = item -> texts(item.get("tabs")).contains(menuId);
        else if ("1".equals(q.get("home"))) scope = item -> item.path("home").asBoolean();
        else return error(400, "menu_id or home=1 is required");
        Set<String> languages = filterValues(q.get("language"));
        Set<String> genres = filterValues(q.get("genre"));
        List<JsonNode> selected = new ArrayList<>();
        for (JsonNode item : data.get("items")) {
            if (scope.test(item)
                    && (languages == null || languages.contains(item.path("language").asText()))
                    && (genres == null || genres.contains(item.path("genre").asText()))) {
                selected.add(item);
            }
        }
        int count = selected.size();
        if (present(q.get("limit"))) {
            int limit = Integer.parseInt(q.get("limit").trim());
            int page = present(q.get("page_no")) ? Integer.parseInt(q.get("page_no").trim()) : 1;
            int from = (int) Math.min((long) (page - 1) * limit, count);
            selected = selected.subList(from, Math.min(from + limit, count));
        }
        ArrayNode result = JSON.createArrayNode();
        for (JsonNode item : selected) result.add(without(item, "home", "tabs"));
        return ok().put("count", count).set("result", result);
    }

    private ObjectNode videoUrl(Map<String, String> q) {
        String code = q.getOrDefault("charge_code", "");
        for (JsonNode item : data.get("items")) {
            if (code.isEmpty() || !code.equals(item.path("code").asText())) continue;
            ObjectNode asset = JSON.createObjectNode();
            for (String field : "_id code name title:name image release_date synopsis languages:language hours min sec".split(" ")) {
                String[] outIn = field.split(":");
                asset.set(outIn[0], item.get(outIn[outIn.length - 1]));
            }
            ObjectNode answer = ok().put("url", baseUrl() + "stream/" + code + ".m3u8");
            return answer.set("assetData", asset);
        }
        return error(404, "No asset for charge code " + code);
    }

    private ObjectNode updateProfile(Map<String, String> q) {
        for (String field : new String[] {"pin", "first_name", "dob", "email"}) {
            if (q.containsKey(field)) profile.put(field, q.get(field));
        }
        return ok().set("result", profile.deepCopy());
    }

    private ObjectNode languages(Map<String, String> q) {
        Predicate<JsonNode> scope;
        String list = firstOf(q, "type", "content_type");
        if ("1".equals(q.get("home"))) scope = item -> item.path("home").asBoolean();
        else if (list != null) {
            Set<String> tabIds = new HashSet<>();
            for (JsonNode tab : data.get("tabs")) {
                if (list.equals(tab.path("list").asText())) tabIds.add(tab.path("_id").asText());
            }
            scope = item -> texts(item.get("tabs")).stream().anyMatch(tabIds::contains);
        } else return error(400, "home=1, type or content_type is required");
        Set<String> used = new HashSet<>();
        for (JsonNode item : data.get("items")) if (scope.test(item)) used.add(item.path("language").asText());
        ArrayNode result = JSON.createArrayNode();
        for (JsonNode language : data.get("languages")) {
            if (used.contains(language.path("name").asText())) result.add(language);
        }
        return ok().set("result", result);
    }

    /** A filter parameter: null (no narrowing), a JSON array string, or a single plain value. */
    private static Set<String> filterValues(String raw) {
        if (!present(raw)) return null;
        if (!raw.trim().startsWith("[")) return Set.of(raw.trim());
        try {
            Set<String> values = texts(JSON.readTree(raw));
            return values.isEmpty() ? null : values;
        } catch (IOException e) {
            throw new IllegalArgumentException("not a JSON array: " + raw);
        }
    }

    private static Set<String> texts(JsonNode array) {
        Set<String> values = new HashSet<>();
        if (array != null) for (JsonNode v : array) values.add(v.asText());
        return values;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String firstOf(Map<String, String> q, String... names) {
        for (String name : names) if (present(q.get(name))) return q.get(name);
        return null;
    }

    private static boolean present(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static ObjectNode without(JsonNode node, String... fields) {
        ObjectNode copy = node.deepCopy();
        copy.remove(List.of(fields));
        return copy;
    }

    private static ObjectNode ok() {
        return JSON.createObjectNode().put("error_code", 200);
    }

    private static ObjectNode error(int code, String message) {
        return JSON.createObjectNode().put("error_code", code).put("error_message", message);
    }
}
