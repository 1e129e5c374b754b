/*
 * Reads an account record from a binary stream and keeps only the account id, account name and a
 * byte cookie. toString formats them for logging, with the cookie shown as uppercase hex.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

final class AuthCookieRecord extends BaseGroup {
    private long accountId;
    String accountName;
    private byte[] cookie;

    AuthCookieRecord() {
    }

    /**
     * Field order is fixed: long id, a skipped long, the name as modified UTF-8, a skipped UTF
     * string, two skipped longs, then a one-byte length (0 to 255) and that many cookie bytes;
     * readFully throws EOFException if the stream ends early.
     */
    AuthCookieRecord(DataInput input) throws IOException {
        this.accountId = input.readLong();
        input.readLong();
        this.accountName = input.readUTF();
        input.readUTF();
        input.readLong();
        input.readLong();
        this.cookie = new byte[input.readUnsignedByte()];
        input.readFully(this.cookie);
    }

    /**
     * Each byte becomes two characters, high nibble first: 0-9 map to '0'-'9' via +48 and 10-15 to
     * 'A'-'F' via +65-10. The & 15 after the shift drops the sign bits of a negative byte, so 0xF0
     * gives "F0" and 0x3C gives "3C".
     */
    private static String toHex(byte[] data) {
        int i;
        StringBuilder builder = new StringBuilder();
        for (i = 0; i < data.length; i++) {
            int nibble = (data[i] >> 4) & 15;
            if (nibble < 10) {
                builder.append((char) (nibble + 48));
            } else {
                builder.append((char) ((nibble + 65) - 10));
            }
            nibble = data[i] & 15;
            if (nibble < 10) {
                builder.append((char) (nibble + 48));
            } else {
                builder.append((char) ((nibble + 65) - 10));
            }
        }
        return builder.toString();
    }

    @Override
    public final String toString() {
        return "ad {id=" + this.accountId + ", name='" + this.accountName + "', cookie: '" + toHex(this.cookie) + "'}";
    }
}
