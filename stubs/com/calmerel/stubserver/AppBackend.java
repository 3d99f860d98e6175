/*
 * Stand-in for the app backend https://backend.example/ (sucailib/api/AppService.java): accounts,
 * login and Bearer tokens, materials with their photos and ball-face pages, categories, displays
 * (scenes) with their AR models, transforms and light bindings, the default display, upload
 * tokens (from MediaStorage), versions and the appearance. Answers are the envelope BaseEntity
 * reads, {"code", "message", "data"}, code 200 on success; a failed rule answers its code and
 * message. A request with an unknown Bearer token, or without one where an account is needed,
 * answers HTTP 401. State is in memory, seeded from <data>/accounts.json and <data>/library.json.
 */
package com.calmerel.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppBackend implements HttpHandler {
    static final int OK = 200;
    static final List<String> TYPES = Arrays.asList("ORDINARY_VIDEO", "COMPOSITE_VIDEO", "CAROUSEL", "SIGNAGE", "ARBALL", "ARMODEL");
    static final String LOGOUT = "auth/realms/spring-boot-quickstart/protocol/openid-connect/logout";

    static class Account {
        String username, password, userId, mobilePhone, indexPage, scanPage;
    }

    static class HtmlInfo {
        String htmlType, logo, title, position, text, videoUrl;
    }

    static class Photo {
        String materialPhotoId, photoUrl;
        HtmlInfo htmlInfo;
    }

    static class Material {
        String materialId, materialName, text, materialType, materialThumbnail, brandName, brandLogo, position, updateUser;
        String iosDownloadUrl, androidDownloadUrl;
        double materialWidth, materialHeight;
        List<String> urlArr;
        List<Photo> materialPhotos;
        boolean use;
    }

    static class Category {
        String materialCategoryId, categoryName;
        List<String> materialIds = new ArrayList<>();
    }

    static class ArModel {
        String arModelId, materialId;
        double[][] transform = {{1, 0, 0, 0}, {0, 1, 0, 0}, {0, 0, 1, 0}, {0, 0, 0, 1}};
        boolean lookCamera, horizontal, move;
        double moveX, moveY, moveZ, cycle = 20;
    }

    static class Scene {
        String sceneId, sceneTitle, sceneRemarks, updateTime, lid;
        boolean selection;
        List<ArModel> arModels = new ArrayList<>();
    }

    /** The seed file library.json. */
    static class Library {
        int loginVersion;
        JsonObject androidVersion;
        List<Material> materials = new ArrayList<>();
        List<Category> categories = new ArrayList<>();
        List<Scene> scenes = new ArrayList<>();
    }

    /** A broken rule: answered as the envelope's code and message. */
    static class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().create();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new ConcurrentHashMap<>();
    private final Library library;
    private final MediaStorage storage;
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    public AppBackend(File dataDir, MediaStorage storage) throws IOException {
        this.storage = storage;
        try (Reader in = Files.newBufferedReader(new File(dataDir, "accounts.json").toPath(), StandardCharsets.UTF_8)) {
            List<Account> list = gson.fromJson(in, new TypeToken<List<Account>>() {}.getType());
            for (Account a : list) accounts.put(a.username, a);
        }
        try (Reader in = Files.newBufferedReader(new File(dataDir, "library.json").toPath(), StandardCharsets.UTF_8)) {
            library = gson.fromJson(in, Library.class);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String method = ex.getRequestMethod();
            String body = new String(MediaStorage.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            Account user = null;
            if (token != null) {
                user = tokens.get(token);
                if (user == null) {
                    reply(ex, 401, envelope(401, "token 无效或已过期", null));
                    return;
                }
            }
            if (path.equals(LOGOUT)) {
                if (token != null) tokens.remove(token);
                reply(ex, OK, "{}");
                return;
            }
            if (user == null && !isPublic(method, path)) {
                reply(ex, 401, envelope(401, "请先登录", null));
                return;
            }
            String answer;
            synchronized (this) {
                try {
                    answer = envelope(OK, "success", route(method, path, query, body, user));
                } catch (Refused r) {
                    answer = r.code == 404 && r.getMessage() == null ? null : envelope(r.code, r.getMessage(), null);
                }
            }
            if (answer == null) {
                reply(ex, 404, envelope(404, "请求地址不存在", null));
            } else {
                reply(ex, OK, answer);
            }
        } catch (RuntimeException e) {
            reply(ex, 400, envelope(400, "请求格式错误：" + e.getMessage(), null));
        } finally {
            ex.close();
        }
    }

    private static boolean isPublic(String method, String path) {
        return path.equals("gin/user/login") || path.startsWith("gin/version") || (method.equals("GET") && path.equals("gin/scene/lid"));
    }

    private Object route(String method, String path, Map<String, String> q, String body, Account user) {
        String[] p = path.split("/");
        String route = method + " " + path;
        switch (route) {
            case "POST gin/user/login": return login(form(body));
            case "POST gin/user/info": {
                JsonObject info = new JsonObject();
                info.addProperty("userId", user.userId);
                info.addProperty("mobilePhone", user.mobilePhone);
                return info;
            }
            case "GET gin/version": return parseInt(q.get("verison")) >= library.loginVersion ? 1 : 0;
            case "GET gin/version/android": return library.androidVersion;
            case "GET gin/appearance": return appearance(user);
            case "POST gin/appearance": {
                JsonObject b = json(body);
                user.indexPage = str(b, "indexPage", user.indexPage);
                user.scanPage = str(b, "scanPage", user.scanPage);
                return null;
            }
            case "GET gin/upload/qn-token": {
                JsonObject t = new JsonObject();
                t.addProperty("qn_token", storage.issueToken());
                return t;
            }
            case "GET gin/material": return materialViews(library.materials);
            case "POST gin/material/v2": return createMaterial(json(body), user);
            case "PUT gin/material": return updateMaterial(json(body), user);
            case "DELETE gin/material": return deleteMaterial(q.get("materialId"));
            case "POST gin/material/v2/info": return setPage(json(body));
            case "DELETE gin/material/v2": photo(q.get("materialPhotoId")).htmlInfo = null; return null;
            case "POST gin/material/category": return setCategoriesOf(json(body));
            case "GET gin/category": {
                List<JsonObject> all = new ArrayList<>();
                for (Category c : library.categories) all.add(withMaterials(c));
                return all;
            }
            case "GET gin/category/category_name": {
                List<JsonObject> all = new ArrayList<>();
                for (Category c : library.categories) all.add(tagType(c));
                return all;
            }
            case "POST gin/category/material": return createCategory(json(body));
            case "PUT gin/category": return updateCategory(json(body));
            case "GET gin/scene": return q.containsKey("sceneId") ? Arrays.asList(sceneView(scene(q.get("sceneId")))) : sceneViews(null);
            case "POST gin/scene": return createScene(json(body));
            case "PUT gin/scene": return updateScene(json(body));
            case "DELETE gin/scene": library.scenes.remove(scene(q.get("sceneId"))); return null;
            case "GET gin/scene/lid": return sceneViews(required(q.get("lid"), "lid"));
            case "PUT gin/scene/lid": {
                JsonObject b = json(body);
                Scene s = scene(str(b, "sceneId", null));
                s.lid = required(str(b, "lid", null), "lid");
                touch(s);
                return null;
            }
            case "PUT gin/ar-model": return setSceneMaterials(json(body));
            default:
        }
        if (p.length == 3 && method.equals("GET") && p[1].equals("material")) return materialView(material(p[2]));
        if (p.length == 3 && p[1].equals("category") && method.equals("GET")) return withMaterials(category(p[2]));
        if (p.length == 3 && p[1].equals("category") && method.equals("DELETE")) {
            library.categories.remove(category(p[2]));
            return null;
        }
        if (p.length == 4 && method.equals("GET") && p[1].equals("category") && p[2].equals("material")) {
            Material m = material(p[3]);
            List<JsonObject> tags = new ArrayList<>();
            for (Category c : library.categories) if (c.materialIds.contains(m.materialId)) tags.add(tagType(c));
            return tags;
        }
        if (p.length == 3 && method.equals("PUT") && p[1].equals("ar-model")) return updateArModel(p[2], json(body));
        throw new Refused(404, null);
    }

    private JsonObject login(Map<String, String> form) {
        Account a = accounts.get(form.get("username"));
        if (a == null || !a.password.equals(form.get("password"))) throw new Refused(400, "用户名或密码错误");
        byte[] b = new byte[24];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        tokens.put(token.toString(), a);
        JsonObject res = new JsonObject();
        res.addProperty("access_token", token.toString());
        return res;
    }

    private JsonObject appearance(Account user) {
        JsonObject t = new JsonObject();
        t.addProperty("indexPage", user.indexPage);
        t.addProperty("scanPage", user.scanPage);
        return t;
    }

    // ---- materials

    private Material material(String id) {
        for (Material m : library.materials) if (m.materialId.equals(id)) return m;
        throw new Refused(400, "素材不存在");
    }

    private Photo photo(String id) {
        for (Material m : library.materials) {
            if (m.materialPhotos != null) for (Photo p : m.materialPhotos) if (p.materialPhotoId.equals(id)) return p;
        }
        throw new Refused(400, "图片不存在");
    }

    private boolean inUse(Material m) {
        for (Scene s : library.scenes) for (ArModel a : s.arModels) if (a.materialId.equals(m.materialId)) return true;
        return false;
    }

    private JsonObject materialView(Material m) {
        m.use = inUse(m);
        return gson.toJsonTree(m).getAsJsonObject();
    }

    private List<JsonObject> materialViews(List<Material> list) {
        List<JsonObject> views = new ArrayList<>();
        for (Material m : list) views.add(materialView(m));
        return views;
    }

    private Object createMaterial(JsonObject b, Account user) {
        Material m = new Material();
        m.materialType = str(b, "materialType", null);
        if (!TYPES.contains(m.materialType)) throw new Refused(400, "素材类型错误");
        m.urlArr = strings(b, "urlArr");
        if (m.urlArr.isEmpty() && Arrays.asList("ORDINARY_VIDEO", "CAROUSEL", "ARBALL").contains(m.materialType)) {
            throw new Refused(400, "请先上传文件");
        }
        if (m.materialType.equals("SIGNAGE") && str(b, "brandLogo", "").isEmpty()) throw new Refused(400, "请先上传文件");
        m.materialId = "m" + nextId++;
        if (m.materialType.equals("CAROUSEL") || m.materialType.equals("ARBALL")) {
            m.materialPhotos = new ArrayList<>();
            for (String url : m.urlArr) {
                Photo p = new Photo();
                p.materialPhotoId = "p" + nextId++;
                p.photoUrl = url;
                m.materialPhotos.add(p);
            }
        }
        apply(m, b, user);
        library.materials.add(0, m);
        return null;
    }

    private Object updateMaterial(JsonObject b, Account user) {
        Material m = material(str(b, "materialId", null));
        apply(m, b, user);
        return null;
    }

    /** The fields a create or an edit sends; the thumbnail follows from the type and the files. */
    private void apply(Material m, JsonObject b, Account user) {
        String name = str(b, "materialName", m.materialName);
        if (name == null || name.trim().isEmpty()) throw new Refused(400, "素材名称不能为空");
        m.materialName = name.trim();
        m.text = str(b, "text", m.text);
        m.brandName = str(b, "brandName", m.brandName);
        m.position = str(b, "position", m.position);
        m.brandLogo = str(b, "brandLogo", m.brandLogo);
        m.iosDownloadUrl = str(b, "iosDownloadUrl", m.iosDownloadUrl);
        m.androidDownloadUrl = str(b, "androidDownloadUrl", m.androidDownloadUrl);
        if (b.has("materialWidth")) m.materialWidth = b.get("materialWidth").getAsDouble();
        if (b.has("materialHeight")) m.materialHeight = b.get("materialHeight").getAsDouble();
        m.updateUser = user.username;
        String first = m.urlArr == null || m.urlArr.isEmpty() ? null : m.urlArr.get(0);
        switch (m.materialType) {
            case "ORDINARY_VIDEO": m.materialThumbnail = first + "?vframe/jpg/offset/0"; break;
            case "COMPOSITE_VIDEO":
                m.materialThumbnail = isEmpty(m.androidDownloadUrl) ? null : m.androidDownloadUrl + "?vframe/jpg/offset/0";
                break;
            case "SIGNAGE": m.materialThumbnail = m.brandLogo; break;
            case "ARMODEL": m.materialThumbnail = null; break;
            default: m.materialThumbnail = first;
        }
    }

    private Object deleteMaterial(String id) {
        Material m = material(id);
        if (inUse(m)) throw new Refused(400, "素材正在展示中使用，不能删除");
        library.materials.remove(m);
        for (Category c : library.categories) c.materialIds.remove(m.materialId);
        return null;
    }

    private Object setPage(JsonObject b) {
        Photo p = photo(str(b, "materialPhotoId", null));
        HtmlInfo h = new HtmlInfo();
        h.htmlType = str(b, "htmlType", null);
        h.title = str(b, "title", null);
        if ("image_text".equals(h.htmlType)) {
            h.logo = str(b, "logo", null);
            h.position = str(b, "position", null);
            h.text = str(b, "text", null);
        } else if ("video".equals(h.htmlType)) {
            h.videoUrl = required(str(b, "videoUrl", null), "videoUrl");
        } else {
            throw new Refused(400, "页面类型错误");
        }
        p.htmlInfo = h;
        return null;
    }

    // ---- categories

    private Category category(String id) {
        for (Category c : library.categories) if (c.materialCategoryId.equals(id)) return c;
        throw new Refused(400, "分类不存在");
    }

    private Category categoryNamed(String name) {
        for (Category c : library.categories) if (c.categoryName.equals(name)) return c;
        return null;
    }

    private JsonObject tagType(Category c) {
        JsonObject t = new JsonObject();
        t.addProperty("materialCategoryId", c.materialCategoryId);
        t.addProperty("categoryName", c.categoryName);
        t.addProperty("materialCount", c.materialIds.size());
        return t;
    }

    private JsonObject withMaterials(Category c) {
        List<Material> list = new ArrayList<>();
        for (String id : c.materialIds) list.add(material(id));
        JsonObject t = new JsonObject();
        t.addProperty("materialCategoryId", c.materialCategoryId);
        t.addProperty("categoryName", c.categoryName);
        t.add("materials", gson.toJsonTree(materialViews(list)));
        return t;
    }

    private List<String> materialIds(JsonObject b) {
        List<String> ids = new ArrayList<>();
        for (String id : strings(b, "materialIds")) if (!ids.contains(material(id).materialId)) ids.add(id);
        return ids;
    }

    private Object createCategory(JsonObject b) {
        String name = str(b, "categoryName", "").trim();
        if (name.isEmpty()) throw new Refused(400, "分类名不能为空");
        if (categoryNamed(name) != null) throw new Refused(400, "分类已存在");
        Category c = new Category();
        c.materialCategoryId = "c" + nextId++;
        c.categoryName = name;
        c.materialIds = materialIds(b);
        library.categories.add(c);
        return null;
    }

    private Object updateCategory(JsonObject b) {
        Category c = category(str(b, "materialCategoryId", null));
        String name = str(b, "categoryName", c.categoryName).trim();
        Category other = categoryNamed(name);
        if (name.isEmpty() || (other != null && other != c)) throw new Refused(400, name.isEmpty() ? "分类名不能为空" : "分类已存在");
        c.categoryName = name;
        c.materialIds = materialIds(b);
        return null;
    }

    /** The material is in exactly the named categories; unknown names become new categories. */
    private Object setCategoriesOf(JsonObject b) {
        Material m = material(str(b, "materialId", null));
        List<String> names = strings(b, "categoryNames");
        for (Category c : library.categories) {
            if (!names.contains(c.categoryName)) c.materialIds.remove(m.materialId);
        }
        for (String name : names) {
            if (name.trim().isEmpty()) continue;
            Category c = categoryNamed(name.trim());
            if (c == null) {
                c = new Category();
                c.materialCategoryId = "c" + nextId++;
                c.categoryName = name.trim();
                library.categories.add(c);
            }
            if (!c.materialIds.contains(m.materialId)) c.materialIds.add(m.materialId);
        }
        return null;
    }

    // ---- scenes

    private Scene scene(String id) {
        for (Scene s : library.scenes) if (s.sceneId.equals(id)) return s;
        throw new Refused(400, "展示不存在");
    }

    private void touch(Scene s) {
        s.updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** An AR model as the app reads it: its own placement joined with its material. */
    private JsonObject arModelView(Scene s, ArModel a) {
        JsonObject v = materialView(material(a.materialId));
        for (Map.Entry<String, JsonElement> e : gson.toJsonTree(a).getAsJsonObject().entrySet()) v.add(e.getKey(), e.getValue());
        v.addProperty("sceneId", s.sceneId);
        return v;
    }

    private JsonObject sceneView(Scene s) {
        JsonObject v = new JsonObject();
        v.addProperty("sceneId", s.sceneId);
        v.addProperty("sceneTitle", s.sceneTitle);
        v.addProperty("sceneRemarks", s.sceneRemarks);
        v.addProperty("updateTime", s.updateTime);
        v.addProperty("selection", s.selection);
        v.addProperty("lid", s.lid);
        JsonArray models = new JsonArray();
        for (ArModel a : s.arModels) models.add(arModelView(s, a));
        v.add("arModels", models);
        return v;
    }

    /** All displays, or those bound to the light; the default display comes first. */
    private List<JsonObject> sceneViews(String lid) {
        List<JsonObject> views = new ArrayList<>();
        for (Scene s : library.scenes) {
            if (lid != null && !lid.equals(s.lid)) continue;
            if (s.selection) views.add(0, sceneView(s)); else views.add(sceneView(s));
        }
        return views;
    }

    private ArModel arModelFor(String materialId) {
        ArModel a = new ArModel();
        a.arModelId = "a" + nextId++;
        a.materialId = materialId;
        return a;
    }

    private void checkOneBall(List<String> materialIds) {
        int balls = 0;
        for (String id : materialIds) if (material(id).materialType.equals("ARBALL")) balls++;
        if (balls > 1) throw new Refused(400, "大球素材最多只能添加一个");
    }

    private Object createScene(JsonObject b) {
        Scene s = new Scene();
        s.sceneTitle = str(b, "sceneTitle", "").trim();
        s.sceneRemarks = str(b, "sceneRemarks", "");
        if (s.sceneTitle.isEmpty()) throw new Refused(400, "请输入标题");
        List<String> ids = new ArrayList<>();
        if (b.has("arModels")) for (JsonElement e : b.getAsJsonArray("arModels")) ids.add(material(str(e.getAsJsonObject(), "materialId", null)).materialId);
        if (ids.isEmpty()) throw new Refused(400, "您还没有添加素材");
        checkOneBall(ids);
        s.sceneId = "s" + nextId++;
        for (String id : ids) s.arModels.add(arModelFor(id));
        s.selection = library.scenes.isEmpty();
        touch(s);
        library.scenes.add(s);
        JsonObject res = new JsonObject();
        res.addProperty("sceneId", s.sceneId);
        return res;
    }

    private Object updateScene(JsonObject b) {
        Scene s = scene(str(b, "sceneId", null));
        s.sceneTitle = str(b, "sceneTitle", s.sceneTitle);
        s.sceneRemarks = str(b, "sceneRemarks", s.sceneRemarks);
        if (b.has("selection") && b.get("selection").getAsBoolean()) {
            for (Scene other : library.scenes) other.selection = other == s;
        }
        touch(s);
        return null;
    }

    /** The display keeps the placement of the materials it still holds. */
    private Object setSceneMaterials(JsonObject b) {
        Scene s = scene(str(b, "sceneId", null));
        List<String> ids = materialIds(b);
        if (ids.isEmpty()) throw new Refused(400, "您还没有添加素材");
        checkOneBall(ids);
        List<ArModel> models = new ArrayList<>();
        for (String id : ids) {
            ArModel kept = null;
            for (ArModel a : s.arModels) if (a.materialId.equals(id)) kept = a;
            models.add(kept != null ? kept : arModelFor(id));
        }
        s.arModels = models;
        touch(s);
        return null;
    }

    private Object updateArModel(String id, JsonObject b) {
        for (Scene s : library.scenes) {
            for (ArModel a : s.arModels) {
                if (!a.arModelId.equals(id)) continue;
                if (b.has("transform")) {
                    double[][] t = gson.fromJson(b.get("transform"), double[][].class);
                    if (t.length != 4 || t[0].length != 4 || t[1].length != 4 || t[2].length != 4 || t[3].length != 4) {
                        throw new Refused(400, "transform 必须是 4×4 矩阵");
                    }
                    a.transform = t;
                }
                if (b.has("lookCamera")) a.lookCamera = b.get("lookCamera").getAsBoolean();
                if (b.has("horizontal")) a.horizontal = b.get("horizontal").getAsBoolean();
                if (b.has("move")) a.move = b.get("move").getAsBoolean();
                if (b.has("moveX")) a.moveX = b.get("moveX").getAsDouble();
                if (b.has("moveY")) a.moveY = b.get("moveY").getAsDouble();
                if (b.has("moveZ")) a.moveZ = b.get("moveZ").getAsDouble();
                if (b.has("cycle")) a.cycle = b.get("cycle").getAsDouble();
                touch(s);
                return null;
            }
        }
        throw new Refused(400, "模型不存在");
    }

    // ---- plumbing

    private String envelope(int code, String message, Object data) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        e.add("data", data == null ? null : gson.toJsonTree(data));
        return gson.toJson(e);
    }

    static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        try {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    static JsonObject json(String body) {
        JsonElement e = JsonParser.parseString(body);
        if (!e.isJsonObject()) throw new IllegalArgumentException("JSON object expected");
        return e.getAsJsonObject();
    }

    static String str(JsonObject b, String name, String fallback) {
        return b.has(name) && !b.get(name).isJsonNull() ? b.get(name).getAsString() : fallback;
    }

    static List<String> strings(JsonObject b, String name) {
        List<String> list = new ArrayList<>();
        if (b.has(name) && b.get(name).isJsonArray()) for (JsonElement e : b.getAsJsonArray(name)) list.add(e.getAsString());
        return list;
    }

    static String required(String value, String name) {
        if (isEmpty(value)) throw new Refused(400, name + " 不能为空");
        return value;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
