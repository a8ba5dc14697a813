/*
 * Stand-in for the maker's servers that the code names (https://api.example:8609,
 * https://pay-server.example:8609): one local HTTPS server on 127.0.0.1:8609, the JDK's own
 * com.sun.net.httpserver, which hands each request to the handler serving the host it was sent to
 * (one handler class per server, e.g. GiftServerStandIn). The JVM points the host names at this
 * machine (-Djdk.net.hosts.file=scripts/standin.hosts) and trusts the certificate that
 * scripts/standin-cert.sh makes for both names (-Djavax.net.ssl.trustStore); the key store is named
 * by -Dstandin.keyStore. pom.xml sets all three for the tests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ServerStandIn {
    public static final int PORT = 8609;
    /** Password of the stand-in's key store (made by scripts/standin-cert.sh; a test key, not a secret). */
    private static final char[] PASSWORD = "standin".toCharArray();

    private static final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private ServerStandIn() {
    }

    /** Serves the requests sent to host (a name without port) with handler; starts the server if it is not running. */
    public static synchronized void serve(String host, HttpHandler handler) throws IOException {
        handlers.put(host, handler);
        start();
    }

    /** Starts listening, if not already; the handlers given before are kept. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", ServerStandIn::dispatch);
        https.start();
        server = https;
    }

    /** Stops listening: requests then find no server, as when it is down. The handlers are kept. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Stops listening and forgets every handler. */
    public static synchronized void shutdown() {
        stop();
        handlers.clear();
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host != null && host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        HttpHandler handler = host == null ? null : handlers.get(host);
        if (handler == null) {
            answer(exchange, 404, "{\"msg\":\"no server for host " + host + "\"}");
        } else {
            handler.handle(exchange);
        }
    }

    /** Reads the request body as UTF-8 text. */
    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Sends a JSON answer with the status and closes the exchange. */
    public static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static SSLContext sslContext() throws IOException {
        String path = System.getProperty("standin.keyStore");
        if (path == null) {
            throw new IOException("no -Dstandin.keyStore: run the tests through Maven (pom.xml sets it)");
        }
        try (InputStream in = new FileInputStream(path)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("stand-in key store " + path + " unusable", e);
        }
    }
}
