/*
 * Shared constant tables: a four-entry PALETTE and a 64-entry FRAME_TABLE, open to any class that
 * uses the interface.
 */
package unnamed;

public interface RenderData {
   int[] PALETTE = new int[]{-7137540, -2198016, -15025644, -16731430};
   int[] FRAME_TABLE = new int[]{1024, 942, 399, 271, 12, 15, 12, 14, 942, 942, 413, 178, 12, 15, 12, 14, 632, 632, 413, 268, 9, 61, 34, 10, 996, 996, 248, 251, -1, -1, -1, -1, 985, 985, 456, 103, -1, -1, -1, -1, 988, 988, 138, 90, -1, -1, -1, -1, 987, 987, 138, 90, -1, -1, -1, -1, 755, 755, 413, 268, 203, 100, 114, 59};
}
