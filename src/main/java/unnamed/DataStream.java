/*
 * Abstract binary stream whose primitive reads and writes come from subclasses; wrap returns a
 * ByteBufferStream over an array. On top of those it builds a variable-length integer code, and
 * strings written as a varint length followed by one varint per char. The leading bits of the
 * first byte give the size: 0 for one byte, 10 for two, 110 for four.
 */
package unnamed;

public abstract class DataStream {
    public static DataStream wrap(byte[] source) {
        return new ByteBufferStream(source);
    }

    public abstract byte readByte();

    public abstract short readShort();

    public abstract int capacity();

    public abstract long readLong();

    public abstract float readFloat();

    public abstract char readChar();

    public abstract void writeByte(int b);

    public abstract void writeShort(int s);

    public abstract void writeFloat(float f);

    public abstract void writeLong(long l);

    public abstract void flip();

    public abstract int remaining();

    public abstract int readInt();

    public abstract void writeFixedInt(int i);

    public abstract void clear();

    public abstract int position();

    public abstract void setPosition(int i);

    public abstract void writeStream(DataStream stream);

    public byte[] toByteArray() {
        return null;
    }

    public abstract void readBytes(byte[] bytes, int off, int len);

    private void writeVarInt(int value) {
        final String msg = "Invalid range for variable integer: " + value;

        int mark = 0;

        // The mask grows from 128 to 128² and then 128⁴, so mark is 0 below 128, 1 below 16384 and
        // 2 below 2^28. Example: 200 needs mark 1 and is written as the short 0x80C8.
        for (int one = 128; mark < 3; one *= one) {
            if ((value & ~(one - 1)) == 0) {
                break;
            }
            ++ mark;
        }

        switch (mark) {
            case 0:
                writeByte((byte) value);
                break;
            case 1:
                writeShort((short) (0x8000 | value));
                break;
            case 2:
                writeFixedInt(0xC0000000 | value);
                break;
            default:
                new StringBuilder().append("Invalid mark: ").append(mark).toString();
                break;
        }
    }

    private int readVarInt() {
        byte one = readByte();
        int mark;
        for (mark = 0; mark < 3; ++ mark) {
            if ((0x80 >> mark & one) == 0) {
                break;
            }
        }

        // Shift binds tighter than &, so the first byte is masked with 0xFF >> mark to drop its
        // size bits; then 2^mark - 1 more bytes follow.
        int res = one & 0xFF >> mark;
        for (int l = 1 << mark; --l > 0;) {
            res = res << 8 | (readByte() & 0xFF);
        }
        return res;
    }

    public final void writeString(String s) {
        writeVarInt(s.length());
        for (int i = 0, l = s.length(); i < l; ++ i) {
            writeVarInt((char)s.charAt(i));
        }
    }

    public final void writeBoolean(boolean b) {
        writeByte(b ? 1 : 0);
    }

    /**
     * Only bytes 1 to 127 read as true; 0 and negative bytes read as false.
     */
    public final boolean readBoolean() {
        return readByte() > 0;
    }

    public final String readString() {
        int len = readVarInt();
        StringBuilder cs = new StringBuilder();
        for (int i = 0; i < len; ++ i) {
            cs.append((char)readVarInt());
        }

        return cs.toString();
    }
}
