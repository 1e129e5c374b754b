/*
 * Reads a record header from a DataInput and keeps only its leading type byte.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

final class RecordHeader extends BaseGroup {

    byte type;

    RecordHeader() {
    }

    RecordHeader(DataInput data) throws IOException {
        type = data.readByte();
        // The later reads only advance the stream, and their order must match the stored layout.
        data.readUTF();
        data.readLong();
        data.readLong();
        data.readUTF();
        data.readUnsignedShort();
        data.readInt();
        data.readUTF();
        data.readUnsignedShort();
        data.readInt();
        data.readUTF();
        data.readUnsignedShort();
        data.readInt();
    }
}
