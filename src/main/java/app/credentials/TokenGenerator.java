/*
 * Makes random tokens: 16 bytes from one shared SecureRandom, Base64-encoded with flags 11.
 */
package app.credentials;

import android.util.Base64;

import java.security.SecureRandom;

public abstract class TokenGenerator {
    private static final SecureRandom random = new SecureRandom();

    public static String generateToken() {
        byte[] bArr = new byte[16];
        random.nextBytes(bArr);
        return Base64.encodeToString(bArr, 11);
    }
}
