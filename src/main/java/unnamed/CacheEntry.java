/*
 * Holds a cache key, its headers, a base time, an elapsed age and a freshness flag, and serializes
 * them into a byte array. The array is built once and then reused.
 */
package unnamed;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

final class CacheEntry {

    private String key;
    private Map headers;
    private long baseTime;
    /**
     * Milliseconds between baseTime and the last call to updateAge.
     */
    private long elapsed;
    private boolean fresh;
    /**
     * Cached result of toBytes.
     */
    private byte[] data;

    CacheEntry() {}

    public CacheEntry(String key, Map headers, long baseTime, boolean fresh) {
        this.key = key;
        this.headers = headers;
        this.baseTime = baseTime;
        this.fresh = fresh;
    }


    /**
     * Records the time elapsed since baseTime.
     */
    public final void updateAge() {
        elapsed = SystemClock.elapsedRealtime() - baseTime;
    }

    public final boolean isFreshFor(String key) {
        // True only when the entry was marked fresh, no age has been recorded (elapsed is still 0)
        // and the keys match. The stored key must be non-null.
        return fresh && this.elapsed == 0 && this.key.equals(key);
    }

    /**
     * A null string becomes an empty string, and a longer one is cut to maxLength characters. For
     * example, a 300-character header is written as its first 255.
     */
    static String truncate(String s, int maxLength) {
        if (s == null) {
            s = "";
        } else if (s.length() > maxLength) {
            s = s.substring(0, maxLength);
        }
        return s;
    }

    /**
     * The layout is: the key in UTF form, a short with the header count, key/value pairs in UTF
     * form, then baseTime and elapsed as longs. Later calls to updateAge do not change an array
     * that has already been built.
     */
    public final byte[] toBytes() {
        if (data != null) {
            return data;
        }

        DataOutputStream dos = null;
        try {
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            dos = new DataOutputStream(byteArray);

            dos.writeUTF(key);
            if (this.headers == null) {
                dos.writeShort(0);
            } else {
                dos.writeShort(this.headers.size());
                for (Iterator iter = this.headers.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    // Header keys and values must be Strings, or the cast throws
                    // ClassCastException.
                    dos.writeUTF(truncate((String)entry.getKey(), 0xFF));
                    dos.writeUTF(truncate((String)entry.getValue(), 0xFF));
                }
            }

            dos.writeLong(baseTime);
            dos.writeLong(this.elapsed);

            dos.flush();
            data = byteArray.toByteArray();
        } catch (IOException ex) {
            // After an IOException, an empty array is cached and returned on every later call.
            data = new byte[0];
        } finally {
            closeQuietly(dos);
        }

        return data;
    }

    /**
     * Swallows any Throwable thrown by close.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }

    }
}
