// Stand-in for the notice-board forum API at bbs.forum.example, used by the tests and the README
// start; not the real server. It serves one section and its posts from a JSON data file, reached
// as an HTTPS proxy (-Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=N), through TlsTunnel.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

public class NoticeBoardServer {
    static final String HOST = "bbs.forum.example";
    static final int PAGE_SIZE = 10;

    private final TlsTunnel tunnel;
    private final JsonObject section;
    private final JsonArray posts;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private NoticeBoardServer(int port, File dataFile) throws IOException, GeneralSecurityException {
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            section = gson.fromJson(reader, JsonObject.class);
        }
        posts = section.getAsJsonArray("posts");
        tunnel = new TlsTunnel(HOST, port, this::handle);
    }

    public static NoticeBoardServer start(int port, File dataFile) throws IOException, GeneralSecurityException {
        return new NoticeBoardServer(port, dataFile);
    }

    public int port() {
        return tunnel.port();
    }

    public void stop() {
        tunnel.stop();
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
        if (host == null || !HOST.equalsIgnoreCase(host.replaceFirst(":\\d+$", ""))) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String[] parts = uri.getPath().split("/");
        JsonObject reply;
        if (parts.length == 4 && parts[2].equals("section")) {
            reply = sectionPage(parts[3], uri.getQuery());
        } else if (parts.length == 4 && parts[2].equals("post")) {
            reply = post(parts[3]);
        } else {
            reply = error(404, "接口不存在");
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject sectionPage(String id, String query) {
        if (!id.equals(section.get("id").getAsString())) {
            return error(404, "版块不存在");
        }
        int pageNum = -1;
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.matches("pageNum=\\d{1,9}")) {
                pageNum = Integer.parseInt(param.substring("pageNum=".length()));
            }
        }
        int total = posts.size();
        int pages = (total + PAGE_SIZE - 1) / PAGE_SIZE;
        if (pageNum < 1 || pageNum > pages) {
            return error(400, "页码超出范围");
        }
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * PAGE_SIZE; i < Math.min(total, pageNum * PAGE_SIZE); i++) {
            JsonObject row = posts.get(i).getAsJsonObject().deepCopy();
            row.remove("body");
            list.add(row);
        }
        JsonObject page = new JsonObject();
        page.addProperty("total", total);
        page.addProperty("pageNum", pageNum);
        page.addProperty("pageSize", PAGE_SIZE);
        page.addProperty("pages", pages);
        page.add("list", list);
        JsonObject data = new JsonObject();
        data.add("id", section.get("id"));
        data.add("name", section.get("name"));
        data.addProperty("postCount", total);
        data.add("postPage", page);
        return ok(data);
    }

    private JsonObject post(String id) {
        for (JsonElement e : posts) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsString().equals(id)) {
                JsonObject data = new JsonObject();
                data.add("title", p.get("title"));
                data.add("body", p.get("body"));
                return ok(data);
            }
        }
        return error(404, "帖子不存在");
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject reply = error(0, "");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(int code, String errMsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("errMsg", errMsg);
        return reply;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        File data = new File(args.length > 1 ? args[1] : "stubs/data/notice-posts.json");
        NoticeBoardServer s = start(port, data);
        System.out.println("Notice-board stub on port " + s.port()
                + "; run the app with -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.port()
                + " -Djavax.net.ssl.trustStore=stubs/tls/truststore.p12 -Djavax.net.ssl.trustStorePassword=stubpass");
        Thread.currentThread().join();
    }
}
