package unnamed;

import midano.system.SystemUtils;

/**
 * Implements SHA-1.
 */
public final class Sha1 {

    private int[] state = new int[5]; // state (ABCDE)
    private byte[] digest = new byte[20]; // final digest
    private long bitCount; // number of bits processed
    private int bufferPos;
    private int[] words = new int[16]; // temp for transform
    private boolean finished;

    /**
     * Construct a SHA1 object.
     */
    public Sha1() {
        // initialize SHA state
        state[0] = 0x67452301;
        state[1] = 0xefcdab89;
        state[2] = 0x98badcfe;
        state[3] = 0x10325476;
        state[4] = 0xc3d2e1f0;
        bitCount = 0;

        SystemUtils.clearHeader(digest);
        bufferPos = 0;
        finished = false;
    }

    /**
     * Calculates the SHA-1 message word expansion.
     */
    private final int expandWord(int i) {
        // Circular 16-word window: slots (i+13), (i+8), (i+2) and i mod 16 hold W[i-3], W[i-8],
        // W[i-14] and W[i-16].
        words[i & 15] = rotateLeft(words[(i + 13) & 15]
                ^ words[(i + 8) & 15] ^ words[(i + 2) & 15]
                ^ words[i & 15], 1);
        return words[i & 15];
    }

    /**
     * Returns an integer which is x rotated left y bits.
     * Assumes that 0 <= y < 32.
     */
    private static final int rotateLeft(int x, int y) {
        return (x << y) // left shift zero filled
                | (x >>> (32 - y)); // right shift zero filled
    }


    /**
     * Process an SHA-1 chunk.
     */
    private void transform(int[] W) {
        int A = state[0],
                B = state[1],
                C = state[2],
                D = state[3],
                E = state[4];
        for (int i = 0; i < 80; i++) {
            int T = rotateLeft(A, 5) + E;
            if (i < 16) {
                // updateByte packs bytes low-first; this swaps each word to the big-endian order
                // SHA-1 reads.
                W[i] = rotateLeft(W[i], 8) & 0x00ff00ff | rotateLeft(W[i], 24) & 0xff00ff00;
                int t1 = ((B & C) | (~B & D)) + W[i] + 0x5A827999;
                T += t1;
            } else if (i < 20) {
                int t1 = ((B & C) | (~B & D)) + expandWord(i) + 0x5A827999;
                T += t1;
            } else if (i < 40) {
                int t2 = (B ^ C ^ D) + expandWord(i) + 0x6ED9EBA1;
                T += t2;
            } else if (i < 60) {
                // Subtracting this equals adding the unsigned round constant modulo 2^32.
                int t3 = ((B & C) | (B & D) | (C & D)) + expandWord(i) - 0x70E44324;
                T += t3;
            } else {
                int t4 = (B ^ C ^ D) + expandWord(i) - 0x359D3E2A;
                T += t4;
            }
            E = D;
            D = C;
            C = rotateLeft(B, 30);
            B = A;
            A = T;
        }
        state[0] += A;
        state[1] += B;
        state[2] += C;
        state[3] += D;
        state[4] += E;
    }

    /**
     * Adds one byte to the current block and processes the block once it is full.
     */
    private void updateByte(byte b) {
        final int left = bufferPos & 3, shift = left << 3;
        bitCount += 8;

        // Clear the byte first: the slot still holds data from the previous block.
        words[bufferPos >> 2] &= ~(0x000000FF << shift);
        words[bufferPos >> 2] |= ((int) b & 0x000000FF) << shift;
        // handle end of a 64 byte block
        bufferPos++;
        if (bufferPos == 64) {
            transform(words);
            bufferPos = 0;
        }
    }

    /**
     * Post processing call that ensures that all bytes are written into the
     * remaining buffer the correct way.  The digest buffer is then update.
     */
    private void finish() {
        // Repeat calls keep the digest from the first finish.
        if (this.finished) {
            return;
        }
        // calculate final digest
        // save number of bits
        final long messageBits = bitCount;

        // pad with a 1 bit followed by 0's
        updateByte((byte) 0x80);
        // If the 0x80 byte lands past 56, this runs through the end of the block, which is
        // processed, and stops at 56 of the next.
        while (bufferPos != 56) {
            updateByte((byte) 0);
        }

        // write 8 bytes of bitcount so there is 64 in total
        for (int q = 8; q-- > 0; ) {
            // Bit count in big-endian order, highest byte first (shift 56 down to 0).
            updateByte((byte) (messageBits >>> (q << 3)));
        }

        // write out in bytes
        for (int i = 0; i < 20; i++) {
            digest[i] = (byte) ((state[i >> 2] >> (((3 - (i & 3)) << 3)))
                    & 0xff);
        }
        finished = true;
    }

    /**
     * Returns the number of bits processed so far (8 per byte).
     */
    public final long getBitCount() {
        return bitCount;
    }

    /**
     * This is the update command user to send bytes into the SHA-1
     * calculation. You may call update as many times as you wish with a
     * string to update with.
     */
    public final void update(String text) {
        // getBytes uses the platform default charset, so non-ASCII text hashes differently across
        // charsets.
        byte[] bytes = text.getBytes();
        update(bytes, bytes.length);
    }


    /**
     * Reads input[0] to input[length - 1]; length must not exceed input.length.
     */
    public final void update(byte[] input, int length) {
        for (int i = 0; i < length; i++) {
            updateByte(input[i + 0]);
        }
    }


    public final byte[] getDigest() {
        finish();
        return digest;
    }

    /**
     * Return the current digest as a hex string.
     */
    public final String getHexDigest() {
        finish();
        char[] data = new char[40];
        final int j = 40;
        // Two chars per byte, high nibble first: 0xA5 gives "a5".
        for (int src = 0, dst = 0; dst < j; ) {
            byte one = this.digest[src];
            data[dst++] = TextUtil.HEX_DIGITS[(one >> 4) & 0x0f];
            data[dst++] = TextUtil.HEX_DIGITS[one & 0x0f];
            src++;
        }
        return new String(data);
    }
}
