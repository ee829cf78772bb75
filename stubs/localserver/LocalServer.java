// Stands in for every outside host the app calls (no run may reach a real one): the resource CDN,
// the Unsplash search API, the push server, the bug-report server and the Baidu face/body API.
// One loopback HTTP server (JDK com.sun.net.httpserver). The app reaches it through the setting
// NetworkHelper.SERVER_URL_SETTING ("app.server.url"), which start() sets to this server's URL.
//   GET  /<path>                     files under stubs/localserver/cdn; "<dir>.zip" is that folder
//                                    zipped on the fly (top folder included); 404 for anything else
//   GET  /search/photos/?query=&page=&per_page=   search of the local catalogue (unsplash.json)
//   GET  /photos/<id>/download       the download ping of a catalogue photo
//   GET  /unsplash/photo/<id>/<small|regular>.jpg a plain placeholder in the photo's colour and shape
//   POST /picskitapps/user/token/sign, /picskitapps/custom/msg/send   push registration
//   POST /bugtrace/report            bug report (multipart field "data", JSON)
//   GET  /oauth/2.0/token            issues an access token for the face/body endpoints
//   POST /rest/2.0/face/v3/detect    the rule of the face-SDK stand-in (facekit FaceDetector): a
//                                    flat image has no face, any other one upright face in the
//                                    middle, 72 landmarks laid out in the same order
//   POST /rest/2.0/image-classify/v1/body_seg  person mask computed from the posted image
// Run alone: java -cp <app class path> localserver.LocalServer [port] (port 8089 by default,
// NetworkHelper's default address).
package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import prilaren.com.pack.http.resposeBean.ResponseBase;

public class LocalServer {
    /** The setting the app reads its server address from (NetworkHelper.SERVER_URL_SETTING). */
    public static final String SERVER_URL_SETTING = "app.server.url";
    /** Kept in the system properties, so one server serves every class loader (Robolectric sandboxes). */
    private static final String INSTANCE_KEY = "localserver.instance";
    private static final ObjectMapper json = new ObjectMapper();

    /** Push tokens registered through token/sign, with their registration request. */
    public static final Map<String, JsonNode> pushTokens = new ConcurrentHashMap<>();
    /** Messages accepted by custom/msg/send, in arrival order. */
    public static final List<JsonNode> pushMessages = new CopyOnWriteArrayList<>();
    /** Bug reports received, in arrival order (the JSON of their "data" field). */
    public static final List<JsonNode> bugReports = new CopyOnWriteArrayList<>();
    /** Request paths served, in arrival order ("GET /config/config.json"). */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    private static final Set<String> accessTokens = ConcurrentHashMap.newKeySet();

    private final File root;
    private final String baseUrl;

    private LocalServer(File root, String baseUrl) {
        this.root = root;
        this.baseUrl = baseUrl;
    }

    /** Starts the server on a free loopback port once, points the app at it and returns its URL. */
    public static synchronized String start() {
        Object running = System.getProperties().get(INSTANCE_KEY);
        if (running instanceof HttpServer) {
            return System.getProperty(SERVER_URL_SETTING);
        }
        try {
            HttpServer server = create(0);
            System.getProperties().put(INSTANCE_KEY, server);
            return System.getProperty(SERVER_URL_SETTING);
        } catch (IOException e) {
            throw new IllegalStateException("local server did not start", e);
        }
    }

    public static void main(String[] args) throws IOException {
        create(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("local server at " + System.getProperty(SERVER_URL_SETTING));
    }

    private static HttpServer create(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        File root = new File(System.getProperty("localserver.root", "stubs/localserver")).getAbsoluteFile();
        LocalServer handler = new LocalServer(root, base);
        server.createContext("/", exchange -> {
            try {
                handler.handle(exchange);
            } catch (Throwable e) {
                handler.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        System.setProperty(SERVER_URL_SETTING, base);
        return server;
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        requests.add(method + " " + path);
        byte[] body = readAll(ex.getRequestBody());

        // The search is answered without checking any Authorization header, whereas the real
        // Unsplash API turns away requests that carry no access key.
        if (path.startsWith("/search/photos")) {
            sendJson(ex, 200, searchPhotos(query));
        } else if (path.matches("/photos/[^/]+/download")) {
            JsonNode photo = findPhoto(path.split("/")[2]);
            if (photo == null) sendJson(ex, 404, error("Couldn't find Photo"));
            else sendJson(ex, 200, json.createObjectNode().put("url", photoUrl(photo, "regular")));
        } else if (path.matches("/unsplash/photo/[^/]+/(small|regular)\\.jpg")) {
            String[] parts = path.split("/");
            JsonNode photo = findPhoto(parts[3]);
            if (photo == null) send(ex, 404, "text/plain", new byte[0]);
            else send(ex, 200, "image/jpeg", placeholder(photo, parts[4].startsWith("small") ? 400 : 1080));
        } else if (path.equals("/picskitapps/user/token/sign") && method.equals("POST")) {
            JsonNode req = json.readTree(body);
            String token = req == null ? "" : req.path("token").asText("");
            if (token.isEmpty()) {
                sendJson(ex, 200, clientResponse(ResponseBase.ERROR, "token missing"));
            } else {
                pushTokens.put(token, req);
                sendJson(ex, 200, clientResponse(ResponseBase.SUCCESS, "success"));
            }
        } else if (path.equals("/picskitapps/custom/msg/send") && method.equals("POST")) {
            JsonNode req = json.readTree(body);
            JsonNode messages = req == null ? null : req.get("messages");
            if (req == null || !pushTokens.containsKey(req.path("token").asText(""))) {
                sendJson(ex, 200, clientResponse(ResponseBase.ERROR, "token not registered"));
            } else if (messages == null || !messages.isArray() || messages.size() == 0) {
                sendJson(ex, 200, clientResponse(ResponseBase.ERROR, "no messages"));
            } else {
                for (JsonNode m : messages) pushMessages.add(m);
                sendJson(ex, 200, clientResponse(ResponseBase.SUCCESS, "success").put("data", messages.size()));
            }
        } else if (path.equals("/bugtrace/report") && method.equals("POST")) {
            String data = multipartField(ex.getRequestHeaders().getFirst("Content-Type"), body, "data");
            JsonNode report = data == null ? null : json.readTree(data);
            if (report == null) {
                sendJson(ex, 400, clientResponse(ResponseBase.ERROR, "no data"));
            } else {
                bugReports.add(report);
                sendJson(ex, 200, clientResponse(ResponseBase.SUCCESS, "success"));
            }
        } else if (path.equals("/oauth/2.0/token")) {
            // Any non-blank client id and secret are accepted here, whereas the real token service
            // checks them against registered applications and refuses unknown ones.
            if (!"client_credentials".equals(query.get("grant_type")) || isBlank(query.get("client_id")) || isBlank(query.get("client_secret"))) {
                sendJson(ex, 401, json.createObjectNode().put("error", "invalid_client").put("error_description", "unknown client id"));
            } else {
                String token = UUID.randomUUID().toString();
                // A token stays valid here for as long as the process runs, since nothing ever
                // removes one from the set, even though expires_in is reported; the real service
                // stops accepting a token once that time has passed.
                accessTokens.add(token);
                sendJson(ex, 200, json.createObjectNode().put("access_token", token).put("expires_in", 2592000));
            }
        } else if (path.equals("/rest/2.0/face/v3/detect") || path.equals("/rest/2.0/image-classify/v1/body_seg")) {
            if (!accessTokens.contains(query.get("access_token"))) {
                sendJson(ex, 200, baiduError(110, "Access token invalid or no longer valid"));
                return;
            }
            String text = new String(body, StandardCharsets.UTF_8);
            if (path.endsWith("detect")) {
                JsonNode req = json.readTree(text);
                BufferedImage image = req == null ? null : decodeImage(req.path("image").asText(""));
                if (image == null) sendJson(ex, 200, baiduError(222203, "image check fail"));
                else if (!hasDetail(image)) sendJson(ex, 200, baiduError(222202, "pic not has face"));
                else sendJson(ex, 200, face(image));
            } else {
                BufferedImage image = decodeImage(parseForm(text).get("image"));
                sendJson(ex, 200, image == null ? baiduError(216201, "image format error") : bodySeg(image));
            }
        } else if (method.equals("GET") || method.equals("HEAD")) {
            serveFile(ex, path);
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    // ---- CDN ----

    private void serveFile(HttpExchange ex, String rawPath) throws IOException {
        String rel = URLDecoder.decode(rawPath, "UTF-8");
        File cdn = new File(root, "cdn").getCanonicalFile();
        File file = new File(cdn, rel).getCanonicalFile();
        if (!file.getPath().startsWith(cdn.getPath() + File.separator)) {
            send(ex, 404, "text/plain", new byte[0]);
        } else if (file.isFile()) {
            send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
        } else if (rel.endsWith(".zip") && new File(file.getPath().substring(0, file.getPath().length() - 4)).isDirectory()) {
            send(ex, 200, "application/zip", zip(new File(file.getPath().substring(0, file.getPath().length() - 4))));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            addToZip(zip, dir, dir.getName() + "/");
        }
        return out.toByteArray();
    }

    private static void addToZip(ZipOutputStream zip, File dir, String prefix) throws IOException {
        zip.putNextEntry(new ZipEntry(prefix));
        zip.closeEntry();
        File[] files = dir.listFiles();
        if (files == null) return;
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addToZip(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".pdf")) return "application/pdf";
        return "application/octet-stream";
    }

    // ---- Unsplash ----

    private JsonNode catalogue() throws IOException {
        return json.readTree(new File(root, "unsplash.json"));
    }

    private JsonNode findPhoto(String id) throws IOException {
        for (JsonNode photo : catalogue()) {
            if (photo.path("id").asText().equals(id)) return photo;
        }
        return null;
    }

    /** Photos whose description or tags contain every word of the query, paged (page from 1). */
    private ObjectNode searchPhotos(Map<String, String> query) throws IOException {
        String q = query.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        int page = Math.max(1, parseInt(query.get("page"), 1));
        int perPage = Math.max(1, Math.min(30, parseInt(query.get("per_page"), 10)));
        List<JsonNode> hits = new ArrayList<>();
        if (!q.isEmpty()) {
            for (JsonNode photo : catalogue()) {
                String text = (photo.path("description").asText() + " " + photo.path("tags").toString()).toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : q.split("\\s+")) all &= text.contains(word);
                if (all) hits.add(photo);
            }
        }
        ObjectNode result = json.createObjectNode();
        result.put("total", hits.size());
        result.put("total_pages", (hits.size() + perPage - 1) / perPage);
        ArrayNode results = result.putArray("results");
        for (int i = (page - 1) * perPage; i < Math.min(hits.size(), page * perPage); i++) {
            JsonNode p = hits.get(i);
            String id = p.path("id").asText();
            ObjectNode item = results.addObject();
            item.put("id", id);
            item.put("color", p.path("color").asText());
            item.put("width", p.path("width").asInt());
            item.put("height", p.path("height").asInt());
            item.put("description", p.path("description").asText());
            item.putObject("urls").put("small", photoUrl(p, "small")).put("regular", photoUrl(p, "regular"));
            ObjectNode user = item.putObject("user");
            user.put("name", p.path("user").asText());
            user.putObject("links").put("html", baseUrl + "users/" + p.path("user").asText().toLowerCase(Locale.ROOT).replace(' ', '_'));
            item.putObject("links").put("download_location", baseUrl + "photos/" + id + "/download");
        }
        return result;
    }

    private String photoUrl(JsonNode photo, String size) {
        return baseUrl + "unsplash/photo/" + photo.path("id").asText() + "/" + size + ".jpg";
    }

    /** A plain image in the photo's colour with the photo's aspect ratio, width w. */
    private static byte[] placeholder(JsonNode photo, int w) throws IOException {
        int h = Math.max(1, w * photo.path("height").asInt(1) / Math.max(1, photo.path("width").asInt(1)));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(photo.path("color").asText("#808080")));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    // ---- push, bug report ----

    private static ObjectNode clientResponse(ResponseBase code, String msg) {
        ObjectNode node = json.createObjectNode();
        node.put("resultCode", code.getResultCode());
        node.put("msg", msg);
        node.putNull("data");
        return node;
    }

    /** The value of one text field of a multipart/form-data body. */
    private static String multipartField(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        for (String part : new String(body, StandardCharsets.UTF_8).split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"" + name + "\"")) continue;
            String value = part.substring(headerEnd + 4);
            return value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
        }
        return null;
    }

    // ---- face / body ----

    private static ObjectNode baiduError(int code, String msg) {
        ObjectNode node = json.createObjectNode();
        node.put("error_code", code);
        node.put("error_msg", msg);
        node.put("log_id", System.nanoTime());
        node.putNull("result");
        return node;
    }

    /** As the face-SDK stand-in: the luminance over a 16x16 sample grid varies (deviation above 4). */
    private static boolean hasDetail(BufferedImage image) {
        int n = 16;
        double sum = 0, sq = 0;
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                int c = image.getRGB((int) ((i + 0.5f) * image.getWidth() / n), (int) ((j + 0.5f) * image.getHeight() / n));
                double l = 0.299 * ((c >> 16) & 0xff) + 0.587 * ((c >> 8) & 0xff) + 0.114 * (c & 0xff);
                sum += l;
                sq += l * l;
            }
        }
        double mean = sum / (n * n);
        return Math.sqrt(Math.max(0, sq / (n * n) - mean * mean)) > 4;
    }

    /** One face, its box 40 % of the shorter side in the middle, in the detect API's answer shape. */
    private static ObjectNode face(BufferedImage image) {
        float size = Math.min(image.getWidth(), image.getHeight()) * 0.4f;
        float left = (image.getWidth() - size) / 2, top = (image.getHeight() - size) / 2, cx = left + size / 2;
        float[][] p = new float[72][];
        for (int i = 0; i <= 12; i++) {
            double a = Math.PI - Math.PI * i / 12;
            p[i] = new float[]{cx + (float) Math.cos(a) * size * 0.45f, top + size * 0.45f + (float) Math.sin(a) * size * 0.5f};
        }
        for (int side = 0; side < 2; side++) {
            float ex = cx + (side == 0 ? -0.2f : 0.2f) * size, ey = top + size * 0.4f;
            int eye = side == 0 ? 13 : 30, brow = side == 0 ? 22 : 39;
            for (int k = 0; k < 8; k++) {
                double a = Math.PI * 2 * k / 8;
                p[eye + k] = new float[]{ex + (float) Math.cos(a) * size * 0.08f, ey + (float) Math.sin(a) * size * 0.03f};
                p[brow + k] = new float[]{ex - size * 0.1f + k * size * 0.2f / 7, ey - size * 0.1f - (float) Math.sin(Math.PI * k / 7) * size * 0.03f};
            }
            p[eye + 8] = new float[]{ex, ey};
        }
        float ny = top + size * 0.62f;
        float[][] nose = {{0, 0.42f - 0.62f}, {0, 0.52f - 0.62f}, {-0.08f, -0.03f}, {-0.09f, 0.02f}, {-0.03f, 0.05f}, {0.03f, 0.05f},
                {0.08f, -0.03f}, {0.09f, 0.02f}, {0, 0.02f}, {-0.04f, 0.03f}, {0.04f, 0.03f}};
        for (int k = 0; k < nose.length; k++) p[47 + k] = new float[]{cx + nose[k][0] * size, ny + nose[k][1] * size};
        float my = top + size * 0.78f, mw = size * 0.18f, mh = size * 0.06f;
        p[58] = new float[]{cx - mw, my};
        p[62] = new float[]{cx + mw, my};
        for (int k = 0; k < 3; k++) {
            float x = cx - mw / 2 + k * mw / 2, xr = cx + mw / 2 - k * mw / 2;
            p[59 + k] = new float[]{x, my - mh};
            p[68 - k] = new float[]{xr, my + mh};
            p[71 - k] = new float[]{x, my - mh * 0.2f};
            p[63 + k] = new float[]{xr, my + mh * 0.2f};
        }
        ObjectNode face = json.createObjectNode();
        face.put("face_token", UUID.randomUUID().toString().replace("-", ""));
        face.putObject("location").put("left", left).put("top", top).put("width", size).put("height", size).put("rotation", 0);
        face.put("face_probability", 1.0);
        face.putObject("angle").put("yaw", 0).put("pitch", 0).put("roll", 0);
        ArrayNode marks = face.putArray("landmark72");
        for (float[] xy : p) marks.addObject().put("x", xy[0]).put("y", xy[1]);
        ObjectNode node = json.createObjectNode();
        node.put("error_code", 0);
        node.put("error_msg", "SUCCESS");
        node.put("log_id", System.nanoTime());
        ObjectNode result = node.putObject("result");
        result.put("face_num", 1);
        result.putArray("face_list").add(face);
        return node;
    }

    /** Base64 of a JPEG/PNG, also when that Base64 text was itself Base64-encoded once more. */
    private static BufferedImage decodeImage(String base64) {
        if (isBlank(base64)) return null;
        try {
            byte[] data = Base64.getMimeDecoder().decode(base64);
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data)));
            return image;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    /**
     * The person is taken to be what differs from the background, whose colour is the mean of the
     * image border: pixels far from it are foreground. labelmap is a grey PNG (255 person, 0 not);
     * foreground is the image with the background made transparent.
     */
    private static ObjectNode bodySeg(BufferedImage image) throws IOException {
        int w = image.getWidth(), h = image.getHeight();
        long r = 0, g = 0, b = 0, n = 0;
        for (int x = 0; x < w; x++) {
            for (int y : new int[]{0, h - 1}) {
                int c = image.getRGB(x, y);
                r += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255; n++;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x : new int[]{0, w - 1}) {
                int c = image.getRGB(x, y);
                r += (c >> 16) & 255; g += (c >> 8) & 255; b += c & 255; n++;
            }
        }
        r /= n; g /= n; b /= n;
        BufferedImage label = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        BufferedImage fore = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int count = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = image.getRGB(x, y);
                long dr = ((c >> 16) & 255) - r, dg = ((c >> 8) & 255) - g, db = (c & 255) - b;
                boolean person = dr * dr + dg * dg + db * db > 60 * 60;
                if (person) {
                    count++;
                    label.getRaster().setSample(x, y, 0, 255);
                    fore.setRGB(x, y, c | 0xff000000);
                }
            }
        }
        ObjectNode node = json.createObjectNode();
        node.put("log_id", System.nanoTime());
        node.put("person_num", count > 0 ? 1 : 0);
        node.put("labelmap", png(label));
        node.put("foreground", count > 0 ? png(fore) : "");
        return node;
    }

    private static String png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    // ---- plumbing ----

    private static ObjectNode error(String msg) {
        ObjectNode node = json.createObjectNode();
        node.putArray("errors").add(msg);
        return node;
    }

    private static Map<String, String> parseForm(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int len; (len = in.read(buf)) > 0; ) out.write(buf, 0, len);
        return out.toByteArray();
    }

    private void sendJson(HttpExchange ex, int code, JsonNode node) throws IOException {
        send(ex, code, "application/json;charset=utf-8", json.writeValueAsBytes(node));
    }

    private void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
