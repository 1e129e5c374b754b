/*
 * Vertex index cache shared by the distance and separation solvers: three index pairs starting at
 * Integer.MAX_VALUE.
 */
package unnamed;

import java.util.Arrays;

public final class ContactInfo {
    public final int[] indexA = new int[3];
    public final int[] indexB = new int[3];
    public float separation = 0f;
    public int pointCount = 0;

    public ContactInfo() {
        Arrays.fill(indexA, Integer.MAX_VALUE);
        Arrays.fill(indexB, Integer.MAX_VALUE);
    }
}
