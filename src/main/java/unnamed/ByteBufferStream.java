/*
 * Implements the DataStream reads and writes on one java.nio ByteBuffer, so every put and get
 * moves the same position and stops at the limit. Data is written from position 0. flip() then
 * sets the limit to the end of what was written and rewinds to 0 for reading, and clear() makes
 * the whole capacity writable again. The no-argument constructor allocates 1024 bytes, and the
 * array constructor wraps the given array so reads start at its first byte.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Backed by a ByteBuffer in its default big-endian order.
 */
public final class ByteBufferStream extends DataStream {
    /**
     * The size is fixed at construction: a put past the limit throws BufferOverflowException, and
     * a get past the limit throws BufferUnderflowException.
     */
    private ByteBuffer buffer;

    public ByteBufferStream() {
        this.buffer = ByteBuffer.allocate(1024);
    }

    public ByteBufferStream(byte[] data) {
        this.buffer = ByteBuffer.wrap(data);
    }

    @Override
    public final void flip() {
        ((Buffer) this.buffer).flip();
    }

    @Override
    public final void clear() {
        ((Buffer) this.buffer).clear();
    }

    @Override
    public final void writeFixedInt(int value) {
        this.buffer.putInt(value);
    }

    @Override
    public final void writeLong(long value) {
        this.buffer.putLong(value);
    }

    @Override
    public final void writeShort(int value) {
        // Only the low 16 bits are kept, so 0x12345 is written as 0x2345.
        this.buffer.putShort((short)value);
    }

    @Override
    public final void writeByte(int value) {
        this.buffer.put((byte)value);
    }

    @Override
    public final void writeFloat(float value) {
        this.buffer.putFloat(value);
    }

    @Override
    public final byte readByte() {
        return this.buffer.get();
    }

    @Override
    public final short readShort() {
        return this.buffer.getShort();
    }

    @Override
    public final long readLong() {
        return this.buffer.getLong();
    }

    @Override
    public final float readFloat() {
        return this.buffer.getFloat();
    }

    @Override
    public final char readChar() {
        return this.buffer.getChar();
    }

    @Override
    public final int position() {
        return this.buffer.position();
    }

    @Override
    public final void writeStream(DataStream other) {
        // This drains other: all of its remaining bytes go through a temporary array, which moves
        // other's position to its limit before the bytes are put here. If this buffer has fewer
        // than len bytes of room, put throws after other has already been read.
        int len = other.remaining();
        byte[] bytes = new byte[len];
        other.readBytes(bytes, 0, len);
        this.buffer.put(bytes, 0, len);
    }

    @Override
    public final void readBytes(byte[] target, int off, int len) {
        this.buffer.get(target, off, len);
    }

    @Override
    public final void setPosition(int position) {
        ((Buffer) this.buffer).position(position);
    }

    @Override
    public final int readInt() {
        return this.buffer.getInt();
    }

    @Override
    public final int remaining() {
        return this.buffer.remaining();
    }

    @Override
    public final int capacity() {
        return this.buffer.capacity();
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        sb.append(this.buffer.position());
        sb.append("/");
        sb.append(this.buffer.limit());
        sb.append("/");
        sb.append(this.buffer.capacity());
        sb.append(":");
        // The dump shows at most the first 32 bytes below the limit, each through TextUtil.toHex
        // with width 2, with "|" before the byte at the position. Absolute get(i) leaves the
        // position unchanged. Example: position 2, limit 4, capacity 1024 gives "[2/4/1024:" then
        // two bytes, "|", two bytes and "]".
        int len = Math.min(this.buffer.limit(), 32);
        for (int i = 0; i < len; i++) {
            if (i > 0 && i == this.buffer.position()) {
                sb.append("|");
            }
            sb.append(TextUtil.toHex(this.buffer.get(i), 2));
        }
        if (this.buffer.limit() > len) {
            sb.append("..");
        }
        sb.append("]");
        return sb.toString();
    }
}
