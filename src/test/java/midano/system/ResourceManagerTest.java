/*
 * Before each test, writes a block table and two text blocks beside the test classes, remembering
 * any files already there, then initialises ResourceManager. After each test, it writes the old
 * contents back or deletes the new files. The tests check that getText finds a text by id within
 * its block's text file. They also check that nextIndex walks one block's ids of one type.
 */
package midano.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A tiny block table /b1 and two text blocks, written at the class-path root for the test only
 * (whatever stood there before is put back afterwards).
 */
public class ResourceManagerTest {
    // Rows of 6 (one column a type) per block: block 0 has texts 0-2, block 1 texts 3-4 and
    // images 10-12.
    private static final int[] TABLE = {
        0, 0, 0, 0, 0, 0,
        0, 3, 10, 0, 0, 0,
        0, 5, 13, 0, 0, 0,
    };

    private File root;
    private final Map<File, byte[]> saved = new LinkedHashMap<>();

    @Before
    public void writeResources() throws Exception {
        // The directory the test classes were loaded from, so the files written here are found at
        // the class-path root.
        root = new File(ResourceManagerTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(table);
        // A byte-length prefix: 18 ints × 4 = 72.
        out.writeInt(TABLE.length * 4);
        for (int value : TABLE) {
            out.writeInt(value);
        }
        put("b1", table.toByteArray());
        put("t0", texts("zero", "one", "two"));
        put("t1", texts("three", "four"));
        // Runs after every file is written, so init sees this table.
        new ResourceManager().init();
    }

    @After
    public void restoreResources() throws IOException {
        // A null value marks a file that did not exist before, so it is deleted instead of
        // rewritten.
        for (Map.Entry<File, byte[]> entry : saved.entrySet()) {
            if (entry.getValue() == null) {
                Files.delete(entry.getKey().toPath());
            } else {
                Files.write(entry.getKey().toPath(), entry.getValue());
            }
        }
    }

    @Test
    public void textsLoadByTheirBlock() {
        // Id 0 gives null even though t0 holds "zero" at that position.
        assertNull(ResourceManager.getText(0));
        // Id 4 lies in block 1 (texts 3-4) at position 4 − 3 = 1 of t1, which is "four".
        assertEquals("four", ResourceManager.getText(4));
        assertEquals("three", ResourceManager.getText(3));
        assertEquals("one", ResourceManager.getText(1));
        ResourceManager.releaseResource(ResourceManager.RES_TEXT, 4);
        // Text 4 can still be read after its release.
        assertEquals("four", ResourceManager.getText(4));
    }

    @Test
    public void setIterationSkipsIdZeroAndStopsAtTheNextBlock() {
        // Block 0's texts run from 0 up to block 1's start, 3; id 0 is skipped, which leaves 1 and
        // 2.
        assertArrayEquals(new int[] {1, 2}, walk(0, ResourceManager.RES_TEXT));
        assertArrayEquals(new int[] {3, 4}, walk(1, ResourceManager.RES_TEXT));
        // Graphics run from block 1's start, 10, up to block 2's start, 13.
        assertArrayEquals(new int[] {10, 11, 12}, walk(1, ResourceManager.RES_GRAPHICS));
        // A type whose range in block 1 is empty yields no ids.
        assertArrayEquals(new int[] {}, walk(1, ResourceManager.RES_FONT));
    }

    private static int[] walk(int block, int type) {
        List<Integer> ids = new ArrayList<>();
        // nextIndex(block, type, 0) gives the first id, and each later call takes the previous id;
        // any result ≤ 0 ends the walk.
        for (int id = ResourceManager.nextIndex(block, type, 0); id > 0; id = ResourceManager.nextIndex(block, type, id)) {
            ids.add(id);
        }
        return ids.stream().mapToInt(Integer::intValue).toArray();
    }

    private static byte[] texts(String... strings) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String s : strings) {
            // writeUTF puts a 2-byte length before each string, so the strings are stored one
            // after another with no separators.
            out.writeUTF(s);
        }
        return bytes.toByteArray();
    }

    private void put(String name, byte[] data) throws IOException {
        File file = new File(root, name);
        // The previous contents are recorded before they are overwritten.
        saved.put(file, file.exists() ? Files.readAllBytes(file.toPath()) : null);
        Files.write(file.toPath(), data);
    }
}
