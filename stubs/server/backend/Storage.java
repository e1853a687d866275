// Stand-in for the app's servers: the object storage https://<bucket>.cos.<region>.example/<key> (PUT with
// a valid signature stores, GET serves), its settings and upload signatures (api/sign/get_cos_config,
// get_cos_sign) and api/common/upload. The bucket and region are the operator's (seed/storage.json).
//
// Accepted signatures (Authorization header):
//  - get_cos_sign's "q-ak=<secretid>&q-user=<userid>&q-key-time=<start>;<end>&q-signature=<hex HMAC-SHA1 with
//    secretkey of "<userid>\n<start>;<end>">": within its time, for keys named <dir>/<userid>_…;
//  - "<secretid>:<hex HMAC-SHA1 with secretkey of "PUT /<key>">" (with x-cos-appid, if sent, the appid).
// The operator can change the key the bucket checks (GET /__backend/storage_key?secretkey=…; without it, back to
// the configured one): the app server keeps signing with its configured key, so its signatures are refused.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Storage {

    private final String bucket, region, appid, secretId, secretKey;
    private volatile String bucketKey;
    /** key → the stored object. */
    private final Map<String, Backend.Response> objects = new ConcurrentHashMap<>();

    Storage(App app) {
        JsonObject seed = App.seed("storage").getAsJsonObject();
        bucket = seed.get("bucket").getAsString();
        region = seed.get("region").getAsString();
        appid = seed.get("appid").getAsString();
        secretId = seed.get("secretid").getAsString();
        secretKey = seed.get("secretkey").getAsString();
        bucketKey = secretKey;
        Accounts accounts = app.accounts;
        Backend b = app.backend;
        b.host(bucket + ".cos." + region + ".example", r -> {
            String key = r.path.substring(1);
            if (r.method.equals("PUT")) {
                if (key.isEmpty() || !allowed(key, r)) {
                    return new Backend.Response(403, "text/plain", "SignatureDoesNotMatch".getBytes(StandardCharsets.UTF_8));
                }
                objects.put(key, new Backend.Response(200, r.header("content-type") == null ? "application/octet-stream"
                        : r.header("content-type"), r.body));
                return new Backend.Response(200, "text/plain", new byte[0]);
            }
            Backend.Response o = objects.get(key);
            return o != null ? o : new Backend.Response(404, "text/plain", "NoSuchKey".getBytes(StandardCharsets.UTF_8));
        });
        b.route("/__backend/storage_key", r -> {
            bucketKey = r.param("secretkey", secretKey);
            return App.ok(null);
        });
        b.route("/api/sign/get_cos_config", accounts.authed((r, me) -> {
            JsonObject d = new JsonObject();
            d.addProperty("secretid", secretId);
            d.addProperty("secretkey", secretKey);
            d.addProperty("appid", appid);
            d.addProperty("bucket", bucket);
            d.addProperty("region", region);
            return App.ok(d);
        }));
        // valid for an hour; txTime is its end (Unix seconds)
        b.route("/api/sign/get_cos_sign", accounts.authed((r, me) -> {
            long start = Data.now(), end = start + 3600;
            String time = start + ";" + end;
            JsonObject o = new JsonObject();
            o.addProperty("sign", "q-ak=" + secretId + "&q-user=" + me.id + "&q-key-time=" + time
                    + "&q-signature=" + hmac(secretKey, me.id + "\n" + time));
            o.addProperty("txTime", String.valueOf(end));
            JsonArray a = new JsonArray();
            a.add(o);
            return App.ok(a);
        }));
        // multipart "file": stored in the bucket; data.url is where it is served
        b.route("/api/common/upload", accounts.authed((r, me) -> {
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) {
                return App.fail("请选择要上传的文件");
            }
            JsonObject d = new JsonObject();
            d.addProperty("url", store("upload/" + me.id + "_" + System.currentTimeMillis(), "application/octet-stream", file));
            return App.ok(d, "上传成功");
        }));
    }

    /** Keeps a file the server received in the bucket and answers the URL it is served at. */
    String store(String key, String type, byte[] bytes) {
        objects.put(key, new Backend.Response(200, type, bytes));
        return "https://" + bucket + ".cos." + region + ".example/" + key;
    }

    private boolean allowed(String key, Backend.Request r) throws Exception {
        String auth = r.header("authorization");
        if (auth == null) {
            return false;
        }
        if (auth.startsWith("q-ak=")) {
            Map<String, String> p = new HashMap<>();
            for (String kv : auth.split("&")) {
                int e = kv.indexOf('=');
                p.put(kv.substring(0, Math.max(e, 0)), kv.substring(e + 1));
            }
            String user = p.getOrDefault("q-user", ""), time = p.getOrDefault("q-key-time", "");
            long now = Data.now();
            return secretId.equals(p.get("q-ak")) && time.matches("\\d+;\\d+")
                    && Long.parseLong(time.split(";")[0]) <= now && now <= Long.parseLong(time.split(";")[1])
                    && same(hmac(bucketKey, user + "\n" + time), p.get("q-signature"))
                    && key.matches("[^/]+/" + Pattern.quote(user) + "_[^/]*");
        }
        String appHeader = r.header("x-cos-appid");
        return auth.startsWith(secretId + ":") && same(hmac(bucketKey, "PUT /" + key), auth.substring(secretId.length() + 1))
                && (appHeader == null || appHeader.equals(appid));
    }

    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte x : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    private static boolean same(String a, String b) {
        return b != null && MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }
}
