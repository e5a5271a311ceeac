// Backend stand-in: opens the app's CryptLib bodies (AES/CBC/PKCS5Padding, key = SHA-256 of the key
// string, 16-byte IV in front of the ciphertext, Base64) and signs the tokens this server issues.
package backendstub;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

final class Crypto {
    private final List<String> keys;
    private final byte[] secret;
    private final SecureRandom random = new SecureRandom();

    Crypto(List<String> keys, String secret) {
        this.keys = keys;
        this.secret = secret.getBytes(StandardCharsets.UTF_8);
    }

    /** Strips the literal quotes the app wraps the ciphertext in, then tries every configured key. */
    String decrypt(String data) {
        String c = data.trim();
        while (c.length() >= 2 && c.startsWith("\"") && c.endsWith("\"")) c = c.substring(1, c.length() - 1).trim();
        byte[] all;
        try {
            all = Base64.getMimeDecoder().decode(c.replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (all.length < 32 || all.length % 16 != 0) return null;
        byte[] iv = Arrays.copyOfRange(all, 0, 16);
        byte[] body = Arrays.copyOfRange(all, 16, all.length);
        for (String key : keys) {
            try {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sha256(key), "AES"), new IvParameterSpec(iv));
                String plain = new String(cipher.doFinal(body), StandardCharsets.UTF_8).trim();
                if (plain.startsWith("{") || plain.startsWith("[")) return plain;
            } catch (GeneralSecurityException ignored) {
                // wrong key: try the next one
            }
        }
        return null;
    }

    /** The same scheme the app uses, for tests and tools that need to build an encrypted body. */
    String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha256(key), "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + enc.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(enc, 0, out, 16, enc.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A token "kind.subject.expiresMs.signature"; the subject is Base64url so it may hold any text. */
    String sign(String kind, String subject, long expiresMs) {
        String payload = kind + "." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(subject.getBytes(StandardCharsets.UTF_8)) + "." + expiresMs;
        return payload + "." + hmac(payload);
    }

    /** Returns {subject, expiresMs} of a token this server signed with the given kind, else null. */
    String[] verify(String kind, String token) {
        if (token == null) return null;
        String[] parts = token.trim().split("\\.");
        if (parts.length != 4 || !parts[0].equals(kind)) return null;
        String payload = parts[0] + "." + parts[1] + "." + parts[2];
        if (!MessageDigest.isEqual(hmac(payload).getBytes(StandardCharsets.UTF_8), parts[3].getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        try {
            String subject = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
            Long.parseLong(parts[2]);
            return new String[]{subject, parts[2]};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private String hmac(String payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(payload.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
