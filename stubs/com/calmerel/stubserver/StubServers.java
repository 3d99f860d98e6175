/*
 * Stand-in for the servers the app talks to, as one program on this machine, at the loopback address
 * stubserver.address (127.0.0.2, so that its port 443 is apart from the SDK cloud's on 127.0.0.1;
 * the run's hosts file stubs/hosts maps the names there):
 * - HTTPS, port stubserver.https.port (443): the app backend (AppBackend: gin/..., auth/...) on
 *   backend.example, the map service (MapService: map/...) on mapservice.example and the AR plugin
 *   download (MediaStorage: google/...) on files.example; certificate stubs/certs/backend.p12,
 *   signed by the CA stubs/certs/backend-ca.pem, which the run trusts (stubs/certs/truststore.p12);
 * - HTTP, port stubserver.http.port (80): the storage service (MediaStorage), uploads at
 *   http://upload.example/ (setting qiniu.upload.url) and the media hosts' files.
 * - the scanning SDK's cloud (StubServer: its HTTPS API, DNS answer and gRPC decode) on 127.0.0.1.
 * Data: the directory in the first argument or property stubserver.dir (default stubs).
 *
 * Run: java -cp <class path> com.calmerel.stubserver.StubServers [stubs dir]
 */
package com.calmerel.stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
    private final ExecutorService threads = Executors.newCachedThreadPool();
    private HttpsServer https;
    private HttpServer http;
    private StubServer sdkCloud;

    public static void main(String[] args) throws Exception {
        StubServers servers;
        try {
            servers = start(new File(args.length > 0 ? args[0] : System.getProperty("stubserver.dir", "stubs")));
        } catch (Exception e) {
            e.printStackTrace(); // a port in use, say: end, though some servers have started
            System.exit(1);
            return;
        }
        System.out.println("stand-in servers: https " + servers.https.getAddress() + ", http " + servers.http.getAddress());
    }

    public static StubServers start(File dir) throws Exception {
        String address = System.getProperty("stubserver.address", "127.0.0.2");
        File data = new File(dir, "data");
        StubServers s = new StubServers();
        System.setProperty("stubserver.dir", dir.getPath());
        s.sdkCloud = StubServer.start();
        MediaStorage storage = new MediaStorage(new File(data, "media"));
        AppBackend backend = new AppBackend(data, storage);

        s.https = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("stubserver.https.port", 443)), 0);
        s.https.setHttpsConfigurator(new HttpsConfigurator(tls(new File(dir, "certs/backend.p12"))));
        s.https.createContext("/gin/", backend);
        s.https.createContext("/auth/", backend);
        s.https.createContext("/map/", new MapService(data));
        s.https.createContext("/google/", storage);

        s.http = HttpServer.create(new InetSocketAddress(address, Integer.getInteger("stubserver.http.port", 80)), 0);
        s.http.createContext("/", storage);

        for (HttpServer server : new HttpServer[]{s.https, s.http}) {
            server.setExecutor(s.threads);
            server.start();
        }
        return s;
    }

    /** The SDK cloud, where the SDK's log uploads arrive. */
    public SdkCloud sdkCloud() {
        return sdkCloud.sdkCloud();
    }

    public void stop() {
        https.stop(0);
        http.stop(0);
        sdkCloud.stop();
        threads.shutdownNow();
    }

    /** TLS with every key in the key store; PKIX picks the certificate that names the host asked for. */
    private static SSLContext tls(File keyStoreFile) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("PKIX", "SunJSSE");
        kmf.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
