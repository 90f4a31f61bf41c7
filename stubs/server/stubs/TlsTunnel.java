// The HTTPS side of the server stand-ins (not a real server), shared by NoticeBoardServer and
// UpdateServer. Each stub serves its API from an HTTPS server on a free loopback port, with the
// certificate in stubs/tls/ (it names both stub hosts), and listens as an HTTPS proxy
// (https.proxyHost/https.proxyPort): a CONNECT to <host>:443 is tunnelled to the HTTPS server that
// serves that host, so one stub's proxy port reaches every stub that runs.
package stubs;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TlsTunnel {
    static final File KEYSTORE = new File("stubs/tls/stub-servers.p12");
    static final char[] PASSWORD = "stubpass".toCharArray();
    /** Host name to the port of the HTTPS server that serves it. */
    private static final Map<String, Integer> SERVED = new ConcurrentHashMap<>();

    private final String host;
    private final HttpsServer https;
    private final ServerSocket proxy;

    /** Serves /api/ of host with handler, and listens as an HTTPS proxy on port (0: a free one). */
    public TlsTunnel(String host, int port, HttpHandler handler) throws IOException, GeneralSecurityException {
        this.host = host;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/api/", handler);
        https.start();
        SERVED.put(host, https.getAddress().getPort());
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptLoop);
    }

    public int port() {
        return proxy.getLocalPort();
    }

    /** Sends this JVM's https requests through the stub proxy on port. */
    public static void useProxy(int port) {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    /** Sends this JVM's https requests straight to the network again. */
    public static void clearProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    public void stop() {
        SERVED.remove(host, https.getAddress().getPort());
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        https.stop(0);
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    // The proxy side: CONNECT <served host>:443, then relay bytes both ways.
    private void acceptLoop() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private static void tunnel(Socket client) {
        try (client) {
            String[] line = readHead(client.getInputStream()).split("\r\n", 2)[0].split(" ");
            OutputStream toClient = client.getOutputStream();
            Integer target = line.length == 3 && line[0].equals("CONNECT") && line[1].endsWith(":443")
                    ? SERVED.get(line[1].substring(0, line[1].length() - 4).toLowerCase()) : null;
            if (target == null) {
                toClient.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), target)) {
                toClient.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                toClient.flush();
                daemon(() -> relay(client, server));
                relay(server, client);
            }
        } catch (IOException ignored) {
            // the client or the internal server went away
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int b;
        while (!head.toString().endsWith("\r\n\r\n") && head.length() < 8192 && (b = in.read()) != -1) {
            head.append((char) b);
        }
        return head.toString();
    }

    private static void relay(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // one side closed; the other copy ends with it
        }
    }
}
