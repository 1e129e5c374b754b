/*
 * Stores a fixed number of bits packed 32 to an int word, with bit n kept in word n>>5 at position
 * n&31. Single bits are set, cleared and read by shift-and-mask, while cardinality, clearAll and
 * nextSetBit walk every word the size needs. The size is fixed at construction, and no method
 * checks that a bit index is within it.
 */
package unnamed;

public final class FixedBitSet {
    private int[] words;
    private int size;

    public FixedBitSet(int size) {
        // Rounds up to whole words: size 33 gives (32>>5)+1 = 2 words, size 32 gives 1, and size 0
        // gives an empty array.
        this.words = new int[(size - 1 >> 5) + 1];
        this.size = size;
    }

    public final int getSize() {
        return this.size;
    }

    public final void set(int bit) {
        int[] words = this.words;
        int index = bit >> 5;
        words[index] |= 1 << (bit & 31);
    }

    public final int cardinality() {
        int wordCount = (this.size - 1 >> 5) + 1;
        int count = 0;

        for(int i = 0; i < wordCount; ++i) {
            // parallel population count of one word
            int bits = this.words[i];
            // Turns each 2-bit field into its own bit count; the next step sums pairs into 4-bit
            // fields, the one after sums those into bytes, and the multiply adds all four bytes
            // into the top byte, which >>> 24 extracts.
            bits -= bits >>> 1 & 1431655765;
            bits = (bits >>> 2 & 858993459) + (bits & 858993459);
            bits = (bits + (bits >>> 4) & 252645135) * 16843009 >>> 24;
            count += bits;
        }

        return count;
    }

    public final void clear(int bit) {
        int[] words = this.words;
        int index = bit >> 5;
        words[index] &= ~(1 << (bit & 31));
    }

    public final int get(int bit) {
        int word = this.words[bit >> 5];
        int shift = bit & 31;
        // Yields only 0 or 1; the mask drops any sign bits the arithmetic shift brings in when bit
        // 31 is read.
        return word >> shift & 1;
    }

    public final void clearAll() {
        int wordCount = (this.size - 1 >> 5) + 1;

        for(int i = 0; i < wordCount; ++i) {
            this.words[i] = 0;
        }

    }

    public final int nextSetBit() {
        int notFound = -1;
        int wordCount = (this.size - 1 >> 5) + 1;

        for(int i = 0; i < wordCount; ++i) {
            if (this.words[i] != 0) {
                int base = i << 5;
                int word = this.words[i];
                int offset = 0;

                // Scans the first nonzero word from its lowest bit, so the result is the lowest
                // set index; word 1 holding 0b100 returns 32|2 = 34.
                while(word != 0) {
                    if ((word & 1) != 0) {
                        return base | offset;
                    }

                    word >>>= 1;
                    ++offset;
                }

                return base | -1;
            }
        }

        // -1 when no word up to the size holds a set bit.
        return notFound;
    }

    public final boolean isSet(int bit) {
        int word = this.words[bit >> 5];
        int shift = bit & 31;
        return (word >> shift & 1) != 0;
    }

    @Override
    public final String toString() {
        int remaining = this.size;
        char[] chars = new char[remaining];

        while(true) {
            int index = remaining - 1;
            if (remaining <= 0) {
                return new String(chars);
            }

            // Fills from the end but writes bit i at position i, so the string reads bit 0 first;
            // get's 0 or 1 plus 48 gives '0' or '1'.
            chars[index] = (char)(this.get(index) + 48);
            remaining = index;
        }
    }
}
