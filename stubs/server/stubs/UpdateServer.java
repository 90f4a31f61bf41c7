// Stand-in for the update and remote-config server at data.service.example, used by the tests and
// the README start; not the real server. Releases, config and the apk are data in stubs/data/.
// The client reaches it as an HTTPS proxy (https.proxyHost/https.proxyPort), through TlsTunnel.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

public final class UpdateServer {
    static final String HOST = "data.service.example";
    private static final Gson GSON = new Gson();

    private final File dataDir;
    private final TlsTunnel tunnel;

    private UpdateServer(int port, File dataDir) throws IOException, GeneralSecurityException {
        this.dataDir = dataDir;
        tunnel = new TlsTunnel(HOST, port, this::handle);
    }

    public static UpdateServer start(int port, File dataDir) throws IOException, GeneralSecurityException {
        return new UpdateServer(port, dataDir);
    }

    public int port() {
        return tunnel.port();
    }

    public void stop() {
        tunnel.stop();
    }

    // The API: /api/check/<key>/<code>/<configVersion> and /api/download/<file>.
    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().split("/"); // "", "api", ...
            if (p.length == 6 && p[2].equals("check")) {
                String json = GSON.toJson(check(p[3], Integer.parseInt(p[4]), Long.parseLong(p[5])));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (p.length == 4 && p[2].equals("download") && isReleased(p[3])) {
                send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(new File(dataDir, p[3]).toPath()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (NumberFormatException e) {
            send(ex, 400, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private JsonObject check(String key, int code, long configVersion) throws IOException {
        JsonObject reply = new JsonObject();
        JsonObject newest = null;
        for (JsonElement e : read("update-releases.json").getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("product").getAsString().equals(key)
                    && (newest == null || r.get("code").getAsInt() > newest.get("code").getAsInt())) {
                newest = r;
            }
        }
        reply.addProperty("ret", newest == null ? 1 : 0); // 1: unknown product key
        if (newest == null) {
            return reply;
        }
        if (newest.get("code").getAsInt() > code) {
            JsonObject version = new JsonObject();
            for (String field : new String[] {"app_name", "code", "log", "name"}) {
                version.add(field, newest.get(field));
            }
            version.addProperty("url", "https://" + HOST + "/api/download/" + newest.get("file").getAsString());
            reply.add("version", version);
        }
        JsonObject config = read("update-config.json").getAsJsonObject();
        if (config.get("timestamp").getAsLong() > configVersion) {
            reply.add("config", config);
        }
        return reply;
    }

    private boolean isReleased(String file) throws IOException {
        for (JsonElement e : read("update-releases.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("file").getAsString().equals(file)) {
                return new File(dataDir, file).isFile();
            }
        }
        return false;
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dataDir, name).toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        UpdateServer server = start(port, data);
        System.out.println("Update server stub for " + HOST + " on port " + server.port());
        System.out.println("Client JVM: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.port()
                + " -Djavax.net.ssl.trustStore=stubs/tls/truststore.p12 -Djavax.net.ssl.trustStorePassword=stubpass");
        Thread.currentThread().join();
    }
}
