// Stands in for the app's backend and the Taobao-affiliate API: the Qiniu side of it, i.e. the
// upload tokens the backend hands out (qiniu/getToken) and the form upload (POST /) the Qiniu
// Android SDK sends, with the stored files served back by GET /<key>.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Qiniu {

    private static String sign(String secretKey, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** ak:sign:urlsafe-base64(policy) with the bucket as scope, valid for one hour. */
    public static String token(Store s) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", s.qiniuBucket);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        return s.qiniuAccessKey + ":" + sign(s.qiniuSecretKey, encoded) + ":" + encoded;
    }

    /** Checks the token and the key against its policy; returns null when fine, else the error. */
    public static String check(Store s, String token, String key) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !parts[0].equals(s.qiniuAccessKey)
                || !sign(s.qiniuSecretKey, parts[2]).equals(parts[1])) {
            return "bad token";
        }
        JsonObject policy;
        try {
            policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[2]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return "bad token";
        }
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            return "expired token";
        }
        String scope = policy.get("scope").getAsString();
        if (scope.contains(":") ? !scope.equals(s.qiniuBucket + ":" + key) : !scope.equals(s.qiniuBucket)) {
            return "key doesn't match with scope";
        }
        return null;
    }

    public static boolean crcMatches(byte[] data, String crc32) {
        if (crc32 == null || crc32.isEmpty()) {
            return true;
        }
        CRC32 crc = new CRC32();
        crc.update(data);
        return String.valueOf(crc.getValue()).equals(crc32);
    }

    /** Qiniu's etag: sha1 of the data (of the 4 MB block sha1s when larger), prefixed, urlsafe base64. */
    public static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            byte[] digest;
            byte prefix;
            if (data.length <= block) {
                digest = MessageDigest.getInstance("SHA-1").digest(data);
                prefix = 0x16;
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int off = 0; off < data.length; off += block) {
                    MessageDigest one = MessageDigest.getInstance("SHA-1");
                    one.update(data, off, Math.min(block, data.length - off));
                    all.update(one.digest());
                }
                digest = all.digest();
                prefix = (byte) 0x96;
            }
            byte[] out = new byte[digest.length + 1];
            out[0] = prefix;
            System.arraycopy(digest, 0, out, 1, digest.length);
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
