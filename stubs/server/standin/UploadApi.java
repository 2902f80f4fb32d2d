/*
 * Stand-in server, UpYun's form upload: checks the policy's signature against the bucket's form
 * key and its expiry, stores the file under the policy's save-key, and serves it back.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

class UploadApi {

    /** Stored files by bucket + save-key. */
    private final Map<String, byte[]> files = new HashMap<>();

    UploadApi(StandInServer server) {
        JsonObject keys = server.seed("uploadBuckets").getAsJsonObject();
        server.route("POST", "upyun/([^/]+)", call -> {
            String bucket = call.arg(1);
            Map<String, byte[]> form = parts(call);
            String policy = text(form.get("policy"));
            JsonObject fields = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!keys.has(bucket) || !fields.get("bucket").getAsString().equals(bucket)
                    || !md5(policy + "&" + keys.get(bucket).getAsString()).equals(text(form.get("signature")))) {
                return reply(401, "signature error", null);
            }
            if (fields.get("expiration").getAsLong() < System.currentTimeMillis() / 1000) {
                return reply(403, "policy expired", null);
            }
            // Only bucket, expiration and save-key are read from the policy: the save-key is
            // stored exactly as written, so placeholders that UpYun fills in, such as {year} or
            // {filemd5}, stay literal here, and limits that UpYun enforces, such as
            // content-length-range, are never checked.
            String saveKey = fields.get("save-key").getAsString();
            files.put(bucket + saveKey, form.get("file"));
            return reply(200, "ok", saveKey);
        });
        server.route("GET", "upyun/([^/]+)(/.+)", call -> {
            byte[] file = files.get(call.arg(1) + call.arg(2));
            return file == null ? "no content" : file;
        });
    }

    private static JsonObject reply(int code, String message, String url) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.addProperty("url", url);
        return reply;
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(StandInServer.Call call) {
        String type = call.headers.get("Content-type").get(0);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String body = new String(call.bytes, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head > 0 && name > 0 && name < head) {
                String content = part.substring(head + 4, part.length() - 2);
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static String text(byte[] bytes) {
        return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
