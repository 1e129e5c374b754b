/*
 * Puts keys out of order into IntMap, SortedObjectMap and KeyValueMap and checks reads by key and
 * by position, replacement of existing keys and removal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The sorted maps keep their keys in order through IntList/ObjectList inserts and find them by
 * binary search over the first size() slots of the backing arrays.
 */
public class SortedMapsTest {
    @Test
    public void intMapFindsKeysInsertedOutOfOrderPastGrowth() {
        IntMap map = new IntMap();
        // The keys are scrambled so most puts must insert between existing keys rather than
        // append.
        int[] keys = {50, 3, 41, 7, 99, 1, 20, 64, 12, 38, 5};
        for (int key : keys) {
            map.put(key, key * 10);
        }
        for (int key : keys) {
            assertEquals(key * 10, map.get(key));
        }
        // An absent key reads as 0.
        assertEquals(0, map.get(4));
        assertEquals(100, map.toPercent(4, 100));
        // A put on an existing key replaces its value: toString still lists eleven entries.
        map.put(41, 7);
        assertEquals(7, map.get(41));
        // addTo returns the new value, 7 + 10 = 17.
        assertEquals(17, map.addTo(41, 10));
        assertEquals("[1:10,3:30,5:50,7:70,12:120,20:200,38:380,41:17,50:500,64:640,99:990]", map.toString());
    }

    @Test
    public void sortedObjectMapKeepsValuesAtTheirKeysPositions() {
        SortedObjectMap map = new SortedObjectMap();
        map.put(1100, "c");
        map.put(500, "a");
        map.put(800, "b");
        // The second put at 500 replaces "a", so the size stays 3.
        map.put(500, "A");
        assertEquals(3, map.size());
        // get(int) is by position in key order (500, 800, 1100), while lookup goes by key.
        assertEquals("A", map.get(0));
        assertEquals("c", map.get(2));
        assertEquals("b", map.lookup(800));
        // 900 lies between two keys and finds nothing.
        assertNull(map.lookup(900));
    }

    @Test
    public void keyValueMapRemovesAndKeepsKeysAndValuesAligned() {
        KeyValueMap map = new KeyValueMap();
        String[] names = {"pet", "coins", "name", "age", "zoo", "level", "hotel", "bag", "xp", "id"};
        for (String name : names) {
            // Each value is its key in capitals, so a value left at the wrong slot shows up.
            map.put(name, name.toUpperCase());
        }
        assertEquals(10, map.size());
        // Keys sort alphabetically: "age" first, "zoo" last of the ten.
        assertEquals("age", map.keyAt(0));
        assertEquals("zoo", map.keyAt(9));
        assertTrue(map.remove("bag"));
        // A second remove of the same key returns false.
        assertFalse(map.remove("bag"));
        assertTrue(map.remove("age"));
        assertEquals(8, map.size());
        // With "age" and "bag" gone, "coins" moves to position 0 and its value moves with it;
        // "ZOO" ends at position 7 of 8.
        assertEquals("coins", map.keyAt(0));
        assertEquals("COINS", map.get(0));
        assertEquals("HOTEL", map.get("hotel"));
        assertNull(map.get("bag"));
        assertEquals("ZOO", map.get(7));
    }
}
