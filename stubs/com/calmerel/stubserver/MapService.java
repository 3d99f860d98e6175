/*
 * Stand-in for the map service https://mapservice.example/ (AppService.getMap): POST map/positions
 * {r, t, quicmoId, longitude, latitude} answers {left, top}, the pixel position of that place on the
 * map picture whose bounds and size are in <data>/map.json (a plain equirectangular projection).
 * Answers in the envelope BaseEntity reads, like AppBackend.
 */
package com.calmerel.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MapService implements HttpHandler {
    /** The map picture: its size in pixels and the longitudes/latitudes of its edges. */
    static class MapPicture {
        double west, east, north, south;
        int width, height;
    }

    private final MapPicture map;

    public MapService(File dataDir) throws IOException {
        try (Reader in = Files.newBufferedReader(new File(dataDir, "map.json").toPath(), StandardCharsets.UTF_8)) {
            map = new Gson().fromJson(in, MapPicture.class);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            JsonObject answer = new JsonObject();
            if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().equals("/map/positions")) {
                answer.addProperty("code", 404);
                answer.addProperty("message", "请求地址不存在");
                AppBackend.reply(ex, 404, answer.toString());
                return;
            }
            JsonObject b = AppBackend.json(new String(MediaStorage.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            double lon = b.get("longitude").getAsDouble();
            double lat = b.get("latitude").getAsDouble();
            if (lon < map.west || lon > map.east || lat < map.south || lat > map.north) {
                answer.addProperty("code", 400);
                answer.addProperty("message", "位置不在地图范围内");
            } else {
                JsonObject at = new JsonObject();
                at.addProperty("left", (float) ((lon - map.west) / (map.east - map.west) * map.width));
                at.addProperty("top", (float) ((map.north - lat) / (map.north - map.south) * map.height));
                answer.addProperty("code", AppBackend.OK);
                answer.addProperty("message", "success");
                answer.add("data", at);
            }
            AppBackend.reply(ex, 200, answer.toString());
        } catch (RuntimeException e) {
            AppBackend.reply(ex, 400, "{\"code\":400,\"message\":\"请求格式错误\"}");
        } finally {
            ex.close();
        }
    }
}
