/*
 * Stand-in for the storage service (Qiniu cloud storage and its media hosts media.assets.example,
 * cdn.media.example, cdn.example, cdn.assets.example, files.example, cdn.web.example):
 * - POST / (the upload URL, setting qiniu.upload.url): multipart form token, key, file; a token the
 *   backend issued and still valid stores the file under its key and answers {"hash", "key"};
 * - GET or HEAD /<key>: the stored file (byte ranges too); /<key>?vframe/jpg/offset/N: a JPEG frame;
 * - the files under <data>/media are stored at start under their relative paths (the AR plugin
 *   download google/service/ar/... and the seeded materials' photos).
 * The store is in memory.
 */
package com.calmerel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Keeps seeded and uploaded files in a concurrent map by key. handle sends POST to upload and GET
 * or HEAD to download. An upload needs a token from issueToken whose deadline has not passed, and
 * it refuses a key that is already stored. A download answers with a generated frame, a byte range
 * or the whole file.
 */
public class MediaStorage implements HttpHandler {
    private static final long TOKEN_LIFETIME_MS = 3600_000L;
    private static final Pattern VFRAME = Pattern.compile("vframe/(jpg|png)/offset/(\\d+(\\.\\d+)?)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** One stored file. */
    static class Stored {
        final byte[] bytes;
        final String type;

        Stored(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private final Map<String, Stored> files = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public MediaStorage(File seedDir) throws IOException {
        if (seedDir.isDirectory()) {
            seed(seedDir, "");
        }
    }

    private void seed(File dir, String prefix) throws IOException {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                seed(f, prefix + f.getName() + "/");
            } else {
                files.put(prefix + f.getName(), new Stored(Files.readAllBytes(f.toPath()), typeOf(f.getName(), null)));
            }
        }
    }

    /** An upload token, valid for an hour (the backend hands it out as qn_token). */
    public String issueToken() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        String token = "upload:" + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        return token;
    }

    public boolean has(String key) {
        return files.containsKey(key);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                upload(ex);
            } else if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
                download(ex);
            } else {
                send(ex, 405, "application/json", "{\"error\":\"method not allowed\"}".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        Map<String, Part> form = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
        Part token = form.get("token");
        // Only the token's presence and deadline are checked. Qiniu upload tokens are instead
        // signed and carry a put policy that limits the key they may write, so here any key can be
        // written with any live token.
        Long deadline = token == null ? null : tokens.get(token.text());
        if (deadline == null || deadline < System.currentTimeMillis()) {
            json(ex, 401, "{\"error\":\"bad token\"}");
            return;
        }
        Part file = form.get("file");
        if (file == null) {
            json(ex, 400, "{\"error\":\"file is empty\"}");
            return;
        }
        String hash = hash(file.body);
        String key = form.containsKey("key") ? form.get("key").text() : hash;
        if (files.putIfAbsent(key, new Stored(file.body, typeOf(key, file.type))) != null) {
            json(ex, 614, "{\"error\":\"file exists\"}");
            return;
        }
        json(ex, 200, "{\"hash\":\"" + hash + "\",\"key\":\"" + key.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    private void download(HttpExchange ex) throws IOException {
        String key = URLDecoder.decode(ex.getRequestURI().getRawPath().substring(1).replace("+", "%2B"), "UTF-8");
        Stored stored = files.get(key);
        if (stored == null) {
            json(ex, 404, "{\"error\":\"Document not found\"}");
            return;
        }
        String query = ex.getRequestURI().getRawQuery();
        Matcher vframe = query == null ? null : VFRAME.matcher(query);
        if (vframe != null && vframe.find()) {
            String format = vframe.group(1);
            send(ex, 200, "image/" + (format.equals("jpg") ? "jpeg" : format), frame(stored, Double.parseDouble(vframe.group(2)), format));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            int n = stored.bytes.length;
            int from = m.group(1).isEmpty() ? Math.max(0, n - Integer.parseInt(m.group(2))) : Integer.parseInt(m.group(1));
            int to = m.group(1).isEmpty() || m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Integer.parseInt(m.group(2)));
            if (from >= n || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + n);
                send(ex, 416, stored.type, new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
            byte[] part = new byte[to - from + 1];
            System.arraycopy(stored.bytes, from, part, 0, part.length);
            send(ex, 206, stored.type, part);
            return;
        }
        send(ex, 200, stored.type, stored.bytes);
    }

    /**
     * The frame at the offset (seconds). Video is not decoded here: the frame is a 320x180 picture
     * in a colour taken from the file's content and the offset, so each video and time differ.
     */
    private static byte[] frame(Stored stored, double offset, String format) throws IOException {
        int h = (java.util.Arrays.hashCode(stored.bytes) * 31) ^ Double.hashCode(offset);
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(64 + (h & 0x7f), 64 + (h >> 8 & 0x7f), 64 + (h >> 16 & 0x7f)));
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format.equals("jpg") ? "jpeg" : format, out);
        return out.toByteArray();
    }

    /**
     * The hash is a plain SHA-1 of the whole body in URL-safe Base64. Qiniu's etag hash adds a
     * leading marker byte and hashes files over 4 MB block by block, so the hashes here do not
     * match Qiniu's.
     */
    private static String hash(byte[] bytes) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String typeOf(String name, String given) {
        if (given != null && !given.equals("application/octet-stream")) return given;
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp4")) return "video/mp4";
        if (lower.endsWith(".glb")) return "model/gltf-binary";
        if (lower.endsWith(".apk")) return "application/vnd.android.package-archive";
        String guessed = URLConnection.guessContentTypeFromName(name);
        return guessed != null ? guessed : "application/octet-stream";
    }

    private static void json(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** One part of a multipart form. */
    static class Part {
        String type;
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** multipart/form-data, by field name. */
    static class Multipart {
        static Map<String, Part> parse(String contentType, byte[] body) {
            Map<String, Part> parts = new HashMap<>();
            Matcher b = contentType == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
            if (b == null || !b.find()) return parts;
            byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, headersEnd);
                if (headersEnd < 0 || next < 0) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    Part part = new Part();
                    Matcher type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
                    part.type = type.find() ? type.group(1).trim() : null;
                    part.body = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                    parts.put(name.group(1), part);
                }
                at = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
