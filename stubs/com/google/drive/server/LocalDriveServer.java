// Stand-in for the Google Drive v3 server (www.googleapis.com). A small local HTTP server on the loopback
// address that the real Drive client (google-api-services-drive) reaches when the app's Drive root URL setting
// (system property remindnote.drive.rootUrl) points at rootUrl(). It keeps the files in a folder: <id>.json
// holds a file's metadata, <id>.bin its content. Served calls: files.list (q with name/mimeType '=' or '!=',
// 'id' in parents, trashed=, appProperties has { key= and value= }, joined by "and"; spaces=appDataFolder or
// drive), files.create without content and with content (uploadType multipart or resumable), files.get (metadata
// or alt=media), files.update (PATCH, or POST with X-HTTP-Method-Override) and files.delete (with the
// descendants). Requests without an "Authorization: Bearer <token>" header, whose token the sign-in stand-in's
// GoogleAuthUtil gave, get 401, as on Drive.
package com.google.drive.server;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LocalDriveServer {
    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private final HttpServer server;
    private final File folder;
    private final Map<String, JsonObject> pendingUploads = new HashMap<String, JsonObject>();
    private final Map<String, ByteArrayOutputStream> uploadedBytes = new HashMap<String, ByteArrayOutputStream>();

    private LocalDriveServer(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server over the folder on a free loopback port. */
    public static LocalDriveServer start(File folder) throws IOException {
        return new LocalDriveServer(folder);
    }

    /** The root URL to give the Drive client (Drive.Builder.setRootUrl). */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Metadata of every stored file that is not trashed. */
    public synchronized List<JsonObject> files() throws IOException {
        List<JsonObject> live = new ArrayList<JsonObject>();
        for (JsonObject f : allFiles()) {
            if (!f.get("trashed").getAsBoolean()) {
                live.add(f);
            }
        }
        return live;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Bearer ") || !GoogleAuthUtil.isValid(auth.substring(7))) {
                error(ex, 401, "Login Required");
                return;
            }
            String method = ex.getRequestMethod();
            String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if (override != null) {
                method = override;
            }
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = query(ex.getRequestURI().getRawQuery());
            boolean upload = path.startsWith(UPLOAD);
            String rest = upload ? path.substring(UPLOAD.length()) : path.startsWith(FILES) ? path.substring(FILES.length()) : null;
            String id = rest != null && rest.startsWith("/") ? rest.substring(1) : null;
            if (rest == null || (id == null && !rest.isEmpty())) {
                error(ex, 404, "Not Found");
            } else if (upload && params.containsKey("upload_id")) {
                resumableChunk(ex, params.get("upload_id"));
            } else if (upload) {
                upload(ex, id, params);
            } else if (id == null && method.equals("GET")) {
                list(ex, params);
            } else if (id == null && method.equals("POST")) {
                // Every stored field is returned, whatever the fields parameter asks for, while
                // Drive v3 by default returns only kind, id, name and mimeType; get, update,
                // uploads and list here ignore fields too.
                send(ex, 200, store(null, merge(newFile(), json(body(ex))), null));
            } else if (!exists(id)) {
                error(ex, 404, "File not found: " + id);
            } else if (method.equals("GET") && "media".equals(params.get("alt"))) {
                byte[] content = content(id);
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
                ex.getResponseBody().write(content);
            } else if (method.equals("GET")) {
                send(ex, 200, meta(id));
            } else if (method.equals("PATCH")) {
                send(ex, 200, store(id, update(meta(id), json(body(ex)), params), null));
            } else if (method.equals("DELETE")) {
                delete(id);
                ex.sendResponseHeaders(204, -1);
            } else {
                error(ex, 405, "Method not allowed");
            }
        } catch (IllegalArgumentException e) {
            error(ex, 400, "Invalid Value: " + e.getMessage());
        } finally {
            ex.close();
        }
    }

    /* ---- uploads ---- */

    private void upload(HttpExchange ex, String id, Map<String, String> params) throws IOException {
        String type = params.get("uploadType");
        JsonObject base = id == null ? newFile() : meta(id);
        if ("resumable".equals(type)) {
            byte[] body = body(ex);
            JsonObject metadata = body.length == 0 ? new JsonObject() : json(body);
            String uploadId = UUID.randomUUID().toString().replace("-", "");
            JsonObject pending = id == null ? merge(base, metadata) : update(base, metadata, params);
            pendingUploads.put(uploadId, pending);
            uploadedBytes.put(uploadId, new ByteArrayOutputStream());
            ex.getResponseHeaders().set("Location", rootUrl() + UPLOAD.substring(1) + (id == null ? "" : "/" + id)
                    + "?uploadType=resumable&upload_id=" + uploadId);
            ex.sendResponseHeaders(200, -1);
        } else if ("multipart".equals(type)) {
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
            if (!m.find()) {
                throw new IllegalArgumentException("multipart without boundary");
            }
            List<byte[]> parts = parts(body(ex), m.group(1));
            if (parts.size() < 2) {
                throw new IllegalArgumentException("multipart needs metadata and media");
            }
            JsonObject metadata = json(parts.get(0));
            send(ex, 200, store(id, id == null ? merge(base, metadata) : update(base, metadata, params), parts.get(1)));
        } else {
            send(ex, 200, store(id, base, body(ex)));
        }
    }

    /** A PUT of the content (or of one chunk, named by Content-Range) to a resumable session. */
    private void resumableChunk(HttpExchange ex, String uploadId) throws IOException {
        JsonObject pending = pendingUploads.get(uploadId);
        if (pending == null) {
            error(ex, 404, "No upload session " + uploadId);
            return;
        }
        ByteArrayOutputStream bytes = uploadedBytes.get(uploadId);
        bytes.write(body(ex));
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(range == null ? "" : range);
        if (m.find() && Long.parseLong(m.group(2)) + 1 < Long.parseLong(m.group(3))) {
            ex.getResponseHeaders().set("Range", "bytes=0-" + m.group(2));
            ex.sendResponseHeaders(308, -1);
            return;
        }
        pendingUploads.remove(uploadId);
        uploadedBytes.remove(uploadId);
        send(ex, 200, store(pending.get("id").getAsString(), pending, bytes.toByteArray()));
    }

    private static List<byte[]> parts(byte[] body, String boundary) {
        List<byte[]> parts = new ArrayList<byte[]>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int afterDelimiter = start + delimiter.length;
            if (afterDelimiter + 1 < body.length && body[afterDelimiter] == '-' && body[afterDelimiter + 1] == '-') {
                break;
            }
            int contentStart = indexOf(body, headerEnd, afterDelimiter);
            int next = indexOf(body, delimiter, contentStart < 0 ? body.length : contentStart + headerEnd.length);
            if (contentStart < 0 || next < 0) {
                break;
            }
            int contentEnd = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
            byte[] part = new byte[contentEnd - contentStart - headerEnd.length];
            System.arraycopy(body, contentStart + headerEnd.length, part, 0, part.length);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /* ---- list and its q filter ---- */

    private void list(HttpExchange ex, Map<String, String> params) throws IOException {
        String q = params.get("q");
        String spaces = params.containsKey("spaces") ? params.get("spaces") : "drive";
        // All matches come back in one response with no nextPageToken; pageSize, pageToken and
        // orderBy are ignored, whereas Drive pages its results (100 per page by default) and can
        // sort them.
        JsonArray result = new JsonArray();
        for (JsonObject f : allFiles()) {
            boolean inSpace = false;
            for (String space : spaces.split(",")) {
                inSpace |= space.trim().equals(space(f));
            }
            if (inSpace && (q == null || q.trim().isEmpty() ? !f.get("trashed").getAsBoolean() : matches(f, q))) {
                result.add(f);
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("kind", "drive#fileList");
        out.addProperty("incompleteSearch", false);
        out.add("files", result);
        send(ex, 200, out);
    }

    private String space(JsonObject f) throws IOException {
        for (int depth = 0; depth < 100; depth++) {
            JsonArray parents = f.getAsJsonArray("parents");
            String parent = parents == null || parents.size() == 0 ? "root" : parents.get(0).getAsString();
            if (parent.equals("appDataFolder")) {
                return "appDataFolder";
            }
            if (!exists(parent)) {
                return "drive";
            }
            f = meta(parent);
        }
        return "drive";
    }

    private static final Pattern IN_PARENTS = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents", Pattern.CASE_INSENSITIVE);
    private static final Pattern STRING_FIELD = Pattern.compile("(name|mimeType)\\s*(=|!=)\\s*'((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern NAME_CONTAINS = Pattern.compile("name\\s+contains\\s+'((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern TRASHED = Pattern.compile("trashed\\s*(=|!=)\\s*(true|false)", Pattern.CASE_INSENSITIVE);
    private static final Pattern APP_PROPERTY = Pattern.compile(
            "appProperties\\s+has\\s*\\{\\s*key\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'\\s+and\\s+value\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'\\s*\\}");

    static boolean matches(JsonObject f, String q) {
        for (String clause : splitAnd(q)) {
            String c = clause.trim();
            Matcher m;
            if ((m = IN_PARENTS.matcher(c)).matches()) {
                JsonArray parents = f.getAsJsonArray("parents");
                boolean found = false;
                for (int i = 0; parents != null && i < parents.size(); i++) {
                    found |= parents.get(i).getAsString().equals(unescape(m.group(1)));
                }
                if (!found) {
                    return false;
                }
            } else if ((m = STRING_FIELD.matcher(c)).matches()) {
                boolean equal = unescape(m.group(3)).equals(f.has(m.group(1)) ? f.get(m.group(1)).getAsString() : null);
                if (equal != m.group(2).equals("=")) {
                    return false;
                }
            } else if ((m = NAME_CONTAINS.matcher(c)).matches()) {
                // Substring match: 'ote' finds a file named "Note" here, while Drive's contains on
                // a name only does prefix matching, so it would not find that file.
                if (!f.get("name").getAsString().contains(unescape(m.group(1)))) {
                    return false;
                }
            } else if ((m = TRASHED.matcher(c)).matches()) {
                boolean equal = f.get("trashed").getAsBoolean() == Boolean.parseBoolean(m.group(2).toLowerCase(Locale.ROOT));
                if (equal != m.group(1).equals("=")) {
                    return false;
                }
            } else if ((m = APP_PROPERTY.matcher(c)).matches()) {
                JsonObject props = f.getAsJsonObject("appProperties");
                String value = props == null || !props.has(unescape(m.group(1))) ? null : props.get(unescape(m.group(1))).getAsString();
                if (!unescape(m.group(2)).equals(value)) {
                    return false;
                }
            } else {
                // Drive also accepts or, not, fullText, date comparisons and other terms, which
                // this stub rejects with 400.
                throw new IllegalArgumentException("unsupported query term: " + c);
            }
        }
        return true;
    }

    /** Splits on "and" outside quotes and braces. */
    private static List<String> splitAnd(String q) {
        List<String> clauses = new ArrayList<String>();
        int depth = 0, start = 0;
        boolean quoted = false;
        for (int i = 0; i < q.length(); i++) {
            char ch = q.charAt(i);
            if (quoted && ch == '\\') {
                i++;
            } else if (ch == '\'') {
                quoted = !quoted;
            } else if (!quoted && ch == '{') {
                depth++;
            } else if (!quoted && ch == '}') {
                depth--;
            } else if (!quoted && depth == 0 && Character.isWhitespace(ch) && q.regionMatches(true, i + 1, "and", 0, 3)
                    && i + 4 < q.length() && Character.isWhitespace(q.charAt(i + 4))) {
                clauses.add(q.substring(start, i));
                start = i + 4;
                i += 3;
            }
        }
        clauses.add(q.substring(start));
        return clauses;
    }

    private static String unescape(String s) {
        return s.replace("\\'", "'").replace("\\\\", "\\");
    }

    /* ---- storage ---- */

    private JsonObject newFile() {
        String now = now();
        JsonObject f = new JsonObject();
        f.addProperty("kind", "drive#file");
        f.addProperty("id", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        f.addProperty("name", "Untitled");
        f.addProperty("mimeType", "application/octet-stream");
        f.addProperty("trashed", false);
        f.addProperty("createdTime", now);
        f.addProperty("modifiedTime", now);
        return f;
    }

    /** Copies the writable fields of the request body (name, mimeType, parents, appProperties, ...) onto f. */
    private static JsonObject merge(JsonObject f, JsonObject metadata) {
        for (Map.Entry<String, JsonElement> e : metadata.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("kind")) {
                f.add(e.getKey(), e.getValue());
            }
        }
        if (!f.has("parents")) {
            JsonArray root = new JsonArray();
            root.add("root");
            f.add("parents", root);
        }
        return f;
    }

    /** files.update: merges the body (parents only through addParents/removeParents) and stamps modifiedTime. */
    private static JsonObject update(JsonObject f, JsonObject metadata, Map<String, String> params) {
        JsonArray parents = f.getAsJsonArray("parents");
        // A parents field in the body is dropped without notice; Drive refuses it on update with a
        // fieldNotWritable error and wants addParents/removeParents instead.
        metadata.remove("parents");
        // appProperties in the body replace the stored map whole, while Drive merges the keys and
        // removes a key set to null; e.g. stored {a:1} and body {b:2} leave only {b:2} here.
        merge(f, metadata);
        JsonArray newParents = new JsonArray();
        String remove = params.containsKey("removeParents") ? "," + params.get("removeParents") + "," : "";
        for (int i = 0; parents != null && i < parents.size(); i++) {
            if (!remove.contains("," + parents.get(i).getAsString() + ",")) {
                newParents.add(parents.get(i));
            }
        }
        for (String add : params.containsKey("addParents") ? params.get("addParents").split(",") : new String[0]) {
            newParents.add(add);
        }
        f.add("parents", newParents);
        f.addProperty("modifiedTime", now());
        return f;
    }

    private JsonObject store(String id, JsonObject f, byte[] content) throws IOException {
        if (id != null) {
            f.addProperty("id", id);
        }
        String fileId = f.get("id").getAsString();
        if (content != null) {
            try (OutputStream out = new FileOutputStream(new File(folder, fileId + ".bin"))) {
                out.write(content);
            }
            f.addProperty("size", String.valueOf(content.length));
        }
        Files.write(new File(folder, fileId + ".json").toPath(), f.toString().getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private boolean exists(String id) {
        return new File(folder, id + ".json").exists();
    }

    private JsonObject meta(String id) throws IOException {
        return json(Files.readAllBytes(new File(folder, id + ".json").toPath()));
    }

    private byte[] content(String id) throws IOException {
        File f = new File(folder, id + ".bin");
        return f.exists() ? Files.readAllBytes(f.toPath()) : new byte[0];
    }

    private List<JsonObject> allFiles() throws IOException {
        List<JsonObject> all = new ArrayList<JsonObject>();
        File[] metas = folder.listFiles((d, n) -> n.endsWith(".json"));
        for (int i = 0; metas != null && i < metas.length; i++) {
            all.add(json(Files.readAllBytes(metas[i].toPath())));
        }
        return all;
    }

    /** Permanent delete; like Drive, the file's descendants go too. */
    private void delete(String id) throws IOException {
        for (JsonObject f : allFiles()) {
            JsonArray parents = f.getAsJsonArray("parents");
            if (parents != null && parents.contains(new JsonPrimitive(id))) {
                delete(f.get("id").getAsString());
            }
        }
        new File(folder, id + ".json").delete();
        new File(folder, id + ".bin").delete();
    }

    /* ---- HTTP helpers ---- */

    private static byte[] body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static JsonObject json(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int code, JsonObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        // The error body has only code and message; Drive also sends an errors list with domain
        // and reason, which the client reads into the details of GoogleJsonResponseException.
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("error", err);
        send(ex, code, out);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
