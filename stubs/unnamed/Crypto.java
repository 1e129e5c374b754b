package unnamed;

import java.security.MessageDigest;

/**
 * Stand-in for the game's key decoder, whose code is not here; it decodes nothing. Each call
 * hands out an opaque placeholder key (a hash of the bundle and the call number), distinct per
 * call as the four keys are. Only the request signatures use them, and the server stand-in does
 * not check those.
 */
public final class Crypto {
    private static int calls;

    public static synchronized String decrypt(byte[] bundle) {
        StringBuilder key = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            if (bundle != null) {
                digest.update(bundle);
            }
            digest.update((byte) calls++);
            for (byte b : digest.digest()) {
                key.append(String.format("%02x", b & 0xff));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return key.toString();
    }
}
