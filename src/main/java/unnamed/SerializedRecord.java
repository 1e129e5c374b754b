/*
 * Record read from a DataInput: a long key, then two ints and a UTF string that are read and
 * dropped, then an int length and that many payload bytes. A zero length gives an empty payload,
 * and input that ends early makes readFully throw EOFException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.IOException;

public final class SerializedRecord extends BaseGroup {
    long key;

    private byte[] payload;

    SerializedRecord() {

    }

    SerializedRecord(DataInput in) throws IOException {
        // read the ID
        key = in.readLong();

        // skip the remaining header fields
        in.readInt();
        in.readInt();
        in.readUTF();

        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Invalid payload length: " + length);
        }
        payload = readPayload(in, length);
    }

    private static byte[] readPayload(DataInput in, int length) throws IOException {
        // Copies in chunks of at most 8192 bytes, so the buffers start small even when the
        // declared length is large.
        int chunk = Math.min(length, 8192);
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
        byte[] buffer = new byte[chunk];
        int remaining = length;
        while (remaining > 0) {
            int n = Math.min(remaining, buffer.length);
            in.readFully(buffer, 0, n);
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
