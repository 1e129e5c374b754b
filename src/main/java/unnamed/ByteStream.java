/*
 * Writes move one position cursor, grow the array on demand and raise limit to the furthest byte
 * written; flip then sets limit to that position and rewinds, so the same bytes read back in
 * order. Multi-byte values go most significant byte first, and floats travel as their int bit
 * patterns.
 */
package unnamed;

import midano.system.SystemUtils;

/**
 * Growable big-endian byte buffer. limit marks the end of valid data: writes raise it, flip sets
 * it, and clear restores it to the array length.
 */
public final class ByteStream
    extends DataStream {
    private int position;
    private byte[] buffer = new byte[16];
    private int limit = this.buffer.length;

    /**
     * Doubles the array length until size fits, so 16 becomes 32 for size 20, and copies the old
     * bytes over; limit is only raised here, never lowered.
     */
    private void ensureCapacity(int size) {
        if (this.limit < size) {
            this.limit = size;
        }
        int n = this.buffer.length;
        if (n < size) {
            while (n < size) {
                n <<= 1;
            }
            byte[] newbuf = new byte[n];
            SystemUtils.arraycopy(this.buffer, 0, newbuf, 0, this.buffer.length);
            this.buffer = newbuf;
        }
    }

    @Override public final int capacity() {
        return this.buffer.length;
    }

    @Override public final void writeFloat(float f) {
        this.writeFixedInt(Float.floatToIntBits(f));
    }

    @Override public final void setPosition(int position) {
        this.position = position;
    }

    /**
     * Fills from index 7 down while shifting n right, so the lowest byte lands last, the same
     * order readLong rebuilds.
     */
    @Override public final void writeLong(long n) {
        this.ensureCapacity(this.position + 8);
        int i = 8;
        while (--i >= 0) {
            this.buffer[this.position + i] = (byte)(n & 0xFFL);
            n >>= 8;
        }
        this.position += 8;
    }

    /**
     * Appends the rest of another stream, its limit minus position bytes, copied by that stream's
     * own readBytes.
     */
    @Override public final void writeStream(DataStream stream) {
        // The other stream's position advances by n through its own readBytes, so that stream is
        // spent afterwards.
        int n = stream.remaining();
        this.ensureCapacity(this.position + n);
        stream.readBytes(this.buffer, this.position, n);
        this.position = n + this.position;
    }

    // Copies bytes from this buffer at the current position into the given array.
    @Override public final void readBytes(byte[] target, int offset, int length) {
        SystemUtils.arraycopy(this.buffer, this.position, target, offset, length);
        this.position += length;
    }

    @Override public final int position() {
        return this.position;
    }

    @Override public final void writeByte(int value) {
        this.ensureCapacity(this.position + 1);
        this.buffer[this.position++] = (byte)value;
    }

    @Override public final int remaining() {
        return this.limit - this.position;
    }

    @Override public final void writeShort(int n) {
        this.ensureCapacity(this.position + 2);
        this.buffer[this.position++] = (byte)(n >> 8 & 0xFF);
        this.buffer[this.position++] = (byte)(n & 0xFF);
    }

    @Override public final void flip() {
        this.limit = this.position;
        this.position = 0;
    }

    @Override public final void writeFixedInt(int value) {
        this.ensureCapacity(this.position + 4);
        this.buffer[this.position++] = (byte)(value >> 24 & 0xFF);
        this.buffer[this.position++] = (byte)(value >> 16 & 0xFF);
        this.buffer[this.position++] = (byte)(value >> 8 & 0xFF);
        this.buffer[this.position++] = (byte)(value & 0xFF);
    }

    /**
     * Bytes are not zeroed; old contents stay in the array and count as valid up to the restored
     * limit.
     */
    @Override public final void clear() {
        this.position = 0;
        this.limit = this.buffer.length;
    }

    /**
     * Reads check neither limit nor position; only the array bound stops them, with an
     * ArrayIndexOutOfBoundsException.
     */
    @Override public final byte readByte() {
        return this.buffer[this.position++];
    }

    @Override public final short readShort() {
        // Reads the same two bytes as readChar but sign-extended: FF FE is -2 here and 0xFFFE
        // there.
        return (short)(((this.buffer[this.position++] & 0xFF) << 8) | (this.buffer[this.position++] & 0xFF));
    }

    @Override public final int readInt() {
        return (this.buffer[this.position++] & 0xFF) << 24 | (this.buffer[this.position++] & 0xFF) << 16 | (this.buffer[this.position++] & 0xFF) << 8 | (this.buffer[this.position++] & 0xFF);
    }

    @Override public final long readLong() {
        long x = 0L;
        int i = 8;
        while (--i >= 0) {
            x = x << 8 | (long)(this.buffer[this.position++] & 0xFF);
        }
        return x;
    }

    @Override public final float readFloat() {
        return Float.intBitsToFloat(this.readInt());
    }

    @Override public final char readChar() {
        return (char)(((this.buffer[this.position++] & 0xFF) << 8) | (this.buffer[this.position++] & 0xFF));
    }

    /**
     * Returns the backing array itself, not a copy; its length is the capacity, so limit or
     * position gives the data length.
     */
    @Override public final byte[] toByteArray() {
        return this.buffer;
    }

    @Override
@SuppressWarnings("StringBufferReplaceableByString")
    public final String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[");
        buf.append(this.position);
        buf.append("/");
        buf.append(this.limit);
        buf.append("/");
        buf.append(this.buffer.length);
        buf.append(":");
        // Dumps at most 32 bytes in hex, with a | before the byte at position unless that is 0,
        // and .. when limit runs past the dump.
        int n = MathUtil.min(this.limit, 32);
        for (int i = 0; i < n; ++i) {
            if (i > 0 && i == this.position) {
                buf.append("|");
            }
            buf.append(TextUtil.toHex(this.buffer[i], 2));
        }
        if (this.limit > n) {
            buf.append("..");
        }
        buf.append("]");
        return buf.toString();
    }
}
