// Stand-in for the LiveCloud upload storage (the upload domains cloud control gives, on 127.0.0.1):
// form upload (Object.upload), block upload (Object.request, Object.block chains, Object.commit).
// It keeps what it stored by key, so a test can compare. Settings: upload.refuse (a token it answers with 401),
// upload.down (a path prefix, i.e. one of the domains, it answers with 503), upload.delay.ms (how long it holds each
// request before answering, default 0).
package host;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer implements Servers.Part {

    /** what was uploaded, by key (the file name for a form upload, the key the commit answers for a block upload) */
    public static final Map<String, byte[]> stored = new ConcurrentHashMap<>();

    private static final int PARALLEL = 3;
    private static final Pattern FIELD = Pattern.compile(" name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<>();

    @Override
    public Servers.Answer answer(String method, String path, String query, Map<String, List<String>> headers,
                                 byte[] body) throws InterruptedException {
        Thread.sleep(Long.parseLong(Servers.setting("upload.delay.ms", "0")));
        String domain = Servers.address() + path.substring(0, path.lastIndexOf('/'));
        String down = Servers.setting("upload.down", null);
        if (down != null && path.startsWith(down)) {
            return new Servers.Answer(503, "domain down");
        }
        Map<String, String> q = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            q.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        if (path.endsWith("/Object.upload")) {
            Map<String, String> form = form(headers.get("Content-Type").get(0), body);
            if (form.get("token").equals(Servers.setting("upload.refuse", null))) {
                return new Servers.Answer(401, "token refused");
            }
            return stored(form.get("filename"), form.get("file").getBytes(StandardCharsets.ISO_8859_1));
        } else if (path.endsWith("/Object.request")) {
            if (headers.get("Authorization").get(0).equals(Servers.setting("upload.refuse", null))) {
                return new Servers.Answer(401, "token refused");
            }
            int id = ids.incrementAndGet();
            StringBuilder heads = new StringBuilder();
            for (int i = 0; i < PARALLEL; i++) {
                heads.append(i == 0 ? "" : ",").append("{\"next_block_url\":\"").append(domain)
                        .append("/Object.block?id=").append(id).append("&block=").append(i).append("&chunk=0\"}");
            }
            return new Servers.Answer(200, "{\"parallel\":" + PARALLEL + ",\"commit_url\":\"" + domain
                    + "/Object.commit?id=" + id + "\",\"block_heads\":[" + heads + "]}");
        } else if (path.endsWith("/Object.block")) {
            String block = q.get("id") + "/" + q.get("block");
            int chunk = Integer.parseInt(q.get("chunk"));
            if (chunk == 0) {
                blocks.put(block, new ByteArrayOutputStream());
            }
            blocks.get(block).write(body, 0, body.length);
            return new Servers.Answer(200, "{\"next_block_url\":\"" + domain + "/Object.block?id=" + q.get("id")
                    + "&block=" + q.get("block") + "&chunk=" + (chunk + 1) + "\"}");
        } else if (path.endsWith("/Object.commit")) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (int i = 0; i < PARALLEL; i++) {
                file.writeBytes(blocks.remove(q.get("id") + "/" + i).toByteArray());
            }
            return stored("upload-" + q.get("id"), file.toByteArray());
        }
        return new Servers.Answer(404, "no such upload request: " + path);
    }

    private static Servers.Answer stored(String key, byte[] data) {
        stored.put(key, data);
        return new Servers.Answer(200, "{\"key\":\"" + key + "\",\"size\":" + data.length + "}");
    }

    /** the fields of a multipart form (bytes kept as ISO-8859-1 text); a file field's name under "filename" */
    private static Map<String, String> form(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher m = FIELD.matcher(split < 0 ? "" : part.substring(0, split));
            if (m.find()) {
                fields.put(m.group(1), part.substring(split + 4, part.length() - 2));
                if (m.group(3) != null) {
                    fields.put("filename", m.group(3));
                }
            }
        }
        return fields;
    }
}
