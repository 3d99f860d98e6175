/*
 * Stand-in for the servers the program talks to, as one small program on this machine:
 * - HTTPS (default port 443, property stubserver.https.port) with one handler per path prefix:
 *   the SDK's cloud API (SdkCloud); StubServers starts it beside the app's servers;
 * - the SDK's DNS answer (UDP, property stubserver.dns, default 127.0.0.1:10053);
 * - the SDK's DetectService.Decode over gRPC with TLS on port 10001 (DecodeService).
 * TLS: stubs/certs/server.p12 (names cloud.lightid.example, g.main.example, localhost), signed by
 * the c4 CA (src/main/assets/c4.pem; the run trusts stubs/certs/truststore.p12).
 * Data: the directory in property stubserver.dir (default stubs).
 *
 * Run: java -cp <test class path> com.calmerel.stubserver.StubServer
 */
package com.calmerel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public final File dir = new File(System.getProperty("stubserver.dir", "stubs"));
    public final int httpsPort = Integer.getInteger("stubserver.https.port", 443);
    public final String dns = System.getProperty("stubserver.dns", "127.0.0.1:10053");
    private HttpsServer https;
    private SdkCloud sdkCloud;

    public static void main(String[] args) throws Exception {
        StubServer server = start();
        System.out.println("stand-in server: https 127.0.0.1:" + server.httpsPort + ", dns " + server.dns
                + ", gRPC decode 127.0.0.1:" + DecodeService.PORT);
    }

    public static StubServer start() throws Exception {
        StubServer server = new StubServer();
        server.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", server.httpsPort), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(server.sslContext()));
        server.https.setExecutor(Executors.newCachedThreadPool());
        server.registerHandlers();
        server.https.start();
        return server;
    }

    /** The handlers, one per path prefix. */
    private void registerHandlers() throws Exception {
        sdkCloud = new SdkCloud(this);
    }

    public SdkCloud sdkCloud() {
        return sdkCloud;
    }

    public void handle(String pathPrefix, HttpHandler handler) {
        https.createContext(pathPrefix, handler);
    }

    public void stop() {
        https.stop(0);
        sdkCloud.stop();
    }

    /** The server key and certificate, for HTTPS and gRPC. */
    public KeyManagerFactory keyManagers() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "certs/server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, "changeit".toCharArray());
        return kmf;
    }

    private SSLContext sslContext() throws Exception {
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers().getKeyManagers(), null, null);
        return context;
    }

    public static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
