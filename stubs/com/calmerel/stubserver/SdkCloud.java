/*
 * Stand-in for the scanning SDK's cloud (lightidlib/config/ApiService.java and its DNS name):
 * - DNS: g.main.example and g.alt.example are a CNAME of cloud.lightid.example;
 * - GET sdk-file/{type}/{filename}: the files under <dir>/sdk-cloud/sdk-file, with Last-Modified,
 *   304 when If-Modified-Since matches, 404 when there is none;
 * - GET log/level (level and server time), GET struct/list (the light sizes of the label file),
 *   GET quicmo/lightDevice/lidList (the lights table);
 * - POST log/scan-collect/v1 and log/detect-collect/v1: the uploads are kept (scanLogs, runLogs).
 * The lights table (<dir>/sdk-cloud/lights.txt) is shared with DecodeService.
 */
package com.calmerel.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import org.xbill.DNS.CNAMERecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkCloud {
    public static final String CNAME = "cloud.lightid.example.";
    private static final String[] SDK_HOSTS = {"g.main.example.", "g.alt.example."};

    /** One registered light. */
    public static class Light {
        public int code;
        public long lid;
        public int sizeIndex;
        public double latitude, longitude, altitude, height;
        public float roll, pitch, yaw;
    }

    public final Map<Integer, Light> lights = new LinkedHashMap<>();
    public final List<String> scanLogs = new CopyOnWriteArrayList<>();
    public final List<String> runLogs = new CopyOnWriteArrayList<>();
    private final File files;
    private final DatagramSocket dnsSocket;
    private final DecodeService decodeService;

    SdkCloud(StubServer server) throws Exception {
        File root = new File(server.dir, "sdk-cloud");
        files = new File(root, "sdk-file");
        for (String line : Files.readAllLines(new File(root, "lights.txt").toPath())) {
            String[] f = line.trim().split("\\s+");
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            Light light = new Light();
            light.code = Integer.parseInt(f[0]);
            light.lid = Long.parseLong(f[1]);
            light.sizeIndex = Integer.parseInt(f[2]);
            light.latitude = Double.parseDouble(f[3]);
            light.longitude = Double.parseDouble(f[4]);
            light.altitude = Double.parseDouble(f[5]);
            light.height = Double.parseDouble(f[6]);
            light.roll = Float.parseFloat(f[7]);
            light.pitch = Float.parseFloat(f[8]);
            light.yaw = Float.parseFloat(f[9]);
            lights.put(light.code, light);
        }
        server.handle("/sdk-file/", this::sdkFile);
        server.handle("/log/level", e -> StubServer.reply(e, 200, "{\"code\":200,\"message\":\"ok\",\"resData\":4,\"timestamp\":"
                + System.currentTimeMillis() / 1000 + "}"));
        server.handle("/struct/list", this::structList);
        server.handle("/quicmo/lightDevice/lidList", this::lidList);
        server.handle("/log/scan-collect/v1", e -> keep(e, scanLogs));
        server.handle("/log/detect-collect/v1", e -> keep(e, runLogs));

        String[] dns = server.dns.split(":");
        dnsSocket = new DatagramSocket(new InetSocketAddress(dns[0], Integer.parseInt(dns[1])));
        Thread dnsThread = new Thread(this::serveDns, "stand-in dns");
        dnsThread.setDaemon(true);
        dnsThread.start();
        decodeService = new DecodeService(lights, server.keyManagers());
    }

    void stop() {
        dnsSocket.close();
        decodeService.stop();
    }

    private void serveDns() {
        byte[] buffer = new byte[512];
        while (!dnsSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                dnsSocket.receive(packet);
                Message query = new Message(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
                Message answer = new Message(query.getHeader().getID());
                answer.getHeader().setFlag(Flags.QR);
                answer.getHeader().setFlag(Flags.AA);
                Record question = query.getQuestion();
                answer.addRecord(question, Section.QUESTION);
                String name = question.getName().toString().toLowerCase(Locale.ROOT);
                if (java.util.Arrays.asList(SDK_HOSTS).contains(name)) {
                    answer.addRecord(new CNAMERecord(question.getName(), DClass.IN, 600, Name.fromString(CNAME)), Section.ANSWER);
                } else {
                    answer.getHeader().setRcode(Rcode.NXDOMAIN);
                }
                byte[] out = answer.toWire();
                dnsSocket.send(new DatagramPacket(out, out.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed, or a malformed query: go on with the next
            }
        }
    }

    private void sdkFile(HttpExchange e) throws IOException {
        File file = new File(files, e.getRequestURI().getPath().substring("/sdk-file/".length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(files.getCanonicalPath())) {
            StubServer.reply(e, 404, null);
            return;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        String lastModified = http.format(new Date(file.lastModified() / 1000 * 1000));
        e.getResponseHeaders().set("Last-Modified", lastModified);
        if (lastModified.equals(e.getRequestHeaders().getFirst("If-Modified-Since"))) {
            e.sendResponseHeaders(304, -1);
            e.close();
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        e.getResponseHeaders().set("Content-Type", "application/octet-stream");
        e.sendResponseHeaders(200, body.length);
        e.getResponseBody().write(body);
        e.close();
    }

    private void structList(HttpExchange e) throws IOException {
        Properties sizes = new Properties();
        sizes.load(new java.io.FileInputStream(new File(files, "label/label.conf.e")));
        List<Map<String, Object>> data = new ArrayList<>();
        for (String key : sizes.stringPropertyNames()) {
            Map<String, Object> size = new LinkedHashMap<>();
            size.put("dimensionId", Integer.parseInt(key.substring("size.".length())));
            size.put("width", Double.parseDouble(sizes.getProperty(key)));
            data.add(size);
        }
        StubServer.reply(e, 200, "{\"code\":200,\"message\":\"ok\",\"data\":" + new Gson().toJson(data) + "}");
    }

    private void lidList(HttpExchange e) throws IOException {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Light light : lights.values()) {
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("lightId", light.lid);
            bean.put("dimensionId", light.sizeIndex);
            data.add(bean);
        }
        long updateTime = new File(files.getParentFile(), "lights.txt").lastModified();
        StubServer.reply(e, 200, "{\"updateTime\":" + updateTime + ",\"data\":" + new Gson().toJson(data) + "}");
    }

    private void keep(HttpExchange e, List<String> uploads) throws IOException {
        if (!"POST".equals(e.getRequestMethod())) {
            StubServer.reply(e, 405, null);
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = e.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        uploads.add(new String(body.toByteArray(), StandardCharsets.UTF_8));
        StubServer.reply(e, 200, "{\"code\":200,\"message\":\"ok\"}");
    }
}
