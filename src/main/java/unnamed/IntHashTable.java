package unnamed;

import midano.system.SystemUtils;

// Open-addressing hash table from int keys to int[3] values, kept in a
// single flat array to avoid per-entry allocations.
//
// storage layout:
//   Each slot occupies slotStride ints: the key, followed by the
//   valueLength value ints.
//
// A key of 0 marks an empty slot, so 0 cannot be stored as a key.
//
// Collision resolution: linear probing, one slot at a time, wrapping
// around the end of the array.
public final class IntHashTable {
    // Number of value ints stored per entry.
    private final int valueLength;

    // Ints per slot: the key plus the value ints.
    private final int slotStride;

    // log2 of the number of slots.
    private final int indexBits;

    // Number of slots = 1 << indexBits.
    private final int capacity;

    // Flat backing array.  Length = capacity * slotStride.
    private final int[] slots;

    // Allocates 2^(floorLog2(hint - 1) + 3) slots.
    public IntHashTable(int hint) {
        this.valueLength = 3;
        this.slotStride = valueLength + 1;
        // For example, hint 100 gives floorLog2(99) = 6, plus 3 is 9 bits: 512 slots and 2048
        // ints.
        this.indexBits = BattleScreen.floorLog2(hint - 1) + 3;
        this.capacity = 1 << indexBits;
        this.slots = new int[capacity * slotStride];
    }

    // Maps a key to the array offset of its home slot: mixes the key,
    // masks it to the slot count, then multiplies by the stride.
    private int slotIndex(int key) {
        // & binds loosest, so the mask applies to the whole sum. With indexBits 9 and key 5: (20 +
        // 128) & 511 = 148, at offset 592.
        int cellIndex = (1 << indexBits) - 1 & (key << 2) + ((key & 3) << indexBits - 2);
        return cellIndex * slotStride;
    }

    // Inserts key -> value[0..valueLength) into the table.
    // Linear probes forward from the home slot until an empty slot (key == 0)
    // is found, then writes the key followed by the value.
    // An existing entry with the same key is not replaced.
    public final void put(int key, int[] value) {
        int tableLength = slots.length;
        int index = slotIndex(key);
        // There is no bound on probing. Callers must keep the entry count below capacity, or this
        // loop never ends.
        while (slots[index] != 0) {
            index += slotStride;
            if (index >= tableLength) {
                index = 0; // wrap around to beginning of array
            }
        }
        // A repeated key is stored again in a later slot. find always stops at the first one.
        slots[index] = key;
        // Copy valueLength ints from value[] into the slot after the key.
        SystemUtils.copyInts(value, 0, slots, index + 1, valueLength);
    }

    // Looks up key in the table.
    // Returns true if the key is found; writes the stored value into
    // dst[0..valueLength) if dst is non-null.
    // Returns false if the key is absent (encountered an empty slot).
    public final boolean find(int key, int[] dst) {
        boolean found = false;
        int tableLength = slots.length;
        int index = slotIndex(key);
        while (slots[index] != key) {
            if (slots[index] == 0) {
                // Empty slot: key definitely not present.
                return found;
            }
            index += slotStride;
            if (index >= tableLength) {
                index = 0; // wrap around
            }
        }
        if (dst != null) {
            // Copy valueLength ints from the slot after the key into dst[].
            SystemUtils.copyInts(slots, index + 1, dst, 0, valueLength);
        }
        found = true;
        return found;
    }
}
