/*
 * Holds two x and two y floats in parallel arrays, pairing index 0 and index 1 as points.
 */
package unnamed;

public final class Segment {
    public float[] xs = new float[2];
    public float[] ys = new float[2];
}
