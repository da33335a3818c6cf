/*
 * Produces random tokens from 16 SecureRandom bytes, encoded as URL-safe Base64 without padding or
 * line wraps.
 */
package credentials;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * Random token generation helper class
 */
public abstract class TokenGenerator {

    private static final SecureRandom random = new SecureRandom();

    public static String generateToken() {
        byte[] randomBytes = new byte[16];
        random.nextBytes(randomBytes);
        // 16 bytes is 128 bits, which encodes to 22 characters once padding is dropped.
        return Base64.encodeToString(randomBytes, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    }

}
