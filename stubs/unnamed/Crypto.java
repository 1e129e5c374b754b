package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game's decoder of its request-signing keys (the /b4 bundle), whose code is not
 * here. It decodes nothing: it hands back the given bytes as they are, as a String. Only the
 * request signatures use the result, and the server stand-in checks none.
 */
public final class Crypto {
    public static String decrypt(byte[] bundle) {
        return new String(bundle, StandardCharsets.ISO_8859_1);
    }
}
